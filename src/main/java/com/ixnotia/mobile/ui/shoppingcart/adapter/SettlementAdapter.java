/*
 * Shows a checkout as an expandable list with one group per supplier order and one child row per
 * product in it. Each group row has a referrer-ID field, and the last child row of each group has
 * a message field, the chosen logistics option and the group total. Text typed into those fields
 * is written straight back into the shared SettlementModel. The totals are pushed to the hosting
 * Context, which has to implement PriceListener. toJson serialises that same model, so the edits
 * made in the list end up in the JSON.
 */
package com.ixnotia.mobile.ui.shoppingcart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.androidquery.AQuery;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.ReceiveAddressModel;
import com.ixnotia.mobile.ui.shoppingcart.listener.PriceListener;
import com.ixnotia.mobile.ui.shoppingcart.model.LogisticsModel;
import com.ixnotia.mobile.ui.shoppingcart.model.SettlementModel;
import com.ixnotia.mobile.ui.shoppingcart.model.SupplierOrderModel;
import com.ixnotia.mobile.ui.shoppingcart.model.SupplierOrderProductInfoModel;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.window.LogisticsWindow;

import java.text.DecimalFormat;

public class SettlementAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private Context context;
	private SettlementModel settlement;
	private View anchorView;
	private LoadingDialog loadingView;
	private ReceiveAddressModel receiveAddress = null;
	private boolean addressChosen = false;
	private boolean logisticDisplayed = false;

	/**
	 * The Context is cast to PriceListener, so a host that does not implement it fails here with a
	 * ClassCastException. totalAmount is the starting figure that updateTotal adds logistics
	 * prices to.
	 */
	public SettlementAdapter(Context context, SettlementModel settlement,
			Double totalAmount, View anchorView) {
		this.context = context;
		this.settlement = settlement;
		this.anchorView = anchorView;
		this.baseAmount = totalAmount;
		inflater = LayoutInflater.from(context);
		imageQuery = new AQuery(context);
		placeholderDrawable = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.ic_product);

		loadingView = new LoadingDialog(context);

		this.setPriceListener((PriceListener) context);

	}

	/**
	 * Only swaps the model. The list redraws from it only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setSettlement(SettlementModel settlement) {
		this.settlement = settlement;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return settlement.supplierOrderList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return settlement.supplierOrderList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group_company, null);
			groupHolder = new GroupViewHolder();
			groupHolder.companyName = (TextView) convertView
					.findViewById(R.id.tv_company_name);
			groupHolder.referrerLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_referrerId);
			groupHolder.weinoEdit = (EditText) convertView
					.findViewById(R.id.edt_agent_weino);
			groupHolder.noticeText = (TextView)convertView.findViewById(R.id.tv_notice);

			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		// The referrer row is shown only for a first order with buyType 4. Both branches set
		// visibility, so a recycled row never keeps the state it had for another group.
		if (settlement.supplierOrderList.get(groupPosition).isFirstOrder == 1
				&& settlement.supplierOrderList.get(groupPosition).buyType == 4) {
			groupHolder.referrerLayout.setVisibility(View.VISIBLE);
		} else {
			groupHolder.referrerLayout.setVisibility(View.GONE);
		}

		final GroupViewHolder holderCopy = groupHolder;
		// The old watcher is detached before setText. Otherwise the setText call on a recycled row
		// would write this group's referrer text into whichever group the row showed before.
		holderCopy.weinoEdit.removeTextChangedListener(holderCopy.weinoWatcher);
		holderCopy.weinoEdit
				.setText(settlement.supplierOrderList.get(groupPosition).referrerId);
		// A new watcher is created on each bind so that it captures the current groupPosition.
		holderCopy.weinoWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				settlement.supplierOrderList.get(groupPosition).referrerId = holderCopy.weinoEdit
						.getText().toString();
			}
		};
		holderCopy.weinoEdit.addTextChangedListener(holderCopy.weinoWatcher);
		groupHolder.companyName
				.setText(settlement.supplierOrderList.get(groupPosition).supplierName);
		// Same condition as the referrer row, but the notice appears only on the first group.
		if(groupPosition == 0 && settlement.supplierOrderList.get(groupPosition).isFirstOrder == 1

				&& settlement.supplierOrderList.get(groupPosition).buyType ==4){
			groupHolder.noticeText.setVisibility(View.VISIBLE);
		}else{
			groupHolder.noticeText.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return settlement.supplierOrderList.get(groupPosition).productList
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	private Double baseAmount;

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_child_goods, null);
			childHolder = new ChildViewHolder();
			childHolder.photo = (ImageView) convertView
					.findViewById(R.id.iv_photo);
			childHolder.goodsName = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			childHolder.goodsCount = (TextView) convertView
					.findViewById(R.id.tv_goods_count);
			childHolder.property = (TextView) convertView
					.findViewById(R.id.tv_property);
			childHolder.price = (TextView) convertView
					.findViewById(R.id.tv_price);
			childHolder.bottomBar = (LinearLayout) convertView
					.findViewById(R.id.ll_bottom);
			childHolder.logisticsLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_logistics);
			childHolder.logisticsPrice = (TextView) convertView
					.findViewById(R.id.tv_logistics_price);
			childHolder.messageEdit = (EditText) convertView
					.findViewById(R.id.edit_message);
			childHolder.messageEdit
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Returning true consumes Enter key events in the message field, so
							// Enter does not reach the field's default handling.
							if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

								return true;
							}
							return false;
						}
					});
			childHolder.totalPriceView = (TextView) convertView
					.findViewById(R.id.tv_goods_totle_price);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		// Image: a bitmap already in the AQuery cache is shown directly. Otherwise the URL is
		// loaded with memory and file caching, the placeholder bitmap is shown meanwhile,
		// ic_product is used as the fallback, and the image fades in only when it comes from the
		// network.
		SupplierOrderProductInfoModel goodsModel = settlement.supplierOrderList
				.get(groupPosition).productList.get(childPosition);
		Bitmap cachedImage = imageQuery.getCachedImage(goodsModel.imageUrl);
		if (null != cachedImage) {
			imageQuery.id(childHolder.photo).image(cachedImage, 1);
		} else {
			imageQuery.id(childHolder.photo).image(
					goodsModel.imageUrl, true, true, 0, R.drawable.ic_product,
					placeholderDrawable.getBitmap(),
					AQuery.FADE_IN_NETWORK, 1);
		}

		childHolder.goodsName.setText(goodsModel.productTitle);
		// A product in an activity (actId > 0) shows the activity price instead of its normal
		// price. groupAmount applies the same choice.
		if(goodsModel.activityModel!=null&& goodsModel.activityModel.getActId()>0) {
			childHolder.price.setText(""+goodsModel.activityModel.getActPrice());
		}else{
			childHolder.price.setText("" + goodsModel.productPrice);
		}
		childHolder.goodsCount.setText("x" + goodsModel.count);
		if (goodsModel.productStyleName != null) {
			// A style name of "-1" shows the default label instead of the raw value.
			if (!goodsModel.productStyleName.equals("-1")) {
				childHolder.property.setText(goodsModel.productStyleName);
			} else
				childHolder.property.setText("默认");
		}

		// The pattern groups thousands and always shows two decimals, e.g. 1234.5 becomes
		// "1,234.50".
		DecimalFormat decimalFormat = new DecimalFormat(",##0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
		childHolder.totalPriceView.setText(decimalFormat.format(groupAmount(groupPosition)));
		// Detaching before setText keeps a recycled row from copying this order's message into the
		// order it showed before.
		childHolder.messageEdit.removeTextChangedListener(childHolder.messageWatcher);
		childHolder.messageEdit
				.setText(settlement.supplierOrderList.get(groupPosition).message);
		final ChildViewHolder holderCopy = childHolder;
		holderCopy.messageWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				settlement.supplierOrderList.get(groupPosition).message = holderCopy.messageEdit
						.getText().toString();
			}
		};
		holderCopy.messageEdit.addTextChangedListener(holderCopy.messageWatcher);
		// When the order has logistics options, the row shows the selected option's name and
		// price, e.g. "Express￥8.0". findLogisticIndex falls back to the first option when
		// currentLogisticId matches none.
		if (settlement.supplierOrderList.get(groupPosition).logisticList != null
				&& settlement.supplierOrderList.get(groupPosition).logisticList
						.size() > 0) {
			holderCopy.logisticsPrice.setText(settlement.supplierOrderList
					.get(groupPosition).logisticList.get(findLogisticIndex(
					groupPosition,
					settlement.supplierOrderList.get(groupPosition).currentLogisticId)).logisticName
					+ "￥"
					+ settlement.supplierOrderList.get(groupPosition).logisticList
							.get(findLogisticIndex(
									groupPosition,
									settlement.supplierOrderList
											.get(groupPosition).currentLogisticId)).logisticPrice);
			// Becomes true once any row has shown a logistics price and is never reset in this
			// adapter.
			logisticDisplayed = true;
			updateTotal();
		}
		// The bottom bar (logistics, message, total) is shown only on the last product of a group,
		// so it appears once per supplier order.
		if (childPosition == settlement.supplierOrderList.get(groupPosition).productList
				.size() - 1) {
			childHolder.bottomBar.setVisibility(View.VISIBLE);
		} else {
			childHolder.bottomBar.setVisibility(View.GONE);
		}

		// The logistics window is built around this group's order model. After a selection, the
		// whole list is rebound so the new option shows, and the total is recomputed.
		childHolder.logisticsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LogisticsWindow logisticsWindow = new LogisticsWindow(context,
						settlement.supplierOrderList.get(groupPosition));
				logisticsWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
				logisticsWindow
						.setListener(new LogisticsWindow.OnLogisticsSelectedListener() {

							@Override
							public void onSelected() {
								notifyDataSetChanged();
								updateTotal();
							}
						});

			}
		});
		// 给totalPricelistner赋值
		priceListener.updatePrice(totalAmount(groupPosition), 0 + "", false);
		// This call comes after any updateTotal call above, so for each bound child the last value
		// the listener receives is totalAmount with the time-limit flag false.
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return settlement.supplierOrderList.get(groupPosition).productList
				.size();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, returned by getGroupId and getChildId.
		return true;
	}

	/**
	 * Holds the views looked up once per inflated child row, plus the message watcher currently
	 * attached, so it can be detached on the next bind.
	 */
	class ChildViewHolder {
		LinearLayout bottomBar;
		ImageView photo;
		TextView goodsName;
		TextView goodsCount;
		TextView property;
		TextView price;
		LinearLayout logisticsLayout;
		LinearLayout spareLayout;
		LinearLayout spareLayout2;
		TextView spareText;
		TextView logisticsPrice;
		EditText messageEdit;
		TextWatcher messageWatcher;

		TextView totalPriceView;
	}

	/**
	 * Goods total of one supplier order plus the price of its chosen logistics.
	 */
	@SuppressWarnings("null")
	private double groupAmount(int groupPosition) {
		// Example: two products, one at price 10 × 2 and one with activity price 5 × 1, plus a
		// chosen logistics price of 8, gives 20 + 5 + 8 = 33.
		double price = 0;
		SupplierOrderModel model = settlement.supplierOrderList
				.get(groupPosition);
		// A null order or product list leaves the goods part at 0, but the logistics lookup below
		// still runs.
		if (model != null && model.productList != null) {

			for (int i = 0; i < model.productList.size(); i++) {
				if(model.productList.get(i).activityModel!=null && model.productList.get(i).activityModel.getActId() >0){
					price +=  model.productList.get(i).activityModel.getActPrice()* model.productList.get(i).count;
				}else
				    price += model.productList.get(i).productPrice * model.productList.get(i).count;
			}
		}
		double logistic = 0.00;
		if (settlement.supplierOrderList.get(groupPosition).logisticList != null
				&& settlement.supplierOrderList.get(groupPosition).logisticList
						.size() > 0) {
			logistic = settlement.supplierOrderList.get(groupPosition).logisticList
					.get(findLogisticIndex(
							groupPosition,
							settlement.supplierOrderList.get(groupPosition).currentLogisticId)).logisticPrice;
		}
		price += logistic;
		return price;
	}

	/**
	 * Sum of the amounts of all supplier orders.
	 */
	private Double totalAmount(int groupPosition) {
		// Sums groupAmount over every supplier order regardless of the argument, so goods and
		// logistics are both included.
		Double price = 0.0;
		for (int i = 0; i < settlement.supplierOrderList.size(); i++) {
			price += groupAmount(i);
		}
		return price;
	}

	/**
	 * Per-row cache for group views. weinoWatcher is kept so it can be removed before the field is
	 * refilled on rebind.
	 */
	class GroupViewHolder {
		TextView companyName;
		LinearLayout referrerLayout;
		EditText weinoEdit;
		TextWatcher weinoWatcher;
		TextView noticeText;
	}

	private PriceListener priceListener;

	/**
	 * Adds the chosen logistics price of every supplier order to the base
	 * amount and reports the result to the price listener.
	 */
	private void updateTotal() {
		// Unlike totalAmount, this starts from baseAmount and adds only each order's selected
		// logistics price. Example: baseAmount 100 with logistics prices 8 and 0 gives 108.
		double logistic = 0.00;
		double total = baseAmount;
		for (int i = 0; i < settlement.supplierOrderList.size(); i++) {
			logistic = 0.00;
			if (settlement.supplierOrderList.get(i).logisticList != null
					&& settlement.supplierOrderList.get(i).logisticList.size() > 0) {
				logistic = settlement.supplierOrderList.get(i).logisticList.get(
						findLogisticIndex(
								i,
								settlement.supplierOrderList.get(i).currentLogisticId)).logisticPrice;
			}
			total += logistic;
		}

		totalPrice = total;
		// Any nonzero payTimeLimit reports the order as time-limited.
		if (settlement.payTimeLimit == 0) {
			priceListener.updatePrice(totalPrice, 0 + "", false);
		} else {
			priceListener.updatePrice(totalPrice, 0 + "", true);
		}

	}

	private void setPriceListener(PriceListener context) {
		this.priceListener = context;

	}

	/**
	 * @return the addressChosen
	 */
	public boolean isAddressChosen() {
		return addressChosen;
	}

	/**
	 * @return the logisticDisplayed
	 */
	public boolean isLogisticDisplayed() {
		return logisticDisplayed;
	}

	public String toJson() {
		// The filter drops the activityModel and payTimeLimit properties only when their owner is
		// the SettlementModel itself. Properties with those names on nested objects, such as
		// product models, are still serialised.
		return JSON.toJSONString(settlement, new PropertyFilter() {

			@Override
			public boolean apply(Object object, String name, Object value) {
				if (object instanceof SettlementModel) {
					if ("activityModel".equalsIgnoreCase(name) ||
                            "payTimeLimit".equalsIgnoreCase(name)
                    ) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private Double totalPrice;

	/**
	 * Returns the position of the option whose logisticId matches, or 0 when none matches or the
	 * list is empty. Example: ids [3, 7, 9] with id 7 gives 1, and id 5 gives 0.
	 */
	public int findLogisticIndex(int groupPosition, int logisticId) {
		int logisticdex = 0;
		for (LogisticsModel model : settlement.supplierOrderList
				.get(groupPosition).logisticList) {
			if (model.logisticId == logisticId) {
				return logisticdex;
			} else
				logisticdex++;
		}
		return 0;
	}

	private AQuery imageQuery;
	private BitmapDrawable placeholderDrawable;

}
