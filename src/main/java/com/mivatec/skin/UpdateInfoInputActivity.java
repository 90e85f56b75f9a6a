/*
 * Edits one text value for a screen set up entirely from Intent extras: title, parameter key,
 * optional input type and a numeric {min, max} range, plus flags choosing the save path. In return
 * mode the value goes back to the caller in the result Intent. Otherwise it is posted to the
 * server under param_key through User.Set, or MR.User.Set when the bingli flag is on. On success
 * the value is written to the users SharedPreferences, and the cached user in GlobalSettings is
 * replaced with the returned Res object.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.o.app.json.JsonUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 编辑通用信息页面 */
public class UpdateInfoInputActivity extends BasicActivity {

    /**
     * The default is overwritten in onCreate by identity_key, which defaults to false; true means
     * return the value instead of saving it.
     */
    private boolean isReturn = true;
    /**
     * Chooses MR.User.Set and GlobalSettings.sBingLi instead of User.Set and GlobalSettings.sUser.
     */
    private boolean isBingli = false;
    private EditText edit_common;
    private String param_key;
    private String title_value;
    private SharedPreferences sp;
    /**
     * Created once in onCreate and committed after each successful server save.
     */
    private SharedPreferences.Editor ed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info_input_common);
        sp = getSharedPreferences("users", MODE_PRIVATE);
        ed = sp.edit();
        init();
        isReturn = getIntent().getBooleanExtra("identity_key", false);
        isBingli = getIntent().getBooleanExtra("identity_key_bingli", false);
        param_key = getIntent().getStringExtra("identity_key_param_key");
        title_value = getIntent().getStringExtra("identity_key_nav_title");
        setNavTitle(title_value);
        setNavRightBtn("保存");
        edit_common = (EditText) findViewById(R.id.edit_common);
        // identity_key_nav_title must be supplied; the 银行卡号 title caps input at 30 characters.
        if(title_value.equals("银行卡号")){
            edit_common.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(30)});
        }
        final int[] scope;
        // -1 means no input type was passed, and in that case the range is not checked while
        // typing.
        int inputtype = getIntent().getIntExtra("identity_key_1", -1);
        if (inputtype != -1) {
            edit_common.setInputType(inputtype);
            scope = getIntent().getIntArrayExtra("identity_key_2");
            // The range array is read as {min, max}.
            if (!CommonUtility.isNull(scope) && scope.length > 0) {
                edit_common.addTextChangedListener(new TextWatcher() {

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Empty text counts as 0 and only the maximum is enforced while typing;
                        // with {1, 100}, typing 150 shows the tip and clears the field, but 0 is
                        // allowed until saving.
                        float input = Float.parseFloat((CommonUtility.isNull(s) ? "0" : s).toString());
                        if (input > scope[1]) {
                            CommonUtility.tip(activity, "请输入" + scope[0] + "-" + scope[1] + "之间的数字");
                            // Clearing fires onTextChanged again with empty text, which parses as
                            // 0 and passes.
                            edit_common.setText(null);
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        CommonUtility.showKeyboard(edit_common);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.text_right:
                final String value = edit_common.getText().toString();
                // Nick values shorter than 6 characters stop the save before the empty and range
                // checks.
                if (null!=param_key&&param_key.equals("Nick") && value.length() < 6){
                    CommonUtility.tip(activity, "6-18位字母、数据、下划线");
                    return;
                }else if (CommonUtility.isNull(value)) {
                    CommonUtility.tip(activity, "请输入内容");
                } else {
                    // On save, the value is checked against the full passed scope, including the
                    // minimum that is not enforced while typing.
                    int[] scope = getIntent().getIntArrayExtra("identity_key_2");
                    if (!CommonUtility.isNull(scope) && scope.length > 0) {
                        // With scope {30, 200}, 25 and 250 are both rejected here, while 30 and
                        // 200 pass.
                        float number = Float.parseFloat(value);
                        if (number < scope[0] || number > scope[1]) {
                            CommonUtility.tip(activity, "请输入" + scope[0] + "-" + scope[1] + "之间的数字");
                            return;
                        }
                    }
                    if (!isReturn) {
                        // The parameter map carries param_key→value, the api name, the token and,
                        // when sBingLi exists, MRUID.
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put(param_key, value);
                        if (isBingli) {
                            params.put("api", "MR.User.Set");
                            if(!CommonUtility.isNull(GlobalSettings.sBingLi)){
                                try {
                                    params.put("MRUID", GlobalSettings.sBingLi.Uid);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            params.put("api", "User.Set");
                        }
                        params.put("token", GlobalSettings.sToken);
                        // The callback receives the parsed JSONObject and ignores a null result.
                        RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                                    @Override
                                    public void callback(Object result) {
                                        if (!CommonUtility.isNull(result)) {
                                            final JSONObject object = (JSONObject) result;
                                            System.out.println("=====UpdateInfoInputActivity=====object=========" + object.toString());
                                            try {
                                                // ResultCode is read first so the failure branch can
                                                // give its own message for -2005.
                                                int stateNum = object.getInt("ResultCode");
                                                if (CommonUtility.response200(object)) {
                                                    CommonUtility.toast(activity, "保存成功");
                                                    // The preference is saved before Res is converted,
                                                    // so if conversion throws, the value stays stored
                                                    // and the screen stays open.
                                                    ed.putString(param_key, value);
                                                    ed.commit();
                                                    try {
                                                        if (isBingli)
                                                            GlobalSettings.sBingLi = JsonUtil.convertFromObject(
                                                                    object.getJSONObject("Res"), User.class);
                                                        else
                                                            GlobalSettings.sUser = JsonUtil.convertFromObject(
                                                                    object.getJSONObject("Res"), User.class);
                                                        finish();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    if (stateNum == -2005)
                                                        CommonUtility.tip(activity, "您已经认证或者正在等待审核认证中，不可修改数据。");
                                                    else
                                                        CommonUtility.tip(activity, "修改失败，请稍后再试。");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }), params);
                    } else {
                        Intent data = new Intent();
                        data.putExtra("identity_key", value);
                        // The value is returned under identity_key with RESULT_CANCELED, so
                        // callers read the data without checking for RESULT_OK.
                        setResult(RESULT_CANCELED, data);
                        finish();
                    }
                }
                break;
            case R.id.btn_clear: // 清空
                // Clearing also runs the range watcher, which treats empty text as 0.
                edit_common.setText(null);
                break;
            default:
                break;
        }
    }
}
