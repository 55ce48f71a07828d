/*
 * Checks both ways of changing a password: the forgotten-password reset with an SMS code from the
 * login screen, and the change from the account page while logged in. Each test ends by logging in
 * through post to confirm the backend took the new password.
 */
package com.renlelio.loginAndRegister;

import android.content.Intent;

import com.renlelio.AppTest;
import com.renlelio.MainActivity;
import com.renlelio.R;
import com.renlelio.my.AccountActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PasswordTest extends AppTest {

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		String tel = newPhone();
		registered(tel);
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_forget_password_textBtn);
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		type(forget, R.id.forget_password_phone_number_edit, tel);
		String code = smsCode(() -> click(forget, R.id.forget_password_sendcode_textBtn), tel);
		// Appending a digit makes the code wrong whatever the real one is.
		type(forget, R.id.forget_password_code_edit, code + "9");
		click(forget, R.id.forget_password_confirm_btn);
		assertEquals("验证码输入有误", toast());
		type(forget, R.id.forget_password_code_edit, code);
		type(forget, R.id.forget_password_edit, "new222");
		type(forget, R.id.forget_password2_edit, "new222");
		click(forget, R.id.forget_password_confirm_btn);
		waitFor(forget::isFinishing);
		assertEquals("密码已重置", toast());
		assertEquals(MainActivity.class.getName(), nextIntent(forget).getComponent().getClassName());
		assertTrue(post("my/login", "tel", tel, "password", "new222").contains("\"status\":1"));
		// pass123 is taken as the password the registration helper sets; the change test below
		// also types it as the old password.
		assertTrue(post("my/login", "tel", tel, "password", "pass123").contains("\"status\":0"));
	}

	@Test
	public void passwordIsChangedFromTheAccountPage() throws Exception {
		String tel = loggedInUser();
		// The account page is started directly with nickname and city extras rather than from the
		// My tab.
		AccountActivity account = start(AccountActivity.class, new Intent().putExtra("nickname", "x").putExtra("city", "北京"));
		click(account, R.id.my_account_safety_layout);
		ResetPasswordActivity reset = next(account, ResetPasswordActivity.class);
		type(reset, R.id.reset_old_password_edit, "not-it");
		type(reset, R.id.reset_new_password_edit, "next333");
		type(reset, R.id.reset_confirm_new_password_edit, "next333");
		click(reset, R.id.reset_confirm_btn);
		waitForToast("原密码错误");
		// A wrong old password is refused and keeps the screen open; the new-password fields stay
		// filled for the retry.
		assertFalse(reset.isFinishing());
		type(reset, R.id.reset_old_password_edit, "pass123");
		click(reset, R.id.reset_confirm_btn);
		waitFor(reset::isFinishing);
		assertEquals("密码修改成功", toast());
		assertTrue(post("my/login", "tel", tel, "password", "next333").contains("\"status\":1"));
	}
}
