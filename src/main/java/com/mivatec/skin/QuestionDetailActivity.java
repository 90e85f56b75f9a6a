/*
 * Shows one patient question and the patient's profile header, or, when the boolean extra
 * "identity_key_1" is set, lists the questions of the user passed in "identity_key". onCreate
 * parses that JSON extra into the field user and, in question mode, into mAnsewer, which becomes
 * element 0 of the adapter's list. It then fills the header and asks the server whether the viewed
 * user is already followed. Network callbacks replace mAnsewer and refresh the list, while
 * mHandler switches the star icon. The chat, answer and follow-up bars are shown only when the
 * current doctor owns an answering or answered question, and a registered broadcast receiver can
 * swap in an updated answer and then closes the screen.
 */
package com.mivatec.skin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OActionSheet.OActionItem;
import cn.o.app.ui.OAlert;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.soltazo.common.utils.CacheCommon;
import com.mellatro.adapter.QuestionDetailAdapter;
import com.mivatec.skin.net.entity.Question;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.extra.QuestionAnswerExtra;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.FollowSetTask;
import com.mivatec.skin.net.QuestionGetListTask;
import com.mivatec.skin.net.QuestionGetTask;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.net.entity.Session;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.PersonDetailView;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens for pull-to-refresh events and handles every click in one onClick, which
 * tells views apart by id. The fields hold the parsed user and question, the request parameters
 * and the list that backs the adapter.
 */
