/*
 * Shows TipMessageVo notices in item_tip_message_ver_205 rows: a formatted time, the message text,
 * and an unread marker drawn to the right of the time when readState is 0.
 */
package com.mivatec.skin.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.TipMessageVo;

import java.util.ArrayList;

public class Ver205NotifyAdapter extends BaseListAdapter{
	
	private Activity myContext;
	
	public Ver205NotifyAdapter(Activity activity, ArrayList<?> list) {
		super(activity, list);
		myContext=activity;
	}
	class ViewHolder{
		TextView tipTime;
		TextView tipContent;
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(CommonUtility.isNull(holder)){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_tip_message_ver_205, null);
			holder.tipTime = (TextView)convertView.findViewById(R.id.text_tip_date);
			holder.tipContent = (TextView)convertView.findViewById(R.id.text_tip_content);
		}else{
			holder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
		}
		TipMessageVo tipMess = (TipMessageVo) getItem(position);
		// 未读显示
		if (tipMess.readState == 0) {
			// setCompoundDrawables draws the drawable within its own bounds, so bounds are set to
			// its minimum size first; without them the marker would not appear at its intended
			// size.
			Drawable drawable=myContext.getResources().getDrawable(R.drawable.systemmsg_unread);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			holder.tipTime.setCompoundDrawables(null, null, drawable, null);
		}
		if (tipMess.time != null) {
			// Runs only when time is set. The time is first formatted by formatDateSession, then
			// turned into display text by getTimeDiff, both with the arguments 0 and 16.
			String str = CommonUtility.getTimeDiff(CommonUtility.formatDateSession(tipMess.time, 0, 16), 0, 16);
			holder.tipTime.setText(str);
		}
		holder.tipContent.setText(tipMess.message);;
		return convertView;
	}
}
