/*
 * Holds a LicenseInfo inside a LicenseException so the info can be thrown and caught with it.
 */
package com.app.glob;

import com.license.client.LicenseException;
import com.license.client.LicenseInfo;

public final class ConfigWrapper extends LicenseException
{
	private LicenseInfo inner;
	
	public ConfigWrapper(LicenseInfo inner)
	{
		super(-520, 3057);
		this.inner = inner;
	}
	
	public final LicenseInfo getInner()
	{
		return inner;
	}
}
