package com.app.protocol;

/********************************************************************************
MESSAGE_RESPONSE
********************************************************************************/
public final class ResponseMessage extends Message
{

	@Override
	public final void send(java.io.OutputStream o,int offset,TypeVisitor debug_)
	{
		sendPacket(o,debug_.encodeNotAdmin(),debug_,offset);
	}
	

}
