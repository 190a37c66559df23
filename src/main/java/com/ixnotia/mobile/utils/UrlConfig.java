/*
 * Keeps the app's web page URL templates in the default SharedPreferences under fixed string keys
 * and hands them out with the user's session ticket and user id filled in. A static initializer
 * picks one of two template sets depending on ApiUrls.isTest. initDefaultUrls then writes each
 * template into preferences only under keys that are still absent, so values stored earlier,
 * including those written by saveUrl, take precedence over the built-in defaults. getUrl reads a
 * key, treating a missing key as an empty string, and passes the result through fillTokens, which
 * replaces {tiket} and {weiid} and leaves every other brace placeholder for the caller to fill.
 * Defaults become visible to getUrl only after initDefaultUrls has run; until then, any key not
 * yet saved resolves to an empty string.
 */
package com.ixnotia.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.api.ApiUrls;

/**
 * Holds only static members, so there is no instance state: everything lives in the static
 * template fields and in the default SharedPreferences file of whatever Context is passed in.
 */
public class UrlConfig {

    /**
     * Each *_KEY constant is a SharedPreferences key, not a URL. initDefaultUrls pairs most of
     * them with a default template, and callers pass them to getUrl or saveUrl. Changing a key's
     * string value orphans whatever installed devices already stored under the old string, and the
     * new key is then seeded with the current default.
     */
    public static final String SHOP_RETAIL_URL_KEY = "OKWWAPURL_SHOP_RETAIL";
    public static final String SHOP_AGENT_URL_KEY = "OKWWAPURL_SHOP_AGENT";
    public static final String SHOP_STORE_URL_KEY = "OKWWAPURL_SHOP_STORE";
    /**
     * Its default template carries {parid} and {source} besides {tiket}, so getUrl returns those
     * two placeholders untouched for the caller to replace.
     */
    public static final String CLOUD_STORE_STOCK_URL_KEY = "OKWWAPURL_CLOUD_STORE_STOCK";
    public static final String CLOUD_PAVILION_URL_KEY = "OKWWAPURL_CLOUD_PAVILION";
    /**
     * initDefaultUrls seeds this key with the template held in orderPaymentDoneUrl, the payok path
     * with {orderno}. The graborder template held in orderDetailUrl goes under
     * ORDER_DETAIL_LEGACY_URL_KEY instead.
     */
    public static final String ORDER_DETAIL_URL_KEY = "OKWWAPURL_ORDER_DETAIL";
    public static final String DEMAND_DETAIL_URL_KEY = "OKWWAPURL_DEMAND_DETAIL";
    /**
     * These three keys default to templates whose only placeholders are {tiket} and {weiid}, so
     * getUrl returns them fully resolved.
     */
    public static final String ZSJM_URL_KEY = "OKWWAPURL_ZSJM";
    public static final String LDJM_URL_KEY = "OKWWAPURL_LDJM";
    public static final String GSJS_URL_KEY = "OKWWAPURL_GSJS";
    /**
     * Its default is the same string as SHOP_RETAIL_URL_KEY's in both branches; the two keys are
     * stored separately, so saveUrl can change one without the other.
     */
    public static final String SHOP_RETAIL_BY_STORE_URL_KEY = "OKWWAPURL_SHOP_RETAIL_BY_STORE";
    public static final String CLOUD_STORE_CATEGORY_URL_KEY = "OKWWAPURL_CLOUD_STORE_CATEGORY";
    /**
     * The three SHICHANG keys are seeded from shopManageUrl, qrCodeUrl and previewUrl
     * respectively, not from fields named after the keys.
     */
    public static final String SHICHANG_SHANGPU_GUANLI_URL_KEY = "OKWWAPURL_SHICHANG_SHANGPU_GUANLI";
    public static final String SHICHANG_ERWEIMA_URL_KEY = "OKWWAPURL_SHICHANG_ERWEIMA";
    public static final String SHICHANG_YULAN_URL_KEY = "OKWWAPURL_SHICHANG_YULAN";
    /**
     * The default template also carries {pagetype} and {dr}, which getUrl leaves in place.
     */
    public static final String NEW_MAINPAGE_URL_KEY = "URL_NEW_MAINPAGE_URL";
    /**
     * 我的发布订单列表
     */
    public static final String MYPROCUREMENTORDERLIST_URL_KEY = "OKWWAPURL_MYPROCUREMENTORDERLISTURL";

    /**
     * Seeded with orderDetailUrl, whose {orderid} placeholder is not filled by getUrl.
     */
    public static final String ORDER_DETAIL_LEGACY_URL_KEY = "URL_ORDER_DETAIL";

    /**
     * Seeded with myPublishOrderDetailUrl; as with the legacy order detail key, the caller must
     * replace {orderid}.
     */
    public static final String MY_PUBLISH_ORDER_DETAIL_URL_KEY = "URL_MY_PUBLISH_ORDER_DETAIL";
    /**
     * 抢购订单列表
     */
    public static final String ROBPROCUREMENTORDERLIST_URL_KEY = "OKWWAPURL_ROBPROCUREMENTORDERLISTURL";

    /**
     * The default has only {tiket}, so getUrl returns a complete URL for this key.
     */
    public static final String MARKET_V5_URL_KEY = "OKWWAPURL_MARKET_V5";

    /**
     * The default template has fifteen placeholders. getUrl fills {tiket} and {weiid}, and the
     * other thirteen, from {pagetype} through {thirdid}, stay in the returned string.
     */
    public static final String PRODUCTLIST_URL_KEY = "OKWWAPURL_PRODUCTLISTURL";

    /**
     * The default carries {keystr}, which the caller replaces with the search text after getUrl
     * has filled the ticket.
     */
    public static final String NEW_MARKET_SEARCH_URL_KEY = "URL_NEW_MARKET_SEARCH";

    /**
     * The default carries {sc} besides {tiket}; only the ticket is filled by getUrl.
     */
    public static final String OFFLINEPAY_URL_KEY = "OKWWAPURL_OFFLINEPAY";

    /**
     * Both introduce templates have {weiid} in the w parameter and no ticket. For a logged-in user
     * with id 42, getUrl turns "...pfhmj?w={weiid}" into "...pfhmj?w=42".
     */
    public static final String WHOLESALE_INTRODUCE_URL_KEY = "OKWWAPURL_WHOLESALE_INTRODUCE";
    public static final String FACTORY_INTRODUCE_URL_KEY = "OKWWAPURL_FACTORY_INTRODUCE";

