/*
 * Checks the resolution steps on parsed files. UpgradeLine.applyUpgrades lowers counts,
 * PackageLine.mergePackageComponents swaps a package's feature for its components,
 * LicenseFeature.resolveSuites drops superseded lines, and the last test covers Feature's equals
 * and compareTo. Each step changes the list it is given, and summary prints the result as
 * name:version:count so one comparison checks it.
 */
package com.a.a.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Package, upgrade and suite resolution on parsed lines. Signatures are forged, so the steps are
 * called directly instead of through LicenseLoader's verified lists.
 */
class ResolutionTest
{
	/**
	 * Works on a copy, because the steps add and remove elements in the list passed to them.
	 */
	private static LinkedList features(LicenseFile lf)
	{
		return new LinkedList(lf.getComponentEntries());
	}

	/**
	 * PACKAGE lines are not component entries, so they are picked out of the private entry list.
	 */
	private static LinkedList packages(LicenseFile lf) throws Exception
	{
		LinkedList list = new LinkedList();
		for (Object o : LicenseFileTest.entries(lf))
			if (o instanceof PackageLine)
				list.add(o);
		return list;
	}

	/**
	 * Each element must be a Feature; the trailing space is trimmed.
	 */
	private static String summary(List list)
	{
		StringBuffer sb = new StringBuffer();
		for (Object o : list)
		{
			Feature f = (Feature)o;
			sb.append(f.getFeatureName() + ":" + f.getVersion() + ":" + f.getCountText() + " ");
		}
		return sb.toString().trim();
	}

	@Test
	void resolvesPackagesAndUpgradesOfAParsedFile() throws Exception
	{
		LicenseFile lf = LicenseFileTest.parse("FEATURE suite acme 1.0 permanent 5 SIGN=\"00\"\n"
				+ "PACKAGE suite acme 1.0 COMPONENTS=\"c1:2.0:3 c2\" SIGN=\"03\"\n"
				+ "FEATURE w acme 1.0 permanent 10 SIGN=\"00\"\n"
				+ "UPGRADE w acme 1.0 2.0 permanent 4 SIGN=\"02\"\n");
		LinkedList list = features(lf);
		UpgradeLine.applyUpgrades(list, lf.getUpgradeEntries());
		PackageLine.mergePackageComponents(list, packages(lf), new LinkedList());
		// The UPGRADE takes 4 from w 1.0's 10, leaving 6. suite 1.0 with 5 is replaced by its
		// components, appended after w: c1 at 2.0 with 3 times 5 = 15, and c2 with the package's
		// 1.0 and the suite's 5.
		assertEquals("w:1.0:6 c1:2.0:15 c2:1.0:5", summary(list));
		// Each expanded component points back to the package line it came from.
		assertSame(packages(lf).get(0), ((Feature)list.get(1)).featureContext);
	}

	@Test
	void packageExpandsOnlyItsOwnFeature() throws Exception
	{
		LicenseFile lf = LicenseFileTest.parse("FEATURE p other 1.0 permanent 5 SIGN=\"00\"\n"
				+ "FEATURE p acme 2.0 permanent 5 SIGN=\"00\"\n"
				+ "FEATURE p acme 1.0 permanent uncounted SIGN=\"00\"\n"
				+ "PACKAGE p acme 1.0 COMPONENTS=\"a b:1.2\" SIGN=\"03\"\n"
				+ "PACKAGE q acme 1.0 COMPONENTS=\"z\" SIGN=\"03\"\n"
				+ "UPGRADE p acme 1.0 3.0 permanent 1 SIGN=\"02\"\n");
		LinkedList list = features(lf);
		// uncounted copies take the upgrade's version
		PackageLine.mergePackageComponents(list, packages(lf), lf.getUpgradeEntries());
		// p from vendor other and p 2.0 are left alone, package q has no feature to expand, and
		// b's own 1.2 gives way to the upgrade's 3.0. The UPGRADE's count of 1 changes no count
		// here.
		assertEquals("p:1.0:5 p:2.0:5 a:3.0:uncounted b:3.0:uncounted", summary(list));
	}

