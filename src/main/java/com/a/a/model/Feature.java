/*
 * Represents one FEATURE or INCREMENT license line. The constructor parses the line against a
 * fixed list of positional fields and a keyword list, using parseFields from LicenseFeature.
 * compareTo orders lines of the same name, and equals matches lines by key and version. copy
 * exports the fields into a LicenseInfo, and toString with formatFields writes the line back out
 * as text.
 */
package com.a.a.model;

import com.license.client.LicenseInfo;
import com.license.client.LicenseSession;

import java.util.ArrayList;

public class Feature extends LicenseFeature implements Comparable
{
    // keywords recognized on a feature line
    String[] keywords = { "SIGN", "SIGN2",
            "HOSTID", "VENDOR_STRING", "NOTICE", "SN", "ISSUER", "START",
            "ISSUED" , "DUP_GROUP", "SUITE_DUP_GROUP", "SUPERSEDE",
            "HOST_BASED", "USER_BASED", "TS_OK", "BORROW", "CAPACITY",
            "FLOAT_OK", "MINIMUM", "OVERDRAFT", "PLATFORMS", "asset_info",
            "dist_info", "user_info", "sort", "vendor_info", "ck", "AUTH",
            "w_binary", "w_queue", "w_argv", "w_term_signal" , "W_LIC_LOSS",
            "ONE_TS_OK" , "TZ", "VM_PLATFORMS" };

    /**
     * Names the positional fields in order: Keyword, Name, Vendor, Version, Expiration, Count,
     * Code, then VENDOR_STRING and HOSTID. It hands them, with the keyword list, to parseFields.
     */
    public Feature(LicenseLineReader reader, LicenseFile licenseFile,
            LicenseSession session) 
    {
        ArrayList fields = new ArrayList();
        fields.add(0, "Keyword"); 
        fields.add(1, "Name"); 
        fields.add(2, "Vendor");
        fields.add(3, "Version");
        fields.add(4, "Expiration"); 
        fields.add(5, "Count");
        fields.add(6, "Code"); 
        fields.add(7, "VENDOR_STRING"); 
        fields.add(8, "HOSTID");
        parseFields(reader, licenseFile, session, 6, fields, keywords);
    }

    /**
     * Creates a feature with no parsed fields.
     */
    public Feature() 
    {
    }

    /**
     * Initialization here consists only of verifyBinary.
     */
    @Override
    public final void initialize()
    {
        verifyBinary(); 
    }

    // compare by value
    @Override
    public int compareTo(Object featureObj)
    {
        // Orders by name first. For equal names, non-FEATURE lines come before FEATURE lines, then
        // uncounted before counted, then ascending major and minor version, then latest issue date
        // first. For example, two counted INCREMENT lines of one name at 2.1 and 2.0 put 2.0
        // first. The cast throws ClassCastException for an argument that is not a Feature.
        Feature dominantFeat = (Feature) featureObj;
        int delta = getFeatureName().compareTo(dominantFeat.getFeatureName());
        if (delta == 0) { // same name: INCREMENT lines before FEATURE lines
            if (isNotFeatureKeyword() && dominantFeat.isFeatureKeyword())
                delta = -1;
            else if (isFeatureKeyword() && dominantFeat.isNotFeatureKeyword())
                delta = 1;
            else
                delta = 0;

            if (delta == 0) { // uncounted lines are listed first
                if ((getCount() == 0) && dominantFeat.getCount() != 0)
                    delta = -1;
                else if (getCount() != 0 && dominantFeat.getCount() == 0)
                    delta = 1;
                else
                    delta = 0;
            }

            // then order by ascending version
            if (delta == 0) {
                int thisMajor = getVersionObject().getMajor();
                int dominantMajor = dominantFeat.getVersionObject().getMajor();
                if (thisMajor < dominantMajor)
                    delta = -1;
                else if (thisMajor > dominantMajor)
                    delta = 1;
                else {
                    int thisMinor = getVersionObject().getMinor();
                    int dominantMinor = dominantFeat.getVersionObject()
                            .getMinor();
                    if (thisMinor < dominantMinor)
                        delta = -1;
                    else if (thisMinor > dominantMinor)
                        delta = 1;
                    else
                        delta = 0;
                }

                if (delta == 0) {
                    // if still equal, make a decision based on
                    // issue date (latest issue date is first)
                    ExpiryDate ma = getIssued(); 
                    ExpiryDate mb = dominantFeat.getIssued(); 
                    // When only one line has an issue date, that line sorts first; equal dates or
                    // two missing dates give 0.
                    if (ma != null || mb != null) {
                        if (ma == null && mb != null)
                            return 1;
                        if (ma != null && mb == null)
                            return -1;
                        if (mb.isAfter(ma))
                            return 1;
                        if (ma.isAfter(mb))
                            return -1;
                    }
                    delta = 0;
                }
            }
        }
        return delta;
    }