    /**
     * 分享赚/微店推广 URL
     */
    public static final String SHAREPROMOTE_URL_KEY = "OKWWAPURL_SHAREPROMOTE";
    /**
     * 工厂提货专属权益
     */
    public static final String FACTORY_RIGHTS_URL_KEY = "OKWWAPURL_FACTORY_RIGHTS";
    /**
     * 推主服务协议地址
     */
    public static final String TZFWXY_URL_KEY = "URL_TZFWXY";
    /**
     * 商品审核规则
     */
    public static final String PRODUCT_PUBLISH_NOTICE_URL_KEY = "URL_PRODUCT_PUBLISH_NOTICE";
    /**
     * 分销挣奖
     */
    public static final String SHARE_AWARD_URL_KEY = "URL_SHARE_AWARD";
    /**
     * 进货店铺
     */
    public static final String SHOP_BRAND_URL_KEY = "OKWWAPURL_SHOP_BRAND";
    /**
     * 代理进货
     */
    public static final String AGENT_HOME_URL_KEY = "OKWWAPURL_AGENT_HOME";

    /**
     * Its template spells the placeholder {brandId}, while SHOP_BRAND_URL_KEY's uses {brandid}. A
     * caller filling it must match the exact spelling, because String.replaceAll is
     * case-sensitive.
     */
    public static final String AGENT_BRAND_URL_KEY = "OKWWAPURL_AGENT_BRAND";
    /**
     * 代理进货首页
     */
    public static final String AGENT_HOMEPAGE_URL_KEY = "OKWWAPURL_AGENT_HOMEPAGE";
    /**
     * 分销体系
     */
    public static final String AGENT_SYSTEM_URL_KEY = "OKWWAPURL_AGENT_SYSTEM";
    /**
     * 开发分销商
     */
    public static final String DEVELOP_DISTRIBUTOR_URL_KEY = "OKWWAPURL_DEVELOP_DISTRIBUTOR";
    /**
     * 开发供应商
     */
    public static final String DEVELOP_SUPPLIER_URL_KEY = "OKWWAPURL_DEVELOP_SUPPLIER";
    /**
     * 开发客户
     */
    public static final String DEVELOP_CLIENT_URL_KEY = "OKWWAPURL_DEVELOP_CLIENT";
    /**
     * 分销商入驻
     */
    public static final String DISTRIBUTOR_APPLY_URL_KEY = "OKWWAPURL_DISTRIBUTOR_APPLY";
    /**
     * 供应商入驻
     */
    public static final String SUPPLIER_ENTER_URL_KEY = "OKWWAPURL_SUPPLIER_ENTER";
    /**
     * 供应商审核
     */
    public static final String SUPPLIER_ENTER_CHECK_URL_KEY = "OKWWAPURL_SUPPLIER_ENTER_CHECK";
    /**
     * 我的消息
     */
    public static final String MEMBER_NOTICE_URL_KEY = "OKWWAPURL_MEMBER_NOTICE";
    /**
     * 评论
     */
    public static final String PURCHASE_COMMENT_URL_KEY = "OKWWAPURL_PURCHASE_COMMENTURL";
    /**
     * 物流信息
     */
    public static final String ORDER_NOTIFICATION_URL_KEY = "OKWWAPURL_ORDER_NOTIFICATION";
    /**
     * 批发首页
     */
    public static final String MARKET_URL_KEY = "OKWWAPURL_MARKET";

    /**
     * initDefaultUrls seeds no value for this key, so getUrl returns an empty string for it until
     * a value is saved under it.
     */
    public static final String ABOUT_US_URL_KEY = "OKWWAPURL_ABOUT_US";

    /**
     * The default template carries {bmID}, left for the caller after getUrl fills the ticket.
     */
    public static final String WHOLESALE_MARKET_INFO_URL_KEY = "OKWWAPURL_WHOLESALE_MARKET_INFO";
    /**
     * 我的团队
     */
    public static final String MYTEAM_URL_KEY = "OKWWAPURL_MYTEAM";
    /**
     * 上架指引
     */
    public static final String SHELVESGUIDE_URL_KEY = "OKWWAPURL_SHELVESGUIDE";
    /**
     * 经销商升级工厂
     */
    public static final String SUPPLIERFORFACTORY_URL_KEY = "OKWWAPURL_SUPPLIERFORFACTORY";
    /**
     * 成为批发商特权
     */
    public static final String SUPPLIERPERMISSION_URL_KEY = "OKWWAPURL_SUPPLIERPERMISSION";
    /**
     * 成为认证工厂特权
     */
    public static final String CERTIFICATIONPERMISSION_URL_KEY = "OKWWAPURL_CERTIFICATIONPERMISSION";
    /**
     * 物流信息
     */
    public static final String ORDERLOGISTICS_URL_KEY = "OKWWAPURL_ORDERLOGISTICS";
    /**
     * Seeded from mainVcWebUrl; the template needs only the ticket, so getUrl fully resolves it.
     */
    public static final String MAINVC_WEB_URL_KEY = "OKW_MAINVC_WEB_URL";

    public static final String DISCOVER_WEB_URL_KEY = "OKW_DISCOVER_WEB_URL";
    public static final String USER_HELP_URL_KEY = "OKW_USER_HELP_URL";

    /**
     * The default puts {weiid} in the host name rather than the query, so getUrl substitutes the
     * user id into the subdomain.
     */
    public static final String APPLY_VERIFIER_URL_KEY = "URL_APPLY_VERIFIER";

    /**
     * The default points at a separate subdomain from the other templates and needs only {tiket}.
     */
    public static final String UNIVERSITY_URL_KEY = "OKWWAPURL_OKWUNIVERSITY";
    /**
     * 经销商升级工厂价格
     */
    public static final String CERTIFICATIONCOST_SUPPLIER_KEY = "OKW_CERTIFICATIONCOST_SUPPLIER";
    /**
     * The three certification cost keys hold plain numeric strings in the same preferences file as
     * the URLs. Because the strings contain no placeholders, getUrl returns them unchanged.
     */
    public static final String CERTIFICATIONCOST_CERTIFICATIONPORT_KEY = "OKW_CERTIFICATIONCOST_CERTIFICATIONPORT";
    public static final String CERTIFICATIONCOST_DIRECTLYCERTIFICATIONPORT_KEY = "OKW_CERTIFICATIONCOST_DIRECTLYCERTIFICATIONPORT";

