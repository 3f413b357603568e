/*
 * One withdrawal: the amount as an int, a long creation time and an int status.
 */
package com.fennetor.application.bean;

public class WithdrawMoney {

    public int nApplyMoney;
    public long nCreateTime;
    public int nWithdrawalStatus;
}
