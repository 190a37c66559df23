/*
 * Shows one of three reward-detail lists, chosen by the integer type read from the launching
 * intent: 1, 2 or 3. initData reads the type and the distribution-or-supplier value, then
 * loadSummary fetches the totals for a list header built in initViews. loadPage fetches each page
 * of rows from the URL that getRequestParams selects and parses them into the model class that
 * matches the type; createItemView, createViewHolder and bindItemView then draw those rows. The
 * type field is shared state that every request, parser and binder switches on, so it must be read
 * from the intent before any of them use it.
 */
package com.ixnotia.mobile.ui.rebate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.rebate.model.PointModel;
import com.ixnotia.mobile.ui.rebate.model.PointStarModel;
import com.ixnotia.mobile.ui.rebate.model.PrePointModel;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 激励明细列表（积分 / 微心 / 微分）
 */
public class ExcitationActivity extends BaseListActivity<Object> {

    /**
     * Intent extra keys. Callers put the reward type (1, 2 or 3) and the distribution-or-supplier
     * value under these, and a missing extra reads as 0.
     */
    public static final String EXCITATION_TYPE_KEY = "EXCITATION_TYPE";
    public static final String DISTRIBUTION_OR_SUPPLIER_KEY = "DISTRIBUTION_OR_SUPPLIER";
    //激励类型：1积分 2微心 3微分
    private int excitationType;
    //分销商或供应商
    private int distributionOrSupplier;
    /**
     * Header views filled by loadSummary. They stay null until initViews inflates the header, so
     * the summary callback depends on initViews having run first.
     */
    private TextView currentLabel;
    private TextView cumulativeLabel;
    private TextView currentValue;
    private TextView cumulativeValue;
    private View headerView;
    /**
     * URL chosen by the most recent getRequestParams call. For a type outside 1 to 3 it keeps its
     * previous value, which is null at first.
     */
    private String requestUrl;

    /**
     * One holder class serves all three types, and each type's branch in bindItemView shows or
     * hides the views it needs.
     */
    private class ExcitationViewHolder extends ItemListAdapter.Holder {
        TextView nameView;
        ImageView wellIcon;
        ImageView loveIcon;
        TextView timeView;
        TextView percentView;
        TextView loveNumberView;
        TextView billView;
        ImageView iconView;
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        switch (excitationType){
            case 1:
                requestUrl = ApiUrls.PRE_POINT_DETAIL;
                setTitle("我的积分");
            break;
            case 2:
                requestUrl = ApiUrls.POINT_STAR_DETAIL;
                setTitle("我的微心");
            break;
            case 3:
                requestUrl = ApiUrls.POINT_DETAIL;
                setTitle("我的微分");
            break;
        }

        // The type param carries the distribution-or-supplier value, not the reward type; the
        // reward type only selects the URL.
        params.put("type", distributionOrSupplier);

        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("tiket", AppContext.getInstance().getTicket());
        return new AQUtil.RequestModel(requestUrl, params);
    }

    @Override
    protected void initData() {
        super.initData();
        // excitationType must be set before loadSummary, because getRequestParams switches on it
        // to pick the URL.
        excitationType = getIntent().getIntExtra(EXCITATION_TYPE_KEY, 0);
        // The distribution-or-supplier value must also be set before loadSummary, because
        // getRequestParams sends it as the type param.
        distributionOrSupplier = getIntent().getIntExtra(DISTRIBUTION_OR_SUPPLIER_KEY,0);
        Bundle bundle = new Bundle();
        bundle.putInt(EXCITATION_TYPE_KEY, excitationType);
        loadSummary();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The header is inflated without a parent, so its root layout params are not applied. The
        // false flag on addHeaderView makes the header non-selectable in the list.
        headerView = inflater.inflate(R.layout.top_excutation, null);
        currentLabel = (TextView) headerView.findViewById(R.id.tv_name);
        cumulativeLabel = (TextView) headerView.findViewById(R.id.tv_cumulative_name);
        currentValue = (TextView) headerView.findViewById(R.id.tv_now_integral);
        cumulativeValue = (TextView) headerView.findViewById(R.id.tv_cumulative_integral);
        listView.addHeaderView(headerView,null,false);

    }


