/*
 * Parses one license line into feature state and checks its signatures. parseFields stores the
 * line reader, file list and session. It copies the positional fields found by the caller's name
 * list, then applies each optional keyword. It must run before sameKeyAs or verifyBinary, because
 * both rebuild the signed content through buildKeyBytes from those fields in a fixed byte order.
 * verifyBinary tries SIGN2, then SIGN, against that content, using either an external verifier jar
 * located once into static state shared by every instance, or the built-in verifier. resolveSuites
 * links superseded features to their parent and removes them from a list. The string getters
 * re-decode stored ISO-8859-1 text as UTF-8.
 */
package com.a.a.model;

import com.license.client.HostId;
import com.license.client.LicenseException;
import com.license.client.LicenseException2;
import com.license.client.LicenseSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

/**
 * Subclasses supply initialize and pass parseFields their own field-name order and minimum field
 * count, so the positional layout is set by the caller rather than fixed here.
 */
public abstract class LicenseFeature implements Comparable
{
    /**
     * Group 1 captures the block name and group 2 the inner text; because the inner text may not
     * contain parentheses, a block with nested parentheses does not match as one block.
     */
    private static String authBlockRegex = "(\\w+)=\\(([^()]*)\\)"; // <authBlockName=(<inner block>)>
    /**
     * Group 1 is a key of word characters and dots and group 3 the value, either a run of word
     * characters or a double-quoted text whose quotes are stripped when stored.
     */
    private static String authEntryRegex = "((\\w|\\.)+)=((\\w+)|\".*\")"; // <attrname=attrvalue> attrvalue=(\w+)|".*"
    private static Pattern authBlockPattern = Pattern.compile(authBlockRegex);
    private static Pattern authEntryPattern = Pattern.compile(authEntryRegex);

    // Location of the optional external verifier jar, looked up once.
    private static URL[] jarUrls;
    /**
     * Cleared after a lookup that found no jar, so later verifyBinary calls skip the properties
     * read; set true again whenever jarUrls holds a location.
     */
    private static boolean jarLookupEnabled;

    /**
     * Starts with no jar location and lookup allowed, so the first verifyBinary call in the
     * process performs the search.
     */
    static
    {
        String[] _signKeywords = { "LK", "SIGN", "SIGN2", "V7.1_LK", "V7.1_SIGN", "V7.1", "V8.0_LK", "V8.0_SIGN", "V8.0", "V8.1_LK", "V8.1_SIGN", "V8.1_SIGN2", "V8.1", "V8.4_LK", "V8.4_SIGN", "V8.4_SIGN2", "V8.4", "V10.1_LK", "V10.1_SIGN", "V10.1_SIGN2", "V10.1", "V10.8_LK", "V10.8_SIGN", "V10.8_SIGN2", "V10.8" };
        jarUrls = null;
        jarLookupEnabled = true;
    }

    /**
     * Supplies the counted server entries whose host ids buildKeyBytes adds to the signed content
     * of counted features.
     */
    LicenseFile fileList;

    // Line.
    LicenseLineReader parsedLine;
    /**
     * Passed to every HostId.parse call and to both signature verifiers.
     */
    LicenseSession context;
    int lineIndex;
    String rawLine;
    /**
     * Copied from the parsed line; values 3, 4 and 5 each select a different constant in
     * buildKeyBytes, and 4 also enables the FEATURE keyword check in parseFields.
     */
    private int licenseType;

    // Mandatory fields.
    protected String featureName;
    protected String vendor;
    protected Version version;
    protected String code;
    protected String sign;
    protected String sign2;
    /**
     * Raw AUTH keyword value; parseFields breaks it into authBlocks right after storing it.
     */
    private String auth;

    /**
     * Maps each AUTH block name to a map of that block's attribute names and unquoted values;
     * filled only by parseFields.
     */
    private Map authBlocks = new HashMap();

    protected ExpiryDate expiration;

    // Scalars.
    protected int count;
    /**
     * Node-lock id; a HOSTID keyword replaces the positional HOSTID field when both are given, and
     * null means no host id was supplied.
     */
    protected HostId hostId;
    /**
     * True only for type 4 lines whose keyword field is exactly FEATURE; when it is false on such
     * a line, buildKeyBytes encodes an extra constant.
     */
    protected boolean featureKeyword;

    protected String vendorString;

    // Optional keywords.
    protected String notice;
    protected String serialNumber;
    protected String issuer;
    protected ExpiryDate startDate;
    protected ExpiryDate issuedDate;
    protected LicenseOptions dupGroup;
    protected LicenseOptions suiteDupGroup;
    /**
     * Set by the mere presence of SUPERSEDE, even with an empty value, so pkgOptFlags reports it
     * and resolveSuites treats the feature as superseding its own name.
     */
    protected boolean hasSupersede;
    protected String[] supersedes;

    // Type options.
    protected boolean hostBased;
    protected boolean userBased;
    /**
     * Explicit HOST_BASED number, or the seat count when the keyword has no value; userBasedLimit
     * follows the same rule.
     */
    protected int hostBasedLimit;
    protected int userBasedLimit;
    protected boolean tsOk;
    protected boolean oneTsOk; // One server only.
    protected boolean borrow;
    /**
     * Hours from BORROW, defaulting to 168 when the keyword has no value.
     */
    protected int borrowHours;
    protected boolean capacity;

    // Float options.
    protected boolean floatOk; // OK to float on this server.
    protected HostId floatHostId;
    protected int minimum;
    protected int overdraft;
    protected String[] platforms;
    protected String assetInfo;
    protected String distInfo;
    protected String userInfo;
    protected String vendorInfo;
    /**
     * Parsed from the lowercase ck keyword; a non-integer value stops parsing with an error.
     */
    protected int checksum;
    /**
     * Set from the sort keyword, where first maps to 1, last to 200 and any other text must parse
     * as an integer.
     */
    protected int sortOrder;

    /**
     * Fixed at 4 by parseFields, so it keeps its default of 0 if verifyBinary runs on an instance
     * that was never parsed.
     */
    private int checkVersion; // Passed to the signature verifiers.

    // Server options.
    protected String[] timezones;
    protected String vmPlatforms;
    protected ServerAddress[] components; // Set of hosts.
    /**
     * Raw COMPONENTS text; buildKeyBytes encodes this string, not the parsed components array.
     */
    protected String componentList;

    // Pkg options.
    protected String options; // SUITE | SUITE_RESERVED

    /**
     * Must be set on type 5 lines, because buildKeyBytes reads its major and scaled minor for that
     * type.
     */
    protected Version fromVersion; // Used with license type 5.

    // Suite associations.
    private LicenseFeature suiteParent;
    protected FeatureContext featureContext;

    public abstract void initialize();

    /**
     * Two features match when their full signed encodings are equal byte for byte, so lines that
     * differ only in SIGN, SIGN2 or LICA_ keywords compare as the same key; both features must
     * have been parsed first.
     */
    protected final boolean sameKeyAs(LicenseFeature f_feature)
    {
        byte[] _t1 = buildKeyBytes();
        byte[] _t2 = f_feature.buildKeyBytes();

        return Arrays.equals(_t1, _t2);
    }

