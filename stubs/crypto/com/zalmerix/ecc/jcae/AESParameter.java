package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.a.d.e;
import com.zalmerix.ecc.a.d.g;
import com.zalmerix.ecc.a.d.q;
import com.zalmerix.ecc.a.d.r;
import com.zalmerix.ecc.a.d.u;

import java.math.BigInteger;

/*
 * Stands in for the crypto vendor's ASN.1 form of AES parameters, one form per encoding style of
 * AESParamsSpi: EMPTY is NULL, IV_ONLY the IV as OCTET STRING, COMPLETE
 * SEQUENCE { iv OCTET STRING, numBits INTEGER }.
 */
public class AESParameter
{
    private byte[] iv;
    private int numBits;
    private int style;

    public AESParameter()
    {
        style = AESParamsSpi.EMPTY;
    }

    public AESParameter(byte[] iv)
    {
        this.iv = iv;
        style = AESParamsSpi.IV_ONLY;
    }

    public AESParameter(byte[] iv, int numBits)
    {
        this.iv = iv;
        this.numBits = numBits;
        style = AESParamsSpi.COMPLETE;
    }

    public byte[] encode() throws r
    {
        e out = new e();
        if (style == AESParamsSpi.EMPTY)
        {
            out.a(0x05, new byte[0]);
            return out.a();
        }
        if (iv == null)
            throw new r("AES parameters have no IV");
        if (style == AESParamsSpi.IV_ONLY)
        {
            out.a(0x04, iv);
            return out.a();
        }
        e seq = new e();
        seq.a(0x04, iv);
        new g(BigInteger.valueOf(numBits)).encode(seq);
        out.a(0x30, seq.a());
        return out.a();
    }

    public void decode(byte[] der) throws q
    {
        u in = new u(der);
        if (in.a() == 0x05)
        {
            in.a(0x05);
            style = AESParamsSpi.EMPTY;
        }
        else if (in.a() == 0x04)
        {
            iv = in.a(0x04);
            style = AESParamsSpi.IV_ONLY;
        }
        else
        {
            u seq = new u(in.a(0x30));
            iv = seq.a(0x04);
            g bits = new g();
            bits.decode(seq);
            numBits = bits.b().intValue();
            style = AESParamsSpi.COMPLETE;
        }
    }

    public int getEncodingStyle()
    {
        return style;
    }

    public byte[] getIV()
    {
        return iv;
    }

    public int getNumBits()
    {
        return numBits;
    }
}