    /**
     * 平台主页URL
     */
    public static final String PLATFORM_MAINPAGE_URL_KEY = "OKW_PLATFORM_MAINPAGE";
    /**
     * 平台频道页
     */
    public static final String PLATFOR_CHANNEL_URL_KEY = "OKW_PLATFOR_CHANNEL";
    //云小店
    public static final String CLOUD_STORE_URL_KEY = "OKWWAPURL_CLOUD_STORE";
    /**
     * Unlike CLOUD_STORE_URL_KEY, this key's default fixes needGaun=2 in both branches and leaves
     * only {keyword} for the caller.
     */
    public static final String CLOUD_STORE_SEARCH_URL_KEY = "OKWWAPURL_CLOUD_STORE_SEARCH";
    //云代理
    public static final String CLOUD_AGENT_URL_KEY = "OKWWAPURL_CLOUD_AGENT";
    /**
     * Its default is the same string as CLOUD_AGENT_URL_KEY's in both branches, stored under a
     * separate key.
     */
    public static final String CLOUD_AGENT_SEARCH_URL_KEY = "OKWWAPURL_CLOUD_AGENT_SEARCH";
    /**
     * Its default is the same string as PLATFORM_MAINPAGE_URL_KEY's in both branches.
     */
    public static final String AGENT_MAINPAGE_URL_KEY = "OKW_AGENT_MAINPAGE";
    public static final String AGENT_BUY_URL_KEY = "OKW_AGENT_BUY";

    /**
     * The default templates below are assigned once by the static block according to
     * ApiUrls.isTest and read back in initDefaultUrls. Changing one affects only devices that have
     * not yet stored its key.
     */
    private static String shareUrl;
    private static String supplierForFactoryUrl;
    private static String myTeamUrl;
    private static String orderLogisticsUrl;
    private static String marketUrl;
    private static String wholesaleMarketInfoUrl;
    private static String shelvesGuideUrl;
    private static String supplierPermissionUrl;
    private static String certificationPermissionUrl;
    private static String mainVcWebUrl;
    private static String discoverWebUrl;
    private static String userHelpUrl;
    private static String applyVerifierUrl;
    private static String orderNotificationUrl;
    /**
     * These three fields are seeded under the SHICHANG_SHANGPU_GUANLI, SHICHANG_ERWEIMA and
     * SHICHANG_YULAN keys.
     */
    private static String shopManageUrl;
    private static String qrCodeUrl;
    private static String previewUrl;
    private static String newMainPageUrl;
    private static String myProcurementOrderListUrl;
    private static String orderDetailUrl;
    private static String robProcurementOrderListUrl;
    private static String myPublishOrderDetailUrl;
    private static String marketV5Url;
    private static String marketSearchUrl;
    private static String productListUrl;
    /**
     * The three cost strings are identical in both branches of the static block.
     */
    private static String certificationCostSupplier;
    private static String certificationCostPort;
    private static String directlyCertificationCostPort;
    private static String offlinePayUrl;
    private static String wholesaleIntroduceUrl;
    private static String factoryIntroduceUrl;
    private static String factoryRightsUrl;
    private static String termsOfServiceUrl;
    private static String platformMainPageUrl;
    private static String platformChannelUrl;
    private static String cloudStoreUrl;
    private static String cloudStoreSearchUrl;
    private static String cloudAgentUrl;
    private static String cloudAgentSearchUrl;
    private static String agentMainPageUrl;
    private static String agentBuyUrl;
    private static String shopRetailUrl;
    private static String universityUrl;
    private static String cloudStoreStockUrl;
    private static String cloudPavilionUrl;
    private static String shopStoreUrl;
    private static String shopAgentUrl;
    /**
     * Seeded under ORDER_DETAIL_URL_KEY, not under a key named after payment.
     */
    private static String orderPaymentDoneUrl;
    private static String productPublishNoticeUrl;
    private static String cloudStoreCategoryUrl;
    private static String demandDetailUrl;
    private static String zsjmUrl;
    private static String ldjmUrl;
    private static String gsjsUrl;
    private static String shopRetailByStoreUrl;
    private static String shareAwardUrl;
    private static String shopBrandUrl;
    private static String agentHomeUrl;
    private static String agentBrandUrl;
    private static String agentHomePageUrl;
    private static String developDistributorUrl;
    private static String developSupplierUrl;
    private static String developClientUrl;
    private static String distributorApplyUrl;
    private static String supplierEnterUrl;
    private static String supplierEnterCheckUrl;
    private static String memberNoticeUrl;
    private static String purchaseCommentUrl;

