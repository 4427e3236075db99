/*
 * Parses a colon-separated "host[:version[:port]]" address, where version and port are optional
 * and port stays 0 when absent. toString prints the port only after a version, and only when it is
 * non-zero, so "h:2.0:5" comes back unchanged.
 */
package com.a.a.model;

import com.license.client.LicenseException;

import java.util.StringTokenizer;

public final class ServerAddress
{
	private String host;
	private Version version;
	private int port;

	public ServerAddress(String address)
		throws LicenseException
	{
		StringTokenizer stk	 = new StringTokenizer(address, ":");

		this.host = stk.nextToken();

		if (stk.hasMoreTokens())
			version = new Version(stk.nextToken());
		if (stk.hasMoreTokens())
		{
			try
			{
				this.port = Integer.parseInt(stk.nextToken());
			}
			catch (NumberFormatException e)
			{
				throw new LicenseException(-82, 4039);
			}
		}
	}

	public final String getHost() { return host; }
	public final Version getVersion() { return version; }
	public final int getPort() { return port; }
	@Override
	public final String toString()
	{
		String s = host;
		if (version != null)
		{
			s += ":" + version.toString();
			if (port != 0)
				s += ":" + port;
		}
		return s;
	}
}
