package com.zalmerix.ecc.a.d;

import java.io.IOException;

/*
 * Stands in for the crypto vendor's ASN.1 encoding exception: a value that cannot be encoded.
 */
public class r extends IOException
{
    public r(String message)
    {
        super(message);
    }
}
