/*
 * Searches questions by keyword and keeps a history of past keywords in the local database. While
 * the user types, the history list is filtered and shown. Picking a keyword, pressing the editor
 * action or tapping the right-hand button calls search, which records the keyword once and starts
 * a refresh of the question list. Refreshes and scroll loads both go through loadData. It pages
 * through results using the shared params map and start_qid, appending them to array, the list
 * backing QuestionAdapter.
 */
package com.mivatec.skin;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.util.OUtil;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.adapter.QuestionAdapter;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.DBUtil;
import com.mivatec.skin.vo.Keyword;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchQuestionActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Format for the list header. The %s is replaced with the current search text on every text
	 * change.
	 */
	private static final String mHeadString = "以下是有关“%s”的问题";
	private EditText edit_search;
	private TextView text_right;
	ListView list_keywords;
	PullToRefreshListView list_questions;

	private LinearLayout ll_keywords;
	private TextView text_empty,mHeader;

	/**
	 * Request parameters shared by every page load. api and pageSize are set once in onCreate,
	 * keyword in search, and statuses and startQid in loadData, so a new search overwrites the
	 * keyword in place.
	 */
	HashMap<String,Object> params = new HashMap<String, Object>();
	ArrayList<Object> array = new ArrayList<Object>();
	/**
	 * Qid of the last question in array, sent as startQid with the next request; a pull-down
	 * refresh resets it to 0.
	 */
	int start_qid;
	QuestionAdapter adapter;

	/**
	 * Adapter for the keyword history list. Each row's tag is its keyword string, which the item
	 * click listener reads back to run a search.
	 */
	public static class KeywordsAdapter extends BaseAdapter {
		private ArrayList<Keyword> items;
		View[] views;
		LayoutInflater inflater;
		public KeywordsAdapter(Context context, ArrayList<Keyword> keywords) {
			items = keywords;
			views = new View[items.size()];
			inflater = LayoutInflater.from(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// views are cached per position and rebuilt only after notifyUpdate
			View view = views[position];
			if (CommonUtility.isNull(view)) {
				Keyword item = (Keyword) getItem(position);
				// convertView is ignored, so each position keeps the row first inflated for it
				// until the cache is dropped.
				view = inflater.inflate(cn.weldevel.R.layout.item_keyword, null);
				TextView text_keyword = (TextView) view.findViewById(cn.weldevel.R.id.text_keyword);
				text_keyword.setText(item.keyword);
				view.setTag(item.keyword);
			}
			return view;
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
		public void notifyUpdate(ArrayList<Keyword> items) {
			this.items = items;
			// Replacing the array discards every cached row, so it always matches the new list's
			// size and the next getView calls inflate fresh rows.
			views = null;
			views = new View[items.size()];
			notifyDataSetChanged();
		}
	}
	DBUtil dbUtil;
	ArrayList<Keyword> keywords;
	KeywordsAdapter keywordsAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(cn.weldevel.R.layout.activity_search_question);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		params.put("api", "Question.GetList");
		params.put("pageSize", Constant.pageSize);
		edit_search = (EditText) findViewById(cn.weldevel.R.id.edit_search);
		text_right = (TextView) findViewById(cn.weldevel.R.id.text_right);
		list_keywords = (ListView) findViewById(cn.weldevel.R.id.list_keywords);
		list_questions = (PullToRefreshListView) findViewById(cn.weldevel.R.id.list_questions);
		ll_keywords = (LinearLayout) findViewById(cn.weldevel.R.id.ll_keywords);
		text_empty = (TextView) findViewById(cn.weldevel.R.id.text_empty);

		list_questions.setOnRefreshListener(this);
		mHeader = new TextView(getContext());
		mHeader.setTextColor(getResources().getColor(cn.weldevel.R.color.text_gray));
		mHeader.setTextSize(12);
		mHeader.setPadding((int)OUtil.dp2px(getContext(), 12), (int)OUtil.dp2px(getContext(), 15), 0, 0);
		list_questions.setPullLoadEnabled(false);
		list_questions.setScrollLoadEnabled(true);
		list_questions.getListView().addHeaderView(mHeader);
		list_questions.hideDivider();

		dbUtil = DBUtil.getInstance(activity);
		keywords = dbUtil.query(Keyword.class, null, null, null, "id desc");
		// The adapter keeps the list it is given. Reassigning the keywords field later changes the
		// screen only through notifyUpdate.
		keywordsAdapter = new KeywordsAdapter(activity, keywords);
		list_keywords.setAdapter(keywordsAdapter);

		edit_search.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence keyword, int start, int before, int count) {
				// Non-empty text switches the button to search and swaps the question list for the
				// history list. Clearing the text only switches the label back to cancel and
				// leaves whichever list is showing.
				if (!CommonUtility.isNull(keyword)) {
					text_right.setText("搜索");
					list_questions.setVisibility(View.GONE);
					ll_keywords.setVisibility(View.VISIBLE);
				} else {
					text_right.setText("取消");
				}
				// History is filtered by substring: typing "ac" runs keyword like "%ac%". Empty
				// text gives "%%", which matches every stored keyword.
				keywords = DBUtil.getInstance(activity).query(Keyword.class, null, "keyword like ?", new String[]{ "%" + keyword.toString() + "%" }, "id desc");
				keywordsAdapter.notifyUpdate(keywords);
				mHeader.setText(String.format(mHeadString, keyword));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		list_keywords.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int idx, long id) {
				String keyword = (String) view.getTag();
				search(keyword);
			}
		});
		list_questions.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int idx, long id) {
				JSONObject json = (JSONObject) view.getTag(cn.weldevel.R.id.tag_obj);
				if (json == null)// 表头那行（“以下是有关…的问题”）不是问题
					return;
				Intent intent = new Intent(activity, QuestionDetailActivity.class);
				intent.putExtra("identity_key", json.toString());
				startActivity(intent);
			}
		});
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// The action id is compared with KEYCODE_UNKNOWN, whose value is 0. Returning
				// false leaves the event to default handling.
				if (actionId == KeyEvent.KEYCODE_UNKNOWN) {
					String keyword = edit_search.getText().toString();
					search(keyword);
					CommonUtility.hideKeyboard(activity, text_right);
				}
				return false;
			}
		});
	}
	@Override
	public void onClick(View view) {
		if (view.getId() == cn.weldevel.R.id.text_right) {
			// The button's label doubles as its state: the cancel label closes the screen, and any
			// other label runs a search.
			if (text_right.getText().toString().equals("取消")) {
				finish();
			} else {
				String keyword = edit_search.getText().toString();
				search(keyword);
				CommonUtility.hideKeyboard(activity, view);
			}
		}
	}
	void search(String keyword) {
		if (!CommonUtility.isNull(keyword)) {
			params.put("keyword", keyword);
			list_questions.setVisibility(View.VISIBLE);
			ll_keywords.setVisibility(View.GONE);
			// The keyword is inserted into history only when no row with exactly that text exists,
			// so repeated searches keep a single entry.
			int counts = dbUtil.getCount(Keyword.class.getSimpleName(), "where keyword = ?", new String[]{ keyword });
			if (counts < 1) {
				ContentValues values = new ContentValues();
				values.put("keyword", keyword);
				dbUtil.insert(Keyword.class.getSimpleName(), values);
			}
			// Triggers the list's pull-down refresh instead of calling loadData directly. This
			// activity is the list's refresh listener, and its onPullDownToRefresh clears the
			// results first.
			list_questions.doPullRefreshing(true);
			text_right.setText("取消");
		} else {
			CommonUtility.toast(activity, "请输入关键字");
		}
	}
	private void loadData() {
		params.put("statuses", 3);
		params.put("startQid", start_qid);
		RequestHandler requestHandler = new RequestHandler(activity,new HandlerCallback() {
			@Override
			public void callback(Object obj) {
				// Both completion calls run on every response, null included, so the loading
				// indicator stops whichever kind of load was in progress.
				list_questions.onPullDownRefreshComplete();
				list_questions.onPullUpRefreshComplete();
				list_questions.setLastUpdateTime();
				if (!CommonUtility.isNull(obj)) {
					JSONObject res = (JSONObject) obj;
					if (CommonUtility.response200(res)) {
						try {
							JSONArray arr = res.getJSONObject("Res").getJSONArray("Questions");
							if (arr.length() > 0) {
								// New questions are appended to the shared array, and more data is
								// flagged whenever a page returns items. An empty page marks the
								// end only when earlier items exist.
								CommonUtility.putAll(array, arr, true);
								list_questions.setHasMoreData(true);
							} else {
								if (array.size() > 0) {
									list_questions.setHasMoreData(false);
								}
							}
							if (array.size() > 0) {
								// The last item's Qid becomes the cursor. After a page ending with
								// Qid 120, the next call sends startQid 120.
								JSONObject question = (JSONObject) array.get(array.size() - 1);
								start_qid = question.getInt("Qid");
								text_empty.setVisibility(View.GONE);
							} else {
								text_empty.setVisibility(View.VISIBLE);
							}
							// The adapter is built once on array, the same list mutated above, so
							// later pages only need notifyUpdate.
							if (CommonUtility.isNull(adapter)) {
								adapter = new QuestionAdapter(activity, array);
								list_questions.setAdapter(adapter);
							} else {
								adapter.notifyUpdate();
							}
							if (array.size() < 1) {
								list_questions.setContextEmptyType(true, 2);
							} else {
								list_questions.setContextEmptyType(false, 2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						list_questions.setContextEmptyType(true, 2);
						CommonUtility.toast(activity,
								cn.weldevel.R.string.server_unavailable);
					}
				}
			}
		});
		RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", requestHandler, false, params);
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		start_qid = 0;
		// Clearing the list and zeroing the cursor before loading makes a pull-down replace the
		// results rather than append to them.
		array.clear();
		loadData();
	}
	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}
}
