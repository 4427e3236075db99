package com.license.client;

/**
 * What a licence server hands to the client (ClientInfo.setListener) so that the embedding
 * program can steer the connection that holds its licences.
 */
public interface LicenseListener
{
	void disableHeartbeat();

	void disableTimeout();
}
