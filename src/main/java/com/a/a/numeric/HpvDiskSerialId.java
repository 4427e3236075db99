/*
 * Holds a disk serial number read as hex from text with either the HPV_DISK_SERIAL_NUM= or the
 * HPV_VSN= prefix. The constructor parses and range-checks it, and toString always prints the
 * HPV_DISK_SERIAL_NUM= form in lower-case hex. getValue hands compareValue the number narrowed to
 * an int.
 */
package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

public final class HpvDiskSerialId extends HostId
{
	private long serialNumber;

	@Override
	public final String toString()
	{
		return new StringBuilder("HPV_DISK_SERIAL_NUM=")
				.append(Long.toString(this.serialNumber, 16)).toString();
	}

	@Override
	public final int getIdCode()
	{
		return 145;
	}

	@Override
	protected final int compareValue(Object obj)
	{
		int other = ((Integer) obj).intValue();
		int own;
		if ((own = ((Integer) getValue()).intValue()) < other)
		{
			return -1;
		}
		if (own > other)
		{
			return 1;
		}
		return 0;
	}

	@Override
	public final String getPrefix()
	{
		return "HPV_DISK_SERIAL_NUM";
	}

	@Override
	public final Object getValue()
	{
		// The cast keeps the low 32 bits, so a serial such as 0x80000000 becomes Integer.MIN_VALUE
		// here.
		return new Integer((int) serialNumber);
	}

	@Override
	public final HostId fromString(String str)
	{
		return new HpvDiskSerialId(str);
	}

	@Override
	public final boolean matchesLocal()
	{
		return false;
	}

	@Override
	public final HostId[] getLocalIds()
	{
		return null;
	}

	public HpvDiskSerialId()
	{
		this("HPV_DISK_SERIAL_NUM=fffffff");
	}

	private HpvDiskSerialId(String str)
	{
		try
		{
			// Whitespace is trimmed before the prefix test. For example, "HPV_VSN=1A2B" yields
			// 0x1A2B and prints as HPV_DISK_SERIAL_NUM=1a2b.
			if (str != null && ((str = str.trim()).startsWith("HPV_DISK_SERIAL_NUM=")
					|| str.startsWith("HPV_VSN=")))
			{
				String digits = str.substring(str.indexOf("=") + 1);
				if (digits.length() > 0)
				{
					try
					{
						serialNumber = Long.parseLong(digits, 16);
					}
					catch (NumberFormatException numberformatexception)
					{
						throw new LicenseException(-503, 2043);
					}
				}
			}
			// This also catches a missing prefix or an empty digit string, since the field then
			// keeps its default of 0; only 1 through 0xFFFFFFFF pass.
			if (serialNumber <= 0L || serialNumber >= 0x100000000L)
			{
				throw new LicenseException(-503, 2044);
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
