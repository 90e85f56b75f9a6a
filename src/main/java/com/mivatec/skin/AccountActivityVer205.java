/*
 * Shows the signed-in user's income screen: an animated balance, a horizontal strip of monthly
 * income, and a list of account records that grows one page per pull-up. onCreate binds the views
 * and then starts the first loadData. The balance comes either from the cached
 * GlobalSettings.sYue, animated later through the Handler, or from an AccountGetTask that caches
 * and shows it. loadData sends an AccountGetListTask with mStartId as its cursor. Its callback
 * builds the monthly strip only for the first page, copies the records into the list shared with
 * the adapter, and moves mStartId to the last record's id so the next pull-up continues after it.
 */
package com.mivatec.skin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.AccountRecordVer205Adapter;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.AccountGetListTask;
import com.mivatec.skin.net.AccountGetTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalFormat;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.RiseNumberTextView;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountActivityVer205 extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView> {


    private PullToRefreshListView list_record;
    /**
     * Backing list handed to the adapter once in initView; each page's records are copied into
     * this same instance and operateData asks the adapter to redraw it.
     */
    private ArrayList<Object> list;
    private AccountRecordVer205Adapter adapter;
    private TextView my_account_policy;
    private String TAG = "AccountActivity";

    RiseNumberTextView text_money;
    LinearLayout mIncomeParent;
    TextView mTotalIncome;
    HorizontalScrollView mIncomHorizontal;
    LinearLayout mIncomeView;
    /**
     * Paging cursor. Null or empty means the first page, which is the only time the monthly strip
     * is built; after each non-empty page it holds the id of that page's last record.
     */
    private String mStartId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_ver_205);
        init();

        initView();
        // initView must run before loadData because the task callbacks use list_record, the
        // adapter and the income views it binds.
        loadData();
    }


    private void initView()
    {
        setNavTitle("我的收入");
        setNavRightBtn("提现设置");

        text_money = findViewById(R.id.text_money,RiseNumberTextView.class);

        mIncomeParent=(LinearLayout)findViewById(R.id.income_parent);
        mTotalIncome=(TextView)findViewById(R.id.total_income);
        mIncomeView=(LinearLayout)findViewById(R.id.income);
        mIncomHorizontal=(HorizontalScrollView)findViewById(R.id.income_horizontal);
        my_account_policy=findViewById(R.id.my_account_policy,TextView.class);
        list_record = findViewById(R.id.listview_account_record,PullToRefreshListView.class);
        list_record.setOnRefreshListener(this);
        // Only pull-up is enabled, so onPullDownToRefresh is never needed and each pull-up calls
        // loadData for the next page.
        list_record.setPullLoadEnabled(true);
        list_record.setPullRefreshEnabled(false);
        list_record.setContextEmptyType(true,0);

        // The list is created once and kept, so later pages land in the same object the adapter
        // already holds.
        if(list==null)
        {
            list = new ArrayList<Object>();
        }
        adapter = new AccountRecordVer205Adapter(this,list);
        this.list_record.setAdapter(adapter);

        // With a cached balance the text first shows the p0 drawable through imageGetter, and 200
        // ms later the Handler replaces it with a counting animation; without one the balance is
        // fetched and shown as plain formatted text, with no animation.
        if (GlobalSettings.sYue!=null){
            text_money.setText(Html.fromHtml("<img src=p0  />", imageGetter, null));
            handler.sendEmptyMessageDelayed(0,200);
        }else{
            getCurrentYue();
        }

    }

    /**
     * Treats each img src in the HTML as a drawable resource name in this app's package, so src=p0
     * resolves to the drawable named p0, and sizes it to its intrinsic bounds so Html.fromHtml can
     * lay it out.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Context c = getContext();
            int id =AccountActivityVer205.this.getResources().getIdentifier(source, "drawable", c.getPackageName());
            Drawable d = AccountActivityVer205.this.getResources().getDrawable(id);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };

    /**
     * Picks the animation length from the formatted balance: below 10 runs 300 ms, below 100 runs
     * 500 ms, above 100 runs 1000 ms; a balance of 42 animates over 500 ms. A value of exactly 100
     * matches no branch and keeps the view's current duration.
     */
    Handler handler= new Handler(){

        @Override
        public void handleMessage(Message msg) {
            int number = Integer.parseInt(GlobalFormat.formatCNY(GlobalSettings.sYue.doubleValue()));
            if (number < 10) {
                text_money.setDuration(300);
            }else if (number < 100) {
                text_money.setDuration(500);
            }else if (number > 100 ){
                text_money.setDuration(1000);
            }


            text_money.withNumber(number);
            text_money.start();

        }


    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the cursor means a later loadData would start again from the first page.
        mStartId=null;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        // Opens the policy page in WebViewActivity, passing the page address and the screen title
        // as two extras.
        if (id == R.id.my_account_policy) {
            Intent web_intent = new Intent(this,WebViewActivity.class);
            web_intent.putExtra("identity_key_1","http://www.policy-site.example/Public/h5pages/pifu/pifuexplain.html");
            web_intent.putExtra("identity_key_2","政策说明");
            startActivity(web_intent);
        }else if(id==R.id.text_right)
        {
            Intent intent=new Intent(getContext(),TixianVer205Activity.class);
            startActivity(intent);
        }
    }

    /**
     * Fetches the balance with the session token. On ResultCode 200 it caches it in
     * GlobalSettings.sYue, so later visits take the animated path, and shows it formatted; on any
     * other code or an exception the text is left as it was.
     */
    private void getCurrentYue(){
        AccountGetTask.AccountGetRequest request = new AccountGetTask.AccountGetRequest();
        request.token=GlobalSettings.sToken;


        AccountGetTask task = new AccountGetTask();
        task.setRequest(request);
        task.addListener(new NetTaskListener<AccountGetTask.AccountGetRequest, AccountGetTask.AccountGetResponse>() {
            @Override
            public void onException(INetTask<AccountGetTask.AccountGetRequest, AccountGetTask.AccountGetResponse> task, Exception e) {

            }

            @Override
            public void onComplete(INetTask<AccountGetTask.AccountGetRequest, AccountGetTask.AccountGetResponse> task, AccountGetTask.AccountGetResponse response) {
                if (response.ResultCode==200){
                    GlobalSettings.sYue=response.Res;
                    text_money.setText(GlobalFormat.formatCNY(GlobalSettings.sYue.doubleValue()));

                }
            }
        });

        add(task);


    }


    /**
     * Requests one page of 10 records after mStartId. The same response also carries the monthly
     * income entries, which are shown only from the first page.
     */
    private void loadData()
    {
        AccountGetListTask.AccountGetListRequest request = new AccountGetListTask.AccountGetListRequest();
        request.pagesize=Constant.pageSize;
        request.token=GlobalSettings.sToken;
        request.startid=mStartId;


        AccountGetListTask task = new AccountGetListTask();
        task.setRequest(request);
        task.addListener(new NetTaskListener<AccountGetListTask.AccountGetListRequest, AccountGetListTask.AccountGetListResponse>() {
            @Override
            public void onException(INetTask<AccountGetListTask.AccountGetListRequest, AccountGetListTask.AccountGetListResponse> task, Exception e) {
                // A failed request stops the loading indicator, shows empty state 2 and hides the
                // whole monthly income block.
                list_record.doComplete();
                list_record.setContextEmptyType(true,2);
                mIncomeParent.setVisibility(View.GONE);

            }

            @Override
            public void onComplete(INetTask<AccountGetListTask.AccountGetListRequest, AccountGetListTask.AccountGetListResponse> task,
                                   AccountGetListTask.AccountGetListResponse response) {
                // A non-200 reply leaves the monthly strip and the existing records as they were.
                if (response.ResultCode!=200)
                {
                    list_record.doComplete();
                    list_record.setContextEmptyType(true,2);

                }
                else
                {
                    // Runs only for the first page, and only when the response carries an Income
                    // list.
                    if((mStartId==null||mStartId.isEmpty())&&response.Res!=null&&response.Res.Income!=null)
                    {
                        int size=response.Res.Income.size();
                        if(size>0)
                        {
                            // Walks the entries from last to first and compares each one with the
                            // entry at i+1, which was added just before it; a year label appears
                            // only when that neighbour's year differs. For dates 2024-02, 2024-01,
                            // 2023-12 in response order, 2023-12 gets no label because it has no
                            // neighbour, 2024-01 gets 2024年, and 2024-02 gets none.
                            for (int i=size-1;i>=0;i--)
                            {
                                AccountGetListTask.InComeItem item=response.Res.Income.get(i);
                                AccountGetListTask.InComeItem preItem=null;
                                if(i+1>=0&&(i+1)<=(size-1))
                                    preItem=response.Res.Income.get(i+1);
                                // 日期以 9999- 开头的条目是收入总计
                                if(item.Income_Date.contains("9999-"))
                                {
                                    mTotalIncome.setText(""+item.Income);
                                }
                                else
                                {
                                    addIncome(item,preItem);
                                }
                            }

                            // measure(0,0) measures the strip without size limits so its full
                            // width is known, and the posted scroll runs after layout so it
                            // reaches the right end, where the last added month sits.
                            mIncomeView.measure(0,0);

                            mIncomHorizontal.post(new Runnable() {
                                @Override
                                public void run() {
                                    mIncomHorizontal.scrollTo(mIncomeView.getMeasuredWidth(), 0);
                                }
                            });
                        }
                        else
                        {
                            mIncomeParent.setVisibility(View.GONE);
                        }
                    }

                    try {
                        // Converts AccountList to JSON and copies it into the shared list with
                        // CommonUtility.putAll. Each record is read back as a JSONObject, so the
                        // last one's id string becomes the next cursor.
                        JSONArray array=new JSONArray(JsonUtil.convert(response.Res.AccountList));
                        CommonUtility.putAll(list,array,true);
                        list_record.doComplete();
                        if(array.length()>0)
                        {

                             mStartId=((JSONObject)array.get(array.length()-1)).getString("id");
                            operateData(list);
                        }
                        else if(mStartId==null||mStartId.isEmpty())
                        {
                            list_record.setContextEmptyType(true,2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // A conversion failure or a record without an id lands here and shows
                        // empty state 2.
                        list_record.setContextEmptyType(true,2);
                    }
                }
            }
        });

        add(task);
    }

    /**
     * Inflates one month cell. Income_Date is read as a four-character year followed by the month
     * from index 5: 2024-03 shows 3月 and 2024-11 shows 11月. The year text is set only when preitem
     * is present and its year differs.
     */
    private void addIncome(AccountGetListTask.InComeItem item,AccountGetListTask.InComeItem preitem)
    {
        View view= LayoutInflater.from(getContext()).inflate(R.layout.item_account_month,null);
        TextView mYear=(TextView)view.findViewById(R.id.income_year);
        TextView mMonth=(TextView)view.findViewById(R.id.income_month);
        TextView mIncome=(TextView)view.findViewById(R.id.income_item);
        if(preitem!=null&&!preitem.Income_Date.startsWith(item.Income_Date.substring(0,4)))
        {
            mYear.setText(item.Income_Date.substring(0,4)+"年");
        }

        mIncome.setText(""+item.Income);
        String tmp=item.Income_Date.substring(5);
        if(tmp.startsWith("0"))
        {
            mMonth.setText(tmp.replace("0","")+"月");
        }
        else
        {
            mMonth.setText(tmp+"月");
        }
        mIncomeView.addView(view);
    }



    /**
     * Redraws the adapter with the whole list, then turns the empty state on for an empty list and
     * off once there is at least one record.
     */
    protected void operateData(ArrayList<Object> list)
    {
        adapter.notifyUpdate(list);

        if(list.size()<1)
        {
            list_record.setContextEmptyType(true, 2);

        }
        else
        {
            list_record.setContextEmptyType(false, 2);
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {

        // Requests the page after the current mStartId; the callback appends it and advances the
        // cursor.
        loadData();
    }
}
