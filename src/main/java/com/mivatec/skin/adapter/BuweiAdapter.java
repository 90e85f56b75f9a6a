/*
 * Supplies rows for a PinnedSectionListView from a list of SectionRow items. Rows of type 1 become
 * pinned section headers, and all other rows become check box items labelled with the row text.
 * Built check box rows are cached per position in views and handed back on later calls, so
 * convertView is never reused.
 */
package com.mivatec.skin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.widget.PinnedSectionListView;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.SectionRow;

import java.util.ArrayList;

public class BuweiAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	LayoutInflater inflater;
	private ArrayList<SectionRow> items;

	public BuweiAdapter(Context context, ArrayList<SectionRow> list) {
		this.items = list;
		// The cache is sized once from the list, so every position asked for later must stay below
		// the list size at construction.
		views = new View[list.size()];
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = views[position];
		if (CommonUtility.isNull(view)) {
			SectionRow row = (SectionRow) getItem(position);
			if(row.type==1){
				view = inflater.inflate(R.layout.item_listview_head,null);
			}else{
				view = inflater.inflate(R.layout.item_buwei, null);
				CheckBox cb = (CheckBox)view.findViewById(R.id.check_buwei);
				cb.setTag(row);
				// The row view's tag is its CheckBox and the CheckBox's tag is the SectionRow, so
				// code holding either view can reach the item.
				view.setTag(cb);
				// Only check box rows are kept; the pinned list asks for a header row again.
				views[position] = view;
			}
			TextView textContent = (TextView) view.findViewById(R.id.text_content);
			textContent.setText(row.text);
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}


	@Override
	public int getItemViewType(int position) {
		// The row type is used directly as the view type, and getViewTypeCount reports two types,
		// so each SectionRow.type must be 0 or 1.
		return ((SectionRow)getItem(position)).type;
	}



	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType==1;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	View[] views;

}
