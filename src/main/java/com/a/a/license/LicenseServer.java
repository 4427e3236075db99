/*
 * Keeps a client connection to one of one or three license servers parsed from a "port@host" spec,
 * and checks licenses out and back in over it. connect() walks the configured servers and ports,
 * follows redirects, and picks a codec from the revision the server reports. sendMessage()
 * connects lazily and, once a checkout is under way, runs a key exchange before sending.
 * readMessages() sorts each incoming message into pendingReplies, pendingFeatures or a server-time
 * update, so receiveMessage() and findFeature() can take messages that arrive out of order. A
 * daemon heartbeat thread pings the server and calls reconnectPending(), which reattaches the
 * licenses that handleLostConnection() moved to pendingLicenses after an I/O failure.
 */
package com.a.a.license;

import com.app.protocol.TextValue;
import com.app.protocol.ValueHolder;
import com.app.protocol.Endpoint;
import com.app.protocol.Credential;
import com.app.protocol.Counter;
import com.app.protocol.CommRev3Codec;
import com.app.protocol.PacketCodec;
import com.app.protocol.DigestMessage;
import com.app.protocol.EmptyMessage;
import com.app.protocol.UserMessage;
import com.app.protocol.ErrorMessage;
import com.app.protocol.BytesMessage;
import com.app.protocol.Message;
import com.app.protocol.FeatureMessage;
import com.app.protocol.LicenseMessage;
import com.app.protocol.NamedValue;
import com.app.protocol.ExtendedRecord;
import com.app.protocol.LimitedString;
import com.app.protocol.TypeVisitor;
import com.app.protocol.StringPair;
import com.app.protocol.KeyMessage;
import com.license.client.LicenseInfo;
import com.license.client.LicenseException;
import com.a.a.model.ReflectiveVerifier;
import com.a.a.model.Feature;
import com.a.a.model.LicenseLoader;
import com.a.a.model.LicenseFile;
import com.app.glob.ConfigWrapper;
import com.license.client.LicenseListener;
import com.license.client.ReconnectTask;
import com.license.client.ClientInfo;
import com.license.client.HostId;
import com.license.client.LicenseEntry;
import com.license.client.Component;
import com.license.client.LicenseSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Most methods synchronize on this instance because the heartbeat thread and callers share the
 * socket, the message queues and the inherited license lists.
 */
public class LicenseServer extends Component implements LicenseListener {
    /**
     * Each of these three flags is read once when the class loads, and is set when the named
     * system property is present at all, whatever its value.
     */
    private static final boolean debugComm =
        System.getProperty("FLEXLM_JAVA_DEBUG_COMM") != null;

    private static final boolean debugHeartbeat =
        System.getProperty("FLEXLM_JAVA_DEBUG_HEARTBEAT") != null;

    /**
     * When set, heartbeat() lets pings come 1 second apart instead of 20.
     */
    private static final boolean allowShortIntervals =
        System.getProperty("FLEXLM_JAVA_ALLOW_SHORT_INTERVALS") != null;

    /**
     * Static, so it is shared by every instance. It is used both as the connect timeout and as the
     * socket read timeout, and connect() replaces it from a system property whenever that property
     * holds a positive integer.
     */
    private static int timeoutMillis = 20000;

    /**
     * Sets the shared timeout to 0, which java.net.Socket treats as "no timeout" for both connect
     * and reads, on every instance that connects afterwards.
     */
    public static int resetTimeout() {
        timeoutMillis = 0;
        return timeoutMillis;
    }

    // config info read from server spec
    private String serverSpec;
    /**
     * serverHosts and serverPorts are parallel arrays indexed by server; a port of 0 means the
     * spec gave no port, and connect() then tries the default range.
     */
    private String[] serverHosts;
    private int[] serverPorts;
    /**
     * heartbeatInterval, retryInterval and maxRetries are in seconds or counts, and initSession
     * sets them to 120, 60 and 5.
     */
    private int heartbeatInterval;
    private int retryInterval;
    private int maxRetries;
    /**
     * lastHeartbeatCheck holds the server time read at the last heartbeat, lastHeartbeatTime the
     * wall-clock millis of the last ping, and heartbeatFailures the number of consecutive
     * heartbeats that saw no newer server message.
     */
    private long lastHeartbeatCheck;
    private long lastHeartbeatTime;
    private int heartbeatFailures;

    // current connection status
    private String connectedHost;
    private int connectedPort;
    private boolean connected;
    /**
     * Set when the current attempt uses the default port range, which tells the connect loop to
     * step to the next port instead of the next server.
     */
    private boolean defaultPortUsed;
    private Socket socket;
    private InputStream input;
    private OutputStream output;
    /**
     * 0 means messages go out unencoded; closeSocket resets it, so each new connection needs a
     * fresh exchangeKeys().
     */
    private int encryptionKey;
    /**
     * Set while exchangeKeys() runs, because exchangeKeys() sends through sendMessage(), which
     * would otherwise start another exchange.
     */
    private boolean keyExchangeInProgress;
    /**
     * Millis of the last EmptyMessage read from the server; heartbeat() compares it with the last
     * ping time.
     */
    private long lastServerTime;

    // to return messages received out of order
    private Vector pendingReplies;
    /**
     * StringPair messages waiting for findFeature(); other replies wait in pendingReplies.
     */
    private Vector pendingFeatures;
    /**
     * Set by acquire(); while it is true, sendMessage() exchanges keys first whenever
     * encryptionKey is still 0.
     */
    private boolean requestInProgress;

    /**
     * Counts reconnectPending() rounds since the last success or empty queue, compared against
     * maxRetries.
     */
    private int reconnectAttempts;

    /**
     * Only ever set to an empty array in this class, so the give-up branch of reconnectPending()
     * sees length 0.
     */
    private ClientInfo [] reconnectLicenses;

    private LicenseSession session;
    private String userName;
    /**
     * Chosen by connect() for each connection: CommRev3Codec for revision 3, PacketCodec for
     * revision 4.
     */
    private TypeVisitor encoder;

    /**
     * Limits the redirect host-name comparison in connect() to the first redirect, until a
     * mismatched host is found among the configured servers.
     */
    private boolean hostMismatchChecked;

    // to track current heartbeat thread (null if stopped)
    private Thread heartbeatThread;
    /**
     * Polled by runHeartbeatLoop() after each sleep; stopHeartbeatThread() sets it before
     * interrupting the thread.
     */
    private boolean heartbeatStopped;

