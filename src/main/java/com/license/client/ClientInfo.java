package com.license.client;

/**
 * What the embedding program tells a licence source about the client that asks for licences.
 */
public interface ClientInfo
{
	String getUserName();

	String getFeatureName();

	String getDisplayName();

	int getMaxLength();

	void setListener(LicenseListener licenseListener);
}
