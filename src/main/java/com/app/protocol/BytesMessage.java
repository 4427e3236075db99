/*
 * Holds a byte array for a message that send encodes with the codec's license-file-data encoder
 * and writes out through sendPacket.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_BYTES
********************************************************************************/
public final class BytesMessage extends Message
{

	/**
	 * Null until setData is called; getData returns the same array reference.
	 */
	private byte[] data_ = null;	

	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeLicenseFileData(),codec,initializationVector);
	}


	public final byte[] getData()
	{
		return data_;
	}
	public final byte[] setData(byte[] data)
	{
		data_ = data;
		return data_;
	}
}
