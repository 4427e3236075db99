package com.app.protocol;

/********************************************************************************
MESSAGE_QUERY

********************************************************************************/
public final class QueryMessage extends Message
{

	@Override
	public final void send(java.io.OutputStream o,int offset,TypeVisitor debug_)
	{
		sendPacket(o,debug_.encodeFulfillStatus(),debug_,offset);
	}


}
