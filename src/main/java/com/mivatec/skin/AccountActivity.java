/*
 * Shows the user's account balance and a paged list of account records split across three tabs:
 * all, recharge (withdrawal for doctors) and consultation (answers for doctors). The selected tab
 * sets mType, and loadRecord sends mType with the mStartId cursor, appends the returned page to
 * that tab's list, then moves the cursor to the last record's id. onResume refreshes the balance
 * and reloads the current tab from its first page. The bottom button either opens the withdrawal
 * screen for doctors or shows a sheet of recharge amounts that leads to the recharge screen.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.o.app.event.listener.OnSelectedChangeListener;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OActionSheet.OActionItem;
import cn.o.app.ui.OActionSheet.OnActionItemClickListener;
import cn.o.app.ui.OTab;
import cn.o.app.ui.OTabItem;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.AccountGetListTask;
import com.mivatec.skin.net.AccountGetListTask.AccountGetListRequest;
import com.mivatec.skin.net.AccountGetListTask.AccountGetListResponse;
import com.mivatec.skin.net.AccountGetTask;
import com.mivatec.skin.net.AccountGetTask.AccountGetRequest;
import com.mivatec.skin.net.AccountGetTask.AccountGetResponse;
import com.mivatec.skin.net.CostRechargeTask;
import com.mivatec.skin.net.CostRechargeTask.CostRechargeItem;
import com.mivatec.skin.net.CostRechargeTask.CostRechargeRequest;
import com.mivatec.skin.net.CostRechargeTask.CostRechargeResponse;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalFormat;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的账户
 */
@SuppressLint("InflateParams") 
public class AccountActivity extends BasicActivity implements OnRefreshListener<ListView> {

	private TextView text_money;
	private RelativeLayout mRlAccountContainer;
	private PullToRefreshListView mListviewAccountRecord;
	Button mBtnChongzhi;

	/**
	 * mCurrentRecord points at the list of the tab selected through onSelected; it stays null
	 * until a tab is selected, so the first onResume after onCreate skips its reload and relies on
	 * the loadRecord call in onCreate.
	 */
	ArrayList<Object> mAccountRecordAll,mCurrentRecord;
	View viewLineAll, viewLineChongzhi, viewLineZixun;
	
	ArrayList<Object> mAccountRecordChongzhi,mAccountRecordZixun;
	
	ArrayList<Object> chongzhiList = new ArrayList<Object>();
	
	LayoutInflater inflater;
	
	/**
	 * Filled with the item's Cost, so a Cost of 100 gives "充值¥100元".
	 */
	private static final String mCost = "充值¥%s元";
	
	/**
	 * Appended only when Gift is positive, so a Gift of 20 gives "(送¥20元)".
	 */
	private static final String mFree = "(送¥%s元)";
	
	private OTabItem mMoney1;
	private OTabItem mMoney2;
	private OTabItem mMoney3;
	private OTab mTab;
	
	/**
	 * Paging cursor: null asks for the first page, otherwise the id of the last record already
	 * loaded; reset whenever the list is rebuilt.
	 */
	String mStartId;
	private String TAG = "Account";
	/**
	 * Record type sent with each page request: null for all records, 0 or 1 for recharge, 2 or 3
	 * for consultation, with the odd value used for doctors.
	 */
	protected Integer mType = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置显示的主界面
		setContentView(R.layout.activity_account);
		
		text_money = (TextView) findViewById(R.id.text_money);
		mRlAccountContainer = (RelativeLayout)findViewById(R.id.rl_account_container);
		mListviewAccountRecord = (PullToRefreshListView)findViewById(R.id.listview_account_record);
		mBtnChongzhi = (Button)findViewById(R.id.btn_chongzhi);
		
		mTab = (OTab) this.findViewById(R.id.tab, OTab.class);
		mMoney1 = (OTabItem) this.findViewById(R.id.money_1, OTabItem.class);
		mMoney2 = (OTabItem) this.findViewById(R.id.money_2, OTabItem.class);
		mMoney3 = (OTabItem) this.findViewById(R.id.money_3, OTabItem.class);
		mTab.setOnSelectedChangeListener(new OnSelectedChangeListener() {
			
			@Override
			public void onChanged(View v, int index) {
				onSelected(v,index);
				
			}
		});

		init();
		
		setNavTitle("我的账户");
		setNavRightBtn("交易密码");
		
		inflater = LayoutInflater.from(this);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.topMargin = CommonUtility.dip2px(this, 20);
		layoutParams.bottomMargin = CommonUtility.dip2px(this, 20);
		
