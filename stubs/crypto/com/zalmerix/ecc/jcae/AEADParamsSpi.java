package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.a.d.e;
import com.zalmerix.ecc.a.d.g;
import com.zalmerix.ecc.a.d.u;
import com.zalmerix.ecc.spec.GCMParameterSpec;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;
import javax.security.spec.CCMSTARParameterSpec;

/*
 * Stands in for the crypto vendor's AlgorithmParameters SPIs for AES-GCM (GCMParameterSpec) and
 * AES-CCM* (CCMSTARParameterSpec). The encoded form is RFC 5084's
 * SEQUENCE { nonce OCTET STRING, ICVlen INTEGER DEFAULT 12 } with the tag length in octets; the
 * associated data is not part of it.
 */
public class AEADParamsSpi extends AlgorithmParametersSpi
{
    private final boolean gcm;
    private byte[] nonce;
    private byte[] aad;
    private int tagBits;

    protected AEADParamsSpi(boolean gcm)
    {
        this.gcm = gcm;
    }

    public static final class GCM extends AEADParamsSpi
    {
        public GCM()
        {
            super(true);
        }
    }

    public static final class CCMSTAR extends AEADParamsSpi
    {
        public CCMSTAR()
        {
            super(false);
        }
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
    {
        if (gcm && paramSpec instanceof GCMParameterSpec)
        {
            GCMParameterSpec spec = (GCMParameterSpec)paramSpec;
            nonce = spec.getIV();
            aad = spec.getAAD();
            tagBits = spec.getTagLength();
        }
        else if (!gcm && paramSpec instanceof CCMSTARParameterSpec)
        {
            CCMSTARParameterSpec spec = (CCMSTARParameterSpec)paramSpec;
            nonce = spec.getNonce();
            aad = spec.getAssociatedData();
            tagBits = spec.getMacLength() * 8;
        }
        else
            throw new InvalidParameterSpecException("Invalid parameter spec");
    }

    protected void engineInit(byte[] params) throws IOException
    {
        u seq = new u(new u(params).a(0x30));
        nonce = seq.a(0x04);
        aad = null;
        tagBits = 12 * 8;
        if (seq.a() == 0x02)
        {
            g icvLen = new g();
            icvLen.decode(seq);
            tagBits = icvLen.b().intValue() * 8;
        }
    }

    protected void engineInit(byte[] params, String format) throws IOException
    {
        engineInit(params);
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException
    {
        if (gcm && paramSpec.isAssignableFrom(GCMParameterSpec.class))
            return new GCMParameterSpec(nonce, aad, tagBits);
        if (!gcm && paramSpec.isAssignableFrom(CCMSTARParameterSpec.class))
            return new CCMSTARParameterSpec(nonce, aad, tagBits / 8);
        if (paramSpec == IvParameterSpec.class)
            return new IvParameterSpec(nonce);
        throw new InvalidParameterSpecException("Invalid parameter spec class");
    }

    protected byte[] engineGetEncoded() throws IOException
    {
        e seq = new e();
        seq.a(0x04, nonce);
        new g(BigInteger.valueOf(tagBits / 8)).encode(seq);
        e out = new e();
        out.a(0x30, seq.a());
        return out.a();
    }

    protected byte[] engineGetEncoded(String format) throws IOException
    {
        return engineGetEncoded();
    }

    protected String engineToString()
    {
        return "nonce: " + Conversion.OS2Hex(nonce, 2) + "\ntag bits: " + tagBits;
    }
}