public class QuestionDetailActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
    AnimationDrawable ad;
    public PullToRefreshListView list_question_detail;
    QuestionDetailAdapter adapter;
    HashMap<String, Object> params = new HashMap<>();
    ArrayList<QuestionAnswer> array = new ArrayList<>();
    ImageView img_loading;
    Button btn_load_more_question_detail;
    JSONObject question, user;
    TextView text_bingshi, text_patient_name, text_guominshi, text_job;
    LinearLayout ll_buliang_guominshi, ll_yaowuguomin, ll_bingshi;
    OImageView img_patient_icon;
    Long start_qid;
    LinearLayout footView, mChat, mAnswer, mSuifang;
    private User mUser;
    private boolean isViewProfile;
    private PersonDetailView mPersonDetail;
    private Button mGuanzhu;
    private User mUesr;
    private QuestionAnswer mAnsewer;

    /**
     * Setup order matters here: the header views must be found before loadUserInfo runs, and array
     * must hold the question before the adapter is given it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_item_detail);
        init();
        setNavRightBtnDrawable(R.drawable.share);
        setNavRightLeftBtnDrawable(R.drawable.info_star);
        // When this extra is true, "identity_key" holds a user object; otherwise it holds a
        // question object with an embedded Patient_User.
        isViewProfile = getIntent().getBooleanExtra("identity_key_1", false);
        mSuifang = findViewById(R.id.chat_suifang, LinearLayout.class);
        mSuifang.setOnClickListener(this);
        // -----------------------------问题详情----------------------------------
        list_question_detail = (PullToRefreshListView) findViewById(R.id.list_question_detail);
        list_question_detail.setOnRefreshListener(this);
        list_question_detail.setPullLoadEnabled(false);
        list_question_detail.setPullRefreshEnabled(false);
        list_question_detail.setScrollLoadEnabled(false);
        // The header is inflated without a parent and added to the list view, so it scrolls
        // together with the answers.
        View headView = LayoutInflater.from(activity).inflate(R.layout.view_question_detail_head, null);
        // The header opens the patient's home page only in question mode, because mUesr is set
        // only from the question's Patient_User.
        headView.findViewById(R.id.person_detail_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUesr != null)
                    CommonUtility.toPersonHomeActivity(activity, mUesr);
            }
        });
        mGuanzhu = (Button) headView.findViewById(R.id.guanzhu);
        mGuanzhu.setOnClickListener(this);
        mChat = (LinearLayout) findViewById(R.id.chat);
        mAnswer = (LinearLayout) findViewById(R.id.answer);
        mChat.setOnClickListener(this);
        mAnswer.setOnClickListener(this);
        mPersonDetail = (PersonDetailView) headView.findViewById(R.id.person_detail_head);

        // The footer holds the loading image and the load-more button; onCreate looks up both, but
        // the footer itself is not added to the list here.
        footView = (LinearLayout) LayoutInflater.from(activity).inflate(
                R.layout.view_search_more_question_detail, null);

        list_question_detail.getListView().addHeaderView(headView);

        img_loading = (ImageView) footView.findViewById(R.id.img_loading);
        btn_load_more_question_detail = (Button) footView.findViewById(R.id.btn_load_more_question_detail);
        ll_buliang_guominshi = (LinearLayout) headView.findViewById(R.id.ll_buliang_guominshi);

        // 配置加载数据参数
        params.put("api", "Question.GetList");
        // These parameters are kept in the field and reused by loadData in profile mode, where
        // they are sent as a Question.GetList request for the uid added below.
        params.put("pageSize", Constant.pageSize);
        params.put("token", GlobalSettings.sToken);
        // Parsing failures are caught below, which leaves user or question null; later steps that
        // read user.getString would then throw.
        try {
            if (isViewProfile) {
                user = new JSONObject(getIntent().getStringExtra("identity_key"));
                setNavTitle(user.getString("Name"));
            } else {
                setNavTitle("问题详情");
                question = new JSONObject(getIntent().getStringExtra("identity_key"));
                mAnsewer = JsonUtil.convertFromObject(question, QuestionAnswer.class);
                user = question.getJSONObject("Patient_User");
                mUesr = JsonUtil.convertFromObject(user, User.class);
            }
            // In both modes the uid comes from the user object, which is the passed user in
            // profile mode and the question's patient in question mode.
            params.put("uid", user.getString("Uid"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // In question mode the question becomes element 0 of the list, which is the slot loadData
        // later overwrites. In profile mode question stays null, so the list starts empty.
        if (!CommonUtility.isNull(question)) {
            array.add(mAnsewer);
        } else {
            // performClick runs whatever click listener the load-more button has and returns false
            // when none is attached.
            btn_load_more_question_detail.performClick();
        }
        // 填充数据集
        adapter = new QuestionDetailAdapter();
        // The adapter gets mHandler so it can post the what codes handled below, for example code
        // 0, which shows the chat and answer bars.
        adapter.setHandler(mHandler);
        adapter.setActivity(this);
        adapter.setDataProvider(array);
        list_question_detail.setAdapter(adapter);
        list_question_detail.getListView().setDescendantFocusability(
                ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        text_job = (TextView) headView.findViewById(R.id.text_job);
        text_guominshi = (TextView) headView
                .findViewById(R.id.text_guominshi);
        text_bingshi = (TextView) headView.findViewById(R.id.text_bingshi);

        img_patient_icon = (OImageView) headView
                .findViewById(R.id.img_patient_icon);

        text_patient_name = (TextView) headView
                .findViewById(R.id.text_patient_name);

        ll_yaowuguomin = (LinearLayout) headView
                .findViewById(R.id.ll_yaowuguomin);
        ll_bingshi = (LinearLayout) headView.findViewById(R.id.ll_bingshi);

        loadUserInfo();
        try {
            // The follow check runs only when someone is logged in and the viewed user is someone
            // else. A non-empty "Res" array in the reply means the viewed user is already
            // followed, so the button offers to cancel.
            if (!CommonUtility.isNull(GlobalSettings.sUser) && (GlobalSettings.sUser.Uid != user.getInt("Uid"))) {
                RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                    @Override
                    public void callback(Object result) {
                        if (CommonUtility.isNull(result))
                            return;
                        JSONObject object = (JSONObject) result;
                        if (CommonUtility.response200(object)) {
                            try {
                                JSONArray array2 = object.getJSONArray("Res");
                                if(array2.length() > 0) {
                                    mGuanzhu.setText("取消关注");
                                } else {
                                    mGuanzhu.setText("关注");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }), false, CommonUtility.params(new String[]{"api", "uids", "token"}, new String[]{"Follow.Check", user.getString("Uid"), GlobalSettings.sToken}));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The receiver is registered here and unregistered in onDestroy; any broadcast with this
        // action closes the screen.
        IntentFilter intent = new IntentFilter("com.mivatec.skin.commnet.receiver");
        // From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intent);
        }
        // Only question mode fetches fresh question data, because mAnsewer stays null in profile
        // mode.
        if(mAnsewer != null)
            getQuestionAnswer();
        // The star is set from the data passed in, before the server reply arrives, and is set
        // again when the reply comes in.
        setCollect();
    }

    /**
     * Is_Follow 1 means the question is already collected. Code 2 shows the filled star and code 1
     * the empty one, and both run later on the main thread through mHandler.
     */
    private void setCollect() {
        if (mAnsewer != null && mAnsewer.Is_Follow == 1) {
            mHandler.sendEmptyMessage(2);
        } else {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * The message codes are 0, which shows both bars and refreshes the list, 1, which shows the
     * empty star, and 2, which shows the filled star. Any other code is ignored.
     */
    Handler mHandler = new Handler() {
        // 这个方法在主线程中运行
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mChat.setVisibility(View.VISIBLE);
                mAnswer.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                setNavRightLeftBtnDrawable(R.drawable.info_star);
            } else if (msg.what == 2) {
                setNavRightLeftBtnDrawable(R.drawable.info_stared);
            }
        };
    };
    
    /**
     * Fetches the current question by its Qid together with the app name, then uses the reply to
     * decide the bars and the star.
     */
    public void getQuestionAnswer(){
        QuestionGetTask task = new QuestionGetTask();
        QuestionGetTask.QuestionGetRequest req = new QuestionGetTask.QuestionGetRequest();
        req.qids = new ArrayList<Long>();
        req.qids.add(mAnsewer.Qid);
        req.token = GlobalSettings.sToken;
        req.appname = GlobalSettings.APP_NAME;
        task.setRequest(req);
        task.addListener(new NetTaskListener<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse>() {
            @Override
            public void onComplete(INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task, QuestionGetTask.QuestionGetResponse response) {
                // Only the first result is used. The adapter still shows element 0 of array, which
                // this assignment does not replace.
                if(response != null && response.Res.size() > 0) {
                    mAnsewer = response.Res.get(0);
                    adapter.notifyDataSetChanged();
                    // Reading the chat cache here fills chatData early; the answer menu reads it
                    // again anyway.
                    getSessionData(mAnsewer.Qid + "", mAnsewer.Patient_User.Uid);
                }
                // This runs even when the reply is empty, so the bars follow the mAnsewer that was
                // passed in.
                showChatandAnswer();
                setCollect();

            }

            @Override
            public void onException(INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task, Exception e) {
                // On a network error the bars are still set from the passed-in question, while the
                // star is left as onCreate set it.
                showChatandAnswer();
                e.printStackTrace();
            }
        });
        add(task);
    }

    /**
     * Compares the answering doctor's uid with the logged-in uid as strings, so a Long and a
     * number of another type compare by their decimal text. Only that doctor sees the bars.
     */
    private void showChatandAnswer() {
        // Status STATUS_ANSWERING shows chat and answer, and STATUS_ANSWERED shows only the
        // follow-up chat. Any other status hides all three.
        if((mAnsewer.Doctor_User.Uid + "").equals(GlobalSettings.sUid + ""))  {
            if(mAnsewer.Question.Status == Question.STATUS_ANSWERING) {
                mChat.setVisibility(View.VISIBLE);
                mAnswer.setVisibility(View.VISIBLE);
            } else {
                mChat.setVisibility(View.GONE);
                mAnswer.setVisibility(View.GONE);
            }
            if(mAnsewer.Question.Status == Question.STATUS_ANSWERED) {
                mSuifang.setVisibility(View.VISIBLE);
            } else {
                mSuifang.setVisibility(View.GONE);
            }
        } else {
            // When another user is viewing, mSuifang is not changed here and keeps whatever
            // visibility the layout gave it.
            mChat.setVisibility(View.GONE);
            mAnswer.setVisibility(View.GONE);
        }
    }

    // 重新加载当前问题；查看用户资料时，按 onCreate 配好的参数列出该用户的问题
    public void loadData() {
        if (isViewProfile) {
            RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                @Override
                public void callback(Object result) {
                    try {
                        QuestionGetListTask.QuestionList list = JsonUtil.convertFromObject(((JSONObject) result).getJSONObject("Res"), QuestionGetListTask.QuestionList.class);
                        // The list is cleared before the new questions are added, so a repeated
                        // resume never duplicates entries.
                        array.clear();
                        array.addAll(list.Questions);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }), false, params);
            return;
        }
        // Question mode needs mAnsewer to be set, because its Qid is read here on every resume.
        QuestionGetTask task = new QuestionGetTask();
        QuestionGetTask.QuestionGetRequest req = new QuestionGetTask.QuestionGetRequest();
        req.token = GlobalSettings.sToken;
        ArrayList<Long> qids = new ArrayList<>();
        qids.add(mAnsewer.Qid);
        req.qids = qids;
        task.addListener(new NetTaskListener<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse>() {
            @Override
            public void onComplete(INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task, QuestionGetTask.QuestionGetResponse response) {
                // Unlike getQuestionAnswer, this path also requires ResultCode 200 and a non-null
                // Res before using the reply.
                if(response != null && response.ResultCode == 200 && response.Res != null && response.Res.size() > 0) {
                    mAnsewer = response.Res.get(0);
                    // set(0) relies on onCreate having put the question at index 0; with an empty
                    // list this call would throw.
                    array.set(0, mAnsewer);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onException(INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task, Exception e) {

            }
        });
        task.setRequest(req);
        add(task);
    }

    /**
     * Because data is reloaded on each resume, changes made on screens opened from here show up
     * when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * New intents are ignored, so the screen keeps showing the question or user it was created
     * with.
     */
    @Override
    protected void onNewIntent(Intent intent) {

    }

    // 加载用户信息，方法
    void loadUserInfo() {
        // Any exception ends the remaining steps without notice, which can leave the header only
        // partly filled.
        try {
            mUser = JsonUtil.convertFromObject(user, User.class);
            // The name text is set only when the viewed user is the logged-in user; otherwise it
            // keeps the layout's text.
            if (mUser.Uid == GlobalSettings.sUid) {
                text_patient_name.setText(user.getString("Name"));
            }
            // The full-size picture URL is built as the Pic value plus "_src.jpg".
            mPersonDetail.setMessage(mUser, mBitmapUtils, "http://img.example/mfpic/" + mUser.Pic + "_src.jpg");
            if (CommonUtility.isNull(user.optString("Job"))) {
                text_job.setVisibility(View.GONE);
            } else
                text_job.setText(user.optString("Job"));
            // Allergens and medical history are JSON arrays joined with commas; a missing key
            // gives an empty string, which hides that row.
            String guominshi = user.has("DrugAllergen") ? CommonUtility.convertJSONArray2String(
                    user.getJSONArray("DrugAllergen"), ",") : "";
            if (CommonUtility.isNull(guominshi)) {
                ll_yaowuguomin.setVisibility(View.GONE);
            } else
                text_guominshi.setText(guominshi);

            String bingshi = user.has("MedicalHistory") ? CommonUtility.convertJSONArray2String(
                    user.getJSONArray("MedicalHistory"), ",") : "";
            if (CommonUtility.isNull(bingshi)) {
                ll_bingshi.setVisibility(View.GONE);
            } else
                text_bingshi.setText(bingshi);

            // When both the allergy row and the history row are hidden, the whole block around
            // them is hidden too.
            if (ll_yaowuguomin.getVisibility() != View.VISIBLE && ll_bingshi.getVisibility() != View.VISIBLE) {
                ll_buliang_guominshi.setVisibility(View.GONE);
            }
            img_patient_icon.setVisibility(View.VISIBLE);
            // Sex is passed along with the thumbnail URL; it is read as an int, so a missing key
            // throws and skips this image.
            CommonUtility.displayHeadImage(img_patient_icon, mBitmapUtils, "http://img.example/mfpic/" + user.getString("Pic") + Constant.IMG_TH, getResources(),user.getInt("Sex"));
            	} catch (Exception e) {

		}
    }

    /**
     * onCreate turns off pull, scroll and load-more, so these callbacks are not expected to do
     * anything.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * Unregistering here pairs with the registration in onCreate; super.onDestroy runs first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtility.unRegisteReciver(activity, receiver);
    }

    /**
     * super.onClick runs first, so the base activity handles its own views before the ids below
     * are checked.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewID = view.getId();
        // Follows or unfollows the viewed patient. The direction comes from the button text, where
        // "取消关注" means the patient is already followed.
        if (viewID == R.id.guanzhu) {
            // 关注患者 uids
            TextView tv = (TextView) view;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("api", "Follow.Set");
            params.put("token", GlobalSettings.sToken);
            // isGuanzhu is captured before the request so the callback flips the label from the
            // state at click time, even if the label changes while the request is in flight.
            final boolean isGuanzhu = tv.getText().toString().equals("取消关注");
            try {
                params.put("uids", user.getString("Uid"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            FollowSetTask task = new FollowSetTask();
            FollowSetTask.FollowSetRequest req = new FollowSetTask.FollowSetRequest();
            // "add" follows the patient and "cancle" unfollows; the uid list holds only the viewed
            // user.
            if (!isGuanzhu) {
                req.method = "add";
            } else {
                req.method = "cancle";
            }
            req.token = GlobalSettings.sToken;
            try {
                ArrayList<Long> uids = new ArrayList<Long>();
                uids.add(user.getLong("Uid"));
                req.uids = uids;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            task.setRequest(req);
            task.addListener(new NetTaskListener<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse>() {
                @Override
                public void onComplete(INetTask<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse> task, FollowSetTask.FollowSetResponse response) {
                    if(CommonUtility.isNull(response))
                        return;
                    // The label changes only on ResultCode 200. The same success text is shown for
                    // both directions.
                    if(response.ResultCode == 200) {
                        CommonUtility.toast(activity, "关注患者成功");
                        if (!isGuanzhu) {
                            mGuanzhu.setText("取消关注");
                        } else {
                            mGuanzhu.setText("关注");
                        }
                    } else {
                        CommonUtility.toast(activity, "关注失败");
                    }
                }

                @Override
                public void onException(INetTask<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse> task, Exception e) {

                }
            });
            add(task);
        } else if (viewID == R.id.btn_load_more_question_detail) {
            // The button is made unclickable and greyed out before loading, so repeated taps do
            // not start parallel loads; nothing in this class turns it back on.
            view.setClickable(false);
            btn_load_more_question_detail.setTextColor(Color.GRAY);
            loadData();
        } else if (viewID == R.id.chat || viewID == R.id.chat_suifang) {
            // The chat screen gets the patient's name, uid and picture along with the question id;
            // both the chat bar and the follow-up bar open it.
            Intent intent = new Intent(getContext(), ChatActivityVer205.class);
            Bundle bundle = new Bundle();
            bundle.putString("name", mAnsewer.Patient_User.Name);
            bundle.putString("qid", mAnsewer.Question.Qid + "");
            bundle.putString("IS_RSAcceptMSG", "1");
            bundle.putString("uid", mAnsewer.Patient_User.Uid + "");
            bundle.putString("patientPic", mAnsewer.Patient_User.Pic);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (viewID == R.id.answer) {
            // Without a logged-in user, the login screen opens instead of the menu.
            if (!CommonUtility.isNull(GlobalSettings.sUser)) {
                OActionSheet<OActionItem> actionSheet = new OActionSheet<OActionItem>(this);
                ArrayList<OActionSheet.OActionItem> dataProvider = new ArrayList<>();
                OActionItem item = new OActionItem();
                item.setText("创建解答");
                dataProvider.add(item);
                // The second option appears only when the local chat cache holds type-1 messages
                // for this question; the same call refills chatData for the position 1 handler.
                if(getSessionData("" + mAnsewer.Qid, mAnsewer.Patient_User.Uid)) {
                    item = new OActionItem();
                    item.setText("以会话内容作为解答意见");
                    dataProvider.add(item);
                }
                actionSheet.setDataProvider(dataProvider);
                actionSheet.show(false, false);
                actionSheet.setOnActionItemClickListener(new OActionSheet.OnActionItemClickListener<OActionItem>() {
                    @Override
                    public void onItemClick(OActionSheet<OActionItem> sheet, View v, int position, OActionItem dataItem) {
                        // Position 0 opens the treatment plan editor with the whole question as
                        // JSON. Position 1 exists only when the second option was added.
                        if(position == 0) {
                            Intent intent = new Intent(activity, ZhiliaofanganActivity.class);
                            try {
                                intent.putExtra("identity_key", JsonUtil.convert(mAnsewer));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if(position == 1) {
                            // chatData was just filled by getSessionData above, so it is not null
                            // when this option shows.
                            getDataIsok(chatData, mAnsewer.Qid);
                        }
                    }
                });
            } else {
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        } else if (viewID == R.id.text_right) {
            // text_right and text_right_left are the two nav bar buttons, set in onCreate to the
            // share and star icons.
            share();
        } else if (viewID == R.id.text_right_left) {
            collection();
        }
    }
    /**
     * Chat messages found for the current question; they are rebuilt only when a cache entry
     * exists.
     */
    ArrayList<Session> chatData;
    /**
     * A uid of 0 counts as no patient and returns false without touching the cache.
     */
    private boolean getSessionData(String qid, Long uid) {
        if(uid != 0)  {
            return getDBDataByQid(qid, uid);
        } else {
            return false;
        }
    }

    /**
     * Returns true when the cached chat with this patient holds at least one type-1 message for
     * the given question id, and collects those messages in chatData.
     */
    private boolean getDBDataByQid(String qid, long uid) {
        // The cache key is the patient uid followed directly by the logged-in uid, so uid 12 and
        // sUid 34 give "1234".
        ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity", "" + uid + GlobalSettings.sUid);
        if(caches.size() > 0) {
            String datas = caches.get(0).data;
            JSONArray arrays;
            try {
                arrays = new JSONArray(datas);
                ArrayList<Object> countData = new ArrayList<>();
                CommonUtility.putAll(countData, arrays, true);
                Session session = null;
                chatData = new ArrayList<>();
                // An empty cached array returns false with chatData already reset to an empty
                // list.
                if (countData == null || countData.isEmpty())
                    return false;
                if (countData != null && !countData.isEmpty()) {
                    for (Object item : countData) {
                        JSONObject object = (JSONObject) item;
                        // Entries that have "usertype" must come from the logged-in user and carry
                        // a usertype other than 3001, 3002, 3004 or 3999. Entries without it but
                        // with "Uid" are checked only for type and question id.
                        if (object.has("usertype")) {
                            try {
                                int dataCode = Integer.valueOf(object.getString("usertype"));
                                // GlobalSettings.sUser is read here without a null check;
                                // getSessionData is reached from code paths where it has been set.
                                if (object.getInt("Uid") == GlobalSettings.sUser.Uid && dataCode != 3004 && dataCode != 3999 && dataCode != 3001 && dataCode != 3002)
                                    if (object.has("type") && object.getInt("type") == 1) {
                                        session = JsonUtil.convert(object.toString(), Session.class);
                                        if (session.Qid == Long.valueOf(qid))
                                            chatData.add(session);
                                    }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (object.has("Uid")) {
                            // A message is kept when its "type" is 1 and its Qid equals the
                            // requested one; any parse error skips just that entry.
                            try {
                                if (object.has("type") && object.getInt("type") == 1) {
                                    session = JsonUtil.convert(object.toString(), Session.class);
                                    if (session.Qid == Long.valueOf(qid))
                                        chatData.add(session);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The method returns true only when at least one message passed the filters.
                    if(!chatData.isEmpty())
                        return true;
                    else
                        return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is also reached when there is no cache entry or the stored text is not a JSON
        // array. In that case chatData keeps its earlier contents.
        return false;
    }

    /**
     * Joins the Content of every message and requires at least 30 characters. For example, three
     * messages of 12 characters give 36 and open the dialog, while 25 characters show the toast.
     */
    private void getDataIsok(ArrayList<Session> chatData2, long qid) {
        StringBuffer data = new StringBuffer();
        for(Session item : chatData2) {
            data.append(item.Content);
        }
        // Length counts UTF-16 chars, so 30 Chinese characters meet the limit just as 30 Latin
        // letters do.
        if(data.length() >= 30) {
            showCancleDialog(chatData2, qid);
        } else {
            toast("问诊内容过于简单");
        }
    }

    /**
     * Asks for confirmation before the chat is used as the answer; only the confirm button
     * continues.
     */
    private void showCancleDialog(final ArrayList<Session> data, final long qid) {
        OAlert alert = new OAlert(this);
        alert.setOK("确认");
        alert.setCancel("取消");
        alert.setTitle("请确保您的问诊内容详尽，患者可以获取到足够的之间建议");
        alert.show();
        alert.setListener(new OAlert.OAlertListener() {
            @Override
            public boolean onOK(OAlert alert) {
                gotoChoseDataActivity(data, qid);
                return false;
            }

            @Override
            public boolean onCancel(OAlert alert) {
                return false;
            }
        });

    }

    /**
     * The messages are serialized to a string by SceneList2String, which can throw IOException. In
     * that case the screen is not opened.
     */
    private void gotoChoseDataActivity(ArrayList<Session> chatData, long qid) {
        Intent intent = new Intent();
        intent.setClass(this, ChatZhiliaoChoseResultActivity.class);
        try {
            // The question id goes out as a string under the key "qids", and the messages go out
            // under "data".
            intent.putExtra("data", GlobalSettings.SceneList2String(chatData));
            intent.putExtra("qids", qid + "");
            startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sharing requires a logged-in user. It sends the question's page URL and its Content text,
     * and any exception while reading the question is caught.
     */
    private void share() {
        if(!CommonUtility.isNull(GlobalSettings.sUser)) {
            try {
                // The URL is built from Question.Qid, so a null Question throws and is caught
                // below.
                String url = "http://share.example/WeChat/MenuData/questionInfo/qid/" + mAnsewer.Question.Qid;
                StringBuilder sbBuweiZhengzhuang = new StringBuilder();
                StringBuilder sb = new StringBuilder();
                for (String str : mAnsewer.Question.Part) {
                    sb.append(str).append(",");
                }
                if (sb.length() > 1) {
                    sbBuweiZhengzhuang.append(sb.replace(sb.length() - 1, sb.length(), ",").toString());
                }

                StringBuilder sbs = new StringBuilder();
                for (String str : mAnsewer.Question.Symptom) {
                    sbs.append(str).append(",");
                }
                String symptom = "";
                if (sbs.length() > 1) {
                    symptom = sbs.replace(sbs.length() - 1, sbs.length(), ",").toString();
                }
                if (sb.length() > 1) {
                    sbBuweiZhengzhuang.append("  |  ").append(symptom);
                }
                ShareUtil.share(getContext(), url, mAnsewer.Question.Content, "", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    /**
     * 收藏问题
     */
    private void collection() {
        // Collecting needs both a user and a token; either one missing sends the user to login.
        if(CommonUtility.isNull(GlobalSettings.sUser) || GlobalSettings.sToken == null) {
            startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        if (mAnsewer == null)
            return;
        FollowSetTask task = new FollowSetTask();
        FollowSetTask.FollowSetRequest req = new FollowSetTask.FollowSetRequest();
        task.setRequest(req);
        ArrayList<Long> qids = new ArrayList<Long>();
        qids.add(mAnsewer.Qid);
        // The current state is captured once, so the toast, the local flip and the broadcast all
        // agree even if Is_Follow changes before the reply.
        final boolean isGuanzhu = mAnsewer.Is_Follow == 1;
        req.qids = qids;
        req.token = GlobalSettings.sToken;
        // Is_Follow 1 cancels the collection and any other value adds it.
        req.method = mAnsewer.Is_Follow == 1 ? "cancle" : "add";
        task.addListener(new NetTaskListener<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse>() {
            @Override
            public void onComplete(INetTask<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse> task, FollowSetTask.FollowSetResponse response) {
                if(CommonUtility.isNull(response))
                    return;
                if(response.ResultCode == 200) {
                    // On ResultCode 200 the local flag flips and setCollect redraws the star.
                    // Other result codes change nothing and show no message.
                    CommonUtility.toast(activity, isGuanzhu ? "取消收藏成功" : "收藏问题成功");
                    if(isGuanzhu) {
                        mAnsewer.Is_Follow = 0;
                    } else {
                        mAnsewer.Is_Follow = 1;
                    }
                    setCollect();
                    try {
                        // The broadcast carries the updated question as JSON so other screens can
                        // update their copy.
                        JSONObject json = JsonUtil.convertToObject(mAnsewer);
                        json.put("Is_Follow", isGuanzhu ?  0 : 1);
                        int guanzhuNum = json.getInt("FollowerCount");
                        // FollowerCount moves by one in the matching direction, for example 5
                        // becomes 6 on add and 4 on cancel.
                        json.put("FollowerCount", isGuanzhu ?  guanzhuNum - 1 : guanzhuNum + 1);
                        Intent data = new Intent("com.mivatec.skin.question.receiver");
                        data.putExtra("identity_key", json.toString());
                        activity.sendBroadcast(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onException(INetTask<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse> task, Exception e) {
                // Only network exceptions give user feedback here; a non-200 reply does not.
                CommonUtility.toast(getContext(), R.string.network_invalid);
            }
        });
        add(task);
    }
    /**
     * Swaps the broadcast QuestionAnswer in for the list entry with the same Qid, then closes the
     * activity.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                QuestionAnswerExtra extra = new QuestionAnswerExtra();
                extra.getFrom(intent);
                QuestionAnswer answer = extra.getQuestionAnswer();
                // size is read once, so the loop runs over the original count while the matching
                // entry is moved to the end of the list.
                int size = array.size();
                for(int i = 0; i < size; i++) {
                    QuestionAnswer item = array.get(i);
                    // Qid is compared with ==, and a match removes the old entry and appends the
                    // broadcast answer in its place.
                    if(item.Qid == answer.Qid) {
                        array.remove(i);
                        array.add(answer);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // finish runs after the try block, so the screen closes even when reading the extra
            // fails.
            finish();
        }
    };

}
