/*
 * Lets a doctor send an invitation to a patient by mobile number. A tap on the create button
 * checks that the number is not empty, then posts an invite-code send request with status 2 and
 * the stored token, and reacts to the JSON reply. Success shows a dialog whose OK closes the
 * screen, and failure shows a tip chosen by the result code.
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
 * 邀请患者界面
 * 
 */
public class InvitePatientActivity extends BasicActivity {

    /**
     * Phone number field, looked up in onCreate and read again on each button tap.
     */
    private EditText edit_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_patient);
        edit_tel = (EditText)findViewById(R.id.edit_tel);
        init();
        setNavTitle("邀请患者");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_create_invite) {
            // Empty input shows a tip and sends nothing.
            final String tel = CommonUtility.getText(edit_tel);
            if (CommonUtility.isNull(tel)) {
                CommonUtility.tip(activity, "请输入手机号码");
                return;
            }

            // Request parameters: the api name selects the server action, status is fixed at 2,
            // and the token comes from the global login state.
            HashMap<String, Object> maps = new HashMap<String, Object>();
            maps.put("api", "Question.InviteCode.Send");
            maps.put("mobile", tel);
            maps.put("status", 2);
            maps.put("token", GlobalSettings.sToken);

            RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {

                @Override
                public void callback(Object object) {

                    // A null or empty reply is ignored, and no message is shown.
                    if (!CommonUtility.isNull(object)) {
                        try {

                            JSONObject jobcet = ((JSONObject)object);
                            // response200 decides from the reply whether the invitation succeeded.
                            if (CommonUtility.response200(jobcet)) {
                                OAlert ttp = new OAlert(activity);
                                ttp.setOK("确认");
                                ttp.setCancel("取消");
                                ttp.setTitle("邀请发送成功");
                                ttp.show();
                                // OK finishes the activity and returns the user to the previous
                                // screen; Cancel does nothing more.
                                ttp.setListener(new OAlert.OAlertListener() {

                                    @Override
                                    public boolean onOK(OAlert alert) {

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
                                // Codes 2001 and 2002 show their own tip, and any other failure
                                // code, or a missing ResultCode, shows a general failure tip.
                                int resultCode = jobcet.optInt("ResultCode", -1);
                                if (resultCode == 2001) {
                                    CommonUtility.tip(InvitePatientActivity.this.activity, "您不是医生");
                                }
                                else if (resultCode == 2002) {
                                    CommonUtility.tip(InvitePatientActivity.this.activity, "您当前不接受邀请咨询");
                                }
                                else {
                                    CommonUtility.tip(InvitePatientActivity.this.activity, "邀请发送失败");
                                }

                            }
                        }
                        catch (Exception e) {

                            // A reply that is not a JSONObject, or that fails to read, is only
                            // logged, and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }
            }), maps);
        }
    }

}
