/*
 * Message with no fields; send encodes through the codec's fulfill-status encoder and writes the
 * masked record with sendPacket.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_QUERY

********************************************************************************/
public final class QueryMessage extends Message
{

	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeFulfillStatus(),codec,initializationVector);
	}


}
