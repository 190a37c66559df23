/*
 * Runs one page of a wholesaler application form: the user picks an area, picks or types a market
 * from the server's list for that area, picks a zone when the market needs one, and fills in shop
 * details and photos. The chosen area goes into addressList, and each change of it calls
 * loadMarkets, which fills allMarkets and filteredMarkets for the dropdown popup and then calls
 * loadAreasIfNeeded to fetch zones. Each photo is uploaded as Base64 as soon as it is chosen, and
 * its server URL is kept in a PicHolder. On submit, collectForm copies the views and holders into
 * applyModel, and the fromType argument picks one of three submit endpoints. The result goes back
 * through ResultCallback. initData uses views that initFindView looks up, so initData has to run
 * after it.
 */
package com.ixnotia.mobile.ui.flow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.ApplyWholesalerModel;
import com.ixnotia.mobile.model.AutoAddressModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.model.MarketModel;
import com.ixnotia.mobile.model.SelectAreaModel;
import com.ixnotia.mobile.ui.PickOrTakeImageActivity;
import com.ixnotia.mobile.ui.myinformation.PickUpAddressActivity;
import com.ixnotia.mobile.utils.BitmapUtils;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the area field, submit, ability and photo views, and as touch
 * listener for the market name field. onTouch decides whether a touch opens the market popup or is
 * swallowed.
 */
