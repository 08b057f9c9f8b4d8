/*
 * Shared static defaults: an empty string, page size, sentinel value and item cap.
 */
package com.tj.feige.app.core;

public class CoreConstants
{
  public static String emptyString = "";
  public static int defaultPageSize = 200;
  public static int invalidValue = -99999;
  public static int maxItems = 1000;
}
