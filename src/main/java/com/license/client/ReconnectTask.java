package com.license.client;

/**
 * The outcome of one reconnect attempt: the component that tried it and the entry it was for.
 */
public class ReconnectTask
{
	private final Component component;
	private final LicenseEntry entry;

	public ReconnectTask(Component component, LicenseEntry entry)
	{
		this.component = component;
		this.entry = entry;
	}

	public final LicenseEntry getEntry()
	{
		return entry;
	}
}
