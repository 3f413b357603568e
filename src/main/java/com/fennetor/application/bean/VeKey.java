/*
 * Holds one system parameter string, explicitly set to null at the start.
 */
package com.fennetor.application.bean;

public class VeKey {
    public String nSystemParameter = null;
}
