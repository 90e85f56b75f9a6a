/*
 * Shows a paged list of the users who follow one user, whose JSON arrives in the launching
 * intent's "identity_key" extra. Each page takes two requests. A call through RequestTaskIntercept
 * returns follower ids under "Res.Follows", and a UserGetTask then fetches those users' profiles
 * and appends them to the adapter. The paging state is held in start_qid, the cursor sent as
 * "startuid", and in array, the rows gathered so far. onResume resets both through
 * onPullDownToRefresh, and loading more continues through loadData(false). Tapping a row opens
 * DoctorDetailActivity when User_Type is 2 and QuestionDetailActivity otherwise.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.SampleUserAdapter;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.UserGetTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherDoctorGuanzhuActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    private PullToRefreshListView list_following_doctor;
    private TextView text_empty;
    /**
     * Paging cursor: empty for the first page, then the Follower_Uid of the last entry on the most
     * recent page.
     */
    String start_qid = "";
    /**
     * Parameters for the follow-list request. They are built once in onCreate, and only "startuid"
     * is overwritten on each load.
     */
    HashMap<String, Object> params =  new HashMap<>();
    /**
     * Holds the "User.Get" api name and the latest comma-joined follower ids.
     */
    HashMap<String, Object> params_ =  new HashMap<>();
    /**
     * Rows from every page loaded so far, cleared on refresh. Only UserWrapper objects are added,
     * which the cast in the profile callback relies on.
     */
    private ArrayList<Object> array = new ArrayList<>();
    private SampleUserAdapter doctorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfollowing_doctor);
        init();
        setNavTitle("关注");

        text_empty = (TextView) findViewById(R.id.text_empty);

        list_following_doctor = (PullToRefreshListView) findViewById(R.id.list_myfollowing);
        list_following_doctor.setOnRefreshListener(this);
        // Refreshing by pulling down is off, and loading more on scroll is on.
        list_following_doctor.setPullRefreshEnabled(false);
        list_following_doctor.setScrollLoadEnabled(true);

        doctorAdapter = new SampleUserAdapter();
        list_following_doctor.setAdapter(doctorAdapter);

        // The intent's JSON is parsed before any parameter is put. If the extra is missing, is not
        // valid JSON or lacks "Uid", the exception is caught and params keeps only what was put
        // before the failure, yet loading still runs with that partial map.
        try {
            JSONObject doctorInfo = new JSONObject(getIntent().getStringExtra("identity_key"));
            params.put("api", "Follow.GetFollowersList");
            params.put("pageSize", Constant.pageSize);
            params.put("token", GlobalSettings.sToken);
            params.put("following_id", doctorInfo.getInt("Uid"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        params_.put("api", "User.Get");
        list_following_doctor.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground reloads from the first page with the progress dialog
        // shown.
        onPullDownToRefresh(null);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clearing the cursor and the rows makes the next page replace what is shown instead of
        // being appended to it.
        start_qid = "";
        array.clear();
        loadData(true);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    public void loadData(boolean isShowDialog) {
        // Sends the cursor, so the server continues after the last follower already received.
        params.put("startuid", start_qid);
        RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
            @Override
            public void callback(Object result) {
                if (CommonUtility.isNull(result))
                    return;
                try {
                    JSONObject obj = (JSONObject) result;
                    if (CommonUtility.response200(obj)) {

                        JSONArray arr = obj.getJSONObject("Res").getJSONArray("Follows");
                        String ids = "";
                        ArrayList<Long> uids = new ArrayList<>();

                        // Builds the id string and the id list in step. For example, follows with
                        // Follower_Uid 5 and 9 give ids "5,9" and uids [5, 9], because a comma
                        // goes only between entries.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            ids += o.getString("Follower_Uid");
                            uids.add(o.getLong("Follower_Uid"));
                            if (i < arr.length() - 1)
                                ids += ",";
                        }

                        if (arr.length() > 0) {
                            // Moves the cursor to this page's last follower, so the next loadData
                            // call asks for the page after it.
                            start_qid = arr.getJSONObject(arr.length() - 1).getString("Follower_Uid");
                        }
                        if (!CommonUtility.isNull(ids)) {
                            params_.put("uids", ids);
                            UserGetTask task = new UserGetTask();
                            UserGetTask.UserGetRequest req = new UserGetTask.UserGetRequest();
                            req.uids = uids;
                            task.addListener(new NetTaskListener<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse>() {
                                @Override
                                public void onException(INetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse> task, Exception e) {
                                    // On a failed profile request, loading ends and the list is
                                    // marked empty with type 2. Rows already held in array stay
                                    // there.
                                    list_following_doctor.doComplete();
                                    list_following_doctor.setContextEmptyType(true, 2);
                                }

                                @Override
                                public void onComplete(INetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse> task, UserGetTask.UserGetResponse response) {
                                    list_following_doctor.doComplete();
                                    // A null response or one with no users marks the list empty
                                    // with type 1 and leaves the rows unchanged.
                                    if (response != null && response.Res.size() > 0) {
                                        ArrayList<UserWrapper> wrapper = new ArrayList<UserWrapper>();
                                        for (User u : response.Res) {
                                            UserWrapper wrap = new UserWrapper();
                                            wrap.User = u;
                                            wrap.Uid = u.Uid;
                                            wrapper.add(wrap);
                                        }
                                        doctorAdapter.setIsDoctor(false);
                                        // Appends this batch to the rows held so far and shows
                                        // them all.
                                        array.addAll(wrapper);
                                        // Copies every accumulated row into a new typed list, so
                                        // the adapter gets all pages at once and not only this
                                        // batch.
                                        ArrayList<UserWrapper> all = new ArrayList<UserWrapper>();
                                        for (Object o : array) {
                                            all.add((UserWrapper) o);
                                        }
                                        doctorAdapter.setDataProvider(all);
                                        doctorAdapter.notifyDataSetChanged();
                                        // Scrolling keeps requesting pages until an empty page
                                        // arrives. Pull-up and pull-down gestures stay off.
                                        list_following_doctor.setHasMoreData(true);
                                        list_following_doctor.setPullLoadEnabled(false);
                                        list_following_doctor.setPullRefreshEnabled(false);
                                        list_following_doctor.setContextEmptyType(false, 1);
                                    } else {
                                        list_following_doctor.setContextEmptyType(true, 1);
                                    }
                                }
                            });
                            task.setRequest(req);
                            // Hands the profile task to the activity through add.
                            add(task);
                        } else {
                            // A page without ids shows the empty text if nothing has been loaded
                            // yet. Otherwise it tells the list there are no more pages.
                            if (array.size() < 1) {
                                text_empty.setVisibility(View.VISIBLE);
                            } else {
                                list_following_doctor.setHasMoreData(false);
                            }
                            list_following_doctor.doComplete();
                        }
                    } else {
                        // A non-200 reply only shows a toast, and array and start_qid stay as they
                        // were.
                        CommonUtility.toast(activity, R.string.server_unavailable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }), isShowDialog, params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A failure in converting the row or reading User_Type is caught, so the tap opens
        // nothing.
        try {
            // The row's user, as JSON.
            JSONObject object = new JSONObject(JsonUtil.convert(doctorAdapter.getItem(position).User));
            // Both branches set Is_Follow to 1 before passing the JSON on. The "identity_key_1"
            // extra is the string "identity_key_1" for doctors and the boolean true otherwise.
            if (object.getInt("User_Type") == 2) {
                object.put("Is_Follow", 1);
                Intent intent = new Intent(activity, DoctorDetailActivity.class);
                intent.putExtra("identity_key", object.toString());
                intent.putExtra("identity_key_1", "identity_key_1");
                startActivity(intent);
            } else {
                object.put("Is_Follow", 1);
                Intent intent = new Intent(activity, QuestionDetailActivity.class);
                intent.putExtra("identity_key", object.toString());
                intent.putExtra("identity_key_1", true);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
