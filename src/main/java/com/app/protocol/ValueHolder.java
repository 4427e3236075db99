/*
 * A checkout reply holding licence text; the text is null until it is set.
 */
package com.app.protocol;

/********************************************************************************
MESSAGE_VALUE_HOLDER: a checkout reply carrying the licence text
********************************************************************************/
public final class ValueHolder extends Message
{
	private String licenseText_ = null;

	public final String getLicenseText()
	{
		return licenseText_;
	}
	/**
	 * Returns the stored text so that a caller can set it and use it in one expression.
	 */
	public final String setLicenseText(String licenseText)
	{
		licenseText_ = licenseText;
		return licenseText_;
	}
}
