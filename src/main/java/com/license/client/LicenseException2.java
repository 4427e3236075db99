package com.license.client;

/**
 * A licensing error raised while a licence line is parsed or verified: it names the feature of
 * that line.
 */
public class LicenseException2 extends LicenseException
{
	private final String featureName;

	public LicenseException2(int errorCode, int subCode, String featureName)
	{
		super(errorCode, subCode, featureName == null ? null : "feature " + featureName);
		this.featureName = featureName;
	}

	public final String getFeatureName()
	{
		return featureName;
	}
}