		// Doctors see the second tab and the bottom button as withdrawal and the third tab as
		// answers.
		if(CommonUtility.isDoctor()){
			mMoney2.setText("提现");
			mMoney3.setText("解答");
			mBtnChongzhi.setText("提现");
		}
		
		// The adapter is built on the all-records list, and that list is also what the first page
		// request in onCreate fills.
		mAccountRecordAll = new ArrayList<Object>();
		adapter = new AccountRecordAdapter(this, mAccountRecordAll);
		mListviewAccountRecord.setAdapter(adapter);
		mListviewAccountRecord.setOnRefreshListener(this);
		mListviewAccountRecord.setScrollLoadEnabled(true);
		
		loadRecord(mAccountRecordAll);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		IntentFilter filter = new IntentFilter("com.mivatec.skin.account_chongzhi.receiver");
		registerReceiver(receiver, filter);

	}
	
	/**
	 * Each branch sets mType before calling loadRecord, because loadRecord reads mType for both
	 * the request and its stale-response check; the cursor is cleared first so the tab starts
	 * again from its first page.
	 */
	private void onSelected(View v,int index){
		mStartId = null;
		// Tab 0 recreates its list if the broadcast receiver dropped it, otherwise empties it in
		// place.
		if(index == 0) {
			if(mAccountRecordAll == null) mAccountRecordAll=new ArrayList<Object>();
			mType=null;
			mAccountRecordAll.clear();
			mCurrentRecord = mAccountRecordAll;
			loadRecord(mAccountRecordAll);
		} else if(index == 1) {
			if(mAccountRecordChongzhi != null) mAccountRecordChongzhi.clear();
			if(CommonUtility.isDoctor()) {
				mType = 1;
			} else {
				mType = 0;
			}
			if(CommonUtility.isNull(mAccountRecordChongzhi)) mAccountRecordChongzhi=new ArrayList<Object>();
			mCurrentRecord = mAccountRecordChongzhi;
			loadRecord(mAccountRecordChongzhi);
		} else if(index == 2) {
			if(mAccountRecordZixun != null) mAccountRecordZixun.clear();
			if(CommonUtility.isDoctor()) {
				mType = 3;
			} else {
				mType = 2;
			}
			if(CommonUtility.isNull(mAccountRecordZixun)) mAccountRecordZixun=new ArrayList<Object>();
			mCurrentRecord = mAccountRecordZixun;
			loadRecord(mAccountRecordZixun);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The balance is fetched on every resume, so it also updates after returning from the
		// recharge or withdrawal screens.
		AccountGetRequest req = new AccountGetRequest();
    	req.token = GlobalSettings.sToken;
    	
    	AccountGetTask mGetDataTask = new AccountGetTask();
    	mGetDataTask.setRequest(req);
    	mGetDataTask.addListener(new NetTaskListener<AccountGetRequest, AccountGetResponse>() {			
    		@Override
    		public void onException(INetTask<AccountGetRequest, AccountGetResponse> sender, Exception exception) {
    		}
    		
			@Override
			public void onComplete(INetTask<AccountGetRequest, AccountGetResponse> sender, AccountGetResponse result) {
				// Only a 200 result updates both the shared balance in GlobalSettings and the
				// label; other codes and exceptions leave the old value shown.
				if(result.ResultCode == 200){
					GlobalSettings.sYue = result.Res;
					text_money.setText(GlobalFormat.formatCNY(GlobalSettings.sYue.doubleValue()));
				}
				
			}
        });
		add(mGetDataTask);
		
		// Empties the visible tab and redraws it before requesting page one again, so records
		// already shown are not appended twice.
		if(mCurrentRecord != null) {
			mCurrentRecord.clear();
			adapter.notifyUpdate(mCurrentRecord);
			mStartId = null;
			loadRecord(mCurrentRecord);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtility.unRegisteReciver(this, receiver);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {			

		@Override
		public void onReceive(Context context, Intent intent) {
			// Dropping the list while another tab is shown makes the next selection of tab 0 build a fresh one.
			if (mType != null) mAccountRecordAll = null;
		}
		
	};

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_left) {
			finish();
		} else if(view.getId() == R.id.text_right){
			try {
				// Without a mobile number on record, registration is opened with identity_key_1
				// set to 4; otherwise a code is sent to that number with mode 3. Any exception,
				// such as from a missing user, is printed and the click does nothing more.
				if(CommonUtility.isNull(GlobalSettings.sUser.Mobile)){
					Intent intent = new Intent(getContext(), RegisterFirstStepActivity.class);
					intent.putExtra("identity_key_1", 4);
					startActivity(intent);
				}
				else CommonUtility.confirmSendCode((Activity) getContext(),  GlobalSettings.sUser.Mobile,3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(view.getId() == R.id.btn_chongzhi) {
			if(CommonUtility.isDoctor()) {
				startActivity(new Intent(activity, TixianVer205Activity.class));
			} else {
				// Recharge options are fetched again when there is no cached list or it holds two
				// or fewer items; otherwise the cached list is shown directly.
				if(GlobalSettings.mCostRecharge == null || GlobalSettings.mCostRecharge.size() <= 2){
					CostRechargeTask task = new CostRechargeTask();
					CostRechargeRequest req = new CostRechargeRequest();
					task.addListener(new NetTaskListener<CostRechargeRequest, CostRechargeResponse>() {	
						@Override
						public void onException(INetTask<CostRechargeRequest, CostRechargeResponse> sender, Exception exception) {
						}

						@Override
						public void onComplete(INetTask<CostRechargeRequest, CostRechargeResponse> sender, CostRechargeResponse result) {
							// The cache is replaced and the sheet shown only for a non-empty
							// response, so an empty or failed fetch leaves the button with no
							// visible effect.
							if(result != null && result.size() > 0){
								GlobalSettings.mCostRecharge = result;
								showDialog(result);
							}
						}						
					});
					task.setRequest(req);
					this.add(task);
				}else{
					showDialog(GlobalSettings.mCostRecharge);
				}	
			}
		}
	}

	private void showDialog(final ArrayList<CostRechargeItem> arrays){
		
		ArrayList<OActionItem> dataProvider = new ArrayList<OActionItem>();
		// Items are added in the same order as arrays, which lets the click handler map a sheet
		// position straight back to its recharge item.
		for(CostRechargeItem cost : arrays){
			OActionItem item = new OActionItem();
			item.setText(String.format(mCost, cost.Cost));
			if(cost.Gift > 0){
				item.setmFree(String.format(mFree, cost.Gift));
				item.setmShow(true);
			}else{
				item.setmFree("");
				item.setmShow(false);
			}
			item.setTextColor(Color.BLACK);
			
			dataProvider.add(item);
		}
		
		OActionSheet<OActionItem> actionSheet = new OActionSheet<OActionItem>(this);
		actionSheet.setTitle("充值就送礼，咨询更优惠");
		actionSheet.setIsCharge(true);
		actionSheet.setCancel("取消");
		
		actionSheet.setDataProvider(dataProvider);
		actionSheet.setOnActionItemClickListener(new OnActionItemClickListener<OActionSheet.OActionItem>() {
			@Override
			public void onItemClick(OActionSheet<OActionItem> sender, View itemView, int position, OActionItem dataItem) {
				// For non-doctors the chosen Cost travels to the recharge screen in the
				// Cost_Recharge extra.
				CostRechargeItem cost = arrays.get(position);
				if (CommonUtility.isDoctor()) {
					startActivity(new Intent(getContext(), TixianVer205Activity.class));
				} else {
					Intent i = new Intent(getContext(), ChongzhiActivity.class);
					i.putExtra("Cost_Recharge", cost.Cost);
					startActivity(i);
				}
			}
		});
		actionSheet.show(true, true);
	}

	/**
	 * Assigned in onCreate before the first page request, so every list callback finds it set.
	 */
	AccountRecordAdapter adapter;

	/**
	 * 充值明细
	 */
	@SuppressLint("InflateParams")
	public static class AccountRecordAdapter extends BaseListAdapter {

		/**
		 * Each item in data is read back as a JSONObject in getView.
		 */
		public AccountRecordAdapter(Activity activity, ArrayList<?> data) {
			super(activity, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated with the inflater inherited from the base adapter, since a static
			// nested class cannot reach the activity's own inflater field; recycled rows reuse the
			// holder stored on the view.
			if (CommonUtility.isNull(convertView)) {

				convertView = inflater.inflate(R.layout.item_money_record, null);
				holder = new ViewHolder();

				holder.textMoney = (TextView) convertView.findViewById(R.id.text_money);
				holder.textDate = (TextView) convertView.findViewById(R.id.text_date);
				holder.textOperate = (TextView) convertView.findViewById(R.id.text_operate);

				CommonUtility.setViewHolderTag(convertView, holder);
			} else {
				holder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
			}

			JSONObject record = (JSONObject) getItem(position);
			try {
				String date = CommonUtility.formatDate(record.getString("CreateTime"), 0, 16);
				
				// The label shows 充值 for Type 0 and 咨询 for every other type.
				holder.textDate.setText(date+"，"+(record.getInt("Type") == 0 ? "充值" : "咨询"));

				final int type = record.getInt("Type");
				final int status = record.getInt("Status");
				// Type 0 is a recharge shown with a plus sign; status 2 reads 已完成 and every other
				// status reads 处理中, each with its own color.
				if (type == 0) {
					holder.textMoney.setText("+" + record.getString("Cost") + "元");
					if (status == 1) {
						holder.textMoney.setTextColor(0xfff9a54a);
						holder.textOperate.setTextColor(0xfff9a54a);
						holder.textOperate.setText("处理中");
					} else if (status == 2) {
						holder.textMoney.setTextColor(0xff53aea3);
						holder.textOperate.setTextColor(0xff53aea3);
						holder.textOperate.setText("已完成");
					} else {
						holder.textMoney.setTextColor(0xfff4a520);
						holder.textOperate.setTextColor(0xfff4a520);
						holder.textOperate.setText("处理中");
					}
				} else if (type == 2) {
					holder.textMoney.setText("-" + record.getString("Cost") + "元");
					holder.textMoney.setTextColor(0xff618ce0);
					holder.textOperate.setTextColor(0xff618ce0);
					holder.textOperate.setText("已完成");
				} else {
					holder.textMoney.setText("+" + record.getString("Cost") + "元");
				}

			} catch (Exception e) {
				// A record missing one of the read fields leaves the row partly filled instead of
				// failing the whole list.
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			TextView textMoney;
			TextView textDate;
			TextView textOperate;
		}
	}

	/**
	 * 分页请求
	 * 
	 * @param list
	 */
	void loadRecord(final ArrayList<Object> list) {
		// Requests one page of Constant.pageSize records of the current mType after mStartId, and
		// the response is appended to the given list.
		AccountGetListRequest req = new AccountGetListRequest();
		req.pagesize = Constant.pageSize;
		req.token = GlobalSettings.sToken;
		req.startid = mStartId;
		req.type = mType;
		// The type is captured at request time so a response that arrives after a tab change can
		// be recognised.
		final Integer type = mType;

		AccountGetListTask mGetDataTask = new AccountGetListTask();
		mGetDataTask.setRequest(req);
		mGetDataTask.addListener(new NetTaskListener<AccountGetListRequest, AccountGetListResponse>() {
			@Override
			public void onException(INetTask<AccountGetListRequest, AccountGetListResponse> sender, Exception exception) {
				// On a network error the refresh spinner stops and the empty state is shown, with
				// no check of the current tab.
				mListviewAccountRecord.doComplete();
				mListviewAccountRecord.setContextEmptyType(true, 2);
			}

			@Override
			public void onComplete(
					INetTask<AccountGetListRequest, AccountGetListResponse> sender,
					AccountGetListResponse result) {
				// Example: a recharge request goes out with type 0, then the user switches to
				// consultation, so mType is 2; the late response is dropped and neither touches
				// the consultation list nor moves its cursor.
				if (!Objects.equals(type, mType)) return;
				mListviewAccountRecord.doComplete();
				if (result.ResultCode != 200) {
					mListviewAccountRecord.setContextEmptyType(true, 2);
				}
				else{
					try {
						// The account list is converted back to JSON text so it can be read as a
						// JSONArray of records.
						JSONArray data = new JSONArray(JsonUtil.convert(result.Res.AccountList));
						CommonUtility.putAll(list, data, true);

						// An empty page leaves the cursor unchanged, so the next pull-up asks for
						// the same position again.
						if(data.length() > 0){
							JSONObject msg = (JSONObject) data.get(data.length() - 1);
							mStartId = msg.getString("id");
						}
						operateData(list);
					} catch (Exception e) {
						e.printStackTrace();
						mListviewAccountRecord.setContextEmptyType(true, 2);
					}
				}
			}
		});
		add(mGetDataTask);
	}
	
	/**
	 * Redraws the adapter with the given list, then shows the empty state only when that list has
	 * no records.
	 */
	private void operateData(ArrayList<Object> list){
		adapter.notifyUpdate(list);
		if (list.size() < 1) {
			mListviewAccountRecord.setContextEmptyType(true, 2);
		} else {
			mListviewAccountRecord.setContextEmptyType(false, 2);
		}
		
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down only ends the refresh gesture; fresh data comes from tab changes and onResume.
		mListviewAccountRecord.doComplete();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// Picks the list that matches mType so the next page is appended to the tab on screen:
		// null maps to all, 0 or 1 to recharge, anything else to consultation.
		if(mType == null) loadRecord(mAccountRecordAll);
		else if(mType == 0 || mType == 1) loadRecord(mAccountRecordChongzhi);
		else loadRecord(mAccountRecordZixun);
	}
}
