/*
 * Message with no fields; send passes itself to the codec's no-such-feature encoder and writes the
 * record through sendPacket.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_EXTENDED
********************************************************************************/
public final class ExtendedMessage extends Message
{

	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeNoSuchFeature(this),codec,initializationVector);
	}
	
}
