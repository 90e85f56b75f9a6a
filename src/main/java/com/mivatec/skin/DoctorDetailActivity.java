/*
 * Shows a doctor's profile page built from a JSON-encoded user passed in the launching intent, and
 * finishes at once if that extra is missing, blank or cannot be parsed. onCreate fills the header,
 * wires three one-row preview lists (answered question, treatment project, comment) and starts
 * separate network tasks for follow status, counters and the three previews. Their listeners write
 * shared fields (the wrapper's Is_Follow flag and the counts) that onClick later reads to toggle
 * following and to pass counts to the detail screens. Asking a question goes to login, straight to
 * the question editor when the doctor charges, or through a limit check that can open an invite
 * dialog. The contacts invite comes back through onActivityResult and ends in an SMS compose
 * screen.
 */
package com.mivatec.skin;

import static com.mivatec.skin.utils.CommonUtility.convertList2String;
import static com.mivatec.skin.utils.CommonUtility.isNull;
import static com.mivatec.skin.utils.CommonUtility.response200;
import static com.mivatec.skin.utils.CommonUtility.toast;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OActionSheet.OnActionItemClickListener;
import cn.o.app.ui.OAlert;
import cn.o.app.ui.OAlert.OAlertListener;
import cn.o.app.ui.OImageView;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.share.ShareCallBack;
import com.soltazo.common.share.ShareQQUtils;
import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.widget.ItemView;
import com.mellatro.adapter.CommentAdapter;
import com.mellatro.adapter.QuestionAdapter;
import com.mellatro.adapter.TreatmentProjectListAdapter;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.AnswerAppraiseGetListTask;
import com.mivatec.skin.net.AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest;
import com.mivatec.skin.net.AnswerAppraiseGetListTask.AppraiseParent;
import com.mivatec.skin.net.CounterGetTask;
import com.mivatec.skin.net.CounterGetTask.CounterGetRequest;
import com.mivatec.skin.net.CounterGetTask.CounterGetResponse;
import com.mivatec.skin.net.CounterGetTask.TypeCount;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectListRequest;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectListResponse;
import com.mivatec.skin.net.FollowCheckTask;
import com.mivatec.skin.net.FollowCheckTask.FollowCheckRequest;
import com.mivatec.skin.net.FollowCheckTask.FollowCheckResponse;
import com.mivatec.skin.net.QuestionGetListTask;
import com.mivatec.skin.net.QuestionGetListTask.QuestionGetListRequest;
import com.mivatec.skin.net.QuestionLimitCheckTask;
import com.mivatec.skin.net.QuestionLimitCheckTask.QuestionLimitCheckRequest;
import com.mivatec.skin.net.QuestionLimitCheckTask.QuestionLimitCheckResponse;
import com.mivatec.skin.net.SysShareCallBackTask;
import com.mivatec.skin.net.SysShareCallBackTask.SysShareCallBackRequest;
import com.mivatec.skin.net.entity.Cuser;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.ListViewForScrollView;
import com.mivatec.skin.ui.QuestionFragment;
import com.mivatec.skin.ui.QuestionFragment.ContactActionItem;
import com.mivatec.skin.ui.QuestionLimitDialog;
import com.mivatec.skin.ui.QuestionLimitDialog.QuestionLimitDialogListener;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.LoaderImpl;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DoctorDetailActivity extends BasicActivity implements OnItemClickListener {
	private Boolean IsShequ;
	/**
	 * Parsed from the "identity_key" extra in onCreate; its Uid keys every request this screen
	 * sends.
	 */
	User mUser;
	/**
	 * Wraps mUser so that Is_Follow can be kept here: set by the follow check, read and flipped by
	 * the follow button in onClick.
	 */
	UserWrapper mWrapper;


	OImageView mImg;
	TextView mName;
	TextView mProfession;
	TextView mHospital;
	TextView mFavourable;//收藏
	TextView mCreateQuestion;//向其咨询
	FlowLayout mFlowLayout;//擅长标签

	ListViewForScrollView mAnswerList;//答案列表
	QuestionAdapter mQuestionAdapter;
	ArrayList<QuestionAnswer> mQuestionArray;
	ItemView mQuestionText;

	ListViewForScrollView mTreatmentList;//治疗项目列表
	TreatmentProjectListAdapter mTreatmentAdapter;
	ArrayList<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem> mTreatmentArray;
	ItemView mTreatmentText;

	ListViewForScrollView mCommentsList;//评论列表
	CommentAdapter mCommentAdapter;
	ArrayList<AppraiseParent> mCommentArray;
	ItemView mCommentText;

	LinearLayout mDescParent;//介绍
	LinearLayout mQuestionParent;
	LinearLayout mTreatmentParent;
	LinearLayout mCommentsParent;

	/**
	 * Set from counter type 2001 and passed to the answer and comment screens in onClick.
	 */
	int mQuestionCount;
	/**
	 * Sum of counter types 2002, 2003 and 2004; because it is added to with +=, it starts from its
	 * default of 0.
	 */
	int mCommentsCount;
	int mTreatmentCount;
	/**
	 * Starts as the sum of counter type 2005, then moves by one for each successful follow or
	 * unfollow in onClick.
	 */
	int mGuanzhuCount;
	/**
	 * 关注还是取消关注
	 */
	int operate = 0;

	Cuser mCuser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be a non-blank JSON user string; anything else closes the screen before a
		// layout is set.
		String tmp = getIntent().getStringExtra("identity_key");
		if(tmp != null && !tmp.trim().equals("")){
		}else{
			this.finish();
			return;
		}
		// Any parse failure also closes the screen, so every later method can assume mUser and
		// mWrapper are set.
		try {
			mUser = JsonUtil.convert(tmp, User.class);
			mWrapper = new UserWrapper();
			mWrapper.User = mUser;
			mWrapper.Uid = mUser.Uid;
		} catch (Exception e) {
			this.finish();
			return;
		}
		// The layout must be set before any findViewById below, and init() runs after it.
		setContentView(R.layout.activity_doctor_detail);
		init();

		setNavRightBtnDrawable(R.drawable.share);
		setNavTitle("医生主页");

		ImageView img = findViewById(R.id.img_bg, ImageView.class);
		// The background file lives in the cache directory under the MD5 of the stored image
		// address; if the preference is empty or the file cannot be decoded, the layout's own
		// background stays.
		String imgbg = mDefaultSp.getString(DOCTOR_PAGE_BACKGROUND, "");
		if(!imgbg.equals("")){
			Bitmap big = BitmapFactory.decodeFile(getContext().getCacheDir().getAbsolutePath()+"/"+LoaderImpl.getMD5Str(imgbg));
			if(big!=null){
				img.setBackgroundDrawable(new BitmapDrawable(big));
			}
		}

		mImg = findViewById(R.id.doctor_img, OImageView.class);

		mName = (TextView) findViewById(R.id.doctor_name);
		mProfession = (TextView) findViewById(R.id.doctor_profession);
		mHospital = (TextView) findViewById(R.id.doctor_hospital);
		mFavourable = (TextView) findViewById(R.id.doctor_favourable);
		// Both ids are compared as strings, and the follow button is hidden when the profile is
		// the signed-in user's own.
		if((mUser.Uid+"").equals("" + GlobalSettings.sUid)){
			mFavourable.setVisibility(View.GONE);
		}
		mCreateQuestion = (TextView) findViewById(R.id.to_create_question);
		
		mFlowLayout = (FlowLayout) findViewById(R.id.skilled);

		mName.setText(mUser.Name);
		mHospital.setText(mUser.Hospital);
		// Joins the Professional list with commas and no trailing comma, e.g. ["A","B","C"] gives
		// "A,B,C"; an empty or null list leaves the layout text.
		if(mUser.Professional != null && mUser.Professional.size() > 0){
			int size = mUser.Professional.size();
			StringBuilder sb = new StringBuilder();
			for(int i=0;i<size;i++){
				if(i != size -1){
					sb.append(mUser.Professional.get(i)).append(",");
				}else{
					sb.append(mUser.Professional.get(i));
				}
			}
			mProfession.setText(sb.toString());
		}

		String imgurl = mUser.Pic;
		// A Pic value without the HTTP prefix is treated as an image key and expanded into a full
		// address with a "_src.jpg" suffix.
		if (!imgurl.contains(GlobalSettings.HTTP)) {
			imgurl = "http://www.skinpic.example/mfpic/" + mUser.Pic + "_src.jpg";
		}
		CommonUtility.displayHeadImageOnly(mImg, mBitmapUtils, imgurl,
				getResources(), mUser.Sex);
		// A cost of 0 keeps the button's default label; otherwise the per-question price is
		// appended, e.g. Cost 20 shows "￥20/次".
		if(mUser.Cost != 0){
			mCreateQuestion.setText("图文咨询"+"   ￥"+mUser.Cost+"/次");
		}

		mQuestionArray = new ArrayList<QuestionAnswer>();
		mTreatmentArray= new ArrayList<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem>();
		
		mDescParent = findViewById(R.id.doctor_desc_parent, LinearLayout.class);
		mQuestionParent = findViewById(R.id.doctor_answer_parent, LinearLayout.class);
		mTreatmentParent = findViewById(R.id.doctor_treatment_parent, LinearLayout.class);
		mCommentsParent = findViewById(R.id.doctor_comment_parent, LinearLayout.class);
		
		mAnswerList =  (ListViewForScrollView) findViewById(R.id.answer_list);
		mTreatmentList =  (ListViewForScrollView) findViewById(R.id.treatments_list);
		mCommentsList =  (ListViewForScrollView) findViewById(R.id.comments_list);
		// An empty BitmapDrawable as selector removes the pressed highlight from the rows.
		mAnswerList.setSelector(new BitmapDrawable());
		mTreatmentList.setSelector(new BitmapDrawable());
		mCommentsList.setSelector(new BitmapDrawable());
		
		mQuestionText = findViewById(R.id.question_head, ItemView.class);
		mTreatmentText = findViewById(R.id.treatment_head, ItemView.class);
		mCommentText = findViewById(R.id.comment_head, ItemView.class);
		mQuestionText.setTextValueValue("更多");
		mTreatmentText.setTextValueValue("更多");
		mCommentText.setTextValueValue("更多");
		mQuestionAdapter = new QuestionAdapter();
		mTreatmentAdapter = new TreatmentProjectListAdapter();
		mTreatmentAdapter.setShowDivider(false);
		mCommentAdapter = new CommentAdapter();
		mCommentArray = new ArrayList<AppraiseParent>();
		// The comment adapter is bound to its list once here, so loadComments only adds to
		// mCommentArray and notifies; the other two adapters get their lists when their data
		// arrives.
		mCommentAdapter.setDataProvider(mCommentArray);
		
		mAnswerList.setAdapter(mQuestionAdapter);
		mTreatmentList.setAdapter(mTreatmentAdapter);
		mCommentsList.setAdapter(mCommentAdapter);

		if(mUser.Desc != null && !mUser.Desc.trim().equals("")){
			TextView mDesc = (TextView) findViewById(R.id.doctor_desc);
			mDesc.setText(mUser.Desc);
		}else{
			// With no description the whole description block is hidden.
			mDescParent.setVisibility(View.GONE);
		}

		// Disabled until the follow check answers (both of its callbacks re-enable it), so a tap
		// cannot toggle before Is_Follow is known.
		mFavourable.setEnabled(false);

		// Each load only queues a task, so results arrive in any order. The counter listener and
		// the preview listeners both set the question and comment sections' visibility, so
		// whichever finishes last decides it.
		loadRelationShip();
		loadQuestion();
		setSkilled();
		loadTreatment();
		loadComments();
		onItemclick();
	}
	/**
	 * Adds the hospital level as the first, specially styled tag, then one plain tag per skilled
	 * item; null or blank entries are skipped inside loadFlowlayoutData.
	 */
	private void setSkilled(){
		ArrayList<String> array = new ArrayList<String>();
		
		array.add(mUser.Hospital_Level);
		if(array != null){
			loadFlowlayoutData(mFlowLayout, array,true);
		}
		array = mUser.Skilled;
		if(array !=null){
			loadFlowlayoutData(mFlowLayout,array,false);
		}
	}

	/**
	 * listview条目点击事件
	 */
	private void onItemclick(){
		// The tapped position is ignored and the first element is sent; loadQuestion asks for a
		// page size of 1 and adds one item, so the list has a single row.
		mAnswerList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity,QuestionDetailActivity.class);
				try {
					intent.putExtra("identity_key", JsonUtil.convert(mQuestionArray.get(0)));
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mTreatmentList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getContext(), TreatmentDetailActivity.class);
				TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
				// Same pattern as above: the only loaded treatment item is passed, and the detail
				// screen opens only if putTo accepts the extra.
				extra.setUser(mTreatmentArray.get(0));
				if (extra.putTo(i)) {
					startActivity(i);
				}
			}
		});
	}

	/**
	 * Builds one small TextView tag per non-blank string and adds it to the flow layout. With
	 * hospitalLevel true, CommonUtility.setHosLevel sets the text from the level string; otherwise
	 * the string is shown as is.
	 */
	private void loadFlowlayoutData(FlowLayout mparent, ArrayList<String> array,boolean hospitalLevel){
		for (String str : array) {
			if (str != null && !str.trim().equals("")) {
				TextView symptomButton = new TextView(getContext());
				if(hospitalLevel){
					symptomButton.setTextColor(Color.parseColor("#757A86"));
					symptomButton.setBackgroundResource(R.drawable.round_btn_frame_red_white);
					CommonUtility.setHosLevel(symptomButton, str);
				}else {
					symptomButton.setTextColor(getResources().getColor(R.color.text_tip));
					symptomButton.setBackgroundResource(R.drawable.round_btn_frame_white);
					symptomButton.setText(str);
				}
				symptomButton.setTextSize(10);
				// Tags are 17dp high with 6dp of left and right padding and no vertical padding,
				// converted to pixels for this device.
				symptomButton.setHeight((int)OUtil.dp2px(getContext(), 17));
				symptomButton.setPadding((int) OUtil.dp2px(getContext(), 6),
						(int) OUtil.dp2px(getContext(), 0), (int) OUtil.dp2px(getContext(), 6), (int) OUtil.dp2px(getContext(), 0));
				symptomButton.setGravity(Gravity.CENTER_VERTICAL);
				mparent.addView(symptomButton);
				// -1 is passed on every added tag, so the flow layout's line limit stays at that
				// value however many tags there are.
				mparent.setMaxLines(-1);
			}
		}
	}
	/**
     * 获取关系
     */
	private void loadRelationShip() {
		// One list holding only this doctor's Uid is shared by the follow check and the counter
		// request.
		ArrayList<Long> uids = new ArrayList<Long>();
		uids.add(mUser.Uid);
		FollowCheckTask task = new FollowCheckTask();
		FollowCheckRequest req = new FollowCheckRequest();
		req.appname = GlobalSettings.APP_NAME;
		req.method = "add";
		req.uids = uids;
		req.token = GlobalSettings.sToken;
		task.setRequest(req);
		task.addListener(new NetTaskListener<FollowCheckRequest, FollowCheckResponse>() {

			@Override
			public void onException(
					INetTask<FollowCheckRequest, FollowCheckResponse> task,
					Exception e) {
				mFavourable.setEnabled(true);
			}

			@Override
			public void onComplete(
					INetTask<FollowCheckRequest, FollowCheckResponse> task,
					FollowCheckResponse response) {
				mFavourable.setEnabled(true);
				// The user counts as followed only when the call succeeds and the returned id list
				// contains this doctor's Uid; a null response, a non-200 code or a missing list
				// all set Is_Follow to 0.
				if (response != null && response.ResultCode == 200) {
					if (response.Res != null
							&& response.Res.contains(mUser.Uid)) {
						mWrapper.Is_Follow = 1;
						mFavourable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collection, 0, 0, 0);
					} else {
						mWrapper.Is_Follow = 0;
						mFavourable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collected, 0, 0, 0);
					}
				} else {
					mWrapper.Is_Follow = 0;
					mFavourable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collected, 0, 0, 0);
				}
			}
		});

		add(task);

		// Asks for five counters for this doctor; each type code is mapped to a field in the
		// listener below.
		CounterGetTask ctask = new CounterGetTask();
		CounterGetRequest creq = new CounterGetRequest();
		creq.appname = GlobalSettings.APP_NAME;
		creq.uids = uids;
		ArrayList<Integer> types = new ArrayList<Integer>();
		types.add(2001);
		types.add(2005);
		types.add(2002);
		types.add(2003);
		types.add(2004);
		creq.types = types;
		ctask.setRequest(creq);
		ctask.addListener(new NetTaskListener<CounterGetRequest, CounterGetResponse>() {

			@Override
			public void onComplete(
					INetTask<CounterGetRequest, CounterGetResponse> task,
					CounterGetResponse response) {
				// Each TypeCount's first value is read. Types 2002 to 2004 add into
				// mCommentsCount, e.g. 3, 1 and 0 give 4 and the tip "4个评论". If the response is
				// empty, nothing here changes.
				if (response != null && response.Res != null && response.Res.size() > 0) {
					for (TypeCount type : response.Res) {
						if (type.Key == 2001) {
							mQuestionCount = type.Value.get(0).Value;
						} else if (type.Key == 2002) {
							mCommentsCount += type.Value.get(0).Value;
						} else if (type.Key == 2003) {
							mCommentsCount += type.Value.get(0).Value;
						} else if (type.Key == 2004) {
							mCommentsCount += type.Value.get(0).Value;
						} else if (type.Key == 2005) {
							mGuanzhuCount += type.Value.get(0).Value;
						}
					}
					mFavourable.setText(mGuanzhuCount + "人喜欢");
					// A zero count hides the section; otherwise the count goes into the header
					// tip.
					if(mCommentsCount == 0){
						mCommentsParent.setVisibility(View.GONE);
					}else{
						mCommentText.setTextTipValue(mCommentsCount+"个评论");
					}
					if(mQuestionCount == 0){
						mQuestionParent.setVisibility(View.GONE);
					}else{
						mQuestionText.setTextTipValue(mQuestionCount+"次解答");
					}
				}
			}

			// On failure the counter labels keep their layout defaults, and the sections stay as
			// the other loaders leave them.
			@Override
			public void onException(
					INetTask<CounterGetRequest, CounterGetResponse> task,
					Exception e) {
			}
		});
		add(ctask);
	}
	/**
	 * 加载治疗项目
	 */
	private void loadTreatment(){
		// Requests this doctor's treatment projects; only the first one is shown, but the header
		// counts all of them.
		DoctorTreatmentProjectListTask task = new DoctorTreatmentProjectListTask();
		DoctorTreatmentProjectListRequest req = new DoctorTreatmentProjectListRequest();
		req.doctorid = mUser.Uid;
		task.addListener(new NetTaskListener<DoctorTreatmentProjectListRequest, DoctorTreatmentProjectListResponse>() {

			@Override
			public void onException(
					INetTask<DoctorTreatmentProjectListRequest, DoctorTreatmentProjectListResponse> task,
					Exception e) {
				mTreatmentParent.setVisibility(View.GONE);
			}

			@Override
			public void onComplete(
					INetTask<DoctorTreatmentProjectListRequest, DoctorTreatmentProjectListResponse> task,
					DoctorTreatmentProjectListResponse response) {
				if (response != null && response.size() > 0) {
					// Only the first project goes into the preview, while mTreatmentCount takes
					// the full size, e.g. 5 projects show one row and the tip "5个治疗项目". That count
					// is later passed to the treatment list screen.
					mTreatmentArray.add(response.get(0));
					mTreatmentAdapter.setDataProvider(mTreatmentArray);
					mTreatmentAdapter.notifyDataSetChanged();
					mTreatmentParent.setVisibility(View.VISIBLE);
					mTreatmentCount = response.size();
					mTreatmentText.setTextTipValue(mTreatmentCount+"个治疗项目");
				} else {
					mTreatmentParent.setVisibility(View.GONE);
				}
			}
		});
		task.setRequest(req);
		add(task);
	}
	/**
	 * Fetches a single question for this doctor as the answer preview. A null startQid asks for
	 * the first page and the status list is limited to 3.
	 */
	private void loadQuestion(){
		QuestionGetListTask task = new QuestionGetListTask();
		QuestionGetListRequest req = new QuestionGetListRequest();
		req.appname = GlobalSettings.APP_NAME;
		req.token = GlobalSettings.sToken;
		req.pageSize = 1;
		req.startQid = null;
		req.doctor_uid = mUser.Uid;
		ArrayList<Integer> array = new ArrayList<Integer>();
		array.add(3);
		req.statuses = array;
		task.setRequest(req);
		task.addListener(new NetTaskListener<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse>(){

			@Override
			public void onComplete(
					INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task,
					QuestionGetListTask.QuestionGetListResponse response) {
				// Each level is null-checked before use; any gap, or an empty list, hides the
				// answer section.
				if (response != null && response.Res != null && response.Res.Questions != null && response.Res.Questions.size() > 0) {
					mQuestionArray.add(response.Res.Questions.get(0));
					mQuestionAdapter.setDataProvider(mQuestionArray);
					mQuestionAdapter.notifyDataSetChanged();
					mQuestionParent.setVisibility(View.VISIBLE);
				} else{
					mQuestionParent.setVisibility(View.GONE);
				}
			}

			@Override
			public void onException(
					INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task,
					Exception e) {
				mQuestionParent.setVisibility(View.GONE);
			}
		});
		add(task);
	}
	/**
	 * Fetches the first page of appraises for this doctor with an empty start id and shows only
	 * the first one.
	 */
	private void loadComments(){
		AnswerAppraiseGetListTask task = new AnswerAppraiseGetListTask();
		AnswerAppraiseGetListRequest req = new AnswerAppraiseGetListRequest();
		req.doctor_uid = mUser.Uid;
		req.pagesize = Constant.pageSize;
		req.startid = "";
		task.setRequest(req);
		task.addListener(new NetTaskListener<AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest, AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse>() {

			@Override
			public void onException(
					INetTask<AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest,
							AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse> task,
					Exception e) {
				mCommentsParent.setVisibility(View.GONE);
			}

			@Override
			public void onComplete(
					INetTask<AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest,
							AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse> task,
					AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse response) {
				if (response != null && response.Res != null && response.Res.Appraises != null && response.Res.Appraises.size() > 0) {
					// The list is already bound to the adapter in onCreate, so adding and
					// notifying is enough to show the row.
					mCommentArray.add(response.Res.Appraises.get(0)); 
					mCommentAdapter.notifyDataSetChanged();
					mCommentsParent.setVisibility(View.VISIBLE);
					
				} else {
					mCommentsParent.setVisibility(View.GONE);
				}
			}
		});
		add(task);
	}

	/**
	 * Offers three ways to invite people when the user has hit the question limit: a web share, a
	 * share through the QQ helper, or an SMS to a picked contact.
	 */
	protected void showQuestionLimitDialog() {
		QuestionLimitDialog dialog = new QuestionLimitDialog(this);
		dialog.setListener(new QuestionLimitDialogListener(){

			@Override
			public void onInviteWeixin() {
				String title = "蜜肤";
				String description = "还在为皮肤问题烦恼？大牌专家都在这里，去问问他们吧～";
				String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.mellatro.patient";
				ShareWXUtils.getInstance(DoctorDetailActivity.this)
				.share2WXWEB(url, title, description, true, R.drawable.ic_launcher, null);
			}

			@Override
			public void onInviteQQ() {
				String title = "蜜肤";
				String description = "还在为皮肤问题烦恼？大牌专家都在这里，去问问他们吧～";
				String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.mellatro.patient";
				// The share is reported to the server right after it starts and again when the
				// helper's completion callback fires.
				ShareQQUtils.getInstance(DoctorDetailActivity.this).share(
						url, title, description);
				doShareCallBack();
				ShareQQUtils.getInstance(DoctorDetailActivity.this).setOnCompleteCallBack(new ShareCallBack() {
					
					@Override
					public void callback(Object obj) {
						doShareCallBack();
					}
				});
			}

			@Override
			public void onInviteContacts() {
				// Request code 1 ties the contact picker to the branch in onActivityResult; if no
				// app can handle the pick, the exception is swallowed and nothing happens.
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				try{
					startActivityForResult(intent, 1);
				}catch(Exception e){
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Sends a token-only share report; no listener is attached, so the result is ignored.
	 */
	protected void doShareCallBack() {
		SysShareCallBackRequest req = new SysShareCallBackRequest();
		req.token = GlobalSettings.sToken;
		SysShareCallBackTask task = new SysShareCallBackTask();
		task.setRequest(req);
		add(task);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择联系人
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor c = managedQuery(contactData, null, null, null, null);
				// Reads name, phone flag and id from the first row of the picked contact; a
				// contact whose HAS_PHONE_NUMBER is not "1" ends here.
				if (c.moveToFirst()) {
					String name = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
					String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					if (!hasPhone.equals("1")) {
						return;
					}
					Cursor pc = null;
					String contactId = c.getString(c
							.getColumnIndex(ContactsContract.Contacts._ID));

					// Queries every phone row belonging to that contact id.
					pc = this
							.getContentResolver()
							.query(Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { contactId }, null);

					ArrayList<String> phones = new ArrayList<String>();
					// The first moveToNext puts the cursor on the first row, and each pass moves
					// on until isAfterLast, so every number is collected; with no rows the list
					// stays empty and the method returns below.
					if (pc.moveToNext()) {
						while (pc.isAfterLast() == false) {
							// 获得手机号码
							int index = pc
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							String phone = pc.getString(index);
							phones.add(phone);
							// 移动到下一个手机号码位置
							pc.moveToNext();

						}
					}
					if (pc.isClosed() == false) {
						pc.close();
					}
					if (phones.size() == 0) {
						return;
					}
					// One action item per number, each carrying the same contact name and showing
					// the number as its text.
					ArrayList<ContactActionItem> actions = new ArrayList<QuestionFragment.ContactActionItem>();
					for (int i = 0; i < phones.size(); i++) {
						ContactActionItem item = new ContactActionItem();
						item.name = name;
						item.phone = phones.get(i);
						item.setText(item.phone);
						actions.add(item);
					}
					OActionSheet<ContactActionItem> actionSheet = new OActionSheet<ContactActionItem>(
							this);
					actionSheet.setCancel("取消");
					actionSheet.setDataProvider(actions);
					actionSheet.setOnActionItemClickListener(new OnActionItemClickListener<ContactActionItem>() {

						@Override
						public void onItemClick(
								OActionSheet<ContactActionItem> sheet,
								View v, int position, ContactActionItem dataItem) {
							final String smsPhoneNum = dataItem.phone;
							OAlert alert = new OAlert(DoctorDetailActivity.this);
							alert.setTitle(dataItem.name + ":" + smsPhoneNum);
							alert.setCancel("取消");
							alert.setOK("发送");
							alert.setListener(new OAlertListener() {

								@Override
								public boolean onOK(OAlert alert) {
									String body="蜜肤移动客户端，您的掌上皮肤专家。权威专家，在线解答。告别排队奔波，三甲医院带回家。点击链接立即下载：http://a.app.qq.com/o/simple.jsp?pkgname=com.mellatro.patient";
									Uri uri = Uri.parse("smsto:" + smsPhoneNum);
									Intent intent = new Intent(
											Intent.ACTION_SENDTO, uri);
									intent.putExtra("sms_body", body);
									startActivity(intent);
									return false;
								}

								@Override
								public boolean onCancel(OAlert alert) {
									return false;
								}
							});
							alert.show();
						}
					});
					actionSheet.show(false, true);
				}
			}
		}
		// The superclass always gets the result, for any request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		// Reads Is_Follow to choose the method: 0 sends "add" and records operate 1, 1 sends
		// "cancle" and records operate 0.
		if (id == R.id.doctor_favourable) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("api", "Follow.Set");
			params.put("token", GlobalSettings.sToken);
			try {
				params.put("uids", mUser.Uid);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mWrapper.Is_Follow == 0) {
				params.put("method", "add");
				operate = 1;
			} else if (mWrapper.Is_Follow == 1) {
				params.put("method", "cancle");
				operate = 0;
			}
			RequestTaskIntercept.requestIntercept(activity,
					"mf_test/handler.aspx", new RequestHandler(activity,
							new HandlerCallback() {

						@Override
						public void callback(Object obj) {
							// On a 200 reply, the callback applies the action stored in operate:
							// it flips Is_Follow, swaps the icon and moves the count by one, e.g.
							// 12 becomes 13 after following. Any other reply only shows a failure
							// toast.
							if (!isNull(obj)) {
								JSONObject json = (JSONObject) obj;
								if (response200(json)) {
									if (operate == 0) {
										toast(activity, "取消关注成功");
										mWrapper.Is_Follow = 0;
										mFavourable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collected, 0, 0, 0);
										mGuanzhuCount --;
									} else if (operate == 1) {
										toast(activity, "关注成功");
										mWrapper.Is_Follow = 1;
										mFavourable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collection, 0, 0, 0);
										mGuanzhuCount ++;
									}
									mFavourable.setText(mGuanzhuCount + "人喜欢");
								} else {
									toast(activity, "操作失败");
								}
							}
						}
					}), params);
		} else if (id == R.id.to_create_question) {
			// With no token the user is sent to login first.
			if(GlobalSettings.sToken == null){
				Intent  intent = new Intent(this,LoginActivity.class);
				this.startActivity(intent);
			}else{
				try {
					// A paid doctor skips the limit check and opens the question editor right
					// away.
					if(mUser.Cost>0){
						Intent it=new Intent(activity,CreateQuestionActivity.class);
						it.putExtra("identity_key_doctor_info", JsonUtil.convert(mUser));
						it.putExtra("identity_key_create_cost_2_doctor", true);
						it.putExtra("identity_key_question_edit", true);
						startActivity(it);
					}else{
						QuestionLimitCheckRequest req = new QuestionLimitCheckRequest();
						req.token = GlobalSettings.sToken;
						QuestionLimitCheckTask task = new QuestionLimitCheckTask();
						task.setRequest(req);
						task.addListener(new NetTaskListener<QuestionLimitCheckRequest, QuestionLimitCheckResponse>() {

							@Override
							public void onException(
									INetTask<QuestionLimitCheckRequest, QuestionLimitCheckResponse> task,
									Exception e) {
							}

							@Override
							public void onComplete(
									INetTask<QuestionLimitCheckRequest, QuestionLimitCheckResponse> task,
									QuestionLimitCheckResponse response) {
								// IsLimited 1 opens the invite dialog instead of the editor; an
								// exception from the task is ignored, so the tap does nothing.
								if(response.ResultCode == 200){
									boolean flag = response.Res.IsLimited == 1 ? true : false;
									if(flag){
										GlobalSettings.isNavigate = false;
										showQuestionLimitDialog();
									}else{
										Intent  intent = new Intent(activity,CreateQuestionActivity.class);
										try {
											intent.putExtra("identity_key_doctor_info", JsonUtil.convert(mUser));
											intent.putExtra("identity_key_create_cost_2_doctor", true);
											intent.putExtra("identity_key_question_edit", true);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						});
						add(task);
					}
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
		} else if (id == R.id.btn_charge_to_zixun_by_invite) {
			Intent  intent = new Intent(activity,InviteZixunActivity.class);
			try {
				intent.putExtra("identity_key", JsonUtil.convert(mUser));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ( id == R.id.doctor_comment_parent ) {
			Intent  intent = new Intent(activity , CommentActivity.class);
			try {
				intent.putExtra("identity_key",JsonUtil.convert(mUser));
				intent.putExtra("identity_key_2", mQuestionCount);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(id == R.id.question_head){
			// Opens the doctor's answer list with the flag "identity_key_1" set and the question
			// count from the counter task.
			Intent  intent = new Intent(activity , DoctorAnswerActivity.class);
			intent.putExtra("identity_key_1", true);
			try {
				intent.putExtra("identity_key", JsonUtil.convert(mUser));
				intent.putExtra("identity_key_2", mQuestionCount);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else if(id == R.id.ll_comment){
			Intent  intent = new Intent(activity , CommentActivity.class);
			try {
				intent.putExtra("identity_key", JsonUtil.convert(mUser));
				intent.putExtra("identity_key_1", mCommentsCount);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else if(id == R.id.ll_guanzhu){
			Intent  intent = new Intent(activity , OtherDoctorGuanzhuActivity.class);
			try {
				intent.putExtra("identity_key", JsonUtil.convert(mUser));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(id == R.id.text_right){
			//分享
			if(!isNull(GlobalSettings.sUser)){
				try {
					String url = "http://www.skinshare.example/WeChat/MenuData/doctorHome/doctorid/"+mUser.Uid;
					StringBuilder title = new StringBuilder();
					title.append(mUser.Name).append("(").append(convertList2String(mUser.Professional, ",")).append(")");
				    StringBuilder description = new StringBuilder();
				    description.append(mUser.Hospital).append(",").append("擅长：").append(convertList2String(mUser.Skilled, "，"));
					ShareUtil.share(this, url, title, description);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				activity.startActivity(new Intent(activity,LoginActivity.class));
			}
		}else if(id == R.id.treatment_head){
			// Passes the full project count from loadTreatment, not just the one row shown in the
			// preview.
			Intent i = new Intent(this, DoctorTreatmtneActivity.class);
			try {
				i.putExtra("identity_key_1", JsonUtil.convert(mUser));
				i.putExtra("identity_key_2", mTreatmentCount);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Taps on the three lists are handled by the listeners set in onItemclick; this interface
	 * method does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
