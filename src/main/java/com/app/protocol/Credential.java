/*
 * A request carrying a name and a value. send encodes this message with the codec's
 * encodeCredential and hands the bytes, with the initialization vector, to sendPacket.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_CREDENTIAL: asks the server for the licence text of a feature version
********************************************************************************/
public final class Credential extends Message
{
	/**
	 * No setter exists and the class is final, so getKind always returns 0.
	 */
	private byte kind_ = 0;

	private String name_;

	private String value_;

	public Credential(String name,String value)
	{
		name_ = name;
		value_ = value;
	}
	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeCredential(this),codec,initializationVector);
	}
	public final byte getKind()
	{
		return kind_;
	}
	public final String getName()
	{
		return name_;
	}
	public final String getValue()
	{
		return value_;
	}
}
