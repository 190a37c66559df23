/*
 * Lets the user choose up to four industries from a server-supplied list and saves that choice as
 * the market's business classes. initData fetches the list, and populateIndustries builds one
 * checkbox row per industry, pre-ticking those whose ids arrived in EXTRA_PICK_IDS.
 * IndustryCheckListener keeps selectedIndustries in step with the ticks and enforces the limit.
 * Pressing save sorts the selection and posts it as a hand-built JSON string; on success it
 * returns the chosen ids and names in the result intent and finishes.
 */
package com.ixnotia.mobile.ui;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChangeMarketIndustryActivity extends BaseAQActivity implements
        View.OnClickListener {
    //extras
    public static final String EXTRA_PICK_IDS = "extra_pick_ids";

    private LinearLayout industryContainer;
    private Button saveButton;
    //business field
    private final int maxPickCount = 4;
    private LoadingDialog loadingDialog;
    /**
     * Replaced wholesale by the fetched list; stays empty if the request fails.
     */
    private ArrayList<IndustryModel> industries = new ArrayList<>();
    /**
     * Current selection, never more than maxPickCount entries, changed only by
     * IndustryCheckListener.onCheckedChanged; it stays in tick order until save sorts it.
     */
    private ArrayList<IndustryModel> selectedIndustries = new ArrayList<>();
    /**
     * Ids to pre-tick, taken from the launching intent; a missing extra becomes an empty list, so
     * populateIndustries can call contains() without a null check.
     */
    private ArrayList<Integer> pickedIds;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_change_market);
    }

    @Override
    protected void initViews() {
        super.initViews();
        industryContainer = (LinearLayout) findViewById(R.id.ll_content);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.downing_info));
        pickedIds = getIntent().getIntegerArrayListExtra(EXTRA_PICK_IDS);
        if (pickedIds == null) {
            pickedIds = new ArrayList<>();
        }
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        // The login user's ticket authenticates the request, so getLoginUser() must return a user
        // when this screen loads.
        params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
        return new AQUtil.RequestInfo(ApiUrls.GET_INDUSTRY_LIST, params);
    }

    @Override
    protected void initData() {
        super.initData();
        /**
         * get info
         */
        AQUtil.RequestInfo requestInfo = getRequestParams();
        AQUtil.requestList(aQuery, requestInfo, IndustryModel.class, new AQUtil.ListCallback<IndustryModel>() {
            @Override
            public void onSuccess(List<IndustryModel> responseList, PagingInfo pagingInfo) {
                // The cast requires requestList to hand back an ArrayList.
                industries = (ArrayList<IndustryModel>) responseList;
                populateIndustries();
            }

            // A failed load shows no message and leaves the container without rows.
            @Override
            public void onError(int errCode, String errString) {
            }
        });
    }

    private void populateIndustries() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // One params object is shared by every row: width and height are converted from dp, while
        // the bottom margin of 80 is applied as raw pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dip2px(this, 100), DensityUtils.dip2px(this, 20));
        layoutParams.bottomMargin = 80;
        for (IndustryModel industry : industries) {
            View tempView = inflater.inflate(R.layout.item_check_box, null);
            TextView tv_checkTitle = (TextView) tempView.findViewById(R.id.tv_check);
            tv_checkTitle.setText(industry.name);
            // The label and its checkbox get separate listener instances for the same industry;
            // tapping the label only toggles the box, so both paths end in onCheckedChanged.
            tempView.findViewById(R.id.tv_check).setOnClickListener(new IndustryCheckListener(industry));
            ((CheckBox) tempView.findViewById(R.id.cb_check)).setOnCheckedChangeListener(new IndustryCheckListener(industry));
            tempView.setLayoutParams(layoutParams);
            industryContainer.addView(tempView);
            // Ticking happens after the checked-change listener is attached, so each pre-picked
            // industry passes through onCheckedChanged and lands in selectedIndustries, still
            // subject to the four-item limit.
            if (pickedIds.contains(industry.id)) {
                ((CheckBox) tempView.findViewById(R.id.cb_check)).setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Saving needs at least one selected industry, which also guarantees the loop below writes
        // at least one element, so the substring always trims a real trailing comma.
        if (selectedIndustries.size() < 1) {
            Toast.makeText(this, getString(R.string.pick_lease_industry), Toast.LENGTH_SHORT).show();
        } else {
            /**
             * update info
             */
            Collections.sort(selectedIndustries);
            // After sorting by IndustryModel's natural order the JSON is built by concatenation:
            // for ids 3 and 7 the loop yields {"tBussinessClass":[{"id":"3"},{"id":"7"}, and
            // dropping the last comma and closing gives
            // {"tBussinessClass":[{"id":"3"},{"id":"7"}]}.
            Iterator<IndustryModel> iterator = selectedIndustries.iterator();
            String tempIds = "{\"tBussinessClass\":[";
            while (iterator.hasNext()) {
                tempIds += "{\"id\":\"" + iterator.next().id + "\"},";
            }
            String jsonObj = tempIds.substring(0, tempIds.length() - 1) + "]}";

            Map<String, Object> params = new HashMap<>();
            params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
            params.put("jsonObj", jsonObj);
            AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.UPDATE_MARKET_INFO, params);
            AQUtil.requestObject(aQuery, requestInfo, null, new AQUtil.ObjectCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject responseObject) {
                    Toast.makeText(ChangeMarketIndustryActivity.this, getString(R.string.change_success), Toast.LENGTH_SHORT).show();
                    // Both result lists are filled from the sorted selection, so ids and names
                    // share positions; the caller reads them under "ids" and "names".
                    ArrayList<Integer> ids = new ArrayList<>();
                    ArrayList<String> industries = new ArrayList<>();
                    Iterator<IndustryModel> iterator = selectedIndustries.iterator();
                    while (iterator.hasNext()) {
                        IndustryModel industry = iterator.next();
                        ids.add(industry.id);
                        industries.add(industry.name);
                    }
                    Intent it = new Intent();
                    it.putExtra("ids", ids);
                    it.putExtra("names", industries);
                    setResult(RESULT_OK, it);
                    finish();
                }

                @Override
                public void onError(int errCode, String errString) {
                    // On failure the screen stays open with the current ticks in place.
                    Toast.makeText(ChangeMarketIndustryActivity.this, getString(R.string.change_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The dialog is handed to the base class as this screen's progress view.
     */
    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    /**
     * One instance serves either a label click or a checkbox change for a single industry, reading
     * and writing the activity's selectedIndustries.
     */
    private class IndustryCheckListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private IndustryModel industry;

        IndustryCheckListener(IndustryModel industry) {
            this.industry = industry;
        }

        @Override
        public void onClick(View v) {
            // The label and checkbox must share a parent, since the box is found through the
            // clicked view's parent.
            CheckBox checkBox = (CheckBox) ((ViewGroup) v.getParent()).findViewById(R.id.cb_check);
            checkBox.setChecked(!checkBox.isChecked());
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox checkBox = (CheckBox) buttonView;
            // The box has already flipped when this runs, so it is flipped back first and the
            // branches below test the state before the tap; the nested setChecked calls here do
            // not fire this listener again because CompoundButton does not re-broadcast while it
            // is already notifying.
            checkBox.setChecked(!checkBox.isChecked());
            if (checkBox.isChecked()) {
                // Was ticked: untick it and drop it from the selection.
                checkBox.setChecked(false);
                selectedIndustries.remove(industry);
            } else if (selectedIndustries.size() >= maxPickCount) {
                // Was unticked but four are already chosen: the box stays unticked and a toast
                // names the limit.
                Toast.makeText(ChangeMarketIndustryActivity.this,
                        String.format(getString(R.string.pick_most_industry), maxPickCount),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Was unticked and room remains: record it, then tick it.
                selectedIndustries.add(industry);
                checkBox.setChecked(true);
            }
        }
    }

}
