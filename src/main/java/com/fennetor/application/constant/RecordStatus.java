/*
 * Integer codes compared against record fields: the operation codes tell expense from income, and
 * the status codes track a withdrawal from review to payout. The ranges overlap, so 0 means
 * expense or reviewing depending on which field it is compared with.
 */
package com.fennetor.application.constant;

public class RecordStatus {
    //status operation
    public static int operationExpense =0;//0是支出，1是收入
    public static int operationIncome =1;
    public static int statusReviewing=0;//0：审核中，1：已通过,2:提现通过 3：提现失败,4:审核失败
    public static int statusApproved=1;
    public static int statusReviewFailed =4;
    public static int withdrawPassed =2;
    public static int withdrawFailed =3;
    public static int defaultZero=0;
    public static int defaultOne=1;
}
