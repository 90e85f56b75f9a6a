/*
 * Final registration step: it collects and confirms a password, then either sets the password for
 * an existing number or registers a new account. Mobile, verification code and identity all come
 * from the intent forwarded by RegisterSecondStepActivity. Identity 1 or 2 chooses the
 * password-setting request and relabels the button, and any other value registers. All validation
 * runs locally before any request is queued with add.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.mivatec.skin.net.UserRegistTask;
import com.mivatec.skin.net.UserSetPwdTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

/**注册第三步 设置密码 活动
 * @name RegisterThirdStepActivity
 */
public class RegisterThirdStepActivity extends BasicActivity {
    private String tel;
    private String sms_code;
    private EditText edit_password;
    private EditText mPasswordSure;
    private Button btn_submit;
    private int identity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_3);
        init();
        setNavTitle("设置密码");
        // Identity defaults to 0 when absent, which falls into the registration branch.
        identity = getIntent().getIntExtra("identity_key_1",0);
        tel = getIntent().getStringExtra("identity_key");
        sms_code = getIntent().getStringExtra("identity_key_sms");
        edit_password = (EditText) findViewById(R.id.edit_password);
        mPasswordSure = (EditText) findViewById(R.id.edit_password_sure);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        if (identity == 2 || identity == 1) {
            btn_submit.setText("提交");
        }

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_submit) {
            String password = edit_password.getText().toString();
            String passwordsure = mPasswordSure.getText().toString();

            // Missing forwarded data aborts before any password check.
            if (CommonUtility.isNull(tel) || CommonUtility.isNull(sms_code)) {
                toast("操作失败");
                return;
            }
            // The bounds are inclusive: 8 and 16 characters pass, while 7 or 17 are refused; only
            // the length is checked here.
            if (password.length() < 8 || password.length() > 16) {
                CommonUtility.tip(this, "8-16位数字和数字");
                return;
            }
            // Equality is tested after length, so a mismatched pair that is also too short reports
            // the length problem first.
            if (!password.equals(passwordsure)) {
                CommonUtility.tip(this, "密码和确认密码不一致");
                return;
            }

            if (identity == 2 || identity == 1) {
                UserSetPwdTask.UserSetPwdRequest request = new UserSetPwdTask.UserSetPwdRequest();
                request.mobile = tel;
                request.pwd = password;
                request.confirmCode = sms_code;

                UserSetPwdTask task = new UserSetPwdTask();
                task.setRequest(request);
                task.addListener(new NetTaskListener<UserSetPwdTask.UserSetPwdRequest, UserSetPwdTask.UserSetPwdResponse>() {
                    @Override
                    public void onException(INetTask<UserSetPwdTask.UserSetPwdRequest, UserSetPwdTask.UserSetPwdResponse> task, Exception e) {
                        toast(R.string.server_unavailable);
                    }

                    @Override
                    public void onComplete(INetTask<UserSetPwdTask.UserSetPwdRequest, UserSetPwdTask.UserSetPwdResponse> task, UserSetPwdTask.UserSetPwdResponse userSetPwdResponse) {
                        // On failure, the server message is shown only when Res is null and a
                        // message exists; otherwise a generic failure toast appears.
                        if (userSetPwdResponse.ResultCode != 200) {
                            if (userSetPwdResponse.Res == null && userSetPwdResponse.ResultMessage != null) {
                                toast(userSetPwdResponse.ResultMessage);
                            } else {
                                toast("操作失败");
                            }
                        } else {
                            // On success, CommonUtility.finish() runs before LoginActivity starts,
                            // and the success toast follows.
                            CommonUtility.finish();
                            startActivity(new Intent(getContext(), LoginActivity.class));
                            toast("密码设置成功");
                        }
                    }
                });
                add(task);
            } else {

                // Registration sends the same three fields as the password-setting request, but to
                // UserRegistTask.
                UserRegistTask.UserRegistRequest request = new UserRegistTask.UserRegistRequest();
                request.mobile = tel;
                request.pwd = password;
                request.confirmCode = sms_code;

                UserRegistTask task = new UserRegistTask();
                task.setRequest(request);
                task.addListener(new NetTaskListener<UserRegistTask.UserRegistRequest, UserRegistTask.UserRegistResponse>() {
                    @Override
                    public void onException(INetTask<UserRegistTask.UserRegistRequest, UserRegistTask.UserRegistResponse> task, Exception e) {
                        toast(R.string.server_unavailable);
                    }

                    @Override
                    public void onComplete(INetTask<UserRegistTask.UserRegistRequest, UserRegistTask.UserRegistResponse> task, UserRegistTask.UserRegistResponse response) {
                        if (response.ResultCode != 200) {
                            if (response.Res == null && response.ResultMessage != null) {
                                toast(response.ResultMessage);
                            } else {
                                toast("操作失败");
                            }
                        } else {
                            // The new token and uid are stored globally before profile editing
                            // opens; this activity is not finished here.
                            GlobalSettings.sToken = response.Res.Token;
                            GlobalSettings.sUid = response.Res.Uid;
                            Intent intent = new Intent(getContext(),DoctorProfileEditActivity.class);
                            intent.putExtra("identity_key",true);
                            startActivity(intent);
                        }
                    }
                });
                add(task);
            }

        } else if (id == R.id.btn_left) {
            // Back closes this step and also steps one and two by simple class name.
            finish();
            CommonUtility.finishActivityFromName(RegisterFirstStepActivity.class.getSimpleName());
            CommonUtility.finishActivityFromName(RegisterSecondStepActivity.class.getSimpleName());
        }
    }
}
