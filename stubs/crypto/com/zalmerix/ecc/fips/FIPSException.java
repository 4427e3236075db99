package com.zalmerix.ecc.fips;

/*
 * Stands in for the crypto vendor's exception for a failed FIPS rule, such as a zeroize that
 * could not run.
 */
public class FIPSException extends Exception
{
    public FIPSException(String message)
    {
        super(message);
    }
}
