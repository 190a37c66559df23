/*
 * Shows a paged list of supplier markets fetched from the server, filtered by a cascading
 * province, city and district choice, by a product category, and sorted either by distance from
 * the device or by supplier count. Startup runs initData, which fills the province list and calls
 * loadCategories; its success calls loadMarkets(true), and pull-to-refresh repeats that chain. The
 * selected* fields hold the current filter and are shared by the adapters' click handlers,
 * loadMarkets and updateAreaText. A code of -1 marks the synthetic "all" entry at the top of each
 * picker list. Each header layout's Boolean tag records whether its panel is open, and the popups
 * toggle the list between a plain white and a bg_black_tr background.
 */
package com.ixnotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.AddressModel;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.CategoryModel;
import com.ixnotia.mobile.model.MarketDynamicsModel;
import com.ixnotia.mobile.model.MoreSupplierMarketModel;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.myinformation.AddNewMarketActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.AddressManager;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.MoreSupplierListView;
import com.ixnotia.mobile.widget.window.BasePopupWindow;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreSuppliersActivity extends BaseAQActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, MoreSupplierListView.OnLoadMoreListener {


    /**
     * Read as an int into launchMode in initData. The value 2 makes the screen preselect an area
     * path and show the authenticate row on each market item.
     */
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * Read as a long only when EXTRA_TYPE is 2, and resolved to a province/city/district path by
     * findAddressPath.
     */
    public static final String EXTRA_AREA_ID = "extra_areaid";

    /**
     * listView当前第一个可见的item的位置(从0开始)
     */
    private int firstVisibleItem;
    /**
     * 当前ListView中显示的item的数量
     */
    private int visibleItemCount;

    /**
     * 总的加载的数据数量
     */
    private int totalItemCount;
    /**
     * ListView当前的转动状态
     */
    private int scrollState;

    private View progressBar;
    private TextView areaText;
    private TextView areaIconText;
    private TextView typeText;
    private TextView typeIconText;
    private TextView sortText;
    private TextView sortIconText;
    private TextView noDataText;

    private View typeLayout;
    private View areaLayout;
    private View sortLayout;
    private View extraLayout;

    /**
     * Built in initViews, so they exist before any click; the three area popups below are built
     * lazily in initPopups instead.
     */
    private BasePopupWindow typePopup;
    private BasePopupWindow sortPopup;
    private ListView provinceListView;
    private ListView cityListView;
    private ListView districtListView;
    private ListView categoryListView;
    /**
     * The picker text views last marked in textColorSelected, kept so the next pick or
     * collapseAreaPanel can reset them to textColorNormal.
     */
    private TextView selectedProvinceView;
    private TextView selectedCityView;
    private TextView selectedDistrictView;

    /**
     * Null means no filter at that level. The click handlers turn the -1 "all" entries into null,
     * and loadMarkets sends an empty string for a null level.
     */
    private AllAddressModel selectedProvince;
    private AllAddressModel selectedCity;
    private AllAddressModel selectedDistrict;
    private CategoryModel selectedCategory;

    private BasePopupWindow provincePopup;
    private BasePopupWindow cityPopup;
    private BasePopupWindow districtPopup;

    /**
     * Height of the three area popups, set in initViews to two thirds of the content height.
     */
    int dropdownHeight;

    ColorStateList textColorNormal;
    ColorStateList textColorSelected;
    ColorStateList textColorGray;

    private MoreSupplierListView listView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * True while a page request is in flight; it blocks a second scroll-triggered load and a
     * pull-to-refresh until loadMarkets or loadCategories reports back.
     */
    private boolean loadingMore;
    /**
     * Cleared when the server's page count has been reached; reset to true by every
     * loadMarkets(true) and by onRefresh.
     */
    private boolean hasMore = true;
    private boolean pagingEnabled = true;
    private Button addMarketButton;

    /**
     * One-based page number sent as "pageindex"; advanced from the server's paging info after each
     * successful load.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    private String defaultProvinceName = "全国";
    private String allLabel = "全部";
    /**
     * Overwritten in initData with EXTRA_TYPE, which defaults to 0 when the extra is absent, so
     * the initializer value is not what later code sees.
     */
    private int launchMode = 1;

    private static final String CACHE_ADDRESS_KEY = "cache_address";

    /**
     * Recreated from scratch on every updateAreaText call rather than appended to.
     */
    private StringBuilder areaLabelBuilder = new StringBuilder();

    /**
     * Empty means no "sort" parameter is sent; set to one of the two constants below by the sort
     * popup.
     */
    private String sortKey = "";
    private final String SORT_BY_DISTANCE = "far";
    private final String SORT_BY_NUMBER = "num";

    private Activity hostActivity;

    private LoadingDialog loadingDialog;
    private PagingInfo pagingInfo;


    /**
     * Parent code whose children make up the province list built in loadAddressCache.
     */
    private long defaultAreaId = 2;

    /**
     * The adapters' getItems return these fields themselves, so replacing a list, as the click
     * handlers and loadCategories do, is picked up on the next notifyDataSetChanged.
     */
    private List<CategoryModel> categories = new ArrayList<CategoryModel>();
    private List<AllAddressModel> districts = new ArrayList<AllAddressModel>();
    private List<AllAddressModel> cities = new ArrayList<AllAddressModel>();
    private ArrayList<AllAddressModel> provinces = new ArrayList<>();
    private List<AllAddressModel> pathAreas = new ArrayList<>();

    /**
     * Written by requestLocation, possibly from its polling thread, and read by loadMarkets when
     * sorting by distance; null there aborts the request.
     */
    private GeoPoint currentLocation;

    /**
     * Adapter for the district popup. Picking a district is the last step of the area cascade, so
     * it reloads markets and closes all three area popups.
     */
    private ItemListAdapter<AllAddressModel> districtAdapter = new ItemListAdapter<AllAddressModel>() {


        @Override
        protected List<AllAddressModel> getItems() {
            return districts;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_supplier_market_area_spinner, null);
        }

        @Override
        protected Holder createHolder(View view) {
            TextHolder holder = new TextHolder();
            holder.contentView = (TextView) view.findViewById(R.id.tv_content);
            // The listener sits on the row's text view and reads the row's model from the tag set
            // in bindView, so every rebind keeps the tag pointing at the current item.
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AllAddressModel district = (AllAddressModel) view.getTag();
                    selectedDistrict = district;
                    if (district != null) {
                        // The -1 row stands for "all districts" and is cleared to null, so
                        // loadMarkets sends an empty DistrictId and the label falls back to the
                        // city.
                        if (selectedDistrict.getCode() == -1) {
                            selectedDistrict = null;
                        }
                        loadMarkets(true);
                        provincePopup.dismiss();
                        cityPopup.dismiss();
                        districtPopup.dismiss();
                        updateAreaText();
                    }

                }
            });
            return holder;
        }

        @Override
        protected void bindView(View view, Holder holder, AllAddressModel model) {
            TextHolder textHolder = (TextHolder) holder;
            textHolder.contentView.setText(model.getName());
            textHolder.contentView.setTag(model);
        }
    };

    /**
     * Adapter for the category popup; its rows carry their CategoryModel in the tag, like the area
     * adapters.
     */
    private ItemListAdapter<CategoryModel> categoryAdapter = new ItemListAdapter<CategoryModel>() {
        @Override
        protected View createView(int position, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_supplier_market_category_spinner, null);
        }

        @Override
        protected List<CategoryModel> getItems() {
            return categories;
        }

        @Override
        protected Holder createHolder(View view) {
            TextHolder holder = new TextHolder();
            holder.contentView = (TextView) view.findViewById(R.id.tv_content);
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryModel categoryModel = (CategoryModel) view.getTag();
                    String typeLabel;
                    // Picking the -1 row clears the category filter and shows the "all" label; any
                    // other row filters by its code and shows its name.
                    if (categoryModel.getCode() == -1) {
                        selectedCategory = null;
                        typeLabel = "全部";
                    } else {
                        selectedCategory = categoryModel;
                        typeLabel = selectedCategory.getName();
                    }
                    loadMarkets(true);
                    typeText.setText(typeLabel);
                    typePopup.dismiss();
                }
            });
            return holder;
        }

        @Override
        protected void bindView(View view, Holder holder, CategoryModel model) {
            TextHolder textHolder = (TextHolder) holder;
            textHolder.contentView.setText(model.getName());
            textHolder.contentView.setTag(model);
        }
    };

    /**
     * Adapter for the city popup, which appears next to the province popup once a real province is
     * picked.
     */
    private ItemListAdapter<AllAddressModel> cityAdapter = new ItemListAdapter<AllAddressModel>() {
        @Override
        protected List<AllAddressModel> getItems() {
            return cities;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_supplier_market_area_spinner, null);
        }

        @Override
        protected Holder createHolder(View view) {
            TextHolder holder = new TextHolder();
            holder.contentView = (TextView) view.findViewById(R.id.tv_content);
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AllAddressModel city = (AllAddressModel) view.getTag();
                    if (city != null) {
                        selectedCity = city;
                        // Called on the enclosing adapter, so the city rows rebind and their
                        // gray/normal colors follow the new selectedCity.
                        notifyDataSetChanged();

                        if (selectedCityView != null) {
                            selectedCityView.setTextColor(textColorNormal);
                        }
                        TextView selectedView = (TextView) view;
                        selectedView.setTextColor(textColorSelected);
                        selectedCityView = selectedView;

                        // "All cities" clears both city and district, since a district only has
                        // meaning under a chosen city, and reloads at province scope.
                        if (selectedCity.getCode() == -1) {
                            selectedCity = null;
                            selectedDistrict = null;
                            loadMarkets(true);
                        } else {
                            // A city without children is itself the final choice: the district
                            // filter is cleared and markets are reloaded without opening the
                            // district popup.
                            districts = AddressManager.getInstance().getChildren(city.getCode(), hostActivity);

                            if (districts == null || districts.size() <= 0) {
                                selectedDistrict = null;
                                loadMarkets(true);
                                return;
                            } else {
                                addAllDistrictItem(city);
                                // Anchored under sortLayout and moved right by a third of its
                                // width; for a 300 px wide sortLayout the popup starts 100 px in.
                                districtPopup.showAsDropDown(sortLayout, 1 * sortLayout.getWidth() / 3, 0);
                                setListDimmed(false);
                                listView.setGo(true);

                                districtAdapter.notifyDataSetChanged();
                            }
                        }
                        updateAreaText();
                    }
                }
            });
            return holder;
        }

        // Rows are matched to selectedCity by name, not code: the matching row keeps the normal
        // color and the rest turn gray, while with no selection every row is normal.
        @Override
        protected void bindView(View view, Holder holder, AllAddressModel model) {
            TextHolder textHolder = (TextHolder) holder;
            textHolder.contentView.setText(model.getName());

            if (selectedCity != null) {
                if (TextUtils.equals(selectedCity.getName(), model.getName())) {
                    textHolder.contentView.setTextColor(textColorNormal);
                } else {
                    textHolder.contentView.setTextColor(textColorGray);
                }
            } else {
                textHolder.contentView.setTextColor(textColorNormal);
            }
            textHolder.contentView.setTag(model);
        }
    };

    /**
     * Adapter for the first area popup; its list comes from loadAddressCache with the synthetic
     * nationwide entry in front.
     */
    private ItemListAdapter<AllAddressModel> provinceAdapter = new ItemListAdapter<AllAddressModel>() {

        @Override
        protected List<AllAddressModel> getItems() {
            return provinces;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_supplier_market_area_spinner, null);
        }

        @Override
        protected Holder createHolder(View view) {
            TextHolder holder = new TextHolder();
            holder.contentView = (TextView) view.findViewById(R.id.tv_content);
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AllAddressModel province = (AllAddressModel) view.getTag();
                    if (province != null) {
                        selectedProvince = province;
                        if (selectedProvinceView != null) {
                            selectedProvinceView.setTextColor(textColorNormal);
                        }
                        if (selectedCityView != null) {
                            selectedCityView.setTextColor(textColorNormal);
                        }
                        // A new province invalidates any open district list, so that popup is
                        // closed before the city popup is shown.
                        districtPopup.dismiss();

                        TextView selectedView = (TextView) view;
                        selectedView.setTextColor(textColorSelected);
                        selectedProvinceView = selectedView;

                        if (selectedProvince.getCode() == -1) {
                            selectedProvince = null;
                            selectedCity = null;
                            selectedDistrict = null;
                            loadMarkets(true);
                        } else {
                            // The province popup is two thirds of areaLayout wide and starts at
                            // its left edge, so this offset places the city popup right after it;
                            // for a 360 px areaLayout both values are 240 px.
                            cityPopup.showAsDropDown(areaLayout, 2 * areaLayout.getWidth() / 3, 0);
                            setListDimmed(false);
                            listView.setGo(true);

                            // A province without children ends the cascade here: city and district
                            // are cleared and markets reload for the whole province.
                            cities = AddressManager.getInstance().getChildren(province.getCode(), hostActivity);
                            if (cities == null || cities.size() <= 0) {
                                selectedCity = null;
                                selectedDistrict = null;
                                loadMarkets(true);
                                return;
                            } else {
                                addAllCityItem(province);
                                cityAdapter.notifyDataSetChanged();
                            }
                        }
                        updateAreaText();

                        notifyDataSetChanged();
                    }
                }
            });
            return holder;
        }

        @Override
        protected void bindView(View view, Holder holder, AllAddressModel model) {
            TextHolder textHolder = (TextHolder) holder;
            textHolder.contentView.setText(model.getName());
            textHolder.contentView.setTag(model);
            if (selectedProvince != null) {
                if (TextUtils.equals(selectedProvince.getName(), model.getName())) {
                    textHolder.contentView.setTextColor(textColorNormal);
                } else {
                    textHolder.contentView.setTextColor(textColorGray);
                }
            } else {
                textHolder.contentView.setTextColor(textColorNormal);
            }
        }
    };

    /**
     * Rows for the market list. Page 1 results replace its contents and later pages are appended
     * in loadMarkets.
     */
    private ArrayList<MarketDynamicsModel> markets = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_more_supplier);
    }

    /**
     * Wires the header panels, the list listeners and the two popups that don't depend on measured
     * widths; the area popups wait for initPopups.
     */
    @Override
    protected void initViews() {
        super.initViews();
        hostActivity = this;

        areaText = (TextView) findViewById(R.id.tv_area);
        areaIconText = (TextView) findViewById(R.id.tv_area_icon);
        typeText = (TextView) findViewById(R.id.tv_type);
        typeIconText = (TextView) findViewById(R.id.tv_type_icon);
        sortText = (TextView) findViewById(R.id.tv_sort);
        sortIconText = (TextView) findViewById(R.id.tv_sort_icon);
        noDataText = (TextView) findViewById(R.id.tv_no_data);
        // Category popup; its list uses categoryAdapter, whose rows handle their own clicks, plus
        // the item listener from buildCategoryItemListener.
        typePopup = new BasePopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false, R.layout.widget_supplier_market_area_spinner) {
            @Override
            public void initViews(View view) {
                categoryListView = (ListView) view.findViewById(R.id.lv_content);
                categoryListView.setOnItemClickListener(buildCategoryItemListener());
                categoryListView.setAdapter(categoryAdapter);
            }
        };

        // Closing by any means, including a touch outside, resets the list state that
        // showTypePanel set.
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listView.setGo(false);
                setListDimmed(true);
            }
        });

        sortPopup = new BasePopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false, R.layout.widget_supplier_market_sort_spinner) {
            @Override
            public void initViews(View view) {
                final TextView distanceText = (TextView) view.findViewById(R.id.tv_cloesd_to_me);
                final TextView countText = (TextView) view.findViewById(R.id.tv_pro_count);

                distanceText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // requestLocation starts the load itself once a location is known, so no
                        // loadMarkets call is made here.
                        sortKey = SORT_BY_DISTANCE;
                        requestLocation();

                        sortText.setText(distanceText.getText().toString());
                        sortPopup.dismiss();
                    }
                });
                countText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sortKey = SORT_BY_NUMBER;
                        // Clearing the location keeps the count sort from sending a stale
                        // "lng"/"lat" pair; loadMarkets only adds them for the distance sort
                        // anyway.
                        currentLocation = null;
                        loadMarkets(true);

                        sortText.setText(countText.getText().toString());
                        sortPopup.dismiss();
                    }
                });
            }
        };

        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listView.setGo(false);
                setListDimmed(true);
            }
        });

        progressBar = findViewById(R.id.progressBar1);
        listView = (MoreSupplierListView) findViewById(R.id.listview);
        listView.setLoadMoreListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        typeLayout = findViewById(R.id.rl_type);
        areaLayout = findViewById(R.id.rl_area);
        sortLayout = findViewById(R.id.rl_sort);

        typeLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);

        // togglePanel casts these tags to Boolean, so they must be set before the first click;
        // false means closed.
        typeLayout.setTag(false);
        areaLayout.setTag(false);
        sortLayout.setTag(false);

        // For example a content height of 1200 px gives 800 px tall area popups.
        dropdownHeight = AppContext.getInstance().getContentHeight() * 2 / 3;

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        addMarketButton = (Button) findViewById(R.id.btn_add_market);
        // Only batch verifiers see the add-market button.
        boolean isVerifier = AppContext.getInstance().getLoginUser().isBatchVerifier();

        addMarketButton.setVisibility(isVerifier ? View.VISIBLE : View.GONE);

        listView.setAdapter(marketAdapter);

    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    /**
     * Takes a View, the signature used by a layout click attribute. It passes the current path to
     * AddNewMarketActivity as a list under "data", in province, city, district order and skipping
     * null levels; with only a province chosen the list has one entry.
     */
    public void footer(View view) {
        Intent intent = new Intent(this, AddNewMarketActivity.class);
        ArrayList<AllAddressModel> list = new ArrayList<>();
        if (selectedProvince != null) {
            list.add(selectedProvince);
        }
        if (selectedCity != null) {
            list.add(selectedCity);
        }
        if (selectedDistrict != null) {
            list.add(selectedDistrict);
        }

        intent.putExtra("data", list);
        startActivity(intent);
    }

    /**
     * Item-click listener for the category ListView. It updates selectedCategory and the label,
     * but unlike the row click handler in categoryAdapter it does not reload markets, and it
     * leaves the label unchanged when "all" is picked.
     */
    private AdapterView.OnItemClickListener buildCategoryItemListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (categories.get(position).getCode() == -1) {
                    selectedCategory = null;
                } else {
                    selectedCategory = categories.get(position);
                }

                if (selectedCategory != null) {
                    typeText.setText(selectedCategory.getName());
                }
                typePopup.dismiss();
            }
        };
    }


    /**
     * Builds the area popups on the first panel click and reuses them afterwards. Their widths
     * come from areaLayout and sortLayout at that moment, two thirds of each, and all three are
     * created in one call, which the dismiss listeners below depend on.
     */
    private void initPopups() {
        if (cityPopup == null) {
            cityPopup = new BasePopupWindow(this, 2 * sortLayout.getWidth() / 3, dropdownHeight, false, R.layout.widget_supplier_market_area_spinner) {
                @Override
                public void initViews(View view) {
                    cityListView = (ListView) view.findViewById(R.id.lv_content);
                    cityListView.setAdapter(cityAdapter);
                }
            };
            cityPopup.setOutsideTouchable(true);
            cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Province, city and district popups can be open together, so the list state
                    // is reset only after the last of the three has closed.
                    if (!cityPopup.isShowing() && !provincePopup.isShowing() && !districtPopup.isShowing()) {
                        listView.setGo(false);
                        setListDimmed(true);
                    }
                }
            });


        }
        if (provincePopup == null) {
            provincePopup = new BasePopupWindow(this, 2 * areaLayout.getWidth() / 3, dropdownHeight, false, R.layout.widget_supplier_market_area_spinner) {
                @Override
                public void initViews(View view) {
                    provinceListView = (ListView) view.findViewById(R.id.lv_content);
                    provinceListView.setAdapter(provinceAdapter);
                }
            };
            provincePopup.setOutsideTouchable(true);
            provincePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (!cityPopup.isShowing() && !provincePopup.isShowing() && !districtPopup.isShowing()) {
                        listView.setGo(false);
                        setListDimmed(true);
                    }
                }
            });
        }
        if (districtPopup == null) {
            districtPopup = new BasePopupWindow(this, 2 * sortLayout.getWidth() / 3, dropdownHeight, false, R.layout.widget_supplier_market_area_spinner) {
                @Override
                public void initViews(View view) {
                    districtListView = (ListView) view.findViewById(R.id.lv_content);
                    districtListView.setAdapter(districtAdapter);
                }
            };
            districtPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (!cityPopup.isShowing() && !provincePopup.isShowing() && !districtPopup.isShowing()) {
                        listView.setGo(false);
                        setListDimmed(true);
                    }
                }
            });
        }

    }


    /**
     * Loads colors, reads the launch extras, preselects an area path in launch mode 2, and then
     * starts the data chain through loadAddressCache.
     */
    @Override
    protected void initData() {
        loadingDialog = new LoadingDialog(this);

        textColorNormal = getResources().getColorStateList(R.color.ixnotia_black);
        textColorSelected = getResources().getColorStateList(R.color.ixnotia_red);
        textColorGray = getResources().getColorStateList(R.color.ixnotia_gray);

        // Any mode other than 2 skips the preselection; the launch mode is also checked by the
        // market row binding.
        launchMode = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (launchMode == 2) {
            long areaId = getIntent().getLongExtra(EXTRA_AREA_ID, 0);
            LogUtils.error("testuser", findAddressPath(areaId).toString());
            // The returned list can start with null when the area id is unknown, which the loop
            // below skips.
            pathAreas = findAddressPath(areaId);
            // Levels map to filter slots: 2 is province, 3 is city, 4 is district; entries of any
            // other level are ignored. Order in the list doesn't matter since each level has its
            // own field.
            for (int i = 0; i < pathAreas.size(); i++) {
                if (pathAreas.get(i) == null) {
                    continue;
                } else if (pathAreas.get(i).getLevel() == 3) {
                    selectedCity = pathAreas.get(i);
                } else if (pathAreas.get(i).getLevel() == 2) {
                    selectedProvince = pathAreas.get(i);
                } else if (pathAreas.get(i).getLevel() == 4) {
                    selectedDistrict = pathAreas.get(i);
                }
            }
            updateAreaText();
        }


        // Must come last: it starts the category request, whose success loads the first page using
        // the selection set above.
        loadAddressCache();
    }

    /**
     * Plain latitude/longitude pair. It is filled by requestLocation, possibly on a background
     * thread, and read by loadMarkets on the UI thread.
     */
    class GeoPoint {
        double latitude;
        double longitude;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }

    /**
     * Returns the starting area followed by its ancestors, nearest first. The walk stops when a
     * parent lookup returns null or when the ancestor found has parent 0, and that last ancestor
     * is not added; level 1 ancestors are skipped along the way.
     */
    private List<AllAddressModel> findAddressPath(long areaId) {
        AllAddressModel area = AddressManager.getInstance().findByCode(areaId, this);
        List<AllAddressModel> pathList = new ArrayList<>();
        // Added before the null check, so an unknown id yields a one-element list holding null
        // rather than an empty list.
        pathList.add(area);
        if (area != null) {
            // For a level 4 area whose grandparent has parent 0, the list becomes the area and its
            // parent; the grandparent ends the loop without being added.
            while ((area = AddressManager.getInstance().findByCode(area.getParent(), this)) != null && area.getParent() != 0) {
                if (area.getLevel() != 1) {
                    pathList.add(area);
                }
            }
        }
        return pathList;
    }

    /**
     * Gets a position for the distance sort and then calls loadMarkets(true). It tries the last
     * known location first and falls back to polling on a background thread.
     */
    private void requestLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(createLocationCriteria(), true);
        // With no enabled provider the location is cleared and loadMarkets is still called;
        // because sortKey is already the distance key, loadMarkets shows the "no location" toast
        // and sends nothing.
        if (provider == null) {
            currentLocation = null;
            loadMarkets(true);
            return;
        }
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            currentLocation = new GeoPoint();
            // Each axis is stored under its own name and read the same way in loadMarkets, so
            // the "lng" parameter carries the device longitude and "lat" the latitude.
            // Change both places together or neither.
            currentLocation.setLongitude(location.getLongitude());
            currentLocation.setLatitude(location.getLatitude());
            loadMarkets(true);
        } else {
            // The dialog stays up while the thread polls and is dismissed from that thread on both
            // success and give-up.
            loadingDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls once a second while count is below 30: count starts at 1, so at most
                    // 29 lookups and 29 sleeps, about 29 seconds, before giving up. An interrupted
                    // sleep does not advance count.
                    int count = 1;
                    LocationManager lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    String provider = lManager.getBestProvider(createLocationCriteria(), true);
                    while (count < 30) {
                        Location location = lManager.getLastKnownLocation(provider);
                        if (location == null) {
                            try {
                                Thread.sleep(1000);
                                count++;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        currentLocation = new GeoPoint();
                        // Same storage as the first-fix branch above, so loadMarkets
                        // reads both axes the same way whichever path found the location.
                        currentLocation.setLongitude(location.getLongitude());
                        currentLocation.setLatitude(location.getLatitude());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadMarkets(true);
                            }
                        });
                        // loadMarkets is posted to the UI thread because it touches views and the
                        // request helper; the dialog is dismissed here directly on the polling
                        // thread.
                        loadingDialog.dismiss();
                        return;
                    }
                    //超出重试次数仍未获取到位置
                    currentLocation = null;
                    loadingDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getApplicationContext(), "暂时无法获取当前位置,请稍后再试");
                        }
                    });
                }
            }).start();
        }

    }

    /**
     * Used by both provider lookups in requestLocation, so the UI-thread check and the polling
     * thread choose a provider by the same rules.
     */
    private Criteria createLocationCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 设置定位精准度
        criteria.setSpeedRequired(false); // 设置是否要求速度
        criteria.setCostAllowed(false); // 设置是否允许运营商收费
        criteria.setBearingRequired(false); // 设置是否需要方位信息
        criteria.setAltitudeRequired(false); // 设置是否需要海拔信息
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 设置对电源的需求
        return criteria;
    }

    /**
     * Adapter for the market list itself, backed by markets.
     */
    private ItemListAdapter<MarketDynamicsModel> marketAdapter = new ItemListAdapter<MarketDynamicsModel>() {

        @Override
        protected List<MarketDynamicsModel> getItems() {
            return markets;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_more_market_antu_list, null);
        }

        @Override
        protected Holder createHolder(View view) {
            MarketHolder holder = new MarketHolder();
            holder.areaView = (TextView) view.findViewById(R.id.tv_area);
            holder.supplierCountView = (TextView) view.findViewById(R.id.tv_supplier_count);
            holder.marketNameView = (TextView) view.findViewById(R.id.tv_market);

            holder.authenticateLayout = (LinearLayout) view.findViewById(R.id.ll_authenticate_point);
            holder.authenticatePointView = (TextView) view.findViewById(R.id.tv_authenticate_point);
            return holder;
        }

        @Override
        protected void bindView(View view, Holder h, MarketDynamicsModel model) {

            MarketHolder holder = (MarketHolder) h;

            holder.areaView.setText(model.getArea());
            // Appending "" turns the count into a String before it reaches setText.
            holder.supplierCountView.setText(model.getSupplierCount() + "");
            holder.marketNameView.setText(model.getMarketName());

            // The authenticate row is made visible only in launch mode 2; in other modes its
            // visibility is left as the row layout sets it.
            if (launchMode == 2) {
                holder.authenticateLayout.setVisibility(View.VISIBLE);
                holder.authenticatePointView.setText(model.getVerifierCount());
            }
        }
    };


    /**
     * Reads the raw address resource as GBK text and joins its lines with no separator; on any
     * exception it returns whatever was read before the failure, or an empty string.
     */
    private String readAddressRaw() {
        String result = "";
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.address);
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the province list from the children of defaultAreaId with a nationwide entry of code
     * -1 in front, then requests categories, which goes on to load the first market page.
     */
    private void loadAddressCache() {
        JsonPreferences.getList(this, CACHE_ADDRESS_KEY, AddressModel.class);
        ArrayList<AllAddressModel> addresses = AddressManager.getInstance().getChildren(defaultAreaId, this);
        AllAddressModel all = new AllAddressModel();
        all.setCode(-1);
        all.setName(defaultProvinceName);
        // The -1 code lets the province click handler treat this entry as "no province filter".
        addresses.add(0, all);
        provinces.addAll(addresses);
        // Called from initData only; it appends to provinces and doesn't clear it first.
        loadCategories();

    }

    //获取全部的市场
    private void loadMarkets(boolean cleanCache) {
        // Builds the query from the current page and filters and sends it through the base class
        // request; passing true restarts from page 1 so the response replaces the list.
        String url = ApiUrls.MARKET_LIST;
        HashMap<String, Object> params = new HashMap<>();
        if (cleanCache) {
            pageIndex = 1;
            hasMore = true;
        }
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        // ProvinceId has no -1 check; it relies on the province click handler having already
        // turned the nationwide entry into null.
        params.put("ProvinceId", selectedProvince == null ? "" : selectedProvince.getCode());
        // Each filter sends an empty string both for a null selection and for a -1 entry, so "all"
        // and "nothing picked" produce the same query.
        params.put("DistrictId", selectedDistrict == null ? "" : selectedDistrict.getCode() == -1 ? "" : selectedDistrict.getCode());
        params.put("CityId", selectedCity == null ? "" : (selectedCity.getCode() == -1 ? "" : selectedCity.getCode()));
        params.put("type", selectedCategory == null ? "" : selectedCategory.getCode() == -1 ? "" : selectedCategory.getCode());
        if (!TextUtils.isEmpty(sortKey)) {
            params.put("sort", sortKey);
        }
        if (TextUtils.equals(sortKey, SORT_BY_DISTANCE)) {
            // Without a location the distance sort cannot be sent: a toast is shown, all panels
            // are closed and the method returns without a request, leaving the list, loadingMore
            // and paging state as they were.
            if (currentLocation == null) {
                ToastUtils.show(getApplicationContext(), "暂时无法获取当前位置,请稍后再试");
                collapseAreaPanel();
                collapseSortPanel();
                collapseTypePanel();
                currentLocation = null;
                return;
            }
            //经度
            params.put("lng", currentLocation.getLongitude());
            //纬度
            params.put("lat", currentLocation.getLatitude());
        }
        params.put("tiket", AppContext.getInstance().getTicket());
        // The inline progress bar is only used for later pages; page 1 loads rely on the refresh
        // spinner.
        if (pageIndex > 1) {
            aQuery.progress(progressBar);
        }
        // 日志中不输出登录凭证
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("tiket");
        LogUtils.error(logParams.toString() + "/hasMore:" + hasMore);
        // Every load closes all three panels, so a pick made inside a popup also closes it.
        collapseAreaPanel();
        collapseSortPanel();
        collapseTypePanel();
        request(new AQUtil.RequestModel(url, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                try {
                    pagingInfo = response.getPagingInfo();
                    List<MarketDynamicsModel> list = response.getResultList("spList", MarketDynamicsModel.class);
                    // Page 1 means a fresh query: old rows are cleared and the list is scrolled to
                    // the top before the new rows are added.
                    if (pageIndex == 1) {
                        markets.clear();
                        listView.setSelection(0);
                    }
                    markets.addAll(list);
                    marketAdapter.notifyDataSetChanged();
                    if (pagingInfo != null) {
                        // The next page number comes from the server's own page index. For
                        // example, with page 1 of 3 returned, pageIndex becomes 2; once pageIndex
                        // reaches the total page count, hasMore turns false. With no paging info,
                        // both values are left as they were.
                        if (pageIndex < pagingInfo.getTotalPage()) {
                            pageIndex = pagingInfo.getPageIndex() + 1;
                        } else {
                            hasMore = false;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    refreshLayout.setRefreshing(false);
                    loadingMore = false;
                    // The finally block runs even when parsing throws, so the spinner stops,
                    // loadingMore is released and the empty view matches what markets now holds.
                    if (markets == null || markets.isEmpty()) {
                        refreshLayout.setVisibility(View.INVISIBLE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Only the loading flags are reset on error; the rows from the previous successful
                // load stay on screen.
                refreshLayout.setRefreshing(false);
                loadingMore = false;
            }
        });
    }


    /**
     * Fetches first-step categories, shows the refresh spinner, and on success chains into
     * loadMarkets(true); used at startup and by pull-to-refresh.
     */
    private void loadCategories() {
        showRefreshing();
        HashMap<String, Object> params = new HashMap<>();
        params.put("Step", 1);
        params.put("tiket", AppContext.getInstance().getTicket());
        AQUtil.RequestModel request = new AQUtil.RequestModel(ApiUrls.CATEGORY_LIST, params);
        AQUtil.requestList(aQuery, request, CategoryModel.class, new AQUtil.ListCallback<CategoryModel>() {
            @Override
            public void onSuccess(List<CategoryModel> list, PagingInfo paging) {
                // The list is replaced, not merged, so a refresh never repeats the "all" row that
                // addAllCategoryItem puts in front.
                categories = list;
                addAllCategoryItem();
                categoryAdapter.notifyDataSetChanged();
                // The first market load waits for the categories. If this request fails, no market
                // request is made and only the loading flags are reset.
                loadMarkets(true);
            }

            @Override
            public void onError(int errorCode, String message) {
                refreshLayout.setRefreshing(false);
                loadingMore = false;
            }
        });

    }


    /**
     * Moves the spinner 24 dp down so it is visible when refreshing starts from code rather than
     * from a swipe.
     */
    private void showRefreshing() {
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_area:
                togglePanel(1, view);
                break;
            case R.id.rl_type:
                togglePanel(2, view);
                break;
            case R.id.rl_sort:
                togglePanel(3, view);
                break;
            default:
                break;
        }
    }


    /**
     * Type 1 is area, 2 is category, 3 is sort. Opening a panel closes the other two first, and
     * clicking an open panel's header closes it; initPopups runs first so the area popups exist.
     */
    private void togglePanel(int type, View widget) {
        initPopups();
        switch (type) {
            case 1:
                // The tag holds the panel's open state set by the show and collapse methods below.
                if (!(Boolean) areaLayout.getTag()) {
                    collapseTypePanel();
                    collapseSortPanel();
                    showAreaPanel(widget);
                } else {
                    collapseAreaPanel();
                }
                break;
            case 2:
                if (!(Boolean) typeLayout.getTag()) {
                    collapseAreaPanel();
                    collapseSortPanel();
                    showTypePanel(widget);
                } else {
                    collapseTypePanel();
                }
                break;
            case 3:
                if (!(Boolean) sortLayout.getTag()) {
                    collapseAreaPanel();
                    collapseTypePanel();
                    showSortPanel(widget);
                } else {
                    collapseSortPanel();
                }
                break;
        }
    }


    /**
     * Highlights the header, opens the province popup under it and marks the panel open in the
     * tag; the matching collapse method reverses every step.
     */
    private void showAreaPanel(View triggerView) {
        areaText.setTextColor(textColorSelected);
        areaIconText.setTextColor(textColorSelected);
        areaIconText.setText("▼");
        provincePopup.showAsDropDown(triggerView);
        listView.setGo(true);
        setListDimmed(false);
        areaLayout.setTag(true);
    }

    private void showSortPanel(View triggerView) {
        sortText.setTextColor(textColorSelected);
        sortIconText.setTextColor(textColorSelected);
        sortIconText.setText("▼");
        sortPopup.showAsDropDown(triggerView);
        listView.setGo(true);
        setListDimmed(false);
        sortLayout.setTag(true);
    }

    private void showTypePanel(View triggerView) {
        typeText.setTextColor(textColorSelected);
        typeIconText.setTextColor(textColorSelected);
        typeIconText.setText("▼");
        typePopup.showAsDropDown(triggerView);
        listView.setGo(true);
        setListDimmed(false);
        typeLayout.setTag(true);
    }

    /**
     * The sort and type collapse methods dismiss unconditionally because their popups are built in
     * initViews, unlike the area popups.
     */
    private void collapseSortPanel() {
        sortText.setTextColor(textColorNormal);
        sortIconText.setTextColor(textColorNormal);
        sortIconText.setText("▲");
        sortPopup.dismiss();
        listView.setGo(false);
        setListDimmed(true);
        sortLayout.setTag(false);
    }

    private void collapseTypePanel() {
        typeText.setTextColor(textColorNormal);
        typeIconText.setTextColor(textColorNormal);
        typeIconText.setText("▲");
        typePopup.dismiss();
        listView.setGo(false);
        setListDimmed(true);
        typeLayout.setTag(false);
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {

    }


    /**
     * Paging is checked only when the scroll state changes, using the positions stored by
     * onScroll, so a load starts when scrolling stops at the bottom.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        this.scrollState = scrollState;

        loadNextPageIfNeeded();

    }


    /**
     * Loads the next page when the last item is on screen, the list is idle, nothing is loading
     * and pages remain; for example first 3 and visible 7 with 10 items gives 10 >= 10 and
     * triggers.
     */
    private void loadNextPageIfNeeded() {
        if (firstVisibleItem + visibleItemCount >= totalItemCount
                && visibleItemCount > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loadingMore && hasMore) {
            loadMarkets(false);
            // Set after the call because the request is asynchronous; the callbacks in loadMarkets
            // clear it again. If the distance-sort check in loadMarkets returns early, no callback
            // runs and the flag stays true.
            loadingMore = true;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * Ignored while a load is in progress. Otherwise paging restarts and categories are fetched
     * again before markets, with loadingMore held until the chain reports back.
     */
    @Override
    public void onRefresh() {
        if (loadingMore) {
            return;
        }
        pageIndex = 1;
        hasMore = true;
        loadingMore = true;
        loadCategories();
    }

    /**
     * The list's load-more callback only closes panels; the next page itself is requested from the
     * scroll listener.
     */
    @Override
    public void onLoadMore() {
        collapseAreaPanel();
        collapseSortPanel();
        collapseTypePanel();
    }

    /**
     * Safe to call before initPopups has run, since each area popup is null-checked; it resets the
     * picked-item colors and marks the area panel closed.
     */
    private void collapseAreaPanel() {
        if (selectedProvinceView != null) {
            selectedProvinceView.setTextColor(textColorNormal);
        }
        if (selectedCityView != null) {
            selectedCityView.setTextColor(textColorNormal);
        }
        if (selectedDistrictView != null) {
            selectedDistrictView.setTextColor(textColorNormal);
        }
        if (provincePopup != null) {
            provincePopup.dismiss();
        }
        if (cityPopup != null) {
            cityPopup.dismiss();
        }
        if (districtPopup != null) {
            districtPopup.dismiss();
        }
        areaText.setTextColor(textColorNormal);
        areaIconText.setTextColor(textColorNormal);
        areaIconText.setText("▲");
        areaLayout.setTag(false);
    }


    /**
     * Passing true restores the plain white background; false applies bg_black_tr while a popup is
     * open.
     */
    private void setListDimmed(boolean dimmed) {
        if (dimmed) {
            listView.setBackgroundColor(0xFFFFFFFF);
        } else {
            listView.setBackgroundResource(R.drawable.bg_black_tr);
        }
    }

    /**
     * Puts an "all" row with code -1 at the head of cities, first checking for an existing -1
     * entry so a list that already has one does not get a second.
     */
    private void addAllCityItem(AllAddressModel province) {
        boolean containAllItem = false;
        for (AllAddressModel city : cities) {
            if (city.getCode() == -1) {
                containAllItem = true;
            }
        }
        if (!containAllItem) {
            AllAddressModel all = new AllAddressModel();
            all.setName(allLabel);
            all.setCode(-1);
            cities.add(0, all);
        }
    }

    /**
     * Inserts unconditionally; it is called once for each list freshly returned by the category
     * request.
     */
    private void addAllCategoryItem() {
        CategoryModel all = new CategoryModel();
        all.setCode(-1);
        all.setName("全部");
        categories.add(0, all);
    }

    /**
     * Same rule as addAllCityItem, applied to districts.
     */
    private void addAllDistrictItem(AllAddressModel city) {
        boolean containAllItem = false;
        for (AllAddressModel district : districts) {
            if (district.getCode() == -1) {
                containAllItem = true;
            }
        }
        if (!containAllItem) {
            AllAddressModel all = new AllAddressModel();
            all.setCode(-1);
            all.setName(allLabel);
            districts.add(0, all);
        }
    }

    /**
     * Shows the most specific real choice: a district wins over a city, and a city over a
     * province. For example, province A with city B and no district shows B, and with nothing
     * chosen shows the "all" label.
     */
    private void updateAreaText() {
        areaLabelBuilder = new StringBuilder("");
        if (selectedProvince != null) {
            areaLabelBuilder.append(selectedProvince.getName());
            if (selectedProvince.getCode() != -1) {
            }
        }
        // A -1 city or district is skipped, so the label falls back to the next level up.
        if (selectedCity != null && selectedCity.getCode() != -1) {
            areaLabelBuilder.delete(0, areaLabelBuilder.length());
            areaLabelBuilder.append(selectedCity.getName());
        }
        if (selectedDistrict != null && selectedDistrict.getCode() != -1) {
            areaLabelBuilder.delete(0, areaLabelBuilder.length());
            areaLabelBuilder.append(selectedDistrict.getName());
        }
        areaText.setText(TextUtils.isEmpty(areaLabelBuilder) ? "全部" : areaLabelBuilder.toString());
    }

    /**
     * Opens the detail screen for the tapped row, passing its market id as a string extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        MoreSupplierMarketModel market = markets.get(position);
        Intent intent = new Intent();
        intent.putExtra("market_id", "" + market.getMarketId());
        intent.setClass(this, MoreSuppliersDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Back with one or more popups open closes all panels and consumes the key; otherwise it goes
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ((provincePopup != null && provincePopup.isShowing()) || (cityPopup != null && cityPopup.isShowing())
                    || (districtPopup != null && districtPopup.isShowing()) || (typePopup != null && typePopup.isShowing())
                    || (sortPopup != null && sortPopup.isShowing())) {
                collapseAreaPanel();
                collapseSortPanel();
                collapseTypePanel();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Views of one market row, found once in createHolder so bindView only sets values.
     */
    class MarketHolder extends ItemListAdapter.Holder {

        TextView areaView;
        TextView supplierCountView;
        TextView marketNameView;
        TextView authenticatePointView;
        LinearLayout authenticateLayout;

    }

    /**
     * Single text view used by the four picker adapters; its tag carries the row's model for the
     * click handlers.
     */
    class TextHolder extends ItemListAdapter.Holder {
        TextView contentView;
    }
}