    /**
     * Equal when the other object is a Feature, PackageLine or UpgradeLine with the same key per
     * sameKeyAs and the same version by compareTo, or when both versions are null.
     */
    @Override
    public boolean equals(Object licenseFeature)
    {
        boolean thesame = false;
        LicenseFeature feat = (LicenseFeature) licenseFeature;
        if (feat instanceof Feature || feat instanceof PackageLine
                || feat instanceof UpgradeLine) {
            if (sameKeyAs(feat)) {
                if (version != null && feat.version != null) {
                    int delta = version.compareTo(feat.version);
                    if (delta == 0)
                        thesame = true;
                } else if (version == null && feat.version == null)
                    thesame = true;
            }
        }
        return thesame;
    }

    /**
     * Builds a new LicenseInfo from this line's fields; object fields such as version, hostId and
     * the arrays are assigned by reference, not cloned.
     */
    public final LicenseInfo copy()
    {
        LicenseInfo info = new LicenseInfo();

        info.featureName = featureName;
        info.vendor = vendor;
        info.fromVersion = fromVersion;
        info.version = version;
        info.code = code;

        info.sign = sign;
        info.sign2 = sign2;

        info.expiration = expiration;
        info.count = count;
        info.hostId = hostId;

        info.featureKeyword = featureKeyword;
        info.vendorString = vendorString;
        info.notice = notice;
        info.serialNumber = serialNumber;
        info.issuer = issuer;
        info.startDate = startDate;
        info.issuedDate = issuedDate;
        info.dupGroup = dupGroup;
        info.suiteDupGroup = suiteDupGroup;
        info.hasSupersede = hasSupersede;
        info.supersedes = supersedes;

        info.hostBased = hostBased;
        info.userBased = userBased;
        info.hostBasedLimit = hostBasedLimit;
        info.userBasedLimit = userBasedLimit;
        info.tsOk = tsOk;
        info.oneTsOk = oneTsOk;
        info.borrow = borrow;
        info.borrowHours = borrowHours;
        info.capacity = capacity;
        info.floatOk = floatOk;
        info.floatHostId = floatHostId;
        info.minimum = minimum;
        info.overdraft = overdraft;
        info.platforms = platforms;
        info.assetInfo = assetInfo;
        info.distInfo = distInfo;
        info.userInfo = userInfo;
        info.vendorInfo = vendorInfo;
        info.checksum = checksum;
        info.sortOrder = sortOrder;
        info.timezones = timezones;
        info.vmPlatforms = vmPlatforms;

        return info;
    }

    /**
     * Writes FEATURE or INCREMENT according to the keyword, then name and vendor, then the
     * remaining fields from formatFields.
     */
    @Override
    public String toString()
    {
        StringBuffer out = new StringBuffer();
        if (isFeatureKeyword())
            out.append("FEATURE ");
        else
            out.append("INCREMENT ");
        out.append(getFeatureName() + " "); 
        out.append(getVendor() + " "); 
        return new String(out) + formatFields();
    }

