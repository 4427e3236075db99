/*
 * Checks how a licence source reports failures, both when a checkout is asked for and when the
 * source is built from a file or from inline text. Every licence here carries SIGN values that the
 * session's only key does not verify, so each feature line yields a -8/4048 error. codes flattens
 * error arrays into strings, in order, so one assertion compares a whole grouped result.
 */
package com.a.a.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.a.a.model.EcdsaVerifier;
import com.a.a.model.ReflectiveVerifier;
import com.a.a.model.SignatureTest;
import com.license.client.LicenseEntry;
import com.license.client.LicenseException;
import com.license.client.LicenseException2;
import com.license.client.LicenseLoadException;
import com.license.client.LicenseSession;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseSourceTest
{
	/** Two uncounted lines whose SIGN no key signed. */
	static final String FORGED = "FEATURE f1 demo 1.0 permanent uncounted SIGN=\"" + "0A1B ".repeat(30).trim() + "\"\n"
			+ "FEATURE f2 demo 2.0 permanent uncounted SIGN=\"" + "1C2D ".repeat(30).trim() + "\"\n";

	/**
	 * JUnit gives each test a new, empty folder and deletes it afterwards, so the .lic files
	 * written here never meet across tests.
	 */
	@TempDir
	Path dir;

	/**
	 * A session with a sect239k1 key nobody holds the private key for: its x is taken from a
	 * hash.
	 */
	static LicenseSession session() throws Exception
	{
		LicenseSession session = new LicenseSession("demo", 1, 2);
		// Registered under algid 4, the only key this session holds, so every SIGN in FORGED is
		// checked against it and fails.
		session.setPublicKey(4, SignatureTest.vendorKey(SignatureTest.x509("sect239k1", SignatureTest.hashPoint("sect239k1", "LicenseSourceTest"))));
		return session;
	}

	/**
	 * Turns each error into "errno/minor", plus " name" for a LicenseException2; for example errno
	 * -8, minor 4048 and feature f1 give "-8/4048 f1". Array order is kept.
	 */
	static List codes(LicenseException[] errors)
	{
		List codes = new ArrayList();
		for (int i = 0; i < errors.length; i++)
			codes.add(errors[i].getErrorCode() + "/" + errors[i].getSubCode()
					+ (errors[i] instanceof LicenseException2 ? " " + ((LicenseException2)errors[i]).getFeatureName() : ""));
		return codes;
	}

	/**
	 * A caller asks a licence file whose SERVER line names a port where nothing listens: the
	 * server's refusal comes back with the asked feature's own signature error; inline text goes
	 * the same way.
	 */
	@Test
	void checkoutFromFileOrInlineText() throws Exception
	{
		int port;
		// Binding port 0 lets the system pick a free port, and the socket closes at the end of the
		// block. The SERVER line therefore names a port that most likely has no listener, which
		// the client reports as -15/3002.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		String text = "SERVER localhost ANY " + port + "\nVENDOR demo\n" + FORGED;
		Path lic = Files.writeString(dir.resolve("a.lic"), text);
		// With a SERVER line the source builds even though no feature verifies, unlike the
		// FORGED-only file in loadErrorsAreGrouped.
		LicenseSource source = new LicenseSource(lic.toString(), session(), new EcdsaVerifier());

		LicenseEntry entry = new LicenseEntry(source, new ReflectiveVerifier("f1", "1.0"));
		LicenseLoadException refused = assertThrows(LicenseLoadException.class, entry::activate);
		assertEquals(3039, refused.getSubCode());
		// The connection error comes first, then the signature error of f1 alone; f2's error is
		// left out because f2 was not asked for.
		assertEquals(List.of("-15/3002", "-8/4048 f1"), codes(refused.getErrors()));
		// A failed activation leaves the entry without info.
		assertNull(entry.getInfo());

		// f3 has no line in the file, so only the connection error remains, and it is thrown on
		// its own rather than wrapped.
		LicenseException unknown = assertThrows(LicenseException.class,
				new LicenseEntry(source, new ReflectiveVerifier("f3", "1.0"))::activate);
		assertFalse(unknown instanceof LicenseLoadException);
		assertEquals(List.of("-15/3002"), codes(new LicenseException[] { unknown }));

		// The text must sit inside triple braces; without them the constructor throws -509/3006,
		// as the last check of loadErrorsAreGrouped shows.
		LicenseSource inline = new InlineLicenseSource("{{{" + text + "}}}", session(), new EcdsaVerifier());
		refused = assertThrows(LicenseLoadException.class,
				new LicenseEntry(inline, new ReflectiveVerifier("f2", "2.0"))::activate);
		assertEquals(List.of("-15/3002", "-8/4048 f2"), codes(refused.getErrors()));
	}

	/** What a source refuses when it is built: each cause listed, or the one cause as it is. */
	@Test
	void loadErrorsAreGrouped() throws Exception
	{
		Path lic = Files.writeString(dir.resolve("b.lic"), FORGED);
		// Without a SERVER line, building fails, and both signature errors are grouped under minor
		// 4050 in file order.
		LicenseLoadException forged = assertThrows(LicenseLoadException.class,
				() -> new LicenseSource(lic.toString(), session(), new EcdsaVerifier()));
		assertEquals(4050, forged.getSubCode());
		assertEquals(List.of("-8/4048 f1", "-8/4048 f2"), codes(forged.getErrors()));

		LicenseLoadException missing = assertThrows(LicenseLoadException.class,
				() -> new LicenseSource(dir.resolve("none.lic").toString(), session(), new EcdsaVerifier()));
		// A missing file is still wrapped in a LicenseLoadException, under 4052, though it holds a
		// single -1/4042 cause.
		assertEquals(4052, missing.getSubCode());
		assertEquals(List.of("-1/4042"), codes(missing.getErrors()));

		LicenseException braces = assertThrows(LicenseException.class,
				() -> new InlineLicenseSource(FORGED, session(), new EcdsaVerifier()));
		// Inline text without braces throws a plain LicenseException, not a grouped one.
		assertEquals(List.of("-509/3006"), codes(new LicenseException[] { braces }));
	}
}
