/*
 * Draws the shopping home's zone section from one PrefectureModel: a flash-sale banner with a
 * countdown, a daily-sale banner, two large area slots and a grid of the remaining areas. The
 * model arrives either as JSON under MODEL_KEY through setArguments, or from PREFECTURE_URL
 * through refresh and loadData, which also stores it in JsonPreferences. initData then renders
 * whatever model holds. startCountDown runs one CountDownTimer toward the flash sale's begin or
 * end time, and when it finishes it asks the parent ShoppingHomeFragment to refresh. A click on a
 * banner, slot or grid cell opens a detail activity; every target but the flash sale gets the
 * matching area as JSON under MODEL_KEY.
 */
package com.ixnotia.mobile.ui.shopping.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQFragment;
import com.ixnotia.mobile.ui.shopping.AreaDetailsActivity;
import com.ixnotia.mobile.ui.shopping.DailySaleActivity;
import com.ixnotia.mobile.ui.shopping.FlashSaleActivity;
import com.ixnotia.mobile.ui.shopping.ShoppingHomeFragment;
import com.ixnotia.mobile.ui.shopping.adapter.PlateAdapter;
import com.ixnotia.mobile.ui.shopping.model.FlashSaleAreaModel;
import com.ixnotia.mobile.ui.shopping.model.PrefectureModel;
import com.ixnotia.mobile.ui.shopping.model.SaleAreaModel;
import com.ixnotia.mobile.ui.shopping.model.TimeModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DateUtils;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.widget.MyGridView;

import java.util.HashMap;
import java.util.List;

public class ShoppingPrefectureFragment extends BaseAQFragment implements View.OnClickListener {

    /**
     * Used only as the JsonPreferences key under which loadData saves each fetched model.
     */
    public static final String PREFECTURE_MODEL_KEY="prefecture_model";//专区模块Key
    /**
     * Serves twice: as the argument key setArguments reads, and as the extra key for every area or
     * daily-sale JSON sent to the detail activities.
     */
    public static final String MODEL_KEY="model";//模块Key
    private LinearLayout areaTwoLayout;
    private LinearLayout timeLayout;
    /**
     * Set by setArguments or by a successful loadData. Every method that reads it checks it for
     * null first.
     */
    private PrefectureModel model;//首页模块数据
    /**
     * At most one timer exists, because initData cancels the old one before startCountDown
     * replaces it, and onDestroy cancels it as well.
     */
    private CountDownTimer countDownTimer;//倒计时

    private TextView flashSaleTitle;//限时抢购标题
    private TextView flashSaleSubTitle;//限时抢购副标题
    private TextView flashSaleHour;//限时抢购小时
    private TextView flashSaleMinute;//限时抢购分钟
    private TextView flashSaleSecond;//限时抢购秒钟
    private ImageView flashSaleImage;//限时抢购图片
    private ImageView flashSaleTagImage;//限时抢购标签
    private RelativeLayout flashSaleLayout;//限时抢购布局
    private LinearLayout flashSaleTextLayout;//限时抢购文字布局

    private TextView dailyTitle;//每日疯抢标题
    private TextView dailySubTitle;//每日疯抢副标题
    private ImageView dailyImage;//每日疯抢图片
    private ImageView dailyTagImage;//每日疯抢标签
    private LinearLayout dailyLayout;//每日疯抢布局
    private LinearLayout dailyTextLayout;//每日疯抢文字布局

