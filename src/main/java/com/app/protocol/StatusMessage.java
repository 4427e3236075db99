/*
 * Message with no fields; send encodes through the codec's no-user encoder and hands the bytes to
 * sendPacket for masking and writing.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_STATUS 
********************************************************************************/
public final class StatusMessage extends Message
{

	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeNoUser(),codec,initializationVector);
	}
}
