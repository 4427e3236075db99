package com.a.a.model;

/**
 * The line a feature was expanded from: a PACKAGE line gives each of its components this
 * context, so the component can tell which package it came from.
 */
public interface FeatureContext
{
	/**
	 * Returns the name of the line that holds the feature
	 */
	String getFeatureName();
}
