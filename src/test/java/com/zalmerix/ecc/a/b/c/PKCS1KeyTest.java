package com.zalmerix.ecc.a.b.c;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.ecc.a.d.q;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The PKCS #1 RSA private key d against the JDK's own encoding of the same key.
 */
class PKCS1KeyTest
{
    /**
     * The eight numbers of a PKCS #1 key, made from hashes: they form no usable key (n is no
     * product of p and q), so no private key exists here; the JDK encodes them all the same.
     */
    static final RSAPrivateCrtKey KEY;

    static
    {
        try
        {
            BigInteger[] v = new BigInteger[8];
            MessageDigest sha = MessageDigest.getInstance("SHA-512");
            for (int i = 0; i < v.length; i++)
            {
                byte[] h = sha.digest(("PKCS1KeyTest " + i).getBytes("UTF-8"));
                v[i] = new BigInteger(1, i == 0 ? Arrays.copyOf(h, 128) : h).setBit(i == 0 ? 1023 : 511);
            }
            KEY = (RSAPrivateCrtKey)KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(
                    v[0], BigInteger.valueOf(65537), v[2], v[3], v[4], v[5], v[6], v[7]));
        }
        catch (Exception ex)
        {
            throw new ExceptionInInitializerError(ex);
        }
    }

    static byte[] encode() throws Exception
    {
        return new d(KEY.getModulus(), KEY.getPublicExponent(), KEY.getPrivateExponent(), KEY.getPrimeP(),
                     KEY.getPrimeQ(), KEY.getPrimeExponentP(), KEY.getPrimeExponentQ(), KEY.getCrtCoefficient()).encode();
    }

    /** Encodes to the PKCS #1 DER inside the JDK's PKCS #8 form, which the JDK reads as the same key; decodes back. */
    @Test
    void encodesAndDecodesAsTheJdk() throws Exception
    {
        byte[] der = encode();
        byte[] pkcs8 = KEY.getEncoded();
        byte[] header = Arrays.copyOf(pkcs8, pkcs8.length - der.length);
        byte[] rebuilt = Arrays.copyOf(header, pkcs8.length);
        System.arraycopy(der, 0, rebuilt, header.length, der.length);
        assertEquals(KEY, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(rebuilt)));

        d key = new d();
        key.decode(der);
        assertEquals(Arrays.asList(KEY.getModulus(), KEY.getPublicExponent(), KEY.getPrivateExponent(), KEY.getPrimeP(),
                                   KEY.getPrimeQ(), KEY.getPrimeExponentP(), KEY.getPrimeExponentQ(), KEY.getCrtCoefficient()),
                     Arrays.asList(key.a(), key.b(), key.c(), key.d(), key.e(), key.f(), key.g(), key.h()));
        assertArrayEquals(der, key.encode());
    }

    @Test
    void otherVersionsAreRefused() throws Exception
    {
        byte[] der = encode();
        // 30 82 LL LL, then the version INTEGER 02 01 00.
        der[6] = 1;
        assertEquals("PKCS#1 - multi prime keys not supported", assertThrows(q.class, () -> new d().decode(der)).getMessage());
        der[6] = 2;
        assertEquals("PKCS#1: Bad encoding for PKCS1 private key (version!=0 && version!=1)",
                     assertThrows(q.class, () -> new d().decode(der)).getMessage());
        assertThrows(q.class, () -> new d().decode(Arrays.copyOf(der, 100)));
    }
}
