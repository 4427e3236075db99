/*
 * Message holding retry, timeout, port and mode values, two flags and three timing values, each
 * stored by a setter that returns it; send encodes through the codec's generic-daemon-info encoder
 * and passes the bytes to sendPacket.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_COUNTER
********************************************************************************/
public final class CounterMessage extends Message
{

	private int retries_ = 0;

	private int timeout_ = 0;
	
	private boolean enabled_ = false;	

	private boolean verbose_ = false;

	private int port_ = 0;	

	private int mode_ = 0;

	/**
	 * Start, end and duration are stored independently, so setting one never adjusts the others.
	 */
	private long  startTime_ = 0;

	private long endTime_ = 0;

	private long duration_ = 0;
	
	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		// sendPacket fills in the header, masks the record with initializationVector, then writes
		// it to the stream.
		sendPacket(o,codec.encodeGenericDaemonInfo(),codec,initializationVector);
	}
	public final int setRetries(int retries)
	{
		retries_ = retries;
		return retries_;
	}
	public final int setTimeout(int timeout)
	{
		timeout_ = timeout;
		return timeout_;
	}

	public final boolean setEnabled(boolean enabled)
	{
		enabled_ = enabled;
		return enabled_;
	}
	public final boolean setVerbose(boolean verbose)
	{
		verbose_ = verbose;
		return verbose_;
	}
	public final int setPort(int port)
	{
		port_ = port;
		return port_;
	}
	
	public final int setMode(int mode)
	{
		mode_ = mode;
		return mode_;
	}

	public final long setStartTime(long startTime)
	{
		startTime_ = startTime;
		return startTime_;
	}

	public final long setEndTime(long endTime)
	{
		endTime_ = endTime;
		return endTime_;
	}

	public final long setDuration(long duration)
	{
		duration_ = duration;
		return duration_;
	}
}
