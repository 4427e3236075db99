package com.a.a.model;

/**
 * Identifies an object that has keys
 */
public interface Keyed
{
	/**
	 * Returns the index of the key
	 */
	int indexOf(String key);
	/**
	 * Returns the key
	 */
	String getKey();
}
