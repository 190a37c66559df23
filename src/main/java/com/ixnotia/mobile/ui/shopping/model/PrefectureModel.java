/*
 * Groups the data for one shopping prefecture page: a flash sale area, a special sale area and a
 * list of further sale areas, each stored as given and exposed through plain getters and setters
 * with no checks or copying.
 */
package com.ixnotia.mobile.ui.shopping.model;

import java.util.List;

public class PrefectureModel {
    private FlashSaleAreaModel flashSaleArea;
    private SaleAreaModel specialSaleArea;
    private List<SaleAreaModel> shoppingAreaList;

    public FlashSaleAreaModel getFlashSaleArea() {
        return flashSaleArea;
    }

    public void setFlashSaleArea(FlashSaleAreaModel flashSaleArea) {
        this.flashSaleArea = flashSaleArea;
    }

    public SaleAreaModel getSpecialSaleArea() {
        return specialSaleArea;
    }

    public void setSpecialSaleArea(SaleAreaModel specialSaleArea) {
        this.specialSaleArea = specialSaleArea;
    }

    public List<SaleAreaModel> getShoppingAreaList() {
        return shoppingAreaList;
    }

    public void setShoppingAreaList(List<SaleAreaModel> shoppingAreaList) {
        this.shoppingAreaList = shoppingAreaList;
    }
}
