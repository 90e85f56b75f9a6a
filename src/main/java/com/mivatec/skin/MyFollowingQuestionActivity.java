/*
 * Shows the user's collected items in one pull-to-refresh list with two tabs: followed questions
 * and favorite community topics. Tab 0 is filled by loadData, which makes two chained requests to
 * the same handler endpoint: first a page of follow records, then the question details for their
 * ids. Those results are merged into array behind a QuestionAdapter. Tab 1 is filled by
 * loadMyFavorite, which pages through favorite topics with a network task and merges them into
 * mMy_counsel by tid. mCurrent picks which loader a scroll to the bottom calls and which detail
 * screen a tap opens; each tab keeps its own paging cursor (start_qid or mPage).
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.o.app.event.listener.OnSelectedChangeListener;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.CommunityTopicAdapter;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.adapter.QuestionAdapter;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.CommunitygetFavoriteListByUidTask;
import com.mivatec.skin.net.entity.CommunityTopic;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.widget.OTabNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFollowingQuestionActivity extends BasicActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	/**
	 * Paging cursor for followed questions: the Following_Id of the last follow record received,
	 * sent as startID on the next Follow.GetList call; empty for the first page.
	 */
	String start_qid = "";
	/**
	 * Fixed parameters of the Follow.GetList request; startID is overwritten on every loadData
	 * call.
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * Parameters of the Question.Get request; qids is replaced with the comma-joined ids of each
	 * new follow page.
	 */
	HashMap<String, Object> params_ = new HashMap<String, Object>();
	/**
	 * Question JSON objects shown on tab 0; it is shared with questionAdapter, so results are
	 * merged into it in place.
	 */
	ArrayList<Object> array = new ArrayList<Object>();

	private PullToRefreshListView list_following_question;
	private QuestionAdapter questionAdapter;
	OTabNew mTab;

	private CommunityTopicAdapter communityHotadapter;

	/**
	 * Backing list of communityHotadapter; putAll adds and replaces topics in this same list.
	 */
	List<CommunityTopic> mMy_counsel = new ArrayList<CommunityTopic>();
	// selected tab: 0 followed questions, 1 favorite community topics
	int mCurrent = 0;
	/**
	 * Next favorites page to request; it only advances after a full page of 10 comes back, so a
	 * short page is fetched again on the next load-more.
	 */
	int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfollowing_doctor);
		init();
		setNavTitle("收藏");
		list_following_question = (PullToRefreshListView) this
				.findViewById(R.id.list_myfollowing);
		list_following_question.setOnRefreshListener(this);
		// Only scrolling to the bottom loads more; pull-down is disabled, and onPullDownToRefresh
		// just ends the gesture.
		list_following_question.setPullRefreshEnabled(false);
		list_following_question.setScrollLoadEnabled(true);
		findViewById(R.id.tab).setVisibility(View.GONE);
		mTab = (OTabNew) findViewById(R.id.tab_collect);
		mTab.setVisibility(View.VISIBLE);

		communityHotadapter = new CommunityTopicAdapter();
		communityHotadapter.setDataProvider(mMy_counsel);

		mTab.setOnSelectedChangeListener(new OnSelectedChangeListener() {

			@Override
			public void onChanged(View v, int index) {
				// Reselecting the current tab does nothing, so data is not reloaded twice. On a
				// real switch, the other adapter is attached and its loader is called for the next
				// page.
				if (mCurrent != index) {
					list_following_question
							.setContextEmptyType(false, 2);
					mCurrent = index;
					if (index == 0) {
						// questionAdapter is only created once the first question details arrive
						// in loadData, so it may still be null here.
						if(questionAdapter!=null){
							list_following_question
							.setAdapter(questionAdapter);
							questionAdapter.notifyDataSetChanged();
						}
						loadData(false);
					} else if (index == 1) {
						list_following_question
						.setAdapter(communityHotadapter);
						communityHotadapter.notifyDataSetChanged();
						loadMyFavorite();
					}
				}
			}
		});

		// type 2 and pageSize are sent unchanged with every follow-list page.
		params.put("api", "Follow.GetList");
		params.put("pageSize", Constant.pageSize);
		params.put("type", 2);
		params.put("token", GlobalSettings.sToken);

		params_.put("api", "Question.Get");
		params_.put("token", GlobalSettings.sToken);
		list_following_question.setOnItemClickListener(this);

		loadData(false);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down is disabled in onCreate, so this only ends the refresh state.
		list_following_question.doComplete();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		if (mCurrent == 0) {
			loadData(false);
		} else if (mCurrent == 1) {
			loadMyFavorite();
		}
	}

	/**
	 * Requests page mPage of the user's favorite topics, 10 per page, and merges them into
	 * mMy_counsel. The list is shown as empty only when nothing is loaded yet; failures and
	 * results are then handled in the listener.
	 */
	private void loadMyFavorite() {
		CommunitygetFavoriteListByUidTask task = new CommunitygetFavoriteListByUidTask();
		CommunitygetFavoriteListByUidTask.CommunitygetFavoriteListByUidRequest req = new CommunitygetFavoriteListByUidTask.CommunitygetFavoriteListByUidRequest();
		req.page = mPage;
		req.step = 10;
		req.uid = GlobalSettings.sUser.Uid;

		task.setRequest(req);

		if (communityHotadapter.getDataProvider() == null
				|| communityHotadapter.getDataProvider().size() == 0) {
			list_following_question.setContextEmptyType(true, 0);
		}
		task.addListener(new NetTaskListener<CommunitygetFavoriteListByUidTask.CommunitygetFavoriteListByUidRequest, CommunitygetFavoriteListByUidTask.CommunitygetFavoriteListByUidResponse>() {

			@Override
			public void onException(
					INetTask<CommunitygetFavoriteListByUidTask.CommunitygetFavoriteListByUidRequest, CommunitygetFavoriteListByUidTask.CommunitygetFavoriteListByUidResponse> task,
					Exception e) {
				list_following_question.doComplete();
				if (communityHotadapter.getDataProvider() != null
						&& communityHotadapter.getDataProvider().size() > 0) {
					list_following_question
							.setContextEmptyType(false, 2);
					toast("加载失败，点击重试");
				} else {
					list_following_question.setContextEmptyType(true,
							3);
				}
			}

			@Override
			public void onComplete(
					INetTask<CommunitygetFavoriteListByUidTask.CommunitygetFavoriteListByUidRequest, CommunitygetFavoriteListByUidTask.CommunitygetFavoriteListByUidResponse> task,
					CommunitygetFavoriteListByUidTask.CommunitygetFavoriteListByUidResponse response) {
				list_following_question.doComplete();
				// For any code other than 200 the data is ignored, but the empty state below is
				// still updated from what is already loaded.
				if (response.code == 200) {
					try {
						if (mPage == 0 && !response.data.toString().isEmpty()) {
							GlobalSettings.setMyFavoritePlateData(
									getContext(),
									OUtil.SceneList2String(mMy_counsel));
						}
						// The page size of 10 drives both checks below. For example, 10 topics
						// leave more data enabled and move mPage from 1 to 2, while 7 topics turn
						// more data off and keep mPage at 1.
						int retSize = response.data.size();
						if (retSize > 0) {
							List<CommunityTopic> tmp = communityHotadapter
									.getDataProvider();
							putAll(tmp, response.data);
							communityHotadapter.notifyDataSetChanged();

							if (retSize < 10) {
								list_following_question
										.setHasMoreData(false);
							} else {
								list_following_question
										.setHasMoreData(true);
							}
						} else {
							// An empty page only switches off load-more when earlier topics exist;
							// with nothing loaded, the empty-state call below handles the display.
							if (communityHotadapter.getCount() > 0) {
								list_following_question
								.setHasMoreData(false);
							}
						}
						if(retSize == 10){
							mPage++;
						}

						communityHotadapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					toast(R.string.server_unavailable);
				}

				if (communityHotadapter.getDataProvider() != null
						&& communityHotadapter.getDataProvider().size() > 0) {
					list_following_question
							.setContextEmptyType(false, 2);
				} else {
					list_following_question.setContextEmptyType(true,
							2);
				}
			}

		});
		add(task);
	}

	/**
	 * Merges questions into tmp by tid, compared as strings. A topic with a known tid replaces the
	 * old entry at its position, and a new tid is appended. For example, with tmp tids [4,7] and
	 * incoming [7,9], tmp becomes [4, new 7, 9].
	 */
	private void putAll(List<CommunityTopic> tmp,
			ArrayList<CommunityTopic> questions) {
		for (CommunityTopic answer : questions) {
			boolean has = false;
			int index = -1;
			for (CommunityTopic answertmp : tmp) {
				if (("" + answer.tid).equals(""+answertmp.tid)) {
					has = true;
					index = tmp.indexOf(answertmp);
					break;
				}
			}
			if (has) {
				if (index != -1) {
					tmp.set(index, answer);
				}
			} else {
				tmp.add(answer);
			}
		}
	}

	/**
	 * Loads the next page of followed questions in two steps: Follow.GetList returns follow
	 * records after start_qid, then Question.Get fetches the details for their Following_Id
	 * values. isShowDialog is not read.
	 */
	public void loadData(boolean isShowDialog) {
		// The cursor is sent with every request, so each call continues after the last follow
		// record seen.
		params.put("startID", start_qid);
		if (array.size() == 0) {
			list_following_question.setContextEmptyType(true, 0);
		} else {
			list_following_question
					.setContextEmptyType(false, 0);
		}
		RequestTaskIntercept
				.requestIntercept(
						activity,
						"mf_test/handler.aspx",
						new RequestHandler(activity, new HandlerCallback() {

							@Override
							public void callback(Object o) {
								if (!CommonUtility.isNull(o)) {
									try {
										JSONObject object = (JSONObject) o;
										if (CommonUtility.response200(object)) {
											JSONArray arr = object
													.getJSONObject("Res")
													.getJSONArray("Follows");
											// Builds the qids value. For example, three records
											// with ids 12, 15 and 20 give "12,15,20", with no
											// trailing comma.
											String ids = "";
											for (int i = 0; i < arr.length(); i++) {
												object = arr.getJSONObject(i);
												ids += (object
														.getString("Following_Id"));
												if (i < arr.length() - 1) {
													ids += ",";
												}
											}
											// The last id becomes the cursor. If the page is
											// empty, start_qid is kept, so the next load asks for
											// the same position again.
											if (arr.length() > 0)
												start_qid = arr
														.getJSONObject(
																arr.length() - 1)
														.getString(
																"Following_Id");
											// Question details are only requested when the follow
											// page had ids. Otherwise the list is marked empty, or
											// marked as having no more data when questions are
											// already shown.
											if (!CommonUtility.isNull(ids)) {
												params_.put("qids", ids);
												RequestTaskIntercept
														.requestIntercept(
																activity,
																"mf_test/handler.aspx",
																new RequestHandler(
																		activity,
																		new HandlerCallback() {
																			@Override
																			public void callback(
																					Object o) {
																				if (!CommonUtility
																						.isNull(o)) {
																					list_following_question
																							.doComplete();
																					try {
																						JSONObject object = (JSONObject) o;
																						JSONArray user_array = object
																								.getJSONArray("Res");

																						if (user_array
																								.length() > 0) {

																							// New question objects are merged into the shared
																							// array before the adapter is created or refreshed.
																							CommonUtility
																									.putAll(array,
																											user_array,
																											true);
																							if (CommonUtility
																									.isNull(questionAdapter)) {
																								questionAdapter = new QuestionAdapter(
																										activity,
																										array);
																								list_following_question
																										.setAdapter(questionAdapter);
																							} else
																								questionAdapter
																										.notifyUpdate();
																							if (array
																									.size() > 0)
																								list_following_question
																										.setContextEmptyType(
																												false,
																												0);
																							// Fewer than 10 details in a page are taken as the
																							// end of the list.
																							if (user_array
																									.length() < 10)
																								list_following_question
																										.setHasMoreData(false);
																							else
																								list_following_question
																										.setHasMoreData(true);
																						} else {
																							list_following_question
																									.setHasMoreData(false);
																						}
																					} catch (Exception e) {
																						e.printStackTrace();
																					}
																				}
																			}

																		}),
																false, params_);
											} else {
												if (array.size() < 1) {
													list_following_question
															.setContextEmptyType(
																	true,
																	2);
												} else {
													list_following_question
															.setContextEmptyType(
																	false,
																	2);
													list_following_question
															.setHasMoreData(false);
												}
												list_following_question
														.doComplete();
											}
										} else {
											CommonUtility
													.toast(activity,
															R.string.server_unavailable);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// A null response for the follow list sets empty type 3; that
									// same call is used in loadMyFavorite when a request fails
									// with nothing loaded.
									list_following_question
											.setContextEmptyType(true,
													3);
								}
							}

						}), false, params);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if(mCurrent == 0){
			// Question rows carry their JSON object as a view tag, so the detail screen gets the
			// object serialized as a string.
			JSONObject object = (JSONObject) view.getTag(R.id.tag_obj);
			Intent intent = new Intent(activity, QuestionDetailActivity.class);
			intent.putExtra("identity_key",
					object.toString());
			startActivity(intent);
		}else if(mCurrent == 1){
			try {
				Intent intent = new Intent(getContext(),
						CommunityTopicDetailActivity.class);
				// Favorite topics are taken from the adapter by position and serialized with
				// JsonUtil; any failure here is ignored, and no screen opens.
				intent.putExtra("identity_key",
						JsonUtil.convert(communityHotadapter.getItem(position)));
				intent.putExtra("identity_key1", false);
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

}
