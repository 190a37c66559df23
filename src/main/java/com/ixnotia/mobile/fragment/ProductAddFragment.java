/*
 * Builds a form for publishing one product and sends it to the market API. The form holds a photo
 * grid, title, description, color, size, price, commission, stock, two category spinners and a
 * freight spinner, all placed in the header of a list of price rows. Photos are taken or picked,
 * cropped square by the system crop activity, and kept in picList, which ends in an empty
 * placeholder slot while there is room. Saving validates the fields, shows a progress overlay and
 * uploads photos one at a time as Base64 JPEG, then submits the product once every real photo has
 * a url. refresh loads top-level categories and freight templates when a ticket exists, and a
 * login broadcast reloads the shop and calls refresh again.
 */
package com.ixnotia.mobile.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebActivity;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.adapter.CategoryAdapter2;
import com.ixnotia.mobile.helper.LoginHelper;
import com.ixnotia.mobile.util.CacheUtils;
import com.ixnotia.mobile.util.FileUtils;
import com.ixnotia.mobile.utils.LoginRedirect;
import com.ixnotia.mobile.model.Freight;
import com.ixnotia.mobile.model.ProductCate;
import com.ixnotia.mobile.model.ProductionProperty;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.widget.ErrorTipView;
import com.ixnotia.mobile.widget.LoadingDialog2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductAddFragment extends BaseFragment implements TextWatcher, OnClickListener {
    /**
     * Request codes matched in onActivityResult; the pick and capture branches both hand their
     * image to startCrop with REQUEST_CROP.
     */
    private static final int REQUEST_PICK = 0;
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_CROP = 2;
    private static final int NO_VALUE = -1;
    private static final String LOG_TAG = "ProductAddFragment";
    /**
     * Cache key for the list of property names shown on the two model labels; onViewCreated falls
     * back to R.array.spinner_model when nothing is cached.
     */
    public final static String MODEL_LIST_KEY = "spinnerModelList";
    private LinearLayout errorLayout;
    private Button suppliesButton;
    private ImageView closeButton;
    ListView productList;
    TextView postTypeLabel;
    private Spinner postTypeSpinner;
    private Spinner maxCateSpinner, minCateSpinner;

    class ProductItemHolder extends BaseListAdapter.BaseViewHolder {
        ImageView imageView;
        TextView statusView;
        TextView priceView;
        TextView commissionView;
        TextView stockView;
        TextView colorView;
        TextView sizeView;
        TextView dateView;
        TextView titleView;
    }

    private EditText titleEdit;
    private EditText descriptionEdit;
    private TextView addModelButton;
    EditText colorEdit, priceEdit, commissionEdit;
    private EditText stockEdit;
    private EditText sizeEdit;
    private TextView totalPriceView;
    private Button saveButton;
    private GridView picGrid;

    /**
     * Last parsed price and commission, recomputed from both fields on every text change and set
     * to 0 when a field is empty or not a number.
     */
    private double priceValue = 0, commissionValue = 0;
    private ViewGroup headerView, footerView;
    /**
     * Side length in pixels of the square crop output, passed as both outputX and outputY.
     */
    private static final int CROP_SIZE = 480;
    ErrorTipView errorTip = null;

    LayoutInflater layoutInflater;
    AQuery query;
    private WeiShop shop;

    private static final int DEFAULT_INDEX = 0;
    /**
     * Names shown on the two model labels; modelIndex1 and modelIndex4 index into it, so it needs
     * at least two entries.
     */
    List<String> modelList = new ArrayList<String>();
    String propertyName = "";
    String propertyNameSecond = "";
    /**
     * These defaults match propertyName = modelNames[1] and propertyNameSecond = modelNames[0];
     * resetForm restores both pairs together.
     */
    int modelIndex1 = 1, modelIndex4 = 0;
    private ArrayAdapter<String> modelAdapter;
    private String[] modelNames;

    /**
     * Photo slots in grid order. Index 0 becomes ProductImg, the rest go to ProImgs, and while
     * there is room the last entry is a placeholder with no bitmap.
     */
    List<PhotoItem> picList = new ArrayList<PhotoItem>();
    List<Freight> freightList = new ArrayList<Freight>();
    /**
     * Slot that the next pick, capture or crop result fills; each successful crop moves it to a
     * fresh slot from addPhotoSlot.
     */
    PhotoItem currentPic;
    /**
     * File under IMAGE_DIR holding the captured image or the crop output. startCrop compares its
     * uri with the input to decide whether to crop in place, and the crop branch deletes it after
     * decoding.
     */
    private File photoFile;
    List<ProductCate> maxCateList = new ArrayList<ProductCate>(), minCateList = new ArrayList<ProductCate>();
    TextView modelName1View, modelName4View;
    LoadingDialog2 loadingDialog;

    /**
     * Index of the photo onClick uploads when not all photos have urls yet; resetForm sets it back
     * to 0.
     */
    int currentPicIndex = 0;
    /**
     * Serialized into the "Property" field on submit; resetForm swaps in a new instance, and
     * getProductProperty hands the current one out.
     */
    ProductionProperty productProperty = new ProductionProperty();
    BaseListAdapter<PhotoItem> picAdapter = new PhotoGridAdapter(this);
    BaseListAdapter<ProductionProperty.PriceListItem> priceAdapter = new PriceListAdapter(this);

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Kept because the header and footer are inflated later in onViewCreated.
        layoutInflater = inflater;
        return inflater.inflate(R.layout.fragment_product_add, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);

        // Read before the login prompt, which is shown only when no shop is set.
        shop = AppContext.getInstance().getWeiShop();
        showLoginPromptIfNeeded();

        query = new AQuery(getActivity());

        // The built-in names are read even when a cached list exists, because the default property
        // names below always come from this array.
        modelNames = getResources().getStringArray(R.array.spinner_model);
        modelList = CacheUtils.readList(getActivity(), MODEL_LIST_KEY, String.class);
        if (modelList == null) {
            modelList = new ArrayList<String>();
            for (int i = 0; i < modelNames.length; i++) {
                modelList.add(modelNames[i]);
            }
        }
        modelAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, modelList);
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        propertyName = modelNames[1];
        propertyNameSecond = modelNames[0];

        errorLayout = (LinearLayout) view.findViewById(R.id.ll_error_publish);
        suppliesButton = (Button) view.findViewById(R.id.btn_be_supplies);
        suppliesButton.setOnClickListener(this);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        productList = (ListView) view.findViewById(R.id.listView1);
        productList.setOnItemClickListener(new ProductListItemClickListener(this));
        saveButton = (Button) view.findViewById(R.id.btnSaveProduct);
        saveButton.setOnClickListener(this);

        // Inflated with no parent so they can be attached to the ListView as header and footer.
        headerView = (ViewGroup) layoutInflater.inflate(R.layout.item_product_header, null);
        footerView = (ViewGroup) layoutInflater.inflate(R.layout.item_product_footer, null);
        addModelButton = (TextView) footerView.findViewById(R.id.btnAddModel);
        addModelButton.setOnClickListener(new AddModelClickListener(this));

        modelName1View = (TextView) headerView.findViewById(R.id.spinnerModelName5_1);
        modelName1View.setOnClickListener(new ModelName1ClickListener(this));
        // Requires modelList to hold at least two entries, since index 1 is read here.
        modelName1View.setText(modelList.get(modelIndex1));
        modelName4View = (TextView) headerView.findViewById(R.id.spinnerModelName5_4);
        modelName4View.setText(modelList.get(modelIndex4));
        modelName4View.setOnClickListener(new ModelName4ClickListener(this));

        picGrid = (GridView) headerView.findViewById(R.id.gridView1);
        picGrid.setAdapter(picAdapter);
        picGrid.setOnItemClickListener(new PhotoGridItemClickListener(this));

        totalPriceView = (TextView) headerView.findViewById(R.id.textView7_5_2);
        colorEdit = (EditText) headerView.findViewById(R.id.edtModel5_1);
        sizeEdit = (EditText) headerView.findViewById(R.id.edtModel5_4);
        priceEdit = (EditText) headerView.findViewById(R.id.edtPrice5_2);
        priceEdit.addTextChangedListener(this);
        commissionEdit = (EditText) headerView.findViewById(R.id.edtCommission5_2);
        commissionEdit.addTextChangedListener(this);
        stockEdit = (EditText) headerView.findViewById(R.id.edtStockCount5_3);

        maxCateSpinner = (Spinner) headerView.findViewById(R.id.spinnerMaxCate);
        // The spinner adapters wrap the shared lists maxCateList, minCateList and freightList, so
        // filling those lists and notifying the adapter updates the spinners.
        maxCateAdapter = new MaxCateAdapter(this, getActivity(), maxCateList);
        maxCateSpinner.setAdapter(maxCateAdapter);
        maxCateSpinner.setOnItemSelectedListener(new MaxCateSelectedListener(this));
        minCateSpinner = (Spinner) headerView.findViewById(R.id.spinnerMinCate);
        minCateAdapter = new MinCateAdapter(this, getActivity(), minCateList);
        minCateSpinner.setAdapter(minCateAdapter);

        postTypeLabel = (TextView) headerView.findViewById(R.id.tvPostType);
        postTypeAdapter = new FreightAdapter(this, getActivity(), freightList);
        postTypeSpinner = (Spinner) headerView.findViewById(R.id.spinnerPostType);
        postTypeSpinner.setAdapter(postTypeAdapter);
        titleEdit = (EditText) headerView.findViewById(R.id.edtProductTitle);
        descriptionEdit = (EditText) headerView.findViewById(R.id.edtProductDescription);


        // Header and footer are added before setAdapter, which older Android versions require for
        // ListView.
        productList.addHeaderView(headerView);
        productList.addFooterView(footerView);
        productList.setAdapter(priceAdapter);
        // With the header at position 0 and rows after it, count + 1 is the footer, e.g. with no
        // price rows this selects position 1 and scrolls to the add-model footer.
        productList.setSelection(priceAdapter.getCount() + 1);

        // Starts the grid with one empty slot that acts as the add-photo tile.
        currentPic = addPhotoSlot();
    }

    @Override
    protected void refresh() {
        super.refresh();
        if (shop != null) {
            // Any identity type other than 1 shows the blocking error layout and gives it a touch
            // listener; type 1 hides it.
            if (shop.getIdentityType() != 1) {
                errorLayout.setVisibility(View.VISIBLE);
                errorLayout.setOnTouchListener(new ErrorLayoutTouchListener(this));
            } else {
                errorLayout.setVisibility(View.GONE);
            }
        }
        // Requests go out only when the ticket is non-null; an empty ticket still passes and then
        // sends from=1 in place of it.
        if (AppContext.getInstance().getTicket() != null) {
            loadMaxCategories();
            Map<String, Object> params = new HashMap<String, Object>();
            // Each request in this class sends the ticket under the key "tiket", or from=1 when
            // the ticket is empty or null.
            if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                params.put("from", 1);
            } else {
                params.put("tiket", AppContext.getInstance().getTicket());
            }
            query.ajax("https://app.market.example/api/v2/Products/GetFreightTemp.aspx", params, String.class, new FreightLoadCallback(this));
        }
    }

    @Override
    public void onClick(View v) {
        // The save button runs validation, then either submits at once or starts uploading the
        // next photo that still lacks a url.
        if (v == saveButton) {
            if (validateInput()) {
                // Counts only real photos. While the trailing placeholder is present it is left
                // out, e.g. 4 entries means 3 photos. When the last entry holds a photo there is
                // no placeholder, so all entries count.
                int max = (isPicListFull() ? picList.size() : (picList.size() - 1));
                // The overlay total is the number of real photos, e.g. 4 entries with a
                // placeholder shows 3.
                waitingDialog = new WaitingDialog(getActivity(), max);
                waitingDialog.show(true);
                int uploadedCount = 0;
                // Submits only once every real photo has a server url. The placeholder is never
                // uploaded, so while it is present the target is size - 1.
                for (int i = 0; i < picList.size(); i++) {
                    // The check runs after each count, so submitting happens as soon as the target
                    // is reached, e.g. 4 entries with the first three uploaded submit at i = 2.
                    if (picList.get(i).url != null) {
                        uploadedCount++;
                    }
                    if (isPicListFull()) {
                        if (uploadedCount == picList.size()) {
                            submitProduct();
                            return;
                        }
                    } else if (uploadedCount == picList.size() - 1) {
                        submitProduct();
                        return;
                    }
                }
                // not all pictures are uploaded yet: upload the current one
                PhotoItem item = picList.get(currentPicIndex);
                if (item.url == null) {
                    // JPEG quality 60 is used for uploads; a slot that already has a url is not
                    // sent again from here.
                    uploadImage(item.bitmap, 60, item);
                }
            }
        } else if (v == suppliesButton) {
            // With no ticket the user is sent to login; with a ticket but no user info LoginHelper
            // logs in; otherwise the supplier page opens with the ticket and user id in its query.
            if (AppContext.getInstance().getTicket() == null) {
                LoginRedirect.redirect(getActivity());
                return;
            }
            if (AppContext.getInstance().getUserInfo() == null) {
                LoginHelper.login(getActivity());
            } else {
                String url = String.format("%s?ticket=%s&weiid=%s&notitle=1", "https://m.market.example/supply/supplierin.aspx", AppContext.getInstance().getTicket(), AppContext.getInstance().getUserInfo().getUserId());
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", getActivity().getString(R.string.activity_supply_company));
                intent.putExtra("url", url);
                startActivity(intent);
            }
        } else if (v == closeButton) {
            // Closing ends the host activity, not just this fragment.
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The picked image's uri comes from the result intent, falling back to the current
            // slot's uri when the intent carries none.
            case REQUEST_PICK:
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                if (uri == null && currentPic != null && currentPic.uri != null) {
                    uri = currentPic.uri;
                }
                if (uri != null) {
                    startCrop(uri, CROP_SIZE, CROP_SIZE, REQUEST_CROP);
                }
                break;
            // The captured image is decoded, written again as a quality-100 JPEG into a new
            // IMAGE_DIR file, and that file becomes the slot's uri; since photoFile then matches,
            // startCrop crops it in place.
            case REQUEST_CAPTURE:
                if (data != null) {
                    if (currentPic != null) {
                        uri = data.getData();
                        Bitmap bitmap = loadBitmap(uri);
                        // A capture whose image cannot be decoded leaves the slot unchanged and
                        // starts no crop.
                        if (bitmap == null) {
                            break;
                        }
                        photoFile = FileUtils.createFile(FileUtils.IMAGE_DIR);
                        FileOutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(photoFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                            try {
                                fOut.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fOut != null) {
                                try {
                                    fOut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (currentPic != null) {
                            currentPic.uri = Uri.fromFile(photoFile);
                        }
                    }
                    startCrop(currentPic.uri, CROP_SIZE, CROP_SIZE, REQUEST_CROP);
                }
                break;
            case REQUEST_CROP:
                // A cancelled crop shows a toast and leaves the current slot empty.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.crop_picture), Toast.LENGTH_SHORT).show();
                    return;
                }
                uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                if (uri == null && currentPic != null && currentPic.uri != null) {
                    uri = currentPic.uri;
                }
                if (uri != null) {
                    // The crop output is read from the file the crop wrote; if that fails, the
                    // "data" bitmap extra of the result is tried.
                    Bitmap bitmap = loadBitmap(uri);
                    if (bitmap == null && data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            bitmap = (Bitmap) extras.getParcelable("data");
                        }
                    }
                    if (bitmap != null) {
                        if (currentPic != null) {
                            // The crop result goes into the current slot, and a new empty slot is
                            // then added so the grid keeps an add tile.
                            currentPic.bitmap = bitmap;
                        }
                        if (picList.size() < 10) {
                            currentPic = addPhotoSlot();
                        }

                        // check the photo file existence and remove it.
                        if (photoFile != null && photoFile.exists()) {
                            photoFile.delete();
                        }
                    }
                }
                break;
        } // switch
    }

    /**
     * quality is the JPEG quality from 0 to 100, not a pixel size. The bytes are sent as unwrapped
     * Base64 in the "file" field. Any exception here dismisses the waiting overlay, and no
     * callback follows.
     */
    public void uploadImage(Bitmap bitmap, int quality, PhotoItem item) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);  //压缩
            byte[] buffer = stream.toByteArray();
            String uploadBuffer = Base64.encodeToString(buffer, Base64.NO_WRAP);
            Map<String, Object> params = new HashMap<String, Object>();
            if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                params.put("from", 1);
            } else {
                params.put("tiket", AppContext.getInstance().getTicket());
            }
            params.put("file", uploadBuffer);
            // The callback gets the slot so the url returned by the server can be stored on it.
            query.ajax("https://app.market.example/api/v2/Products/UploadImg.aspx", params, String.class, new UploadImageCallback(this, item));
        } catch (Exception e) {
            e.printStackTrace();
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
        }
    }

    private void startCrop(Uri uri, int outputX, int outputY, int requestCode) {
        // Launches the system crop activity for a 1:1 square of outputX by outputY pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // The crop writes its output over the input uri only for the captured file. Other inputs
        // get a fresh file under IMAGE_DIR, which becomes the slot's uri, so the result is read
        // back from there.
        Uri output = uri;
        if (photoFile == null || !Uri.fromFile(photoFile).equals(uri)) {
            photoFile = FileUtils.createFile(FileUtils.IMAGE_DIR);
            output = Uri.fromFile(photoFile);
            if (currentPic != null) {
                currentPic.uri = output;
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // With return-data false the crop delivers its image only through the EXTRA_OUTPUT file,
        // which the crop branch reads back through the slot's uri.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns a full-size bitmap for a file or content uri, or null for a null uri, an unresolved
     * path or a failed decode.
     */
    private Bitmap loadBitmap(Uri uri) {
        Bitmap bitmap = null;
        if (uri != null) {
            String filePath = null;
            if (uri.toString().startsWith("file://")) {
                filePath = uri.toString().substring(7, uri.toString().length());
            } else {
                // Other uris are resolved to a path through the MediaStore DATA column of the
                // first cursor row.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    int column = cursor.getColumnIndex(proj[0]);
                    if (cursor.moveToFirst() && column >= 0) {
                        filePath = cursor.getString(column);
                    }
                    cursor.close();
                }
            }

            try {
                bitmap = BitmapFactory.decodeFile(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    @Override
    protected void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the login action is handled: the shop is reloaded and the form data fetched again.
        if ("com.ixnotia.mobile.action.Login".equals(action)) {
            shop = AppContext.getInstance().getWeiShop();
            refresh();
        }
    }

    private void loadMaxCategories() {
        Map<String, Object> params = new HashMap<String, Object>();
        if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            params.put("from", 1);
        } else {
            params.put("tiket", AppContext.getInstance().getTicket());
        }
        // op=maxlist asks for the top-level categories; MaxListCallback handles the reply.
        params.put("op", "maxlist");
        query.ajax("https://app.market.example/api/v2/Products/WeiDian.aspx", params, String.class, new MaxListCallback(this));
    }

    private void loadMinCategories(String maxType) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            params.put("from", 1);
        } else {
            params.put("tiket", AppContext.getInstance().getTicket());
        }
        // op=minlist with maxType asks for the second-level categories under the given top-level
        // type.
        params.put("op", "minlist");
        params.put("maxType", maxType);
        query.ajax("https://app.market.example/api/v2/Products/WeiDian.aspx", params, String.class, new MinListCallback(this));
    }

    /**
     * Checks the fields in order and shows a toast for the first one that fails; size is not
     * checked and may be empty.
     */
    final boolean validateInput() {
        boolean valid = false;

        // One photo plus the placeholder is two entries, so fewer than two means no photo has been
        // added.
        if (picList.size() < 2) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_no_pic), Toast.LENGTH_SHORT).show();
        } else if (titleEdit.getText().toString().trim() == null || "".equals(titleEdit.getText().toString().trim())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_no_title), Toast.LENGTH_SHORT).show();
        } else if (descriptionEdit.getText().toString().trim() == null || "".equals(descriptionEdit.getText().toString().trim())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_no_describe), Toast.LENGTH_SHORT).show();
        } else if (colorEdit.getText().toString().trim() == null || "".equals(colorEdit.getText().toString().trim())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_no_property), Toast.LENGTH_SHORT).show();
        } else if (priceEdit.getText().toString().trim() == null || "".equals(priceEdit.getText().toString().trim())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_no_price), Toast.LENGTH_SHORT).show();
        } else if (commissionEdit.getText().toString().trim() == null || "".equals(commissionEdit.getText().toString().trim())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_no_commission), Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(commissionEdit.getText().toString().trim()) < 0.1) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_count_commission), Toast.LENGTH_SHORT).show();
        } else if (stockEdit.getText().toString().trim() == null || "".equals(stockEdit.getText().toString().trim())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_no_stockcount), Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }

        return valid;
    }

    final void resetForm() {
        // The old property's rows are cleared and the list notified before productProperty is
        // replaced, so the list stops showing them.
        productProperty.getPriceList().clear();
        priceAdapter.notifyDataSetChanged();
        productProperty = new ProductionProperty();
        picList.clear();
        // A fresh empty slot restores the add tile in the now empty grid.
        currentPic = addPhotoSlot();
        picAdapter.notifyDataSetChanged();
        sizeEdit.setText(null);
        colorEdit.setText(null);
        commissionEdit.setText(null);
        priceEdit.setText(null);
        stockEdit.setText(null);
        propertyName = modelNames[1];
        propertyNameSecond = modelNames[0];
        productProperty.setPropertyName(propertyName);
        productProperty.setPropertyNameSecond(propertyNameSecond);
        titleEdit.setText(null);
        descriptionEdit.setText(null);
        modelIndex1 = 1;
        modelIndex4 = 0;
        currentPicIndex = 0;
        // Each spinner goes back to its first entry.
        maxCateSpinner.setSelection(0);
        minCateSpinner.setSelection(0);
        postTypeSpinner.setSelection(0);
    }

    /**
     * Row added to productProperty by the last submit, removed before the next submit adds its
     * own.
     */
    private ProductionProperty.PriceListItem submittedPriceItem;

    final void submitProduct() {
        // A new price row is appended to productProperty on every submit, replacing the row an
        // earlier submit appended. resetForm replaces productProperty, so rows do not carry over
        // into the next product.
        ProductionProperty.PriceListItem priceItem = productProperty.createPriceListItem();
        productProperty.getPriceList().remove(submittedPriceItem);
        submittedPriceItem = priceItem;
        productProperty.getPriceList().add(priceItem);

        // The row takes the raw field texts; only sale price is computed.
        priceItem.setPriceSizeName(sizeEdit.getText().toString());
        priceItem.setPriceColorName(colorEdit.getText().toString());
        priceItem.setCommission((commissionEdit.getText()).toString());
        priceItem.setPriceImg(null);
        // Sale price is price plus commission as a double, e.g. "100" and "5" give "105.0".
        priceItem.setSalePrice("" + (Double.parseDouble(priceEdit.getText().toString()) + Double.parseDouble((commissionEdit.getText()).toString())));
        priceItem.setStockCount(stockEdit.getText().toString());
        productProperty.setPropertyName(propertyName);
        productProperty.setPropertyNameSecond(propertyNameSecond);

        Map<String, Object> params = new HashMap<String, Object>();
        if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            params.put("from", 1);
        } else {
            params.put("tiket", AppContext.getInstance().getTicket());
        }
        params.put("ProductTitle", titleEdit.getText().toString());
        params.put("ProductDecription", descriptionEdit.getText().toString());
        if (picList.size() > 0) {
            // The first photo's url becomes the main product image.
            params.put("ProductImg", picList.get(0).url);
        }
        // ProImgs takes every photo after the first, joined with ";", and leaves out the trailing
        // placeholder. For example, 4 entries give "url1;url2". When the last entry holds a photo
        // there is no placeholder, so every index from 1 on is sent.
        if (picList.size() > 1 && !isPicListFull()) {
            String proimgs = picList.get(1).url;
            for (int i = 2; i < picList.size() - 1; i++) {
                proimgs += ";" + picList.get(i).url;
            }
            params.put("ProImgs", proimgs);
        } else if (isPicListFull()) {
            String proimgs = picList.get(1).url;
            for (int i = 2; i < picList.size(); i++) {
                proimgs += ";" + picList.get(i).url;
            }
            params.put("ProImgs", proimgs);
        }
        // Category and freight ids are sent only for spinners that have a selected item.
        if (maxCateSpinner.getSelectedItem() != null) {
            params.put("MaxType", ((ProductCate) maxCateSpinner.getSelectedItem()).getCateId());
        }
        if (minCateSpinner.getSelectedItem() != null) {
            params.put("MinType", ((ProductCate) minCateSpinner.getSelectedItem()).getCateId());
        }
        if (postTypeSpinner.getSelectedItem() != null) {
            params.put("FreightTempID", ((Freight) postTypeSpinner.getSelectedItem()).getFreightID());
        }
        // The whole property, including the price row above, is sent as one JSON string.
        params.put("Property", JSON.toJSONString(productProperty));
        query.ajax("https://app.market.example/api/v2/User/AddProduct.ashx", params, String.class, new AddProductCallback(this));
    }

    /**
     * Created anew on each save click; uploadImage dismisses it on failure, and getWaitingDialog
     * exposes it to code outside this class.
     */
    WaitingDialog waitingDialog;

    public WaitingDialog getWaitingDialog() {
        return waitingDialog;
    }


    /**
     * One grid slot: uri locates the image file, bitmap is set after a successful crop, url after
     * a successful upload, and the placeholder has all three null.
     */
    class PhotoItem {
        public String url;
        public Bitmap bitmap;
        public Uri uri;
    }

    /**
     * Appends a slot and refreshes the grid. When the list already holds nine, the new slot is
     * removed again at once, so the list never exceeds nine entries and the returned item is then
     * not in it.
     */
    final PhotoItem addPhotoSlot() {
        PhotoItem photo = new PhotoItem();
        picList.add(photo);
        if (picList.size() == 10) {
            picList.remove(9);
        }
        picAdapter.notifyDataSetChanged();
        return photo;
    }

    /**
     * True when the last entry holds a bitmap, so no placeholder remains; the crop branch adds a
     * slot after each photo until the cap, which makes this the nine-photo case.
     */
    private boolean isPicListFull() {
        return !picList.isEmpty() && picList.get(picList.size() - 1).bitmap != null;
    }

    public ProductionProperty getProductProperty() {
        return productProperty;
    }

    /**
     * Shows a non-cancelable dialog when no shop is set and returns true; otherwise returns false
     * and shows nothing.
     */
    final boolean showLoginPromptIfNeeded() {
        if (shop == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setTitle(R.string.tourist_login);
            builder.setMessage(getActivity().getResources().getString(R.string.tourist_content));
            builder.setNegativeButton(R.string.tourist_cancel, new TouristCancelListener(this));
            builder.setPositiveButton(R.string.tourist_ok, new TouristOkListener(this));
            builder.create().show();
            return true;
        }
        return false;
    }

    /**
     * Offers taking a photo as item 0 and the album as item 1; PicSourceListener handles the
     * choice.
     */
    final void showPicSourceDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getResources().getString(R.string.pic_source));
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setItems(new String[]{getResources().getString(R.string.take_photo), getResources().getString(R.string.photo_album)},
                new PicSourceListener(this));
        dialog.create().show();
    }

    // 根据价格的改变，计算出总价 文本的数据
    @Override
    public void afterTextChanged(Editable editable) {
        if (priceEdit.getText() != null && !"".equals(priceEdit.getText().toString().trim())) {
            try {
                priceValue = Double.parseDouble((priceEdit.getText()).toString().trim());
            } catch (NumberFormatException e) {
                priceValue = 0;
            }
        } else {
            priceValue = 0;
        }
        if (commissionEdit.getText() != null && !"".equals(commissionEdit.getText().toString().trim())) {
            try {
                commissionValue = Double.parseDouble((commissionEdit.getText()).toString().trim());
            } catch (NumberFormatException e) {
                commissionValue = 0;
            }
        } else {
            commissionValue = 0;
        }
        Double mTotal = priceValue + commissionValue;
        String mPriceDisplay = "" + mTotal;
        totalPriceView.setText(mPriceDisplay);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Progress overlay added straight to the WindowManager, showing the current and total photo
     * counts with a cancel button.
     */
    class WaitingDialog {

        private TextView currentView, totalView;
        private Button cancelButton;
        private View dialogView;
        private Context context;
        /**
         * Total shown in totalView, set once when the view is inflated.
         */
        private int total;

        private boolean shown = false;

        public WaitingDialog(Context ctx, int total) {
            this.context = ctx;
            this.total = total;
        }

        /**
         * A true argument gives a touchable overlay that watches outside touches; false makes it
         * neither focusable nor touchable, so touches pass through to the form.
         */
        public final void show(boolean cancelable) {
            try {
                WindowManager.LayoutParams wlp;
                if (cancelable) {
                    wlp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION,
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
                } else {
                    wlp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
                }
                WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // The view is inflated again after each dismiss, because dismiss clears
                // dialogView.
                if (dialogView == null) {
                    dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_waiting, null);
                    currentView = (TextView) dialogView.findViewById(R.id.currentID);
                    totalView = (TextView) dialogView.findViewById(R.id.totalID);
                    totalView.setText("" + total);
                    cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel_publish);
                    cancelButton.setOnClickListener(new CancelPublishListener(this));
                }
                shown = true;
                manager.addView(dialogView, wlp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Needs a prior show, which assigns currentView.
         */
        public void setCurrent(int current) {
            currentView.setText("" + current);
        }

        /**
         * Removes the overlay and clears dialogView so a later show builds a new view; does
         * nothing if it is not added.
         */
        public final void dismiss() {
            try {
                if (dialogView != null) {
                    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    manager.removeView(dialogView);
                    dialogView = null;
                    shown = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public boolean isShowing() {
            return shown;
        }
    }

    class ImageItemHolder extends BaseListAdapter.BaseViewHolder {
        ImageView leftImage;
        ImageView rightImage;
    }

    Handler handler = new UiHandler(this);

    /**
     * Spinner adapters created in onViewCreated over freightList, maxCateList and minCateList.
     */
    CategoryAdapter2<Freight> postTypeAdapter;
    CategoryAdapter2<ProductCate> maxCateAdapter;
    CategoryAdapter2<ProductCate> minCateAdapter;
}
