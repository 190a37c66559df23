/*
 * Screen where the user picks which groups may view a new circle post before moving on to choose
 * share pages. Three checkboxes keep a running weighted total in selectedScope. The add button
 * shows a hint dialog when nothing is picked. Otherwise it starts SelectSharePageActivity with
 * that total and closes itself. No request is made from this screen, so getRequestParams returns
 * null.
 */
package com.ixnotia.mobile.ui.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

/**
 * 创建微店圈
 */
public class AddWeiCircleActivity extends BaseAQActivity {

    /**
     * 加号按钮
     */
    private ImageView addImage;
    /**
     * 分销商checkbox
     */
    private CheckBox distributorCheck;
    /**
     * 粉丝checkbox
     */
    private CheckBox fansCheck;
    /**
     * 好友checkbox
     */
    private CheckBox friendCheck;

    /**
     * 可查看范围：分销商1、粉丝2、好友4之和
     */
    int selectedScope = 0;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_add_wei_circle, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        distributorCheck = (CheckBox) findViewById(R.id.cb_distributor);
        fansCheck = (CheckBox) findViewById(R.id.cb_fans);
        friendCheck = (CheckBox) findViewById(R.id.cb_friend);
        addImage = (ImageView) findViewById(R.id.iv_add);

        // Listeners are bound only after all four views are looked up, because each handler uses
        // the fields set above.
        bindListeners();
    }

    /**
     * Each checkbox adds its weight when checked and subtracts it when cleared, so the total
     * equals the sum of checked weights as long as every change passes through these handlers.
     * Example: distributor and friend checked gives 1 + 4 = 5; clearing friend leaves 1.
     */
    private void bindListeners() {
        distributorCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedScope++;
                } else {
                    selectedScope--;
                }
            }
        });

        fansCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedScope += 2;
                } else {
                    selectedScope -= 2;
                }
            }
        });

        friendCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedScope += 4;
                } else {
                    selectedScope -= 4;
                }
            }
        });

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A total of zero means no group is checked, which blocks the move to the next
                // screen.
                if (selectedScope <= 0) {
                    showSelectHint();
                } else {
                    Intent intent = new Intent(AddWeiCircleActivity.this, SelectSharePageActivity.class);
                    intent.putExtra("scope", selectedScope);
                    // The page picker's RESULT_OK goes back to whoever opened this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    // Finishing here removes this screen from the back stack, so backing out of
                    // the page picker does not return to it.
                    AddWeiCircleActivity.this.finish();
                }
            }
        });
    }

    private void showSelectHint() {
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
        builder.setMessage("请先勾选可查看的人员分组");
        builder.setTitle("提示");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }
}
