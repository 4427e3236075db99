package com.a.a.model;

import com.license.client.LicenseException;
import com.license.client.LicenseLoadException;
import com.license.client.LicenseSession;
import com.app.glob.GlobExpander;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Loads license files and collects the features and server specifications they define.
 */
public final class LicenseLoader
{
	private String paths;
	private LicenseSession context;
	private String[] featureSpecs;
	private Feature[] features;
	private LinkedList featureSpecList;
	private LinkedList components, upgrades, packages;
	private LinkedList parseErrors, loadErrors, allErrors;
	private LinkedList loadedFiles;

	/**
	 * Constructs a <code>LicenseLoader</code> out of a <code>Reader</code> object. The <code>context</code> parameter is not null and
	 * points to a <code>LicenseSession</code>.
	 */
	public LicenseLoader(Reader r, LicenseSession context)
		throws LicenseException, LicenseLoadException
	{
		this.context = context;

		initLists();

		// The Reader is taken as is: no product matching is done, and the file is always kept.
		LicenseFile licfile = parseFile(r, null);

		loadedFiles.add(licfile);

		collectFile(licfile);

		resolve();
	}


	/**
	 * Constructs a <code>LicenseLoader</code> out of a file glob found in the parameter <code>paths</code>.
	 * Multiple file globs must be separated by the <em>&</em> sign. The parameter <code>context</code> is not null and
	 * points to a <code>LicenseSession</code>.
	 */
	public LicenseLoader(String paths, LicenseSession context)
		throws LicenseException, LicenseLoadException
	{
		this.paths = paths;
		this.context = context;

		initLists();

		// Empty or unmatched paths give no files, so the constructor then ends with 4052.
		String[] fileNames = expandPaths(this.paths);

		LicenseFile lf;

		String productName = context.getProductName();
		boolean match = false;

		FileInputStream fs;
		InputStreamReader tmpr;

		for (int i = 0; i < fileNames.length; i++)
		{
			match = false;

			// Missing or unreadable files are recorded in loadErrors and skipped, and the
			// remaining files still load.
			try
			{
				fs = new FileInputStream(fileNames[i]);
				tmpr = null;
			}
			catch (FileNotFoundException e)
			{
				loadErrors.add(new LicenseException(-1, 4042, fileNames[i]));
				continue;
			}
			catch (SecurityException e)
			{
				loadErrors.add(new LicenseException(-30, 4043, fileNames[i]));
				continue;
			}

			try
			{
				// ISO-8859-1 maps every byte to one char, so any byte sequence decodes.
				tmpr = new InputStreamReader(fs, "ISO-8859-1");
			}
			catch (UnsupportedEncodingException e)
			{
				loadErrors.add(new LicenseException(-506, 4044));
			}

			lf = parseFile(tmpr, fileNames[i]);

			if (lf.hasSpecialLine())
				match = true;

			// A file is kept when an include line, or failing that a component line, names the
			// product in the field matchesProduct checks.
			for (int j = 0; j < lf.getIncludes().size(); j++)
			{
				match = matchesProduct(productName, lf.getIncludes().get(j).toString());
				if (match) break;
			}

			if (!match)
				for (int j = 0; j < lf.getComponentEntries().size(); j++)
				{
					match = matchesProduct(productName, lf.getComponentEntries().get(j).toString());
					if (match) break;
				}

			if (match)
			{
				loadedFiles.add(lf);

				collectFile(lf);

				// A close failure on a kept file aborts the constructor with a RuntimeException.
				try { fs.close(); } catch (IOException ioe) { throw new RuntimeException(ioe.getMessage()); }
			}
			else
				try { fs.close(); } catch (IOException ioe) { /* the file has already been read */ }
		}

		// Only kept files contribute parse errors, since collectFile runs just for them.
		if (loadedFiles.size() == 0)
		{
			allErrors.addAll(loadErrors);
			allErrors.addAll(parseErrors);
			LicenseException[] le = (LicenseException[])allErrors.toArray(new LicenseException[allErrors.size()]);
			throw new LicenseLoadException(4052, le);
		}

		resolve();
	}


	/**
	 * Keywords compare case-sensitively and the product name case-insensitively. Splitting on a
	 * single space means repeated spaces yield empty fields and shift the positions.
	 */
	private static boolean matchesProduct(String productName, String line)
	{
		// parse line and if first keyword is VENDOR or DAEMON, check product name against the second field;
		// otherwise, for FEATURE or INCREMENT lines, check it against the third field
		String[] fields = line.split(" ");

		if ((fields[0].equals("VENDOR") || fields[0].equals("DAEMON")) &&
			(productName.equalsIgnoreCase(fields[1])))
			return true;
		else
			if ( (fields[0].equals("FEATURE") || fields[0].equals("INCREMENT")) &&
				 (productName.equalsIgnoreCase(fields[2])) )
				return true;
			else
				return false;
	}


	private static String[] expandPaths(String paths)
	{
		StringTokenizer stk = new StringTokenizer(paths, "&");
		String[] pathStringArray = new String[stk.countTokens()];
		for (int i = 0; i < pathStringArray.length; i++)
			pathStringArray[i] = stk.nextToken();

		String[] files;
		Vector allFiles = new Vector();

		for (int i = 0; i < pathStringArray.length; i++)
		{
			// A directory stands for every *.lic file in it, and anything else goes to
			// GlobExpander as a pattern. Files come out in path order.
			if (new File(pathStringArray[i]).isDirectory())
				files = GlobExpander.expand(pathStringArray[i] + File.separator + "*.lic");
			else
				files = GlobExpander.expand(pathStringArray[i]);

			for (int j = 0; j < files.length; j++)
				allFiles.add(files[j]);
		}

		files = (String[])allFiles.toArray(new String[allFiles.size()]);

		return files;
	}


