/*
 * Message with no fields of its own; send encodes it through the codec's heartbeat encoder and
 * writes the record with sendPacket.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_DIGEST
********************************************************************************/
public final class DigestMessage extends Message
{

	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeHeartbeat(),codec,initializationVector);
	}


}
