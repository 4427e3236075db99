package com.license.client;

/**
 * Several licensing errors gathered while licences were loaded or checked out, under one minor
 * code.
 */
public class LicenseLoadException extends LicenseException
{
	private final LicenseException[] errors;

	public LicenseLoadException(int subCode, LicenseException[] errors)
	{
		super(0, subCode, (errors == null ? 0 : errors.length) + " error(s)");
		this.errors = errors == null ? new LicenseException[0] : errors;
	}

	public final LicenseException[] getErrors()
	{
		return errors;
	}
}
