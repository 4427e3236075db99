package com.a.a.numeric;

/**
 * Virtual machine UUID host id (VM_UUID=)
 */
public final class VmUuidId extends StringIdBase {
    public VmUuidId() { 
    	// The placeholder must begin with "VM_UUID=" because the base parse checks getPrefix().
    	this("VM_UUID=xxxx"); 
    }
    
    private VmUuidId(String str) { 
    	super(str); 
    }

    @Override
    public final String getPrefix() { 
    	return "VM_UUID";
    }
    
    @Override
    public final int getIdCode() { 
    	return 181; 
    }
}
