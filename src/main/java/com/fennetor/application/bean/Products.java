package com.fennetor.application.bean;

import java.io.Serializable;

/**
 *商品的基本信息
 */
public class Products implements Serializable{
    /**
     * Every field, even amounts, counts and times, is a String, so numbers must be parsed before
     * any arithmetic.
     */
    public String commission_rate;//佣金比率
    public String coupon_amount;//优惠券面额
    public String coupon_end_time;//优惠券结束时间
    public String coupon_remain_count;//优惠券剩余量
    public String coupon_start_fee;//优惠券起用金额
    public String coupon_start_time;//优惠券开始时间
    public String coupon_total_count;//优惠券总量
    public String item_description;//宝贝描述
    public String item_id;//宝贝ID
    public String pict_url;//商品主图
    public String seller_id;//卖家id
    public String shop_title;//店铺名称
    public String title;//商品标题
    public String user_type;//卖家类型，0表示淘宝，1表示天猫
    public String volume;//30天销量（不是真实销量）
    public String zk_final_price;//商品一口价格（如果为秒杀商品，则为秒杀价）
}
