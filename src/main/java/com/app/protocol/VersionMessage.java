/*
 * Message holding major and minor version numbers and a timestamp, all zero until set; send
 * encodes through the codec's n-users encoder, which takes no message argument.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_VERSION
********************************************************************************/
public final class VersionMessage extends Message
{	
	private int major_ = 0;	

	private int minor_ = 0;	

	private long timestamp_ = 0;	

	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeNUsers(),codec,initializationVector);
	}
	/**
	 * Each setter returns the value it stored.
	 */
	public final int setMajor(int major)
	{
		major_ = major;
		return major_;
	}
	public final int setMinor(int minor)
	{
		minor_ = minor;
		return minor_;
	}
	public final long setTimestamp(long timestamp)
	{
		timestamp_ = timestamp;
		return timestamp_;
	}
	

}
