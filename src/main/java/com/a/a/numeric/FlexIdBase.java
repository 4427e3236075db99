package com.a.a.numeric;

import com.license.client.LicenseException;

import lombok.SneakyThrows;

/**
 * Base for ids written NAME=<subtype>-<value> (LMB_FLEXID=9-..., PHY_FLEXID=10-...). The name is
 * the one in the placeholder that the subclass's no-argument constructor passes; each subclass
 * supplies its subtype.
 */
public abstract class FlexIdBase extends StringIdBase {

	// Set by the first parse (the placeholder's), which runs before field initializers would.
	private String name;

	public FlexIdBase(String str) {
		super(str);
	}

	protected abstract String getSubtype();

	@Override
	@SneakyThrows
	protected final void parse(String str) {
		if (name == null) {
			name = str.substring(0, str.indexOf("="));
		}
		if (!str.startsWith(name + "=")) {
			throw new LicenseException(-504, 2030);
		}
		setValue(str.substring(str.indexOf("=") + 1));
	}

	// "9-ffffffff" stores "ffffffff" when the subtype is "9".
	@Override
	@SneakyThrows
	protected final void setValue(String str) {
		int i;
		if ((i = str.indexOf("-")) < 0) {
			throw new LicenseException(-503, 2027);
		}
		if (!str.substring(0, i).equals(getSubtype())) {
			throw new LicenseException(-503, 2028);
		}
		super.setValue(str.substring(i + 1));
	}

	@Override
	public final String getPrefix() {
		return name + "=" + getSubtype();
	}

	@Override
	public String toString() {
		return getPrefix() + "-" + getValue();
	}
}
