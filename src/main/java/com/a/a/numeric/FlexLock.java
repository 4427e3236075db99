/*
 * Stateless identifier whose only accepted text is FLEXLOCK, in any letter case. Every instance
 * matches any other FlexLock and compares equal in value; it never matches the local machine and
 * lists no local ids.
 */
package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

public final class FlexLock extends HostId
{
	@Override
	public final boolean matchesLocal()
	{
		return false;
	}

	@Override
	public final boolean matches(HostId obj)
	{
		// It carries no value, so any FlexLock matches any other, and no other kind of identifier
		// matches.
		return obj instanceof FlexLock;
	}

	@Override
	public final String toString()
	{
		return "FLEXLOCK";
	}

	@Override
	public final String getPrefix()
	{
		return null;
	}

	@Override
	public final int getIdCode()
	{
		return 22;
	}

	@Override
	public final int getTypeCode()
	{
		return 478965537;
	}

	@Override
	protected final int compareValue(Object obj)
	{
		return 0;
	}

	@Override
	public final Object getValue()
	{
		return null;
	}

	@Override
	public final HostId[] getLocalIds()
	{
		return null;
	}

	@Override
	public final HostId fromString(String str)
	{
		return new FlexLock(str);
	}

	public FlexLock()
	{
		this("FLEXLOCK");
	}

	private FlexLock(String str)
	{
		try
		{
			// Any string other than FLEXLOCK fails with a LicenseException. A null string fails
			// with NullPointerException, which is rethrown unchanged.
			if (!str.equalsIgnoreCase("FLEXLOCK"))
			{
				throw new LicenseException(-504, 2025);
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
