/*
 * Stand-in for the SA security plug-in's field attributes, which can't be had here.
 */
package com.sa.isecurity.plugin;

public class SAEditTextAttrSet {

    public String name;
    public int contentType;
    public int softkbdType;
    public int softkbdView;
    public int softkbdMode;
    public boolean clearWhenOpenKbd;
    public boolean kbdVibrator;
    public boolean kbdRandom;
    public int minLength;
    public int maxLength;
    public int textColor;
}
