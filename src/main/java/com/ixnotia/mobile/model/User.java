/*
 * Plain bean for a locally stored contact. It holds an int id, an int userId, the name, shop name,
 * qq, phone and a photo string. All seven fields have a getter and a setter.
 */
package com.ixnotia.mobile.model;

/**
 * 本地保存的联系人
 */
public class User {

    /**
     * id and userId are two separate ints, both 0 until set. Nothing in this class ties one to the
     * other.
     */
    private int id;
    private int userId;
    private String userName;
    private String shopName;
    private String qq;
    private String phone;
    private String photo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
