/*
 * The account screen. It shows the logged-in user's shop profile, switches rows between the
 * logged-in and logged-out layouts, shows badges for new functions and unread messages, and opens
 * an activity for each tapped row. The cached user is read in initFindView and reread after a
 * login broadcast and after a user-info response. bindShop fills the profile views from it.
 * Broadcast actions drive onReceive, which either updates a badge or rebinds the profile. A null
 * user means logged out.
 */
package com.ixnotia.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebActivity;
import com.ixnotia.mobile.helper.LoginHelper;
import com.ixnotia.mobile.share.ShareBuilderFactory;
import com.ixnotia.mobile.share.ShareContent;
import com.ixnotia.mobile.share.ShareController;
import com.ixnotia.mobile.util.CacheUtils;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.utils.Encryptor;
import com.ixnotia.mobile.util.ImUnreadCounter;
import com.ixnotia.mobile.model.InterfaceModel;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.MessageCenterActivity;
import com.ixnotia.mobile.ui.MySmallStoreInformationActivity;
import com.ixnotia.mobile.ui.PromoteCodeActivity;
import com.ixnotia.mobile.ui.SettingsActivity;
import com.ixnotia.mobile.ui.V2AboutUsActivity;
import com.ixnotia.mobile.ui.V2FoundActivity;
import com.ixnotia.mobile.ui.V2MyShoppingActivity;
import com.ixnotia.mobile.ui.WalletActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFragment extends BaseFragment implements View.OnClickListener {
	private TableRow rowFxsList; //我的分销商
	private LinearLayout rowMessageCenter;//消息中心
	private TableRow rowShopping;//我在买的
	private TableRow rowWallet; //我的钱包
	private TableRow rowPromoteCode;//我的推广码
	private TableRow rowSettings; //设置
	private TableRow rowAboutUs;  //关于我们
	private TableRow rowSmallStore;  //我的微店
	private LinearLayout rowFound;  //发现
    private ViewGroup weiShopLayout;  //微店信息
	private ImageView shareButton;
	private LinearLayout loginLayout; //登录视图
	private ImageView shopPhotoImage;  //微店头像
	private TextView companyNameView;//微店名称
	private TextView shopIdView; //微店Id
	private TextView signatureView;  //微店描述信息
	TextView distriNumView; //分销商数量
	TextView brokerageView; //佣金
	/**
	 * Badge shown when any cached function entry is flagged new.
	 */
	private ImageView newFuncImage;
	/**
	 * Badge shown when the stored message count is non-zero or, in refreshMessageBadge, when there
	 * are unread IM messages.
	 */
	private ImageView newMessageImage;

	/**
	 * Created on the first share tap and reused afterward.
	 */
	private ShareController shareController;
	private AQuery aQuery;
	/**
	 * Snapshot of the logged-in user. bindShop takes a WeiShop, so LoginUser is passed in its
	 * place, and bindShop also reads this field for the distributor and brokerage figures.
	 */
	LoginUser user;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    protected void initFindView(View view) {
		super.initFindView(view);
		user = AppContext.getInstance().getLoginUser();

		// These action names match branches in onReceive that update the badges or reload data.
		addReceiverAction("action_cancel_order_success");
		addReceiverAction("newFunctionDataChanged");
        addReceiverAction("functionDataChanged");
		
		newFuncImage = (ImageView) view.findViewById(R.id.new_func_img);
		newMessageImage = (ImageView) view.findViewById(R.id.new_message_img);
		// Here the new-function badge is only switched on. Switching it off happens in onReceive.
		if(hasNewFunction())
			newFuncImage.setVisibility(View.VISIBLE);

		rowFxsList = (TableRow) view.findViewById(R.id.mystore_tab2);
        rowMessageCenter = (LinearLayout) view.findViewById(R.id.mystore_tab3);
        rowShopping = (TableRow) view.findViewById(R.id.mystore_tab5);
        rowWallet = (TableRow) view.findViewById(R.id.mystore_tab7);
        rowPromoteCode = (TableRow) view.findViewById(R.id.mystore_tab8);
        rowSettings = (TableRow) view.findViewById(R.id.mystore_tab9);
        rowAboutUs = (TableRow) view.findViewById(R.id.mystore_tab10);
    	rowSmallStore = (TableRow)view.findViewById(R.id.mystore_tab11);
        rowFound = (LinearLayout) view.findViewById(R.id.mystore_tab12);
        weiShopLayout = (ViewGroup) view.findViewById(R.id.ll_my_weishop);
        shareButton = (ImageView) view.findViewById(R.id.btn_share);
        
        loginLayout = (LinearLayout) view.findViewById(R.id.ll_goLogin);
        loginLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
        
        // Every row routes to onClick, which dispatches on the view id.
        rowFxsList.setOnClickListener(this);
        rowMessageCenter.setOnClickListener(this);
        rowShopping.setOnClickListener(this);
        rowWallet.setOnClickListener(this);
        rowPromoteCode.setOnClickListener(this);
        rowSettings.setOnClickListener(this);
        rowAboutUs.setOnClickListener(this);
        rowSmallStore.setOnClickListener(this);
    	rowFound.setOnClickListener(this);
        
        shareButton.setOnClickListener(this);

		companyNameView = (TextView) view.findViewById(R.id.company_name);
		shopIdView = (TextView) view.findViewById(R.id.smallshopkeepers_id);
		signatureView = (TextView) view.findViewById(R.id.smallshopkeepers_talk);
		distriNumView = (TextView) view.findViewById(R.id.textView1);
		brokerageView = (TextView) view.findViewById(R.id.tv2);
		shopPhotoImage = (ImageView) view.findViewById(R.id.weishop_photo);

		aQuery = new AQuery(getActivity());
        // When no user is logged in, the profile views keep whatever the layout gives them.
        if (user != null) {
        	bindShop(user);
        }
        
		addReceiverAction("action__message_count_change");
		addReceiverAction("update_new_message_action");
		addReceiverAction("notice_message_read_action");
		addReceiverAction("notice_message_delete_action");
	}

	@Override
	protected void initData() {
		super.initData();
		
		// Without an IM user this starts an auto-login instead of updating the badge.
		refreshMessageBadge();
		
		if (user != null) {
			// The response body is not parsed here. Any non-null body triggers a rebind from the
			// user currently held by AppContext.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("weino", user.getUserId());
			params.put("tiket", AppContext.getInstance().getTicket());
			aQuery.progress(this).ajax("http://app.shop.example/api/v1/userinfo/GetUserMsg.aspx", params, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String object, AjaxStatus status) {
					if (object != null) {
						user = AppContext.getInstance().getLoginUser();
						if (user != null) {
							bindShop(user);
						}
					}
				}
			});
		}
		
        // Row visibility follows the snapshot right away, without waiting for the request. The
        // settings and about-us rows stay visible in both states.
        if (user == null) {
            rowFxsList.setVisibility(View.GONE);
            rowMessageCenter.setVisibility(View.GONE);
            rowShopping.setVisibility(View.GONE);
            rowWallet.setVisibility(View.GONE);
            rowPromoteCode.setVisibility(View.GONE);
            rowSmallStore.setVisibility(View.GONE);
            rowFound.setVisibility(View.GONE);
            weiShopLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            rowFxsList.setVisibility(View.VISIBLE);
            rowMessageCenter.setVisibility(View.VISIBLE);
            rowShopping.setVisibility(View.VISIBLE);
            rowWallet.setVisibility(View.VISIBLE);
            rowPromoteCode.setVisibility(View.VISIBLE);
            rowSmallStore.setVisibility(View.VISIBLE);
            rowFound.setVisibility(View.VISIBLE);
            weiShopLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            
        }
	}
	
	
	@Override
	protected void onReceive(Context context, Intent intent) {
		// After a profile edit or a logo upload, the profile is rebound from the cached user
		// object without fetching it again.
		if ("com.ixnotia.mobile.action.REFRESH_DATA".equals(intent.getAction())) {
			String url = intent.getStringExtra("call_url");
			if ("http://app.shop.example/api/v1/userinfo/ModifyMsg.aspx".equals(url) || "http://app.shop.example/api/v1/UserInfo/UploadLogo.aspx".equals(url)) {
				if (user != null) {
					bindShop(user);
				}
			}
		} else if ("com.ixnotia.mobile.action.Login".equals(intent.getAction())) {
	        // After login, the new-function badge is re-evaluated, the user is reread and bound,
	        // and initData refetches the profile and switches rows to the logged-in layout.
	        // bindShop is called without a null check, so a user must exist by the time this
	        // broadcast arrives.
	        if(hasNewFunction())
				newFuncImage.setVisibility(View.VISIBLE);
			else
				newFuncImage.setVisibility(View.GONE);
	        user = AppContext.getInstance().getLoginUser();
			bindShop(user);
			initData();
		} else if ("newFunctionDataChanged".equals(intent.getAction())) {
			if(hasNewFunction())
				newFuncImage.setVisibility(View.VISIBLE);
			else
				newFuncImage.setVisibility(View.GONE);
        } else if ("functionDataChanged".equals(intent.getAction())) {
        	if(hasNewFunction())
				newFuncImage.setVisibility(View.VISIBLE);
			else
				newFuncImage.setVisibility(View.GONE);
        } else if ("action__message_count_change".equals(intent.getAction())) {
        	// This branch looks only at the stored count. refreshMessageBadge also counts IM
        	// unread messages.
        	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			int new_message = pref.getInt("message_count", 0);
        	if(new_message!=0){
        		newMessageImage.setVisibility(View.VISIBLE);
        	}else
        		newMessageImage.setVisibility(View.GONE);
        } else if ("update_new_message_action".equals(intent.getAction()) 
        		|| "notice_message_read_action".equals(intent.getAction()) 
        				|| "notice_message_delete_action".equals(intent.getAction())) {
        	refreshMessageBadge();
        }
	}
	
	/**
	 * The badge is visible when either source reports messages. For example, a stored count of 0
	 * with 2 IM unread messages shows it, while 0 and 0 hides it.
	 */
	private void refreshMessageBadge() {
		if (AppContext.getInstance().getImUser() == null) {
			LoginHelper.autoLogin(getActivity());
		} else {
			SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(getActivity());
			int new_message = pref.getInt("message_count", 0);
        	// The IM account id is the IM user id with "@im.shop.example" appended.
        	int im_count = ImUnreadCounter.getInstance().getUnreadCount(getActivity().getContentResolver(),AppContext.getInstance().getImUser().getUserId() + "@im.shop.example");
        	if (new_message != 0 || im_count > 0) {
        		newMessageImage.setVisibility(View.VISIBLE);
        	} else
        		newMessageImage.setVisibility(View.GONE);
		}        
	}
    
    @Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_share:
			// user must be non-null here and in the distributor-list case, because both read it
			// without a check.
			if (shareController == null) {
				// 创建分享内容生成器
				shareController = ShareBuilderFactory.createController(getActivity(), 3);
			}
			// 分享参数
			ShareContent shareContent = ShareBuilderFactory
					.createContent(shareController);
			shareContent.setTitle(getString(R.string.app_name) + " - " + user.getUserName());
			String url = String.format("http://%d.m.shop.example/",
					user.getUserId());
            shareContent.setText(getActivity().getResources().getString(R.string.share_content));
            shareContent.setUrl(String.format("http://%d.m.shop.example/", user.getUserId()));
			shareContent.setImageUri(Uri.parse(DisplayUtils.getShareImageUrl(user)));
			shareController.share(getActivity(), shareContent, getString(R.string.title_share_myshop));
			break;
			
		// Both ids open the shop information screen.
		case R.id.mystore_tab1:
		case R.id.mystore_tab11:
			Intent weiShopIntent = new Intent();
			weiShopIntent.setClass(getActivity(), MySmallStoreInformationActivity.class);
			startActivity(weiShopIntent);
			break;
		case R.id.mystore_tab2:
			Intent webIntent = new Intent();
			String mycode = String.valueOf(user.getUserId());
			try {
				
				String format = "?id=%s";
				// The user id is encrypted with Encryptor and sent as the id query parameter. If
				// encryption throws, a toast shows the message and no page opens.
				String fxsUrl = "http://m.shop.example/app/FxsList.aspx" + String.format(format, Encryptor.encrypt(mycode,  "YOUR_KEY"));
	
				webIntent.setClass(getActivity(), WebActivity.class);
				webIntent.putExtra("url", fxsUrl);
				startActivity(webIntent);
			} catch (Exception e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			break;
			
			case R.id.mystore_tab3:  //消息中心
				Intent messageIntent = new Intent(getActivity(),
						MessageCenterActivity.class);
				startActivity(messageIntent);
				break;
			
			case R.id.mystore_tab5:  //我在买的
				Intent shoppingIntent = new Intent();
				shoppingIntent.setClass(getActivity(), V2MyShoppingActivity.class);
				startActivity(shoppingIntent);
				break;
			
			case R.id.mystore_tab7:  //我的钱包
				Intent walletIntent = new Intent(getActivity(),
						WalletActivity.class);
				startActivity(walletIntent);
				break;
				
			case R.id.mystore_tab8: //我的推广码
				Intent promoteCodeIntent = new Intent(getActivity() , PromoteCodeActivity.class);
				startActivity(promoteCodeIntent) ;
				break ;
				
			case R.id.mystore_tab9:  //设置
				Intent settingsIntent = new Intent(getActivity(),
						SettingsActivity.class);
				startActivity(settingsIntent);
				break;
				
			case R.id.mystore_tab10: //关于我们
				Intent aboutUsIntent = new Intent(getActivity(),
						V2AboutUsActivity.class);
				startActivity(aboutUsIntent);
				break;
				
			case R.id.mystore_tab12:  //发现
				Intent foundIntent = new Intent();
				foundIntent.setClass(getActivity(), V2FoundActivity.class);
				startActivity(foundIntent);
				break;
				
		}
		
	}
	
	/**
	 * The avatar loads asynchronously with file and memory caching and a 1:1 ratio. A null bitmap
	 * falls back to ic_avatar. Name, id and signature come from shop, while the distributor count
	 * and brokerage come from the user field. Every caller passes user, so both are the same
	 * object.
	 */
	private void bindShop(WeiShop shop) {
		BitmapAjaxCallback bitmapCallback = new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView imageView,
					Bitmap bm, AjaxStatus status) {
				if (bm == null) {					
					imageView.setImageResource(R.drawable.ic_avatar);
				} else {
					imageView.setImageBitmap(bm);
				}
			}
		};
		
		bitmapCallback.url(shop.getPhoto())
					  .fileCache(true)
					  .memCache(true)
					  .ratio(1)
					  .fallback(R.drawable.ic_avatar);
		
		aQuery.id(shopPhotoImage).image(bitmapCallback);

		companyNameView.setText(shop.getUserName());
		shopIdView.setText(String.valueOf(shop.getUserId()));
		signatureView.setText(shop.getSignature());
		// The distrinum and brokerage strings must be format strings with a placeholder that fits
		// these values.
		distriNumView.setText(String.format(getActivity().getResources().getString(R.string.distrinum), user.getDistriNum()));
		brokerageView.setText(String.format(getActivity().getResources().getString(R.string.brokerage), user.getBrokerage()));
	}
	/**
	 * Reads the function list cached under V2FoundActivity's key and returns true at the first
	 * entry flagged new. A missing or empty list gives false.
	 */
	public boolean hasNewFunction(){
		List<InterfaceModel> list = CacheUtils.readList(getActivity(), V2FoundActivity.getCacheKey(), InterfaceModel.class);
		if(list!=null){
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).isNew())
					return true;
			}
		}
		return false;
	}
}
