/*
 * Message describing a user by name, email, company, address, status, level and count; send passes
 * the object to the codec's hello encoder, and exceedsLimits checks the lengths of the email, the
 * address and the local host name.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_USER
********************************************************************************/
public final class UserMessage extends Message
{

	private String userName_ = null;

	private String email_ = null;

	private String company_ = null;

	private String address_ = null;

	private int status_;	

	private int level_;	

	private int count_ = 0;

	public UserMessage()
	{
		level_ = 0;
		status_ = 0;
	}
	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeHello(this),codec,initializationVector);
	}
	public final String getUserName()
	{
		return userName_;
	}
	public final String setUserName(String userName)
	{
		userName_ = userName;
		return userName_;
	}	

	public final String getEmail()
	{
		return email_;
	}
	public final String setEmail(String email)
	{
		email_ = email;
		return email_;
	}	

	public final String getCompany()
	{
		return company_;
	}
	public final String setCompany(String company)
	{
		company_ = company;
		return company_;
	}	
	
	public final String getAddress()
	{
		return address_;
	}
	public final String setAddress(String address)
	{
		address_ = address;
		return address_;
	}	
	
	public final int getStatus()
	{
		return status_;
	}
	/**
	 * Status can only move from 0 to 1 here; no method sets it back.
	 */
	public final int activate()
	{
		status_ = 1;
		return status_;
	}	
	
	public final int getLevel()
	{
		return level_;
	}	
	public final int setLevel(int level)
	{
		level_ = level;
		return level_;
	}	
	
	public final int getCount()
	{
		return count_;
	}	
	public final int setCount(int count)
	{
		count_ = count;
		return count_;
	}	
	
	/** returns true if the email, the local host name or the address is longer than its limit */
	public final boolean exceedsLimits()
	{
		String email = email_;
		// The host name is looked up anew on each call; getHostName returns null when the local
		// host cannot be resolved, and a null value passes the check.
		String hostName = getHostName();
		String address = address_;
		// Bounds are inclusive: a 20-character email passes and a 21-character one fails, while
		// host name and address allow up to 32 characters.
		if
		(
			 (email!=null && email.length() > 20) 		||
			 (hostName!=null && hostName.length() > 32) ||
			 (address!=null && address.length() > 32)
		) return true;		
		return false;
	}
	
}
