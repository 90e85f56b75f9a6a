/*
 * Shows the signed-in user's paid questions as a paged list that loads more as it scrolls, and
 * lets the user withdraw a question that is still waiting to be taken. onCreate fixes the request
 * parameters, and the refresh callbacks clear or keep the shared array before loadData fetches the
 * next page. loadData records the last row's Qid in start_qid, which becomes the next request's
 * startQid. The nested adapter draws each row from that same array. Its single click listener
 * reads the question and position from the button's tags, asks for the trade password and, once
 * the server agrees, removes the row.
 */
package com.mivatec.skin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.ui.OAlert;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的悬赏
 */
public class MyXuanshangActivity extends BasicActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Scroll-loading list whose refresh events arrive at this activity's onPullDownToRefresh and
	 * onPullUpToLoadMore.
	 */
	PullToRefreshListView list_my_xuanshang;
	/**
	 * One parameter map reused by every page request; only startQid is rewritten per call.
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * Qid of the last loaded row, sent as the paging cursor; 0 means start from the first page.
	 */
	int start_qid;
	MyXuanshangAdapter adapter;
	/**
	 * Backing rows shared by reference with the adapter, so refreshes clear it here and notify the
	 * adapter.
	 */
	ArrayList<Object> array = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_xuanshang);
		init();
		setNavTitle("我的悬赏");
		params.put("api", "Question.GetList");
		params.put("pageSize", Constant.pageSize);
		// Asks only for paid questions; the cancel request in the adapter sends Is_Cost 0 to
		// withdraw one.
		params.put("Is_Cost", 1);
		// If the user or its id can't be read, the trace is printed and requests go out without
		// uid.
		try {
			params.put("uid", GlobalSettings.sUser.Uid);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		params.put("token", GlobalSettings.sToken);
		list_my_xuanshang = (PullToRefreshListView) findViewById(R.id.list_my_xuanshang);
		list_my_xuanshang.setOnRefreshListener(this);
		// Pull gestures are off and only scroll-loading stays on, so loadData is reached through
		// the refresh listener, which this call is left to start.
		list_my_xuanshang.setPullLoadEnabled(false);
		list_my_xuanshang.setPullRefreshEnabled(false);
		list_my_xuanshang.setScrollLoadEnabled(true);
		list_my_xuanshang.doPullRefreshing(true);
		list_my_xuanshang
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row's tag_obj holds the whole JSON item set in getView, and its text
						// form is handed to the detail screen.
						JSONObject object = (JSONObject) view
								.getTag(R.id.tag_obj);
						Intent intent = null;
						intent = new Intent(activity,
								QuestionDetailActivity.class);
						intent.putExtra("identity_key",
								object.toString());
						startActivity(intent);
					}
				});
		text_empty = (TextView) findViewById(R.id.text_empty);
		text_empty.setText("暂无悬赏问题");
	}

	private TextView text_empty;

	public void loadData(boolean isShowDialog) {

		// Written before each request, so the value is 0 right after a pull-down reset.
		params.put("startQid", start_qid);
		RequestTaskIntercept.requestIntercept(activity,
				"mf_test/handler.aspx", new RequestHandler(activity,
						new HandlerCallback() {
							@Override
							public void callback(Object obj) {
								// Both refresh states are closed first, so the list stops its
								// indicator even when the response is empty or fails.
								list_my_xuanshang.onPullDownRefreshComplete();
								list_my_xuanshang.onPullUpRefreshComplete();
								list_my_xuanshang.setLastUpdateTime();

								try {
									if (!CommonUtility.isNull(obj)) {
										JSONObject json = (JSONObject) obj;
										if (CommonUtility.response200(json)) {
											JSONObject result = json
													.getJSONObject("Res");
											JSONArray questions = result
													.getJSONArray("Questions");

											// Non-empty page: merge into array, then build the
											// adapter on first use or tell the existing one to
											// redraw.
											if (questions.length() > 0) {
												CommonUtility.putAll(array,
														questions, true);
												if (CommonUtility
														.isNull(adapter)) {
													adapter = new MyXuanshangAdapter(
															activity, array);
													list_my_xuanshang
															.setAdapter(adapter);
												} else {
													adapter.notifyUpdate();
												}
												// A short page ends paging: 7 rows means no more
												// data, while exactly 10 keeps loading on.
												if (questions.length() < 10)
													list_my_xuanshang
															.setHasMoreData(false);
												else
													list_my_xuanshang
															.setHasMoreData(true);
											} else if (array.size() > 0) {
												list_my_xuanshang
														.setHasMoreData(false);
											}
											// Cursor for the next page comes from the last row: if
											// it has Qid 5310, the next call sends startQid 5310.
											if (array.size() > 0) {
												JSONObject q = (JSONObject) array
														.get(array.size() - 1);
												start_qid = q.getInt("Qid");
												text_empty
														.setVisibility(View.GONE);
											} else
												text_empty
														.setVisibility(View.VISIBLE);
										} else
											CommonUtility.toast(activity,
													R.string.server_unavailable);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}), isShowDialog, params);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset the cursor and rows together so the first page replaces the list instead of being
		// added to it.
		start_qid = 0;// 从头开始
		array.clear();
		loadData(false);
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// Keeps start_qid and array so the next page is added after the current rows.
		loadData(false);
	}

	/**
	 * 我的悬赏
	 */
	public static class MyXuanshangAdapter extends BaseListAdapter {

		/**
		 * Context for inflating rows, reading colors, showing toasts and building the password
		 * alert.
		 */
		Activity activity;
		HashMap<String, Object> params;

		public MyXuanshangAdapter(final Activity activity,
				final ArrayList<Object> array) {
			super(activity, array);
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A recycled row already holds its views in the stored ViewHolder; only a new row is
			// inflated and looked up.
			if (CommonUtility.isNull(convertView)) {
				vh = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_my_question_xuanshang, null);
				vh.text_content = (TextView) convertView
						.findViewById(R.id.text_content);
				vh.text_cost = (TextView) convertView
						.findViewById(R.id.text_cost);
				vh.text_create_cost_date = (TextView) convertView
						.findViewById(R.id.text_create_cost_date);
				vh.text_content = (TextView) convertView
						.findViewById(R.id.text_content);
				vh.text_cancel_xuanshang = (TextView) convertView
						.findViewById(R.id.text_cancel_xuanshang);
				vh.text_jiedan_time = (TextView) convertView
						.findViewById(R.id.text_jiedan_time);
				vh.text_doctor_name = (TextView) convertView
						.findViewById(R.id.text_doctor_name);
				vh.text_jiedan_status = (TextView) convertView
						.findViewById(R.id.text_jiedan_status);
				// The listener is attached once per inflated row; the question it acts on is taken
				// from tags set on each bind.
				vh.text_cancel_xuanshang.setOnClickListener(listener);
				vh.ll_detail = (LinearLayout) convertView
						.findViewById(R.id.ll_detail);
				CommonUtility.setViewHolderTag(convertView, vh);
			} else {
				vh = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
			}

			try {
				JSONObject question_obj = (JSONObject) getItem(position);
				final JSONObject question = question_obj
						.getJSONObject("Question");
				// Row-level tag read back by the activity's item click handler.
				convertView.setTag(R.id.tag_obj, question_obj);
				vh.text_cost.setText("￥" + question.getInt("Cost"));
				vh.text_create_cost_date.setText("创建时间："
						+ CommonUtility.formatDate(
								question.getString("Cost_Time"), 0, 16));
				vh.text_content.setText(question.getString("Content"));

				final int status = question.getInt("Status");
				// Status 1 shows the cancel button and hides the taker details; statuses 2 and 3
				// do the reverse and show the acceptance time.
				if (status == 1) {
					vh.text_jiedan_status.setText("等待接单");
					vh.text_cancel_xuanshang.setVisibility(View.VISIBLE);
					vh.text_jiedan_time.setVisibility(View.GONE);
					vh.ll_detail.setVisibility(View.GONE);
					// The plain tag carries the question JSON and tag_obj carries the position,
					// both read back by the shared click listener.
					vh.text_cancel_xuanshang.setTag(question);
					vh.text_cancel_xuanshang.setTag(R.id.tag_obj, position);

				} else if (status == 2 || status == 3) {
					vh.text_cancel_xuanshang.setVisibility(View.GONE);
					vh.text_jiedan_time.setVisibility(View.VISIBLE);
					vh.text_jiedan_time.setText("接单时间："
							+ CommonUtility.formatDate(
									question.getString("Doctor_Time"), 0, 16));
					String status_str = "已接单";
					if (status == 3)
						status_str = "已诊断";
					vh.text_jiedan_status.setText(status_str);
					vh.ll_detail.setVisibility(View.VISIBLE);

					StringBuilder sb = new StringBuilder();
					// Doctor details sit beside Question in the item, not inside it.
					final JSONObject jiedan_doctor = question_obj
							.getJSONObject("Doctor_User");
					sb.append(jiedan_doctor.getString("Name"))
							.append("（")
							.append(CommonUtility.convertJSONArray2String(
									jiedan_doctor.getJSONArray("Professional"),
									","))
							.append(" | ")
							.append(jiedan_doctor.getString("Hospital"))
							.append("）");
					SpannableStringBuilder builder = new SpannableStringBuilder(
							sb);
					ForegroundColorSpan blueSpan = new ForegroundColorSpan(
							activity.getResources().getColor(
									R.color.border_blue));
					// Colors only the name, up to the full-width bracket: for a name of 2
					// characters, indexes 0 and 1 turn blue.
					builder.setSpan(blueSpan, 0, sb.indexOf("（"),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					vh.text_doctor_name.setText(builder);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// A null tag means the row was never bound as status 1, so the user gets a failure
				// toast and no dialog.
				final JSONObject question = (JSONObject) view.getTag();
				final Integer clickedPosition = (Integer) view
						.getTag(R.id.tag_obj);

				if (CommonUtility.isNull(question)) {
					CommonUtility.toast(activity, "操作失败，请稍后再试。");
					return;
				}
				OAlert alert = new OAlert(activity);
				alert.setOK("确认");
				alert.setCancel("取消");
				alert.setTitle("请输入交易密码");
				alert.setContentView(R.layout.view_input_pay_password);
				final EditText edit_pay_password = (EditText) alert
						.findViewById(R.id.edit_pay_password);
				CommonUtility.showKeyboard(edit_pay_password);

				alert.show();
				alert.setListener(new OAlert.OAlertListener() {
					@Override
					public boolean onOK(OAlert alert) {
						String pay_password = edit_pay_password.getText()
								.toString();
						// An empty password only shows a toast and returns true; a non-empty one
						// sends the request and returns false.
						if (CommonUtility.isNull(pay_password)) {
							CommonUtility.toast(activity, "请输入交易密码");
							return true;
						}
						HashMap<String, Object> params = new HashMap<String, Object>();
						// Cost 0 with Is_Cost 0 asks the server to turn this question back into an
						// unpaid one.
						params.put("Cost", 0);
						params.put("Is_Cost", 0);// 取消悬赏
						try {
							params.put("qid", question.getString("Qid"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						params.put("api", "Question.Set");
						params.put("token", GlobalSettings.sToken);
						// The password is sent as its MD5 hash from OUtil, never as typed.
						params.put("PayPwd", OUtil.md5(pay_password));
						RequestTaskIntercept
								.requestIntercept(
										activity,
										"mf_test/handler.aspx",
										new RequestHandler(
												activity,
												new HandlerCallback() {
													@Override
													public void callback(
															Object obj) {
														if (CommonUtility
																.isNull(obj)) {
															CommonUtility
																	.toast(activity,
																			"取消失败，请稍后再试。");
														} else {
															JSONObject result = (JSONObject) obj;
															if (CommonUtility
																	.response200(result)) {
																// The position was captured at the moment of the
																// click; removeIndex drops that row once the server
																// answers with 200.
																int position = clickedPosition;// 获取position
																removeIndex(position);
																CommonUtility
																		.toast(activity,
																				"取消成功");
															}
														}
													}
												}), params);
						return false;
					}

					@Override
					public boolean onCancel(OAlert alert) {
						return false;
					}

				});
			}
		};

		/**
		 * Cached child views of one row layout, stored on the row view so getView skips
		 * findViewById on reuse.
		 */
		class ViewHolder {

			TextView text_cost, text_create_cost_date, text_content,
					text_cancel_xuanshang, text_jiedan_time,
					text_jiedan_status, text_doctor_name;

			LinearLayout ll_detail;
		}
	}
}
