/*
 * Downloads the recharge configuration over GET as a list of options, each with a title,
 * description, cost and gift amount.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 充值配置文件
 */
public class CostRechargeTask
		extends NetTask<CostRechargeTask.CostRechargeRequest, CostRechargeTask.CostRechargeResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.backend.example/configservice_test/mf/data/Cost_Recharge.txt";
		mRequestMethod = "GET";
	}

	public static class CostRechargeRequest extends ORequest {
		/**
		 * The only request field; the fee and payment configuration tasks send an empty request.
		 */
		public String appname = GlobalSettings.APP_NAME;
	}

	public static class CostRechargeResponse extends ArrayList<CostRechargeItem> implements INoProguard {
	}

	public static class CostRechargeItem implements INoProguard {
		public String Title;
		public String Desc;
		public Double Cost;
		/**
		 * Boxed like Cost, so either can be null; check both before doing arithmetic.
		 */
		public Double Gift;
	}
}
