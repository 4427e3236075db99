/*
 * Parses and matches a PHY_HOSTNAME=name host id. The constructor keeps the name in lower case.
 * matchesLocal first compares it as text with the local host name, then resolves both names with
 * InetAddress and compares the addresses, giving false if a lookup fails. getLocalIds wraps the
 * local name in a new id.
 */
package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import lombok.SneakyThrows;

/**
 * Host Name ID (104)<br>
 * PHY_HOSTNAME=hostId <br>
 * hostId = hostname of the host in lowercase.<br>
 */
public final class HostnameId2 extends HostId {

	private String hostname;

	public HostnameId2() { 
		this("PHY_HOSTNAME=host.foo.com"); 
	}
	
	@SneakyThrows
	private HostnameId2(String str) {
		if (!str.startsWith("PHY_HOSTNAME=")) {
			throw new LicenseException(-504, 2068);
		}

		String s;

		// The first '=' is the one that ends the prefix, so "PHY_HOSTNAME=" alone leaves an empty
		// value and fails.
		if ( (s = str.substring(str.indexOf("=")+1)).length() <= 0) {
			throw new LicenseException(-503, 2069);
		}
		this.hostname = s.toLowerCase();
	}

	// Implementations of HostId abstract methods ////////////////////////////

	@Override
	public final HostId fromString(String str) {
		return new HostnameId2(str);
	}

	@Override
	public final boolean matchesLocal() {
		String myName = localHostname();
		// This is an exact match, and the stored name is lower case, so a local name with capitals
		// falls through to the address lookup.
		if (this.hostname.equals(myName)) {
			return true;
		}

		boolean result = false;
		try {
			InetAddress reqHost = InetAddress.getByName(this.hostname);
			InetAddress locHost = InetAddress.getByName(myName);
			result = reqHost.equals(locHost);
		} catch (UnknownHostException uex) {
			// computer with given hostname not found
			result = false;
		}

		return result;
	}

	@Override
	public final HostId[] getLocalIds() {
		try {
			return new HostId[] { new HostnameId2("PHY_HOSTNAME=" + localHostname()) };
		} catch (RuntimeException rex) {
			throw rex;
		} catch (Exception lex) { // a LicenseException, should never happen
			throw new RuntimeException(lex.getMessage());
		}
	}

	@Override
	public final String getPrefix() {
		return "PHY_HOSTNAME";
	}

	@Override
	public final int getIdCode() {
		return 104;
	}

	@Override
	public final Object getValue() {
		return hostname;
	}

	////////////////////////////////////////////////////////////////////////////

	private String localHostname() {
		return getLocalSystem().getHostName();
	}
}
