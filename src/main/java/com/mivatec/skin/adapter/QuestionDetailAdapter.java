/*
 * Binds each question record to a recycled list row and handles the row's taps. Each record is a
 * JSON object with Question and Doctor_User parts, plus Answer and Appraise parts read only for
 * finished questions. getView shows or hides panels by the question's Status, by the signed-in
 * user held in GlobalSettings, and by whether that user is a doctor. It then stores the JSON
 * objects, qid and row position as view tags. The two shared click listeners read those tags back
 * to open other screens or to send follow and take-order requests; on success they edit the same
 * JSON item in place and broadcast it, so the next bind shows the new state.
 */
package com.mivatec.skin.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.ui.OImageView;
import cn.o.app.ui.photo.PhotoActivity;
import cn.o.app.ui.photo.PhotoExtra;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.connection.ConnectionCommon;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.ChatActivity;
import com.mivatec.skin.CreateProjectCommentActivity;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.LoginActivity;
import com.mivatec.skin.QuestionDetailActivity;
import com.mivatec.skin.ZhiliaofanganActivity;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class QuestionDetailAdapter extends BaseListAdapter {
	/**
	 * Request maps for the follow and take-order calls. Each is created on the first tap that
	 * needs it, so both stay null until then, and their api key is fixed from then on.
	 */
	HashMap<String,Object> params,jieda_params;
	QuestionDetailActivity activity;
	/**
	 * Loads each question thumbnail URL into its image view when the picture strip is shown.
	 */
	protected BitmapUtils mBitmapUtils;
	/**
	 * The cast means only a QuestionDetailActivity can build this adapter; any other Activity
	 * throws ClassCastException here.
	 */
	public QuestionDetailAdapter(Activity activity, ArrayList<Object> list) {
		super(activity, list);
		this.activity=(QuestionDetailActivity) activity;
		mBitmapUtils=new BitmapUtils(activity);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// First use of this row: inflate it, cache every child view in a ViewHolder and store the
		// holder on the row for later reuse.
		if (CommonUtility.isNull(convertView)) {
			convertView = inflater.inflate(
					R.layout.item_question_detail_copy, null);
			vh = new ViewHolder();
			vh.text_guanzhu_num = ((TextView) convertView.findViewById(R.id.text_guanzhu_num));
			vh.text_guanzhu_date = ((TextView) convertView.findViewById(R.id.text_guanzhu_date));
			vh.text_content = ((TextView) convertView.findViewById(R.id.text_content));
			vh.text_buwei_zhengzhuang = ((TextView) convertView.findViewById(R.id.text_buwei_zhengzhuang));
			vh.text_cost = ((TextView) convertView.findViewById(R.id.text_cost));
			vh.text_create_date = ((TextView) convertView.findViewById(R.id.text_create_date));
			vh.ll_cost = ((LinearLayout) convertView.findViewById(R.id.ll_cost));
			vh.ll_imgs = ((LinearLayout) convertView.findViewById(R.id.ll_imgs));
			vh.btn_guanzhu = ((Button) convertView.findViewById(R.id.btn_guanzhu));
			vh.btn_comment = ((Button) convertView.findViewById(R.id.btn_comment));
			vh.btn_share = ((Button) convertView.findViewById(R.id.btn_share));
			vh.btn_jieda = ((LinearLayout) convertView.findViewById(R.id.ll_jieda));
			vh.ll_after_jiedan = ((LinearLayout) convertView.findViewById(R.id.ll_after_jiedan));
			vh.ll_result = ((LinearLayout) convertView.findViewById(R.id.ll_result));
			vh.ll_buweixiuzheng = ((LinearLayout) convertView.findViewById(R.id.ll_buweixiuzheng));
			vh.ll_bingzhuangxiuzheng = ((LinearLayout) convertView.findViewById(R.id.ll_bingzhuangxiuzheng));
			vh.ll_status = ((LinearLayout) convertView.findViewById(R.id.ll_status));
			vh.text_jiedan_doctor = ((TextView) convertView.findViewById(R.id.doctor_name));
			vh.text_jieda_result = ((TextView) convertView.findViewById(R.id.text_jieda_result));
			vh.text_bingzhengtuiduan = ((TextView) convertView.findViewById(R.id.text_bingzhengtuiduan));
			vh.text_buweixiuzheng = ((TextView) convertView.findViewById(R.id.text_buweixiuzheng));
			vh.text_huanzhezishu_buwei = ((TextView) convertView.findViewById(R.id.text_huanzhezishu_buwei));
			vh.text_bingzhuangxiuzheng = ((TextView) convertView.findViewById(R.id.text_bingzhuangxiuzheng));
			vh.text_huanzhezishu_bingzhuang = ((TextView) convertView.findViewById(R.id.text_huanzhezishu_bingzhuang));
			vh.text_zhiliaocuoshi = ((TextView) convertView.findViewById(R.id.text_zhiliaocuoshi));
			vh.btn_zhiliaofangan = ((Button) convertView.findViewById(R.id.btn_zhiliaofangan));
			vh.btn_huihuawenzhen = ((Button) convertView.findViewById(R.id.btn_huihuawenzhen));
			vh.ll_zhiliao_fangan = ((RelativeLayout) convertView.findViewById(R.id.ll_zhiliao_fangan));
			vh.hsv_imgs = ((HorizontalScrollView) convertView.findViewById(R.id.hsv_imgs));
			vh.text_comment_value = ((TextView) convertView.findViewById(R.id.text_comment_value));
			vh.text_comment_type = ((TextView) convertView.findViewById(R.id.text_comment_type));
			vh.ll_btn_guanzhu_share=(LinearLayout) convertView.findViewById(R.id.ll_btn_guanzhu_share);
			// These listeners are attached only when the row is created, because the shared
			// listener finds its data in tags that each bind refreshes.
			vh.btn_jieda.setOnClickListener(listener);
			vh.btn_share.setOnClickListener(listener);
			vh.btn_zhiliaofangan.setOnClickListener(listener);
			vh.btn_huihuawenzhen.setOnClickListener(listener);
			vh.btn_comment.setOnClickListener(listener);
			vh.text_jiedan_doctor.setOnClickListener(listener);
			CommonUtility.setViewHolderTag(convertView, vh);
		} else {
			vh = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
		}
		try {
			// Question and Doctor_User must both exist. A missing key throws JSONException, which
			// the catch at the end absorbs, leaving the rest of the row as it was.
			final JSONObject obj = (JSONObject) getItem(position);
			final JSONObject question_obj=obj.getJSONObject("Question");
			final JSONObject doctor_obj=obj.getJSONObject("Doctor_User");
			final String qid=question_obj.getString("Qid");
			// The doctor and question objects ride along as tags, so the doctor-name and share
			// taps can use them without a position lookup.
			vh.text_jiedan_doctor.setTag(doctor_obj);
			vh.btn_share.setTag(question_obj);
			// Hidden on every bind; only the completed-and-unrated branch below shows it again.
			vh.btn_comment.setVisibility(View.GONE);
			
			// The button label doubles as state: the follow tap later compares this text with 已关注
			// to choose between cancel and add.
			int is_follow=obj.getInt("Is_Follow");
			if(is_follow==1){
				vh.btn_guanzhu.setText("已关注");
			}else
				vh.btn_guanzhu.setText("关注");
			// The plain tag holds the qid sent as qids, and the tag_obj slot holds the row
			// position used to update the item after the reply.
			vh.btn_guanzhu.setTag(qid);
			vh.btn_guanzhu.setOnClickListener(listener);
			vh.btn_guanzhu.setTag(R.id.tag_obj, position);
			
			vh.text_guanzhu_date.setText(CommonUtility.formatDate(question_obj.getString("CreateTime"), 0, 10));
			vh.text_content.setText(question_obj.getString("Content"));
			// Builds the part and symptom summary: either parts alone, or parts, a spaced bar and
			// then symptoms. Symptoms are dropped when there are no parts. For parts [a,b] and
			// symptoms [c], a comma-joining helper would give a,b  |  c.
			StringBuilder sb_buwei_zhengzhuang=new StringBuilder();
			String buwei=CommonUtility.convertJSONArray2String(question_obj.getJSONArray("Part"), ",");
			if(!CommonUtility.isNull(buwei))
				sb_buwei_zhengzhuang.append(buwei);
			String zhengzhuang=CommonUtility.convertJSONArray2String(question_obj.getJSONArray("Symptom"), ",");
			if(!CommonUtility.isNull(buwei)&&!CommonUtility.isNull(zhengzhuang))
				sb_buwei_zhengzhuang.append("  |  "+CommonUtility.convertJSONArray2String(question_obj.getJSONArray("Symptom"), ","));
			if(CommonUtility.isNull(sb_buwei_zhengzhuang))
				vh.text_buwei_zhengzhuang.setVisibility(View.GONE);
			else{
				vh.text_buwei_zhengzhuang.setVisibility(View.VISIBLE);
				vh.text_buwei_zhengzhuang.setText(sb_buwei_zhengzhuang.toString());
			}
			int followCount=obj.getInt("FollowerCount");
			vh.text_guanzhu_num.setText(followCount + "");
			final int cost=question_obj.getInt("Cost");
			int status=question_obj.getInt("Status");//1：未接单，2：已接单，3：已完成
			// Guests see neither follow nor share. For a signed-in user, the follow button is
			// hidden only on their own questions.
			if(CommonUtility.isNull(GlobalSettings.sUser)){
				vh.ll_btn_guanzhu_share.setVisibility(View.GONE);
			}else
				vh.ll_btn_guanzhu_share.setVisibility(View.VISIBLE);
			if(!CommonUtility.isNull(GlobalSettings.sUser)){
				// Uid is a boxed long compared with the int Uid from the question; the int is
				// widened, so equal ids match.
				if(GlobalSettings.sUser.Uid.longValue()==question_obj.getInt("Uid"))
					vh.btn_guanzhu.setVisibility(View.GONE);
				else{
					vh.btn_guanzhu.setVisibility(View.VISIBLE);
				}
			}
			// Status 1: for doctors the take-order control is shown and tagged with the qid, the
			// position and the treatment-plan panel to reveal once the take succeeds.
			if(status==1){//未接单
				if(CommonUtility.isDoctor()){//身份:医生 且 未接单
					vh.btn_jieda.setVisibility(View.VISIBLE);
					vh.btn_jieda.setTag(qid);
					vh.btn_jieda.setTag(R.id.tag_obj, position);
					vh.btn_jieda.setTag(R.id.tag_obj1, vh.ll_zhiliao_fangan);
				}
				vh.ll_after_jiedan.setVisibility(View.GONE);
				vh.ll_result.setVisibility(View.GONE);
				vh.ll_zhiliao_fangan.setVisibility(View.GONE);
			}else if(status==2||status==3){//已接单
				vh.btn_jieda.setVisibility(View.GONE);
				vh.ll_after_jiedan.setVisibility(View.VISIBLE);
				if(status==2){
					vh.ll_result.setVisibility(View.GONE);
					// Taken but unfinished: the plan and consultation buttons appear only when
					// isMineQuestion accepts the question, and both carry the whole item as their
					// tag.
					if(CommonUtility.isDoctor()&&CommonUtility.isMineQuestion(question_obj)){//该问题属于该医生
						vh.ll_zhiliao_fangan.setVisibility(View.VISIBLE);
						vh.btn_zhiliaofangan.setTag(obj);
						vh.btn_huihuawenzhen.setTag(obj);
					}else{
						vh.ll_zhiliao_fangan.setVisibility(View.GONE);
					}
				}else{//3
					// Status 3 needs an Answer object; if it is absent, binding for the row ends
					// at this point.
					vh.ll_result.setVisibility(View.VISIBLE);
					JSONObject answerObj=obj.getJSONObject("Answer");
					if(!CommonUtility.isNull(GlobalSettings.sUser)&&question_obj.getInt("Uid")==GlobalSettings.sUser.Uid.longValue()&&question_obj.getInt("Is_Appraise")==0){//该问题属于我且未被评价，显示评价按钮
						vh.btn_comment.setVisibility(View.VISIBLE);
						vh.btn_comment.setTag(obj);
					}else
						vh.btn_comment.setVisibility(View.GONE);
					vh.text_bingzhengtuiduan.setText(answerObj.getString("Disease_Inference"));
					vh.text_jieda_result.setText(answerObj.getString("Malady"));
					String buwei_xiugzheng=CommonUtility.convertJSONArray2String(answerObj.getJSONArray("Part"),",");
					// When the doctor gave no corrected parts, the panel hides and the
					// strike-through is cleared from the patient's own list, which a recycled row
					// may still carry. Otherwise the patient's version is struck through beneath
					// the correction.
					if(CommonUtility.isNull(buwei_xiugzheng)){
						vh.ll_buweixiuzheng.setVisibility(View.GONE);
						vh.text_huanzhezishu_buwei.setPaintFlags(vh.text_huanzhezishu_buwei.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					}else{
						vh.ll_buweixiuzheng.setVisibility(View.VISIBLE);
						vh.text_buweixiuzheng.setText(buwei_xiugzheng);
						vh.text_huanzhezishu_buwei.setPaintFlags(vh.text_huanzhezishu_buwei.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
					String buwei_zishu=CommonUtility.convertJSONArray2String(question_obj.getJSONArray("Part"), ",");
					if(CommonUtility.isNull(buwei_zishu))
						vh.text_huanzhezishu_buwei.setVisibility(View.GONE);
					else{
						vh.text_huanzhezishu_buwei.setVisibility(View.VISIBLE);
						vh.text_huanzhezishu_buwei.setText("患者自述："+buwei_zishu);
					}
					// Same pattern for symptoms: a doctor correction strikes out the patient's
					// self-reported symptoms, and no correction clears the flag.
					String bingzhuang=CommonUtility.convertJSONArray2String(answerObj.getJSONArray("Symptom"), ",");
					if(!CommonUtility.isNull(bingzhuang)){
						vh.text_bingzhuangxiuzheng.setText(bingzhuang);
						vh.ll_bingzhuangxiuzheng.setVisibility(View.VISIBLE);
						vh.text_huanzhezishu_bingzhuang.setPaintFlags(vh.text_huanzhezishu_bingzhuang.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}else{
						vh.ll_bingzhuangxiuzheng.setVisibility(View.GONE);
						vh.text_huanzhezishu_bingzhuang.setPaintFlags(vh.text_huanzhezishu_bingzhuang.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					}
					String bingzhuang_zishu=CommonUtility.convertJSONArray2String(question_obj.getJSONArray("Symptom"),",");
					if(CommonUtility.isNull(bingzhuang_zishu))
						vh.text_huanzhezishu_bingzhuang.setVisibility(View.GONE);
					else{
						vh.text_huanzhezishu_bingzhuang.setVisibility(View.VISIBLE);
						vh.text_huanzhezishu_bingzhuang.setText("患者自述："+bingzhuang_zishu);
					}
					// Joins treatments one per line. Drug is always appended, the bar only when
					// both drug and advice are non-empty, and no newline follows the last entry.
					// For [{A,B},{C,empty}] the text is A | B, a newline, then C.
					JSONArray treatsArray=answerObj.getJSONArray("Treatments");
					StringBuilder sb_zhiliaocuoshi=new StringBuilder();
					for(int i=0;i<treatsArray.length();i++){
						JSONObject treat_obj=treatsArray.getJSONObject(i);
						//{"Drug":"药品","Advice":"建议"}
						String drugStr=treat_obj.getString("Drug");
						String adviceStr=treat_obj.getString("Advice");
						sb_zhiliaocuoshi.append(treat_obj.getString("Drug"));
						if(!CommonUtility.isNull(drugStr)&&!CommonUtility.isNull(adviceStr))
							sb_zhiliaocuoshi.append(" | ");
						sb_zhiliaocuoshi.append(adviceStr);
						if(i<treatsArray.length()-1)
							sb_zhiliaocuoshi.append("\n");
					}
					vh.text_zhiliaocuoshi.setText(sb_zhiliaocuoshi);
					// Levels 1, 2 and 3 pick the bad, middle and good styling. Any other level
					// still sets the text from Content but keeps whatever tag styling the row had
					// before.
					if(question_obj.getInt("Is_Appraise")==1){//已评价
						JSONObject comment_obj=obj.getJSONObject("Appraise");
						vh.text_comment_value.setText(comment_obj.getString("Content"));
						int level=comment_obj.getInt("Level");
						if(level==1){
							vh.text_comment_type.setBackgroundResource(R.drawable.tag_comment_bad);
							vh.text_comment_type.setText("差评");
							vh.text_comment_type.setTextColor(0xff858585);
						}else if(level==2){
							vh.text_comment_type.setBackgroundResource(R.drawable.tag_comment_middle);
							vh.text_comment_type.setText("中评");
							vh.text_comment_type.setTextColor(0xffffc02a);
						}else if(level==3){
							vh.text_comment_type.setBackgroundResource(R.drawable.tag_comment_good);
							vh.text_comment_type.setText("好评");
							vh.text_comment_type.setTextColor(0xff91d2b9);
						}
					}else{
						// Unrated answers clear the text and background, so a recycled row shows
						// no earlier rating.
						vh.text_comment_value.setText("");
						vh.text_comment_type.setText("");
						vh.text_comment_type.setBackgroundResource(0);
					}
				}
				// The doctor label has the form name（titles | hospital） with full-width brackets,
				// for example N（A,B | H）.
				StringBuilder sb_doctor=new StringBuilder();
				sb_doctor.append(doctor_obj.getString("Name")).append("（")
						.append(CommonUtility.convertJSONArray2String(doctor_obj.getJSONArray("Professional"), ","))
						.append(" | ").append(doctor_obj.getString("Hospital")).append("）");
				SpannableStringBuilder builder=new SpannableStringBuilder(sb_doctor);
				ForegroundColorSpan colorSpan=new ForegroundColorSpan(activity.getResources().getColor(R.color.border_blue));
				// The span runs from 0 up to the first full-width bracket, so only the name is
				// coloured; for N（A | H） it covers index 0 alone.
				builder.setSpan(colorSpan, 0, sb_doctor.indexOf("（"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				vh.text_jiedan_doctor.setText(builder);
			}
			// Zero cost hides the reward line. Otherwise it shows the amount, plus Cost_Time
			// passed through formatDate with the range 11 to 16, where the post date above uses 0
			// to 10.
			if (cost == 0)
				vh.ll_cost.setVisibility(View.GONE);
			else {
				vh.ll_cost.setVisibility(View.VISIBLE);
				vh.text_cost.setText("悬赏解答：￥" + cost);
				vh.text_create_date.setText("创建时间："+CommonUtility.formatDate(question_obj.getString("Cost_Time"),11,16));
			}
			vh.text_content.setText(question_obj.getString("Content"));
			// Pictures are shown only to doctors for whom isCert also holds; everyone else gets
			// the strip hidden.
			if(CommonUtility.isDoctor()&&CommonUtility.isCert()){
				JSONArray picArray=question_obj.getJSONArray("Pic");
				// Old thumbnails are removed first, because a recycled row still holds the images
				// of its previous question.
				vh.ll_imgs.removeAllViews();
				if (picArray.length()>0) {
					vh.hsv_imgs.setVisibility(View.VISIBLE);
					String[] picUrls=new String[picArray.length()];
					for (int i = 0; i < picArray.length(); i++) {
						OImageView imgView=new OImageView(activity);
						imgView.setIsRoundRect(true);
						imgView.setId(R.id.imgLayout_show);
						imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)OUtil.dp2px(activity, 70.0F),(int)OUtil.dp2px(activity, 70.0F));
						lp.setMargins(0,0,(int)OUtil.dp2px(activity,8.0F),0);
						imgView.setLayoutParams(lp);
						// The thumbnail URL uses the IMG_TH suffix, while the viewer gets the
						// REQUEST_PIC_PATH base with the IMG_SRC suffix for the same file name.
						String picFileNameStr=picArray.getString(i)+Constant.IMG_TH;
						mBitmapUtils.display(imgView,"http://www.pics-host.example/mfpic/"+picFileNameStr);
						vh.ll_imgs.addView(imgView);
						imgView.setOnClickListener(listener_img);
						imgView.setTag(i);
						// Every thumbnail shares one URL array. It is filled as the loop runs, but
						// taps can only arrive after the loop, so by then all entries are set.
						imgView.setTag(R.id.tag_obj, picUrls);
						picUrls[i]=ConnectionCommon.getInstance().REQUEST_PIC_PATH+picArray.getString(i)+Constant.IMG_SRC;
					}
				}else
					vh.hsv_imgs.setVisibility(View.GONE);
			}else{
				vh.hsv_imgs.setVisibility(View.GONE);
			}
			// 未接单的问题只对医生显示状态栏
			if ((CommonUtility.isDoctor() || !(status==1))) {
				vh.ll_status.setVisibility(View.VISIBLE);
			}else{
				vh.ll_status.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			// Any JSON failure is only logged; the row is still returned with whatever was bound
			// before the failing key.
			e.printStackTrace();
		}
		return convertView;
	}	
	
	/**
	 * Opens the full-screen viewer on the tapped picture: the plain tag is its index, and tag_obj
	 * is the full-size URL array for that row.
	 */
	OnClickListener listener_img=new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int index=(Integer) view.getTag();
			String[] picUrlArray=(String[]) view.getTag(R.id.tag_obj);
			PhotoExtra extra = new PhotoExtra();
			extra.setDisplayedIndex(index);
			extra.setPhotos(OUtil.asArrayList(picUrlArray));
			Intent intent = new Intent(activity, PhotoActivity.class);
			extra.putTo(intent);
			activity.startActivity(intent);
		}
	};

	/**
	 * Cached child views of one row, stored on the row so findViewById runs only at inflate.
	 * btn_jieda holds the ll_jieda layout, not a Button.
	 */
	class ViewHolder {
		TextView text_guanzhu_num,text_guanzhu_date,text_content,text_buwei_zhengzhuang,
		text_cost,text_create_date,text_jiedan_doctor,text_jieda_result
		,text_bingzhengtuiduan,text_buweixiuzheng,text_huanzhezishu_buwei
		,text_bingzhuangxiuzheng,text_huanzhezishu_bingzhuang,text_zhiliaocuoshi,text_comment_value,
		text_comment_type;
		LinearLayout ll_cost,ll_imgs,btn_jieda,
		ll_after_jiedan,ll_result,ll_buweixiuzheng,ll_bingzhuangxiuzheng,ll_status;
		RelativeLayout ll_zhiliao_fangan;
		Button btn_guanzhu,btn_comment,btn_share,btn_zhiliaofangan,btn_huihuawenzhen;
		HorizontalScrollView hsv_imgs;
		LinearLayout ll_btn_guanzhu_share;
	}
	
	
	/**
	 * Single handler for every row control, dispatched by view id. It relies on the tag slots set
	 * in getView, so both must change together.
	 */
	OnClickListener listener=new OnClickListener() {
		
		@Override
		public void onClick(final View view) {
			int id=view.getId();
			if(id==R.id.doctor_name){//接单医生
				Intent intent=new Intent(activity,DoctorDetailActivity.class);
				intent.putExtra("identity_key", view.getTag().toString());
				activity.startActivity(intent);
			}else if(id==R.id.btn_comment){//评价
				Intent intent=new Intent(activity,CreateProjectCommentActivity.class);
				// The tag is the whole item, set only for the asker's unrated completed questions,
				// so the rating screen receives it as JSON text.
				intent.putExtra("identity_key", view.getTag().toString());
				activity.startActivity(intent);
			}else if(id==R.id.btn_zhiliaofangan){
				JSONObject obj=(JSONObject) view.getTag();
				// Without a signed-in user, or without an item in the tag, the user is sent to
				// login instead.
				if(CommonUtility.isNull(GlobalSettings.sUser)||CommonUtility.isNull(obj))
					activity.startActivity(new Intent(activity,LoginActivity.class));
				else{
					Intent intent=new Intent(activity,ZhiliaofanganActivity.class);
					intent.putExtra("identity_key", obj.toString());
					activity.startActivity(intent);
				}
			}else if(id==R.id.btn_huihuawenzhen){
				if(!CommonUtility.isNull(GlobalSettings.sUser)){
					JSONObject obj=(JSONObject) view.getTag();
					Intent intent=new Intent(activity,ChatActivity.class);
					intent.putExtra("identity_key", obj.toString());
					activity.startActivity(intent);
				}else
					activity.startActivity(new Intent(activity,LoginActivity.class));
			}
			else if(id==R.id.btn_share){
				if(!CommonUtility.isNull(GlobalSettings.sUser)){
					// Rebuilds the same part and symptom summary as the row, and shares it
					// together with a page URL built from Qid and the question's Content.
					JSONObject question_obj=(JSONObject) view.getTag();
					try {
						String url="http://www.share-host.example/WeChat/MenuData/questionInfo/qid/"+question_obj.getString("Qid");
						StringBuilder sb_buwei_zhengzhuang=new StringBuilder();
						String buwei=CommonUtility.convertJSONArray2String(question_obj.getJSONArray("Part"), ",");
						if(!CommonUtility.isNull(buwei))
							sb_buwei_zhengzhuang.append(buwei);
						String zhengzhuang=CommonUtility.convertJSONArray2String(question_obj.getJSONArray("Symptom"), ",");
						if(!CommonUtility.isNull(buwei)&&!CommonUtility.isNull(zhengzhuang))
							sb_buwei_zhengzhuang.append("  |  ").append(CommonUtility.convertJSONArray2String(question_obj.getJSONArray("Symptom"), ","));
						ShareUtil.share(activity,url,sb_buwei_zhengzhuang,question_obj.getString("Content"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else
					activity.startActivity(new Intent(activity,LoginActivity.class));
			}else if(id==R.id.ll_jieda){
				if(!CommonUtility.isNull(GlobalSettings.sUser)){
					// The request map is built once and reused. Token, Doctor_Uid and qid are
					// refreshed on every tap.
					if(CommonUtility.isNull(jieda_params)){
						jieda_params=new HashMap<>();
						jieda_params.put("api", "Question.Set");
						jieda_params.put("Status", 2);
						jieda_params.put("token", GlobalSettings.sToken);
						try {
							jieda_params.put("Doctor_Uid", GlobalSettings.sUser.Uid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					jieda_params.put("token", GlobalSettings.sToken);
					jieda_params.put("Doctor_Uid", GlobalSettings.sUser.Uid);
					// qid comes from the plain tag and position from tag_obj, both written when
					// the status-1 row was bound for a doctor.
					jieda_params.put("qid", view.getTag());
					final int position=(Integer)view.getTag(R.id.tag_obj);
					RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
						
						@Override
						public void callback(Object msg) {
							// A null reply is ignored silently. A non-200 reply shows the server's
							// ResultMessage, or a fixed failure tip when that key is missing.
							if(!CommonUtility.isNull(msg)){
								JSONObject obj=(JSONObject) msg;
								if(CommonUtility.response200(obj)){
									CommonUtility.tip(activity,"您已经成功接单" );
									// The item is changed in place to Status 2 with this doctor's
									// Uid and profile, so the next bind renders it as taken
									// without reloading.
									JSONObject questionObj_original=(JSONObject)getItem(position);
									try {
										questionObj_original.getJSONObject("Question").put("Status", 2);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Immediate feedback on the tapped row: reveal the plan panel
									// saved in tag_obj1 and hide the take control before the
									// rebind.
									View ll_zhiliao_fangan=(View) view.getTag(R.id.tag_obj1);
									ll_zhiliao_fangan.setVisibility(View.VISIBLE);
									view.setVisibility(View.GONE);
									try {
										questionObj_original.getJSONObject("Question").put("Doctor_Uid", GlobalSettings.sUser.Uid);
										JSONObject doctor_user=questionObj_original.getJSONObject("Doctor_User");
										doctor_user.put("Name", GlobalSettings.sUser.Name);
										doctor_user.put("Professional", GlobalSettings.sUser.Professional);
										doctor_user.put("Hospital", GlobalSettings.sUser.Hospital);
										questionObj_original.put("Doctor_User", doctor_user);
										// Sends the updated item to the question receiver and a
										// bare signal to the chat-list receiver, then asks the
										// adapter to refresh.
										Intent intent=new Intent("com.mivatec.skin.question.receiver");
										intent.putExtra("identity_key", questionObj_original.toString());
										activity.sendBroadcast(intent);
										Intent intent2=new Intent("com.mivatec.skin.chat_list.receiver");
										activity.sendBroadcast(intent2);
										notifyUpdate();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}else{
									try {
										CommonUtility.tip(activity, obj.getString("ResultMessage"));
									} catch (Exception e) {
										CommonUtility.tip(activity, "接单失败");
									}
								}
							}
						}
					}), jieda_params);
				}else
					activity.startActivity(new Intent(activity,LoginActivity.class));
			}else if(id==R.id.btn_guanzhu){
				if (!CommonUtility.isNull(GlobalSettings.sUser)) {
					final Button _btn_guanzhu=(Button) view;
					final int position=(Integer)_btn_guanzhu.getTag(R.id.tag_obj);
					// The current label decides the action: 已关注 means the question is followed, so
					// the tap cancels; any other label adds.
					final boolean isGuanzhu=_btn_guanzhu.getText().toString().equals("已关注");
					if (CommonUtility.isNull(params)) {
						params = new HashMap<>();
						params.put("api", "Follow.Set");
						params.put("token", GlobalSettings.sToken);
					}
					// The shared map is reused; token, method and qids are set on every tap.
					params.put("token", GlobalSettings.sToken);
					params.put("method", isGuanzhu ? "cancle":"add");
					params.put("qids", view.getTag());
					RequestTaskIntercept.requestIntercept(activity,"mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {

						@Override
						public void callback(Object msg) {
							// Only a 200 reply changes state; a null or failed reply leaves the
							// label and the item untouched, with no message.
							if (!CommonUtility.isNull(msg)) {
								JSONObject object = (JSONObject) msg;
								if (CommonUtility.response200(object)) {
									CommonUtility.toast(activity,isGuanzhu ? "取消关注成功":"关注问题成功");
									// Label and item are updated together, so a rebind agrees with
									// what the user sees. For example, a followed question with
									// FollowerCount 5 becomes 4 with Is_Follow 0; an unfollowed
									// one goes from 5 to 6 with Is_Follow 1.
									_btn_guanzhu.setText(isGuanzhu ? "关注":"已关注");
									JSONObject questionObj_original = (JSONObject) getItem(position);
									try {
										questionObj_original.put("Is_Follow",isGuanzhu ? 0:1);
										int guanzhuNum=questionObj_original.getInt("FollowerCount");
										questionObj_original.put("FollowerCount",isGuanzhu ? guanzhuNum-1:guanzhuNum+1);
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										// Broadcasts the updated item so the question receiver can
										// pick up the new follow state and count.
										Intent intent=new Intent("com.mivatec.skin.question.receiver");
										intent.putExtra("identity_key",questionObj_original.toString());
										activity.sendBroadcast(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}), params);
				}
			}
		}
	};
}
