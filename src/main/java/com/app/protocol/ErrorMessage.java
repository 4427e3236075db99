/*
 * Message carrying an error code and text, passing itself to the codec's host-id encoder when sent
 * through sendPacket.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_ERROR
********************************************************************************/
public final class ErrorMessage extends Message
{	
	
	/** error code */
	private int errorCode;
	
	/** error message */
	private String errorText;

	/**
	 * Defaults to code 0 and null text, so callers of getErrorText must allow for null.
	 */
	public ErrorMessage()
	{
		errorCode = 0;
		errorText = null;
	}
	public ErrorMessage(int error,String errorText)
	{
		this.errorCode = error;
		this.errorText = errorText;
	}
	@Override
	public final void send(java.io.OutputStream o,int initializationVector,TypeVisitor codec)
	{
		sendPacket(o,codec.encodeHostId(this),codec,initializationVector);
	}	
	public final int getErrorCode()
	{
		return errorCode;
	}
	/** error message */
	public final String getErrorText()
	{
		return errorText;
	}

}
