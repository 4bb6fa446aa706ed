/*
 * Rounds an int's absolute value up to a multiple of five: 12 gives 15, -7 gives 10, and 10 stays
 * 10.
 */
package com.pridevel.pridevel.utils;

public class NumberUtils {
  public static int roundUpToMultipleOfFive( int number){
    double result = 5 * Math.ceil(Math.abs(number/5.0));
    return (int)result;
  }
}
