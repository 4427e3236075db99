package com.zalmerix.ecc.jcae;

import java.security.SecureRandom;

/*
 * Stands in for the crypto vendor's random number generator: a() gives the provider's shared
 * source of random bytes, used when a caller supplies none.
 */
public final class RNGSpi
{
    private static SecureRandom random;

    private RNGSpi()
    {
    }

    public static synchronized SecureRandom a()
    {
        if (random == null)
            random = new SecureRandom();
        return random;
    }
}
