/*
 * Loads a license source through LicenseLoader and keeps its uncounted features for local checks.
 * It also builds a LicenseServer for each server spec the source lists, and answers acquire
 * requests from these two sets. Each constructor sets settings, client info and parser, then calls
 * initialize. That method splits the parser's output into the uncounted feature array, the loaded
 * server array and the error arrays, and fails when neither features nor servers remain. acquire
 * first tries the matching uncounted features locally, optionally behind a date check on system
 * directories, then asks each server in order, and throws the gathered errors when nothing grants
 * a license.
 */
package com.a.a.license;

import com.license.client.ClientInfo;
import com.license.client.Component;
import com.license.client.LicenseEntry;
import com.license.client.LicenseException;
import com.license.client.LicenseException2;
import com.license.client.LicenseInfo;
import com.license.client.LicenseLoadException;
import com.license.client.LicenseSession;
import com.a.a.model.Feature;
import com.a.a.model.LicenseLoader;
import com.a.a.model.ReflectiveVerifier;
import com.a.a.model.Version;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * A source of license data, holding its features and the license servers
 * it refers to.
 */
public class LicenseSource extends Component
{
    /**
     * Spec this source was loaded from; getServerSpec returns it unchanged.
     */
    private String name;
    /**
     * Package-private so that subclasses in this package can set settings and parser before they
     * call initialize.
     */
    LicenseSession settings;
    LicenseLoader parser;
    /**
     * Servers built from the parser's feature specs, in spec order; stays null when no spec loads.
     */
    private LicenseServer[] features;
    /**
     * Features with a count of zero, searched in acquire before any server is asked; null when
     * there are none.
     */
    private Feature[] matchedFeatures;
    /**
     * Parse errors from the loader, which acquire later matches by feature name and adds to its
     * failure report.
     */
    private LicenseException[] errors;
    /**
     * Loader errors plus server load errors, attached to the failure thrown by initialize.
     */
    private LicenseException[] fatalErrors;
    /**
     * Set only by enableRootCheck; when true, acquire runs the system-file date scan before
     * granting an uncounted feature.
     */
    private boolean rootCheckEnabled = false;
    /**
     * Time in milliseconds of the last completed scan; zero means no scan has run yet.
     */
    private long lastScanTime = 0;
    /**
     * Directories checked when the platform's file-system root is /.
     */
    private String[] scanRoots = { "/", "/tmp", "/var", "/etc", "\\" };

    /**
     * Leaves every field at its default; nothing is loaded and initialize is not run.
     */
    public LicenseSource()
    {
    }

    public LicenseSource(String name, LicenseSession settings,
            ClientInfo clientInfo) throws LicenseException
    {
        this.name = name;
        this.settings = settings;
        // clientInfo must be set before initialize, because initialize passes it to each
        // LicenseServer it builds.
        setClientInfo(clientInfo);
        parser = new LicenseLoader(name, settings);
        initialize();
    }

    /**
     * Requires parser, settings and clientInfo to be set; throws LicenseLoadException when the
     * source has neither uncounted features nor loadable servers.
     */
    final void initialize() throws LicenseException
    {
        // Keep only the uncounted features.
        matchedFeatures = filterUncounted(parser.getFeatures());

        String[] featureSpecs = parser.getFeatureSpecs();
        LinkedList serverErrors = new LinkedList();

        if (featureSpecs != null && featureSpecs.length > 0) {
            //create a linked list for all servers that successfully load
            LinkedList loaded = new LinkedList();

            for (int i = 0; i < featureSpecs.length; i++) {
                // A spec that fails to load is recorded and skipped, so one bad server does not
                // stop the rest from loading.
                try {
                    LicenseServer server = new LicenseServer(featureSpecs[i],
                            settings, clientInfo);
                    loaded.add(server);
                } catch (LicenseException ex) {
                    serverErrors.add(ex);
                }
            }

            // Turn the list of loaded servers into an array
            if (loaded.size() > 0) {
                features = (LicenseServer[]) loaded
                        .toArray(new LicenseServer[loaded.size()]);
            }
        }

        LinkedList parseErrors = parser.getParseErrors();
        LinkedList fileErrors = parser.getLoadErrors();
        LinkedList allErrors = parser.getAllErrors();

        // Server load failures are counted both as load errors and among all errors, so they reach
        // fatalErrors.
        if (serverErrors.size() > 0) {
            fileErrors.addAll(serverErrors);
            allErrors.addAll(serverErrors);
        }

        if (parseErrors.size() > 0)
            errors = (LicenseException[]) parseErrors.toArray(new LicenseException[parseErrors
                    .size()]);

        if (fileErrors.size() > 0)
            fileErrors.toArray(new LicenseException[fileErrors.size()]);

        if (allErrors.size() > 0)
            fatalErrors = (LicenseException[]) allErrors
                    .toArray(new LicenseException[allErrors.size()]);

        // Fails only when both lists are empty; a source with either local features or servers is
        // usable.
        if (matchedFeatures == null && features == null)
            throw new LicenseLoadException(3038, fatalErrors);
    }

