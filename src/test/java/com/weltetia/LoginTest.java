package com.weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltetia.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestCase {

	@Test
	public void emptyAccountIsRefusedWithoutARequest() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.btn_login).performClick();

		assertEquals("请输入帐号", toast());
		assertTrue(server.requests.isEmpty());
	}
}
