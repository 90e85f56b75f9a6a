/*
 * Collects a skin question or a medical-record entry (description text, body parts, history and
 * allergy choices, sex, an age taken from a birth year, and photos) and sends it to a server
 * handler. onCreate reads intent flags that choose between record and question and between create
 * and edit, and it can take a preset doctor. In edit mode it fills in the text and pictures
 * already on the server. The submit button checks the text, uploads newly picked local photos,
 * goes to payment when the chosen doctor or reward has a positive cost, then sends the set
 * request. Server paths of old pictures sit in imgs, new local files in img_path and newly
 * uploaded paths in sbPath, and submitQuestion joins them.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.media.PickPhotoTask;
import cn.o.app.media.TakePhotoTask;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OAlert;
import cn.o.app.ui.ODatePicker;
import cn.o.app.ui.OImageView;
import cn.o.app.util.ODateFormat;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.widget.ItemView;
import com.soltazo.common.widget.LoadingProgressExt;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.extra.UserExtra;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @title 提问界面(包括填写病历)
 *
 */
@SuppressLint({"InflateParams","ClickableViewAccessibility"})
public class CreateQuestionActivity extends BasicActivity{
	// Request code for the payment screen; in onActivityResult its return leads to submitQuestion,
	// but only when the result carries an Intent.
	private static final int REQUEST_FOR_PAY_SUCCESS = 100;
	
	// Request code for the doctor selector; its result replaces mUser and switches between the
	// generic selector row and the doctor card.
	private static final int REQUEST_FOR_SOLVE_PROBLEM = 10;

	// Holds the picture rows; the limit checks in onClickUploadPic, onPicPhotoComplete and the
	// delete listener compare its child count against 6.
	private FlowLayout ll_imgs;
	private LinearLayout ll_root;
	
	// Hint shown while there are no pictures; it is hidden when a row is added and shown again
	// when the child count drops below 1.
	private LinearLayout mTextShow;
	
	// Intent flags: isBingli selects the MR.Question.Set api, and either edit flag makes onCreate
	// parse mr_question from the "identity_key" extra.
	private boolean isBingli;
	private boolean isEditBingli;
	private boolean isEditQuestion;
	
	private ItemView mDoctorSelector;
	private RelativeLayout mDoctorSelector1;
	
	private ItemView mBuweiItemView;
	private ItemView mBingshiItemView;
	private ItemView mYaowuguominItemView;
	private ItemView mPutongguominItemView;
	private ItemView mJiarenItemView;
	private Button mBtnAge;
	private RadioGroup mRadioGroupSex;
	
	// The doctor, or the reward entry, tied to the question; it comes from the intent JSON or from
	// the selector, and a positive Cost sends the user to payment.
	private User mUser;
	
	// Captured when submit is pressed and read later by submitQuestion, which may run only after
	// uploads and payment finish.
	String buwei;
	String mAge;
	String content;
	private EditText edit_content;
	private LinearLayout ll_more_info;
	private ImageView img_arrow;
	private TextView img_upload_pic;
	// The record or question being edited; it supplies the Qid and Uid values for edit requests.
	private JSONObject mr_question;
	
	private TextView mDoctorName;
	private TextView mDoctorProfession;
	private TextView mDoctorPrice;
	
	OImageView mImg;
	
	// Given bounds in onCreate because setCompoundDrawables draws nothing for a drawable without
	// bounds.
	private Drawable mDrawable;
	
	private TextView mDoctorHospital;
	
	// True when the question is addressed to a specific paid doctor; choosing a doctor (not the
	// reward entry) in the selector also sets it.
	private boolean isCreateCost2Doctor;
	
