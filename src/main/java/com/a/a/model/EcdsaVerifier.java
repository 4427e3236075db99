/*
 * Checks an ECDSA signature over a license message for algorithm ids 2, 3 and 4, and also answers
 * the licensing client's ClientInfo questions about the local user and host. verifySignature
 * registers a Zalmerix JCA provider and sets conformance, point compression, format and curve on
 * the shared SystemConfig. It then rebuilds the session's public key, verifies through the
 * provider it registered, and turns each checked JCA exception into a LicenseException with its
 * own detail code. The provider name is held in a static field that every caller shares, and the
 * finally block removes the provider and clears that field.
 */
package com.a.a.model;

import com.app.protocol.Message;
import com.license.client.ClientInfo;
import com.license.client.LicenseException;
import com.license.client.LicenseListener;
import com.license.client.LicenseSession;
import com.zalmerix.ecc.jcae.Zalmerix;
import com.zalmerix.ecc.scheme.ECDSA;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.ecc.util.Conversion;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.security.spec.ECRawPublicKeySpec;
import javax.security.spec.F2mParameterSpec;

/**
 * Verifies license signatures with the Zalmerix provider and also supplies the client details that
 * the licensing client reads through ClientInfo.
 */
public class EcdsaVerifier implements ClientInfo {

    /**
     * Name of the provider this class registered; null means the next call must create and
     * register a new Zalmerix instance.
     */
    private static String providerName;

    public EcdsaVerifier() {
    }

    public static boolean verifySignature(byte[] message, byte[] signature, LicenseSession session, int algid) throws LicenseException {
        // Sets a JVM-wide system property before the provider is created; it stays set after this
        // method returns.
        System.setProperty("JDK_1_3_Compatibility", "YES");

        String providerName;

        // Reuses the provider name cached on the class; otherwise it registers a fresh Zalmerix
        // provider and caches that provider's name.
        if (EcdsaVerifier.providerName != null) {
            providerName = EcdsaVerifier.providerName;
        } else {
            Zalmerix zalmerix;
            Security.addProvider(zalmerix = new Zalmerix());
            providerName = zalmerix.getName();
            EcdsaVerifier.providerName = providerName;
        }
        // Reached only when the new provider's getName returned null; the -514 code separates this
        // from the -515 failures that follow.
        if (providerName == null)
        {
            throw new LicenseException(-514, 4026);
        }

        // These settings are made before any key factory or signature object is created, so those
        // objects are built after the configuration is in place.
        SystemConfig sysConf = SystemConfig.getConfig();
        sysConf.setConformance(16);
        sysConf.setPtCompression(2);
        sysConf.setFormat(10);

        // Maps algorithm ids to named curves: 3 to sect163k1 and 4 to sect239k1. Id 2 sets no
        // named curve because its curve parameters come with the key below. Any other id, such as
        // 5, throws -515/4027 before the session is asked for a key.
        switch (algid) {
            case 4:
                sysConf.setCurve("sect239k1");
                break;

            case 2:
                break;

            case 3:
                sysConf.setCurve("sect163k1");

                break;

            default:
                throw new LicenseException(-515, 4027);
        }

        PublicKey publicKey;
        // The session must hold a key for this algid; a null key gives -515/4028.
        if ((publicKey = session.getPublicKey(algid)) == null) {
            throw new LicenseException(-515, 4028);
        }

        // These encoded bytes are read below as a raw point for algid 2, or as an X.509
        // SubjectPublicKeyInfo for ids 3 and 4.
        byte[] pubKeyBytes = publicKey.getEncoded();

        try {
            // Without a provider name, KeyFactory.getInstance takes the first registered provider
            // that offers ECDSA.
            KeyFactory keyFactory = KeyFactory.getInstance("ECDSA");
            PublicKey pubKey2;
            if (algid == 2) {
                // Algorithm 2 carries a raw key on explicitly given curve parameters
                ECDSA.setThreadOldHashTruncate(true);
                int cofactor[] = {
                        9
                };
                // The spec takes six hex-decoded octet strings, then 2, the degree 113, the array
                // {9} and an OID string. All of these are fixed in the code, so every algid 2 key
                // is read on this single curve.
                F2mParameterSpec paramSpec = new F2mParameterSpec(
                        Conversion.HexString2OS("3088250ca6e7c7fe649ce85820f7"),
                        Conversion.HexString2OS("e8bee4d3e2260744188be0e9c723"),
                        Conversion.HexString2OS("10e723ab14d696e6768756151756febf8fcb49a9"),
                        Conversion.HexString2OS("9d73616f35f4ab1407d73562c10f"),
                        Conversion.HexString2OS("a52830277958ee84d1315ed31886"),
                        Conversion.HexString2OS("100000000000000d9ccec8a39e56f"),
                        2,
                        113,
                        cofactor,
                        "1.3.132.0.4");

                ECRawPublicKeySpec pubKeySpec = new ECRawPublicKeySpec(pubKeyBytes, paramSpec);
                pubKey2 = keyFactory.generatePublic(pubKeySpec);
            } else {
                X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeyBytes);
                pubKey2 = keyFactory.generatePublic(pubKeySpec);
            }

            // Asking for the provider by name ties verification to the Zalmerix instance
            // registered above.
            Signature signature1 = Signature.getInstance("ECDSA", providerName);
            signature1.initVerify(pubKey2);
            signature1.update(message);

            // verify returns false for a well-formed signature that does not match, while
            // malformed signature bytes raise SignatureException, which becomes 4033.
            return signature1.verify(signature);
        } catch (NoSuchAlgorithmException e) {
            // The five checked exceptions each map to a distinct detail code, 4029 to 4033, under
            // -515.
            throw new LicenseException(-515, 4029);
        } catch (InvalidKeySpecException e) {
            throw new LicenseException(-515, 4030);
        } catch (InvalidKeyException e) {
            throw new LicenseException(-515, 4031);
        } catch (NoSuchProviderException e) {
            throw new LicenseException(-515, 4032);
        } catch (SignatureException e) {
            throw new LicenseException(-515, 4033);
        } finally {
            // The provider is registered anew for every verification
            Security.removeProvider(EcdsaVerifier.providerName);
            // Clearing the name makes the null test at the top true on the next call, so that call
            // registers a new provider.
            EcdsaVerifier.providerName = null;
        }
    }

    @Override
    public String getUserName() {
        // System.getProperty returns null when the property is unset.
        return System.getProperty("user.name");
    }

    @Override
    public String getFeatureName() {
        return Message.getHostName();
    }

    @Override
    public String getDisplayName() {
        return "JavaDisplay";
    }

    @Override
    public int getMaxLength() {
        return 255;
    }

    /**
     * No listener is stored, so no callbacks are ever made.
     */
    @Override
    public void setListener(LicenseListener licenseListener) {
    }
}
