/*
 * Shows the details of a notification about a post comment or a reply to a comment, choosing the
 * case from the numeric "dataCode" extra. initView hides parts of the two included layouts and
 * starts one of two network tasks. For a post comment, layPinglun shows the post and layHuifu the
 * comment; for a reply, layPinglun is hidden and layHuifu shows the reply together with the
 * comment it answers. A failed request or a non-200 code swaps the normal view for the error
 * layout, and the right nav button opens the post when a tid was passed.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.mivatec.skin.net.GetMessageCommentHuifuTask;
import com.mivatec.skin.net.GetMessageCommentHuifuTask.GetMessageCommentHuifResponse;
import com.mivatec.skin.net.GetMessageCommentHuifuTask.GetMessageCommentHuifuRequest;
import com.mivatec.skin.net.GetMessageCommentHuifuTask.HuifData;
import com.mivatec.skin.net.GetMessageCommentPinglunTask;
import com.mivatec.skin.net.GetMessageCommentPinglunTask.GetMessageCommentPinglunRequest;
import com.mivatec.skin.net.GetMessageCommentPinglunTask.GetMessageCommentPinglunResponse;
import com.mivatec.skin.net.GetMessageCommentPinglunTask.PinglunComment;
import com.mivatec.skin.net.GetMessageCommentPinglunTask.PinglunData;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

/**
 * 
 * 评论、回复我的消息详情
 * 
 */
public class NotifyMessageCommentActivity extends BasicActivity {

