package com.a.a.numeric;

/*
 * PhyDisplay 0x66 
 */
public final class DisplayId extends StringIdBase {
	/**
	 * Constructs a Display Id with a default parameter.
	 */
	public DisplayId() {
		// The placeholder must begin with "PHY_DISPLAY=" because the base parse checks getPrefix().
		this("PHY_DISPLAY=xxxx");
	}

	/**
	 * Creates a display id from a PHY_DISPLAY=... string
	 */
	private DisplayId(String str) {
		super(str);
	}

	@Override
	public final String getPrefix() {
		return "PHY_DISPLAY";
	}
    
	@Override
	public final int getIdCode() {
		return 102;
	}
}
