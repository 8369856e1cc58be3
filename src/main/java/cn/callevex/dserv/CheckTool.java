/*
 * Keeps one shared instance holding the game id, channel id and upload server URL, plus static
 * helpers that save string pairs to private preferences, read the Android ID, append tagged lines
 * to dserv.log in the cache directory, and send raw bytes by HTTP POST. reportEvent posts to the
 * shared server field, so that field must be set before any event is sent.
 */
package cn.callevex.dserv;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;

final class CheckTool
{
	private static final CheckTool instance = new CheckTool();
	String gameId;
	String channelId;
	String server;
	private String gcid;
	private boolean initialized;

	/**
	 * The context is ignored, and every call returns the same eagerly created instance.
	 */
	static CheckTool getInstance(Context context)
	{
		return instance;
	}

	/**
	 * Keys and values are paired by index, so values must be at least as long as keys; apply
	 * writes in the background.
	 */
	static void saveParams(Context context, String[] keys, String[] values)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences("checktool", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < keys.length; i++)
		{
			editor.putString(keys[i], values[i]);
		}
		editor.apply();
	}

	void init(Context context)
	{
		// For example, gameId "12" and channelId "34" give "1234".
		gcid = gameId + channelId;
	}

	String getGcid()
	{
		return gcid;
	}

	void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}

	static String getDeviceId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	static void e(Context context, String tag, String msg, Throwable tr)
	{
		Log.e(tag, msg, tr);
		log(context, tag, msg);
	}

	/**
	 * Synchronized so concurrent callers append whole lines to the file, which is opened in append
	 * mode; a write failure is only logged.
	 */
	static synchronized void log(Context context, String tag, String msg)
	{
		Log.i(tag, msg);
		try (FileWriter writer = new FileWriter(new File(context.getCacheDir(), "dserv.log"), true))
		{
			writer.write(tag + " " + msg + "\n");
		} catch (IOException e)
		{
			Log.e(tag, msg, e);
		}
	}

	static void reportEvent(Context context, int event, String deviceId, String data)
	{
		try
		{
			// For example, event 21, device "abc" and data "x" post "21 abc x"; failures are
			// logged, not rethrown.
			post(instance.server, (event + " " + deviceId + " " + data).getBytes());
		} catch (IOException e)
		{
			Log.e("dserv", "event " + event, e);
		}
	}

	static boolean post(String target, byte[] body) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream())
		{
			out.write(body);
		}
		// Only status 200 gives true, and other codes return false without throwing.
		return conn.getResponseCode() == 200;
	}
}
