package com.a.a.numeric;

/*
 * SUPPORT NODELOCKING TO AWS AMAZONS MACHINE IMAGE ID
 */
public final class AmazonAmiId extends StringIdBase {
	public AmazonAmiId() { 
		// The placeholder must begin with "AMZN_AMI=" because the base parse checks getName(); the
		// rest of the value is not checked.
		this("AMZN_AMI=ami-xxxx"); 
	}
	
	private AmazonAmiId(String str) { 
		super(str); 
	}

	@Override
	public final String getName() { 
		return "AMZN_AMI";
	}

	@Override
	public final int getTypeCode() { 
		return 502; 
	}

	@Override
	public final int getKeyCode() { 
		return -1430585220; 
	}
}
