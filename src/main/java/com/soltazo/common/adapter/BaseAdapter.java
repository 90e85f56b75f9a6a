/*
 * Adapts a JSONArray to an Android list adapter. The count is the array length, items are fetched
 * by index, and each position's id is the position itself. A views array sized to the data is kept
 * alongside, and notifyUpdate recreates it before the list refreshes. getView returns null here,
 * so rows come from a subclass.
 */
package com.soltazo.common.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;

/**
 * 子类实现getView()方法即可
 * @ClassName: BaseAdapter 
 */
public class BaseAdapter extends android.widget.BaseAdapter {

	public Activity activity;
	public LayoutInflater inflater;
	public JSONArray array;
	public View[] views;

	public BaseAdapter(Activity context, JSONArray array) {
		this.inflater = LayoutInflater.from(context);
		this.activity = context;
		this.array = array;
		// The array must not be null here, because length() is called on it even though getCount
		// tolerates null.
		views = new View[array.length()];
	}

	@Override
	public int getCount() {
		return array == null ? 0 : array.length();
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		try {
			object = array.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public void notifyUpdate() {
		views = null;
		views = new View[array.length()];
		this.notifyDataSetChanged();
	}

	public void notifyUpdate(JSONArray array) {
		this.array = array;
		views = null;
		views = new View[array.length()];
		this.notifyDataSetChanged();
	}

}
