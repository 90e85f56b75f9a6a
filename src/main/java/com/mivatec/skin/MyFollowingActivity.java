/*
 * Shows how many questions, doctors and patients the current user follows, and opens the matching
 * list when one of those labels is tapped. onCreate only binds the three labels. onResume sends a
 * CounterGetTask for the user's uid each time the screen returns to the foreground, so the numbers
 * are fetched again after coming back from a list screen. The task's listener then writes each
 * returned count into its label.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;

import com.mivatec.skin.net.CounterGetTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

/**
 * 我的关注
 */
public class MyFollowingActivity extends BasicActivity {

	private TextView text_question_num;

	private TextView text_doctor_num;

	private TextView text_patient_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.weldevel.R.layout.activity_my_following);
		init();
		setNavTitle("我的关注");
		text_question_num = (TextView) findViewById(cn.weldevel.R.id.text_question_num);
		text_doctor_num = (TextView) findViewById(cn.weldevel.R.id.text_doctor_num);
		text_patient_num = (TextView) findViewById(cn.weldevel.R.id.text_patient_num);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 1、参数设置
		CounterGetTask task = new CounterGetTask();
		// One request asks for all three counter types for a single uid, GlobalSettings.sUid.
		CounterGetTask.CounterGetRequest req = new CounterGetTask.CounterGetRequest();
		ArrayList<Integer> types = new ArrayList<Integer>();
		// 计数类型编码：1002问题关注，2007医生关注，2006患者关注
		types.add(1002);
		types.add(2006);
		types.add(2007);
		req.types = types;
		ArrayList<Long> uids = new ArrayList<Long>();
		uids.add(GlobalSettings.sUid);
		req.uids = uids;
		task.setRequest(req);
		// 2添加监听
		task.addListener(new NetTaskListener<CounterGetTask.CounterGetRequest, CounterGetTask.CounterGetResponse>() {

			// Failures are ignored, so the labels keep their layout text or their last values.
			@Override
			public void onException(INetTask<CounterGetTask.CounterGetRequest, CounterGetTask.CounterGetResponse> task, Exception e) {

			}

			// Only a non-null response with ResultCode 200 is used. For each returned type, the
			// first count entry fills its label; for example, Key 2007 with Value 5 shows "医生（5）".
			// Types with no entries or with unknown keys are skipped.
			@Override
			public void onComplete(INetTask<CounterGetTask.CounterGetRequest, CounterGetTask.CounterGetResponse> task, CounterGetTask.CounterGetResponse response) {
				if (!CommonUtility.isNull(response) && response.ResultCode == 200) {
					ArrayList<CounterGetTask.TypeCount> typeCounts = response.Res;
					try {
						for (int i = 0; i < typeCounts.size(); i++) {
							CounterGetTask.TypeCount typeCount = typeCounts.get(i);
							if (typeCount.Value.size() > 0) {
								CounterGetTask.ValueCount valueCount = typeCount.Value.get(0);
								if (typeCount.Key == 1002l) {
									text_question_num.setText("问题（" + valueCount.Value + "）");
								} else if (typeCount.Key == 2007l) {
									text_doctor_num.setText("医生（" + valueCount.Value + "）");
								} else if (typeCount.Key == 2006l) {
									text_patient_num.setText("患者（" + valueCount.Value + "）");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		});
		// 3放置任务队列
		add(task);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// The doctor and patient labels open the same MyFollowingDoctorActivity and differ only in
		// the follow_doctor extra, which the doctor label sets to true.
		if (id == cn.weldevel.R.id.text_question_num) {// 问题
			startActivity(new Intent(activity, MyFollowingQuestionActivity.class));
		} else if (id == cn.weldevel.R.id.text_doctor_num) {// 医生
			Intent intent = new Intent(activity, MyFollowingDoctorActivity.class);
			intent.putExtra("follow_doctor", true);
			startActivity(intent);
		} else if (id == cn.weldevel.R.id.text_patient_num) {// 患者
			startActivity(new Intent(activity, MyFollowingDoctorActivity.class));
		}
	}
}
