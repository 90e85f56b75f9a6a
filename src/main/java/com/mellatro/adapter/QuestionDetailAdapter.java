/*
 * Binds each QuestionAnswer in the list to a row showing a patient's question, its photos and,
 * depending on the question's status, either an accept control or the doctor's answer, treatments
 * and comments. The adapter creates one QuestionItemDetailView per row. Its onCreate looks up the
 * child views once, and its onResume rebinds them to the current mDataProvider, so a view hidden
 * or restyled for one item stays that way on a reused row unless a later bind sets it again.
 * setActivity and setHandler must be called before any click, because intents start from that
 * activity and a successful accept posts message 0 to that handler. Actions that need a signed-in
 * user open the login screen instead when GlobalSettings.sUser is null.
 */
package com.mellatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.json.JsonUtil;
import cn.o.app.ui.OImageView;
import cn.o.app.ui.photo.PhotoActivity;
import cn.o.app.ui.photo.PhotoExtra;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.connection.ConnectionCommon;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.entity.Question;
import com.mivatec.skin.ChatActivity;
import com.mivatec.skin.CreateProjectCommentActivity;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.KepuHaoyaoshiActivity;
import com.mivatec.skin.LoginActivity;
import com.mivatec.skin.ZhiliaofanganActivity;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.extra.QuestionAnswerExtra;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.net.entity.Treatment;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.ReCommentUtil;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.utils.CacheChatData;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailAdapter extends OAdapter<QuestionAnswer> {

	/**
	 * Shared by every row: it loads photo thumbnails in onResume and is passed to the doctor
	 * head-image helper.
	 */
	protected BitmapUtils mBitmapUtils;

	/**
	 * Host used to start every activity launched from a row; it stays null until setActivity is
	 * called.
	 */
	BasicActivity activity;

	/**
	 * Receives an empty message with what 0 once an accept request succeeds.
	 */
	Handler mHandler;
	/**
	 * Horizontal and vertical padding in pixels for the accept button, derived from 12dp and 6dp;
	 * at a density of 2.0 they become 24 and 12.
	 */
	int mPad;
	int mPadH;

	@Override
	protected void onContainerChanged() {
		// Rebuilt whenever the container changes, so the loader and pixel sizes follow the current
		// context.
		mBitmapUtils = new BitmapUtils(getContext());

		mPad = (int) OUtil.dp2px(getContext(), 12);
		mPadH = (int) OUtil.dp2px(getContext(), 6);
	}

	public void setActivity(BasicActivity activity) {
		this.activity = activity;
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public IItemView<QuestionAnswer> getItemView() {
		// Each call returns a fresh row view bound to the adapter's context; the row reads the
		// adapter's activity and handler fields at click time, not at creation.
		return new QuestionItemDetailView(getContext());
	}

	/**
	 * One list row: onCreate wires the views and click listeners once, and onResume redraws them
	 * from mDataProvider on every bind.
	 */
	class QuestionItemDetailView extends OItemView<QuestionAnswer> {

		RelativeLayout mDoctorParent;
		TextView mQuestionContent;
		TextView mLocation;
		TextView mQuestionTime;
		TextView mAccept;
		RelativeLayout mQuestionHint;
		TextView mShare;
		RelativeLayout mStartSession;
		RelativeLayout mStartEdit;
		RelativeLayout mAnswerDetail;
		LinearLayout mLlImages;
		HorizontalScrollView mScrollView;
		TextView mComment;
		RelativeLayout mPinJia;
		RelativeLayout mQuestionDetail;
		TextView mLevel;
		TextView mAnswerTime;
		TextView mAnswerContent;
		TextView text_recomment;

		TextView mPatientComment;
		TextView mDoctorComment1;

		TextView mDoctorName;
		TextView mDoctorProfession;
		TextView mDoctorHospital;

		RelativeLayout mCuoshiDetail;
		LinearLayout mMethod;
		LinearLayout mUnanswer;
		OImageView mDoctorImage;
		TextView mAnswerTip;
		View add_line_2;
		/**
		 * Default answer text colors captured before any bind changes them, so answered rows can
		 * undo the red waiting color left by an accepted-state row.
		 */
		ColorStateList mAnswerColors;

		public QuestionItemDetailView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			setContentView(R.layout.item_question_detail);
			mDoctorParent = findViewById(R.id.doctor_yijian,
					RelativeLayout.class);
			mQuestionContent = findViewById(R.id.text_content, TextView.class);
			mLocation = findViewById(R.id.text_guanzhu_num, TextView.class);
			mQuestionTime = findViewById(R.id.text_guanzhu_date, TextView.class);
			mAccept = findViewById(R.id.btn_guanzhu, TextView.class);
			mQuestionHint = findViewById(R.id.question_hint,
					RelativeLayout.class);
			mShare = findViewById(R.id.btn_share, TextView.class);
			mStartSession = findViewById(R.id.btn_huihuawenzhen,
					RelativeLayout.class);
			mStartEdit = findViewById(R.id.btn_zhiliaofangan,
					RelativeLayout.class);
			mAnswerDetail = findViewById(R.id.answer_detail,
					RelativeLayout.class);
			mLlImages = findViewById(R.id.ll_imgs, LinearLayout.class);
			mScrollView = findViewById(R.id.hsv_imgs, HorizontalScrollView.class);
			mComment = findViewById(R.id.btn_comment, TextView.class);
			mQuestionDetail = findViewById(R.id.question_detail,
					RelativeLayout.class);
			mLevel = findViewById(R.id.pingjia_tubiao, TextView.class);
			mAnswerTime = findViewById(R.id.question_time, TextView.class);
			mAnswerContent = findViewById(R.id.text_jieda_result,
					TextView.class);
			// This must run before any setTextColor call on mAnswerContent, or the stored default
			// would be the red waiting color.
			mAnswerColors = mAnswerContent.getTextColors();
			mPinJia = findViewById(R.id.pingjia_parent, RelativeLayout.class);
			text_recomment = findViewById(R.id.text_recomment, TextView.class);

			mPatientComment = findViewById(R.id.text_comment_value,
					TextView.class);
			mDoctorComment1 = findViewById(R.id.text_comment_value_doctor,
					TextView.class);

			add_line_2 = findViewById(R.id.comment_divider, View.class);

			mDoctorName = findViewById(R.id.doctor_name, TextView.class);
			mDoctorProfession = findViewById(R.id.doctor_professional,
					TextView.class);
			mDoctorHospital = findViewById(R.id.doctor_hospital_name,
					TextView.class);

			mCuoshiDetail = findViewById(R.id.cuoshi_parent,
					RelativeLayout.class);
			mUnanswer = findViewById(R.id.question_unanswer,
					LinearLayout.class);
			mDoctorImage = findViewById(R.id.img_doctor_icon,
					OImageView.class);
			mMethod = findViewById(R.id.text_zhiliaocuoshi,
					LinearLayout.class);
			mAnswerTip = findViewById(R.id.answer_tip, TextView.class);
			// These views share one listener that dispatches on the clicked view's id; the accept
			// button is only attached later, in onResume, for open questions.
			mStartSession.setOnClickListener(listener);
			mStartEdit.setOnClickListener(listener);
			mDoctorImage.setOnClickListener(listener);
			mDoctorParent.setOnClickListener(listener);
			text_recomment.setOnClickListener(listener);
			mPinJia.setOnClickListener(listener);
			findViewById(R.id.btn_share_parent).setOnClickListener(listener);

		}

		/**
		 * Routes row clicks by view id. Branches that need a user check GlobalSettings.sUser first
		 * and open LoginActivity when it is null.
		 */
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.text_jiedan_doctor) {
					Intent intent = new Intent(activity,
							DoctorDetailActivity.class);
					intent.putExtra("identity_key", v.getTag().toString());
					activity.startActivity(intent);
				} else if (id == R.id.text_recomment) {
					// A doctor may reply to a patient comment once: a non-empty Doctor_Content
					// produces a toast, otherwise the reply flow starts for this item.
					if(!CommonUtility.isNull(GlobalSettings.sUser)){
						if (mDataProvider.Appraise.Doctor_Content != null
								&& !mDataProvider.Appraise.Doctor_Content
										.equals("")) {
							Toast.makeText(getContext(), "您已回复过此评论",
									Toast.LENGTH_SHORT).show();
						} else {
							ReCommentUtil.reCommend((Activity) getContext(),
									"", "", "", mDataProvider);
						}
					}else{
						activity.startActivity(new Intent(activity,LoginActivity.class));
					}
				} else if (id == R.id.doctor_yijian) {
					Intent intent_to_doctor = new Intent(activity,
							DoctorDetailActivity.class);
					// Passes the serialized doctor as the identity_key extra; a serialization
					// failure is only logged, and no activity starts.
					try {
						intent_to_doctor.putExtra("identity_key",
								JsonUtil.convert(mDataProvider.Doctor_User));
						activity.startActivity(intent_to_doctor);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (id == R.id.btn_comment_parent) {
					Intent intent1 = new Intent(activity,
							CreateProjectCommentActivity.class);
					QuestionAnswerExtra extra = new QuestionAnswerExtra();
					extra.setQuestionAnswer(mDataProvider);
					// putTo reports whether the extra could be stored, and the comment screen
					// opens only when it could.
					if (extra.putTo(intent1)) {
						activity.startActivity(intent1);
					}
				} else if (id == R.id.btn_zhiliaofangan) {
					if(!CommonUtility.isNull(GlobalSettings.sUser)){
						Intent intent3 = new Intent(activity,
								ZhiliaofanganActivity.class);
						try {
							// Both the treatment and the chat screens receive the whole
							// QuestionAnswer serialized as JSON under identity_key.
							intent3.putExtra("identity_key",
									JsonUtil.convert(mDataProvider));

							activity.startActivity(intent3);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						activity.startActivity(new Intent(activity,LoginActivity.class));
					} 
				} else if (id == R.id.btn_huihuawenzhen) {
					if(!CommonUtility.isNull(GlobalSettings.sUser)){
						Intent intent2 = new Intent(activity, ChatActivity.class);

						try {
							intent2.putExtra("identity_key",
									JsonUtil.convert(mDataProvider));
							activity.startActivity(intent2);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						activity.startActivity(new Intent(activity,LoginActivity.class));
					}
				} else if (id == R.id.btn_share_parent) {
					if(!CommonUtility.isNull(GlobalSettings.sUser)){
					try {
						// The shared link ends with this question's Qid, and the question Content
						// is passed as both text arguments of the share call.
						String saveImageUrl = "http://www.share-site.example/WeChat/MenuData/questionInfo/qid/"
								+ mDataProvider.Question.Qid;
						StringBuilder sb = new StringBuilder();
						StringBuilder buweiZhengzhuang = new StringBuilder();
						StringBuilder zhengzhuang = new StringBuilder();
						ArrayList<String> part = mDataProvider.Question.Part;
						for (String str : part) {
							zhengzhuang.append(str).append(",");
						}
						if (zhengzhuang.length() > 1) {
							buweiZhengzhuang.append(zhengzhuang.replace(
									zhengzhuang.length() - 1,
									zhengzhuang.length(), ",").toString());
						}

						ArrayList<String> symptom = mDataProvider.Question.Symptom;
						for (String str : symptom) {
							sb.append(str).append(",");
						}
						String zhenzhuang = "";
						if (sb.length() > 1) {
							zhenzhuang = sb.replace(sb.length() - 1,
									sb.length(), ",").toString();
						}
						if (zhengzhuang.length() > 1) {
							buweiZhengzhuang.append("  |  ").append(zhenzhuang);
						}
						ShareUtil.share(activity, saveImageUrl,
								mDataProvider.Question.Content, mDataProvider.Question.Content);
					} catch (Exception e) {
						e.printStackTrace();
					}
					}else{
						activity.startActivity(new Intent(activity,LoginActivity.class));
					}
				} else if (id == R.id.btn_guanzhu) {
					if(!CommonUtility.isNull(GlobalSettings.sUser)){
						// Accept request: api Question.Set with Status 2, the session token, the
						// doctor's Uid and the question's qid.
						HashMap<String, Object> jieda_params = new HashMap<String, Object>();
						jieda_params.put("api", "Question.Set");

						jieda_params.put("Status", 2);
						jieda_params.put("token", GlobalSettings.sToken);
						// If reading the user's Uid throws, the exception is logged and the
						// request is still sent without Doctor_Uid.
						try {
							jieda_params.put("Doctor_Uid",
									GlobalSettings.sUser.Uid);
						} catch (Exception e) {
							e.printStackTrace();
						}
						jieda_params.put("qid", mDataProvider.Question.Qid);
						RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(
								activity, new HandlerCallback() {

									@Override
									public void callback(Object obj) {
										// A null response means nothing is changed on screen.
										if (CommonUtility.isNull(obj)) {
											return;
										}
										JSONObject jobj = (JSONObject) obj;
										if (CommonUtility.response200(jobj)) {
											// On success the handler is notified, a global flag is
											// set, and the response is cached as a reparsed JSON
											// copy before the row is updated.
											mHandler.sendEmptyMessage(0);
											CommonUtility.tip(activity,
													"您已经成功接单");
											GlobalSettings.isJieda = true;
											try {
												cacheDataToDisk(new JSONObject(
														obj.toString()));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// Setting Status to 2 locally makes later binds of
											// this item take the waiting state described in
											// onResume without reloading it; the view changes
											// below repeat what that state shows the accepting
											// doctor.
											mDataProvider.Question.Status = 2;
											mQuestionDetail
													.setVisibility(View.VISIBLE);
											mCuoshiDetail
													.setVisibility(View.GONE);
											mPatientComment
													.setVisibility(View.GONE);
											mPinJia.setVisibility(View.GONE);
											mQuestionHint
													.setVisibility(View.GONE);
											mAnswerContent
													.setTextColor(android.graphics.Color
															.parseColor("#EA6F7E"));
											mAnswerContent
													.setText("尊敬的医生，请先与您的患者进行会话沟通，然后再为您的患者创建解答意见");
											mAccept.setText("等待您解答");
											// Made non-clickable so a second tap cannot send a
											// duplicate accept request.
											mAccept.setClickable(false);
										} else {
											// Uses the server's ResultMessage when the response
											// has one; if reading it throws, a fixed failure tip
											// is shown instead.
											try {
												CommonUtility.tip(activity,
														jobj.getString("ResultMessage"));
											} catch (Exception e) {
												CommonUtility.tip(activity,
														"接单失败");
											}
										}
									}
								}), jieda_params);
					}else{
						activity.startActivity(new Intent(activity,LoginActivity.class));
					}
				} else if (id == R.id.img_doctor_icon) {
					// no action for the doctor icon
				} else if (id == R.id.btn_guanzhu_parent) {
					// no action
				}
			}
		};

		/**
		 * Opens the full-screen photo viewer. Each thumbnail carries its index as the plain tag
		 * and the array of full-size URLs under tag_obj.
		 */
		View.OnClickListener listener_img = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast assumes the view was tagged in onResume with an Integer index and a
				// String array.
				int position = (Integer) v.getTag();
				String[] pics = (String[]) v.getTag(R.id.tag_obj);
				PhotoExtra photoExtra = new PhotoExtra();
				photoExtra.setDisplayedIndex(position);
				photoExtra.setPhotos(OUtil.asArrayList(pics));
				Intent intent = new Intent(activity, PhotoActivity.class);
				photoExtra.putTo(intent);
				activity.startActivity(intent);
			}
		};

		@Override
		public void onResume() {
			mQuestionContent.setText(mDataProvider.Question.Content);
			mQuestionTime.setText(CommonUtility
					.getTimeDiff(mDataProvider.Question.CreateTime.toString(),
							5, 10));
			// Builds the location line: parts are joined with commas, then the trailing comma is
			// either replaced by a separator and reward or removed. With Part face and neck and
			// Cost 20.0 the result is face,neck followed by the separator, the reward label and
			// 20.0; with Cost 0.0 it is face,neck.
			StringBuilder sb = new StringBuilder();

			ArrayList<String> part = mDataProvider.Question.Part;

			for (String str : part) {
				sb.append(str).append(",");
			}
			if (mDataProvider.Question.Cost != 0.0) {
				// A length above 1 means at least one part was appended, so the last character is
				// a trailing comma; with no parts, only the reward label and cost appear.
				if (sb.length() > 1) {
					sb.replace(sb.length() - 1, sb.length(), " | ")
							.append("悬赏：￥")
							.append(mDataProvider.Question.Cost);
				} else {

					sb.append("悬赏：￥").append(mDataProvider.Question.Cost);
				}
			} else {
				if (sb.length() > 1) {
					sb.replace(sb.length() - 1, sb.length(), "");
				}
			}
			mLocation.setText(sb.toString());
			// Reset to visible because the answering branch hides it for other viewers and the row
			// may be reused.
			mAccept.setVisibility(View.VISIBLE);
			// Answered questions show the doctor's answer, treatments and comments; any other
			// status shows only the accept or waiting state.
			if (mDataProvider.Question.Status == Question.STATUS_ANSWERED) {
				mQuestionDetail.setVisibility(View.VISIBLE);
				// Restores the default colors that an accepted-state bind may have replaced with
				// red.
				mAnswerContent.setTextColor(mAnswerColors);

				mAccept.setTextColor(Color.parseColor("#5ABEB4"));
				mAccept.setBackgroundResource(R.drawable.round_btn_frame_border_blue);
				mAccept.setPadding(mPad, mPadH, mPad, mPadH);
				mAccept.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.done, 0);
				mAccept.setText("已解答");
				mAccept.setClickable(false);
				// The rating area stays visible when Level is 3, or when the appraisal has
				// non-blank content.
				if (mDataProvider.Appraise.Level != 3
						&& (mDataProvider.Appraise.Content == null || mDataProvider.Appraise.Content
								.trim().equals(""))) {
					mPinJia.setVisibility(View.GONE);
				} else {
					mPinJia.setVisibility(View.VISIBLE);
				}
				if (mDataProvider.HaoYaoShi_Drugs != null) {
					if (mDataProvider.HaoYaoShi_Drugs != null
							&& mDataProvider.HaoYaoShi_Drugs.size() > 0) {

						String tmp = mDataProvider.Answer.Malady;
						// Each drug name in HaoYaoShi_Drugs becomes a red, underlined link in the
						// diagnosis text. Only its first occurrence is linked, because indexOf
						// returns the earliest match: in take A then A, drug A is linked only at
						// index 5.
						SpannableString spannable = new SpannableString(mDataProvider.Answer.Malady);
						
						for (final String str : mDataProvider.HaoYaoShi_Drugs) {
							final String yao = str; 
							int start = tmp.indexOf(str);
							if (start >= 0) {
								spannable.setSpan(new ClickableSpan() {

								    @Override
								    public void onClick(View widget) {
								    	// The tapped drug name is sent as seekKey to the
								    	// drug-information screen.
								    	Intent intent= new Intent();
								    	intent.putExtra("seekKey", yao);
								    	intent.setClass(getContext(), KepuHaoyaoshiActivity.class);
								    	getContext().startActivity(intent);
								    }

								    @Override
								    public void updateDrawState(TextPaint ds) {
								        super.updateDrawState(ds);
								        ds.setColor(Color
												.parseColor("#Ec4534"));
								        ds.setUnderlineText(true);
								    }

								}, start, str.length()+start, 0);
							}
						}
						mAnswerContent.setText(spannable);
						// Without LinkMovementMethod the TextView would draw the spans but pass no
						// taps to ClickableSpan.onClick.
						mAnswerContent.setMovementMethod(LinkMovementMethod.getInstance());
					}else{
						mAnswerContent.setText(mDataProvider.Answer.Malady);
					}
				}else{
					mAnswerContent.setText(mDataProvider.Answer.Malady);
				}
				// Treatment rows are rebuilt on every bind, so old rows from a reused view are
				// cleared first.
				mMethod.removeAllViews();
				mCuoshiDetail.setVisibility(View.VISIBLE);
				if (mDataProvider.Answer.Treatments.size() > 0) {
					for (Treatment ment : mDataProvider.Answer.Treatments) {
						TextView mtv = new TextView(getContext());
						mtv.setTextColor(Color.parseColor("#757A86"));
						String tmp = ment.Drug;
						// A row shows the advice alone when Drug is blank; otherwise it shows the
						// drug, then a comma and the advice if that is non-blank, so Drug X with
						// Advice twice daily gives X,twice daily.
						if(tmp==null || tmp.trim().equals("")){
							mtv.setText(ment.Advice);
						}else{
							if(ment.Advice!=null && !ment.Advice.trim().equals("")){
								tmp+=","+ment.Advice;
							}
							SpannableString spannable = new SpannableString(tmp);
							if (mDataProvider.HaoYaoShi_Drugs != null)
							for (final String str : mDataProvider.HaoYaoShi_Drugs) {
								final String yao=str;
								int start = tmp.indexOf(str);
								if (start >= 0) {
									spannable.setSpan(new ClickableSpan() {

									    @Override
									    public void onClick(View widget) {
									    	Intent intent= new Intent();
									    	intent.putExtra("seekKey", yao);
									    	intent.setClass(getContext(), KepuHaoyaoshiActivity.class);
									    	getContext().startActivity(intent);
									    }

									    @Override
									    public void updateDrawState(TextPaint ds) {
									        super.updateDrawState(ds);
									        ds.setColor(Color
													.parseColor("#Ec4534"));
									        ds.setUnderlineText(true);
									    }

									}, start, str.length()+start, 0);
								}
							}
							mtv.setText(spannable);
							mtv.setMovementMethod(LinkMovementMethod.getInstance());
						}
						// Blank rows are skipped, and if every treatment produced one, the whole
						// treatment block is hidden.
						if(mtv.getText()!=null && !mtv.getText().toString().trim().equals("")){
							mMethod.addView(mtv);
						}
					}
					if(mMethod.getChildCount()<=0){
						mCuoshiDetail.setVisibility(View.GONE);
					}
				} else {
					mCuoshiDetail.setVisibility(View.GONE);
				}

				if (!CommonUtility.isNull(mDataProvider.Appraise.Content)) {
					mPatientComment.setVisibility(View.VISIBLE);
					mPatientComment
							.setText(mDataProvider.Appraise.Content);
					// The reply control appears only when the signed-in user is the answering
					// doctor.
					if (!CommonUtility.isNull(GlobalSettings.sUser)
							&& mDataProvider.Doctor_User.Uid
							.equals(GlobalSettings.sUser.Uid)) {
						text_recomment.setVisibility(View.VISIBLE);
					} else {
						text_recomment.setVisibility(View.GONE);
					}
				}

				if (!CommonUtility.isNull(mDataProvider.Appraise.Doctor_Content)) {
					mDoctorComment1.setVisibility(View.VISIBLE);

					// The doctor's name and a reply label form a prefix colored grey over exactly
					// its own length; the reply text after it keeps the normal color.
					String tag = mDataProvider.Doctor_User.Name + "大夫回复：";
					SpannableString spannableString = new SpannableString(tag
							+ mDataProvider.Appraise.Doctor_Content);
					ForegroundColorSpan span = new ForegroundColorSpan(
							Color.parseColor("#aaaaaa"));
					spannableString.setSpan(span, 0, tag.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					mDoctorComment1.setText(spannableString);
					add_line_2.setVisibility(View.VISIBLE);
					// This runs after the patient-comment block, so an existing reply hides the
					// reply control even for the answering doctor.
					text_recomment.setVisibility(View.GONE);
				}
				// A hidden answer is replaced with a notice for anyone except the patient who
				// asked. The ids are compared as strings so boxed or differently typed Uids still
				// match. This runs last so it overrides the answer text and treatment block set
				// above.
				if (mDataProvider.Answer.Is_Hide_Answer == 1
						&& (CommonUtility.isNull(GlobalSettings.sUser)
								|| !("" + mDataProvider.Patient_User.Uid)
								.equals("" + GlobalSettings.sUser.Uid))) {
					mCuoshiDetail.setVisibility(View.GONE);
					mQuestionHint.setVisibility(View.GONE);
					mAnswerContent.setText("医生选择解答意见不公开，仅提问者可以看到");
				}
				mAnswerTime.setText(CommonUtility.getTimeDiff(
						mDataProvider.Answer.CreateTime.toString(), 5, 10));
			} else {
				mQuestionDetail.setVisibility(View.GONE);
				// status 1: question still open, offer to accept it
				if (mDataProvider.Question.Status == Question.STATUS_PRE_ANSWER) {
					mAccept.setText("接单解答");
					mAccept.setClickable(true);
					// The listener is attached only here, so only open questions send an accept
					// request when tapped.
					mAccept.setOnClickListener(listener);
					mAccept.setTextColor(Color.WHITE);
					mAccept.setBackgroundResource(R.drawable.round_btn_orange);
					mAccept.setPadding(mPad, mPadH, mPad, mPadH);
				}
				// status 2: accepted by a doctor, waiting for the answer
				if (mDataProvider.Question.Status == Question.STATUS_ANSWERING) {
					// The doctor who accepted sees the waiting message, and every other viewer has
					// the accept control hidden; either way it is restyled red and made
					// non-clickable below.
					if (!CommonUtility.isNull(GlobalSettings.sUser)
							&& ("" + mDataProvider.Doctor_User.Uid)
							.equals("" + GlobalSettings.sUser.Uid)) {
						mQuestionDetail.setVisibility(View.VISIBLE);
						mCuoshiDetail.setVisibility(View.GONE);
						mPatientComment.setVisibility(View.GONE);
						mPinJia.setVisibility(View.GONE);
						mQuestionHint.setVisibility(View.GONE);
						mAnswerContent.setTextColor(Color.parseColor("#EA6F7E"));
						mAnswerContent
								.setText("尊敬的医生，请先与您的患者进行会话沟通，然后再为您的患者创建解答意见");
						mAccept.setText("等待您解答");
					} else {
						mAccept.setVisibility(View.GONE);
					}
					mAccept.setTextColor(Color.parseColor("#EA6F7E"));
					mAccept.setBackgroundResource(R.drawable.round_btn_frame_red);
					mAccept.setPadding(mPad, mPadH, mPad, mPadH);
					mAccept.setClickable(false);
				}
			}
			// Photos are shown only to a certified doctor or to the patient who asked.
			if ((CommonUtility.isDoctor() && CommonUtility.isCert()) || mDataProvider.Patient_User.Uid.longValue() == GlobalSettings.sUid) {
				mLlImages.removeAllViews();
				ArrayList<String> pics =  mDataProvider.Question.Pic;
				if (pics.size()>0) {
					mLlImages.setVisibility(View.VISIBLE);
					// The same array is set as a tag on every thumbnail and filled in as the loop
					// goes, so by the time one is tapped, it holds every full-size URL.
					String[] picStrs = new String[pics.size()];
					for (int i = 0; i < pics.size(); i++) {
						OImageView imgLayout = new OImageView(activity);
						imgLayout.setIsRoundRect(true);
						imgLayout.setId(R.id.imgLayout_show);
						imgLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								(int) OUtil.dp2px(activity, 70),
								(int) OUtil.dp2px(activity, 70));
						lp.setMargins(0, 0,
								(int) OUtil.dp2px(activity, 8), 0);
						imgLayout.setLayoutParams(lp);
						String url;
						// A value that already contains the HTTP prefix is used unchanged for both
						// thumbnail and full image; a bare name becomes a thumbnail URL with the
						// IMG_TH suffix and a full URL under REQUEST_PIC_PATH with the IMG_SRC
						// suffix.
						if(pics.get(i).contains(GlobalSettings.HTTP)){
							url = pics.get(i);
							picStrs[i] = pics.get(i);
						}else{
							url = "http://www.pic-site.example/mfpic/" + pics.get(i) + Constant.IMG_TH;
							picStrs[i] = ConnectionCommon.getInstance().REQUEST_PIC_PATH + pics.get(i) + Constant.IMG_SRC;
						} 
						mBitmapUtils.display(imgLayout,
								url);
						mLlImages.addView(imgLayout);
						imgLayout.setOnClickListener(listener_img);
						imgLayout.setTag(i);
						imgLayout.setTag(R.id.tag_obj, picStrs);
					}
				}else{
					mLlImages.setVisibility(View.GONE);
				}
			}else{
				mLlImages.setVisibility(View.GONE);
			} 
			
			// Doctor details exist only once a doctor has taken the question, so open questions
			// skip this block.
			if (mDataProvider.Question.Status != Question.STATUS_PRE_ANSWER) {
				mDoctorName.setText(mDataProvider.Doctor_User.Name);
				ArrayList<String> prof = mDataProvider.Doctor_User.Professional;
				StringBuilder prof_zhicheng = new StringBuilder();
				// only the first professional title is shown
				for (String str : prof) {
					prof_zhicheng.append(str).append(" ");
					break;
				}
				// A picture value without the HTTP prefix is treated as a file name on the picture
				// host with a source-size suffix.
				String imgurl = mDataProvider.Doctor_User.Pic ; 
				if(!mDataProvider.Doctor_User.Pic.contains(GlobalSettings.HTTP)){
					imgurl = "http://www.pic-site.example/mfpic/" + mDataProvider.Doctor_User.Pic + "_src.jpg"; 
				}
				CommonUtility.displayHeadImage(
						mDoctorImage, mBitmapUtils,
						imgurl, getContext().getResources(),
						mDataProvider.Patient_User.Sex);

				mDoctorProfession.setText(prof_zhicheng.toString());
				mDoctorHospital.setText(mDataProvider.Doctor_User.Hospital);
			}
		}

	}

	/**
	 * Writes an accept response to local storage through the shared database handle, using the
	 * chat cache helper.
	 */
	private void cacheDataToDisk(JSONObject obj) {
		DBUtil databaseHandler = DBUtil.getInstance(getContext());
		CacheChatData cacheData = new CacheChatData();
		cacheData.putDataToDisk(databaseHandler, getContext(), obj);
	}
}
