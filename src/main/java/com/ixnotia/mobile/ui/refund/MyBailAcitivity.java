/*
 * Lists the user's deposit entries and sends a tap on each one to the screen for its type and
 * state. requestMargins loads the whole list into margins, the anonymous adapter reads that field
 * through getItems, and the isLoading flag stops a second request while one is pending. The list
 * is reloaded on pull-to-refresh, on reaching the end of the list while idle, and on the
 * ACTION_REFRESH_STATE broadcast that ExamineCashFundStateActivity sends after a cancel. Rows are
 * inflated with the inflater stored in createContentView. The adapter is built with the activity
 * and attached in initViews.
 */
package com.ixnotia.mobile.ui.refund;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.ApplyStatus;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.MarginModel;
import com.ixnotia.mobile.ui.flow.VerifierApplicationSubmitSuccessActivity;
import com.ixnotia.mobile.ui.flow.WholeSalePayActivity;
import com.ixnotia.mobile.ui.flow.factory.FactoryApplySuccessActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBailAcitivity extends BaseAQActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Registered in initData3; other screens broadcast it to make this list reload.
     */
    public static final String ACTION_REFRESH_STATE = "bail_refresh_state";
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    /**
     * Replaced as a whole on each successful load, never appended to. The adapter reads the field
     * again through getItems, so a new list shows once notifyDataSetChanged runs.
     */
    private List<MarginModel> margins = new ArrayList<>();
    /**
     * Set true when requestMargins starts a request and cleared by both of its callbacks;
     * onRefresh clears it first so that a pull always issues one.
     */
    private boolean isLoading;
    private LayoutInflater layoutInflater;
    /**
     * These four scroll values are cached by onScroll and onScrollStateChanged and combined only
     * in loadMoreIfAtBottom.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private int scrollState;
    private LoadingDialog loadingDialog;

    @Override
    protected void initData3() {
        super.initData3();
        // Runs before loadingDialog is assigned, so getProgressView returns null if the base class
        // asks for it during this first request.
        requestMargins();
        loadingDialog = new LoadingDialog(this);
        registerAction(ACTION_REFRESH_STATE);
    }

    public void requestMargins() {
        // While a load is pending the call does nothing; for example, a broadcast that arrives
        // during a pull refresh is dropped.
        if (!isLoading) {
            isLoading = true;
            Map<String, Object> params = new HashMap<>();
            params.put("tiket", AppContext.getInstance().getTicket());
            AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.GET_MARGIN_LIST, params);
            request(requestInfo, new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse response) {
                    // The new list is swapped in before notifying the adapter. Both callbacks stop
                    // the refresh spinner so it does not keep turning after an error.
                    margins = response.getResultList(MarginModel.class);
                    adapter.notifyDataSetChanged();
                    isLoading = false;
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    isLoading = false;
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue);
        // The spinner starts at the top edge and ends 8dp down, converted to pixels for the screen
        // density.
        refreshLayout.setProgressViewOffset(false, 0, DensityUtils.dpToPx(this, 8.0F));
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter field is set at construction, so it is already non-null here.
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes margins directly, because the list adds no header rows.
                final MarginModel model = margins.get(position);

                // Only entries with isAble 1 respond, and the target depends on type (1, 2 or 4)
                // and then state. State 2 opens CashFundActivity with the type and amount. States
                // 3 and 4 open ExamineCashFundStateActivity with the type, so type 2 in state 3
                // arrives there with EXTRA_TYPE 2. State 1 differs by type.
                if (model.isAble == 1) {
                    final Intent intent = new Intent();
                    if (model.type == 1) {
                        if (model.state == 1) {
                            intent.setClass(MyBailAcitivity.this, FactoryApplySuccessActivity.class);
                            startActivity(intent);
                        } else if (model.state == 2) {
                            intent.setClass(MyBailAcitivity.this, CashFundActivity.class);
                            // "extra_type" is the same key string as
                            // ExamineCashFundStateActivity.EXTRA_TYPE.
                            intent.putExtra("extra_type", model.type);
                            intent.putExtra("extra_money", model.amount);
                            startActivity(intent);
                        } else if (model.state == 3) {
                            intent.setClass(MyBailAcitivity.this, ExamineCashFundStateActivity.class);
                            intent.putExtra(ExamineCashFundStateActivity.EXTRA_TYPE, model.type);
                            startActivity(intent);
                        } else if (model.state == 4) {
                            intent.setClass(MyBailAcitivity.this, ExamineCashFundStateActivity.class);
                            intent.putExtra(ExamineCashFundStateActivity.EXTRA_TYPE, model.type);
                            startActivity(intent);
                        }
                    } else if (model.type == 2) {
                        if (model.state == 1) {
                            intent.setClass(MyBailAcitivity.this, WholeSalePayActivity.class);
                            startActivity(intent);
                        } else if (model.state == 2) {
                            intent.setClass(MyBailAcitivity.this, CashFundActivity.class);
                            intent.putExtra("extra_type", model.type);
                            intent.putExtra("extra_money", model.amount);
                            startActivity(intent);
                        } else if (model.state == 3) {
                            intent.setClass(MyBailAcitivity.this, ExamineCashFundStateActivity.class);
                            intent.putExtra(ExamineCashFundStateActivity.EXTRA_TYPE, model.type);
                            startActivity(intent);
                        } else if (model.state == 4) {
                            intent.setClass(MyBailAcitivity.this, ExamineCashFundStateActivity.class);
                            intent.putExtra(ExamineCashFundStateActivity.EXTRA_TYPE, model.type);
                            startActivity(intent);
                        }
                    } else if (model.type == 4) {
                        if (model.state == 1) {
                            // Type 4 in state 1 fetches the application status first, like the
                            // type 4 path in ExamineCashFundStateActivity, but starts the success
                            // screen without its extraType extra.
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("tiket", AppContext.getInstance().getTicket());
                            AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.GET_APPLY_STATUS,
                                    params);
                            request(requestInfo, new AQUtil.ResponseCallback() {
                                @Override
                                public void onSuccess(CallResponse response) {
                                    ApplyStatus applyStatus = JSON.parseObject(response.getResult(), ApplyStatus.class);
                                    intent.setClass(MyBailAcitivity.this, VerifierApplicationSubmitSuccessActivity.class);
                                    intent.putExtra("state", 1);
                                    if (applyStatus.getVerfier().getType() == 3) {
                                        intent.putExtra("isApplyAll", true);
                                    }
                                    intent.putExtra("data", applyStatus);
                                    startActivity(intent);
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {

                                }
                            });
                        } else if (model.state == 2) {
                            intent.setClass(MyBailAcitivity.this, CashFundActivity.class);
                            intent.putExtra("extra_type", model.type);
                            intent.putExtra("extra_money", model.amount);
                            startActivity(intent);
                        } else if (model.state == 3) {
                            intent.setClass(MyBailAcitivity.this, ExamineCashFundStateActivity.class);
                            intent.putExtra(ExamineCashFundStateActivity.EXTRA_TYPE, model.type);
                            startActivity(intent);
                        } else if (model.state == 4) {
                            intent.setClass(MyBailAcitivity.this, ExamineCashFundStateActivity.class);
                            intent.putExtra(ExamineCashFundStateActivity.EXTRA_TYPE, model.type);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    private ItemListAdapter<MarginModel> adapter = new ItemListAdapter<MarginModel>() {

        @Override
        protected List<MarginModel> getItems() {
            return margins;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            // Depends on layoutInflater from createContentView, which runs before any row is
            // created.
            return layoutInflater.inflate(R.layout.item_my_margin_listview, null);
        }

        @Override
        protected Holder createHolder(View convertView) {
            // The holder caches both text views so bindView does not look them up again.
            MarginItemHolder marginItemHolder = new MarginItemHolder();
            marginItemHolder.moneyView = (TextView) convertView.findViewById(R.id.tv_margin_money);
            marginItemHolder.nameView = (TextView) convertView.findViewById(R.id.tv_margin_name);
            return marginItemHolder;
        }

        @Override
        protected void bindView(View convertView, Holder holder, MarginModel model) {
            MarginItemHolder marginItemHolder = (MarginItemHolder) holder;
            marginItemHolder.nameView.setText(model.name);
            // State 1 shows a prompt to pay and state 2 shows the amount, so 500 becomes "500元".
            // States 3 and 4 show withdrawal in progress and withdrawn; any other state leaves
            // moneyView unchanged.
            if (model.state == 1) {
                marginItemHolder.moneyView.setText("去缴纳");
            } else if (model.state == 2) {
                marginItemHolder.moneyView.setText(model.amount + "元");
            } else if (model.state == 3) {
                marginItemHolder.moneyView.setText("申请提取中");
            } else if (model.state == 4) {
                marginItemHolder.moneyView.setText("已提取");
            }
        }
    };

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    private class MarginItemHolder extends ItemListAdapter.Holder {
        private TextView nameView;
        private TextView moneyView;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every change of scroll state triggers the end-of-list check, which goes on only in the
        // idle state.
        this.scrollState = scrollState;
        loadMoreIfAtBottom();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    private void loadMoreIfAtBottom() {
        // The last visible row must reach the end, as with first 5 plus visible 6 against a total
        // of 11. The list must also show rows, be idle and not be loading. A match reloads the
        // whole list, since requestMargins sends no page parameter.
        if (this.firstVisibleItem + this.visibleItemCount >= totalItemCount && this.visibleItemCount > 0
                && this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
            requestMargins();
            // requestMargins has already set the flag when it started a request; it stays true
            // until a callback clears it.
            isLoading = true;
        }
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // Only the refresh action reloads; registerAction in initData3 is what subscribes it.
        if (intent.getAction().equals(ACTION_REFRESH_STATE)) {
            requestMargins();
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the flag first lets a pull start a request even when an earlier one has not yet
        // answered.
        isLoading = false;
        requestMargins();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        // The activity inflater is kept for the rows, while the inflater passed in builds the
        // content view unattached, leaving the parent to the caller.
        layoutInflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.activity_mybail, parent, false);
        return contentView;
    }
}
