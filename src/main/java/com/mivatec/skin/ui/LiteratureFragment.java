/*
 * Displays two switchable lists of information items, "latest" and "collection", in a
 * pull-to-refresh list; each list is filled from a JSON cache in shared preferences and then paged
 * from the network. onResume reads both caches and posts handler messages that first refresh the
 * adapter and then call loaddata for the visible tab. loaddata picks that tab's list, paging
 * cursor and cache key through mType, and its listener merges the returned items by IID, moves the
 * cursor to the last item and writes the list back to the cache. Tab clicks swap the adapter's
 * list and mType, pull-down resets the tab's cursor to 0 so the next response replaces the list,
 * and pull-up continues from the cursor.
 */
package com.mivatec.skin.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetQueueOwner;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.InformationAdapter;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.InformationDetailActivity;
import com.mivatec.skin.LoginActivity;
import com.mivatec.skin.net.InformationGetListTask;
import com.mivatec.skin.net.InformationGetListTask.Information;
import com.mivatec.skin.net.InformationGetListTask.InformationGetListRequest;
import com.mivatec.skin.net.InformationGetListTask.InformationGetListResponse;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiteratureFragment extends BasicFragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, OnItemClickListener,
        OnClickListener {
    /**
     * Backing lists for the two tabs; the adapter's data provider is pointed at one of them at a
     * time.
     */
    public ArrayList<Information> mInformations = new ArrayList<Information>();
    public ArrayList<Information> mCollectionInformations = new ArrayList<Information>();
    /**
     * 0 selects the latest tab and 1 the collection tab; it picks the list, cursor and cache key
     * in loaddata and the list checked by the handler.
     */
    int mType = 0;
    PullToRefreshListView mListView;
    InformationAdapter mAdapter;
    /**
     * Paging cursors, one per tab: the IID of the last item in that tab's list, where 0 means the
     * next response replaces the list instead of extending it.
     */
    long mStartId;
    long mCollectionStartId;
    TextView mLatestInformation;
    TextView mCollectionInformation;
    int mBorderColor;
    int mBlack;
    /**
     * Tab currently highlighted in the header; onClick compares against it to ignore clicks on the
     * tab already shown.
     */
    int mCurpos = 0;
    /**
     * Shared-preference keys under which each tab's list is stored as a JSON array.
     */
    public static String LATEST_INFORMATION = "lates_information";
    public static String COLLECTION_INFORMATION = "collection_information";

    /**
     * Set by loaddata and onClick; the network callbacks read these fields when they run, not
     * values captured when the request was built.
     */
    ArrayList<Information> mCurrentInformations;
    String mCurrentString;

    public LiteratureFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public LiteratureFragment(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LiteratureFragment(Context context) {
        super(context);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(R.layout.activity_information);
        init();
        setNavTitle("学术");
        setNavLeftBtnNoDrawable();
        mListView = findViewById(R.id.list, PullToRefreshListView.class);
        mAdapter = new InformationAdapter();
        // The adapter starts on the latest list, matching the initial mType of 0.
        mAdapter.setDataProvider(mInformations);
        mListView.setAdapter(mAdapter);
        // Both pull directions are enabled; they arrive at onPullDownToRefresh and
        // onPullUpToLoadMore.
        mListView.setPullLoadEnabled(true);
        mListView.setPullRefreshEnabled(true);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mLatestInformation = findViewById(R.id.latest_information, TextView.class);
        mCollectionInformation = findViewById(R.id.collection_information, TextView.class);
        findViewById(R.id.latest_information_parent, LinearLayout.class)
                .setOnClickListener(this);
        findViewById(R.id.collection_information_parent, LinearLayout.class)
                .setOnClickListener(this);
        // Highlight and normal text colors used when switching tabs.
        Resources mRes = getContext().getResources();
        mBorderColor = mRes.getColor(R.color.border_blue);
        mBlack = mRes.getColor(R.color.text_black);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getCacheData always posts message 1 at the end, so every resume also starts a network
        // load for the current tab.
        getCacheData();
        getCollectionCahceData();

    }

    private void getCacheData() {
        // An empty or whitespace-only value skips parsing and leaves the current list as it is.
        String tmp = mDefaultSp.getString(LATEST_INFORMATION, "");
        if (!tmp.trim().equals("")) {
            try {
                JSONArray array = new JSONArray(tmp);
                int size = array.length();
                // The list is cleared only after the array parses; a failure on a later element
                // leaves the items converted before it in the list.
                mInformations.clear();
                for (int i = 0; i < size; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Information inform = JsonUtil.convert(obj.toString(),
                            Information.class);
                    mInformations.add(inform);
                }
                // The refresh is queued to the handler, so it runs after this method returns, not
                // inline.
                mHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sent even when the cache is empty or failed to parse, so a load is requested either way.
        mHandler.sendEmptyMessage(1);
    }

    private void getCollectionCahceData() {
        // Cleared unconditionally, unlike the latest list, so an empty or missing cache empties
        // the collection list.
        mCollectionInformations.clear();
        String tmp = mDefaultSp.getString(COLLECTION_INFORMATION, "");
        if (!tmp.trim().equals("")) {
            try {
                JSONArray array = new JSONArray(tmp);
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Information inform = JsonUtil.convert(obj.toString(),
                            Information.class);
                    mCollectionInformations.add(inform);
                }

                // The adapter is only refreshed when the collection tab is the one shown.
                if (mType == 1)
                    mHandler.sendEmptyMessage(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 0: refresh the list from cached data, 1: load from the network
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mAdapter.notifyDataSetChanged();
                    // The empty indicator follows the list of whichever tab is shown.
                    if (mType == 0) {
                        if (mInformations.size() == 0) {
                            mListView.setContextEmptyType(true, 2);
                        } else {
                            mListView.setContextEmptyType(false, 2);
                        }
                    } else {
                        if (mCollectionInformations.size() == 0) {
                            mListView.setContextEmptyType(true, 2);
                        } else {
                            mListView.setContextEmptyType(false, 2);
                        }
                    }
                    break;
                case 1:
                    loaddata();
                    break;
                default:
                    break;
            }

        }

    };

    private void loaddata() {

        ((INetQueueOwner) getContext()).getNetQueue().clear();

        // The line above drops any queued requests first, so a tab switch or pull does not leave
        // older loads running; the context must implement INetQueueOwner.
        InformationGetListTask task = new InformationGetListTask();
        InformationGetListRequest req = new InformationGetListRequest();
        req.pagesize = Constant.pageSize;
        req.type = 2;
        req.token = GlobalSettings.sToken;
        // Select the current tab's list, cache key and cursor; the listener below reads
        // mCurrentInformations and mCurrentString set here.
        if (mType == 0) {
            task.setColltion(false);
            mCurrentInformations = mInformations;
            mCurrentString = LATEST_INFORMATION;
            req.startid = mStartId;
        } else {
            task.setColltion(true);
            mCurrentInformations = mCollectionInformations;
            mCurrentString = COLLECTION_INFORMATION;
            req.startid = mCollectionStartId;


        }
        // Empty state shown while the request is in flight, based on what is already in the list.
        if (mCurrentInformations.size() == 0) {
            mListView.setContextEmptyType(true, 0);
        } else {
            mListView.setContextEmptyType(false, 0);
        }
        task.setRequest(req);
        task.addListener(new NetTaskListener<InformationGetListTask.InformationGetListRequest, InformationGetListTask.InformationGetListResponse>() {
            @Override
            public void onComplete(
                    INetTask<InformationGetListRequest, InformationGetListResponse> task,
                    InformationGetListResponse response) {
                // Stop the pull indicator whatever the outcome.
                mListView.doComplete();
                if (response != null && response.ResultCode == 200) {
                    // A cursor of 0 means a refresh: e.g. after pull-down sets mStartId to 0,
                    // returned items with IIDs 9, 8, 7 replace the list and mStartId then becomes
                    // 7, the IID of the last item.
                    if ((mType == 0 ? mStartId : mCollectionStartId) == 0) {
                        mCurrentInformations.clear();
                    }

                    // Merge rather than append, so items already present are updated in place.
                    addInformation(mCurrentInformations, response.Res.Informations);

                    // With nothing in the list, the cursor and cache are left unchanged.
                    if (mCurrentInformations != null
                            && mCurrentInformations.size() > 0) {
                        mAdapter.setDataProvider(mCurrentInformations);
                        mAdapter.notifyDataSetChanged();
                        int size = mCurrentInformations.size();
                        if (mType == 0) {
                            mStartId = mCurrentInformations.get(size - 1).IID;
                        } else {
                            mCollectionStartId = mCurrentInformations.get(size - 1).IID;
                        }
                        // The whole merged list is written back, so the cache grows with each page
                        // loaded.
                        try {
                            if (mType == 0) {
                                mDefaultEditor
                                        .putString(mCurrentString,
                                                JsonUtil.convert(mCurrentInformations))
                                        .apply();
                            } else {
                                mDefaultEditor
                                        .putString(mCurrentString,
                                                JsonUtil.convert(mCurrentInformations))
                                        .apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs for every response, including non-200 codes, so the empty state always
                // matches the list.
                if (mCurrentInformations == null
                        || mCurrentInformations.size() == 0) {
                    mListView.setContextEmptyType(true, 2);
                } else {
                    mListView.setContextEmptyType(false, 2);
                }
            }

            @Override
            public void onException(
                    INetTask<InformationGetListRequest, InformationGetListResponse> task,
                    Exception e) {
                e.printStackTrace();
                mListView.doComplete();
                // On failure, state 3 is shown only when there is nothing to display; otherwise
                // existing items stay visible.
                if (mCurrentInformations.size() == 0) {
                    mListView.setContextEmptyType(true, 3);
                } else {
                    mListView.setContextEmptyType(false, 0);
                }

            }
        });
        add(task);
    }

    /**
     * For each incoming item, scan the existing list for the same IID, compared as strings; a
     * match is replaced at its position, otherwise the item is appended. E.g. existing IIDs [5, 4]
     * plus incoming [4, 3] give [5, 4 (new copy), 3].
     */
    private void addInformation(ArrayList<Information> addparent,
                                ArrayList<Information> information) {

        for (Information info : information) {
            boolean has = false;
            for (Information infoitem : addparent) {
                if (("" + infoitem.IID).equals("" + info.IID)) {
                    has = true;
                    int index = addparent.indexOf(infoitem);
                    addparent.set(index, info);
                    break;
                }
            }
            if (!has) {
                addparent.add(info);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Any tab click also clears the pending network queue, including a click on the tab
        // already shown.
        int id = view.getId();
        ((INetQueueOwner) getContext()).getNetQueue().clear();
        if (id == R.id.latest_information_parent) {
            // Only acts when switching away from the other tab; a repeated click changes nothing.
            if (mCurpos != 0) {
                mCurrentInformations = mInformations;
                mLatestInformation.setTextColor(mBorderColor);
                mCollectionInformation.setTextColor(mBlack);
                mLatestInformation
                        .setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
                mCollectionInformation
                        .setBackgroundResource(R.color.transparent);
                mType = 0;

                mAdapter.setDataProvider(mInformations);
                mAdapter.notifyDataSetChanged();
                mType = 0;
                // A tab with data keeps it; a network load happens only when the list is empty.
                if (mInformations.size() == 0) {
                    loaddata();
                } else {
                    mListView.setContextEmptyType(false, 2);
                }
                mCurpos = 0;
            }
        } else if (id == R.id.collection_information_parent) {
            if (mCurpos != 1) {
                // Without a token and user the login screen opens instead, and the tab, mType and
                // mCurpos stay unchanged.
                if (GlobalSettings.sToken == null
                        || GlobalSettings.sUser == null) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    return;
                }
                mCurrentInformations = mCollectionInformations;
                mLatestInformation.setTextColor(mBlack);
                mCollectionInformation.setTextColor(mBorderColor);
                mLatestInformation.setBackgroundResource(R.color.transparent);
                mCollectionInformation
                        .setBackgroundResource(R.drawable.bg_bottom_border_border_blue);

                mAdapter.setDataProvider(mCollectionInformations);
                mAdapter.notifyDataSetChanged();
                // mType is set after the adapter swap but before loaddata, which reads it to
                // choose the collection request.
                mType = 1;
                if (mCollectionInformations.size() == 0) {
                    loaddata();
                } else {
                    mListView.setContextEmptyType(false, 2);
                }
                mCurpos = 1;
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Stays null until loaddata or a tab click sets it, so clicks before then are ignored.
        if (mCurrentInformations != null) {
            // The position is used directly as an index into the current tab's list.
            Information info = mCurrentInformations.get(position);
            Intent i = new Intent(getContext(), InformationDetailActivity.class);
            try {
                // The item is passed to the detail screen as JSON; if conversion throws, the
                // screen is not opened.
                i.putExtra("identity_key_1", JsonUtil.convert(info));
                i.putExtra("identity_key", 2);
                startActivity(i);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only the shown tab's cursor is reset, so the other tab keeps its paging position.
        if (mType == 0) {
            mStartId = 0;
        } else {
            mCollectionStartId = 0;
        }
        loaddata();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Pull-up sends the cursor left by the last successful response, so the server continues
        // after that item.
        loaddata();
    }
}
