/*
 * On each start command, the service copies the server URL from the intent into CheckTool, queues
 * a log upload task aimed at a zip beside dserv.log, and runs initialization and then that task on
 * a new thread. The task list is copy-on-write, so the worker can change it while others read it.
 */
package cn.callevex.dserv;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.*;
import java.nio.file.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.*;

public class SdkServ extends Service
{
	Context context = this;
	String cacheLogPath;
	long lastUploadTime;
	private final List<PLTask> taskList = new CopyOnWriteArrayList<PLTask>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		CheckTool.getInstance(context).server = intent.getStringExtra("server");
		cacheLogPath = new File(getCacheDir(), "dserv.log").getPath();
		LogUploadTask task = new LogUploadTask(this);
		task.setLogPath(cacheLogPath + ".zip");
		task.setDService(this);
		taskList.add(task);
		new Thread(() ->
		{
			new CheckToolInitializer(context).run();
			task.run();
		}).start();
		// The system does not restart the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	static String getUploadTarget(SdkServ sdkServ)
	{
		return CheckTool.getInstance(sdkServ.context).server;
	}

	static List<PLTask> getTaskList(SdkServ sdkServ)
	{
		return sdkServ.taskList;
	}

	boolean zip(String src, String dest) throws IOException
	{
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest)))
		{
			// Writes one entry, named by the source's base name, holding the whole file read into
			// memory.
			out.putNextEntry(new ZipEntry(new File(src).getName()));
			out.write(Files.readAllBytes(Paths.get(src)));
		}
		return true;
	}

	boolean upload(String path, String target) throws IOException
	{
		return CheckTool.post(target, Files.readAllBytes(Paths.get(path)));
	}

	void reportError(int code, int type, String pkg, String msg)
	{
		// The data is "type_pkg_msg", so type 1, pkg "p" and msg "m" give "1_p_m".
		CheckTool.reportEvent(context, code, CheckTool.getDeviceId(context), type + "_" + pkg + "_" + msg);
	}
}
