/*
 * Message holding a host name and an active flag; send encodes it with the codec's
 * feature-available encoder, and sendPacket writes the header, masks the record and writes it.
 */
package com.app.protocol;

public final class ConfigMessage extends Message
{
	private String hostName_ = null;

	private boolean active_ = false;
	
	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeFeatureAvailable(),codec,initializationVector);
	}
	public final String setHostName(String hostName)
	{
		hostName_ = hostName;
		return hostName_;
	}
	public final boolean setActive(boolean active)
	{
		active_ = active;
		return active_;
	}
}
