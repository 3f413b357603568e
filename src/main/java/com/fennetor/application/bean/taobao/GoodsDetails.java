/*
 * Nested classes with public fields mirror the JSON nesting shown, level by level, so each field
 * name has to match its JSON key for name-based parsing to fill it.
 */
package com.fennetor.application.bean.taobao;

import java.util.List;

/**
 * Taobao affiliate item-info answer (taobao/getInfo):
 * {"tbk_item_info_get_response":{"results":{"n_tbk_item":[{...}]}}}
 */
public class GoodsDetails {

    public TbkItemInfoGetResponseBean tbk_item_info_get_response;

    public static class TbkItemInfoGetResponseBean {

        public ResultsBean results;

        public static class ResultsBean {

            public List<NTbkItemBean> n_tbk_item;

            public static class NTbkItemBean {
                public String title;
                public long volume;
                public String pict_url;
                public SmallImagesBean small_images;

                public static class SmallImagesBean {
                    /**
                     * Named after the JSON key "string"; it holds the list of small image URLs.
                     */
                    public List<String> string;
                }
            }
        }
    }
}
