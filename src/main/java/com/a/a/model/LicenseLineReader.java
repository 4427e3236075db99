package com.a.a.model;

import java.io.LineNumberReader;

/**
 * Reads one license record and exposes its line type as a key.
 */
public final class LicenseLineReader extends LicenseLine implements Keyed {
    protected LicenseLineReader(LineNumberReader lineNumberReader, String string) {
        super(lineNumberReader, string);
        super.readRecord(this);
    }

    // Classifies a line by its leading keyword
    @Override
    public final int indexOf(String aString) {
        // Result codes: 0 for empty or unknown, 1 SERVER, 2 VENDOR, DAEMON or lowercase vendor, 3
        // PACKAGE, 4 FEATURE or INCREMENT, 5 UPGRADE, 6 USE_SERVER, 8 comment.
        String aString2 = aString.trim();
        int i = 0;
        if (aString2.length() > 0) {
            // Tabs become spaces so "SERVER\thost" matches "SERVER ". The trailing space keeps
            // "SERVERX" from matching.
            aString2 = aString2.replace('\t', ' ');
            if (aString2.startsWith("SERVER ")) {
                i = 1;
            } else if (!aString2.startsWith("VENDOR ") && !aString2.startsWith("DAEMON ") && !aString2.startsWith("vendor ")) {
                if (aString2.startsWith("PACKAGE ")) {
                    i = 3;
                } else if (!aString2.startsWith("FEATURE ") && !aString2.startsWith("INCREMENT ")) {
                    if (aString2.startsWith("UPGRADE ")) {
                        i = 5;
                    } else if (!aString2.equals("USE_SERVER") && !aString2.startsWith("USE_SERVER ")) {
                        if (aString2.startsWith("#")) {
                            i = 8;
                        } else {
                            i = 0;
                        }
                    } else {
                        i = 6;
                    }
                } else {
                    i = 4;
                }
            } else {
                i = 2;
            }
        }
        return i;
    }

    @Override
    public final String getKey() {
        // Types 5 and 8 have no key name here and fall through to "undefined type: ".
        if(lineType == 1) {
            return "SERVER";
        } else if(lineType == 2) {
            return "VENDOR";
        } else if(lineType == 3) {
            return "PACKAGE";
        } else if(lineType == 4) {
            return "FEATURE";
        } else if(lineType == 6) {
            return "USE_SERVER";
        } else if(lineType == 0) {
            return "UNKNOWN";
        } else {
            return "undefined type: " + lineType;
        }
    }
}
