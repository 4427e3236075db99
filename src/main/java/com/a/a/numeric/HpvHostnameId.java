/*
 * Identifies a host by a name given as HPV_HOSTNAME= text, stored in lower case. The local name
 * comes from the base class's local system object and is used both to build the single local id
 * and to test for a match. The match tries an exact compare before DNS resolution.
 */
package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class HpvHostnameId extends HostId
{
	private String hostname;

	@Override
	public final int getIdCode()
	{
		return 142;
	}

	@Override
	public final String getPrefix()
	{
		return "HPV_HOSTNAME";
	}

	@Override
	public final Object getValue()
	{
		return hostname;
	}

	private String localHostName()
	{
		return super.getLocalSystem().getHostName();
	}

	@Override
	public final HostId fromString(String str)
	{
		return new HpvHostnameId(str);
	}

	@Override
	public final HostId[] getLocalIds()
	{
		// Rebuilds HPV_HOSTNAME= text from the local name and runs it through the same
		// constructor, so an empty local name surfaces as a RuntimeException carrying the
		// LicenseException message.
		HostId children[] = new HostId[1];
		try
		{
			// Keeps the catch legal; the constructor rethrows LicenseException undeclared.
			if (false)
			{
				throw (LicenseException) null;
			}
			children[0] = new HpvHostnameId("HPV_HOSTNAME=" + localHostName());
		}
		catch (LicenseException licenseexception)
		{
			throw new RuntimeException(licenseexception.getMessage());
		}
		return children;
	}

	@Override
	public final boolean matchesLocal()
	{
		String localName = localHostName();
		boolean flag = hostname.equals(localName);
		if (!flag)
		{
			try
			{
				// Differing names can still match if both resolve to the same InetAddress. If
				// either name cannot be resolved, the answer is false.
				flag = InetAddress.getByName(hostname).equals(InetAddress.getByName(localName));
			}
			catch (UnknownHostException unknownhostexception)
			{
				return false;
			}
		}

		return flag;
	}

	public HpvHostnameId()
	{
		this("HPV_HOSTNAME=host.foo.com");
	}

	private HpvHostnameId(String str)
	{
		try
		{
			if (!str.startsWith("HPV_HOSTNAME="))
			{
				throw new LicenseException(-504, 2047);
			}
			String name;
			// The name is whatever follows the first '=', and an empty remainder is rejected.
			if ((name = str.substring(str.indexOf("=") + 1)).length() <= 0)
			{
				throw new LicenseException(-503, 2048);
			}
			hostname = name.toLowerCase();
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
