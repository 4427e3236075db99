package com.license.client;

import com.a.a.model.ReflectiveVerifier;

/**
 * The caller's handle on one licence: it names the wanted feature, asks a component for it, keeps
 * the granted fields and gives the licence back.
 */
public class LicenseEntry
{
	private final Component source;
	private final ReflectiveVerifier verifier;
	private final int count;
	private final int options;
	private final int priority;
	private final byte[] key;
	private final int dupGroup;
	private Component component;
	private LicenseInfo info;
	private String hostName;

	public LicenseEntry(Component source, ReflectiveVerifier verifier)
	{
		this(source, verifier, 1, 0, 0, null, 0);
	}

	public LicenseEntry(Component source, ReflectiveVerifier verifier, int count, int options,
			int priority, byte[] key, int dupGroup)
	{
		this.source = source;
		this.verifier = verifier;
		this.count = count;
		this.options = options;
		this.priority = priority;
		this.key = key;
		this.dupGroup = dupGroup;
	}

	/** Asks the source for the feature and keeps what it grants. */
	public final LicenseInfo activate() throws LicenseException
	{
		info = source.acquire(verifier, count, options, priority, key, dupGroup, this);
		return info;
	}

	/** Asks the component that held the licence for it again, waiting when wait is set. */
	public final void reconnect(boolean wait) throws LicenseException
	{
		info = component.acquire(verifier, count, options, wait ? 1 : priority, key, dupGroup, this);
	}

	/** Gives the licence back to the component that holds it. */
	public final void releaseLicense() throws LicenseException
	{
		if (component == null)
			return;
		component.releaseLicense(this);
		component = null;
		info = null;
	}

	/** The component grants the licence to this entry. */
	public final void accept(Component component)
	{
		component.onLicenseAdded(this);
	}

	public final void attach(Component component)
	{
		this.component = component;
	}

	public final Component getComponent()
	{
		return component;
	}

	public final ReflectiveVerifier getVerifier()
	{
		return verifier;
	}

	public final LicenseInfo getInfo()
	{
		return info;
	}

	public final byte[] getKey()
	{
		return key;
	}

	public final String getHostName()
	{
		return hostName;
	}

	/** The host to name in the checkout request instead of this one's. */
	public final void setHostName(String hostName)
	{
		this.hostName = hostName;
	}
}
