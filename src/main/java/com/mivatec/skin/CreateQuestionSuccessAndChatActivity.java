/*
 * Confirms a newly created question and offers a chat with the assigned doctor. onCreate fills the
 * doctor's picture and three name-bearing labels from the JSON in the "identity_key_doctor_info"
 * extra. The back button is hidden, so the screen is left through the right-hand "完成" button or
 * the chat button. The chat button reloads the question by the "identity_key" id and broadcasts it
 * for a session-list refresh and a chat-finish signal. It then opens ChatActivity with that
 * question and finishes.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.o.app.ui.OImageView;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建问题成功  去聊天界面
 */
public class CreateQuestionSuccessAndChatActivity extends BasicActivity {

    private OImageView mImgDoctorIcon;

    private TextView mTextOperateTip;

    private TextView mTextOperateTip1;

    private Button mBtnChat2Doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.weldevel.R.layout.activity_create_question_successfully_chat);

        mImgDoctorIcon = (OImageView) findViewById(cn.weldevel.R.id.img_doctor_icon);
        mTextOperateTip = (TextView) findViewById(cn.weldevel.R.id.text_operate_tip);
        mTextOperateTip1 = (TextView) findViewById(cn.weldevel.R.id.text_operate_tip1);
        mBtnChat2Doctor = (Button) findViewById(cn.weldevel.R.id.btn_chat_2_doctor);

        init();
        setNavTitle("创建成功");
        setNavRightBtn("完成");
        back.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("identity_key_doctor_info"));
            String href = jsonObject.getString("Pic");
            // A Pic value containing a dot is appended to the image base as is; otherwise
            // Constant.IMG_TH is appended as well. For example, "a.jpg" stays "a.jpg", while "a"
            // becomes "a" followed by IMG_TH.
            if (href.indexOf(".") != -1) {
                href = "http://www.images.example/mfpic/" + href;
            } else {
                href = "http://www.images.example/mfpic/" + href + Constant.IMG_TH;
            }
            // The doctor's Sex value is passed along with the URL to
            // CommonUtility.displayHeadImage.
            CommonUtility.displayHeadImage(mImgDoctorIcon, mBitmapUtils, href, getResources(), jsonObject.getInt("Sex"));

            String docName = jsonObject.getString("Name");
            // Each label's current text from the layout is used as the format pattern, with the
            // doctor's name as its single argument.
            mTextOperateTip.setText(String.format(Locale.getDefault(), CommonUtility.getText(mTextOperateTip), docName));
            mTextOperateTip1.setText(String.format(Locale.getDefault(), CommonUtility.getText(mTextOperateTip1), docName));
            mBtnChat2Doctor.setText(String.format(Locale.getDefault(), CommonUtility.getText(mBtnChat2Doctor), docName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == cn.weldevel.R.id.btn_chat_2_doctor) {
            final String qid = getIntent().getStringExtra("identity_key");
            //根据qid得到问题对象
            HashMap<String, Object> params = new HashMap<>();
            params.put("api", "Question.Get");
            params.put("qids", qid);
            // The response is used without a response200 check, and the first element of "Res" is
            // taken as the question.
            RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                @Override
                public void callback(Object object) {
                    if (!CommonUtility.isNull(object)) {
                        final JSONObject jsonObject = (JSONObject) object;

                        try {
                            JSONArray resArray = jsonObject.getJSONArray("Res");

                            JSONObject question = resArray.getJSONObject(0);

                            // The session-list receiver gets the question JSON, and the chat
                            // receiver gets identity_key_1 set to true. After both are sent,
                            // ChatActivity is started with the same JSON and this screen finishes.
                            Intent freshSessionlistData = new Intent("com.mivatec.skin.chat_finish_fresh.receiver");
                            freshSessionlistData.putExtra("identity_key", question.toString());
                            activity.sendBroadcast(freshSessionlistData);

                            Intent finishChatData = new Intent("com.mivatec.skin.chating.receiver");
                            finishChatData.putExtra("identity_key_1", true);
                            activity.sendBroadcast(finishChatData);

                            Intent intent = new Intent(activity, ChatActivity.class);
                            intent.putExtra("identity_key", question.toString());

                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }), params);
        } else if (id == cn.weldevel.R.id.text_right) {
            finish();
        }
    }
}
