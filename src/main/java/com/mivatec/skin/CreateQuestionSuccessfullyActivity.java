/*
 * Shows the success screen after a question or, when the boolean "identity_key" extra is true, a
 * treatment reservation is created, and switches the title, texts and button actions on that flag.
 * A background thread posts an empty message every second to the Handler, which counts down the
 * time shown in three TextViews; onDestroy clears isRunning to end that thread. The cost button
 * either reopens the treatment detail or fetches the new question by its "qid" extra and opens its
 * detail. The right nav button navigates away and finishes. doctorListener either opens the paid
 * flow for a doctor with a positive Cost or appoints the doctor directly and broadcasts refreshes.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.task.RequestTask;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.net.QuestionGetTask;
import com.mivatec.skin.net.QuestionGetTask.QuestionGetRequest;
import com.mivatec.skin.net.QuestionGetTask.QuestionGetResponse;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**创建问题成功界面**/
@SuppressLint({"HandlerLeak", "InflateParams"})
public class CreateQuestionSuccessfullyActivity extends BasicActivity {
	private LinearLayout ll_recommend_doctor, ll_cost;
	private TextView mTextHour, mTextMin, mTextSec;
	HashMap<String, Object> params = new HashMap<>();
	// Loop flag for the timer thread; once onDestroy clears it, the thread finishes its current
	// sleep, sends one more tick and exits.
	boolean isRunning = true;
	// Set from the boolean "identity_key" extra; true swaps in the reservation texts and changes
	// what the cost and right nav buttons do.
	boolean isTreatmentReserve = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_question_successfully);

		isTreatmentReserve = getIntent().getBooleanExtra("identity_key", false);

		ll_cost = (LinearLayout) findViewById(R.id.ll_cost);
		ll_recommend_doctor = (LinearLayout) findViewById(R.id.ll_recommend_doctor);
		mTextHour = (TextView) findViewById(R.id.text_hour);
		mTextMin = (TextView) findViewById(R.id.text_min);
		mTextSec = (TextView) findViewById(R.id.text_sec);
		

		init();
		
		if (isTreatmentReserve) {
			setNavTitle("创建预约成功");
			TextView create = (TextView) findViewById(R.id.create);
			TextView tip = (TextView) findViewById(R.id.tip);
			Button button = (Button) findViewById(R.id.btn_cost);
			create.setText("创建预约成功");
			tip.setText("我们会尽快与医院沟通确认您的预约，请耐心等待，预约成功后您会收到确认短信");
			button.setText("查看我的项目");
			setNavLeftBtnGone();
		} else {
			setNavTitle("创建成功");
		}
		setNavRightBtn("确认");
		
		
		// Questions created through the paid-to-doctor flow hide the cost section.
		boolean isCost2Doctor  = getIntent().getBooleanExtra("identity_key_create_cost_2_doctor", false);
		if(isCost2Doctor){
			ll_cost.setVisibility(View.GONE);
		}

		// 计时器
		new Thread() {
			public void run() {
				try {
					// The thread only sleeps and signals; the Handler runs on the main thread,
					// where the TextViews may be changed.
					while (isRunning) {
						Thread.sleep(1000);
						handler.sendEmptyMessage(0);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		if (clickId == R.id.btn_cost) {
			// Closes any open MyQuestionDetailActivity by name, then copies the treatment extras
			// into a new intent; the detail screen opens only when putTo reports success.
			if (isTreatmentReserve) {
				CommonUtility
						.finishActivityFromName(MyQuestionDetailActivity.class
								.getSimpleName());
				TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
				extra.getFrom(getIntent());
				Intent i = new Intent(getContext(), TreatmentDetailActivity.class);
				if (extra.putTo(i)) {
					startActivity(i);
				}
			} else {
				// Builds a single-id request from the "qid" string extra; Long.valueOf throws if
				// that extra is absent or not numeric. Errors come back as a toast.
				QuestionGetTask task = new QuestionGetTask();
				QuestionGetRequest req = new QuestionGetRequest();
				req.qids = new ArrayList<Long>();
				req.token = GlobalSettings.sToken;
				req.qids.add(Long.valueOf(getIntent().getStringExtra("qid")));
				task.setRequest(req);
				task.addListener(new NetTaskListener<QuestionGetRequest, QuestionGetResponse>() {
					@Override
					public void onException(
							INetTask<QuestionGetRequest, QuestionGetResponse> task,
							Exception e) {
						toast(e.toString());						
					}

					@Override
					public void onComplete(
							INetTask<QuestionGetRequest, QuestionGetResponse> task,
							QuestionGetResponse response) {
						// A null response or empty Res list leaves the user here; otherwise the
						// first answer is serialized to JSON for QuestionDetailActivity.
						if (response != null && response.Res.size() > 0) {
							QuestionAnswer answer = response.Res.get(0);
							Intent i = new Intent(CreateQuestionSuccessfullyActivity.this, QuestionDetailActivity.class);
							try {
								i.putExtra("identity_key" ,JsonUtil.convert(answer));
								startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
				});
				add(task);
			}
		} else if (clickId == R.id.text_right) {

			// Reservations go to the project list; questions go to the activity GlobalSettings
			// chooses, with "zixun" set to 0. This screen finishes in both cases.
			if (isTreatmentReserve) {
				Intent i = new Intent(getContext(), MyTreatmentProjectListActivity.class);
				startActivity(i);
			}else{
				Intent refresh = new Intent(this, GlobalSettings.getActivity4Navigate(this));
				Bundle bundle = new Bundle();
				bundle.putInt("zixun", 0);
				refresh.putExtras(bundle);
				startActivity(refresh);
			}
			finish();
		} else if (clickId == R.id.btn_left) {
			finish();
		} else if (clickId == R.id.ll_recommend_doctor) {

		}
	}

	// Keeps no counter of its own: each tick parses the current text back from the three views, so
	// the display is the only state. Example: 01:00:00 gives sec -1, so sec becomes 59 and min -1,
	// so min becomes 59 and hour 0, shown as 00:59:59.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int hour = Integer.parseInt(CommonUtility.getText(mTextHour));
			int min = Integer.parseInt(CommonUtility.getText(mTextMin));
			int sec = Integer.parseInt(CommonUtility.getText(mTextSec));
			// Once every part reaches zero or below, ticks change nothing.
			if (hour <= 0 && min <= 0 && sec <= 0) {
				return;
			}

			sec--;
			if (sec < 0) {
				min--;
				sec = 59;
				if (min < 0) {
					hour--;
					min = 59;
				}
			}

			// Hours always get one leading zero; minutes and seconds are padded only below 10.
			mTextHour.setText("0" + hour);
			if (min < 10) {
				mTextMin.setText("0" + min);
			} else {
				mTextMin.setText(min + "");
			}
			if (sec < 10) {
				mTextSec.setText("0" + sec);
			} else {
				mTextSec.setText(sec + "");
			}
		}
	};

	View.OnClickListener doctorListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag must hold the doctor's JSONObject; any JSON error is caught
			// below.
			final JSONObject doctorInfo = (JSONObject) v.getTag();
			try {
				// A positive Cost leads to Cost2DoctorActivity, with the doctor JSON and the
				// question id from the "identity_key" string extra.
				if (doctorInfo.getDouble("Cost") > 0) {
					Intent intent = new Intent(activity, Cost2DoctorActivity.class);
					intent.putExtra("identity_key_cost_must_over_zero", true);
					intent.putExtra("identity_key", doctorInfo.toString());
					intent.putExtra("identity_key_question_id",
							getIntent().getStringExtra("identity_key")
							);
					startActivity(intent);

				} else {
					// A free doctor is appointed at once through Question.Set, with Is_Appoint 1
					// and Status 2. This local map hides the params field.
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("api", "Question.Set");
					params.put("token", GlobalSettings.sToken);
					params.put("Is_Appoint", 1);
					params.put("Doctor_Uid", doctorInfo.getString("Uid"));
					params.put("qid", getIntent()
							.getStringExtra("identity_key"));
					params.put("Status", 2);

					new RequestTask(
							activity,
							"mf_test/handler.aspx",
							new RequestHandler(activity, new HandlerCallback() {
								@Override
								public void callback(Object object) {
									if (!CommonUtility.isNull(object)) {
										JSONObject jsonObject = (JSONObject) object;
										if (CommonUtility
												.response200(jsonObject)) {
											try {

												Intent intent = new Intent(
														activity,
														CreateQuestionSuccessAndChatActivity.class);

												// On a 200 reply, chat opens with the returned Qid,
												// both cost screens close, and three broadcasts
												// refresh the chat list, question detail and
												// question list before this screen finishes.
												jsonObject = jsonObject
														.getJSONObject("Res");
												intent.putExtra("identity_key_doctor_info", doctorInfo.toString());
												intent.putExtra("identity_key", jsonObject.getString("Qid"));
												startActivity(intent);

												CommonUtility
														.finishActivityFromName(Cost2DoctorActivity.class
																.getSimpleName());
												CommonUtility
														.finishActivityFromName(Cost2DoctorSuccessActivity.class
																.getSimpleName());

												// 更新会话页面
												Intent it = new Intent(
														"com.mivatec.skin.chat_list.receiver");
												sendBroadcast(it);

												// 更新我的问题详情
												Intent intQuestionUpdate = new Intent(
														"com.mivatec.skin.question.update.receiver");
												sendBroadcast(intQuestionUpdate);

												// 更新问题列表
												Intent intQuestion = new Intent(
														"com.mivatec.skin.question.receiver");
												intQuestion.putExtra(
														"identity_key_1", true);
												sendBroadcast(intQuestion);

												finish();
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									}
								}
							})).execute(params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag here is what ends the timer thread.
		isRunning = false;
	}

}
