/*
 * Verifies ECDSA license signatures as EcdsaVerifier does, but loads every Zalmerix type and JCA
 * parameter-spec type by reflection through a URLClassLoader over the caller's class path.
 * verifySignatureReflective first gets a provider name from loadProviderName, then configures
 * SystemConfig by reflection, builds the public key and verifies. The provider name and loader are
 * static, shared by all callers and never cleared here, so once they are set the class path passed
 * on later calls is ignored. Instances are unrelated to verification: each holds a small attribute
 * table with a feature name and version that are checked at construction.
 */
package com.a.a.model;

import com.license.client.LicenseException;
import com.license.client.LicenseSession;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Hashtable;

/**
 * Performs the same verification as EcdsaVerifier, but loads the Zalmerix classes from a
 * caller-supplied class path through reflection. Instances hold a feature name and version as
 * attributes.
 */
public final class ReflectiveVerifier {
	
	/**
	 * Once non-null, loadProviderName returns it straight away without loading or registering
	 * anything.
	 */
	private static String cachedProviderName;
    /**
     * Loader for the Zalmerix classes, normally set by loadProviderName and reused by the
     * configuration and algid 2 key paths.
     */
    private static ClassLoader classLoader;
    /**
     * Raw Hashtable keyed by upper-case attribute names; this class stores only FEATURENAME and
     * VERSION.
     */
    private Hashtable attributes;

    public ReflectiveVerifier(String featureName, String version) throws LicenseException
    {
        // Feature names must be 1 to 30 characters long; null, empty or 31-character names give
        // -42/7015.
        if(featureName == null || featureName.length() <= 0 || featureName.length() > 30)
            throw new LicenseException(-42, 7015);
        // The Version object is discarded, so its construction is the only use made of it.
        // Anything it throws aborts this constructor before the attribute table exists.
        new Version(version);
        attributes = new Hashtable();
        attributes.put("FEATURENAME", featureName);
        attributes.put("VERSION", version);

    }

    public final String getFeatureName()
    {
        return (String)attributes.get("FEATURENAME");
    }

    public final String getVersion()
    {
        return (String)attributes.get("VERSION");
    }

    public final String getIdentifier()
    {
        return (String)attributes.get("IDENTIFIER");
    }

    @Override
    public final String toString()
    {
        // With no IDENTIFIER stored, feature "draw" with version "1.0" prints as "draw,1.0,null".
        return getFeatureName() + "," + getVersion() + "," + getIdentifier();
    }

