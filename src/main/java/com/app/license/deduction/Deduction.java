package com.app.license.deduction;

/**
 * One deduction listed under a detailed fulfillment.
 */
public final class Deduction
  {
  }