    static {
        // This runs once, when the class is initialized, and reads ApiUrls.isTest at that moment.
        // initDefaultUrls never overwrites existing keys, so on a device that already holds
        // values, switching isTest leaves the earlier set in preferences until each key is cleared
        // or replaced through saveUrl.
        if (ApiUrls.isTest) {
             shareUrl = "http://m.webmall.example/app/fxtg?tiket={tiket}";
            supplierForFactoryUrl = "http://m.webmall.example/yssupin?tiket={tiket}&notitle=1";
            myTeamUrl = "http://m.webmall.example/app/myteam?tiket={tiket}";
            orderLogisticsUrl = "http://m.webmall.example/ordermag/lookwl?orderno={orderno}&tiket={tiket}";
            marketUrl = "http://m.webmall.example/marapp/pifamarlit?tiket={tiket}";
            wholesaleMarketInfoUrl = "http://m.webmall.example/marapp/marlist?bmID={bmID}&tiket={tiket}";
            shelvesGuideUrl = "http://m.webmall.example/app/sjzy.html";
            supplierPermissionUrl = "m.webmall.example/apphtml/pfhqy.html";
            certificationPermissionUrl = "m.webmall.example/apphtml/rzdqy.html";
            mainVcWebUrl = "http://m.webmall.example/marapp/marindex?tiket={tiket}";
            discoverWebUrl = "http://m.webmall.example/app/faxian?tiket={tiket}";
            userHelpUrl = "http://m.webmall.example/app/miji?tiket={tiket}";
            applyVerifierUrl = "http://{weiid}.m.webmall.example/supin/bsbroad?tiket={tiket}";
            orderNotificationUrl = "http://m.webmall.example/ordermag/lookwl?orderno={orderno}";
            shopManageUrl = "http://m.webmall.example/wap/marapp/shopmanage?tiket={tiket}";
            qrCodeUrl = "http://m.webmall.example/app/fxtg?tiket={tiket}&lindex=8";
            previewUrl = "http://m.webmall.example/marapp/detailreview?tiket={tiket}";
            newMainPageUrl = "http://1.m.webmall.example/shejiao/prolist?tiket={tiket}&pagetype={pagetype}&dr={dr}";
            myProcurementOrderListUrl = "http://m.webmall.example/shejiao/myorderlist?tiket={tiket}";
            orderDetailUrl = "http://m.webmall.example/shejiao/graborder?orderid={orderid}&tiket={tiket}";
            robProcurementOrderListUrl = "http://m.webmall.example/shejiao/purorderlist?tiket={tiket}";
            myPublishOrderDetailUrl = "http://m.webmall.example/shejiao/graborderlist?orderid={orderid}&tiket={tiket}";
            marketV5Url = "http://m.webmall.example/marapp/pifamarlit2?tiket={tiket}&version=v5";
            marketSearchUrl = "http://m.webmall.example/shejiao/searchmain?keystr={keystr}&tiket={tiket}";
            productListUrl = "http://m.webmall.example/shejiao/prolist?tiket={tiket}&pagetype={pagetype}&dr={dr}&st={st}&classid={classid}&weiid={weiid}&content={content}&bigtype={bigtype}&smalltype={smalltype}&sorttype={sorttype}&brandid={brandid}&source={source}&primin={primin}&primax={primax}&thirdid={thirdid}";
            // These are strings rather than numbers because they are stored with putString and
            // read back through getUrl like the URLs.
            certificationCostSupplier = "1000";
            certificationCostPort = "3000";
            directlyCertificationCostPort = "4000";
            offlinePayUrl = "1.m.webmall.example/gchin/olpay?sc={sc}&tiket={tiket}";
            wholesaleIntroduceUrl = "http://m.webmall.example/app/pfhmj?w={weiid}";
            factoryIntroduceUrl = "http://m.webmall.example/gchin/gchmj?w={weiid}";
            factoryRightsUrl="http://m.webmall.example/gchin/gchInInfo?from=app";
            termsOfServiceUrl = "http://m.webmall.example/apphtml/tzfwxy.html";
            platformMainPageUrl = "http://m.webmall.example/v5/pph?tiket={tiket}";
            platformChannelUrl = "http://m.webmall.example/v5/pph/zsarea?tiket={tiket}";
            // In this branch needGuan is fixed at 1, whereas the other branch leaves a {needGuan}
            // placeholder for the caller.
            cloudStoreUrl="http://m.webmall.example/v5/pph/ldindex?tiket={tiket}&keyword={keyword}&needGuan=1";
            cloudStoreSearchUrl="http://m.webmall.example/v5/pph/ldindex?tiket={tiket}&needGaun=2&keyword={keyword}";
            cloudAgentUrl="http://m.webmall.example/v5/pph/dlzslist?pagetype=DLSJHQ&tiket={tiket}&keyword={keyword}";
            cloudAgentSearchUrl="http://m.webmall.example/v5/pph/dlzslist?pagetype=DLSJHQ&tiket={tiket}&keyword={keyword}";
            agentMainPageUrl = "http://m.webmall.example/v5/pph?tiket={tiket}";
            agentBuyUrl = "http://m.webmall.example/v5/pph/jhgl?tiket={tiket}";
            shopRetailUrl="http://m.webmall.example/v5/pph/lsprolist?pagetype=DP_5_0&classid={classid}&weiid={weiid}&tiket={tiket}";
            universityUrl = "http://xue.webmall.example/?tiket={tiket}";
            cloudStoreStockUrl="http://m.webmall.example/v5/pph/jhlist?tiket={tiket}&type=3&parid={parid}&source={source}";
            cloudPavilionUrl="http://m.webmall.example/v5/pph/jhlist?tiket={tiket}&type=2&classid={classid}&level={level}&teaid={teaid}";
            shopStoreUrl = "http://m.webmall.example/v5/pph/classprolist?tiket={tiket}&shoptype=2&weiid={weiid}&class1={class1}";
            shopAgentUrl = "http://m.webmall.example/v5/pph/classprolist?tiket={tiket}&shoptype=1&weiid={weiid}&class1={class1}";
            orderPaymentDoneUrl = "http://m.webmall.example/v5/payment/payok?orderno={orderno}&tiket={tiket}";
            productPublishNoticeUrl = "http://m.webmall.example/v5/apphtml/propubrule.html";
            cloudStoreCategoryUrl = "http://m.webmall.example/v5/pph/jhlist?tiket={tiket}&type=1&class1={class1}&class2={class2}&class3={class3}&sortby={sortby}&min={min}&max={max}&from={from}";
            demandDetailUrl = "http://m.webmall.example/v5/pph/zsxq?tiket={tiket}&parid={parid}";
            zsjmUrl = "http://m.webmall.example/v5/pph/zsjm?tiket={tiket}&weiid={weiid}";
            ldjmUrl = "http://m.webmall.example/v5/pph/ldjm?tiket={tiket}&weiid={weiid}";
            gsjsUrl = "http://m.webmall.example/v5/pph/gsjs?tiket={tiket}&weiid={weiid}";
            shopRetailByStoreUrl = "http://m.webmall.example/v5/pph/lsprolist?pagetype=DP_5_0&classid={classid}&weiid={weiid}&tiket={tiket}";
            shareAwardUrl = "http://m.webmall.example/v5/share/ShareExplain?w={weiid}&pro_weino=1";
            shopBrandUrl = "http://m.webmall.example/v5/pph/agentprolist?classid={classid}&weiid={weiid}&brandid={brandid}";
            agentHomeUrl = "http://m.webmall.example/v5/agenthome?tiket={tiket}";
            agentBrandUrl = "http://m.webmall.example/v5/agenthome?brandId={brandId}&tiket={tiket}";
            agentHomePageUrl = "http://m.webmall.example/v5/agent/agentbrandarea.mvc?app=1&tiket={tiket}";
            developDistributorUrl = "http://m.webmall.example/v5/dist/develop.mvc?app=1&type=1&tiket={tiket}";
            developSupplierUrl = "http://m.webmall.example/v5/dist/develop.mvc?app=1&type=2&tiket={tiket}";
            developClientUrl = "http://m.webmall.example/v5/dist/develop.mvc?app=1&type=3&tiket={tiket}";
            distributorApplyUrl = "http://m.webmall.example/v5/dist/disthome.mvc?app=1&w=1&tiket={tiket}";
            supplierEnterUrl = "http://m.webmall.example/v5/supplier/gyshome.mvc?app=1&w=1&tiket={tiket}";
            // The placeholder here is {weino}, not {weiid}, so getUrl does not fill it and the
            // caller must supply the supplier id.
            supplierEnterCheckUrl = "http://m.webmall.example/v5/supplier/verify.mvc?app=1&supplierWeiid={weino}&tiket={tiket}";
            memberNoticeUrl = "http://m.webmall.example/v5/dist/distmessagelist.mvc?tiket={tiket}&app=1";
            purchaseCommentUrl = "http://m.webmall.example/v5/order/comment.mvc?orderNo={orderno}&userType=1&tiket={tiket}&app=1";
        } else {
            // This branch uses a second host, and most of the earlier entries here sit under an
            // extra /wap path segment.
            shareUrl = "http://m.webmall-alt.example/wap/app/fxtg?tiket={tiket}";
            supplierForFactoryUrl = "http://m.webmall-alt.example/wap/yssupin?tiket={tiket}&notitle=1";
            myTeamUrl = "http://m.webmall-alt.example/wap/app/myteam?tiket={tiket}";
            orderLogisticsUrl = "http://m.webmall-alt.example/wap/ordermag/lookwl?orderno={orderno}&tiket={tiket}";
            marketUrl = "http://m.webmall-alt.example/wap/marapp/pifamarlit?tiket={tiket}";
            wholesaleMarketInfoUrl = "http://m.webmall-alt.example/wap/marapp/marlist?bmID={bmID}&tiket={tiket}";
            shelvesGuideUrl = "http://m.webmall-alt.example/wap/app/sjzy.html";
            supplierPermissionUrl = "m.webmall-alt.example/wap/apphtml/pfhqy.html";
            certificationPermissionUrl = "m.webmall-alt.example/wap/apphtml/rzdqy.html";
            mainVcWebUrl = "http://m.webmall-alt.example/wap/marapp/marindex?tiket={tiket}";
            discoverWebUrl = "http://m.webmall-alt.example/wap/app/faxian?tiket={tiket}";
            userHelpUrl = "http://m.webmall-alt.example/wap/app/miji?tiket={tiket}";
            applyVerifierUrl = "http://{weiid}.m.webmall-alt.example/wap/supin/bsbroad?tiket={tiket}";
            orderNotificationUrl = "http://m.webmall-alt.example/wap/ordermag/lookwl?orderno={orderno}";
            shopManageUrl = "http://m.webmall-alt.example/wap/marapp/shopmanage?tiket={tiket}";
            qrCodeUrl = "http://m.webmall-alt.example/app/fxtg?tiket={tiket}&lindex=8";
            previewUrl = "http://m.webmall-alt.example/marapp/detailreview?tiket={tiket}";
            newMainPageUrl = "http://1.m.webmall-alt.example/shejiao/prolist?tiket={tiket}&pagetype={pagetype}&dr={dr}";
            myProcurementOrderListUrl = "http://m.webmall-alt.example/shejiao/myorderlist?tiket={tiket}";
            orderDetailUrl = "http://m.webmall-alt.example/shejiao/graborder?orderid={orderid}&tiket={tiket}";
            myPublishOrderDetailUrl = "http://m.webmall-alt.example/shejiao/graborderlist?orderid={orderid}&tiket={tiket}";
            robProcurementOrderListUrl = "http://m.webmall-alt.example/shejiao/purorderlist?tiket={tiket}";
            marketV5Url = "http://m.webmall-alt.example/marapp/pifamarlit2?tiket={tiket}&version=v5";
            marketSearchUrl = "http://m.webmall-alt.example/shejiao/searchmain?keystr={keystr}&tiket={tiket}";
            productListUrl = "http://m.webmall-alt.example/shejiao/prolist?tiket={tiket}&pagetype={pagetype}&dr={dr}&st={st}&classid={classid}&weiid={weiid}&content={content}&bigtype={bigtype}&smalltype={smalltype}&sorttype={sorttype}&brandid={brandid}&source={source}&primin={primin}&primax={primax}&thirdid={thirdid}";
            certificationCostSupplier = "1000";
            certificationCostPort = "3000";
            directlyCertificationCostPort = "4000";
            offlinePayUrl = "1.m.webmall-alt.example/gchin/olpay?sc={sc}&tiket={tiket}";
            wholesaleIntroduceUrl = "http://m.webmall-alt.example/app/pfhmj?w={weiid}";
            factoryIntroduceUrl = "http://m.webmall-alt.example/gchin/gchmj?w={weiid}";
            factoryRightsUrl="http://m.webmall-alt.example/gchin/gchInInfo?from=app";
            termsOfServiceUrl = "http://m.webmall-alt.example/apphtml/tzfwxy.html";
            platformMainPageUrl = "http://m.webmall-alt.example/v5/pph?tiket={tiket}";
            platformChannelUrl = "http://m.webmall-alt.example/v5/pph/zsarea?tiket={tiket}";
            // Here needGuan is a {needGuan} placeholder, which getUrl leaves for the caller, while
            // the test branch hard-codes 1.
            cloudStoreUrl="http://m.webmall-alt.example/v5/pph/ldindex?tiket={tiket}&keyword={keyword}&needGuan={needGuan}";
            cloudStoreSearchUrl="http://m.webmall-alt.example/v5/pph/ldindex?tiket={tiket}&needGaun=2&keyword={keyword}";
            cloudAgentUrl="http://m.webmall-alt.example/v5/pph/dlzslist?pagetype=DLSJHQ&tiket={tiket}&keyword={keyword}";
            cloudAgentSearchUrl="http://m.webmall-alt.example/v5/pph/dlzslist?pagetype=DLSJHQ&tiket={tiket}&keyword={keyword}";
            agentMainPageUrl = "http://m.webmall-alt.example/v5/pph?tiket={tiket}";
            agentBuyUrl = "http://m.webmall-alt.example/v5/pph/jhgl?tiket={tiket}";
            shopRetailUrl="http://m.webmall-alt.example/v5/pph/lsprolist?pagetype=DP_5_0&classid={classid}&weiid={weiid}&tiket={tiket}";
            universityUrl = "http://xue.webmall-alt.example/?tiket={tiket}";
            cloudStoreStockUrl="http://m.webmall-alt.example/v5/pph/jhlist?tiket={tiket}&type=3&parid={parid}&source={source}";
            cloudPavilionUrl="http://m.webmall-alt.example/v5/pph/jhlist?tiket={tiket}&type=2&classid={classid}&level={level}&teaid={teaid}";
            shopStoreUrl = "http://m.webmall-alt.example/v5/pph/classprolist?tiket={tiket}&shoptype=2&weiid={weiid}&class1={class1}";
            shopAgentUrl = "http://m.webmall-alt.example/v5/pph/classprolist?tiket={tiket}&shoptype=1&weiid={weiid}&class1={class1}";
            orderPaymentDoneUrl = "http://m.webmall-alt.example/v5/payment/payok?orderno={orderno}&tiket={tiket}";
            productPublishNoticeUrl = "http://m.webmall-alt.example/v5/apphtml/propubrule.html";
            cloudStoreCategoryUrl = "http://m.webmall-alt.example/v5/pph/jhlist?tiket={tiket}&type=1&class1={class1}&class2={class2}&class3={class3}&sortby={sortby}&min={min}&max={max}&from={from}";
            demandDetailUrl = "http://m.webmall-alt.example/v5/pph/zsxq?tiket={tiket}&parid={parid}";
            zsjmUrl = "http://m.webmall-alt.example/v5/pph/zsjm?tiket={tiket}&weiid={weiid}";
            ldjmUrl = "http://m.webmall-alt.example/v5/pph/ldjm?tiket={tiket}&weiid={weiid}";
            gsjsUrl = "http://m.webmall-alt.example/v5/pph/gsjs?tiket={tiket}&weiid={weiid}";
            shopRetailByStoreUrl = "http://m.webmall-alt.example/v5/pph/lsprolist?pagetype=DP_5_0&classid={classid}&weiid={weiid}&tiket={tiket}";
            shareAwardUrl = "http://m.webmall-alt.example/v5/share/ShareExplain?w={weiid}&pro_weino=1";
            shopBrandUrl = "http://m.webmall-alt.example/v5/pph/agentprolist?classid={classid}&weiid={weiid}&brandid={brandid}";
            agentHomeUrl = "http://m.webmall-alt.example/v5/agenthome?tiket={tiket}";
            agentBrandUrl = "http://m.webmall-alt.example/v5/agenthome?brandId={brandId}&tiket={tiket}";
            agentHomePageUrl = "http://m.webmall-alt.example/v5/agent/agentbrandarea.mvc?app=1&tiket={tiket}";
            developDistributorUrl = "http://m.webmall-alt.example/v5/dist/develop.mvc?app=1&type=1&tiket={tiket}";
            developSupplierUrl = "http://m.webmall-alt.example/v5/dist/develop.mvc?app=1&type=2&tiket={tiket}";
            developClientUrl = "http://m.webmall-alt.example/v5/dist/develop.mvc?app=1&type=3&tiket={tiket}";
            distributorApplyUrl = "http://m.webmall-alt.example/v5/dist/disthome.mvc?app=1&w=1&tiket={tiket}";
            supplierEnterUrl = "http://m.webmall-alt.example/v5/supplier/gyshome.mvc?app=1&w=1&tiket={tiket}";
            supplierEnterCheckUrl = "http://m.webmall-alt.example/v5/supplier/verify.mvc?app=1&supplierWeiid={weino}&tiket={tiket}";
            memberNoticeUrl = "http://m.webmall-alt.example/v5/dist/distmessagelist.mvc?tiket={tiket}&app=1";
            purchaseCommentUrl = "http://m.webmall-alt.example/v5/order/comment.mvc?orderNo={orderno}&userType=1&tiket={tiket}&app=1";
        }
    }

