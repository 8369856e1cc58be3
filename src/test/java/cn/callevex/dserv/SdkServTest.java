/*
 * Robolectric tests start SdkServ against a MockWebServer with game 12 and channel 34 saved in
 * preferences, then check the event request and the uploaded zip. A 200 upload should clear
 * "dserv-init" from the log and empty the task list, while a 500 keeps both.
 */
package cn.callevex.dserv;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import java.io.File;
import java.nio.file.*;
import java.util.zip.ZipInputStream;
import okhttp3.mockwebserver.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SdkServTest
{
	private final MockWebServer server = new MockWebServer();
	private SdkServ serv;

	private String start(int uploadCode) throws Exception
	{
		// MockWebServer answers in order: first the event post, then the log upload with the
		// chosen code.
		server.enqueue(new MockResponse());
		server.enqueue(new MockResponse().setResponseCode(uploadCode));
		RuntimeEnvironment.getApplication().getSharedPreferences("cn_egame_sdk_log", Context.MODE_PRIVATE).edit()
				.putString("game_id", "12").putString("channel_id", "34").commit();
		Intent intent = new Intent().putExtra("server", server.url("/").toString());
		serv = Robolectric.buildService(SdkServ.class, intent).create().startCommand(0, 1).get();
		// The body is event 21, any device id, and data "12_34" built from the saved game and
		// channel ids.
		assertTrue(server.takeRequest(9, SECONDS).getBody().readUtf8().matches("21 .* 12_34"));
		ZipInputStream zip = new ZipInputStream(server.takeRequest(9, SECONDS).getBody().inputStream());
		zip.getNextEntry();
		assertTrue(new String(zip.readAllBytes()).contains("dserv-init m:12_34"));
		// Polls every 20 ms until the worker deletes the zip, so the log is read only after the
		// task finishes.
		while (new File(serv.cacheLogPath + ".zip").exists())
		{
			Thread.sleep(20);
		}
		return new String(Files.readAllBytes(Paths.get(serv.cacheLogPath)));
	}

	@Test
	public void startUploadsLog() throws Exception
	{
		assertFalse(start(200).contains("dserv-init"));
		assertTrue(SdkServ.getTaskList(serv).isEmpty());
	}

	@Test
	public void refusedUploadKeepsLogAndTask() throws Exception
	{
		assertTrue(start(500).contains("dserv-init"));
		assertEquals(1, SdkServ.getTaskList(serv).size());
	}
}
