/*
 * Extends Product with editable listing data: title, category, store category, price, wholesale
 * tiers, booking price, sale attributes, postage templates, description, images and an isEdit
 * flag. fastjson maps these to keys such as category, price, batchPrice, bookPrice, sellAttr,
 * postFeeTemplate and ProImgs. convert turns a list of image URL strings into ImgModel entries
 * that replace the contents of imgModelList.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditProduct extends Product implements Serializable {
    //判断是否爲编辑状态
    private boolean isEdit = false;

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    private static final long serialVersionUID = 1L;
    private int productId;
    private String productTitle;
    private CategoryModel categoryModelChoosesd;
    private MyStoreCateModel myStoreCateModel;
    private EditProductPriceModel editProductPriceModel;
    private int batch = 0;
    private int book = 0;
    private int brand = 0;
    private String  description;
    private String defaultImg;
    private ArrayList<WholesaleModel> batchPriceList = new ArrayList<WholesaleModel>();
    private EditProductBookModel editProductBookModel;
    private List<SaleAttrModel> saleAttrModelList = new ArrayList<SaleAttrModel>();
    /**
     * Defaults to -1, unlike the other int fields here, which start at 0.
     */
    private int postFeeId = -1;
    private List<DomesticFeeTemplateModel> domesticFeeTemplateModelList = new ArrayList<DomesticFeeTemplateModel>();
    /**
     * setImgModelList swaps in a new list, but convert clears and refills the current one in
     * place, so a list obtained earlier from getImgModelList sees convert's changes.
     */
    private ArrayList<ImgModel> imgModelList = new ArrayList<ImgModel>();

    @JSONField(name = "category")
    public CategoryModel getCategoryModelChoosesd() {
        return categoryModelChoosesd;
    }

    @JSONField(name = "category")
    public void setCategoryModelChoosesd(CategoryModel categoryModelChoosesd) {
        this.categoryModelChoosesd = categoryModelChoosesd;
    }

    @JSONField(name = "batchPrice")
    public ArrayList<WholesaleModel> getBatchPriceList() {
        return batchPriceList;
    }

    @JSONField(name = "batchPrice")
    public void setBatchPriceList(ArrayList<WholesaleModel> batchPriceList) {
        this.batchPriceList = batchPriceList;
    }

    @JSONField(name = "bookPrice")
    public EditProductBookModel getEditProductBookModel() {
        return editProductBookModel;
    }

    @JSONField(name = "bookPrice")
    public void setEditProductBookModel(EditProductBookModel editProductBookModel) {
        this.editProductBookModel = editProductBookModel;
    }

    @JSONField(name = "price")
    public EditProductPriceModel getEditProductPriceModel() {
        return editProductPriceModel;
    }

    @JSONField(name = "price")
    public void setEditProductPriceModel(EditProductPriceModel editProductPriceModel) {
        this.editProductPriceModel = editProductPriceModel;
    }

    /**
     * The ProImgs key also sits on convert, which takes URL strings rather than ImgModel objects.
     */
    @JSONField(name = "ProImgs")
    public ArrayList<ImgModel> getImgModelList() {
        return imgModelList;
    }

    @JSONField(name = "ProImgs")
    public void setImgModelList(ArrayList<ImgModel> imgModelList) {
        this.imgModelList = imgModelList;
    }

    @JSONField(name = "postFeeTemplate")
    public List<DomesticFeeTemplateModel> getDomesticFeeTemplateModelList() {
        return domesticFeeTemplateModelList;
    }

    @JSONField(name = "postFeeTemplate")
    public void setDomesticFeeTemplateModelList(List<DomesticFeeTemplateModel> domesticFeeTemplateModelList) {
        this.domesticFeeTemplateModelList = domesticFeeTemplateModelList;
    }

    // The first image of the list becomes the main image
    @JSONField(name ="ProImgs")
    private void convert(ArrayList<String> ProImgs){
        // The list is cleared first, so each call replaces it instead of appending. A null
        // argument throws NullPointerException in the loop after the clear has already happened.
        ImgModel imgModel=null;
        boolean isFirst=true;
        imgModelList.clear();
        for (String  picsUrl :ProImgs){
            imgModel=new ImgModel();
            imgModel.setUrl(picsUrl);
            // Only the first URL is marked non-temp; later images keep ImgModel's own defaults.
            // For [a, b], only a gets temp false and main true.
            if (isFirst){
                imgModel.setTemp(false);
                imgModel.setMainImg(true);
                isFirst=false;
            }
            // getProNO comes from Product; concatenating it with "" gives the text id stored on
            // every image.
            imgModel.setProduct_id(getProNO()+"");
            imgModelList.add(imgModel);
        }
    }

    @Override
    public String toString() {
        // Adds nothing to Product.toString.
        return super.toString();
    }

    public int getBatch() {
        return batch;
    }

    public void setBatch(int batch) {
        this.batch = batch;
    }

    public int getBook() {
        return book;
    }

    public void setBook(int book) {
        this.book = book;
    }

    public int getBrand() {
        return brand;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    @JSONField(name = "sellAttr")
    public List<SaleAttrModel> getSaleAttrModelList() {
        return saleAttrModelList;
    }

    @JSONField(name = "sellAttr")
    public void setSaleAttrModelList(List<SaleAttrModel> saleAttrModelList) {
        this.saleAttrModelList = saleAttrModelList;
    }

    public String getDefaultImg() {
        return defaultImg;
    }

    public void setDefaultImg(String defaultImg) {
        this.defaultImg = defaultImg;
    }

    public MyStoreCateModel getMyStoreCateModel() {
        return myStoreCateModel;
    }

    public void setMyStoreCateModel(MyStoreCateModel myStoreCateModel) {
        this.myStoreCateModel = myStoreCateModel;
    }

}
