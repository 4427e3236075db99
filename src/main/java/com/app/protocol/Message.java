package com.app.protocol;

import com.license.client.LicenseException;

import java.io.EOFException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.StringTokenizer;

/********************************************************************************
Messages transferred between a client and a license server.  Each subclass
encodes itself through a TypeVisitor; receive() reads and decodes the next message.
********************************************************************************/
public class Message
{
	/** system property of the form "file:format" naming the file receiving the debug messages */
	private static String debugSpec = System.getProperty("FLEXLM_MESSAGE_DEBUG");

	/** name of the file to receive debug messages */
	private static String debugTarget = null;

	/** true if debug messages are dumped byte by byte in hex */
	private static boolean stringDump = false;

	/** true if debug messages are dumped as a quoted string */
	private static boolean binaryDump = false;	

	/** header contains type, length, and continuation flag */
	private Header header_;

/*******************************************************************************/	
	/** returns the message type */
	public final int getMessageType()
	{
		return header_.getType();
	}

	/**
	 * overridden by each message to encode and write itself
	 */
	public void send(OutputStream out,int initializationVector,TypeVisitor codec) throws IOException
	{
		throw new RuntimeException("Message.send() should never be called");
	}

	/********************************************************************************/
	/** writes an encoded message to the stream */
	public static void sendPacket(OutputStream out,byte[] b,TypeVisitor codec,int initializationVector)
	{
		try 
			{
				codec.writeHeader(b);
				writeDebugDump("sending: ",b);
				codec.maskRecord(b,initializationVector);
				out.write(b);
			}	
		catch(Throwable e)
			{
				throw sneakyThrow(e);
			}
	}
	/********************************************************************************/
	/** reads the next message; unless blocking is set, returns null when no data is waiting */
	public static Message receive(InputStream in,int initializationVector,boolean blocking) throws IOException
	{
		if (blocking == false && isDataAvailable(in) == false) return null;
		Message message = null;
		synchronized(in)
		{
			if (blocking == false && isDataAvailable(in) == false) return null;
			message = parse(in,initializationVector);
		}
		return message;
	}
	public static Message receiveDefault(InputStream in) throws IOException
	{
		return parse(in,0);
	}
	private static Message parse(InputStream in,int nInitializationVector)
	 {
		try
		{
			Message message;
			/** read a header and the record that follows it */
			byte[] bHeader = readHeader(in,nInitializationVector);		
			Header header = new Header(bHeader);
			byte[] bMessage = readBody(in,header);
					
			/** dispatch to the correct decode for the message type */
			TypeVisitor codec = TypeVisitor.forFormat(bHeader);
			codec.unmaskBody(bMessage,header,nInitializationVector);
			writeDebugDump("receiving: ",bMessage);

			if (codec.isValid(bMessage) == false) throw new LicenseException(-12,1020);
			switch (header.getType())
			{
				case 0x10001: 	message = codec.decodeHandshake(bMessage); break;
				case 0x10010: 	message = codec.decodeWhat(bMessage); break;
				case 0x10011: 	message = codec.decodeTryAnother(bMessage); break;
				case 0x10014: 	message = codec.decodeFeatureAvailable(bMessage); break;
				case 0x10015: 	message = codec.decodeHeartbeatResponse(bMessage); break;
				case 0x10016: 	message = codec.decodeNotAdmin(bMessage); break;
				case 0x10017: 	message = codec.decodeNUsers(bMessage); break;
				case 0x10018: 	message = codec.decodeFeatBundle(bMessage); break;
				case 0x10019: 	message = codec.decodeOK(bMessage); break;
				case 0x1001a: 	message = codec.decodeLicenseFileData(bMessage); break;
				case 0x1001b: 	message = codec.decodeTooSoon(bMessage); break;
				case 0x1001c: 	message = codec.decodeFulfillStatusResp(bMessage); break;
				case 0x1001d: 	message = codec.decodeVendorList(); break;
				case 0x1001e: 	message = codec.decodeBinary(bMessage); break;
				case 0x1001f: 	message = codec.decodeNeedHostId(bMessage); break;
				case 0x10020: 	message = codec.decodeBytes(bMessage); break;
				case 0x10021: 	message = codec.decodeNoUser(bMessage); break;
				case 0x10022: 	message = codec.decodeNoSuchFeature(bMessage); break;
				case 0x10024: 	message = codec.decodeFulfillStatus(); break;
				case 0x10025: 	// this message may continue over further packets
								if (header.getFlag() == 1) bMessage = readContinuation(in,nInitializationVector,codec,bMessage);
								message = codec.decodeBlock(bMessage);
								break;
				case 0x10026: 	message = codec.decodeGenericDaemonInfo(bMessage); break;
				case 0x10027: 	message = codec.decodeVendorListResp(bMessage); break;
				case 0x10028: 	message = codec.decodeReplyOkCheckout(bMessage); break;
				case 0x10159: 	message = codec.decodeFeatAvailResp(bMessage); break;
				case 0x10161: 	message = codec.decodeVdCapacityResp(); break;
				default:
					throw new LicenseException(-12,1004,"unknown message type");
			}
			
			message.header_ = header;
			return message;
		}
		catch(Throwable e)
		{
			throw sneakyThrow(e);
		}
	 }

