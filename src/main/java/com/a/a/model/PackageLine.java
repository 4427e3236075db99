package com.a.a.model;

import com.license.client.LicenseException;
import com.license.client.LicenseSession;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Instances of this class represent PACKAGE lines in the license file.<br>
 * This class extends LicenseFeature.<br>
 * The components of a PACKAGE line are merged with matching existing FEATURE components
 */
public final class PackageLine extends LicenseFeature implements FeatureContext
{

	public PackageLine(LicenseLineReader llr, LicenseFile lf, LicenseSession context)
		throws LicenseException
	{
		ArrayList fields = new ArrayList();
		fields.add(0, "Keyword");
		fields.add(1, "Name");
		fields.add(2, "Vendor");
		fields.add(3, "Version");
		fields.add(4, "Code");

		String[] fieldIds = {
				"COMPONENTS", "OPTIONS", "SUPERSEDE", "ISSUED", "SIGN", "SIGN2"
			};

		parseFields(llr, lf, context, 3, fields, fieldIds);

		// PACKAGE lines carry no date, and year 0 makes the expiration permanent.
		expiration = new ExpiryDate("1-jan-0");

		// Without a version the package uses ANYVER, which as compareTo's receiver matches any
		// feature version in mergePackageComponents.
		if (version == null)
			version = new Version("ANYVER");
	}


	@Override
	public final void initialize()
	{
		verifyBinary();
	}


	/**
	 * This routine merges all PACKAGE COMPONENTS with existing FEATURE components<br>
	 * It is a static method operating on <code>Feature</code> lists
	 */
	public static void mergePackageComponents(LinkedList components, LinkedList packages, LinkedList upgrades)
		throws LicenseException
	{
		if ((components == null) || (components.size() <= 0))
			return;

		if ((packages == null) || (packages.size() <= 0))
			return;

		ListIterator li = packages.listIterator(0);

		while (li.hasNext())
		{
			PackageLine package_ = (PackageLine)li.next();
			String pkgName = package_.featureName;
			String pkgVendor = package_.vendor;
			Version pkgVersion = package_.version;

			LinkedList list = null;	// resolved component list
			ListIterator ss = components.listIterator(0);

			while (ss.hasNext())
			{
				Feature feature = (Feature)ss.next();
				// Name and vendor compare case-insensitively. Because of the break below, only the
				// first matching feature is expanded for each package.
				if ( (pkgName.equalsIgnoreCase(feature.featureName)) &&
					 (pkgVendor.equalsIgnoreCase(feature.vendor)) &&	// match found
					 (pkgVersion == null || pkgVersion.compareTo(feature.version) == 0) )
				{
					list = new LinkedList();

					ServerAddress[] addrs = package_.components;

					for (int c = 0; c < addrs.length; c++)
					{
						// Each component becomes a copy of the matched feature renamed to its host
						// part, with its version if given and its count multiplied by its numeric
						// part when nonzero. Component "b:2.0:3" on a count of 5 gives b 2.0 with
						// count 15.
						Feature tmpFeature = new Feature(feature.parsedLine, feature.fileList, feature.context);
						tmpFeature.featureName = addrs[c].getHost();

						Version newVer = addrs[c].getVersion();
						if (newVer != null)
							tmpFeature.version = newVer;

						int cnt = addrs[c].getPort();
						if (cnt != 0)
							tmpFeature.count *= cnt;

						tmpFeature.featureContext = package_;
						list.add(tmpFeature);
					}

					ListIterator _ss = upgrades.listIterator(0);
					UpgradeLine upg;
					Feature cmp;
					ListIterator tt;
					// Every element of upgrades must be an UpgradeLine because of the cast below.
					if (upgrades.size() > 0)
					{
						while (_ss.hasNext())
						{
							upg = (UpgradeLine)_ss.next();
							tt = list.listIterator(0);
							while (tt.hasNext())
							{
								cmp = (Feature)tt.next();
								// For every upgrade line, copies counted "uncounted" take that
								// line's version, so with several upgrade lines the last one wins.
								if (cmp.featureContext.getFeatureName().equals(package_.getFeatureName()))
									if (cmp.getCountText().equals("uncounted"))
										cmp.version = upg.version;
							}
						}
					}

					// The feature is removed just before the break and the copies are added after
					// the loop, so the iterator ss is never used after components changes.
					components.remove(feature);	// scuttle feature
					break;
				}
			}	// for each feature

			if (list != null)
				components.addAll(list);	// add component list to component vector
		}	// for each package

	}


	@Override
	public final String toString()
	{
		// Rebuilds the line in a fixed keyword order rather than returning the original text.
		return ("PACKAGE " + getFeatureName() + " " +
				getVendor() + " " + getVersion() + " " +
				(getCode() == null ? "" : getCode() + " ") +
				"COMPONENTS=\"" + componentList + "\" " +
				(options == null ? "" : "OPTIONS=" + options + " ") +
				(hasSupersede ? "SUPERSEDE" : "") + (getSupersedesText() == null ? "" : "=" + getSupersedesText()) + " " +
				(getIssuedText() == null ? "" : "ISSUED=" + getIssuedText() + " ") +
				(getSign() == null ? "" : "SIGN=\"" + getSign() + "\" ") +
				(getSign2() == null ? "" : "SIGN2=\"" + getSign2() + "\" "));
	}
}
