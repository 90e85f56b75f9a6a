/*
 * Shows a community screen with two tabs, a hot-topic list and a plate list, each a
 * pull-to-refresh list with its own adapter, backing list and page counter. onCreate builds both
 * lists and requests the first plate page, and the first onResume requests the first hot page. The
 * mHotList flag then routes pull-down refreshes and pull-up loads to the visible tab. Each load
 * asks for 10 rows, appends what returns and treats a short page as the last. Tapping a row opens
 * its detail screen with the item as JSON, and certified users can pick one of two post types.
 */
package com.mivatec.skin.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetQueueOwner;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OActionSheet;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.CommunityPlateAdapter;
import com.mellatro.adapter.CommunityTopicAdapter;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.CommunityPlateDetailListActivity;
import com.mivatec.skin.CommunityPublishCaseActivity;
import com.mivatec.skin.CommunityTopicDetailActivity;
import com.mivatec.skin.net.CommunityGetPlateListTask;
import com.mivatec.skin.net.CommunitygetHotListTask;
import com.mivatec.skin.net.entity.CommunityPlateList;
import com.mivatec.skin.net.entity.CommunityTopic;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区
 */
public class CommunityFragment extends BasicFragment implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
    private LinearLayout linearlayout_hot;
    private LinearLayout linearlayout_plate;
    private TextView tv_hot, tv_plate;
    private PullToRefreshListView list_hot, list_plate;
    private CommunityTopicAdapter communityHotadapter;
    private CommunityPlateAdapter communityPlateadapter;
    /**
     * Each request object is reused for every load and only its page (and, for hot, pid) is
     * rewritten per call, so values set once in onCreate, such as the plate token, stay in place.
     */
    protected CommunitygetHotListTask.CommunitygetHotListRequest mhotRequest = new CommunitygetHotListTask.CommunitygetHotListRequest();
    protected CommunityGetPlateListTask.CommunityGetPlateListRequest mplateRequest = new CommunityGetPlateListTask.CommunityGetPlateListRequest();
    /**
     * Resolved in initView: tv_counsel is the inactive tab text color and tv_counsel_on the active
     * one.
     */
    int tv_counsel, tv_counsel_on;
    /**
     * Decides which list a refresh or load-more callback acts on, since both lists share this
     * fragment as their refresh listener.
     */
    private boolean mHotList = true;//true 为热门列表
    /**
     * Guard the one-time first loads: the hot list on the first onResume, the plate list in
     * onCreate.
     */
    private boolean mHotListFirst = true;
    private boolean mPlateListFirst = true;
    /**
     * One-based page numbers sent with the next request; a pull-down resets them to 1 and a
     * pull-up increments them.
     */
    int pageNum_hot = 1;
    int pageNum_plate = 1;
    /**
     * These lists are given to the adapters as their data providers, so clearing or appending
     * through getDataProvider changes them directly.
     */
    List<CommunityTopic> mMy_counsel = new ArrayList<CommunityTopic>();
    List<CommunityPlateList> mOrder_receiving = new ArrayList<CommunityPlateList>();

    public CommunityFragment(Context context) {
        super(context);

    }

    public CommunityFragment(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CommunityFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The layout must be set before init and initView, which look up views inside it.
        setContentView(R.layout.fragment_community);
        init();
        initView();
        initListener();
        // onCreate dereferences back and text_right directly, so the layout must contain both ids;
        // the left button is hidden and made unclickable here.
        back.setClickable(false);
        back.setVisibility(View.GONE);
        text_right.setOnClickListener(this);
        setNavTitle("社区");
        setNavRightBtn("发帖");
        list_hot = findViewById(R.id.list_hot, PullToRefreshListView.class);
        communityHotadapter = new CommunityTopicAdapter();
        communityHotadapter.setDataProvider(mMy_counsel);
        list_hot.getListView().setAdapter(communityHotadapter);
        list_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                try {
                    Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
                    // If converting the item to JSON or starting the activity throws, the
                    // exception is swallowed and no screen opens.
                    intent.putExtra("identity_key", JsonUtil.convert(communityHotadapter.getItem(postion)));
                    intent.putExtra("identity_key1", false);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        list_hot.setOnRefreshListener(CommunityFragment.this);
        // Pull-up and scroll-to-end loading both start enabled; a short page later turns pull-up
        // off.
        list_hot.setPullLoadEnabled(true);
        list_hot.setScrollLoadEnabled(true);
        list_plate = findViewById(R.id.list_plate, PullToRefreshListView.class);
        communityPlateadapter = new CommunityPlateAdapter();
        communityPlateadapter.setDataProvider(mOrder_receiving);
        communityPlateadapter.setShowTitle(true);
        list_plate.getListView().setAdapter(communityPlateadapter);
        mplateRequest.step = 10;
        // The token is read once here and kept by the reused request for every later plate load.
        mplateRequest.token = GlobalSettings.sToken;
        list_plate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                try {
                    Intent intent = new Intent(getContext(), CommunityPlateDetailListActivity.class);
                    intent.putExtra("identity_key", JsonUtil.convert(communityPlateadapter.getItem(postion)));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        list_plate.setOnRefreshListener(CommunityFragment.this);
        list_plate.setPullLoadEnabled(true);
        list_plate.setScrollLoadEnabled(true);
        // The first plate page is requested at creation, while the first hot page waits for
        // onResume.
        loadDataplate(false);
        mPlateListFirst = false;
    }

    public void initView() {
        tv_hot = findViewById(R.id.tv_hot, TextView.class);
        tv_plate = findViewById(R.id.tv_plate, TextView.class);
        linearlayout_hot = findViewById(R.id.linearlayout_hot, LinearLayout.class);
        linearlayout_plate = findViewById(R.id.linearlayout_plate, LinearLayout.class);
        Resources mRes = getContext().getResources();
        tv_counsel = mRes.getColor(R.color.black);
        tv_counsel_on = mRes.getColor(R.color.border_blue);
    }

    public void initListener() {
        linearlayout_hot.setOnClickListener(this);
        linearlayout_plate.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume triggers a load; later resumes keep the list as it is.
        if (mHotListFirst) {
            loadDatahot(false);
            mHotListFirst = false;
        }
    }

    private void loadDatahot(boolean isShowDialog) {
        //*** 页面大小 ***/
        mhotRequest.step = 10;
        //***请求的页码***/
        mhotRequest.page = pageNum_hot;
        // pid is fixed at 1 for every hot-list request.
        mhotRequest.pid = 1;
        CommunitygetHotListTask task = new CommunitygetHotListTask();

        task.setRequest(mhotRequest);
        // The first empty-state call happens only when nothing is shown yet, so a load-more over
        // existing rows leaves the list as it is.
        if (communityHotadapter.getDataProvider() == null || communityHotadapter.getDataProvider().size() == 0)
            list_hot.setContextEmptyType(true, 0);
        task.addListener(new NetTaskListener<CommunitygetHotListTask.CommunitygetHotListRequest, CommunitygetHotListTask.CommunitygetHotListResponse>() {
            @Override
            public void onException(INetTask<CommunitygetHotListTask.CommunitygetHotListRequest, CommunitygetHotListTask.CommunitygetHotListResponse> iNetTask, Exception e) {
                list_hot.doComplete();
                // Steps the page back so a retry asks for the same page: a failed load of page 3
                // leaves pageNum_hot at 2, and the next pull-up asks for 3 again.
                pageNum_hot--;
                // With rows already shown, the list stays visible and a toast reports the failure;
                // otherwise the list switches to its empty state.
                if (communityHotadapter.getDataProvider() != null && communityHotadapter.getDataProvider().size() > 0) {
                    list_hot.setContextEmptyType(false, 2);
                    toast("加载失败，点击重试");
                } else {
                    list_hot.setContextEmptyType(true, 3);
                }
            }

            @Override
            public void onComplete(INetTask<CommunitygetHotListTask.CommunitygetHotListRequest, CommunitygetHotListTask.CommunitygetHotListResponse> iNetTask, CommunitygetHotListTask.CommunitygetHotListResponse communitygetHotListResponse) {
                list_hot.doComplete();
                // Any code other than 200 leaves the rows unchanged and shows the
                // server-unavailable message.
                if (communitygetHotListResponse.code == 200) {
                    try {
                        // A null data list throws here and is caught below, leaving the rows
                        // untouched.
                        int retSize = communitygetHotListResponse.data.size();
                        if (retSize > 0) {
                            List<CommunityTopic> tmp = communityHotadapter.getDataProvider();
                            putAll(tmp, communitygetHotListResponse.data);
                            communityHotadapter.notifyDataSetChanged();
                            // A page shorter than the requested 10 rows counts as the last: 7 rows
                            // set hasMoreData false and turn pull-up loading off, while exactly 10
                            // rows keep more data available.
                            if (retSize < 10) {
                                list_hot.setHasMoreData(false);
                                list_hot.setPullLoadEnabled(false);
                                list_hot.setScrollLoadEnabled(true);
                            } else {
                                list_hot.setHasMoreData(true);
                            }
                        } else {
                            // An empty page also ends further loading but leaves pull-up enabled.
                            list_hot.setHasMoreData(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    toast(R.string.server_unavailable);
                // The empty state is decided from the whole list after appending, not from this
                // page alone.
                if (communityHotadapter.getDataProvider() != null && communityHotadapter.getDataProvider().size() > 0)
                    list_hot.setContextEmptyType(false, 2);
                else
                    list_hot.setContextEmptyType(true, 2);
            }
        });
        add(task);
    }

    private void loadDataplate(boolean isShowDialog) {
        // Works like loadDatahot for the plate list, without a pid and with the token set in
        // onCreate.
        mplateRequest.step = 10;
        //***请求的页码***/
        mplateRequest.page = pageNum_plate;
        CommunityGetPlateListTask task = new CommunityGetPlateListTask();
        task.setRequest(mplateRequest);
        if (communityPlateadapter.getDataProvider() == null || communityPlateadapter.getDataProvider().size() == 0)
            list_plate.setContextEmptyType(true, 0);
        task.addListener(new NetTaskListener<CommunityGetPlateListTask.CommunityGetPlateListRequest, CommunityGetPlateListTask.CommunityGetPlateListResponse>() {
            @Override
            public void onException(INetTask<CommunityGetPlateListTask.CommunityGetPlateListRequest, CommunityGetPlateListTask.CommunityGetPlateListResponse> iNetTask, Exception e) {
                list_plate.doComplete();
                // Undoes the page increment from a pull-up, as the hot list does.
                pageNum_plate--;
                if (communityPlateadapter.getDataProvider() != null && communityPlateadapter.getDataProvider().size() > 0) {
                    list_plate.setContextEmptyType(false, 2);
                    toast("加载失败，点击重试");
                } else {
                    list_plate.setContextEmptyType(true, 3);
                }
            }

            @Override
            public void onComplete(INetTask<CommunityGetPlateListTask.CommunityGetPlateListRequest, CommunityGetPlateListTask.CommunityGetPlateListResponse> iNetTask, CommunityGetPlateListTask.CommunityGetPlateListResponse CommunityGetPlateListResponse) {
                list_plate.doComplete();
                if (CommunityGetPlateListResponse.code == 200) {
                    try {
                        int retSize = CommunityGetPlateListResponse.data.size();
                        if (retSize > 0) {
                            List<CommunityPlateList> tmp = communityPlateadapter.getDataProvider();
                            putplateAll(tmp, CommunityGetPlateListResponse.data);
                            communityPlateadapter.notifyDataSetChanged();
                            if (retSize < 10) {
                                list_plate.setHasMoreData(false);
                                list_plate.setPullLoadEnabled(false);
                                list_plate.setScrollLoadEnabled(true);
                            } else {
                                list_plate.setHasMoreData(true);
                            }
                        } else {
                            list_plate.setHasMoreData(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    toast(R.string.server_unavailable);
                if (communityPlateadapter.getDataProvider() != null && communityPlateadapter.getDataProvider().size() > 0)
                    list_plate.setContextEmptyType(false, 2);
                else
                    list_plate.setContextEmptyType(true, 2);
                try {
                    // After every completed response, including ones with a code other than 200,
                    // the whole current plate list is saved as JSON through GlobalSettings; a
                    // conversion error is only logged.
                    GlobalSettings.setPlateData(getContext(), JsonUtil.convert(communityPlateadapter.getDataProvider()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        add(task);
    }

    /**
     * Appends the rows in response order; rows already present are not checked for duplicates.
     */
    private void putAll(List<CommunityTopic> tmp, ArrayList<CommunityTopic> questions) {
        for (CommunityTopic answer : questions) {
            tmp.add(answer);
        }
    }

    /**
     * Appends plate rows the same way, in response order.
     */
    private void putplateAll(List<CommunityPlateList> tmp, ArrayList<CommunityPlateList> questions) {
        for (CommunityPlateList answer : questions) {
            tmp.add(answer);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_right) {
            // Posting requires a certified user; any other Is_Cert value stops here with a toast.
            // GlobalSettings.sUser is dereferenced directly, so it must be set by this point.
            if (GlobalSettings.sUser.Is_Cert != User.IS_CERT_YES) {
                toast("您的身份还未通过审核，暂时不能发帖");
                return;
            }
            onClickUploadPic();
        } else if (id == R.id.linearlayout_hot) {
            // Selecting the hot tab shows its list, hides the plate list and moves the active
            // color and blue bottom border to the hot label.
            setNavTitle("社区");
            setNavRightBtn("发帖");
            list_hot.setVisibility(VISIBLE);
            list_plate.setVisibility(GONE);
            mHotList = true;
            communityHotadapter.notifyDataSetChanged();
            tv_hot.setTextColor(tv_counsel_on);
            tv_plate.setTextColor(tv_counsel);
            tv_hot.setBackgroundResource(R.drawable.bg_tv_bottom_border_blue);
            tv_plate.setBackgroundResource(R.color.transparent);
        } else if (id == R.id.linearlayout_plate) {
            // Selecting the plate tab mirrors the hot branch, moving the highlight to the plate
            // label.
            setNavTitle("社区");
            setNavRightBtn("发帖");
            list_hot.setVisibility(GONE);
            list_plate.setVisibility(VISIBLE);
            mHotList = false;
            tv_hot.setTextColor(tv_counsel);
            tv_plate.setTextColor(tv_counsel_on);
            tv_hot.setBackgroundResource(R.color.transparent);
            tv_plate.setBackgroundResource(R.drawable.bg_tv_bottom_border_blue);
            if (mPlateListFirst) {
                // The host context is cast to INetQueueOwner, so this fragment must live in a host
                // implementing it. The plate list is loaded once in onCreate, so a tab switch
                // neither reloads it nor clears the queue.
                INetQueueOwner owner = ((INetQueueOwner) getContext());
                owner.getNetQueue().clear();
                loadDataplate(false);
                mPlateListFirst = false;
            }
        }
    }

    /**
     * 选择发帖类型。
     */
    protected void onClickUploadPic() {
        // Builds a two-item sheet in which the tapped index decides the post type.
        ArrayList<OActionSheet.OActionItem> dataProvider = new ArrayList<OActionSheet.OActionItem>();
        OActionSheet.OActionItem item = new OActionSheet.OActionItem();
        item.setText("病例贴");
        dataProvider.add(item);
        item = new OActionSheet.OActionItem();
        item.setText("综合贴");
        dataProvider.add(item);
        OActionSheet<OActionSheet.OActionItem> actionSheet = new OActionSheet<OActionSheet.OActionItem>(getContext());
        actionSheet.setCancel("取消");
        actionSheet.setDataProvider(dataProvider);
        actionSheet.show(false, true);
        actionSheet.setOnActionItemClickListener(new OActionSheet.OnActionItemClickListener<OActionSheet.OActionItem>() {
            @Override
            public void onItemClick(OActionSheet<OActionSheet.OActionItem> sheet, View v, int position, OActionSheet.OActionItem dataItem) {
                // Position 0 opens the publisher with identity_key 2 and position 1 with
                // identity_key 1; both first set the to-plate flag in GlobalSettings.
                if (position == 0) {
                    GlobalSettings.setToPlate(getContext(), true);
                    Intent intent = new Intent(getContext(), CommunityPublishCaseActivity.class);
                    intent.putExtra("identity_key", 2);
                    startActivity(intent);
                }
                if (position == 1) {
                    GlobalSettings.setToPlate(getContext(), true);
                    Intent intent = new Intent(getContext(), CommunityPublishCaseActivity.class);
                    intent.putExtra("identity_key", 1);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 下拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clears the visible tab's rows first, so that list stays empty until the new page 1
        // arrives.
        if (mHotList) {
            communityHotadapter.getDataProvider().clear();
            communityHotadapter.notifyDataSetChanged();
            pageNum_hot = 1;
            loadDatahot(false);
        } else {
            communityPlateadapter.getDataProvider().clear();
            communityPlateadapter.notifyDataSetChanged();
            pageNum_plate = 1;
            loadDataplate(false);
        }
    }

    /**
     * 上拉加载更多
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // The page counter advances before the request and is stepped back on failure.
        if (mHotList) {
            // Each call asks for the next page of whichever tab is currently visible.
            pageNum_hot++;
            loadDatahot(false);
        } else {
            pageNum_plate++;
            loadDataplate(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void init() {
        // Uses typed lookups for the three bar views; onCreate calls this right after setting the
        // layout.
        back = findViewById(R.id.btn_left, TextView.class);
        text_nav = findViewById(R.id.text_nav, TextView.class);
        text_right = findViewById(R.id.text_right, TextView.class);
    }

    @Override
    protected void setNavTitle(String title) {
        // Does nothing while the title view is missing.
        if (!CommonUtility.isNull(text_nav))
            text_nav.setText(title);
    }

    @Override
    protected void setNavRightBtn(String title) {
        // Shows the right button before setting its text, since it may start hidden.
        if (!CommonUtility.isNull(text_right)) {
            text_right.setVisibility(View.VISIBLE);
            text_right.setText(title);
        }
    }

    /**
     * 设置左上角按钮背景，并清除其文字和图标
     *
     * @param resid
     */
    @Override
    protected void setNavLeftBtnDrawable(int resid) {
        if (!CommonUtility.isNull(back)) {
            // Clears the text and compound icons so only the background image remains.
            back.setText(null);
            setNavLeftBtnNoDrawable();
            // The cast needs the button's parent to be a RelativeLayout; the button is resized to
            // 34 by 26 dp, converted to pixels for the current screen density.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) back.getLayoutParams();
            params.width = CommonUtility.dip2px(getContext(), 34);
            params.height = CommonUtility.dip2px(getContext(), 26);
            back.setLayoutParams(params);
            back.setBackgroundResource(resid);
        }
    }

    @Override
    protected void setNavLeftBtnNoDrawable() {
        // Removing all four compound drawables leaves only the text and background.
        if (!CommonUtility.isNull(back))
            back.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
