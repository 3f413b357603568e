/*
 * Serializable class with the same three money and credit fields as CreditMoney.
 */
package com.fennetor.application.bean;

import java.io.Serializable;

public class Credits implements Serializable{

    public double withdrawableMoney;
    public double creditCount;
    public double nCreditMoney;

}
