/*
 * Message holding a count and an index, both zero until set; send encodes with the codec's
 * need-host-id encoder, which takes no message argument.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_FEATURE
********************************************************************************/
public final class FeatureMessage extends Message
{	
	private int count = 0;	

	private int index = 0;

	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeNeedHostId(),codec,initializationVector);
	}

	
	public final int getCount()
	{
		return count;
	}
	public final int setCount(int count_)
	{
		count = count_;
		return count;
	}
	/**
	 * Unlike setCount, this setter returns nothing.
	 */
	public final void setIndex(int index)
	{
		this.index = index;
	}
	
	public final int getIndex()
	{
		return index;
	}	
}
