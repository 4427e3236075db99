package com.license.client;

/**
 * A licensing error: an error number (negative), a minor code that says where it arose, and an
 * optional detail text.
 */
public class LicenseException extends RuntimeException
{
	private final int errorCode;
	private final int subCode;
	private final String detail;

	public LicenseException(int errorCode, int subCode)
	{
		this(errorCode, subCode, null);
	}

	public LicenseException(int errorCode, int subCode, String detail)
	{
		super("License error " + errorCode + "," + subCode + (detail == null ? "" : ": " + detail));
		this.errorCode = errorCode;
		this.subCode = subCode;
		this.detail = detail;
	}

	public final int getErrorCode()
	{
		return errorCode;
	}

	public final int getSubCode()
	{
		return subCode;
	}

	public final String getDetail()
	{
		return detail;
	}
}
