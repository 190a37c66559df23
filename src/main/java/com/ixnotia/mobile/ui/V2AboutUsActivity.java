/*
 * Shows an about screen of three table rows, each opening another screen when tapped. The first
 * row opens AboutActivity; the other two open WebActivity with a fixed page address in the "url"
 * extra.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TableRow;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebActivity;

/**
 * @des 关于我们
 */
public class V2AboutUsActivity extends BaseActivity implements View.OnClickListener{

    private TableRow aboutTab1;
    private TableRow aboutTab3;
    private TableRow aboutTab4;

    @Override
    protected void setupView() {
        setContentView(R.layout.activity_v2_about_us);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        aboutTab1 = (TableRow) findViewById(R.id.v2_about_tab1);
        aboutTab3 = (TableRow) findViewById(R.id.v2_about_tab3);
        aboutTab4 = (TableRow) findViewById(R.id.v2_about_tab4);
        // The activity handles all three rows itself, and onClick tells them apart by view id.
        aboutTab1.setOnClickListener(this);
        aboutTab3.setOnClickListener(this);
        aboutTab4.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    public void onClick(View v) {
        // Views with any other id do nothing.
        switch (v.getId()){
            case R.id.v2_about_tab1:
                startActivity(new Intent(this,AboutActivity.class));
                break;
            case R.id.v2_about_tab3:
                Intent ssbintent = new Intent(this,WebActivity.class);
                // WebActivity reads the page to load from the "url" extra.
                ssbintent.putExtra("url", "http://m.shop.example/app/aboutus.html");
                startActivity(ssbintent);
                break;
            case R.id.v2_about_tab4:
                Intent ghintent = new Intent(this,WebActivity.class);
                ghintent.putExtra("url", "http://m.shop.example/home1.html");
                startActivity(ghintent);
                break;
        }
    }
}
