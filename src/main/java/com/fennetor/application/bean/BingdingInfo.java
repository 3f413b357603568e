/*
 * Serializable holder for the nApplyAccount and nApplyName strings, both null by default.
 */
package com.fennetor.application.bean;

import java.io.Serializable;

public class BingdingInfo implements Serializable{
    public String nApplyAccount;
    public String nApplyName;
}
