/*
 * Collects a bounty amount for an existing question and pays it from the account balance, sending
 * the user to recharge when the balance is short. onCreate loads the question named by the
 * "identity_key" extra for display and watches the amount field. onResume refreshes the balance
 * into currentYue, and pay() compares the amount against that balance to choose between the
 * recharge screen and a balance payment. A balance payment first asks the server whether a pay
 * password exists. Only when one exists does it prompt for the password and send Question.Set;
 * otherwise it steers the user to bind a mobile number or set a password.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.o.app.ui.OAlert;
import cn.o.app.util.OUtil;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建悬赏单界面 支付界面
 */
@SuppressLint("InflateParams")
public class CreateCostActivity extends BasicActivity {

    /**
     * Question id from the "identity_key" extra; it is sent to Question.Get for display and again
     * as "qid" in Question.Set when paying.
     */
    private String qid;

    private TextView text_question_name;
    private TextView text_date;
    private EditText edit_cost;

    private Button btn_pay_for_yue;//余额可以付
    private Button btn_pay_for_chongzhi;//仍需付

    /**
     * First element of the Question.Get "Res" array; stays null until that request answers
     * successfully.
     */
    private JSONObject question;

    /**
     * Account balance in whole yuan from Account.Get. It stays 0 until the first response, so
     * before that arrives any positive amount counts as exceeding the balance and routes to
     * recharge.
     */
    private int currentYue;