    @Override
    public void loadPage() {
        // Re-reading the extras keeps the URL and the parser choice tied to the intent, whatever
        // order this runs in relative to initData.
        excitationType = getIntent().getIntExtra(EXCITATION_TYPE_KEY, 0);
        distributionOrSupplier = getIntent().getIntExtra(DISTRIBUTION_OR_SUPPLIER_KEY,0);
        AQUtil.RequestModel model = getRequestParams();
        model.params = new HashMap<String,Object>();
        model.params.put(getTokenKey(), AppContext.getInstance().getTicket());
        model.params.put(getPageSizeKey(),pageSize);
        model.params.put("type", distributionOrSupplier);

        if (model != null) {
            model.params.put(getPageIndexKey(), pageIndex);
            request(model, new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse response) {
                    List<Object> result = null;
                    PagingInfo pagingInfo = null;
                    // Paging info is taken only when the response has totalPage; otherwise null is
                    // passed on with the rows.
                    if (response.containsKey("totalPage")) {
                        //获取分页信息
                        pagingInfo = response.getPagingInfo();
                    }
                    try {
                        // Both branches parse the list key into the model class for the current
                        // type. A type outside 1 to 3 leaves result null, and that null is still
                        // passed to onSuccess together with the paging info.
                        if (response.isListResult()) {
                            switch (excitationType){
                                case 1:
                                    result = (List) response.getResultList("list", PrePointModel.class);
                                    break;
                                case 2:
                                    result = (List) response.getResultList("list", PointStarModel.class);
                                    break;
                                case 3:
                                    result = (List) response.getResultList("list", PointModel.class);
                                    break;
                            }

                        } else {
                            if (!TextUtils.isEmpty("list")) {
                                switch (excitationType){
                                    case 1:
                                        result = (List) response.getResultList("list", PrePointModel.class);
                                        break;
                                    case 2:
                                        result = (List) response.getResultList("list", PointStarModel.class);
                                        break;
                                    case 3:
                                        result = (List) response.getResultList("list", PointModel.class);
                                        break;
                                }
                            }
                        }
                        // Qualified with the activity name because the callback has its own
                        // onSuccess; this call hands the rows and paging info to the activity's
                        // list handling.
                        ExcitationActivity.this.onSuccess(result ,pagingInfo);
                    } catch (JSONException ex) {
                        // Here this is the anonymous callback, so a parse failure ends in the
                        // toast below, with code 400 and the exception message.
                        this.onError(400, ex.getMessage());
                    }
                }

                @Override
                public void onError(int resultCode, String message) {
                    Toast.makeText(ExcitationActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });

        }
    }
    private void loadSummary() {
        // Sends the request built by getRequestParams and reads the header totals from its result
        // object. Which keys are read, and how they are formatted, depends on the type.
        request(getRequestParams(), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                JSONObject jsonObject = JSONObject.parseObject(response.getResult());
                if (excitationType == 1){
                    currentLabel.setText("当前积分");
                    cumulativeLabel.setText("累计积分");
                    // Types 1 and 3 are shown with two decimals; for example, 12.5 shows as 12.50.
                    currentValue.setText(String.format("%.2f",jsonObject.getFloat("prePoint")));
                    cumulativeValue.setText(String.format("%.2f",jsonObject.getFloat("totalPrePoint")));
                }else if (excitationType == 2){
                    currentLabel.setText("当前微心数");
                    cumulativeLabel.setText("累计微心数");
                    // String.valueOf on the float always gives at least one decimal, so 12 shows
                    // as 12.0 and 3.25 as 3.25.
                    currentValue.setText(String.valueOf(jsonObject.getFloat("pointStar")));
                    cumulativeValue.setText(String.valueOf(jsonObject.getFloat("totalPointStar")));
                }else if (excitationType == 3){
                    currentLabel.setText("当前微分");
                    cumulativeLabel.setText("累计微分");
                    currentValue.setText(String.format("%.2f",jsonObject.getFloat("point")));
                    cumulativeValue.setText(String.format("%.2f",jsonObject.getFloat("totalPoint")));
                }
            }
            @Override
            public void onError(int resultCode, String message) {
                Toast.makeText(ExcitationActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating any items, so this screen adds no menu entries of its
        // own.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds fixed sample rows for the current type and writes matching header text and title.
     * Type 1 gets five rows, and types 2 and 3 get ten rows each, alternating positive values at
     * even indexes with negative values at odd ones. A type outside 1 to 3 returns null and
     * changes no views. Because it writes to the header views, it needs initViews to have run.
     */
    private List<Object> buildDemoRows() {
        List<Object> demoRows = null;

            if (excitationType == 1){
                demoRows = new ArrayList<Object>();
                for (int i = 0; i < 5; i++) {
                    PrePointModel Model = new PrePointModel();
                    if (i % 2 == 0) {
                        Model.setValue(100);
                        Model.setPercent("100%");
                        Model.setToPoint(1);
                        Model.setText("转积分");
                        Model.setTime("2017-01-018 10:00:00");
                    } else {
                        Model.setValue(-200);
                        Model.setPercent("50%");
                        Model.setToPoint(0);
                        Model.setText("让利激励");
                        Model.setTime("2017-01-27 16:00:00");
                    }

                    Model.setFrom("张三");
                    demoRows.add(Model);

                }
                currentLabel.setText("当前积分");
                cumulativeLabel.setText("累计积分");
                currentValue.setText(String.valueOf("100"));
                cumulativeValue.setText(String.valueOf("1000"));
                setTitle("我的积分");
            }else if (excitationType == 2){
                demoRows = new ArrayList<Object>();
                for (int i = 0; i < 10; i++) {
                    PointStarModel Model = new PointStarModel();
                    if (i % 2 == 0) {
                        Model.setValue(5f);
                        Model.setIcon(1);
                        Model.setText("消费到账：600.00");
                    } else {
                        Model.setValue(-2f);
                        Model.setIcon(0);
                        Model.setText("激励到账：800.00");
                    }
                    Model.setTime("2017-01-01 09:00:00");

                    demoRows.add(Model);

                }
                currentLabel.setText("当前微心数");
                cumulativeLabel.setText("累计微心数");
                currentValue.setText(String.valueOf("100"));
                cumulativeValue.setText(String.valueOf("1000"));
                setTitle("我的微心");
            }else if (excitationType == 3){
                demoRows = new ArrayList<Object>();
                for (int i = 0; i < 10; i++) {
                    PointModel Model = new PointModel();
                    Model.setTime("2017-01-01 09:00:00");
                    if (i % 2 == 0) {
                        Model.setStars(5);
                        Model.setValue(100);
                        Model.setText("兑换");
                    } else {
                        Model.setStars(9);
                        Model.setValue(-200);
                        Model.setText("兑换");
                    }
                    Model.setFrom("张三");
                    demoRows.add(Model);
                }
                currentLabel.setText("当前微分");
                cumulativeLabel.setText("累计微分");
                currentValue.setText(String.valueOf("100"));
                cumulativeValue.setText(String.valueOf("1000"));
                setTitle("我的微分");
            }

        return demoRows;
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, Object o) {
        return inflater.inflate(R.layout.item_excitation_list, parent, false);
    }

    @Override
    protected ItemListAdapter.Holder createViewHolder(View contentView) {
        ExcitationViewHolder viewHolder = new ExcitationViewHolder();
        viewHolder.nameView = (TextView) contentView.findViewById(R.id.tv_excitation_name);
        viewHolder.wellIcon = (ImageView) contentView.findViewById(R.id.img_wei_icon);
        viewHolder.timeView = (TextView) contentView.findViewById(R.id.tv_excitation_time);
        viewHolder.loveIcon = (ImageView) contentView.findViewById(R.id.img_love);
        viewHolder.percentView = (TextView) contentView.findViewById(R.id.tv_percentage);
        viewHolder.loveNumberView = (TextView) contentView.findViewById(R.id.tv_love_number);
        viewHolder.billView = (TextView) contentView.findViewById(R.id.tv_bill);
        viewHolder.iconView = (ImageView) contentView.findViewById(R.id.img_icon);
        // The holder is stored as the view's tag, and bindItemView reads it back from the tag
        // rather than from its holder argument.
        contentView.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    protected void bindItemView(View contentView, ItemListAdapter.Holder viewHolder, Object item) {
        ExcitationViewHolder holder = (ExcitationViewHolder) contentView.getTag();
        if (excitationType == 1){
                PrePointModel Model = (PrePointModel) item;
                holder.nameView.setText(Model.getText());
                holder.nameView.setTextColor(getResources().getColor(R.color.black));
                holder.timeView.setText(Model.getTime());
            // A null percent hides the view; otherwise the stored text is shown with a percent
            // sign appended.
            if (Model.getPercent() != null) {
                holder.percentView.setText(Model.getPercent() + "%");
                holder.percentView.setVisibility(View.VISIBLE);
            } else {
                holder.percentView.setVisibility(View.GONE);
            }

            holder.loveNumberView.setVisibility(View.GONE);
            holder.loveIcon.setVisibility(View.GONE);
            // Only strictly positive values get the plus sign and green text, while zero and
            // negatives are black. For example, 100 shows as +100.00 and -200 as -200.00.
            if (Model.getValue() > 0) {
                holder.billView.setTextColor(getResources().getColor(R.color.green3));
                holder.billView.setText("+" + String.format("%.2f", Model.getValue()));
            }else {
                holder.billView.setTextColor(getResources().getColor(R.color.black));
                holder.billView.setText(String.format("%.2f", Model.getValue()));
            }
            // A toPoint of 1 shows the icon and any other value clears the drawable, so a reused
            // row does not keep an earlier icon.
            if (Model.getToPoint() == 1) {
                holder.wellIcon.setImageResource(R.drawable.icon_wei);
            } else {
                holder.wellIcon.setImageDrawable(null);
            }
                holder.iconView.setImageResource(R.drawable.icon_integral);
        }else if (excitationType == 2){
            PointStarModel signInModel = (PointStarModel)item;
            // The time text must contain a space. The part before the first space goes in the name
            // view and the part after it in the time view; without a space, star[1] throws.
            String[] star = signInModel.getTime().split(" ");
            holder.nameView.setTextColor(getResources().getColor(R.color.grey2));
            holder.nameView.setText(star[0]);
            holder.timeView.setText(star[1]);
            holder.percentView.setVisibility(View.GONE);
            holder.loveNumberView.setText(signInModel.getText());
            holder.loveNumberView.setTextColor(getResources().getColor(R.color.black));

            if (signInModel.getValue() > 0) {
                holder.billView.setTextColor(getResources().getColor(R.color.green3));
                // The value is truncated toward zero before formatting, so 5.7 shows as +5.00 and
                // -2.9 as -2.00. A value between 0 and 1 takes the green branch but shows as
                // +0.00.
                int wholeValue = (int)signInModel.getValue();
                holder.billView.setText("+" + String.format("%.2f", (double) wholeValue));
            }else {
                holder.billView.setTextColor(getResources().getColor(R.color.black));
                int wholeValue = (int)signInModel.getValue();
                holder.billView.setText(String.format("%.2f", (double) wholeValue));
            }
            // An icon value of 1 picks the integral drawable for loveIcon, and any other value
            // picks the wei drawable.
            if (signInModel.getIcon() == 1) {
                holder.loveIcon.setImageResource(R.drawable.icon_integral);
            } else {
                holder.loveIcon.setImageResource(R.drawable.icon_wei);
            }
            holder.iconView.setImageResource(R.drawable.icon_love);
            holder.wellIcon.setVisibility(View.GONE);
        }else if (excitationType == 3){
            PointModel pointModel = (PointModel) item;
            holder.nameView.setText(pointModel.getText());
            holder.nameView.setTextColor(getResources().getColor(R.color.black));
            holder.timeView.setText(pointModel.getTime());
            holder.percentView.setVisibility(View.GONE);

            // A positive star count shows the count in red next to the love icon; zero or less
            // hides both views.
            if (pointModel.getStars() > 0) {
                holder.loveNumberView.setVisibility(View.VISIBLE);
                holder.loveIcon.setVisibility(View.VISIBLE);
                holder.loveNumberView.setText(String.valueOf(pointModel.getStars()));
                holder.loveNumberView.setTextColor(getResources().getColor(R.color.red));
            } else {
                holder.loveNumberView.setVisibility(View.GONE);
                holder.loveIcon.setVisibility(View.GONE);
            }

            // The value is printed with String.valueOf rather than a fixed format, with a plus
            // sign only when it is positive.
            if (pointModel.getValue() > 0) {
                holder.billView.setTextColor(getResources().getColor(R.color.green3));
                holder.billView.setText("+" + String.valueOf(pointModel.getValue()));
            }else {
                holder.billView.setTextColor(getResources().getColor(R.color.black));
                holder.billView.setText(String.valueOf(pointModel.getValue()));
            }
            holder.wellIcon.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.icon_wei);
            holder.loveIcon.setImageResource(R.drawable.icon_love);
        }
    }
}