	/**
	 * Upper block for the post; used only when the message type is 180081.
	 */
	private LinearLayout layPinglun;// 评论的布局
	/**
	 * Lower block for the comment or reply in both cases.
	 */
	private LinearLayout layHuifu;// 回复的布局
	private LinearLayout normalView; // 正常显示的layout
	private LinearLayout check_line; // 出错时的显示
	/**
	 * Reassigned to whichever block is being filled, since both blocks reuse the same child ids.
	 */
	private TextView text_date, text_nickname, text_content;
	/**
	 * Parsed from the "dataCode" string extra; left 0 when it is missing, which selects the reply
	 * branch.
	 */
	private long type = 0; // 消息类型
	private Intent intent;
	/**
	 * Target of "查看原帖"; 0 keeps that button from doing anything.
	 */
	private long tid = 0;// 帖子id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_messge_comment);
		init();
		setNavRightBtn("查看原帖");
		intent = getIntent();
		if (intent.getStringExtra("dataCode") != null) {
			type = Long.valueOf(intent.getStringExtra("dataCode"));
		}
		tid = intent.getLongExtra("tid", 0);
		initView();
	}

	private void initView() {
		layPinglun = (LinearLayout) findViewById(R.id.shequ_pinglun_view);
		layHuifu = (LinearLayout) findViewById(R.id.shequ_huifu_view);
		normalView = (LinearLayout) findViewById(R.id.shequ_notify_view);
		check_line = (LinearLayout) findViewById(R.id.check_line);
		// 先判断消息类型
		if (type == 180081) {
			// 帖子评论
			hideHuifulouzhuImageview(layPinglun);
			hideHuifulouzhuImageview(layHuifu);
			getPinglunData();
		} else {
			// 评论回复
			layPinglun.setVisibility(View.GONE);
			hideHuifulouzhuImageview(layHuifu);
			getHuifuData();
		}
		// Same in both branches, so it sits outside the if.
		layHuifu.findViewById(R.id.no_line).setVisibility(View.GONE);
	}

	private void getPinglunData() {
		GetMessageCommentPinglunTask task = new GetMessageCommentPinglunTask();
		GetMessageCommentPinglunRequest req = new GetMessageCommentPinglunRequest();
		// Both ids must be non-zero; otherwise no request is made and the screen stays as laid
		// out, without the error view.
		long tid = intent.getLongExtra("tid", 0);
		long cid = intent.getLongExtra("cid", 0);
		if (tid == 0 || cid == 0)
			return;
		req.cid = cid;
		req.tid = tid;
		task.setRequest(req);
		add(task);
		task.addListener(new NetTaskListener<GetMessageCommentPinglunRequest, GetMessageCommentPinglunResponse>() {

			@Override
			public void onException(
					INetTask<GetMessageCommentPinglunRequest, GetMessageCommentPinglunResponse> task,
					Exception e) {
				showError();
			}

			@Override
			public void onComplete(
					INetTask<GetMessageCommentPinglunRequest, GetMessageCommentPinglunResponse> task,
					GetMessageCommentPinglunResponse response) {
				// Only code 200 fills the views; any other code shows the error layout like an
				// exception does.
				if (response.code == 200) {
					showPinglunViewByData(response.data);
				} else {
					showError();
				}
			}
		});
		add(task);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		// text_right is the nav button labelled by setNavRightBtn in onCreate.
		case R.id.text_right:
			gotoTiezixiangqing();
			break;

		default:
			break;
		}
	}

	private void gotoTiezixiangqing() {
		if (tid != 0) {
			Intent intent = new Intent(getContext(),
					CommunityTopicDetailActivity.class);
			// The detail screen receives the post id as a long under identity_key, plus the flag
			// identity_key1 set to true.
			intent.putExtra("identity_key1", true);
			intent.putExtra("identity_key", tid);
			startActivity(intent);
		}
	}

	protected void showError() {
		// Normal content and the error layout are shown one at a time.
		if (normalView.isShown()) {
			normalView.setVisibility(View.GONE);
		}
		if (!check_line.isShown()) {
			check_line.setVisibility(View.VISIBLE);
		}
	}

	protected void showPinglunViewByData(PinglunData data) {
		if (!layPinglun.isShown()) {
			layPinglun.setVisibility(View.VISIBLE);
		}
		// 填充数据
		OImageView tiezhuPic = (OImageView) layPinglun
				.findViewById(R.id.img_doctor_icon);
		// Post author's avatar, nickname, relative time and source name go into the post block.
		CommonUtility.displayHeadImage(tiezhuPic, mBitmapUtils, data.cuser.pic,
				getContext().getResources(), data.cuser.sex);
		text_nickname = (TextView) layPinglun.findViewById(R.id.text_nickname);
		text_nickname.setText(data.cuser.name);
		// 时间处理
		String currentTime = CommonUtility.getTimeDiff(
				CommonUtility.formatDateSession(data.ctime.toString(), 0, 16),
				0, 16);
		// The source name follows the time, as in "<time> 来自<pname>".
		String dataAndFrom = currentTime + " 来自" + data.pname;
		text_date = (TextView) layPinglun.findViewById(R.id.text_date);
		text_date.setText(dataAndFrom);
		// 题目
		text_content = (TextView) layPinglun.findViewById(R.id.text_content);
		text_content.setText(data.title);
		showPinglunDataView(data.comment);
	}

	/**
	 * Fills the lower block with the comment on the post.
	 */
	private void showPinglunDataView(PinglunComment comment) {
		// 填充数据
		OImageView tiezhuPic = (OImageView) layHuifu
				.findViewById(R.id.img_doctor_icon);
		CommonUtility.displayHeadImage(tiezhuPic, mBitmapUtils,
				comment.cuser.pic, getContext().getResources(),
				comment.cuser.sex);
		text_nickname = (TextView) layHuifu.findViewById(R.id.text_nickname);
		text_nickname.setText(comment.cuser.name);
		String currentTime = CommonUtility.getTimeDiff(CommonUtility
				.formatDateSession(comment.utime.toString(), 0, 16), 0, 16);
		text_date = (TextView) layHuifu.findViewById(R.id.text_date);
		text_date.setText(currentTime);
		text_content = (TextView) layHuifu.findViewById(R.id.text_content);
		text_content.setText(comment.content);
	}

	private void getHuifuData() {
		GetMessageCommentHuifuTask task = new GetMessageCommentHuifuTask();
		GetMessageCommentHuifuRequest req = new GetMessageCommentHuifuRequest();
		// The reply id comes from the "rid" extra, and both it and cid must be non-zero before a
		// request is made.
		long tid = intent.getLongExtra("rid", 0);
		long cid = intent.getLongExtra("cid", 0);
		if (tid == 0 || cid == 0) {
			return;
		}
		req.rid = tid;
		req.cid = cid;
		task.setRequest(req);
		add(task);
		task.addListener(new NetTaskListener<GetMessageCommentHuifuRequest, GetMessageCommentHuifResponse>() {

			@Override
			public void onComplete(
					INetTask<GetMessageCommentHuifuRequest, GetMessageCommentHuifResponse> task,
					GetMessageCommentHuifResponse response) {
				if (response.code == 200) {
					showViewByData(response.data);
				} else {
					showError();
				}
			}

			@Override
			public void onException(
					INetTask<GetMessageCommentHuifuRequest, GetMessageCommentHuifResponse> task,
					Exception e) {
				showError();
			}
		});
		add(task);
	}

	/**
	 * The reply itself goes into the main fields; the comment it answers is shown under it in
	 * shequ_huifu_content_txt.
	 */
	protected void showViewByData(HuifData data) {
		// 填充数据
		OImageView tiezhuPic = (OImageView) layHuifu
				.findViewById(R.id.img_doctor_icon);
		CommonUtility.displayHeadImage(tiezhuPic, mBitmapUtils,
				data.reply.cuser.pic, getContext().getResources(),
				data.reply.cuser.sex);
		text_nickname = (TextView) layHuifu.findViewById(R.id.text_nickname);
		text_nickname.setText(data.reply.cuser.name);
		String currentTime = CommonUtility
				.getTimeDiff(
						CommonUtility.formatDateSession(
								data.reply.utime.toString(), 0, 16), 0, 16);
		text_date = (TextView) layHuifu.findViewById(R.id.text_date);
		text_date.setText(currentTime);
		text_content = (TextView) layHuifu.findViewById(R.id.text_content);
		text_content.setText(data.reply.content);
		TextView pinglunText = (TextView) layHuifu
				.findViewById(R.id.shequ_huifu_content_txt);
		if (!pinglunText.isShown()) {
			pinglunText.setVisibility(View.VISIBLE);
		}
		// Rendered as "<commenter>:<comment text>".
		pinglunText.setText(data.cuser.name + ":" + data.content);
	}

	/**
	 * Hides the text_huifulouzhu view inside whichever block is passed in; each branch hides it in
	 * every block it shows.
	 */
	private void hideHuifulouzhuImageview(LinearLayout view) {
		view.findViewById(R.id.text_huifulouzhu).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
