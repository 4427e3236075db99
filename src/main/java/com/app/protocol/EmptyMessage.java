/*
 * Message with no fields; send passes itself to the codec's heartbeat-response encoder and writes
 * the resulting record through sendPacket.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_EMPTY
********************************************************************************/
public final class EmptyMessage extends Message
{

	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeHeartbeatResponse(this),codec,initializationVector);
	}


}
