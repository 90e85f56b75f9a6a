/*
 * An Android screen that shows the signed-in user's profile, held in GlobalSettings.sUser, and
 * lets each field be changed. onCreate picks a doctor or patient layout, binds the views and loads
 * the head image. onResume refills the text fields from the shared user object, so changes made
 * while this screen was away appear when it returns. onClick sends each row to an input or chooser
 * screen, or saves the birth date directly with a User.Set request. The avatar goes through take
 * or pick, then crop, then uploadPic. When launched with identity_key true, the screen works in
 * registration mode: it shows skip and finish buttons and ignores the back key.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.o.app.json.JsonUtil;
import cn.o.app.media.CropPhotoTask;
import cn.o.app.media.PickPhotoTask;
import cn.o.app.media.TakePhotoTask;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.ODatePicker;
import cn.o.app.ui.OImageView;
import cn.o.app.util.ODateFormat;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.utils.ImageUtils;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.UserSetTask;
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
 * 修改个人资料页面
 */
public class PatientProfileEditActivity extends BasicActivity {
    /**
     * True only when the launching intent carries identity_key as true. It switches the layout
     * into registration mode and makes onBackPressed ignore the back key.
     */
    private boolean                       isRegisterInit;
	private TextView text_patient_name_value, text_patient_id_value,
    		text_sex_value, text_birthday_value, text_minzu_value,
    		text_address_value, text_job_value, text_marry_value,
    		text_huaiyun_value, text_bingshi_value, text_yaowuguomin_value, 
    		text_putongguominyuan_value, text_jiatingpifubing_value,
    		text_mobile_value;
	    /**
	     * Pregnancy row. onResume hides it when sex is 0 and shows it for any other value.
	     */
	    private RelativeLayout rl_huaiyun;
	    private OImageView img_patient_icon;
	    /**
	     * Finish button. It is made visible only in registration mode and is handled by the
	     * message_submit branch of onClick.
	     */
	    private TextView mSubmit;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Both layouts must contain every id looked up below. Otherwise findViewById returns null
		// and the later setText or setVisibility calls fail.
		if (CommonUtility.isDoctor()) {

			setContentView(R.layout.activity_doctor_edit_profile);
		} else {

			setContentView(R.layout.activity_patient_edit_profile);
		}
		init();
		// The extra defaults to false, so a plain launch shows the ordinary profile screen with a
		// back button.
		isRegisterInit = 
		getIntent().getBooleanExtra("identity_key", false);
		
		View viewPatientComm = findViewById ( R.id.show_patient_message );
		mSubmit = (TextView) findViewById ( R.id.message_submit );
		if ( isRegisterInit )
		{
			// Registration mode hides the extra patient section, shows the finish button, adds a
			// skip button and removes the back button. The user can then only finish or skip.
			viewPatientComm.setVisibility ( View.GONE );
			mSubmit.setVisibility ( View.VISIBLE );
			setNavRightBtn ( "跳过" );
			setNavTitle ( "完善个人资料" );
			setNavLeftBtnGone();
		}
		else
		{
			setNavTitle ( "个人资料" );
		}

        text_patient_name_value = (TextView) findViewById(R.id.text_patient_name_value);
        text_patient_id_value = (TextView) findViewById(R.id.text_patient_id_value);
        text_sex_value = (TextView) findViewById(R.id.text_sex_value);
        
        text_birthday_value = (TextView) findViewById(R.id.text_birthday_value);
        text_minzu_value = (TextView) findViewById(R.id.text_minzu_value);
        text_address_value = (TextView) findViewById(R.id.text_address_value);
        
        text_job_value = (TextView) findViewById(R.id.text_job_value);
        text_marry_value = (TextView) findViewById(R.id.text_marry_value);
        text_huaiyun_value = (TextView) findViewById(R.id.text_huaiyun_value);
        
        text_bingshi_value = (TextView) findViewById(R.id.text_bingshi_value);
        text_yaowuguomin_value = (TextView) findViewById(R.id.text_yaowuguomin_value);
        text_putongguominyuan_value = (TextView) findViewById(R.id.text_putongguominyuan_value);
        text_jiatingpifubing_value = (TextView) findViewById(R.id.text_jiatingpifubing_value);
        
        text_mobile_value = (TextView) findViewById(R.id.text_mobile_value);
        img_patient_icon = (OImageView) findViewById(R.id.img_patient_icon);

