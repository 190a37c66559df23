package com.ixnotia.mobile.callback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ixnotia.mobile.AppConfig;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.AppManager;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.ExitingAppManager;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.ui.AreaOptActivity;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.MoneyRewardListActivity;
import com.ixnotia.mobile.ui.MoreSuppliersActivity;
import com.ixnotia.mobile.ui.MoreSuppliersDetailActivity;
import com.ixnotia.mobile.ui.NewRegisterActivity;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.PublishPurchaseOrderActivity;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.brandagent.ApplyAgentActivity;
import com.ixnotia.mobile.ui.channelManagement.MyDownstreamAgentListActivity;
import com.ixnotia.mobile.ui.channelManagement.MyInvestmentDemandListActivity;
import com.ixnotia.mobile.ui.channelManagement.SupplyAgentActivity;
import com.ixnotia.mobile.ui.cloudproduct.CloudProductItemActivity;
import com.ixnotia.mobile.ui.cloudproduct.CloudProductSpecialTopicActivity;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;
import com.ixnotia.mobile.ui.cloudproduct.NewSearchActivity;
import com.ixnotia.mobile.ui.myinformation.AddNewMarketActivity;
import com.ixnotia.mobile.ui.order.OrderDetailActivity;
import com.ixnotia.mobile.ui.productmanage.ProductEditActivity;
import com.ixnotia.mobile.ui.productmanage.ProductPublishActivity;
import com.ixnotia.mobile.ui.shopping.AreaDetailsActivity;
import com.ixnotia.mobile.ui.shopping.DailySaleActivity;
import com.ixnotia.mobile.ui.shopping.FlashSaleActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AddressManager;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Invisible routing activity. Its own layout is set in setupLayout, but its work is the dispatch,
 * and it holds no state between intents beyond the pending pay request.
 */
public class SchemeDispatcherActivity extends BaseActivity {
    public static final String SCHEME = "okwp";
    public static final String HOST = "com.ixnotia.mobile";
    public static final String PATH_OAUTH = "/oauth";
    public static final String PATH_PAY = "/pay";
    public static final String PATH_SHARE_TO = "/shareto";
    public static final String PATH_GET_AREAS = "/getareas";
    public static final String PATH_MARKET_LIST = "/marketlist";
    public static final String PATH_SEARCH = "/search";
    public static final String PATH_MARKET = "/market";
    public static final String PATH_PRODUCT = "/product";
    public static final String PATH_USER = "/user";
    public static final String PATH_SHOP = "/shop";
    public static final String PATH_QRCODE = "/qrcode";
    public static final String PATH_OPEN_FLOW = "/openflow";
    public static final String PATH_PARSE_URL = "/parseurl";
    public static final String PATH_OPEN_URL = "/openurl";
    public static final String PATH_CHAT = "/chat";
    public static final String PATH_PROCUREMENT = "/procurement";
    public static final String PATH_SHELVES = "/shelves";
    public static final String PATH_AGENT_MANAGER = "/agentmanager";
    public static final String PATH_WANTED_LIST = "/wantedlist";
    public static final String PATH_PUBLISH_PRODUCT = "/publishproduct";
    public static final String PATH_PUBLISH_MERCHANTS = "/publishmerchants";
    public static final String PATH_MERCHANTS_LIST = "/merchantsList"; //我的招商单
    public static final String PATH_SELL_ORDER = "/sellorder";
    public static final String PATH_CHANNEL_TAB="/channeltab";
    public static final String PATH_PURCHASE_TAB="/purchasetab";
    public static final String PATH_BACK_STORE="/backstore";
    public static final String PATH_CLOUD_PRODUCT_CHILD_CLASS="/cloudproductchildclass";
    public static final String PATH_SUPPLY_AGENT="/supplyagent";
    public static final String PATH_ORDER_DETAIL="/orderdetail";
    public static final String PATH_SAME_SERIES="/sameseries";
    public static final String PATH_TOPIC="/topic";
    public static final String PATH_DEMAND_DETAIL="/demanddetail";
    public static final String PATH_SUPPLY_JOIN="/supplyjoin";
    /**
     * Broadcast action sent by openSellOrder and limited to this app's package. The other ACTION_
     * constants below are used the same way by the tab paths.
     */
    public static final String ACTION_ORDER_TAB="action_order_tab";
    public static final String PATH_CLOUD_SHOP="/cloudshop";
    public static final String PATH_OPEN_SALE_AREA="/opensalearea";
    public static final String PATH_APPLY_AGENT="/applyagent";//申请品牌代理
    public static final String PATH_REGISTER="/register";//注册链接
    public static final String ACTION_CHANNEL_TAB="action_channel_tab";
    public static final String ACTION_PURCHASE_TAB="action_purchase_tab";
    /**
     * Host list read by isOwnPage. An entry matches itself and any subdomain of it, so adding a
     * domain here lets openUrl load its pages inside WebExActivity.
     */
    private static final String[] OWN_DOMAINS = {AppConfig.DOMAIN, "shop.example", "webmall.example", "webmall-alt.example", "market.example"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity's onCreate runs first, and that presumably applies setupLayout, before the
        // link is dispatched.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_dispatcher);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the platform delivers a new link to this running instance, so each link goes
        // through the same dispatch as the first one.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 is the request code that openPay passes to startActivityForResult. No other request
        // code in this class is handled.
        if(requestCode == 10){
            if(resultCode == RESULT_OK){
                // After a successful payment, ExitingAppManager is asked to finish a WebExActivity
                // by class. This is presumably the page that started the pay link.
                ExitingAppManager.getInstance().finishFirstActivityByClass(WebExActivity.class);
            }
            // Finishes whatever the pay result was. This is the finish that openPay's early return
            // skipped in handleIntent.
            finish();
        }
    }

