/*
 * A checkout request. The constructor fixes name, kind, size and source; priority, content,
 * weight, offset and extra start at 0 or null and are set afterwards. send encodes the message
 * through encodeExtended and passes the bytes with the initialization vector to sendPacket, so
 * every setter must run before send for its value to go out.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_EXTENDED_RECORD: the checkout request for a feature
********************************************************************************/
public final class ExtendedRecord extends Message
{
	private String name_;

	private String kind_;

	private int size_;

	private String source_;

	private int priority_ = 0;

	private String content_ = null;

	private int weight_ = 0;

	private int offset_ = 0;

	private String extra_ = null;

	/**
	 * The constructor checks none of its arguments; a null name or kind is stored as given.
	 */
	public ExtendedRecord(String name,String kind,int size,String source)
	{
		name_ = name;
		kind_ = kind;
		size_ = size;
		source_ = source;
	}
	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeExtended(this),codec,initializationVector);
	}
	/** feature name */
	public final String getName()
	{
		return name_;
	}
	/** feature version */
	public final String getKind()
	{
		return kind_;
	}
	/** number of licences asked for */
	public final int getSize()
	{
		return size_;
	}
	public final String getSource()
	{
		return source_;
	}
	public final int getPriority()
	{
		return priority_;
	}
	public final void setPriority(int priority)
	{
		priority_ = priority;
	}
	public final String getContent()
	{
		return content_;
	}
	/**
	 * The bytes become a String in the platform's default charset, so non-ASCII content can read
	 * differently between machines; only the String is kept.
	 */
	public final void setContent(byte[] content)
	{
		content_ = new String(content);
	}
	public final int getWeight()
	{
		return weight_;
	}
	public final void setWeight(int weight)
	{
		weight_ = weight;
	}
	public final int getOffset()
	{
		return offset_;
	}
	public final void setOffset(int offset)
	{
		offset_ = offset;
	}
	public final String getExtra()
	{
		return extra_;
	}
	public final void setExtra(String extra)
	{
		extra_ = extra;
	}
}
