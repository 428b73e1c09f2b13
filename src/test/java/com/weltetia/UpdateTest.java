package com.weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ProgressBar;

import com.weltetia.activity.SettingsActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class UpdateTest extends AppTestCase {

	private SettingsActivity checkForUpdate() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.ll_updateversion).performClick();
		return settings;
	}

	private static Dialog updateDialog() {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_update) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionDownloadsTheApkButInstallsNoUnsignedOne() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingsActivity settings = checkForUpdate();
		Dialog dialog = updateDialog();
		dialog.findViewById(R.id.btn_update).performClick();

		File apk = new File(Environment.getExternalStorageDirectory(), "download/1.1.apk");
		ProgressBar progress = dialog.findViewById(R.id.pb_update);
		waitUntil(() -> apk.length() == 64 * 1024 && progress.getProgress() == 100);
		idle();
		assertEquals("/weltetia/apk/1.1.apk", server.requests.get(server.requests.size() - 1));
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void cancelClosesTheDialog() {
		checkForUpdate();
		Dialog dialog = updateDialog();
		dialog.findViewById(R.id.btn_cancle).performClick();

		assertFalse(dialog.isShowing());
	}

	@Test
	public void sameVersionIsAlreadyTheLatest() throws Exception {
		PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo("com.weltetia").versionCode = 2;
		checkForUpdate();

		waitUntil(() -> "已经是最新版".equals(toast()));
	}
}
