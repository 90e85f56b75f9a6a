/*
 * Lets the user rate a doctor's answer to a question and submit the rating with a comment and, for
 * questions with a reward, a hashed payment password. onCreate reads the question-answer from the
 * intent, fills the summary views and hides the password row when the reward is 0. The rating rows
 * call onComment, which stores the chosen level. The submit button validates the input and sends
 * an AnswerAppraiseSetTask. On success it sends two broadcasts and closes ChatActivity by name.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.json.JsonDate;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.mivatec.skin.extra.QuestionAnswerExtra;
import com.mivatec.skin.net.AnswerAppraiseSetTask;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

public class CreateCommentActivity extends BasicActivity {

	private TextView text_question_content, text_question_create_date,
			text_answer_doctor, text_answer_date;
	private LinearLayout ll_pay_password;
	private LinearLayout ll_comment_good, ll_comment_middle, ll_comment_bad;
	/**
	 * Rating rows in index order good, middle, bad; onComment resets all three before highlighting
	 * the tapped one.
	 */
	private LinearLayout[] comment_level = new LinearLayout[3];

	private EditText edit_comment, edit_pay_password;

	/* 评论等级 */
	private int commentLevel = -1;

	private QuestionAnswer mQuestionAnswer;

	private QuestionAnswerExtra mExtra;

	/**
	 * Reward from the question; 0 hides the password row and drops the password check at submit.
	 */
	double cost = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_comment);

		mExtra = new QuestionAnswerExtra();
		mExtra.getFrom(getIntent());
		mQuestionAnswer = mExtra.getQuestionAnswer();
		// finish() does not end onCreate, so the code below still runs; the summary fills sit in a
		// try whose catch only prints the exception.
		if (mQuestionAnswer == null) {
			finish();
		}

		init();
		this.setNavTitle("创建评价");

		text_question_content = (TextView) findViewById(R.id.text_question_content);
		text_question_create_date = (TextView) findViewById(R.id.text_question_create_date);
		text_answer_doctor = (TextView) findViewById(R.id.text_answer_doctor);
		text_answer_date = (TextView) findViewById(R.id.text_answer_date);
		ll_pay_password = (LinearLayout) findViewById(R.id.ll_pay_password);

		try {
			text_question_content.setText(mQuestionAnswer.Question.Content);
			cost = mQuestionAnswer.Question.Cost;
			StringBuilder sb = new StringBuilder();
			new JsonDate();
			// The summary reads creation time, a bar, then the reward, e.g. cost 5.0 ends with
			// 悬赏：￥5.0; both times go through getTimeDiff with 0 and 16.
			sb.append("创建时间：")
					.append(CommonUtility.getTimeDiff(
							mQuestionAnswer.Question.CreateTime.toString(), 0,
							16)).append(" | ").append("悬赏：").append("￥")
					.append(cost);
			text_question_create_date.setText(sb);
			text_answer_doctor.setText("接单医生："+mQuestionAnswer.Doctor_User.Name);
			text_answer_date.setText("接单时间："+CommonUtility.getTimeDiff(
					mQuestionAnswer.Question.Doctor_Time.toString(), 0, 16));
		} catch (Exception e) {
			e.printStackTrace();
		}

		ll_comment_good = (LinearLayout) findViewById(R.id.ll_comment_good);
		ll_comment_middle = (LinearLayout) findViewById(R.id.ll_comment_middle);
		ll_comment_bad = (LinearLayout) findViewById(R.id.ll_comment_bad);
		comment_level[0] = ll_comment_good;
		comment_level[1] = ll_comment_middle;
		comment_level[2] = ll_comment_bad;

		edit_comment = (EditText) findViewById(R.id.edit_comment);
		edit_pay_password = (EditText) findViewById(R.id.edit_pay_password);

		if (cost == 0) {
			// 不需要输入密码
			ll_pay_password.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.btn_submit_comment) {// 提交评论
			String comment = CommonUtility.getText(edit_comment),
					pay_password = CommonUtility.getText(edit_pay_password);
			// Checks run in order rating, comment, password, and only the first failure is shown;
			// the password is required only when cost is above 0.
			if (-1 == commentLevel) {
				CommonUtility.tip(activity, "请选择评价");
			} else if (CommonUtility.isNull(comment)) {
				CommonUtility.tip(activity, "请输入评价");
			} else if (CommonUtility.isNull(pay_password) && cost > 0) {
				CommonUtility.tip(activity, "请输入您的支付密码");
			} else {
				// 提交评论
				AnswerAppraiseSetTask mAnswerAppraiseSetTask = new AnswerAppraiseSetTask();
				AnswerAppraiseSetTask.AnswerAppraiseSetRequest request = new AnswerAppraiseSetTask.AnswerAppraiseSetRequest();
				request.Token = GlobalSettings.sToken;
				request.qid = mQuestionAnswer.Question.Qid;
				request.level = commentLevel;
				request.content = comment;
				// The password is hashed with OUtil.md5 before sending, even when it was left
				// empty for a question with no reward.
				request.PayPwd = OUtil.md5(pay_password);

				mAnswerAppraiseSetTask.setRequest(request);
				mAnswerAppraiseSetTask
						.addListener(new NetTaskListener<AnswerAppraiseSetTask.AnswerAppraiseSetRequest, AnswerAppraiseSetTask.AnswerAppraiseSetResponse>() {

							@Override
							public void onException(
									INetTask<AnswerAppraiseSetTask.AnswerAppraiseSetRequest, AnswerAppraiseSetTask.AnswerAppraiseSetResponse> task,
									Exception ex) {
								CommonUtility.toast(activity, "提交评价失败");
							}

							@Override
							public void onComplete(
									INetTask<AnswerAppraiseSetTask.AnswerAppraiseSetRequest, AnswerAppraiseSetTask.AnswerAppraiseSetResponse> task,
									AnswerAppraiseSetTask.AnswerAppraiseSetResponse response) {
								// Success needs a non-null response with ResultCode 200; any other
								// reply, or an exception, only shows a failure toast.
								if (!CommonUtility.isNull(response) && response.ResultCode == 200) {
									CommonUtility.toast(activity, "提交评价成功");
									// 发送广播，更新评论和聊天详情中的评论
									// 1.更新ChatActivity评论
									Intent intent = new Intent(
											"com.mivatec.skin.commnet.receiver");
									// The comment-receiver broadcast is sent only if putTo returns
									// true; the list-refresh broadcast is always sent.
									if (mExtra.putTo(intent)) {
										sendBroadcast(intent);
									}
									// 2.更新评论列表页
									intent = new Intent(
											"com.mivatec.skin.chat_list.receiver");
									sendBroadcast(intent);

									// 已经结束聊天，那么finishChatActivity
									CommonUtility.finishActivityFromName(ChatActivity.class.getSimpleName());
								} else {
									CommonUtility.toast(activity, "提交评价失败");
								}
							}
						});
				// The task goes to add, inherited from BasicActivity; nothing in this method
				// starts it directly.
				add(mAnswerAppraiseSetTask);
			}
		}
	}

	public void onComment(View v) {
		resetCommentLevel(v);
	}

	void resetCommentLevel(View v) {
		for (LinearLayout item : comment_level) {
			item.setBackgroundResource(R.drawable.bg_right_border_normal);
		}
		v.setBackgroundColor(0XFFAAAAAA);
		// The tapped view's tag must be an integer string, or parseInt throws; the highlight is a
		// fixed grey colour.
		commentLevel = Integer.parseInt(v.getTag().toString());
	}
}
