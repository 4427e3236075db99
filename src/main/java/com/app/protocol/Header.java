package com.app.protocol;

import com.license.client.LicenseException;

/********************************************************************************
20-byte header read before every message: type, record length and
continuation flag
********************************************************************************/
public final class Header
{	
	/** raw header bytes */
	private byte[] bytes_;
	
	/** record length, header included */
	private int length_;
	
	/** continuation flag; 1 if another packet follows */
	private int flag_;
	
	/** message type */
	private int type_;

	protected Header(byte[] bHeader)
	{
		try
		{
			if (bHeader.length!= 20) throw new LicenseException(-506,1017);
			bytes_ = bHeader;
			TypeVisitor codec = TypeVisitor.forFormat(bHeader);
			if (!codec.verifyChecksum(bHeader)) throw new LicenseException(-12,1019);		
			type_ = codec.getMessageType(bHeader);
			length_ = codec.readLengthAt(bHeader,type_);
			if (length_ < 20) throw new LicenseException(-506,1017);
			flag_ = codec.readContinuationFlag(bHeader);
		}
		catch(Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	/** record length, header included */
	protected final int getLength()
	{
		return length_;
	}
	/** continuation flag; 1 if another packet follows */
	protected final int getFlag()
	{
		return flag_;
	}
	/** message type */
	protected final int getType()
	{
		return type_;
	}
	/** raw header bytes */
	protected final byte[] getBytes()
	{
		return bytes_;
	}	
	/** rethrows any throwable without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
