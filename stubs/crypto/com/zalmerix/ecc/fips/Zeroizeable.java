package com.zalmerix.ecc.fips;

/*
 * Stands in for the crypto vendor's interface of objects holding secret or sensitive values that
 * can be cleared (zeroized) on demand.
 */
public interface Zeroizeable
{
    boolean isZeroized();

    /** Tests whether the object is in its zeroized state. */
    boolean testZeroizationState();

    /** Whether the object can be used again after zeroize. */
    boolean canReuse();

    void zeroize() throws FIPSException;
}
