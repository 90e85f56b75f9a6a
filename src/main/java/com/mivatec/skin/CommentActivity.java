/*
 * Lists a doctor's appraisals page by page, using the doctor uid read from the JSON in the
 * "identity_key" extra. Each page is merged into array, which the adapter reads directly, and rows
 * whose Qid is already present are skipped. A pull-down sets the cursor startid to ""; a pull-up
 * sends the cursor from the last page. Tapping a row fetches its question with a Question.Get
 * request and opens QuestionDetailActivity for each question returned. The title changes to the
 * doctor's name when the uid differs from the logged-in user's.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.CommentAdapter;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.AnswerAppraiseGetListTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView list_comment;
    CommentAdapter adapter;
    /**
     * Given to the adapter by reference, so rows added by put appear after notifyDataSetChanged.
     */
    ArrayList<AnswerAppraiseGetListTask.AppraiseParent> array = new ArrayList<AnswerAppraiseGetListTask.AppraiseParent>();
    /**
     * Id of the last appraisal from the previous page; "" asks for the first page. A refresh does
     * not clear array, so put's Qid check is what keeps repeated rows out.
     */
    String startid;
    JSONObject user;
    private JSONObject doctor;
    JSONObject question;
    JSONObject appraiseParent;
    /**
     * Stays 0 if the intent JSON is missing or cannot be parsed.
     */
    private long mDoctorUid;
    private int mLevel;
    private AnswerAppraiseGetListTask.AppraiseParent AppraiseParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        init();
        setNavTitle("我的评价");
        list_comment = (PullToRefreshListView) findViewById(R.id.list_comment);
        adapter = new CommentAdapter();
        adapter.setDataProvider(array);
        list_comment.setAdapter(adapter);
        list_comment.setPullLoadEnabled(false);
        list_comment.setPullRefreshEnabled(false);
        list_comment.setScrollLoadEnabled(true);
        list_comment.setOnRefreshListener(this);
        list_comment.doPullRefreshing(true);
        list_comment.hideDivider();
        list_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
                try {
                    // The adapter item goes through JSON into an AppraiseParent to read its Qid
                    // for the question request.
                    appraiseParent = new JSONObject(JsonUtil.convert(adapter.getItem(postion)));

                    AppraiseParent = JsonUtil.convertFromObject(appraiseParent, AnswerAppraiseGetListTask.AppraiseParent.class);
                    HashMap<String, Object> params;
                    params = new HashMap<String, Object>();
                    params.put("token", GlobalSettings.sToken);
                    params.put("api", "Question.Get");
                    params.put("qids", AppraiseParent.Qid);
                    // Posts token, api name and question ids to the handler endpoint; the callback
                    // receives the parsed reply or null.
                    RequestTaskIntercept.requestIntercept(activity,
                            "mf_test/handler.aspx", new RequestHandler(activity,
                                    new HandlerCallback() {
                                        @Override
                                        public void callback(Object msg) {
                                            // A null reply is ignored, and a non-200 reply is
                                            // dropped by the check below.
                                            if (CommonUtility.isNull(msg)) return;
                                            JSONObject returnData = (JSONObject) msg;
                                            if (CommonUtility.response200(returnData)) {
                                                try {
                                                    JSONArray jsonArray = returnData.getJSONArray("Res");
                                                    // Starts one detail screen per question in "Res",
                                                    // each receiving its question as a JSON string.
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        question = jsonArray.getJSONObject(i);
                                                        Intent intent = new Intent(getContext(), QuestionDetailActivity.class);
                                                        intent.putExtra("identity_key", question.toString());
                                                        startActivity(intent);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }), false, params);
                } catch (Exception e) {
                }
            }
        });
        try {
            // On any failure mDoctorUid stays 0 and the default title stays.
            doctor = new JSONObject(getIntent().getStringExtra("identity_key"));
            mDoctorUid = Long.parseLong(doctor.getString("Uid"));
            // Compared as strings, so the two uid values need not share a type.
            if (!(mDoctorUid+"").equals(GlobalSettings.sUid+"")){
                setNavTitle(doctor.getString("Name") + "的评价");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mLevel = getIntent().getIntExtra("identity_key_1", -1);
    }


    private void loadData() {
        AnswerAppraiseGetListTask task = new AnswerAppraiseGetListTask();
        AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest req = new AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest();
        req.doctor_uid = mDoctorUid;
        req.pagesize = Constant.pageSize;
        req.startid = startid;
        task.setRequest(req);
        task.addListener(new NetTaskListener<AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest, AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse>() {

            @Override
            public void onException(
                    INetTask<AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest, AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse> task, Exception e) {
                list_comment.doComplete();

            }

            @Override
            public void onComplete(
                    INetTask<AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest, AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse> task, AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse response) {
                list_comment.doComplete();
                // A null or non-200 response skips the merge but still updates the empty state
                // below.
                if (response != null && response.ResultCode == 200) {
                    try {
                        // A non-empty page is merged and allows more loading; an empty one ends
                        // scroll loading.
                        if (response.Res != null && response.Res.Appraises != null &&response.Res.Appraises.size() > 0) {

                            put(response.Res.Appraises);
                            adapter.notifyDataSetChanged();

                            list_comment.setHasMoreData(true);

                        } else {
                            list_comment.setHasMoreData(false);
                        }

                        if(response.Res != null && response.Res.Appraises != null && response.Res.Appraises.size() > 0){
                            // The next page starts after the last Appraise id of the page just loaded.
                            startid = response.Res.Appraises.get(response.Res.Appraises.size() - 1).Appraise.id;
                        }
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
                }
                // Empty state depends on the whole list, so earlier rows stay visible after a
                // failed page.
                if (array.size() < 1) {
                    list_comment.setContextEmptyType(true, 2);
                } else {
                    list_comment.setContextEmptyType(false, 2);
                }
            }
        });
        add(task);
    }

    /**
     * Merges a page into array by Qid, compared as strings. Adding happens inside the loop, so
     * duplicates within the same page are dropped as well. For example, if array holds Qid 5, a
     * new appraisal with Qid 5 is skipped.
     */
    private void put(ArrayList<AnswerAppraiseGetListTask.AppraiseParent> datas) {
        for (AnswerAppraiseGetListTask.AppraiseParent tmp : datas) {
            boolean has = false;
            for (AnswerAppraiseGetListTask.AppraiseParent item : array) {
                if ((item.Qid + "").equals(tmp.Qid + "")) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                array.add(tmp);
            }
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets only the cursor. Rows already in array stay, and repeated Qids are filtered by
        // put.
        startid = "";
        loadData();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Sends the startid left by the last non-empty page.
        loadData();
    }


}
