/*
 * Shows one paged list of the user's products, filtered by the int state argument (the code
 * handles 1, 3, 4 and 6) and an optional shop category, and lets the user edit, share, shelve,
 * unshelve or delete each row. BaseListFragment drives loading: getRequestInfo builds the
 * PRODUCT_LIST request, createItemView and setView build a row and its ProductViewHolder once, and
 * bindViewHolder fills the row for each item, ending in updateButtonVisibility. Row actions either
 * open another screen for a result or call sendOperation against PRODUCT_OPERATE. On success
 * sendOperation broadcasts the refresh action, which onReceive (registered in initFindView) turns
 * into onRefresh, so the list reloads. The state field, the login user, the confirm dialog and one
 * popup window are shared by all rows.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.AddedProductModel;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.ShareProductModel;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;
import com.ixnotia.mobile.ui.productmanage.model.ProductItem;
import com.ixnotia.mobile.ui.productmanage.model.ShopCategory;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;
import com.ixnotia.mobile.widget.dialog.CustomDialog;
import com.ixnotia.mobile.widget.window.BasePopupWindow;

import java.util.HashMap;

public class ProductManageFragment extends BaseListFragment<ProductItem> implements View.OnClickListener {
	/**
	 * Argument key for the int list state. Both initFindView and getRequestInfo read it.
	 */
	public static final String STATE_ARG = "state";
	/**
	 * Argument key for a JSON-encoded ShopCategory; its classId, when present, filters the
	 * request.
	 */
	public static final String CATEGORY_ARG = "category";

	/**
	 * Request code used by every screen this fragment starts for a result.
	 */
	private static final int REQUEST_CODE = 4097;

	/**
	 * Sent as the state request parameter, and also picks the empty text, the edit label and the
	 * row buttons. It stays 1 unless the arguments set it.
	 */
	private int state = 1;
	/**
	 * Parsed from the arguments in getRequestInfo and kept across reloads.
	 */
	private ShopCategory category;

	private TextView emptyTextView;
	private TextView batchOperationView;
	private TextView postProductView;
	private TextView newProductView;
	private Button emptyPrimaryButton;
	private Button emptySecondaryButton;

	private DisplayImageOptions imageOptions;
	/**
	 * Captured once in initFindView, so a change of login or roles after that is not seen until
	 * the view is built again.
	 */
	private LoginUser loginUser;
	/**
	 * Holds the helper created by the most recent share tap in the popup.
	 */
	private SocialShare shareHelper;
	/**
	 * One popup serves all rows; togglePopup stores the tapped product in its tag before showing
	 * it.
	 */
	private BasePopupWindow popupWindow;
	/**
	 * Reused by the delete button of every row; each tap replaces its confirm listener.
	 */
	private ConfirmDialog confirmDialog;

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup root) {
		// Keeps the inflater in the base class field before inflating the list layout.
		this.inflater = inflater;
		return inflater.inflate(
				R.layout.fragment_product_manage_list, root, false);
	}

	@Override
	protected void initFindView(View view) {
		super.initFindView(view);

		this.loginUser = AppContext.getInstance().getLoginUser();

		// Uses the same placeholder drawable while loading, for an empty URI and on failure.
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
		this.imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true).showImageOnLoading(R.drawable.ic_product).showImageForEmptyUri(R.drawable.ic_product)
				.showImageOnFail(R.drawable.ic_product).bitmapConfig(Bitmap.Config.RGB_565).build();

		// The dialog and the popup are created once per view creation and shared by all rows.
		this.confirmDialog = new ConfirmDialog(getActivity());
		initPopupWindow();

		this.batchOperationView = (TextView) view
				.findViewById(R.id.batch_operation);
		this.postProductView = (TextView) view.findViewById(R.id.post_product);
		this.newProductView = (TextView) view.findViewById(R.id.new_product);
		this.batchOperationView.setOnClickListener(this);
		this.postProductView.setOnClickListener(this);
		this.newProductView.setOnClickListener(this);

		this.emptyTextView = (TextView) view.findViewById(R.id.emptyTextView1);
		this.emptyPrimaryButton = (Button) view.findViewById(R.id.emptyButton1);
		this.emptyPrimaryButton.setOnClickListener(this);
		this.emptySecondaryButton = (Button) view
				.findViewById(R.id.emptyButton2);
		this.emptySecondaryButton.setOnClickListener(this);

		// The state must be read before the empty texts below and before any row is built, because
		// setView and updateButtonVisibility both read it.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			if (bundle.containsKey(STATE_ARG)) {
				state = bundle.getInt(STATE_ARG);
			}
		}

		// Only states 1, 3, 4 and 6 change the empty text. The primary empty button, which starts
		// a new product, becomes visible only for 1 and 3. For 6 the text depends on the user:
		// child account (2) first, then platform supplier; otherwise the layout text stays.
		switch (state) {
		case 1:
			this.emptyTextView.setText("您还没有发布/上架过任何产品");
			this.emptyPrimaryButton.setVisibility(View.VISIBLE);
			break;
		case 3:
			this.emptyTextView.setText("您的草稿箱空空如也");
			this.emptyPrimaryButton.setVisibility(View.VISIBLE);
			break;
		case 4:
			this.emptyTextView.setText("您还没有下架过任何产品");
			break;
		case 6:
			if (this.loginUser == null) {
				break;
			}
			if (this.loginUser.isChildAccount(2))
				this.emptyTextView.setText("你还没有申请过任何产品");
			else {
				if (this.loginUser.isPlatformSupplier())
					this.emptyTextView.setText("你还没有待审核的产品");
			}
			break;
		default:
			break;
		}

		// Broadcasts of this action trigger reloads; onReceive filters them by their call_url
		// extra.
		this.registerReceiver("com.ixnotia.mobile.action.REFRESH_DATA");
	}

	@Override
	protected View createItemView(LayoutInflater inflater, ViewGroup root,
			ProductItem item) {
		// Every row is inflated from the same layout; the item is not used to pick one.
		return inflater.inflate(
				R.layout.item_product_manage_list, root, false);
	}

	@Override
	protected ItemListAdapter.Holder setView(View view) {
		// Looks up every row view once, so bindViewHolder can reuse them each time the row is
		// recycled.
		ProductViewHolder viewHolder = new ProductViewHolder();
		viewHolder.productPhoto = (ImageView) view.findViewById(R.id.iv_product_photo);
		viewHolder.wholesalerTag = (TextView) view.findViewById(R.id.is_wholesaler_tv);
		viewHolder.productName = (TextView) view.findViewById(R.id.tv_product_name);
		viewHolder.retailPrice = (TextView) view.findViewById(R.id.tv_gradient_retail_price);
		viewHolder.commission = (TextView) view.findViewById(R.id.tv_gradient_commission);
		viewHolder.wholesalePrice = (TextView) view.findViewById(R.id.tv_gradient_wholesale_price);
		viewHolder.agentPrice = (TextView) view.findViewById(R.id.tv_agent_price);
		viewHolder.storePrice = (TextView) view.findViewById(R.id.tv_store_price);
		viewHolder.stockCount = (TextView) view.findViewById(R.id.tv_stock_count);
		viewHolder.supplierName = (TextView) view.findViewById(R.id.tv_supplier_name);
		viewHolder.auditStatus = (TextView) view.findViewById(R.id.tv_audit_status);

		viewHolder.retailPriceLayout = (ViewGroup) view.findViewById(R.id.ll_retail_price);
		viewHolder.commissionLayout = (ViewGroup) view.findViewById(R.id.ll_commission);
		viewHolder.wholesalePriceLayout = (ViewGroup) view.findViewById(R.id.ll_wholesale_price);
		viewHolder.agentPriceLayout = (ViewGroup) view.findViewById(R.id.ll_agent_price);
		viewHolder.storePriceLayout = (ViewGroup) view.findViewById(R.id.ll_store_price);
		viewHolder.stockCountLayout = (ViewGroup) view.findViewById(R.id.ll_stock_count);
		viewHolder.supplierNameLayout = (ViewGroup) view.findViewById(R.id.ll_supplier_name);
		viewHolder.auditStatusLayout = (ViewGroup) view.findViewById(R.id.ll_audit_status);

		viewHolder.editButton = (TextView) view.findViewById(R.id.tv_edit);
		viewHolder.shareButton = (RelativeLayout) view.findViewById(R.id.rl_share);
		viewHolder.downShelveButton = (TextView) view.findViewById(R.id.tv_down_shelve);
		viewHolder.upShelveButton = (TextView) view.findViewById(R.id.tv_up_shelve);
		viewHolder.deleteButton = (TextView) view.findViewById(R.id.tv_delete);
		viewHolder.optionBar = (ViewGroup) view.findViewById(R.id.ll_opt_bar);

		// The edit label is fixed per holder because it depends only on state and user, not on the
		// item. In state 6 a platform supplier that is not child account (2) sees 审核; everyone
		// else sees 编辑.
		if ((state == 6) && (this.loginUser != null)) {
			if ((this.loginUser.isPlatformSupplier()) && (!this.loginUser.isChildAccount(2))) {
				viewHolder.editButton.setText("审核");
			} else {
				viewHolder.editButton.setText("编辑");
			}
		} else {
			viewHolder.editButton.setText("编辑");
		}

		// Listeners are attached once per holder. Each reads its item from the view tag that
		// bindViewHolder sets.
		bindActionListeners(viewHolder);
		return viewHolder;
	}

	@Override
	protected void bindViewHolder(View view, ItemListAdapter.Holder holder, ProductItem item) {
		ProductViewHolder viewHolder = (ProductViewHolder) holder;
		viewHolder.productName.setText(item.getProductTitle());
		// Types 0, 1, 4 and 5 get a sale_* label with a background colour. Any other type clears
		// and hides the tag, so a recycled row shows no stale label.
		switch (item.getType()) {
		case 0:
			viewHolder.wholesalerTag.setText(R.string.sale_other);
			viewHolder.wholesalerTag.setBackgroundColor(0xff8cbe52);
			viewHolder.wholesalerTag.setVisibility(View.VISIBLE);
			break;
		case 1:
			viewHolder.wholesalerTag.setText(R.string.sale_self);
			viewHolder.wholesalerTag.setBackgroundColor(0xff7fa3df);
			viewHolder.wholesalerTag.setVisibility(View.VISIBLE);
			break;
		case 4:
			viewHolder.wholesalerTag.setText(R.string.sale_agent);
			viewHolder.wholesalerTag.setBackgroundColor(0xff8dbd58);
			viewHolder.wholesalerTag.setVisibility(View.VISIBLE);
			break;
		case 5:
			viewHolder.wholesalerTag.setText(R.string.sale_store);
			viewHolder.wholesalerTag.setBackgroundColor(0xff8dbd58);
			viewHolder.wholesalerTag.setVisibility(View.VISIBLE);
			break;
		default:
			viewHolder.wholesalerTag.setText("");
			viewHolder.wholesalerTag.setVisibility(View.GONE);
		}
		// Retail price and commission always pass true, so they are hidden only when their value
		// is zero.
		setPriceText(item.getDefaultPrice(), viewHolder.retailPrice, viewHolder.retailPriceLayout, true);
		setPriceText(item.getDefaultConmision(), viewHolder.commission, viewHolder.commissionLayout, true);

		// The wholesale row needs both the agent-price flag and a non-empty batch price. For
		// example, hasAgentPrice true with an empty batch price hides the row.
		viewHolder.wholesalePrice.setText(item.getBatchPrice());
		if (!item.isHasAgentPrice() || TextUtils.isEmpty(item.getBatchPrice())) {
			viewHolder.wholesalePriceLayout.setVisibility(View.GONE);
		} else {
			viewHolder.wholesalePriceLayout.setVisibility(View.VISIBLE);
		}

		setPriceText(item.getStorePrice(), viewHolder.storePrice, viewHolder.storePriceLayout, item.isHasStorePrice());
		setPriceText(item.getAgentPrice(), viewHolder.agentPrice, viewHolder.agentPriceLayout, item.isHasAgentPrice());

		// The stock text is written even for zero, but its row shows only for a positive count; 0
		// or -1 hide it.
		viewHolder.stockCount.setText(String.valueOf(item.getStockCount()));

		if (item.getStockCount() > 0) {
			viewHolder.stockCountLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.stockCountLayout.setVisibility(View.GONE);
		}

		viewHolder.supplierName.setText(item.getSupplierName());
		if (!TextUtils.isEmpty(item.getSupplierName())) {
			viewHolder.supplierNameLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.supplierNameLayout.setVisibility(View.GONE);
		}

		viewHolder.auditStatus.setText(item.getStatusIntro());

		// The audit status shows only in state 6, and only when the item has a status text.
		if ((state == 6) && (!TextUtils.isEmpty(item.getStatusIntro()))) {
			viewHolder.auditStatusLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.auditStatusLayout.setVisibility(View.GONE);
		}

		// The photo's tag holds the URL last loaded into that view. A match skips the reload on a
		// recycled row, and the tag is updated afterwards for the next bind.
		if (!item.getDefaultImg().equals(viewHolder.productPhoto.getTag())) {
			ImageLoader.getInstance().displayImage(item.getDefaultImg(), viewHolder.productPhoto, this.imageOptions);
		}
		viewHolder.productPhoto.setTag(item.getDefaultImg());

		// Each button's tag carries the current item, because the listeners from
		// bindActionListeners stay with the holder across binds.
		viewHolder.editButton.setTag(item);
		viewHolder.shareButton.setTag(item);
		viewHolder.downShelveButton.setTag(item);
		viewHolder.upShelveButton.setTag(item);
		viewHolder.deleteButton.setTag(item);
		// Runs last, after the tags are set, to choose the action buttons and dividers for this
		// row.
		updateButtonVisibility(viewHolder, item);
	}

	@Override
	protected AQUtil.RequestInfo getRequestInfo() {
		// The page size is reset to 10 each time a request is built.
		pageSize = 10;
		AQUtil.RequestInfo info = new AQUtil.RequestInfo(ApiUrls.PRODUCT_LIST);
		info.params = new HashMap<String, Object>();

		// State and category are read again on every request. With no arguments, the request
		// carries neither a state nor a classId. A category parsed once stays in the field, so
		// later requests keep sending its classId.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			if (bundle.containsKey(STATE_ARG)) {
				state = bundle.getInt(STATE_ARG);
			}
			info.params.put("state", state);
			if (bundle.containsKey(CATEGORY_ARG)) {
				category = JSON.parseObject(bundle.getString(CATEGORY_ARG), ShopCategory.class);
			}
			if ((category != null) && (category.getClassId() != null)) {
				info.params.put("classId", category.getClassId());
			}
		}
		return info;
	}

	@Override
	public void onItemClicked(AdapterView<?> parent, View v, ProductItem item) {
		// Only rows of state 1 open the goods detail, and only with a logged-in user, whose id is
		// passed as extra_pro_weino.
		if ((state == 1) && (this.loginUser != null)) {
			Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
			intent.putExtra("extra_proid", item.getProductId());
			intent.putExtra("extra_pro_weino", this.loginUser.getUserId());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 批量操作
		case R.id.batch_operation:
			// Passes the whole loaded items list as JSON, along with whether this is the state 1
			// list, a type of 6 for factory or batch suppliers (1 otherwise), and the state
			// itself.
			Intent batchIntent = new Intent(getActivity(), ProductBatchOptActivity.class);
			batchIntent.putExtra("datas", JSON.toJSONString(items));
			batchIntent.putExtra("onsale", (state == 1));
			if ((this.loginUser.isFactorySupplier()) || (this.loginUser.isBatchSupplier())) {
				batchIntent.putExtra("type", 6);
			} else {
				batchIntent.putExtra("type", 1);
			}
			batchIntent.putExtra("state", state);
			startActivityForResult(batchIntent, REQUEST_CODE);
			break;
		// 发布新商品
		case R.id.emptyButton1:
		case R.id.new_product:
			// Suppliers may publish, and so may other users whose publish deny flag is 0; anyone
			// else only sees an information dialog. A product_id of -1 opens the editor for a new
			// product.
			if ((this.loginUser.isSupplier()) || (this.loginUser.getPublishDenyFlag() == 0)) {
				Intent publishIntent = new Intent(getActivity(), ProductEditActivity.class);
				publishIntent.putExtra("product_id", -1);
				startActivityForResult(publishIntent, REQUEST_CODE);
			} else {
				CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
				builder.setMessage("系统不支持普通微店主发布产品功能，如需要请进入“我的”-“供应商进驻”页面进行申请供应商进驻业务！");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			break;
		case R.id.emptyButton2:
		case R.id.post_product:
			// Both the secondary empty button and the post button open the cloud goods screen,
			// tagged with from=pm.
			Intent guoQuanIntent = new Intent(getActivity(), HomePageCloudGoodsActivity.class);
			guoQuanIntent.putExtra("from", "pm");
			startActivityForResult(guoQuanIntent, REQUEST_CODE);
			break;
		}
	}

	@Override
	protected void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.ixnotia.mobile.action.REFRESH_DATA".equals(action)) {
			String routeUrl = intent.getStringExtra("call_url");
			// Only broadcasts from save, publish or operate calls reload the list; any other
			// call_url leaves it as it is.
			if ((ApiUrls.PRODUCT_SAVE.equals(routeUrl)) || (ApiUrls.PRODUCT_PUBLISH.equals(routeUrl))
					|| (ApiUrls.PRODUCT_OPERATE.equals(routeUrl))) {
				onRefresh();
			}
		}
	}

	/**
	 * Attaches the five row action listeners once per holder. Each one reads its ProductItem from
	 * the tag of the clicked view.
	 */
	private void bindActionListeners(ProductViewHolder vh) {
		vh.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductItem productItem = (ProductItem) v.getTag();
				// Type 1 items open ProductEditActivity by product_id. All other types open
				// ProductPublishActivity with the product id and its supplier id.
				if (productItem.getType() == 1) {
					Intent editIntent = new Intent(getActivity(), ProductEditActivity.class);
					editIntent.putExtra("product_id", productItem.getProductId());
					startActivityForResult(editIntent, REQUEST_CODE);
				} else {
					Intent editIntent = new Intent(getActivity(), ProductPublishActivity.class);
					editIntent.putExtra("productID", productItem.getProductId());
					editIntent.putExtra("productOwnerId", productItem.getSupplierWeiId());
					startActivityForResult(editIntent, REQUEST_CODE);
				}
			}
		});

		vh.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductItem productItem = (ProductItem) v.getTag();
				// Share opens or closes the shared popup, anchored at the tapped share view.
				togglePopup(v, productItem);
			}
		});

		vh.downShelveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductItem productItem = (ProductItem) v.getTag();
				// ids is a JSON array holding one object with the product number as a string. For
				// example, product 42 gives [{"proNo":"42"}]. The call also sends isAll 0 and the
				// current state.
				JSONArray array = new JSONArray();
				JSONObject object = new JSONObject();
				try {
					object.put("proNo", String.valueOf(productItem.getProductId()));
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				array.add(object);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("fun", "offSell");
				params.put("ids", array.toString());
				params.put("isAll", 0);
				params.put("state", state);
				sendOperation(params);
			}
		});

		vh.upShelveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductItem productItem = (ProductItem) v.getTag();
				// Type 1 items are shelved at once with onSell, using the supplier id as
				// shelveWeiid. Other types go through the publish screen instead.
				if (productItem.getType() == 1) {
					JSONArray array = new JSONArray();
					JSONObject object = new JSONObject();
					try {
						object.put("proNo", String.valueOf(productItem.getProductId()));
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					array.add(object);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("fun", "onSell");
					params.put("ids", array.toString());
					params.put("shelveWeiid", productItem.getSupplierWeiId());
					sendOperation(params);
				} else {
					// 上架，跳转发布页面
					Intent editIntent = new Intent(getActivity(), ProductPublishActivity.class);
					editIntent.putExtra("productID", productItem.getProductId());
					editIntent.putExtra("productOwnerId", productItem.getSupplierWeiId());
					startActivityForResult(editIntent, REQUEST_CODE);
				}
			}
		});

		vh.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declared final so the confirm listener can still use it after this tap returns.
				final ProductItem item = (ProductItem) v.getTag();
				confirmDialog.setTitle(getActivity().getTitle());
				confirmDialog.show();
				confirmDialog.setHeaderVisible(false);
				confirmDialog.setBodyText(getString(R.string.delete_product_tip));
				// Each tap installs a new listener, so confirming deletes only the item whose
				// button was tapped last.
				confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						// Uses the same one-element ids format as the shelve actions, with fun set
						// to delete.
						JSONArray array = new JSONArray();
						JSONObject object = new JSONObject();
						try {
							object.put("proNo", String.valueOf(item.getProductId()));
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						array.add(object);
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("fun", "delete");
						params.put("ids", array.toString());
						params.put("isAll", 0);
						params.put("state", state);
						sendOperation(params);
					}
					@Override
					public void onCancel() {
					}
				});
			}
		});
	}

	/**
	 * A zero price hides the row and clears its text, whatever needShow says. Otherwise the price
	 * is formatted with pro_manage_retail, and needShow alone decides visibility. For example, 0.0
	 * with true is hidden, while 12.5 with false gets its text set but stays hidden.
	 */
	private void setPriceText(double price, TextView textView, View view, boolean needShow) {
		String format = getString(R.string.pro_manage_retail);
		if (price == 0d) {
			view.setVisibility(View.GONE);
			textView.setText("");
		} else {
			if (needShow) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
			textView.setText(String.format(format, price));
		}
	}

	private void updateButtonVisibility(ProductViewHolder viewHolder, ProductItem item) {
		// Points the shared aQuery at this row, so the divider lookups below find this row's
		// views.
		aQuery.recycle(viewHolder.getView());
		// Sets the defaults: down shelve only in state 1, up shelve only in state 4. The switch
		// then overrides them per state. States other than 1, 3, 4 and 6 leave share, edit and
		// delete as the recycled row had them.
		viewHolder.downShelveButton.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		viewHolder.upShelveButton.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
		switch (state) {
		// State 6 never shows share. Edit and delete need child account (2), platform supplier or
		// child account (1), and delete is hidden for items whose status is 6.
		case 6:
			viewHolder.shareButton.setVisibility(View.GONE);
			if (this.loginUser.isChildAccount(2)) {
				viewHolder.editButton.setVisibility(View.VISIBLE);
				if (item.getStatus() == 6) {
					viewHolder.deleteButton.setVisibility(View.GONE);
				} else {
					viewHolder.deleteButton.setVisibility(View.VISIBLE);
				}
			} else {
				if ((this.loginUser.isPlatformSupplier()) || (this.loginUser.isChildAccount(1))) {
					viewHolder.editButton.setVisibility(View.VISIBLE);
					if (item.getStatus() == 6) {
						viewHolder.deleteButton.setVisibility(View.GONE);
					} else {
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					}
				} else {
					viewHolder.editButton.setVisibility(View.GONE);
					viewHolder.deleteButton.setVisibility(View.GONE);
				}
			}
			break;
		case 3:
			// State 3 hides share and always offers edit and delete.
			viewHolder.shareButton.setVisibility(View.GONE);
			viewHolder.editButton.setVisibility(View.VISIBLE);
			viewHolder.deleteButton.setVisibility(View.VISIBLE);
			break;
		case 1:
			// State 1: child account (2) gets no actions. Agents and grands get share, edit and
			// delete on types 0 and 1; on types 4 and 5 they can only share. Down shelve is also
			// dropped for an agent on type 4 or a grand on type 5. For example, an agent on a type
			// 4 item ends with share only, so the bar still shows.
			if (this.loginUser.isChildAccount(2)) {
				viewHolder.downShelveButton.setVisibility(View.GONE);
				viewHolder.upShelveButton.setVisibility(View.GONE);
				viewHolder.shareButton.setVisibility(View.GONE);
				viewHolder.editButton.setVisibility(View.GONE);
				viewHolder.deleteButton.setVisibility(View.GONE);
			} else {
				if ((this.loginUser.isAgent()) || (this.loginUser.isGrand())) {
					if (item.getType() == 0) {
						viewHolder.shareButton.setVisibility(View.VISIBLE);
						viewHolder.editButton.setVisibility(View.VISIBLE);
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					} else if (item.getType() == 1) {
						viewHolder.shareButton.setVisibility(View.VISIBLE);
						viewHolder.editButton.setVisibility(View.VISIBLE);
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					} else if (item.getType() == 4) {
						if (this.loginUser.isAgent()) {
							viewHolder.downShelveButton.setVisibility(View.GONE);
						}
						viewHolder.shareButton.setVisibility(View.VISIBLE);
						viewHolder.editButton.setVisibility(View.GONE);
						viewHolder.deleteButton.setVisibility(View.GONE);
					} else if (item.getType() == 5) {
						if (this.loginUser.isGrand()) {
							viewHolder.downShelveButton.setVisibility(View.GONE);
						}
						viewHolder.shareButton.setVisibility(View.VISIBLE);
						viewHolder.editButton.setVisibility(View.GONE);
						viewHolder.deleteButton.setVisibility(View.GONE);
					} else {
						viewHolder.downShelveButton.setVisibility(View.GONE);
						viewHolder.shareButton.setVisibility(View.VISIBLE);
						viewHolder.editButton.setVisibility(View.GONE);
						viewHolder.deleteButton.setVisibility(View.GONE);
					}
				} else {
					// In state 1, other users may edit and delete only types 0 and 1; every type
					// can be shared.
					if (item.getType() == 0) {
						viewHolder.shareButton.setVisibility(View.VISIBLE);
						viewHolder.editButton.setVisibility(View.VISIBLE);
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					} else if (item.getType() == 1) {
						viewHolder.shareButton.setVisibility(View.VISIBLE);
						viewHolder.editButton.setVisibility(View.VISIBLE);
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					} else {
						viewHolder.shareButton.setVisibility(View.VISIBLE);
						viewHolder.editButton.setVisibility(View.GONE);
						viewHolder.deleteButton.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 4:
			// State 4 never shows share, and child account (2) sees nothing. Types 4 and 5 lose up
			// shelve and keep only delete. Agents and grands may edit type 0 items, while other
			// users may not.
			if (this.loginUser.isChildAccount(2)) {
				viewHolder.downShelveButton.setVisibility(View.GONE);
				viewHolder.upShelveButton.setVisibility(View.GONE);
				viewHolder.shareButton.setVisibility(View.GONE);
				viewHolder.editButton.setVisibility(View.GONE);
				viewHolder.deleteButton.setVisibility(View.GONE);
			} else {
				if ((this.loginUser.isAgent()) || (this.loginUser.isGrand())) {
					if (item.getType() == 0) {
						viewHolder.shareButton.setVisibility(View.GONE);
						viewHolder.editButton.setVisibility(View.VISIBLE);
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					} else if (item.getType() == 1) {
						viewHolder.shareButton.setVisibility(View.GONE);
						viewHolder.editButton.setVisibility(View.VISIBLE);
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					} else if (item.getType() == 4) {
						viewHolder.upShelveButton.setVisibility(View.GONE);
						viewHolder.shareButton.setVisibility(View.GONE);
						viewHolder.editButton.setVisibility(View.GONE);
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					} else if (item.getType() == 5) {
						viewHolder.upShelveButton.setVisibility(View.GONE);
						viewHolder.shareButton.setVisibility(View.GONE);
						viewHolder.editButton.setVisibility(View.GONE);
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					} else {
						viewHolder.shareButton.setVisibility(View.GONE);
						viewHolder.editButton.setVisibility(View.GONE);
						viewHolder.deleteButton.setVisibility(View.GONE);
					}
				} else {
					if (item.getType() == 0) {
						viewHolder.shareButton.setVisibility(View.GONE);
						viewHolder.editButton.setVisibility(View.GONE);
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					} else if (item.getType() == 1) {
						viewHolder.shareButton.setVisibility(View.GONE);
						viewHolder.editButton.setVisibility(View.VISIBLE);
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					} else if (item.getType() == 4) {
						viewHolder.upShelveButton.setVisibility(View.GONE);
						viewHolder.shareButton.setVisibility(View.GONE);
						viewHolder.editButton.setVisibility(View.GONE);
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					} else if (item.getType() == 5) {
						viewHolder.upShelveButton.setVisibility(View.GONE);
						viewHolder.shareButton.setVisibility(View.GONE);
						viewHolder.editButton.setVisibility(View.GONE);
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					} else {
						viewHolder.shareButton.setVisibility(View.GONE);
						viewHolder.editButton.setVisibility(View.GONE);
						viewHolder.deleteButton.setVisibility(View.GONE);
					}
				}
			}
			break;
		}

		// Each divider copies its button's visibility, so no divider is left beside a hidden
		// button.
		aQuery.id(R.id.rl_share_divider).visibility(viewHolder.shareButton.getVisibility());
		aQuery.id(R.id.tv_down_shelve_divider).visibility(viewHolder.downShelveButton.getVisibility());
		aQuery.id(R.id.tv_up_shelve_divider).visibility(viewHolder.upShelveButton.getVisibility());
		aQuery.id(R.id.tv_delete_divider).visibility(viewHolder.deleteButton.getVisibility());
		
		// 底部操作栏是否显示
		if ((viewHolder.downShelveButton.getVisibility() == View.GONE)
				&& (viewHolder.upShelveButton.getVisibility() == View.GONE)
				&& (viewHolder.editButton.getVisibility() == View.GONE)
				&& (viewHolder.deleteButton.getVisibility() == View.GONE)
				&& (viewHolder.shareButton.getVisibility() == View.GONE)) {
			viewHolder.optionBar.setVisibility(View.GONE);
		} else {
			viewHolder.optionBar.setVisibility(View.VISIBLE);
		}
		// The option bar's own divider follows the bar.
		aQuery.id(R.id.ll_opt_bar_divider).visibility(viewHolder.optionBar.getVisibility());
	}

	/**
	 * Builds the shared popup once. Its buttons read the AddedProductModel that togglePopup placed
	 * in the popup's tag.
	 */
	private void initPopupWindow() {
		this.popupWindow = new BasePopupWindow(
				getActivity(),
				R.layout.item_edit_manage_product_spinner_share) {
			@Override
			public void initViews(View view) {
				// The tv_edit view of this popup shares the product id and upWeiId through
				// SocialShare with the app ticket, then closes the popup.
				view.findViewById(R.id.tv_edit).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AddedProductModel product = (AddedProductModel) popupWindow.getTag();
								ShareProductModel model = new ShareProductModel();
								model.pid = product.getProductid();
								model.shopNo = product.getUpWeiId();
								String shareData = JSON.toJSONString(model);
								shareHelper = new SocialShare(ProductManageFragment.this.getActivity(), shareData, AppContext.getInstance().getTicket(), 1, null);
								shareHelper.share(new LoadingDialog(ProductManageFragment.this.getActivity()));
								popupWindow.dismiss();
							}
						});

				// txt_offline hands the tagged product to ProductPushActivity and closes the
				// popup.
				view.findViewById(R.id.txt_offline)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AddedProductModel product = (AddedProductModel) popupWindow
										.getTag();
								Intent intent = new Intent(ProductManageFragment.this.getActivity(), ProductPushActivity.class);
								intent.putExtra("product", product);
								ProductManageFragment.this.startActivity(intent);
								popupWindow.dismiss();
							}
						});
			}
		};

		// A PopupWindow needs a background drawable to close on outside touches on older Android
		// versions. Focusable lets it receive the back key.
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setFocusable(true);
	}

	/**
	 * Public so the host screen can close the popup; it does nothing when the popup is hidden.
	 */
	public void dismissPopupWindow() {
		if (this.popupWindow.isShowing()) {
			this.popupWindow.dismiss();
		}
	}

	/**
	 * A tap while the popup is open only closes it, even when the tap comes from another row.
	 * Otherwise upWeiId is the login user's id, or the supplier's id when nobody is logged in.
	 */
	private void togglePopup(View view, ProductItem model) {
		if (this.popupWindow.isShowing()) {
			this.popupWindow.dismiss();
		} else {
			int upWeiId = model.getSupplierWeiId();
			int parentId = (this.loginUser != null) ? this.loginUser
					.getUserId() : upWeiId;
			AddedProductModel product = new AddedProductModel();
			product.setProductid(model.getProductId());
			product.setUpWeiId(parentId);
			this.popupWindow.setTag(product);
			this.popupWindow.showNearView(view);
		}
	}

	/**
	 * Per-row cache of the text, layout and button views. The five buttons also carry the row item
	 * through their tags.
	 */
	class ProductViewHolder extends ItemListAdapter.Holder {
		ImageView productPhoto;
		TextView wholesalerTag;
		TextView productName;
		TextView retailPrice;
		TextView commission;
		TextView wholesalePrice;
		TextView agentPrice;
		TextView storePrice;
		TextView stockCount;
		TextView supplierName;
		TextView auditStatus;

		ViewGroup retailPriceLayout;
		ViewGroup commissionLayout;
		ViewGroup wholesalePriceLayout;
		ViewGroup agentPriceLayout;
		ViewGroup storePriceLayout;
		ViewGroup stockCountLayout;
		ViewGroup supplierNameLayout;
		ViewGroup auditStatusLayout;

		TextView editButton;
		TextView downShelveButton;
		TextView upShelveButton;
		TextView deleteButton;
		RelativeLayout shareButton;

		ViewGroup optionBar;
	}

	/**
	 * Adds the app ticket under tiket unless the caller set it already, then posts to
	 * PRODUCT_OPERATE. On success it broadcasts the refresh action with PRODUCT_OPERATE as
	 * call_url, which this fragment's onReceive turns into onRefresh.
	 */
	private void sendOperation(HashMap<String, Object> params) {
		if ((params != null) && (!params.containsKey("tiket"))) {
			params.put("tiket", AppContext.getInstance().getTicket());
		}

		AQUtil.RequestInfo info = new AQUtil.RequestInfo(ApiUrls.PRODUCT_OPERATE, params);
		request(info, null, new AQUtil.ObjectCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
				intent.putExtra("call_url", ApiUrls.PRODUCT_OPERATE);
				sendBroadcast(intent);
			}
			@Override
			public void onError(int errorCode, String msg) {
				// An error shows the server message as a toast only when the message is non-empty;
				// nothing is retried and the list is not reloaded.
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
