/*
 * Creates a patient account for the user whose id arrives as the identity_key intent extra, using
 * a mobile number that the doctor types. The button tap checks the number and posts a register
 * request with the id, number and token. On success a dialog whose OK closes the screen is shown,
 * and on failure the server's ResultMessage is shown as a tip.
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

/**
 * 创建患者账号界面
 * 
 */
public class InvitePatientFromBingliActivity extends BasicActivity {

    private EditText edit_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_patient_from_bingli);
        init();
        setNavTitle("创建患者账号");
        // Looked up after init and the title, and before any click can read it.
        edit_tel = (EditText)findViewById(R.id.edit_tel);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_create_invite) {
            final String tel = CommonUtility.getText(edit_tel);
            // Empty input shows a tip and sends no request.
            if (CommonUtility.isNull(tel)) {
                CommonUtility.tip(activity, "请输入手机号码");
                return;
            }

            HashMap<String, Object> maps = new HashMap<String, Object>();
            maps.put("api", "MR.User.Regist");
            // The patient id is read from the launching intent at tap time; a missing extra puts
            // null in the map.
            maps.put("uid", getIntent().getStringExtra("identity_key"));
            maps.put("mobile", tel);

            maps.put("token", GlobalSettings.sToken);

            RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {

                @Override
                public void callback(Object object) {

                    if (!CommonUtility.isNull(object)) {
                        try {
                            JSONObject jobcet = ((JSONObject)object);

                            // Any other result shows the server's own ResultMessage text;
                            // getString throws if that field is missing, and the exception is only
                            // logged.
                            if (CommonUtility.response200(jobcet)) {
                                OAlert ttp = new OAlert(activity);
                                ttp.setOK("确认");
                                ttp.setCancel("取消");
                                ttp.setTitle("患者邀请信息已发送");
                                ttp.show();
                                ttp.setListener(new OAlert.OAlertListener() {

                                    @Override
                                    public boolean onOK(OAlert alert) {
                                        // OK closes the screen and returns to whatever launched
                                        // it.
                                        finish();
                                        return false;
                                    }

                                    @Override
                                    public boolean onCancel(OAlert alert) {
                                        return false;
                                    }
                                });
                            }
                            else {
                                CommonUtility.tip(InvitePatientFromBingliActivity.this.activity, jobcet.getString("ResultMessage"));
                            }

                        }
                        catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }
            }), maps);
        }
    }
}
