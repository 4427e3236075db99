package com.a.a.model;

import com.license.client.LicenseException;

import java.util.StringTokenizer;

/**
 * compareTo reads only the receiver's ANYVER flag. An ANYVER receiver matches everything, while
 * comparing against an ANYVER argument uses that argument's zero numbers.
 */
public final class Version implements Comparable
{
	private int major, minor, scaledMinor;
	private boolean anyVersion;
	private String text;


	/**
	 * Constructs a <code>Version</code> object from a string constant.
	 * @param ver A string in the form of <code>x.y</code>, where <code>x</code> and
	 *            <code>y</code> are integers.
	 * @throws LicenseException Throws in case of a malformed version string.
	 */
	public Version(String ver)
		throws LicenseException
	{
		text = ver;

		if (ver.equalsIgnoreCase("ANYVER"))
		{
			anyVersion = true;
			return;
		}

		StringTokenizer stk = new StringTokenizer(ver, ".");
		// A minor is read only when there are exactly two dot parts, so "1" and "1.2.3" both get
		// minor 0.
		boolean haveMinor = (stk.countTokens() == 2);

		try
		{
			major = Integer.parseInt(stk.nextToken());
		}
		catch (NumberFormatException e)
		{
			throw new LicenseException(-77, 4046);
		}

		// minor version is stored as a string in order to
		// determine the scaleFactor...
		String minorVerText;

		if (haveMinor)
		{
			minorVerText = stk.nextToken();

			// ensure that minor version is zero-padded to length 8 if necessary
			minorVerText = new String(minorVerText);
			// Padding to 8 digits makes minors compare as decimal fractions: "5" becomes 50000000
			// and "12" becomes 12000000, so 1.5 ranks above 1.12. Digits beyond int range fail
			// with 4047.
			while (minorVerText.length() < 8)
				minorVerText = new String(minorVerText + "0");

			try
			{
				minor = Integer.parseInt(minorVerText);
			}
			catch (NumberFormatException e)
			{
				throw new LicenseException(-77, 4047);
			}
		}
		else	// when minor component is missing
		{
			minor = 0;
			minorVerText = "00000";
		}

		if (minor == 0)
		{
			scaledMinor = 0;
			return;
		}

		// strip less significant zeroes
		while (minorVerText.endsWith("0"))
			minorVerText = minorVerText.substring(0, minorVerText.length() - 1);

		try
		{
			scaledMinor = Integer.parseInt(minorVerText);
		}
		catch (NumberFormatException e)
		{
			throw new LicenseException(-77, 4051);
		}

		// scale upwards by 10 for each less significant digit
		scaledMinor *= 10;
		// Trailing zeros are already stripped here, so "5" gives 5000, "25" gives 2500 and "125"
		// gives 1250. Four or more digits get only the single multiplication by 10.
		for (int i = 0; i < 3 - minorVerText.length(); i++)
			scaledMinor *= 10;
	}


	/**
	 * Compares this <code>Version</code> with the specified object
	 * for order. Returns a negative integer, zero, or a positive
	 * integer as this <code>Version</code> is less than, equal to,
	 * or greater than the specified object.
	 * To check for equality, the expression
     * <tt>this.compareTo(ver)==0</tt> must be true.
	 * @param obj the <code>Version</code> that needs to be compared.
	 */
	@Override
	public final int compareTo(Object obj)
	{
		if (anyVersion)	// any version match
			return 0;
		else
		{
			Version ver = (Version)obj;

			if (major < ver.major) return -1;
			if (major > ver.major) return +1;
			if (minor < ver.minor) return -1;
			if (minor > ver.minor) return +1;
			return 0;
		}
	}


	/**
	 * Returns the major part of the version number.
	 */
	public final int getMajor()
	{
		return major;
	}


	/**
	 * Returns the minor part of the version number.
	 */
	public final int getMinor()
	{
		return minor;
	}


	/**
	 * Returns the minor part of the version number in a scaled up
	 * format.
	 */
	public final int getScaledMinor()
	{
		return scaledMinor;
	}


	/**
	 * Returns an identical string to the one used to
	 * construct this <code>Version</code>.
	 */
	@Override
	public final String toString()
	{
		return text;
	}

}
