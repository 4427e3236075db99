import com.a.a.license.InlineLicenseSource;
import com.a.a.license.LicenseSource;
import com.a.a.model.EcdsaVerifier;
import com.a.a.model.ReflectiveVerifier;
import com.license.client.ClientInfo;
import com.license.client.LicenseEntry;
import com.license.client.LicenseException;
import com.license.client.LicenseInfo;
import com.license.client.LicenseLoadException;
import com.license.client.LicenseSession;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Security;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Asks for a feature from a licence file, or from licence text given as {{{text}}}, and prints the
 * granted fields or each error with its codes.
 * Usage: LicenseCheck <licence path or {{{text}}}> <feature> <version> [vendor, default demo]
 */
public class LicenseCheck
{
	public static void main(String[] args) throws Exception
	{
		LicenseSession session = new LicenseSession(args.length > 3 ? args[3] : "demo", 0x5eed0001, 0x5eed0002);
		session.setPublicKey(4, exampleKey());
		ClientInfo client = new EcdsaVerifier();
		try
		{
			LicenseSource source = args[0].startsWith("{{{") || args[0].indexOf('\n') >= 0
					? new InlineLicenseSource(args[0], session, client)
					: new LicenseSource(args[0], session, client);
			LicenseEntry entry = new LicenseEntry(source, new ReflectiveVerifier(args[1], args[2]));
			LicenseInfo info = entry.activate();
			System.out.println("granted " + info.featureName + " " + info.version + " vendor " + info.vendor
					+ " expires " + info.expiration + " count " + info.count + " hostid " + info.hostId);
			entry.releaseLicense();
		}
		catch (LicenseException ex)
		{
			print(ex, "");
		}
	}

	static void print(LicenseException ex, String indent)
	{
		if (ex instanceof LicenseLoadException)
		{
			LicenseException[] errors = ((LicenseLoadException)ex).getErrors();
			System.out.println(indent + "refused " + ex.getSubCode() + ", " + errors.length + " error(s):");
			for (int i = 0; i < errors.length; i++)
				print(errors[i], indent + "  ");
		}
		else
			System.out.println(indent + "error " + ex.getErrorCode() + "/" + ex.getSubCode()
					+ (ex.getDetail() == null ? "" : " " + ex.getDetail()));
	}

	/**
	 * A sect239k1 public key nobody holds the private key for: its x is taken from a hash, so
	 * no licence verifies under it and every SIGN is refused as forged.
	 */
	static PublicKey exampleKey() throws Exception
	{
		Security.addProvider(new BouncyCastleProvider());
		ECNamedCurveParameterSpec curve = ECNamedCurveTable.getParameterSpec("sect239k1");
		byte[] encoded = new byte[31];
		System.arraycopy(MessageDigest.getInstance("SHA-256").digest("LicenseCheck example".getBytes("UTF-8")), 0, encoded, 1, 30);
		encoded[0] = 2;
		encoded[1] &= 0x7f;
		ECPoint q = null;
		while (q == null)
		{
			try
			{
				q = curve.getCurve().decodePoint(encoded);
			}
			catch (IllegalArgumentException notOnCurve)
			{
				encoded[30]++;
			}
		}
		return KeyFactory.getInstance("EC", "BC").generatePublic(new ECPublicKeySpec(q, curve));
	}
}
