/*
 * Holds last-month and this-month doubles, with money as an int, unlike the double in OrderList.
 */
package com.fennetor.application.bean;

public class OrderTest {
    public double LastMonth;
    public double ThisMonth;
    public int money;
}
