package com.a.a.model;

/**
 * Class representing a raw line in the license file
 */
public final class RawLine extends LicenseFeature
{
	private String text;

	/**
	 * Keeps the text verbatim so toString writes the line back unchanged.
	 */
	public RawLine(LicenseLineReader llr)
	{
		text = llr.getRawLine();
		llr.getLine();
	}


	@Override
	public final void initialize() { }


	@Override
	public final String toString()
	{
		return text;
	}
}
