/*
 * One credit entry: a long creation time, an operation code, user id, detail text, id and amount.
 */
package com.fennetor.application.bean;

public class CreditRecord {

    public long nCreateTime;
    public int nOperation;
    public int nUserId;
    public String nDetail;
    public int nCreditId;
    public double nCreditNum;
}
