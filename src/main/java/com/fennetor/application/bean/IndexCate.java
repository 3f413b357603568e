/*
 * Holds an int isSwitch plus the key, top and sub name strings.
 */
package com.fennetor.application.bean;

public class IndexCate {

    public int isSwitch;
    public String keyName;

    public String topName;
    public String subName;
}
