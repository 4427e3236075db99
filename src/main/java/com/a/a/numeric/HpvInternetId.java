/*
 * Holds a network address, written after HPV_INTERNET=, as an int array in which -1 marks a
 * wildcard. An IPv4 form becomes four octets, and an IPv6 form becomes 32 hex digits, four per
 * group, once any "::" is expanded. matches honours wildcards position by position, while
 * compareValue and toString work on the raw arrays. The local id and the local match come from
 * InetAddress.getLocalHost.
 */
package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public final class HpvInternetId extends HostId
{
	private int[] addressParts;

	@Override
	public final int getIdCode()
	{
		return 143;
	}

	@Override
	public final HostId fromString(String str)
	{
		return new HpvInternetId(str);
	}

	private static int[] parseIpv4(String str)
	{
		try
		{
			StringTokenizer stringtokenizer;
			// Needs exactly four dot-separated tokens. StringTokenizer drops empty tokens, so
			// "1..2.3.4" counts as three and fails.
			if ((stringtokenizer = new StringTokenizer(str, ".")).countTokens() != 4)
			{
				throw new LicenseException(-503, 2051);
			}
			int octets[] = new int[4];
			for (int i = 0; i < 4; i++)
			{
				String token;
				// A lone "*" makes that octet a wildcard, stored as -1, so "1.2.*.4" yields {1, 2,
				// -1, 4}.
				if ((token = stringtokenizer.nextToken()).equals("*"))
				{
					octets[i] = -1;
				}
				else
				{
					int value;
					try
					{
						value = Integer.parseInt(token);
					}
					catch (NumberFormatException numberformatexception)
					{
						throw new LicenseException(-503, 2052);
					}
					if (value < 0 || value > 255)
					{
						throw new LicenseException(-503, 2053);
					}
					octets[i] = value;
				}
			}

			return octets;
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	private static int[] parseIpv6(String str)
	{
		try
		{
			StringTokenizer stringtokenizer;
			// Empty tokens are skipped, so "1::2" counts as two tokens here; fewer than two or
			// more than eight is rejected.
			if ((stringtokenizer = new StringTokenizer(str, ":")).countTokens() < 2
					|| stringtokenizer.countTokens() > 8)
			{
				throw new LicenseException(-503, 2054);
			}
			if (str.indexOf(46) != -1)
			{
				if (str.indexOf(42) != -1)
				{
					throw new LicenseException(-503, 2055);
				}
				return parseIpv4(str.substring(str.lastIndexOf(58) + 1));
			}
			int digits[] = new int[32];
			// Fewer than eight groups is allowed only with "::", which is widened by inserting
			// zero groups until there are eight.
			if (stringtokenizer.countTokens() != 8)
			{
				if (str.indexOf("::") == -1)
				{
					throw new LicenseException(-503, 2056);
				}
				int colonCount = 0;
				for (int pos = 0; pos < str.length(); pos++)
				{
					if (str.charAt(pos) == ':')
					{
						colonCount++;
					}
				}
				int missing = 8 - colonCount;
				StringBuffer stringbuffer = new StringBuffer();
				for (int n = 0; n < missing; n++)
				{
					stringbuffer.append(":0");
				}

				// Tracing "1::2": two colons leave six missing, so the first insert gives
				// "1:0:0:0:0:0:0::2". The second insert puts a 0 after the first colon, and
				// tokenizing "1:00:0:0:0:0:0::2" gives eight groups.
				String expanded = new StringBuffer(str).insert(str.indexOf("::"), stringbuffer)
						.insert(str.indexOf("::") + 1, "0").toString();
				stringtokenizer = new StringTokenizer(expanded, ":");
			}
			if (stringtokenizer.countTokens() != 8)
			{
				throw new LicenseException(-503, 2057);
			}
			for (int group = 0; group < 8; group++)
			{
				String token;
				// A group of "*" or "****" makes all four of its digits wildcards.
				if ((token = stringtokenizer.nextToken()).equals("*") || token.equals("****"))
				{
					digits[4 * group] = -1;
					digits[4 * group + 1] = -1;
					digits[4 * group + 2] = -1;
					digits[4 * group + 3] = -1;
				}
				else
				{
					StringBuffer padded = new StringBuffer(token);
					if (token.length() > 4)
					{
						throw new LicenseException(-503, 2058);
					}
					// Short groups are left-padded with zeros, so "ab" becomes "00ab" and gives
					// digits 0, 0, 10, 11. A "*" inside a group, as in "a*", wildcards only that
					// digit.
					for (; padded.length() < 4; padded = padded.insert(0,
							"0"))
					{
					}
					for (int digit = 0; digit < 4; digit++)
					{
						String digitText;
						if ((digitText = padded.substring(digit, digit + 1)).equals("*"))
						{
							digits[4 * group + digit] = -1;
						}
						else
						{
							int digitValue;
							try
							{
								// Each character is read as a single hex digit, and anything else
								// becomes a LicenseException.
								digitValue = Integer.parseInt(digitText, 16);
							}
							catch (NumberFormatException numberformatexception1)
							{
								throw new LicenseException(-503, 2059);
							}
							if (digitValue < 0 || digitValue > 15)
							{
								throw new LicenseException(-503, 2060);
							}
							digits[4 * group + digit] = digitValue;
						}
					}

				}
			}

			return digits;
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	@Override
	public final boolean matchesLocal()
	{
		return matches(fromLocalAddress());
	}

	private static HpvInternetId fromLocalAddress()
	{
		InetAddress inetaddress;
		try
		{
			inetaddress = InetAddress.getLocalHost();
		}
		catch (UnknownHostException unknownhostexception)
		{
			// When there is no resolvable local address, this returns null. getLocalIds then
			// returns null, and matchesLocal passes null to matches, which returns false.
			return null;
		}
		String hostAddress = inetaddress.getHostAddress();
		try
		{
			// Keeps the catch legal; the constructor rethrows LicenseException undeclared.
			if (false)
			{
				throw (LicenseException) null;
			}
			return new HpvInternetId("HPV_INTERNET=" + hostAddress);
		}
		catch (LicenseException licenseexception)
		{
			throw new RuntimeException("unexpected FlexlmException in HpvInternetId.getLocalIp()");
		}
	}

	@Override
	public final HostId[] getLocalIds()
	{
		HpvInternetId hpvinternetid;
		if ((hpvinternetid = fromLocalAddress()) != null)
		{
			HpvInternetId children[] = new HpvInternetId[1];
			children[0] = hpvinternetid;
			return children;
		}
		else
		{
			return null;
		}
	}

	@Override
	public final String getPrefix()
	{
		return "HPV_INTERNET";
	}

	@Override
	public final boolean matches(HostId obj)
	{
		if (obj == null || !(obj instanceof HpvInternetId))
		{
			return false;
		}
		int[] other = (int[]) ((HpvInternetId) obj).addressParts;
		if (addressParts.length != other.length)
		{
			return false;
		}
		for (int i = 0; i < addressParts.length; i++)
		{
			if (addressParts[i] != -1 && other[i] != -1 && addressParts[i] != other[i])
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public final int compareValue(Object obj)
	{
		int[] other = (int[]) obj;
		if (addressParts.length != other.length)
		{
			// Arrays of different length order by length, so a four-octet address gives 4 - 32 =
			// -28 and sorts before any 32-digit one. Within a position, a wildcard (-1) sorts
			// lowest.
			return addressParts.length - other.length;
		}
		for (int i = 0; i < addressParts.length; i++)
		{
			if (addressParts[i] != other[i])
			{
				return addressParts[i] - other[i];
			}
		}

		return 0;
	}

	@Override
	public final Object getValue()
	{
		return addressParts;
	}

	@Override
	public final String toString()
	{
		StringBuffer stringbuffer = new StringBuffer();
		String separator = ".";
		// Four entries print as dotted decimal. Anything else prints as hex digits with a colon
		// before every fourth, so "1::2" comes back as "0001:0000:0000:0000:0000:0000:0000:0002".
		if (addressParts.length == 32)
		{
			separator = ":";
		}
		if (addressParts.length == 4)
		{
			for (int i = 0; i < addressParts.length; i++)
			{
				if (i != 0)
				{
					stringbuffer.append(separator);
				}
				if (addressParts[i] == -1)
				{
					stringbuffer.append("*");
				}
				else
				{
					stringbuffer.append(addressParts[i]);
				}
			}

		}
		else
		{
			for (int j = 0; j < addressParts.length; j++)
			{
				if (j != 0 && j % 4 == 0)
				{
					stringbuffer.append(separator);
				}
				if (addressParts[j] == -1)
				{
					stringbuffer.append("*");
				}
				else
				{
					stringbuffer.append(Integer.toHexString(addressParts[j]));
				}
			}

		}
		return new StringBuilder("HPV_INTERNET=")
				.append(new String(stringbuffer)).toString();
	}

	public HpvInternetId()
	{
		this("HPV_INTERNET=1.2.3.4");
	}

	private HpvInternetId(String str)
	{
		try
		{
			if (!str.startsWith("HPV_INTERNET="))
			{
				throw new LicenseException(-504, 2049);
			}
			String address;
			if ((address = str.substring(str.indexOf("=") + 1)).length() <= 0)
			{
				throw new LicenseException(-503, 2050);
			}
			// Any colon selects the IPv6 parser, even when the rest is dotted.
			if (address.indexOf(":") != -1)
			{
				addressParts = parseIpv6(address);
			}
			else
			{
				addressParts = parseIpv4(address);
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