	/*******************************************************************************
	reads the following packets while the continuation flag is set and appends
	their bodies to the record
	********************************************************************************/
	private static byte[] readContinuation(InputStream in,int nInitializationVector,TypeVisitor codec,byte[] bMessage)
	{
		byte[] bAll = bMessage;
		Header header;
		do
		{
			byte[] bHeader = readHeader(in,nInitializationVector);
			header = new Header(bHeader);
			byte[] bNext = readBody(in,header);
			codec.unmaskBody(bNext,header,nInitializationVector);
			int bodyLength = bNext.length - bHeader.length;
			byte[] bPrevious = bAll;
			bAll = new byte[bPrevious.length+bodyLength];
			System.arraycopy(bPrevious,0,bAll,0,bPrevious.length);
			System.arraycopy(bNext,bHeader.length,bAll,bPrevious.length,bodyLength);
		}
		while (header.getFlag() == 1);
		return bAll;
	}
	/*******************************************************************************
	reads the body that follows the header and returns header and body together
	********************************************************************************/
	private static byte[] readBody(InputStream in,Header header)
	{
		byte[] b = readFully(in,header.getLength()-20);

		/** append this new buffer */						
		byte[] s = header.getBytes();
		byte[] bHeaderAndBody = new byte[s.length+b.length];
		System.arraycopy(s,0,bHeaderAndBody,0,s.length);
		System.arraycopy(b,0,bHeaderAndBody,s.length,b.length);
		return bHeaderAndBody;
	}
	private static byte[] readHeader(InputStream in,int nInitializationVector)
	{
		byte[] b = readFully(in,20);
		CommRev3Codec.xorMask2(b,nInitializationVector);		
		return b;
	}
	private static byte[] readFully(InputStream in,int length)
	{
		try
		{
			byte[] b = new byte[Math.min(length,8192)];
			for (int s=0; s<length;)
			{
				if (s == b.length) b = Arrays.copyOf(b,(int)Math.min((long)length,2L*b.length));
				int n = in.read(b,s,b.length-s);
				if (n < 0) throw new EOFException();
				s += n;
			}
			return b;
		}
		catch(IOException e)
		{
			throw sneakyThrow(e);
		}
	}
	/*******************************************************************************
	 return true if data is waiting on the stream
	 ********************************************************************************/	
	private static boolean isDataAvailable(InputStream i_)
	{
		try
		{
			if (i_.available() > 0) return true;
		}
		catch(IOException e_)
		{
			throw sneakyThrow(e_);
		}
		return false;	
	}
	public static String getHostName()
	{
		return lookupHostName();
	}
	/** lower-case name of the local host, or null if it cannot be resolved */
	private static String lookupHostName()
	{
		InetAddress me = null;
		try
		{
			me = InetAddress.getLocalHost();
		}
		catch (java.net.UnknownHostException e)
		{
			return null;
		}
		return me.getHostName().toLowerCase();	
	}
	/********************************************************************************
	write debugging messages to a file
	********************************************************************************/
	private static void appendToFile(String fileName,String s)
	{
		try (FileWriter o = new FileWriter(fileName,true))
		{		
				o.write(s);				
		}
		catch(IOException e)
		{
			System.err.println(e.getMessage());
		}
	}
	/********************************************************************************/
	private static String dump(byte[] b,int mode)
	{			
		/** dump the message */
		String o = null;
		if (mode==1)
		{
			o = "'" +new String(b) + "'\n";
		}
		else if (mode==2)
		{
			StringBuffer s = new StringBuffer();
			
			for (int i=0;i<b.length;i++)
			{
				s.append("("+Integer.toHexString(b[i]&0xFF) + ")" + (char)b[i] + "\t");
				if ((i+1)%8 == 0) s.append("\n");
			}
			o = new String(s + "\n");
		}
		return o;
	}
	private static void writeDebugDump(String s,byte[] bMessage)
	{
		if (debugSpec!=null)
		{
			if (debugTarget == null)
			{
				StringTokenizer t = new StringTokenizer(debugSpec,":");
				if (t.countTokens() != 2)
				{
					debugSpec = null;
					throw new RuntimeException("bad format for debugSpec");
				}
				debugTarget = t.nextToken();
				String spec = t.nextToken();
				if (spec.indexOf("S") != 0) stringDump = true;
				if (spec.indexOf("B") != 0) binaryDump = true;
			}
							
			String result = null;
			if (binaryDump) result = dump(bMessage,1);
			if (stringDump) result = dump(bMessage,2);	
			appendToFile(debugTarget,s+"\n"+result);			
		}
	}	
	/** rethrows any throwable without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
