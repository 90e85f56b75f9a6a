package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

/**
 * @api MR.User.Regist 用户注册
 */
public class MRUserRegist extends
		NetTask<MRUserRegist.MRUserRegistRequest, MRUserRegist.MRUserRegistResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=MR.User.Regist";
		mRequestMethod = "GET";
	}

	public static class MRUserRegistRequest extends ORequest {
		/**
		 * 必填, terminal 标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填, 准备绑定的 Uid
		 */
		public long uid;
		/**
		 * 非必填, mobile 用户选填
		 */
		public String mobile;
		/**
		 * 必填, token 信息, 见 SetMRUser
		 */
		public String token;
	}
	
	public static class MRUserRegistResponse extends OResponse {
	}

}
