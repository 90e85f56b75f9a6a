package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class AnswerSessionSendTask extends NetTask<AnswerSessionSendTask.AnswerSessionSendRequest, AnswerSessionSendTask.AnswerSessionSendResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Dialog.Send";
		mRequestMethod = "GET";
	}
	
	public static class AnswerSessionSendRequest extends ORequest{
		//appname :   String 必填，申请应用名称 例mf_android## token:  String 必填，用户验证# content:   String 对话内容# qid:  Long 对话问题ID#
		public String appname = GlobalSettings.APP_NAME;
	    public String token;
	    public String content;
	    public long qid;
	    public ArrayList<String> pic;///医生端：多张图片 	//病患端：一张图片
	}
	
	public static class AnswerSessionSendResponse extends OResponse {
		//返回情况
		//SUCCESS 成功，返回 时间如 yyyy-mm-dd hh:mi:ss
		//1014无对话权限
		//8999远程访问失败
		//1001验证过期
		public String Res;
	}
}
