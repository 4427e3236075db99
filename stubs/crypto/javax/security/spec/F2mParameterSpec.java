package javax.security.spec;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECCurve;

/*
 * Stands in for the crypto vendor's domain parameters of a curve over the binary field F(2^m),
 * whose reduction polynomial x^m + x^k + 1 (one k) or x^m + x^k3 + x^k2 + x^k1 + 1 (three k) has
 * the exponents ks.
 */
public class F2mParameterSpec extends ECParameterSpec
{
    private final int m;
    private final int[] ks;

    public F2mParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] x, byte[] y, byte[] order, int cofactor, int m, int[] ks, String oid)
    {
        super(a, b, seed, x, y, order, cofactor, oid);
        this.m = m;
        this.ks = ks.clone();
    }

    protected ECCurve createCurve(BigInteger a, BigInteger b, BigInteger order, BigInteger cofactor)
    {
        if (ks.length == 1)
        {
            return new ECCurve.F2m(m, ks[0], a, b, order, cofactor);
        }
        return new ECCurve.F2m(m, ks[0], ks[1], ks[2], a, b, order, cofactor);
    }
}
