package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

/**
 * 帖子修改接口
 */
public class CommunityTopicUpdateTask
		extends NetTask<CommunityTopicUpdateTask.CommunityTopicUpdateRequest, CommunityTopicUpdateTask.CommunityTopicUpdateResponse>{

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.client.example/Client/Community/TopicUpdate";
		mRequestMethod = "GET";
	}
	
	public static class CommunityTopicUpdateRequest extends ORequest{
		public Long uid;//    long    用户ID    yes
		public int pid;//    int    所属模块    0    yes    0：CUMF 1：TOUMF 2：BEAUTY 3：EXPERTS 4：LOVES 5：PREGNANCY_PERIOD 6：INFANCY 7：DOUBT
		public int type;//    int    帖子类型    0    yes    0:普通帖子1:提问帖2:图文贴3:短文贴4:推荐专家帖5:推广帖
		public String content;// content    string    帖子内容            
		public String pic;//    string    图片            
		public String url;//    string    分享帖子链接            
		public String url_title;//    string    分享帖子标题            
		public String url_desc;//    string    分享帖子描述            
		public String url_pic;//    string    分享帖子图片            
		public String title;//    string    帖子标题            
		public long tid;//    long    帖子ID(修改帖子用，新发帖忽略)            
		public String appname = GlobalSettings.APP_NAME; //    string    调用客户端名          
		public String token=GlobalSettings.sToken; //    string    客户唯一标识           
		public int sex;
		public String age;
		@JSONField(format = "yyyy-MM-dd HH:mm:ss")
		public JsonDate clinic_time;
	}
	
	public static class CommunityTopicUpdateResponse extends OResponseMai{
		public CommunityTopicAdd data;
	}
	
	public static class CommunityTopicAdd{
		public long tid; //帖子Id
	}
}
