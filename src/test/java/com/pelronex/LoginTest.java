/*
 * Tests login and registration against the StandInServer that AppTest starts for each test.
 * Requests run off the main thread, so every click is followed by a wait for a toast, a button
 * text or the activity finishing. Later steps depend on earlier ones: the stored login written by
 * the successful login, and the server being stopped part way through.
 */
package com.pelronex;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import com.example.fenhong.R;
import com.pelronex.main.LoginActivity;
import com.pelronex.main.MainActivity;
import com.pelronex.main.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {
	/** Job 1: log in with a wrong and the right password; a stored login skips the form. */
	@Test
	public void logIn() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.<EditText>findViewById(R.id.account).setText("13800000001");
		EditText pw = a.findViewById(R.id.password);
		pw.setText("654321");
		a.findViewById(R.id.login).performClick();
		waitUntil(() -> "用户名或密码错误".equals(toast()));
		// A failed login starts no activity.
		assertNull(next(a));
		pw.setText("123456");
		a.findViewById(R.id.login).performClick();
		// Success is detected by the activity finishing after it starts MainActivity.
		waitUntil(a::isFinishing);
		Intent i = next(a);
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("CheckAccount", i.getStringExtra("activity_from"));
		SharedPreferences p = context().getSharedPreferences("mypref", 0);
		assertEquals("13800000001 123456 1", p.getString("username", "") + " " + p.getString("password", "") + " " + p.getLong("userid", 0));
		// Only create() is run: the stored login already redirects in onCreate, with no form
		// shown.
		LoginActivity b = Robolectric.buildActivity(LoginActivity.class).create().get();
		assertEquals(MainActivity.class.getName(), next(b).getComponent().getClassName());
	}

	/** Job 2: SMS code for a new phone (countdown), a registered phone and no server. */
	@Test
	public void smsCode() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		EditText phone = a.findViewById(R.id.phone);
		Button b = a.findViewById(R.id.getcode);
		phone.setText("13900000123");
		b.performClick();
		// Once the code is sent, the button text becomes a countdown that ends with the retry
		// wording; the success toast is checked after that.
		waitUntil(() -> b.getText().toString().endsWith("秒重新获取"));
		assertEquals("验证码发送成功", toast());
		phone.setText("13800000001");
		b.performClick();
		waitUntil(() -> "该手机号已被注册过".equals(toast()));
		// With the server down, the same click ends in the connection-error toast.
		server.stop();
		b.performClick();
		waitUntil(() -> "连接异常".equals(toast()));
	}
}