    // to handle reconnects
    private Vector pendingLicenses;
    /**
     * Receives the current time each time reconnectPending() finds the connection up.
     */
    private Vector connectTimes;

    public LicenseServer(String serverSpec, LicenseSession session,
                         ClientInfo clientInfo) {
        // Any whitespace anywhere rejects the whole spec with -14.
        for (int i=0; i<serverSpec.length(); i++) {
            if (Character.isWhitespace(serverSpec.charAt(i))) {
                throw new LicenseException(-14, 3032);
            }
        }

        // The whole spec needs at least one '@', and a lone "@" is rejected by the length test. A
        // single segment of a three-server spec may still lack '@'; it then gets port 0 and is
        // used as the host name.
        if (serverSpec.indexOf("@") < 0 ||
            serverSpec.length() <= 1) {
            throw new LicenseException(-14, 3032);
        }

        // '&' gets its own error code, and the offending spec is passed along in the exception.
        if (serverSpec.indexOf("&") != -1) {
            throw new LicenseException(-526, 3079, serverSpec);
        }

        this.serverSpec = serverSpec;

        super.setClientInfo(clientInfo);

        // No comma means a single server, and both arrays get length 1.
        if (serverSpec.indexOf(",") < 0) {
            // single-server format
            int port = parsePort(serverSpec);
            String host = stripPort(serverSpec);
            host = normalizeHost(host);

            serverHosts = new String[1];
            serverPorts = new int[1];
            serverHosts[0] = host;
            serverPorts[0] = port;

            initSession(session);
            return;
        }

        // redundant server format
        StringTokenizer st = new StringTokenizer(serverSpec, ",");
        String[] specs = new String[st.countTokens()];
        for (int i=0; i<specs.length; i++) {
            specs[i] = st.nextToken();
        }

        if (specs.length != 3) {
            // only 3-server redundancy is accepted
            throw new LicenseException(-14, 3033);
        }

        for (int i=0; i<specs.length; i++) {
            int port = parsePort(specs[i]);
            String host = stripPort(specs[i]);
            host = normalizeHost(host);
            // Arrays are sized on the first pass from specs.length, which is 3 here; a parse
            // failure in the first segment throws before they exist.
            if (i == 0) {
                serverHosts = new String[specs.length];
                serverPorts = new int[specs.length];
            }
            serverHosts[i] = host;
            serverPorts[i] = port;
        }

        initSession(session);
    }

    private static int parsePort(String serverSpec) {
        // return port number, or 0 if not specified
        int ndx = serverSpec.indexOf((int)'@');
        if (ndx <= 0) {
            return 0;
        }

        String intStr = serverSpec.substring(0, ndx);
        try {
            return Integer.parseInt(intStr);
        }
        catch (NumberFormatException ex) {
            throw new LicenseException(-500, 3034);
        }
    }

    /**
     * With no '@', indexOf gives -1, so the +1 makes the substring start at 0 and the whole string
     * is returned.
     */
    private static String stripPort(String serverSpec) {
        int ndx = serverSpec.indexOf((int)'@') + 1;
        return serverSpec.substring(ndx);
    }

    /**
     * Only the exact token this_host, in any letter case, is rewritten; fetchServerEntry later
     * writes SERVER lines that use this name.
     */
    private static String normalizeHost(String host) {
        if (host.equalsIgnoreCase("this_host")) {
            host = "localhost";
        }
        return host;
    }

    /**
     * Runs at the end of both constructor branches, so single and redundant specs get the same
     * defaults and empty queues.
     */
    private void initSession(LicenseSession session) {
        this.session = session;
        this.userName = session.getUserName();
        heartbeatInterval = 120;
        retryInterval = 60;
        maxRetries = 5;
        reconnectLicenses = new ClientInfo[0];
        connectTimes = new Vector();

        this.pendingReplies = new Vector();
        this.pendingFeatures = new Vector();
    }