	@Test
	void upgradesLowerOrRemoveTheirFeature() throws Exception
	{
		LicenseFile lf = LicenseFileTest.parse("FEATURE f acme 1.0 permanent 10 SIGN=\"00\"\n"
				+ "FEATURE f acme 2.0 permanent 4 SIGN=\"00\"\n"
				+ "FEATURE g acme 1.0 permanent 3 SIGN=\"00\"\n"
				+ "FEATURE h acme 1.0 permanent 3 SIGN=\"00\"\n"
				+ "UPGRADE f acme 2.0 3.0 permanent 3 SIGN=\"02\"\n"
				+ "UPGRADE g acme 1.0 2.0 permanent 3 SIGN=\"02\"\n"
				+ "UPGRADE h acme 1.5 2.0 permanent 1 SIGN=\"02\"\n");
		LinkedList list = features(lf);
		// f 2.0's 4 minus the upgrade's 3 leaves 1, while g's 3 minus 3 leaves nothing, so g is
		// removed.
		UpgradeLine.applyUpgrades(list, lf.getUpgradeEntries());
		// f 1.0 is below the from version, g is used up, h 1.0 is below 1.5
		assertEquals("f:1.0:10 f:2.0:1 h:1.0:3", summary(list));
	}

	@Test
	void supersedingDropsOnlyOlderLines() throws Exception
	{
		LicenseFile lf = LicenseFileTest.parse("FEATURE s acme 1.0 permanent 5 ISSUED=1-jan-2020 SIGN=\"00\"\n"
				+ "FEATURE s acme 2.0 permanent 5 SUPERSEDE ISSUED=1-jan-2021 SIGN=\"00\"\n"
				+ "FEATURE t acme 1.0 permanent 5 SIGN=\"00\"\n"
				+ "FEATURE v acme 1.0 permanent 5 START=1-mar-2021 SIGN=\"00\"\n"
				+ "FEATURE u acme 1.0 permanent 5 SUPERSEDE=\"t v\" ISSUED=1-feb-2021 SIGN=\"00\"\n");
		LinkedList list = features(lf);
		// s 1.0, issued 1-jan-2020, is older than s 2.0's 1-jan-2021, so the bare SUPERSEDE drops
		// it; u names t and v explicitly.
		LicenseFeature.resolveSuites(list);
		// t has no date, v started after u was issued
		assertEquals("s:2.0:5 v:1.0:5 u:1.0:5", summary(list));
	}

	@Test
	void duplicatesDifferOnlyInSignaturesAndSortingFollowsCompareTo() throws Exception
	{
		LicenseFile lf = LicenseFileTest.parse("FEATURE d acme 1.0 permanent 5 SIGN=\"00\"\n"
				+ "FEATURE d acme 1.0 permanent 5 SIGN=\"11\" SIGN2=\"22\"\n"
				+ "FEATURE d acme 1.0 permanent 6 SIGN=\"00\"\n"
				+ "FEATURE d acme 1.1 permanent 5 SIGN=\"00\"\n"
				+ "FEATURE d acme 1.0 permanent 5 NOTICE=\"n\" SIGN=\"00\"\n"
				+ "INCREMENT d acme 1.0 permanent 0 SIGN=\"00\"\n"
				+ "INCREMENT d acme 1.0 permanent 5 ISSUED=1-jan-2020 SIGN=\"00\"\n"
				+ "INCREMENT d acme 1.0 permanent 5 ISSUED=1-jan-2021 SIGN=\"00\"\n"
				+ "INCREMENT a acme 3.0 permanent 5 SIGN=\"00\"\n");
		List l = lf.getComponentEntries();
		assertEquals(Arrays.asList(true, false, false, false),
				Arrays.asList(l.get(0).equals(l.get(1)), l.get(0).equals(l.get(2)), l.get(0).equals(l.get(3)),
						l.get(0).equals(l.get(4))));
		Feature[] sorted = (Feature[])l.toArray(new Feature[0]);
		// Arrays.sort on objects is stable, so lines that compare equal keep their file order.
		Arrays.sort(sorted);
		// name, then INCREMENT before FEATURE, uncounted first, version, latest ISSUED first
		int[] order = new int[sorted.length];
		// order[i] becomes the file index of the i-th sorted line, matched by identity.
		for (int i = 0; i < sorted.length; i++)
			for (int j = 0; j < sorted.length; j++)
				if (sorted[i] == l.get(j))
					order[i] = j;
		// a comes first by name. Among the d lines, the INCREMENT with count 0 leads, then ISSUED
		// 2021 before 2020. The FEATURE lines follow, with 1.1 last and the four 1.0 lines in file
		// order.
		assertArrayEquals(new int[] { 8, 5, 7, 6, 0, 1, 2, 4, 3 }, order);
	}
}
