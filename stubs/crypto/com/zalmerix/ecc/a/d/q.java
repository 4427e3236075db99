package com.zalmerix.ecc.a.d;

import java.io.IOException;

/*
 * Stands in for the crypto vendor's ASN.1 parsing exception: DER input that does not hold what
 * the decoder expects.
 */
public class q extends IOException
{
    public q(String message)
    {
        super(message);
    }
}
