package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.security.spec.ECRawPublicKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECPoint;

/*
 * Stands in for the crypto vendor's KeyFactory "ECDSA": public keys from their X.509 form (named,
 * explicit or implicit curve; an implicit curve is the one SystemConfig names) or from a raw point
 * with explicit domain parameters (ECRawPublicKeySpec). It holds no private keys: the provider only
 * verifies.
 */
public final class ECDSAKeyFactorySpi extends KeyFactorySpi
{
    public ECDSAKeyFactorySpi()
    {
    }

    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException
    {
        try
        {
            if (keySpec instanceof ECRawPublicKeySpec)
            {
                ECRawPublicKeySpec spec = (ECRawPublicKeySpec)keySpec;
                ECDomainParameters params = spec.getParams().getDomainParameters();
                return new ECDSAPublicKey(params, point(params, spec.getKey()), null);
            }
            if (keySpec instanceof X509EncodedKeySpec)
            {
                byte[] encoded = ((X509EncodedKeySpec)keySpec).getEncoded();
                SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(encoded);
                if (!X9ObjectIdentifiers.id_ecPublicKey.equals(info.getAlgorithm().getAlgorithm()))
                {
                    throw new InvalidKeySpecException("not an EC public key: " + info.getAlgorithm().getAlgorithm());
                }
                X962Parameters p = X962Parameters.getInstance(info.getAlgorithm().getParameters());
                X9ECParameters x9;
                if (p.isNamedCurve())
                {
                    x9 = ECNamedCurveTable.getByOID((ASN1ObjectIdentifier)p.getParameters());
                }
                else if (p.isImplicitlyCA())
                {
                    x9 = ECNamedCurveTable.getByName(SystemConfig.getConfig().getCurve());
                }
                else
                {
                    x9 = X9ECParameters.getInstance(p.getParameters());
                }
                if (x9 == null)
                {
                    throw new InvalidKeySpecException("unknown curve");
                }
                ECDomainParameters params = new ECDomainParameters(x9);
                return new ECDSAPublicKey(params, point(params, info.getPublicKeyData().getOctets()), encoded);
            }
        }
        catch (IOException | RuntimeException e)
        {
            // Malformed encoding, a point off the curve, no curve set for an implicit one.
            throw new InvalidKeySpecException(String.valueOf(e.getMessage()));
        }
        throw new InvalidKeySpecException("unsupported key spec: " + keySpec);
    }

    /**
     * The point of an encoded key; SEC conformance (SB) also checks it as a public key.
     */
    private static ECPoint point(ECDomainParameters params, byte[] encoded)
    {
        ECPoint q = params.getCurve().decodePoint(encoded);
        return SystemConfig.getConfig().getConformance() == SystemConfig.SB ? params.validatePublicPoint(q) : q;
    }

    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException
    {
        throw new InvalidKeySpecException("no private keys: this provider only verifies");
    }

    protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException
    {
        if (key instanceof ECDSAPublicKey && keySpec.isAssignableFrom(X509EncodedKeySpec.class))
        {
            return new X509EncodedKeySpec(key.getEncoded());
        }
        throw new InvalidKeySpecException("unsupported key spec: " + keySpec);
    }

    protected Key engineTranslateKey(Key key) throws InvalidKeyException
    {
        if (key instanceof ECDSAPublicKey)
        {
            return key;
        }
        try
        {
            if (key instanceof PublicKey && "X.509".equals(key.getFormat()))
            {
                return engineGeneratePublic(new X509EncodedKeySpec(key.getEncoded()));
            }
        }
        catch (InvalidKeySpecException e)
        {
            throw new InvalidKeyException(e.getMessage());
        }
        throw new InvalidKeyException("not an X.509 public key");
    }
}
