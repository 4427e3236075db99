package com.a.a.numeric;

/**
 * Host id keyed DOMAIN; parsing and storage come from StringIdBase.
 */
public final class DomainId extends StringIdBase
{
	@Override
	public final String keyName()
	{
		return "DOMAIN";
	}

	@Override
	public final int typeCode()
	{
		return 19;
	}

	@Override
	public final int checksum()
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
