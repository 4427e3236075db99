package com.license.client;

/**
 * The outcome of one reconnect attempt by a component: the entry it was for.
 */
public class ReconnectTask
{
	private final LicenseEntry entry;

	public ReconnectTask(Component component, LicenseEntry entry)
	{
		this.entry = entry;
	}

	public final LicenseEntry getEntry()
	{
		return entry;
	}
}
