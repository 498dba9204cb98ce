/*
 * Holds a global debug switch that gates debug logging elsewhere.
 */
package com.dallatia.fastdnschanger;

public class Constants {

    static boolean boolDebugging = false;

}
