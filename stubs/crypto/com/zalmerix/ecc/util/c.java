package com.zalmerix.ecc.util;

/*
 * Stands in for the crypto vendor's array helpers.
 */
public final class c
{
    private c()
    {
    }

    /**
     * A copy of the array, or null for null.
     */
    public static byte[] a(byte[] in)
    {
        return in == null ? null : (byte[])in.clone();
    }
}
