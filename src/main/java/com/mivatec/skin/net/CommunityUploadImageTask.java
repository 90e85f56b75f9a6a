/*
 * Uploads a picture for a given category over POST, the only community task here that does not use
 * GET, and returns the result as a CommunityTopicDetail.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.CommunityTopicDetail;
import com.mivatec.skin.util.GlobalSettings;

/**
 * 上传图片
 */
public class CommunityUploadImageTask
		extends NetTask<CommunityUploadImageTask.CommunityUploadImageRequest, CommunityUploadImageTask.CommunityUploadImageResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.client.example/Client/Community/uploadImage";
		System.out.println("==111111=mUrl===========" + mUrl);
		mRequestMethod = "POST";
	}

	public static class CommunityUploadImageRequest extends ORequest {
		public String type; // 图片类别 例如：帖子：type =topic
		/**
		 * Typed as Object and null by default; thumb matters only when a file is sent.
		 */
		public Object Pic; // Pic 图片文件字节数组(/*type=file类型时*/) 暂时不填
		public Boolean thumb; // type=file类型时，选择是否修改缩略图
		public String token = GlobalSettings.sToken;
	}

	public static class CommunityUploadImageResponse extends OResponseMai {
		public CommunityTopicDetail data;
	}
}