public class ApplyWholesalerFirstFragment extends BaseFragment implements
        View.OnClickListener, View.OnTouchListener {
    private AQuery queryHelper;
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * All request codes share the single switch in onActivityResult, together with the crop and
     * scan codes declared further down. Every value has to stay distinct, or one result would run
     * another case's branch.
     */
    public static final int REQUEST_PICK_ADDRESS = 0x64, REQUEST_LOCATION = 0x63,
            REQUEST_TAKE_PHOTO = 0x67, REQUEST_PICK_PHOTO = 0x68, REQUEST_OTHER = 0x69;
    private Spinner areaSpinner;
    private TextView areaText, locateText, areaHintText;
    private EditText shopPositionEdit, shopMajorEdit;
    private TextView shopNameEdit;
    private EditText marketNameEdit;
    private LinearLayout marketPicLayout, marketMajorLayout;
    private ImageView marketPicView;
    private TextView marketPicToast;
    private View marketPicDivider, marketMajorDivider;
    private EditText marketMajorEdit;

    private ImageView shopPicView;
    private TextView shopPicToast;

    private EditText linkManEdit;
    private EditText phoneEdit;

    private LinearLayout withMarketPicLayout;
    private ImageView withMarketPicView;
    private TextView withMarketPicToast;

    private LinearLayout qrcodeScanLayout;
    private CheckBox qrcodeCheckBox;
    private LinearLayout qrcodeLayout;
    private EditText weiNoEdit;
    private ImageView qrcodeView;

    private Button submitButton, abilityButton;
    private AreaAdapter areaAdapter;
    /**
     * Backs AreaAdapter. After loadAreas runs, index 0 holds a placeholder with select id 0 and
     * the server's zones follow it.
     */
    private List<SelectAreaModel> areas = new ArrayList<SelectAreaModel>();
    /**
     * -1 means no zone row is marked. Otherwise it is the index in areas whose isSelected flag is
     * 1. The spinner listener and AreaAdapter.getView both move it, clearing the flag on the old
     * index first.
     */
    private int selectedAreaIndex = -1;

    /**
     * Collects everything that is submitted. initData fills it from the arguments, the server
     * callbacks fill it for locked or verifier flows, and collectForm fills it from the views just
     * before submit.
     */
    private ApplyWholesalerModel applyModel;
    /**
     * One holder per photo slot. Each is created lazily on the first tap of its image view, or in
     * fillForm/initData when a saved URL exists. The holder's url is what validation and
     * collectForm check.
     */
    private PicHolder marketPicHolder, shopPicHolder, withMarketPicHolder;
    /**
     * The slot that the next camera, gallery or crop result is written to. onClick sets it before
     * the source dialog opens, so every result branch in onActivityResult depends on it.
     */
    private PicHolder currentHolder;
    /**
     * Passed as both the width and the height bound to DensityUtils.decodeBitmap in
     * decodeUriBitmap.
     */
    private static final int MAX_IMAGE_SIZE = 480;
    /**
     * The JPEG file written from a gallery bitmap or a large crop. Its file URI is then stored in
     * currentHolder.uri.
     */
    private File tempFile;

    /**
     * Ordered province, city and, optionally, district. loadMarkets reads index 1 and index 2 when
     * present. collectForm reads index 0 and index 1 and treats a third entry as the district.
     */
    private ArrayList<AllAddressModel> addressList;

    /**
     * allMarkets holds the full list from GET_MARKET_LIST for the current area. filteredMarkets is
     * the subset the popup shows, and isMarketMatched and collectForm search it by exact name.
     */
    private ArrayList<MarketModel> allMarkets, filteredMarkets;
    private MarketModel selectedMarket;

    private ListView marketListView;
    private PopupWindow marketPopup;
    private MarketAdapter marketAdapter;

    private ScrollView scrollView;
    private View areaLayout;

    /**
     * Gets the submit outcome. Each submit path checks it for null, so a missing callback only
     * drops the result.
     */
    private ResultCallback resultCallback;
    private LoadingDialog loadingDialog;
    /**
     * Set from the isNeedDirectApply argument. It forces applyModel.intype to 2 and selects which
     * permission page the ability button opens.
     */
    private boolean directApply = false;
    /**
     * true for the self, self_again and verifier types, false for the instead types. It decides
     * whether refreshView shows the submit button or the group-photo row, and whether validation
     * asks for a group photo.
     */
    private boolean isSelfApply = true;
    /**
     * Holds the EXTRA_TYPE argument. initData, validation, collectForm and fillForm all compare it
     * against the type_self, type_self_again, type_verifier, type_instead and type_instead_again
     * strings.
     */
    private String fromType = "";
    private String extraText = "";
    /**
     * Becomes true after fillForm has run. onTouch accepts it in place of a non-empty addressList
     * when deciding whether an area has been chosen.
     */
    private boolean formFilled = false;
    /**
     * Starts at -1. It takes the wei_id argument in the verifier flow, or the scanned UserID, and
     * is sent as VerifierID by submitVerifier.
     */
    private long weiId = -1;
    private boolean verifyPerson = false;
    /**
     * true when saved data came in through "data" or "last_data". refreshView only calls fillForm
     * when it is set.
     */
    private boolean hasSavedData = false;
    /**
     * marketLoaded is reset by setAddressList and set by a successful market-list response;
     * onTouch shows a wait message while it is false. suppressFilter is a one-shot flag set just
     * before a list pick sets the market name, so the text watcher skips that one change.
     */
    private boolean marketLoaded = false,suppressFilter=false;
    /**
     * Set when the saved marketId turns up in the loaded list with allIn 1. It makes
     * loadAreasIfNeeded fetch zones. No code here sets it back to false.
     */
    private boolean hasAllInMarket = false;

    /**
     * Cleared once the batch-verifier market info arrives. onTouch then consumes touches on the
     * market field without opening the popup.
     */
    private boolean editable = true;
    private static final int REQUEST_CROP_SMALL = 0x04, REQUEST_CROP_LARGE = 0x08;
    /**
     * Both crop cases ask the crop activity for a 300 by 300 square output with a 1:1 aspect
     * ratio.
     */
    private int cropWidth = 300, cropHeight = 300;
    /**
     * The camera output URI of the current holder, copied on a successful capture. The small-crop
     * branch only proceeds when it is non-null.
     */
    private Uri cropUri = null;

    /**
     * onClick sets this to true for the shop and market photos and false for the group photo.
     * onActivityResult uses it to decide between cropping and uploading the image directly.
     */
    private boolean pickingShop = false;// 所选图片是否需要裁剪

    private static final int REQUEST_SCAN_QRCODE = 0x01;

    /**
     * Two message kinds share this handler. For what 100, obj should be a Pair of two doubles: the
     * area is looked up by location, and the address model that comes back is posted as what 1.
     * Any other what is treated as carrying an AutoAddressModel.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 为 100 时携带定位坐标，否则携带解析出的省市区
            if (msg.what == 100) {
                // A non-Pair obj throws inside the try and leaves position null, as does a null
                // obj. Either case only resets the locate text so the user can retry.
                Pair<Double, Double> position = null;
                try {
                    position = (Pair<Double, Double>) msg.obj;
                } catch (Exception e) {
                }
                if (position == null) {
                    locateText.setText("重新定位");
                    locateText.setClickable(true);
                } else {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("tiket", AppContext.getInstance().getTicket());
                    // The location is sent as "first,second" from the pair, for example 1.5 and
                    // 2.5 become "1.5,2.5".
                    params.put("location",
                            position.first + "," + position.second);
                    // Each lookup uses its own dialog with a location message, so the shared
                    // loadingDialog's message is left alone.
                    LoadingDialog dialog = new LoadingDialog(getActivity());
                    dialog.setMessage("正在通过GPS位置获取地理区域...");
                    queryHelper.progress(dialog).ajax(ApiUrls.GET_AREA_BY_LOCATION, params,
                            String.class, new AjaxCallback<String>() {
                                @Override
                                public void callback(String url, String object,
                                        AjaxStatus status) {
                                    CallResponse response = ResponseHandler
                                            .parseResponse(url, object, status);
                                    if (response != null
                                            && response.getStatus() == 1) {
                                        AutoAddressModel model = response
                                                .getResult(AutoAddressModel.class);
                                        if (model != null) {
                                            locateText.setClickable(true);
                                            locateText.setText("重新定位");
                                            // Clears the market name before the new area is
                                            // applied, because a market typed for the old area
                                            // would not belong to the new one.
                                            marketNameEdit.setText("");
                                            // Posts the model back to this same handler instead of
                                            // applying it here. The else branch below then fills
                                            // the area text and the address list.
                                            Message msg = Message.obtain();
                                            msg.what = 1;
                                            msg.obj = model;
                                            handler.sendMessage(msg);
                                        }
                                    } else {
                                        Toast.makeText(getActivity(),
                                                "自动获取位置失败,请重试或者手动选择",
                                                Toast.LENGTH_SHORT).show();
                                        locateText.setText("重新定位");
                                        locateText.setClickable(true);
                                    }
                                }
                            });
                }
            } else {
                // Builds "province city" plus " district" only when a district is present.
                // setAddressList then replaces this text with the names joined by spaces.
                AutoAddressModel autoAddressModel = (AutoAddressModel) msg.obj;
                areaText.setText(autoAddressModel.getProvince() + " "
                        + autoAddressModel.getCity()
                        + (autoAddressModel.getDistrict() != null ? " " + autoAddressModel.getDistrict() : ""));
                // 省市区编号设置
                if (addressList == null) {
                    addressList = new ArrayList<>();
                }
                // Clears the list in place because it may be the list that addressList already
                // points to. The entries are rebuilt in the province, city, district order that
                // loadMarkets and collectForm index into.
                addressList.clear();
                AllAddressModel one = new AllAddressModel();
                one.name = autoAddressModel.province;
                one.code = autoAddressModel.provinceCode;
                AllAddressModel two = new AllAddressModel();
                two.name = autoAddressModel.city;
                two.code = autoAddressModel.cityCode;
                addressList.add(one);
                addressList.add(two);
                if (autoAddressModel.District != null) {
                    AllAddressModel three = new AllAddressModel();
                    three.name = autoAddressModel.District;
                    three.code = autoAddressModel.districtCode;
                    addressList.add(three);
                }
                // Besides storing the list, this clears the market, resets both market lists and
                // starts a new market-list request for the area.
                setAddressList(addressList);
            }
        }
    };

    /**
     * Supplies the layout that initFindView searches for every view below.
     */
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_wholesaler_first, container,
                false);
    }

    /**
     * Looks up the views and wires the listeners, the market-name text watcher, and the popup that
     * lists markets for the chosen area.
     */
    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        queryHelper = new AQuery(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        // Touching outside does not close the dialog, so it stays up until the AQuery request it
        // is attached to through progress() finishes.
        loadingDialog.setCanceledOnTouchOutside(false);
        areaLayout = view.findViewById(R.id.ll_market_areas);
        areaSpinner = (Spinner) view.findViewById(R.id.sp_areas);
        areaAdapter = new AreaAdapter(getActivity());
        areaSpinner.setAdapter(areaAdapter);
        areaHintText = (TextView) view.findViewById(R.id.tv_choose_areas);
        // Keeps a single zone marked: the old index is cleared, the new one set, and its select id
        // copied to applyModel.zoneId. Choosing the placeholder at index 0 therefore stores zone
        // id 0.
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                if (selectedAreaIndex != -1) {
                    areas.get(selectedAreaIndex).setIsSelected(0);
                }
                areaSpinner.setSelection(position);
                areas.get(position).setIsSelected(1);
                selectedAreaIndex = position;
                applyModel.zoneId = areas.get(position).getSelectId();
                parent.setVisibility(View.VISIBLE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        areaText = (TextView) view.findViewById(R.id.edit_area);
        locateText = (TextView) view.findViewById(R.id.tv_get_location);
        marketNameEdit = (EditText) view.findViewById(R.id.edit_market_name);
        marketPicLayout = (LinearLayout) view
                .findViewById(R.id.ll_market_pic);
        marketPicView = (ImageView) view.findViewById(R.id.iv_market);
        marketPicToast = (TextView) view.findViewById(R.id.tv_toast_market);
        marketPicDivider = view.findViewById(R.id.v_market_pic);
        marketMajorLayout = (LinearLayout) view
                .findViewById(R.id.ll_market_major);
        marketMajorEdit = (EditText) view.findViewById(R.id.edit_market_major);
        marketMajorDivider = view.findViewById(R.id.v_market_major);

        shopNameEdit = (EditText) view.findViewById(R.id.edit_shop_name);
        shopPositionEdit = (EditText) view.findViewById(R.id.edit_shop_position);
        shopMajorEdit = (EditText) view.findViewById(R.id.edit_shop_major);
        shopPicView = (ImageView) view.findViewById(R.id.iv_shop);
        shopPicToast = (TextView) view.findViewById(R.id.tv_toast_shop);

        linkManEdit = (EditText) view.findViewById(R.id.edit_et_linkman);
        phoneEdit = (EditText) view.findViewById(R.id.edit_phone);

        withMarketPicLayout = (LinearLayout) view
                .findViewById(R.id.ll_pic_with_market);
        withMarketPicView = (ImageView) view
                .findViewById(R.id.iv_pic_with_market);
        withMarketPicToast = (TextView) view
                .findViewById(R.id.tv_toast_with_market);

        qrcodeScanLayout = (LinearLayout) view
                .findViewById(R.id.ll_qrcode_scan);
        qrcodeCheckBox = (CheckBox) view.findViewById(R.id.cb_qrcode);
        qrcodeLayout = (LinearLayout) view.findViewById(R.id.ll_qrcode);
        weiNoEdit = (EditText) view.findViewById(R.id.et_weino);
        qrcodeView = (ImageView) view.findViewById(R.id.iv_qrcode);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        abilityButton = (Button) view.findViewById(R.id.btn_wholesale_ability);
        areaText.setOnClickListener(this);
        // A touch listener rather than a click listener, so onTouch can either open the market
        // popup and let the field take focus, or swallow the touch.
        marketNameEdit.setOnTouchListener(this);
        shopPicView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        abilityButton.setOnClickListener(this);
        // The market photo view gets its click listener only in initData for the instead types.
        // Elsewhere that row stays hidden.
        withMarketPicView.setOnClickListener(this);

        marketNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            // Runs on every change to the market name: it refilters the list, decides whether the
            // market-photo and market-major rows are needed, and reopens the popup when anything
            // matches.
            @Override
            public void afterTextChanged(Editable s) {
                // The popup is dismissed first so it can be shown again below against the new
                // filtered list, or stay closed when nothing matches.
                if (marketPopup.isShowing())
                    marketPopup.dismiss();
                if (marketAdapter != null) {
                    // 从列表中选中市场时设置的文本不触发过滤
                    if(suppressFilter){
                        // Clearing the flag here makes it one-shot: only the change made by the
                        // list pick is skipped, and the next change the user types is filtered as
                        // usual.
                        suppressFilter=false;
                        return ;
                    }
                    filterMarkets(s.toString());
                    // Calling isMarketMatched here can also start a zone request when the exact
                    // match has allIn 1. A match hides the rows for describing a new market,
                    // because the listed market already exists on the server.
                    if (isMarketMatched()) {
                        marketPicLayout.setVisibility(View.GONE);
                        marketPicDivider.setVisibility(View.GONE);
                        marketMajorLayout.setVisibility(View.GONE);
                        marketMajorDivider.setVisibility(View.GONE);
                    } else {
                        // With no exact match any zone row is hidden. For the instead types the
                        // market photo and major rows are shown, because the typed name will be
                        // submitted as a new market.
                        areaLayout.setVisibility(View.GONE);
                        if (fromType.equals("type_instead")
                                || fromType.equals("type_instead_again")) {
                            marketPicLayout.setVisibility(View.VISIBLE);
                            marketPicDivider.setVisibility(View.VISIBLE);
                            marketMajorLayout.setVisibility(View.VISIBLE);
                            marketMajorDivider.setVisibility(View.VISIBLE);
                        }
                    }
                    // The popup only reappears when at least one market still contains the typed
                    // text. For example, typing "North" with no market name containing it leaves
                    // the popup closed.
                    if (filteredMarkets.size() != 0) {
                        marketAdapter.notifyDataSetChanged();
                        marketPopup.showAsDropDown(marketNameEdit);
                    }
                }
            }
        });

        // Both lists start empty. loadMarkets fills them, and setAddressList empties them again
        // when the area changes.
        allMarkets = new ArrayList<MarketModel>();
        filteredMarkets = new ArrayList<MarketModel>();
        View stylesView = LayoutInflater.from(getActivity()).inflate(
                R.layout.widgit_listview, null);
        // 200dp wide and as tall as its rows. Outside touches close it, and the input method mode
        // lets the keyboard stay usable while it is showing.
        marketPopup = new PopupWindow(stylesView, DensityUtils.dip2px(getActivity(), 200),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        marketPopup.setOutsideTouchable(true);
        marketPopup.setContentView(stylesView);
        marketPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        marketPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        marketPopup.setBackgroundDrawable(getResources().getDrawable(
                R.color.white));
        marketListView = (ListView) stylesView.findViewById(R.id.ll_content);
        marketAdapter = new MarketAdapter();
        marketListView.setAdapter(marketAdapter);
        marketListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The flag is set before selectMarket, because selectMarket sets the
                        // market name and that change must not refilter the list.
                        suppressFilter=true;
                        selectMarket(filteredMarkets.get(position));
                    }
                });
    }

    /**
     * An empty input copies every market. Otherwise it keeps the markets whose name contains the
     * input as a case-sensitive substring, for example "Fruit" keeps "East Fruit Market" but not
     * "east fruit market".
     */
    private void filterMarkets(String input) {
        filteredMarkets.clear();
        if (TextUtils.isEmpty(input.toString())) {
            filteredMarkets.addAll(allMarkets);
        } else {
            for (MarketModel marketModel : allMarkets) {
                if (marketModel.getMarketName().contains(input)) {
                    filteredMarkets.add(marketModel);
                }
            }
        }
    }

    /**
     * Compares the trimmed market text with each filtered name for exact equality. It has a side
     * effect: a match with allIn 1 starts loadAreas for that market, so each call from the text
     * watcher, from submit validation or from collectForm can send a zone request.
     */
    private boolean isMarketMatched() {
        if (filteredMarkets != null && filteredMarkets.size() > 0) {
            for (MarketModel marketModel : filteredMarkets) {
                if (marketModel.getMarketName().equals(
                        marketNameEdit.getText().toString().trim())) {
                    if (marketModel.getAllIn() == 1)
                        loadAreas(marketModel.getMarketID());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Read in initData. AreaAdapter uses it to grey out the placeholder row at index 0.
     */
    private int grayColor;

    /**
     * Reads the fragment arguments to set fromType and applyModel, chooses the apply mode, and for
     * some types fetches the user's market info from the server. It finishes with refreshView.
     */
    @SuppressLint("NewApi")
    @Override
    protected void initData() {
        super.initData();
        grayColor = getResources().getColor(R.color.ixnotia_gray);
        arguments = getArguments();
        if (arguments != null) {
            // An argument bundle without EXTRA_TYPE falls back to type_self.
            fromType = arguments.getString(EXTRA_TYPE, "type_self");
            if (arguments.containsKey("data")) {
                applyModel = (ApplyWholesalerModel) arguments
                        .getSerializable("data");
                if (applyModel != null) {
                    hasSavedData = true;
                    // Saved data keeps intype 2. Any other value becomes 1, so for example a saved
                    // 0 is submitted as 1.
                    if (applyModel.intype != 2)
                        applyModel.intype = 1;
                }
            }
            if (applyModel == null) {
                applyModel = new ApplyWholesalerModel();
            }
            // The direct-apply flag overrides whatever intype the saved data had. It also sets the
            // ability button text to match the page that onClick will open.
            if (arguments.getBoolean("isNeedDirectApply", false)) {
                applyModel.intype = 2;
                directApply = true;
                abilityButton.setText("查看认证服务点权益");
            } else {
                directApply = false;
                abilityButton.setText("查看批发号权益");
            }
            // The self and verifier types share the QR scan row. Tapping the QR image starts the
            // scanner action asking only for the account number, and the result comes back under
            // REQUEST_SCAN_QRCODE.
            if (fromType.equals("type_self")
                    || fromType.equals("type_self_again")
                    || fromType.equals("type_verifier")) {
                isSelfApply = true;
                qrcodeCheckBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {

                            }
                        });
                qrcodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                "com.ixnotia.mobile.action.SCAN_QRCODE");
                        intent.putExtra("just_need_weino", true);
                        startActivityForResult(intent, REQUEST_SCAN_QRCODE);
                    }
                });
                // The verifier flow shows the account id it was given. When the person is not a
                // verifier, it fetches that account's market and address so the form starts with
                // them.
                if (fromType.equals("type_verifier")) {
                    weiId = arguments.getLong("wei_id");
                    verifyPerson = arguments.getBoolean("isVerifyPerson");
                    weiNoEdit.setText("" + weiId);
                    qrcodeCheckBox.setChecked(true);
                    qrcodeLayout.setVisibility(View.VISIBLE);
                    if (!verifyPerson) {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("tiket", AppContext.getInstance().getTicket());
                        params.put("weiid", weiId);
                        queryHelper
                                .progress(loadingDialog)
                                .ajax(ApiUrls.GET_USER_MARKET_INFO, params, String.class,
                                        new AjaxCallback<String>() {
                                            @Override
                                            public void callback(String url,
                                                    String object, AjaxStatus status) {
                                                CallResponse response = ResponseHandler
                                                        .parseResponse(url, object,
                                                                status);
                                                if (response != null
                                                        && response.getStatus() == 1) {
                                                    try {
                                                        // A missing required key makes getString, getInt or
                                                        // getLong throw JSONException, which is only
                                                        // printed, so nothing below it is applied. The
                                                        // district pair is optional: without it districtCode
                                                        // is 0 and the address list gets two entries.
                                                        JSONObject userObject = new JSONObject(
                                                                response.getResult());
                                                        applyModel.marketName = userObject
                                                                .getString("marketname");
                                                        applyModel.marketId = userObject
                                                                .getInt("market");
                                                        // 省市区和市场ID,名称
                                                        applyModel.provinceCode = userObject
                                                                .getLong("province");
                                                        applyModel.provinceName = userObject
                                                                .getString("provincename");
                                                        applyModel.cityCode = userObject
                                                                .getLong("city");
                                                        applyModel.cityName = userObject
                                                                .getString("cityname");
                                                        if (userObject.has("district")
                                                                && userObject.has("districtname")) {
                                                            applyModel.districtCode = userObject
                                                                    .getLong("district");
                                                            applyModel.districtName = userObject
                                                                    .getString("districtname");
                                                        } else {
                                                            applyModel.districtCode = 0;
                                                            applyModel.districtName = null;
                                                        }
                                                        AllAddressModel one = new AllAddressModel();
                                                        one.name = applyModel.provinceName;
                                                        one.code = applyModel.provinceCode;
                                                        AllAddressModel two = new AllAddressModel();
                                                        two.name = applyModel.cityName;
                                                        two.code = applyModel.cityCode;
                                                        addressList = new ArrayList<AllAddressModel>();
                                                        addressList.add(one);
                                                        addressList.add(two);
                                                        if (applyModel.districtCode != 0) {
                                                            AllAddressModel three = new AllAddressModel();
                                                            three.name = applyModel.districtName;
                                                            three.code = applyModel.districtCode;
                                                            addressList.add(three);
                                                        }
                                                        // setAddressList clears the market name and
                                                        // selectedMarket and reloads the market list, so the
                                                        // market name and selectedMarket have to be set
                                                        // again after this call rather than before it.
                                                        setAddressList(addressList);
                                                        areaText.setText(applyModel
                                                                .getAllAddress());
                                                        marketNameEdit
                                                                .setText(applyModel.marketName);
                                                        selectedMarket = new MarketModel();
                                                        selectedMarket
                                                                .setMarketName(applyModel.marketName);
                                                        selectedMarket
                                                                .setMarketID(applyModel.marketId);
                                                        // Runs refreshView again now that applyModel holds
                                                        // server data. This fills the form when saved data
                                                        // exists, which reloads the markets once more.
                                                        refreshView();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                        });
                    }
                }
            } else if (fromType.equals("type_instead")
                    || fromType.equals("type_instead_again")) {
                marketPicLayout.setVisibility(View.VISIBLE);
                marketPicDivider.setVisibility(View.VISIBLE);
                marketMajorLayout.setVisibility(View.VISIBLE);
                marketMajorDivider.setVisibility(View.VISIBLE);
                marketPicView.setOnClickListener(this);
                isSelfApply = false;
                if (fromType.equals("type_instead_again")) {
                    // This flow reads its saved model from "last_data" and replaces any model set
                    // from "data" above. A nonzero marketId means an existing market, so the
                    // new-market rows are hidden again.
                    applyModel = (ApplyWholesalerModel) arguments
                            .get("last_data");
                    if (applyModel.marketId != 0) {
                        marketPicLayout.setVisibility(View.GONE);
                        marketPicDivider.setVisibility(View.GONE);
                        marketMajorLayout.setVisibility(View.GONE);
                        marketMajorDivider.setVisibility(View.GONE);

                    }
                    hasSavedData = true;
                    // With the batch flag, the current login user's market info is requested. On
                    // success this callback only locks the area, location and market fields and
                    // then refreshes. It does not parse the result.
                    if (arguments.getBoolean("isBatchVerifierport", false)) {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("tiket", AppContext.getInstance()
                                .getTicket());
                        params.put("weiid", AppContext.getInstance()
                                .getLoginUser().getUserId());
                        queryHelper
                                .progress(loadingDialog)
                                .ajax(ApiUrls.GET_USER_MARKET_INFO, params, String.class,
                                        new AjaxCallback<String>() {
                                            @Override
                                            public void callback(String url,
                                                    String object, AjaxStatus status) {
                                                CallResponse response = ResponseHandler
                                                        .parseResponse(url, object,
                                                                status);
                                                if (response != null
                                                        && response.getStatus() == 1) {
                                                    areaText.setOnClickListener(null);
                                            marketNameEdit.setOnClickListener(null);
                                            locateText.setOnClickListener(null);
                                            marketNameEdit.setOnTouchListener(null);
                                            // Removing the key listener makes the market name
                                            // read-only, and together with editable false it stops
                                            // both typing and the popup.
                                            marketNameEdit.setKeyListener(null);
                                            marketPicLayout.setVisibility(View.GONE);
                                            marketPicDivider.setVisibility(View.GONE);
                                            marketMajorLayout.setVisibility(View.GONE);
                                            marketMajorDivider.setVisibility(View.GONE);
                                            editable = false;
                                            refreshView();
                                                }
                                            };
                                        });
                    }
                    // A saved market image is shown and kept in a new holder with its URL already
                    // set, so submitting again does not require a new upload. Without one, the
                    // new-market rows are hidden.
                    if (applyModel.marketimage != null) {
                        queryHelper.id(marketPicView).image(
                                applyModel.marketimage, true, true);
                        marketPicHolder = new PicHolder();
                        marketPicHolder.url = applyModel.marketimage;
                        marketPicHolder.setImageView(marketPicView);
                        marketPicHolder.setTextView(marketPicToast);
                        marketMajorEdit.setText(applyModel.buscontent);
                    } else {
                        marketPicLayout.setVisibility(View.GONE);
                        marketPicDivider.setVisibility(View.GONE);
                        marketMajorLayout.setVisibility(View.GONE);
                        marketMajorDivider.setVisibility(View.GONE);
                    }
                } else if(arguments.getBoolean("isBatchVerifierport", false)){
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("tiket", AppContext.getInstance()
                            .getTicket());
                    params.put("weiid", AppContext.getInstance()
                            .getLoginUser().getUserId());
                    queryHelper
                            .progress(loadingDialog)
                            .ajax(ApiUrls.GET_USER_MARKET_INFO, params, String.class,
                                    new AjaxCallback<String>() {
                                        @Override
                                        public void callback(String url,
                                                String object, AjaxStatus status) {
                                            CallResponse response = ResponseHandler
                                                    .parseResponse(url, object,
                                                            status);
                                            if (response != null
                                                    && response.getStatus() == 1) {
                                                try {
                                                    JSONObject userObject = new JSONObject(
                                                            response.getResult());
                                                    applyModel.marketName = userObject
                                                            .getString("marketname");
                                                    applyModel.marketId = userObject
                                                            .getInt("market");
                                                    selectedMarket = new MarketModel();
                                                    selectedMarket
                                                            .setMarketName(applyModel.marketName);
                                                    selectedMarket
                                                            .setMarketID(applyModel.marketId);
                                                    // 省市区和市场ID,名称
                                                    applyModel.provinceCode = userObject
                                                            .getLong("province");
                                                    applyModel.provinceName = userObject
                                                            .getString("provincename");
                                                    applyModel.cityCode = userObject
                                                            .getLong("city");
                                                    applyModel.cityName = userObject
                                                            .getString("cityname");
                                                    if (userObject.has("district")
                                                            && userObject.has("districtname")) {
                                                        applyModel.districtCode = userObject
                                                                .getLong("district");
                                                        applyModel.districtName = userObject
                                                                .getString("districtname");
                                                    }
                                                    areaText.setText(applyModel.getAllAddress());
                                                    marketNameEdit.setText(applyModel.marketName);
                                                    areaText.setOnClickListener(null);
                                                    marketNameEdit.setOnClickListener(null);
                                                    locateText.setOnClickListener(null);
                                                    marketNameEdit.setOnTouchListener(null);
                                                    marketNameEdit.setKeyListener(null);
                                                    marketPicLayout.setVisibility(View.GONE);
                                                    marketPicDivider.setVisibility(View.GONE);
                                                    marketMajorLayout.setVisibility(View.GONE);
                                                    marketMajorDivider.setVisibility(View.GONE);
                                                    editable = false;
                                                    refreshView();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };
                                    });
                }

                // Sent as SupplierID by submitInstead.
                if (arguments.containsKey("instead_id")) {
                    applyModel.setSupplierID(arguments.getInt("instead_id"));
                }
            }
        }
        refreshView();
    }

    /**
     * Kept as a field because onClick and collectForm read the isBatchVerifierport flag from it at
     * submit time.
     */
    Bundle arguments;
    /**
     * Used only by submitInstead. It writes the same three keys on each call, so an earlier
     * submit's values are overwritten.
     */
    HashMap<String, Object> params = new HashMap<String, Object>();

    /**
     * The self path shows the submit button and the instead path shows the group-photo row. Either
     * path fills the form from applyModel when saved data exists. It can run several times: at the
     * end of initData and again from network callbacks.
     */
    private void refreshView() {
        if (isSelfApply) {
            submitButton.setVisibility(View.VISIBLE);
            if (hasSavedData) {
                fillForm();
                formFilled = true;
            }
        } else {
            withMarketPicLayout.setVisibility(View.VISIBLE);
            if (hasSavedData) {
                fillForm();
                formFilled = true;
            }
        }
    }

    /**
     * Copies applyModel into the views and rebuilds addressList directly instead of calling
     * setAddressList, so the market name set here is not cleared. It ends by loading the markets
     * for that area.
     */
    private void fillForm() {
        areaText.setText(applyModel.getAllAddress());
        marketNameEdit.setText(applyModel.marketName);
        if(applyModel.getShopName()!=null)
        shopNameEdit.setText(applyModel.getShopName());
        if(applyModel.getShopPosition()!=null)
        shopPositionEdit.setText(applyModel.getShopPosition());
        addressList = new ArrayList<AllAddressModel>();
        AllAddressModel one = new AllAddressModel();
        one.code = applyModel.getProvinceCode();
        one.name = applyModel.getProvinceName();
        addressList.add(one);
        AllAddressModel two = new AllAddressModel();
        two.code = applyModel.getCityCode();
        two.name = applyModel.getCityName();
        addressList.add(two);
        // A null or empty district name leaves a two-entry list, so loadMarkets queries by city
        // code and collectForm clears the district.
        if (applyModel.getDistrictName() != null
                && !applyModel.getDistrictName().equals("")) {
            AllAddressModel three = new AllAddressModel();
            three.code = applyModel.getDistrictCode();
            three.name = applyModel.getDistrictName();
            addressList.add(three);
        }
        queryHelper.id(shopPicView).image(
                        applyModel.stallPic, true, true);
        // The shop holder starts with the saved stall picture URL, so the submit check for a shop
        // photo passes without a new upload.
        shopPicHolder = new PicHolder();
        shopPicHolder.url = applyModel.stallPic;
        shopPicHolder.setImageView(shopPicView);
        shopPicHolder.setTextView(shopPicToast);
        // Only a repeated instead submission has a saved group photo to restore.
        if (fromType.equals("type_instead_again")) {
            withMarketPicHolder= new PicHolder();
            withMarketPicHolder.url = applyModel.verimage;
            withMarketPicHolder.setImageView(withMarketPicView);
            withMarketPicHolder.setTextView(withMarketPicToast);
            queryHelper.id(withMarketPicView).image(
                    applyModel.verimage, true, true);
        }
        selectedMarket = new MarketModel();
        selectedMarket.setMarketName(applyModel.marketName);
        selectedMarket.setMarketID(applyModel.marketId);
        linkManEdit.setText(applyModel.linkMan);
        phoneEdit.setText(applyModel.mobilePhone);
        shopMajorEdit.setText(applyModel.shopcontent);
        loadMarkets();
    }

    /**
     * Called after every market-list response, successful or not. It fetches zones only when the
     * saved market was found with allIn 1.
     */
    private void loadAreasIfNeeded(){
        if(hasAllInMarket){
            loadAreas(applyModel.getMarketId());
        }
    }
    
    /**
     * Needs an area in addressList. It sends the district code when there are three entries and
     * otherwise the city code, for example [province 10, city 20, district 30] sends 30 and
     * [province 10, city 20] sends 20. A city code of 0 sends no request.
     */
    public void loadMarkets() {
        if (addressList != null && addressList.size() > 0) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("tiket", AppContext.getInstance().getTicket());
            long code = addressList.get(1).getCode();
            if (code != 0) {
                params.put(
                        "code",
                        addressList.size() >= 3 ? addressList.get(2).getCode()
                                : code);
                params.put("verNo", "默认");
                loadingDialog.setMessage("正在获取市场信息，请稍后...");
                queryHelper.progress(loadingDialog).ajax(ApiUrls.GET_MARKET_LIST, params,
                        String.class, new AjaxCallback<String>() {
                            @Override
                            public void callback(String url, String object,
                                    AjaxStatus status) {
                                CallResponse response = ResponseHandler
                                        .parseResponse(url, object, status);
                                if (response != null
                                        && response.getStatus() == 1) {
                                    List<MarketModel> models = response
                                            .getResultList("markeList",
                                                    MarketModel.class);
                                    // Set on any success status, even with an empty list, so
                                    // onTouch stops asking the user to wait and opens the popup.
                                    marketLoaded = true;
                                    if (models != null && models.size() != 0) {
                                        for (MarketModel item : models) {
                                            // Matches the saved market id against the loaded list
                                            // and stops at the first market with that id that has
                                            // allIn 1.
                                            if (applyModel.getMarketId() == item
                                                    .getMarketID()
                                                    && item.getAllIn() == 1) {
                                                hasAllInMarket=true;
                                                break;
                                            }
                                        }
                                        // Results replace the lists' contents, so a second load
                                        // for the same area does not add duplicates.
                                        allMarkets.clear();
                                        filteredMarkets.clear();
                                        allMarkets.addAll(models);
                                        filteredMarkets.addAll(models);
                                    }
                                } else if (response != null) {
                                    Toast.makeText(getActivity(),
                                            response.getStatusReson(),
                                            Toast.LENGTH_SHORT).show();
                                }
                                loadAreasIfNeeded();
                            }
                        });
            }
        }
    }

    /**
     * Handles the area picker, submit validation, the three photo slots, the location text and the
     * ability page.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.edit_area:
                intent = new Intent(getActivity(), PickUpAddressActivity.class);
                startActivityForResult(intent, REQUEST_PICK_ADDRESS);
                break;
            // Checks run in order, and only the first failing check shows its toast. Area, market
            // name, shop name, shop major and shop position must be non-blank, the shop photo must
            // have an uploaded URL, and the contact and phone must be valid.
            case R.id.btn_submit: // 提交申请资料
                if (TextUtils.isEmpty(areaText.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "市场区域不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(marketNameEdit.getText().toString()
                        .trim())) {
                    Toast.makeText(getActivity(), "市场名称不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(shopNameEdit.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "店铺名称不能为空", Toast.LENGTH_SHORT)
                            .show();
                } else if (TextUtils.isEmpty(shopMajorEdit.getText().toString()
                        .trim())) {
                    Toast.makeText(getActivity(), "店铺主营不能为空", Toast.LENGTH_SHORT)
                            .show();
                } else if (TextUtils.isEmpty(shopPositionEdit.getText()
                        .toString().trim())) {
                    Toast.makeText(getActivity(), "店铺位置不能为空", Toast.LENGTH_SHORT)
                            .show();
                }
                else if (shopPicHolder == null || shopPicHolder.url == null) {
                    Toast.makeText(getActivity(), "请上传店铺图片", Toast.LENGTH_SHORT)
                            .show();
                } else if (shopPicHolder.getState() == PicHolder.STATE_UPLOADING) {
                    Toast.makeText(getActivity(), getString(R.string.uploading_submit_or_not), Toast.LENGTH_SHORT)
                            .show();
                } else if(TextUtils.isEmpty(linkManEdit.getText().toString().trim())){
					Toast.makeText(getActivity(), "负责人不能为空", Toast.LENGTH_SHORT)
                    .show();
                }
                else if (!DensityUtils.isMobileNumber(phoneEdit.getText().toString()
                        .trim())) {
                    Toast.makeText(getActivity(), "负责人手机号码不正确",
                            Toast.LENGTH_SHORT).show();
                } else if (!isSelfApply
                        && (withMarketPicHolder == null || withMarketPicHolder
                        .url == null)) {
                    Toast.makeText(getActivity(), "请上传与店铺的合照",
                            Toast.LENGTH_SHORT).show();
                } else if ((fromType.equals("type_instead") || fromType
                        .equals("type_instead_again"))
                        && (!isMarketMatched() && !arguments.getBoolean("isBatchVerifierport", false))) {
                if (TextUtils.isEmpty(marketMajorEdit.getText().toString()
                        .trim())) {
                    Toast.makeText(getActivity(), "市场主营不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (marketPicHolder == null
                        || marketPicHolder.url == null) {
                    Toast.makeText(getActivity(), "请上传市场照片",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // collectForm must run before submit, because every submit method serialises
                    // applyModel. The loading message is set here because each submit shows
                    // loadingDialog through progress().
                    collectForm();
                    loadingDialog.setMessage("正在上传数据");
                    if ("type_self".equals(fromType)
                            || "type_self_again".equals(fromType)) {
                        submitSelf();
                    } else if ("type_instead".equals(fromType)
                            || "type_instead_again".equals(fromType)) {
                        submitInstead();
                    } else if ("type_verifier".equals(fromType)) {
                        submitVerifier();
                    }
                }
            } else {
                collectForm();
                loadingDialog.setMessage("正在上传数据");
                if ("type_self".equals(fromType)
                        || "type_self_again".equals(fromType)) {
                    submitSelf();
                } else if ("type_instead".equals(fromType)
                        || "type_instead_again".equals(fromType)) {
                    submitInstead();
                } else if ("type_verifier".equals(fromType)) {
                    submitVerifier();
                }
            }
            break;
            // Each photo view creates its holder on first use and binds it to its image and status
            // text. It then sets currentHolder and whether to crop, and opens the source choice.
            case R.id.iv_shop:
                if (shopPicHolder == null) {
                    shopPicHolder = new PicHolder();
                    shopPicHolder.setImageView(shopPicView);
                    shopPicHolder.setTextView(shopPicToast);
                }
                currentHolder = shopPicHolder;
			pickingShop=true;
			showPicSourceDialog();
            break;
            case R.id.iv_market:
                if (marketPicHolder == null) {
                    marketPicHolder = new PicHolder();
                    marketPicHolder.setImageView(marketPicView);
                    marketPicHolder.setTextView(marketPicToast);
                }
                currentHolder = marketPicHolder;
			pickingShop=true;
			showPicSourceDialog();
            break;
            case R.id.iv_pic_with_market:
                if (withMarketPicHolder == null) {
                    withMarketPicHolder = new PicHolder();
                    withMarketPicHolder.setImageView(withMarketPicView);
                    withMarketPicHolder.setTextView(withMarketPicToast);
                }
                currentHolder = withMarketPicHolder;
			pickingShop=false;
			showPicSourceDialog();
            break;
            // Only changes the text and turns off clicking while a location is pending. The
            // handler's result branches set them back.
            case R.id.tv_get_location: // 定位
                locateText.setText("定位中...");
                locateText.setClickable(false);
                break;
            // The permission page key depends on directApply. The page opens in WebExActivity with
            // change_href set.
            case R.id.btn_wholesale_ability:
                String url = "";
                if (directApply) {
					url = UrlConfig.getUrl(getActivity(),
							"OKWWAPURL_CERTIFICATIONPERMISSION");
                } else {
					url = UrlConfig.getUrl(getActivity(),
							"OKWWAPURL_SUPPLIERPERMISSION");
                }

                Intent wholesaleIntent = new Intent(getActivity(),
                        WebExActivity.class);
                wholesaleIntent.putExtra("change_href", true);
                wholesaleIntent.putExtra("url", url);
                startActivity(wholesaleIntent);
                break;
            default:
                break;
		}
	}

    /**
     * Offers camera or gallery. Both start activities whose results arrive in onActivityResult for
     * currentHolder.
     */
    private void showPicSourceDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getResources().getString(R.string.pic_source));
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        dialogBuilder.setItems(new String[]{
                getResources().getString(R.string.take_photo),
                getResources().getString(R.string.photo_album)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = null;
                switch (which) {
                    case 0:
                        dialog.dismiss();
				Uri uri = null;
				// The camera is told to write into this temp file, and its URI is also stored on
				// the holder, because the REQUEST_TAKE_PHOTO branch reads the captured image from
				// currentHolder.uri. If the file cannot be created, a null output URI is passed.
				File file = FileCacheUtil
						.createTempImage(FileCacheUtil.TEMP_DIR);
                        if (currentHolder != null) {
                            if (file != null) {
                                currentHolder.uri = Uri.fromFile(file);
                                uri = Uri.parse(file.toURI().toString());
                            }
                        }
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                        break;
                    case 1:
                        dialog.dismiss();
                        intent = new Intent(getActivity(),
                                PickOrTakeImageActivity.class);
                        // Asks the picker for a single image. The REQUEST_PICK_PHOTO branch only
                        // uses the first path anyway.
                        intent.putExtra("extra_nums", 1);
                        startActivityForResult(intent, REQUEST_PICK_PHOTO);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Copies the address codes, market, shop fields and photo URLs into applyModel. It relies on
     * submit validation having already made sure shopPicHolder has a URL.
     */
    public void collectForm() {
        if (addressList != null) { // 收集省市区
            applyModel.setProvinceCode(addressList.get(0).getCode());
            applyModel.setCityCode(addressList.get(1).getCode());
            // Two entries mean no district, so both the district name and the district code are
            // cleared.
            if (addressList.size() >= 3)
                applyModel.setDistrictCode(addressList.get(2).getCode());
            else {
                applyModel.setDistrictName(null);
                applyModel.setDistrictCode(0);
            }
        }
        if (filteredMarkets != null && filteredMarkets.size() > 0) {
            for (MarketModel marketModel : filteredMarkets) {
                if (marketModel.getMarketName().equals(
                        marketNameEdit.getText().toString().trim())) {
                    // On a name match the id and name come from the matching list entry, so a
                    // listed name typed in full goes as that market, as a pick from the popup
                    // does. The loop stops at the first match.
                    applyModel.setMarketId(marketModel.getMarketID());
                    applyModel.marketName = marketModel.getMarketName();
                    break;
                } else {
                    applyModel.marketId = 0;
                    applyModel.marketName = marketNameEdit.getText().toString();
                }
            }
        } else if (!arguments.getBoolean("isBatchVerifierport", false)){
            applyModel.marketId = 0;
            applyModel.marketName = marketNameEdit.getText().toString();
        }
        applyModel.setShopName(shopNameEdit.getText().toString().trim());
        applyModel.shopcontent=shopMajorEdit.getText().toString().trim();
        applyModel.setShopPosition(shopPositionEdit.getText().toString()
                .trim());
        applyModel.setStallPic(shopPicHolder.url);
        applyModel.setLinkMan(linkManEdit.getText().toString().trim());
        applyModel.setMobilePhone(phoneEdit.getText().toString().trim());
        // The group photo URL is copied only when one was uploaded. Otherwise applyModel keeps
        // whatever verimage it already had.
        if (!isSelfApply && withMarketPicHolder != null
                && withMarketPicHolder.url != null) {
            applyModel.verimage = withMarketPicHolder.url;
        }
        // The new-market photo and major are copied only when the typed market is new, using the
        // same condition as submit validation. That condition has already made sure
        // marketPicHolder has a URL.
        if ((fromType.equals("type_instead") || fromType
                .equals("type_instead_again"))
                && (!isMarketMatched() && !arguments.getBoolean("isBatchVerifierport", false))) {
            applyModel.marketimage = marketPicHolder.url;
            applyModel.buscontent = marketMajorEdit.getText().toString().trim();
        }
    }

    /**
     * Posts the ticket and the model as JSON. Status 1 reports success with the returned info.
     * Status 2 shows the server's message with a choice to continue. Anything else, or a null
     * response, reports 0.
     */
    private void submitSelf() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("tiket", AppContext.getInstance().getTicket());
        map.put("param", applyModel.toJsonString());
        queryHelper.progress(loadingDialog).ajax(ApiUrls.APPLY_SUPPLIER, map,
                String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object,
                                         AjaxStatus status) {
                        CallResponse response = ResponseHandler.parseResponse(
                                url, object, status);
                        if (response != null && response.getStatus() == 1) {
                            ExamineUserInfo info = response
                                    .getResult(ExamineUserInfo.class);
                            if (resultCallback != null) {
                                resultCallback.onResult(1, info);
                            }
                        } else if (response != null
                                && response.getStatus() == 2) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(response.getStatusReson())
                                    .setPositiveButton("继续申请",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                    // Continuing sets limit to 1 and posts the same form
                                                    // again. This request has no progress() attached, so
                                                    // loadingDialog is shown here and dismissed in its
                                                    // callback.
                                                    applyModel.limit = 1;
                                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                                    map.put("tiket", AppContext
                                                            .getInstance()
                                                            .getTicket());
                                                    map.put("param",
                                                            applyModel
                                                                    .toJsonString());
                                                    loadingDialog.show();
                                                    queryHelper
                                                            .ajax(ApiUrls.APPLY_SUPPLIER,
                                                                    map,
                                                                    String.class,
                                                                    new AjaxCallback<String>() {
                                                                        @Override
                                                                        public void callback(
                                                                                String url,
                                                                                String object,
                                                                                AjaxStatus status) {
                                                                            CallResponse response = ResponseHandler
                                                                                    .parseResponse(
                                                                                            url,
                                                                                            object,
                                                                                            status);
                                                                            loadingDialog
                                                                                    .dismiss();
                                                                            // The retry reports only success. A failed retry
                                                                            // sends nothing to resultCallback.
                                                                            if (response != null
                                                                                    && response.getStatus() == 1) {
                                                                                ExamineUserInfo info = response
                                                                                        .getResult(ExamineUserInfo.class);
                                                                                if (resultCallback != null) {
                                                                                    resultCallback
                                                                                            .onResult(
                                                                                                    1,
                                                                                                    info);
                                                                                }
                                                                            }
                                                                        };
                                                                    });
                                                }
                                            })
                                    .setNegativeButton("取消申请",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Cancelling closes the dialog without calling
                                                    // resultCallback.
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                        } else if (resultCallback != null) {
                            resultCallback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * Matches submitSelf, but posts to the verifier endpoint and adds weiId as VerifierID to both
     * the first request and the status-2 retry.
     */
    private void submitVerifier() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("tiket", AppContext.getInstance().getTicket());
        map.put("param", applyModel.toJsonString());
        map.put("VerifierID", weiId);
        queryHelper.progress(loadingDialog).ajax(ApiUrls.APPLY_SUPPLIER_BY_VERIFIER, map,
                String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object,
                                         AjaxStatus status) {
                        CallResponse response = ResponseHandler.parseResponse(
                                url, object, status);
                        if (response != null && response.getStatus() == 1) {
                            ExamineUserInfo info = response
                                    .getResult(ExamineUserInfo.class);
                            if (resultCallback != null) {
                                resultCallback.onResult(1, info);
                            }
                        } else if (response != null
                                && response.getStatus() == 2) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(response.getStatusReson())
                                    .setPositiveButton("继续申请",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                    applyModel.limit = 1;
                                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                                    map.put("tiket", AppContext
                                                            .getInstance()
                                                            .getTicket());
                                                    map.put("param",
                                                            applyModel
                                                                    .toJsonString());
                                                    map.put("VerifierID",
                                                            weiId);
                                                    loadingDialog.show();
                                                    queryHelper
                                                            .ajax(ApiUrls.APPLY_SUPPLIER_BY_VERIFIER,
                                                                    map,
                                                                    String.class,
                                                                    new AjaxCallback<String>() {
                                                                        @Override
                                                                        public void callback(
                                                                                String url,
                                                                                String object,
                                                                                AjaxStatus status) {
                                                                            // Dismisses the dialog before parsing, so it closes
                                                                            // whatever the outcome. The retry again reports only
                                                                            // success.
                                                                            loadingDialog
                                                                                    .dismiss();
                                                                            CallResponse response = ResponseHandler
                                                                                    .parseResponse(
                                                                                            url,
                                                                                            object,
                                                                                            status);
                                                                            if (response != null
                                                                                    && response.getStatus() == 1) {
                                                                                ExamineUserInfo info = response
                                                                                        .getResult(ExamineUserInfo.class);
                                                                                if (resultCallback != null) {
                                                                                    resultCallback
                                                                                            .onResult(
                                                                                                    1,
                                                                                                    info);
                                                                                }
                                                                            }
                                                                        }
                                                                    });
                                                }
                                            })
                                    .setNegativeButton("取消申请",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                        } else if (resultCallback != null) {
                            resultCallback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * Sends the model with photo fields, using toJsonStringWithPhoto, and the supplier id. It has
     * no status-2 branch: any result other than status 1 reports 0 with no info.
     */
    private void submitInstead() {
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("param", applyModel.toJsonStringWithPhoto());
        params.put("SupplierID", applyModel.getSupplierID());
        queryHelper.progress(loadingDialog).ajax(ApiUrls.APPLY_SUPPLIER_INSTEAD, params,
                String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object,
                                         AjaxStatus status) {
                        CallResponse response = ResponseHandler.parseResponse(
                                url, object, status);
                        if (response != null && response.getStatus() == 1) {
                            ExamineUserInfo info = response
                                    .getResult(ExamineUserInfo.class);
                            if (resultCallback != null) {
                                resultCallback.onResult(1, info);
                            }
                        } else {
                            if (resultCallback != null) {
                                resultCallback.onResult(0, null);
                            }
                        }
                    }
                });
    }

    /**
     * Keeps the given list itself as addressList and shows the names each followed by a space, for
     * example "A B C ". It then clears the market and both lists, marks markets as not loaded so
     * onTouch asks the user to wait, hides the zone row and requests the markets for the new area.
     */
    public void setAddressList(ArrayList<AllAddressModel> simpleAddressModels) {
        addressList = simpleAddressModels;
        StringBuilder addressBuilder = new StringBuilder();
        for (AllAddressModel item : simpleAddressModels) {
            addressBuilder.append(item.name + " ");
        }
        areaText.setText(addressBuilder);
        selectedMarket = null;
        marketNameEdit.setText(null);
        allMarkets.clear();
        filteredMarkets.clear();
        marketLoaded = false;
        areaLayout.setVisibility(View.GONE);
        loadMarkets();
    }

    /**
     * Markets with allIn 1 fetch their zones. Others hide the zone row and clear zoneId to 0.
     * Callers set suppressFilter first so that setting the name does not refilter.
     */
    public void selectMarket(MarketModel marketModel) {
        selectedMarket = marketModel;
        if (marketModel.getAllIn() == 1) {
            loadAreas(marketModel.getMarketID());
        } else {
            areaLayout.setVisibility(View.GONE);
            applyModel.zoneId = 0;
        }
        marketNameEdit.setText(marketModel.getMarketName());
        // Narrowing the filtered list to the chosen market means isMarketMatched and collectForm
        // find it by name at submit time.
        filteredMarkets.clear();
        filteredMarkets.add(marketModel);
    }

    /**
     * Routes each result by request code. Only the camera branch checks resultCode; the others act
     * on whatever data comes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SCAN_QRCODE:
                if (data != null) {
                    try {
                        // The scanner returns JSON whose modelReturn.UserID fills both the
                        // displayed number and weiId. A missing key or bad JSON is only printed,
                        // and the fields keep their earlier values.
                        JSONObject object = new JSONObject(
                                data.getStringExtra("result"));
                        object = object.getJSONObject("modelReturn");
                        weiNoEdit.setText("" + object.getInt("UserID"));
                        weiId = object.getLong("UserID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_PICK_ADDRESS:
                if (data != null) {
                    // The address picker returns its list under "data". A non-empty list replaces
                    // the area and reloads the markets, and an empty one shows an error toast.
                    @SuppressWarnings("unchecked")
                    ArrayList<AllAddressModel> adds = (ArrayList<AllAddressModel>) (data
                            .getSerializableExtra("data"));
                    if (adds != null && adds.size() > 0) {
                        setAddressList(adds);
                    } else {
                        Toast.makeText(getActivity(), "获取选择地址失败，请重试",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case REQUEST_PICK_PHOTO:
                if (data != null && currentHolder != null) {
                    // The gallery picker returns a JSON array of file paths. Only the first path
                    // is used, and an empty array ends the handling.
                    ArrayList<String> filePaths = (ArrayList<String>) JSON.parseArray(
                            data.getStringExtra("data"),
                            String.class);
                    if (filePaths.size() == 0) {
                        return;
                    } else {
                        Uri uri = DensityUtils.pathToUri(filePaths.get(0));
                    // Cropped slots reject an image narrower or shorter than 300 pixels, the crop
                    // size, for example 400 by 250 is rejected. An image that fails to decode is
                    // still sent to the crop.
                    if (pickingShop) {
                        Bitmap shopImg = decodeUriBitmap(uri);
                        if (shopImg != null) {
                            if (shopImg.getWidth() < 300
                                    || shopImg.getHeight() < 300) {
                                Toast.makeText(getActivity(), "选择图片过小，请选择其他图片",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        cropImage(uri, cropWidth, cropHeight,
                                REQUEST_CROP_LARGE);
                    } else {
                            // The group photo is decoded at the size limit and rotated as needed,
                            // then saved as a JPEG temp file whose URI goes on the holder. The
                            // decoded bitmap itself is shown and uploaded.
                            Bitmap bitmap = decodeUriBitmap(uri);
                            FileOutputStream out = null;
                            tempFile = FileCacheUtil
                                    .createTempImage(FileCacheUtil.TEMP_DIR);
                            try {
                                out = new FileOutputStream(tempFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                try {
                                    out.flush();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (currentHolder != null) {
                                currentHolder.uri = Uri.fromFile(tempFile);
                            }
                            currentHolder.getImageView().setImageBitmap(bitmap);
                            uploadImage(bitmap, 100, currentHolder);
                        }
                    }
                }
                break;
            case REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote to the holder's URI chosen in showPicSourceDialog. Cropped
                    // slots send it to the crop with the small code, and the group photo is
                    // decoded and uploaded as it is.
                    cropUri = currentHolder.uri;
				if (pickingShop && cropUri != null) {
					cropImage(cropUri, cropWidth, cropHeight,
							REQUEST_CROP_SMALL);
				} else {
                    if (cropUri != null) {
                        Bitmap bitmap = decodeUriBitmap(cropUri);
                        if (bitmap != null) {
                            currentHolder.getImageView().setImageBitmap(bitmap);
                            uploadImage(bitmap, 100, currentHolder);
                        }
				    }
                }
                } else {
                    // A cancelled or failed capture drops the URI, so a later small crop is not
                    // attempted for this holder.
                    currentHolder.uri = null;
                }
                break;
            case REQUEST_CROP_SMALL:
                // The bitmap shown and uploaded is the crop returned in data under "data"; cropUri
                // only needs to be non-null.
                if (cropUri != null && data != null) {
                    Bitmap bitmap = data.getExtras() != null ? (Bitmap) data.getExtras().getParcelable("data") : null;
                    if (bitmap != null) {
                        currentHolder.getImageView().setImageBitmap(bitmap);
                        uploadImage(bitmap, 100, currentHolder);
                    }
                } else {
                    // Reached when there is no camera URI or the crop activity returned no data.
                    // The image is then neither shown nor uploaded.
                    Log.e("tester", "CROP_SMALL_PICTURE: data = " + data);
                }
                break;
            // A gallery image comes back from the crop as a bitmap, which is saved to a new temp
            // file recorded on the holder, then shown and uploaded. Missing data shows a
            // could-not-get-image toast.
            case REQUEST_CROP_LARGE:
                if (data != null && data.getExtras() != null) {
                    Bitmap bitmap = data.getExtras().getParcelable("data");
                    if (bitmap != null) {
                        tempFile = FileCacheUtil
                                .createTempImage(FileCacheUtil.TEMP_DIR);
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(tempFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            try {
                                out.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (currentHolder != null) {
                            currentHolder.uri = Uri.fromFile(tempFile);
                        }
                        currentHolder.getImageView().setImageBitmap(bitmap);
                        uploadImage(bitmap, 100, currentHolder);
                    }
                } else {
                    ToastUtils.show(getActivity(), R.string.can_not_get_img);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the system crop action for a square crop at the given output size. return-data asks
     * for the bitmap in the result extras under "data", which is where both crop branches read it.
     */
    private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    private Bitmap decodeUriBitmap(Uri uri) {
        Bitmap bitmap = null;
        String imgPath = null;
        if (uri != null) {
            if (uri.toString().startsWith("file://")) {
                imgPath = uri.toString().substring(7, uri.toString().length());
            } else {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    try {
                        // Reads the first row only. A URI matching no media row leaves imgPath as
                        // whatever the cursor gives for that column.
                        cursor.moveToFirst();
                        int column_index = cursor.getColumnIndex(proj[0]);
                        imgPath = cursor.getString(column_index);
                    } finally {
                        cursor.close();
                    }
                }
            }
            bitmap = DensityUtils.decodeBitmap(imgPath, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
            int degree = BitmapUtils.readPictureDegree(imgPath);
            if (degree != 0)
                bitmap = BitmapUtils.rotateBitmap(bitmap, degree);
        }

        return bitmap;
    }

	/**
	 * Compresses the bitmap to JPEG at the given quality, and every caller here passes 100. It
	 * then Base64-encodes the bytes without line breaks and posts them as "file". The holder is
	 * marked uploading until one of the callbacks sets it back to idle.
	 */
	public void uploadImage(Bitmap bitmapTosend, int qulty, final PicHolder holder) {
        final TextView textView = holder.getTextView();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapTosend.compress(Bitmap.CompressFormat.JPEG, qulty, baos);
            byte[] jpegBytes = baos.toByteArray();// 转为byte数组
            String encode = Base64.encodeToString(jpegBytes, Base64.NO_WRAP);
            if (textView != null)
                textView.setText(getString(R.string.upload_ing));
            holder.setState(PicHolder.STATE_UPLOADING);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("file", encode);
            queryHelper.ajax(ApiUrls.UPLOAD_IMAGE, params, String.class,
                    new AjaxCallback<String>() {
                        @Override
                        public void callback(String url, String object, AjaxStatus status) {
                            holder.setState(PicHolder.STATE_IDLE);
                            CallResponse response = ResponseHandler.parseResponse(url,
                                    object, status);
                            // On success the holder's url becomes the response's productImg value,
                            // and that URL is what validation and collectForm use. A JSON error
                            // leaves any earlier URL in place.
                            if (response != null && response.getStatus() == 1) {
                                if (textView != null)
                                    textView.setText(getString(R.string.upload_success));
                                try {
                                    JSONObject json = new JSONObject(response.getResult());
                                    holder.url = json.getString("productImg");
                                    LogUtils.error("uploader", holder.url);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (textView != null)
                                    textView.setText(getString(R.string.upload_defeat));
                                // A failed upload clears the URL, so submit validation asks for
                                // the photo again.
                                holder.url = null;
                            }
                        }

                        @Override
                        public void failure(int code, String message) {
                            holder.setState(PicHolder.STATE_IDLE);
                            if (textView != null)
                                textView.setText(getString(R.string.upload_defeat));
                            holder.url = null;
                        }
                    }.method(AQuery.METHOD_POST));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ApplyWholesalerModel getApplyModel() {
        return applyModel;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Reports the submit outcome: 1 with the returned info on success, 0 with null on failure.
     */
    public interface ResultCallback {
        void onResult(int result, ExamineUserInfo info);
    }

    /**
     * Returning false lets the market field handle the touch normally, taking focus and opening
     * the keyboard, while the popup shows. Returning true swallows it: when no area is chosen,
     * while markets load, and whenever the fields are locked.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean flag = true;
        if (editable) {
            // Either a chosen area or a form filled from saved data counts as having an area.
            if ((addressList != null && addressList.size() != 0 || formFilled)) {
                if (!marketLoaded){
                    Toast.makeText(getActivity(), "请等待拉取市场区域！",
                            Toast.LENGTH_SHORT).show();
                }else {
                    marketPopup.showAsDropDown(marketNameEdit);
                    flag=false;
                }
            } else {
                Toast.makeText(getActivity(), "请先选择完市场所属区域！",
                        Toast.LENGTH_SHORT).show();
            }

        }
        return flag;
    }

    /**
     * Reads filteredMarkets directly, so callers must call notifyDataSetChanged after changing
     * that list.
     */
    public class MarketAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filteredMarkets.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredMarkets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertview, ViewGroup arg2) {
            View v;
            if (convertview == null) {
                v = new TextView(getActivity());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                ((TextView) v).setTextSize(20);
                int padding = DensityUtils.dip2px(getActivity(), 5);
                v.setPadding(padding, padding, padding, padding);
                ((TextView) v).setTextColor(getActivity().getResources()
                        .getColor(R.color.found_text_color));
                ((TextView) v).setTextSize(14);
                v.setLayoutParams(params);
            } else {
                v = convertview;
            }

            ((TextView) v).setText(filteredMarkets.get(position)
                    .getMarketName());
            // Each row sets its own click handler, capturing its position. It marks the next text
            // change to be skipped, hides the new-market rows because the market is listed, and
            // selects the market.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    suppressFilter=true;
                    marketPicLayout.setVisibility(View.GONE);
                    marketPicDivider.setVisibility(View.GONE);
                    marketMajorLayout.setVisibility(View.GONE);
                    marketMajorDivider.setVisibility(View.GONE);
                    selectMarket(filteredMarkets.get(position));
                }
            });
            return v;
        }
    }

    /**
     * Shows areas in the zone spinner. Row 0 is the grey placeholder, and an empty name shows a
     * fixed error text.
     */
    class AreaAdapter extends BaseAdapter {
        private Context context;

        public AreaAdapter(Context context) {
            super();
            this.context = context;
        }
        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int position) {
            return areas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup arg2) {
            TextView text;
            if (v == null) {
                text = new TextView(context);
                int padding=10;
                text.setBackgroundColor(Color.WHITE);text.setPadding(padding, padding, padding, padding);
                v=text;
            } else
                text=(TextView)v;
            text.setTextColor(position == 0 ? grayColor : Color.BLACK);
            String name = areas.get(position).getSelectName();
            text.setText(TextUtils.isEmpty(name) ? "分区名称有误" : name);
            // Drawing a row that is flagged selected also moves selectedAreaIndex and the spinner
            // to that row, so drawing rows has side effects on the selection.
            if (areas.get(position).getIsSelected() == 1) {
                if (selectedAreaIndex != -1) {
                    areas.get(selectedAreaIndex).setIsSelected(0);
                }
                selectedAreaIndex = position;
                areaSpinner.setSelection(position);
            }
            return v;
        }
    }

    /**
     * Needs a logged-in user and a positive market id, and sends the login user's own ticket.
     * While the request runs, the zone row shows a loading hint.
     */
    private void loadAreas(int bmId) {

        if (AppContext.getInstance().getLoginUser() != null && bmId > 0) {
            areaLayout.setVisibility(View.VISIBLE);
            areaHintText.setText(R.string.choosing_area);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("tiket", AppContext.getInstance().getLoginUser()
                    .getTiket());
            params.put("bmId", bmId);
            String url = ApiUrls.GET_MARKET_ZONES;

            queryHelper.ajax(url, params, String.class,
                    new AjaxCallback<String>() {
                        @Override
                        public void callback(String url, String object,
                                             AjaxStatus status) {
                            CallResponse response = ResponseHandler
                                    .parseResponse(url, object, status);

                            if (response != null
                                    && response.getResult() != null
                                    && response.getStatus() == 1) {
                                // A success response with a result switches the hint to the choose
                                // text. A failure keeps the loading hint.
                                areaHintText.setText(R.string.choose_area);
                                List<SelectAreaModel> selectAreaModelList = response
                                        .getResultList(SelectAreaModel.class);
                                if (selectAreaModelList != null) {
                                    if (areas == null || areas.isEmpty()) {
                                        areas.clear();
                                    }

                                    // An empty zone list means the market has no zones, so the row
                                    // is hidden and zoneId is cleared to 0.
                                    if (selectAreaModelList.isEmpty()) {
                                        areaLayout
                                                .setVisibility(View.GONE);
                                        applyModel.zoneId = 0;
                                        return;
                                    }
                                    // The server list replaces areas and the placeholder with id 0
                                    // is put in front. The first entry whose id equals
                                    // applyModel.zoneId is marked, and entries after it are left
                                    // unchanged. For example, zones [5, 7] with zoneId 7 become
                                    // [0, 5, 7] and index 2 is selected, while zoneId 0 selects
                                    // the placeholder.
                                    areas = selectAreaModelList;
                                    selectedAreaIndex = -1;
                                    SelectAreaModel item=new SelectAreaModel();item.setSelectId(0);item.setSelectName("选择分区");
                                    areas.add(0,item);

                                    for (int i = 0; i < areas
                                            .size(); i++) {
                                        SelectAreaModel model = areas
                                                .get(i);
                                        if(applyModel.zoneId==model.getSelectId()){
                                            model.setIsSelected(1);
                                            areaSpinner.setSelection(i);
                                            break;
                                        }else 
                                        model.setIsSelected(0);
                                    }

                                    areaLayout.setVisibility(View.VISIBLE);
                                    areaAdapter.notifyDataSetChanged();
                                } else {
                                    areaAdapter.notifyDataSetChanged();
                                    areaLayout.setVisibility(View.GONE);

                                }

                            }
                        }

                        @Override
                        public void failure(int code, String message) {
                            // Only passes the failure on to AQuery's own handling, so the zone row
                            // keeps its loading hint.
                            super.failure(code, message);
                        }
                    });

        }

    }

    /**
     * Ties one photo slot's image and status views to its upload state and result. url holds the
     * server URL from an upload or from saved data, and uri holds the local camera or temp file.
     */
    class PicHolder {
        public static final int STATE_IDLE = 0, STATE_UPLOADING = 1;
        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public TextView textView;
        public ImageView imageView;
        public String url;
        public int state = STATE_IDLE;
        public Bitmap bitmap;
        public Uri uri;
    }
}
