package com.ixnotia.mobile.order;

/** The order tests' data file. */
final class Orders {
    static final String DATA = "src/test/resources/order/data.json";

    private Orders() {
    }
}
