/*
 * Shows one patient's record screen: a header built from the patient JSON passed in the launching
 * intent, and a paged, scroll-loaded list of that patient's questions with their answers. The
 * question list is fetched page by page through MRQuestionGetListTask, using start_qid as a
 * cursor. Results are appended to the shared array that BingliDetailAdapter renders. A menu, an
 * add button and per-row buttons open editing and sharing screens. A successful result code, or a
 * broadcast carrying an updated question, brings the list back in line with the server.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OImageView;
import cn.o.app.ui.photo.PhotoActivity;
import cn.o.app.ui.photo.PhotoExtra;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.connection.ConnectionCommon;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.widget.pop.ActionItem;
import com.soltazo.common.widget.pop.TitlePopup;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.extra.QuestionAnswerExtra;
import com.mivatec.skin.net.MRQuestionGetListTask;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BingliDetailActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Pull-to-refresh wrapper; refresh and load-more callbacks from it arrive in
     * onPullDownToRefresh and onPullUpToLoadMore.
     */
    public PullToRefreshListView list_question_detail;

    /**
     * Paging cursor: 0 means first page, otherwise the Qid of the last item already loaded.
     */
    int start_qid;
    String qid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the adapter must exist before doPullRefreshing, since the refresh
        // handler calls adapter.notifyUpdate, and the header views must be found before
        // loadUserInfo reads them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        init();

        setNavTitle("病历");
        setNavRightBtn("操作");
        try {
            // The intent extra is a JSON string whose "User" object is the patient; if parsing
            // fails, patient stays null and later reads fail inside their own try blocks.
            patient = new JSONObject(this.getIntent().getStringExtra("identity_key")).getJSONObject("User");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        View headView = LayoutInflater.from(this).inflate(R.layout.view_question_detail_head, null);

        list_question_detail = (PullToRefreshListView) findViewById(R.id.list_question_detail);
        list_question_detail.setOnRefreshListener(this);
        // Manual pull gestures are off; more pages are fetched only by scrolling to the end.
        list_question_detail.setPullLoadEnabled(false);
        list_question_detail.setPullRefreshEnabled(false);
        list_question_detail.setScrollLoadEnabled(true);

        // The request defaults to the signed-in user's uid and is switched to the patient's Uid
        // just below when that value parses as a long.
        mRequest.uid = GlobalSettings.sUid;
        mRequest.pageSize = Constant.pageSize;
        mRequest.token = GlobalSettings.sToken;
        try {
            mRequest.uid = Long.parseLong(patient.getString("Uid"));
        } catch (Exception e) {
        }

        // The header is added before setAdapter, as ListView requires on older Android versions.
        list_question_detail.getListView().addHeaderView(headView);

        adapter = new BingliDetailAdapter(this, array);
        list_question_detail.setAdapter(adapter);

        text_job = (TextView) headView.findViewById(R.id.text_job);
        text_guominshi = (TextView) headView.findViewById(R.id.text_guominshi);
        text_bingshi = (TextView) headView.findViewById(R.id.text_bingshi);
        ll_yaowuguomin = (LinearLayout) headView.findViewById(R.id.ll_yaowuguomin);
        ll_bingshi = (LinearLayout) headView.findViewById(R.id.ll_bingshi);
        ll_buliang_guominshi = (LinearLayout) findViewById(R.id.ll_buliang_guominshi);
        img_patient_icon = (OImageView) headView.findViewById(R.id.img_patient_icon);
        text_patient_name = (TextView) headView.findViewById(R.id.text_patient_name);
        ((TextView) headView.findViewById(R.id.text_new_question)).setText("新增病案");

        ll_add_question = (LinearLayout) findViewById(R.id.ll_add_question);
        ll_add_question.setVisibility(View.VISIBLE);

        // Starts the first load through the refresh path, which resets the cursor and clears the
        // list.
        list_question_detail.doPullRefreshing(true);
        loadUserInfo();

        IntentFilter filter = new IntentFilter("com.mivatec.skin.commnet.receiver");
        // Listens for updated question broadcasts; the matching unregister is in onDestroy.
        registerReceiver(receiver, filter);
    }

    /**
     * One request object is reused for every page; only startQid changes between calls.
     */
    MRQuestionGetListTask.MRQuestionGetListRequest mRequest = new MRQuestionGetListTask.MRQuestionGetListRequest();
    /**
     * Backing list shared with the adapter; it holds JSONObject items, each with "Question" and
     * "Answer" objects and a "Qid".
     */
    ArrayList<Object> array = new ArrayList<Object>();
    BingliDetailAdapter adapter;
    JSONObject patient;

    /**
     * Fetches one page starting after start_qid and appends it; isShowDialog is not read.
     */
    public void loadData(boolean isShowDialog) {
        mRequest.startQid = start_qid;

        MRQuestionGetListTask task = new MRQuestionGetListTask();
        task.setRequest(mRequest);
        task.addListener(new NetTaskListener<MRQuestionGetListTask.MRQuestionGetListRequest, MRQuestionGetListTask.MRQuestionGetListResponse>() {

            @Override
            public void onException(INetTask<MRQuestionGetListTask.MRQuestionGetListRequest, MRQuestionGetListTask.MRQuestionGetListResponse> task, Exception e) {
                // Ends the widget's loading state even on failure so it can be triggered again.
                list_question_detail.doComplete();
            }

            @Override
            public void onComplete(INetTask<MRQuestionGetListTask.MRQuestionGetListRequest, MRQuestionGetListTask.MRQuestionGetListResponse> task, MRQuestionGetListTask.MRQuestionGetListResponse response) {
                list_question_detail.doComplete();
                // Any code other than 200 counts as a server failure and shows the empty state.
                if (response.ResultCode != 200) {
                    toast(R.string.server_unavailable);
                    list_question_detail.setContextEmptyType(true, 2);
                } else {
                    try {
                        JSONArray jsonQuestions = new JSONArray(JsonUtil.convert(response.Res.Questions));
                        // An empty page marks the end of data, so scroll loading stops asking for
                        // more.
                        if (jsonQuestions.length() > 0) {
                            CommonUtility.putAll(array, jsonQuestions, true);
                            list_question_detail.setHasMoreData(true);
                        } else {
                            list_question_detail.setHasMoreData(false);
                        }
                        // The next page starts after the last loaded question
                        if (array.size() > 0) {
                            // For example, if the last row now has Qid 57, the next load sends
                            // startQid 57.
                            start_qid = ((JSONObject) array.get(array.size() - 1)).getInt("Qid");
                        }
                        adapter.notifyUpdate();

                        // The empty-state view tracks the whole list, not just this page.
                        if (array.size() < 1) {
                            list_question_detail.setContextEmptyType(true, 2);
                        } else {
                            list_question_detail.setContextEmptyType(false, 2);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Hands the task to the base activity to run.
        add(task);
    }

    TextView text_job;
    TextView text_guominshi;
    TextView text_bingshi;
    LinearLayout ll_yaowuguomin;
    LinearLayout ll_bingshi;
    LinearLayout ll_buliang_guominshi;
    OImageView img_patient_icon;
    TextView text_patient_name;
    LinearLayout ll_add_question;

    /**
     * Fills the header from the patient JSON; everything is in one try, so a missing key such as
     * "Job" skips all later header fields.
     */
    void loadUserInfo() {
        try {

            text_job.setText(patient.getString("Job"));

            StringBuilder sb = new StringBuilder();
            sb.append(CommonUtility.sex.get(patient.getInt("Sex"))).append("，").append(CommonUtility.getAgeByBirthday(patient.getString("Birth"))).append("岁");
            String guominshi = CommonUtility.convertJSONArray2String(patient.getJSONArray("DrugAllergen"), ",");
            // Each section is hidden when its joined list text is empty.
            if (!CommonUtility.isNull(guominshi)) {
                text_guominshi.setText(guominshi);
            } else {
                ll_yaowuguomin.setVisibility(View.GONE);
            }

            String bingshi = CommonUtility.convertJSONArray2String(patient.getJSONArray("MedicalHistory"), ",");
            if (!CommonUtility.isNull(bingshi)) {
                text_bingshi.setText(bingshi);
            } else {
                ll_bingshi.setVisibility(View.GONE);
            }

            // The enclosing block stays only while at least one of its two sections is still
            // visible.
            if (ll_yaowuguomin.getVisibility() == View.VISIBLE || ll_bingshi.getVisibility() == View.VISIBLE) {
                ll_buliang_guominshi.setVisibility(View.VISIBLE);
            } else {
                ll_buliang_guominshi.setVisibility(View.GONE);
            }

            // Photo and name are shown only to a doctor, or when the patient is the signed-in
            // user.
            if (CommonUtility.isDoctor() || patient.getInt("Uid") == GlobalSettings.sUid) {
                img_patient_icon.setVisibility(View.VISIBLE);
                CommonUtility.displayHeadImage(img_patient_icon, mBitmapUtils, "http://www.skinclinic.example/mfpic/" + patient.getString("Pic") + Constant.IMG_TH, getContext().getResources(),
                        patient.getInt("Sex"));
                text_patient_name.setText(patient.getString("Name"));
                text_patient_name.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        start_qid = 0;
        array.clear();
        adapter.notifyUpdate();
        loadData(false);

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadData(false);

    }

    TitlePopup titlePopup;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        case R.id.text_right:
            // The popup menu is built once on first tap and reused afterwards.
            if (CommonUtility.isNull(titlePopup)) {
                titlePopup = new TitlePopup(this, CommonUtility.dip2px(this, 140.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
                titlePopup.addAction(new ActionItem(this, "编辑病例"));
                titlePopup.addAction(new ActionItem(this, "分享至微信好友"));
                titlePopup.addAction(new ActionItem(this, "创建患者账号"));
                titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

                    @Override
                    public void onItemClick(ActionItem item, int position) {
                        // Positions follow the order in which the three actions were added above.
                        switch (position) {
                        case 0:
                            Intent intent = new Intent(getContext(), CreateBingliActivity.class);
                            // The editor gets the same patient JSON text this screen received.
                            intent.putExtra("identity_key", patient.toString());
                            startActivity(intent);
                            break;
                        case 1:
                            try {
                                String url = "http://www.skinclinic.example/mf/Share_MR_QuestionList.aspx?Platform=android&mr_uid=" + patient.getString("Uid");
                                ShareWXUtils.getInstance(getContext()).share2WXWEB(url, patient.getString("Name"), "", false, R.drawable.ic_launcher, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            // Started even if reading the Uid fails; the intent then carries no
                            // identity_key.
                            intent = new Intent(getContext(), InvitePatientFromBingliActivity.class);
                            try {
                                intent.putExtra("identity_key", patient.getString("Uid"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                            break;
                        default:
                            break;
                        }
                    }
                });
            }
            titlePopup.show(v);
            break;
        case R.id.ll_add_question:
            Intent intent = new Intent(getContext(), CreateQuestionActivity.class);
            intent.putExtra("identity_key_bingli", true);
            try {
                intent.putExtra("identity_key", patient.getString("Uid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Request code 0; the result is handled in onActivityResult by result code alone.
            startActivityForResult(intent, 0);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the success code triggers a reload; requestCode is ignored, so results from row
        // buttons started through the adapter also reload the list.
        switch (resultCode) {
        case Constant.ACTIVITY_CREATE_BINGLI_SUCCESSFULLY:
            list_question_detail.doPullRefreshing(true);
            break;
        default:
            break;
        }
    }

    /**
     * Renders one question per row with its location/symptom text, optional diagnosis block and
     * thumbnails; the row buttons share one listener and read their data from view tags.
     */
    @SuppressLint("InflateParams")
    public static class BingliDetailAdapter extends BaseListAdapter {

        protected BitmapUtils mBitmapUtils;

        /**
         * Keeps its own bitmap loader for the row thumbnails.
         */
        public BingliDetailAdapter(Activity activity, ArrayList<Object> list) {
            super(activity, list);
            this.activity = activity;
            mBitmapUtils = new BitmapUtils(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are recycled, so every field below must be set on every bind, including
            // visibility.
            if (CommonUtility.isNull(convertView)) {
                convertView = inflater.inflate(R.layout.item_bingli_detail, null);
                viewHolder = new ViewHolder();

                viewHolder.text_content = (TextView) convertView.findViewById(R.id.text_content);
                viewHolder.text_buwei_zhengzhuang = (TextView) convertView.findViewById(R.id.text_buwei_zhengzhuang);
                viewHolder.ll_imgs = (LinearLayout) convertView.findViewById(R.id.ll_imgs);
                viewHolder.ll_result = (LinearLayout) convertView.findViewById(R.id.ll_result);
                viewHolder.ll_status = (RelativeLayout) convertView.findViewById(R.id.ll_status);
                viewHolder.text_jieda_result = (TextView) convertView.findViewById(R.id.text_jieda_result);
                viewHolder.text_bingzhengtuiduan = (TextView) convertView.findViewById(R.id.text_bingzhengtuiduan);
                viewHolder.text_zhiliaocuoshi = (TextView) convertView.findViewById(R.id.text_zhiliaocuoshi);
                viewHolder.btn_edit_bingan = (Button) convertView.findViewById(R.id.btn_edit_bingan);
                viewHolder.btn_edit_zhenduan = (Button) convertView.findViewById(R.id.btn_edit_zhenduan);
                viewHolder.hsv_imgs = (HorizontalScrollView) convertView.findViewById(R.id.hsv_imgs);

                // A single listener serves all rows; setTag below tells it which row's data to
                // use.
                viewHolder.btn_edit_bingan.setOnClickListener(listener);
                viewHolder.btn_edit_zhenduan.setOnClickListener(listener);

                CommonUtility.setViewHolderTag(convertView, viewHolder);
            } else {
                viewHolder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
            }
            try {
                JSONObject jsonItem = (JSONObject) getItem(position);
                JSONObject question = jsonItem.getJSONObject("Question");
                JSONObject answer = jsonItem.getJSONObject("Answer");

                viewHolder.text_content.setText(question.getString("Content"));

                // The case-editing button carries the question object; the diagnosis button
                // carries the whole item.
                viewHolder.btn_edit_bingan.setTag(question);
                viewHolder.btn_edit_zhenduan.setTag(jsonItem);

                StringBuilder sb = new StringBuilder();
                sb.append(CommonUtility.convertJSONArray2String(question.getJSONArray("Part"), ","));
                String zhengzhuang = CommonUtility.convertJSONArray2String(question.getJSONArray("Symptom"), ",");
                // The separator is added only when both parts have text; if Part joins to "a,b"
                // and Symptom to "c", the row reads "a,b | c", and with Part empty it reads just
                // "c".
                if (!CommonUtility.isNull(sb.toString().trim()) && !CommonUtility.isNull(zhengzhuang.trim())) {
                    sb.append(" | ");
                }
                sb.append(zhengzhuang);

                viewHolder.text_buwei_zhengzhuang.setText(sb.toString());

                String jieda_result = answer.getString("Malady");
                // An empty Malady marks a question without a diagnosis: the result and status
                // blocks are hidden.
                if (!CommonUtility.isNull(jieda_result)) {
                    viewHolder.ll_result.setVisibility(View.VISIBLE);
                    viewHolder.ll_status.setVisibility(View.VISIBLE);
                    viewHolder.text_jieda_result.setText(jieda_result);
                    viewHolder.text_bingzhengtuiduan.setText(answer.getString("Disease_Inference"));
                    viewHolder.btn_edit_zhenduan.setText("编辑诊断");

                    JSONArray treatments = answer.getJSONArray("Treatments");
                    StringBuilder sb_zhiliaocuoshi = new StringBuilder();
                    // One line per treatment, Drug and Advice joined by " | " only when both are
                    // non-empty, with no newline after the last line; for example Drug "X" with
                    // empty Advice gives "X".
                    for (int i = 0; i < treatments.length(); i++) {
                        JSONObject treat = treatments.getJSONObject(i);

                        String Drug = treat.getString("Drug");
                        String Advice = treat.getString("Advice");

                        sb_zhiliaocuoshi.append(treat.getString("Drug"));
                        if (!CommonUtility.isNull(Drug) && !CommonUtility.isNull(Advice)) {
                            sb_zhiliaocuoshi.append(" | ");
                        }
                        sb_zhiliaocuoshi.append(Advice);
                        if (i < treatments.length() - 1) {
                            sb_zhiliaocuoshi.append("\n");
                        }
                    }
                    viewHolder.text_zhiliaocuoshi.setText(sb_zhiliaocuoshi);
                } else {
                    viewHolder.ll_result.setVisibility(View.GONE);
                    viewHolder.ll_status.setVisibility(View.GONE);
                    viewHolder.btn_edit_zhenduan.setText("创建诊断");
                }

                viewHolder.text_content.setText(question.getString("Content"));
                // Thumbnails are shown only to a certified doctor; otherwise the scroller is
                // hidden.
                if (CommonUtility.isDoctor() && CommonUtility.isCert()) {
                    JSONArray pics = question.getJSONArray("Pic");
                    // Clears thumbnails left over from the previous row this view displayed.
                    viewHolder.ll_imgs.removeAllViews();
                    if (pics.length() > 0) {
                        viewHolder.hsv_imgs.setVisibility(View.VISIBLE);
                        String[] photos = new String[pics.length()];
                        for (int i = 0; i < pics.length(); i++) {
                            OImageView photo = new OImageView(activity);
                            photo.setIsRoundRect(true);
                            photo.setId(R.id.imgLayout_show);
                            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) OUtil.dp2px(activity, 70), (int) OUtil.dp2px(activity, 70));
                            layoutParams.setMargins(0, 0, (int) OUtil.dp2px(activity, 8), 0);
                            photo.setLayoutParams(layoutParams);

                            // The thumbnail uses the IMG_TH suffix, while the viewer list below
                            // uses full-size IMG_SRC paths.
                            String path = pics.getString(i) + Constant.IMG_TH;
                            mBitmapUtils.display(photo, "http://www.skinclinic.example/mfpic/" + path);
                            viewHolder.ll_imgs.addView(photo);

                            // Thumbnail index and full-size photo list for the photo viewer
                            photo.setOnClickListener(listener_img);
                            photo.setTag(i);
                            // Every thumbnail shares the same photos array, which is filled as the
                            // loop goes, so it is complete by the time any thumbnail is tapped.
                            photo.setTag(R.id.tag_obj, photos);

                            photos[i] = ConnectionCommon.getInstance().REQUEST_PIC_PATH + pics.getString(i) + Constant.IMG_SRC;
                        }
                    } else {
                        viewHolder.hsv_imgs.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.hsv_imgs.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        View.OnClickListener listener_img = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads back the index and shared path array stored in the thumbnail's tags by
                // getView.
                int i = (Integer) v.getTag();
                String[] photos = (String[]) v.getTag(R.id.tag_obj);

                PhotoExtra photoExtra = new PhotoExtra();
                photoExtra.setDisplayedIndex(i);
                photoExtra.setPhotos(OUtil.asArrayList(photos));

                Intent intent = new Intent(activity, PhotoActivity.class);
                photoExtra.putTo(intent);
                activity.startActivity(intent);
            }
        };

        HashMap<String, Object> params;
        HashMap<String, Object> jieda_params;
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btn_edit_bingan:
                    Intent intent = new Intent(activity, CreateQuestionActivity.class);
                    intent.putExtra("identity_key_bingli", true);
                    intent.putExtra("identity_key_bingli_edit", true);
                    // The tag's toString gives the JSON text of the question; results return to
                    // the hosting activity's onActivityResult.
                    intent.putExtra("identity_key", v.getTag().toString());
                    activity.startActivityForResult(intent, 0);
                    break;
                case R.id.btn_edit_zhenduan:
                    intent = new Intent(activity, ZhiliaofanganActivity.class);
                    intent.putExtra("identity_key_bingli", true);
                    // Passes the JSON text of the whole row (question plus answer) to the
                    // diagnosis screen.
                    intent.putExtra("identity_key", v.getTag().toString());
                    activity.startActivityForResult(intent, 0);
                    break;
                default:
                    break;
                }
            }
        };

        class ViewHolder {
            TextView text_content;
            TextView text_buwei_zhengzhuang;
            LinearLayout ll_imgs;
            HorizontalScrollView hsv_imgs;
            LinearLayout ll_result;
            RelativeLayout ll_status;
            TextView text_jieda_result;
            TextView text_bingzhengtuiduan;
            TextView text_zhiliaocuoshi;
            Button btn_edit_bingan;
            Button btn_edit_zhenduan;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        CommonUtility.unRegisteReciver(this, receiver);
    }

    /**
     * Receives an updated question/answer and swaps it into the loaded list at the same position.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                QuestionAnswerExtra quesAnsExtra = new QuestionAnswerExtra();
                quesAnsExtra.getFrom(intent);
                QuestionAnswer qa = quesAnsExtra.getQuestionAnswer();
                JSONObject jsonQa = JsonUtil.convertToObject(qa);

                // Replace the updated question in place
                for (int i = 0, len = array.size(); i < len; i++) {
                    // Matching by Qid keeps the row's place; items that match nothing leave the
                    // list untouched, and a question not yet loaded is not added.
                    if (((JSONObject) array.get(i)).getInt("Qid") == qa.Qid) {
                        array.remove(i);
                        array.add(i, jsonQa);
                        adapter.notifyUpdate();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