    /**
     * Returns at once if already connected. Otherwise it tries each configured server in turn, and
     * through each server's port range when no port was given, until one replies with type 65561;
     * if none does, it throws.
     */
    protected void connect() {
        if (connected) return;

        Exception lastException = null;
        int serverNumber = 0;
        String currentHost = serverHosts[serverNumber];
        String resolvedHost = null;
        int currentPort = -1;

        // The first message always goes out as revision 3 through CommRev3Codec, before the
        // server's revision is known.
        UserMessage request = createRequest(3);

        // check the FLEXLM_TIMEOUT system property for timeout
        // (in milliseconds)
        String environTimeout = System.getProperty("FLEXLM_TIMEOUT");
        try {
            int envTimeout = Integer.parseInt(environTimeout);
            if (envTimeout > 0) {
               timeoutMillis = envTimeout;
            }
        } catch (Exception e) { }

        Message response;

        while (true) {
            // currentPort < 0 marks a fresh configured server. A redirect sets currentPort itself
            // and continues, so the configured port is not applied over it.
            if (currentPort < 0) {
                currentPort = serverPorts[serverNumber];
                if (currentPort == 0) {
                    defaultPortUsed = true;
                    // Default range begins at 27000; the port step further down walks it up to
                    // 27009.
                    currentPort = 27000;
                }
                else {
                    defaultPortUsed = false;
                }
            }

            if (debugComm) {
                System.out.println("Try connecting to " + currentPort +
                                   "@" + currentHost);
            }

            try {
                // bind(null) takes an ephemeral local port. The same timeout then bounds the
                // connect and every later read on this socket.
                socket = new Socket();
                socket.bind(null);
                socket.connect(new InetSocketAddress(currentHost, currentPort), timeoutMillis);
                socket.setSoTimeout(timeoutMillis);

                input = socket.getInputStream();
                output = socket.getOutputStream();

                if (debugComm) {
                    System.out.println("Connected to socket " +
                                       currentPort + "@" + currentHost);
                }

                request.send(output, 0, CommRev3Codec.getInstance());

                response = Message.receiveDefault(input);
            }
            catch (UnknownHostException ex) {
                if (resolvedHost != null) {
                    currentHost = resolvedHost;
                    resolvedHost = null;
                    continue;
                }

                lastException = ex;
                response = null;
            }
            catch (IOException ex) {
                response = null;
                lastException = ex;
            }

            if (response != null) {
                // Type 65561 completes the handshake; the other types below either redirect, move
                // on, or end the search with an error.
                if (response.getMessageType() == 65561) {
                    LicenseMessage license = (LicenseMessage)response;

                    license.getVersion();
                    license.getCategory();
                    license.getName();
                    // The revision byte decides the codec. Revision 4 is accepted with one extra
                    // round only when request.exceedsLimits(); any other revision than 3 or 4 is
                    // rejected with -12.
                    byte commRevision = license.getVersion();

                    int version;
                    if (commRevision == 3) {
                        version = 3;
                    }
                    else if (commRevision == 4) {
                        if (request.exceedsLimits()) {
                            UserMessage rev4Request = createRequest(4);
                            Message rev4Response;
                            try {
                                // The revision-4 request goes out on the same socket through
                                // PacketCodec, and only a 65561 reply is accepted.
                                rev4Request.send(output, 0, PacketCodec.getInstance());
                                rev4Response = Message.receiveDefault(input);
                            }
                            catch (IOException ex) {
                                throw new LicenseException(-12, 3096);
                            }

                            if (rev4Response.getMessageType() != 65561) {
                                throw new LicenseException(-12, 3095);
                            }
                        }

                        version = 4;
                    }
                    else {
                        throw new LicenseException(-12, 3093);
                    }

                    if (version == 3) {
                        encoder = CommRev3Codec.getInstance();
                    }
                    else {
                        encoder = PacketCodec.getInstance();
                    }

                    // Only this path sets connected; the socket and streams stay open for
                    // sendMessage and readMessages.
                    connectedHost = currentHost;
                    connectedPort = currentPort;
                    connected = true;

                    if (debugComm) {
                        System.out.println("Connection completed to " +
                                           connectedPort + "@" + connectedHost);
                    }
                    return;
                }
                else if (response.getMessageType() == 65553) {
                    // the server redirects us to its vendor daemon
                    closeSocket();

                    // The reply carries a host and port to try next, and the loop reconnects there
                    // without advancing serverNumber.
                    Endpoint addr = (Endpoint)response;

                    // if we're using an internet host, keep it around so
                    // we can retry if the redirected name cannot be resolved
                    if (isInternetHost(currentHost)) {
                        resolvedHost = currentHost;
                    }

                    String thisHost = addr.getHost();
                    boolean match = true;
                    // For an ordinary host whose short name matches the redirected one, the
                    // configured spelling is kept; for example, configured "alpha.lab" and reply
                    // "ALPHA" keep "alpha.lab".
                    if (!isInternetHost(currentHost) &&
                        hostMatches(currentHost, thisHost)) {
                        thisHost = currentHost;
                    }

                    if (!hostMismatchChecked) {
                        hostMismatchChecked = true;

                        String ckHost = currentHost;
                        // "localhost" is swapped for the local machine's name before the
                        // comparison, since the server reports a real host name; failing to look
                        // that name up raises -12.
                        if (currentHost.equalsIgnoreCase("localhost")) {
                            // use this host's name for comparison instead
                            InetAddress thisAddr;
                            try {
                                thisAddr = InetAddress.getLocalHost();
                            }
                            catch (UnknownHostException ex) {
                                throw new LicenseException(-12, 3098);
                            }

                            ckHost = thisAddr.getHostName();
                        }

                        if (!hostMatches(ckHost, thisHost)) {
                            match = false;
                        }
                    }

                    currentHost = thisHost;
                    currentPort = addr.getPort();

                    // On a name mismatch the port configured for the redirected host, if it is one
                    // of the configured servers, replaces the port from the reply, and the
                    // mismatch check is armed again for the next redirect.
                    if (!match) {
                        // if names don't match: use the port configured
                        // for the redirected host, if any
                        for (int i=0; i<serverHosts.length; i++) {
                            if (hostMatches(thisHost, serverHosts[i])) {
                                currentPort = serverPorts[i];
                                hostMismatchChecked = false;
                                break;
                            }
                        }
                    }

                    // A zero port from either source means the default range again.
                    if (currentPort == 0) {
                        defaultPortUsed = true;
                        currentPort = 27000;
                    }
                    else {
                        defaultPortUsed = false;
                    }

                    continue;
                }
                else if (response.getMessageType() == 65570) {
                    // Clearing response keeps this reply from deciding the error code after the
                    // loop; the search goes on to the next port or server.
                    closeSocket();
                    response = null;
                }
                else if (response.getMessageType() == 65552) {
                    // done
                    closeSocket();
                }
                else if (response.getMessageType() == 65889) {
                    // 65889 is kept as well and, if last, ends in a 3108 exception carrying its
                    // count.
                    closeSocket();
                }
                else {
                    // done
                    closeSocket();
                    // Any unexpected reply type stops the whole search at once instead of trying
                    // other servers.
                    throw new LicenseException(-12, 3004);
                }
            }

            // Default-range stepping: a failure on 27000 moves to 27001, and so on; after 27009
            // the port becomes 27010 and the loop drops through to the next server.
            if (defaultPortUsed) {
                ++currentPort;
                if (currentPort <= 27009) {
                    continue;
                }
            }

            // After the last configured server, the loop ends with no connection.
            serverNumber++;
            if (serverNumber >= serverHosts.length) {
                break;
            }
            currentHost = serverHosts[serverNumber];
            currentPort = -1;
        }

        // no license received from any server

        int errno = -15;
        String detail = null;

        if (response != null &&
            response.getMessageType() == 65552) {
            errno = ((Counter)response).getCount();
        }

        if (response != null &&
            response.getMessageType() == 65889) {
            errno = ((Counter)response).getCount();
            throw new LicenseException(errno, 3108);
        }

        if (lastException != null) {
            detail = lastException.getMessage();
        }

        throw new LicenseException(errno, 3002, detail);
    }

    /**
     * Internet hosts compare whole names without case. Other names are cut at the first '.' when
     * it is not the first character, so "Alpha.lab" matches "alpha" and "alpha.x".
     */
    private boolean hostMatches(String a, String b) {
        // special case INTERNET xxx
        if (isInternetHost(a)) {
            return a.equalsIgnoreCase(b);
        }

        // normalize to name without domain part
        int period;
        if ((period = a.indexOf(".")) > 0) {
            a = a.substring(0, period);
        }
        if ((period = b.indexOf(".")) > 0) {
            b = b.substring(0, period);
        }

        return a.equalsIgnoreCase(b);
    }

    /**
     * Prefixes "INTERNET=" and asks HostId.findByName with the session; a non-null result means
     * the name is treated as an internet host.
     */
    private boolean isInternetHost(String host) {
        host = "INTERNET=" + host;
        HostId hostId = HostId.findByName(host, session);
        if (hostId == null) {
            return false;
        }
        return true;
    }

