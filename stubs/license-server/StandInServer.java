package com.app.standin;

import com.app.protocol.CommRev3Codec;
import com.app.protocol.Message;
import com.app.protocol.TypeVisitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/*
 * Stands in for the licence server that LicenseServer talks to: the master daemon that may send
 * a client on to its vendor daemon, and the vendor daemon itself. It speaks comm revision 3 and 4
 * as this library's codecs (CommRev3Codec, PacketCodec) define them, on the loopback address only.
 * It holds no licences: it answers hello with OK, redirects to the vendor daemon port when one is
 * given, does the key exchange from the vendor seeds, acknowledges pings, check-ins and the
 * project name, and refuses every checkout with an error number. It never grants.
 *
 * Usage: java -cp target/classes stubs/license-server/StandInServer.java
 *            <port> <seed1> <seed2> [comm revision to offer, 3 or 4 (default 4)] [vendor daemon port]
 */
public class StandInServer
{
	/** the error number of a refusal: this server has no such feature */
	public static final int NO_SUCH_FEATURE = -5;

	/** the mask both sides apply to the values of the key exchange */
	private static final int EXCHANGE_MASK = 0x12ff210;

	private final ServerSocket master;
	private final ServerSocket daemon;
	private final int baseMask;
	private final int revision;
	private final List<String> log = Collections.synchronizedList(new ArrayList<>());

	/** prints each line of the log as it happens (when run from the command line) */
	private static boolean echo = false;

