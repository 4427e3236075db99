/*
 * Holds a six-byte hardware address parsed from exactly twelve hex characters, keeping both the
 * trimmed text and its bytes. toString returns the text as written, while comparison works on the
 * bytes; this identifier never reports a local match and lists no local ids.
 */
package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

public final class EthernetId2 extends HostId
{
	private byte addr[];
	private String addrStr;

	@Override
	public final HostId fromString(String str)
	{
		return new EthernetId2(str);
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

	@Override
	public final String getPrefix()
	{
		return null;
	}

	@Override
	public final int getIdCode()
	{
		return 2;
	}

	@Override
	public final int getTypeCode()
	{
		return 0;
	}

	@Override
	public final String toString()
	{
		return addrStr;
	}

	@Override
	public final Object getValue()
	{
		return addr;
	}

	public EthernetId2()
	{
		this("000000000000");
	}

	private EthernetId2(String str)
	{
		try
		{
			if (str == null)
			{
				throw new LicenseException(-503, 2012);
			}
			else
			{
				String trimmed;
				// Surrounding whitespace is dropped first, so " 0A1B2C3D4E5F " is accepted. A
				// non-hex pair makes Integer.parseInt throw NumberFormatException, which the catch
				// rethrows unchanged.
				if ((trimmed = str.trim()).length() == 12)
				{
					addrStr = trimmed;
					byte bytes[] = new byte[6];
					String hex = addrStr;
					for (int i = 0; i < 6; i++)
					{
						// Pair i sits at offsets 2i and 2i+1, so for "0A1B2C3D4E5F", i = 1 reads
						// "1B" and gives byte 0x1B.
						bytes[i] = (byte) Integer.parseInt(hex.substring(i << 1, (i << 1) + 2), 16);
					}

					addr = bytes;
					return;
				}
				else
				{
					throw new LicenseException(-503, 2011);
				}
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	@Override
	protected final int compareValue(Object obj)
	{
		byte own[] = (byte[]) addr;
		byte other[] = (byte[]) obj;
		for (int i = 0; i < 6; i++)
		{
			if (own[i] != other[i])
			{
				// Bytes are compared unsigned: 0x80 against 0x7F gives 128 - 127 = 1.
				return (own[i] & 0xff) - (other[i] & 0xff);
			}
		}

		return 0;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
