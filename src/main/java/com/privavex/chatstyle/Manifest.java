/*
 * Declares an empty nested permission class with no members or constants.
 */
package com.privavex.chatstyle;

public final class Manifest
{
  public static final class permission
  {
  }
}
