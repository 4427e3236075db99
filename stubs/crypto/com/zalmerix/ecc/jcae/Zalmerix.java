package com.zalmerix.ecc.jcae;

import java.security.Provider;

/*
 * Stands in for the crypto vendor's JCA provider class. It registers the vendor's service classes
 * under the provider name "Zalmerix"; the maths behind them is handed to BouncyCastle.
 */
public final class Zalmerix extends Provider
{
    public Zalmerix()
    {
        super("Zalmerix", "1.0", "Zalmerix provider: ECDSA on binary curves, AES");

        // ECDSA: X.509 and raw public keys, SHA-1 signature verification.
        put("KeyFactory.ECDSA", "com.zalmerix.ecc.jcae.ECDSAKeyFactorySpi");
        put("Signature.ECDSA", "com.zalmerix.ecc.jcae.ECDSASignatureSpi");

        // AES: ciphers and their parameters.
        put("Cipher.AES", "com.zalmerix.ecc.jcae.AESCipherSpi");
        put("Cipher.AESKeyWrap", "com.zalmerix.ecc.jcae.AESKeyWrapCipherSpi");
        put("AlgorithmParameters.AES", "com.zalmerix.ecc.jcae.AESParamsSpi");
        put("AlgorithmParameters.GCM", "com.zalmerix.ecc.jcae.AEADParamsSpi$GCM");
        put("AlgorithmParameters.CCMSTAR", "com.zalmerix.ecc.jcae.AEADParamsSpi$CCMSTAR");
    }
}
