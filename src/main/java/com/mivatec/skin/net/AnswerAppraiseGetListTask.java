/*
 * Pages through the appraisals left for one doctor by a GET call keyed on doctor_uid, resuming
 * from startid with pagesize items. Each AppraiseParent pairs an Appraise with its question id
 * and, when is_detail asks for full data, the patient and doctor User records.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Appraise;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class AnswerAppraiseGetListTask extends NetTask<AnswerAppraiseGetListTask.AnswerAppraiseGetListRequest, AnswerAppraiseGetListTask.AnswerAppraiseGetListResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Answer.Appraise.GetList";
		mRequestMethod = "GET";
	}
	
	public static class AnswerAppraiseGetListRequest extends ORequest{
		//doctor_uid必填 医生的用户ID, is_detail 0只取评论 1完整数据
		//startid : string
		//pagesize : int
		//doctor_uid : long
		//is_detail : int 
		public String appname = GlobalSettings.APP_NAME;
	    public String startid;
	    public int pagesize;//取的大小
	    public long doctor_uid;
	    /**
	     * It defaults to 1, so unless the caller sets 0, each AppraiseParent is requested with its
	     * Patient_User and Doctor_User filled in.
	     */
	    public int is_detail = 1;//是否需要完整包括User数据
	}
	
	public static class AnswerAppraiseGetListResponse extends OResponse{
		//评论列表信息
	    public AppraiseList Res;
	}
	
	public static class AppraiseList implements INoProguard{
	    public ArrayList<AppraiseParent> Appraises;
	    /**
	     * Count is the overall total, not the size of this page, so compare it with how many
	     * Appraises have been loaded to decide whether to ask for more.
	     */
	    public int Count;//总数
	}
	
	public static class AppraiseParent implements INoProguard{
	    /**
	     * Qid is a boxed Long, so it can be null when the reply omits it; unbox it with care.
	     */
	    public Long Qid;//问答编号
	    
	    public Appraise Appraise;//评论
	    public User Patient_User;//来自病患用户User 如有
	    public User Doctor_User;//回答医生用户User
	}
}
