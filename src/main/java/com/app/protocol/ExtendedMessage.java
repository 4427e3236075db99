package com.app.protocol;

/********************************************************************************
MESSAGE_EXTENDED
********************************************************************************/
public final class ExtendedMessage extends Message
{

	@Override
	public final void send(java.io.OutputStream o,int offset,TypeVisitor debug_)
	{
		sendPacket(o,debug_.encodeNoSuchFeature(this),debug_,offset);
	}
	
}
