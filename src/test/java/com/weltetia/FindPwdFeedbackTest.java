/*
 * Drives the password-recovery and feedback screens through their widgets, then checks the toasts,
 * the paths recorded in `server.requests` and whether the activity finishes. `findPwd` fills both
 * fields, taps submit and returns the current toast. Checks that never reach the network can
 * therefore be asserted at once, while replies from the server are polled with `waitUntil`. The
 * feedback test reaches `FeedbackActivity` through the intent that the settings screen starts, so
 * that screen's `right_text` button is part of the path under test.
 */
package com.weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.weltetia.activity.FeedbackActivity;
import com.weltetia.activity.FindPwdActivity;
import com.weltetia.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FindPwdFeedbackTest extends AppTestCase {

	private static String findPwd(FindPwdActivity activity, String username, String email) {
		((EditText) activity.findViewById(R.id.edt_find_username)).setText(username);
		((EditText) activity.findViewById(R.id.edt_find_email)).setText(email);
		activity.findViewById(R.id.btn_submit).performClick();
		// Read straight after the click, this is the validation toast for empty fields. For a
		// request it may still be an older toast, so callers poll instead.
		return toast();
	}

	@Test
	public void findPasswordChecksTheFieldsAndTheEmail() {
		FindPwdActivity activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		assertEquals("请输下入用户名", findPwd(activity, "", "zhangsan@mail.example"));
		assertEquals("请输下入邮箱", findPwd(activity, "zhangsan", ""));
		// No recorded request shows that both empty-field checks stop before anything is sent.
		assertTrue(server.requests.isEmpty());

		// The mismatching email goes first, because the matching one finishes the activity.
		findPwd(activity, "zhangsan", "other@mail.example");
		waitUntil(() -> "您输入的邮箱和注册时的邮箱不对应,请联系客服处理。".equals(toast()));
		findPwd(activity, "zhangsan", "zhangsan@mail.example");
		waitUntil(() -> "密码已发送至您的邮箱".equals(toast()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aBrokenReplyEndsTheWaitWithAFailure() {
		// A non-JSON body for this path makes the reply unparsable, and the screen must still end
		// its wait with the failure toast.
		server.broken.put("/weltetia/findPwdforApp", "<html>error</html>");
		findPwd(Robolectric.buildActivity(FindPwdActivity.class).setup().get(), "zhangsan", "zhangsan@mail.example");

		waitUntil(() -> "连接失败!".equals(toast()));
	}

	@Test
	public void feedbackFromSettingsIsStoredWithTheUser() {
		logIn();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.right_text).performClick();
		// The settings screen's own intent is reused, so any extras it passes reach
		// `FeedbackActivity`.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();

		activity.findViewById(R.id.btn_feedback).performClick();
		// Empty content is refused at once, before any request.
		assertEquals("内容不能为空", toast());
		((EditText) activity.findViewById(R.id.edt_feedback)).setText("字体再大一点");
		activity.findViewById(R.id.btn_feedback).performClick();
		waitUntil(() -> "提交成功!".equals(toast()));

		assertTrue(activity.isFinishing());
		assertEquals("字体再大一点", server.feedback.get(0).get("content"));
		// The stored row carries the cached user's id, which is 1 for the user the login tests
		// read back as zhangsan.
		assertEquals(1L, server.feedback.get(0).get("user_id"));
	}
}