    private TextView areaOneTitle;//广告一标题
    private ImageView areaOneImage;//广告一图片
    private ImageView areaOneTagImage;//广告一标签
    private TextView areaTwoTitle;//广告二标题
    private ImageView areaTwoImage;//广告二图片
    private ImageView areaTwoTagImage;//广告二标签
    private MyGridView areaGrid;
    private LinearLayout areaOneLayout;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_shopping_prefecture,container,false);
    }

    @Override
    protected void initFindView(View rootView) {
        // The base class's lookups run first, then this layout's views are bound.
        super.initFindView(rootView);
        flashSaleTitle=(TextView) rootView.findViewById(R.id.tv_sale_title);
        flashSaleSubTitle=(TextView) rootView.findViewById(R.id.tv_sale_sub_title);
        flashSaleHour=(TextView) rootView.findViewById(R.id.tv_sale_hour);
        flashSaleMinute=(TextView) rootView.findViewById(R.id.tv_sale_minute);
        flashSaleSecond=(TextView) rootView.findViewById(R.id.tv_sale_second);
        flashSaleImage=(ImageView) rootView.findViewById(R.id.iv_sale_img);
        flashSaleTagImage=(ImageView) rootView.findViewById(R.id.iv_sale_tag_img);
        flashSaleLayout=(RelativeLayout) rootView.findViewById(R.id.rl_sale);
        flashSaleTextLayout=(LinearLayout) rootView.findViewById(R.id.ll_sale_txt);

        dailyTitle=(TextView) rootView.findViewById(R.id.tv_day_title);
        dailySubTitle=(TextView)rootView.findViewById(R.id.tv_day_sub_title);
        dailyImage=(ImageView) rootView.findViewById(R.id.iv_day_img);
        dailyTagImage=(ImageView) rootView.findViewById(R.id.iv_day_tag_img);
        dailyLayout=(LinearLayout) rootView.findViewById(R.id.ll_day);
        dailyTextLayout=(LinearLayout)rootView.findViewById(R.id.ll_day_txt);

        areaOneTitle=(TextView) rootView.findViewById(R.id.tv_area_title_one);
        areaOneImage=(ImageView) rootView.findViewById(R.id.iv_area_img_one);
        areaOneTagImage=(ImageView) rootView.findViewById(R.id.iv_area_tag_img_one);
        areaTwoTitle=(TextView) rootView.findViewById(R.id.tv_area_title_two);
        areaTwoImage=(ImageView) rootView.findViewById(R.id.iv_area_img_two);
        areaTwoTagImage=(ImageView) rootView.findViewById(R.id.iv_area_tag_img_two);

        areaGrid=(MyGridView) rootView.findViewById(R.id.gv_area);
        areaOneLayout=(LinearLayout) rootView.findViewById(R.id.ll_area_one);
        areaTwoLayout=(LinearLayout) rootView.findViewById(R.id.ll_area_two);
        timeLayout=(LinearLayout) rootView.findViewById(R.id.ll_time);
        // The four banners share this fragment's onClick, which tells them apart by view id.
        flashSaleLayout.setOnClickListener(this);
        dailyLayout.setOnClickListener(this);
        areaOneLayout.setOnClickListener(this);
        areaTwoLayout.setOnClickListener(this);
        // Grid cells are offset by two because the grid adapter holds subList(2, size). Position 0
        // opens list index 2, and position 3 opens index 5.
        areaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //网格中的专区从列表第三项开始
                if (model==null) return;
                if (model.getShoppingAreaList()==null) return;
                // A null entry at the shifted index makes the tap do nothing.
                if (model.getShoppingAreaList().get(position+2)==null) return;

                Intent intent=new Intent(getActivity(),AreaDetailsActivity.class);
                intent.putExtra(MODEL_KEY,JSON.toJSONString(model.getShoppingAreaList().get(position+2)));
                startActivity(intent);

            }
        });
    }

    @Override
    protected void initData() {
        // With no model yet, the views keep whatever the layout or an earlier call left in them.
        if (model==null){
        }else {
            //限时抢购
            FlashSaleAreaModel flashSaleModel=model.getFlashSaleArea();
            if (flashSaleModel!=null){
                // The text block is made visible only once flash-sale data exists.
                flashSaleTextLayout.setVisibility(View.VISIBLE);
                flashSaleTitle.setText(flashSaleModel.getTitle()==null?"":flashSaleModel.getTitle());
                // A missing or empty subtitle hides the view instead of showing a blank line,
                // unlike the daily-sale subtitle below.
                if (flashSaleModel.getSubTitle()==null || flashSaleModel.getSubTitle().equals("")){
                    flashSaleSubTitle.setVisibility(View.GONE);
                }else {
                    flashSaleSubTitle.setVisibility(View.VISIBLE);
                    flashSaleSubTitle.setText(flashSaleModel.getSubTitle());
                }
                aQuery.id(flashSaleImage).image(flashSaleModel.getImageUrl(),
                        true, true, DensityUtils.dipToPx(getActivity(), 200), R.drawable.ic_product);
                // The tag URL is trimmed, so a whitespace-only URL also clears the tag. Setting a
                // null drawable drops any image left from earlier data.
                if (flashSaleModel.getTagImageUrl()==null || flashSaleModel.getTagImageUrl().trim().equals("")){
                    flashSaleTagImage.setImageDrawable(null);
                }else {
                    aQuery.id(flashSaleTagImage).image(flashSaleModel.getTagImageUrl(),
                            true, true, DensityUtils.dipToPx(getActivity(), 200), 0);
                }
                // Cancelling first keeps a single timer. A leftover timer would keep writing the
                // clock and call the parent refresh a second time.
                if (countDownTimer!=null){
                    countDownTimer.cancel();
                }
                startCountDown();
            }
            //每日疯狂抢购
            SaleAreaModel dailySaleModel=model.getSpecialSaleArea();
            if (dailySaleModel!=null){
                dailyTextLayout.setVisibility(View.VISIBLE);
                dailyTitle.setText(dailySaleModel.getTitle()==null?"":dailySaleModel.getTitle());
                // Here a null subtitle becomes an empty string, and the view stays visible.
                dailySubTitle.setText(dailySaleModel.getSubTitle()==null?"":dailySaleModel.getSubTitle());
                aQuery.id(dailyImage).image(dailySaleModel.getImageUrl(),
                        true, true, DensityUtils.dipToPx(getActivity(), 200), R.drawable.ic_product);
                // TextUtils.isEmpty does not trim, so a whitespace-only tag URL is still requested
                // here.
                if (!TextUtils.isEmpty(dailySaleModel.getTagImageUrl())) {
                    aQuery.id(dailyTagImage).image(dailySaleModel.getTagImageUrl(),
                            true, true, DensityUtils.dipToPx(getActivity(), 200), 0);
                } else {
                    dailyTagImage.setImageDrawable(null);
                }
            }

            //获取专区列表
            List<SaleAreaModel> shoppingAreaList=model.getShoppingAreaList();

            // The first area fills large slot one whenever the list has at least one entry.
            if (shoppingAreaList!=null && shoppingAreaList.size()>0){
                //大广告位
                areaOneTitle.setText(shoppingAreaList.get(0).getTitle()==null?"":shoppingAreaList.get(0).getTitle());
                aQuery.id(areaOneImage).image(shoppingAreaList.get(0).getImageUrl(),
                        true, true, DensityUtils.dipToPx(getActivity(), 200), R.drawable.ic_product);
                if (!TextUtils.isEmpty(shoppingAreaList.get(0).getTagImageUrl())) {
                    aQuery.id(areaOneTagImage).image(shoppingAreaList.get(0).getTagImageUrl(),
                            true, true, DensityUtils.dipToPx(getActivity(), 200), 0);
                } else {
                    areaOneTagImage.setImageDrawable(null);
                }
            }
            // The second slot and the grid need at least two entries. With exactly two, the grid
            // gets an empty sublist; with fewer, the grid keeps any earlier adapter.
            if (shoppingAreaList!=null && shoppingAreaList.size()>1){
                areaTwoTitle.setText(shoppingAreaList.get(1).getTitle()==null?"":shoppingAreaList.get(1).getTitle());

                aQuery.id(areaTwoImage).image(shoppingAreaList.get(1).getImageUrl(),
                        true, true, DensityUtils.dipToPx(getActivity(), 200), R.drawable.ic_product);

                if (!TextUtils.isEmpty(shoppingAreaList.get(1).getTagImageUrl())) {
                    aQuery.id(areaTwoTagImage).image(shoppingAreaList.get(1).getTagImageUrl(),
                            true, true, DensityUtils.dipToPx(getActivity(), 200), 0);
                } else {
                    areaTwoTagImage.setImageDrawable(null);
                }

                // Grid positions map back to the model's list by adding two, as the grid click
                // does. For five areas the grid shows indexes 2, 3 and 4.
                areaGrid.setAdapter(new PlateAdapter(getActivity(),shoppingAreaList.subList(2,shoppingAreaList.size()),aQuery));
            }

        }
    }

    //开始倒计时
    private void startCountDown(){
        // Without a server time no timer starts, and the time row is not made visible.
        if (model==null) return;
        if (model.getFlashSaleArea()==null) return;
        if (model.getFlashSaleArea().getServerTime()==null) return;
        timeLayout.setVisibility(View.VISIBLE);

        long millisUntilFinish=0;

        // When compareDateStrings returns a negative value for the server time against the begin
        // time, the timer counts toward the begin time. Otherwise it counts toward the end time.
        if (DateUtils.compareDateStrings(model.getFlashSaleArea().getServerTime(),model.getFlashSaleArea().getBeginTime())<0){
            millisUntilFinish= DateUtils.getDiffMillis(model.getFlashSaleArea().getServerTime(),
                    model.getFlashSaleArea().getBeginTime());
        }else {
            millisUntilFinish= DateUtils.getDiffMillis(model.getFlashSaleArea().getServerTime(),
                    model.getFlashSaleArea().getEndTime());
        }

        // The timer ticks once per 1000 ms, and each tick receives the milliseconds left.
        countDownTimer=new CountDownTimer(millisUntilFinish,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // toHms splits the remainder into hour, minute and second fields, and each is
                // padded to two digits, so 7 is shown as 07.
                TimeModel timeModel=DateUtils.toHms(millisUntilFinished);
                flashSaleHour.setText(String.format("%1$02d",timeModel.getHour()));
                flashSaleMinute.setText(String.format("%1$02d", timeModel.getMinute()));
                flashSaleSecond.setText(String.format("%1$02d", timeModel.getSecond()));
            }

            // The parent must be a ShoppingHomeFragment, as the cast requires. Its onRefresh runs
            // when the count reaches zero.
            @Override
            public void onFinish() {
                //倒计时结束，刷新页面
                ((ShoppingHomeFragment)(getParentFragment())).onRefresh();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks and the finish callback once the fragment is destroyed.
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected AQUtil.RequestInfo getRequestInfo() {
        // The zone request sends no parameters.
        HashMap<String, Object> params =new HashMap<String, Object>();
        AQUtil.RequestInfo info=new AQUtil.RequestInfo(ApiUrls.PREFECTURE_URL,params);
        return info;
    }

    @Override
    public void setArguments(Bundle args) {
        // The bundle is stored by the base class first. model is parsed only when MODEL_KEY is
        // present; otherwise it keeps its value.
        super.setArguments(args);
        if(args.containsKey(MODEL_KEY)){
            model= JSON.parseObject(args.getString(MODEL_KEY),PrefectureModel.class);
        }
    }

    //获取专区数据
    private void loadData(){
        // Within this class, loadData is reached only through refresh.
        request(getRequestInfo(), PrefectureModel.class, new AQUtil.ObjectCallback<PrefectureModel>() {
            @Override
            public void onSuccess(PrefectureModel result) {
                // Replaces the model, redraws every block, and then saves the model under
                // PREFECTURE_MODEL_KEY.
                model=result;
                initData();
                JsonPreferences.putObject(getActivity(),PREFECTURE_MODEL_KEY,model);
            }

            @Override
            public void onError(int code, String msg) {
                // On error the old model and views stay as they were, and only the server message
                // is shown.
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //刷新
    public void refresh(){
        // Public entry for reloading the zone data; each call issues a new request.
        loadData();
    }

    //获取每日疯抢数据
    public String getSpecialSaleJson(){
        // Returns null when there is no model or no daily-sale area. Otherwise it returns the same
        // JSON that the daily banner click sends.
        if (model==null) return null;
        if (model.getSpecialSaleArea()==null) return null;
        return JSON.toJSONString(model.getSpecialSaleArea());
    }

    @Override
    public void onClick(View v) {

        Intent intent=null;

        switch (v.getId()){
            // The flash-sale banner opens FlashSaleActivity with no extras and needs no model.
            case R.id.rl_sale://限时抢购
                //1.进入限时抢购活动
                intent=new Intent(getActivity(),FlashSaleActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_day://每日疯抢
                // The daily banner does nothing until daily-sale data has been loaded.
                if (model==null) return;
                if (model.getSpecialSaleArea()==null) return;
                intent=new Intent(getActivity(),DailySaleActivity.class);
                intent.putExtra(MODEL_KEY,JSON.toJSONString(model.getSpecialSaleArea()));
                startActivity(intent);
                break;
            case R.id.ll_area_one://大广告位一
                if (model==null) return;
                if (model.getShoppingAreaList()==null) return;
                // Slot one needs a non-empty list whose first entry is not null.
                if (model.getShoppingAreaList().isEmpty() || model.getShoppingAreaList().get(0)==null) return;

                intent=new Intent(getActivity(),AreaDetailsActivity.class);
                intent.putExtra(MODEL_KEY,JSON.toJSONString(model.getShoppingAreaList().get(0)));
                startActivity(intent);
                break;
            case R.id.ll_area_two://大广告位二
                if (model==null) return;
                if (model.getShoppingAreaList()==null) return;
                // Slot two needs at least two entries, and the second must not be null.
                if (model.getShoppingAreaList().size()<2 || model.getShoppingAreaList().get(1)==null) return;

                intent=new Intent(getActivity(),AreaDetailsActivity.class);
                intent.putExtra(MODEL_KEY,JSON.toJSONString(model.getShoppingAreaList().get(1)));
                startActivity(intent);
                break;
            // Taps on any other view are ignored.
            default:
                break;
        }


    }
}
