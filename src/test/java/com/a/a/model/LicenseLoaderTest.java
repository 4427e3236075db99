/*
 * Checks LicenseLoader on a '&'-joined list of folders, globs and files, and on a Reader. Files
 * whose vendor is not the session's product are dropped without an error, each kept file gives one
 * server spec, a missing path becomes a -1/4042 load error, and feature lines that fail become
 * parse errors. When nothing is kept it throws minor 4052; when nothing is usable it throws 4050.
 */
package com.a.a.model;

import static org.junit.jupiter.api.Assertions.*;

import com.license.client.LicenseException;
import com.license.client.LicenseLoadException;
import com.license.client.LicenseSession;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseLoaderTest
{
	@TempDir
	Path dir;

	/**
	 * acme is the vendor a file must name to be kept.
	 */
	private final LicenseSession session = new LicenseSession("acme", 1, 2);

	/**
	 * Creates the parent folders first, so names such as sub/c.lic work.
	 */
	private String write(String name, String text) throws IOException
	{
		Path p = dir.resolve(name);
		Files.createDirectories(p.getParent());
		Files.writeString(p, text);
		return p.toString();
	}

	private static int[] codes(Object e)
	{
		LicenseException le = (LicenseException)e;
		return new int[] { le.getErrorCode(), le.getSubCode() };
	}

	@Test
	void loadsDirectoryGlobAndJoinedPaths() throws IOException
	{
		write("a.lic", "SERVER hostA ANY 27001\nVENDOR acme\nFEATURE f1 acme 1.0 permanent 5 SIGN=\"00\"\n");
		write("b.lic", "SERVER hostB ANY 27009\nVENDOR other\n");
		write("a.dat", "SERVER hostD ANY 27004\nVENDOR acme\n");
		write("sub/c.lic", "SERVER hostC ANY\nFEATURE g1 acme 1.0 permanent uncounted SIGN=\"00\"\n");
		String missing = dir.resolve("missing.lic").toString();

		LicenseLoader loader = new LicenseLoader(dir + "&" + dir + File.separator + "s*" + File.separator + "*"
				+ "&" + missing, session);

		// b.lic names another product and a.dat is not a *.lic file; the rest give one spec each
		assertArrayEquals(new String[] { "27001@hostA", "@hostC" }, loader.getFeatureSpecs());
		LinkedList load = loader.getLoadErrors();
		assertEquals(1, load.size());
		assertArrayEquals(new int[] { -1, 4042 }, codes(load.get(0)));
		// The error's detail is the missing path itself.
		assertEquals(missing, ((LicenseException)load.get(0)).getDetail());
		// the forged signatures verify nowhere: no feature, one error per feature line
		assertNull(loader.getFeatures());
		assertEquals(2, loader.getParseErrors().size());
	}

	@Test
	void failsWhenNothingIsKeptOrNothingIsUsable() throws IOException
	{
		String other = write("b.lic", "SERVER hostB ANY\nVENDOR other\nFEATURE f other 1.0 permanent 5 SIGN=\"00\"\n");
		String missing = dir.resolve("none.lic").toString();
		// Only the missing file is reported. b.lic's other vendor drops it without an error, so
		// nothing is kept and minor 4052 is thrown.
		LicenseLoadException e = assertThrows(LicenseLoadException.class,
				() -> new LicenseLoader(other + "&" + missing, session));
		assertEquals(4052, e.getSubCode());
		assertEquals(1, e.getErrors().length);
		assertArrayEquals(new int[] { -1, 4042 }, codes(e.getErrors()[0]));

		// kept through the feature's vendor field, but no SERVER line and no verified feature
		String noServer = write("c.lic", "FEATURE f acme 1.0 permanent 5 SIGN=\"00\"\nFEATURE g acme 1.0 permanent count\n");
		// Of the two errors, the first is g's count "count", which is not a number, reported as
		// -502/4002.
		e = assertThrows(LicenseLoadException.class, () -> new LicenseLoader(noServer, session));
		assertEquals(4050, e.getSubCode());
		assertEquals(2, e.getErrors().length);
		assertArrayEquals(new int[] { -502, 4002 }, codes(e.getErrors()[0]));
	}

	@Test
	void readerTextIsKeptWhateverItsVendor()
	{
		LicenseLoader loader = new LicenseLoader(new StringReader(
				"SERVER h1 ANY 5\nSERVER h2 ANY\nFEATURE x other 1.0 permanent 0 SIGN=\"00\"\n"), session);
		// When the text comes from a Reader, the vendor other does not drop it, and its two SERVER
		// lines join into one spec with a comma.
		assertArrayEquals(new String[] { "5@h1,@h2" }, loader.getFeatureSpecs());
		assertEquals(1, loader.getParseErrors().size());
	}
}
