/*
 * Groups several host identifiers parsed from one space-separated string and treats the group as a
 * single identifier. The constructor splits the text on spaces and turns each token into a part
 * through HostId.fromText with the stored session, and fromString reuses that session to build new
 * groups. Equality, ordering and text form all come from the parts' own toString results.
 */
package com.a.a.numeric;

import com.license.client.HostId;
import com.license.client.LicenseSession;

import java.util.Arrays;
import java.util.StringTokenizer;

public final class CompositeId2 extends HostId
{
	private HostId parts[];
	private LicenseSession context;

	@Override
	public final int getIdCode()
	{
		return -1;
	}

	@Override
	public final int getTypeCode()
	{
		return 0;
	}

	@Override
	public final String getPrefix()
	{
		return null;
	}

	@Override
	public final boolean matchesLocal()
	{
		// The group counts as local as soon as any one part matches. An empty group, built from a
		// blank string, never matches.
		for (int i = 0; i < parts.length; i++)
		{
			HostId hostid;
			if ((hostid = parts[i]).matchesLocal())
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public final HostId[] getLocalIds()
	{
		return null;
	}

	@Override
	public final Object getValue()
	{
		return parts;
	}

	@Override
	protected final int compareValue(Object obj)
	{
		// Both sides are rendered with Arrays.toString, so ordering is plain text ordering of the
		// bracketed, comma-separated part strings.
		return Arrays.toString(parts).compareTo(Arrays.toString((Object[])obj));
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (obj != null)
		{
			// Equality is by rendered text, so any object whose toString gives the same quoted
			// string counts as equal.
			return toString().equals(obj.toString());
		}
		else
		{
			return false;
		}
	}

	@Override
	public final String toString()
	{
		StringBuffer buffer;
		(buffer = new StringBuffer()).append('"');
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
			{
				buffer.append(" ");
			}

			buffer.append(parts[i].toString());
		}

		buffer.append('"');
		return buffer.toString();
	}

	@Override
	public final HostId fromString(String str)
	{
		return new CompositeId2(str, context);
	}

	public CompositeId2(String str, LicenseSession licensesession)
	{
		context = licensesession;
		StringTokenizer stringtokenizer;
		int i = (stringtokenizer = new StringTokenizer(str, " ")).countTokens();
		parts = new HostId[i];
		for (int j = 0; j < i; j++)
		{
			parts[j] = HostId.fromText(stringtokenizer.nextToken(), licensesession);
		}

	}
}