    /**
     * Writes version, expiration and count, then each optional attribute only when it is set or
     * non-zero. Each item is followed by a space, so the output ends with a space. HOST_BASED and
     * USER_BASED show a limit only when it differs from count, and BORROW shows hours only when
     * they are not 168.
     */
    final String formatFields()
    {
        StringBuffer out = new StringBuffer();
        out.append(getVersion() + " "); 
        out.append(getExpirationText() + " "); 
        out.append(getCountText() + " "); 

        if (code != null)
            out.append(getCode() + " "); 
        if (vendorString != null)
            out.append("VENDOR_STRING=\"" + vendorString + "\" "); 
        if (hostId != null)
            out.append("HOSTID=" + hostId.toString() + " "); 
        if (overdraft != 0)
            out.append("OVERDRAFT=" + overdraft + " "); 
        if (capacity)
            out.append("CAPACITY "); 
        if (hostBased)
            out.append("HOST_BASED" + (hostBasedLimit != count ? "=" + hostBasedLimit : "") + " "); 
        if (userBased)
            out.append("USER_BASED" + (userBasedLimit != count ? "=" + userBasedLimit : "") + " "); 
        if (minimum != 0)
            out.append("MINIMUM=" + minimum + " "); 
        if (platforms != null) {
            out.append("PLATFORMS=\"");
            // The space after the last entry is overwritten by the closing quote, so platforms a
            // and b give PLATFORMS="a b".
            for (int j = 0; j < platforms.length; j++)
                out.append(platforms[j] + " ");
            out.setCharAt(out.length() - 1, '\"');
            out.append(" ");
        }
        if (timezones != null) {
            out.append("TZ=\"");
            for (int j = 0; j < timezones.length; j++)
                out.append(timezones[j] + " ");
            out.setCharAt(out.length() - 1, '\"');
            out.append(" ");
        }
        if (vmPlatforms != null)
            out.append("VM_PLATFORMS=" + vmPlatforms + " "); 
        if (borrow)
            out.append("BORROW" + (borrowHours != 168 ? "=" + borrowHours : "") + " "); 
        // SUPERSEDE is written alone when no list is set, otherwise with a quoted, space-separated
        // list.
        if (hasSupersede) {
            out.append("SUPERSEDE"); 
            if (supersedes != null) {
                out.append("=\"");
                for (int j = 0; j < supersedes.length; j++) 
                    out.append(supersedes[j] + " ");
                out.setCharAt(out.length() - 1, '"');
            }
            out.append(" ");
        }
        if (dupGroup != null)
            out.append("DUP_GROUP=" + dupGroup.toString() + " "); 
        if (suiteDupGroup != null)
            out.append("SUITE_DUP_GROUP=" + suiteDupGroup.toString() + " "); 
        if (vendorInfo != null)
            out.append("vendor_info=" + vendorInfo + " "); 
        if (distInfo != null)
            out.append("dist_info=" + distInfo + " "); 
        if (userInfo != null)
            out.append("user_info=" + userInfo + " "); 
        if (assetInfo != null)
            out.append("asset_info=" + assetInfo + " "); 
        if (issuer != null)
            out.append("ISSUER=\"" + issuer + "\" "); 
        if (issuedDate != null)
            out.append("ISSUED=" + issuedDate.toString() + " "); 
        if (notice != null)
            out.append("NOTICE=\"" + notice + "\" "); 
        if (checksum != 0)
            out.append("ck=" + checksum + " "); 
        if (this.serialNumber != null)
            out.append("SN=" + this.serialNumber + " "); 
        if (startDate != null)
            out.append("START=" + startDate.toString() + " "); 
        if (tsOk)
            out.append("TS_OK ");
        if (oneTsOk)
            out.append("ONE_TS_OK ");
        if (sign != null)
            out.append("SIGN=\"" + getSign() + "\" ");
        if (sign2 != null) {
            // SIGN2 is quoted only when its value contains a space.
            if (sign2.indexOf(" ") != -1)
                out.append("SIGN2=" + "\"" + getSign2() + "\" ");
            else
                out.append("SIGN2=" + getSign2() + " ");
        }
        if (floatOk)
            out.append("FLOAT_OK" + (floatHostId != null ? "=" + floatHostId.toString() : "") + " "); 
        return new String(out);
    }
}
