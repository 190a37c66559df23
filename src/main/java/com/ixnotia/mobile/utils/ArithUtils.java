package com.ixnotia.mobile.utils;

import java.math.BigDecimal;

/**
 * 精确的小数运算
 */
public class ArithUtils {

    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
