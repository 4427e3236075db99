package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import lombok.SneakyThrows;

/**
 * Internet ID (IP address)<br>
 * The following forms of Internet Ids are supported: <br>
 * <ol>
 * 	<li>IPv4: <str>PHY_INTERNET=&lt;host_addr&gt;</str>
 *      Example: PHY_INTERNET=1.2.3.4
 *  </li>
 *  <li>IPv4 with wildcard: <str>PHY_INTERNET=&lt;host_addr&gt;</str>
 *      Example: PHY_INTERNET=*.*.3.*
 *  </li>
 *  <li>IPv6: <str>PHY_INTERNET=&lt;host_addr&gt;</str>
 *      Example: PHY_INTERNET=::ffff:192.168.1.4
 *  </li>
 *  <li>IPv6: <str>PHY_INTERNET=&lt;host_addr&gt;</str>
 *      Example: PHY_INTERNET=1:2:3:4:5:6:7:8
 *  </li>
 *  <li>IPv6 with wildcard: <str>PHY_INTERNET=&lt;host_addr&gt;</str>
 *      Example: PHY_INTERNET=*:2:3:*:::
 *  </li>
 *</ol>
 */
public final class InternetId2 extends HostId {

	/**
	 * Object stores IP address same way as it comes
	 * from constructor. No conversions between 
	 * IPv4 and IPv6 are made.
	 * 32 IPv6 hex digits or 4 IPv4 segments;
	 * -1 stands for a wildcard.
	 *
	 * 128 bits: 1:2:3:4:5:6:7:8 - IPv6
	 * 32 bits: 1.2.3.4 - IPv4
	 * 
	 * @serial 
	 */
	private int[] address;

	public InternetId2() { 
		this("PHY_INTERNET=1.2.3.4"); 
	}
	
	@SneakyThrows
	private InternetId2(String str) {
		String s;

		// Is the string in the appropriate format
		if (!str.startsWith("PHY_INTERNET=")) {
			throw new LicenseException(-504, 2070);
		}

		// take the value after '='
		if ( (s = str.substring(str.indexOf("=")+1)).length() <= 0) {
			throw new LicenseException(-503, 2071);
		}

		if (s.indexOf(":") != -1) {
			// assume this is an IPv6 address if there are colons to be found
			this.address = parseIpv6(s);
		} else {
			this.address = parseIpv4(s);
		}
	}

	// Constructor ///////////////////////////////////////////////////////////
	/**
	 * Internal method to convert a given string address
	 * into an array of IPv4 address. -1 represents a 
	 * wild card character '*' from input string.
	 *
	 * @param str String that represents IPv4 address
	 * @return array that represents IPv4 address
	 * @exception LicenseException
	 */
	@SneakyThrows
	private static int[] parseIpv4(String str) {
		// StringTokenizer skips empty tokens, so "1..2.3.4" also counts four tokens.
		StringTokenizer stok = new StringTokenizer(str, ".");
		if (stok.countTokens() != 4) {
			throw new LicenseException(-503, 2072);
		}

		int[] address = new int[4];
		for (int i = 0; i < 4; i++) {
			String tmpStr;
			if ((tmpStr = stok.nextToken()).equals("*")) {
				address[i] = -1;
			} else {
				try {
					// A "-1" segment fails the range check, so -1 in the array only ever comes
					// from "*".
					address[i] = Integer.parseInt(tmpStr);
				} catch (NumberFormatException nfe) {
					throw new LicenseException(-503, 2073);
				}
				if (address[i] < 0 || address[i] > 255) {
					throw new LicenseException(-503, 2074);
				}
			}
		}

		return address;
	}

