package com.mivatec.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.o.app.MainLooper;

import com.example.backend.BackendServer;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.util.GlobalSettings;
import com.soltazo.common.handler.RequestHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the patient-side tests (asking, paying, evaluating) do before their job: register and sign
 * in through the app's screens, set a pay password, call the API as the app's screens do, and tap
 * the texts of dialogs.
 */
final class PatientSteps {

	static final String MOBILE = "13900000001";
	static final String PASSWORD = "patient01";
	static final String PAY_PASSWORD = "12345678";

	private PatientSteps() {
	}

	/** Registers MOBILE through RegisterFirstStep, the SMS code and RegisterThirdStep, then signs in. */
	static void registerAndSignIn() {
		RegisterFirstStepActivity first = Robolectric.buildActivity(RegisterFirstStepActivity.class).setup().get();
		((EditText) first.findViewById(R.id.edit_tel)).setText(MOBILE);
		first.findViewById(R.id.btn_register).performClick();
		MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		tap(ShadowDialog.getLatestDialog(), "确认");
		RegisterSecondStepActivity second = TestApp.follow(first, RegisterSecondStepActivity.class);
		MainLooper.idleUntil(() -> BackendServer.lastSmsCode(MOBILE) != null);
		((EditText) second.findViewById(R.id.edit_sms_code)).setText(BackendServer.lastSmsCode(MOBILE));
		second.findViewById(R.id.btn_submit).performClick();
		RegisterThirdStepActivity third = TestApp.follow(second, RegisterThirdStepActivity.class);
		((EditText) third.findViewById(R.id.edit_password)).setText(PASSWORD);
		((EditText) third.findViewById(R.id.edit_password_sure)).setText(PASSWORD);
		third.findViewById(R.id.btn_submit).performClick();
		MainLooper.idleUntil(() -> shadowOf(third).getNextStartedActivity() != null);
		signIn(MOBILE, PASSWORD);
	}

	/** Signs in through LoginActivity; waits until the user is loaded and the next screen is asked for. */
	static void signIn(String mobile, String password) {
		GlobalSettings.sUser = null;
		GlobalSettings.mPwd = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_username)).setText(mobile);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		MainLooper.idleUntil(() -> GlobalSettings.sUser != null && shadowOf(login).getNextStartedActivity() != null);
	}

	/** Sets the signed-in user's pay password through ResetPayPasswordActivity, opened as the SMS step opens it. */
	static void setPayPassword() {
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, Object> code = new HashMap<>();
		code.put("api", "ConfirmCode.Get");
		code.put("mobile", MOBILE);
		code.put("ConfirmCodeType", 2);
		String before = BackendServer.lastSmsCode(MOBILE);
		api(any, code);
		MainLooper.idleUntil(() -> BackendServer.lastSmsCode(MOBILE) != null && !BackendServer.lastSmsCode(MOBILE).equals(before));
		Intent intent = new Intent().putExtra("identity_key", MOBILE).putExtra("identity_key_1", 3)
				.putExtra("identity_key_sms", BackendServer.lastSmsCode(MOBILE));
		ResetPayPasswordActivity reset = Robolectric.buildActivity(ResetPayPasswordActivity.class, intent).setup().get();
		((EditText) reset.findViewById(R.id.edit_password)).setText(PAY_PASSWORD);
		((EditText) reset.findViewById(R.id.edit_confirm_password)).setText(PAY_PASSWORD);
		reset.findViewById(R.id.btn_submit).performClick();
		MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		tap(ShadowDialog.getLatestDialog(), "确认");
	}

	/**
	 * Recharges the wallet by amount: an Alipay recharge order opened as the pay screens open it,
	 * then the payment platform's notice that it was paid.
	 */
	static void recharge(Activity activity, double amount) throws Exception {
		Map<String, Object> order = new HashMap<>();
		order.put("api", "Account.RechargeApply");
		order.put("token", GlobalSettings.sToken);
		order.put("Pay_Platform", "ali");
		order.put("cost", amount);
		assertEquals(200, api(activity, order).getInt("ResultCode"));
		BackendServer.payRecharges(GlobalSettings.sUid);
	}

	/** Calls handler.aspx through RequestTaskIntercept as the app's screens do; returns the reply. */
	static JSONObject api(Activity activity, Map<String, Object> params) {
		JSONObject[] reply = new JSONObject[1];
		RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx",
				new RequestHandler(activity, result -> reply[0] = (JSONObject) result), false, params);
		MainLooper.idleUntil(() -> reply[0] != null);
		return reply[0];
	}

	/** The user's JSON as User.Get answers it: what the search screens pass to DoctorDetailActivity. */
	static String user(Activity activity, long uid) throws Exception {
		Map<String, Object> params = new HashMap<>();
		params.put("api", "User.Get");
		params.put("uids", uid);
		return api(activity, params).getJSONArray("Res").getJSONObject(0).toString();
	}

	/** Performs a click on the view under root whose text is exactly text. */
	static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("no view with text " + text, v);
		v.performClick();
		MainLooper.idleUntil(() -> true);
	}

	static void tap(Dialog dialog, String text) {
		tap(dialog.getWindow().getDecorView(), text);
	}

	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