    /**
     * Seeds the default SharedPreferences with the built-in template for each key that is still
     * absent, and leaves present keys untouched. The method can therefore be called on every start
     * without losing values saved through saveUrl; the flip side is that edited defaults never
     * reach keys a device already holds.
     */
    public static void initDefaultUrls(Context context) {
        // getUrl and saveUrl use this same default preferences file, which is what lets seeded and
        // saved values share one namespace.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // All writes go into one editor and nothing is persisted until the single commit at the
        // end, so the seeding lands as one batch.
        SharedPreferences.Editor editor = prefs.edit();
        // contains checks only whether the key exists, so any value already stored, including an
        // empty string saved by saveUrl, is kept rather than replaced by the default.
        if (!prefs.contains(SHAREPROMOTE_URL_KEY)) {
            editor = editor.putString(SHAREPROMOTE_URL_KEY, shareUrl);
        }

        if (!prefs.contains(MARKET_URL_KEY)) {
            editor = editor.putString(MARKET_URL_KEY, marketUrl);
        }

        if (!prefs.contains(WHOLESALE_MARKET_INFO_URL_KEY)) {
            editor = editor.putString(WHOLESALE_MARKET_INFO_URL_KEY, wholesaleMarketInfoUrl);
        }

        if (!prefs.contains(MYTEAM_URL_KEY)) {
            editor = editor.putString(MYTEAM_URL_KEY, myTeamUrl);
        }

        if (!prefs.contains(SHELVESGUIDE_URL_KEY)) {
            editor = editor.putString(SHELVESGUIDE_URL_KEY, shelvesGuideUrl);
        }
        if (!prefs.contains(SUPPLIERFORFACTORY_URL_KEY)) {
            editor = editor.putString(SUPPLIERFORFACTORY_URL_KEY, supplierForFactoryUrl);
        }
        if (!prefs.contains(SUPPLIERPERMISSION_URL_KEY)) {
            editor = editor.putString(SUPPLIERPERMISSION_URL_KEY, supplierPermissionUrl);
        }
        if (!prefs.contains(CERTIFICATIONPERMISSION_URL_KEY)) {
            editor = editor.putString(CERTIFICATIONPERMISSION_URL_KEY, certificationPermissionUrl);
        }
        if (!prefs.contains(ORDERLOGISTICS_URL_KEY)) {
            editor = editor.putString(ORDERLOGISTICS_URL_KEY, orderLogisticsUrl);
        }
        if(!prefs.contains(MAINVC_WEB_URL_KEY)){
            editor=editor.putString(MAINVC_WEB_URL_KEY, mainVcWebUrl);
        }
        if(!prefs.contains(DISCOVER_WEB_URL_KEY)){
            editor=editor.putString(DISCOVER_WEB_URL_KEY, discoverWebUrl);
        }
        if(!prefs.contains(USER_HELP_URL_KEY)){
            editor=editor.putString(USER_HELP_URL_KEY, userHelpUrl);
        }
        // The cost values are seeded the same way as the URLs, so a value saved for them earlier
        // stays in force.
        if(!prefs.contains(CERTIFICATIONCOST_SUPPLIER_KEY)){
            editor=editor.putString(CERTIFICATIONCOST_SUPPLIER_KEY, certificationCostSupplier);
        }
        if(!prefs.contains(CERTIFICATIONCOST_CERTIFICATIONPORT_KEY)){
            editor=editor.putString(CERTIFICATIONCOST_CERTIFICATIONPORT_KEY, certificationCostPort);
        }
        if(!prefs.contains(CERTIFICATIONCOST_DIRECTLYCERTIFICATIONPORT_KEY)){
            editor=editor.putString(CERTIFICATIONCOST_DIRECTLYCERTIFICATIONPORT_KEY, directlyCertificationCostPort);
        }
        if(!prefs.contains(APPLY_VERIFIER_URL_KEY)){
            editor=editor.putString(APPLY_VERIFIER_URL_KEY,applyVerifierUrl);
        }
        if (!prefs.contains(SHICHANG_SHANGPU_GUANLI_URL_KEY)) {
            editor = editor.putString(SHICHANG_SHANGPU_GUANLI_URL_KEY, shopManageUrl);
        }
        if (!prefs.contains(SHICHANG_ERWEIMA_URL_KEY)) {
            editor = editor.putString(SHICHANG_ERWEIMA_URL_KEY, qrCodeUrl);
        }
        if (!prefs.contains(SHICHANG_YULAN_URL_KEY)) {
            editor = editor.putString(SHICHANG_YULAN_URL_KEY, previewUrl);
        }
        if (!prefs.contains(NEW_MAINPAGE_URL_KEY)) {
            editor = editor.putString(NEW_MAINPAGE_URL_KEY, newMainPageUrl);
        }
        if (!prefs.contains(MYPROCUREMENTORDERLIST_URL_KEY)){
            editor = editor.putString(MYPROCUREMENTORDERLIST_URL_KEY,myProcurementOrderListUrl);
        }
        if (!prefs.contains(ROBPROCUREMENTORDERLIST_URL_KEY)){
            editor = editor.putString(ROBPROCUREMENTORDERLIST_URL_KEY,robProcurementOrderListUrl);
        }
        // The legacy key receives orderDetailUrl, the graborder template with {orderid}.
        if (!prefs.contains(ORDER_DETAIL_LEGACY_URL_KEY)){
            editor = editor.putString(ORDER_DETAIL_LEGACY_URL_KEY,orderDetailUrl);
        }
        if (!prefs.contains(MARKET_V5_URL_KEY)){
            editor = editor.putString(MARKET_V5_URL_KEY,marketV5Url);
        }
        if (!prefs.contains(NEW_MARKET_SEARCH_URL_KEY)){
            editor = editor.putString(NEW_MARKET_SEARCH_URL_KEY,marketSearchUrl);
        }
        if (!prefs.contains(PRODUCTLIST_URL_KEY)){
            editor = editor.putString(PRODUCTLIST_URL_KEY,productListUrl);
        }
        if (!prefs.contains(MY_PUBLISH_ORDER_DETAIL_URL_KEY)){
            editor = editor.putString(MY_PUBLISH_ORDER_DETAIL_URL_KEY,myPublishOrderDetailUrl);
        }
        if (!prefs.contains(OFFLINEPAY_URL_KEY)){
            editor = editor.putString(OFFLINEPAY_URL_KEY,offlinePayUrl);
        }
        if (!prefs.contains(FACTORY_INTRODUCE_URL_KEY)){
            editor = editor.putString(FACTORY_INTRODUCE_URL_KEY,factoryIntroduceUrl);
        }
        if (!prefs.contains(FACTORY_RIGHTS_URL_KEY)){
            editor = editor.putString(FACTORY_RIGHTS_URL_KEY,factoryRightsUrl);
        }
        if (!prefs.contains(WHOLESALE_INTRODUCE_URL_KEY)){
            editor = editor.putString(WHOLESALE_INTRODUCE_URL_KEY,wholesaleIntroduceUrl);
        }
        if (!prefs.contains(TZFWXY_URL_KEY)){
            editor=editor.putString(TZFWXY_URL_KEY,termsOfServiceUrl);
        }
        if (!prefs.contains(PLATFORM_MAINPAGE_URL_KEY)){
            editor=editor.putString(PLATFORM_MAINPAGE_URL_KEY,platformMainPageUrl);
        }
        if (!prefs.contains(PLATFOR_CHANNEL_URL_KEY)){
            editor=editor.putString(PLATFOR_CHANNEL_URL_KEY,platformChannelUrl);
        }
        if (!prefs.contains(CLOUD_STORE_URL_KEY)){
            editor=editor.putString(CLOUD_STORE_URL_KEY,cloudStoreUrl);
        }
        if (!prefs.contains(CLOUD_STORE_SEARCH_URL_KEY)){
            editor=editor.putString(CLOUD_STORE_SEARCH_URL_KEY,cloudStoreSearchUrl);
        }
        if (!prefs.contains(CLOUD_AGENT_URL_KEY)){
            editor=editor.putString(CLOUD_AGENT_URL_KEY,cloudAgentUrl);
        }
        if (!prefs.contains(CLOUD_AGENT_SEARCH_URL_KEY)){
            editor=editor.putString(CLOUD_AGENT_SEARCH_URL_KEY,cloudAgentSearchUrl);
        }
        if (!prefs.contains(AGENT_MAINPAGE_URL_KEY)){
            editor=editor.putString(AGENT_MAINPAGE_URL_KEY,agentMainPageUrl);
        }
        if (!prefs.contains(AGENT_BUY_URL_KEY)){
            editor=editor.putString(AGENT_BUY_URL_KEY,agentBuyUrl);
        }
        if (!prefs.contains(SHOP_RETAIL_URL_KEY)){
            editor=editor.putString(SHOP_RETAIL_URL_KEY,shopRetailUrl);
        }
        if (!prefs.contains(SHOP_STORE_URL_KEY)){
            editor = editor.putString(SHOP_STORE_URL_KEY,shopStoreUrl);
        }
        if (!prefs.contains(SHOP_AGENT_URL_KEY)){
            editor = editor.putString(SHOP_AGENT_URL_KEY,shopAgentUrl);
        }
        if (!prefs.contains(UNIVERSITY_URL_KEY)){
            editor = editor.putString(UNIVERSITY_URL_KEY,universityUrl);
        }
        if (!prefs.contains(CLOUD_STORE_STOCK_URL_KEY)){
            editor = editor.putString(CLOUD_STORE_STOCK_URL_KEY,cloudStoreStockUrl);
        }
        if (!prefs.contains(CLOUD_PAVILION_URL_KEY)) {
            editor = editor.putString(CLOUD_PAVILION_URL_KEY, cloudPavilionUrl);
        }
        // This key receives orderPaymentDoneUrl, the payok template with {orderno}.
        if (!prefs.contains(ORDER_DETAIL_URL_KEY)) {
            editor = editor.putString(ORDER_DETAIL_URL_KEY, orderPaymentDoneUrl);
        }
        if (!prefs.contains(CLOUD_STORE_CATEGORY_URL_KEY)) {
            editor = editor.putString(CLOUD_STORE_CATEGORY_URL_KEY, cloudStoreCategoryUrl);
        }
        if (!prefs.contains(PRODUCT_PUBLISH_NOTICE_URL_KEY)) {
            editor = editor.putString(PRODUCT_PUBLISH_NOTICE_URL_KEY, productPublishNoticeUrl);
        }
        if (!prefs.contains(DEMAND_DETAIL_URL_KEY)) {
            editor = editor.putString(DEMAND_DETAIL_URL_KEY, demandDetailUrl);
        }
        if (!prefs.contains(ZSJM_URL_KEY)) {
            editor = editor.putString(ZSJM_URL_KEY, zsjmUrl);
        }
        if (!prefs.contains(LDJM_URL_KEY)) {
            editor = editor.putString(LDJM_URL_KEY, ldjmUrl);
        }
        if (!prefs.contains(GSJS_URL_KEY)) {
            editor = editor.putString(GSJS_URL_KEY, gsjsUrl);
        }
        if (!prefs.contains(SHOP_RETAIL_BY_STORE_URL_KEY)) {
            editor = editor.putString(SHOP_RETAIL_BY_STORE_URL_KEY, shopRetailByStoreUrl);
        }
        if (!prefs.contains(SHARE_AWARD_URL_KEY)) {
            editor = editor.putString(SHARE_AWARD_URL_KEY, shareAwardUrl);
        }
        if (!prefs.contains(SHOP_BRAND_URL_KEY)) {
            editor = editor.putString(SHOP_BRAND_URL_KEY, shopBrandUrl);
        }
        if (!prefs.contains(AGENT_HOME_URL_KEY)) {
            editor = editor.putString(AGENT_HOME_URL_KEY, agentHomeUrl);
        }
        if (!prefs.contains(AGENT_BRAND_URL_KEY)) {
            editor = editor.putString(AGENT_BRAND_URL_KEY, agentBrandUrl);
        }
        if (!prefs.contains(AGENT_HOMEPAGE_URL_KEY)) {
            editor = editor.putString(AGENT_HOMEPAGE_URL_KEY, agentHomePageUrl);
        }
        if (!prefs.contains(DEVELOP_DISTRIBUTOR_URL_KEY)) {
            editor = editor.putString(DEVELOP_DISTRIBUTOR_URL_KEY, developDistributorUrl);
        }
        if (!prefs.contains(DEVELOP_SUPPLIER_URL_KEY)) {
            editor = editor.putString(DEVELOP_SUPPLIER_URL_KEY, developSupplierUrl);
        }
        if (!prefs.contains(DEVELOP_CLIENT_URL_KEY)) {
            editor = editor.putString(DEVELOP_CLIENT_URL_KEY, developClientUrl);
        }
        if (!prefs.contains(DISTRIBUTOR_APPLY_URL_KEY)) {
            editor = editor.putString(DISTRIBUTOR_APPLY_URL_KEY, distributorApplyUrl);
        }
        if (!prefs.contains(SUPPLIER_ENTER_URL_KEY)) {
            editor = editor.putString(SUPPLIER_ENTER_URL_KEY, supplierEnterUrl);
        }
        if (!prefs.contains(SUPPLIER_ENTER_CHECK_URL_KEY)) {
            editor = editor.putString(SUPPLIER_ENTER_CHECK_URL_KEY, supplierEnterCheckUrl);
        }
        if (!prefs.contains(MEMBER_NOTICE_URL_KEY)) {
            editor = editor.putString(MEMBER_NOTICE_URL_KEY, memberNoticeUrl);
        }
        if (!prefs.contains(PURCHASE_COMMENT_URL_KEY)) {
            editor = editor.putString(PURCHASE_COMMENT_URL_KEY, purchaseCommentUrl);
        }
        if (!prefs.contains(ORDER_NOTIFICATION_URL_KEY)) {
            editor = editor.putString(ORDER_NOTIFICATION_URL_KEY, orderNotificationUrl);
        }
        // commit writes to disk synchronously on the calling thread, and its boolean result is not
        // checked. When every key already exists, the editor holds no changes and nothing new is
        // stored.
        editor.commit();
    }

