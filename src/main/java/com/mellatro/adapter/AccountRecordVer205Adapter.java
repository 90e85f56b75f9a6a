/*
 * Binds one account-record JSON object per row into a recycled list item showing amount, date,
 * description and an optional name. Each row caches its four text views and the amount view's
 * original colours in a holder stored on the view. Rows of type 2 show the amount as a minus in a
 * resource colour, and every other type shows a plus in the saved default colour. Parsing errors
 * are printed and leave the row partly bound.
 */
package com.mellatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountRecordVer205Adapter extends BaseListAdapter {

	private Context context;

	public AccountRecordVer205Adapter(Activity mContext, ArrayList<?> list) {
		super(mContext, list);
		this.context = mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;

		if (CommonUtility.isNull(convertView)) {
			convertView = inflater.inflate(R.layout.item_money_record_ver_205,
					null);
			mViewHolder = new ViewHolder();
			mViewHolder.textMoney = (TextView) convertView
					.findViewById(R.id.record_money);
			mViewHolder.textDate = (TextView) convertView
					.findViewById(R.id.record_item_data);

			mViewHolder.textName = (TextView) convertView
					.findViewById(R.id.recor_content_name);

			mViewHolder.textContent = (TextView) convertView
					.findViewById(R.id.record_content);

			// Captured once, when the row is inflated, so a recycled row that was painted in the
			// debit colour can be put back to its layout colour.
			mViewHolder.defaultMoneyColors = mViewHolder.textMoney.getTextColors();

			CommonUtility.setViewHolderTag(convertView, mViewHolder);
		} else {
			mViewHolder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
		}

		JSONObject obj = (JSONObject) getItem(position);
		try {

			String CreateTime = obj.getString("CreateTime");

			String formatDate = CommonUtility.formatDate(CreateTime, 0, 16);
			mViewHolder.textDate.setText(formatDate);

			int type = obj.getInt("Type");
			obj.getInt("Status");

			String desc = obj.getString("Desc");

			// Splits on the full-width opening parenthesis, and the text before the first one
			// becomes the content line.
			String[] split = desc.split("（");
			mViewHolder.textContent.setText(split[0]);
			// Cleared first so a recycled row never keeps a name from an earlier record.
			mViewHolder.textName.setText("");

			// A name is shown only when there are at least two full-width parentheses. For
			// example, "支付（A（B" gives three pieces, and the name becomes "（A".
			if (split.length > 2) {

				if (!split[1].isEmpty()) {
					if (split[1].contains("（")) {
						mViewHolder.textName.setText(split[1]);
					} else {
						mViewHolder.textName.setText("（" + split[1]);
					}

				}
			}

			// Type 2 is drawn as an outgoing amount, for example Cost "12" shows "-12元".
			if (type == 2) {

				mViewHolder.textMoney.setText("-" + obj.getString("Cost") + "元");
				mViewHolder.textMoney.setTextColor(context.getResources()
						.getColor(R.color.yue_jian));
			} else {

				mViewHolder.textMoney.setText("+" + obj.getString("Cost") + "元");
				mViewHolder.textMoney.setTextColor(mViewHolder.defaultMoneyColors);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {

		TextView textMoney;
		TextView textDate;
		TextView textName;
		TextView textContent;
		ColorStateList defaultMoneyColors;
	}

}
