/*
 * Holds a six-byte hardware address given as HPV_ETHER= followed by twelve hex characters. The
 * constructor keeps the trimmed text for toString and the decoded bytes for getValue and
 * compareValue. It never reports a local match and lists no local ids.
 */
package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseException;

public final class HpvEtherId extends HostId
{
	private String etherText;

	private byte[] etherBytes;

	@Override
	public final int getIdCode()
	{
		return 141;
	}

	@Override
	public final String toString()
	{
		return new StringBuilder("HPV_ETHER=").append(this.etherText)
				.toString();
	}

	private static byte[] toBytes(String str)
	{

		byte bytes[] = new byte[6];
		for (int i = 0; i < 6; i++)
		{
			// Reads only the first twelve characters, which the constructor guarantees. Pair i
			// comes from offsets 2i and 2i+1, so "00AABBCCDDEE" gives bytes 0x00, 0xAA, 0xBB and
			// so on.
			bytes[i] = (byte) Integer.parseInt(str.substring(i << 1, (i << 1) + 2), 16);
		}

		return bytes;
	}

	@Override
	public final String getPrefix()
	{
		return "HPV_ETHER";
	}

	@Override
	public final Object getValue()
	{
		return etherBytes;
	}

	@Override
	protected final int compareValue(Object obj)
	{
		byte own[] = (byte[]) this.etherBytes;
		byte other[] = (byte[]) obj;
		for (int i = 0; i < 6; i++)
		{
			if (own[i] != other[i])
			{
				// Bytes compare unsigned, so 0xAA ranks above 0x0A: 170 - 10 = 160.
				return (own[i] & 0xff) - (other[i] & 0xff);
			}
		}

		return 0;
	}

	@Override
	public final HostId fromString(String str)
	{
		return new HpvEtherId(str);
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

	public HpvEtherId()
	{
		this("HPV_ETHER=000000000000");
	}

	private HpvEtherId(String str)
	{
		try
		{
			if (str == null || !str.startsWith("HPV_ETHER="))
			{
				throw new LicenseException(-503, 2046);
			}
			String hex;
			// Only the text after the first '=' is trimmed and length-checked. A non-hex pair
			// throws NumberFormatException from toBytes, which is rethrown unchanged.
			if ((hex = str.substring(str.indexOf("=") + 1).trim()).length() == 12)
			{
				etherText = hex;
				etherBytes = toBytes(etherText);
				return;
			}
			throw new LicenseException(-503, 2045);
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
