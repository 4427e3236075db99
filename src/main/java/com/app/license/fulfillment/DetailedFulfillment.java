/*
 * A fulfillment entry that also keeps its deductions in a Vector, in the order addDeduction
 * receives them.
 */
package com.app.license.fulfillment;

import com.app.license.deduction.Deduction;

import java.util.Vector;

public final class DetailedFulfillment extends Fulfillment
  {
  private Vector deductions = new Vector();
  
  /**
   * Appends in call order.
   */
  public final void addDeduction(Deduction deduction)
    {
    deductions.add(deduction);
    }
  }
