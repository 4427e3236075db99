package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECPoint;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECPoint;

/*
 * Stands in for the crypto vendor's ECDSA public key: a point Q on the curve of its domain
 * parameters, encoded as an X.509 SubjectPublicKeyInfo.
 */
final class ECDSAPublicKey implements PublicKey
{
    final ECDomainParameters params;
    final ECPoint q;
    private final byte[] encoded;

    /**
     * encoded is the key's X.509 form as read; when null, the form is built with the curve's
     * explicit parameters and the point compression that SystemConfig names.
     */
    ECDSAPublicKey(ECDomainParameters params, ECPoint q, byte[] encoded) throws IOException
    {
        this.params = params;
        this.q = q;
        if (encoded == null)
        {
            boolean compressed = SystemConfig.getConfig().getPtCompression() == SystemConfig.COMPRESSED;
            X9ECParameters x9 = new X9ECParameters(params.getCurve(), new X9ECPoint(params.getG(), compressed),
                    params.getN(), params.getH(), params.getSeed());
            encoded = new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
                    new X962Parameters(x9)), q.getEncoded(compressed)).getEncoded();
        }
        this.encoded = encoded;
    }

    public String getAlgorithm()
    {
        return "ECDSA";
    }

    public String getFormat()
    {
        return "X.509";
    }

    public byte[] getEncoded()
    {
        return encoded.clone();
    }
}
