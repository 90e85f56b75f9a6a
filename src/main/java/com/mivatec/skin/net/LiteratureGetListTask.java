/*
 * Fetches one page of literature entries by GET. The request gives a start id and a page size, and
 * the reply wraps a Count together with that page's Literature list.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Literature;

import java.io.Serializable;
import java.util.ArrayList;

public class LiteratureGetListTask extends
		NetTask<LiteratureGetListTask.LiteratureGetListRequest, LiteratureGetListTask.LiteratureGetListResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=Literature.GetList";
		mRequestMethod = "GET";
	}

	public static class LiteratureGetListRequest extends ORequest {
		/**
		 * 必填,分页起始ID
		 */
		public String startid;
		/**
		 * 必填,分页大小
		 */
		public int pagesize;
	}

	/**
	 * Res holds the page; the result code and message fields come from OResponse.
	 */
	public static class LiteratureGetListResponse extends OResponse {
		public LiteratureList Res;
	}

	public static class LiteratureList implements INoProguard, Serializable {
		/**
		 * Count arrives as its own field, apart from the Literature list.
		 */
		public int Count;
		public ArrayList<Literature> Literature;
	}
}
