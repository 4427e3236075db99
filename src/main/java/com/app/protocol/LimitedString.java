/*
 * Carries a short text. version stays 0 because nothing here sets it. send encodes through
 * encodeLimitedString, so setText must come before send or the codec sees a null text.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_LIMITED_STRING: a short text sent ahead of a request (the project name)
********************************************************************************/
public final class LimitedString extends Message
{
	private int version_ = 0;

	private String text_ = null;

	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeLimitedString(this),codec,initializationVector);
	}
	public final int getVersion()
	{
		return version_;
	}
	public final String getText()
	{
		return text_;
	}
	public final void setText(String text)
	{
		text_ = text;
	}
}
