/*
 * Shows a demand detail web page inside a SwipeWebFragment. Its URL comes from the configured
 * template, with the parent id, login ticket and needreword flag from the intent substituted in.
 * The share menu action builds a SocialShare for the same parent id and ticket.
 */
package com.ixnotia.mobile.ui.store;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.SwipeWebFragment;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

/**
 * 需求详情页
 */
public class DemandDetailActivity extends BaseActivity {
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_PARID = "extra_parid";
    /**
     * Optional extra; when it is absent, needRewordFlag keeps "0".
     */
    public static final String EXTRA_NEEDREWORD = "extra_needreword";

    private static final int FIRST_TYPE = 1;
    private static final int SECOND_TYPE = 2;
    private String demandParentId;
    private String needRewordFlag = "0"; //needreword 参数，默认 "0"
    @Override
    protected void initViews() {
        super.initViews();
        if(getIntent()!=null){
            demandParentId = getIntent().getStringExtra(EXTRA_PARID);
            if (getIntent().hasExtra(EXTRA_NEEDREWORD))
                needRewordFlag = getIntent().getStringExtra(EXTRA_NEEDREWORD);
        }

        // replaceAll reads each value as a regex replacement string, where '$' and '\' are
        // special; a null parent id or ticket throws here.
        String url = UrlConfig.getUrl(this,"OKWWAPURL_DEMAND_DETAIL")
                .replaceAll("\\{parid\\}",demandParentId)
                .replaceAll("\\{tiket\\}",AppContext.getInstance().getTicket())
                .replaceAll("\\{needreword\\}",needRewordFlag);
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        // The web fragment is added by class under the tag "webfragment", and the url in the
        // bundle is its only argument.
        FragmentUtil.showFragmentByClass(this,getSupportFragmentManager(), R.id.fl_container, SwipeWebFragment.class,bundle,"webfragment");

    }

    @Override
    protected View createContentView(LayoutInflater inflate, ViewGroup container) {
        return inflate.inflate(R.layout.activity_demand_detail,container,false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        MenuItem shareItem = menu.findItem(R.id.go_share);
        // The listener is attached to the item's action view, so the share menu layout must give
        // go_share an action view, or getActionView returns null.
        MenuItemCompat.getActionView(shareItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // String concatenation turns a null parent id into the text "null" rather than
                // throwing.
                SocialShare share = new SocialShare(DemandDetailActivity.this, "" + demandParentId,  AppContext.getInstance().getTicket(), SocialShare.TYPE_DEMAND, null);
                share.share(new LoadingDialog(DemandDetailActivity.this));
            }
        });
        return true;
    }
}
