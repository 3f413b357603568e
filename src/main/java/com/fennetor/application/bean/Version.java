/*
 * Version info with url, number and text strings, plus nVersionIsCompel, which starts at 0.
 */
package com.fennetor.application.bean;

public class Version {

    public String nVersionUrl;
    public String nVersionNum;
    public String nVersionText;
    public int nVersionIsCompel = 0;
}
