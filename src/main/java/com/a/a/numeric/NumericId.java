package com.a.a.numeric;

import com.license.client.LicenseException;

import lombok.SneakyThrows;

/**
 * Numeric host id (ID=)<br>
 * Digits may be grouped with dashes.
 * 
 */
public final class NumericId extends RadixNumber {
	/**
	 * Id as given, dashes included.
	 * Its numeric value must be between 0 and 2^32 - 1
	 * @serial
	 */
	private String rawId;

	public NumericId() {
		this("ID=123-456");
	}

	private NumericId(String str) {
		super(str);
	}

	@Override
	@SneakyThrows
	protected final void setValue(String val) {
		// Strip out dashes; anything else must be a digit [0-9]
		this.rawId = val;
		// "123-456" becomes 123456. Dashes may appear anywhere, and rawId keeps them for toString.
		StringBuffer nval = new StringBuffer();
		for (int i = 0; i < val.length(); i++) {
			char c;
			if ((c = val.charAt(i)) != '-') {
				if (!Character.isDigit(c)) {
					throw new LicenseException(-503, 2020);
				}
				nval.append(c);
			}
		}

		// Convert to a long
		try {
			// An all-dash value leaves an empty string, and more than 19 digits overflow a long;
			// both fail here.
			this.value = Long.parseLong(nval.toString());
		} catch (NumberFormatException e) {
			throw new LicenseException(-503, 2041);
		}

		// Check, if the serial number is in the correct range
		if ( value < 0 || value >= 0x100000000L ) {
			// The accepted range is 0 through 4294967295 (0xFFFFFFFF).
			throw new LicenseException(-503, 2042);
		}
	}

	@Override
	public final String getPrefix() { return "ID"; }
	@Override
	public final int getIdCode() { return 18; }
	@Override
	public final int getTypeCode() { return 1551586460; }
	@Override
	protected final int getRadix() { return 10; }

	@Override
	public final String toString() {
		return "ID=" + this.rawId;
	}
}
