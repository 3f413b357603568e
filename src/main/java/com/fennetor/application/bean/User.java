/*
 * Serializable profile that combines four flags, a nested user model, collect and goods counts,
 * and an estimated-revenue double.
 */
package com.fennetor.application.bean;

import java.io.Serializable;

public class User implements Serializable{

    public boolean taobaoIsAuth;//淘宝是否进行授权 true = 授权 false = 未授权
    public boolean isReadMes;//是否有未读的消息提示
    public boolean isLocation;//是否进行位置上传(权限)
    public boolean isBanding;// 是否已绑定手机号码
    /**
     * This stays null until set, so check it before reading nested fields.
     */
    public UserModelBean userModel;

    public int myCollectNum;
    public int myGoodsNum;
    public double  rstimatedRevenue;
    public static class UserModelBean {
        public int nId;
        /**
         * Carries the user token string alongside the profile fields.
         */
        public String nUserToken;
        public String nName;
        public String nUsername;
        public String nLogo;
        public int nSex;
        public String nPhotoWall;
        public String nSynopsis;
        public String nAddress;
        public String nAreaCode;
        public int nUserCode;
        public long nCreateTime;
        public int nIsOpen;
        public int nIsClosure;//是否已成功注消 1 == 成功 0 == 否
        public int nIsRealName;//是否已实名认证
        /**
         * Here nCreditMoney is an int, but it is a double in GoodsDetails.UserModelBean and
         * TaskCentenList.UserTaskModel.
         */
        public int nCreditMoney;//信用货币
        public double nCreditCount;//信用积分
        public double nHistoryMoney;//历史收益
    }
}