    /**
     * Returns a copy of the first version-matched uncounted feature that passes checkFeature and
     * the optional date check. Otherwise it returns the result of the first server that does not
     * throw. On failure, parse errors with the same feature name join the collected errors. A
     * single error is thrown as is, several are wrapped together, and an empty list becomes a
     * generic error.
     */
    @Override
    protected final LicenseInfo acquire(ReflectiveVerifier dataObject,
            int requestedCount, int licenseOptions, int timeout,
            byte[] packetContent, int cksum, LicenseEntry prospect)
            throws LicenseException
    {
        LicenseInfo result = null;
        LinkedList errors = new LinkedList();
        Feature[] searchFeatures;

        // Search the matching uncounted features first.
        if ((searchFeatures = filterByVersion(dataObject, matchedFeatures)) != null
                && searchFeatures.length > 0) {
            for (int i = 0; i < searchFeatures.length; i++) {
                try {
                    checkFeature(searchFeatures[i], settings, clientInfo);
                } catch (LicenseException ex) {
                    errors.add(ex);
                    continue;
                }

                // Skip the feature when system files are dated more than a
                // day ahead of the current time
                if (rootCheckEnabled) {
                    if (scanRootsForWindows()) {
                        errors.add(new LicenseException(-88, 3058));
                        continue;
                    }
                }

                result = searchFeatures[i].copy();
                // Records this source as the component that granted the entry.
                prospect.accept(this);
                break;
            }
        }

        //  Then try each license server in turn.
        if (result == null && features != null) {
            for (int i = 0; i < features.length; i++) {
                try {
                    result = features[i].acquire(dataObject, requestedCount,
                            licenseOptions, timeout, packetContent, cksum,
                            prospect);
                    break;
                } catch (LicenseException ex) {
                    errors.add(ex);
                    continue;
                }
            }
        }

        if (result == null) {
            // Adds earlier parse errors for this feature name, so the caller sees why a matching
            // line was unusable.
            addMatchingErrors(dataObject.getFeatureName(), this.errors, errors);
            if (errors.size() <= 0)
                errors.add(new LicenseException(-5, 3037));
            LicenseException[] errors_obj = (LicenseException[]) errors
                    .toArray(new LicenseException[errors.size()]);
            if (errors_obj.length == 1)
                throw errors_obj[0];
            else
                throw new LicenseLoadException(3039, errors_obj);
        }

        return result;
    }

    public final void enableRootCheck()
    {
        this.rootCheckEnabled = true;
    }

    /**
     * Only LicenseException2 instances carry a feature name, so other parse errors are never
     * added; the name match is case-sensitive.
     */
    private static void addMatchingErrors(String featsearch,
            LicenseException[] featErrors, LinkedList entryErrorQueue)
    {
        if (featsearch == null || featErrors == null)
            return;

        for (int i = 0; i < featErrors.length; i++) {
            LicenseException ex = featErrors[i];
            if (ex instanceof LicenseException2) {
                LicenseException2 ex2 = (LicenseException2) ex;
                if (featsearch.equals(ex2.getFeatureName()))
                    entryErrorQueue.add(ex2);
            }
        }
    }

    /**
     * Passes the entry on to the component that holds it, unless that component is this source.
     */
    @Override
    public final void redirect(LicenseEntry prospect)
    {
        Component component = prospect.getComponent();
        if (!equals(component))
            component.redirect(prospect);
    }

    @Override
    public String getServerSpec()
    {
        return name;
    }

    /**
     * Always returns false, whatever the data object.
     */
    @Override
    public final boolean checkLicense(ReflectiveVerifier dataObj)
    {
        return false;
    }

