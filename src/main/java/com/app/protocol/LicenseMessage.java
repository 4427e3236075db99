/*
 * Message describing a license entry by kind, category, priority, version, name, vendor and
 * expiry; send encodes through the codec's OK encoder, which takes no message argument.
 */
package com.app.protocol;

public final class LicenseMessage extends Message
{	
	private byte kind_;		

	private byte category_;
	
	private byte priority_;
	
	private byte version_=0;

	private String name_;

	private String vendor_;

	private String expiry_;

	/**
	 * Zeroes the byte fields and nulls the strings; version_ is already zero from its initializer.
	 */
	public LicenseMessage()
	{
		priority_ = 0;	
		category_ = 0;
		kind_ = 0;
		expiry_ = null;
		vendor_ = null;
		name_ = null;
	}
	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeOK(),codec,initializationVector);
	}	
	
	public final byte getKind()
	{
		return kind_;
	}
	public final byte setKind(byte kind)
	{
		kind_ = kind;
		return kind_;
	}

	public final byte getCategory()
	{
		return category_;
	}
	public final byte setCategory(byte category)
	{
		category_ = category;
		return category_;
	}
	
	/**
	 * Each setter returns the value just stored, so a call can be used inline.
	 */
	public final byte setPriority(byte priority)
	{
		priority_ = priority;
		return priority_;
	}

	
	public final byte getVersion()
	{
		return version_;
	}
	public final byte setVersion(byte version)
	{
		version_ = version;
		return version_;
	}

	public final String getName()
	{
		return name_;
	}
	public final String setName(String name)
	{
		name_ = name;
		return name_;
	}

	public final String setVendor(String vendor)
	{
		vendor_ = vendor;
		return vendor_;
	}

	public final String setExpiry(String expiry)
	{
		expiry_ = expiry;
		return expiry_;
	}
}
