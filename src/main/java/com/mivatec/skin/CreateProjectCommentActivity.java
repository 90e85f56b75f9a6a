/*
 * Submits a text comment with a good/not-good flag for one of two targets, chosen in onCreate from
 * the launching intent. A DoctorReserveDetailExtra makes it a treatment-project comment sent
 * through TreatmentProjectCommentsTask. A QuestionAnswerExtra carrying a non-null answer overrides
 * that, making it an appraisal of a question sent through AnswerAppraiseSetTask. Only the question
 * path broadcasts updates and closes screens on success.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;

import com.mivatec.skin.extra.DoctorReserveDetailExtra;
import com.mivatec.skin.extra.QuestionAnswerExtra;
import com.mivatec.skin.net.AnswerAppraiseSetTask;
import com.mivatec.skin.net.DoctorReserveDetailTask;
import com.mivatec.skin.net.TreatmentProjectCommentsTask;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

public class CreateProjectCommentActivity extends BasicActivity {
    EditText mComment;
    CheckBox mGoodComment;
    TextView mSubmit;
    /**
     * Reservation detail from the intent; supplies the treatment project id and the doctor id for
     * the treatment comment.
     */
    DoctorReserveDetailTask.DoctorReserveDetail mDetail;
    DoctorReserveDetailExtra extra = new DoctorReserveDetailExtra();

    /**
     * Answered question from the intent; its Question.Qid identifies what is appraised, and
     * mQuestionExtra is reused to carry it in the success broadcast.
     */
    QuestionAnswer mQuestion;
    QuestionAnswerExtra mQuestionExtra = new QuestionAnswerExtra();

    /**
     * Selects the request path on submit; it starts false, so with neither extra present the
     * question path is taken.
     */
    boolean isTreatment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // The question check runs second, so when both extras are present the question appraisal
        // wins and isTreatment is reset to false.
        if (extra.getFrom(i)) {
            isTreatment = true;
            mDetail = extra.getUser();
        }
        if (mQuestionExtra.getFrom(i) && mQuestionExtra.getQuestionAnswer() != null) {
            isTreatment = false;
            mQuestion = mQuestionExtra.getQuestionAnswer();
        }
        setContentView(cn.weldevel.R.layout.activity_create_project_comment);
        init();
        setNavTitle("创建评价");

        mComment = findViewById(cn.weldevel.R.id.reserve_comment, EditText.class);
        mGoodComment = findViewById(cn.weldevel.R.id.good_comment, CheckBox.class);
        mSubmit = findViewById(cn.weldevel.R.id.submit_comment, TextView.class);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String comment = mComment.getText().toString();
                boolean good = mGoodComment.isChecked();
                // Comments that are empty or only whitespace are rejected with a toast and nothing
                // is sent; accepted text is sent as typed, untrimmed.
                if (comment == null || comment.trim().equals("")) {
                    CreateProjectCommentActivity.this.toast("请输入评论");
                } else {
                    if (isTreatment) {
                        TreatmentProjectCommentsTask task = new TreatmentProjectCommentsTask();
                        TreatmentProjectCommentsTask.TreatmentProjectCommentsRequest req = new TreatmentProjectCommentsTask.TreatmentProjectCommentsRequest();
                        req.comments = comment;
                        // The checkbox becomes one of two fixed strings: "是" when checked and "不是"
                        // otherwise.
                        if (good) {
                            req.commentslevel = "是";
                        } else {
                            req.commentslevel = "不是";
                        }
                        // Both ids are converted to strings by concatenation with an empty string.
                        req.treatmentprojectid = "" + mDetail.id;
                        req.userid = "" + mDetail.doctor_id;
                        task.setRequest(req);
                        task.addListener(new NetTaskListener<TreatmentProjectCommentsTask.TreatmentProjectCommentsRequest, TreatmentProjectCommentsTask.TreatmentProjectCommentsResponse>() {
                            @Override
                            public void onException(INetTask<TreatmentProjectCommentsTask.TreatmentProjectCommentsRequest, TreatmentProjectCommentsTask.TreatmentProjectCommentsResponse> task, Exception e) {
                                e.printStackTrace();
                                CreateProjectCommentActivity.this.toast("评论失败");
                            }

                            @Override
                            public void onComplete(INetTask<TreatmentProjectCommentsTask.TreatmentProjectCommentsRequest, TreatmentProjectCommentsTask.TreatmentProjectCommentsResponse> task, TreatmentProjectCommentsTask.TreatmentProjectCommentsResponse res) {
                                // Only a non-null response with ResultCode 200 counts as success;
                                // this path shows a toast either way and keeps the screen open.
                                if (res != null && res.ResultCode == 200) {
                                    CreateProjectCommentActivity.this.toast("评论成功");
                                } else {
                                    CreateProjectCommentActivity.this.toast("评论失败");
                                }
                            }
                        });
                        add(task);
                    } else {
                        AnswerAppraiseSetTask task = new AnswerAppraiseSetTask();
                        AnswerAppraiseSetTask.AnswerAppraiseSetRequest req = new AnswerAppraiseSetTask.AnswerAppraiseSetRequest();
                        req.Token = GlobalSettings.sToken;
                        req.qid = mQuestion.Question.Qid;
                        // level is set to 3 only for a good comment; otherwise the request keeps
                        // whatever default level it has.
                        if (good)
                            req.level = 3;
                        req.content = comment;

                        task.setRequest(req);
                        task.addListener(new NetTaskListener<AnswerAppraiseSetTask.AnswerAppraiseSetRequest, AnswerAppraiseSetTask.AnswerAppraiseSetResponse>() {
                            @Override
                            public void onException(INetTask<AnswerAppraiseSetTask.AnswerAppraiseSetRequest, AnswerAppraiseSetTask.AnswerAppraiseSetResponse> task, Exception e) {
                                CommonUtility.toast(activity, "提交评价失败");
                            }

                            @Override
                            public void onComplete(INetTask<AnswerAppraiseSetTask.AnswerAppraiseSetRequest, AnswerAppraiseSetTask.AnswerAppraiseSetResponse> task, AnswerAppraiseSetTask.AnswerAppraiseSetResponse res) {
                                if (!CommonUtility.isNull(res) && res.ResultCode == 200) {
                                    CommonUtility.toast(activity, "提交评价成功");

                                    Intent intent = new Intent("com.mivatec.skin.commnet.receiver");
                                    // The comment receiver is notified only if the question can be
                                    // written into the intent. The chat-list refresh is sent
                                    // regardless, and then ChatActivity is closed by simple name
                                    // and this screen finishes.
                                    if (mQuestionExtra.putTo(intent)) {
                                        sendBroadcast(intent);
                                    }

                                    Intent intent1 = new Intent("com.mivatec.skin.chat_list.receiver");
                                    sendBroadcast(intent1);

                                    CommonUtility.finishActivityFromName(ChatActivity.class.getSimpleName());

                                    CreateProjectCommentActivity.this.finish();
                                } else {
                                    CommonUtility.toast(activity, "提交评价失败");
                                }
                            }
                        });
                        add(task);
                    }
                }
            }
        });
    }


}
