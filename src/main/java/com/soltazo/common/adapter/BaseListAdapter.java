/*
 * Backs a list view with an ArrayList held in a public field; subclasses supply getView, which
 * returns null here. Each item's position serves as its id. The notifyUpdate and removeIndex
 * helpers change or replace the data, then tell the attached view to refresh.
 */
package com.soltazo.common.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 子类实现getView()方法即可，数据放在 ArrayList 中（BaseAdapter 的 ArrayList 版本）
 * @ClassName: BaseListAdapter
 */
@SuppressWarnings("rawtypes")
public class BaseListAdapter extends android.widget.BaseAdapter {

	public Activity activity;
	public LayoutInflater inflater;
	public ArrayList list;

	public BaseListAdapter(Activity context, ArrayList<?> list) {
		this.inflater = LayoutInflater.from(context);
		this.activity = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public void notifyUpdate() {
		this.notifyDataSetChanged();
	}

	public void notifyUpdate(ArrayList<?> list) {
		// The given list itself is stored, so later changes to it appear after the next notify.
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void removeIndex(int index) {
		list.remove(index);
		this.notifyDataSetChanged();
	}

}
