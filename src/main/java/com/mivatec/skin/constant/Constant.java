/*
 * Holds the app-wide constants: server paths in the nested URL class, JSON and request parameter
 * names, Intent extra keys, broadcast action strings, activity request codes and numeric type
 * codes. Several of them drive RequestTaskIntercept. It reads saved credentials from
 * SharedPreferences under the login keys. It sends PARAM_API, PARAM_TOKEN and PARAM_UID in
 * requests and reads tokens from responses under the JSON keys. All fields are static and read
 * directly by callers, and all but IMG_TH and IMG_SRC are final.
 */
package com.mivatec.skin.constant;

public class Constant extends com.soltazo.common.constant.Constant {

	// 定义URL资源
	public final class URL {
		
		/**
		 * Relative path that RequestTaskIntercept uses for login and user lookups; REQUEST_TEST
		 * holds the identical path, so either one reaches the same endpoint.
		 */
		public static final String REQUEST = "mf_test/handler.aspx";
		
		public static final String REQUEST_TEST = "mf_test/handler.aspx";

		/**
		 * Ends with a slash, so a sub-path can be appended directly.
		 */
		public static final String REQUEST_COMMUNITY = "Client/Community/";
		
		/************ 资源配置 ************/
		public static final String REQUEST_AREA_JSON = "configservice_test/mf/data/Area.txt";//地区数据接口
		
		public static final String REQUEST_DISEASE_JSON = "configservice_test/mf/data/Disease.txt";//疾病数据接口
		
		public static final String REQUEST_MEDICALHISTORY_JSON = "configservice_test/mf/data/MedicalHistory.txt";//疾病史数据接口
		
		public static final String REQUEST_SYMPTOM_JSON = "configservice_test/mf/data/Symptom.txt";//临床症状数据接口

		/**
		 * Same description as REQUEST_SYMPTOM_JSON but a separate file, Symptom_Patient.txt.
		 */
		public static final String REQUEST_SYMPTOM_PATIENT_JSON = "configservice_test/mf/data/Symptom_Patient.txt";//临床症状数据接口
		
		public static final String REQUEST_PART_JSON = "configservice_test/mf/data/Part.txt";//部位数据接口

		public static final String REQUEST_MEDICINAL_JSON = "configservice_test/mf/data/Medicinal.txt";//用药数据接口
		
		public static final String REQUEST_DRUGALLERGEN_JSON = "configservice_test/mf/data/DrugAllergen.txt";//药物过敏数据接口

		public static final String REQUEST_ALLERGEN_JSON = "configservice_test/mf/data/Allergen.txt";//过敏源数据接口
		
		public static final String REQUEST_PROFESSIONAL_JSON = "configservice_test/mf/data/Professional.txt";//专业方向数据接口

		public static final String REQUEST_HOSPITAL_JSON = "configservice_test/mf/data/Hospital.txt";//医院数据接口

		public static final String REQUEST_JOBS_JSON = "configservice_test/mf/data/Jobs.txt";//工作岗位数据接口
		
		public static final String REQUEST_BONUSRATE_JSON = "configservice_test/mf/data/BonusRate.txt";//奖金明细数据接口

		public static final String REQUEST_BANK_JSON = "configservice_test/mf/data/Bank.txt";//银行数据接口

		public static final String REQUEST_NATION_JSON = "configservice_test/mf/data/Nation.txt";//民族数据接口
		
		public static final String REQUEST_SOFTWARE_UPDATE_TEST = "configservice_test/mf/data/Update.txt";//软件升级接口
		
		/**
		 * Shares its description with REQUEST_SOFTWARE_UPDATE_TEST, but this one points at
		 * AndroidUpdate.txt and the test one at Update.txt.
		 */
		public static final String REQUEST_SOFTWARE_UPDATE = "configservice_test/mf/data/AndroidUpdate.txt";//软件升级接口
	}