    // handles reconnects
    private synchronized void reconnectPending() {
        if (pendingLicenses == null) {
            reconnectAttempts = 0;
            if (!connected) {
                stopHeartbeatThread();
            }
            return;
        }

        if (pendingLicenses.size() == 0) {
            reconnectAttempts = 0;
            if (!connected) {
                stopHeartbeatThread();
            }
            return;
        }

        // The vector is copied first because successful entries are removed from it inside the
        // loop.
        LicenseEntry[] entries = new LicenseEntry[pendingLicenses.size()];
        pendingLicenses.copyInto(entries);
        int attempt = ++reconnectAttempts;
        int retryLimit = maxRetries;

        // Connect failures are swallowed here; the per-entry branches below decide between
        // retrying and giving up from `connected` and the attempt count.
        if (!connected) {
            try {
                connect();
            } catch (LicenseException e) {}
        }

        // A live connection resets the attempt counter for the next round, though this round still
        // uses the attempt value taken above.
        if (connected) {
            connectTimes.addElement(new Long(new Date().getTime()));
            reconnectAttempts = 0;
        }

        for (int i=0; i<entries.length; i++) {
            LicenseEntry entry = entries[i];
            boolean ok = false;
            try {
                if (connected) {
                    entry.reconnect(false);
                    ok = true;
                }
            }
            catch (LicenseException ex) {
                if (debugComm) {
                    System.out.println("license.reconnect failed for " +
                                       entry.getVerifier().getFeatureName() +
                                       ": " + ex.getMessage());
                }
            }

            if (ok) {
                // license restored on server
                pendingLicenses.remove(entry);
                entry.getInfo();
                new ReconnectTask(this, entry);
            }
            else if (attempt < retryLimit && !connected) {
                // reschedule to try again
                entry.getInfo();
                new ReconnectTask(this, entry);
            }
            else {
                // give up
                entry.getInfo();
                try {
                    entry.activate();
                }
                catch (LicenseException ex) {}

                // Because reconnectLicenses is empty in this class, giving up on any entry prints
                // its feature name, closes the socket and ends the JVM with status 1.
                ReconnectTask task = new ReconnectTask(this, entry);
                if (reconnectLicenses.length == 0) {
                    LicenseEntry failedEntry = task.getEntry();
                    ReflectiveVerifier verifier =
                        (failedEntry == null ? null : failedEntry.getVerifier());
                    String description =
                        (verifier == null ? "(no name)" : verifier.getFeatureName());
                    System.out.println("Reconnect failed for " +
                                       description);
                    closeSocket();
                    System.exit(1);
                }
            }
        }
    }

    /**
     * Rejects duplicate checkouts, then repeats the request while sendCheckedRequest returns null,
     * which happens after it answers a 65567 host-id query.
     */
    @Override
    protected final LicenseInfo acquire(
                                ReflectiveVerifier verifier,
                                int type,
                                int vendorDefined,
                                int priority,
                                byte[] rawKey,
                                int dupGroup,
                                LicenseEntry entry) {
        checkDuplicateLicense(entry, verifier, rawKey);

        requestInProgress = true;
        try {
            LicenseInfo info;
            while (true) {
                info = sendCheckedRequest(verifier, type, vendorDefined, priority,
                                          rawKey, dupGroup, entry);
                if (info != null) break;
            }
            return info;
        } catch (LicenseException exDeny) {
            // On denial, priority 1 also marks the entry expired. When no licenses remain active
            // or inactive the socket is closed, and the original exception is rethrown.
            if (1 == priority) {
                onLicenseExpired(entry);
            }

            if (countActive() == 0 && countInactive() == 0) {
                closeSocket();
            }
            throw exDeny;
        }
    }

    /**
     * Throws -518 when another entry (by equals) already holds the same feature name with an equal
     * key. Arrays.equals treats two null keys as equal, so two keyless checkouts of one feature
     * also conflict.
     */
    private synchronized void checkDuplicateLicense(LicenseEntry entry,
                                                    ReflectiveVerifier verifier,
                                                    byte[] rawKey) {
        // No license list means there is nothing to conflict with.
        Vector checkOutLicenses = getLicenses();
        if (checkOutLicenses == null) { return; }

        String featureName = verifier.getFeatureName();
        for (int i=0; i<checkOutLicenses.size(); i++) {
            LicenseEntry checkOutLicense = (LicenseEntry) checkOutLicenses.elementAt(i);
            if (!checkOutLicense.equals(entry)) {
                String fName = checkOutLicense.getVerifier().getFeatureName();
                if (featureName.equals(fName)) {
                    if (Arrays.equals(rawKey, checkOutLicense.getKey())) {
                        throw new LicenseException(-518, 3048);
                    }
                }
            }
        }
    }

