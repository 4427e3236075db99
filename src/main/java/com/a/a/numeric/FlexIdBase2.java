/*
 * Shared parsing and printing for flex identifiers whose text reads FLEXID=, then a subtype, a
 * dash and a value. parse checks the FLEXID= prefix, and setValue checks the subtype against
 * getSubtype and passes only the value on to StringIdBase. toString joins getPrefix(), a dash and
 * getValue().
 */
package com.a.a.numeric;

import com.license.client.LicenseException;

public abstract class FlexIdBase2 extends StringIdBase
{
	@Override
	protected final void parse(String str)
	{
		try
		{
			if (!str.startsWith("FLEXID="))
			{
				throw new LicenseException(-504, 2030);
			}
			else
			{
				// Tracing "FLEXID=9-ffffffff": parse passes "9-ffffffff", and setValue splits it
				// at the first dash, matches "9" and hands "ffffffff" to the base setValue.
				setValue(str.substring(str.indexOf("=") + 1));
				return;
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	abstract String getSubtype();

	@Override
	public final String getPrefix()
	{
		return "FLEXID=" + getSubtype();
	}

	@Override
	public String toString()
	{
		return getPrefix() + "-" + getValue();
	}

	@Override
	protected final void setValue(String str)
	{
		try
		{
			String prefix;
			int i;
			if ((i = str.indexOf("-")) < 0)
			{
				throw new LicenseException(-503, 2027);
			}

			prefix = str.substring(0, i);
			if (!prefix.equals(getSubtype()))
			{
				throw new LicenseException(-503, 2028);
			}
			else
			{
				super.setValue(str.substring(i + 1));
				return;
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	public FlexIdBase2(String str)
	{
		super(str);
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