	private void initLists()
	{
		loadErrors = new LinkedList();
		parseErrors = new LinkedList();
		allErrors = new LinkedList();
		featureSpecList = new LinkedList();
		components = new LinkedList();
		upgrades = new LinkedList();
		packages = new LinkedList();
		loadedFiles = new LinkedList();
	}


	private LicenseFile parseFile(Reader r, String fileName)
		throws LicenseException
	{
		try
		{
			return new LicenseFile(r, fileName, context);
		}
		catch (IOException e)
		{
			// An IOException becomes a LicenseException that leaves the constructor rather than
			// being listed.
			throw new LicenseException(-30, 4049, e.getMessage());
		}
	}


	private void collectFile(LicenseFile lf)
	{
		// Build the "port@host" server specification from the counted entries
		LinkedList entries = lf.getCountedEntries();
		ServerEntry se = null;
		String serverName = null;
		String portText = null;
		if ((entries != null) && (entries.size() > 0))
		{
			StringBuffer sb = new StringBuffer();

			ListIterator li = entries.listIterator(0);

			while (li.hasNext())
			{
				se = (ServerEntry)li.next();
				int port = se.getPort();
				serverName = se.getHostName();
				// Each counted entry adds ",port@host", with port 0 printed as empty, and the
				// leading comma is dropped. Port 2 on hostA and 0 on hostB give "2@hostA,@hostB",
				// one spec per file.
				portText = (port == 0 ? "" : Integer.toString(port));

				sb.append(new StringBuilder(",").append(portText).append("@").append(serverName).toString());
			}

			sb.deleteCharAt(0);	// remove redundant comma

			featureSpecList.add(new String(sb));
		}

		// Files with a type 6 line contribute only their server spec.
		if (!lf.hasSpecialLine())
		{
			boolean resolved = lf.resolveAll(true);
			if (resolved)
			{
				// Resolved upgrade lines go to upgrades and resolved PACKAGE lines go to packages.
				// resolve() passes packages to mergePackageComponents as the package list.
				components.addAll(lf.getResolvedComponents());
				upgrades.addAll(lf.getResolvedUpgrades());
				packages.addAll(lf.getResolvedPackages());
			}
		}

		parseErrors.addAll(lf.getErrors());
	}


	private void resolve()
		throws LicenseLoadException
	{
		// featureSpecs stays null when no file had counted entries, and features stays null with
		// no components. Loading fails only when both are null.
		if (featureSpecList.size() > 0)
			this.featureSpecs = (String[])featureSpecList.toArray(new String[featureSpecList.size()]);

		// Upgrade lines get their suites resolved and are applied before joining components, so
		// sorting sees the upgraded set.
		LicenseFeature.resolveSuites(upgrades);
		UpgradeLine.applyUpgrades(components, upgrades);
		components.addAll(upgrades);

		// sort components
		if (components.size() > 0)
		{
			Feature[] arrayComponents = (Feature[])components.toArray(new Feature[components.size()]);
			Arrays.sort(arrayComponents);

			components.clear();
			// Sorting comes before merging and deduplication. removeDuplicates therefore keeps the
			// earliest of each duplicate group in sorted order, and package expansions appended by
			// the merge come last.
			appendAll(components, arrayComponents);

			LicenseFeature.resolveSuites(components);
			LicenseFeature.resolveSuites(packages);

			try
			{
				PackageLine.mergePackageComponents(components, packages, upgrades);
			}
			catch (LicenseException e)
			{
				// A merge failure is recorded rather than thrown, so the sorted components are
				// still used.
				parseErrors.add(e);
			}

			components = removeDuplicates(components);

			features = (Feature[])components.toArray(new Feature[components.size()]);
		}


		// fail only when neither features nor server specifications were found
		if ((features == null) && (featureSpecs == null))
		{
			allErrors.addAll(loadErrors);
			allErrors.addAll(parseErrors);
			LicenseException[] le = (LicenseException[])allErrors.toArray(new LicenseException[allErrors.size()]);
			throw new LicenseLoadException(4050, le);
		}
	}


	private static LinkedList removeDuplicates(LinkedList ll)
	{
		if (ll == null)
			return null;

		LinkedList purged = new LinkedList();

		Feature[] des = (Feature[])ll.toArray(new Feature[0]);
		int i, j;

		// This O(n²) scan keeps an element only when no earlier element reports it as a duplicate,
		// so the first occurrence wins.
		for (i = 0; i < des.length; i++)
		{
			for (j = 0; j < i; j++)
				if (des[j].equals(des[i]))
					break;

			// j reaches i only when the inner loop finished without a break.
			if (j >= i)
				purged.add(des[i]);
		}
		return purged;
	}


	/**
	 * Returns the list of all <code>Feature</code> objects created.
	 */
	public final Feature[] getFeatures() { return features; }

	/**
	 * Returns the list of all features <em>specifications</em>.
	 */
	public final String[] getFeatureSpecs() { return featureSpecs; }


	/**
	 * Returns the list of all recorded errors.
	 */
	public final LinkedList getAllErrors() { return allErrors; }

	/**
	 * Returns the list of errors due to loading procedures. Refers to <code>LicenseLoader</code> instantiations.
	 */
	public final LinkedList getLoadErrors() { return loadErrors; }


	/**
	 * Returns the list of parsing related errors. These errors depict errors in license files.
	 */
	public final LinkedList getParseErrors() { return parseErrors; }


	private static void appendAll(LinkedList dest, Object[] src)
	{
		if ((src == null) || (dest == null)) return;
		for (int i = 0; i < src.length; i++)
			dest.add(src[i]);
	}

}