        try {
        	// A missing user or picture throws inside this try and is only printed, so the screen
        	// still opens without a head image. The URL is the host prefix plus Pic plus
        	// Constant.IMG_SRC, so Pic "a.jpg" becomes prefix + "a.jpg" + IMG_SRC.
        	String imgUrl = GlobalSettings.sUser.Pic;
        	if (!CommonUtility.isNull(imgUrl)) {
        		CommonUtility.displayHeadImage(img_patient_icon, mBitmapUtils, "http://www.photohost.example/mfpic/" + GlobalSettings.sUser.Pic + Constant.IMG_SRC, getResources(), GlobalSettings.sUser.Sex);
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bound after the try, so the pregnancy row is available to onResume even when image
        // loading failed.
        rl_huaiyun = (RelativeLayout) findViewById(R.id.rl_huaiyun);
	}
	
	@Override
	protected void onResume() {

		// Runs on first display and after every child screen closes, so values are always read
		// fresh from GlobalSettings.sUser rather than cached in this activity.
		super.onResume();

		// A single try covers all fields. An exception such as a null user, null Birth or
		// malformed list JSON stops filling at that point, and the fields already set keep their
		// values.
		try {
			text_patient_name_value.setText(GlobalSettings.sUser.Name);
            text_patient_id_value.setText(GlobalSettings.sUser.Nick);
            text_mobile_value.setText(GlobalSettings.sUser.Mobile);
            
            int sex = GlobalSettings.sUser.Sex;
            // Sex is stored as an int and turned into display text through the CommonUtility.sex
            // map. Pregnancy and marital status use the huaiyun and marry maps the same way.
            text_sex_value.setText(CommonUtility.sex.get(Integer.valueOf(sex)));
            
            //男性没有怀孕选项
            if (sex == 0) {
            	rl_huaiyun.setVisibility(View.GONE);
            } else {
            	rl_huaiyun.setVisibility(View.VISIBLE);
            	text_huaiyun_value.setText(CommonUtility.huaiyun.get(Integer.valueOf(GlobalSettings.sUser.Pregnant_Status)));
            }
            
            String tmp = CommonUtility.formatDate(GlobalSettings.sUser.Birth.toString(), 0, 10);
            // 0001-01-01 marks an unset birth date. The value is made invisible instead of showing
            // that placeholder, and the date picker's save makes it visible again.
            if (tmp.equals("0001-01-01")) {
            	text_birthday_value.setVisibility(View.INVISIBLE);
    		} else {
    			text_birthday_value.setVisibility(View.VISIBLE);
    			text_birthday_value.setText(tmp);
            }
            
            text_minzu_value.setText(GlobalSettings.sUser.Nation);
            StringBuilder strBuf0 = new StringBuilder();
            // The three parts are joined with no separator, so province, city and county appear as
            // one run of text.
            strBuf0.append(GlobalSettings.sUser.Province).append(GlobalSettings.sUser.City).append(GlobalSettings.sUser.County);
            text_address_value.setText(strBuf0);
            text_job_value.setText(GlobalSettings.sUser.Job);
            // The four list fields after this line are converted to JSON arrays and shown joined
            // by commas, for example ["a","b"] shows as a,b.
            text_marry_value.setText(CommonUtility.marry.get(Integer.valueOf(GlobalSettings.sUser.Marital_Status)));
            
            // 病史
            text_bingshi_value.setText(CommonUtility.convertJSONArray2String(new JSONArray(JsonUtil.convert(GlobalSettings.sUser.MedicalHistory)), ","));
            // 药物过敏原
            text_yaowuguomin_value.setText(CommonUtility.convertJSONArray2String(new JSONArray(JsonUtil.convert(GlobalSettings.sUser.DrugAllergen)), ","));
            // 普通过敏源
            text_putongguominyuan_value.setText(CommonUtility.convertJSONArray2String(new JSONArray(JsonUtil.convert(GlobalSettings.sUser.Allergen)), ","));
            // 家族皮肤病情况
            text_jiatingpifubing_value.setText(CommonUtility.convertJSONArray2String(new JSONArray(JsonUtil.convert(GlobalSettings.sUser.FamilyMedicalHistory)), ","));
		} catch (Exception e) {
			// Failures are only printed; the screen stays up with whatever fields were filled
			// before the error.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {

		// The base class handles the click first, then the view id below chooses what this screen
		// does.
		super.onClick(v);
		
		int id = v.getId();
		if (id == R.id.text_patient_icon) { // 点击头像
			onClickUserIcon();
		} else if (id == R.id.text_patient_name) {
    		Intent i = new Intent( activity, UpdateInfoInputActivity.class);
    		// The param key names the user field the input screen edits, and the nav title is
    		// shown on that screen.
    		i.putExtra ( "identity_key_param_key", "Name" );
    		i.putExtra ( "identity_key_nav_title", "更改姓名" );
    		startActivity(i);
		} else if (id == R.id.text_patient_id) {
    		Intent i = new Intent( activity, UpdateInfoInputActivity.class);
    		i.putExtra ( "identity_key_param_key", "Nick" );
    		i.putExtra ( "identity_key_nav_title", "更改皮肤科ID" );
    		startActivity(i);
		} else if (id == R.id.text_mobile) {
    		Intent i = new Intent( activity, RegisterFirstStepActivity.class);
    		i.putExtra ( "identity_key_1", 4 );
    		startActivity(i);
		} else if (id == R.id.text_sex) {
		    
            Intent i0 = new Intent(activity, CommonDataChooseActivity.class);
            // Chooser arrays follow one order: data, title, user field name, source kind, choose
            // mode, data type. With "fixation" the data is an inline JSON array of options; with
            // "url" it is a path to an option list.
            String[] arrs0 = {"[\"男\",\"女\"]", "修改性别", "Sex", "fixation", "singlechoose", CommonDataChooseActivity.DATA_TYPE_SEX};
            i0.putExtra("identity_key", arrs0);
            startActivity(i0);
		} else if (id == R.id.text_birthday) {
		    
		    ODatePicker datePicker = new ODatePicker(getContext());
	        // The picker is shown first and its listener attached afterwards. The chosen date only
	        // arrives on a later user action.
	        datePicker.show();
	        datePicker.setListener(new ODatePicker.OnPickDateListener() {

	            @Override
	            public void onPicked(ODatePicker dailog, Date date, String time) {
	                String newValue = ODateFormat.format(date, "yyyy-MM-dd");
	                // The picked date is shown at once, before the server confirms it. A failed
	                // save leaves this text in place until onResume refills it from sUser.
	                text_birthday_value.setText(newValue);
	                
	                if (!CommonUtility.isNull(newValue)) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						// Only Birth is sent, together with the api name and the session token, to
						// the same handler endpoint used for the avatar.
						hashMap.put("Birth", newValue);
						hashMap.put("api", "User.Set");
						hashMap.put("token", GlobalSettings.sToken);
						RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
							@Override
							public void callback(Object obj) {
								// A null response does nothing at all, with no toast either way.
								if (!CommonUtility.isNull(obj)) {
									JSONObject json = (JSONObject) obj;
									if (CommonUtility.response200(json)) {
										// Shown again because onResume may have hidden the value
										// for the 0001-01-01 placeholder.
										text_birthday_value.setVisibility(View.VISIBLE);
										CommonUtility.toast(activity, "保存成功");
										try {
											// The whole shared user is replaced by the Res object
											// from the reply. If conversion fails, the old user
											// stays and the next onResume shows the old birth
											// date.
											GlobalSettings.sUser = JsonUtil.convertFromObject(json.getJSONObject("Res"), User.class);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										CommonUtility.toast(activity, "保存失败");
									}
								}
							}
						}), hashMap);
					}
	            }
	        });
		} else if (id == R.id.text_minzu) {
            
            Intent i0 = new Intent(activity, CommonDataChooseActivity.class);
            String[] arrs0 = {"configservice_test/mf/data/Nation.txt", "修改民族", "Nation", "url", "singlechoose", ""};
            i0.putExtra("identity_key", arrs0);
            startActivity(i0);
		} else if (id == R.id.text_address) {
            
            Intent i0 = new Intent(activity, MulitLevelDataChooseActivity.class);
            // The third element lists three user fields joined by "@@", one for each level of the
            // province, city and county choice.
            String[] arrs0 = {"configservice_test/mf/data/Area.txt", "选择省份", "Province@@City@@County"};
            i0.putExtra("identity_key", arrs0);
            startActivity(i0);
		} else if (id == R.id.text_job) {
            
            Intent i0 = new Intent(activity, MulitLevelDataChooseActivity.class);
            String[] arrs0 = {"configservice_test/mf/data/Jobs.txt", "选择行业", "Job"};
            i0.putExtra("identity_key", arrs0);
            // Only the job chooser passes this extra, and its value equals its own key.
            i0.putExtra("identity_key_level_2", "identity_key_level_2");
            startActivity(i0);
		} else if (id == R.id.text_marry) {
            
            Intent i0 = new Intent(activity, CommonDataChooseActivity.class);
            String[] arrs0 = {"[\"未婚\",\"已婚\"]", "修改婚姻状况", "Marital_Status", "fixation", "singlechoose", CommonDataChooseActivity.DATA_TYPE_MARRY};
            i0.putExtra("identity_key", arrs0);
            startActivity(i0);
		} else if (id == R.id.text_huaiyun) {
            
            Intent i0 = new Intent(activity, CommonDataChooseActivity.class);
            String[] arrs0 = {"[\"未孕\",\"怀孕\"]", "修改怀孕状况", "Pregnant_Status", "fixation", "singlechoose", CommonDataChooseActivity.DATA_TYPE_HUAIYUN};
            i0.putExtra("identity_key", arrs0);
            startActivity(i0);
		} else if (id == R.id.text_bingshi) {
            
            Intent i0 = new Intent(activity, CommonDataChooseActivity.class);
            // The history and allergen rows use "mulitchoose", and their values are the JSON
            // arrays that onResume shows comma-joined.
            String[] arrs0 = {"configservice_test/mf/data/MedicalHistory.txt", "修改病史", "MedicalHistory", "url", "mulitchoose", ""};
            i0.putExtra("identity_key", arrs0);
            startActivity(i0);
		} else if (id == R.id.text_yaowuguomin) {
            
            Intent i0 = new Intent(activity, CommonDataChooseActivity.class);
            String[] arrs0 = {"configservice_test/mf/data/DrugAllergen.txt", "修改药物过敏", "DrugAllergen", "url", "mulitchoose", ""};
            i0.putExtra("identity_key", arrs0);
            startActivity(i0);
		} else if (id == R.id.text_putongguominyuan) {
            
            Intent i0 = new Intent(activity, CommonDataChooseActivity.class);
            String[] arrs0 = {"configservice_test/mf/data/Allergen.txt", "修改普通过敏源", "Allergen", "url", "mulitchoose", ""};
            i0.putExtra("identity_key", arrs0);
            startActivity(i0);
		} else if (id == R.id.text_jiarenpifubing) {
            
            Intent i0 = new Intent(activity, CommonDataChooseActivity.class);
            String[] arrs0 = {"configservice_test/mf/data/Disease.txt", "修改家人皮肤病情况", "FamilyMedicalHistory", "url", "mulitchoose", ""};
            i0.putExtra("identity_key", arrs0);
            startActivity(i0);
		} else if (id == R.id.text_right) {
			
			{	//跳过
				// Skip moves on to the activity returned by getActivity4Navigate. NEW_TASK with
				// CLEAR_TASK drops this screen and everything beneath it, so back cannot return
				// here.
				Intent intent = new Intent(this, GlobalSettings.getActivity4Navigate(this));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		} else if ( id == R.id.message_submit ) {
			//点击“完成”按钮
			if ( GlobalSettings.sUser != null )
			{
				UserSetTask task = new UserSetTask();
				UserSetTask.UserSetRequest req = new UserSetTask.UserSetRequest();
				req.token = GlobalSettings.sToken;
				// Only the token and the current Name are sent on finish. Other fields were
				// already saved by their own screens or requests.
				req.Name = GlobalSettings.sUser.Name;

				task.setRequest( req );
				task.addListener( new NetTaskListener<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse>() {
					@Override
					public void onException(INetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> task, Exception e) {
						Toast.makeText ( PatientProfileEditActivity.this, "保存失败", Toast.LENGTH_SHORT ).show ();
					}

					@Override
					public void onComplete(INetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> task, UserSetTask.UserSetResponse response) {
						// A null response or a ResultCode other than 200 counts as failure, and
						// the user stays on this screen.
						if ( CommonUtility.isNull( response ) || response.ResultCode != 200 ) {
							Toast.makeText ( PatientProfileEditActivity.this, "保存失败", Toast.LENGTH_SHORT ).show ();
							return;
						}
						Toast.makeText ( PatientProfileEditActivity.this, "保存成功", Toast.LENGTH_SHORT ).show ();
						// On success the screen navigates the same way as skip, clearing the task.
						Intent intent = new Intent(PatientProfileEditActivity.this, GlobalSettings.getActivity4Navigate(PatientProfileEditActivity.this));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				} );
				add( task );
			}
			else
			{//用户信息为空时直接跳转
				// With no user loaded there is nothing to save, so finish acts like skip.
				Intent intent = new Intent(this, GlobalSettings.getActivity4Navigate(this));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		}
	}

	/**
	 * 头像（上传图片）
	 */
	protected void onClickUserIcon() {
		
		ArrayList<OActionSheet.OActionItem> dp = new ArrayList<OActionSheet.OActionItem>();

		// The sheet holds two items: position 0 takes a photo and position 1 picks one from the
		// album. The cancel entry triggers neither branch.
		OActionSheet.OActionItem item0 = new OActionSheet.OActionItem();
		item0.setText("拍照");
		dp.add(item0);

		OActionSheet.OActionItem item1 = new OActionSheet.OActionItem();
		item1.setText("从手机相册选择");
		dp.add(item1);

		OActionSheet<OActionSheet.OActionItem> actionSheet = new OActionSheet<OActionSheet.OActionItem>(this);
		actionSheet.setCancel("取消");
		actionSheet.setDataProvider(dp);
		actionSheet.show(false, true);

		actionSheet.setOnActionItemClickListener(new OActionSheet.OnActionItemClickListener<OActionSheet.OActionItem>() {
			@Override
			public void onItemClick(OActionSheet<OActionSheet.OActionItem> sheet, View view, int position, OActionSheet.OActionItem dataItem) {
				if (position == 0) {
					TakePhotoTask task = new TakePhotoTask(PatientProfileEditActivity.this, 2);
					task.takePhoto();
					task.setListener(new TakePhotoTask.TakePhotoListener() {
						@Override
						public void onComplete(Uri uri) {

							CropPhotoTask cropTask = new CropPhotoTask(PatientProfileEditActivity.this, 4);
							// Both branches crop the image to 150 by 150 and pass the cropped
							// file's path to uploadPic.
							cropTask.cropPhoto(uri, 150, 150);

							cropTask.setListener(new CropPhotoTask.CropPhotoListener() {
								@Override
								public void onComplete(Uri uri) {

									uploadPic(uri.getPath());
								}
							});
						}
					});
				}
				if (position == 1) {
					PickPhotoTask task = new PickPhotoTask(PatientProfileEditActivity.this, 3);
					task.pickPhoto(1, "");
					task.setListener(new PickPhotoTask.PickPhotoListener() {
						@Override
						public void onComplete(String uri) {

							CropPhotoTask cropTask = new CropPhotoTask(PatientProfileEditActivity.this, 4);
							// The picker returns a string, so it is parsed into a Uri before
							// cropping.
							cropTask.cropPhoto(Uri.parse(uri), 150, 150);

							cropTask.setListener(new CropPhotoTask.CropPhotoListener() {
								@Override
								public void onComplete(Uri uri) {

									uploadPic(uri.getPath());
								}
							});
						}
					});
				}
			}
		});
	}

	/**
	 * Upload takes two requests. SYS.UploadPic sends the file and returns its server path in Res,
	 * then User.Set stores that path as Pic. GlobalSettings.sUser.Pic changes only when both
	 * succeed. A path to a missing file does nothing.
	 */
	protected void uploadPic(final String path) {
		
		File file = new File(path);
		if (file.exists()) {
			
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("token", GlobalSettings.sToken);
			hashMap.put("pic", file);
			hashMap.put("api", "SYS.UploadPic");
			RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
				@Override
				public void callback(Object obj) {
					if (!CommonUtility.isNull(obj)) {
						try {
							JSONObject json = (JSONObject) obj;
							if (CommonUtility.response200(json)) {
								// Declared final so the nested User.Set callback can store it in
								// the user.
								final 
								String imgPath = json.getString("Res");
								
								HashMap<String, Object> hashMap = new HashMap<String, Object>();
								hashMap.put("token", GlobalSettings.sToken);
								hashMap.put("Pic", imgPath);
								hashMap.put("api", "User.Set");
								RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
									@Override
									public void callback(Object obj) {
										if (!CommonUtility.isNull(obj)) {
											JSONObject json = (JSONObject) obj;
											if (CommonUtility.response200(json)) {
												try {
													// Guarded because the shared user may be null by the
													// time this reply arrives.
													GlobalSettings.sUser.Pic = imgPath;
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}
								}), hashMap);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}), hashMap);
			
			// The local preview is set right after the request is started and does not wait for
			// the upload result, so a failed upload still shows the new picture until the screen
			// is rebuilt.
			Bitmap bitmap = ImageUtils.getRoundCornerBitMap(file.getAbsolutePath());
			img_patient_icon.setImageBitmap(bitmap);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Without calling super, the back key does nothing in registration mode; leaving is then
		// possible only through skip or finish.
		if ( !isRegisterInit )
		{
			finish();
		}
	}
}
