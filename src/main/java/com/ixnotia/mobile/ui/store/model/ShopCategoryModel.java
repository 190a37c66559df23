/*
 * Holds one shop product category, with its id, its name and a list of child categories that
 * starts empty. Each child has its own id and name and a string childClass.
 */
package com.ixnotia.mobile.ui.store.model;

import java.util.ArrayList;

/*******************************************************
 *
 * file: 微店商品类型
 *
 *======================================================
 */

public class ShopCategoryModel {
    public String classId;
    public String className;
    public ArrayList<ShopChildCategoryModel> childClass = new ArrayList<>();

    public class ShopChildCategoryModel {
        public String classId;
        public String className;
        public String childClass;
    }
}
