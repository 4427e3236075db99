package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

import lombok.SneakyThrows;

/**
 * User name host id (USER=)<br>
 * 
 */
public final class UserNameId extends HostId {
	/**
	 * User name of the current user.
	 */
	private String userName;

	public UserNameId() { 
		this("USER=xxxx"); 
	}

	@SneakyThrows
	private UserNameId(String str) {
		super();

		String s;
		// Check
		if ( !str.startsWith("USER=")) {
			throw new LicenseException(-504, 2031);
		}

		// take the value after '='
		if ( (s = str.substring(str.indexOf("=")+1)).length() <= 0) {
			throw new LicenseException(-503, 2032);
		}
		this.userName = s;
	}

	// Implementations of HostId abstract methods ////////////////////////////

	@Override
	public final HostId fromString(String str) {
		return new UserNameId(str);
	}

	@Override
	public final boolean matchesLocal() {
		// Case is ignored, so "USER=Admin" matches a local user "admin".
		return this.userName.equalsIgnoreCase(localUser());
	}

	@Override
	public final HostId[] getLocalIds() {
		try {
			// An empty local user name makes the constructor throw; a non-runtime exception is
			// rethrown as a RuntimeException with the same message.
			return new HostId[] {
					// use the local username for an insecure alternate
					// USER=<username>
					new UserNameId("USER=" + localUser())
			};
		} catch (RuntimeException rex) {
			throw rex;
		} catch (Exception lex) {
			// a LicenseException, should never happen
			throw new RuntimeException(lex.getMessage());
		}
	}

	@Override
	public final Object getValue() {
		return userName;
	}

	@Override
	public final String getPrefix() {
		return "USER";
	}

	@Override
	public final int getIdCode() {
		return 4;
	}

	@Override
	public final int getTypeCode() {
		return -1172994910;
	}

	/**
	 * Gets the user name of the local process
	 * @return login name for the user running the current process
	 */
	private String localUser() {
		return getLocalSystem().getUserName();
	}
}
