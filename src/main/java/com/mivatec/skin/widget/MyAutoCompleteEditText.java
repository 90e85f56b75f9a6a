/*
 * Extends a text field with a popup list of fixed strings. The constructors build the popup,
 * setData fills it with a list and attaches a text watcher, and setShow decides whether typing
 * opens it. Choosing an entry writes it into the field and closes the popup, and the back key
 * closes it under one input mode. setData must run before typing or key events, since the list,
 * adapter and activity are only set there.
 */
package com.mivatec.skin.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.weldevel.R;

import java.util.ArrayList;

public class MyAutoCompleteEditText extends EditText {


	private int mMax;
	private boolean mShow = false;
	private ArrayList<String> mMedicinal;

	private PopupWindow mPopup;
	private ListView mListView;
	private Activity mActivity;
	private ArrayAdapter<String> adapter;
	private MyAutoCompleteEditText mEdit;

	public MyAutoCompleteEditText(Context context) {
		super(context);
		init();
	}

	public MyAutoCompleteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyAutoCompleteEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}


	/**
	 * Every entry is shown unfiltered, and the popup is sized to fixed values of 400 by 1000
	 * pixels.
	 */
	public void setData(ArrayList<String> medicinal, Activity activity) {
		
		mActivity = activity;
		measure(0,0);

		mMedicinal = medicinal;

		// Tracks the longest entry's length, e.g. {"ab","abcd"} leaves mMax at 4; an empty list
		// leaves it unchanged.
		for (String tmp : medicinal) {
			int tmpMax = tmp.length();
			if (tmpMax > mMax)
				mMax = tmpMax;
		}

		adapter = new ArrayAdapter<String>(getContext(),
				R.layout.item_filter, medicinal);

		mListView = (ListView) LayoutInflater.from(getContext()).inflate(
				R.layout.listview, null);
		mListView.setAdapter(adapter);

		mPopup.setContentView(mListView);
		mPopup.setWidth(400);
		mPopup.setHeight(1000);
	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				setText(adapter.getItem(position));
				mPopup.dismiss();
			
			}
		});

		addTextChangedListener(new MyAutoCompleteTextWatcher());

	}

	
	private class MyAutoCompleteTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			s.toString();
			// Opens the popup on any text change while mShow is true, anchored at the top with a
			// fixed 700 offset; the typed text does not narrow the list.
			if (mShow && !mPopup.isShowing()) {
				mPopup.showAtLocation(MyAutoCompleteEditText.this,
						Gravity.TOP, 0, 700);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back closes the popup only when the window's soft input mode is exactly always-hidden;
		// otherwise the normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mActivity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) {
			if (mPopup != null && mPopup.isShowing()) {
				mPopup.dismiss();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void setShow(boolean show) {
		this.mShow = show;
	}

	private void init() {
		mPopup = new PopupWindow(getContext());
		// Lets the popup work together with the soft keyboard, resizing when the keyboard appears.
		mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}


	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
	}

}
