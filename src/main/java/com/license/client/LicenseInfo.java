package com.license.client;

import com.a.a.model.ExpiryDate;
import com.a.a.model.LicenseOptions;
import com.a.a.model.Version;

/**
 * The fields of one granted feature line, copied out of the licence so that the caller cannot
 * change the stored feature.
 */
public class LicenseInfo
{
	public String featureName;
	public String vendor;
	public Version fromVersion;
	public Version version;
	public String code;

	public String sign;
	public String sign2;

	public ExpiryDate expiration;
	public int count;
	public HostId hostId;

	public boolean featureKeyword;
	public String vendorString;
	public String notice;
	public String serialNumber;
	public String issuer;
	public ExpiryDate startDate;
	public ExpiryDate issuedDate;
	public LicenseOptions dupGroup;
	public LicenseOptions suiteDupGroup;
	public boolean hasSupersede;
	public String[] supersedes;

	public boolean hostBased;
	public boolean userBased;
	public int hostBasedLimit;
	public int userBasedLimit;
	public boolean tsOk;
	public boolean oneTsOk;
	public boolean borrow;
	public int borrowHours;
	public boolean capacity;
	public boolean floatOk;
	public HostId floatHostId;
	public int minimum;
	public int overdraft;
	public String[] platforms;
	public String assetInfo;
	public String distInfo;
	public String userInfo;
	public String vendorInfo;
	public int checksum;
	public int sortOrder;
	public String[] timezones;
	public String vmPlatforms;

	/** The feature name, as the licence server knows the checked out licence. */
	public final String getProductName()
	{
		return featureName;
	}

	public final String getVersionText()
	{
		return version == null ? null : version.toString();
	}
}
