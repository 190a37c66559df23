/*
 * Adds a checked flag, false by default, to everything Contact holds.
 */
package com.ixnotia.mobile.model;

/**
 * 推送商品时可选的联系人
 */
public class PushContact extends Contact {

    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
