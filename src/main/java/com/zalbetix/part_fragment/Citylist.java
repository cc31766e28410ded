/*
 * Holds one package-private string field, citystr, which starts empty; the class has no methods.
 */
package com.zalbetix.part_fragment;

public class Citylist {
    String citystr = "";
}
