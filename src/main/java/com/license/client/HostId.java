package com.license.client;

import com.a.a.numeric.*;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A host id: what a licence line is locked to. Each class in com.a.a.numeric is one type of id;
 * parse finds the type whose form a text has. The id code is the type's number (the one a
 * licence server asks for), the type code is the number the signed string mixes in (0: none).
 */
public abstract class HostId implements Comparable
{
	// Every type parse knows. Ids with a name (NAME=value) come first; the bare forms after them,
	// the most particular first, since a 12-digit ethernet address also reads as a hex number.
	private static final Class[] TYPES = {
		AmazonAmiId.class, AmznEipId.class, AmznInstanceId.class, CompositeId.class,
		ContainerId.class, DiskSerialId.class, DiskSerialId2.class, DisplayId.class,
		DisplayId2.class, DomainId.class, EtherId.class, EthernetId.class, FlexId10.class,
		FlexId102.class, FlexId11.class, FlexId9.class, FlexId92.class, FlexIdA.class,
		FlexIdType10.class, FlexIdType11.class, FlexIdType9.class, HostnameId.class,
		HostnameId2.class, HostnameId3.class, HostnameId4.class, HpvDiskSerialId.class,
		HpvEtherId.class, HpvHostnameId.class, HpvInternetId.class, HpvUuidId.class,
		IdStringId.class, InternetId.class, InternetId2.class, LmbInternetId.class,
		LoginUserId.class, MacAddressId.class, NumericId.class, SentinelKeyId.class, TpmId.class,
		UserNameId.class, VmUuidId.class, VmwIpId.class, VmwUuidId.class,
		AnyId.class, DemoId.class, FlexLock.class, EthernetId2.class, TwoWordId.class,
		FourWordId.class, SixWordId.class, RawId.class
	};

	private static HostId[] types;

	/**
	 * A new id of this type read from its text form.
	 */
	public abstract HostId fromString(String str) throws LicenseException;

	public abstract boolean matchesLocal();

	/**
	 * This machine's ids of this type, or null when it has none.
	 */
	public abstract HostId[] getLocalIds();

	/**
	 * The name before '=' in the text form, or null for the bare forms.
	 */
	public abstract String getPrefix();

	public abstract int getIdCode();

	public abstract Object getValue();

	public int getTypeCode()
	{
		return 0;
	}

	public boolean matches(HostId id)
	{
		return id != null && id.getClass() == getClass() && compareValue(id.getValue()) == 0;
	}

	protected int compareValue(Object value)
	{
		return String.valueOf(getValue()).compareTo(String.valueOf(value));
	}

	/**
	 * Orders by id code, then by value as the type's compareValue says.
	 */
	public int compareTo(Object obj)
	{
		HostId id = (HostId)obj;
		if (getIdCode() != id.getIdCode())
			return getIdCode() < id.getIdCode() ? -1 : 1;
		return compareValue(id.getValue());
	}

	@Override
	public String toString()
	{
		String prefix = getPrefix();
		return prefix == null ? String.valueOf(getValue()) : prefix + "=" + getValue();
	}

	protected final LocalSystem getLocalSystem()
	{
		return new LocalSystem();
	}

	/**
	 * The id of the first type that reads the text, null when none does. A list of ids separated
	 * by spaces (quoted or not) gives a CompositeId2. When the text names a type (NAME=...) that
	 * rejects its value, that type's error is thrown.
	 */
	public static HostId parse(String text, LicenseSession session) throws LicenseException
	{
		if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\""))
			text = text.substring(1, text.length() - 1);
		text = text.trim();
		if (text.indexOf(' ') > 0)
		{
			CompositeId2 list = new CompositeId2(text, session);
			HostId[] parts = (HostId[])list.getValue();
			for (int i = 0; i < parts.length; i++)
				if (parts[i] == null)
					return null;
			return list;
		}
		HostId[] all = getTypes();
		LicenseException error = null;
		for (int i = 0; i < all.length; i++)
		{
			String prefix = all[i].getPrefix();
			try
			{
				return all[i].fromString(text);
			}
			catch (LicenseException e)
			{
				if (error == null && prefix != null && text.startsWith(prefix)
						&& text.length() > prefix.length() && "=-".indexOf(text.charAt(prefix.length())) >= 0)
					error = e;
			}
			catch (RuntimeException e)
			{
				// not this type's form
			}
		}
		if (error != null)
			throw error;
		return null;
	}

	/**
	 * The id the text gives, or null when it gives none or a bad one.
	 */
	public static HostId fromText(String text, LicenseSession session)
	{
		try
		{
			return parse(text, session);
		}
		catch (LicenseException e)
		{
			return null;
		}
	}

	public static HostId findByName(String text, LicenseSession session)
	{
		return fromText(text, session);
	}

	/**
	 * This machine's ids of the type with the given id code, or null.
	 */
	public static HostId[] findById(int idCode, LicenseSession session, ClientInfo clientInfo)
	{
		HostId[] all = getTypes();
		for (int i = 0; i < all.length; i++)
			if (all[i].getIdCode() == idCode)
				return all[i].getLocalIds();
		return null;
	}

	private static synchronized HostId[] getTypes()
	{
		if (types == null)
		{
			HostId[] all = new HostId[TYPES.length];
			try
			{
				for (int i = 0; i < all.length; i++)
					all[i] = (HostId)TYPES[i].getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new RuntimeException(e);
			}
			types = all;
		}
		return types;
	}

	/**
	 * What the ids read of this machine: its host name and the user running the program.
	 */
	public static final class LocalSystem
	{
		public String getHostName()
		{
			try
			{
				return InetAddress.getLocalHost().getHostName();
			}
			catch (UnknownHostException e)
			{
				return InetAddress.getLoopbackAddress().getHostName();
			}
		}

		public String getUserName()
		{
			return System.getProperty("user.name");
		}
	}
}
