package com.a.a.numeric;

import com.license.client.LicenseException;

import lombok.SneakyThrows;

/**
 * Base class for hostids that are just strings
 */
public abstract class StringIdBase extends com.license.client.HostId {

	/**
	 * Host id string
	 */
	private String value;

	/**
	 * parse runs from the constructor, so subclass overrides of parse, setValue and getPrefix run
	 * before the subclass's own fields are set; they may rely only on constants.
	 */
	public StringIdBase(String str) {
		this.parse(str);
	}

	@SneakyThrows
	protected void parse(String str) {

		// The value starts after the first '=', which is the one ending the name because the
		// prefix was just checked.
		String x = this.getPrefix();

		// Check
		if ( !str.startsWith(x+"=")) {
			throw new LicenseException(-504, 2014);
		}

		// For this class, the host id can be anything - just verify the string 
		// is valid and parse out the value
		this.setValue(str.substring(str.indexOf("=")+1));
	}

	@SneakyThrows
	protected void setValue(String val) {
		// An empty value is rejected, so "NAME=" fails.
		if (val == null || val.length() <= 0) {
			throw new LicenseException(-503, 2015);
		}
		this.value = val;
	}

	// Methods that HostId wants us to implement
	@Override
	public final com.license.client.HostId fromString(String str) {
		StringIdBase hostId = null;
		try {
			// newInstance needs the public no-arg constructor, which parses a placeholder;
			// parse(str) then overwrites that value.
			hostId = (StringIdBase)(this.getClass().newInstance());
			hostId.parse(str);
		} catch (java.lang.InstantiationException ie) {
			throw new RuntimeException(ie.getClass().getName() + ": " + ie.getMessage());
		} catch (java.lang.IllegalAccessException ie) {
			throw new RuntimeException(ie.getClass().getName() + ": " + ie.getMessage());
		}

		return hostId;
	}

	@Override
	public final boolean matchesLocal() {

		// Get alternatives type
		com.license.client.HostId[] alt = null;
		// getLocalIds below always returns null and is final, so matchesLocal always returns
		// false for string ids.
		if ( (alt = this.getLocalIds()) == null) {
			return false;
		}

		// Loop through the list of alternative hostids and return match on the first
		for (int i = 0; i < alt.length; i++) {
			if (this.matches(alt[i])) {
				return true;
			}
		}

		return false;
	}

	@Override
	public final com.license.client.HostId[] getLocalIds() {
		// no local alternative is available for plain string ids
		com.license.client.HostId alt = null;
		if (alt == null) {
			return null;
		}
		return new com.license.client.HostId[] {alt};
	}

	@Override
	public Object getValue() {
		return this.value;
	}
}
