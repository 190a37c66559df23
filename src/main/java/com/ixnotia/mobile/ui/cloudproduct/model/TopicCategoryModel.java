/*
 * Plain data holder pairing a topic category's id with its name.
 */
package com.ixnotia.mobile.ui.cloudproduct.model;

public class TopicCategoryModel {
	public String categoryId;
    /**
	 * 分类名字
	 */
	public String categoryName;
}
