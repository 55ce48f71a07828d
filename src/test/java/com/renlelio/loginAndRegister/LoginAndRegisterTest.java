/*
 * Exercises registration with an SMS code and the two login screens. register fills the whole
 * form, reads the code through smsCode while clicking the send button, and submits; the caller
 * then waits for the screen to finish or for a toast. The first test registers, fails and then
 * passes a login from a gated Home entry, clears the stored account data, and logs in again
 * through the My tab's result-returning login. The second walks registration's checks in the order
 * they fire and ends with a refused duplicate.
 */
package com.renlelio.loginAndRegister;

import android.app.Activity;
import android.content.Intent;

import com.renlelio.AppTest;
import com.renlelio.MainActivity;
import com.renlelio.R;
import com.renlelio.my.AccountActivity;
import com.renlelio.my.MyFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginAndRegisterTest extends AppTest {

	private static RegisterActivity register(String tel, String password) {
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.register_phone_number_edit, tel);
		// smsCode performs the send click and returns the code for this number, so the code is
		// only typed after it was sent.
		String code = smsCode(() -> click(register, R.id.register_sendcode_textBtn), tel);
		type(register, R.id.register_code_edit, code);
		type(register, R.id.register_password_edit, password);
		type(register, R.id.register_password2_edit, password);
		click(register, R.id.register_regist_btn);
		return register;
	}

	@Test
	public void registerThenLogInFromHomeAndFromMy() {
		// newPhone gives a number not yet used, so the registration is not refused as a duplicate.
		String tel = newPhone();
		waitFor(register(tel, "secret1")::isFinishing);
		assertEquals("注册成功", toast());

		// a gated entry on Home sends a logged-out user to LoginActivity, which returns to the start
		MainActivity main = start(MainActivity.class);
		click(main, R.id.home_money_textbtn);
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.login_phone_number_edit, tel);
		type(login, R.id.login_phone_password_edit, "wrong");
		click(login, R.id.login_login_btn);
		waitForToast("手机号或密码错误");
		// A wrong password keeps the login screen open for a retry.
		assertFalse(login.isFinishing());
		type(login, R.id.login_phone_password_edit, "secret1");
		click(login, R.id.login_login_btn);
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), nextIntent(login).getComponent().getClassName());
		assertTrue(userId() > 0);

		// log out in Settings, then My asks for a login through Login2Activity and shows My after it
		login.getSharedPreferences("accountImf", 0).edit().clear().commit();
		click(main, R.id.main_my_tab);
		// The My tab starts Login2Activity for a result. That intent is replayed into a real
		// Login2Activity, and its RESULT_OK is fed back to main by hand.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		Login2Activity login2 = start(Login2Activity.class, request);
		type(login2, R.id.login_phone_number_edit, tel);
		type(login2, R.id.login_phone_password_edit, "secret1");
		click(login2, R.id.login_login_btn);
		waitFor(login2::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login2).getResultCode());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		// Idling the main looper lets the result handling put MyFragment into main_content before
		// it is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof MyFragment);
		// The label is 用户 plus the number from index 7 on; for 13812345678 that gives 用户5678.
		waitFor(() -> text(main, R.id.my_account_text).equals("用户" + tel.substring(7)));
		click(main, R.id.my_account_layout);
		assertEquals(AccountActivity.class.getName(), nextIntent(main).getComponent().getClassName());
	}

	@Test
	public void registrationRefusesBadInputBeforeAnyRequest() {
		RegisterActivity register = start(RegisterActivity.class);
		click(register, R.id.register_regist_btn);
		assertEquals("请输入有效的手机号码", toast());
		String tel = newPhone();
		type(register, R.id.register_phone_number_edit, tel);
		String code = smsCode(() -> click(register, R.id.register_sendcode_textBtn), tel);
		// Uses whichever of two fixed codes differs from the real one, so the typed code is wrong
		// even if the real code is 000000.
		type(register, R.id.register_code_edit, "000000".equals(code) ? "111111" : "000000");
		click(register, R.id.register_regist_btn);
		assertEquals("验证码输入有误", toast());
		type(register, R.id.register_code_edit, code);
		click(register, R.id.register_regist_btn);
		assertEquals("请输入密码", toast());
		type(register, R.id.register_password_edit, "abc123");
		type(register, R.id.register_password2_edit, "abc124");
		click(register, R.id.register_regist_btn);
		assertEquals("两次输入密码不一致", toast());
		// A mismatch also clears the first password field.
		assertEquals("", text(register, R.id.register_password_edit));
		assertFalse(register.isFinishing());

		// the number was never registered: a later registration with it goes through
		waitFor(register(tel, "abc123")::isFinishing);
		assertEquals("注册成功", toast());
		// A second registration with the same number is refused by the backend and leaves the form
		// open.
		RegisterActivity again = register(tel, "abc123");
		waitForToast("该手机号已注册");
		assertFalse(again.isFinishing());
	}
}
