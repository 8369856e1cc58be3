/*
 * Zips the cached log into a file at logPath, uploads that file, and on success records the upload
 * time, deletes the cached log and removes this task from the service's task list. Any exception
 * is reported with code 713, and the file at logPath is deleted however the run ends.
 */
package cn.callevex.dserv;

import java.io.File;

//日志上传线程
final class LogUploadTask implements PLTask
{
	private String logPath;
	private int state;
	private SdkServ sdkServ;

    LogUploadTask(SdkServ sdkServ)
	{
		this.sdkServ = sdkServ;
        this.state = 0;
	}

	
	/**
	 * Must be set before run, because run builds File objects from this path.
	 */
	public final void setLogPath(String logPath)
	{
		this.logPath=logPath;
	}
	

    @Override
    public final void setState(int state)
    {
        this.state = state;
    }

    @Override
    public final int getState()
    {
        return state;
    }

	@Override
	public final void run()
	{
		try
		{
			boolean b;
			// 打包文件
			// An existing file at logPath is never overwritten; the run then skips zip and upload
			// and returns.
			if (!new File(logPath).exists())
			{
				b = sdkServ.zip(sdkServ.cacheLogPath, logPath);
			} else
			{
				b = false;
			}
			if (b)
			{
				// Upload runs only after a successful zip, so from here b reflects the upload
				// result alone.
				b = sdkServ.upload(logPath, SdkServ.getUploadTarget(sdkServ));
				if (!b)
				{
					CheckTool.e(sdkServ.context, "dserv-DServ", "upLog failed:" + logPath, null);
				} else
				{
					// State 3 marks a finished upload; on any other path state keeps its prior
					// value.
					state = 3;

					CheckTool.log(sdkServ.context, "dserv-DServ", "upload log OK");
				}
			}
			if (!b)
			{
				return;
			}
			// 上传日志OK
			sdkServ.lastUploadTime = System.currentTimeMillis();
			// The cache deletion holds the CheckTool class lock, so it is serialized with other
			// code that locks that class.
			synchronized (CheckTool.class)
			{
				new File(sdkServ.cacheLogPath).delete();
			}
			// Only a successful run removes the task, so a failed task stays in the list.
			SdkServ.getTaskList(sdkServ).remove(this);
			CheckTool.log(sdkServ.context, "dserv-DServ", "UploadLogtask done:" + sdkServ.lastUploadTime);
		} catch (Exception e)
		{
			e.printStackTrace();
			sdkServ.reportError(713, 0, sdkServ.context.getPackageName(), "0_0_" + e.getMessage());
		} finally
		{
			new File(logPath).delete();// 总是删除文件，如果失败便放弃
		}
	}


    @Override
    public final void setDService(SdkServ sdkServ)
    {

    }

    @Override
    public final int getId()
    {
        // Every instance reports id 0.
        return 0;
    }

    @Override
    public final void init()
    {

    }

}
