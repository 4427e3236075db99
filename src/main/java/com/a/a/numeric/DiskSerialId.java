package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

import lombok.SneakyThrows;

/**
 * Disk serial number id.
 */
public final class DiskSerialId extends HostId {
	
	/**
	 * Disk serial number.
	 * Value must be between 1 and 2^32 - 1
	 * @serial
	 */
	private long serialNumber;

	/**
	 * Default constructor
	 */
	public DiskSerialId() { 
		// The placeholder's value lies inside the accepted range, so the no-arg constructor, which
		// fromString relies on, never throws.
		this("PHY_DISK_SERIAL_NUM=fffffff"); 
	}

	/**
	 * Create DiskSerialId from a String formatted as: <str>PHY_DISK_SERIAL_NUM=[0-9a-f]</str>
	 * or <str>PHY_VSN=[0-9a-f]</str>
	 * @param objStr  String with PHY_DISK_SERIAL_NUM of the dataset
	 * @throws LicenseException if string is in invalid format
	 */
	@SneakyThrows
	private DiskSerialId(String objStr) {
		super();

		// A null string, a missing prefix or an empty right-hand side leaves serialNumber at 0,
		// which the range check below rejects. PHY_VSN= is read the same way, but toString always
		// writes PHY_DISK_SERIAL_NUM=.
		String s;

		// Parse a string
		if (     objStr != null 
		    && ((s = objStr.trim()).startsWith("PHY_DISK_SERIAL_NUM=") || s.startsWith("PHY_VSN="))) {

			// take the right-hand side of the string
			if ( (s = s.substring(s.indexOf("=")+1)).length() > 0 ) {
				try {
					// Plain hex without a prefix: "ffffffff" gives 4294967295, the largest
					// accepted, while "100000000" parses but fails the range check.
					serialNumber = Long.parseLong(s, 16);
				} catch (NumberFormatException e) {
					// throw the license exception
					throw new LicenseException(-503, 2061);
				}
			}

		}

		// Check, if the serial number is in the correct range
		if ( serialNumber <= 0 || serialNumber >= 0x100000000L ) {
			throw new LicenseException(-503, 2062);
		}
	}

	// HostId implementation /////////////////////////////////////////////////

	@Override
	public final HostId fromString(String str) {
		return new DiskSerialId(str);
	}

	@Override
	public final boolean matchesLocal() {
		return false;
	}

	@Override
	public final HostId[] getLocalIds() {
		return null;
	}

	@Override
	public final String getPrefix() {
		return "PHY_DISK_SERIAL_NUM";
	}

	@Override
	public final int getIdCode() {
		return 101;
	}

	@Override
	public final String toString() {
		return "PHY_DISK_SERIAL_NUM=" + Long.toString(this.serialNumber, 16);
	}

	@Override
	protected final int compareValue(Object otherVal) {
		return ((Integer)this.getValue()).compareTo((Integer)otherVal);
	}

	@Override
	public final Object getValue() {
		// The cast keeps the low 32 bits, so serials from 0x80000000 up become negative, e.g.
		// 0xffffffff gives -1, and compareValue orders them before smaller serials.
		return new Integer( (int)serialNumber );
	}
}
