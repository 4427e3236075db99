/*
 * A reply naming a host and port, read back through getHost and getPort. The second name, flag and
 * code are stored by their setters but have no getter here.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_ENDPOINT: redirects the client to another host and port
********************************************************************************/
public final class Endpoint extends Message
{
	/**
	 * host stays null and port 0 until their setters run, so readers must expect those defaults.
	 */
	private String host_ = null;

	private String second_ = null;

	private int port_ = 0;

	private byte flag_ = 0;

	private byte code_ = 0;

	public final String getHost()
	{
		return host_;
	}
	public final void setHost(String host)
	{
		host_ = host;
	}
	public final void setSecond(String second)
	{
		second_ = second;
	}
	public final int getPort()
	{
		return port_;
	}
	public final void setPort(int port)
	{
		port_ = port;
	}
	public final void setFlag(byte flag)
	{
		flag_ = flag;
	}
	public final void setCode(byte code)
	{
		code_ = code;
	}
}
