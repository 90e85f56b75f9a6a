/*
 * Shows a paged, scroll-loaded list of records fetched with MRUserGetListTask, stored as
 * JSONObjects in the shared `array` and rendered by BingliAdapter. `startuid` acts as the paging
 * cursor: it is reset to 0 by a refresh and advanced to the last row's Uid after each response.
 * Tapping a row opens BingliDetailActivity with that row's JSON. Long-pressing asks for
 * confirmation and deletes the row with MRUserDelTask. The "+" button opens CreateBingliActivity,
 * and a result code of 20 from it reloads the list from the start.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OAlert;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.MRUserDelTask;
import com.mivatec.skin.net.MRUserGetListTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的病历夹
 */
public class BinglijiaActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>{
	PullToRefreshListView list_binglijia;
	TextView text_empty;
	View view_filter;//过滤
	Button btn_search;
	/**请求消息体*/
	protected MRUserGetListTask.MRUserGetListRequest mRequest = new MRUserGetListTask.MRUserGetListRequest();
	/**
	 * Paging cursor sent as `startuid`: 0 asks for the first page, otherwise it holds the Uid of
	 * the last row loaded so far.
	 */
	int startuid;
	/**
	 * Backing list shared with the adapter, which is built on this same instance, so it is cleared
	 * and appended in place and never replaced.
	 */
	ArrayList<Object> array = new ArrayList<Object>();
	BingliAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.weldevel.R.layout.activity_doctor_binglijia);
		init();
		
		setNavTitle("我的病历夹");
		
		setNavRightBtn("+");//创建病例按钮
		text_right.setTextSize(35);
		
		text_empty = (TextView) findViewById(cn.weldevel.R.id.text_empty);//empty提示
		text_empty.setText("您还没有创建病例");
		
		list_binglijia = (PullToRefreshListView) findViewById(cn.weldevel.R.id.list_doctor_binglijia);//病例列表
		list_binglijia.setOnRefreshListener(this);
		// With pull-down and pull-up both disabled and scroll loading on, the only later loads
		// come from scrolling to the end, which calls onPullUpToLoadMore.
		list_binglijia.setPullLoadEnabled(false);
		list_binglijia.setPullRefreshEnabled(false);
		list_binglijia.setScrollLoadEnabled(true);
		
		//填充请求
		mRequest.pagesize = Constant.pageSize;
		mRequest.token = GlobalSettings.sToken;
		mRequest.need_question = 1;
		
		// The request fields are filled before this first refresh, so even the first load sends
		// the page size, token and need_question.
		list_binglijia.doPullRefreshing(true);
		
		list_binglijia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the row's JSONObject, set by BingliAdapter.getView.
				JSONObject object = (JSONObject) view.getTag();
				Intent intent = new Intent(getContext(), BingliDetailActivity.class);
				intent.putExtra("identity_key", object.toString());
				startActivity(intent);
			}
		});
		
		
