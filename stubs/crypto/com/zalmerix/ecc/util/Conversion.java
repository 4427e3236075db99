package com.zalmerix.ecc.util;

/*
 * Stands in for the crypto vendor's conversions between octet strings and hex text.
 */
public final class Conversion
{
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private Conversion()
    {
    }

    /**
     * Octets of a hex string, big-endian; an odd count of digits reads as if led by a zero.
     */
    public static byte[] HexString2OS(String hex)
    {
        if ((hex.length() & 1) != 0)
        {
            hex = "0" + hex;
        }
        byte[] os = new byte[hex.length() / 2];
        for (int i = 0; i < os.length; i++)
        {
            os[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return os;
    }

    /**
     * Hex text of an octet string, a space after every group of octets (none when group <= 0).
     */
    public static String OS2Hex(byte[] os, int group)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; os != null && i < os.length; i++)
        {
            if (group > 0 && i > 0 && i % group == 0)
            {
                sb.append(' ');
            }
            sb.append(DIGITS[(os[i] >> 4) & 15]).append(DIGITS[os[i] & 15]);
        }
        return sb.toString();
    }
}
