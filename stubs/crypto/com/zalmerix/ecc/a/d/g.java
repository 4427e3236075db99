package com.zalmerix.ecc.a.d;

import java.math.BigInteger;

/*
 * Stands in for the crypto vendor's ASN.1 INTEGER.
 */
public class g
{
    /**
     * Zero, the value of a PKCS #1 version field.
     */
    public static final BigInteger a = BigInteger.ZERO;

    private BigInteger value;

    /**
     * An INTEGER without a value yet, to be filled by decode.
     */
    public g()
    {
    }

    public g(BigInteger value)
    {
        this.value = value;
    }

    public BigInteger b()
    {
        return value;
    }

    public void decode(u decoder) throws q
    {
        byte[] contents = decoder.a(0x02);
        if (contents.length == 0)
            throw new q("empty INTEGER");
        value = new BigInteger(contents);
    }

    public void encode(e encoder) throws r
    {
        if (value == null)
            throw new r("INTEGER has no value");
        encoder.a(0x02, value.toByteArray());
    }
}
