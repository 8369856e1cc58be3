/*
 * A runnable task with an id and a state, bound to an SdkServ.
 */
package cn.callevex.dserv;

interface PLTask extends Runnable
{
	void setState(int state);

	int getState();

	void setDService(SdkServ sdkServ);

	int getId();

	void init();
}
