package com.zalmerix.ecc.a.d;

import java.io.ByteArrayOutputStream;

/*
 * Stands in for the crypto vendor's DER encoder: elements are written one after another, each as
 * tag, definite length and contents.
 */
public class e
{
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Writes one element with the given tag and contents.
     */
    public void a(int tag, byte[] contents)
    {
        out.write(tag);
        int len = contents.length;
        if (len < 128)
        {
            out.write(len);
        }
        else
        {
            int n = (39 - Integer.numberOfLeadingZeros(len)) / 8;
            out.write(0x80 | n);
            for (int k = n - 1; k >= 0; k--)
                out.write(len >>> (8 * k));
        }
        out.write(contents, 0, len);
    }

    /**
     * The elements written so far.
     */
    public byte[] a()
    {
        return out.toByteArray();
    }
}
