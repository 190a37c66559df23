/*
 * Models a product's chain of sale properties for pricing. Each DynamicPrice is one level: a
 * property name plus a list of PropertyValues, and each PropertyValues may hold a nested
 * DynamicPrice for the next level. The aggregate getters follow only the first entry of each
 * level's list, so one instance reads as a single chosen path. Text getters join every level along
 * that path, while most stock and price getters let the deepest non-empty level override shallower
 * ones. setPriceProperty keeps parent pointing back at the holding value.
 */
package com.ixnotia.mobile.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the derived getters and the parent back-link by property name so fastjson leaves them out;
 * isEmpty is also marked serialize=false.
 */
@JSONType(ignores = {"ChoiceText","ChoicedText","Empty","isEmpty","PropertyValues","PropertyNames","StockCount","Parent"})
public class DynamicPrice {
    private String propertyName;
    // Starts empty rather than null, but the setter accepts null; every reader below checks for
    // null except getPropertyNames.
    private List<PropertyValues> propertyValuesList=new ArrayList<PropertyValues>();
    // Back-link to the PropertyValues whose setPriceProperty last attached this level; null for a
    // root level or one never attached that way.
    private PropertyValues parent;

    @JSONField(name = "PropertyName")
    public String getPropertyName() {
        return propertyName;
    }

    @JSONField(name = "PropertyName")
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    // fastjson binds only the exact key 'ProteryValuesList'; the keys 'ProteryValue' and
    // 'commision' below work the same way.
    @JSONField(name = "ProteryValuesList")
    public List<PropertyValues> getPropertyValuesList() {
        return propertyValuesList;
    }

    @JSONField(name = "ProteryValuesList")
    public void setPropertyValuesList(List<PropertyValues> propertyValuesList) {
        this.propertyValuesList = propertyValuesList;
    }

    @JSONField(serialize = false)
    public boolean isEmpty() {
        // A nested level with no name or no values counts as absent, so each walker below stops
        // there; values under a null name are ignored.
        if (propertyName==null||propertyValuesList==null||propertyValuesList.size()==0)
            return true;
        return false;
    }

