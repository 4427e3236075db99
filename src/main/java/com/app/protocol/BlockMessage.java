/*
 * Holds the fields of a block record: byte arrays for key, salt, iv and payload, plus count,
 * offset, length and a start and end pair. Each setter stores its argument as given; the arrays
 * are kept by reference, not copied, so changing one later changes this message.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_BLOCK: a record that may continue over further packets
********************************************************************************/
public final class BlockMessage extends Message
{
	private byte[] key_;

	private byte[] salt_;

	private byte[] iv_;

	private byte[] payload_;

	private int count_;

	private int offset_;

	/**
	 * start and end are longs, while count, offset and length are ints.
	 */
	private long start_;

	private long end_;

	private int length_;

	public final void setKey(byte[] key)
	{
		key_ = key;
	}
	public final void setSalt(byte[] salt)
	{
		salt_ = salt;
	}
	public final void setIv(byte[] iv)
	{
		iv_ = iv;
	}
	public final void setPayload(byte[] payload)
	{
		payload_ = payload;
	}
	public final void setCount(int count)
	{
		count_ = count;
	}
	public final void setOffset(int offset)
	{
		offset_ = offset;
	}
	public final void setStart(long start)
	{
		start_ = start;
	}
	public final void setEnd(long end)
	{
		end_ = end;
	}
	public final void setLength(int length)
	{
		length_ = length;
	}
}
