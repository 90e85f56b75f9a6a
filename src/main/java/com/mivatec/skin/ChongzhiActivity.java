/*
 * Recharges the user's account through WeChat Pay or Alipay, for an amount that is either typed in
 * or fixed by the "Cost_Recharge" extra. Each pay button sends an AccountRechargeApplyTask with
 * platform, cost, token and local IP. The WeChat path converts the returned XML to JSON and hands
 * a PayReq to the WeChat client. The Alipay path passes the returned order ID to doAliPay. The
 * static CODE is read in onResume to show a recharge result dialog when it differs from -100001,
 * and onDestroy resets it; setUIEnabled locks the pay controls while a request is running.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.pay.ali.AlipayListener;
import cn.o.app.pay.ali.AlipayTask;
import cn.o.app.ui.OAlert;
import cn.weldevel.R;

import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.utils.DeviceUtility;
import com.mivatec.skin.net.AccountRechargeApplyTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 账户充值
 *
 */
public class ChongzhiActivity extends BasicActivity{

	private TextView edit_money;
	private TextView text_tip;
	protected TextView btn_pay_ali;
	protected TextView btn_pay_wechat;
	/**
	 * True when the amount came from the Intent; setUIEnabled then never re-enables the amount
	 * field.
	 */
	protected boolean mCostFixed = false;
	/**
	 * Static, so all instances share it; -100001 means no result to show, 0 is shown as success,
	 * and any other value as failure.
	 */
	public static int CODE = -100001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzhi);
		init();
		setNavTitle("账户充值");
		
		Intent intent = getIntent();
		
		text_tip=(TextView) findViewById(R.id.text_tip);
		edit_money=(TextView) findViewById(R.id.edit_money);
		btn_pay_ali = (TextView) findViewById(R.id.btn_pay_ali);
		btn_pay_wechat = (TextView) findViewById(R.id.btn_pay_wechat);
		CommonUtility.showKeyboard(edit_money);
		
		// Defaults to 0 when the extra is absent; a fixed cost of 50 shows as "50.0" in the
		// disabled field.
		double cost = intent.getDoubleExtra("Cost_Recharge", 0);
		if (!CommonUtility.isNull(cost)) {
			mCostFixed = true;
			
			text_tip.setVisibility(android.view.View.INVISIBLE);
			edit_money.setEnabled(false);
			
			
			edit_money.setText("" + cost);
		}
	}

	protected void setUIEnabled(boolean enabled) {
		
		btn_pay_ali.setEnabled(enabled);
		
		btn_pay_wechat.setEnabled(enabled);
		
		if (!mCostFixed) {
			edit_money.setEnabled(enabled);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// CODE 0 gives "充值成功" plus the recharge broadcast; another non-sentinel value such as -2
		// keeps the "充值失败" title.
		if (CODE != -100001) {
			String title = "充值失败";
			switch (CODE) {
			case 0:
				title = "充值成功";
				Intent intent = new Intent("com.mivatec.skin.account_chongzhi.receiver");
				ChongzhiActivity.this.sendBroadcast(intent);
				break;
			}

			OAlert alert = new OAlert(getContext());
			alert.setOK("确认");
			alert.setTitle(title);
			alert.show();
			// Pressing OK closes this screen.
			alert.setListener(new OAlert.OAlertListener() {
				
				@Override
				public boolean onOK(OAlert dialog) {
					ChongzhiActivity.this.finish();
					return false;
				}
				
				@Override
				public boolean onCancel(OAlert dialog) {
					return false;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.btn_left) {
			finish();
			
		} else if (id == R.id.btn_pay_wechat) {
			
			// The raw text is parsed by Double.parseDouble below, which throws
			// NumberFormatException on non-numeric input that is not caught here.
			String money = edit_money.getText().toString();
			if (CommonUtility.isNull(money)) {
				CommonUtility.tip(this, "请输入充值金额");
				return;
			}
			
			btn_pay_wechat.setEnabled(false);
			
			setUIEnabled(false);
			
			AccountRechargeApplyTask.AccountRechargeApplyRequest req = new AccountRechargeApplyTask.AccountRechargeApplyRequest();
			req.Pay_Platform = "mf_weixin";
			req.cost = Double.parseDouble(money);
			
			req.token = GlobalSettings.sToken;
			
			req.spbill_create_ip = DeviceUtility.DeviceInfo.getLocalHostIp();
			
			AccountRechargeApplyTask task = new AccountRechargeApplyTask();
			task.setRequest(req);
			task.addListener(new NetTaskListener<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse>() {
				@Override
				public void onException(INetTask<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse> task, Exception e) {
					
					btn_pay_wechat.setEnabled(true);
				}
				
				@Override
				public void onComplete(INetTask<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse> task, AccountRechargeApplyTask.AccountRechargeApplyResponse result) {
					
					btn_pay_wechat.setEnabled(true);
					
					// Any ResultCode other than 200 ends with no message.
					if (result.ResultCode == 200) {
						
						try {
							
							// JsonUtil.convert turns the server's WeChat XML into JSON; anything
							// but return_code "SUCCESS" aborts with a toast.
							JSONObject jo =new JSONObject(JsonUtil.convert(result.Res.WeiXinXMLRes));
							
							if(CommonUtility.isNull(jo) || !jo.getString("return_code").equals("SUCCESS")) {
								
								toast("支付请求失败");
								
								return;
							}

							IWXAPI msgApi = WXAPIFactory.createWXAPI(getContext(), ShareWXUtils.APP_ID, false);
							
							// 微信客户端需支持支付接口的最低版本
							boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;
							if (isPaySupported) {
								
								// Each field comes from a JSON key of the same name; a missing key
								// throws JSONException, which falls to the catch below and shows
								// "支付请求失败".
								PayReq req = new PayReq();
								req.appId = ShareWXUtils.APP_ID;
								req.partnerId = jo.getString("partnerId");
								req.prepayId = jo.getString("prepayId");
								req.nonceStr = jo.getString("nonceStr");
								req.timeStamp = jo.getString("timeStamp");
								req.packageValue = jo.getString("packageValue");
								req.sign = jo.getString("sign");
								
								// sendReq only hands the request to the WeChat client; the outcome
								// is reported through CODE, which onResume checks.
								msgApi.sendReq(req);
								
							} else {
								toast("您当前微信版本不支持支付功能，请下载最新版本进行更新");
							}
							
						} catch (Exception e) {
							
							e.printStackTrace();
							
							toast("支付请求失败");
						}
					}
				}
			});
			add(task);
			
		} else if (id == R.id.btn_pay_ali) {
			
			String money = edit_money.getText().toString();
			if (CommonUtility.isNull(money)) {
				CommonUtility.tip(this, "请输入充值金额");
				return;
			}
			
			setUIEnabled(false);
			
			AccountRechargeApplyTask.AccountRechargeApplyRequest req = new AccountRechargeApplyTask.AccountRechargeApplyRequest();
			// Same request as the WeChat path except for the "ali" platform value.
			req.Pay_Platform = "ali";
			req.cost = Double.parseDouble(money);
			
			req.token = GlobalSettings.sToken;
			
			req.spbill_create_ip = DeviceUtility.DeviceInfo.getLocalHostIp();
			
			AccountRechargeApplyTask task = new AccountRechargeApplyTask();
			task.setRequest(req);
			task.addListener(new NetTaskListener<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse>() {
				@Override
				public void onException(INetTask<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse> task, Exception e) {
					
					setUIEnabled(true);
				}
				
				@Override
				public void onComplete(INetTask<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse> task, AccountRechargeApplyTask.AccountRechargeApplyResponse result) {
					
					// On a non-200 code the controls are unlocked without a message; on 200 the
					// server's order ID becomes Alipay's out_trade_no.
					if (result.ResultCode != 200) {
						
						setUIEnabled(true);
						
					} else {
						
						String order_out_trade_no = result.Res.Order.OrderID;
						
						doAliPay(order_out_trade_no);
					} 
				}
			});
			add(task);
		}
	}
	
	/**
	 * Builds an AlipayTask from the partner, seller, key and notify URL in GlobalSettings. The fee
	 * is re-read from edit_money, which still matches the amount sent to the server because
	 * setUIEnabled(false) locked the field during the request. Both outcomes show a non-cancelable
	 * dialog whose dismissal closes this screen.
	 */
	protected void doAliPay(String order_out_trade_no) {
		
		AlipayTask task = new AlipayTask();
		task.setContext(this);
		task.setPartner(GlobalSettings.ALI_PAY_PARTNER);
		task.setSeller(GlobalSettings.ALI_PAY_SELLER);
		task.setRsaPrivate(GlobalSettings.ALI_PAY_PRIVATE_KEY);
		task.setOutTradeNo(order_out_trade_no);
		task.setSubject("皮肤科医生");
		task.setBody("皮肤科医生");
		task.setTotalFee(edit_money.getText().toString());
		task.setNotifyUrl(GlobalSettings.ALI_PAY_NOTIFY_URL);
		task.addListener(new AlipayListener() {
			
			@Override
			public void onStop(AlipayTask task) {
			}
			
			@Override
			public void onException(AlipayTask task, Exception e) {
				
				OAlert alert = new OAlert(getContext());
				// Non-cancelable, so the dialog leaves only through OK, and onDismiss then
				// finishes the activity.
				alert.setCancelable(false);
				alert.setOK("确认");
				alert.setTitle("支付失败");
				alert.setListener(new OAlert.OAlertListener() {
					
					@Override
					public boolean onOK(OAlert dialog) {
						return false;
					}
					
					@Override
					public boolean onDismiss(OAlert dialog) {
						
						ChongzhiActivity.this.finish();
						return false;
					}
					
					@Override
					public boolean onCancel(OAlert dialog) {
						return false;
					}
				});
				alert.show();
				
				setUIEnabled(true);
			}
			
			@Override
			public void onComplete(AlipayTask task) {
				
				// Same broadcast action as the success branch in onResume, so both payment paths
				// announce a completed recharge the same way.
				Intent intent = new Intent("com.mivatec.skin.account_chongzhi.receiver");
				ChongzhiActivity.this.sendBroadcast(intent);
				
				OAlert alert = new OAlert(getContext());
				alert.setCancelable(false);
				alert.setOK("确认");
				alert.setTitle("支付成功");
				alert.setListener(new OAlert.OAlertListener() {
					
					@Override
					public boolean onOK(OAlert dialog) {
						return false;
					}
					
					@Override
					public boolean onDismiss(OAlert dialog) {
						
						ChongzhiActivity.this.finish();
						return false;
					}
					
					@Override
					public boolean onCancel(OAlert dialog) {
						return false;
					}
				});
				alert.show();
				
				setUIEnabled(true);
			}

			@Override
			public void onStart(AlipayTask task) {
				
			}
		});
		task.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared CODE so a later instance of this screen does not show the same result
		// again.
		ChongzhiActivity.CODE = -100001;
	}
}
