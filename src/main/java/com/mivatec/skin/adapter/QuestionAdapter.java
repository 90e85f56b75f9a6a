/*
 * Binds JSON question records into list rows: getView reads each item's "Question" object for the
 * patient profile, content, time, status label and optional bounty. When CommonUtility reports a
 * certified doctor, it also builds a scrollable strip of images from the "Pic" array. For statuses
 * other than 1 with a named doctor, it fills the doctor and diagnosis section from "Doctor_User"
 * and "Answer". Tapping an image goes to the shared listener, which reads the index and path array
 * stored as tags on that image and opens PhotoActivity. Any JSON error is caught and printed, so a
 * row can be left partly filled.
 */
package com.mivatec.skin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.ui.OImageView;
import cn.o.app.ui.photo.PhotoActivity;
import cn.o.app.ui.photo.PhotoExtra;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.connection.ConnectionCommon;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionAdapter extends BaseListAdapter{
	
	/**
	 * Shared by every row to load the image and avatar URLs into their views.
	 */
	protected BitmapUtils mBitmapUtils;
	
	public QuestionAdapter(Activity activity, ArrayList<Object> list) {
		super(activity, list);
		this.mBitmapUtils = new BitmapUtils(activity);
	}
	
	/**
	 * Swaps only the list reference; nothing in this method redraws the list.
	 */
	public void setList(ArrayList<Object> list){
		this.list=list;
	}
	/**
	 * @param answer 未使用
	 * @param activity
	 * @param list
	 */
	public QuestionAdapter(Activity activity, ArrayList<Object> list,boolean answer){
		// The boolean is ignored; construction is the same as the two-argument form.
		this(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row layout is inflated only when there is no recycled view, and its holder is
		// stored through CommonUtility; a recycled view gets its holder back the same way.
		if (CommonUtility.isNull(convertView)) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_question, null);
			holder.text_profile = (TextView)convertView.findViewById(R.id.text_profile);
			holder.text_content = (TextView)convertView.findViewById(R.id.text_content);
			holder.text_guanzhu_num = (TextView)convertView.findViewById(R.id.text_guanzhu_num);
			holder.text_xuanshang_num = (TextView)convertView.findViewById(R.id.text_xuanshang_num);
			holder.text_xuanshang_status = (TextView)convertView.findViewById(R.id.text_xuanshang_status);
			holder.text_date = (TextView)convertView.findViewById(R.id.text_date);
			holder.ll_imgs = (LinearLayout)convertView.findViewById(R.id.ll_imgs);
			holder.ll_detail = (LinearLayout)convertView.findViewById(R.id.ll_detail);
			holder.img_doctor_icon = (OImageView) convertView.findViewById(R.id.img_doctor_icon);
			holder.text_doctor_name = (TextView)convertView.findViewById(R.id.text_doctor_name);
			holder.text_doctor_title_hospital = (TextView)convertView.findViewById(R.id.text_doctor_title_hospital);
			holder.text_zhenduan = (TextView)convertView.findViewById(R.id.text_zhenduan);
			holder.ll_guanzhu = (LinearLayout)convertView.findViewById(R.id.ll_guanzhu);
			holder.hsv_imgs = (HorizontalScrollView)convertView.findViewById(R.id.hsv_imgs);
			holder.ll_detail_line = convertView.findViewById(R.id.ll_detail_line);
			CommonUtility.setViewHolderTag(convertView, holder);
		}else{
			holder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
		}
		try {
			JSONObject obj = (JSONObject) getItem(position);
			// The follow section is hidden on every row, whatever the data.
			holder.ll_guanzhu.setVisibility(View.GONE);
			JSONObject tempObj = obj.getJSONObject("Question");
			StringBuilder profile = new StringBuilder();
			// Sex is an integer key into CommonUtility.sex. Age is appended only when the builder
			// already holds something, so sex "女" and Age "25" give "女  |  25岁".
			String sex = CommonUtility.sex.get(tempObj.getInt("Sex"));
			String age = tempObj.getString("Age");
			if(!CommonUtility.isNull(sex)){
				profile.append(sex);
			}
			if(!CommonUtility.isNull(profile) && !CommonUtility.isNull(age)){
				profile.append("  |  ").append(age).append("岁");
			}
			int status = tempObj.getInt("Status");
			// If stripping newlines from the content throws, the raw content is shown instead.
			try {
				holder.text_content.setText(tempObj.getString("Content").replace("\n", ""));
			} catch (Exception e) {
				e.printStackTrace();
				holder.text_content.setText(tempObj.getString("Content"));
			}
			holder.text_date.setText(CommonUtility.getTimeDiff(tempObj.getString("CreateTime"), 0, 16));
			holder.text_xuanshang_status.setVisibility(View.VISIBLE);
			int is_Appraise = tempObj.getInt("Is_Appraise");
			// Status 1 (awaiting acceptance) and 2 (awaiting answer) use amber. Status 3 splits on
			// Is_Appraise: 1 is completed and 0 is awaiting review, both grey. Any other
			// combination sets no text here.
			if(status==1){
				holder.text_xuanshang_status.setText("待接单");
				holder.text_xuanshang_status.setTextColor(0xffdaad29);
			}else if(status==2){
				holder.text_xuanshang_status.setText("待解答");
				holder.text_xuanshang_status.setTextColor(0xffdaad29);
			}else if(status==3 && is_Appraise==1){
				holder.text_xuanshang_status.setText("已完成");
				holder.text_xuanshang_status.setTextColor(0xff888888);
			}else if(status==3 && is_Appraise==0){
				holder.text_xuanshang_status.setText("待评价");
				holder.text_xuanshang_status.setTextColor(0xff888888);
			}
			// This flag decides whether separators follow the bounty text and the profile text.
			boolean isVisibleVline = holder.text_xuanshang_status.getVisibility()==View.VISIBLE;
			//悬赏
			int isCost = tempObj.getInt("Is_Cost");
			// Is_Cost is looked up in CommonUtility.xuanshang. When that lookup is true, the flag
			// is forced on, so Cost "20" shows "悬赏:￥20  |  ".
			boolean is = CommonUtility.xuanshang.get(isCost);
			if(is){
				isVisibleVline = true;
				holder.text_xuanshang_num.setVisibility(View.VISIBLE);
				holder.text_xuanshang_num.setText("悬赏:￥"+tempObj.getString("Cost")+(isVisibleVline?"  |  ":""));
			}else{
				holder.text_xuanshang_num.setVisibility(View.GONE);
			}
			//设置竖线
			if(isVisibleVline){
				profile.append("  |  ");
			}
			holder.text_profile.setText(profile);
			// Images appear only for a certified doctor. removeAllViews clears the images a
			// recycled row still holds before new ones are added.
			if(CommonUtility.isDoctor() && CommonUtility.isCert()){
				JSONArray array = tempObj.getJSONArray("Pic");
				holder.ll_imgs.removeAllViews();
				if(array.length()>0){
					holder.hsv_imgs.setVisibility(View.VISIBLE);
					// Each image is tagged with its own index and with this one shared array. The
					// array is filled as the loop runs, and every entry is set before getView
					// returns, so it is complete by the time any image is tapped.
					String[] picPaths = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						OImageView image = new OImageView(activity);
						image.setIsRoundRect(true);
						image.setId(R.id.imgLayout_show);
						image.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Each image is a 70dp square with an 8dp right margin.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)OUtil.dp2px(activity, 70), (int)OUtil.dp2px(activity, 70));
						params.setMargins(0, 0, (int)OUtil.dp2px(activity, 8), 0);
						image.setLayoutParams(params);
						// The thumbnail comes from the image base URL plus the name and
						// Constant.IMG_TH. The viewer's path is built separately from
						// REQUEST_PIC_PATH plus the name and Constant.IMG_SRC.
						String mmsgPic = array.getString(i)+ Constant.IMG_TH;
						mBitmapUtils.display(image,"http://images.example/mfpic/"+mmsgPic);
						holder.ll_imgs.addView(image);
						image.setOnClickListener(listener);
						image.setTag(i);
						image.setTag(R.id.tag_obj, picPaths);
						picPaths[i] = ConnectionCommon.getInstance().REQUEST_PIC_PATH + array.getString(i)+Constant.IMG_SRC;
					}
				}else{
					holder.hsv_imgs.setVisibility(View.GONE);
				}
			}else{
				holder.hsv_imgs.setVisibility(View.GONE);
			}
			// The doctor block shows only when status is not 1 and the doctor's Name is not null
			// by CommonUtility.isNull; otherwise the block and its divider are hidden.
			if(status!=1){
				JSONObject docObj = obj.getJSONObject("Doctor_User");
				if(!CommonUtility.isNull(docObj.getString("Name"))){
					JSONObject ansObj = obj.getJSONObject("Answer");
					holder.ll_detail.setVisibility(View.VISIBLE);
					holder.ll_detail_line.setVisibility(View.VISIBLE);
					String pic = docObj.getString("Pic");
					pic+=Constant.IMG_TH;
					CommonUtility.displayHeadImage(holder.img_doctor_icon,mBitmapUtils,"http://images.example/mfpic/"+pic,convertView.getResources(),docObj.getInt("Sex"));
					holder.text_doctor_name.setText(docObj.getString("Name"));
					
					// Each non-blank part is prefixed with " | ", so Professional joined to "A,B"
					// and Hospital "H" give " | A,B | H".
					StringBuilder sb = new StringBuilder();
					JSONArray jsonArray = docObj.getJSONArray("Professional");
					String professional = CommonUtility.convertJSONArray2String(jsonArray, ",");
					
					if(null!=professional && !professional.trim().equals("")){
						sb.append(" | ");
						sb.append(professional);
					}
					
					String hospital = docObj.getString("Hospital");
					if(null!=hospital && !hospital.equals("")){
						sb.append(" | ");
						sb.append(hospital);
					}
					holder.text_doctor_title_hospital.setText(sb.toString());
					
					// A diagnosis is shown in quotes; without one, a waiting-for-diagnosis message
					// is shown.
					if(!CommonUtility.isNull(ansObj.getString("Malady"))){
						holder.text_zhenduan.setText("\""+ansObj.getString("Malady")+"\"");
					}else{
						holder.text_zhenduan.setText("等待输出诊断结果...");
					}
				}else{
					holder.ll_detail.setVisibility(View.GONE);
					holder.ll_detail_line.setVisibility(View.GONE);
				}
			}else{
				holder.ll_detail.setVisibility(View.GONE);
				holder.ll_detail_line.setVisibility(View.GONE);
			}
			// Stores the row's full record on the view, so code holding the row view can read it.
			convertView.setTag(R.id.tag_obj, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * One listener serves every image and depends entirely on the two tags set in getView.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			String[] photosStr = (String[]) v.getTag(R.id.tag_obj);
			PhotoExtra photoExtra=new PhotoExtra();
            photoExtra.setDisplayedIndex(position);             //当前显示的图下标
            // The shown index and the full path list travel to PhotoActivity inside the intent
            // through PhotoExtra.
            photoExtra.setPhotos(OUtil.asArrayList(photosStr)); //图片数组
            Intent intent =new Intent(activity,PhotoActivity.class);//启动浏览图片
            photoExtra.putTo(intent);
            activity.startActivity(intent);
		}
	};
	
	class ViewHolder{
		TextView text_profile,text_content,text_guanzhu_num,text_xuanshang_num,text_xuanshang_status,text_date;
		LinearLayout ll_imgs,ll_detail,ll_guanzhu;
		TextView text_doctor_name,text_doctor_title_hospital,text_zhenduan;
		OImageView img_doctor_icon;
		HorizontalScrollView hsv_imgs;
		View ll_detail_line;
	}

}
