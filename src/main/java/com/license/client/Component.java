package com.license.client;

import com.a.a.model.Feature;
import com.a.a.model.ReflectiveVerifier;

import java.util.Vector;

/**
 * A place licences are checked out from (licence files, inline text, a licence server). It keeps
 * the entries it holds: active ones hold a licence, inactive ones wait for one.
 */
public abstract class Component
{
	protected ClientInfo clientInfo;
	protected final Vector activeLicenses = new Vector();
	protected final Vector inactiveLicenses = new Vector();

	protected final void setClientInfo(ClientInfo clientInfo)
	{
		this.clientInfo = clientInfo;
	}

	/**
	 * Checks a licence out for the entry and returns its fields; a refusal is thrown.
	 */
	protected abstract LicenseInfo acquire(ReflectiveVerifier verifier, int count, int options,
			int priority, byte[] key, int dupGroup, LicenseEntry entry) throws LicenseException;

	/**
	 * What this component knows of the feature's licence now; a licence server answers from the
	 * messages it has received.
	 */
	public abstract boolean checkLicense(ReflectiveVerifier verifier) throws LicenseException;

	/** The licence path, inline text or port@host this component reads. */
	public abstract String getServerSpec();

	/** Gives the entry's licence back; here that is only the bookkeeping. */
	public void releaseLicense(LicenseEntry entry) throws LicenseException
	{
		onLicenseCanceled(entry);
	}

	/** Makes this component the one that holds the entry, so its release and reconnect go here. */
	public void redirect(LicenseEntry entry)
	{
		entry.attach(this);
	}

	/**
	 * The checks a local feature passes before it is handed out: not expired, started, and when
	 * node-locked, locked to this machine.
	 */
	protected static void checkFeature(Feature feature, LicenseSession session,
			ClientInfo clientInfo) throws LicenseException
	{
		if (feature.getExpiration() != null && feature.getExpiration().isExpired())
			throw new LicenseException2(-10, 3040, feature.getFeatureName());
		if (feature.getStartDate() != null && feature.getStartDate().isNotYetValid())
			throw new LicenseException2(-31, 3041, feature.getFeatureName());
		if (feature.getHostId() != null && !feature.getHostId().matchesLocal())
			throw new LicenseException2(-9, 3042, feature.getFeatureName());
	}

	protected void onLicenseAdded(LicenseEntry entry)
	{
		inactiveLicenses.remove(entry);
		if (!activeLicenses.contains(entry))
			activeLicenses.add(entry);
		entry.attach(this);
	}

	protected void onLicenseRemoved(LicenseEntry entry)
	{
		activeLicenses.remove(entry);
	}

	/** The entry no longer holds its licence but still waits for one here. */
	protected void onLicenseExpired(LicenseEntry entry)
	{
		activeLicenses.remove(entry);
		if (!inactiveLicenses.contains(entry))
			inactiveLicenses.add(entry);
		entry.attach(this);
	}

	protected void onLicenseCanceled(LicenseEntry entry)
	{
		activeLicenses.remove(entry);
		inactiveLicenses.remove(entry);
	}

	protected int countActive()
	{
		return activeLicenses.size();
	}

	protected int countInactive()
	{
		return inactiveLicenses.size();
	}

	/** Every entry held here, active ones first. */
	protected final synchronized Vector getLicenses()
	{
		Vector all = new Vector(activeLicenses);
		all.addAll(inactiveLicenses);
		return all;
	}
}
