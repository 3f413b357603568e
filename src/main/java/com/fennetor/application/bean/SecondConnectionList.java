/*
 * One page of invite entries with paging counters; unlike ConnectionList, nCreateTime is a long
 * and there are no totals.
 */
package com.fennetor.application.bean;

import java.util.List;

public class SecondConnectionList {

    public int perPage;
    public int nowPage;
    public int pageCount;
    public int totalNumber;

    public List<InviteDtosBean> inviteDtos;

    public static class InviteDtosBean {
        public String nAccount;
        public String nName;
        public String nLogo;
        public long nCreateTime;
    }
}
