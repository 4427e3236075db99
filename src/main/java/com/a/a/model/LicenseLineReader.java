/*
 * Reads one license-file record from a LineNumberReader and classifies it by its leading keyword,
 * then maps the stored type number back to a keyword name. The constructor passes this object to
 * the superclass readRecord right after the superclass constructor runs.
 */
package com.a.a.model;

import java.io.LineNumberReader;

public final class LicenseLineReader extends LicenseLine implements Keyed {
    protected LicenseLineReader(LineNumberReader lineNumberReader, String fileName) {
        super(lineNumberReader, fileName);
        super.readRecord(this);
    }

    // Classifies a line by its leading keyword
    @Override
    public final int indexOf(String line) {
        // Blank or whitespace-only lines keep type 0.
        String text = line.trim();
        int type = 0;
        if (text.length() > 0) {
            // Tabs become spaces after trimming, so "FEATURE\tx" still matches "FEATURE ". A
            // keyword with nothing after it, such as "SERVER", stays 0. USE_SERVER is the
            // exception, because it also matches exactly.
            text = text.replace('\t', ' ');
            if (text.startsWith("SERVER ")) {
                type = 1;
            } else if (!text.startsWith("VENDOR ") && !text.startsWith("DAEMON ") && !text.startsWith("vendor ")) {
                if (text.startsWith("PACKAGE ")) {
                    type = 3;
                } else if (!text.startsWith("FEATURE ") && !text.startsWith("INCREMENT ")) {
                    if (text.startsWith("UPGRADE ")) {
                        type = 5;
                    } else if (!text.equals("USE_SERVER") && !text.startsWith("USE_SERVER ")) {
                        if (text.startsWith("#")) {
                            type = 8;
                        } else {
                            type = 0;
                        }
                    } else {
                        type = 6;
                    }
                } else {
                    type = 4;
                }
            } else {
                type = 2;
            }
        }
        return type;
    }

    @Override
    public final String getKey() {
        // Covers types 0 to 4 and 6. Types 5 and 8 fall through to the last branch, so a comment
        // line yields "undefined type: 8".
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
