package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class AnswerSetTask extends NetTask<AnswerSetTask.AnswerSetRequest, AnswerSetTask.AnswerSetResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Answer.Set";
		mRequestMethod = "GET";
	}
	
	public static class AnswerSetRequest  extends ORequest{
		public String appname = GlobalSettings.APP_NAME;
	    public long Qid;
	    public int TreatMentsCount;
	    public int Is_Hide_Answer = 0;//0为公开 1为私有
	    public String Symptom;//病患症状Ex: 腹痛,腹胀
	    public String Malady;//疾病状况Ex: 亚面裂..
	    public String Advice_0;//治疗建议Ex: 建议常注意饮食
	    public String Disease_Inference;//疾病推理Ex: 可能是心脏不好，没民大碍
	    public String Drug_0;//药物处方
	    public String Part;//治疗身体部位Ex: 肚子
	    public String token;
	}
	
	public static class AnswerSetResponse extends OResponse{
		//Status成功
		//返回报错信息
		//1011 没有实施出入操作
		//1012 回答对象有误
		//1013 回答内容等级为必填 
		//1014 等级为1-4 
		//1015 提现方式不存在
		//1016 回答内容等级范围在1-4
		//8000 供报错误
		//9001 证书校正失败。
		public long Res;
	}

}
