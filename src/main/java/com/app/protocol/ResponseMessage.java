/*
 * Message with no fields; send encodes through the codec's not-admin encoder and hands the bytes
 * to sendPacket to frame, mask and write.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_RESPONSE
********************************************************************************/
public final class ResponseMessage extends Message
{

	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeNotAdmin(),codec,initializationVector);
	}
	

}
