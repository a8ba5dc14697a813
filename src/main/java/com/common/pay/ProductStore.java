package com.common.pay;

/**
 * 商品表（SDK类应用）：SDK类应用从这里读商品的价格、类型和名称；其他应用（如本游戏）用PayConstant$PayItem。
 * No product list reaches this table in this project, so every id reads as unknown, with the
 * defaults GooglePayManager uses for unknown ids (price 0, type 2, no name).
 */
public class ProductStore {
    private static final ProductStore instance = new ProductStore();

    public static ProductStore getInstance() {
        return instance;
    }

    /**
     * The id is ignored. Every call builds a new Product with price "0.00", type 2 and an empty
     * name and description.
     */
    public Product getProduct(String id) {
        return new Product("0.00", 2, "", "");
    }

    public static class Product {
        private final String price;
        private final int type;
        private final String productName;
        private final String productDesc;

        /**
         * Package-private, so only code in com.common.pay can create products.
         */
        Product(String price, int type, String productName, String productDesc) {
            this.price = price;
            this.type = type;
            this.productName = productName;
            this.productDesc = productDesc;
        }

        public String getPrice() {
            return price;
        }

        public int getType() {
            return type;
        }

        public String getProductName() {
            return productName;
        }

        public String getProductDesc() {
            return productDesc;
        }
    }
}