//		这是长按删除
		list_binglijia.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					final int position, long id) {
//				显示删除确认,如果确定就删除
				OAlert alert = new OAlert(getContext());
				alert.setOK("确认");
				alert.setCancel("取消");;
				alert.setTitle("确认删除这个病历吗？");
				alert.show();
				alert.setListener(new OAlert.OAlertListener() {
					public boolean onOK(OAlert alert) {
						JSONObject object = (JSONObject) view.getTag();
						MRUserDelTask.MRUserDelRequest req = new MRUserDelTask.MRUserDelRequest();
						req.token = GlobalSettings.sToken;
						try {
							// Uid is read as a string and parsed to a long for the delete request.
							req.MRUid = Long.parseLong(object.getString("Uid"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						MRUserDelTask task = new MRUserDelTask();
						task.setRequest(req);
						task.addListener(new NetTaskListener<MRUserDelTask.MRUserDelRequest, MRUserDelTask.MRUserDelResponse>() {
							public void onException(
									INetTask<MRUserDelTask.MRUserDelRequest, MRUserDelTask.MRUserDelResponse> task,
									Exception e) {
								CommonUtility.tip(getContext(), "删除失败");
							}

							public void onComplete(
									INetTask<MRUserDelTask.MRUserDelRequest, MRUserDelTask.MRUserDelResponse> task,
									final MRUserDelTask.MRUserDelResponse response) {
								if (response.ResultCode == 200&&response.Res==1) {
									// `position` is the one captured when the long press happened,
									// so the row is removed at that index only after the server
									// reports success.
									adapter.removeIndex(position);
									if(adapter.getCount()<1){
										text_empty.setVisibility(View.VISIBLE);
									}
									toast("删除成功");
								}
							}
						});
						add(task);//添加任务
						return false;
					}
					public boolean onCancel(OAlert alert) {
						return false;
					}
				});
				// Returning true marks the long press as consumed, so the item click handler does
				// not also open the detail screen.
				return true;
			}
		});
		
		
		
		//搜索按钮
		btn_search = (Button) findViewById(cn.weldevel.R.id.btn_search);
	}
	
	
	
	//加载数据
		private void loadData(boolean isShowDialog) {
			// A reset cursor of 0 fetches from the start, and any other value continues after that
			// Uid.
			mRequest.startuid = startuid;
			mRequest.token = GlobalSettings.sToken;
			MRUserGetListTask task = new MRUserGetListTask();
			task.setRequest(mRequest);
			task.addListener(new NetTaskListener<MRUserGetListTask.MRUserGetListRequest, MRUserGetListTask.MRUserGetListResponse>() {
				public void onException(
						INetTask<MRUserGetListTask.MRUserGetListRequest, MRUserGetListTask.MRUserGetListResponse> task,Exception e) {
					// On a network failure the loading indicator is only stopped: rows and cursor
					// stay as they were, so the next scroll retries the same page.
					list_binglijia.doComplete();
				}				
				public void onComplete(INetTask<MRUserGetListTask.MRUserGetListRequest, MRUserGetListTask.MRUserGetListResponse> task,final MRUserGetListTask.MRUserGetListResponse response) {
					list_binglijia.doComplete();
					if(response.ResultCode!=200){
						list_binglijia.setContextEmptyType(true, 2);
					}else{
						//解析response--Res
						try {
							// MRUsers is serialized back to JSON text and reparsed so that rows
							// are held as JSONObjects, the form the adapter and the handlers read.
							JSONArray arr = new JSONArray(JsonUtil.convert(response.Res.MRUsers));
							if(arr.length()>0){
								CommonUtility.putAll(array,arr,true);
								// Any non-empty page keeps paging open. An empty page stops it
								// only when rows already exist, so an empty first page leaves the
								// flag untouched.
								list_binglijia.setHasMoreData(true);
							}else{
								if(array.size()>0){
									list_binglijia.setHasMoreData(false);
								}
							}
							if(array.size()>0){
								// The cursor advances to the last row's Uid: rows with Uids 50, 42
								// and 37 make the next request send startuid 37.
								JSONObject jsonObject = (JSONObject) array.get(array.size()-1);
								startuid = jsonObject.getInt("Uid");
								text_empty.setVisibility(View.GONE);
							}else{
								text_empty.setVisibility(View.VISIBLE);
							}

							// The adapter is created on the first successful response and reused
							// afterwards, with later pages only triggering a refresh of the view.
							if(CommonUtility.isNull(adapter)){
								adapter = new BingliAdapter((Activity)getContext(),array);
								list_binglijia.setAdapter(adapter);
							}else{
								adapter.notifyUpdate();
							}
							if(array.size()<1){
								list_binglijia.setContextEmptyType(true, 2);
							}else{
								list_binglijia.setContextEmptyType(false, 2);
							}

						} catch (Exception e) {
							list_binglijia.setContextEmptyType(true, 2);
							e.printStackTrace();
						}
					}
				}
			});
			//添加到任务队列
			add(task);		
		}
		
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case cn.weldevel.R.id.btn_left:
				finish();
				break;
			case cn.weldevel.R.id.text_right:
				// The request code is 0, and onActivityResult checks only the result code.
				startActivityForResult(new Intent(this, CreateBingliActivity.class), 0);
				break;
		}
	}
	
	
	
	
	
	
	
	//列表分页加载
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			startuid = 0;
			// The rows are cleared and the adapter notified before the reload, so the list does
			// not keep drawing the old rows while waiting for the new first page.
			array.clear();
			if(!CommonUtility.isNull(adapter)){
				adapter.notifyUpdate();
			}
			loadData(false);
		}
		public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
			loadData(false);
		}
		
		
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode==20){
				// The refresh view argument is unused, so null is passed to reload from the first
				// page.
				onPullDownToRefresh(null);
			}
		}
		
		
		
		
		
		//我的病历夹的列表适配器
		@SuppressLint("InflateParams")
		public static class BingliAdapter extends BaseListAdapter {
			public BingliAdapter(Activity activity,ArrayList<Object> items) {
				super(activity,items);
			}
			
			@Override
			public View getView(int position, View view, ViewGroup group) {
				// Rows are recycled: a new view is inflated only when none is passed in, and
				// otherwise the stored holder is reused.
				ViewHolder viewHolder = null;
				if(CommonUtility.isNull(view)){
					viewHolder = new ViewHolder();
					view = inflater.inflate(cn.weldevel.R.layout.item_bingli, null);
					viewHolder.text_patient_name = (TextView) view.findViewById(cn.weldevel.R.id.text_patient_name);
					viewHolder.text_sex = (TextView) view.findViewById(cn.weldevel.R.id.text_sex);
					viewHolder.text_age = (TextView) view.findViewById(cn.weldevel.R.id.text_age);
					viewHolder.text_date = (TextView) view.findViewById(cn.weldevel.R.id.text_date);
					viewHolder.text_zhenduan = (TextView) view.findViewById(cn.weldevel.R.id.text_zhenduan);
					viewHolder.rl_zhenduan = (RelativeLayout) view.findViewById(cn.weldevel.R.id.rl_zhenduan);
					CommonUtility.setViewHolderTag(view, viewHolder);
				}else{
					viewHolder = (ViewHolder) CommonUtility.getViewHolderTag(view);
				}
				try {
					JSONObject object = (JSONObject) getItem(position);
					// Set first, so the click and long-click handlers, which read this tag as the
					// row's JSONObject, always get this row even if a field below fails to parse.
					view.setTag(object);//绑定对象到View上
					JSONObject user = object.getJSONObject("User");
					viewHolder.text_patient_name.setText(user.getString("Name"));
					// The numeric Sex value is mapped to display text through CommonUtility.sex.
					viewHolder.text_sex.setText(CommonUtility.sex.get(user.getInt("Sex")));
					// The age is computed from the Birth string and shown with the 岁 suffix.
					viewHolder.text_age.setText(CommonUtility.getAgeByBirthday(user.getString("Birth"))+"岁");
					// CreateTime is expected as yyyy-MM-ddTHH:mm:ss; once the T becomes a space,
					// substring(5, 16) keeps MM-dd HH:mm. A shorter value throws into the catch.
					viewHolder.text_date.setText(user.getString("CreateTime").replace("T", " ").substring(5, 16));							
				} catch (Exception e) {
					e.printStackTrace();
				}
				return view;
			}
			
			
			class ViewHolder {
				TextView text_patient_name,text_sex,text_age,text_date,text_type,text_zhenduan;
				RelativeLayout rl_zhenduan;
			}
		
		}
		
		
}
