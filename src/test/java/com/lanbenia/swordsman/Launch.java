package com.lanbenia.swordsman;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as its host does: the launcher DownloadActivity, until it opens the next screen or shows a dialog.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	/** Builds and sets up DownloadActivity with {@code intent}, then runs the main looper for five seconds at most. */
	static DownloadActivity start(Intent intent) throws InterruptedException
	{
		DownloadActivity.mActivity = null; // each start is a new process
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
		for (int i = 0; i < 50; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (shadowOf(activity).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null)
			{
				break;
			}
			Thread.sleep(100);
		}
		return activity;
	}

	@Test
	public void run() throws InterruptedException
	{
		ShadowLog.stream = System.out;
		Intent next = shadowOf(start(null)).getNextStartedActivity();
		System.out.println(next == null ? "No screen started" : "Started " + next.getComponent().getClassName()
				+ " with extras " + next.getExtras() + ", MainActivity.DLL_VERSION " + MainActivity.DLL_VERSION);
	}
}
