package com.zalmerix.ecc.scheme;

/*
 * Stands in for the crypto vendor's ECDSA scheme settings. The one setting the library uses is the
 * per-thread choice of the old hash truncation: a hash longer than the group order is cut to the
 * order's length in whole octets, instead of to its length in bits as SEC 1 asks.
 */
public final class ECDSA
{
    private static final ThreadLocal oldHashTruncate = new ThreadLocal();

    private ECDSA()
    {
    }

    public static void setThreadOldHashTruncate(boolean truncate)
    {
        oldHashTruncate.set(Boolean.valueOf(truncate));
    }

    public static boolean getThreadOldHashTruncate()
    {
        return Boolean.TRUE.equals(oldHashTruncate.get());
    }
}
