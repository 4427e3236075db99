package com.a.a.numeric;

import com.license.client.LicenseException;

import lombok.SneakyThrows;

/**
 * TPM host id, formatted as four dash-separated groups of five characters.
 */
public final class TpmId extends StringIdBase {
	public TpmId() { 
		this("TPM_ID1=xxxxx-xxxxx-xxxxx-xxxxx"); 
	}
	private TpmId(String str) {
		super(str);
	}

	// The check runs in parse, which fromString calls as well as the constructor.
	@Override
	@SneakyThrows
	protected final void parse(String str) {
		super.parse(str);

		// Need to check the value
		String v = str.substring(str.indexOf("=")+1);
		
		boolean ok = true;

		// split drops trailing empty strings, so a trailing dash still gives four parts; the total
		// length check below catches that case.
		String[] parts = v.split("-");
		if (parts.length != 4) {
			ok = false;
		} else {
			for (String part : parts) {
				if (part.trim().length() != 5) {
					ok = false;
				}
			}
		}
		
		// 23 is four groups of five plus three dashes. Because each part is trimmed, a group with
		// a space, such as " abcd", is only four characters long and fails.
		if ((v.length() != 23 || !v.contains("-")) || !ok) {
			throw new LicenseException(-503, 2131);
		}
	}

	@Override
	public final String getPrefix() { 
		return "TPM_ID1";
	}

	@Override
	public final int getIdCode() { 
		return 301; 
	}

	@Override
	public final int getTypeCode() { 
		return -1430585220; 
	}
}
