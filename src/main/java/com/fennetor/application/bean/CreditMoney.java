/*
 * Holds withdrawable money, credit count and credit money as doubles, the same fields as Credits.
 */
package com.fennetor.application.bean;

public class CreditMoney {

    public double withdrawableMoney;
    public double creditCount;
    public double nCreditMoney;
}
