package com.example.backend;

import com.example.backend.BackendServer.Api;
import com.example.backend.BackendServer.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wallets: balance, pay password, records, bank card and recharge orders. A recharge only opens
 * an order: money comes in when the payment platform confirms it, and the billing stand-ins never
 * do, so it stays unpaid.
 */
final class AccountApi {

	private AccountApi() {
	}

	static void register(Map<String, Api> m) {
		m.put("account.get", (s, r) -> BackendServer.auth(s, r).balance);
		m.put("account.checkinitpaypwd", (s, r) -> BackendServer.auth(s, r).payPwd != null);
		m.put("account.setpaypwd", AccountApi::setPayPwd);
		m.put("account.checkpaypwd", AccountApi::checkPayPwdApi);
		m.put("account.getlist", AccountApi::list);
		m.put("account.rechargeapply", AccountApi::rechargeApply);
		m.put("account.getbanks", AccountApi::banks);
		m.put("account.setbank", AccountApi::setBank);
	}

	/** The pay password arrives as the md5 of what the user typed. */
	static void checkPayPwd(Store.User u, String md5) throws ApiError {
		if (u.payPwd == null) {
			throw new ApiError(-1014, "未设置支付密码");
		}
		if (md5 == null || !u.payPwd.equalsIgnoreCase(md5.trim())) {
			throw new ApiError(-1013, "支付密码错误");
		}
	}

	static JSONObject record(Store s, Store.User u, double cost, int type, int status, String desc, long qid)
			throws JSONException {
		JSONObject o = new JSONObject();
		long id = s.nextId();
		o.put("id", String.valueOf(id));
		o.put("ARID", id);
		o.put("Uid", u.uid());
		o.put("Type", type);
		o.put("Cost", cost);
		o.put("Status", status);
		o.put("CreateTime", Store.now());
		o.put("Desc", desc);
		o.put("Qid", qid);
		s.records.computeIfAbsent(u.uid(), k -> new ArrayList<>()).add(o);
		return o;
	}

	/** Sets the pay password after the SMS code sent to the account's mobile; Res stays empty. */
	private static Object setPayPwd(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		String pwd = BackendServer.need(r, "PayPwd");
		UserApi.checkCode(s, u.p.optString("Mobile"), r.str("ConfirmCode"));
		u.payPwd = Store.md5(pwd);
		return null;
	}

	private static Object checkPayPwdApi(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		checkPayPwd(u, r.str("paypwd"));
		return r.str("paypwd");
	}

	/**
	 * The records, newest first after startid (of one Type if given), and the income per month
	 * (Income_Date yyyy-MM, newest first) after the total, whose Income_Date starts with 9999-.
	 */
	private static Object list(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		List<JSONObject> all = new ArrayList<>();
		Map<String, Double> income = new LinkedHashMap<>();
		for (JSONObject o : s.records.getOrDefault(u.uid(), new ArrayList<>())) {
			if (o.optInt("Type") == 1 && o.optDouble("Cost") > 0) {
				String month = o.optString("CreateTime").substring(0, 7);
				income.put(month, income.getOrDefault(month, 0.0) + o.optDouble("Cost"));
			}
			if (!r.has("type") || o.optInt("Type") == r.integer("type", 0)) {
				all.add(0, o);
			}
		}
		JSONArray days = new JSONArray();
		double total = 0;
		for (double v : income.values()) {
			total += v;
		}
		if (!income.isEmpty()) {
			days.put(new JSONObject().put("id", "9999-00").put("Uid", u.uid()).put("Income_Date", "9999-00")
					.put("Income", (int) Math.round(total)));
		}
		List<String> keys = new ArrayList<>(income.keySet());
		for (int i = keys.size() - 1; i >= 0; i--) {
			days.put(new JSONObject().put("id", keys.get(i)).put("Uid", u.uid()).put("Income_Date", keys.get(i))
					.put("Income", (int) Math.round(income.get(keys.get(i)))));
		}
		return new JSONObject().put("Count", all.size()).put("Income", days)
				.put("AccountList", BackendServer.array(BackendServer.after(all,
						o -> o.optString("id").equals(r.str("startid")), r.integer("pagesize", 0))));
	}

	/** Opens a recharge order, left in payment (Status 3) until the platform confirms it. */
	private static Object rechargeApply(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		double cost = r.dbl("cost", 0);
		String platform = r.str("Pay_Platform", "mf_weixin");
		if (cost < 0.1) {
			throw new ApiError(-1016, "支付金额最低0.1元");
		}
		if (!platform.equals("mf_weixin") && !platform.equals("mf_ali") && !platform.equals("ali")) {
			throw new ApiError(-1017, "Pay_Platform不受支持");
		}
		long id = s.nextId();
		JSONObject order = new JSONObject();
		order.put("id", String.valueOf(id));
		order.put("Uid", u.uid());
		order.put("Cost", cost);
		order.put("OrderID", "MF" + id);
		order.put("Pay_Platform", platform);
		order.put("Type", 1);
		order.put("Status", 3);
		order.put("CreateTime", Store.now());
		s.orders.put(order.getString("OrderID"), order);
		JSONObject wx = new JSONObject();
		wx.put("appid", "");
		wx.put("partnerId", "");
		wx.put("prepayId", "wx" + id);
		wx.put("nonceStr", Store.md5("nonce" + id).substring(0, 16));
		wx.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
		wx.put("packageValue", "Sign=WXPay");
		wx.put("sign", Store.md5("sign" + id));
		wx.put("return_code", "SUCCESS");
		return new JSONObject().put("Order", order).put("WeiXinXMLRes", wx);
	}

	/** The platform confirms the user's open recharge orders: their money reaches the wallet. */
	static double confirmRecharges(Store s, long uid) throws JSONException {
		Store.User u = s.users.get(uid);
		double sum = 0;
		for (JSONObject o : s.orders.values()) {
			if (o.optLong("Uid") == uid && o.optInt("Status") == 3) {
				o.put("Status", 2);
				u.balance += o.optDouble("Cost");
				sum += o.optDouble("Cost");
				record(s, u, o.optDouble("Cost"), 0, 2, "充值", 0);
			}
		}
		return sum;
	}

	private static Object banks(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		return BackendServer.array(s.banks.getOrDefault(u.uid(), new ArrayList<>()));
	}

	/** The account's bank card for withdrawals; a new one replaces the old. */
	private static Object setBank(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		JSONObject b = new JSONObject();
		b.put("ABID", s.nextId());
		b.put("Uid", u.uid());
		b.put("Bank", BackendServer.need(r, "bank"));
		b.put("Name", BackendServer.need(r, "name"));
		b.put("Card", BackendServer.need(r, "card"));
		b.put("IDCard", r.str("idcard", ""));
		List<JSONObject> list = new ArrayList<>();
		list.add(b);
		s.banks.put(u.uid(), list);
		return null;
	}
}
