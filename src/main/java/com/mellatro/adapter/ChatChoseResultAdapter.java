/*
 * Shows the current user's chat messages as a checkable list and builds the text of the checked
 * ones. A caller toggles one row, or selects or clears all rows, through notifyIsSelectData. That
 * method changes each Session's isCheck flag, redraws the list and returns the joined text of the
 * checked messages. getView reads the same isAll and myPosition state to choose the check icon, so
 * the two must stay in step.
 */
package com.mellatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.entity.Session;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

public class ChatChoseResultAdapter extends BaseAdapter {

	private ArrayList<Session> list;

	private LayoutInflater myInflater;

	private Context myContext;
	private BitmapUtils mBitmapUtils;
	// 是否全选
	private boolean isAll;
	// 点击的位置
	private int myPosition = -1;

	private StringBuffer resultData;

	public ChatChoseResultAdapter(Activity context, ArrayList<Session> msgList) {
		myInflater = LayoutInflater.from(context);
		myContext = context;
		list = msgList;
		this.mBitmapUtils = new BitmapUtils(context);
	}

	/**
	 * A position other than -1 flips that row's flag. Otherwise isAll sets all flags to true or
	 * all to false. For example, (-1, false) clears every row and returns null.
	 */
	public String notifyIsSelectData(int position, boolean isAll) {
		this.myPosition = position;
		this.isAll = isAll;

		if (position != -1) {

			if (getItem(position).isCheck) {

				getItem(position).isCheck = false;
			} else {

				getItem(position).isCheck = true;
			}
		} else if (this.isAll) {

			for (int i = 0; i < getCount(); i++) {

				getItem(i).isCheck = true;
			}
		} else {

			for (int i = 0; i < getCount(); i++) {

				getItem(i).isCheck = false;
			}
		}
		notifyDataSetChanged();

		return reslutData();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Session getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = myInflater.inflate(R.layout.item_chatting_msg_text_right, null);

			holder.iv_userhead = (OImageView) convertView.findViewById(R.id.iv_userhead);

			holder.user_name_who = (TextView) convertView.findViewById(R.id.user_name_who);

			holder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.chat_text = (TextView) convertView.findViewById(R.id.chat_text);
			holder.item_is_check = (ImageView) convertView.findViewById(R.id.item_is_check);

			holder.chat_type_img_voice = (ImageView) convertView.findViewById(R.id.chat_type_img_voice);

			holder.chat_voice_time = (TextView) convertView.findViewById(R.id.chat_voice_time);
		} else {

			// The holder is attached at the end of binding, so a recycled view always carries the
			// holder that was filled when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		Session session = getItem(position);
		holder.tv_sendtime.setVisibility(View.GONE);
		// Select-all overrides the per-row flags, so every row draws as checked whatever its
		// isCheck value.
		if (isAll) {

			holder.item_is_check.setImageResource(R.drawable.chat_result_select);

		} else {

			// Once a row has been clicked, every row's icon follows its own isCheck flag.
			if (myPosition != -1) {

				if (myPosition == position) {

					if (session.isCheck) {

						holder.item_is_check.setImageResource(R.drawable.chat_result_select);
					} else {

						holder.item_is_check.setImageResource(R.drawable.chat_result_unselect);
					}

				} else {
					if (session.isCheck) {

						holder.item_is_check.setImageResource(R.drawable.chat_result_select);
					} else {

						holder.item_is_check.setImageResource(R.drawable.chat_result_unselect);
					}

				}
			} else {

				holder.item_is_check.setImageResource(R.drawable.chat_result_unselect);

			}

		}
		holder.chat_voice_time.setVisibility(View.GONE);
		holder.chat_type_img_voice.setVisibility(View.GONE);
		holder.user_name_who.setText("我");

		// Every row shows the signed-in user's thumbnail and sex-based default, because the list
		// holds only this user's messages.
		CommonUtility.displayHeadImageOnly(holder.iv_userhead, mBitmapUtils, "http://www.photohost.example/mfpic/"
				+ GlobalSettings.sUser.Pic + Constant.IMG_TH, convertView.getResources(), GlobalSettings.sUser.Sex);

		holder.item_is_check.setVisibility(View.VISIBLE);

		holder.chat_text.setVisibility(View.VISIBLE);
		holder.chat_text.setText(session.Content);

		convertView.setTag(holder);

		return convertView;

	}

	class ViewHolder {
		// 头像
		OImageView iv_userhead;
		// 多选按钮
		ImageView item_is_check;
		// 语音按钮
		ImageView chat_type_img_voice;
		// 名字
		TextView user_name_who;
		// 发送时间
		TextView tv_sendtime;
		// 聊天内容
		TextView chat_text;
		// 语音时间
		TextView chat_voice_time;

	}

	// 将选择的结果返回
	public String reslutData() {
		// Returns null, not an empty string, when the list is empty or nothing is checked.
		// Otherwise each checked Content ends with a newline, for example "hi\nok\n".
		String result = null;

		if (list != null && !list.isEmpty()) {
			resultData = new StringBuffer();

			for (Session session : list) {

				if (session.isCheck) {

					resultData.append(session.Content).append("\n");
				}
			}

			if (resultData.length() > 0) {

				result = resultData.toString();
			}
		}
		return result;
	}

}