	/**
	 * Internal method to convert a given string address
	 * into an array of IPv6 address. -1 represents a 
	 * wild card character '*' from input string.
	 * An embedded IPv4 address is returned as an IPv4 array.
	 *
	 * @param str String that represents IPv6 address
	 * @return array that represents IPv6 address
	 * @exception LicenseException
	 */
	@SneakyThrows
	private static int[] parseIpv6(String str) {
		// Empty tokens are skipped, so "1::8" counts two tokens and "::1" only one, which this
		// check rejects.
		StringTokenizer stok = new StringTokenizer(str, ":"); 
		if (stok.countTokens() < 2 || stok.countTokens() > 8) {
			throw new LicenseException(-503, 2075);
		}

		// Check for an embedded ipv4 address
		if (str.indexOf('.') != -1) {

			// format check
			if (str.indexOf('*') != -1) {

				// wildcard not accepted in embedded IPv4 address
				throw new LicenseException(-503, 2076);
			}

			int index = str.lastIndexOf(':');
			String embedded = str.substring(index+1);
			return parseIpv4(embedded);
		}

		// continue with normal IPv6
		int[] address = new int[32];

		// check for appropriate collon numbers
		if (stok.countTokens() != 8) {
			if (str.indexOf("::") == -1) {
				throw new LicenseException(-503, 2077);
			}

			// count occurrences of ':'
			int count = 0;
			// For "1::8" two colons give a pad of six ":0" groups at the "::", making
			// "1:0:0:0:0:0:0::8"; the extra "0" makes "1:00:0:0:0:0:0::8", which splits into eight
			// groups.
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) == ':') {
					count++;
				}
			}

			// insert proper pad
			int pad = 8 - count;
			StringBuffer obuf = new StringBuffer();
			for (int i = 0; i < pad; i++) {
				obuf.append(":0");
			}

			// add the pad to the input string
			StringBuffer ibuf = new StringBuffer(str);
			ibuf.insert(str.indexOf("::"), obuf);

			// put a zero right after the first colon of the pad
			ibuf.insert(str.indexOf("::") + 1, "0");

			stok = new StringTokenizer(ibuf.toString(), ":");
		}

		// check for invalid IPv6 address length
		if (stok.countTokens() != 8) {
			throw new LicenseException(-503, 2078);
		}

		// convert to bits
		for (int i = 0; i < 8; i++) {
			String tmpStr;
			// "*" or "****" wildcards the whole group; a "*" inside a group, as in "12*4",
			// wildcards just that nibble.
			if ((tmpStr = stok.nextToken()).equals("*") || tmpStr.equals("****")) {
				address[4*i+0] = -1;
				address[4*i+1] = -1;
				address[4*i+2] = -1;
				address[4*i+3] = -1;
			} else {
				StringBuffer sbuf = new StringBuffer(tmpStr);
				// verify segment length
				if (tmpStr.length() > 4) {
					throw new LicenseException(-503, 2079);
				}

				// Short groups are left-padded, so "a" becomes "000a"; each of the four hex digits
				// then fills one element, 32 in all.
				for (; sbuf.length() < 4;) {
					// insert proper pad at the beginning
					sbuf = sbuf.insert(0, "0");
				}

				// convert to 4-bits
				for (int j = 0; j < 4; j++) {
					String tmp = sbuf.substring(j, j+1);
					if (tmp.equals("*")) {
						address[4*i+j] = -1;
					} else {
						int num;
						try {
							num = Integer.parseInt(tmp, 16);
						} catch (NumberFormatException nfe) {
							throw new LicenseException(-503, 2080);
						}
						if (num < 0 || num > 15) {
							throw new LicenseException(-503, 2081);
						}
						address[4*i+j] = num;
					}
				}
			}
		}

		// return the appropriate byte array
		return address;
	}

	// HostId abstract method implements /////////////////////////////////////

	@Override
	public final HostId fromString(String str) {
		return new InternetId2(str);
	}

	@Override
	public final boolean matchesLocal() {
		return matches(localAddress());
	}

	@Override
	public final HostId[] getLocalIds() {
		InternetId2 curHostId = localAddress();
		// localAddress returns null when the local host cannot be resolved, which gives null
		// alternatives and makes matchesLocal false.
		return curHostId != null ? new InternetId2[] {curHostId} : null;
	}

	private static InternetId2 localAddress() {
		InetAddress  addr  = null;
		InternetId2 ip = null;

		try {
			addr = InetAddress.getLocalHost();
		} catch (UnknownHostException uhex) {
			return null;
		}

		String localIpAddress = addr.getHostAddress();
		try {
			ip = new InternetId2("PHY_INTERNET=" + localIpAddress);
		} catch (RuntimeException rex) {
			throw rex;
		} catch (Exception lex) { // a LicenseException, should never happen
			throw new RuntimeException("unexpected FlexlmException in PhyInternetId.getLocalIp()");
		}

		return ip;
	}

	@Override
	public final String getPrefix() {
		return "PHY_INTERNET";
	}

	@Override
	public final int getIdCode() {
		return 105;
	}

	@Override
	public final boolean matches(HostId hostid) {
		if (hostid == null || !(hostid instanceof InternetId2)) {
			return false;
		}

		int[] thatObj = (int[])((InternetId2)hostid).address;

		// array lengths must be same (either IPv4 or IPv6)
		if (this.address.length != thatObj.length) {
			return false;
		}

		// check element-by-element match except ignore wildcards (-1)
		for (int i = 0; i < this.address.length; i++) {
			// A -1 on either side matches any value in that position, so "*.*.3.*" matches
			// 10.20.3.40. IPv4 and IPv6 arrays never match each other.
			if (this.address[i] != -1 && thatObj[i] != -1 && this.address[i] != thatObj[i]) {
				return false;
			}
		}

		return true;
	}

	@Override
	public final int compareValue(Object otherVal) {

		// ipv4/ipv6 array lengths are unequal
		int[] thatObj = (int[])otherVal;
		if (this.address.length != thatObj.length) {
			// IPv4 (4 elements) orders before IPv6 (32). For equal lengths, a wildcard (-1) orders
			// before 0.
			return this.address.length - thatObj.length;
		}

		// order by ip address segments
		for (int i = 0; i < this.address.length; i++) {
			if (this.address[i] != thatObj[i]) {
				return this.address[i] - thatObj[i];
			}
		}

		// address objects are equal
		return 0;
	}

	@Override
	public final Object getValue() {
		// Return the array of address bits
		return this.address;
	}

	/**
	 * IPv4 address formatted like this: aa.bb.cc.dd,
	 * IPv6 address formatted like this: aaaa:bbbb:cccc:dddd:eeee:ffff:gggg:hhhh
	 * 
	 * @return internet id as a string
	 */
	@Override
	public final String toString() {
		StringBuffer obuf = new StringBuffer();

		// determine unit type
		String unit = ".";
		// IPv6 prints every nibble, so "1:2:3:4:5:6:7:8" comes back as
		// "0001:0002:0003:0004:0005:0006:0007:0008" and "1::8" comes back as eight full groups.
		if (this.address.length == 32) {
			unit = ":";
		}

		// assemble the output buffer accordingly
		if (this.address.length == 4) {
			for (int i = 0; i < this.address.length; i++) {
				if (i != 0) {
					obuf.append(unit);
				}
				if (this.address[i] == -1) {
					obuf.append("*");
				} else {
					obuf.append(this.address[i]);
				}
			}
		} else {
			for (int i = 0; i < this.address.length; i++) {
				if (i != 0 && i%4 == 0) {
					obuf.append(unit);
				}
				if (this.address[i] == -1) {
					obuf.append("*");
				} else {
					obuf.append(Integer.toHexString(this.address[i]));
				}
			}
		}

		return "PHY_INTERNET=" + new String(obuf);
	}
}
