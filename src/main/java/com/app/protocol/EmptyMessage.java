package com.app.protocol;

/********************************************************************************
MESSAGE_EMPTY
********************************************************************************/
public final class EmptyMessage extends Message
{

	@Override
	public final void send(java.io.OutputStream o,int offset,TypeVisitor debug_)
	{
		sendPacket(o,debug_.encodeHeartbeatResponse(this),debug_,offset);
	}


}
