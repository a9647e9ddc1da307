/*
 * Drives DownloadActivity through Launch.start under Robolectric and checks where each start
 * leads: the full-screen landscape window, the failure log, the dialog shown without a network,
 * and the settings line. ScriptUpdateTest imports the static helpers here to check the same
 * hand-off to MainActivity.
 */
package com.lanbenia.swordsman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest
{
	/**
	 * Counts captured log entries whose message equals the text exactly, so a test can assert that
	 * a line was logged once rather than merely at all.
	 */
	static long logged(String message)
	{
		return ShadowLog.getLogs().stream().filter(item -> item.msg.equals(message)).count();
	}

	/** Asserts that MainActivity was opened with the launch intent's extras. */
	static void assertOpensMainActivity(DownloadActivity activity)
	{
		// getNextStartedActivity removes the intent it returns, so each call checks a different
		// start; if nothing was started, next is null and the following line throws.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("kept", next.getStringExtra("extra"));
	}

	static Intent launchIntent()
	{
		return new Intent().putExtra("extra", "kept");
	}

	@Test
	public void launchOpensMainActivityFullScreenWhenNoUpdateServerAnswers() throws Exception
	{
		// No update server is started in this class, so the update fails, and the activity must
		// still move on to MainActivity.
		DownloadActivity activity = Launch.start(launchIntent());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertNotNull(activity.findViewById(R.id.DownLoadText));
		assertEquals(1, logged("OnDownloadResult + Download_Failed"));
		assertOpensMainActivity(activity);
	}

	@Test
	public void noNetworkShowsDialogAndStartsNothing() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// A null active network makes the device look offline; Launch.start then stops on the
		// dialog instead of a started screen.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DownloadActivity activity = Launch.start(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("當前無可用網絡，請檢查！", shadowOf(dialog).getMessage());
		assertEquals("確定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void settingsLineHasThePackageNameInFieldFour() throws Exception
	{
		assertEquals("127.0.0.1||||com.lanbenia.swordsman||||||1", Launch.start(null).GetConfigString());
	}
}
