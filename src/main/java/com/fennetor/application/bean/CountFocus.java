/*
 * Holds the two counters countFocus and countBeFocus, both zero by default.
 */
package com.fennetor.application.bean;

public class CountFocus {
    public int countFocus;
    public int countBeFocus;
}
