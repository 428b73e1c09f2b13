/*
 * Tests the login screen and `LoginService` auto-login against the test server. It checks the
 * toasts, the `BroadcastLogin` broadcast's `loginstate` extra, the cached user read back by
 * `WlUtil.getUser`, and that the literal password never shows up in `server.queries`. `login`
 * builds a fresh `LoginActivity`, types both fields and taps the button. `broadcast` is true once
 * any sent broadcast has the login action and the given state. Auto-login tests seed a cached
 * user, through `logIn` or `UserInfoDb`, and then start the service directly.
 */
package com.weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.weltetia.activity.LoginActivity;
import com.weltetia.activity.MainActivity;
import com.weltetia.db.UserInfoDb;
import com.weltetia.model.UserData;
import com.weltetia.service.LoginService;
import com.weltetia.tools.SharePreferenceUtils;
import com.weltetia.utils.WlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestCase {

	private LoginActivity login(String user, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editText_login_userName)).setText(user);
		((EditText) activity.findViewById(R.id.editText_login_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
		return activity;
	}

	private static boolean broadcast(String loginstate) {
		// The constant goes on the left, so a broadcast without the extra counts as no match
		// rather than throwing.
		return broadcastSent(i -> "com.weltetia.action.BroadcastLogin".equals(i.getAction())
						&& loginstate.equals(i.getStringExtra("loginstate")));
	}

	@Test
	public void emptyAccountIsRefusedWithoutARequest() {
		login("", "123456");

		assertEquals("请输入帐号", toast());
		// An empty account is refused before anything is sent.
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void rightCredentialsCacheTheUserAndOpenHome() {
		LoginActivity activity = login("zhangsan", "123456");
		waitUntil(() -> broadcast("success"));

		UserData user = WlUtil.getUser(activity);
		assertEquals(1, user.getUser_id());
		assertEquals("张三", user.getAlias());
		assertEquals("success", user.getLogin_state());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The password string never appears in any recorded query, whatever form the login request
		// uses.
		assertFalse(server.queries.toString().contains("123456"));
	}

	@Test
	public void aBrokenReplyEndsTheWaitWithAFailure() {
		// An HTML body instead of the expected reply must end the wait with a failure toast.
		server.broken.put("/weltetia/applogin", "<html>error</html>");
		login("zhangsan", "123456");

		waitUntil(() -> "连接失败!".equals(toast()));
	}

	@Test
	public void clearUserForgetsTheSavedUser() {
		SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
		UserData user = new UserData();
		user.setUser_id(1);
		user.setUser_name("zhangsan");
		user.setUser_pass("123456");
		prefs.saveUser(user);
		// After clearing, `getUser` still returns an object, but its name and password are null.
		prefs.clearUser();

		assertNull(prefs.getUser().getUser_name());
		assertNull(prefs.getUser().getUser_pass());
	}

	@Test
	public void wrongPasswordClearsTheCachedUser() {
		// A user is cached first, so the failed login has something to remove.
		logIn();
		LoginActivity activity = login("zhangsan", "654321");
		waitUntil(() -> broadcast("fail"));

		assertEquals("帐号或密码不正确!", toast());
		// A refused login broadcasts "fail" and leaves no cached user at all.
		assertNull(WlUtil.getUser(activity));
	}

	@Test
	public void autoLoginLogsTheCachedUserInAgain() {
		logIn();
		// Clearing the broadcasts from `logIn` makes sure the "success" the test waits for comes
		// from the service.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		// Starts the service with flags 0 and start id 1.
		Robolectric.buildService(LoginService.class).create().startCommand(0, 1);
		waitUntil(() -> broadcast("success"));

		assertEquals("success", WlUtil.getUser(RuntimeEnvironment.getApplication()).getLogin_state());
		assertFalse(server.queries.toString().contains("123456"));
	}

	@Test
	public void autoLoginMarksTheUserFailedWhenRefused() {
		UserData stale = new UserData();
		stale.setUser_name("zhangsan");
		stale.setUser_pass("old-password");
		stale.setLogin_state("success");
		// The cached user claims success but holds a password the server refuses, so the service
		// must rewrite its state to "fail".
		UserInfoDb.getInstance(RuntimeEnvironment.getApplication()).saveCacheUser(stale);
		Robolectric.buildService(LoginService.class).create().startCommand(0, 1);

		waitUntil(() -> "fail".equals(WlUtil.getUser(RuntimeEnvironment.getApplication()).getLogin_state()));
	}
}
