/*
 * Holds a status, a message and paging counters for one page of commission entries, each with an
 * operation code, an amount, detail text and a long creation time.
 */
package com.fennetor.application.bean;

import java.util.List;

public class IncomeExpenses {

    public int status;
    public String msg;
    public int perPage;
    public int nowPage;
    public int pageCount;
    public int totalNumber;
    public List<CommissionsBean> commissions;

    public static class CommissionsBean {

        public int nId;
        public int nUserId;
        public int nOperation;
        public double nCommissionNum;
        public String nDetail;
        public long nCreateTime;
    }
}
