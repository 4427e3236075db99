package com.a.a.numeric;

/*
 * SUPPORT NODELOCKING TO AWS AMAZONS MACHINE IMAGE ID
 */
public final class AmazonAmiId extends StringIdBase {
	public AmazonAmiId() { 
		// The placeholder must begin with "AMZN_AMI=" because the base parse checks getPrefix(); the
		// rest of the value is not checked.
		this("AMZN_AMI=ami-xxxx"); 
	}
	
	private AmazonAmiId(String str) { 
		super(str); 
	}

	@Override
	public final String getPrefix() { 
		return "AMZN_AMI";
	}

	@Override
	public final int getIdCode() { 
		return 502; 
	}

	@Override
	public final int getTypeCode() { 
		return -1430585220; 
	}
}
