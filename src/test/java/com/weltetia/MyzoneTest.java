/*
 * Tests the personal zone screen: it shows the cached user, logs out, and uploads a new head
 * picture. `myzone` logs in before building the activity, because the screen is filled from the
 * cached user. The server names uploads `head_1`, `head_2` and so on in order. The gallery pick
 * therefore becomes `head_1`, and the later camera photo is identified as `head_2`, whose stored
 * bytes must equal the photo file.
 */
package com.weltetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.weltetia.activity.MyzoneActivity;
import com.weltetia.utils.WlUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyzoneTest extends AppTestCase {

	private MyzoneActivity myzone() {
		logIn();
		return Robolectric.buildActivity(MyzoneActivity.class).setup().get();
	}

	@Test
	public void showsTheCachedUserAndLogoutClearsIt() {
		MyzoneActivity activity = myzone();
		assertEquals("(zhangsan)", ((TextView) activity.findViewById(R.id.tv_usernamevalue)).getText().toString());
		assertEquals("(男)", ((TextView) activity.findViewById(R.id.tv_setupsexvalue)).getText().toString());

		// Logging out removes the cached user and closes the screen.
		activity.findViewById(R.id.rel_zhuxiao).performClick();
		assertNull(WlUtil.getUser(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cameraPictureIsUploadedAsTheHeadPicture() throws Exception {
		MyzoneActivity activity = myzone();
		pickFromGallery(activity, activity.findViewById(R.id.rel_headpic));
		waitUntil(() -> "/upload/head_1.jpg".equals(WlUtil.getUser(activity).getHeadpic()));
		File photo = takePhoto(activity, activity.findViewById(R.id.rel_headpic));
		waitUntil(() -> "/upload/head_2.jpg".equals(WlUtil.getUser(activity).getHeadpic()));

		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.pictures.get("/upload/head_2.jpg"));
	}
}
