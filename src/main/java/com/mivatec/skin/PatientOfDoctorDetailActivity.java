/*
 * Shows a patient's details to a doctor. The activity reads a UserWrapper from its launch intent
 * and builds two pull-to-refresh lists, giving each list its own header view filled from the same
 * data. The header is an inner class, so setDataProvider reads the activity's BitmapUtils and sex
 * drawables, and onCreate sets those before it creates any header. If the intent carries no usable
 * extra, the activity finishes without a layout.
 */
package com.mivatec.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.o.app.io.Extra;
import cn.o.app.ui.OImageView;
import cn.o.app.ui.OTab;
import cn.o.app.ui.OView;
import cn.o.app.util.OUtil;

import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.mellatro.adapter.QuestionAdapter;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.RelationShip;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;

import java.util.Date;

public class PatientOfDoctorDetailActivity extends BasicActivity {

	/**
	 * Intent payload for this screen. getFrom in onCreate fills data, and every later step reads
	 * data.User and data.RelationShip from it.
	 */
	public static class PatientOfDoctorDetailExtra extends Extra {
		public UserWrapper data;
	}

	protected PatientOfDoctorDetailExtra mExtra;

	protected Drawable mDrawableOnline;
	protected Drawable mDrawableOffline;
	protected Drawable mDrawableProject;
	protected Drawable mDrawableMale;
	protected Drawable mDrawableFemale;

	protected BitmapUtils mBitmapUtils;
	
    protected PatientOfDoctorDetialHead mQuestionListHead;
    protected PullToRefreshListView mQuestionList;
    protected PatientOfDoctorDetialHead mProjectListHead;
    protected PullToRefreshListView mProjectList;
    
