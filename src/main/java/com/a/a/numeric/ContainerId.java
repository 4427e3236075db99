package com.a.a.numeric;

/**
 * Host id keyed CONTAINER_ID; parsing and storage come from StringIdBase.
 */
public final class ContainerId extends StringIdBase
{
	@Override
	public final String keyName()
	{
		return "CONTAINER_ID";
	}

	@Override
	public final int typeCode()
	{
		return 351;
	}

	@Override
	public final int checksum()
	{
		return -1430585220;
	}

	public ContainerId()
	{
		this("CONTAINER_ID=xxxxxxxxxxx");
	}

	private ContainerId(String str)
	{
		super(str);
	}
}
