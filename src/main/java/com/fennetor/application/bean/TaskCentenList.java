/*
 * Groups a user's money and credit totals, two task lists, and the two flags isUserCode and
 * isIdCard.
 */
package com.fennetor.application.bean;

import java.util.List;

public class TaskCentenList {

    public UserTaskModel userModel;
    public List<SprogTaskBean> sprogTask;
    public boolean isUserCode;
    public boolean isIdCard;
    public List<TodayTaskBean> todayTask;

    /**
     * Every field here is a double, unlike User.UserModelBean, where nCreditMoney is an int.
     */
    public static class UserTaskModel {

        public double nHistoryMoney;
        public double nCreditCount;
        public double nCreditMoney;
        public double rstimatedRevenue;
    }

    /**
     * SprogTaskBean and TodayTaskBean declare the same fields but are distinct types, so an item
     * of one can't go into the other's list without copying.
     */
    public static class SprogTaskBean {

        public int taskStatus;
        public String taskName;
        public int taskCenterId;
        public String taskImage;
        public int taskCredit;
        public String taskDetail;
        public int taskClassifyStep;
        public int taskClassify;
        public int taskAppoint;
    }

    public static class TodayTaskBean {

        public int taskStatus;
        public String taskName;
        public int taskCenterId;
        public String taskImage;
        public int taskCredit;
        public String taskDetail;
        public int taskClassifyStep;
        public int taskClassify;
        public int taskAppoint;
    }
}