	protected QuestionAdapter mQuestionAdapter;//问题列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mExtra = new PatientOfDoctorDetailExtra();
		// A false result from getFrom means there is no usable payload, so the screen finishes.
		// The else branch keeps the layout and views from being built in that case.
		if(!mExtra.getFrom(getIntent())){
			finish();
		}else{
			setContentView(R.layout.activity_patient_of_doctor_detail);
			mBitmapUtils = new BitmapUtils(getContext());
			
			// These drawables are loaded before the headers exist because setDataProvider, in the
			// inner header class, reads these outer fields.
			Resources r = getContext().getResources();
			mDrawableMale = r.getDrawable(R.drawable.sex_male);
			mDrawableFemale = r.getDrawable(R.drawable.sex_female);
			mDrawableOffline = r.getDrawable(R.drawable.source_from_offline);
			mDrawableOnline = r.getDrawable(R.drawable.source_from_online);
			mDrawableProject = r.getDrawable(R.drawable.source_from_project);
			
			init();
			setNavTitle(mExtra.data.RelationShip.Name);
			
            mQuestionListHead = new PatientOfDoctorDetialHead(getContext());
            mProjectListHead = new PatientOfDoctorDetialHead(getContext());
            
            mQuestionList = findViewById(R.id.question_list, PullToRefreshListView.class);
            // Each list gets its own header instance because a view can have only one parent, so
            // one header cannot be shared; both headers show the same data.
            mQuestionList.getListView().addHeaderView(mQuestionListHead); 
            
            mProjectList = findViewById(R.id.project_list, PullToRefreshListView.class);
            mProjectList.getListView().addHeaderView(mProjectListHead);
            mQuestionListHead.setDataProvider(mExtra.data);
            mProjectListHead.setDataProvider(mExtra.data);
			
            // Only the question list gets an adapter here. Its header is added above, before
            // setAdapter, which older ListView implementations require.
            mQuestionAdapter = new QuestionAdapter();
            mQuestionList.setAdapter(mQuestionAdapter);
		}
	}

	/**
	 * Header view used by both lists. As a non-static inner class it uses the activity's
	 * BitmapUtils and drawables instead of loading its own.
	 */
	class PatientOfDoctorDetialHead extends OView{

		protected UserWrapper mDataProvider;
		
		protected OImageView mLogoView;
		protected TextView mNameText;
		protected TextView mProfileText;
		protected TextView mVisitButton;
		
		protected TextView mSourceFromText;
		protected TextView mPhoneText;
		protected TextView mVisitTimeText;
		protected TextView mDiagnoseText;
		protected TextView mConditionText;
		
		protected OTab mTabBar;
		
		public PatientOfDoctorDetialHead(Context context) {
			super(context);
		}
		
		@Override
		protected void onCreate(Context context, AttributeSet attrs) {
			setContentView(R.layout.view_doctor_detail_head);
			
			mLogoView = findViewById(R.id.logo, OImageView.class);
			mNameText = findViewById(R.id.name, TextView.class);
			mProfileText = findViewById(R.id.profile, TextView.class);
			mVisitButton = findViewById(R.id.visit, TextView.class);
			
			mSourceFromText = findViewById(R.id.source_from, TextView.class);
			mPhoneText = findViewById(R.id.phone, TextView.class);
			mVisitTimeText = findViewById(R.id.visit_time, TextView.class);
			mDiagnoseText = findViewById(R.id.diagnose, TextView.class);
			mConditionText = findViewById(R.id.condition, TextView.class);
			
			mTabBar = findViewById(R.id.tab_bar, OTab.class);
		}
		
		/**
		 * Fills every header field from data in one pass. It expects data.User, data.RelationShip
		 * and their Pic, Birth and Visiting_Time values to be set, because each is dereferenced
		 * directly.
		 */
		public void setDataProvider(UserWrapper data){
			mDataProvider = data;
			Date current = new Date();
			String logo = mDataProvider.User.Pic;
			// A Pic with no dot is treated as a bare name and gets the thumbnail suffix: "abc"
			// becomes "abc_th.jpg", while "abc.png" stays as it is. Either result is then appended
			// to the fixed image path.
			if(logo.lastIndexOf(".") == -1){
				logo += "_th.jpg";
			}
			logo = "http://www.images.example/mfpic/" + logo;
			mBitmapUtils.display(mLogoView, logo, new OBitmapLoadCallBack());
			mNameText.setText(mDataProvider.User.Name);
			StringBuilder sb = new StringBuilder();
			// The sex value chooses both the icon to the right of the name and the profile prefix.
			// Any other value clears the icon and adds no prefix.
			if(mDataProvider.User.Sex == User.SEX_MALE){
				mNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableMale, null);
				sb.append("男,");			
			}else if(mDataProvider.User.Sex == User.SEX_FEMALE){
				mNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableFemale, null);
				sb.append("女,");			
			}else{
				mNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			// Age is the difference of the Date.getYear values, so month and day are ignored: 120
			// now and 85 at birth give 35.
			sb.append(current.getYear() - mDataProvider.User.Birth.getYear());
			sb.append("岁");
			// The diagnosis is added after a comma only when it is non-empty, so the profile reads
			// as sex, age and an optional diagnosis.
			if(!OUtil.isEmpty(mDataProvider.RelationShip.Diagnose)){
				sb.append(",");
				sb.append(mDataProvider.RelationShip.Diagnose);			
			}
			mProfileText.setText(sb);
			
			// Offline and online sources show a label with a matching icon. Any other source hides
			// the row with INVISIBLE, which still keeps its space in the layout.
			if(mDataProvider.RelationShip.RSSource ==  RelationShip.SOURCE_OFFLINE){
				mSourceFromText .setVisibility(View.VISIBLE);
				mSourceFromText .setText("线下导入");
				mSourceFromText .setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableOffline, null);
			}else if(mDataProvider.RelationShip.RSSource ==  RelationShip.SOURCE_ONLINE){
				mSourceFromText .setVisibility(View.VISIBLE);
				mSourceFromText .setText("在线咨询");
				mSourceFromText .setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableOnline, null);
			}else{
				mSourceFromText .setVisibility(View.INVISIBLE);
			}
			mPhoneText.setText(mDataProvider.RelationShip.Mobile);
			mVisitTimeText.setText(mDataProvider.RelationShip.Visiting_Time.toString());
			mDiagnoseText.setText(mDataProvider.RelationShip.Diagnose);
			mConditionText.setText(mDataProvider.RelationShip.Condition);
		}
		
	}
}
