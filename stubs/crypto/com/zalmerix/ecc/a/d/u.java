package com.zalmerix.ecc.a.d;

import java.util.Arrays;

/*
 * Stands in for the crypto vendor's DER decoder: reads the elements of a byte array in turn.
 */
public class u
{
    private final byte[] buf;
    private int pos;

    public u(byte[] der)
    {
        buf = der;
    }

    /**
     * The tag of the next element, or -1 at the end.
     */
    public int a()
    {
        return pos < buf.length ? buf[pos] & 0xff : -1;
    }

    /**
     * Reads the next element, which must carry the given tag, and returns its contents.
     */
    public byte[] a(int tag) throws q
    {
        if (a() != tag)
            throw new q("expected tag " + tag + " at offset " + pos + ", found " + a());
        pos++;
        int len = pos < buf.length ? buf[pos++] & 0xff : -1;
        if (len > 128 && len < 133)
        {
            int n = len & 0x7f;
            len = 0;
            while (n-- > 0 && pos < buf.length)
                len = (len << 8) | (buf[pos++] & 0xff);
        }
        else if (len >= 128)
        {
            len = -1;
        }
        if (len < 0 || len > buf.length - pos)
            throw new q("bad length at offset " + pos);
        pos += len;
        return Arrays.copyOfRange(buf, pos - len, pos);
    }
}