    /**
     * Format templates for the two button labels: %s receives the balance as an int and the
     * shortfall as a float, so a shortfall of 30 prints as "30.0".
     */
    private final String txt_yue = "余额支付（账户余额%s元）";
    private final String txt_chongzhi = "充值并支付剩余金额（%s元）";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.weldevel.R.layout.activity_create_cost);
        init();
        setNavTitle("创建悬赏");

        qid = getIntent().getStringExtra("identity_key");

        text_question_name = (TextView) findViewById(cn.weldevel.R.id.text_question_name);
        text_date = (TextView) findViewById(cn.weldevel.R.id.text_date);


        edit_cost = (EditText) findViewById(cn.weldevel.R.id.edit_cost);
        btn_pay_for_yue = (Button) findViewById(cn.weldevel.R.id.btn_pay_for_yue);
        btn_pay_for_chongzhi = (Button) findViewById(cn.weldevel.R.id.btn_pay_for_chongzhi);

        HashMap<String, Object> paramsQuestion = new HashMap<>();
        paramsQuestion.put("api", "Question.Get");
        paramsQuestion.put("qids", qid);
        // The labels are filled only when the result is non-null and CommonUtility.response200
        // accepts it; otherwise they are left unchanged, and parse errors are only logged.
        RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
            @Override
            public void callback(Object object) {
                if (!CommonUtility.isNull(object)) {
                    JSONObject jsonObject = (JSONObject) object;
                    try {
                        if (CommonUtility.response200(jsonObject)) {
                            JSONArray resArray = jsonObject.getJSONArray("Res");

                            question = resArray.getJSONObject(0);
                            JSONObject qObject = question.getJSONObject("Question");
                            text_question_name.setText("问题：" + qObject.getString("Content"));

                            text_date.setText("提问时间：" + CommonUtility.formatDate(qObject.getString("CreateTime"), 0, 16));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }), paramsQuestion);

        // Recomputed on every text change: the shortfall button is visible only while the typed
        // amount exceeds currentYue, and onClick relies on that visibility to decide whether the
        // balance button may pay.
        edit_cost.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Text that CommonUtility.isNull flags is treated as 0, which lands in the branch
                // that hides the shortfall button.
                String cos = CommonUtility.isNull(s) ? "0" : s.toString();

                float ca = Float.parseFloat(cos);

                // Accepts 0 to 10000 inclusive. Outside that range the field is cleared, and
                // clearing fires this watcher again with the cleared text.
                if (ca < 0 || ca > 10000) {
                    CommonUtility.tip(activity, "请输入1-10000之间的数字");

                    edit_cost.setText(null);
                } else if (ca > currentYue) {
                    btn_pay_for_chongzhi.setVisibility(View.VISIBLE);
                    btn_pay_for_chongzhi.setText(String.format(txt_chongzhi, ca - currentYue));
                } else {
                    btn_pay_for_chongzhi.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Runs on every return to the screen, including coming back from the recharge screen, so
     * currentYue and the balance label are refreshed before the next payment attempt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, Object> paramsYue = new HashMap<>();
        paramsYue.put("api", "Account.Get");
        paramsYue.put("token", GlobalSettings.sToken);
        RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
            @Override
            public void callback(Object object) {
                if (!CommonUtility.isNull(object)) {
                    JSONObject jsonObject = (JSONObject) object;
                    try {
                        if (CommonUtility.response200(jsonObject)) {
                            // "Res" is read as an int, so the balance is handled in whole yuan
                            // from here on.
                            currentYue = jsonObject.getInt("Res");

                            btn_pay_for_yue.setText(String.format(txt_yue, currentYue));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }), paramsYue);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The balance button pays only while the shortfall button is not shown, that is, while the
        // amount does not exceed currentYue; otherwise tapping it does nothing.
        if (id == cn.weldevel.R.id.btn_pay_for_yue) {//除非有异常，否则余额充足时，均使用余额支付
            if (!btn_pay_for_chongzhi.isShown()) {
                pay();
            }
        } else if (id == cn.weldevel.R.id.btn_pay_for_chongzhi) {
            pay();
        }
    }

    void pay() {
        // The amount must parse as an integer greater than zero; empty or non-positive input only
        // shows a tip and returns without any request.
        final String cost = edit_cost.getText().toString();

        if (!CommonUtility.isNull(cost)) {
            int c = Integer.parseInt(cost);
            if (c <= 0) {
                CommonUtility.tip(activity, "请输入大于0的有效的数字");
                return;
            }
        } else {
            CommonUtility.tip(activity, "请输入大于0的有效的数字");
            return;
        }

        // The amount is compared as a float against the whole-yuan balance. When it is larger, the
        // amount string goes to the recharge screen under "identity_key" and no payment request is
        // sent from here.
        if (Float.parseFloat(cost) > currentYue) {
            Intent intent = new Intent(activity, ChongzhiActivity.class);
            intent.putExtra("identity_key", cost);
            startActivity(intent);
        } else {
            // Account.CheckInitPayPwd reports in the boolean "Res" whether a pay password is set;
            // this callback reads it directly, without the response200 check used by the other
            // requests.
            RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                @Override
                public void callback(Object object) {
                    if (!CommonUtility.isNull(object)) {
                        try {
                            JSONObject jsonObject = (JSONObject) object;
                            boolean isInit = jsonObject.getBoolean("Res");

                            if (isInit) {
                                final View v = LayoutInflater.from(activity).inflate(cn.weldevel.R.layout.view_pay_page, null);
                                final TextView text_after_pay = (TextView) v.findViewById(cn.weldevel.R.id.text_after_pay);
                                final EditText edit_pay_password = (EditText) v.findViewById(cn.weldevel.R.id.edit_pay_password);

                                // This branch is reached only with the amount at or below
                                // currentYue, and the clamp keeps the shown remainder from going
                                // negative; example: a balance of 100 and an amount of 30 show 70
                                // yuan after payment.
                                int c = Integer.parseInt(cost);
                                if (c - currentYue > 0) {
                                    c = currentYue;
                                }
                                text_after_pay.setText("支付后账户余额:" + (currentYue - c) + "元");

                                final OAlert alert = new OAlert(getContext());
                                alert.setTitle("您即将以账户余额进行支付：");
                                alert.setContentView(v);

                                alert.show();
                                alert.setListener(new OAlert.OAlertListener() {

                                    @Override
                                    public boolean onOK(OAlert alert) {
                                        // An empty password returns true and sends nothing.
                                        // Otherwise the request is sent, and false is returned at
                                        // once, before the server answers.
                                        String password = edit_pay_password.getText().toString();
                                        if (CommonUtility.isNull(password)) {
                                            return true;
                                        }

                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("api", "Question.Set");
                                        params.put("token", GlobalSettings.sToken);

                                        params.put("Cost", cost);
                                        // The password is sent as the digest from OUtil.md5,
                                        // together with the amount string as typed and the
                                        // question id.
                                        params.put("PayPwd", OUtil.md5(password));

                                        params.put("qid", qid);

                                        RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                                            @Override
                                            public void callback(Object object) {
                                                if (!CommonUtility.isNull(object)) {
                                                    JSONObject jsonObject = (JSONObject) object;
                                                    try {
                                                        if (CommonUtility.response200(jsonObject)) {
                                                            // On success the question receiver is notified with
                                                            // identity_key_1 set to true. A confirmation dialog
                                                            // follows, and its OK closes
                                                            // CreateQuestionSuccessfullyActivity by simple name
                                                            // and then finishes this screen.
                                                            Intent intent1 = new Intent("com.mivatec.skin.question.receiver");
                                                            intent1.putExtra("identity_key_1", true);
                                                            sendBroadcast(intent1);

                                                            final OAlert alert = new OAlert(getContext());
                                                            alert.setOK("确认");
                                                            alert.setTitle("创建悬赏问题成功");
                                                            alert.show();
                                                            alert.setListener(new OAlert.OAlertListener() {

                                                                @Override
                                                                public boolean onOK(OAlert alert) {
                                                                    CommonUtility.finishActivityFromName(CreateQuestionSuccessfullyActivity.class.getSimpleName());

                                                                    finish();
                                                                    return false;
                                                                }

                                                                @Override
                                                                public boolean onCancel(OAlert alert) {
                                                                    return false;
                                                                }
                                                            });
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }), params);

                                        return false;
                                    }

                                    @Override
                                    public boolean onCancel(OAlert alert) {
                                        return false;
                                    }
                                });
                            } else {
                                // With no pay password set, a user without a mobile number is
                                // offered RegisterFirstStepActivity with identity_key_1 = 4. A
                                // user with a number is offered CommonUtility.confirmSendCode for
                                // that number with the value 3.
                                if (CommonUtility.isNull(GlobalSettings.sUser.Mobile)) {
                                    final OAlert alert = new OAlert(getContext());
                                    alert.setOK("确认");
                                    alert.setCancel("取消");
                                    alert.setTitle(cn.weldevel.R.string.s_init_mobile);
                                    alert.show();
                                    alert.setListener(new OAlert.OAlertListener() {

                                        @Override
                                        public boolean onOK(OAlert alert) {
                                            Intent intent = new Intent(activity, RegisterFirstStepActivity.class);
                                            intent.putExtra("identity_key_1", 4);
                                            startActivity(intent);
                                            return false;
                                        }

                                        @Override
                                        public boolean onCancel(OAlert alert) {
                                            return false;
                                        }
                                    });
                                } else {
                                    final OAlert alert = new OAlert(getContext());
                                    alert.setOK("确认");
                                    alert.setCancel("取消");
                                    alert.setTitle(cn.weldevel.R.string.s_init_paypassword);
                                    alert.show();
                                    alert.setListener(new OAlert.OAlertListener() {

                                        @Override
                                        public boolean onOK(OAlert alert) {
                                            try {
                                                CommonUtility.confirmSendCode(activity, GlobalSettings.sUser.Mobile, 3);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onCancel(OAlert alert) {
                                            return false;
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }), CommonUtility.params(new String[]{"api", "token"}, new String[]{"Account.CheckInitPayPwd", GlobalSettings.sToken}));
        }
    }
}
