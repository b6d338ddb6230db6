/*
 * Holds shared string values: three speed-unit labels and three display-mode names (digital,
 * analog, map).
 */
package com.obvilor.gpsspeedometer.navigationapp;

public class SpeedUnits {

    public static String speedKmh= "Km/H";
    public static String speedMph= "M/H";
    public static String speedKnots= "Knot";
    public static String digitalMode= "digital";
    public static String analogMode= "analog";
    public static String mapMode= "map";
}
