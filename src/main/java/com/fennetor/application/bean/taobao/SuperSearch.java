package com.fennetor.application.bean.taobao;

import java.io.Serializable;
import java.util.List;

/**
 * Product search answer (super): {"result_list":[{...}]}
 */
public class SuperSearch {

    public List<ResultListBean> result_list;

    public static class ResultListBean implements Serializable {
        public long item_id;
        public String title;
        public String pict_url;
        public String zk_final_price;
        public String coupon_amount;//null when the item has no coupon
        public String coupon_start_time;
        public String coupon_end_time;
        public String commission_rate;
        public int user_type;//0 Taobao, 1 Tmall
        public long volume;
    }
}
