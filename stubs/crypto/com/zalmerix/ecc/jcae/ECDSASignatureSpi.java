package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.ECDSA;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.util.Arrays;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;

/*
 * Stands in for the crypto vendor's Signature "ECDSA": ECDSA with SHA-1 (SEC 1), verification only.
 * The signature is r and s as raw octets, each as long as the group order, when SystemConfig's
 * format is RAW, else their DER sequence. ECDSA's per-thread old hash truncation is honoured.
 */
public final class ECDSASignatureSpi extends SignatureSpi
{
    private final Digest digest = new SHA1Digest();
    private ECDSAPublicKey key;

    public ECDSASignatureSpi()
    {
    }

    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException
    {
        // A key of another factory is read again from its X.509 form.
        key = (ECDSAPublicKey)new ECDSAKeyFactorySpi().engineTranslateKey(publicKey);
        digest.reset();
    }

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException
    {
        throw new InvalidKeyException("no signing: this provider only verifies");
    }

    protected void engineUpdate(byte b)
    {
        digest.update(b);
    }

    protected void engineUpdate(byte[] b, int off, int len)
    {
        digest.update(b, off, len);
    }

    protected byte[] engineSign() throws SignatureException
    {
        throw new SignatureException("no signing: this provider only verifies");
    }

    protected boolean engineVerify(byte[] sigBytes) throws SignatureException
    {
        if (key == null)
        {
            throw new SignatureException("not initialised for verification");
        }
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);

        ECDomainParameters params = key.params;
        BigInteger n = params.getN();
        int len = (n.bitLength() + 7) / 8;
        BigInteger r;
        BigInteger s;
        if (SystemConfig.getConfig().getFormat() == SystemConfig.RAW)
        {
            if (sigBytes.length != 2 * len)
            {
                throw new SignatureException("a raw signature has " + 2 * len + " octets, not " + sigBytes.length);
            }
            r = new BigInteger(1, Arrays.copyOfRange(sigBytes, 0, len));
            s = new BigInteger(1, Arrays.copyOfRange(sigBytes, len, 2 * len));
        }
        else
        {
            try
            {
                BigInteger[] rs = StandardDSAEncoding.INSTANCE.decode(n, sigBytes);
                r = rs[0];
                s = rs[1];
            }
            catch (IOException e)
            {
                throw new SignatureException(e.getMessage());
            }
        }
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0)
        {
            return false;
        }

        // The hash as an integer, cut to the order's length: in whole octets (old) or in bits.
        BigInteger e;
        if (ECDSA.getThreadOldHashTruncate())
        {
            e = new BigInteger(1, Arrays.copyOf(hash, Math.min(hash.length, len)));
        }
        else
        {
            e = new BigInteger(1, hash).shiftRight(Math.max(0, hash.length * 8 - n.bitLength()));
        }

        // R = (e/s)G + (r/s)Q must have x congruent to r mod n.
        BigInteger w = s.modInverse(n);
        ECPoint p = ECAlgorithms.sumOfTwoMultiplies(params.getG(), e.multiply(w).mod(n), key.q, r.multiply(w).mod(n)).normalize();
        return !p.isInfinity() && p.getAffineXCoord().toBigInteger().mod(n).equals(r);
    }

    protected void engineSetParameter(String param, Object value) throws InvalidParameterException
    {
        throw new InvalidParameterException("no parameters: " + param);
    }

    protected Object engineGetParameter(String param) throws InvalidParameterException
    {
        throw new InvalidParameterException("no parameters: " + param);
    }
}
