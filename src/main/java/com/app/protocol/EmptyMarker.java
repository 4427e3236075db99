/*
 * A message with no fields. Sending it writes whatever the codec's encodeVendorList returns, so
 * its bytes depend only on the codec.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_EMPTY_MARKER
********************************************************************************/
public final class EmptyMarker extends Message
{

	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeVendorList(),codec,initializationVector);
	}
}