    @SneakyThrows
    protected final void parseFields(LicenseLineReader f_parsedLine, LicenseFile f_fileList, LicenseSession f_context,
            int f_minimumFields, ArrayList f_names, String[] f_skipKeywords)
    {
        fileList = f_fileList;

        parsedLine = f_parsedLine;

        // The line type is captured first because the FEATURE check below and buildKeyBytes both
        // branch on it.
        licenseType = parsedLine.getType();
        rawLine = parsedLine.getRawLine();
        lineIndex = parsedLine.getLineNumber();

        // The option keywords are parsed after getLine and tokenize, before the positional fields
        // are read.
        parsedLine.getLine();
        // getLine and tokenize must come before parseParameters and getPositionalParameters, which
        // read what tokenizing produced.
        parsedLine.tokenize();
        context = f_context;
        // Every parsed line gets the same check version, which verifyBinary hands to whichever
        // verifier it uses.
        checkVersion = 4;

        // Skip keywords we don't use.
        f_parsedLine.parseParameters(f_skipKeywords);

        // Load the fields.
        Vector _fields = parsedLine.getPositionalParameters();

        // Verify the count now.
        if (_fields.size() < f_minimumFields)
        {
            // Too few positional fields stops parsing before any field is stored, so featureName
            // here still holds whatever it held before the call.
            throw new LicenseException2(-505, 4001, featureName);
        }

        // MANDATORY FIELDS.
        // Feature name.
        int _index = f_names.indexOf("Name");
        // Example: with f_names ["Keyword","Name","Vendor"] and fields ["FEATURE","f1","v1"], Name
        // has index 1 and featureName becomes "f1"; the same lookup repeats for each field below.
        if (_index >= 0 && _index < _fields.size())
        {
            featureName = (String) _fields.elementAt(_index);
        }

        // Vendor.
        _index = f_names.indexOf("Vendor");
        if (_index >= 0 && _index < _fields.size())
        {
            vendor = (String) _fields.elementAt(_index);
        }

        // Version.
        _index = f_names.indexOf("Version");
        if (_index >= 0 && _index < _fields.size())
        {
            version = new Version((String) _fields.elementAt(_index));
        }

        // From version.
        _index = f_names.indexOf("FromVersion");
        if (_index >= 0 && _index < _fields.size())
        {
            fromVersion = new Version((String) _fields.elementAt(_index));
        }

        // Expiry date.
        _index = f_names.indexOf("Expiration");
        if (_index >= 0 && _index < _fields.size())
        {
            try
            {
                // A date error is rebuilt with the same codes but now carries the feature name,
                // which is set by this point when a Name field exists.
                expiration = new ExpiryDate((String) _fields.elementAt(_index));
            }
            catch (LicenseException2 _ex)
            {
                // Add the feature name before re-throwing the exception.
                throw new LicenseException2(_ex.getErrorCode(), _ex.getSubCode(), featureName);
            }
        }

        // Count number of seats.
        _index = f_names.indexOf("Count");
        if (_index >= 0 && _index < _fields.size())
        {
            String _str = (String) _fields.elementAt(_index);

            // uncounted.
            if (_str.equalsIgnoreCase("uncounted"))
            {
                // Any casing of "uncounted" stores 0, the value getCountText turns back into
                // "uncounted" and buildKeyBytes encodes in place of a seat count.
                count = 0;
            }
            else
            {
                // Store the count.
                try
                {
                    // Example: "10" stores 10, "ten" throws with sub code 4002, and "-1" parses
                    // but is rejected just below with 4003.
                    count = Integer.parseInt(_str);
                }
                catch (NumberFormatException _ex)
                {
                    throw new LicenseException2(-502, 4002, featureName);
                }

                // Reject anything less than 0.
                if (count < 0)
                {
                    throw new LicenseException2(-502, 4003, featureName);
                }
            }
        }

        // Code.
        _index = f_names.indexOf("Code");
        if (_index >= 0 && _index < _fields.size())
        {
            code = (String) _fields.elementAt(_index);
        }

        // VENDOR_STRING.
        _index = f_names.indexOf("VENDOR_STRING");
        if (_index >= 0 && _index < _fields.size())
        {
            vendorString = (String) _fields.elementAt(_index);
        }

        // HOSTID.
        _index = f_names.indexOf("HOSTID");
        if (_index >= 0 && _index < _fields.size())
        {
            // A positional host id that HostId.parse cannot read is an error rather than an
            // unlocked feature.
            hostId = HostId.parse((String) _fields.elementAt(_index), context);

            // Host id found?
            if (hostId == null)
            {
                throw new LicenseException2(-503, 4022, featureName);
            }
        }

        // EXPLICIT FEATURE KEYWORD. FEATURE vs INCREMENT.
        if (licenseType == 4)
        {
            // For type 4 lines the Keyword field decides FEATURE versus other keywords; the
            // comparison is case-sensitive.
            String _keyword = (String) _fields.elementAt(f_names.indexOf("Keyword"));

            if (_keyword.equals("FEATURE"))
            {
                featureKeyword = true;
            }
        }

        // Optional keywords are kept in the keyword string.
        Hashtable _hashTable = parsedLine.getKeywordParameters();

        // Without a keyword table every optional member keeps its default and buildKeyBytes
        // encodes only the positional content.
        if (_hashTable == null)
        {
            return;
        }

        String _kwName;

        // SIGN.
        _kwName = "SIGN";

        // Substitute sign value if present.
        String _temp = (String) _hashTable.get(_kwName);

        // An empty value counts as absent here, so an empty SIGN leaves sign null and verifyBinary
        // will not try it.
        if (_temp != null && _temp.length() != 0)
        {
            sign = _temp;
        }

        // SIGN2.
        _kwName = "SIGN2";

        // Substitute sign2 value if present.
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            sign2 = _temp;
        }

