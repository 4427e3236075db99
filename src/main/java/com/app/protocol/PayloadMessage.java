/*
 * Message wrapping a fulfillment Collector; send encodes through the codec's
 * fulfill-status-response encoder, which takes no message argument, and writes via sendPacket.
 */
package com.app.protocol;

import com.app.license.fulfillment.Collector;

/********************************************************************************
MESSAGE_PAYLOAD
********************************************************************************/
public final class PayloadMessage extends Message
{	
	/**
	 * Null until setPayload is called.
	 */
	private Collector collector = null;	

	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeFulfillStatusResp(),codec,initializationVector);
	}


	public final Collector setPayload(Collector collector_)
	{
		collector = collector_;
		return collector;
	}
}
