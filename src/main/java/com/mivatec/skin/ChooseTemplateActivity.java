/*
 * Shows the server's answer templates as a paged list and works in one of two modes, set by the
 * "identity_key" extra. In mode 0 the user ticks a single template and returns its JSON to the
 * caller. In mode 8, the default, the user opens a template in CreateZhiliaofanganActivity to edit
 * it, or creates a new one. A pull-down sets the cursor startID to "0", which makes loadData clear
 * the shared array; a pull-up sends the cursor left by the previous page. A local broadcast
 * triggers a new refresh, and a long press deletes a template after the user confirms.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OAlert;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.TempleAnswerDelTask;
import com.mivatec.skin.net.TempleAnswerGetListTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.StringArrayUtil;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.TwoBeanVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择模板
 */
public class ChooseTemplateActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private PullToRefreshListView mTemplateList;
    private TextView mTextEmpty;
    private TemplateAdapter adapter;
    /**
     * Rows as JSONObjects, filled by loadData and shared by reference with the adapter, so changes
     * here show after notifyUpdate.
     */
    ArrayList<Object> array = new ArrayList<Object>();
    // 0：单选模板，8：查看/创建模板；同时用作复选框的可见性
    private int checkboxVisiable;
    /**
     * Checkbox from the previous tap in single-select mode, used to untick the old choice when
     * another row is tapped.
     */
    private CheckBox preCheckBox;
    /**
     * Selected templates keyed by the row's JSON string and created on the first tap;
     * single-select keeps it to at most one entry.
     */
    private HashMap<String, Object> values;
    /**
     * Taid of the last loaded row, sent as the paging cursor; "0" means the first page and clears
     * the list.
     */
    private String startID;
    /**
     * Refreshes the list when a template is created elsewhere; the action string must match the
     * one the sender broadcasts.
     */
    private BroadcastReceiver createTemplateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doctor_answer_template);
        mTemplateList = (PullToRefreshListView) findViewById(R.id.list_template);
        mTextEmpty = (TextView) findViewById(R.id.text_empty);
        // Missing extra means mode 8. The value also goes straight into setVisibility in the
        // adapter, where 0 is View.VISIBLE and 8 is View.GONE.
        checkboxVisiable = getIntent().getIntExtra("identity_key", 8);
        init();

        setNavTitle("解答模板");
        // Any other mode leaves the right button unset.
        if(checkboxVisiable == 0){
            setNavRightBtn("确定");
        }else if(checkboxVisiable == 8){
            setNavRightBtn("创建");
        }

        mTemplateList.setPullRefreshEnabled(true);
        mTemplateList.setScrollLoadEnabled(true);
        mTemplateList.setOnRefreshListener(this);
        mTemplateList.setOnItemClickListener(this);
        mTemplateList.getRefreshableView().setOnItemLongClickListener(this);
        // startID is still null at this point; it is set to "0" only in onPullDownToRefresh.
        mTemplateList.doPullRefreshing(true);

        createTemplateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mTemplateList.doPullRefreshing(true);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(createTemplateReceiver, new IntentFilter("com.mivatec.skin.create_template_receiver"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate and comes before super so the receiver is gone
        // before the activity is torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(createTemplateReceiver);
        super.onDestroy();
    }

    /**
     * Requests one page after startID and merges it into array. Results arrive later in the
     * listener, so startID only advances once a response is handled.
     */
    private void loadData() {
        TempleAnswerGetListTask.TempleAnswerGetListRequest req = new TempleAnswerGetListTask.TempleAnswerGetListRequest();
        req.token = GlobalSettings.sToken;
        req.pageSize = Constant.pageSize;
        req.startID = startID;

        TempleAnswerGetListTask task = new TempleAnswerGetListTask();
        task.setRequest(req);
        mTemplateList.setContextEmptyType(true, 0);

        task.addListener(new NetTaskListener<TempleAnswerGetListTask.TempleAnswerGetListRequest, TempleAnswerGetListTask.TempleAnswerGetListResponse>() {
            @Override
            public void onException(INetTask<TempleAnswerGetListTask.TempleAnswerGetListRequest, TempleAnswerGetListTask.TempleAnswerGetListResponse> task, Exception e) {
                mTemplateList.doComplete();
                mTemplateList.setContextEmptyType(true, 3);
            }

            @Override
            public void onComplete(INetTask<TempleAnswerGetListTask.TempleAnswerGetListRequest, TempleAnswerGetListTask.TempleAnswerGetListResponse> task, TempleAnswerGetListTask.TempleAnswerGetListResponse response) {
                mTemplateList.doComplete();

                if (response.ResultCode != 200) {
                    mTemplateList.setContextEmptyType(true, 2);
                } else {
                    try {
                        // Converting the response list to a JSONArray makes each row a JSONObject,
                        // which later casts on array items rely on.
                        JSONArray arr = new JSONArray(JsonUtil.convert(response.Res.List));

                        // Clears only on a refresh, so a load-more appends to the rows already
                        // shown.
                        if("0".equals(startID)){
                            array.clear();
                        }

                        // An empty page marks the end of data, which stops further scroll loading.
                        if(arr.length() > 0){
                            CommonUtility.putAll(array, arr, true);
                            mTemplateList.setHasMoreData(true);
                        }else{
                            mTemplateList.setHasMoreData(false);
                            mTemplateList.getLoadingLayout().setHintText(null);
                        }

                        if (array.size() > 0) {
                            // Cursor comes from the accumulated list, not just this page. For
                            // example, if the last row has Taid "57", the next pull-up sends
                            // startID "57".
                            startID = ((JSONObject) array.get(array.size() - 1)).getString("Taid");
                        }else {
                            mTemplateList.getLoadingLayout().setHintText("暂无模板记录");
                        }

                        // The adapter is built once, on the first successful load, with the mode
                        // so it can set checkbox visibility; later loads only notify it.
                        if(CommonUtility.isNull(adapter)){
                            adapter = new TemplateAdapter((Activity) getContext(), array, checkboxVisiable);
                            mTemplateList.setAdapter(adapter);
                        }else{
                            adapter.notifyUpdate();
                        }

                        // Empty state reflects the whole list, so a load-more that returns nothing
                        // still shows the earlier rows.
                        if (array.size() < 1) {
                            mTemplateList.setContextEmptyType(true, 2);
                        }else{
                            mTemplateList.setContextEmptyType(false, 2);
                        }
                    } catch (Exception e) {
                        // A malformed row or list lands here and shows the same empty state as a
                        // non-200 result.
                        mTemplateList.setContextEmptyType(true, 2);
                        e.printStackTrace();
                    }
                }
            }
        });
        add(task);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Left nav button closes the screen; the right button acts by mode.
        if (id == R.id.btn_left) {
            finish();
        }else if (id == R.id.text_right){
            if(checkboxVisiable == 0){
                // Only the first value is read. Single-select keeps one entry, so that value is
                // the chosen template, sent back as its JSON string under result code
                // Constant.ACTIVITY_CHOOSE_TEMPLATE.
                if(!CommonUtility.isNull(values)&&values.size() > 0){
                    Iterator<Object> i = values.values().iterator();
                    if (i.hasNext()) {
                        Object object = i.next();
                        Intent intent = new Intent();
                        intent.putExtra("identity_key", object.toString());
                        setResult(Constant.ACTIVITY_CHOOSE_TEMPLATE, intent);
                        finish();
                    }
                }else{
                    CommonUtility.tip(this, "请选择解答模板");
                }
            }else if(checkboxVisiable == 8){
                // Mode 8 opens the editor with no extras, which means a new, blank template.
                startActivity(new Intent(this, CreateZhiliaofanganActivity.class));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row view's tag is its CheckBox and the CheckBox's tag is the row's JSONObject, both
        // set in getView.
        if(checkboxVisiable == 0){
            if (CommonUtility.isNull(values)) {
                values = new HashMap<String, Object>();
            }
            CheckBox checkBox = (CheckBox) view.getTag();
            JSONObject object = (JSONObject) checkBox.getTag();
            if(!CommonUtility.isNull(checkBox)){
                boolean isCheck = checkBox.isChecked();
                checkBox.setChecked(!isCheck);
                // Toggles the box and mirrors the change in values, keyed by the row's JSON string
                // so the same template never has two entries.
                if(!isCheck){
                    values.put(object.toString(), object);
                }else{
                    values.remove(object.toString());
                }
            }
            // Enforces single selection. Tapping A then B unticks A and leaves only B in values;
            // tapping B again unticks B and empties values.
            if(!CommonUtility.isNull(preCheckBox)){
                if(preCheckBox != checkBox && !preCheckBox.getTag().toString().equals(object.toString())){
                    preCheckBox.setChecked(false);
                    values.remove(preCheckBox.getTag().toString());
                }
            }
            preCheckBox = checkBox;
        }else{
            try {
                JSONObject obj = (JSONObject) view.getTag(R.id.tag_obj);
                String bingzhengGaishu = obj.getString("Malady");
                String yongyao = "";
                String yizhu = "";
                JSONArray treatments = obj.getJSONArray("Treatments");
                JSONObject jsonObject;

                // The first treatment fills the main drug and advice fields; with no treatments
                // both stay empty.
                if (treatments.length() > 0) {
                    jsonObject = treatments.getJSONObject(0);
                    yongyao = jsonObject.getString("Drug");
                    yizhu = jsonObject.getString("Advice");
                }
                String questionCategory = CommonUtility.convertJSONArray2String(obj.getJSONArray("Symptom"), "");

                String bingZhengTuiDuan  = obj.getString("Disease_Inference");// 病症推断
                // The editor reads these by position: malady, drug, advice, symptom text, disease
                // inference.
                String[] datas = {
                        bingzhengGaishu, yongyao, yizhu, questionCategory,bingZhengTuiDuan
                };

                Intent intent = new Intent(this, CreateZhiliaofanganActivity.class);
                // Extra treatments go in a separate extra. With 3 treatments, cuoshiDatas gets 2
                // rows, built from indexes 1 and 2 as {Drug, Advice}.
                if (treatments.length() > 1) {
                    String[][] cuoshiDatas = new String[treatments.length()
                            - 1][];
                    for (int i = 1; i < treatments.length(); i++) {
                        jsonObject = treatments.getJSONObject(i);
                        cuoshiDatas[i - 1] = new String[]{
                                jsonObject.getString("Drug"),
                                jsonObject.getString("Advice")};
                    }

                    TwoBeanVo vo = new TwoBeanVo();
                    vo.datas = cuoshiDatas;

                    intent.putExtra("identity_key_1", vo);
                }
                intent.putExtra("identity_key", datas);
                // The Taid extra lets the editor update this template rather than create one.
                intent.putExtra("identity_key_id", obj.getString("Taid"));
                intent.putExtra("identity_key_title", obj.getString("Title"));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // Any missing key in the row JSON ends here with a toast instead of opening the
                // editor.
                CommonUtility.tip(this, "模板数据有误");
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

        final OAlert alert = new OAlert(getContext());
        alert.setOK("确认");
        alert.setCancel("取消");
        alert.setTitle("确认删除当前模板吗？");
        alert.show();
        alert.setListener(new OAlert.OAlertListener() {
            @Override
            public boolean onOK(OAlert alert) {
                // Uses the row object that getView stored under R.id.tag_obj.
                JSONObject obj = (JSONObject) view.getTag(R.id.tag_obj);
                TempleAnswerDelTask.TempleAnswerDelRequest req = new TempleAnswerDelTask.TempleAnswerDelRequest();
                req.token = GlobalSettings.sToken;

                try {
                    // The Taid string is parsed into the list of long ids the delete request
                    // expects.
                    req.taids = (ArrayList) StringArrayUtil.parseLong(obj.getString("Taid"));
                    TempleAnswerDelTask task = new TempleAnswerDelTask();
                    task.setRequest(req);

                    task.addListener(new NetTaskListener<TempleAnswerDelTask.TempleAnswerDelRequest, TempleAnswerDelTask.TempleAnswerDelResponse>() {
                        @Override
                        public void onException(INetTask<TempleAnswerDelTask.TempleAnswerDelRequest, TempleAnswerDelTask.TempleAnswerDelResponse> task, Exception e) {

                        }

                        @Override
                        public void onComplete(INetTask<TempleAnswerDelTask.TempleAnswerDelRequest, TempleAnswerDelTask.TempleAnswerDelResponse> task, TempleAnswerDelTask.TempleAnswerDelResponse response) {
                            if(response.ResultCode == 200){
                                // Res of 1 means the server deleted the template; the row at the
                                // long-pressed position is then removed from the adapter.
                                if(response.Res == 1){ //删除成功
                                    adapter.removeIndex(position);
                                }else{
                                    CommonUtility.tip(getContext(), "删除失败");
                                }
                            }
                        }
                    });
                    add(task);
                } catch (Exception e) {
                }
                return false;
            }

            @Override
            public boolean onCancel(OAlert alert) {
                return false;
            }
        });
        return true;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting the cursor to "0" makes loadData clear array before it adds the first page.
        startID = "0";
        loadData();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Continues from the startID left by the previous successful page.
        loadData();
    }

    /**
     * Binds each template row, sets the tags the click handlers read, and shows or hides the
     * checkbox by mode.
     */
    @SuppressLint({"ViewHolder", "InflateParams"})
    public static class TemplateAdapter extends BaseListAdapter {

        // Passed directly to setVisibility; the two-argument constructor leaves it 0, which makes
        // the checkbox visible.
        private int checkboxVisiable;


        public TemplateAdapter(Activity activity, ArrayList<?> array) {
            super(activity, array);
        }

        public TemplateAdapter(Activity activity, ArrayList<?> array, int checkboxVisiable) {
            super(activity, array);
            this.checkboxVisiable = checkboxVisiable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh view on every call and ignores convertView, so the tags always
            // belong to this position.
            View view = inflater.inflate(R.layout.item_template, null);

            TextView textTemplateName = (TextView) view.findViewById(R.id.text_template_name);
            TextView textCategory_name = (TextView) view.findViewById(R.id.text_category_name);
            TextView textChuliYijian = (TextView) view.findViewById(R.id.text_chuli_yijian);
            LinearLayout llCheckbox = (LinearLayout) view.findViewById(R.id.ll_checkbox);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_common);

            try {
                JSONObject object = (JSONObject) getItem(position);
                // These tags are read back by onItemClick and onItemLongClick to find the row's
                // checkbox and data.
                checkBox.setTag(object);
                view.setTag(checkBox);
                view.setTag(R.id.tag_obj, object);
                textTemplateName.setText(object.getString("Title"));
                textCategory_name.setText(CommonUtility.convertJSONArray2String(object.getJSONArray("Symptom"), ""));
                textChuliYijian.setText(object.getString("Malady"));
                // Stays inside the try, so a row with missing JSON keeps the layout's default
                // visibility.
                llCheckbox.setVisibility(checkboxVisiable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
