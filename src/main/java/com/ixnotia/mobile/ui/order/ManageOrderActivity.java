/*
 * Shows a two-page screen of order counts: the sold side and the bought side, each split into
 * retail, wholesale and predetermined counts. Swiping the pager or tapping a header tab updates
 * isSold, recolours the tab labels and calls loadOrderCounts. loadOrderCounts asks the endpoint
 * for that side, stores the answer in soldCounts or boughtCounts, and refreshCountViews copies the
 * stored counts into the selected page's text views. Each category row opens OrdersListActivity
 * with a style code and the current side. A broadcast on ACTION_REFRESH_ORDER with type 31 reloads
 * the counts.
 */
package com.ixnotia.mobile.ui.order;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiConstants;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.ResponseParser;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.RedCursorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ManageOrderActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
    /**
     * Registered in initData; onReceiveBroadcast reloads counts only when the broadcast also
     * carries the int extra type 31.
     */
    public static final String ACTION_REFRESH_ORDER="action_refresh_order";
    private LoadingDialog progressDialog;
    private RedCursorView cursorView;
    private ViewPager viewPager;
    /**
     * Boxed, so it stays null until initData assigns it; loadOrderCounts and refreshCountViews
     * unbox it and must not run earlier.
     */
    private Boolean isSold;//标记展示的是售出商品还是购买商品
    private RelativeLayout soldLayout,boughtLayout;
    private TextView soldLabel,boughtLabel;//售出、购买页面的横条标签
    private TextView soldRetailNum,boughtRetailNum,
                            soldWholesaleNum,boughtWholesaleNum,
                            soldPredeterminedNum,boughtPredeterminedNum;//标记对应状态商品的数量

    private int[] soldCounts=null;//售出商品各类订单的数量。0:零售、1:批发、2:预订；[0]为-1表示尚未加载
    private int[] boughtCounts=null;//购买商品各类订单的数量。0:零售、1:批发、2:预订；[0]为-1表示尚未加载
    /**
     * setupPage runs once per page and replaces this field each time, so every row listener ends
     * up sharing the last intent created; each click rewrites style and isSold before starting it.
     */
    private Intent orderIntent;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_manage_order);
    }

    @Override
    protected void initViews() {
        super.initViews();

        soldLayout=(RelativeLayout)findViewById(R.id.rl_order_sold);
        soldLayout.setOnClickListener(this);
        soldLabel=(TextView) findViewById(R.id.tv_order_sold);
        boughtLayout =(RelativeLayout)findViewById(R.id.rl_order_bought);
        boughtLayout.setOnClickListener(this);
        boughtLabel=(TextView) findViewById(R.id.tv_order_bought);
        cursorView=(RedCursorView)findViewById(R.id.cursor);
        viewPager=(ViewPager) findViewById(R.id.order_manager_vp);

        progressDialog = new LoadingDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initData() {
        super.initData();

        // Builds the two pages from the same layout; index 0 becomes the sold page and index 1 the
        // bought page, matching the tab positions.
        List<View> lstData=new ArrayList<>();
        lstData.clear();
        LayoutInflater inflater=LayoutInflater.from(this);
        for (int i=0;i<2;i++){
            View view=inflater.inflate(R.layout.activity_manager_order_detail,null);
            setupPage(view,i);
            lstData.add(view);
        }
        OrderPagerAdapter itemPagerAdapter=new OrderPagerAdapter(lstData);
        viewPager.setAdapter(itemPagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Setting [0] to -1 marks a side as not yet loaded, so refreshCountViews leaves its views
        // untouched until a response arrives.
        soldCounts=new int[3];
        soldCounts[0]=-1;
        boughtCounts=new int[3];
        boughtCounts[0]=-1;
        // isSold must be assigned here, before loadOrderCounts below, because it picks the
        // endpoint and the page to fill.
        if(getIntent().hasExtra("isSoldFocus")){

            isSold=getIntent().getBooleanExtra("isSoldFocus",true);
            viewPager.setCurrentItem(isSold?0:1);
        }else {
            viewPager.setCurrentItem(0);
            isSold=true;
        }

        loadOrderCounts();

        registerAction(ACTION_REFRESH_ORDER);
    }

    private void setupPage(View view,int pos){
        orderIntent=new Intent();
        orderIntent.setClass(this,OrdersListActivity.class);
        //零售
        view.findViewById(R.id.rl_order_retail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads isSold at click time, so the extra reflects the currently selected tab
                // rather than the page the row sits on.
                orderIntent.putExtra("style", 8);
                orderIntent.putExtra("isSold", isSold);
                startActivity(orderIntent);
            }
        });
        //批发
        view.findViewById(R.id.rl_order_wholesale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderIntent.putExtra("style", 9);
                orderIntent.putExtra("isSold", isSold);
                startActivity(orderIntent);
            }
        });
        //预订
        view.findViewById(R.id.rl_order_predetermined).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderIntent.putExtra("style", 12);
                orderIntent.putExtra("isSold", isSold);
                startActivity(orderIntent);
            }
        });
        // Both pages inflate the same ids, so pos decides which set of count fields is bound;
        // refreshCountViews relies on pos 0 being sold and pos 1 being bought.
        if(pos==0) {
            soldRetailNum =(TextView)view.findViewById(R.id.tv_order_retail_num);
            soldWholesaleNum=(TextView)view.findViewById(R.id.tv_order_wholesale_num);
            soldPredeterminedNum=(TextView)view.findViewById(R.id.tv_order_predetermined_num);
        }else if(pos==1){
            boughtRetailNum =(TextView)view.findViewById(R.id.tv_order_retail_num);
            boughtWholesaleNum=(TextView)view.findViewById(R.id.tv_order_wholesale_num);
            boughtPredeterminedNum=(TextView)view.findViewById(R.id.tv_order_predetermined_num);
        }
    }

    /**
     * Positions other than 0 or 1 are ignored; the active label gets the red colour and the other
     * gets gray.
     */
    private void updateTabSelection(int pos){
        if(pos==0||pos==1){
            if(pos==1){
                boughtLabel.setTextColor(0xFFDF2728);
                soldLabel.setTextColor(getResources().getColor(R.color.gray));
                isSold=false;
            }else {
                soldLabel.setTextColor(0xFFDF2728);
                boughtLabel.setTextColor(getResources().getColor(R.color.gray));
                isSold=true;
            }
            loadOrderCounts();
        }
    }

    private void loadOrderCounts(){
        // Shows any counts already stored for the newly selected side at once, before the network
        // reply.
        refreshCountViews();

        String url;//售出与购买状态请求的接口地址不同
        if(isSold)
            url= ApiConstants.SOLD_ORDER_COUNT_URL;//卖家接口
        else
            url=ApiConstants.BOUGHT_ORDER_COUNT_URL;//买家接口

        // Copied into a final local so the anonymous callback can use it.
        final boolean requestSold=isSold;
        HashMap<String,String> params=new HashMap<>();
        // The ticket is sent under the key "tiket" exactly as written; the server side must expect
        // that spelling.
        params.put("tiket",AppContext.getInstance().getTicket());
        AQuery atQuery=new AQuery(this);
        atQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                CallResponse response= ResponseParser.parse(url,object,status);
                // Only a parsed response with status 1 is used; on anything else the stored counts
                // and views stay as they were.
                if(response!=null&&response.getStatus()==1){
                    JSONObject orderObj;
                    try {
                        orderObj=new JSONObject(response.getResult());
                        // The side updated is the one selected when the request was sent, not
                        // when the response arrives.
                        if(requestSold){
                            // Each count is read as a string and parsed, e.g. "4" becomes 4. If a
                            // later key is missing, the earlier slots are already overwritten, and
                            // the JSONException skips refreshCountViews.
                            soldCounts[0]=Integer.parseInt(orderObj.getString("ptCount"));
                            soldCounts[1]=Integer.parseInt(orderObj.getString("batchCount"));
                            soldCounts[2]=Integer.parseInt(orderObj.getString("bookCount"));
                        }else{
                            boughtCounts[0]=Integer.parseInt(orderObj.getString("ptCount"));
                            boughtCounts[1]=Integer.parseInt(orderObj.getString("batchCount"));
                            boughtCounts[2]=Integer.parseInt(orderObj.getString("bookCount"));
                        }
                        // Refreshes only the currently selected side. If the user switched tabs
                        // meanwhile, the new counts stay stored and appear the next time that side
                        // is selected.
                        refreshCountViews();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fills only the selected side, and only once that side has loaded. A zero count is hidden
     * with INVISIBLE, which keeps its space. For example, soldCounts {0,5,2} hides retail and
     * shows "5" and "2".
     */
    private void refreshCountViews(){
        if(isSold&&soldCounts[0]!=-1){
            soldRetailNum.setText(soldCounts[0]+"");
            soldWholesaleNum.setText(soldCounts[1]+"");
            soldPredeterminedNum.setText(soldCounts[2]+"");
            soldRetailNum.setVisibility(soldCounts[0]>0?View.VISIBLE:View.INVISIBLE);
            soldWholesaleNum.setVisibility(soldCounts[1]>0?View.VISIBLE:View.INVISIBLE);
            soldPredeterminedNum.setVisibility(soldCounts[2]>0?View.VISIBLE:View.INVISIBLE);
        }else if(!isSold&&boughtCounts[0]!=-1){
            boughtRetailNum.setText(boughtCounts[0]+"");
            boughtWholesaleNum.setText(boughtCounts[1]+"");
            boughtPredeterminedNum.setText(boughtCounts[2]+"");
            boughtRetailNum.setVisibility(boughtCounts[0]>0?View.VISIBLE:View.INVISIBLE);
            boughtWholesaleNum.setVisibility(boughtCounts[1]>0?View.VISIBLE:View.INVISIBLE);
            boughtPredeterminedNum.setVisibility(boughtCounts[2]>0?View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * Pages are built in advance and kept for the activity's lifetime. instantiateItem returns the
     * view itself as the page key, which is why isViewFromObject compares by identity.
     */
    private class OrderPagerAdapter extends PagerAdapter {

        private List<View> pages;
        public OrderPagerAdapter(List<View> lstData){
            pages=lstData;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view==o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached. The same instance is re-added later, so the count
            // TextViews bound in setupPage stay valid.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Moves the tab cursor with the drag offset, so it tracks partial swipes, not just settled
        // pages.
        cursorView.moveCursor(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // Every settled page change, by swipe or by the tab clicks below, goes through
        // updateTabSelection.
        updateTabSelection(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_order_sold://销售商品
                // Tapping the tab that is already active does nothing. Otherwise the page change
                // reaches updateTabSelection through onPageSelected, which recolours the labels
                // and reloads.
                if (isSold) {
                    return;
                }

                isSold = true;
                viewPager.setCurrentItem(0);
                break;
            case R.id.rl_order_bought:
                if (!isSold) {
                    return;
                }

                isSold = false;
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        // A missing type extra defaults to 0 and is ignored. Only type 31 reloads counts and is
        // passed on to the base class.
        int nType = intent.getIntExtra("type", 0);
        if (nType == 31){
            loadOrderCounts();
            super.onReceiveBroadcast(context, intent);
        }
    }
}