	// 分割符
	public static final String SPLIT = "@@";

	
	//json 数据格式
	public static final String JSON_PARAM_RESCODE = "ResultCode";
	/**
	 * Key of the payload in responses; RequestTaskIntercept reads the login token from inside it
	 * and also reads the user list under the literal "Res".
	 */
	public static final String JSON_PARAM_RES = "Res";
	public static final String JSON_PARAM_RESULTMESSAGE = "ResultMessage";
	/**
	 * Response key for the session token, spelled differently from the lowercase PARAM_TOKEN used
	 * when sending it.
	 */
	public static final String JSON_PARAM_TOKEN = "Token";

	
	//分页请求
	public static final int pageSize = 10;
	/**
	 * IMG_TH and IMG_SRC are not final, so any code may reassign these suffixes at runtime.
	 */
	public static String IMG_TH = "_th.jpg";
	public static String IMG_SRC = "_src.jpg";

	// 两种用户类型
	public static final int TYPE_DOCTOR = 2;//医生
	/**
	 * Also the saved login-type value that reAutoLogin treats as mobile-and-password login, while
	 * TYPE_DOCTOR (2) selects third-party login.
	 */
	public static final int TYPE_PATIENT = 1;//病人

	public static final String MAIN_SESSION_POINT = "mian_session_point";

	//聊天消息类型
	public static final int TYPE_CHAT_TEXT = 1;//文本
	public static final int TYPE_CHAT_PIC = 2;//图片
	public static final int TYPE_CHAT_VOICE = 3;//语音

	//语音读取地址
	public static final String REQUEST_VOICE_URL = "http://files.example/mffile/session/";

	//存储的用户类型
	public static final String USER_TYPE = "user_type";
	
	// 发送端通过Intent传递参数时所用的Key
	public static final String IDENTITY_KEY_NAV_TITLE = "identity_key_nav_title";
	public static final String IDENTITY_KEY_CONTENT_TIP = "identity_key_content_tip";
	public static final String IDENTITY_KEY_BINGLI = "identity_key_bingli";
	public static final String IDENTITY_KEY_COST_MUST_OVER_ZERO = "identity_key_cost_must_over_zero";
	public static final String IDENTITY_KEY_CREATE_COST_2_DOCTOR = "identity_key_create_cost_2_doctor";//间接病历创建
	

	public static final String IDENTITY_KEY_TITLE = "identity_key_title";
	public static final String IDENTITY_KEY_ITEM_SIZE = "identity_key_item_size";
	
	public static final String IDENTITY_KEY_DOCTOR_INFO = "identity_key_doctor_info";
	
	public static final String IDENTITY_KEY_USER_TYPE = "identity_key_user_type";

	/**
	 * Also used as SharedPreferences keys for saved credentials; for a third-party login the
	 * username slot holds the third-party type and the password slot its id, as reAutoLogin sends
	 * them.
	 */
	public static final String IDENTITY_KEY_LOGIN_USERNAME = "identity_key_login_username";
	public static final String IDENTITY_KEY_LOGIN_PASSWORD = "identity_key_login_password";
	
	/**
	 * Stored as an int in SharedPreferences; reAutoLogin reads a missing value as -1, meaning no
	 * saved login, and then does nothing.
	 */
	public static final String IDENTITY_KEY_LOGIN_TYPE = "identity_key_login_type";
	public static final String IDENTITY_KEY_LOGIN_USER_TYPE = "identity_key_login_user_type";

	public static final int ACTIVITY_CHOOSE_TEMPLATE = 262;

	public static final String IDENTITY_KEY_1 = "identity_key_1";
	public static final String IDENTITY_KEY_2 = "identity_key_2";
	
	public static final String IDENTITY_KEY_LEVEL_2 = "identity_key_level_2";

	public static final String IDENTITY_KEY_ID = "identity_key_id";
	public static final String IDENTITY_KEY_BINGLI_EDIT = "identity_key_bingli_edit";
	public static final String IDENTITY_KEY_SMS = "identity_key_sms";

	public static final String IDENTITY_KEY_QUESTION_ID = "identity_key_question_id";
	public static final String IDENTITY_KEY_QUESTION_EDIT = "identity_key_question_edit";

	public static final String IDENTITY_KEY_PARAM_KEY = "identity_key_param_key";
	public static final String IDENTITY_KEY_PROVINCE_CITY_COUNTRY = "identity_key_province_city_country";