	/** 指定医生的JSON对象 */
	private JSONObject doctorInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_question);
		
		// JSON of a preset doctor; it is parsed into mUser below, and submitQuestion reads the
		// same extra again for Doctor_Uid and Cost.
		String stringExtra = getIntent().getStringExtra("identity_key_doctor_info");
		
		ll_imgs = (FlowLayout) findViewById(R.id.ll_imgs);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		ll_more_info = (LinearLayout) findViewById(R.id.ll_more_info);
		edit_content = (EditText) findViewById(R.id.edit_content);
		img_arrow = (ImageView) findViewById(R.id.img_arrow);
		mBuweiItemView = (ItemView) findViewById(R.id.itemview_buwei);
		mBingshiItemView = (ItemView) findViewById(R.id.itemview_bingshi);
		mYaowuguominItemView = (ItemView) findViewById(R.id.itemview_yaowuguomin);
		mPutongguominItemView = (ItemView) findViewById(R.id.itemview_putongguomin);
		mJiarenItemView = (ItemView) findViewById(R.id.itemview_jiaren);
		mBtnAge = (Button) findViewById(R.id.btn_age);
		mRadioGroupSex = (RadioGroup) findViewById(R.id.radio_group_sex);
		img_upload_pic = (TextView) findViewById(R.id.img_upload_pic);
		
		mTextShow = findViewById(R.id.toast_text_show, LinearLayout.class);
		
		mDoctorSelector = findViewById(R.id.select_doctor, ItemView.class);
		mDoctorSelector1 = findViewById(R.id.select_doctor_1, RelativeLayout.class);
		
		mDoctorName=findViewById(R.id.doctor_name, TextView.class);
		mDoctorProfession=findViewById(R.id.doctor_professional, TextView.class);
		
		mImg=findViewById(R.id.img_doctor_icon, OImageView.class);
		
		mDrawable=getResources().getDrawable(R.drawable.reward);
		mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
		
		mDoctorHospital=findViewById(R.id.doctor_hospital_name,TextView.class);
		mDoctorPrice=findViewById(R.id.doctor_price,TextView.class);
		
		// The age starts from the signed-in user's birth value; any exception leaves mAge unset
		// and the button text unchanged.
		try {
			convertAge(GlobalSettings.sUser.Birth.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		isBingli = getIntent().getBooleanExtra("identity_key_bingli", false);
		isEditBingli = getIntent().getBooleanExtra("identity_key_bingli_edit", false);
		isEditQuestion = getIntent().getBooleanExtra("identity_key_question_edit", false);
		
		isCreateCost2Doctor=getIntent().getBooleanExtra("identity_key_create_cost_2_doctor", false);
		
		init();	

		if (isBingli) {
			if (isEditBingli) {
				setNavTitle("编辑病案");
			} else {
				setNavTitle("创建病案");
			}
		} else {
			if (isEditQuestion) {
				setNavTitle("编辑问题");
			} else {
				setNavTitle("创建问题");
			}
		}
		text_right.setTextSize(14);
		setNavRightBtn("创建");
		text_right.setBackgroundResource(R.drawable.round_btn_orange_create);

		// Moves the hint into the view's tag on focus so the hint is hidden while typing, and puts
		// it back when focus leaves.
		edit_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editView=(EditText) v;
				if (hasFocus) {// 获得焦点
					String strHint = editView.getHint().toString();
					editView.setTag(strHint);
					editView.setHint(null);
				} else {
					String strHint = editView.getTag().toString();
					editView.setHint(strHint);
				}
			}
		});

		// Touching the background clears focus and hides the keyboard; returning false lets the
		// touch continue to other handlers.
		ll_root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				lostFocus();
				return false;
			}
		});

		// Edit mode: fills in body parts, content and pictures already on the server. Each old
		// picture's server path goes into imgs (path mapped to itself) and into the delete
		// button's tag_obj, so deleting the row can remove it from imgs. A JSON error stops the
		// prefill part-way.
		if (isEditBingli || isEditQuestion) {
			try {
				mr_question = new JSONObject(getIntent().getStringExtra("identity_key"));
				mBuweiItemView.setTextValueValue(CommonUtility.convertJSONArray2String(mr_question.getJSONArray("Part"), ","));
				
				edit_content.setText(mr_question.getString("Content"));
				JSONArray jsonArr = mr_question.getJSONArray("Pic");
				if (jsonArr.length() > 0) {
					// imgs starts out null, so it is created on the first old picture.
					if (CommonUtility.isNull(imgs)) {
						imgs = new HashMap<String, String>();
					}
					int lenght = jsonArr.length();
					for (int i = 0; i < lenght; i++) {
						String img_path = jsonArr.getString(i);
						View item = LayoutInflater.from(activity).inflate(R.layout.item_edit_img, null);
						ImageView img_show = (ImageView) item.findViewById(R.id.img_show);
						ImageView img_delete = (ImageView) item.findViewById(R.id.img_delete);
						
						// Loads a thumbnail by appending the stored path and the Constant.IMG_TH
						// suffix to the picture host.
						mBitmapUtils.display(img_show, "http://www.skinpics.example/mfpic/" + img_path+Constant.IMG_TH);

						img_delete.setTag(item);
						img_delete.setTag(R.id.tag_obj, img_path);
						img_delete.setOnClickListener(imgDeletClickListener);
						// Inserted at index 0, so each new row goes before the views already in
						// the container.
						ll_imgs.addView(item, 0);
						mTextShow.setVisibility(View.GONE);

						imgs.put(img_path, img_path);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Preset doctor: the generic selector is swapped for a doctor card showing name, hospital,
		// professions and price, and the card is made non-clickable. Professions are joined with
		// commas and the last comma is removed, so ["A","B"] becomes "A,B," and then "A,B".
		if(stringExtra!=null&&!stringExtra.trim().equals("")){
			try {
				mUser=JsonUtil.convert(stringExtra, User.class);
				if(mUser!=null){
					mDoctorSelector.setVisibility(View.GONE);
					mDoctorSelector1.setVisibility(View.VISIBLE);
					
					mDoctorName.setText(mUser.Name);
					mDoctorHospital.setText(mUser.Hospital);
					
					StringBuilder sb=new StringBuilder();
					for (String s:mUser.Professional) {
						sb.append(s).append(",");
					}
					if(sb.length()>1){
						mDoctorProfession.setText(sb.replace(sb.length()-1, sb.length(), "").toString());
					}
					
					mDoctorPrice.setText("￥"+mUser.Cost);
					mDoctorPrice.setCompoundDrawables(null, null, null, null);
					
					mDoctorSelector1.setClickable(false);
					
					CommonUtility.displayHeadImage(mImg, mBitmapUtils, "http://www.skinpics.example/mfpic/"+mUser.Pic+"_src.jpg", getResources(), mUser.Sex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// Making the root focusable lets requestFocus take focus away from the EditText; this runs its
	// focus listener, which puts the hint back.
	void lostFocus() {
		ll_root.setFocusable(true);
		ll_root.setFocusableInTouchMode(true);
		ll_root.requestFocus();
		CommonUtility.hideKeyboard(activity, ll_root);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		CommonUtility.hideKeyboard(activity, view);

		int id = view.getId();
		if (id == R.id.img_upload_pic) {
			onClickUploadPic();

		} else if (id == R.id.itemview_buwei) {
			lostFocus();
			startActivityForResult(new Intent(activity, BuweiActivity.class), 0);
		} else if (id == R.id.text_right) {
			// Values are stored in fields because the request may be sent later, from the upload
			// callback or after the payment screen returns.
			buwei = mBuweiItemView.getTextValueValue();
			content = edit_content.getText().toString();

			if (CommonUtility.isNull(content)) {
				CommonUtility.tip(activity, "请输入问题描述");
				return;
			}
			
			// Accepted lengths run from 20 to 220 characters inclusive: 19 characters are rejected
			// and 220 pass.
			if(content.length()<20){
				CommonUtility.tip(activity, "问题描述字数不能少于20字");
				return;
			}
			
			if(content.length()>220){
				CommonUtility.tip(activity, "问题描述字数不能多于220字");
				return;
			}

			uploadPic();

		} else if (id == R.id.text_more_info) {
			if (ll_more_info.isShown()) {
				ll_more_info.setVisibility(View.GONE);
				img_arrow.setImageResource(R.drawable.arrow_down);

			} else {
				ll_more_info.setVisibility(View.VISIBLE);
				img_arrow.setImageResource(R.drawable.arrow_up);
			}
		} else if (id == R.id.itemview_bingshi) {
			// The four history and allergy rows open the same chooser with a config-data path,
			// title, key, "url", selection mode and an empty value. The key comes back as
			// "identity_key_1", and onActivityResult uses it to pick which row to fill.
			Intent intent1 = new Intent(activity, CommonDataChooseActivity.class);
			String[] arr = new String[] { "configservice_test/mf/data/MedicalHistory.txt",
					"选择病史", "MedicalHistory", "url", "mulitchoose","" };
			intent1.putExtra("identity_key_1", true);
			intent1.putExtra("identity_key", arr);
			startActivityForResult(intent1, 0);
		} else if (id == R.id.itemview_yaowuguomin) {
			Intent intent2 = new Intent(activity, CommonDataChooseActivity.class);
			String[] arr2 = new String[] { "configservice_test/mf/data/DrugAllergen.txt",
					"选择药物过敏", "DrugAllergen", "url", "mulitchoose","" };
			intent2.putExtra("identity_key_1", true);
			intent2.putExtra("identity_key", arr2);
			startActivityForResult(intent2, 0);
		} else if (id == R.id.itemview_putongguomin) {
			Intent intent3 = new Intent(activity, CommonDataChooseActivity.class);
			String[] arr3 = new String[] { "configservice_test/mf/data/Allergen.txt",
					"选择普通过敏源", "Allergen", "url", "mulitchoose","" };
			intent3.putExtra("identity_key_1", true);
			intent3.putExtra("identity_key", arr3);
			startActivityForResult(intent3, 0);
		} else if (id == R.id.itemview_jiaren) {
			Intent intent4 = new Intent(activity, CommonDataChooseActivity.class);
			String[] arr4 = new String[] { "configservice_test/mf/data/Disease.txt",
					"选择家人皮肤病情况", "FamilyMedicalHistory", "url", "mulitchoose","" };
			intent4.putExtra("identity_key_1", true);
			intent4.putExtra("identity_key", arr4);
			startActivityForResult(intent4, 0);
		} else if (id == R.id.btn_age) {
			// Only the picked year is used: the date is formatted as "yyyy" and convertAge works
			// the age out from that string.
			ODatePicker mDateTimePicker = new ODatePicker(getContext());
			mDateTimePicker.show();
			mDateTimePicker.setListener(new ODatePicker.OnPickDateListener() {@Override
				public void onPicked(ODatePicker datePicker, Date date, String time) {
					convertAge(ODateFormat.format(date, "yyyy"));
				}
			});
		} else if (id == R.id.select_doctor || id == R.id.select_doctor_1) {
			// The selector gets the current mUser, so it can show the current choice; it opens
			// only if putTo succeeds.
			Intent i=new Intent(this,DoctorSelectorActivity.class);
			UserExtra extra=new UserExtra();
            extra.setUser(mUser);
            if(extra.putTo(i)) {
                startActivityForResult(i, REQUEST_FOR_SOLVE_PROBLEM);
            }
		}
	}
	
	void uploadPic(){
		// Local files must be uploaded before the question can reference them, so the submit is
		// deferred to the upload callback. With or without local files, a positive doctor cost
		// sends the user to payment first, and the question is submitted when that screen returns.
		if (!CommonUtility.isNull(img_path)&&img_path.size() > 0) {
			LoadingProgressExt.showProgressDialog(activity, R.string.loading_upload_img);
			// Resets the reply counter and collected paths so that a later submit never counts
			// replies or reuses paths from an earlier round.
			img_count = 0;
			sbPath = null;
			// One request is sent per local file, and every reply goes to the shared callback,
			// which counts them.
			for (String path : img_path.values()) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("token", GlobalSettings.sToken);
				params.put("pic", new File(path));
				params.put("api", "SYS.UploadPic");

				RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, callback), false, params);
			}
		}else{
			payOrSubmit();
		}
	}

	// A positive doctor cost sends the user to payment first; the question is submitted when that
	// screen returns.
	void payOrSubmit(){
			// Payment needs a non-null mUser with Cost > 0; this covers both a chosen doctor and
			// the reward entry.
			if(mUser!=null&&mUser.Cost>0){
                    Intent intent=new Intent(activity,CostOrReward2DoctorActivity.class);
                    UserExtra extra=new UserExtra();
                    extra.setUser(mUser);
                    if(extra.putTo(intent)) {
                        startActivityForResult(intent, REQUEST_FOR_PAY_SUCCESS);
                    }
			}else{
				submitQuestion();	
			}
	}

	// Counts upload replies in the current round; uploadPic resets it.
	int img_count = 0;
	// Called once per SYS.UploadPic request started in uploadPic. The counter goes up before the
	// null check, so empty or failed replies still count toward the total. The question is
	// submitted, after payment when a cost applies, only when the count reaches img_path.size(),
	// that is, after every upload has answered.
	HandlerCallback callback = new HandlerCallback() {
		@Override
		public void callback(Object response) {
			img_count++;
			if (!CommonUtility.isNull(response)) {
				JSONObject json = (JSONObject) response;

				if (CommonUtility.isNull(sbPath)) {
					sbPath = new StringBuilder();
				}

				try {
					if (CommonUtility.response200(json)) {
						// Only replies that pass response200 add their Res path, each followed by
						// a comma that submitQuestion later removes; a failed upload just leaves
						// that picture out.
						sbPath.append(json.getString("Res")).append(",");
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			
			// With three local files, the third reply dismisses the progress dialog and moves on
			// to payment or submit.
			if(img_count >= img_path.size()){
				LoadingProgressExt.dismiss();
				
				payOrSubmit();
			}
		}
	};
    // Set when the selector returned the reward entry; it makes a non-record question carry
    // mUser.Cost.
    boolean mReward =false;
	
	void submitQuestion(){
		try {
			// Disabled so a second tap cannot send a duplicate; it is turned back on when any
			// reply arrives or when building the request fails.
			text_right.setEnabled(false);
			HashMap<String, Object> params = new HashMap<String, Object>();

			// Record branch: editing sends qId and mruid from mr_question, while creating sends
			// mruid from the intent's "identity_key" string.
			if (isBingli) {
				params.put("api", "MR.Question.Set");
				if (isEditBingli) {
					params.put("qId", mr_question.getString("Qid"));
					params.put("mruid", mr_question.getString("Uid"));
				} else {
					params.put("mruid", getIntent().getStringExtra("identity_key"));
				}

			} else {
				if (isEditQuestion) {
					try {
						// A missing Qid is ignored, and the request then goes out without qid.
						params.put("qid", mr_question.getString("Qid"));
					} catch (Exception e) {
					}
				}
				
				if(mReward&&mUser!=null){
					params.put("Cost", mUser.Cost);
				}

				params.put("api", "Question.Set");
				// Status starts at 1 and becomes 2 with Is_Appoint 1 for a question addressed to a
				// doctor. Doctor_Uid and Cost come from the intent JSON when it is present,
				// otherwise from mUser, and Cost is added only when it is positive.
				params.put("Status", 1);
				if(isCreateCost2Doctor){
					params.put("Status", 2);
					params.put("Is_Appoint", 1);
					
					String stringExtra = getIntent().getStringExtra("identity_key_doctor_info");
					
					if(!CommonUtility.isNull(stringExtra)){
						doctorInfo= new JSONObject(stringExtra);
						params.put("Doctor_Uid", doctorInfo.getString("Uid"));
						
						Double cost = doctorInfo.getDouble("Cost");
						if(cost>0){
							params.put("Cost", cost);
						}
					}else if(mUser!=null){
						params.put("Doctor_Uid", mUser.Uid);
						if(mUser.Cost>0){
							params.put("Cost", mUser.Cost);
						}
					}
				
					
				}
			}

			params.put("token", GlobalSettings.sToken);
			params.put("Part", buwei);
			params.put("MedicalHistory", mBingshiItemView.getTextValueValue());
			params.put("DrugAllergen", mYaowuguominItemView.getTextValueValue());
			params.put("Allergen", mPutongguominItemView.getTextValueValue());
			params.put("FamilyMedicalHistory", mJiarenItemView.getTextValueValue());
			
			// PayPwd is sent only when a positive Cost was put in the params.
			if(params.get("Cost")!=null&&(Double)params.get("Cost")>0){
				params.put("PayPwd",GlobalSettings.mPwd);
			}

			params.put("Content", content);
			int checkedId = mRadioGroupSex.getCheckedRadioButtonId();
			// 0 means the male button and 1 the female button; with neither checked, no Sex is
			// sent.
			if (checkedId == R.id.radio_male) {
				params.put("Sex", 0);
			} else if (checkedId == R.id.radio_fmale) {
				params.put("Sex", 1);

			}

			// Builds Pic as one comma list, old server paths from imgs first and then new paths
			// from sbPath without the trailing comma. For example, imgs {a.jpg} and sbPath
			// "b.jpg,c.jpg," give "a.jpg,b.jpg,c.jpg". When both are empty, Pic is left out.
			StringBuilder sbOldPath = new StringBuilder();
			if (!CommonUtility.isNull(imgs)&&imgs.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (String path : imgs.values()) {
					sb.append(path).append(",");
				}
				String str = sb.toString();
				if (str.endsWith(",")) {
					str = str.substring(0, str.length() - 1);
				}

				sbOldPath.append(str);
			}

			if (!CommonUtility.isNull(sbPath)) {
				String str = sbPath.toString();
				if (str.endsWith(",")) {
					str = str.substring(0, str.length() - 1);
				}
				if (!CommonUtility.isNull(sbOldPath)) {
					sbOldPath.append(",");
				}
				sbOldPath.append(str);
			}
			
			if(!CommonUtility.isNull(sbOldPath)){
				params.put("Pic", sbOldPath);
			}
			
			// mAge comes from convertAge and stays null if no age was ever worked out.
			params.put("Age", mAge);
			
			RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
				public void callback(Object response) {
					text_right.setEnabled(true);
					if (!CommonUtility.isNull(response)) {
						JSONObject json = (JSONObject) response;
						try {

							if (CommonUtility.response200(json)) {
								
								// On success a record sets a result code for the caller, a new
								// question opens the success screen with the Res object, and an
								// edited question addressed to a doctor opens the chat screen and
								// closes the two cost screens. Every success then sends three
								// broadcasts so other screens refresh, and finishes.
								if (isBingli) {
									setResult(Constant.ACTIVITY_CREATE_BINGLI_SUCCESSFULLY);
								} else {
									if (!isEditQuestion) {
										// throws when the response carries no Qid
										json.getJSONObject("Res").getString("Qid");
										
										Intent intent = new Intent(activity, CreateQuestionSuccessfullyActivity.class);
										intent.putExtra("identity_key", json.getJSONObject("Res").toString());
										startActivity(intent);
										
									} else if(isEditQuestion&&isCreateCost2Doctor){
										Intent intent = new Intent(activity, CreateQuestionSuccessAndChatActivity.class);
										
										JSONObject object=json.getJSONObject("Res");
										intent.putExtra("identity_key_doctor_info", doctorInfo.toString());
										intent.putExtra("identity_key", object.getString("Qid"));
										startActivity(intent);
										
										CommonUtility.finishActivityFromName(Cost2DoctorActivity.class.getSimpleName());
										CommonUtility.finishActivityFromName(Cost2DoctorSuccessActivity.class.getSimpleName());
									}
								}
								Intent intent = new Intent("com.mivatec.skin.chat_list.receiver");
								sendBroadcast(intent);
								
								Intent intent1 = new Intent("com.mivatec.skin.question.update.receiver");
								sendBroadcast(intent1);
								
								Intent intent2 = new Intent("com.mivatec.skin.question.receiver");
								intent2.putExtra("identity_key_1", true);
								sendBroadcast(intent2);
								
								finish();
							}else{
								// On failure the server message is shown; if it contains the
								// payment-password error text, the stored pay password is cleared
								// so it is not sent again.
								String result=json.getString("ResultMessage");
								if(result.contains("交易密码错误")){
									GlobalSettings.mPwd="";
	                            }
								CommonUtility.toast(activity, result);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
			}), params);
		} catch (Exception e) {
			text_right.setEnabled(true);
			e.printStackTrace();
		}
	}
	
	private HashMap<String, String> imgs;
	private StringBuilder sbPath;
	
	// Shared by old and new picture rows. The view tag holds the row, and tag_obj holds the server
	// path only for old rows. Confirming removes the row from imgs or img_path and from the
	// container, then updates the upload button and the empty hint.
	View.OnClickListener imgDeletClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			OAlert alert = new OAlert(view.getContext());
			alert.setOK("确认");
			alert.setCancel("取消");
			alert.setTitle("确定删除图片么？");
			alert.show();

			alert.setListener(new OAlert.OAlertListener() {
				@Override
				public boolean onOK(OAlert dialog) {
					View item = (View) view.getTag();
					Object tag = view.getTag(R.id.tag_obj);
					if (!CommonUtility.isNull(tag)) {
						String key = tag.toString();
						// Only old rows have tag_obj, so new rows skip this step.
						imgs.remove(key);
					}

					if (!CommonUtility.isNull(img_path)) {
						// img_path is keyed by row view, so this removes a new row's local file;
						// for an old row it changes nothing.
						img_path.remove(item);
					}

					ll_imgs.removeView(item);
					// The upload button reappears once the container has fewer than 6 children.
					if (ll_imgs.getChildCount() < 6) {
						img_upload_pic.setVisibility(View.VISIBLE);
					} else {
						img_upload_pic.setVisibility(View.GONE);
					}
					
					if (ll_imgs.getChildCount() < 1) {
						mTextShow.setVisibility(View.VISIBLE);
					}

					return false;
				}

				@Override
				public boolean onCancel(OAlert dialog) {

					return false;
				}
			});

		}
	};

	protected void onClickUploadPic() {
		lostFocus();

		// With 6 or more children the remaining count is 0 or less, so the tip is shown and no
		// picker opens.
		int pic_left_count = 6 - ll_imgs.getChildCount();
		if (pic_left_count <= 0) {
			CommonUtility.tip(activity, "最多上传5张图片");
			return;
		}

		ArrayList<OActionSheet.OActionItem> dataProvider = new ArrayList<OActionSheet.OActionItem>();

		OActionSheet.OActionItem actionItem = new OActionSheet.OActionItem();
		actionItem.setText("拍照");
		dataProvider.add(actionItem);

		OActionSheet.OActionItem actionItem2 = new OActionSheet.OActionItem();
		actionItem2.setText("从手机相册选择");
		dataProvider.add(actionItem2);

		@SuppressWarnings("unchecked")
		final OActionSheet<OActionSheet.OActionItem> actionSheet = new OActionSheet<OActionSheet.OActionItem>(this);
		actionSheet.setCancel("取消");
		actionSheet.setDataProvider(dataProvider);

		actionSheet.show(false, true);

		actionSheet.setOnActionItemClickListener(new OActionSheet.OnActionItemClickListener<OActionSheet.OActionItem>() {
			@Override
			public void onItemClick(OActionSheet<OActionSheet.OActionItem> sheet, View itemView, int index, OActionSheet.OActionItem item) {
				if (index == 0) {
					// Index 0 is the camera, with request code 2; the captured file's path is
					// added as a new row.
					TakePhotoTask task = new TakePhotoTask(CreateQuestionActivity.this, 2);
					task.takePhoto();
					task.setListener(new TakePhotoTask.TakePhotoListener() {
						@Override
						public void onComplete(Uri uri) {
							onPicPhotoComplete(uri.getPath());
						}
					});
				}

				if (index == 1) {
					// Index 1 is the gallery picker, with request code 3.
					PickPhotoTask task = new PickPhotoTask(CreateQuestionActivity.this, 3);
					StringBuilder selectedPath = new StringBuilder();
					// The current local paths are passed so the picker can show them as selected.
					// Its result then replaces the whole set, which is why img_path and its row
					// views are cleared first.
					if (img_path != null && img_path.values() != null) {
						for (String path : img_path.values()) {
							selectedPath.append(path).append(",");
						}
					}
					 
					task.pickPhoto(0, selectedPath.toString());

					task.setListener(new PickPhotoTask.PickPhotoListener() {
						@Override
						public void onComplete(String string) {

							if (img_path != null) {
								for (View row : img_path.keySet()) {
									ll_imgs.removeView(row);
								}
								img_path.clear();
							}
							// The picker returns one comma-separated string of paths; blank
							// pieces, such as the one after a trailing comma, are skipped.
							String[] uris = string.split(",");
							for (String uri : uris) {
								if (uri != null && !uri.trim().equals("")) {
									onPicPhotoComplete(uri);
								}
							}

						}
					});
				}

			}
		});
	}

	// Adds one local picture row unless the same path is already in img_path. The row is put at
	// index 0 and mapped from its view to the path, and the upload button is hidden once the
	// container has 6 children.
	protected void onPicPhotoComplete(String path) {
		if (img_path != null && img_path.values() != null) {
			for (String p : img_path.values()) {
				if (p.equals(path)) {

					return;
				}
			}
		}
		if (CommonUtility.isNull(inflater)) {
			inflater = LayoutInflater.from(activity);
		}

		if (CommonUtility.isNull(img_path)) {
			img_path = new HashMap<View, String>();
		}

		View item = inflater.inflate(R.layout.item_img, null);
		ImageView img_show = (ImageView) item.findViewById(R.id.img_show);
		ImageView img_delete = (ImageView) item.findViewById(R.id.img_delete);

		mBitmapUtils.display(img_show, path);

		img_delete.setTag(item);
		img_delete.setOnClickListener(imgDeletClickListener);
		ll_imgs.addView(item, 0);
		mTextShow.setVisibility(View.GONE);
		img_path.put(item, path);

		if (ll_imgs.getChildCount() >= 6) {
			img_upload_pic.setVisibility(View.GONE);
		} else {
			img_upload_pic.setVisibility(View.VISIBLE);
		}
	}

	// Created the first time a row is added.
	LayoutInflater inflater;

	// Local files not uploaded yet, keyed by their row view so that deleting or re-picking removes
	// exactly those rows.
	private HashMap<View, String> img_path;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Without data nothing is handled, including the doctor-selector and payment returns
		// below.
		if(CommonUtility.isNull(data))return;
		
		String stringExtra = data.getStringExtra("identity_key");
		// The result code picks the case: 257 is ignored, Constant.ACTIVITY_CHOOSE_BUWEI sets the
		// body-part text, and any other code is treated as a chooser result, matched by the key in
		// "identity_key_1".
		switch (resultCode) {
		case 257:

			break;
		case Constant.ACTIVITY_CHOOSE_BUWEI:
			mBuweiItemView.getTextValue().setText(stringExtra);
			
			break;
		default:
			String stringExtra2 = data.getStringExtra("identity_key_1");
			if("MedicalHistory".equals(stringExtra2)){
				mBingshiItemView.setTextValueValue(data.getStringExtra("identity_key"));
			}else if("DrugAllergen".equals(stringExtra2)){
				mYaowuguominItemView.setTextValueValue(data.getStringExtra("identity_key"));
			}else if("Allergen".equals(stringExtra2)){
				mPutongguominItemView.setTextValueValue(data.getStringExtra("identity_key"));
			}else if("FamilyMedicalHistory".equals(stringExtra2)){
				mJiarenItemView.setTextValueValue(data.getStringExtra("identity_key"));
			} 
			break;
		}
		
		
		
		// After the result code has been handled, the request code decides whether this is a
		// doctor-selector or payment return. A null user from the selector resets the row to its
		// prompt and right arrow.
		if(requestCode==REQUEST_FOR_SOLVE_PROBLEM){
			UserExtra extra=new UserExtra();
			extra.getFrom(data);
			mUser=extra.getUser();
			if(mUser!=null){
				
				// A returned entry whose Name equals this fixed string is handled as the reward
				// choice: mReward is set, and the generic row shows the amount with the reward
				// icon on its left.
				if(mUser.Name.equals("悬赏金额")){
					mReward=true;
					
					mDoctorSelector.setVisibility(View.VISIBLE);
					mDoctorSelector1.setVisibility(View.GONE);
					
					mDoctorSelector.setTextValueValue("￥"+mUser.Cost);
					mDoctorSelector.setTextTipValue(mUser.Name);
					mDoctorSelector.setCompoundDrawables(mDrawable, null, null, null);
				}else{
					mReward=false;
					
					// A real doctor marks the question as addressed to that doctor, so
					// submitQuestion sends Status 2 and Doctor_Uid.
					isCreateCost2Doctor=true;
					
					mDoctorSelector.setVisibility(View.GONE);
					mDoctorSelector1.setVisibility(View.VISIBLE);
					
					mDoctorName.setText(mUser.Name);
					mDoctorHospital.setText(mUser.Hospital);
					
					StringBuilder sb=new StringBuilder();
					for (String s:mUser.Professional) {
						sb.append(s).append(",");
					}
					if(sb.length()>0){
						mDoctorProfession.setText(sb.replace(sb.length()-1, sb.length(), "").toString());
					}
					
					mDoctorPrice.setText("￥"+mUser.Cost);
					
					CommonUtility.displayHeadImage(mImg, mBitmapUtils, "http://www.skinpics.example/mfpic/"+mUser.Pic+"_src.jpg", getResources(), mUser.Sex);
					
				}
				
			}else{
				mDoctorSelector.setVisibility(View.VISIBLE);
				mDoctorSelector1.setVisibility(View.GONE);
				
				mDoctorSelector.setTextValueValue("请选择");
				mDoctorSelector.setTextTipValue("指定医生为您进行专业解答");
				mDoctorSelector.setCompoundDrawables(null,null,getResources().getDrawable(R.drawable.list_forward),null);
			}
			
		}else if(requestCode == REQUEST_FOR_PAY_SUCCESS){
            // The payment screen returned data, so the request is sent using the buwei and content
            // saved when submit was pressed.
            submitQuestion();
        }
		
	}
	
	// Takes a birth value or a year string, has CommonUtility work out the age, and shows it on
	// the age button.
	void convertAge(String birth){
		mAge = CommonUtility.getAgeByBirthday(birth);
		mBtnAge.setText("年龄："+mAge+"岁");
	}

}
