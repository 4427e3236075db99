package com.zalmerix.ecc.a.b.c;

import com.zalmerix.ecc.a.d.e;
import com.zalmerix.ecc.a.d.g;
import com.zalmerix.ecc.a.d.l;
import com.zalmerix.ecc.a.d.q;
import com.zalmerix.ecc.a.d.r;
import com.zalmerix.ecc.a.d.u;

import java.math.BigInteger;

/**
 * Represents a PKCS #1 RSA private key.
 */

public class d extends l {

    /**
     * The version, followed by the key components in PKCS #1 order.
     */
    g a = new g(g.a);


    /**
     * Components after a, in PKCS #1 order: modulus, public and private exponents, both primes,
     * both CRT exponents, coefficient.
     */
    g b, c, privateExponent, h, i, j, k, l;

    /**
     * Constructs an empty private key.
     */
    public d() {
        // Every component starts empty so decodeContents can fill each in place.
        b = new g();
        c = new g();
        privateExponent = new g();
        h = new g();
        i = new g();
        j = new g();
        k = new g();
        l = new g();
    }

    /**
     * Constructs a private key for the given private key values.
     *
     * @param modulus         the modulus
     * @param publicExponent  the public exponent
     * @param privateExponent the private exponent
     * @param prime1          the first prime factor
     * @param prime2          the second prime factor
     * @param exponent1       the d mod(p-1) exponent
     * @param exponent2       the d mod(q-1) exponent
     * @param coefficient     the coefficient
     */
    public d(BigInteger modulus, BigInteger publicExponent,
                           BigInteger privateExponent, BigInteger prime1,
                           BigInteger prime2, BigInteger exponent1,
                           BigInteger exponent2, BigInteger coefficient) {
        // a keeps its initial value, so keys built here always encode the same version.
        b = new g(modulus);
        c = new g(publicExponent);
        this.privateExponent = new g(privateExponent);
        h = new g(prime1);
        i = new g(prime2);
        j = new g(exponent1);
        k = new g(exponent2);
        l = new g(coefficient);
    }


    /**
     * @see l#decodeContents
     */
    public void decodeContents(u decoder) throws q {
        // Decode order must match the encoded field order and encodeContents; moving one line
        // breaks round trips.
        a.decode(decoder);
        b.decode(decoder);
        c.decode(decoder);
        privateExponent.decode(decoder);
        h.decode(decoder);
        i.decode(decoder);
        j.decode(decoder);
        k.decode(decoder);
        l.decode(decoder);

        // The version is checked only after all fields are read; a version of one gets its own
        // multi-prime message.
        if (a.b().equals(BigInteger.ONE))
            throw new q("PKCS#1 - multi prime keys not supported");
        if (!a.b().equals(g.a))
            throw new q("PKCS#1: Bad encoding for PKCS1 private key (version!=0 && version!=1)");
    }

    /**
     * @see l#encodeContents
     */
    public void encodeContents(e encoder) throws r {
        a.encode(encoder);
        b.encode(encoder);
        c.encode(encoder);
        privateExponent.encode(encoder);
        h.encode(encoder);
        i.encode(encoder);
        j.encode(encoder);
        k.encode(encoder);
        l.encode(encoder);

    }

    /**
     * Returns the modulus of this private key.
     *
     * @return the modulus
     */
    public BigInteger a() {
        // Accessor names run one letter behind the fields: a() reads b, through h() reading l.
        return b.b();
    }

    /**
     * Returns the public exponent of this private key.
     *
     * @return the public exponent
     */
    public BigInteger b() {
        return c.b();
    }

    /**
     * Returns the private exponent of this private key.
     *
     * @return the private exponent
     */
    public BigInteger c() {
        return privateExponent.b();
    }


    /**
     * Returns the first prime factor.
     *
     * @return the first prime
     */
    public BigInteger d() {
        return h.b();
    }

    /**
     * Returns the second prime factor.
     *
     * @return the second prime
     */
    public BigInteger e() {
        return i.b();
    }

    /**
     * Returns the d mod(p-1) exponent.
     *
     * @return the d mod(p-1) exponent
     */
    public BigInteger f() {
        return j.b();
    }

    /**
     * Returns the d mod(q-1) exponent.
     *
     * @return the d mod(q-1) exponent
     */
    public BigInteger g() {
        return k.b();
    }

    /**
     * Returns the coefficient.
     *
     * @return the coefficient
     */
    public BigInteger h() {
        return l.b();
    }

}