    // Joins the names along the first-value path with '、': a Color level whose first value holds a
    // Size level gives 'Color、Size'. A null name here starts the text empty.
    public String getChoiceText()
    {
        String choicedText = "";
        if(propertyName == null)
            choicedText = "";
        else
            choicedText = propertyName;
        if (propertyValuesList!=null&&propertyValuesList.size()>0)
        {
            PropertyValues propertyValues = propertyValuesList.get(0);
            DynamicPrice dp = propertyValues.getPriceProperty();
            if (dp != null && !dp.isEmpty())
            {
                choicedText += "、"+dp.getChoiceText();
            }
        }
        return choicedText;
    }
    // Joins only the chosen values, without names, using '/': first values Red then L give
    // 'Red/L'.
    public String getChoiceProperty(){

        String choicedText = "";
        if (propertyValuesList!=null&&propertyValuesList.size()>0)
        {
            PropertyValues propertyValues = propertyValuesList.get(0);
            choicedText += propertyValues.getPropertyValue();
            DynamicPrice dp = propertyValues.getPriceProperty();
            if (dp != null && !dp.isEmpty())
            {
                choicedText += "/"+dp.getChoiceProperty();
            }
        }
        return choicedText;
    }
    // Builds one name：value pair per level, with a full-width colon inside each pair and a space
    // between levels, e.g. 'Color：Red Size：L'.
    public String getChoicedText()
    {
        String choicedText = "";
        if(propertyName == null)
            choicedText = "";
        else
            choicedText = propertyName;
        if (propertyValuesList!=null&&propertyValuesList.size()>0)
        {
            PropertyValues propertyValues = propertyValuesList.get(0);
            choicedText += "："+propertyValues.getPropertyValue();
            DynamicPrice dp = propertyValues.getPriceProperty();
            if (dp != null && !dp.isEmpty())
            {
                choicedText += " "+dp.getChoicedText();
            }
        }
        return choicedText;
    }
    // Same walk as getChoicedText, but with an ASCII colon and '^s^' between levels, e.g.
    // 'Color:Red^s^Size:L'.
    public String getChoicedTextForSalesPromotion()
    {
        String choicedText = "";
        if(propertyName == null)
            choicedText = "";
        else
            choicedText = propertyName;
        if (propertyValuesList!=null&&propertyValuesList.size()>0)
        {
            PropertyValues propertyValues = propertyValuesList.get(0);
            choicedText += ":"+propertyValues.getPropertyValue();
            DynamicPrice dp = propertyValues.getPriceProperty();
            if (dp != null && !dp.isEmpty())
            {
                choicedText += "^s^"+dp.getChoicedTextForSalesPromotion();
            }
        }
        return choicedText;
    }
    // The nested result replaces this level's parsed count, so the deepest non-empty level wins. A
    // root stock of '5' over a nested first value of '3' yields 3. A blank stock at the deepest
    // level yields 0, not a shallower count. Non-numeric text throws NumberFormatException.
    public int getStockCount()
    {
        int stockCount = 0;
        if (propertyValuesList!=null&&propertyValuesList.size()>0)
        {
            PropertyValues values = propertyValuesList.get(0);
            if (!TextUtils.isEmpty(values.getStockCount())) {
                stockCount = Integer.parseInt(values.getStockCount().trim());
            }
            DynamicPrice dp = values.getPriceProperty();
            if (dp != null && !dp.isEmpty()) {
                stockCount = dp.getStockCount();
            }
        }
        return stockCount;
    }
    // Uses the same deepest-level-wins rule as getStockCount but keeps trimmed text, with '' when
    // the deepest first value has none; getAgentPrice and getStorePrice follow identical steps.
    public String getCouponsPrice()
    {
        String couponsPrice = "";
        if (propertyValuesList!=null&&propertyValuesList.size()>0)
        {
            PropertyValues values = propertyValuesList.get(0);
            if (!TextUtils.isEmpty(values.getCouponsPrice())) {
                couponsPrice = values.getCouponsPrice().trim();
            }
            DynamicPrice dp = values.getPriceProperty();
            if (dp != null && !dp.isEmpty()) {
                couponsPrice = dp.getCouponsPrice();
            }
        }
        return couponsPrice;
    }
    public String getAgentPrice()
    {
        String agentPrice = "";
        if (propertyValuesList!=null&&propertyValuesList.size()>0)
        {
            PropertyValues values = propertyValuesList.get(0);
            if (!TextUtils.isEmpty(values.getAgentPrice())) {
                agentPrice = values.getAgentPrice().trim();
            }
            DynamicPrice dp = values.getPriceProperty();
            if (dp != null && !dp.isEmpty()) {
                agentPrice = dp.getAgentPrice();
            }
        }
        return agentPrice;
    }
    public String getStorePrice()
    {
        String storePrice = "";
        if (propertyValuesList!=null&&propertyValuesList.size()>0)
        {
            PropertyValues values = propertyValuesList.get(0);
            if (!TextUtils.isEmpty(values.getStorePrice())) {
                storePrice = values.getStorePrice().trim();
            }
            DynamicPrice dp = values.getPriceProperty();
            if (dp != null && !dp.isEmpty()) {
                storePrice = dp.getStorePrice();
            }
        }
        return storePrice;
    }
    // Adds this level's first value plus only element 0 of the nested level's own list, so at most
    // two values return: a Red/L/Cotton path gives [Red, L].
    public List<String> getPropertyValues()
    {
        List<String> names = new ArrayList<String>();
        if (propertyValuesList!=null&&propertyValuesList.size()>0)
        {
            PropertyValues values = propertyValuesList.get(0);
            names.add(values.getPropertyValue());
            DynamicPrice dp = values.getPriceProperty();
            if (dp != null && !dp.isEmpty())
            {
                names.add(dp.getPropertyValues().get(0));
            }
        }
        return names;
    }
    // Returns at most two names: this level's and the nested one's. It checks only propertyName,
    // so it assumes a named level also has a non-null, non-empty list; otherwise get(0) throws.
    public List<String> getPropertyNames()
    {
        List<String> names = new ArrayList<String>();
        if (getPropertyName()!=null)
        {
            PropertyValues values = propertyValuesList.get(0);
            names.add(getPropertyName());
            DynamicPrice dp = values.getPriceProperty();
            if (dp != null && !dp.isEmpty())
            {
                names.add(dp.getPropertyName());
            }
        }
        return names;
    }
    // The new value's enclosing level is this instance, and this same instance is written into its
    // priceProperty field directly. That bypasses setPriceProperty, so parent is untouched, and
    // the value is not added to propertyValuesList.
    public PropertyValues createPropertyValue()
    {
        PropertyValues propertyValue = new PropertyValues();
        propertyValue.priceProperty = this;
        return propertyValue;
    }

    public PropertyValues getParent()
    {
        return parent;
    }

    // An inner, non-static class, so each value is bound to the DynamicPrice it was created
    // through. Stock, sale price and commission are held as text and parsed only in the getGoods
    // getters.
    @JSONType(ignores = {"Parent","GoodsCount","GoodsPrice","GoodsCommission"})
    public class PropertyValues{
        private String propertyValue;
        private String stockCount;
        private String salePrice;
        private String commission;
        private DynamicPrice priceProperty;
        private String priceImg;
        private int styleId;
        private String couponsPrice;
        private String agentPrice;
        private String storePrice;

        public String getAgentPrice() {
            return agentPrice;
        }

        public void setAgentPrice(String agentPrice) {
            this.agentPrice = agentPrice;
        }

        public String getStorePrice() {
            return storePrice;
        }

