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
	private Component component;
	private LicenseInfo info;

	public LicenseEntry(Component source, ReflectiveVerifier verifier)
	{
		this.source = source;
		this.verifier = verifier;
	}

	/** Asks the source for one licence of the feature and keeps what it grants. */
	public final LicenseInfo activate() throws LicenseException
	{
		info = source.acquire(verifier, 1, 0, 0, null, 0, this);
		return info;
	}

	/** Asks the component that held the licence for it again, waiting when wait is set. */
	public final void reconnect(boolean wait) throws LicenseException
	{
		info = component.acquire(verifier, 1, 0, wait ? 1 : 0, null, 0, this);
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

	/** The vendor key a checkout may carry; an entry asks without one. */
	public final byte[] getKey()
	{
		return null;
	}

	/** The host a checkout may name instead of this one; an entry names none. */
	public final String getHostName()
	{
		return null;
	}
}
