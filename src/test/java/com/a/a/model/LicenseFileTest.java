/*
 * Checks that parsing keeps every line of a licence file, in order, as a typed entry whose
 * toString rebuilds the line for writing back, and that the lookups hand out those same entry
 * objects. A line with a bad field is recorded in getErrors and kept as a RawLine with its text
 * unchanged. The entry list is private, so entries reads it by reflection.
 */
package com.a.a.model;

import static org.junit.jupiter.api.Assertions.*;

import com.license.client.LicenseException;
import com.license.client.LicenseException2;
import com.license.client.LicenseSession;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class LicenseFileTest
{
	/**
	 * Raw lines are written back with the platform line separator, not "\n", so the expected texts
	 * use it.
	 */
	private static final String NL = System.lineSeparator();

	/**
	 * The session's product, acme, is the vendor named in every test line.
	 */
	static LicenseFile parse(String text) throws IOException
	{
		return new LicenseFile(new StringReader(text), "test.lic", new LicenseSession("acme", 1, 2));
	}

	// every entry in file order; the file keeps them for the write back
	static List entries(LicenseFile lf) throws ReflectiveOperationException
	{
		// Reads the private field by name; renaming the field or changing its type breaks these
		// tests at run time, not at compile time.
		Field f = LicenseFile.class.getDeclaredField("entries");
		f.setAccessible(true);
		return (List)f.get(lf);
	}

	@Test
	void everyLineLandsInItsListAndIsWrittenBack() throws Exception
	{
		LicenseFile lf = parse("# licence for acme\n"
				+ "VENDOR acme\n"
				+ "SERVER myhost ANY TCP:27000\n"
				+ "USE_SERVER\n"
				+ "FEATURE f1 acme 1.0 permanent 5 SIGN=\"00 11\"\n"
				+ "INCREMENT f2 acme 2.0 1-jan-2030 10 \\\n"
				+ "    VENDOR_STRING=\"a b\" SIGN=\"AB CD\"\n"
				+ "INCREMENT f3 acme 1.5 permanent uncounted NOTICE=\"hello   world\" HOSTID=ANY SIGN=\"01\"\n"
				+ "UPGRADE f1 acme 1.0 2.0 permanent 2 SIGN=\"02\"\n"
				+ "PACKAGE pkg acme 1.0 COMPONENTS=\"c1:1.5:2 c2\" SIGN=\"03\"\n");

		assertTrue(lf.getErrors().isEmpty(), lf.getErrors().toString());
		// Parsed lines are rebuilt, not copied. Each field is followed by a space, the continued
		// INCREMENT line is joined, runs of spaces inside NOTICE shrink to one, HOSTID moves ahead
		// of NOTICE, COMPONENTS is followed by two spaces, and the SERVER line gets no trailing
		// space. Comment and USE_SERVER lines keep their text plus a line separator.
		String[] expected = {
				"# licence for acme" + NL,
				"VENDOR acme ",
				"SERVER myhost ANY TCP:27000",
				"USE_SERVER" + NL,
				"FEATURE f1 acme 1.0 permanent 5 SIGN=\"00 11\" ",
				"INCREMENT f2 acme 2.0 1-jan-2030 10 VENDOR_STRING=\"a b\" SIGN=\"AB CD\" ",
				"INCREMENT f3 acme 1.5 permanent uncounted HOSTID=ANY NOTICE=\"hello world\" SIGN=\"01\" ",
				"UPGRADE f1 acme 1.0 2.0 permanent 2 SIGN=\"02\" ",
				"PACKAGE pkg acme 1.0 COMPONENTS=\"c1:1.5:2 c2\"  SIGN=\"03\" " };
		// The VENDOR line becomes a ServerLine and the SERVER line a ServerEntry; FEATURE and
		// INCREMENT lines both become Feature.
		Class[] kinds = { RawLine.class, ServerLine.class, ServerEntry.class, RawLine.class, Feature.class,
				Feature.class, Feature.class, UpgradeLine.class, PackageLine.class };
		List all = entries(lf);
		assertEquals(expected.length, all.size());
		for (int i = 0; i < expected.length; i++)
		{
			// assertSame on the class demands the exact type, so a subclass would fail.
			assertSame(kinds[i], all.get(i).getClass());
			assertEquals(expected[i], all.get(i).toString());
		}
		// The only counted entry is the SERVER entry, and the only include is the VENDOR line.
		assertEquals(List.of(all.get(2)), lf.getCountedEntries());
		assertEquals(List.of(all.get(1)), lf.getIncludes());
		// Component entries are the FEATURE and INCREMENT lines in file order, so index 2 is the
		// f3 INCREMENT; UPGRADE and PACKAGE lines are not among them.
		assertSame(all.get(4), lf.getComponentEntries().get(0));
		assertSame(all.get(6), lf.getComponentEntries().get(2));
		assertEquals(List.of(all.get(7)), lf.getUpgradeEntries());
		assertTrue(lf.hasSpecialLine());
		// The "TCP:" prefix is dropped and 27000 is read as the port.
		assertEquals(27000, ((ServerEntry)all.get(2)).getPort());
	}

	/**
	 * CsvSource trims each cell and turns an empty one into null, so rows whose line has no
	 * feature name expect getFeatureName to return null.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"FEATURE f acme 1.0 permanent abc SIGN=00 | -502 | 4002 | f",
			"FEATURE f acme 1.0 permanent -3 SIGN=00 | -502 | 4003 | f",
			"FEATURE f acme 1.0 1-jan 5 SIGN=00 | -507 | 4011 | f",
			"FEATURE f acme 1.0 x-jan-2030 5 SIGN=00 | -507 | 4012 | f",
			"FEATURE f acme 1.0 0-jan-2030 5 SIGN=00 | -507 | 4013 | f",
			"FEATURE f acme 1.0 1-foo-2030 5 SIGN=00 | -507 | 4014 | f",
			"FEATURE f acme 1.0 30-feb-2030 5 SIGN=00 | -507 | 4015 | f",
			"FEATURE f acme 1.0 1-jan-20x0 5 SIGN=00 | -507 | 4016 | f",
			"FEATURE f acme 1.0 permanent 5 HOSTID=NOSUCHTYPE=12 SIGN=00 | -503 | 4023 | f",
			"FEATURE f acme 1.0 permanent | -505 | 4001 | ",
			"PACKAGE p acme 1.0 COMPONENTS=\"c1:1.0:x\" | -82 | 4039 | p",
			"SERVER host | -508 | 4019 | ",
			"SERVER host ANY 27x | -500 | 4018 | ",
			"SERVER host ANY XYZ:1 | -500 | 4060 | ",
			"SERVER host ANY a:b:c | -500 | 4059 | ",
			"VENDOR acme port=x | -500 | 4020 | " })
	void badFieldRecordsItsErrorAndKeepsTheLineRaw(String line, int code, int subCode, String feature)
			throws Exception
	{
		// The comment line in front makes the bad line entry 1.
		LicenseFile lf = parse("# head\n" + line + "\n");
		assertEquals(1, lf.getErrors().size());
		LicenseException e = (LicenseException)lf.getErrors().get(0);
		assertEquals(code, e.getErrorCode());
		assertEquals(subCode, e.getSubCode());
		assertEquals(feature, ((LicenseException2)e).getFeatureName());
		List all = entries(lf);
		assertEquals(2, all.size());
		assertSame(RawLine.class, all.get(1).getClass());
		// Unlike parsed lines, the raw line comes back exactly as given, plus the line separator.
		assertEquals(line + NL, all.get(1).toString());
		// A rejected line is added to none of the lookups.
		assertTrue(lf.getComponentEntries().isEmpty() && lf.getCountedEntries().isEmpty()
				&& lf.getIncludes().isEmpty());
	}

	@Test
	void quotedAndContinuedValuesAreRead() throws Exception
	{
		LicenseFile lf = parse("FEATURE f acme 1.0 permanent 5 NOTICE=\"say \\\"hi\\\" now\" \\\n"
				+ "  ISSUER=\"a\tb\" HOST_BASED BORROW=24 SIGN=\"00\"\n"
				+ "# between\n"
				+ "FEATURE g acme 1.0 permanent 7 HOST_BASED=3 BORROW SUPERSEDE=\"x y\" SIGN2=00 FLOAT_OK\n"
				+ "FEATURE h acme 1.0 permanent 5 0123456789AB\n"
				+ "FEATURE i acme 1.0 permanent 5 AUTH={A=(x=1 y=2)} NOTICE=n\n"
				+ "FEATURE j acme 1.0 permanent 5 AUTH={B=(z=3)} NOTICE=m\n");
		List all = entries(lf);
		assertEquals(6, all.size());
		assertTrue(lf.getErrors().isEmpty());
		Feature f = (Feature)all.get(0);
		// An escaped quote inside a quoted value becomes a plain quote.
		assertEquals("say \"hi\" now", f.notice);
		// The tab inside the quotes comes back as a space.
		assertEquals("a b", f.issuer);
		// HOST_BASED with no value gives 5 here, the same number as the line's count.
		assertEquals(5, f.hostBasedLimit);
		assertEquals(24, f.borrowHours);
		Feature g = (Feature)all.get(2);
		// g comes back in its given field order, and flags without a value stay bare.
		assertEquals("FEATURE g acme 1.0 permanent 7 HOST_BASED=3 BORROW SUPERSEDE=\"x y\" SIGN2=00 FLOAT_OK ", g.toString());
		// g follows the two-line f entry and a comment, and gets index 3.
		assertEquals(3, g.lineIndex);
		// a code at the end of the line is positional
		assertEquals("FEATURE h acme 1.0 permanent 5 0123456789AB ", all.get(3).toString());
		// a brace group keeps the text after its brace and ends at its closing brace
		Field auth = LicenseFeature.class.getDeclaredField("authBlocks");
		auth.setAccessible(true);
		// Each brace group becomes a map and each parenthesised part a nested map, printed in
		// Map.toString form; the NOTICE after j's group is still read, as m.
		assertEquals("{A={x=1, y=2}} {B={z=3}} m", auth.get(all.get(4)) + " " + auth.get(all.get(5)) + " " + ((Feature)all.get(5)).notice);
	}
}
