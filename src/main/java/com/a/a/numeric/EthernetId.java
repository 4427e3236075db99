package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

import lombok.SneakyThrows;

/**
 * Ethernet address.
 * The physical ethernet address must be
 * specified as a 12-digit hexadecimal string without
 * any blanks or separators, for example: 0023544530A4.
 * @serial include
 */
public final class EthernetId extends HostId {
	/**
	 * MAC address
	 * @serial
	 */
	private String macString;
	private byte[] macBytes;

	public EthernetId() {
		// Dummy MAC address
		this("PHY_ETHER=000000000000");
	}

	/**
	 * Construct EthernetId from a string containing 6-bytes ethernet
	 * MAC formatted like this: PHY_ETHER=aabbccddeeff
	 * @param value
	 * @throws LicenseException
	 */
	@SneakyThrows
	private EthernetId(String value) {
		super();
		
		String s;
		// A null value or any other prefix is rejected here, before the value is looked at.
		if (value == null || !value.startsWith("PHY_ETHER=")) {
			// throw the license exception
			throw new LicenseException(-503, 2064);
		}

		// parse MAC string portion
		if ((s = value.substring(value.indexOf("=")+1).trim()).length() != 12) {
			// throw the license exception
			throw new LicenseException(-503, 2063);
		}
		// The value is trimmed before its length is checked, so exactly 12 characters are stored,
		// two per byte.
		this.macString = s;
		this.macBytes  = parseMac(this.macString);
	}

	// HostId implementation /////////////////////////////////////////////////

	@Override
	public final HostId fromString(String str) {
		return new EthernetId(str);
	}

	@Override
	public final boolean matchesLocal() {
		return false;
	}

	/**
	 * Return null
	 */
	@Override
	public final HostId[] getLocalIds() {
		return null;
	}

	@Override
	public final String getPrefix() {
		return "PHY_ETHER";
	}

	@Override
	public final int getIdCode() {
		return 103;
	}

	@Override
	public final String toString() {
		return "PHY_ETHER=" + this.macString;
	}

	/**
	 * @return the MAC address bytes
	 */
	@Override
	public final Object getValue() {
		// This returns the internal array itself, the same one compareValue reads.
		return macBytes;
	}

	/**
	 * Internal helper method for to parse out the MAC address into bytes.
	 * @param macStr  Mac address written as a 12-character hexadecimal string
	 * @return parsed MAC address
	 */
	private static byte[] parseMac(String macStr) {

		byte[] x = new byte[6];
		for (int i = 0; i < 6; i++) {
			String hexByteStr = macStr.substring(i*2, i*2+2);
			// A non-hex pair makes parseInt throw NumberFormatException, which is not turned into
			// a LicenseException. "ff" parses to 255 and is stored as the byte -1.
			int val = Integer.parseInt(hexByteStr, 16);
			x[i] = (byte)val;
		}

		return x;
	}

	@Override
	protected final int compareValue(Object otherVal) {
		byte[] thisObj = (byte[])this.macBytes;
		byte[] thatObj = (byte[])otherVal;
		for (int i = 0; i < 6; i++) {
			if (thisObj[i] != thatObj[i]) {
				// Bytes are signed, so each is masked to 0..255 first; without the mask 0xff (-1)
				// would order before 0x01.
				return ((int)thisObj[i]&0xff) - ((int)thatObj[i]&0xff);
			}
		}

		// address objects are equal
		return 0;
	}
}