	// 请求参数
	public static final String PARAM_API = "api";
	/**
	 * Used both as a request parameter name and as the response key from which the logged-in uid
	 * is read.
	 */
	public static final String PARAM_UID = "Uid";
	/**
	 * If a request map contains this key with a null value, RequestTaskIntercept holds the request
	 * back until an automatic login supplies a token.
	 */
	public static final String PARAM_TOKEN = "token";
	public static final String PARAM_QID = "qid";
	public static final String PARAM_USERTYPE = "User_Type";

	// 广播标识
	public static final String RECEIVER_ACCOUNT_CHONGZHI = "com.mivatec.skin.account_chongzhi.receiver";
	public static final String RECEIVER_CHATING = "com.mivatec.skin.chating.receiver";
	
	public static final String RECEIVER_CREATE_TEMPLATE = "com.mivatec.skin.create_template_receiver";

	// 聊天列表刷新
	public static final String RECIVER_CHAT_LIST = "com.mivatec.skin.chat_list.receiver";
	
	// 病历列表刷新
	public static final String RECIVER_QUESTION = "com.mivatec.skin.question.receiver";
	
	// 更新病历成功后发送广播
	public static final String RECIVER_UPDATE_QUESTION = "com.mivatec.skin.question.update.receiver";
	
	// 	评论完成后跳转回去刷新页面
	public static final String RECIVER_COMMENT = "com.mivatec.skin.commnet.receiver";

	// 登陆广播
	public static final String RECIVER_LOGIN = "com.mivatec.skin.login.receiver";

	//会话列表结束刷新
	public static final String RECIVER_CHAT_FINISH_REFRESH = "com.mivatec.skin.chat_finish_fresh.receiver";

	//底部计数
	//个人信息页面
	public static final String RECIVER_MYIFNO_TAB_NOREAD = "com.mivatec.skin.myinfo.receiver";
	//个人信息单条信息
	public static final String RECIVER_MYIFNO_ITEM_NOREAD = "com.mivatec.skin.myinfo_item.receiver";
	/**
	 * Unlike the other actions, this string starts with com.pifu.skin, so senders and receivers
	 * must both use this constant rather than the shared prefix.
	 */
	public static final String RECIVER_MYIFNO_SHENHE = "com.pifu.skin.shenhe.receiver";
	//会话页面
	public static final String RECIVER_SESSION_TAB_NOREAD = "com.mivatec.skin.session_tab.receiver";
	//会话页面单挑信息
	public static final String RECIVER_SESSION_ITEM_NOREAD_COUNT = "com.mivatec.skin.session_noread.receiver";

	/**
	 * Together with ACTIVITY_CREATE_BINGLI_SUCCESSFULLY and ACTIVITY_CHOOSE_TEMPLATE these request
	 * codes take the distinct values 259 to 262.
	 */
	public static final int ACTIVITY_CHOOSE_BUWEI = 259;

	public static final int ACTIVITY_CHOOSE_ZHENGZHUANG = 260;

	public static final int ACTIVITY_CREATE_BINGLI_SUCCESSFULLY = 261;

	public static final String mFollowDoctor = "follow_doctor";

	/**
	 * Values 1 and 2 coincide with TYPE_PATIENT and TYPE_DOCTOR, so the meaning of such an int
	 * depends on where it is read.
	 */
	public static final int GUANZHU = 1;//关注医生
	public static final int JIEDA = 2;//结达医生

	//APP应用ID
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Each QQ app id and Weibo key has a separate _PATIENT counterpart.
	 */
	public static final String QQ_APP_ID_PATIENT = "YOUR_QQ_APP_ID_PATIENT";
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String WEIBO_APP_KEY_PATIENT = "YOUR_WEIBO_APP_KEY_PATIENT";

	public static final String REDIRECT_URL = "http://www.redirect.example/";
	/**
	 * Comma-separated permission names with no spaces between them.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
	
	// 重置支付密码
	public static final int TYPE_RESET_PAY_PASSWORD = 3;
	
	// 修改密码
	public static final int TYPE_UPDATE_PASSWORD = 1;
	
	// 修改手机
	public static final int TYPE_UPDATE_MOBILE = 4;
	
	// 忘记密码
	public static final int TYPE_FORGET_PASSWORD = 2;
}
