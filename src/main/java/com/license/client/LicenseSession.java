package com.license.client;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

/**
 * What the embedding program tells the library about itself: its product (vendor) name, the
 * vendor seeds for the licence server's key exchange, the public key for each signature algid,
 * and the user that asks for licences.
 */
public class LicenseSession
{
	private final String productName;
	private final int[] seedValues;
	private final Map publicKeys = new HashMap();
	private final String userName = System.getProperty("user.name");

	public LicenseSession(String productName, int seed1, int seed2)
	{
		this.productName = productName;
		this.seedValues = new int[] { seed1, seed2 };
	}

	public final String getProductName()
	{
		return productName;
	}

	public final int[] getSeedValues()
	{
		return seedValues;
	}

	public final void setPublicKey(int algid, PublicKey key)
	{
		publicKeys.put(Integer.valueOf(algid), key);
	}

	public final PublicKey getPublicKey(int algid)
	{
		return (PublicKey)publicKeys.get(Integer.valueOf(algid));
	}

	public final String getUserName()
	{
		return userName;
	}
}
