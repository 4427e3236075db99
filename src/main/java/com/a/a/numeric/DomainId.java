/*
 * Domain host identifier built on StringIdBase, with the DOMAIN prefix and its own id and type
 * codes.
 */
package com.a.a.numeric;

public final class DomainId extends StringIdBase
{
	@Override
	public final String getPrefix()
	{
		return "DOMAIN";
	}

	@Override
	public final int getIdCode()
	{
		return 19;
	}

	@Override
	public final int getTypeCode()
	{
		return 1238783225;
	}

	public DomainId()
	{
		this("DOMAIN=xxxx");
	}

	private DomainId(String str)
	{
		super(str);
	}
}
