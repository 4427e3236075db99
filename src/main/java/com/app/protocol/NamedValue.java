/*
 * A message built from a name and a type, with optional content that stays null until setContent.
 * send passes the codec's encodeNamedValue output and the initialization vector to sendPacket.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_NAMED_VALUE: checks a licence in (feature name, version and key)
********************************************************************************/
public final class NamedValue extends Message
{
	private String name_;

	private String type_;

	private String content_ = null;

	public NamedValue(String name,String type)
	{
		name_ = name;
		type_ = type;
	}
	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeNamedValue(this),codec,initializationVector);
	}
	public final String getName()
	{
		return name_;
	}
	public final String getType()
	{
		return type_;
	}
	public final String getContent()
	{
		return content_;
	}
	/**
	 * Decodes with the platform's default charset and keeps only the String, not the array.
	 */
	public final void setContent(byte[] content)
	{
		content_ = new String(content);
	}
}
