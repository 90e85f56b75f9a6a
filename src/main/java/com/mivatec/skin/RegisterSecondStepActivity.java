/*
 * Verifies the phone number passed in the intent: it requests an SMS code on open, lets the user
 * submit that code, and runs a countdown that gates the resend link. A background thread lowers
 * the shared volatile time field once a second and posts each value to timerHandler, which updates
 * the label on the UI thread and re-enables resend at zero. The identity extra picks both the code
 * type that getSmsCode sends and the submit branch. If login_type is 2 or identity is 4, the
 * mobile is changed. Identity 3 goes to pay-password reset, and any other value goes to step three
 * with the code added to the same intent.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.mivatec.skin.net.ConfirmCodeGetTask;
import com.mivatec.skin.net.UserSetTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

/**注册第二步 活动
 * @name RegisterSecondStepActivity
 */
public class RegisterSecondStepActivity extends BasicActivity {
    /**
     * Seconds left in the countdown. It is volatile because the timer thread decrements it while
     * the UI thread sets it to 60 on resend and to 0 in onDestroy to end the loop.
     */
    private volatile int time = 120;

    private TextView text_seconds;
    private String tel;
    private TextView text_unreceive_sms_code;
    private EditText edit_sms_code;
    private TextView text_tel;
    private int identity;
    /**
     * Code type sent with every SMS request, derived from identity in onCreate. It stays 0 for
     * identities other than 1 to 4.
     */
    private int ConfirmCodeType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_2);
        init();
        setNavTitle("验证手机号");

        // The grouping below needs a non-null tel of at least 7 characters; for example, an
        // 11-digit number is shown as groups of 3, 4 and 4 digits.
        tel = getIntent().getStringExtra("identity_key");
        text_unreceive_sms_code = (TextView) findViewById(R.id.text_unreceive_sms_code);
        text_seconds = (TextView) findViewById(R.id.text_seconds);
        edit_sms_code = (EditText) findViewById(R.id.edit_sms_code);
        text_tel = (TextView) findViewById(R.id.text_tel);
        text_tel.setText(tel.substring(0, 3)
                + " " + tel.substring(3, 7)
                + " " + tel.substring(7));
        // Identity 1 or 2 gives type 1, 3 gives type 2 and 4 gives type 3; the same identity later
        // chooses the submit branch.
        identity = getIntent().getIntExtra("identity_key_1", 0);
        if (identity == 1 || identity == 2) {
            ConfirmCodeType = 1;
        } else if (identity == 3) {
            ConfirmCodeType = 2;
        } else if (identity == 4) {
            ConfirmCodeType = 3;
        }

        // The first code is requested at once, and the resend link starts grey and unclickable
        // until the handler receives 0.
        getSmsCode();
        text_unreceive_sms_code.setClickable(false);
        text_unreceive_sms_code.setTextColor(getResources().getColor(R.color.gray));

        // Starting from 120, the thread posts 119, 118 and so on down to 0, one per second, so the
        // resend link unlocks about 119 seconds after opening.
        new Thread(runTimeThread).start();
    }

    @Override
    protected void onDestroy() {
        // Zeroing time makes the timer loop exit at its next check, and clearing the handler drops
        // queued ticks so none reach the views after destroy.
        time = 0;
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left) {
            finish();

        } else if (id == R.id.text_unreceive_sms_code) {
            // Resend uses a shorter window: with time at 60, the new thread posts 59 down to 0.
            getSmsCode();
            time = 60;
            text_seconds.setVisibility(View.VISIBLE);
            text_unreceive_sms_code.setClickable(false);
            text_unreceive_sms_code.setTextColor(getResources().getColor(R.color.gray));
            new Thread(runTimeThread).start();
            text_unreceive_sms_code.setText("收不到验证码？");

        } else if (id == R.id.btn_submit) {
            // Input that CommonUtility.isNull rejects only shows a prompt, and no request is sent.
            String sms_code = edit_sms_code.getText().toString();
            if (!CommonUtility.isNull(sms_code)) {
                // login_type 2 takes precedence over identity: mobile, code and token go to
                // UserSetTask.
                if (GlobalSettings.login_type == 2) {
                    UserSetTask.UserSetRequest request = new UserSetTask.UserSetRequest();
                    request.mobile = tel;
                    request.ConfirmCode = sms_code;
                    request.token = GlobalSettings.sToken;
                    UserSetTask task = new UserSetTask();
                    task.setRequest(request);
                    task.addListener(new NetTaskListener<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse>() {
                        @Override
                        public void onException(INetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> task, Exception e) {
                            CommonUtility.tip(getContext(), "修改失败，请稍后再试。");
                        }

                        @Override
                        public void onComplete(INetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> task, UserSetTask.UserSetResponse user) {
                            // Only code 200 writes the new number into the cached user and opens
                            // profile editing with the flag true. -2005 gets its own message, and
                            // anything else gets the generic failure.
                            if (user.ResultCode == 200) {
                                GlobalSettings.sUser.Mobile = tel;
                                Intent intent = new Intent(getContext(), DoctorProfileEditActivity.class);
                                intent.putExtra("identity_key", true);
                                startActivity(intent);
                                finish();
                            } else if (user.ResultCode == -2005) {
                                CommonUtility.tip(getContext(), "您已经认证或者正在等待审核认证中，不可修改数据。");
                            } else {
                                CommonUtility.tip(getContext(), "修改失败，请稍后再试。");
                            }
                        }
                    });
                    add(task);
                } else {
                    if (identity == 3) {
                        // setClass retargets this activity's own intent, so the tel and identity
                        // extras travel on with the new code.
                        Intent intent = getIntent().setClass(RegisterSecondStepActivity.this, ResetPayPasswordActivity.class);
                        intent.putExtra("identity_key_sms", sms_code);
                        startActivity(intent);
                    } else if (identity == 4) {
                        UserSetTask.UserSetRequest request = new UserSetTask.UserSetRequest();
                        request.mobile = tel;
                        request.ConfirmCode = sms_code;
                        request.token = GlobalSettings.sToken;
                        UserSetTask task = new UserSetTask();
                        task.setRequest(request);
                        task.addListener(new NetTaskListener<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse>() {
                            @Override
                            public void onException(INetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> task, Exception e) {
                                CommonUtility.tip(getContext(), "修改失败，请稍后再试。");
                            }

                            @Override
                            public void onComplete(INetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> task, UserSetTask.UserSetResponse userSetResponse) {
                                if (userSetResponse.ResultCode == 200) {
                                    toast("保存成功");
                                    // Here the whole cached user is replaced by the response, and
                                    // step one is closed by simple class name before this screen
                                    // finishes.
                                    GlobalSettings.sUser = userSetResponse.Res;
                                    CommonUtility.finishActivityFromName(RegisterFirstStepActivity.class.getSimpleName());
                                    finish();
                                } else if (userSetResponse.ResultCode == -2005) {
                                    CommonUtility.tip(getContext(), "您已经认证或者正在等待审核认证中，不可修改数据。");
                                } else {
                                    CommonUtility.tip(getContext(), "修改失败，请稍后再试。");
                                }
                            }
                        });
                        add(task);
                    } else {
                        // 验证通过后进入第三步

                        UserSetTask.UserSetRequest request = new UserSetTask.UserSetRequest();
                        // This request carries only the token, its listener ignores both outcomes,
                        // and the navigation below does not wait for it.
                        request.token = GlobalSettings.sToken;
                        UserSetTask task = new UserSetTask();
                        task.setRequest(request);
                        task.addListener(new NetTaskListener<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse>() {
                            @Override
                            public void onException(INetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> task, Exception e) {
                            }

                            @Override
                            public void onComplete(INetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> task, UserSetTask.UserSetResponse userSetResponse) {
                            }
                        });
                        add(task);

                        // Step three reads identity_key, identity_key_1 and identity_key_sms from
                        // this reused intent.
                        Intent intent = getIntent().setClass(this, RegisterThirdStepActivity.class);
                        intent.putExtra("identity_key_sms", sms_code);
                        startActivity(intent);
                    }
                }
            } else {
                toast("请输入手机验证码");
            }

        }
    }


    /**
     * 重新发送验证码 倒计时线程
     */
    Runnable runTimeThread = new Runnable() {

        @Override
        public void run() {
            // The order is decrement, post, then sleep, so each posted value is the time left
            // after the tick, and the final 0 is posted before the last sleep.
            while (time > 0) {
                time--;
                timerHandler.sendEmptyMessage(time);
                try {
                    // An interrupt is only logged; the loop keeps going until time reaches 0.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * 重新发送验证码 倒计时 定时器
     */
    @SuppressLint("HandlerLeak")
    Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.what is the seconds remaining for this tick.
            text_seconds.setText(msg.what + "后重新发送");

            // Zero is the last tick: the counter is hidden and the resend link turns blue and
            // clickable again.
            if (msg.what == 0) {
                text_seconds.setVisibility(View.GONE);
                text_unreceive_sms_code.setTextColor(getResources().getColor(R.color.border_blue));
                text_unreceive_sms_code.setClickable(true);
            }
        }
    };

    void getSmsCode() {
        // When tel is rejected, only a prompt is shown; callers, not this method, start the
        // countdown.
        if (!CommonUtility.isNull(tel)) {
            ConfirmCodeGetTask.ConfirmCodeGetRequest request = new ConfirmCodeGetTask.ConfirmCodeGetRequest();
            request.mobile = tel;
            request.ConfirmCodeType = ConfirmCodeType;
            ConfirmCodeGetTask task = new ConfirmCodeGetTask();
            task.setRequest(request);
            task.addListener(new NetTaskListener<ConfirmCodeGetTask.ConfirmCodeGetRequest, ConfirmCodeGetTask.ConfirmCodeGetResponse>() {
                @Override
                public void onException(INetTask<ConfirmCodeGetTask.ConfirmCodeGetRequest, ConfirmCodeGetTask.ConfirmCodeGetResponse> task, Exception e) {
                }

                @Override
                public void onComplete(INetTask<ConfirmCodeGetTask.ConfirmCodeGetRequest, ConfirmCodeGetTask.ConfirmCodeGetResponse> task, ConfirmCodeGetTask.ConfirmCodeGetResponse confirmCodeGetResponse) {
                    // The success toast appears only when ResultCode is 200 and Res is 1; every
                    // other response and any exception stay silent.
                    if (confirmCodeGetResponse.ResultCode == 200) {
                        if (confirmCodeGetResponse.Res == 1) {
                            toast("验证码发送成功");
                        }
                    }
                }
            });
            add(task);
        } else {
            toast("请输入手机号");
        }
    }
}
