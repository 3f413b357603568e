/*
 * Identity card record with number, name, sex, status, ids and the two strings nPositive and
 * nNegative.
 */
package com.fennetor.application.bean;

public class IdCardInfo {

    public String nNumber;
    public int nStatus;
    public int nId;
    public int nSex;
    public int nUserId;
    public String nName;
    public String nPositive;
    public String nNegative;
}
