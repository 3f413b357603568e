/*
 * Holds one page of invite entries with paging counters, totals, an int user code and a money
 * double.
 */
package com.fennetor.application.bean;

import java.util.List;

public class ConnectionList {

    public  int nUserCode;
    public int perPage;
    public int nowPage;
    public int pageCount;
    public int totalNumber;
    public int apprenticeNum;
    public int totalAccount;
    public int oneLevelNum;
    public int totalGrandsonAccount;
    public double money;
    public List<InviteDtosBean> inviteDtos;

    public static class InviteDtosBean {

        public String nAccount;
        public String nName;
        public String nLogo;
        /**
         * Here the creation time is a String, while SecondConnectionList keeps it as a long.
         */
        public String nCreateTime;
    }
}