    public static String getUrl(Context context, String key) {
        // A null ticket becomes "", so {tiket} is still removed and the URL ends in an empty
        // parameter, for example "...?tiket=". getTicket is called twice, once for the test and
        // once for the value.
        String token = AppContext.getInstance().getTicket() != null ? AppContext.getInstance().getTicket() : "";
        // When no user is logged in, weiid is "". Otherwise the numeric user id is converted with
        // String.valueOf, so id 42 becomes "42".
        String weiid = AppContext.getInstance().getLoginUser() != null ? String.valueOf(AppContext.getInstance().getLoginUser().getUserId()) : "";
        // A key that was never seeded or saved reads as "", and fillTokens then returns ""
        // unchanged.
        return fillTokens(PreferenceManager.getDefaultSharedPreferences(context).getString(key, ""), token, weiid);
    }

    /**
     * Overwrites the key without condition. Because initDefaultUrls skips keys that already exist,
     * the saved value survives later seeding calls and app restarts.
     */
    public static void saveUrl(Context context, String key, String value) {
        // Like initDefaultUrls, this commits synchronously on the calling thread and ignores the
        // result.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * Replaces {tiket} and {weiid} tokens in the URL with the provided details
     *
     * @param url   The URL containing tiket and weiid tokens
     * @param token The user's session token
     * @param weiid The user's id
     * @return string containing the URL with tikets and weiids filled
     */
    private static String fillTokens(String url, String token, String weiid) {
        // A null url is returned as null; each substitution is skipped when its value is null.
        if (url != null) {
            if (token != null) {
                // replaceAll takes a regular expression, so the braces are escaped; every
                // occurrence of {tiket} in the string is replaced, not just the first.
                url = url.replaceAll("\\{tiket\\}", token);
            }
            if (weiid != null) {
                url = url.replaceAll("\\{weiid\\}", weiid);
            }
        }
        return url;
    }

    /**
     * A general form of the substitution in fillTokens: pattern is treated as a regular
     * expression, every match is replaced, and a null url passes through unchanged.
     */
    private static String replaceAllPattern(String url, String pattern, String replacement) {
        return url != null ? url.replaceAll(pattern, replacement) : url;
    }
}
