/*
 * Parses a SERVER license line into a host name, a host id and an optional port or SPX address,
 * and prints the entry back in license-line form. The constructor drives the reader in order: it
 * reads and tokenizes the line, parses its parameters, then takes the positional values and
 * converts the host id text through HostId.fromText with the session. Malformed lines raise
 * LicenseException2 with -508 or -500 and a detail code.
 */
package com.a.a.model;

import com.license.client.HostId;
import com.license.client.LicenseException2;
import com.license.client.LicenseSession;

import java.util.StringTokenizer;
import java.util.Vector;

public final class ServerEntry extends LicenseFeature {

    /**
     * transport stays null unless the port field has the "X:Y" form; port stays 0 when absent or
     * for SPX.
     */
    private String transport;
    private String spxAddress;
    private int port;
    private String hostName;
    private String hostIdText;

    public ServerEntry(LicenseLineReader licenseLineReader, LicenseSession licenseSession) throws LicenseException2 {
        licenseLineReader.getLine();
        licenseLineReader.tokenize();
        licenseLineReader.parseParameters((String[])null);
        Vector vector;
        // At least three positional values are required, and element 0 is not read. For "SERVER h1
        // id1 27000", the host is h1, the host id text is id1 and the port is 27000.
        if ((vector = licenseLineReader.getPositionalParameters()).size() < 3) {
            licenseLineReader.getFileName();
            licenseLineReader.getLineNumber();
            licenseLineReader.getLine();
            throw new LicenseException2(-508, 4019, null);
        }
        hostName = (String)vector.elementAt(1);
        hostIdText = (String)vector.elementAt(2);
        hostId = HostId.fromText(hostIdText, licenseSession);
        if (vector.size() > 3) {
            // Optional port, given as "port", "TCP:port" or "SPX:address"
            String portSpec = (String)vector.elementAt(3);
            StringTokenizer stringTokenizer = new StringTokenizer(portSpec, ":");
            // StringTokenizer drops empty tokens, so "TCP:" counts as one token and is parsed as
            // the port "TCP", failing with 4018. ":27000" gives port 27000, and "a:b:c" gives
            // three tokens and 4059.
            switch(stringTokenizer.countTokens()) {
                case 1:
                    port = parsePort(stringTokenizer.nextToken(), licenseLineReader);
                    break;
                case 2:
                    transport = stringTokenizer.nextToken();
                    // The transport is matched without regard to case but kept as written, so
                    // toString echoes "tcp:27000" exactly as given.
                    if (transport.equalsIgnoreCase("TCP")) {
                        port = parsePort(stringTokenizer.nextToken(), licenseLineReader);
                        break;
                    } else if (transport.equalsIgnoreCase("SPX")) {
                        spxAddress = stringTokenizer.nextToken();
                        break;
                    } else {
                        licenseLineReader.getFileName();
                        licenseLineReader.getLineNumber();
                        licenseLineReader.getLine();
                        throw new LicenseException2(-500, 4060, null);
                    }
                default:
                    licenseLineReader.getFileName();
                    licenseLineReader.getLineNumber();
                    licenseLineReader.getLine();
                    throw new LicenseException2(-500, 4059, null);
            }
        }
    }

    /**
     * Any text that Integer.parseInt rejects, such as "27k", gives -500/4018.
     */
    private static int parsePort(String text, LicenseLineReader licenseLineReader) throws LicenseException2 {
        int port;
        try {
            port = Integer.parseInt(text);
        } catch(NumberFormatException e) {
            licenseLineReader.getFileName();
            licenseLineReader.getLineNumber();
            licenseLineReader.getLine();
            throw new LicenseException2(-500, 4018, null);
        }
        return port;
    }

    @Override
    public final void initialize() {
    }

    public final String getHostName() {
        return hostName;
    }

    /**
     * hostId is inherited from LicenseFeature and is set by the constructor from HostId.fromText.
     */
    @Override
    public final HostId getHostId() {
        return hostId;
    }

    public final int getPort() {
        return port;
    }

    @Override
    public final String toString() {
        String s;
        // A bare port prints only when it is above 0, so an omitted port leaves an empty tail and
        // the result ends in a space, as in "SERVER h1 id1 ".
        if (transport != null) {
            if (transport.equalsIgnoreCase("TCP")) {
                s = transport + ":" + Integer.toString(port);
            } else {
                s = transport + ":" + spxAddress;
            }
        } else if (port > 0) {
            s = Integer.toString(port);
        } else {
            s = "";
        }
        // Falls back to the raw host id text when fromText produced null.
        String hostId = this.hostId == null ? hostIdText : this.hostId.toString();
        return "SERVER " + hostName + " " + hostId + " " + s;
    }
}
