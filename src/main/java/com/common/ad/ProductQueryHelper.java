package com.common.ad;

import java.util.List;

/**
 * 商品信息查询的回调。
 */
public class ProductQueryHelper {
    public interface InfoCallback {
        /**
         * Gets an empty list, not null, when the query fails.
         */
        void onProductInfo(List<ProductInfo> list);
    }
}
