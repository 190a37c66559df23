/*
 * Lets the user tick up to four industries from a server list and returns the chosen ids and names
 * to the caller. Ids passed under extra_pick_ids are pre-ticked when the list is drawn, going
 * through the same checkbox listener as user taps, so they count toward the limit.
 * selectedIndustries holds the choice; each checkbox's listener adds or removes its IndustryModel
 * and refuses a fifth. The save button returns the selection, sorted, as ids and names lists with
 * RESULT_OK, or shows a toast and stays open if nothing is chosen.
 */
package com.ixnotia.mobile.ui.flow.factory;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.IndustryModel;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FactorySelectIndustryActivity extends BaseAQActivity implements View.OnClickListener {
    public static final String EXTRA_PICK_IDS = "extra_pick_ids";
    private LinearLayout contentLayout;
    private Button saveButton;
    private LoadingDialog progressDialog;
    /**
     * Upper bound on selectedIndustries; a fifth tick shows a toast with this number and is
     * undone.
     */
    private final int maxCount = 4;
    private ArrayList<IndustryModel> industries = new ArrayList<IndustryModel>();
    private ArrayList<IndustryModel> selectedIndustries = new ArrayList<IndustryModel>();
    /**
     * Never null after initViews: a missing extra becomes an empty list, so the contains call in
     * renderIndustries needs no null check.
     */
    private ArrayList<Integer> pickedIds;


    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_change_market);
    }

    @Override
    protected void initViews() {
        super.initViews();
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getString(R.string.downing_info));
        pickedIds = getIntent().getIntegerArrayListExtra(EXTRA_PICK_IDS);
        if(pickedIds == null) {
            pickedIds = new ArrayList<Integer>();
        }
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
        return new AQUtil.RequestModel(ApiUrls.INDUSTRY_LIST_URL, params);
    }

    @Override
    protected Object getProgressView() {
        return progressDialog;
    }

    @Override
    protected void initData3() {
        super.initData3();
        AQUtil.RequestModel requestModel = getRequestParams();
        AQUtil.requestList(aQuery, requestModel, IndustryModel.class, new AQUtil.ListCallback<IndustryModel>() {
            @Override
            public void onSuccess(List<IndustryModel> data, PagingInfo pagingInfo) {
                // A null list or an error leaves the screen with no items, since onError does
                // nothing.
                if(data != null) {
                    industries = (ArrayList)data;
                    renderIndustries();
                }
            }
            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    private void renderIndustries() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // One LayoutParams instance is shared by every item: 100 by 20 dp converted to pixels,
        // with a bottom margin of 80 given directly in pixels.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(this, 100.0F), DensityUtils.dip2px(this, 20.0F));
        itemParams.bottomMargin = 80;

        for(IndustryModel industry : industries) {
            View v = inflater.inflate(R.layout.item_check_box, null);
            TextView tvCheck = (TextView)v.findViewById(R.id.tv_check);
            tvCheck.setText(industry.name);
            tvCheck.setOnClickListener(new IndustryItemListener(industry));
            CheckBox cbCheck = (CheckBox)v.findViewById(R.id.cb_check);
            cbCheck.setOnCheckedChangeListener(new IndustryItemListener(industry));
            v.setLayoutParams(itemParams);
            contentLayout.addView(v);

            // Ticking a pre-picked box after its listener is attached fires onCheckedChanged,
            // which adds the industry to selectedIndustries; with more than four picked ids the
            // extra ones are refused with a toast.
            if(pickedIds.contains(industry.id)) {
                ((CheckBox)v.findViewById(R.id.cb_check)).setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only saveButton uses this listener, so any click here is a save.
        if(selectedIndustries.size() < 1) {
            Toast.makeText(this, getString(R.string.pick_lease_industry), Toast.LENGTH_SHORT).show();
        }else{
            // Sorting uses IndustryModel's own ordering, so the returned order does not depend on
            // the order of taps.
            Collections.sort(selectedIndustries);
            ArrayList<Integer> ids = new ArrayList<Integer>();
            ArrayList<String> names = new ArrayList<String>();
            for(IndustryModel industryModel : selectedIndustries) {
                ids.add(industryModel.id);
                names.add(industryModel.name);
            }
            Intent data = new Intent();
            data.putExtra("ids", ids);
            data.putExtra("names", names);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Each row gets one instance for its label and another for its checkbox, both tied to the same
     * IndustryModel.
     */
    private class IndustryItemListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private IndustryModel model;

        IndustryItemListener(IndustryModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            // A tap on the label toggles the checkbox in the same row, which then runs
            // onCheckedChanged like a direct tap.
            CheckBox cb = (CheckBox)((ViewGroup)v.getParent()).findViewById(R.id.cb_check);
            cb.setChecked(!cb.isChecked());
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The new state is undone first, and the branches then act on the state before the
            // tap: a box that was ticked is unticked and removed; an unticked one is ticked and
            // added only while fewer than four are selected. E.g. with four selected, tapping a
            // fifth box leaves it unticked and shows the toast.
            CheckBox cb = (CheckBox)buttonView;
            cb.setChecked(!cb.isChecked());
            if(cb.isChecked()) {
                cb.setChecked(false);
                selectedIndustries.remove(model);
            } else if(selectedIndustries.size() >= maxCount) {
                Toast.makeText(FactorySelectIndustryActivity.this, String.format(getString(R.string.pick_most_industry), maxCount), Toast.LENGTH_SHORT).show();
            }else{
                selectedIndustries.add(model);
                cb.setChecked(true);
            }
        }
    }
}
