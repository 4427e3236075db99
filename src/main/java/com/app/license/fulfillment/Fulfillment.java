package com.app.license.fulfillment;

/**
 * One entry of a fulfillment status reply.
 */
public class Fulfillment
  {
  }
