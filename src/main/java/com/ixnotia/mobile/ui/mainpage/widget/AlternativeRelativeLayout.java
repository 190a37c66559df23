/*
 * Shows or hides this layout according to the logged-in user's identities, using two
 * hyphen-separated lists of integer identity ids read from layout attributes. The constructor only
 * splits the strings; updateVisibility does the checks and must be called to apply them. When the
 * first list is present it wins and the second is ignored, and with neither attribute the layout
 * becomes GONE.
 */
package com.ixnotia.mobile.ui.mainpage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;

public class AlternativeRelativeLayout extends RelativeLayout {
    private String[] requiredIdentitiesAll;
    private String[] requiredIdentitiesAny;

    public AlternativeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AlternativeRelativeLayout);
        String all = arr.getString(R.styleable.AlternativeRelativeLayout_requiredIdentitiesAll);
        String any = arr.getString(R.styleable.AlternativeRelativeLayout_requiredIdentitiesAny);
        if(all != null){
            // For example "3-7" becomes {"3", "7"}; tokens are parsed with Integer.parseInt only
            // in updateVisibility, so a non-numeric token throws there rather than here.
            requiredIdentitiesAll = all.split("-");
        }
        if(any != null){
            requiredIdentitiesAny = any.split("-");
        }
        arr.recycle();
    }

    public void updateVisibility(){
        boolean canShow = true;
        if(requiredIdentitiesAll != null && requiredIdentitiesAll.length > 0){
            // shown when the user has at least one of these identities
            canShow = false;
            for (String id : requiredIdentitiesAll) {
                // The login user is fetched and dereferenced on every iteration, so a logged-in
                // user must exist whenever this runs.
                if(AppContext.getInstance().getLoginUser().hasThisIdentity(Integer.parseInt(id))){
                    canShow = true;
                    break;
                }
            }
        } else if(requiredIdentitiesAny != null && requiredIdentitiesAny.length > 0) {
            // hidden when the user has at least one of these identities
            for (String id : requiredIdentitiesAny) {
                if(AppContext.getInstance().getLoginUser().hasThisIdentity(Integer.parseInt(id))){
                    canShow = false;
                    break;
                }
            }
        } else {
            // With neither attribute set, the layout defaults to hidden rather than shown.
            canShow = false;
        }
        if(canShow){
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