    /**
     * Sends one checkout request and turns the reply into a LicenseInfo, an exception, or null
     * after a host-id query. Synchronized so the request and its reply are not interleaved with
     * other traffic on the socket.
     */
    private synchronized LicenseInfo sendCheckedRequest(
                                ReflectiveVerifier verifier,
                                int type,
                                int vendorDefined,
                                int priority,
                                byte[] rawKey,
                                int dupGroup,
                                LicenseEntry entry) {
        String featureName = verifier.getFeatureName();
        String version = verifier.getVersion();
        String vendorStuff = verifier.getIdentifier();
        String hostName = entry.getHostName();

        // handle LM_PROJECT

        String project = System.getenv("LM_PROJECT");
        if (project != null) {
            LimitedString pName;
            pName = new LimitedString();
            pName.setText(project);
            sendMessage(pName);

            Message response = receiveMessage();
            switch (response.getMessageType()) {
                case 65561:
                    break; // OK

                default:
                    throw new LicenseException(-12, 3106);
            }
        }

        // Optional fields are set only when present; a dupGroup of 0 means none is sent.
        ExtendedRecord featureFile = new ExtendedRecord(featureName, version,
                                                        type, vendorStuff);
        featureFile.setPriority(priority);
        if (rawKey != null) {
            featureFile.setContent(rawKey);
        }
        featureFile.setWeight(vendorDefined);
        if (dupGroup != 0) {
            featureFile.setOffset(dupGroup);
        }
        if (hostName != null) {
            featureFile.setExtra(hostName);
        }

        sendMessage(featureFile);

        Message response = receiveMessage();
        LicenseInfo info = null;

        switch (response.getMessageType()) {
            // Success. The reply's text is passed as the version string when fetching the feature
            // definition from the server, and an unmatched version raises -510.
            case 65566: {
                onLicenseAdded(entry);
                if (2 == priority) {
                    startHeartbeat();
                }

                TextValue licenseMsg = (TextValue)response;

                Feature serverFeature = fetchServerEntry(featureName, licenseMsg.getText());
                if (serverFeature == null) {
                    throw new LicenseException(-510, 3056);
                }
                info = serverFeature.copy();

                // Priority 2 delivers the copied info to the caller by throwing ConfigWrapper, so
                // nothing below runs for it; the heartbeat was already started just above.
                if (2 == priority) {
                    // the feature is handed to the caller through the exception
                    throw new ConfigWrapper(info);
                }
                else {
                    // Keeps calling findFeature with waiting enabled until a matching StringPair
                    // is dequeued.
                    while (findFeature(featureName, true) == null) {
                        // wait for the matching feature message
                    }
                }

                if (1 == priority) {
                    onLicenseRemoved(entry);
                    onLicenseExpired(entry);
                    entry.attach(this);
                    startHeartbeat();
                }
                break;
            }

            case 65552: {
                int errno = ((Counter)response).getCount();
                // Server error -18 is reported as -5; any other count is passed through.
                if (errno == -18) {
                    errno = -5;
                }
                throw new LicenseException(errno, 3027);
            }

            case 65570:
                throw new LicenseException(-5, 3023);

            case 65555:
                throw new LicenseException(-23, 3025);

            case 65554:
                throw new LicenseException(-20, 3024);

            case 65564:
                throw new LicenseException(-4, 3022);

            case 65567:
                // Answers the host-id query and leaves info null, so acquire() sends the checkout
                // again.
                handleFeatureRequest((FeatureMessage)response);
                break;

            case 65576:
                // The license text in the reply is parsed locally and then confirmed with the
                // server.
                info = parseRedirect((ValueHolder)response);
                onLicenseRemoved(entry);
                onLicenseExpired(entry);
                entry.attach(this);
                startHeartbeat();
                break;

            default:
                throw new LicenseException(-506, 3012);
        }

        return info;
    }

    /**
     * Parses license text carried by a reply and returns a copy of the server's definition for its
     * first feature.
     */
    private LicenseInfo parseRedirect(ValueHolder response) {
        String licenseText = response.getLicenseText();
        if (licenseText == null) {
            throw new LicenseException(-506, 3013);
        }

        // skip the two leading characters of the reply text
        String body = licenseText.substring(2);
        LicenseFile reader;
        try {
            reader = new LicenseFile(new StringReader(body), null, session);
        }
        catch (IOException ex) {
            throw new LicenseException(-506, 3045);
        }

        LinkedList entries;
        // Component entries are preferred; the assignment inside the condition switches to the
        // upgrade entries only when there are no component entries, and -506 follows when both are
        // empty.
        if ((entries = reader.getComponentEntries()).size() == 0 &&
            (entries = reader.getUpgradeEntries()).size() == 0) {
            throw new LicenseException(-506, 3049);
        }

        Feature first = (Feature)entries.getFirst();
        String featureName = first.getFeatureName();
        if (featureName == null) {
            throw new LicenseException(-506, 3016);
        }
        String versionText = first.getVersion();

        Feature serverFeature = null;
        try {
            serverFeature = fetchServerEntry(featureName, versionText);
        }
        catch (LicenseException ex) {
            // Only -514 from the server lookup propagates; any other LicenseException leaves
            // serverFeature null, which then becomes -8.
            if (ex.getErrorCode() == -514) {
                throw ex;
            }
        }

        if (serverFeature == null) {
            throw new LicenseException(-8, 3046);
        }
        return serverFeature.copy();
    }

    /**
     * Answers the server's request for a host id: the reply's count selects the id kind and its
     * index selects which one. For example, with two ids, index 0 sends the first and index 2
     * sends "NOMORE", as does a null id list.
     */
    private synchronized void handleFeatureRequest(FeatureMessage reply) {
        String nextId = "NOMORE";
        int featId = reply.getCount();
        int seqno = reply.getIndex();

        HostId[] ids = HostId.findById(featId, session, clientInfo);
        if (ids != null) {
            if (seqno < ids.length) {
                nextId = ids[seqno].toString();
            }
        }

        ErrorMessage response = new ErrorMessage(featId, nextId);
        sendMessage(response);

        Message ack = receiveMessage();
        // Any acknowledgement type other than 65561 raises -9.
        if (ack.getMessageType() != 65561) {
            throw new LicenseException(-9, 3047);
        }
    }

    /**
     * An entry still waiting for reconnect is simply dropped from the local list without
     * contacting the server, and the heartbeat stops if nothing else is held.
     */
    @Override
    public final synchronized void releaseLicense(LicenseEntry entry) {
        // hold lock on "this" while completing request
        // and updating licenses

        if (pendingLicenses != null) {
            if (pendingLicenses.indexOf(entry) >= 0) {
                pendingLicenses.remove(entry);
                if (countActive() == 0 &&
                    countInactive() == 0 &&
                    countPendingLicenses() == 0) {
                    stopHeartbeatThread();
                }
                return;
            }
        }

        // The release request names the product and version and carries the entry's key when it
        // has one.
        LicenseInfo info = entry.getInfo();
        String productName = info.getProductName();
        String versionText = info.getVersionText();

        NamedValue request =
             new NamedValue(productName, versionText);

        byte[] rawKey = entry.getKey();
        if (rawKey != null) {
            request.setContent(rawKey);
        }

        Message response = null;
        LicenseException deferredException = null;
        // A send or receive failure is held back so the local bookkeeping below still runs before
        // it is rethrown.
        try {
            sendMessage(request);
            response = receiveMessage();
        }
        catch (LicenseException ex) {
            deferredException = ex;
        }

        if (deferredException == null &&
            response.getMessageType() != 65561) {
            deferredException = new LicenseException(-22, 3020);
        }

        onLicenseCanceled(entry);
        // With nothing active, inactive or pending, the heartbeat stops and the connection is
        // dropped, so the next request reconnects.
        if (countActive() == 0 &&
            countInactive() == 0 && countPendingLicenses() == 0) {
            stopHeartbeatThread();
            closeSocket();
        }

        if (deferredException != null) {
            throw deferredException;
        }
    }

