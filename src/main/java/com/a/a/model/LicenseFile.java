package com.a.a.model;

import com.license.client.LicenseException;
import com.license.client.LicenseSession;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * This class represents a license file as a Data Model.<br>
 * The data model includes all the license entries found in the file.<br>
 * The data model's abstraction classes are defined in the same package in several classes.<br>
 * Each class represents a different type of license file line
 */
public final class LicenseFile
{
	private LicenseSession context;
	private LinkedList errors;
	private ArrayList entries;
	private LinkedList
		countedEntries,
		includes,
		componentEntries,
		upgradeEntries,
		packageEntries,
		resolvedComponents,
		resolvedUpgrades,
		resolvedPackages;
	private boolean sawSpecialLine;

	/**
	 * Constructs a LicenseFile object out of a Reader object. The parameter <code>filename</code>
	 * is just for identification purposes. The parameter <code>context</code> is the <code>LicenseSession</code>
	 * used by the entries.
	 */
	public LicenseFile(Reader r, String filename, LicenseSession context)
		throws IOException
	{
		this.context = context;
		processLines(readLines(r, filename));
	}

	/**
	 * Reads all the individual lines from the file and returns them back
	 */
	private static LinkedList readLines(Reader r, String filename)
		throws IOException
	{
		LinkedList lines = new LinkedList();

		LicenseLineReader llr;
		LineNumberReader lnr = new LineNumberReader(r);

		// A new LicenseLineReader is built for each line over the shared LineNumberReader. Reading
		// stops at the first one that reports no line.
		while ((llr = new LicenseLineReader(lnr, filename)).hasLine())
			lines.add(llr);

		return lines;
	}

	/**
	 * For every line, builds a corresponding data model entry
	 */
	private void processLines(LinkedList lines)
	{
		entries = new ArrayList();
		countedEntries = new LinkedList();
		includes = new LinkedList();
		packageEntries = new LinkedList();
		componentEntries = new LinkedList();
		upgradeEntries = new LinkedList();
		errors = new LinkedList();

		entries.ensureCapacity(lines.size());

		ListIterator li = lines.listIterator(0);

		LicenseLineReader llr;
		LicenseFeature entry;

		while (li.hasNext())
		{
			llr = (LicenseLineReader)li.next();
			try
			{
				// Codes 1 to 6 choose the entry kind. Unknown codes and lines whose parsing throws
				// become RawLine, so entries keeps every line in file order while the exception
				// goes to errors.
				switch (llr.getType())
				{
					case 1:
						entry = new ServerEntry(llr, context); break;
					case 2:
						entry = new ServerLine(llr); break;
					case 3:
						entry = new PackageLine(llr, this, context); break;
					case 4:
						entry = new Feature(llr, this, context); break;
					case 5:
						entry = new UpgradeLine(llr, this, context); break;
					case 6:
						// Type 6 flags the whole file, and LicenseLoader then skips resolveAll for
						// it.
						sawSpecialLine = true;
						entry = new RawLine(llr);
						break;
					default:
						entry = new RawLine(llr); break;
				}
			}
			catch (LicenseException e)
			{
				errors.add(e);
				entry = new RawLine(llr);
			}

			// PACKAGE lines are filed under packageEntries and FEATURE lines under
			// componentEntries. RawLine entries go only into entries.
			entries.add(entry);	// maintain line structure

			// classify and ingroup components,
			// features, etc...
			if (entry instanceof ServerEntry)
				countedEntries.add(entry);
			else if (entry instanceof ServerLine)
				includes.add(entry);
			else if (entry instanceof PackageLine)
				packageEntries.add(entry);
			else if (entry instanceof UpgradeLine)
				upgradeEntries.add(entry);
			else if (entry instanceof Feature)
				componentEntries.add(entry);
		}

		linkEntries();
	}


	/**
	 * Reads the port of the first counted entry and walks the include lines;
	 * no links are made between them.
	 */
	private void linkEntries()
	{
		if ((countedEntries.size() > 0) && (includes.size() > 0))
		{
			ServerEntry first = (ServerEntry)countedEntries.getFirst();
			first.getPort();

			ListIterator li = includes.listIterator(0);
			while (li.hasNext())
			{
				li.next();
			}
		}
	}


	/**
	 * Resolves all the components found in this <code>LicenseFile</code>.
	 *
	 * @param verify Ignored; every entry is verified.
	 * @return Returns <code>true</code> if some entries could be resolved.
	 */
	public final boolean resolveAll(boolean verify)
	{
		// The resolved lists are null until this runs, and each call replaces them.
		resolvedComponents = new LinkedList();
		resolvedPackages = new LinkedList();
		resolvedUpgrades = new LinkedList();

		// The non-short-circuit | runs all three passes, so every failing entry is recorded even
		// after an earlier list resolved. The verify argument is not passed on.
		return 	collectEntries(resolvedComponents, componentEntries, true) |
				collectEntries(resolvedPackages, packageEntries, true) |
				collectEntries(resolvedUpgrades, upgradeEntries, true);
	}


	/**
	 * Entries whose initialize throws are left out of dest and their exception is appended to
	 * errors, so errors keeps growing after construction. Returns false for an empty src or when
	 * every entry fails.
	 */
	private boolean collectEntries(LinkedList dest, LinkedList src, boolean verify)
	{
		boolean resolved = false;

		ListIterator li = src.listIterator(0);

		LicenseFeature entry;

		while (li.hasNext())
		{
			entry = (LicenseFeature)li.next();

			try
			{
				if (verify)	// resolve and verify the entry
					entry.initialize();
				dest.add(entry);
				resolved = true;
			}
			catch (LicenseException e)
			{
				errors.add(e);
			}
		}

		return resolved;
	}

	/**
	 * Returns all errors encountered at <code>LicenseFile</code> construction time.<br>
	 */
	public final LinkedList getErrors() { return errors; }


	/**
	 * Returns the list of counted entries found in this file.
	 */
	public final LinkedList getCountedEntries() { return countedEntries; }


	/**
	 * Returns the list of included entries found in this file.
	 */
	public final LinkedList getIncludes() { return includes; }


	/**
	 * Returns the feature entries found in this file.
	 */
	public final LinkedList getComponentEntries() { return componentEntries; }


	/**
	 * Returns the list of resolved entries. Resolved entries require a <code>resolveAll</code> call first.
	 */
	public final LinkedList getResolvedComponents() { return resolvedComponents; }


	/**
	 * Returns the list of upgrade lines found in the license file.
	 */
	public final LinkedList getUpgradeEntries() { return upgradeEntries; }


	/**
	 * Returns the list of resolved upgrade entries. Resolved entries require a <code>resolveAll</code> call first.
	 */
	public final LinkedList getResolvedUpgrades() { return resolvedUpgrades; }


	/**
	 * Returns the list of resolved package entries. Resolved entries require a <code>resolveAll</code> call first.
	 */
	public final LinkedList getResolvedPackages() { return resolvedPackages; }


	public final boolean hasSpecialLine() { return sawSpecialLine; }

}
