/*
 * Tests the two-step registration. Step one checks its fields in a fixed order and asks the server
 * whether the name is taken. If the name is free, it starts `RegisterFinalActivity` with every
 * field as an extra. Step two requires an alias and rejects one already in use. It then uploads
 * the chosen picture, registers, and opens the login screen for the new user. `stepOne` fills
 * valid values around the given username, and `next` taps the button and returns the toast at
 * once.
 */
package com.weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.weltetia.activity.LoginActivity;
import com.weltetia.activity.RegisterActivity;
import com.weltetia.activity.RegisterFinalActivity;
import com.weltetia.utils.WlUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends AppTestCase {

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private RegisterActivity stepOne(String username) {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((RadioButton) activity.findViewById(R.id.cb_women)).setChecked(true);
		type(activity, R.id.edt_username, username);
		type(activity, R.id.edt_password, "secret7");
		type(activity, R.id.edt_repassword, "secret7");
		type(activity, R.id.edt_email, "lisi@mail.example");
		((CheckBox) activity.findViewById(R.id.cb_xieyi)).setChecked(true);
		activity.findViewById(R.id.btn_regnext).performClick();
		return activity;
	}

	private static String next(RegisterActivity activity) {
		activity.findViewById(R.id.btn_regnext).performClick();
		return toast();
	}

	@Test
	public void eachFieldRuleShowsItsOwnToast() {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each step fixes only the field just reported, so the order of the toasts is the order of
		// the checks. The length rule comes last: "12345" has 5 characters, fewer than the 6
		// required.
		assertEquals("请选择性别.", next(activity));
		((RadioButton) activity.findViewById(R.id.cb_man)).setChecked(true);
		assertEquals("请输入登录账号.", next(activity));
		type(activity, R.id.edt_username, "wangwu");
		assertEquals("请输入登录密码.", next(activity));
		type(activity, R.id.edt_password, "12345");
		assertEquals("请输入确认密码.", next(activity));
		type(activity, R.id.edt_repassword, "54321");
		assertEquals("密码输入不一致.", next(activity));
		type(activity, R.id.edt_repassword, "12345");
		assertEquals("未同意注册协议.", next(activity));
		((CheckBox) activity.findViewById(R.id.cb_xieyi)).setChecked(true);
		assertEquals("密码不得小于6个字符.", next(activity));
		// None of the refusals sends a request.
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void takenNameStaysAndFreeNameGoesOnWithEveryField() {
		RegisterActivity taken = stepOne("zhangsan");
		waitUntil(() -> "此用户名已被使用".equals(toast()));
		// A taken name shows its toast and starts nothing.
		assertNull(shadowOf(taken).getNextStartedActivity());

		RegisterActivity free = stepOne("lisi");
		// `peek` waits without consuming the intent, so `getNextStartedActivity` can still read
		// it.
		waitUntil(() -> shadowOf(free).peekNextStartedActivity() != null);
		Intent step2 = shadowOf(free).getNextStartedActivity();
		assertEquals(RegisterFinalActivity.class.getName(), step2.getComponent().getClassName());
		assertEquals("2", step2.getStringExtra("sex"));
		assertEquals("lisi", step2.getStringExtra("username"));
		assertEquals("secret7", step2.getStringExtra("password"));
		assertEquals("secret7", step2.getStringExtra("repassword"));
		assertEquals("lisi@mail.example", step2.getStringExtra("email"));
	}

	@Test
	public void stepTwoRegistersWithAPictureAndTheUserCanLogIn() throws Exception {
		RegisterActivity one = stepOne("lisi");
		waitUntil(() -> shadowOf(one).peekNextStartedActivity() != null);
		RegisterFinalActivity two = Robolectric.buildActivity(RegisterFinalActivity.class,
				shadowOf(one).getNextStartedActivity()).setup().get();

		two.findViewById(R.id.btn_regsubmit).performClick();
		assertEquals("昵称不可为空.", toast());
		type(two, R.id.edt_alias, "张三");
		two.findViewById(R.id.btn_regsubmit).performClick();
		// This alias is already used by the existing user, so the server refuses it.
		waitUntil(() -> "该呢称已存在.".equals(toast()));

		// The gallery is picked before the camera. The first stored upload equals the camera
		// photo, so the later choice wins and the gallery one is never stored as `head_1`.
		pickFromGallery(two, two.findViewById(R.id.iv_selectheadpic));
		File photo = takePhoto(two, two.findViewById(R.id.iv_selectheadpic));
		type(two, R.id.edt_alias, "李四");
		two.findViewById(R.id.btn_regsubmit).performClick();
		waitUntil(two::isFinishing);
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()),
				server.pictures.get("/upload/head_1.jpg")));

		Intent loginIntent = shadowOf(two).getNextStartedActivity();
		// The login screen is prefilled from the intent: the name is checked, and tapping login
		// without typing a password still logs the new user in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		assertEquals("lisi", ((EditText) login.findViewById(R.id.editText_login_userName)).getText().toString());
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> WlUtil.getUser(login) != null);
		assertEquals("李四", WlUtil.getUser(login).getAlias());
	}

	@Test
	public void anEmptyReplyShowsTheFailure() {
		// An empty body for the register call must show the failure toast.
		server.broken.put("/weltetia/register", "");
		RegisterActivity one = stepOne("lisi");
		waitUntil(() -> shadowOf(one).peekNextStartedActivity() != null);
		RegisterFinalActivity two = Robolectric.buildActivity(RegisterFinalActivity.class,
				shadowOf(one).getNextStartedActivity()).setup().get();
		type(two, R.id.edt_alias, "李四");
		two.findViewById(R.id.btn_regsubmit).performClick();

		waitUntil(() -> "注册失败!".equals(toast()));
	}
}