    /**
     * A link with any other scheme or host falls through with no action, and the activity is then
     * not finished here. Most paths compare ignoring case, but cloudshop, channeltab, purchasetab
     * and opensalearea use equals, so their case must match exactly. A known scheme and host with
     * an unknown path still reaches finish().
     */
    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri.getScheme().equalsIgnoreCase(SCHEME)
                && uri.getHost().equalsIgnoreCase(HOST)) {
            if (uri.getPath().equalsIgnoreCase(PATH_OAUTH)) {
                handleOauth(intent);
            } else if (uri.getPath().equalsIgnoreCase(PATH_PAY)) {
                openPay(uri);
                // Returning skips finish() below, so the activity stays open to receive the
                // PayActivity result in onActivityResult.
                return;
            } else if (uri.getPath().equalsIgnoreCase(PATH_SHARE_TO)) {
                shareTo(uri);
            } else if(uri.getPath().equalsIgnoreCase(PATH_GET_AREAS)){
                openAreaList(uri);
            } else if(uri.getPath().equalsIgnoreCase(PATH_MARKET_LIST)){
                openMarketList(uri);
            } else if(uri.getPath().equalsIgnoreCase(PATH_SEARCH)){
                openSearch(uri);
            } else if(uri.getPath().equalsIgnoreCase(PATH_MARKET)){
                openMarket(uri);
            } else if(uri.getPath().equalsIgnoreCase(PATH_PRODUCT)){
                openProduct(uri);
            } else if(uri.getPath().equalsIgnoreCase(PATH_USER)){
                openUser(uri);
            } else if(uri.getPath().equalsIgnoreCase(PATH_SHOP)){
                openShop(uri);
            } else if(uri.getPath().equalsIgnoreCase(PATH_QRCODE)){
                openQrcode(uri);
            }else if(uri.getPath().equalsIgnoreCase(PATH_OPEN_FLOW)){
                openFlow(uri);
            }else if(uri.getPath().equalsIgnoreCase(PATH_PARSE_URL)){
                parseUrl(uri);
            }else if(uri.getPath().equalsIgnoreCase(PATH_OPEN_URL)){
                openUrl(uri);
            }else if(uri.getPath().equalsIgnoreCase(PATH_CHAT)){
                openChat(uri);
            }else if(uri.getPath().equalsIgnoreCase(PATH_PROCUREMENT)){
                openProcurement(uri);
            }else if(uri.getPath().equalsIgnoreCase(PATH_SHELVES)){
                openProductPublish(uri);
            }else if(uri.getPath().equalsIgnoreCase(PATH_AGENT_MANAGER)){
                openDownstreamAgentList(uri);//下游代理
            }else if(uri.getPath().equalsIgnoreCase(PATH_WANTED_LIST)){//悬赏单
                openMoneyRewardList(uri);
            }else if(uri.getPath().equalsIgnoreCase(PATH_PUBLISH_PRODUCT)){
                openPublishProduct(uri);//发布新品
            }else if(uri.getPath().equalsIgnoreCase(PATH_PUBLISH_MERCHANTS)){
                showPcOperationToast(uri);//发布招商单
            }else if(uri.getPath().equalsIgnoreCase(PATH_MERCHANTS_LIST)){
                openMyInvestmentDemandList(uri);//打开招商单列表
            }else if(uri.getPath().equalsIgnoreCase(PATH_SELL_ORDER)){
                openSellOrder(uri);//订单
            }else if(uri.getPath().equalsIgnoreCase(PATH_BACK_STORE)){
                openBackStore(uri);//拿货店铺
            }else if(uri.getPath().equalsIgnoreCase(PATH_CLOUD_PRODUCT_CHILD_CLASS)){
                openCloudProductClass(uri);//云货品子分类
            }else if (uri.getPath().equalsIgnoreCase(PATH_SUPPLY_AGENT)){
                openSupplyAgent(uri);//供应商代理
            }else if (uri.getPath().equalsIgnoreCase(PATH_ORDER_DETAIL)){
                openOrderDetail(uri);//订单详情
            }else if (uri.getPath().equalsIgnoreCase(PATH_SAME_SERIES)){
                openCloudStock(uri);//同系列商品
            }else if (uri.getPath().equalsIgnoreCase(PATH_TOPIC)){
                openTopic(uri);//专题活动
            }else if (uri.getPath().equalsIgnoreCase(PATH_DEMAND_DETAIL)){
                openDemandDetail(uri);//招商单详情
            }else if (uri.getPath().equalsIgnoreCase(PATH_SUPPLY_JOIN)){
                openStore(uri);//加入大代理商
            }else if(uri.getPath().equals(PATH_CLOUD_SHOP)){
                openCloudShop(uri);
            }
            else if(uri.getPath().equals(PATH_CHANNEL_TAB)){
                openChannelTab(uri);//打开渠道Tab
            }
            else if(uri.getPath().equals(PATH_PURCHASE_TAB)){
                openPurchaseTab(uri);//打开拿货Tab
            }else if(uri.getPath().equals(PATH_OPEN_SALE_AREA)){
                openSaleArea(uri);//打开活动销售
            }else if(uri.getPath().equalsIgnoreCase(PATH_APPLY_AGENT)){
                openApplyAgent(uri);//申请品牌代理
            }else if(uri.getPath().equalsIgnoreCase(PATH_REGISTER)){
                openRegister(uri);//注册
            }
            // Finishes right after each handler only starts or sends something, so the dispatcher
            // never stays on screen. Pay is the one path excluded by its return.
            finish();
        }
    }

    /**
     * Sends no data from the link. Only the bare action is broadcast, limited to this app's
     * package so that only the app's own receivers can get it.
     */
    private void openChannelTab(Uri uri) {

        Intent in=new Intent(ACTION_CHANNEL_TAB);
        in.setPackage(getPackageName());
        sendBroadcast(in);

    }
    private void openPurchaseTab(Uri uri) {

        Intent in=new Intent(ACTION_PURCHASE_TAB);
        in.setPackage(getPackageName());
        sendBroadcast(in);

    }

    private void openCloudShop(Uri uri) {
        Intent intent=new Intent(this,HomePageCloudGoodsActivity.class);
        startActivity(intent);
    }

    /**
     * Reads weiid, not wid, and opens StoreActivity with extra_select_bottom_tab set to 1.
     * openBackStore instead sets extra_select_tab.
     */
    private void openStore(Uri uri) {
        String weiId=uri.getQueryParameter("weiid");

        Intent intent=new Intent(this,StoreActivity.class);
        intent.putExtra("extra_weino",weiId);
        intent.putExtra("extra_select_bottom_tab",1);
        startActivity(intent);
    }

    private void openDemandDetail(Uri uri) {
        // needreword defaults to "0" when the link omits it. An empty value is kept as given.
        String needReward;
        if (uri.getQueryParameter("needreword")!= null){
            needReward=uri.getQueryParameter("needreword");
        }else {
            needReward="0";
        }
        // Fills the placeholders of the UrlConfig template. parid and needreword come from the
        // link, and tiket comes from the stored login ticket. replacementOf makes a missing value
        // an empty string and keeps $ or \ in a value literal.
        String url=UrlConfig.getUrl(this,"OKWWAPURL_DEMAND_DETAIL")
                .replaceAll("\\{parid\\}",replacementOf(uri.getQueryParameter("parid")))
                .replaceAll("\\{tiket\\}",replacementOf(AppContext.getInstance().getTicket()))
                .replaceAll("\\{needreword\\}",replacementOf(needReward));

        Intent intent=new Intent(this,WebExActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }

    private void openTopic(Uri uri) {
        Intent intent=new Intent(this,CloudProductSpecialTopicActivity.class);
        intent.putExtra("EXTRA_TITLE",uri.getQueryParameter("topicname"));
        intent.putExtra("EXTRA_ID",uri.getQueryParameter("topicid"));
        startActivity(intent);
    }

    private void openOrderDetail(Uri uri) {
        Intent intent=new Intent();
        intent.setClass(this, OrderDetailActivity.class);
        intent.putExtra("supplierOrderId",uri.getQueryParameter("orderId"));
        // isSell falls back to 1 when orderType is missing or not a whole number. For example,
        // orderType=x gives 1 and orderType=0 gives 0.
        intent.putExtra("isSell",parseIntParam(uri.getQueryParameter("orderType"), 1));
        startActivity(intent);

    }

    private void openSaleArea(Uri uri) {
        Intent intent=new Intent();
        // areaid defaults to 0. Unlike areaid, areatype is parsed directly, and only when it is
        // non-empty.
        int areaId=parseIntParam(uri.getQueryParameter("areaid"), 0);
        int type=0;
        if (!TextUtils.isEmpty(uri.getQueryParameter("areatype"))){
            type=Integer.parseInt(uri.getQueryParameter("areatype"));
        }

        // areatype 1 opens FlashSaleActivity and 2 opens DailySaleActivity. Any other number, or
        // no areatype, opens AreaDetailsActivity. All three receive the same int areaId extra.
        if (type==1){//限时限量
            intent.setClass(this, FlashSaleActivity.class);
            intent.putExtra("areaId",areaId);
        }else if (type==2){
            intent.setClass(this, DailySaleActivity.class);
            intent.putExtra("areaId",areaId);
        }else {
            intent.setClass(this, AreaDetailsActivity.class);
            intent.putExtra("areaId",areaId);
        }
        startActivity(intent);

    }

    private void openRegister(Uri uri) {
        Intent intent=new Intent(this, NewRegisterActivity.class);
        // COMPANY_NAME is added only for a non-empty reference, so the register screen sees no
        // extra at all rather than an empty one.
        if (!TextUtils.isEmpty(uri.getQueryParameter("reference"))){
            intent.putExtra("COMPANY_NAME",uri.getQueryParameter("reference"));
        }
        startActivity(intent);
    }


    private void openCloudStock(Uri uri) {
        // Same template scheme as openDemandDetail. Both parid and source are copied from the
        // link, and either is replaced by an empty string when absent.
        String url= UrlConfig.getUrl(this,"OKWWAPURL_CLOUD_STORE_STOCK")
                .replaceAll("\\{parid\\}",replacementOf(uri.getQueryParameter("parid")))
                .replaceAll("\\{source\\}",replacementOf(uri.getQueryParameter("source")));
        Intent intent=new Intent(this,WebExActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);

    }

    private void openSupplyAgent(Uri uri) {
        Intent intent=new Intent(this,SupplyAgentActivity.class);
        // demandIds is passed through as a raw string, unparsed, under the extra_agent_id key.
        intent.putExtra("extra_agent_id",uri.getQueryParameter("demandIds"));
        startActivity(intent);
    }

    private void openCloudProductClass(Uri uri) {
        Intent intent=new Intent(this, CloudProductItemActivity.class);
        // extra_from is fixed at 2 for links. The class name and both class ids are passed on as
        // the raw query strings.
        intent.putExtra("extra_from", 2);
        intent.putExtra("class",uri.getQueryParameter("classname"));
        intent.putExtra("bigtype",uri.getQueryParameter("class1"));
        intent.putExtra("smalltype",uri.getQueryParameter("classid"));
        startActivity(intent);
    }

    private void openBackStore(Uri uri) {
        Intent intent=new Intent(SchemeDispatcherActivity.this, StoreActivity.class);
        intent.putExtra("extra_weino",uri.getQueryParameter("wid"));
        intent.putExtra("extra_select_tab",1);
        startActivity(intent);
    }

    private void openSellOrder(Uri uri) {
        Intent intent=new Intent(ACTION_ORDER_TAB);
        // type is forwarded unparsed and may be null when the link has no type parameter.
        intent.putExtra("type",uri.getQueryParameter("type"));
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void openMyInvestmentDemandList(Uri uri) {
        Intent intent=new Intent(SchemeDispatcherActivity.this, MyInvestmentDemandListActivity.class);
        startActivity(intent);
    }

    /**
     * Opens nothing for this path. Only a short toast is shown, and the activity then finishes as
     * usual.
     */
    private void showPcOperationToast(Uri uri) {
        Toast.makeText(this,"请在PC端操作",Toast.LENGTH_SHORT).show();
    }

    private void openPublishProduct(Uri uri) {
        Intent intent=new Intent(SchemeDispatcherActivity.this, ProductEditActivity.class);
        // -1 is passed as product_id. No id is read from the link.
        intent.putExtra("product_id",-1);
        startActivity(intent);

    }

    private void openMoneyRewardList(Uri uri) {
        Intent intent=new Intent(SchemeDispatcherActivity.this,MoneyRewardListActivity.class);
        startActivity(intent);
    }

    private void openDownstreamAgentList(Uri uri) {
        Intent intent = new Intent(SchemeDispatcherActivity.this, MyDownstreamAgentListActivity.class);
        // type is fixed at 0. Nothing from the link is used.
        intent.putExtra("type", 0);
        startActivity(intent);

    }

    private void openProductPublish(Uri uri) {
        String productID=uri.getQueryParameter("pid");
        String productOwnerId=uri.getQueryParameter("wid");
        Intent intent=new Intent();
        intent.setClass(SchemeDispatcherActivity.this, ProductPublishActivity.class);
        // pid and wid become ints, so a missing or non-numeric value turns into 0. For example,
        // pid=12 gives 12 and pid=12a gives 0.
        intent.putExtra("productID",parseIntParam(productID, 0));
        intent.putExtra("productOwnerId",parseIntParam(productOwnerId, 0));
        startActivity(intent);
    }

    private void handleOauth(Intent intent) {
        // When LoginManager has no instance the callback is dropped silently. Otherwise the whole
        // intent goes to LoginManager, with type defaulting to 0.
        if (LoginManager.getInstance() != null) {
            Uri uri = intent.getData();
            String ltype = uri.getQueryParameter("type");
            int type = parseIntParam(ltype, 0);
            LoginManager.getInstance().dispatchActivityResult(type, intent);
        }
    }

    private void openChat(final Uri uri) {
        String weiId = uri.getQueryParameter("wid");
        // Without a wid, no chat opens and no delayed finish is posted.
        if(!TextUtils.isEmpty(weiId)){
            ImManager.getInstance().openChat(this, weiId);
            // Finishes one second after asking ImManager to open the chat.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SchemeDispatcherActivity.this.finish();
                }
            }, 1000);
        }
    }

    private void openPay(Uri uri) {
        String orderno = uri.getQueryParameter("orderno");
        String ramount = uri.getQueryParameter("amount");
        // amount falls back to 0 when it is missing or not a number. For example, amount=12.50
        // gives 12.5 and amount=abc gives 0.0.
        double amount = parseDoubleParam(ramount, 0);
        String orderHint = uri.getQueryParameter("orderhint");

        Intent intent = new Intent();
        intent.putExtra("order_code", orderno);
        intent.putExtra("total_price", amount);
        // order_hint is only set for a non-empty hint, so PayActivity can tell an absent hint
        // apart.
        if(!TextUtils.isEmpty(orderHint)){
            intent.putExtra("order_hint", orderHint);
        }
        intent.setClass(this, PayActivity.class);
        startActivityForResult(intent,10);
    }

    private void shareTo(Uri uri) {
        String stype = uri.getQueryParameter("type");
        int type = parseIntParam(stype, 0);
        String param = uri.getQueryParameter("param");
        Activity activity;
        // share from the activity below this dispatcher when there is one
        if (AppManager.getInstance().getActivityCount() > 1) {
            // With three activities tracked, index 1 is chosen, the second from the top. With one
            // activity, the top one is used.
            activity = AppManager.getInstance()
                    .getActivityAt(AppManager.getInstance().getActivityCount() - 2);
        } else {
            activity = AppManager.getInstance().getTopActivity();
        }
        // The share receives the raw param string, the login ticket and the parsed type, where a
        // missing or bad type gives 0.
        SocialShare socialShare = new SocialShare(activity, param,
                AppContext.getInstance().getTicket(), type, null);
        // The loading dialog is built on the application context, not on this activity, which
        // finishes right after the share starts.
        socialShare.share(new LoadingDialog(getApplicationContext()));
    }

    private void openAreaList(Uri uri) {
        Intent intent = new Intent(this, AreaOptActivity.class);
        startActivity(intent);
    }

    private void openMarketList(Uri uri) {
        String sareaId = uri.getQueryParameter("areaid");
        // The int from parseIntParam is widened to long, so extra_areaid is a long extra and the
        // receiver has to read it as one.
        long areaId = parseIntParam(sareaId, 0);
        Intent intent = new Intent(this, MoreSuppliersActivity.class);
        intent.putExtra("extra_type", 2);
        intent.putExtra("extra_areaid", areaId);
        startActivity(intent);
    }

    private void openSearch(Uri uri) {
        String from = uri.getQueryParameter("from");
        Intent intent = new Intent(this, NewSearchActivity.class);
        intent.putExtra("extra_from", from);
        // extra_areaid is added only when from is "market", ignoring case. Any other or missing
        // from sends just extra_from.
        if("market".equalsIgnoreCase(from)){
            String sareaId = uri.getQueryParameter("areaid");
            long areaId = parseIntParam(sareaId, 0);
            intent.putExtra("extra_areaid", areaId);
        }
        startActivity(intent);
    }

    private void openMarket(Uri uri) {
        String sareaId = uri.getQueryParameter("areaid");
        long areaId = parseIntParam(sareaId, 0);
        String action = uri.getQueryParameter("action");
        // action=add opens the add-market form prefilled with the area's chain. Any other action,
        // or none, opens an existing market by mid.
        if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase("add")){
            Intent intent = new Intent(this, AddNewMarketActivity.class);
            ArrayList<AllAddressModel> areas = new ArrayList<AllAddressModel>();
            List<AllAddressModel> addressModels = getAddressChain(areaId);
            AllAddressModel country = null;
            AllAddressModel province = null;
            AllAddressModel city = null;
            if(addressModels != null && addressModels.size() > 0){
                // Picks models by level: 2 is taken as country, 3 as province and 4 as city. If a
                // level appears twice, the later one in the chain wins. The list is then rebuilt
                // in a fixed country, province, city order, whatever order getAddressChain
                // returned.
                for(int i=0; i<addressModels.size(); i++){
                    if(addressModels.get(i).getLevel() == 3){
                        province = addressModels.get(i);
                    } else if(addressModels.get(i).getLevel() == 2){
                        country = addressModels.get(i);
                    } else if(addressModels.get(i).getLevel() == 4){
                        city = addressModels.get(i);
                    }
                }
            }
            if(country != null){
                areas.add(country);
            }
            if(province != null){
                areas.add(province);
            }
            if (city != null){
                areas.add(city);
            }
            // Levels found missing are simply left out. An unknown areaid therefore sends an empty
            // list.
            intent.putExtra("data",areas);
            startActivity(intent);
        } else {
            String marketID = uri.getQueryParameter("mid");
            // With no mid, nothing opens and the dispatcher just finishes.
            if (!TextUtils.isEmpty(marketID)) {
                Intent intent = new Intent(this, MoreSuppliersDetailActivity.class);
                intent.putExtra("market_id", marketID);
                startActivity(intent);
            }
        }
    }

    private void openUser(Uri uri) {
        String weiId = uri.getQueryParameter("wid");
        // With no wid, no profile opens.
        if(!TextUtils.isEmpty(weiId)){
            Intent intent = new Intent(this, UserInfoPreviewActivity.class);
            intent.putExtra("wei_id", weiId);
            startActivity(intent);
        }
    }

    private void openShop(Uri uri) {
        String sweiId = uri.getQueryParameter("wid");
        // wid goes through int and back to a string, so leading zeros are dropped and a bad value
        // becomes "0". For example, wid=007 is sent as "7" and wid=abc as "0".
        int weiId = parseIntParam(sweiId, 0);
        Intent intent = new Intent(this, StoreActivity.class);
        intent.putExtra("extra_weino", weiId + "");
        startActivity(intent);
    }

    private void openApplyAgent(Uri uri){
        // Logged-out users go to LoginActivity instead. The brand id is not carried over, so the
        // apply screen is not reopened after login.
        if(AppContext.getInstance().getLoginUser()!=null){
            String brandId=uri.getQueryParameter("agentbrandid");
            int id=parseIntParam(brandId,0);
            Intent intent=new Intent(this,ApplyAgentActivity.class);
            intent.putExtra("EXTRA_ID",id);
            startActivity(intent);
        }else {
            Intent intent=new Intent(this,LoginActivity.class);
            startActivity(intent);
        }
    }
    private void openProduct(Uri uri) {
        String spid = uri.getQueryParameter("pid");
        int pid = parseIntParam(spid, 0);
        String swid = uri.getQueryParameter("wid");
        int wid = parseIntParam(swid, 0);
        // A missing or non-numeric wid, or wid=0, is replaced by the logged-in user's id. It stays
        // 0 when nobody is logged in.
        if( AppContext.getInstance().getLoginUser() != null && wid == 0){
            wid = AppContext.getInstance().getLoginUser().getUserId();
        }
        String ssourceFrom = uri.getQueryParameter("source");
        int sourceFrom = parseIntParam(ssourceFrom,0);
        //通过分享页进入
        String stid = uri.getQueryParameter("sharePageId");
        int tid = parseIntParam(stid,0);
        String stype = uri.getQueryParameter("shareOne");
        int shareOne = parseIntParam(stype,0);
        String sproducer = uri.getQueryParameter("sharePageProducer");
        int producer = parseIntParam(sproducer,0);

        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("extra_proid", pid);
        intent.putExtra("extra_pro_weino", wid);
        intent.putExtra("extra_source_from", sourceFrom);
        intent.putExtra("extra_shareone", shareOne);
        intent.putExtra("extra_sharepageproducer", producer);
        intent.putExtra("extra_sharepageid", tid);
        startActivity(intent);
    }

    private void openQrcode(Uri uri) {
        // An implicit intent by action name. Unlike the broadcasts here, it is not limited to this
        // package.
        Intent intent = new Intent("com.ixnotia.mobile.action.SCAN_QRCODE");
        startActivity(intent);
    }

    private void openFlow(Uri uri) {
        String stid = uri.getQueryParameter("tid");
        int tid = parseIntParam(stid, 0);
        // tid 1 and 3 both send the SELF broadcast, 2 sends DOT_APPLY, 4 sends INSTEAD and 5 sends
        // FACTORY_APPLY. Any other tid, including the default 0, sends nothing.
        if(tid == 1){
            Intent intent = new Intent("com.wap.ixnotia.mobile.action.SELF");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if(tid == 2){
            Intent intent = new Intent("com.wap.ixnotia.mobile.action.DOT_APPLY");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if(tid == 3){
            Intent intent = new Intent("com.wap.ixnotia.mobile.action.SELF");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if(tid == 4){
            Intent intent = new Intent("com.wap.ixnotia.mobile.action.INSTEAD");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if(tid == 5){
            Intent intent = new Intent("com.wap.ixnotia.mobile.action.FACTORY_APPLY");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    private void openProcurement(Uri uri){
        Intent intent = new Intent(this, PublishPurchaseOrderActivity.class);
        startActivity(intent);
    }

    private void parseUrl(Uri uri){
        // getQueryParameter already decodes the address once, as the pages encode it once
        String url = uri.getQueryParameter("url");
        // An empty or missing url sends no broadcast. A receiver inside this package does the
        // actual parsing.
        if(!TextUtils.isEmpty(url)){
            Intent intent = new Intent("com.ixnotia.mobile.action.PARSE_URL");
            intent.putExtra("url", url);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

    }

    private void openUrl(Uri uri){
        String url = uri.getQueryParameter("url");
        // any page or app can send this link: only the app's own pages open in its web view,
        // other sites in the browser
        if(!TextUtils.isEmpty(url) && isOwnPage(Uri.parse(url))){
            // change_href=true is set only on this in-app path. The intent's component is built
            // with the application context, while the launch itself uses this activity.
            Intent intent = new Intent(AppContext.getInstance(), WebExActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("change_href", true);
            startActivity(intent);
        } else if (URLUtil.isNetworkUrl(url)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // no browser to open it
            }
        }

    }

    /**
     * Returns defValue for null or any text Integer.parseInt rejects, including values out of int
     * range, and logs the stack trace. For example, ("42", 0) gives 42, while ("4.2", 0) and
     * (null, 7) give 0 and 7.
     */
    private int parseIntParam(String sparam, int defValue) {
        int param = defValue;
        if (sparam != null) {
            try {
                param = Integer.parseInt(sparam);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return param;
    }

    /**
     * Same fallback rule as parseIntParam, but uses Double.parseDouble. For example, ("1e3", 0)
     * gives 1000.0.
     */
    private double parseDoubleParam(String sparam, double defValue) {
        double param = defValue;
        if (sparam != null) {
            try {
                param = Double.parseDouble(sparam);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return param;
    }

    // http(s) on the domains of the app's own pages (UrlConfig's, the shop links', AppConfig's)
    private static boolean isOwnPage(Uri page) {
        String host = page.getHost();
        // A page without a host, or with a scheme other than http or https, is never treated as
        // the app's own.
        if (host == null || !("http".equalsIgnoreCase(page.getScheme()) || "https".equalsIgnoreCase(page.getScheme()))) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for (String domain : OWN_DOMAINS) {
            // A host matches a domain only exactly or after a dot. With shop.example,
            // m.shop.example matches while myshop.example and shop.example.net do not. The host is
            // lower-cased with Locale.US so that the comparison does not depend on the device
            // language.
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matcher.quoteReplacement escapes $ and \ so replaceAll inserts the value literally. For
     * example, "a$1" is inserted as a$1 instead of pulling in regex group 1. null becomes "", so
     * the placeholder is removed rather than filled with "null".
     */
    private static String replacementOf(String value) {
        return value == null ? "" : Matcher.quoteReplacement(value);
    }

    // collects the address and its ancestors, skipping level 1 and the root
    private List<AllAddressModel> getAddressChain(long id){
        // An unknown id returns an empty list. The requested model itself is always added first,
        // whatever its level.
        List<AllAddressModel> list = new ArrayList<AllAddressModel>();
        AllAddressModel model = AddressManager.getInstance().getAddressById(id,this);
        if(model != null){
            list.add(model);
            while(true){
                // Climbs parent by parent. It stops at a missing parent or at one whose own parent
                // is 0, and that top model is not added. Level-1 ancestors are passed over but the
                // climb continues. For a chain city→province→country→top with top.parent=0, the
                // result is [city, province, country].
                model = AddressManager.getInstance().getAddressById(model.getParent(),this);
                if(model !=null && model.getParent() != 0){
                    if(model.getLevel() != 1){
                        list.add(model);
                    }
                } else {
                    break;
                }
            }
        }
        return list;
    }
}
