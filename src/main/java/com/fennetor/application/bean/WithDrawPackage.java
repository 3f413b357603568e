/*
 * Holds a credit money amount and a list of withdrawal packages, each with an id, an amount,
 * detail text and an isSelect flag that starts false.
 */
package com.fennetor.application.bean;

import java.util.List;

public class WithDrawPackage {

    public double creditMoney;

    public List<ApplyPackageModelBean> applyPackageModel;

    public static class ApplyPackageModelBean {

        public int nApplyPackageId;
        public double nApplyPackageMoney;
        public boolean isSelect = false;
        public String nApplyDetail;
    }
}
