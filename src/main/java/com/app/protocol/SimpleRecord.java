/*
 * A message with no fields. send writes whatever the codec's encodeTooSoon returns, so its bytes
 * depend only on the codec.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_SIMPLE
********************************************************************************/
public final class SimpleRecord extends Message
{

	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeTooSoon(),codec,initializationVector);
	}
}
