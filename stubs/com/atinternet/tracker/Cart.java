// Stand-in for the AT Internet Tracker SDK (not served): a tracker's cart and its products.
package com.atinternet.tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class Cart {
    private String cartId;
    private final Map<String, Products.Product> products = new LinkedHashMap<>();
    private final Products productList = new Products();

    Cart() {
    }

    public Cart set(String cartId) {
        this.cartId = cartId;
        return this;
    }

    public void unset() {
        cartId = null;
        products.clear();
    }

    public Products Products() {
        return productList;
    }

    public class Products {
        public Product add(String productId) {
            Product product = new Product(productId);
            products.put(productId, product);
            return product;
        }

        public void remove(String productId) {
            products.remove(productId);
        }

        public void removeAll() {
            products.clear();
        }

        public class Product {
            private final String productId;
            private int quantity;
            private double unitPriceTaxIncluded;

            Product(String productId) {
                this.productId = productId;
            }

            public Product setQuantity(int quantity) {
                this.quantity = quantity;
                return this;
            }

            public Product setUnitPriceTaxIncluded(double price) {
                this.unitPriceTaxIncluded = price;
                return this;
            }
        }
    }
}
