/*
 * Shows a doctor's patients in a pull-to-refresh list with four source tabs and loads them page by
 * page from a relationship-list request. onCreate binds the views and then waits 1500 ms before it
 * builds the adapter over the all-patients list and wires refresh, paging and row clicks. onResume
 * schedules another load after the same delay. loadData sends one page request that starts after
 * the cursor mStartRSUid and merges new rows, matched by user id, into whichever list the adapter
 * currently shows. A tab click swaps in that tab's list, sets the source filter and reloads from
 * the first page, while row views group consecutive rows by creation day.
 */
package com.mivatec.skin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.net.INetQueueOwner;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OImageView;
import cn.o.app.util.OUtil;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.R;
import com.mivatec.skin.SearchActivity;
import com.mivatec.skin.net.RelationshipGetListTask;
import com.mivatec.skin.net.RelationshipGetListTask.RelationshipGetListRequest;
import com.mivatec.skin.net.RelationshipGetListTask.RelationshipGetListResponse;
import com.mivatec.skin.net.entity.RelationShip;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.PatientComparator;
import com.mivatec.skin.utils.CommonUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientOfDoctorFragment extends BasicFragment implements View.OnClickListener
{
    /**
     * Text colours read in onCreate: mBlack restores an unselected tab label and mBorderColor
     * marks the selected one.
     */
    int mBlack;
    int mBorderColor;
    protected BitmapUtils mBitmapUtils;

    protected PullToRefreshListView mListView;

    protected PatientOfDoctorAdapter mAdapter;
    protected boolean mInited;
    protected int mPageIndex;
    /**
     * Source filter sent with each request. It is null on the all tab, otherwise the RelationShip
     * source constant of the selected tab.
     */
    protected Long mRSSource;
    /**
     * Paging cursor. Null asks for the first page; otherwise it holds the RSUid of the last row of
     * the previous page. Pull-down and tab clicks reset it to null.
     */
    protected Long mStartRSUid;

    RelativeLayout mTopBar;

    TextView mAllView;
    TextView mUnder;
    TextView mOnLineView;
    TextView mTreatment;

    /**
     * Label of the selected tab. onClick resets its colour and background before it highlights the
     * new one.
     */
    TextView mCurrent;

    protected ImageView mBtnAddPatient;

    protected Drawable mDrawableMale;
    protected Drawable mDrawableFemale;
    protected Drawable mDrawableOffline;
    protected Drawable mDrawableOnline;
    protected Drawable mDrawableProject;

    /**
     * One row list per tab. The adapter shows one at a time and loadData merges into whichever is
     * shown, so each list keeps its own rows across tab switches.
     */
    List<PatientOfDoctorItem> mAll = new ArrayList<PatientOfDoctorItem>();
    List<PatientOfDoctorItem> mUnderLine = new ArrayList<PatientOfDoctorItem>();
    List<PatientOfDoctorItem> mOnLine = new ArrayList<PatientOfDoctorItem>();

    List<PatientOfDoctorItem> mOtherLine = new ArrayList<PatientOfDoctorItem>();

    protected LinearLayout mTab;

    boolean mLoad = false;

    public PatientOfDoctorFragment(Context context)
    {
        super(context);
    }

    public PatientOfDoctorFragment(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PatientOfDoctorFragment(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        setContentView(R.layout.fragment_patient_of_doctor);
        mTopBar = findViewById(R.id.top_bar, RelativeLayout.class);

        mAllView = findViewById(R.id.my_doctor_all, TextView.class);
        mUnder = findViewById(R.id.my_doctor_offline, TextView.class);
        mOnLineView = findViewById(R.id.my_doctor_online, TextView.class);
        mTreatment = findViewById(R.id.my_doctor_treatment, TextView.class);

        // The all tab starts selected, which matches mAll being the adapter's first list.
        mCurrent = mAllView;

        Resources mRes = getContext().getResources();
        mBorderColor = mRes.getColor(R.color.border_blue);
        mBlack = mRes.getColor(R.color.text_black);

        // itemview for user's head
        mBitmapUtils = new BitmapUtils(getContext());

        Resources res = getContext().getResources();
        mDrawableMale = res.getDrawable(R.drawable.sex_male);
        mDrawableFemale = res.getDrawable(R.drawable.sex_female);
        mDrawableOffline = res.getDrawable(R.drawable.source_from_offline);
        mDrawableOnline = res.getDrawable(R.drawable.source_from_online);
        mDrawableProject = res.getDrawable(R.drawable.source_from_project);

        mListView = findViewById(R.id.list, PullToRefreshListView.class);

        mTab = findViewById(R.id.tab_my_doctor, LinearLayout.class);
        mBtnAddPatient = findViewById(R.id.add_patient, ImageView.class);

        // The click targets are the parent layouts, so onClick matches on the parent ids and not
        // on the labels.
        findViewById(R.id.my_doctor_all_parent, LinearLayout.class).setOnClickListener(this);
        findViewById(R.id.my_doctor_offline_parent, LinearLayout.class).setOnClickListener(this);
        findViewById(R.id.my_doctor_online_parent, LinearLayout.class).setOnClickListener(this);
        findViewById(R.id.my_doctor_treatment_parent, LinearLayout.class).setOnClickListener(this);

        // set up the list and load the first data after a delay
        new Handler().postDelayed(new Runnable()
        {

            // Runs 1500 ms after onCreate. Until then mAdapter is null, and onClick returns early
            // because of that.
            @Override
            public void run()
            {
                // init list view data
                mAdapter = new PatientOfDoctorAdapter();
                mAdapter.setDataProvider(mAll);
                mListView.setAdapter(mAdapter);

                // Both pull directions start enabled. setHasMoreData in loadData later stops
                // pull-up once the merged list reaches the server total.
                mListView.setPullLoadEnabled(true);
                mListView.setPullRefreshEnabled(true);

                mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
                {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
                    {
                        // Clearing the cursor makes the next request fetch the first page. Rows
                        // already in the list stay, and returned rows are merged by user id.
                        mStartRSUid = null;
                        loadData();
                    }

                    @Override
                    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView)
                    {
                        // Pull-up keeps the cursor, so the request continues after the last row of
                        // the previous page.
                        loadData();
                    }
                });

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // position indexes the adapter's current list, and the clicked row's user
                        // is passed to the person home screen.
                        User mUser = mAdapter.getItem(position).mUserData.User;
                        CommonUtility.toPersonHomeActivity((Activity) getContext(), mUser);
                    }

                });

                // init listener
                mTopBar.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getContext(), SearchActivity.class);
                        intent.putExtra("identity_key_1", false);
                        startActivity(intent);
                    }
                });

                mBtnAddPatient.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                    }
                });

                // Reads the first page cached by loadData. A request is sent from here only when
                // nothing is cached.
                String data = GlobalSettings.getDoctorOfPatientData(getContext());
                if (data != null)
                {
                    if (mAdapter != null)
                    {
                    }
                } else
                {
                    loadData();
                }
            }
        }, 1500);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Uses the same 1500 ms delay as onCreate's setup. loadData dereferences mAdapter, so this
        // load must run after that setup has created it.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                loadData();
            }
        }, 1500);

    }

    /**
     * Builds one page request from the token, cursor, source filter and page size, then queues it
     * with add. Both listener callbacks stop the pull indicator first, so a failed or rejected
     * request never leaves it spinning.
     */
    protected void loadData()
    {
        RelationshipGetListRequest req = new RelationshipGetListRequest();
        req.token = GlobalSettings.sToken;
        req.startrsuid = mStartRSUid;
        req.RSUser_Type = 1;
        req.RSSource = mRSSource;
        req.pagesize = Constant.pageSize;
        RelationshipGetListTask task = new RelationshipGetListTask();
        task.setRequest(req);
        if (mAdapter.getDataProvider() == null || mAdapter.getDataProvider().size() == 0)
        {
            mListView.setContextEmptyType(true, 0);
        }

        task.addListener(new NetTaskListener<RelationshipGetListRequest, RelationshipGetListResponse>()
        {

            @Override
            public void onException(
                INetTask<RelationshipGetListRequest, RelationshipGetListResponse> task,
                Exception e)
            {
                // Stops the pull indicator whether or not the list is empty. Only an empty list
                // switches to empty type 3.
                mListView.doComplete();
                if (mAdapter == null || mAdapter.getDataProvider() == null
                    || mAdapter.getDataProvider().size() == 0)
                {
                    mListView.setContextEmptyType(true, 3);

                }
                e.printStackTrace();
            }

            @Override
            public void onComplete(
                INetTask<RelationshipGetListRequest, RelationshipGetListResponse> task,
                RelationshipGetListResponse response)
            {
                mListView.doComplete();
                // On a non-200 result, the list, the cursor and mInited all stay as they were.
                // The pull indicator is stopped, and an empty list shows the failure state.
                if (response.ResultCode != 200)
                {
                    if (mAdapter.getDataProvider() == null || mAdapter.getDataProvider().size() == 0)
                    {
                        mListView.setContextEmptyType(true, 3);
                    }
                    return;
                }

                mInited = true;

                // The adapter's current list is changed in place, so the tab list behind it gains
                // the new rows.
                List<PatientOfDoctorItem> dataItems = mAdapter.getDataProvider();
                if (dataItems == null)
                {
                    // Fallback when the adapter holds no list. setDataProvider at the end installs
                    // it.
                    dataItems = new ArrayList<PatientOfDoctorItem>();
                }
                // size counts the rows returned in this page, duplicates included, and it later
                // decides whether the cursor moves.
                int size = response.Res.Users.size();
                for (int i = 0; i < size; i++)
                {
                    // Copies each response user's fields into a new UserWrapper held by the row.
                    PatientOfDoctorItem item = new PatientOfDoctorItem();
                    UserWrapper addItem = new UserWrapper();
                    addItem.FollowerCount = response.Res.Users.get(i).FollowerCount;
                    addItem.Is_Follow = response.Res.Users.get(i).Is_Follow;
                    addItem.RelationShip = response.Res.Users.get(i).RelationShip;
                    addItem.Uid = response.Res.Users.get(i).Uid;
                    addItem.User = response.Res.Users.get(i).User;

                    item.mUserData = addItem;

                    // Duplicate check by user id compared as strings, so a null Uid only matches
                    // another null Uid. A user already listed keeps its old row and position. Each
                    // new row scans the whole list once.
                    boolean has = false;
                    for (PatientOfDoctorItem pitem : dataItems)
                    {
                        if (("" + pitem.mUserData.User.Uid).equals(""
                            + item.mUserData.User.Uid))
                        {
                            has = true;
                            break;
                        }
                    }
                    if (!has)
                    {
                        dataItems.add(item);
                    }

                }

                // This compares the rows in the list after this page is merged against the server
                // total. For example, 25 rows after merging and Count 25 gives 25 < 25, which is
                // false, so pull-up stops.
                mListView.setHasMoreData(dataItems.size() < response.Res.Count);

                // Only the first page is cached, when the cursor is still null, and the whole
                // merged list is saved as a string.
                if (!dataItems.isEmpty() && mStartRSUid == null)
                {
                    GlobalSettings.setDoctorOfPatientData(getContext(),
                        OUtil.SceneList2String(dataItems));
                }
                if (size > 0)
                {
                    // Moves the cursor to the last returned row's RSUid. An empty page leaves it
                    // unchanged, so the next pull-up sends the same request.
                    mStartRSUid = response.Res.Users.get(size - 1).RelationShip.RSUid;
                }

                // Rows were added, so every cached day grouping is cleared, and each row view
                // recomputes its own in its next onResume.
                doInvalidateClass();

                // Empty-state type 2 is shown only when the merged list has no rows; otherwise it
                // is hidden.
                if (dataItems.size() == 0)
                {
                    mListView.setContextEmptyType(true, 2);
                } else
                {
                    mListView.setContextEmptyType(false, 2);
                }
                new PatientComparator();
                // Setting the list again also installs the fallback list built above.
                mAdapter.setDataProvider(dataItems);
            }

        });
        add(task);
    }

    /**
     * Resets each row's day range to null, which is the marker doInit4Class checks before it
     * recomputes.
     */
    protected void doInvalidateClass()
    {
        List<PatientOfDoctorItem> dataItems = mAdapter.getDataProvider();
        if (dataItems != null)
        {
            for (PatientOfDoctorItem item : dataItems)
            {
                item.mCount4Class = null;
                item.mStart4Class = null;
                item.mEnd4Class = null;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Tabs do nothing until the delayed setup has created the adapter.
        if (mAdapter == null)
        {
            return;
        }
        int id = v.getId();

        // clear the cache pending-request
        INetQueueOwner netOwner;
        // The host context must implement INetQueueOwner or this cast throws. Clearing drops the
        // requests still pending from the previous tab.
        netOwner = (INetQueueOwner) getContext();
        netOwner.getNetQueue().clear();

        if (mCurrent != v)
        {
            mCurrent.setTextColor(mBlack);
            mCurrent.setBackgroundResource(R.color.transparent);
        }
        // Hides any empty state left by the previous tab before the new list loads.
        mListView.setContextEmptyType(false, 2);

        if (id == R.id.my_doctor_offline_parent)
        {
            // Each branch sets the server source filter, shows that tab's own list and highlights
            // its label.
            mRSSource = RelationShip.SOURCE_SAOMIAO;
            mAdapter.setDataProvider(mUnderLine);
            mUnder.setTextColor(mBorderColor);
            mUnder.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
            mCurrent = mUnder;
        } else if (id == R.id.my_doctor_online_parent)
        {
            mRSSource = RelationShip.SOURCE_ONLINE;
            mAdapter.setDataProvider(mOnLine);
            mOnLineView.setTextColor(mBorderColor);
            mOnLineView.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
            mCurrent = mOnLineView;
        } else if (id == R.id.my_doctor_treatment_parent)
        {
            mRSSource = RelationShip.SOURCE_GENZONG;
            mAdapter.setDataProvider(mOtherLine);
            mTreatment.setTextColor(mBorderColor);
            mTreatment.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
            mCurrent = mTreatment;
        } else if (id == R.id.my_doctor_all_parent)
        {
            mAllView.setTextColor(mBorderColor);
            mAllView.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
            mRSSource = null;
            mAdapter.setDataProvider(mAll);
            mCurrent = mAllView;
        }
        // Redraws at once with the rows the chosen tab already holds, before the reload returns.
        mAdapter.notifyDataSetChanged();

        // refresh list
        mPageIndex = 0;
        // Every tab switch restarts from the first page. The tab list keeps its earlier rows, and
        // returned rows merge in by user id.
        mStartRSUid = null;
        loadData();
    }

    /**
     * Creates one PatientOfDoctorItemView per row. As an inner class, the row view uses the
     * fragment's adapter, drawables and image loader.
     */
    class PatientOfDoctorAdapter extends OAdapter<PatientOfDoctorItem>
    {

        @Override
        public IItemView<PatientOfDoctorItem> getItemView()
        {
            return new PatientOfDoctorItemView(getContext());
        }

    }

    /**
     * One list row: the user wrapper from the response plus its cached day-group range. Lists of
     * these are saved through OUtil.SceneList2String in loadData.
     */
    static class PatientOfDoctorItem implements Serializable
    {
        protected UserWrapper mUserData;

        /**
         * Cached day grouping: how many rows share this row's creation day, and the first and last
         * positions of that run. Null means not yet computed.
         */
        public Integer mCount4Class;
        public Integer mStart4Class;
        public Integer mEnd4Class;
    }

    class PatientOfDoctorItemView extends OItemView<PatientOfDoctorItem>
    {
        protected View mTopLine;
        protected View mTitleBar;
        protected TextView mTime;
        protected OImageView mLogo;
        protected TextView mName;
        protected TextView mProfile;
        protected TextView mSourceFrom;
        protected TextView mCount;

        protected int mBottomMarginLeft;

        public PatientOfDoctorItemView(Context context)
        {
            super(context);
        }

        @Override
        public void onCreate()
        {
            setContentView(R.layout.item_patient_of_doctor);
            mTitleBar = findViewById(R.id.title_bar, View.class);
            mTime = findViewById(R.id.time, TextView.class);
            mCount = findViewById(R.id.count, TextView.class);
            mTopLine = findViewById(R.id.top_line, View.class);
            mLogo = findViewById(R.id.logo, OImageView.class);
            mName = findViewById(R.id.name, TextView.class);
            mProfile = findViewById(R.id.profile, TextView.class);
            mSourceFrom = findViewById(R.id.source_from, TextView.class);
            mBottomMarginLeft = (int) OUtil.dp2px(getContext(), 16.0f);
        }

        /**
         * Binds the row each time it is shown. It computes the day grouping if missing, then fills
         * the date, avatar, name, profile and source label.
         */
        @Override
        public void onResume()
        {
            // init the data for class if necessary
            if (mDataProvider.mCount4Class == null)
            {
                doInit4Class();
            }

            // init the item data
            Date today = new Date();
            String timeStr;
            // A row created today shows a fixed label. Other days show month and day with the
            // MM月dd日 pattern, which setFormat writes into the CreateTime object itself before
            // toString.
            if (OUtil.isSameDay(today, mDataProvider.mUserData.RelationShip.CreateTime))
            {
                timeStr = "今天";
            } else
            {
                mDataProvider.mUserData.RelationShip.CreateTime.setFormat("MM月dd日");
                timeStr = mDataProvider.mUserData.RelationShip.CreateTime.toString();
            }

            // user's head image
            CommonUtility.displayHeadImage(mLogo, mBitmapUtils, "http://img.example/mfpic/" + mDataProvider.mUserData.User.Pic + "_src.jpg", getContext().getResources(),
                mDataProvider.mUserData.User.Sex);

            mTime.setText(timeStr);
            // mCount shows the number of rows in this row's day group, in brackets.
            mCount.setText("(" + mDataProvider.mCount4Class + "人)");
            String logoUrl = "http://img.example/mfpic/" + mDataProvider.mUserData.User.Pic;
            if (logoUrl.lastIndexOf(".") == -1)
            {
                logoUrl += "_th.jpg";
            }
            // A null or blank name falls back to a fixed placeholder.
            if (mDataProvider.mUserData.User.Name != null && !mDataProvider.mUserData.User.Name.trim().equals(""))
            {
                mName.setText(mDataProvider.mUserData.User.Name);
            } else
            {
                mName.setText("匿名患者");
            }
            StringBuilder sb = new StringBuilder();
            // The sex icon is drawn to the right of the name. An unknown sex clears the icon and
            // adds no sex text to the profile.
            if (mDataProvider.mUserData.User.Sex == User.SEX_MALE)
            {
                mName.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableMale, null);
                sb.append("男,");
            } else if (mDataProvider.mUserData.User.Sex == User.SEX_FEMALE)
            {
                mName.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableFemale, null);
                sb.append("女,");
            } else
            {
                mName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Age is the difference of the two getYear values, counting calendar years only. For
            // example, years 2020 and 1990 give 30 whatever the month.
            sb.append(today.getYear() - mDataProvider.mUserData.User.Birth.getYear()).append("岁");
            if (!OUtil.isEmpty(mDataProvider.mUserData.RelationShip.Diagnose))
            {
                sb.append(",").append(mDataProvider.mUserData.RelationShip.Diagnose);
            }
            mProfile.setText(sb.toString());
            // The source label follows the row's own RSSource. A value of 0 is shown like the
            // online source, and any other value hides the label but keeps its space.
            if (mDataProvider.mUserData.RelationShip.RSSource == RelationShip.SOURCE_SAOMIAO)
            {
                mSourceFrom.setVisibility(View.VISIBLE);
                mSourceFrom.setText("线下导入");
                mSourceFrom.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableOffline, null);
            } else if (mDataProvider.mUserData.RelationShip.RSSource == RelationShip.SOURCE_ONLINE
                || mDataProvider.mUserData.RelationShip.RSSource == 0)
            {
                mSourceFrom.setVisibility(View.VISIBLE);
                mSourceFrom.setText("在线咨询");
                mSourceFrom.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableOnline, null);
            } else if (mDataProvider.mUserData.RelationShip.RSSource == RelationShip.SOURCE_GENZONG)
            {
                mSourceFrom.setVisibility(View.VISIBLE);
                mSourceFrom.setText("项目跟踪");
                mSourceFrom.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableProject, null);
            } else
            {
                mSourceFrom.setVisibility(View.INVISIBLE);
            }

            // mStart4Class is an Integer compared by equals with the boxed position. Only the
            // first row of its day run gets the title bar, and every other row gets the top line.
            if (mDataProvider.mStart4Class.equals(mPosition))
            {
                // the first view of a day: show the title bar
                mTitleBar.setVisibility(View.VISIBLE);
                mTopLine.setVisibility(View.GONE);
            } else
            {
                // normal view
                mTopLine.setVisibility(View.VISIBLE);
                mTitleBar.setVisibility(View.GONE);
            }
        }

        /**
         * Finds the run of same-day rows around this position. It takes the range from a neighbour
         * that has already computed it, or else scans outward to the first different day or the
         * list's end. Rows
         * must be ordered by creation day for a day's rows to be contiguous. For example, with
         * positions 0-1 on day A, 2-4 on day B and 5 on day C, position 3 gets start 2, end 4 and
         * count 3.
         */
        protected void doInit4Class()
        {
            // These defaults cover a run that reaches either end of the list.
            int start = 0;
            int end = mAdapter.getCount() - 1;
            PatientOfDoctorItem item;
            // look backwards for the start of the same day
            for (int i = mPosition - 1; i >= 0; i--)
            {
                item = mAdapter.getItem(i);
                if (!OUtil.isSameDay(item.mUserData.RelationShip.CreateTime, mDataProvider.mUserData.RelationShip.CreateTime))
                {
                    start = i + 1;
                    break;
                } else
                {
                    if (item.mCount4Class != null)
                    {
                        mDataProvider.mCount4Class = item.mCount4Class;
                        mDataProvider.mStart4Class = item.mStart4Class;
                        mDataProvider.mEnd4Class = item.mEnd4Class;
                        break;
                    }
                }
            }

            // look forwards for the end of the same day
            if (mDataProvider.mCount4Class == null)
            {
                int count = mAdapter.getCount();
                for (int i = mPosition + 1; i < count; i++)
                {
                    item = mAdapter.getItem(i);
                    if (!OUtil.isSameDay(item.mUserData.RelationShip.CreateTime, mDataProvider.mUserData.RelationShip.CreateTime))
                    {
                        end = i - 1;
                        break;
                    } else
                    {
                        if (item.mCount4Class != null)
                        {
                            mDataProvider.mCount4Class = item.mCount4Class;
                            mDataProvider.mStart4Class = item.mStart4Class;
                            mDataProvider.mEnd4Class = item.mEnd4Class;
                            break;
                        }
                    }
                }

                // put back
                if (mDataProvider.mCount4Class == null)
                {
                    mDataProvider.mCount4Class = end - start + 1;
                    mDataProvider.mStart4Class = start;
                    mDataProvider.mEnd4Class = end;
                }
            }
        }

    }
}