    /**
     * Returns true only when findFeature, asked not to wait, takes no matching StringPair off the
     * queue; a read failure is rethrown as -16 with code 3109.
     */
    @Override
    public final boolean checkLicense(ReflectiveVerifier verifier) {
        boolean available = false;
        try {
            String featureName = verifier.getFeatureName();
            if (findFeature(featureName, false) == null) {
                available = true;
            }
            return available;
        } catch (LicenseException e) {
            throw new LicenseException(-16, 3109, e.getMessage());
        }
    }

    /**
     * Asks the server for a feature definition by name and version and parses the text it returns.
     * It returns null when the reply is not text or no parsed feature has exactly versionText as
     * its version.
     */
    private synchronized Feature fetchServerEntry(String featureName, String versionText) {
        Feature result = null;
        Credential request = new Credential(featureName, versionText);
        String text = sendStringQuery(request);
        if (text == null) {
            return null;
        }

        // the first line lists the server ports; turn each into a SERVER line
        int ndx = text.indexOf("\n");
        if (ndx != -1) {
            String firstLine = text.substring(0, ndx);
            String restLines = text.substring(ndx + 1);
            StringBuffer sb = new StringBuffer();
            StringTokenizer st = new StringTokenizer(firstLine);
            while (st.hasMoreTokens()) {
                sb.append("SERVER this_host " + st.nextToken() + "\n");
            }
            sb.append(restLines);
            text = new String(sb);
        }

        LicenseLoader loader =
              new LicenseLoader(new StringReader(text), session);
        Feature[] features = loader.getFeatures();

        // Parse errors are ignored except -514, which aborts the lookup.
        ListIterator it = loader.getParseErrors().listIterator();
        while (it.hasNext()) {
            LicenseException ex = (LicenseException)it.next();
            if (ex.getErrorCode() == -514) {
                throw ex;
            }
        }

        if (features != null) {
            for (int i=0; i<features.length; i++) {
                String fVersion = features[i].getVersion();
                // Version comparison is exact string equality, so "1.0" does not match "1.00". The
                // first match is renamed to the requested name before it is returned.
                if (fVersion.equals(versionText)) {
                    result = features[i];

                    // give it the requested feature name
                    features[i].setFeatureName(featureName);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Registers this instance as the client listener only when no heartbeat thread exists, so
     * repeated checkouts neither register twice nor ping from here.
     */
    private void startHeartbeat() {
        if (heartbeatThread != null) {
            // started already
            return;
        }

        clientInfo.setListener(this);
        startHeartbeatThread();
    }

    @Override
    public final String getServerSpec() {
        return serverSpec;
    }

    /**
     * Builds the handshake request at the given revision, filled from the session user name and
     * from clientInfo.
     */
    private UserMessage createRequest(int commRevision) {
        UserMessage request = new UserMessage();
        request.activate();
        request.setLevel(commRevision);
        request.setUserName(userName);
        request.setCompany(clientInfo.getFeatureName());
        request.setAddress(clientInfo.getDisplayName());
        request.setEmail(clientInfo.getUserName());
        request.setCount(clientInfo.getMaxLength());
        return request;
    }

    /**
     * Returns null for any reply other than 65562. Bytes are decoded as ISO-8859-1, which maps
     * each byte to one char; every Java platform must support that charset.
     */
    private synchronized String sendStringQuery(Credential request) {
        sendMessage(request);
        Message reply = receiveMessage();
        if (reply.getMessageType() != 65562) {
            return null;
        }

        BytesMessage stringReply = (BytesMessage)reply;
        try {
            return new String(stringReply.getData(), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("encoding unsupportedISO-8859-1");
        }
    }

    /**
     * All outgoing traffic passes through here. It connects first if needed, and connect() may
     * throw.
     */
    private synchronized void sendMessage(Message request) {
        if (!connected) {
            connect();
        }

        // The exchange's own sendMessage call sees keyExchangeInProgress set and skips this step,
        // which prevents endless recursion.
        if (requestInProgress) {
            if (encryptionKey == 0 && !keyExchangeInProgress) {
                exchangeKeys();
            }
        }

        try {
            request.send(output, encryptionKey, encoder);
        } catch (IOException ex) {
            // A write failure moves every held license to the reconnect list before -17 is thrown.
            handleLostConnection();
            throw new LicenseException(-17, 3019, ex.getMessage());
        }
    }

    /**
     * Agrees on encryptionKey with the server: four random masks, the first mixed with the current
     * time, are sent hex-encoded under a base mask taken from the session seeds. The reply must
     * echo them transformed. This request itself goes out with key 0, because encryptionKey
     * changes only at the end.
     */
    private synchronized void exchangeKeys() {
        keyExchangeInProgress = true;

        KeyMessage request = new KeyMessage();
        int[] seedValues = session.getSeedValues();
        int baseMask = seedValues[0] ^ seedValues[1];
        request.setBaseMask(baseMask);
        request.setTimestamp(System.currentTimeMillis() / 1000);
        request.setMarker();

        long currentTime = System.currentTimeMillis() / 1000;
        Random rng = new SecureRandom();
        // Each mask XORs four nextInt values shifted by 0, 8, 16 and 24 bits; the cast below keeps
        // the low 32 bits.
        long keyMask3 = (rng.nextInt() ^ (rng.nextInt() << 8) ^
                         (rng.nextInt() << 16) ^ (rng.nextInt() << 24));
        long ivMask3 = (rng.nextInt() ^ (rng.nextInt() << 8) ^
                        (rng.nextInt() << 16) ^ (rng.nextInt() << 24));
        long sigMask3 = (rng.nextInt() ^ (rng.nextInt() << 8) ^
                         (rng.nextInt() << 16) ^ (rng.nextInt() << 24));

        int dfMask = (int)(currentTime ^ sigMask3);
        int keyMask = (int)keyMask3;
        int ivMask = (int)ivMask3;
        int sigMask = (int)sigMask3;

        byte[] encodedDfMask = CommRev3Codec.encodeMaskedHex(dfMask, baseMask);
        byte[] encodedKeyMask = CommRev3Codec.encodeMaskedHex(keyMask, baseMask);
        byte[] encodedIvMask = CommRev3Codec.encodeMaskedHex(ivMask, baseMask);
        byte[] encodedSigMask = CommRev3Codec.encodeMaskedHex(sigMask, baseMask);
        request.setData(encodedDfMask);
        request.setKey(encodedKeyMask);
        request.setIv(encodedIvMask);
        request.setSignature(encodedSigMask);
        request.setCode();

        sendMessage(request);
        Message response = receiveMessage();
        // A reply other than 65537 clears the in-progress flag and raises -12.
        if (response.getMessageType() != 65537) {
            keyExchangeInProgress = false;
            throw new LicenseException(-12, 3021);
        }

        KeyMessage keyResponse = (KeyMessage)response;

        int twentyFourBitMask = 0x12ff210;
        int newEncryptionKey = 0;
        int msgBaseMask = request.getBaseMask();

        // Decodes the values back from the request as sent, rather than reusing the locals, so the
        // comparison uses exactly what the server received.
        int msgDfMask = CommRev3Codec.parseHexInt(request.getData(), msgBaseMask);
        int msgKeyMask = CommRev3Codec.parseHexInt(request.getKey(), msgBaseMask);
        int msgIvMask = CommRev3Codec.parseHexInt(request.getIv(), msgBaseMask);
        int msgSigMask = CommRev3Codec.parseHexInt(request.getSignature(),
                                                   msgBaseMask);

        dfMask = msgDfMask ^ twentyFourBitMask;
        keyMask = msgKeyMask ^ twentyFourBitMask;
        ivMask = msgIvMask ^ twentyFourBitMask;
        sigMask = msgSigMask ^ twentyFourBitMask;

        byte[] encodedServerDfMask = new byte[8];
        byte[] encodedServerKeyMask = new byte[8];
        byte[] encodedServerIvMask = new byte[8];
        byte[] encodedServerSigMask = new byte[8];

        CommRev3Codec.writeHex(encodedServerDfMask, 0, 8, dfMask);
        CommRev3Codec.writeHex(encodedServerKeyMask, 0, 8, keyMask);
        CommRev3Codec.writeHex(encodedServerIvMask, 0, 8, ivMask);
        CommRev3Codec.writeHex(encodedServerSigMask, 0, 8, sigMask);

        byte[] serverDfMask = keyResponse.getData();
        byte[] serverKeyMask = keyResponse.getKey();
        byte[] serverIvMask = keyResponse.getIv();
        byte[] serverSigMask = keyResponse.getSignature();

        CommRev3Codec.xorMask2(serverDfMask, msgBaseMask);
        CommRev3Codec.xorMask2(serverKeyMask, msgBaseMask);
        CommRev3Codec.xorMask2(serverIvMask, msgBaseMask);
        CommRev3Codec.xorMask2(serverSigMask, msgBaseMask);

        if (Arrays.equals(encodedServerDfMask, serverDfMask) &&
            Arrays.equals(encodedServerKeyMask, serverKeyMask) &&
            Arrays.equals(encodedServerIvMask, serverIvMask) &&
            Arrays.equals(encodedServerSigMask, serverSigMask)) {
            newEncryptionKey = dfMask ^ twentyFourBitMask;
        }

        encryptionKey = newEncryptionKey;
        keyExchangeInProgress = false;
    }

    /**
     * Reads only when no reply is queued, then removes the oldest one (FIFO), so replies read
     * earlier by other callers are consumed first.
     */
    private Message receiveMessage() {
        if (pendingReplies.size() == 0) {
            readMessages(0, true);
        }

        return (Message)pendingReplies.remove(0);
    }

    /**
     * messageType selects which category ends the wait: 0 for ordinary replies, 65557 for
     * EmptyMessage, 65881 for StringPair. Once one arrives, later receive calls pass false for
     * waiting.
     */
    private void readMessages(int messageType, boolean waitForType) {
        Message msg;
        try {
            boolean ready;
            while ((msg = Message.receive(input, encryptionKey, waitForType)) != null) {
                ready = false;
                if (msg instanceof EmptyMessage) {
                    lastServerTime = System.currentTimeMillis();
                    ready = (65557 == messageType);
                }
                else if (msg instanceof StringPair) {
                    pendingFeatures.addElement(msg);
                    ready = (65881 == messageType);
                }
                else {
                    pendingReplies.addElement(msg);
                    ready = (0 == messageType);
                }

                if (waitForType && ready) {
                    waitForType = false;
                }

            }
        } catch(IOException ex) {
            // A read failure is treated like a write failure: licenses move to the reconnect list,
            // then -16 is thrown.
            handleLostConnection();
            throw new LicenseException(-16, 3018, ex.getMessage());
        }
    }

    /**
     * When connected, it drains available messages without waiting, so any EmptyMessage updates
     * lastServerTime before it is returned.
     */
    public final long getLastServerTime() {
        if (connected) {
            readMessages(65557, false);
        }
        return lastServerTime;
    }

    /**
     * Takes the first queued pair whose lookupHostName() equals featureName, or whose second value
     * is not empty, and removes it. It reads from the socket only when the queue is empty.
     */
    private StringPair findFeature(String featureName, boolean waitForIt) {
        StringPair result = null;
        try {
            if (pendingFeatures.size() == 0) {
                readMessages(65881, waitForIt);
            }

            synchronized (pendingFeatures) {
                for (int i=0; i<pendingFeatures.size(); i++) {
                    StringPair stringPair = (StringPair)pendingFeatures.elementAt(i);
                    String name = stringPair.lookupHostName();
                    if (name.equals(featureName) || !stringPair.getSecond().isEmpty()) {
                        result = stringPair;
                        pendingFeatures.remove(stringPair);
                        break;
                    }
                }
            }
        }
        catch (LicenseException ex) {
            // Read failures are rethrown as -16 with code 3110, carrying the original message.
            throw new LicenseException(-16, 3110, ex.getMessage());
        }

        return result;
    }

    /**
     * Closes the socket, then moves active and then inactive entries, in order, to
     * pendingLicenses, where the next heartbeat's reconnectPending() will try them.
     */
    private synchronized void handleLostConnection() {
        closeSocket();

        // move all held licenses to the reconnect list
        if (countActive() > 0 || countInactive() > 0) {
            if (pendingLicenses == null) {
                pendingLicenses = new Vector();
            }

            while (countActive() > 0) {
                LicenseEntry entry = (LicenseEntry)activeLicenses.remove(0);
                pendingLicenses.add(entry);
            }

            while (countInactive() > 0) {
                LicenseEntry entry = (LicenseEntry)inactiveLicenses.remove(0);
                pendingLicenses.add(entry);
            }
        }

        if (debugComm) {
            int total = (pendingLicenses == null ? 0 : pendingLicenses.size());
            System.out.println("Lost connection, licenses to reconnect=" +
                               total);
        }
    }

    /**
     * Clearing connected and encryptionKey makes the next sendMessage reconnect and exchange keys
     * again; errors while closing are ignored.
     */
    private void closeSocket() {
        connected = false;
        encryptionKey = 0;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch(IOException ex) { } // ignore
        socket = null;
    }

    /**
     * This and the three overrides below keep pendingLicenses in step: an entry that is added,
     * removed, canceled or expired is no longer a reconnect candidate.
     */
    @Override
    protected final synchronized void onLicenseRemoved(LicenseEntry entry) {
        super.onLicenseRemoved(entry);
        if (pendingLicenses != null) {
            pendingLicenses.remove(entry);
        }
    }

    @Override
    protected final synchronized void onLicenseAdded(LicenseEntry entry) {
        super.onLicenseAdded(entry);
        if (pendingLicenses != null) {
            pendingLicenses.remove(entry);
        }
    }

    @Override
    protected final synchronized void onLicenseCanceled(LicenseEntry entry) {
        super.onLicenseCanceled(entry);
        if (pendingLicenses != null) {
            pendingLicenses.remove(entry);
        }
    }

    @Override
    protected final synchronized void onLicenseExpired(LicenseEntry entry) {
        super.onLicenseExpired(entry);
        if (pendingLicenses != null) {
            pendingLicenses.remove(entry);
        }
    }

    /**
     * These count overrides only add synchronization on this instance, so counts agree with
     * handleLostConnection's moves between lists.
     */
    @Override
    protected final synchronized int countActive() {
        return super.countActive();
    }

    @Override
    protected final synchronized int countInactive() {
        return super.countInactive();
    }

    /**
     * Null means no connection has been lost yet, so the count is 0.
     */
    private synchronized int countPendingLicenses() {
        if (pendingLicenses == null) {
            return 0;
        }
        return pendingLicenses.size();
    }

    /**
     * Interval 0 both stops a running thread and makes startHeartbeatThread refuse to start a new
     * one.
     */
    @Override
    public final void disableHeartbeat() {
        int oldInterval = heartbeatInterval;
        heartbeatInterval = 0;
        if (oldInterval > 0) {
            stopHeartbeatThread();
        }
    }

    /**
     * With this limit, `attempt < retryLimit` stays true for practical purposes, so disconnected
     * entries keep being rescheduled instead of given up.
     */
    @Override
    public final void disableTimeout() {
        maxRetries = Integer.MAX_VALUE;
    }

    /**
     * Rate-limited. A call less than 20 s after the last ping (1 s with the short-interval
     * property) returns the current failure count unchanged; for example, a ping at t and a call
     * at t+15 s does nothing.
     */
    public final int heartbeat() {
        boolean tooSoon = (System.currentTimeMillis() - lastHeartbeatTime <
                           (allowShortIntervals ? 1 : 20) * 1000);
        if (tooSoon) {
            return heartbeatFailures;
        }

        try {
            // On a read failure, lastHeartbeatCheck keeps its previous value, which then counts as
            // a failure below.
            lastHeartbeatCheck = getLastServerTime();
        }
        catch (LicenseException ex) {
        }

        // A server message newer than the previous ping resets the count; otherwise it grows by
        // one.
        if (lastHeartbeatCheck > lastHeartbeatTime) {
            heartbeatFailures = 0;
        }
        else {
            ++heartbeatFailures;
        }

        sendPing();

        // check for loss of connection
        reconnectPending();

        // Once reconnectPending() has left the connection up, the count is cleared even if the
        // check above failed.
        if (connected) {
            // disconnected in the past, but ok now
            heartbeatFailures = 0;
        }

        return heartbeatFailures;
    }

    /**
     * Always pings first, even when a thread is already running. The thread is created as a
     * daemon, so it does not keep the JVM alive.
     */
    private synchronized void startHeartbeatThread() {
        if (debugHeartbeat) {
            System.out.println("LicenseServer.startHeartbeat");
            if (heartbeatThread != null) {
                System.out.println("  already running");
            }
        }

        sendPing();

        if (heartbeatThread != null) {
            // already running
            return;
        }

        if (heartbeatInterval == 0) {
            // heartbeats were disabled
            return;
        }

        heartbeatThread = new LicenseThread(this, "FLEXlm Heartbeat");
        heartbeatThread.setDaemon(true);
        heartbeatThread.start();
    }

    /**
     * Sets the stop flag, interrupts any sleep, waits at most 10 ms, and clears the reference
     * either way, so a later start can create a new thread while the old one finishes.
     */
    private synchronized void stopHeartbeatThread() {
        if (debugHeartbeat) {
            System.out.println("LicenseServer.stopHeartbeat");
            if (heartbeatThread == null) {
                System.out.println("  already stopped");
            }
        }

        if (heartbeatThread == null) {
            return;
        }

        heartbeatStopped = true;
        heartbeatThread.interrupt();
        try {
            heartbeatThread.join(10);
        }
        catch (InterruptedException ex) { }
        heartbeatThread = null;
    }

    /**
     * Runs on the heartbeat thread. It sleeps heartbeatInterval seconds (120 by default) while
     * connected and retryInterval (60) while not, then calls heartbeat(). An interrupt cuts the
     * sleep short, and the flag check then ends the loop.
     */
    protected final void runHeartbeatLoop() {
        // heartbeat loop for running thread only

        if (debugHeartbeat) {
            System.out.println("Heartbeat thread starting");
        }

        heartbeatStopped = false;
        while (!heartbeatStopped) {
            try {
                int sleepTime = heartbeatInterval;
                if (!connected) {
                    sleepTime = retryInterval;
                }
                Thread.sleep(sleepTime * 1000);
            }
            catch (InterruptedException ex) {
                // appears on shutdown
            }

            if (heartbeatStopped) {
                break;
            }

            heartbeat();
        }

        if (debugHeartbeat) {
            System.out.println("Heartbeat thread finishing");
        }
    }

    /**
     * The ping time is recorded before sending, so heartbeat() counts from this moment even if the
     * send fails. A failed send has already moved licenses to the reconnect list through
     * sendMessage.
     */
    private void sendPing() {
        DigestMessage request = new DigestMessage();
        lastHeartbeatTime = System.currentTimeMillis();

        try {
            sendMessage(request);
        }
        catch (LicenseException ex) {
            // no big deal; will eventually reset connection
        }
    }

    /**
     * Closes both streams and then the socket when the object is collected; close errors on the
     * streams are ignored.
     */
    @Override
    protected void finalize() {
        try {
            input.close();
            output.close();
        }
        catch (IOException ex) {}

        closeSocket();
    }
}
