/*
 * Shows a paged, pull-to-refresh list of goods for one class ID, read from the fragment arguments,
 * and lets the user change the sort order and sale type through two drop-down popups. Every
 * request goes through loadGoods, which guards with the loading flag, sends the current pageIndex,
 * sortField and saleType, and on success appends to goodsList. The adapter renders goodsList
 * directly. Paging fields advance from the server's PagingInfo. Scrolling to the bottom asks for
 * the next page; swiping down, choosing a popup option or the first initData call starts again
 * from page 1. Header views keep their popup's open state as a Boolean view tag, which
 * resetSortFilters clears before each request.
 */
package com.ixnotia.mobile.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.OnItemClickListener;
import com.ixnotia.mobile.adapter.SpacingItemDecoration;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.CloudGoods;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.recyclerView.EdgeListener;
import com.ixnotia.mobile.recyclerView.LoadMoreLinearLayoutManager;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.window.BasePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudGoodsFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Argument key whose value is a JSON string; initData reads its brandOrClassID field as the
     * class ID to load.
     */
    public static final String ARG_CLASS = "class";
    private RecyclerView recyclerView;

    private View progressBar;

    private LinearLayoutManager layoutManager;

    private SwipeRefreshLayout refreshLayout;

    private BasePopupWindow commonSortPopup;

    private BasePopupWindow saleCategoryPopup;

    private TextView saleCategoryView;

    private TextView commonSortView;

    private LoadingDialog loadingDialog;

    private AQuery aQuery;

    private PagingInfo pagingInfo;

    private BitmapDrawable placeholderDrawable;

    /**
     * Pixel size passed to AQuery as the target width for goods and badge images; read from
     * R.dimen.goods_size in initFindView.
     */
    private int imageSize = 0;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_cloud_goods, container, false);
    }

    @Override
    protected void initFindView(View rootView) {
        super.initFindView(rootView);

        // The AQuery instance is created before initPopupWindows, because the popups' initViews
        // use it to colour their rows.
        aQuery = new AQuery(getActivity());

        initPopupWindows();

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage("正在加载数据...");
        imageSize = getResources().getDimensionPixelSize(R.dimen.goods_size);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);

        progressBar = rootView.findViewById(R.id.progressBar1);

        LoadMoreLinearLayoutManager loadMoreLayoutManager = new LoadMoreLinearLayoutManager(getActivity());
        // The edge listener drives infinite scroll: at the bottom it asks for the next page only
        // when no request is running and the last response did not set hasMore to false.
        loadMoreLayoutManager.attachEdgeListener(recyclerView, new EdgeListener() {
            @Override
            public void onReachTop(RecyclerView view) {
                LogUtils.debug("onTopWhenScrollIdle/190", "onTopWhenScrollIdle...");
            }

            @Override
            public void onReachBottom(RecyclerView view) {
                LogUtils.debug("onBottomWhenScrollIdle/196", "onBottomWhenScrollIdle...");
                //load more
                if (!loading && hasMore) {
                    loadGoods(classId, false);
                    loading = true;
                }
            }
        });
        loadMoreLayoutManager.setPreloadThreshold(1);

        layoutManager = new LinearLayoutManager(getActivity());

        refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_container);

        // Tapping or touching empty fragment space closes an open sort popup; the touch listener
        // returns true so that touch goes no further.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonSortPopup.isShowing()) {
                    commonSortPopup.dismiss();
                }
            }
        });

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (commonSortPopup.isShowing()) {
                    commonSortPopup.dismiss();
                    return true;
                }
                return false;
            }
        });

        refreshLayout.setOnRefreshListener(this);

        saleCategoryView = (TextView) rootView
                .findViewById(R.id.tv_sort_sale_category);

        commonSortView = (TextView) rootView.findViewById(R.id.tv_common_sort);

        saleCategoryView.setOnClickListener(this);
        commonSortView.setOnClickListener(this);
        // Each header's tag holds whether its popup is open; onClick and resetSortFilters cast it
        // to boolean, so it must be set before any click.
        saleCategoryView.setTag(false);
        commonSortView.setTag(false);

        recyclerView.setLayoutManager(loadMoreLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        SpacingItemDecoration decoration = new SpacingItemDecoration(getActivity(), getResources().getDimensionPixelSize(R.dimen.padding_medium));
        recyclerView.addItemDecoration(decoration);
        // The adapter is a field initialised at construction, so it already exists here and reads
        // goodsList, which loadGoods fills.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both popups use the same three-row layout; each row's click sets the header label to its
     * "_arrows" string, stores a sort or sale-type value and reloads from page 1.
     */
    private void initPopupWindows() {
        commonSortPopup = new BasePopupWindow(getActivity(),
                R.layout.item_manage_product_title_spinner) {
            @Override
            public void initViews(View contentView) {
                TextView sale = (TextView) contentView.findViewById(R.id.tv_first);
                TextView price = (TextView) contentView.findViewById(R.id.tv_second);
                TextView all = (TextView) contentView.findViewById(R.id.tv_third);

                sale.setText(R.string.title_sort_price_low_high);
                price.setText(R.string.title_sort_post_time);
                all.setText(R.string.title_sort_added_pro_count);

                aQuery.id(sale).textColor(getResources().getColor(R.color.goods_text_color));
                aQuery.id(price).textColor(getResources().getColor(R.color.goods_text_color));
                aQuery.id(all).textColor(getResources().getColor(R.color.goods_text_color));

                sale.setOnClickListener(createSortPriceListener(R.string.title_sort_price_low_high_arrows));
                price.setOnClickListener(createSortTimeListener(R.string.title_sort_post_time_arrows));
                all.setOnClickListener(createSortCountListener(R.string.title_sort_added_pro_count_arrows));
            }

        };

        saleCategoryPopup = new BasePopupWindow(getActivity(),
                R.layout.item_manage_product_title_spinner) {

            @Override
            public void initViews(View contentView) {
                TextView sale = (TextView) contentView.findViewById(R.id.tv_first);
                TextView price = (TextView) contentView.findViewById(R.id.tv_second);
                TextView all = (TextView) contentView.findViewById(R.id.tv_third);

                sale.setText(R.string.title_support_wholesale);
                price.setText(R.string.title_support_book);
                all.setText(R.string.title_only_retail);

                aQuery.id(sale).textColor(getResources().getColor(R.color.goods_text_color));
                aQuery.id(price).textColor(getResources().getColor(R.color.goods_text_color));
                aQuery.id(all).textColor(getResources().getColor(R.color.goods_text_color));

                sale.setOnClickListener(createPiTypeListener(R.string.title_support_wholesale_arrows));
                price.setOnClickListener(createYuTypeListener(R.string.title_support_book_arrows));
                all.setOnClickListener(createLingTypeListener(R.string.title_only_retail_arrows));

            }
        };
    }

    /**
     * Each sort listener sets the header label, stores the sort key sent as "where" and reloads
     * from page 1; loadGoods then closes the popup and resets the header colour and tag.
     */
    protected View.OnClickListener createSortCountListener(final int resId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonSortView.setText(resId);
                sortField = "count";
                loadGoods(classId, true);
            }
        };
    }

    protected View.OnClickListener createSortTimeListener(final int resId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonSortView.setText(resId);
                sortField = "time";
                loadGoods(classId, true);
            }
        };
    }

    protected View.OnClickListener createSortPriceListener(final int resId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonSortView.setText(resId);
                sortField = "price";
                loadGoods(classId, true);
            }
        };
    }

    /**
     * The sale-type listeners also reset the header colour and tag themselves, before loadGoods
     * runs resetSortFilters again; the stored value is sent as "wheretype".
     */
    private View.OnClickListener createPiTypeListener(final int resId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aQuery.id(saleCategoryView).textColor(getResources().getColor(R.color.goods_text_color));
                saleCategoryView.setTag(false);
                saleCategoryView.setText(resId);
                saleType = "pi";
                loadGoods(classId, true);
            }
        };
    }

    private View.OnClickListener createLingTypeListener(final int resId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aQuery.id(saleCategoryView).textColor(getResources().getColor(R.color.goods_text_color));
                saleCategoryView.setTag(false);
                saleCategoryView.setText(resId);
                saleType = "ling";
                loadGoods(classId, true);
            }
        };
    }

    private View.OnClickListener createYuTypeListener(final int resId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aQuery.id(saleCategoryView).textColor(getResources().getColor(R.color.goods_text_color));
                saleCategoryView.setTag(false);
                saleCategoryView.setText(resId);
                saleType = "yu";
                loadGoods(classId, true);
            }
        };
    }

    @Override
    protected void initData() {
        super.initData();
        placeholderDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);

        // Without arguments, or when the JSON does not parse to an object, classId stays 0 and no
        // first load starts here.
        if (getArguments() != null) {
            String classJSON = getArguments().getString(ARG_CLASS);
            JSONObject object = JSON.parseObject(classJSON);
            if (object != null) {
                classId = object.getIntValue("brandOrClassID");
                loadGoods(classId, true);
            }
        }

    }

    /**
     * Setting the progress offset, ending 24dp down, lets the spinner appear for a load started in
     * code, not only for a pull gesture.
     */
    private void showRefreshing() {
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        refreshLayout.setRefreshing(true);
    }

    /**
     * Class ID sent as "classid" on every request; set once in initData.
     */
    private int classId;

    private String sortField = "";

    private String saleType = ""; //pi,yu,ling

    /**
     * True while a request is in flight; loadGoods ignores new calls until the callback clears it,
     * so page requests never overlap.
     */
    private boolean loading;

    /**
     * Next page to request, counted from 1; the callback moves it forward from the server's page
     * index.
     */
    private int pageIndex = 1;

    private int pageSize = 10;

    /**
     * Cleared when the server reports the last page, which stops the bottom-edge listener from
     * loading more.
     */
    private boolean hasMore = true;


    private List<CloudGoods> goodsList = new ArrayList<CloudGoods>();

    /**
     * With refresh true, paging returns to page 1 and the callback clears goodsList before adding
     * results; otherwise the next page is appended. The call does nothing while another request is
     * running, so a refresh asked for then is dropped.
     */
    private void loadGoods(int classId, boolean refresh) {

        if (!loading) {
            // initialize
            if (refresh) {
                this.pageIndex = 1;
                this.hasMore = true;
            }

            loading = true;

            // Any open popup is closed and both headers go back to normal colour before the
            // request is sent.
            resetSortFilters();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tiket", AppContext.getInstance().getTicket());
            params.put("classid", classId);
            params.put("where", this.sortField);
            params.put("pageindex", this.pageIndex);
            params.put("pagesize", pageSize);
            params.put("wheretype", this.saleType);
            // the session ticket is kept out of the log
            Map<String, Object> logParams = new HashMap<String, Object>(params);
            logParams.remove("tiket");
            LogUtils.error(logParams.toString());
            // Page 1 shows the swipe spinner; later pages show progressBar through AQuery, which
            // handles it for the next ajax call.
            if (this.pageIndex <= 1) {
                showRefreshing();
            } else {
                aQuery.progress(progressBar);
            }
            // The callback always refreshes the adapter, clears loading and stops the spinner,
            // even on failure, so a failed request does not block later loads.
            aQuery.ajax(ApiUrls.CLOUD_GOODS_LIST, params, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String json, AjaxStatus status) {
                    CallResponse response = ResponseHandler.parseResponse(url, json, status);
                    // Only a status of 1 changes the data; any other response leaves goodsList as
                    // it was.
                    if (response != null && response.getStatus() == 1) {
                        pagingInfo = response.getPagingInfo();

                        // Clearing on page 1 inside the callback keeps the old rows visible until
                        // the new page arrives.
                        if (CloudGoodsFragment.this.pageIndex == 1) {
                            goodsList.clear();
                        }

                        List<CloudGoods> list = response.getResultList("proList", CloudGoods.class);
                        //set list
                        if (list != null) {
                            goodsList.addAll(list);
                            if (pagingInfo != null) {
                                // Example: with totalPage 3, requests go to pages 1, 2 and 3;
                                // after page 3, 3 < 3 fails and hasMore becomes false. If the list
                                // is null the page does not advance.
                                if (pageIndex < pagingInfo.getTotalPage()) {
                                    pageIndex = pagingInfo.getPageIndex() + 1;
                                } else {
                                    hasMore = false;
                                }
                            }
                        }

                    }
                    adapter.notifyDataSetChanged();
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Handles header taps plus the tv_first to tv_third ids, which set the sort key and reload
     * from page 1.
     */
    @Override
    public void onClick(View v) {
        int selColor;
        boolean isShown;
        switch (v.getId()) {
            case R.id.tv_first:
                sortField = "price";
                loadGoods(classId, true);
                break;
            case R.id.tv_second:
                sortField = "time";
                loadGoods(classId, true);
                break;
            case R.id.tv_third:
                sortField = "count";
                loadGoods(classId, true);
                break;
            // Tapping the sort header clears sortField, then toggles its popup, flips the colour
            // to red when opening and switches the label and tag.
            case R.id.tv_common_sort:
                sortField = "";
                // The tag is the open state before this tap: false opens the popup below the
                // header, shifted 20px right; true closes it.
                isShown = (boolean) commonSortView.getTag();
                if (!isShown) {
                    commonSortPopup.showAsDropDown(v, 20, 0);
                } else {
                    commonSortPopup.dismiss();
                }

                selColor = isShown ? R.color.goods_text_color
                        : R.color.ixnotia_red;
                aQuery.id(commonSortView).textColor(getResources().getColor(selColor));

                aQuery.id(commonSortView).text(isShown ? R.string.txt_unsort_common
                        : R.string.txt_sort_common);
                commonSortView.setTag(!isShown);

                break;
            // Same toggle for the sale-type header, clearing saleType first so the next request
            // sends an empty "wheretype" unless a row is chosen.
            case R.id.tv_sort_sale_category:
                saleType = "";
                isShown = (boolean) saleCategoryView.getTag();
                if (!isShown) {
                    saleCategoryPopup.showAsDropDown(v, 20, 0);
                } else {
                    saleCategoryPopup.dismiss();
                }

                selColor = isShown ? R.color.goods_text_color
                        : R.color.ixnotia_red;
                aQuery.id(saleCategoryView).textColor(getResources().getColor(selColor));

                aQuery.id(saleCategoryView)
                        .text(isShown ? R.string.txt_unsale_category
                                : R.string.txt_sale_category);
                saleCategoryView.setTag(!isShown);
                break;
            default:
                break;
        }
    }

    /**
     * Pull-to-refresh entry point; when a request is already running loadGoods ignores the call,
     * and the spinner is stopped by that request's callback.
     */
    @Override
    public void onRefresh() {
        if (!loading) {
            pageIndex = 1;
            hasMore = true;
        }
        loadGoods(classId, true);
    }

    /**
     * Dismisses both popups and, for each header whose tag says open, resets the colour and sets
     * the tag to false; the header text is left unchanged.
     */
    private void resetSortFilters() {
        commonSortPopup.dismiss();
        boolean isShown = (boolean) commonSortView.getTag();
        if (isShown) {
            aQuery.id(commonSortView).textColor(getResources().getColor(R.color.goods_text_color));
            commonSortView.setTag(!isShown);
        }

        saleCategoryPopup.dismiss();
        isShown = (boolean) saleCategoryView.getTag();
        if (isShown) {
            aQuery.id(saleCategoryView).textColor(getResources().getColor(R.color.goods_text_color));
            saleCategoryView.setTag(!isShown);
        }
    }

    /**
     * Rows read goodsList by position, so the list must change only together with a
     * notifyDataSetChanged call, as loadGoods does.
     */
    private RecyclerView.Adapter<GoodsViewHolder> adapter = new RecyclerView.Adapter<GoodsViewHolder>() {
        @Override
        public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_cloud_goods, parent, false);
            GoodsViewHolder holder = new GoodsViewHolder(itemView);
            holder.itemClickListener = new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int viewType, int position) {
                    // While a popup is open, a row tap only closes the popups and does not open
                    // the detail screen.
                    if (commonSortPopup.isShowing() || saleCategoryPopup.isShowing()) {
                        resetSortFilters();
                    } else {
                        CloudGoods goods = goodsList.get(position);
                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                        intent.putExtra("title", goods.getTitle());
                        intent.putExtra("extra_proid", goods.getProductId());
                        intent.putExtra("extra_pro_weino", goods.getWeiNo());
                        startActivity(intent);
                    }
                }
            };
            return holder;
        }

        @Override
        public void onBindViewHolder(final GoodsViewHolder holder, int position) {

            CloudGoods goods = goodsList.get(position);
            // Points AQuery at this recycled row so the images below are bound to the row's
            // current item.
            aQuery.recycle(holder.itemView);
            aQuery.id(holder.imageView).image(goods.getImage(), true, true, imageSize, R.drawable.ic_product);
            // The provider-type badge is shown only once its bitmap loads; a failed load or an
            // empty URL leaves it invisible and keeps its space.
            if (!TextUtils.isEmpty(goods.getSupTypeImg())) {
                aQuery.id(holder.providerTypeView).image(goods.getSupTypeImg(), true, true, 0, R.drawable.ic_product, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        if (bm != null) {
                            iv.setVisibility(View.VISIBLE);
                            iv.setImageBitmap(bm);
                        } else {
                            iv.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            } else {
                holder.providerTypeView.setImageDrawable(null);
                aQuery.id(holder.providerTypeView).invisible();
            }
            aQuery.id(holder.titleView).text((goods.getTitle() + ""));
            aQuery.id(holder.subTitleView).text(goods.getSupWeiName());

            // Equal start and end prices show one price; otherwise a "start–end" range, e.g. 10
            // and 25 give the range format.
            if (goods.getStartPrice() == goods.getEndPrice()) {
                aQuery.id(holder.priceView).text(getString(R.string.txt_price_fmt, goods.getStartPrice()));
            } else {
                aQuery.id(holder.priceView).text(getString(R.string.txt_price_rang_fmt, goods.getStartPrice(), goods.getEndPrice()));
            }

            // The normal badge is always hidden; the batch and book badges show only when isPi or
            // isYu is non-zero, and load piUrl or yuUrl.
            aQuery.id(holder.normalTypeView).gone();
            if (goods.isPi != 0) {
                aQuery.id(holder.batchTypeView).visible();
                aQuery.id(holder.batchTypeView).image(goods.piUrl, true, true, imageSize, R.drawable.ic_product);
            } else {
                aQuery.id(holder.batchTypeView).gone();
            }

            if (goods.isYu != 0) {
                aQuery.id(holder.bookTypeView).visible();
                aQuery.id(holder.bookTypeView).image(goods.yuUrl, true, true, imageSize, R.drawable.ic_product);
            } else {
                aQuery.id(holder.bookTypeView).gone();
            }

        }

        @Override
        public int getItemCount() {
            return goodsList.size();
        }
    };

    /**
     * Holds one row's views; the whole row is clickable and passes the tap to itemClickListener,
     * which onCreateViewHolder sets.
     */
    public static class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public OnItemClickListener itemClickListener;

        public ViewGroup imageContainer;
        public ImageView imageView;
        public ImageView normalTypeView;
        public ImageView batchTypeView;
        public ImageView bookTypeView;
        public ImageView providerTypeView;
        public TextView titleView;
        public TextView subTitleView;
        public TextView priceView;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subTitleView = (TextView) itemView.findViewById(R.id.sub_title);
            priceView = (TextView) itemView.findViewById(R.id.price);
            normalTypeView = (ImageView) itemView.findViewById(R.id.type_normal);
            batchTypeView = (ImageView) itemView.findViewById(R.id.type_batch);
            bookTypeView = (ImageView) itemView.findViewById(R.id.type_book);
            providerTypeView = (ImageView) itemView.findViewById(R.id.provider_type);
            imageContainer = (ViewGroup) itemView.findViewById(R.id.ll_imgs);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The position comes from getPosition at click time and indexes goodsList in the
                // adapter's listener.
                itemClickListener.onItemClick(v, getItemViewType(), getPosition());
            }
        }
    }
}
