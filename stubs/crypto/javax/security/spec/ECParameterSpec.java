package javax.security.spec;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECCurve;

/*
 * Stands in for the crypto vendor's explicit elliptic curve domain parameters: coefficients a and
 * b, the seed, base point (x, y), its order and the cofactor, as octet strings (the curve's OID
 * is given too, but the maths needs none). Subclasses name the field; the curve maths is handed
 * to BouncyCastle.
 */
public abstract class ECParameterSpec implements AlgorithmParameterSpec
{
    private final byte[] a;
    private final byte[] b;
    private final byte[] seed;
    private final byte[] x;
    private final byte[] y;
    private final byte[] order;
    private final int cofactor;

    protected ECParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] x, byte[] y, byte[] order, int cofactor, String oid)
    {
        this.a = a;
        this.b = b;
        this.seed = seed;
        this.x = x;
        this.y = y;
        this.order = order;
        this.cofactor = cofactor;
    }

    /**
     * The curve over this spec's field with coefficients a and b.
     */
    protected abstract ECCurve createCurve(BigInteger a, BigInteger b, BigInteger order, BigInteger cofactor);

    /**
     * The domain parameters for BouncyCastle; the base point is checked to lie on the curve.
     */
    public ECDomainParameters getDomainParameters()
    {
        BigInteger n = new BigInteger(1, order);
        BigInteger h = BigInteger.valueOf(cofactor);
        ECCurve curve = createCurve(new BigInteger(1, a), new BigInteger(1, b), n, h);
        return new ECDomainParameters(curve, curve.createPoint(new BigInteger(1, x), new BigInteger(1, y)), n, h, seed);
    }
}