        // AUTH.
        _kwName = "AUTH";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            auth = _temp;
        }

        // AUTH={ AUTH_FEATURE_a=(attr1=xx attr2=yy ) AUTH_FEATURE_b=(attr1=aa attr2=bb..)
        if (auth != null)
        {
            // Takes the text from the first '{' up to, but not including, the last '}'. The
            // leading brace stays in the text but cannot match a block. Example: "{ A=(x=1) }"
            // yields "{ A=(x=1) ".
            String authFeatures = auth.substring(auth.indexOf("{"), auth.lastIndexOf("}")); // pick inner block
            Matcher matcher = authBlockPattern.matcher(authFeatures);

            // Each match adds one entry to authBlocks, so a block name that appears twice keeps
            // only its last attribute map.
            while (matcher.find())
            {
                // This local name hides the featureName field only inside the loop; the error
                // messages after the loop still use the field.
                String featureName = matcher.group(1);
                String blockContents = matcher.group(2);

                Map entryMap = new HashMap();
                Matcher entryMatcher = authEntryPattern.matcher(blockContents);
                while (entryMatcher.find())
                {
                    String key = entryMatcher.group(1);
                    // Example: block contents x=1 y="p q" give the entries x to "1" and y to "p
                    // q".
                    String value = entryMatcher.group(3).replaceAll("\"", ""); // some may be double quoted
                    entryMap.put(key, value);
                }
                authBlocks.put(featureName, entryMap);
            }
        }

        _kwName = "HOSTID";

        // HOSTID specified in the optional keywords.
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            // A HOSTID keyword replaces any host id taken from the positional field, and an
            // unreadable one fails with its own sub code, 4023.
            hostId = HostId.parse(_temp, context);

            // Host id found?
            if (hostId == null)
            {
                throw new LicenseException2(-503, 4023, featureName);
            }
        }

        // VENDOR_STRING.
        _kwName = "VENDOR_STRING";

        // Substitute vendor string if present.
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            // A VENDOR_STRING keyword replaces the positional vendor string, and the keyword value
            // is what gets signed.
            vendorString = _temp;
        }

        // NOTICE.
        _kwName = "NOTICE";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            notice = _temp;
        }

        // SN. Serial number.
        _kwName = "SN";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            serialNumber = _temp;
        }

        // ISSUER.
        _kwName = "ISSUER";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            issuer = _temp;
        }

        // START.
        _kwName = "START";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            startDate = new ExpiryDate(_temp);
        }

        // ISSUED.
        _kwName = "ISSUED";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            // ISSUED is parsed with the extra Boolean argument while START uses the one-argument
            // form, so the two date keywords go through different ExpiryDate constructors.
            issuedDate = new ExpiryDate(_temp, Boolean.TRUE);
        }

        // DUP_GROUP.
        _kwName = "DUP_GROUP";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            dupGroup = new LicenseOptions(_temp);
        }

        // SUITE_DUP_GROUP.
        _kwName = "SUITE_DUP_GROUP";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            suiteDupGroup = new LicenseOptions(_temp);
        }

        // SUPERSEDE.
        _kwName = "SUPERSEDE";
        _temp = (String) _hashTable.get(_kwName);

        // Presence alone sets hasSupersede; only a non-empty value also produces the list of
        // superseded names.
        if (_temp != null)
        {
            // Sets a pkg option.
            hasSupersede = true;

            if (_temp.length() != 0)
            {
                // Example: "A  B C" splits on whitespace into ["A","B","C"].
                supersedes = splitTokens(_temp);
            }
        }

        // HOST_BASED.
        _kwName = "HOST_BASED";
        _temp = (String) _hashTable.get(_kwName);

        // A bare HOST_BASED takes the count parsed above, so this block must stay after Count
        // handling; with a count of 5 the limit becomes 5.
        if (_temp != null)
        {
            // Type option.
            hostBased = true;

            if (_temp.length() != 0)
            {
                try
                {
                    hostBasedLimit = Integer.parseInt(_temp);
                }
                catch (NumberFormatException _ex)
                {
                    throw new LicenseException2(-501, 4004, featureName);
                }
            }

            // Defaults to the count.
            else
            {
                hostBasedLimit = count;
            }
        }

        // USER_BASED.
        _kwName = "USER_BASED";
        _temp = (String) _hashTable.get(_kwName);

        // USER_BASED follows the same rule as HOST_BASED, including the dependence on the count
        // parsed earlier.
        if (_temp != null)
        {
            userBased = true;

            if (_temp.length() != 0)
            {
                try
                {
                    userBasedLimit = Integer.parseInt(_temp);
                }
                catch (NumberFormatException _ex)
                {
                    throw new LicenseException2(-501, 4005, featureName);
                }
            }

            // Defaults to the count.
            else
            {
                userBasedLimit = count;
            }
        }

        // TS_OK. Has no value.
        _kwName = "TS_OK";
        _temp = (String) _hashTable.get(_kwName);

        // TS_OK and ONE_TS_OK only set flags, which reach the signed content solely through
        // typeFlags.
        if (_temp != null)
        {
            // Type option.
            tsOk = true;
        }

        // ONE_TS_OK. Has no value.
        _kwName = "ONE_TS_OK";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null)
        {
            // Type option.
            oneTsOk = true;
        }

        // BORROW.
        _kwName = "BORROW";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null)
        {
            borrow = true;

            if (_temp.length() != 0)
            {
                try
                {
                    borrowHours = Integer.parseInt(_temp);
                }
                catch (NumberFormatException _ex)
                {
                    throw new LicenseException2(-501, 4006, featureName);
                }
            }

            // 7 days.
            else
            {
                // With no value, BORROW defaults to 24 * 7 = 168 hours.
                borrowHours = 24 * 7;
            }
        }

        // CAPACITY. Has no value.
        _kwName = "CAPACITY";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null)
        {
            capacity = true;
        }

        // FLOAT_OK.
        _kwName = "FLOAT_OK";
        _temp = (String) _hashTable.get(_kwName);

        // FLOAT_OK with a value must parse as a host id; without a value only the flag is set and
        // floatHostId stays null.
        if (_temp != null)
        {
            if (_temp.length() != 0)
            {
                floatHostId = HostId.parse(_temp, context);

                // Host id found?
                if (floatHostId == null)
                {
                    throw new LicenseException2(-503, 4024, featureName);
                }
            }

            // Reached only after any host id given has parsed, so a failed parse leaves floatOk
            // false.
            floatOk = true;
        }

        // MINIMUM.
        _kwName = "MINIMUM";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            try
            {
                // MINIMUM and OVERDRAFT accept only integers; each failure carries its own sub
                // code, and 0 means unset to buildKeyBytes.
                minimum = Integer.parseInt(_temp);
            }
            catch (NumberFormatException _ex)
            {
                throw new LicenseException2(-501, 4008, featureName);
            }
        }

        // OVERDRAFT.
        _kwName = "OVERDRAFT";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            try
            {
                overdraft = Integer.parseInt(_temp);
            }
            catch (NumberFormatException _ex)
            {
                throw new LicenseException2(-501, 4009, featureName);
            }
        }

        // PLATFORMS.
        _kwName = "PLATFORMS";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            // PLATFORMS and TZ become token arrays; a value with no tokens leaves the member null,
            // so typeFlags sets no bit for it.
            platforms = splitTokens(_temp);
        }

        // TZ.
        _kwName = "TZ";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            timezones = splitTokens(_temp);
        }

        // VM_PLATFORMS. Explicit only.
        _kwName = "VM_PLATFORMS";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            vmPlatforms = _temp;
        }

        // OPTIONS.
        _kwName = "OPTIONS";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() > 0)
        {
            options = _temp;
        }

        // COMPONENTS.
        _kwName = "COMPONENTS";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() > 0)
        {
            // The raw text is kept for the signed content before splitting, so whitespace inside
            // it is removed later by putNamedString rather than by tokenizing.
            componentList = _temp;

            // Convert to an array of objects.
            String[] _names = splitTokens(_temp);
            // One ServerAddress per whitespace token; the first token that fails to parse ends
            // parsing with error -82 and that token's sub code.
            components = new ServerAddress[_names.length];

            for (int j = 0; j < _names.length; j++)
            {
                try
                {
                    components[j] = new ServerAddress(_names[j]);
                }
                catch (LicenseException _ex)
                {
                    throw new LicenseException2(-82, _ex.getSubCode(), featureName);
                }
            }
        }

        _kwName = "asset_info";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            assetInfo = _temp;
        }

        _kwName = "dist_info";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            distInfo = _temp;
        }

        _kwName = "user_info";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            userInfo = _temp;
        }

        _kwName = "vendor_info";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            vendorInfo = _temp;
        }

        // CHECKSUM.
        _kwName = "ck";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            try
            {
                checksum = Integer.parseInt(_temp);
            }
            catch (NumberFormatException _ex)
            {
                throw new LicenseException2(-501, 4010, featureName);
            }
        }

        // SORT.
        _kwName = "sort";
        _temp = (String) _hashTable.get(_kwName);

        if (_temp != null && _temp.length() != 0)
        {
            try
            {
                // Example: "first" gives 1, "LAST" gives 200, "50" gives 50, and "mid" throws with
                // sub code 4025.
                if (_temp.equalsIgnoreCase("first"))
                {
                    sortOrder = 1;
                }

                else if (_temp.equalsIgnoreCase("last"))
                {
                    sortOrder = 200;
                }

                else
                {
                    sortOrder = Integer.parseInt(_temp);
                }
            }
            catch (NumberFormatException _ex)
            {
                throw new LicenseException2(-501, 4025, featureName);
            }
        }

        // w_binary. Not used.
        _kwName = "w_binary";
        _temp = (String) _hashTable.get(_kwName);

        // w_argv. Not used.
        _kwName = "w_argv";
        _temp = (String) _hashTable.get(_kwName);

        // w_queue. Not used.
        _kwName = "w_queue";
        _temp = (String) _hashTable.get(_kwName);

        // w_term_signal. Not used.
        _kwName = "w_term_signal";
        _temp = (String) _hashTable.get(_kwName);

        // W_LIC_LOSS. Not used.
        _kwName = "W_LIC_LOSS";
        _temp = (String) _hashTable.get(_kwName);
    }

    /* This method will throw a LicenseException2 if the verification fails,
     * and return quietly if the verification passes. */
    @SneakyThrows
    final void verifyBinary()
    {
        // The signed content is rebuilt from the parsed fields, so parseFields must already have
        // run on this instance.
        byte[] _myValue = buildKeyBytes();

        // Make sure we have something to sign.
        boolean _signed1 = false;
        boolean _signed2 = false;
        _signed2 = (sign2 != null);
        _signed1 = (sign != null);

        // With neither SIGN nor SIGN2 present there is nothing to check, and the feature is
        // rejected outright.
        if (!_signed1 && !_signed2)
        {
            throw new LicenseException2(-516, 4035, featureName);
        }

        byte[] _signature;

        // Try verifying with SIGN2 first.
        boolean _ok = false;

        // The jar location is looked up only once, instead of for every line.
        try
        {
            // Runs only while no jar location is known and lookup is still enabled. It reads a
            // properties resource from the system class path, takes a path property and appends a
            // fixed jar file name to it.
            if (jarUrls == null && jarLookupEnabled == true)
            {
                Properties _stamp = new Properties();
                InputStream _istp = ClassLoader.getSystemResourceAsStream("FlexnetPublisher.properties");

                if (_istp != null)
                {
                    _stamp.load(_istp);

                    String _jp = _stamp.getProperty("ZalmerixJarPath");

                    if (_jp != null)
                    {
                        String _path = _jp + "/EccpressoAll.jar";
                        // The resulting single URL is stored in the static field, so every later
                        // instance reuses it without reading properties again.
                        jarUrls = new URL[] {new File(_path).toURL()};
                    }
                }
            }
        }
        catch (NullPointerException | MalformedURLException e)
        {
            // Nothing to do if this fails.
        }
        catch (IOException e)
        {
            // Nothing to do if this fails.
        }

        // The branch taken decides whether the external jar verifier or the built-in verifier
        // checks the signatures, and it also updates the shared lookup flag.
        if (jarUrls != null)
        {
            jarLookupEnabled = true;

            // SIGN2 is tried first and SIGN only when SIGN2 is absent or fails. Example: a line
            // with only SIGN makes exactly one verifier call, using SIGN.
            if (_signed2)
            {
                _signature = parseHexBytes(sign2);
                _ok = ReflectiveVerifier.verifySignatureReflective(_myValue, _signature, context, checkVersion, jarUrls);
            }

            if (!_ok && _signed1)
            {
                _signature = parseHexBytes(sign);
                _ok = ReflectiveVerifier.verifySignatureReflective(_myValue, _signature, context, checkVersion, jarUrls);
            }
        }
        else
        {
            // Disabling lookup here means a process without the jar reads the properties resource
            // at most once.
            jarLookupEnabled = false;

            if (_signed2)
            {
                _signature = parseHexBytes(sign2);
                _ok = EcdsaVerifier.verifySignature(_myValue, _signature, context, checkVersion);
            }

            // Perhaps the SIGN verifies.
            if (!_ok && _signed1)
            {
                _signature = parseHexBytes(sign);
                _ok = EcdsaVerifier.verifySignature(_myValue, _signature, context, checkVersion);
            }
        }

        // Reaching here with no success means every present signature failed, which ends
        // verification with error -8.
        if (!_ok)
        {
            throw new LicenseException2(-8, 4048, featureName);
        }
    }

    /**
     * Assembles, in a fixed order, the bytes the signatures cover: host id, type constant, count,
     * server ids, name and version, vendor string, components, expiration, named options, issuer,
     * issued date, notice, serial and start date, then the remaining keywords sorted. Reordering
     * steps or changing any format changes these bytes, so previously valid SIGN and SIGN2 values
     * would stop verifying.
     */
    private byte[] buildKeyBytes()
    {
        // Fixed working buffer; content longer than 5200 bytes makes a write run past the end and
        // throw ArrayIndexOutOfBoundsException.
        byte[] _b = new byte[5200];
        int _offset = 0;
        _offset = putHostId(_b, _offset, hostId);

        // Only one of these type constants is written. For type 4 it is written only when the line
        // is not an explicit FEATURE.
        if ((licenseType == 4) && (!featureKeyword))
        {
            _offset = putIntXor(_b, _offset, -805230353);
        }

        else if (licenseType == 3)
        {
            _offset = putIntXor(_b, _offset, 59629293);
        }

        else if (licenseType == 5)
        {
            _offset = putIntXor(_b, _offset, 285552499);
            // Type 5 also encodes the from-version, so fromVersion must be non-null for such
            // lines.
            _offset = putIntXor(_b, _offset, fromVersion.getMajor());
            _offset = putIntXor(_b, _offset, fromVersion.getScaledMinor());
        }

        // Count is always encoded. 0 is stored for uncounted.
        _offset = putIntXor(_b, _offset, count);

        // An uncounted feature, count 0, skips the server ids entirely.
        if (count > 0)
        {
            // Add server ids, sorted. VDH sorted last.
            LinkedList _pooledProducts = fileList.getCountedEntries();

            if (_pooledProducts.size() > 0)
            {
                int k;

                ListIterator _iterator = _pooledProducts.listIterator(0);

                // Both arrays are sized for every entry. Entries without a host id leave null
                // slots at the end of _hostlist, and putHostId writes nothing for them.
                HostId[] _hostlist = new HostId[_pooledProducts.size()];
                HostId[] _vdhlist = new HostId[_pooledProducts.size()];

                k = 0;

                int _vcount = 0;
                HostId _id;
                ServerEntry _server;

                while (_iterator.hasNext())
                {
                    // Get next.
                    _server = (ServerEntry) _iterator.next();

                    if ((_id = _server.getHostId()) != null)
                    {
                        // Branch to temporary list if VDH.
                        if ((_id.getPrefix() != null) && _id.getPrefix().equals("VDH"))
                        {
                            // VDH-prefixed ids bypass the sort and keep their file order.
                            _vdhlist[_vcount++] = _id;

                            continue;
                        }

                        _hostlist[k++] = _id;
                    }
                }

                // Store the VDH entries in the list.
                for (int v = 0; v < _vcount; v++)
                {
                    // VDH ids are appended after the non-VDH ids, starting at index k.
                    _hostlist[k + v] = _vdhlist[v];
                }

                // Sort the ids without VDH.
                if (k > 1)
                {
                    // Only the first k slots are sorted, which needs HostId to be Comparable.
                    // Example: servers h2, VDH v1, h1 and one without an id give [h1, h2, v1,
                    // null].
                    Arrays.sort(_hostlist, 0, k);
                }

                // Add all server ids.
                for (k = 0; k < _hostlist.length; k++)
                {
                    // The loop covers the whole array, including trailing null slots, which
                    // putHostId skips without writing.
                    _offset = putHostId(_b, _offset, _hostlist[k]);
                }
            }
        }

        // FEATURE.
        _offset = putNamedString(_b, _offset, null, featureName);
        // The version goes in as two separately sized integers, its major and scaled minor,
        // through putIntXor.
        _offset = putIntXor(_b, _offset, version.getMajor());
        _offset = putIntXor(_b, _offset, version.getScaledMinor());

        // vendor string
        _offset = putNamedString(_b, _offset, null, vendorString);
        // A null vendor string or component list contributes no bytes.
        _offset = putNamedString(_b, _offset, null, componentList);
        _offset = putDate(_b, _offset, expiration);
        // A fixed constant always follows the expiration date, regardless of which options are
        // present.
        _offset = putIntXor(_b, _offset, 1943061895);

        // Server options dupgroup.
        if (dupGroup != null)
        {
            _offset = putNamedInt(_b, _offset, "DUP_GROUP", dupGroup.getFlags());
        }

        // SUITE_DUP_GROUP.
        if (suiteDupGroup != null)
        {
            _offset = putNamedInt(_b, _offset, "SUITE_DUP_GROUP", suiteDupGroup.getFlags());
        }

        // OVERDRAFT.
        if (overdraft != 0)
        {
            _offset = putNamedInt(_b, _offset, "OVERDRAFT", overdraft);
        }

        // TYPE.
        int _flags = typeFlags();

        // The option details below are written only when some type flag is set; capacity,
        // FLOAT_OK, TS_OK and ONE_TS_OK enter the bytes only through the TYPE number.
        if (_flags != 0)
        {
            _offset = putNamedInt(_b, _offset, "TYPE", _flags);

            // USER_BASED.
            if (userBased)
            {
                _offset = putNamedInt(_b, _offset, "USER_BASED", userBasedLimit);
            }

            // HOST_BASED.
            if (hostBased)
            {
                _offset = putNamedInt(_b, _offset, "HOST_BASED", hostBasedLimit);
            }

            // MINIMUM.
            if (minimum != 0)
            {
                _offset = putNamedInt(_b, _offset, "MINIMUM", minimum);
            }

            // PLATFORMS.
            if (platforms != null)
            {
                for (int i = 0; i < platforms.length; i++)
                {
                    _offset = putNamedString(_b, _offset, "PLATFORMS", platforms[i]);
                }
            }

            // VM_PLATFORMS.
            if (vmPlatforms != null)
            {
                _offset = putNamedString(_b, _offset, "VM_PLATFORMS", vmPlatforms);
            }

            // TIMEZONES.
            if (timezones != null)
            {
                for (int i = 0; i < timezones.length; i++)
                {
                    _offset = putNamedString(_b, _offset, "TIMEZONES", timezones[i]);
                }
            }

            // BORROW.
            if (borrow)
            {
                _offset = putNamedInt(_b, _offset, "BORROW", borrowHours);
            }
        }

        // PKGOPT.
        int _pkgOpts = pkgOptFlags();

        // Superseded names are written only after PKGOPT, and so only when pkgOptFlags is
        // non-zero.
        if (_pkgOpts != 0)
        {
            _offset = putNamedInt(_b, _offset, "PKGOPT", _pkgOpts);

            // SUPERSEDE.
            if (supersedes != null)
            {
                for (int i = 0; i < supersedes.length; i++)
                {
                    _offset = putNamedString(_b, _offset, "SUPERSEDE", supersedes[i]);
                }
            }
        }

        // ISSUER.
        _offset = putNamedString(_b, _offset, "ISSUER", issuer);

        // ISSUED.
        _offset = putDate(_b, _offset, issuedDate);

        // STATIC strings.
        _offset = putNamedString(_b, _offset, "NOTICE", notice);
        _offset = putNamedString(_b, _offset, "SN", serialNumber);

        // START.
        if (startDate != null)
        {
            // START is written as a bare word followed by its date, so a line with START differs
            // from one without it even where the dates would match.
            _offset = putNamedString(_b, _offset, null, "START");
            _offset = putDate(_b, _offset, startDate);
        }

        // MISC.
        String _key;
        String _value;

        // The remaining keywords are encoded in sorted order.
        Hashtable _keywords = parsedLine.getAllKeywords();
        // The full keyword table is read again here, so keywords also handled above can appear a
        // second time in this pass.
        Enumeration _elem = _keywords.keys();
        ArrayList _list = Collections.list(_elem);
        // Keys sort in String natural order, which is case-sensitive, so uppercase keys such as
        // "SN" come before lowercase ones such as "asset_info".
        Collections.sort(_list);
        Iterator _it = _list.iterator();

        while (_it.hasNext())
        {
            // LICA_ is matched in any case, but the SIGN test is case-sensitive and leaves out any
            // key starting with SIGN, including SIGN2.
            _key = (String) _it.next();
            _value = (String) _keywords.get(_key);

            // LICA_ and SIGN keywords are not part of the signed region.
            if (_key.toUpperCase().startsWith("LICA_"))
            {
            }

            else if (_key.startsWith("SIGN"))
            {
            }

            // Keywords with a value are encoded as key=value.
            else if (_value != "")
            {
                _offset = putNamedString(_b, _offset, _key, _value);
            }

            // A keyword without a value of 12 or 20 characters is skipped if it is all hex digits.
            else if ((_key.length() == 12) || (_key.length() == 20))
            {
                // A bare keyword taking this branch is encoded only when it has a non-hex
                // character. Example: "ABCDEFGHIJKL" is encoded, "0123456789AB" is not.
                if (!_key.matches("^[0-9a-fA-F]+$"))
                {
                    _offset = putNamedString(_b, _offset, null, _key);
                }
            }
        }

        // Resize the array to exactly what was filled.
        byte[] _b2 = new byte[_offset];
        // Trimming to _offset makes the result length match the content exactly, which matters
        // because sameKeyAs compares whole arrays.
        System.arraycopy(_b, 0, _b2, 0, _b2.length);

        return _b2;
    }

    /**
     * Builds the TYPE bit mask from the type options. Example: HOST_BASED with BORROW gives 4 |
     * 0x100 = 260, encoded by putNamedInt as "TYPE=260".
     */
    private int typeFlags()
    {
        int _options = 0;

        if (capacity)
        {
            // Plain assignment works here only because capacity is the first bit checked; later
            // bits are OR-ed in.
            _options = 1;
        }

        if (hostBased)
        {
            _options |= 4;
        }

        if (userBased)
        {
            _options |= 8;
        }

        if (minimum != 0)
        {
            _options |= 0x10;
        }

        if (platforms != null)
        {
            _options |= 0x20;
        }

        if (borrow)
        {
            _options |= 0x100;
        }

        if (floatOk)
        {
            _options |= 0x40;
        }

        if (tsOk)
        {
            _options |= 0x80;
        }

        if (oneTsOk)
        {
            _options |= 0x200;
        }

        if (timezones != null)
        {
            _options |= 0x800;
        }

        if (vmPlatforms != null)
        {
            _options |= 0x1000;
        }

        return _options;
    }

    /**
     * SUITE gives 1 and SUITE_RESERVED 16; other OPTIONS values add nothing, and SUPERSEDE adds
     * bit 2, so SUITE with SUPERSEDE gives 3.
     */
    private int pkgOptFlags()
    {
        int _pkgOpts = 0;

        if (options != null)
        {
            if (options.equals("SUITE"))
            {
                _pkgOpts = 1;
            }

            else if (options.equals("SUITE_RESERVED"))
            {
                _pkgOpts = 16;
            }
        }

        if (hasSupersede)
        {
            _pkgOpts |= 2;
        }

        return _pkgOpts;
    }

    /**
     * Get feature name.
     *
     * @return The feature name.
     */
    public String getFeatureName()
    {
        // Reinterpret the ISO-8859-1 bytes as UTF-8.
        return recodeUtf8(featureName);
    }

    /**
     * A name changed here is what buildKeyBytes and resolveSuites use afterwards, so it alters the
     * signed content and suite matching.
     */
    public final void setFeatureName(String f_name)
    {
        featureName = f_name;
    }

    /**
     * Returns true if explicit FEATURE in license file. If false, either INCREMENT or PACKAGE.
     *
     * @return true if explicit FEATURE in license file.
     */
    public boolean isFeatureKeyword()
    {
        return featureKeyword;
    }

    /**
     * Returns true unless there is an explicit FEATURE in the license file.
     *
     * @return true if not an explicit FEATURE.
     */
    public boolean isNotFeatureKeyword()
    {
        // Returns true for every line that is not an explicit FEATURE, including types other than
        // 4, where featureKeyword is never set.
        if (isFeatureKeyword())
        {
            return false;
        }

        return true;
    }

    /**
     * Get vendor.
     *
     * @return vendor
     */
    public String getVendor()
    {
        return recodeUtf8(vendor);
    }

    /**
     * Get FromVersion. Is associated with type=5.
     *
     * @return FromVersion, or "" if not set.
     */
    public final String getFromVersion()
    {
        // An unset from-version gives an empty string instead of null, unlike the raw Version
        // accessors.
        if (fromVersion == null)
        {
            return "";
        }

        return recodeUtf8(fromVersion.toString());
    }

    /**
     * Get version.
     *
     * @return version
     */
    public final String getVersion()
    {
        if (version == null)
        {
            return "";
        }

        return recodeUtf8(version.toString());
    }

    public final Version getVersionObject()
    {
        return version;
    }

    /**
     * Get expiration date.
     *
     * @return expiration date
     */
    public String getExpirationText()
    {
        // Needs an expiration; a feature parsed without an Expiration field has none to format.
        return recodeUtf8(expiration.toString());
    }

    /**
     * Get expiration date.
     *
     * @return expiration date
     */
    public final ExpiryDate getExpiration()
    {
        return expiration;
    }

    /**
     * Get count
     *
     * @return count
     */
    public int getCount()
    {
        return count;
    }

    /**
     * Get count
     *
     * @return count
     */
    public String getCountText()
    {
        // Reverses the parseFields mapping, so a count of 0 prints as "uncounted".
        if (count == 0)
        {
            return "uncounted";
        }

        return Integer.toString(count);
    }

    /**
     * Get code.
     *
     * @return code
     */
    public String getCode()
    {
        return recodeUtf8(code);
    }

    /**
     * Returns the sign code for this feature, if any. If there is no sign code, return null.
     *
     * @return sign code.
     */
    public String getSign()
    {
        return recodeUtf8(sign);
    }

    /**
     * Returns the SIGN2 code for this feature, if any. If there is none, return null.
     *
     * @return SIGN2 code.
     */
    public String getSign2()
    {
        return recodeUtf8(sign2);
    }

    /**
     * Get a string with the first 20 characters of the code of the feature. If no key or code is found, an empty string "" is returned.
     */
    public final String getKeyPrefix()
    {
        // Takes code first, then sign, then sign2. Example: with no code and a 40-character sign,
        // the first 20 characters of sign are returned; a 12-character key is returned whole.
        String _key = null;

        if (code != null)
        {
            _key = code;
        }

        else if (sign != null)
        {
            _key = sign;
        }

        else if (sign2 != null)
        {
            _key = sign2;
        }

        String _temp;

        if (_key != null)
        {
            _temp = _key.substring(0, _key.length() < 20 ? _key.length() : 20);
        }

        else
        {
            _temp = "";
        }

        return recodeUtf8(_temp);
    }

    /**
     * Host id for this feature, or null if not node locked.
     *
     * @return HostId object.
     */
    public HostId getHostId()
    {
        return hostId;
    }

    /**
     * Get start date.
     *
     * @return start date
     */
    public final ExpiryDate getStartDate()
    {
        return startDate;
    }

    public String getIssuedText()
    {
        if (issuedDate == null)
        {
            return null;
        }

        return recodeUtf8(issuedDate.toString());
    }

    /**
     * Get ISSUED.
     *
     * @return ISSUED date
     */
    public final ExpiryDate getIssued()
    {
        return issuedDate;
    }

    /**
     * Get SUPERSEDE list.
     *
     * @return An array of superseded names.
     */
    public String[] getSupersedes()
    {
        return supersedes;
    }

    /**
     * Returns the supersedes list surrounded by double-quotes, e.g. "B C".
     *
     * @return The supersedes list as a string or null.
     */
    public final String getSupersedesText()
    {
        String[] _s;
        // Example: ["B","C"] becomes "\"B C\"", with the quotes as part of the returned text; null
        // when no names were given.
        if ((_s = getSupersedes()) == null)
        {
            return null;
        }

        StringBuffer _b = new StringBuffer();

        for (int i = 0; i < _s.length; i++)
        {
            _b.append(_s[i] + " ");
        }

        return recodeUtf8("\"" + (new String(_b)).trim() + "\"");
    }

    /**
     * Returns the list of platforms.
     *
     * @return An array of platforms.
     */
    public String[] getPlatforms()
    {
        return platforms;
    }

    /**
     * Splits on whitespace; null input or input with no tokens gives null rather than an empty
     * array, which callers treat as an unset option.
     */
    private static String[] splitTokens(String f_string)
    {
        if (f_string == null)
        {
            return null;
        }

        // Number of tokens in the string.
        int _count;

        // Split the string.
        StringTokenizer _tokens = new StringTokenizer(f_string);

        // Tokens in string.
        if ((_count = _tokens.countTokens()) <= 0)
        {
            return null;
        }

        // Store the tokens.
        String[] _s = new String[_count];

        for (int i = 0; i < _count; i++)
        {
            _s[i] = _tokens.nextToken();
        }

        return _s;
    }

    /**
     * Writes 1 to 4 low-order bytes depending on magnitude, XOR-ed into a buffer that starts
     * zeroed and is written once per position, so each byte lands as is. Example: 5 takes 1 byte,
     * 300 takes 0x2C then 0x01, and 100000 takes 0xA0, 0x86, 0x01.
     */
    private static int putIntXor(byte[] b, int offset, int value)
    {
        b[offset++] ^= (byte) value;

        // The limits are not powers of two. Negative values need a magnitude past them too: -1
        // writes the single byte 0xFF, while -300 writes two bytes.
        if (value > 0xff || (value < -0x100))
        {
            b[offset++] ^= (byte) (value >> 8);
        }

        if (value > 32000 || (value < -32000))
        {
            b[offset++] ^= (byte) (value >> 16);
        }

        if (value > 16000000 || (value < -16000000))
        {
            b[offset++] ^= (byte) (value >>> 24);
        }

        return offset;
    }

    /**
     * Writes nothing for a null id. Otherwise it writes the type code, then the value in a form
     * chosen by its runtime class; an array of host ids recurses into each member.
     */
    private int putHostId(byte[] b, int offset, HostId hostId)
    {
        if (hostId == null)
        {
            return offset;
        }

        int _type = hostId.getTypeCode();
        int _id = hostId.getIdCode();

        // A zero type code writes no type bytes. Id codes of 1000 or more are XOR-ed into the
        // type, so type 3 with id 1200 encodes 1203.
        if (_type != 0)
        {
            // Id codes from 1000 up are mixed into the type.
            offset = putIntXor(b, offset, _id >= 1000 ? _type ^ _id : _type);
        }

        // Encode value.
        Object _value = hostId.getValue();
        String _prefix = hostId.getPrefix();

        if (_value != null)
        {
            if (_value instanceof String)
            {
                // Add dash or equals sign after prefix.
                if ((_id == 52) || (_id == 51))
                {
                    // For id codes 51 and 52 the prefix and a dash precede the value; for 301, 502
                    // and 503 below it is the prefix and an equals sign; other string ids are
                    // written bare.
                    _value = _prefix + "-" + _value;
                }

                else if ((_id == 502) || (_id == 503) || (_id == 301))
                {
                    _value = _prefix + "=" + _value;
                }

                offset = putNamedString(b, offset, null, (String) _value);
            }

            else if (_value instanceof Integer)
            {
                offset = putIntXor(b, offset, ((Integer) _value).intValue());
            }

            else if (_value instanceof byte[])
            {
                offset = putBytes(b, offset, (byte[]) _value);
            }

            else if (_value instanceof int[])
            {
                int[] list = (int[]) _value;

                for (int i = 0; i < list.length; i++)
                {
                    offset = putIntXor(b, offset, list[i]);
                }
            }

            else if (_value instanceof HostId[])
            {
                HostId[] _list = (HostId[]) _value;

                for (int i = 0; i < _list.length; i++)
                {
                    offset = putHostId(b, offset, _list[i]);
                }
            }

            else
            {
                // Any other value class stops encoding with an unchecked error naming the host id.
                throw new RuntimeException("unknown type returned from HostId.getValue() (HostId =" + hostId.toString() + ")");
            }
        }

        return offset;
    }

    /**
     * A null value adds nothing. Otherwise it writes "keyword=value" with whitespace removed, as
     * ISO-8859-1 bytes put through normalizeBytes. Example: keyword ISSUER with value "ab c"
     * becomes the bytes of "ISSUER=ABC".
     */
    private static int putNamedString(byte[] f_b, int offset, String f_skeyword, String value)
    {
        if (value == null)
        {
            return offset;
        }

        if (f_skeyword != null)
        {
            value = f_skeyword + "=" + value;
        }

        // Remove all whitespace.
        value = collapseWhitespace(value, false);

        // Convert all to ISO-8859-1.
        byte[] _bytes;

        try
        {
            // Characters outside ISO-8859-1 are replaced by '?' by getBytes, so they all encode
            // the same.
            _bytes = value.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException _ex)
        {
            throw new RuntimeException("UnsupportedEncodingException on ISO-8859-1");
        }

        _bytes = normalizeBytes(_bytes);

        offset = putBytes(f_b, offset, _bytes);

        return offset;
    }

    /**
     * Returns null for null or empty input. Otherwise it returns a new array: 7-bit bytes are
     * uppercased and high-bit bytes go through the switch below.
     */
    private static byte[] normalizeBytes(byte[] input)
    {
        byte[] _b = null;

        if (input != null && input.length > 0)
        {
            // Uppercase, including extended characters.
            _b = new byte[input.length];

            for (int k = 0; k < _b.length; k++)
            {
                // Is 7-bit character?
                if ((input[k] & 0x80) == 0)
                {
                    // Only ASCII reaches Character.toUpperCase, so the result still fits in one
                    // byte.
                    _b[k] = (byte) Character.toUpperCase((char) input[k]);
                }

                // Is extended. Map lowercase to uppercase.
                else
                {
                    // The byte is copied before the switch tests it, so values without a case keep
                    // the copied byte unchanged.
                    switch (_b[k] = input[k])
                    {
                        case (byte) 0x83:
                            _b[k] = (byte) 0x83;

                            break;
                        case (byte) 0x9a:
                            _b[k] = (byte) 0x8a;

                            break;
                        case (byte) 0x9c:
                            _b[k] = (byte) 0x8c;

                            break;
                        case (byte) 0x9e:
                            _b[k] = (byte) 0x8e;

                            break;
                        case (byte) 0xdf:
                            _b[k] = (byte) 0xdf;

                            break;
                        case (byte) 0xe0:
                            _b[k] = (byte) 0xc0;

                            break;
                        case (byte) 0xe1:
                            _b[k] = (byte) 0xc1;

                            break;
                        case (byte) 0xe2:
                            _b[k] = (byte) 0xc2;

                            break;
                        case (byte) 0xe3:
                            _b[k] = (byte) 0xc3;

                            break;
                        case (byte) 0xe4:
                            _b[k] = (byte) 0xc4;

                            break;
                        case (byte) 0xe5:
                            _b[k] = (byte) 0xc5;

                            break;
                        case (byte) 0xe6:
                            _b[k] = (byte) 0xc6;

                            break;
                        case (byte) 0xe7:
                            _b[k] = (byte) 0xc7;

                            break;
                        case (byte) 0xe8:
                            _b[k] = (byte) 0xc8;

                            break;
                        case (byte) 0xe9:
                            _b[k] = (byte) 0xc9;

                            break;
                        case (byte) 0xea:
                            _b[k] = (byte) 0xca;

                            break;
                        case (byte) 0xeb:
                            _b[k] = (byte) 0xcb;

                            break;
                        case (byte) 0xec:
                            _b[k] = (byte) 0xcc;

                            break;
                        case (byte) 0xed:
                            _b[k] = (byte) 0xcd;

                            break;
                        case (byte) 0xee:
                            _b[k] = (byte) 0xce;

                            break;
                        case (byte) 0xef:
                            _b[k] = (byte) 0xcf;

                            break;
                        case (byte) 0xf0:
                            _b[k] = (byte) 0xd0;

                            break;
                        case (byte) 0xf1:
                            _b[k] = (byte) 0xd1;

                            break;
                        case (byte) 0xf2:
                            _b[k] = (byte) 0xd2;

                            break;
                        case (byte) 0xf3:
                            _b[k] = (byte) 0xd3;

                            break;
                        case (byte) 0xf4:
                            _b[k] = (byte) 0xd4;

                            break;
                        case (byte) 0xf5:
                            _b[k] = (byte) 0xd5;

                            break;
                        case (byte) 0xf6:
                            _b[k] = (byte) 0xd6;

                            break;
                        case (byte) 0xf8:
                            _b[k] = (byte) 0xd8;

                            break;
                        case (byte) 0xf9:
                            _b[k] = (byte) 0xd9;

                            break;
                        case (byte) 0xfa:
                            _b[k] = (byte) 0xda;

                            break;
                        case (byte) 0xfb:
                            _b[k] = (byte) 0xdb;

                            break;
                        case (byte) 0xfc:
                            _b[k] = (byte) 0xdc;

                            break;
                        case (byte) 0xfd:
                            _b[k] = (byte) 0xdd;

                            break;
                        case (byte) 0xfe:
                            _b[k] = (byte) 0xde;

                            break;
                        case (byte) 0xff:
                            _b[k] = (byte) 0x9f;

                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return _b;
    }

    /**
     * Assigns rather than XORs, and returns the offset just past the last byte written; a source
     * longer than the remaining space throws.
     */
    private static int putBytes(byte[] f_b, int f_offset, byte[] f_s)
    {
        for (int k = 0; k < f_s.length; k++)
        {
            f_b[f_offset++] = f_s[k];
        }

        return f_offset;
    }

    /**
     * A null date adds nothing. Otherwise it writes day and year with putIntXor, then the month as
     * name bytes or numeric code bytes, depending on the date's useNumericMonth flag.
     */
    private static int putDate(byte[] f_b, int f_offset, ExpiryDate date)
    {
        if (date == null)
        {
            return f_offset;
        }

        // day
        f_offset = putIntXor(f_b, f_offset, date.getDay());

        // year, stored relative to 1900 when above 1900
        int _year;

        // Years above 1900 are stored as offsets from 1900, so years up to 255 past it need only
        // one byte.
        if ((_year = date.getYear()) > 1900)
        {
            _year -= 1900;
        }

        f_offset = putIntXor(f_b, f_offset, _year);

        // month name
        if (!date.useNumericMonth)
        {
            // Month text is converted with the platform default charset, unlike putNamedString,
            // which fixes ISO-8859-1.
            f_offset = putBytes(f_b, f_offset, date.getMonth().getBytes());
        }

        // month code
        else if (date.useNumericMonth)
        {
            f_offset = putBytes(f_b, f_offset, date.getMonthCode().getBytes());
        }

        return f_offset;
    }

    /**
     * Writes the decimal text "name=value" in the platform default charset, for example
     * "OVERDRAFT=3"; unlike putNamedString it does not uppercase the text.
     */
    private static int putNamedInt(byte[] buffer, int offset, String name, int value)
    {
        String _temp = new String(name + "=" + value);

        offset = putBytes(buffer, offset, _temp.getBytes());

        return offset;
    }

    /**
     * Replace all whitespace in a string.
     *
     * @param string the string to trim.
     * @param shrinkSpaces if false, all whitespace is removed. If true, each run of whitespace becomes a single space.
     * @return string trimmed.
     */
    public static String collapseWhitespace(String string, boolean shrinkSpaces)
    {
        // Null and empty strings come back unchanged.
        if (string == null || string.length() <= 0)
        {
            return string;
        }

        // Check each character.
        char[] _chars = string.toCharArray();

        // Storage for new string.
        char[] _temp = new char[_chars.length];

        // Characters in new string.
        int _index = 0;

        // Was the last character whitespace?
        boolean _last_space = false;

        for (int i = 0; i < _chars.length; i++)
        {
            if (Character.isWhitespace(_chars[i]))
            {
                // Space found. Shrink to one space or drop completely.
                if (shrinkSpaces)
                {
                    // Only one space per run.
                    if (!_last_space)
                    {
                        // Copy the space, only once.
                        _temp[_index++] = ' ';

                        // Flag.
                        _last_space = true;
                    }
                }
            }

            else
            {
                // Copy. Store.
                _temp[_index++] = _chars[i];

                // Flag.
                _last_space = false;
            }
        }

        // Only the first _index characters are filled. Example: "a  b\tc" gives "a b c" when
        // shrinking and "abc" otherwise.
        return (new String(_temp)).substring(0, _index);
    }

    /**
     * Every two hex digits make one byte, and a trailing odd digit is dropped. Example: "\"0A
     * 1f\"" gives {0x0A, 0x1F}; a non-hex pair throws NumberFormatException.
     */
    private static byte[] parseHexBytes(String input)
    {
        // Convert hex text to a byte array. Ignores spaces and double quotes.
        char _char;

        // Just two at a time.
        byte[] _temp = new byte[2];
        // The size counts skipped spaces and quotes too, so it can exceed the decoded length; the
        // result is trimmed below.
        byte[] _newBytes = new byte[input.length() / 2 + 1];

        // Counter chars.
        int _charCount = 0;

        // Count bytes.
        int _ByteCount = 0;

        for (int i = 0; i < input.length(); i++)
        {
            if ((_char = input.charAt(i)) == ' ' || _char == '\"')
            {
                continue;
            }

            _temp[_charCount++] = (byte) _char;

            // Is this the second nibble?
            if (_charCount == 2)
            {
                _charCount = 0;

                // Example: the pair "1f" parses as 31 and is stored as that byte.
                int _bdd = Integer.parseInt(new String(_temp), 16);
                _newBytes[_ByteCount++] = (byte) _bdd;
            }
        }

        // Fewer bytes than allocated?
        if (_ByteCount < _newBytes.length)
        {
            // Create a smaller array.
            byte[] _t2 = new byte[_ByteCount];

            // Copy the data.
            System.arraycopy(_newBytes, 0, _t2, 0, _ByteCount);

            // Callers get an array exactly as long as the number of bytes decoded.
            _newBytes = _t2;
        }

        return _newBytes;
    }

    /**
     * Resolve Suites.
     *
     * @param movables The temporary list of movables.
     */
    public static void resolveSuites(LinkedList movables)
    {
        // For each entry with SUPERSEDE and no parent, every same-named entry that is older or
        // undated is marked with it as suite parent and then removed from the list.
        if (movables == null || movables.size() <= 0)
        {
            return;
        }

        LicenseFeature _movableCursor;
        LicenseFeature _nonCursor;

        // Create a copy of the original list for use as the non-movable candidates.
        LinkedList _backups = (LinkedList) movables.clone();

        // For each MOVABLE check against the entries in the list for a matching SUPERSEDE list.
        ListIterator _iterator = movables.listIterator();
        ListIterator _backo_iterator;

        LinkedList _superseded = new LinkedList();

        while (_iterator.hasNext())
        {
            // The movable package or feature. Must have a SUPERSEDE option.
            _movableCursor = (LicenseFeature) _iterator.next();

            // Entries marked earlier in this pass get a parent and are skipped here, so a
            // superseded feature cannot in turn supersede others.
            if ((_movableCursor.suiteParent != null) || ((!_movableCursor.hasSupersede)))
            {
                continue;
            }

            String[] _supersedes;

            // A bare SUPERSEDE targets the feature's own name, which catches other lines of the
            // same feature.
            if (_movableCursor.supersedes == null)
            {
                // Create a supersedes list just containing the featureName itself.
                _supersedes = new String[1];
                _supersedes[0] = _movableCursor.featureName;
            }

            else
            {
                _supersedes = _movableCursor.supersedes;
            }

            // Check the SUPERSEDE list of this feature against the non-movable candidates.
            ExpiryDate _date1;
            ExpiryDate _date2;

            // Candidates come from a clone taken before any change, so one entry can be examined
            // for several names without seeing removals.
            for (int i = 0; i < _supersedes.length; i++)
            {
                // Scan the list again.
                _backo_iterator = _backups.listIterator();

                while (_backo_iterator.hasNext())
                {
                    _nonCursor = (LicenseFeature) _backo_iterator.next();

                    // Name must match.
                    if (!_supersedes[i].equals(_nonCursor.featureName))
                    {
                        continue;
                    }

                    // Can't supersede itself.
                    if (_movableCursor.equals(_nonCursor))
                    {
                        // The equals test keeps a feature from matching itself when its name
                        // appears in its own supersede list.
                        continue;
                    }

                    // Skip candidates that already have a suite parent.
                    if (_nonCursor.suiteParent != null)
                    {
                        // A candidate claimed by an earlier entry keeps that first parent.
                        continue;
                    }

                    // Use the ISSUED date, or the START date if there is none.
                    if (_movableCursor.issuedDate != null)
                    {
                        _date1 = _movableCursor.issuedDate;
                    }

                    else
                    {
                        _date1 = _movableCursor.startDate;
                    }

                    // Each side uses ISSUED when set and START otherwise. The candidate is
                    // superseded when it has neither, or when the entry's date is after it.
                    // Example: entry ISSUED later than candidate ISSUED supersedes it; with equal
                    // dates neither wins.
                    if (_nonCursor.issuedDate != null)
                    {
                        _date2 = _nonCursor.issuedDate;
                    }

                    else
                    {
                        _date2 = _nonCursor.startDate;
                    }

                    // The candidate is superseded if it has no date or is older.
                    if ((_date2 == null) || ((_date1 != null) && (_date1.isAfter(_date2))))
                    {
                        // Mark the non-movable as belonging to a suite parent.
                        _nonCursor.suiteParent = _movableCursor;

                        // Collect for removal below.
                        _superseded.add(_nonCursor);
                    }
                }
            }
        }

        // Remove the superseded entries from the list.
        if (_superseded.size() > 0)
        {
            // Removal happens after the scan so the live iterator over movables is not disturbed.
            for (_iterator = _superseded.listIterator(); _iterator.hasNext();)
            {
                movables.remove(_iterator.next());
            }
        }
    }

    /**
     * Looks up a keyword in uppercase, then in lowercase.
     *
     * @param attributeName The attribute Name for the hash.
     * @param table The hashtable.
     * @return The keyword value or null.
     */
    public static String getCaseInsensitive(Hashtable table, String attributeName)
    {
        // Try uppercase first.
        String _keyword;

        // Only the all-uppercase and all-lowercase forms are tried, so a mixed-case key such as
        // "Sort" is not found.
        if ((_keyword = ((String) table.get(attributeName.toUpperCase()))) == null)
        {
            _keyword = (String) table.get(attributeName.toLowerCase());
        }

        return _keyword;
    }

    /**
     * Re-reads ISO-8859-1 bytes as UTF-8, so a UTF-8 value stored byte by byte comes back as text.
     * Example: the two chars U+00C3 U+00A9 become "é"; null stays null.
     */
    private static String recodeUtf8(String myString)
    {
        if (myString == null)
        {
            return null;
        }

        try
        {
            return new String(myString.getBytes("ISO-8859-1"), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("convertEncoding: UnsupportedEncodingException.");
        }
    }

    /**
     * For sort.
     *
     * @param o1 The object to compare.
     * @return 0;
     */
    @Override
    public int compareTo(Object o1)
    {
        // Every comparison gives 0, so a stable sort such as Collections.sort leaves features in
        // their existing order.
        return 0;
    }
}
