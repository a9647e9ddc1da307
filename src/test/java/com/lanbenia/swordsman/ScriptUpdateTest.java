/*
 * Launches the app against a local update server whose version reply and DLL trailer each test
 * chooses. The tests then check what lands in the files directory, what is logged and which
 * DLL_VERSION MainActivity gets. Every launch must still open MainActivity with the launch extras,
 * whatever the update outcome.
 */
package com.lanbenia.swordsman;

import static com.lanbenia.swordsman.DownloadActivityTest.assertOpensMainActivity;
import static com.lanbenia.swordsman.DownloadActivityTest.launchIntent;
import static com.lanbenia.swordsman.DownloadActivityTest.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.ScriptUpdateServer;

/** The bundled DLL is version 1; the update server answers on 127.0.0.1:84 as res/raw/a says. */
@RunWith(RobolectricTestRunner.class)
public class ScriptUpdateTest
{
	private static final byte[] PAYLOAD = "script".getBytes(StandardCharsets.UTF_8);
	private HttpServer server;

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	private DownloadActivity launchWith(String version, byte[] dll) throws Exception
	{
		// The server binds the fixed port 84, so a server left from an earlier launch in the same
		// test must be stopped before the next one can bind.
		if (server != null)
		{
			server.stop(0);
		}
		server = ScriptUpdateServer.start(version, dll);
		DownloadActivity activity = Launch.start(launchIntent());
		assertOpensMainActivity(activity);
		return activity;
	}

	private static File saved(DownloadActivity activity)
	{
		return new File(activity.getFilesDir(), "Csharp_Update.dll");
	}

	@Test
	public void versionNotNewerDownloadsNothing() throws Exception
	{
		DownloadActivity activity = launchWith("1", ScriptUpdateServer.dll(PAYLOAD, 1));
		assertEquals(1, logged("do not need update"));
		assertFalse(saved(activity).exists());
	}

	@Test
	public void newerVersionIsSavedAndIsTheLocalVersionOnTheNextLaunch() throws Exception
	{
		byte[] dll = ScriptUpdateServer.dll(PAYLOAD, 2);
		DownloadActivity activity = launchWith("2", dll);
		assertArrayEquals(dll, Files.readAllBytes(saved(activity).toPath()));
		assertEquals(2, MainActivity.DLL_VERSION);
		assertEquals("正在升級版本...100/100%", ((TextView) activity.findViewById(R.id.DownLoadText)).getText().toString());

		// Clearing the version proves that the second launch sets 2 by itself, now that the saved
		// DLL is the local version.
		MainActivity.DLL_VERSION = 0;
		launchWith("2", dll);
		assertEquals(1, logged("do not need update"));
		assertEquals(2, MainActivity.DLL_VERSION);
	}

	@Test
	public void downloadWithBadCrcOrTrailerVersionNotAboveLocalIsNotSaved() throws Exception
	{
		byte[] badCrc = ScriptUpdateServer.dll(PAYLOAD, 3);
		// Flipping the lowest bit of the first payload byte leaves the trailer as built, so the
		// CRC32 no longer matches the payload.
		badCrc[0] ^= 1;
		assertFalse(saved(launchWith("3", badCrc)).exists());
		// Here the reply says 3 but the trailer says 1, which is not above the bundled version 1;
		// both launches log comp fail, hence the count of 2.
		assertFalse(saved(launchWith("3", ScriptUpdateServer.dll(PAYLOAD, 1))).exists());
		assertEquals(2, logged("comp fail"));
	}

	@Test
	public void versionReplyThatIsNotANumberFailsAndOpensMainActivity() throws Exception
	{
		// The trailing space makes the reply not a number, and the test expects that to end as
		// Download_Failed with nothing saved.
		assertFalse(saved(launchWith("2 ", ScriptUpdateServer.dll(PAYLOAD, 2))).exists());
		assertEquals(1, logged("OnDownloadResult + Download_Failed"));
	}
}