	public StandInServer(int port, int seed1, int seed2, int revision, int daemonPort) throws IOException
	{
		this.baseMask = seed1 ^ seed2;
		this.revision = revision;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		daemon = daemonPort < 0 ? null : new ServerSocket(daemonPort, 50, loopback);
		master = new ServerSocket(port, 50, loopback);
		accept(master, daemon != null);
		if (daemon != null)
			accept(daemon, false);
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 3)
		{
			System.err.println("usage: StandInServer <port> <seed1> <seed2> [revision 3|4] [vendor daemon port]");
			System.exit(2);
		}
		echo = true;
		StandInServer server = new StandInServer(Integer.parseInt(args[0]), Long.decode(args[1]).intValue(),
				Long.decode(args[2]).intValue(), args.length > 3 ? Integer.parseInt(args[3]) : 4,
				args.length > 4 ? Integer.parseInt(args[4]) : -1);
		System.out.println("licence server stand-in on " + server.master.getInetAddress().getHostAddress()
				+ ":" + server.getPort()
				+ (server.daemon == null ? "" : ", vendor daemon on port " + server.daemon.getLocalPort())
				+ ", comm revision " + server.revision);
		Thread.currentThread().join();
	}

	public final int getPort()
	{
		return master.getLocalPort();
	}

	public final int getDaemonPort()
	{
		return daemon.getLocalPort();
	}

	/** what the server was sent and did, one line each, in order */
	public final List<String> getLog()
	{
		synchronized (log)
		{
			return new ArrayList<>(log);
		}
	}

	public final void close() throws IOException
	{
		master.close();
		if (daemon != null)
			daemon.close();
	}

	private void accept(ServerSocket listener, boolean redirect)
	{
		Thread t = new Thread(() -> {
			try
			{
				while (true)
				{
					Socket client = listener.accept();
					Thread s = new Thread(() -> serve(client, redirect));
					s.setDaemon(true);
					s.start();
				}
			}
			catch (IOException closed)
			{
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private void log(String line)
	{
		log.add(line);
		if (echo)
			System.out.println(line);
	}

	/** answers one connection until the client closes it */
	private void serve(Socket socket, boolean redirect)
	{
		int key = 0;
		try (Socket c = socket)
		{
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			byte[] b;
			while ((b = read(in, key)) != null)
			{
				boolean rev4 = b[0] == 47;
				int type = rev4 ? (b[6] & 255) << 8 | (b[7] & 255) : b[0];
				switch (type)
				{
					case 'h': case 258:
						log("hello " + (rev4 ? b[21] : b[3] - '0') + (rev4 ? " (comm revision 4 format)" : ""));
						if (redirect)
						{
							String host = daemon.getInetAddress().getHostAddress();
							log("redirect to " + daemon.getLocalPort() + "@" + host);
							send(out, redirect(rev4, host, daemon.getLocalPort()), 0);
							return;
						}
						send(out, ok(rev4, rev4 ? b[22] : b[139], rev4 ? b[23] : b[140], rev4 ? b[20] : b[2] - '0'), key);
						break;
					case 'a': case 317:
						int[] values = new int[4];
						byte[] reply = exchange(rev4, b, values);
						log("key exchange");
						send(out, reply, key);
						key = values[0];
						break;
					case '*': case 357:
						log("project " + text(b, rev4 ? 21 : 24));
						send(out, ok(rev4, 0, 0, 0), key);
						break;
					case 'o': case 257:
						String feature = text(b, rev4 ? 20 : 8);
						log("checkout " + feature + " refused " + NO_SUCH_FEATURE);
						send(out, refusal(rev4, NO_SUCH_FEATURE), key);
						break;
					case 'g': case 321:
						log("ping");
						send(out, record(rev4, 71, 0), key);
						break;
					case 'i': case 256:
						log("checkin " + text(b, rev4 ? 20 : 2));
						send(out, ok(rev4, 0, 0, 0), key);
						break;
					default:
						log("unknown message " + type);
						return;
				}
			}
		}
		catch (IOException e)
		{
			log("connection lost: " + e.getMessage());
		}
	}

	/** reads one record or packet and removes the mask; null at the end of the stream */
	private static byte[] read(InputStream in, int key) throws IOException
	{
		byte[] header = in.readNBytes(20);
		if (header.length < 20)
			return null;
		CommRev3Codec.xorMask2(header, key);
		int length = header[0] == 47 ? (header[4] & 255) << 8 | (header[5] & 255) : 147;
		byte[] b = Arrays.copyOf(header, length);
		if (in.readNBytes(b, 20, length - 20) < length - 20)
			return null;
		CommRev3Codec.xorMask(b, 20, length - 20, key);
		return b;
	}

	/** sets the checksum (and CRC) through the library's codec, masks and writes */
	private static void send(OutputStream out, byte[] b, int key) throws IOException
	{
		Message.sendPacket(new ByteArrayOutputStream(), b, TypeVisitor.forFormat(b), 0);
		CommRev3Codec.xorMask2(b, key);
		out.write(b);
		out.flush();
	}

	/** an empty 147-byte record of type code, or a revision 4 packet with a body of bodyLength */
	private static byte[] record(boolean rev4, int type, int bodyLength)
	{
		if (!rev4)
		{
			byte[] b = new byte[147];
			b[0] = (byte)type;
			return b;
		}
		byte[] b = new byte[20 + bodyLength];
		b[0] = 47;
		b[4] = (byte)(b.length >> 8);
		b[5] = (byte)b.length;
		b[6] = (byte)(type >> 8);
		b[7] = (byte)type;
		return b;
	}

	/** OK, giving back the version the client announced and the comm revision offered */
	private byte[] ok(boolean rev4, int major, int minor, int commVersion)
	{
		byte[] b = record(rev4, 79, 7);
		if (rev4)
		{
			b[20] = (byte)major;
			b[21] = (byte)minor;
			b[22] = (byte)commVersion;
			b[23] = (byte)revision;
		}
		else
		{
			put(b, 2, Integer.toString(major));
			put(b, 13, Integer.toString(minor));
			put(b, 25, Integer.toString(commVersion));
			put(b, 36, Integer.toString(revision));
		}
		return b;
	}

	/** sends the client on to the vendor daemon at port@host */
	private static byte[] redirect(boolean rev4, String host, int port)
	{
		byte[] name = host.getBytes(StandardCharsets.ISO_8859_1);
		if (!rev4)
		{
			byte[] b = record(false, 'A', 0);
			System.arraycopy(name, 0, b, 2, Math.min(32, name.length));
			if (name.length > 32)
				System.arraycopy(name, 32, b, 46, Math.min(32, name.length - 32));
			put(b, 35, Integer.toString(port));
			return b;
		}
		byte[] b = record(true, 275, name.length + 12);
		System.arraycopy(name, 0, b, 20, name.length);
		int p = 21 + name.length;
		b[p] = (byte)(port >> 24);
		b[p + 1] = (byte)(port >> 16);
		b[p + 2] = (byte)(port >> 8);
		b[p + 3] = (byte)port;
		return b;
	}

	/**
	 * Answers the client's four masked values with each value xor EXCHANGE_MASK, masked again
	 * with the seeds; values receives the client's values, the first being the new session key.
	 */
	private byte[] exchange(boolean rev4, byte[] request, int[] values)
	{
		int at = 4;
		int[] from = { 4, 22, 31, 40 };
		if (rev4)
		{
			// marker, code and the timestamp as hex text come before the four raw values
			at = 25;
			while (request[at] != 0)
				at++;
			at++;
			from = new int[] { at, at + 8, at + 16, at + 24 };
		}
		int[] to = rev4 ? new int[] { 24, 42, 51, 60 } : from;
		byte[] b = record(rev4, 97, 48);
		for (int i = 0; i < 4; i++)
		{
			values[i] = CommRev3Codec.parseHexInt(Arrays.copyOfRange(request, from[i], from[i] + 8), baseMask);
			byte[] answer = new byte[8];
			CommRev3Codec.writeHex(answer, 0, 8, values[i] ^ EXCHANGE_MASK);
			CommRev3Codec.xorMask2(answer, baseMask);
			System.arraycopy(answer, 0, b, to[i], 8);
		}
		return b;
	}

	/** the error number that refuses a checkout */
	private static byte[] refusal(boolean rev4, int errno)
	{
		String number = Integer.toString(errno);
		byte[] b = record(rev4, 87, rev4 ? number.length() + 3 : 0);
		put(b, rev4 ? 22 : 2, number);
		return b;
	}

	private static void put(byte[] b, int offset, String text)
	{
		byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(t, 0, b, offset, t.length);
	}

	/** the text that starts at offset and ends at a zero byte */
	private static String text(byte[] b, int offset)
	{
		int end = offset;
		while (end < b.length && b[end] != 0)
			end++;
		return new String(b, offset, end - offset, StandardCharsets.ISO_8859_1);
	}
}
