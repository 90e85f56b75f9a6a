/*
 * Shows a treatment project's comments in a pull-to-refresh list that loads them in pages of five.
 * The project comes from the launching intent, and pull-down and pull-up only move the shared
 * start/end window before calling loadData. loadData sends a request for that window. Its listener
 * fills mArray and pushes it into the adapter, and on failure it winds end back so the same page
 * is asked for again. The start/end fields are shared by the refresh callbacks and the listener,
 * so each request carries its own copy of the window.
 */
package com.mivatec.skin;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.TreatmentCommentsAdapter;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask;
import com.mivatec.skin.net.TreatmentajaxProjectCommentsListTask;
import com.mivatec.skin.net.TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListRequest;
import com.mivatec.skin.net.TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListResponse;
import com.mivatec.skin.net.entity.Comment;
import com.mivatec.skin.ui.BasicActivity;

import java.util.ArrayList;

public class CommentListActivity extends BasicActivity implements OnRefreshListener<ListView> {

    PullToRefreshListView mListView;

    TreatmentCommentsAdapter mAdapter;
    ArrayList<Comment> mArray = new ArrayList<Comment>();

    TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
    DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem item;

    /**
     * Half-open window of comments asked for. A refresh sets 0..5, and each pull up moves it on by
     * five, so 0..5 becomes 5..10 and then 10..15.
     */
    int start = 0, end = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_list);
        init();


        // item must be read here, before the pull refresh started below, because loadData reads
        // item.id.
        extra.getFrom(getIntent());
        item = extra.getUser();

        setNavTitle("更多评价");


        TextView textView = new TextView(getContext());
        textView.setBackgroundResource(R.drawable.bg_bottom_border_normal);

        textView.setPadding(0, (int) OUtil.dp2px(getContext(), 12), 0, (int) OUtil.dp2px(getContext(), 12));

        textView.setText("用户评价");
        textView.setTextSize(14.0f);
        textView.setTextColor(Color.BLACK);

        mListView = findViewById(R.id.list_comments, PullToRefreshListView.class);
        mListView.setOnRefreshListener(this);
        mListView.setPullRefreshEnabled(true);
        ListView listView = mListView.getListView();
        // The header row holds the section title and sits above all comment rows.
        listView.addHeaderView(textView);
        mListView.setScrollLoadEnabled(true);
        mListView.doPullRefreshing(true);

        mAdapter = new TreatmentCommentsAdapter();
        mListView.setAdapter(mAdapter);

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A refresh always restarts at the first page. The listener then clears mArray when it
        // sees start 0.
        start = 0;
        end = start + 5;
        loadData();
    }


    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // The new page starts where the last one ended. If a failed request has wound end back to
        // its own start, the failed page is asked for again.
        start = end;
        end = start + 5;
        loadData();
    }


    private void loadData() {
        TreatmentajaxProjectCommentsListTask loadDataTask = new TreatmentajaxProjectCommentsListTask();
        TreatmentajaxProjectCommentsListRequest loadDataRequest = new TreatmentajaxProjectCommentsListRequest();
        loadDataRequest.treatmentprojectid = this.item.id;
        loadDataRequest.start = start;
        loadDataRequest.end = end;

        loadDataTask.setRequest(loadDataRequest);
        loadDataTask.addListener(new NetTaskListener<TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListRequest, TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListResponse>() {
            @Override
            public void onException(INetTask<TreatmentajaxProjectCommentsListRequest, TreatmentajaxProjectCommentsListResponse> iNetTask, Exception e) {
                mListView.doComplete();
                mListView.setContextEmptyType(true, 2);
                // A failed page is asked for again on the next pull up.
                if (iNetTask.getRequest().end == end) {
                    // The window is only wound back when no later request has moved end since.
                    // Example: 5..10 fails while end is still 10, so end becomes 5 and the next
                    // pull up asks for 5..10 again.
                    end = iNetTask.getRequest().start;
                }
            }

            @Override
            public void onComplete(INetTask<TreatmentajaxProjectCommentsListRequest, TreatmentajaxProjectCommentsListResponse> request, TreatmentajaxProjectCommentsListResponse response) {
                mListView.doComplete();
                if (response != null) {
                    if (response.size() > 0) {
                        // A refresh (start 0) first drops what is held. The list only grows when
                        // the request's end is beyond what is already held. With end 10 and 5
                        // comments stored, the page is appended.
                        if (request.getRequest().start == 0) {
                            mArray.clear();
                        }
                        int s = request.getRequest().end;

                        if(s > mArray.size()){
                            mArray.addAll(response);

                            mAdapter.setDataProvider(mArray);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // The empty state follows how many comments are held, not the size of this
                // response. An empty later page therefore leaves the existing list showing.
                if (mArray.size() < 1) {
                    mListView.setContextEmptyType(true, 2);
                } else {
                    mListView.setContextEmptyType(false, 2);
                }
            }
        });
        add(loadDataTask);
    }


}