    /**
     * classPath must locate the Zalmerix classes and the javax.security.spec types that the algid
     * 2 path constructs.
     */
    public static boolean verifySignatureReflective(byte message[], byte signature[], LicenseSession session, int algid, URL classPath[]) throws LicenseException
    {
        // Sets a JVM-wide property before the provider is loaded; it is never reset here.
        System.setProperty("JDK_1_3_Compatibility", "YES");
        String providerName = loadProviderName(classPath);

        // loadProviderName returns null only when the provider's getName returned null; that case
        // and a load failure share -514/4084.
        if(providerName == null)
            throw new LicenseException(-514, 4084);

        String curve = null;
        // curve stays null for id 2, which never calls setCurve. Unknown ids throw 4085 before any
        // class is loaded.
        switch(algid)
        {
        case 2:
            break;

        case 3:
            curve = "sect163k1";
            break;

        case 4:
            curve = "sect239k1";
            break;

        default:
            throw new LicenseException(-515, 4085);
        }

        // The Zalmerix classes are reached through their own class loader
        try
        {
            // With a null parent, only the bootstrap loader is consulted before classPath. The
            // Zalmerix classes therefore come from classPath even if another copy sits on the
            // application class path.
            if(classLoader == null)
                classLoader = new URLClassLoader(classPath, null);

            // This Class comes from the separate loader, so it has its own statics. The
            // configuration made here therefore affects only that copy, unless the bootstrap
            // loader supplies the class.
            Class zalmerixSystemConfigClass = classLoader.loadClass("com.zalmerix.ecc.system.SystemConfig");

            Method zalmerixSystemConfigObjectRetrieval = zalmerixSystemConfigClass.getMethod("getConfig", new Class[0]);
            Object zalmerixSystemConfigObject = zalmerixSystemConfigObjectRetrieval.invoke(null, new Object[0]);

            // Skipping setCurve for id 2 leaves whatever curve the loaded config already held; the
            // id 2 key carries its own parameters.
            if(algid != 2)
            {
                Method zalmerixSystemConfigSetCurve = zalmerixSystemConfigClass.getMethod("setCurve", new Class[] {
                    java.lang.String.class
                });
                zalmerixSystemConfigSetCurve.invoke(zalmerixSystemConfigObject, new Object[] {
                    curve
                });
            }

            // SB, COMPRESSED and RAW are read as public static int fields. getInt ignores its
            // object argument for statics, so the values come from the loaded library rather than
            // being fixed here.
            Field zalmerixSystemConfigFieldSB = zalmerixSystemConfigClass.getField("SB");
            Field zalmerixSystemConfigFieldCOMPRESSED = zalmerixSystemConfigClass.getField("COMPRESSED");
            Field zalmerixSystemConfigFieldRAW = zalmerixSystemConfigClass.getField("RAW");
            Method zalmerixSystemConfigSetConformance = zalmerixSystemConfigClass.getMethod("setConformance", new Class[] {
                Integer.TYPE
            });
            // The configuration is set in this order: conformance, point compression, then format.
            zalmerixSystemConfigSetConformance.invoke(zalmerixSystemConfigObject, new Object[] {
                new Integer(zalmerixSystemConfigFieldSB.getInt(zalmerixSystemConfigClass))
            });
            Method zalmerixSystemConfigSetPtCompression = zalmerixSystemConfigClass.getMethod("setPtCompression", new Class[] {
                Integer.TYPE
            });
            zalmerixSystemConfigSetPtCompression.invoke(zalmerixSystemConfigObject, new Object[] {
                new Integer(zalmerixSystemConfigFieldCOMPRESSED.getInt(zalmerixSystemConfigClass))
            });
            Method zalmerixSystemConfigSetFormat = zalmerixSystemConfigClass.getMethod("setFormat", new Class[] {
                Integer.TYPE
            });
            zalmerixSystemConfigSetFormat.invoke(zalmerixSystemConfigObject, new Object[] {
                new Integer(zalmerixSystemConfigFieldRAW.getInt(zalmerixSystemConfigClass))
            });
        }
        catch(ClassNotFoundException e)
        {
            throw new LicenseException(-515, 4087);
        }
        catch(SecurityException e)
        {
            throw new LicenseException(-515, 4088);
        }
        catch(NoSuchMethodException e)
        {
            throw new LicenseException(-515, 4089);
        }
        catch(IllegalArgumentException e)
        {
            throw new LicenseException(-515, 4090);
        }
        catch(IllegalAccessException e)
        {
            throw new LicenseException(-515, 4091);
        }
        catch(InvocationTargetException e)
        {
            // InvocationTargetException wraps an exception that one of the reflected getConfig or
            // setter calls threw itself.
            throw new LicenseException(-515, 4092);
        }
        catch(NoSuchFieldException e)
        {
            throw new LicenseException(-515, 4093);
        }

        PublicKey publicKey;
        // The key is fetched only after the provider is configured; a null key gives -515/4094.
        if((publicKey = session.getPublicKey(algid)) == null)
            throw new LicenseException(-515, 4094);
        byte pubKeyBytes[] = publicKey.getEncoded();

        KeyFactory keyFactory = null;
        PublicKey pubKey2 = null;
        try
        {
            // Without a provider name, the JCA searches the registered providers in preference
            // order for an ECDSA key factory.
            keyFactory = KeyFactory.getInstance("ECDSA");
            if(algid == 2)
                try
                {

                    // The same fixed curve parameters that EcdsaVerifier uses for id 2, passed as
                    // hex text to the loaded Conversion class.
                    String fieldOrderP = "3088250ca6e7c7fe649ce85820f7";
                    String curvePointA = "e8bee4d3e2260744188be0e9c723";
                    String curveSeedS = "10e723ab14d696e6768756151756febf8fcb49a9";
                    String curvePointB = "9d73616f35f4ab1407d73562c10f";
                    String curvePointC = "a52830277958ee84d1315ed31886";
                    String basePointR = "100000000000000d9ccec8a39e56f";
                    int fieldM = 113;
                    int fieldK[] = {
                        9
                    };
                    String oOID = "1.3.132.0.4";

                    // In the normal flow loadProviderName has already set the loader; this check
                    // creates one from classPath only if it is still null.
                    if(classLoader == null)
                        classLoader = new URLClassLoader(classPath, null);
                    Class zalmerixECDSAClass = classLoader.loadClass("com.zalmerix.ecc.scheme.ECDSA");
                    Method zalmerixECDSASetThreadOldHashTruncate = zalmerixECDSAClass.getMethod("setThreadOldHashTruncate", new Class[] {
                        Boolean.TYPE
                    });
                    // setThreadOldHashTruncate is static, so the Class passed as receiver is
                    // ignored by invoke.
                    zalmerixECDSASetThreadOldHashTruncate.invoke(zalmerixECDSAClass, new Object[] {
                        Boolean.TRUE
                    });

                    Class zalmerixHexClass = classLoader.loadClass("com.zalmerix.ecc.util.Conversion");

                    Method zalmerixHexHexString2OS = zalmerixHexClass.getMethod("HexString2OS", new Class[] {
                        java.lang.String.class
                    });

                    Object zalmerixHexObjectInvoke1 = zalmerixHexHexString2OS.invoke(zalmerixHexClass, new Object[] {
                        fieldOrderP
                    });
                    Object zalmerixHexObjectInvoke2 = zalmerixHexHexString2OS.invoke(zalmerixHexClass, new Object[] {
                        curvePointA
                    });
                    Object zalmerixHexObjectInvoke3 = zalmerixHexHexString2OS.invoke(zalmerixHexClass, new Object[] {
                        curveSeedS
                    });
                    Object zalmerixHexObjectInvoke4 = zalmerixHexHexString2OS.invoke(zalmerixHexClass, new Object[] {
                        curvePointB
                    });
                    Object zalmerixHexObjectInvoke5 = zalmerixHexHexString2OS.invoke(zalmerixHexClass, new Object[] {
                        curvePointC
                    });
                    Object zalmerixHexObjectInvoke6 = zalmerixHexHexString2OS.invoke(zalmerixHexClass, new Object[] {
                        basePointR
                    });

                    Class f2mClass = classLoader.loadClass("javax.security.spec.F2mParameterSpec");
                    // Looks up a constructor that takes six byte arrays, two ints, an int array
                    // and a String; newInstance unboxes the Integer arguments for the int
                    // parameters.
                    Constructor zalmerixF2mParameterSpecCon = f2mClass.getConstructor(new Class[] {
                            byte[].class,
                            byte[].class,
                            byte[].class,
                            byte[].class,
                            byte[].class,
                            byte[].class,
                        Integer.TYPE,
                        Integer.TYPE,
                        int[].class,
                        java.lang.String.class
                    });
                    Object zalmerixF2mParameterSpecObjectInvoke = zalmerixF2mParameterSpecCon.newInstance(new Object[] {
                        zalmerixHexObjectInvoke1,
                        zalmerixHexObjectInvoke2,
                        zalmerixHexObjectInvoke3,
                        zalmerixHexObjectInvoke4,
                        zalmerixHexObjectInvoke5,
                        zalmerixHexObjectInvoke6,
                        new Integer(2),
                        new Integer(fieldM),
                        fieldK,
                        oOID
                    });

                    // ECParameterSpec is loaded only to name the second constructor parameter. The
                    // F2mParameterSpec object must be assignable to it, or newInstance throws
                    // IllegalArgumentException, which becomes 4103.
                    Class ecParamClass = classLoader.loadClass("javax.security.spec.ECParameterSpec");

                    Class ecRawPubClass = classLoader.loadClass("javax.security.spec.ECRawPublicKeySpec");
                    Constructor zalmerixECRawPublicKeySpecCon = ecRawPubClass.getConstructor(new Class[] {
                        byte[].class,
                        ecParamClass
                    });

                    Object zalmerixECRawPublicKeySpecObjectInvoke = zalmerixECRawPublicKeySpecCon.newInstance(new Object[] {
                        pubKeyBytes,
                        zalmerixF2mParameterSpecObjectInvoke
                    });

                    // KeySpec is a JDK type, so the cast names the same interface that the loaded
                    // spec class implements through its own loader.
                    pubKey2 = keyFactory.generatePublic((KeySpec)zalmerixECRawPublicKeySpecObjectInvoke);
                }

                catch(InvalidKeySpecException e)
                {
                    throw new LicenseException(-515, 4099);
                }

                catch(ClassNotFoundException e)
                {
                    throw new LicenseException(-515, 4100);
                }

                catch(SecurityException e)
                {
                    throw new LicenseException(-515, 4101);
                }

                catch(NoSuchMethodException e)
                {
                    throw new LicenseException(-515, 4102);
                }

                catch(IllegalArgumentException e)
                {
                    throw new LicenseException(-515, 4103);
                }

                catch(IllegalAccessException e)
                {
                    throw new LicenseException(-515, 4104);
                }

                catch(InvocationTargetException e)
                {
                    throw new LicenseException(-515, 4105);
                }

                catch(InstantiationException e)
                {
                    throw new LicenseException(-515, 4106);
                }
            else
                pubKey2 = keyFactory.generatePublic(new X509EncodedKeySpec(pubKeyBytes));
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new LicenseException(-515, 4095);
        }
        catch(InvalidKeySpecException e)
        {
            // Reached only from the X.509 branch, because the id 2 branch catches its own
            // InvalidKeySpecException.
            throw new LicenseException(-515, 4096);
        }

        try
        {
            // Naming the provider ties verification to the reflectively loaded instance; if that
            // name is not registered, NoSuchProviderException gives 4107.
            Signature signature1 = Signature.getInstance("ECDSA", providerName);
            signature1.initVerify(pubKey2);
            signature1.update(message);
            // verify returns false for a well-formed signature that does not match; malformed
            // signature bytes throw SignatureException, which becomes 4110.
            return signature1.verify(signature);
        }
        catch(NoSuchProviderException e)
        {
            throw new LicenseException(-515, 4107);
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new LicenseException(-515, 4108);
        }
        catch(InvalidKeyException e)
        {
            throw new LicenseException(-515, 4109);
        }
        catch(SignatureException e)
        {
            throw new LicenseException(-515, 4110);
        }
    }

    /**
     * Returns the cached name when present. Otherwise it replaces the loader, creates the provider
     * through its no-argument constructor, registers it and caches the getName result. Any
     * exception, including a ClassCastException when the class is not a Provider, becomes
     * -514/4084.
     */
    private static String loadProviderName(URL classPath[]) throws LicenseException
    {
        if(cachedProviderName != null)
            return cachedProviderName;
        try
        {
            // Unlike the later null checks, this line always replaces the loader.
            classLoader = new URLClassLoader(classPath, null);

            Class JCAEClass = classLoader.loadClass("com.zalmerix.ecc.jcae.Zalmerix");

            Object JCAEObject = JCAEClass.newInstance();

            Method zalmerixJCAESetName = JCAEClass.getMethod("getName", new Class[0]);

            // If a provider of the same name is already installed, addProvider leaves it in place
            // and returns -1, which is ignored here. The cached name then resolves to that earlier
            // provider.
            Security.addProvider((Provider)JCAEObject);

            cachedProviderName = (String)zalmerixJCAESetName.invoke(JCAEObject, new Object[0]);
        }
        catch(Exception e)
        {
            throw new LicenseException(-514, 4084);
        }
        return cachedProviderName;
    }
}
