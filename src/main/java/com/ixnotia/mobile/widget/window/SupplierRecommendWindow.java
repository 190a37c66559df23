/*
 * Full-screen popup showing a three-page ViewPager of list pages, with a row of dot images that
 * follow the selected page. The single-argument constructor inflates the content view and builds
 * one ListView page per pageCount, each with its own SupplierListAdapter and this window as
 * item-click listener. It then hands the pages to SupplierPageAdapter and configures the popup. A
 * page-change listener moves the focused dot from currentPage to the new position. A finger lift
 * on the content view dismisses the popup, and tapping a row swaps that row's company check image
 * to the checked drawable.
 */
package com.ixnotia.mobile.widget.window;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.SupplierModel;

import java.util.ArrayList;
import java.util.List;

public class SupplierRecommendWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener{


    private ViewPager viewPager;

    private List<View> pageViews;

    private List<SupplierModel> supplierModels;

    private List<SupplierCheckState> checkStates = new ArrayList<SupplierCheckState>();

    /**
     * These are the ids of the dot ImageViews, with index i matching page i, so there must be at
     * least as many as pageCount for onPageSelected to find a dot.
     */
    private int[] dotIds;

    private List<ImageView> dotViews = new ArrayList<ImageView>();

    private Activity activity;

    private View contentView;

    private LayoutInflater inflater;

    /**
     * This is the number of list pages built in the constructor, and it is matched one-to-one with
     * the three dot ids.
     */
    private int pageCount = 3;

    /**
     * This is the index of the page whose dot shows the focused image. It starts at 0 to match the
     * pager's initial page.
     */
    private int currentPage = 0;

    private ListView listView;

    private SupplierListAdapter adapter;

    private SupplierPageAdapter pagerAdapter;

    /**
     * Only the activity and model list are stored here; this path inflates no layout and sets no
     * content view.
     */
    public SupplierRecommendWindow(Activity activity, List<SupplierModel> models){
        this.activity = activity;
        this.supplierModels = models;
    }

    public SupplierRecommendWindow(Activity activity){
        this.activity = activity;
        // The inflater is kept in a field because SupplierListAdapter.getView also uses it to
        // inflate rows.
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_supplierrecommend, null);

        dotIds = new int[]{R.id.iv_page0,R.id.iv_page1,R.id.iv_page2};
        // Dots are looked up in dotIds order, so dotViews.get(i) is the dot for page i.
        for(int i=0; i<dotIds.length; i++){
            dotViews.add((ImageView) contentView.findViewById(dotIds[i]));
        }
        viewPager = (ViewPager) contentView.findViewById(R.id.vp_supplierrecommed);

        pageViews = new ArrayList<View>();
        // Each pass inflates a fresh page layout and reassigns listView and adapter, so after the
        // loop those fields refer to the last page built.
        for(int i=0;i<pageCount;i++) {
            View view = inflater.inflate(R.layout.item_supplier_recommed_viewpager_listview, null);
            listView = (ListView) view.findViewById(R.id.lv_suppler_recommend);
            adapter = new SupplierListAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            // detach from the inflated layout so the pager can host it
            if (listView.getParent() != null) {
                ((ViewGroup) listView.getParent()).removeView(listView);
            }

            // Only the ListView, not its inflated wrapper, becomes the page view.
            pageViews.add(listView);
        }

        // The pager adapter keeps the same list instance, and pages are matched by object
        // identity.
        pagerAdapter = new SupplierPageAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        setContentView(contentView);

        activity.getWindowManager().getDefaultDisplay();
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setBackgroundDrawable(activity.getResources().getDrawable(R.color.ixnotia_dark_gray1));

        // Returning true consumes every touch that reaches the content view itself. ACTION_UP then
        // dismisses, so a tap that no child handles closes the popup.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    dismiss();
                }
                return true;
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: moving from page 0 to page 2 sets dot 0 to the default image, sets dot
                // 2 to the focused image and stores 2 in currentPage. Reselecting the current page
                // changes nothing.
                if(currentPage!=position){
                    dotViews.get(currentPage).setImageResource(R.drawable.ic_dot_default);
                    dotViews.get(position).setImageResource(R.drawable.ic_dot_focused);
                    currentPage = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checked drawable is set directly on the clicked row's image view, and nothing
        // records which rows were checked.
        ImageView companyCheck = (ImageView) view.findViewById(R.id.iv_company_check);
        companyCheck.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_checkbox_checked));
    }

    /**
     * Holds a group's overall checked flag and a per-item list of flags. setChecked writes the
     * flag into every existing entry of states without changing the list's size, so [true, false]
     * becomes [false, false] after setChecked(false).
     */
    private class SupplierCheckState{
        boolean checked;
        List<Boolean> states = new ArrayList<Boolean>();

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
            for(int i=0; i<states.size(); i++){
                states.set(i,checked);
            }
        }

        public List<Boolean> getStates() {
            return states;
        }

        public void setStates(List<Boolean> states) {
            this.states = states;
        }
    }

    /**
     * Caches a row's child views so a recycled row can skip findViewById.
     */
    public class SupplierItemHolder{
        TextView companyName;
        TextView shopType;
        ImageView companyCheck;
        ImageView goodsCheck;
    }

    /**
     *
     *  List页的适配器
     */
    private class SupplierPageAdapter extends PagerAdapter{

        private List<View> views;

        public SupplierPageAdapter(List<View> pageViews){
            this.views = pageViews;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page is removed from the container but kept in views, so instantiateItem can add
            // the same view back later.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the key object, and isViewFromObject relies on
            // that.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view==o;
        }

    }

    private class SupplierListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Every list page shows six rows. getItem returns null and getItemId returns 0 for
            // every position.
            return 6;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SupplierItemHolder holder = new SupplierItemHolder();
            // A new row inflates its layout and stores a holder in its tag, while a recycled row
            // reads the holder back from the tag.
            if(convertView==null){
                convertView = inflater.inflate(R.layout.item_supplier_recommend_listview_item, null);
                holder.companyCheck = (ImageView) convertView.findViewById(R.id.iv_company_check);
                holder.goodsCheck = (ImageView) convertView.findViewById(R.id.iv_goods_check);
                holder.companyName = (TextView) convertView.findViewById(R.id.tv_company_name);
                holder.shopType = (TextView) convertView.findViewById(R.id.tv_shop_type);
                convertView.setTag(holder);
            }else{
                holder = (SupplierItemHolder) convertView.getTag();
            }

            return convertView;
        }
    }
}
