/*
 * Message holding a base mask, data, key, iv and signature arrays, a timestamp, a marker and a
 * code; send passes the whole object to the codec's handshake encoder and writes the result
 * through sendPacket.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_KEY
********************************************************************************/
public final class KeyMessage extends Message
{

	private int baseMask_;

	private byte[] data_;

	private byte[] key_;

	private byte[] iv_;

	private byte[] signature_;

	private long timestamp_;

	private byte marker_;

	private int code_;

	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeHandshake(this),codec,initializationVector);
	}
	public final void setBaseMask(int baseMask)
	{
		baseMask_ = baseMask;
	}
	public final void setTimestamp(long timestamp)
	{
		timestamp_ = timestamp;
	}
	/**
	 * Takes no argument: the marker is set to the character '1', stored as the byte value 49.
	 */
	public final void setMarker()
	{
		marker_ = '1';
	}
	/**
	 * Stores the caller's array reference without copying, so later changes to that array show
	 * through getData.
	 */
	public final void setData(byte[] data)
	{
		data_ = data;
	}
	public final void setKey(byte[] key)
	{
		key_ = key;
	}
	public final void setIv(byte[] iv)
	{
		iv_ = iv;
	}
	public final void setSignature(byte[] signature)
	{
		signature_ = signature;
	}
	/**
	 * Takes no argument and fixes the code at 300; until it is called, getCode returns 0.
	 */
	public final void setCode()
	{
		code_ = 300;
	}
	public final int getBaseMask()
	{
		return baseMask_;
	}
	public final byte[] getData()
	{
		return data_;
	}
	public final byte[] getKey()
	{
		return key_;
	}
	public final byte[] getIv()
	{
		return iv_;
	}	
	public final byte[] getSignature()
	{
		return signature_;
	}	
	public final long getTimestamp()
	{
		return timestamp_;
	}	
	public final byte getMarker()
	{
		return marker_;
	}	
	public final int getCode()
	{
		return code_;
	}	

}
