/*
 * Shows one forum board's topic list. The board arrives as JSON in the launching intent and fills
 * a list header with its name, description and background image. Its topics are then fetched ten
 * per page by board id. onResume restarts at page 1, and pull-up loads move pageNum forward;
 * putplateAll merges each response into mOrder_receiving, the list handed to the adapter, and
 * failed loads roll pageNum back. A scroll listener makes the navigation bar opaque once the
 * header slides under it, tapping a row opens that topic, and the right nav button offers post
 * types to certified users only.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OActionSheet;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.CommunityTopicAdapter;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.CommunityGetTopicListByPidTask;
import com.mivatec.skin.net.entity.CommunityPlateList;
import com.mivatec.skin.net.entity.CommunityTopic;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 板块详情（帖子列表）
 *
 */
public class CommunityPlateDetailListActivity extends BasicActivity implements
        PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView list_plate;
    private TextView mPlateNameText, mPlateDescText;
    /**
     * Parsed from the intent in onCreate; its name, desc, background and id are read throughout,
     * including every load request.
     */
    private CommunityPlateList communityPlateList;
    JSONObject communityplate;
    private CommunityTopicAdapter communityTopicadapter;
    RelativeLayout mNavBg;
    /**
     * Measured navigation bar height, set in onResume; the scroll listener compares the header's
     * bottom edge against it.
     */
    int mHeight;
    ListView mList;
    /**
     * Window decor view, assigned after the scroll listener is registered; it is only read inside
     * the posted runnables, and only the opaque branches change it.
     */
    View mBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communityplatedetail_list);
        initListener();
        init();
        mNavBg = (RelativeLayout) findViewById(R.id.rl_nav_bg);
        // The bar starts fully transparent so the header image shows through until the header is
        // scrolled up.
        mNavBg.setBackgroundColor(0x00000000);
        setNavRightBtn("发帖");
        list_plate = findViewById(R.id.list_platedetail,
                PullToRefreshListView.class);

        View headView = LayoutInflater.from(activity).inflate(
                R.layout.activity_communityplatedetail_list_head, null);

        final ImageView img = (ImageView) headView.findViewById(R.id.img);
        mList = list_plate.getListView();
        // The header takes adapter position 0, so every topic row sits one position later; the
        // item click handler subtracts this.
        mList.addHeaderView(headView);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // firstVisibleItem is used directly as a child index; nothing changes unless a
                // child exists at that index.
                if (mList.getChildAt(firstVisibleItem) != null) {
                    if (firstVisibleItem == 0) {
                        // 判断顶部图片显示的高度,来设定NavHeader的显示效果
                        final int mFirH = mList.getChildAt(firstVisibleItem)
                                .getBottom();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (mFirH <= mHeight) {
                                    mBg.setBackgroundResource(R.color.nav_bg_color);
                                    mNavBg.setBackgroundResource(R.color.nav_bg_color);
                                    setNavTitleVisibility(true);
                                } else {
                                    mNavBg.setBackgroundColor(0x00000000);
                                    setNavTitleVisibility(false);
                                }

                            }
                        });

                    } else {
                        // The header has scrolled out of view, so the bar stays opaque with its
                        // title shown.
                        runOnUiThread(new Runnable() {
                            public void run() {

                                mBg.setBackgroundResource(R.color.nav_bg_color);
                                mNavBg.setBackgroundResource(R.color.nav_bg_color);
                                setNavTitleVisibility(true);
                            }
                        });

                    }
                }

            }
        });
        mBg = getWindow().getDecorView();
        try {
            // The extra holds the board as a JSON string, converted field by field into
            // CommunityPlateList.
            communityplate = new JSONObject(getIntent().getStringExtra(
                    "identity_key"));
            communityPlateList = JsonUtil.convertFromObject(communityplate,
                    CommunityPlateList.class);
            String iconPath = communityPlateList.background;

            // A null or blank background URL skips loading. Otherwise a placeholder background is
            // set first, and a failed load sets the default image as the image source.
            if (iconPath != null && !iconPath.trim().equals("")) {
                img.setBackgroundResource(R.drawable.ic_img_default);
                this.mBitmapUtils.display(img, iconPath,
                        new OBitmapLoadCallBack<View>() {
                            @Override
                            public void onLoadFailed(View container,
                                                     String uri,
                                                     Drawable drawable) {
                                img.setImageResource(R.drawable.ic_img_default);
                            }
                        });
            }
        } catch (JSONException e1) {
            // Parse failures are only printed; execution continues to the header setup below.
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPlateNameText = (TextView) headView.findViewById(R.id.text_plate_name);
        mPlateDescText = (TextView) headView.findViewById(R.id.text_plate_desc);
        mPlateNameText.setText(communityPlateList.name);
        mPlateDescText.setText(communityPlateList.desc);
        setNavTitle(communityPlateList.name);
        communityTopicadapter = new CommunityTopicAdapter();
        // mOrder_receiving is given to the adapter as its data, and the same field is serialized
        // after a page 1 load.
        communityTopicadapter.setDataProvider(mOrder_receiving);
        communityTopicadapter.setFromGone(true);
        list_plate.setAdapter(communityTopicadapter);
        // 刷新
        list_plate.setOnRefreshListener(this);
        // Only pull-up loading is enabled, so in practice onPullUpToLoadMore drives paging.
        list_plate.setPullRefreshEnabled(false);
        list_plate.setPullLoadEnabled(true);
        list_plate
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> adapterView,
                            View view,
                            int postion,
                            long id) {
                        try {

                            Intent intent = new Intent(getContext(),
                                    CommunityTopicDetailActivity.class);
                            // 减去列表头部视图
                            int mPositon = postion - 1;
                            intent.putExtra(
                                    "identity_key",
                                    JsonUtil.convert(communityTopicadapter
                                            .getItem(mPositon)));
                            // The detail screen receives the topic JSON under identity_key and
                            // false under identity_key1.
                            intent.putExtra("identity_key1", false);
                            startActivity(intent);
                        } catch (Exception e) {

                        }

                    }
                });
    }

    public void initListener() {

    }

    /**
     * One request object is reused; step, page and pid are overwritten before each load.
     */
    protected CommunityGetTopicListByPidTask.CommunityGetTopicListByPidRequest mTopicRequest = new CommunityGetTopicListByPidTask.CommunityGetTopicListByPidRequest();
    List<CommunityTopic> mOrder_receiving = new ArrayList<>();

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.text_right:// 发帖
                // Only users whose Is_Cert equals IS_CERT_YES get the post-type sheet; everyone
                // else sees a toast.
                if (GlobalSettings.sUser.Is_Cert == User.IS_CERT_YES) {
                    onClickUploadPic();
                } else {
                    toast("您的身份还未通过审核，暂时不能发帖");
                }
                break;

        }
    }

    /**
     * Builds a two-option sheet, a case post and a general post, plus a cancel entry.
     */
    protected void onClickUploadPic() {
        ArrayList<OActionSheet.OActionItem> dataProvider = new ArrayList<>();

        OActionSheet.OActionItem item = new OActionSheet.OActionItem();
        item.setText("病例贴");
        dataProvider.add(item);

        OActionSheet.OActionItem item1 = new OActionSheet.OActionItem();
        item1.setText("综合贴");
        dataProvider.add(item1);

        OActionSheet<OActionSheet.OActionItem> actionSheet = new OActionSheet<>(getContext());
        actionSheet.setCancel("取消");
        actionSheet.setDataProvider(dataProvider);
        actionSheet.show(false, true);

        actionSheet.setOnActionItemClickListener(new OActionSheet.OnActionItemClickListener<OActionSheet.OActionItem>() {

            @Override
            public void onItemClick(OActionSheet<OActionSheet.OActionItem> sheet, View v, int position, OActionSheet.OActionItem dataItem) {
                // Both options call setToPlate with false and pass this board's id as
                // identity_keypid. The case post sends identity_key 2, and the general post sends
                // 1.
                if (position == 0) {
                    GlobalSettings.setToPlate(getContext(), false);
                    Intent intent = new Intent(getContext(),
                            CommunityPublishCaseActivity.class);
                    intent.putExtra("identity_key", 2);
                    intent.putExtra("identity_keypid", communityPlateList.id);
                    startActivity(intent);
                }
                if (position == 1) {
                    GlobalSettings.setToPlate(getContext(), false);
                    Intent intent = new Intent(getContext(),
                            CommunityPublishCaseActivity.class);
                    intent.putExtra("identity_key", 1);
                    intent.putExtra("identity_keypid", communityPlateList.id);
                    startActivity(intent);
                }
            }

        });
    }

    /**
     * One-based page to request next. It is incremented before a paging load and decremented when
     * that load fails, so a retry asks for the same page.
     */
    int pageNum = 1;

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down advances the page like pull-up rather than restarting, but pull-down is
        // disabled in onCreate.
        pageNum++;
        loadDataplateDetail(false);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        pageNum++;
        loadDataplateDetail(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // measure(0, 0) uses unspecified size specs, which yields the bar's desired height even
        // before layout has run.
        mNavBg.measure(0, 0);
        mHeight = mNavBg.getMeasuredHeight();
        // Every resume reloads page 1. The existing rows are not cleared; putplateAll merges the
        // fresh page into them.
        pageNum = 1;
        loadDataplateDetail(false);
    }

    private void loadDataplateDetail(boolean isShowDialog) {

        // Page size of 10; onComplete uses the same 10 to decide whether more pages remain.
        mTopicRequest.step = 10;
        mTopicRequest.page = pageNum;
        mTopicRequest.pid = communityPlateList.id;
        CommunityGetTopicListByPidTask task = new CommunityGetTopicListByPidTask();
        task.setRequest(mTopicRequest);
        // Sets the empty-state flag from the current rows before the request runs.
        if (communityTopicadapter.getDataProvider() != null
                && communityTopicadapter.getDataProvider().size() != 0) {
            list_plate.setContextEmptyType(false, 0);
        } else {
            list_plate.setContextEmptyType(true, 0);
        }
        task.addListener(new NetTaskListener<CommunityGetTopicListByPidTask.CommunityGetTopicListByPidRequest, CommunityGetTopicListByPidTask.CommunityGetTopicListByPidResponse>() {

            @Override
            public void onException(
                    INetTask<CommunityGetTopicListByPidTask.CommunityGetTopicListByPidRequest, CommunityGetTopicListByPidTask.CommunityGetTopicListByPidResponse> task,
                    Exception exception) {
                list_plate.doComplete();
                // The failed page is rolled back. A toast appears only when rows are already
                // shown; otherwise the empty state is set instead.
                pageNum--;
                if (communityTopicadapter.getDataProvider() != null
                        && communityTopicadapter.getDataProvider().size() > 0) {
                    list_plate.setContextEmptyType(false, 2);
                    toast("加载失败，点击重试");
                } else {
                    list_plate
                            .setContextEmptyType(true, 3);
                }
            }

            @Override
            public void onComplete(
                    INetTask<CommunityGetTopicListByPidTask.CommunityGetTopicListByPidRequest, CommunityGetTopicListByPidTask.CommunityGetTopicListByPidResponse> task,
                    CommunityGetTopicListByPidTask.CommunityGetTopicListByPidResponse response) {
                list_plate.doComplete();
                if (response.code == 200) {
                    // response.data is read without a null check, so a 200 response must carry a
                    // list.
                    int retSize = response.data.size();
                    if (retSize > 0) {
                        List<CommunityTopic> tmp = communityTopicadapter
                                .getDataProvider();
                        putplateAll(tmp, response.data);
                        communityTopicadapter.notifyDataSetChanged();
                        // A short page means the end. For example, 7 rows turns off the more-data
                        // flag and pull loading and enables scroll loading, while 10 rows keeps
                        // more data available.
                        if (response.data.size() < 10) {
                            list_plate.setHasMoreData(false);
                            list_plate.setPullLoadEnabled(false);
                            list_plate.setScrollLoadEnabled(true);
                        } else {
                            list_plate.setHasMoreData(true);
                        }
                    } else {
                        list_plate.setHasMoreData(false);
                    }
                    try {
                        // Only page 1 results are saved: the whole merged mOrder_receiving list is
                        // turned into a string and stored through setZinxunData. Errors are
                        // printed.
                        if (pageNum == 1
                                && !response.data.toString().isEmpty()) {
                            GlobalSettings.setZinxunData(getContext(),
                                    OUtil.SceneList2String(mOrder_receiving));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // A non-200 code rolls back the page the same way an exception does, and shows
                    // a server-unavailable toast.
                    pageNum--;
                    toast(R.string.server_unavailable);
                }
                // The empty state is recomputed from the merged rows after every completed
                // response.
                if (communityTopicadapter.getDataProvider() != null
                        && communityTopicadapter.getDataProvider().size() > 0) {
                    list_plate.setContextEmptyType(false, 2);
                } else {
                    list_plate
                            .setContextEmptyType(true, 2);
                }
            }
        });
        add(task);
    }


    /**
     * 合并服务端返回的数据：已有且评论数变化的移到头部，新的第一页数据加到头部，否则追加到末尾
     *
     **/
    private void putplateAll(List<CommunityTopic> tmp,
                             ArrayList<CommunityTopic> data) {
        // These flags are reset for each incoming topic. has marks a tid already present in tmp,
        // and refresh marks that its comment count differs.
        boolean has = false;
        boolean refresh = false;
        for (CommunityTopic answer : data) {
            has = false;
            refresh = false;
            for (CommunityTopic an : tmp) {
                // Both values are turned into strings before comparing, so numeric and string
                // values compare by text, and two nulls match as "null".
                if (("" + answer.tid).equals("" + an.tid)) {
                    has = true;

                    if (!("" + answer.commentNum).equals("" + an.commentNum)) {
                        refresh = true;
                        // The stale copy is removed, and the break right after it stops iterating
                        // over the list that was just changed.
                        tmp.remove(an);
                    }
                    break;
                }
            }

            if (!has) {
                // A new topic goes to the top only on page 1 when tmp already holds at least as
                // many rows as the response. For example, a 10-row reload into 10 existing rows
                // puts the new topic first, while later pages append. Several new topics inserted
                // at the top end up in reverse of their response order.
                if (pageNum == 1 && tmp.size() >= data.size()) {

                    tmp.add(0, answer);
                } else {
                    tmp.add(answer);
                }
            } else if (refresh) {
                // A topic whose comment count changed is reinserted at the top with the fresh
                // data.
                tmp.add(0, answer);
            }
        }
    }
}