    public final LicenseServer[] getFeatures()
    {
        return features;
    }

    /**
     * With a requested identifier, returns at most one feature: the first whose key prefix equals
     * it. Without one, returns every feature whose name matches case-insensitively and whose
     * version is at least the requested one; for example a request for 2.0 keeps features at 2.0
     * and 3.1 but drops 1.5. Returns null for null inputs or when nothing matches.
     */
    private static Feature[] filterByVersion(ReflectiveVerifier dataObj,
            Feature[] list)
    {
        LinkedList setv = null;
        if (dataObj != null && list != null) {
            String version = dataObj.getIdentifier();

            // Collect the first feature with the requested identifier, or
            //  else all features with the requested name and a version
            //  at least as high as the requested one
            setv = new LinkedList();
            for (int i = 0; i < list.length; i++) {
                Feature featExists = list[i];
                if (version != null) {
                    if (version.equals(featExists.getKeyPrefix())) {
                        setv.add(featExists);
                        break;
                    }
                } else if (dataObj.getFeatureName().equalsIgnoreCase(featExists
                        .getFeatureName())) {
                    Version dominantVersion = null;
                    try {
                        dominantVersion = new Version(dataObj.getVersion());
                    } catch (LicenseException ex) {
                        // An unparsable requested version surfaces as an unchecked exception
                        // rather than a LicenseException.
                        throw new RuntimeException("bad version string");
                    }
                    if (dominantVersion.compareTo(featExists.getVersionObject()) <= 0)
                        setv.add(featExists);
                }
            }
        }
        Feature[] ret = null;
        if (setv != null && setv.size() > 0) {
            ret = (Feature[]) setv.toArray(new Feature[setv.size()]);
        }
        return ret;
    }

    /**
     * Keeps only features with count zero and collects them through a HashSet, so the result order
     * need not follow the input. Returns null when the input is null or holds no uncounted
     * feature.
     */
    private static Feature[] filterUncounted(Feature[] list)
    {
        Feature[] ret = null;
        if (list != null) {
            HashSet set = new HashSet();
            for (int i = 0; i < list.length; i++) {
                if (list[i].getCount() == 0)
                    set.add(list[i]);
            }
            if (set.size() > 0) {
                ret = (Feature[]) set.toArray(new Feature[set.size()]);
            }
        }
        return ret;
    }

    /**
     * Returns true when a scanned directory holds an entry dated more than a day ahead of now.
     * When a root is /, only the scanRoots list is checked. Otherwise every root except A:\ is
     * listed, and any winnt or windows folder in it is checked.
     */
    private boolean scanRootsForWindows()
    {
        File[] toplevel;
        long now = new Date().getTime();
        // Throttle: a call made, say, 5000 ms after the last scan returns false at once, and the
        // timestamp only moves when a scan actually runs.
        if (lastScanTime != 0 && (now - lastScanTime) < 20000)
            return false;

        lastScanTime = now;

        toplevel = File.listRoots();
        for (int i = 0; i < toplevel.length; i++) {
            File[] level;
            File fo;
            String abspath = toplevel[i].getAbsolutePath();
            if (abspath.equalsIgnoreCase("A:\\"))
                continue;
            else if (abspath.equals("/")) {
                for (i = 0; i < scanRoots.length; i++) {
                    fo = new File(scanRoots[i]);
                    if (!hasNoRecentFiles(fo, now))
                        return true;
                }
                return false;
            }

            if ((level = (new File(abspath)).listFiles()) != null) {
                for (int j = 0; j < level.length; j++) {
                    String name;
                    fo = level[j];
                    name = fo.getName();
                    if (name.equalsIgnoreCase("winnt")
                            || name.equalsIgnoreCase("windows")) {
                        if (!hasNoRecentFiles(fo, now))
                            return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns false as soon as one direct child was modified more than 86400000 ms (one day) after
     * now; an empty or unlistable directory counts as having no such file.
     */
    private static boolean hasNoRecentFiles(File parent, long now)
    {
        File[] level;

        if ((level = parent.listFiles()) != null) {
            for (int j = 0; j < level.length; j++) {
                File fo = level[j];
                long then = fo.lastModified();
                if ((now != 0) && ((then - now) > 86400000))
                    return false;
            }
        }

        return true;
    }

}
