package com.mivatec.skin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.o.app.MainLooper;

import com.example.backend.BackendServer;
import com.mivatec.skin.util.GlobalSettings;

import org.robolectric.Robolectric;

/**
 * What the patient-side tests (asking, paying, evaluating) do before their job: register and sign
 * in through the app's screens, set a pay password, recharge the wallet and read a doctor as the
 * app's screens do.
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
		RegisterThirdStepActivity third = RegisterTest.passwordSet(first, MOBILE, PASSWORD);
		MainLooper.idleUntil(() -> shadowOf(third).getNextStartedActivity() != null);
		signIn(MOBILE, PASSWORD);
	}

	/** Signs in through LoginActivity; waits until the user is loaded and the next screen is asked for. */
	static void signIn(String mobile, String password) {
		GlobalSettings.sUser = null;
		GlobalSettings.mPwd = null;
		LoginActivity login = TestApp.loginScreen(mobile, password);
		MainLooper.idleUntil(() -> GlobalSettings.sUser != null && shadowOf(login).getNextStartedActivity() != null);
	}

	/** Sets the signed-in user's pay password through ResetPayPasswordActivity, opened as the SMS step opens it. */
	static void setPayPassword() {
		String before = BackendServer.lastSmsCode(MOBILE);
		TestApp.api("api", "ConfirmCode.Get", "mobile", MOBILE, "ConfirmCodeType", 2);
		MainLooper.idleUntil(() -> BackendServer.lastSmsCode(MOBILE) != null && !BackendServer.lastSmsCode(MOBILE).equals(before));
		Intent intent = new Intent().putExtra("identity_key", MOBILE).putExtra("identity_key_1", 3)
				.putExtra("identity_key_sms", BackendServer.lastSmsCode(MOBILE));
		ResetPayPasswordActivity reset = Robolectric.buildActivity(ResetPayPasswordActivity.class, intent).setup().get();
		TestApp.enter(reset, R.id.edit_password, PAY_PASSWORD);
		TestApp.enter(reset, R.id.edit_confirm_password, PAY_PASSWORD);
		reset.findViewById(R.id.btn_submit).performClick();
		TestApp.tapDialog("确认");
	}

	/**
	 * Recharges the wallet by amount: an Alipay recharge order opened as the pay screens open it,
	 * then the payment platform's notice that it was paid.
	 */
	static void recharge(double amount) throws Exception {
		TestApp.call("api", "Account.RechargeApply", "token", GlobalSettings.sToken, "Pay_Platform", "ali", "cost", amount);
		BackendServer.payRecharges(GlobalSettings.sUid);
	}

	/** The user's JSON as User.Get answers it: what the search screens pass to DoctorDetailActivity. */
	static String user(long uid) throws Exception {
		return TestApp.api("api", "User.Get", "uids", uid).getJSONArray("Res").getJSONObject(0).toString();
	}
}
