package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

import lombok.SneakyThrows;

/*
 * PhyUser 0x6a
 */
public final class LoginUserId extends HostId {
	/**
	 * User name of the current Login user.
	 */
	private String userName;
	public LoginUserId() { 
		this("PHY_USER=xxxx"); 
	}
	
	/**
	 * Creates a login user id from a PHY_USER=... string
	 * @param value
	 * @throws LicenseException
	 */
	@SneakyThrows
	private LoginUserId(String value) {
		super();

		String s;
		// A null value throws NullPointerException here. Everything after the first '=' is kept as
		// given, case included.
		if (!value.startsWith("PHY_USER=")) {
			throw new LicenseException(-504, 2082);
		}

		if ( (s = value.substring(value.indexOf("=")+1)).length() <= 0) {
			throw new LicenseException(-503, 2083);
		}
		this.userName = s;
	}

	// Implementations of HostId abstract methods ////////////////////////////

	@Override
	public final HostId fromString(String str) {
		return new LoginUserId(str);
	}

	@Override
	public final boolean matchesLocal() {
		// Case is ignored, so "PHY_USER=Admin" matches a local user "admin".
		return this.userName.equalsIgnoreCase(localUser());
	}

	@Override
	public final HostId[] getLocalIds() {
		try {
				// An empty local user name makes the constructor throw; a non-runtime exception is
				// rethrown as a RuntimeException with the same message.
				return new HostId[] {
						// use the local username for an insecure alternate
						// PHY_USER=<username>
						new LoginUserId("PHY_USER=" + localUser())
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
		return "PHY_USER";
	}

	@Override
	public final int getIdCode() {
		return 106;
	}

	/**
	 * Gets the user name of the local process
	 * @return login name for the user running the current process
	 */
	private String localUser() {
		return getLocalSystem().getUserName();
	}
}