        public void setStorePrice(String storePrice) {
            this.storePrice = storePrice;
        }

        @JSONField(name = "ProteryValue")
        public String getPropertyValue() {
            return propertyValue;
        }
        @JSONField(name = "ProteryValue")
        public void setPropertyValue(String propertyValue) {
            this.propertyValue = propertyValue;
        }
        @JSONField(name = "StockCount")
        public String getStockCount() {
            return stockCount;
        }
        @JSONField(name = "StockCount")
        public void setStockCount(String stockCount) {
            this.stockCount = stockCount;
        }
        @JSONField(name = "SalePrice")
        public String getSalePrice() {
            return salePrice;
        }
        @JSONField(name = "SalePrice")
        public void setSalePrice(String salePrice) {
            this.salePrice = salePrice;
        }

        @JSONField(name = "commision")
        public String getCommission() {
            return commission;
        }
        @JSONField(name = "commision")
        public void setCommission(String commission) {
            this.commission = commission;
        }
        @JSONField(name = "PriceImg")
        public String getPriceImg() {
            return priceImg;
        }
        @JSONField(name = "PriceImg")
        public void setPriceImg(String priceImg) {
            this.priceImg = priceImg;
        }
        @JSONField(name = "stylesId")
        public int getStyleId() {
            return styleId;
        }
        @JSONField(name = "stylesId")
        public void setStyleId(int styleId) {
            this.styleId = styleId;
        }

        public String getCouponsPrice() {
            return couponsPrice;
        }

        public void setCouponsPrice(String couponsPrice) {
            this.couponsPrice = couponsPrice;
        }

        public DynamicPrice getPriceProperty() {
            return priceProperty;
        }

        // Also points the child level's parent at this value; passing null clears only this side
        // and leaves the previous child's parent as it was.
        public void setPriceProperty(DynamicPrice priceProperty) {
            this.priceProperty = priceProperty;
            if (this.priceProperty!=null)
                this.priceProperty.parent=this;
        }

        // Returns the enclosing instance this value was created through, which matches its list's
        // owner only if it was added to that same instance's list.
        public DynamicPrice getParent()
        {
            return DynamicPrice.this;
        }

        // Copies scalar fields only. The copy has no nested level and shares the original's
        // enclosing DynamicPrice; super.clone is not called, so no Cloneable check applies.
        @Override
        public PropertyValues clone() {
            PropertyValues propertyValues = new PropertyValues();
            propertyValues.setPropertyValue(propertyValue);
            propertyValues.setCommission(commission);
            propertyValues.setPriceImg(priceImg);
            propertyValues.setSalePrice(salePrice);
            propertyValues.setStockCount(stockCount);
            propertyValues.setStyleId(styleId);
            propertyValues.setCouponsPrice(couponsPrice);
            propertyValues.setAgentPrice(agentPrice);
            propertyValues.setStorePrice(storePrice);
            return propertyValues;
        }

        // Descends through the first value of each non-empty nested level and parses stockCount at
        // the deepest one. Unlike DynamicPrice.getStockCount it neither trims nor checks for blank
        // text, so null, empty or padded text throws NumberFormatException.
        public int getGoodsCount()
        {
            if (priceProperty!=null&&!priceProperty.isEmpty()) {
                PropertyValues values = priceProperty.getPropertyValuesList().get(0);
                if (values!=null)
                    return values.getGoodsCount();
            }
            return Integer.parseInt(stockCount);
        }
        // Same descent; Double.parseDouble throws NullPointerException for a null salePrice and
        // NumberFormatException for unparsable text. getGoodsCommission below does the same with
        // commission.
        public double getGoodsPrice()
        {
            if (priceProperty!=null&&!priceProperty.isEmpty()) {
                PropertyValues values = priceProperty.getPropertyValuesList().get(0);
                if (values!=null)
                    return values.getGoodsPrice();
            }
            return Double.parseDouble(salePrice);
        }
        public int getGoodsStyleId()
        {
            if (priceProperty != null&&!priceProperty.isEmpty()) {
                PropertyValues values = priceProperty.getPropertyValuesList().get(0);
                if (values!=null)
                    return values.getGoodsStyleId();
            }
            return styleId;
        }
        public double getGoodsCommission()
        {
            if (priceProperty!=null&&!priceProperty.isEmpty()) {
                PropertyValues values = priceProperty.getPropertyValuesList().get(0);
                if (values!=null)
                    return values.getGoodsCommission();
            }
            return Double.parseDouble(commission);
        }
        // Descends one level only: with a non-empty nested level it returns that level's first
        // couponsPrice without recursing, so a three-level path yields the middle level's value.
        public String getGoodsCouponsPrice(){
            if (priceProperty!=null&&!priceProperty.isEmpty()) {
                PropertyValues values = priceProperty.getPropertyValuesList().get(0);
                if (values!=null)
                    return values.getCouponsPrice();
            }
            return couponsPrice;
        }
    }
}
