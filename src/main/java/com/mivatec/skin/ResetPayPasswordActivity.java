/*
 * Sets the payment password using the SMS code verified in RegisterSecondStepActivity. After local
 * checks, it posts the api name, new password, token, code and code type 2 through
 * RequestTaskIntercept. On success it shows an alert whose OK closes both step two and this
 * screen. Type 2 matches the code type that step two requests for identity 3, the branch that
 * opens this activity.
 */
package com.mivatec.skin;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.o.app.ui.OAlert;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetPayPasswordActivity extends BasicActivity {

    private EditText edit_password;
    private EditText edit_confirm_password;
    private String sms_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pay_password);
        init();
        // The navigation back button is hidden; after success, the alert's OK closes this screen.
        back.setVisibility(View.GONE);
        setNavTitle("支付密码设置");

        edit_password = (EditText) findViewById(R.id.edit_password);
        edit_confirm_password = (EditText) findViewById(R.id.edit_confirm_password);
        // The code forwarded by step two is sent unchanged as ConfirmCode.
        sms_code = getIntent().getStringExtra("identity_key_sms");

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_submit) {
            String password = edit_password.getText().toString();
            String confirm_password = edit_confirm_password.getText().toString();
            // Checks run in order: empty password, empty confirmation, length 8 to 16 inclusive,
            // then equality. The first failure shows a tip and nothing is sent.
            if (CommonUtility.isNull(password)) {
                CommonUtility.tip(activity, "密码不能为空");
            } else if (CommonUtility.isNull(confirm_password)) {
                CommonUtility.tip(activity, "确认密码不能为空");
            } else if (CommonUtility.isNull(password) || CommonUtility.isNull(confirm_password)) {
                CommonUtility.tip(activity, "密码不能为空");
            } else if (password.length() < 8 || password.length() > 16) {
                CommonUtility.tip(activity, "密码长度为8-18");
            } else if (password.equals(confirm_password)) {
                //修改支付密码
                HashMap<String, Object> parmas = new HashMap<>();
                parmas.put("api", "Account.SetPayPwd");
                parmas.put("PayPwd", password);
                parmas.put("token", GlobalSettings.sToken);
                parmas.put("ConfirmCode", sms_code);
                parmas.put("ConfirmCodeType", 2);
                RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(ResetPayPasswordActivity.this.activity, new HandlerCallback() {
                    @Override
                    public void callback(Object o) {
                        // A response that CommonUtility.isNull rejects is ignored without any
                        // message.
                        if (!CommonUtility.isNull(o)) {
                            JSONObject jsonObject = (JSONObject) o;
                            // response200 decides success; any other response shows its
                            // ResultMessage.
                            if (CommonUtility.response200(jsonObject)) {
                                OAlert oAlert = new OAlert(activity);
                                oAlert.setOK("确认");
                                oAlert.setTitle("支付密码设置成功");
                                oAlert.show();
                                // The listener is attached after show(). OK closes step two by
                                // simple class name and then this activity.
                                oAlert.setListener(new OAlert.OAlertListener() {
                                    @Override
                                    public boolean onOK(OAlert oAlert) {
                                        CommonUtility.finishActivityFromName(RegisterSecondStepActivity.class.getSimpleName());
                                        finish();
                                        return false;
                                    }

                                    @Override
                                    public boolean onCancel(OAlert oAlert) {
                                        return false;
                                    }
                                });

                            } else {
                                // A missing ResultMessage key makes getString throw; the exception
                                // is only logged, so no tip appears.
                                try {
                                    CommonUtility.tip(activity, jsonObject.getString("ResultMessage"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }), parmas);

            } else {
                CommonUtility.tip(activity, "两次密码输入不一致");
            }

        }
    }
}
