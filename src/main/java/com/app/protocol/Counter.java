package com.app.protocol;

/********************************************************************************
MESSAGE_COUNTER: a reply carrying one number, the server's error number
********************************************************************************/
public final class Counter extends Message
{
	private int count_ = 0;

	public final int getCount()
	{
		return count_;
	}
	public final int setCount(int count)
	{
		count_ = count;
		return count_;
	}
}
