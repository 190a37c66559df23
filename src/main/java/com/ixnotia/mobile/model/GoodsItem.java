/*
 * Holds the basic fields of a product with plain getters and setters, plus getPhoto, which picks
 * one image for display. There are two image sources: photoes is a list of strings and image is
 * one string, and getPhoto prefers the list.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品基本信息：进货单、小店商品详情等都由它扩展
 */
public class GoodsItem {

    private int id;
    private String name;
    private String model;
    private double price;
    private double commission;
    private String image;
    /**
     * Starts as an empty list rather than null, so a new item answers getPhoto with image until
     * photos are added; setPhotoes may still store null, which getPhoto also checks for.
     */
    private List<String> photoes = new ArrayList<String>();
    private int proNum;
    private String wapUrl;
    private String forN;
    private String description;
    private String shopName;
    /**
     * Public int field with no getter or setter, read and written directly, unlike the private
     * fields around it.
     */
    public int IsPromotion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<String> getPhotoes() {
        return photoes;
    }

    public void setPhotoes(List<String> photoes) {
        this.photoes = photoes;
    }

    public int getProNum() {
        return proNum;
    }

    public void setProNum(int proNum) {
        this.proNum = proNum;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    public void setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
    }

    public String getForN() {
        return forN;
    }

    public void setForN(String forN) {
        this.forN = forN;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * 列表里显示的图片：有图片组时取第一张，否则取 image。
     */
    @JSONField(serialize = false)
    public String getPhoto() {
        // Example: photoes [a, b] yields a; an empty or null list yields image, which may itself
        // be null. Excluded from serialization so JSON output has no derived entry beside photoes
        // and image.
        return photoes != null && !photoes.isEmpty() ? photoes.get(0) : image;
    }
}
