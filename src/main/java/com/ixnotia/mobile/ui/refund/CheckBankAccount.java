/*
 * Shows the user's bank accounts, lets them check exactly one, and submits it to the server. For
 * an account with a bank type, the user must first attach two proof images: a front photo and an
 * authorization proof. The account list is reloaded on every resume and shown through
 * AccountAdapter, whose checkboxes share the selection through selectedIndex. Tapping a proof
 * image sets currentSlot, offers camera or album, and the result path in onActivityResult scales
 * the image, previews it and uploads it. The uploaded URL is then kept in the slot until submit
 * reads it, so currentSlot must be set before any image request is started.
 */
package com.ixnotia.mobile.ui.refund;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.BankAccountModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.PickOrTakeImageActivity;
import com.ixnotia.mobile.ui.WalletActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.BitmapUtils;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.NetworkUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBankAccount extends BaseAQActivity implements View.OnClickListener , AdapterView.OnItemClickListener{
    /**
     * Request codes that onActivityResult uses to tell a camera result from an album-picker
     * result.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 0x67;
    public static final int REQUEST_PICK_IMAGE = 0x68;
    /**
     * Integer extra read in initData into accountType. It is sent as the string "type" on submit,
     * or as "-1" when the extra is absent.
     */
    public static final String EXTRA_TYPE="extra_type";

    private ListView accountList;
    private TextView addAccountText;
    private TextView pingText;
    private LinearLayout picLayout;

    private AccountAdapter accountAdapter;
    private ArrayList<BankAccountModel> bankAccounts;

    /**
     * Position in bankAccounts of the checked row, or -1 when none is checked. Submit refuses to
     * proceed while it is -1.
     */
    private int selectedIndex=-1;
    private int accountType=-1;

    private Button submitButton;

    private LoadingDialog loadingDialog;
    private Dialog dialog;

    /**
     * Holds the state of one proof image: its preview view, its status text, the local Uri, and
     * the server URL. imageUrl is non-null only after a successful upload, and submit checks only
     * that field.
     */
    class ImageSlot{
        public TextView toastView;
        public ImageView previewView;
        /**
         * Set to STATE_UPLOADING when an upload starts and back to STATE_IDLE by either upload
         * callback.
         */
        public int state=STATE_IDLE;

        public static final int STATE_IDLE=0;
        public static final int STATE_UPLOADING=1;
        public Uri imageUri;
        public String imageUrl;
        public Bitmap bitmap;

        public TextView getToastView() {
            return toastView;
        }

        public void setToastView(TextView toastView) {
            this.toastView = toastView;
        }

        public ImageView getPreviewView() {
            return previewView;
        }

        public void setPreviewView(ImageView previewView) {
            this.previewView = previewView;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }


    }

    /**
     * The slot that the next camera or picker result is written into. faceSlot and permissionSlot
     * are created lazily on their first tap and reused after that.
     */
    private ImageSlot currentSlot;
    private ImageSlot faceSlot;
    private ImageSlot permissionSlot;

    private Uri pendingUri = null;
    /**
     * Temporary JPEG copy of an album image, written in onActivityResult before the upload.
     */
    private File imageFile;

    private ImageView facePicImage;
    private TextView facePicText;

    private ImageView permissionPicImage;
    private TextView permissionPicText;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_check_bank_account);
    }

    @Override
    protected void initViews() {
        super.initViews();
        accountList= (ListView) findViewById(R.id.mlv_content);
        addAccountText= (TextView) findViewById(R.id.tv_add_account);
        addAccountText.setOnClickListener(this);
        pingText= (TextView) findViewById(R.id.tv_ping);
        picLayout= (LinearLayout) findViewById(R.id.ll_pic);

        facePicImage= (ImageView) findViewById(R.id.iv_face_pic);
        facePicImage.setOnClickListener(this);
        facePicText= (TextView) findViewById(R.id.tv_face_pic);
        facePicText.setOnClickListener(this);

        permissionPicImage= (ImageView) findViewById(R.id.iv_permission_pic);
        permissionPicImage.setOnClickListener(this);
        permissionPicText= (TextView) findViewById(R.id.tv_permission_pic);
        permissionPicText.setOnClickListener(this);

        submitButton= (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // One Dialog is shared by both example popups; its content view is replaced each time one
        // is opened.
        dialog=new Dialog(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // No parameters are supplied here; the account list is requested explicitly from onResume
        // through loadBankAccounts.
        return null;
    }

    @Override
    protected Object getProgressView() {
        // loadingDialog is created in initData, so it is null until initData has run.
        return loadingDialog;
    }

    @Override
    protected void initData() {
        super.initData();
        loadingDialog=new LoadingDialog(this);
        accountAdapter=new AccountAdapter();
        accountType=getIntent().getIntExtra(EXTRA_TYPE,-1);
    }

    /**
     * Sends the ticket under the key "tiket" and reads the "Cardlist" string from the result JSON.
     * fastjson parses that string into BankAccountModel objects, which replace bankAccounts. A
     * JSON error is printed and leaves the old list in place.
     */
    private void loadBankAccounts(){
        HashMap<String,Object> params=new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        AQUtil.RequestModel rm=new AQUtil.RequestModel(ApiUrls.BANK_CARD_LIST,params);
        request(rm, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse callResponse) {
                try {
                    JSONObject result=new JSONObject(callResponse.getResult());
                    String cardlist=result.getString("Cardlist");
                    // The whole list is replaced, so selectedIndex now refers to a position in the
                    // new list.
                    bankAccounts= (ArrayList<BankAccountModel>) JSON.parseArray(cardlist, BankAccountModel.class);
                    refreshAccountList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorContent) {

            }
        });
    }

    private void refreshAccountList(){
        // The adapter is attached only after the first successful load, so getCount never runs
        // before bankAccounts exists. Later loads only notify the adapter.
        if(accountList.getAdapter()==null){
            accountList.setAdapter(accountAdapter);
        }else{
            accountAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes an account added in WalletActivity appear when the user
        // returns.
        loadBankAccounts();
    }

    /**
     * Each row view is a CheckBox. Single selection is kept by hand: the listener updates
     * selectedIndex and notifyDataSetChanged rebinds every row from it.
     */
    private class AccountAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return bankAccounts.size();
        }

        @Override
        public Object getItem(int position) {
            return bankAccounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BankAccountModel model=bankAccounts.get(position);
            if(convertView==null){
                convertView= View.inflate(CheckBankAccount.this, R.layout.item_bank_account,null);
            }
            CheckBox ckb= (CheckBox) convertView;
            // The position is stored as a tag because convertView is recycled; the listener reads
            // the tag to learn which row it currently stands for.
            ckb.setTag(position);
            // The new listener is installed before setChecked below, so that call reaches this
            // row's listener and not one left from a recycled row. That call never changes the
            // selection: a row set to true equals selectedIndex, and a row set to false differs
            // from it.
            ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int tag= (Integer) buttonView.getTag();
                    // Example: selectedIndex is 0 and the user checks row 2. selectedIndex becomes
                    // 2, the proof section is shown or hidden, and the rebind sets row 0 to false;
                    // row 0's listener sees 2 != 0 and does nothing. Unchecking row 2 itself
                    // resets selectedIndex to -1.
                    if(isChecked&&selectedIndex!=tag){
                        selectedIndex=tag;
                        BankAccountModel bankAccountModel=bankAccounts.get(tag);
                        // An account with an empty bankType hides the proof text and image
                        // section, matching submit, which sends isPublic "1" and skips the images
                        // for such an account.
                        if(TextUtils.isEmpty(bankAccountModel.bankType)){
                            pingText.setVisibility(View.GONE);
                            picLayout.setVisibility(View.GONE);
                        }else{
                            pingText.setVisibility(View.VISIBLE);
                            picLayout.setVisibility(View.VISIBLE);
                        }

                        accountAdapter.notifyDataSetChanged();
                    }else if(!isChecked&&selectedIndex==tag){
                        selectedIndex=-1;
                    }
                }
            });
            // Each bind restores the check state from selectedIndex, so recycled rows never keep a
            // stale check.
            if(selectedIndex!=position){
                ckb.setChecked(false);
            }else{
                ckb.setChecked(true);
            }
            // The label is the bank name followed by "tail number:" and CardNO.
            ckb.setText(model.bankName+" 尾号："+model.CardNO);
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_add_account:
                // Returning from WalletActivity triggers onResume, which reloads the list.
                startActivity(new Intent(this, WalletActivity.class));
                break;
            case R.id.iv_face_pic:
                // The slot is created once, so retaking a photo overwrites the same slot's Uri and
                // URL.
                if(faceSlot==null){
                    faceSlot=new ImageSlot();
                    faceSlot.setPreviewView(facePicImage);
                    faceSlot.setToastView((TextView) findViewById(R.id.tv_face_toast));
                }
                // Must be set before the dialog opens, because the result handler writes into
                // currentSlot.
                currentSlot=faceSlot;
                showPicSourceDialog();
                break;
            case R.id.tv_face_pic:
                // Shows the front-photo sample; its confirm button only dismisses the dialog.
                dialog.setContentView(R.layout.dialog_checkbank_1);
                dialog.setTitle("正面照示例");
                dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.iv_permission_pic:
                if(permissionSlot==null){
                    permissionSlot=new ImageSlot();
                    permissionSlot.setPreviewView(permissionPicImage);
                    permissionSlot.setToastView((TextView) findViewById(R.id.tv_permission_toast));
                }
                currentSlot=permissionSlot;
                showPicSourceDialog();
                break;
            case R.id.tv_permission_pic:
                dialog.setContentView(R.layout.dialog_checkbank_2);
                // Tapping the sample image opens BigPicActivity, passing the drawable resource id
                // to show enlarged.
                dialog.findViewById(R.id.iv_face).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(CheckBankAccount.this,BigPicActivity.class);
                        intent.putExtra(BigPicActivity.EXTRA_ID, R.drawable.ic_permission_big);
                        startActivity(intent);
                    }
                });
                dialog.setTitle("授权证明示例");
                dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.btn_submit:
                // Shows a "please select an account" toast and stops when nothing is checked.
                if(selectedIndex==-1){
                    Toast.makeText(CheckBankAccount.this,"请选择账户",Toast.LENGTH_SHORT).show();
                    return;
                }
                BankAccountModel bankAccount=bankAccounts.get(selectedIndex);
                HashMap<String,Object> params = new HashMap<>();
                params.put("tiket",AppContext.getInstance().getTicket());
                params.put("type",accountType+"");
                // Accounts without a bank type are public; the others need both proof images
                if(TextUtils.isEmpty(bankAccount.bankType)){
                    params.put("isPublic","1");
                }
                else{
                    params.put("isPublic","0");
                    // A slot whose upload is still running or has failed has a null imageUrl, so
                    // it blocks submission the same way a missing slot does.
                    if(faceSlot==null||TextUtils.isEmpty(faceSlot.imageUrl)){
                        Toast.makeText(this,"请上传正面照",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(permissionSlot==null||TextUtils.isEmpty(permissionSlot.imageUrl)){
                        Toast.makeText(this,"请上传授权证明",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The uploaded URLs go out as imageHead for the front photo and licenseImg for
                    // the authorization proof.
                    params.put("imageHead",faceSlot.imageUrl);
                    params.put("licenseImg",permissionSlot.imageUrl);
                }
                // The server gets cardId, not the CardNO shown in the row label.
                params.put("bankNo",bankAccount.cardId);
                AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.SUBMIT_BANK_ACCOUNT,params);
                request(requestModel, new AQUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(CallResponse callResponse) {
                        Toast.makeText(CheckBankAccount.this,"申请成功",Toast.LENGTH_SHORT).show();
                        // On success the activity sets RESULT_OK, broadcasts "bail_refresh_state"
                        // so listeners can refresh, and closes.
                        setResult(RESULT_OK);
                        sendBroadcast(new Intent("bail_refresh_state"));
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorContent) {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Offers two items: index 0 takes a photo with the camera and index 1 opens the album picker.
     * Cancel just closes the dialog.
     */
    private void showPicSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pic_source));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setItems(new String[]{getResources().getString(R.string.take_photo),
                getResources().getString(R.string.photo_album)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        // The camera writes its image to this temp file. Its Uri is saved in
                        // currentSlot because onActivityResult finds the capture through the slot,
                        // not through the returned Intent.
                        File file = FileCacheUtil.createTempImage(FileCacheUtil.TEMP_DIR);
                        Uri uri = null;
                        if(currentSlot !=null&& file!=null) {
                            currentSlot.imageUri= Uri.fromFile(file);
                            // Both Uris are built from the same file; this one is passed to the
                            // camera as EXTRA_OUTPUT. If the file could not be created, both stay
                            // unset and a null output is passed.
                            uri=Uri.parse(file.toURI().toString());
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                        break;
                    case 1:
                        dialog.dismiss();
                        Intent pickIntent = new Intent(CheckBankAccount.this, PickOrTakeImageActivity.class);
                        // Only the first path the picker returns is used in onActivityResult.
                        pickIntent.putExtra("extra_nums", 1);
                        startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Both request codes end the same way: the bitmap is shown as the slot's preview background
     * and uploaded at JPEG quality 100.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap=null;
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                // A cancelled capture clears the slot's Uri, so no earlier capture file is used.
                if(resultCode!=RESULT_OK){
                    currentSlot.imageUri = null;
                    return;
                }
                pendingUri = currentSlot.imageUri;
                if (pendingUri != null) {
                    bitmap = loadBitmap(pendingUri);
                    if (null != bitmap) {
                        currentSlot.getPreviewView().setBackgroundDrawable(new BitmapDrawable(bitmap));
                        uploadImage(bitmap, 100,currentSlot);
                    }
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (data != null&&currentSlot !=null) {
                    // The picker returns a JSON array of file paths under "data"; an empty array
                    // leaves the slot unchanged.
                    ArrayList<String> arrPath = (ArrayList<String>) JSON.parseArray(data.getStringExtra("data"), String.class);
                    if (arrPath.size() != 0) {
                        bitmap = loadBitmap(NetworkUtils.pathToUri(arrPath.get(0)));
                        // The scaled and rotated bitmap is re-encoded to a temp JPEG, and the
                        // slot's imageUri points at this copy rather than at the original photo.
                        imageFile = FileCacheUtil.createTempImage(FileCacheUtil.TEMP_DIR);
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(imageFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if(currentSlot !=null) currentSlot.imageUri= Uri.fromFile(imageFile);
                        currentSlot.getPreviewView().setBackgroundDrawable(new BitmapDrawable(bitmap));
                        uploadImage(bitmap, 100,currentSlot);
                    }
                }
                break;
            default:
                break;
        }
    }

    private Bitmap loadBitmap(Uri uri){
        Bitmap bitmap=null;
        if(uri!=null) {
            String path = null;
            if (!uri.toString().startsWith("file://")) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri,
                        filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    path = cursor.getString(columnIndex);
                    cursor.close();
                }
            } else {
                path = uri.toString().substring(7, uri.toString().length());
            }
            bitmap = NetworkUtils.scaleBitmapFromPath(path, 300, 300);
            int rotation = BitmapUtils.readExifRotation(path);
            if (rotation != 0)
                bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
        }
        return bitmap;
    }

    /**
     * Compresses the bitmap to JPEG and Base64-encodes it with NO_WRAP, which gives a single line.
     * It is posted as "file" to the upload endpoint, and the slot's status text shows uploading,
     * then success or failure. An exception while encoding is only printed.
     */
    public void uploadImage(Bitmap bitmap, int quality,
                            final ImageSlot slot) {
        final TextView toastText=slot.getToastView();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            String imgsrc = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            if(toastText!=null) toastText.setText(getString(R.string.upload_ing));
            slot.setState(ImageSlot.STATE_UPLOADING);
            // The old URL is cleared before the request, so submit cannot send a previous image
            // while this upload is pending or after it fails.
            slot.imageUrl=null;
            Map<String, Object> params = new HashMap<>();
            params.put("file", imgsrc);
            AQUtil.RequestModel rm = new AQUtil.RequestModel(ApiUrls.UPLOAD_IMAGE, params);
            request(
                    rm,
                    new AQUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(CallResponse callResponse) {
                            slot.setState(ImageSlot.STATE_IDLE);
                            if(toastText!=null) toastText.setText(getString(R.string.upload_success));
                            try {
                                JSONObject result=new JSONObject(callResponse.getResult());
                                // The server returns the stored image's address in "productImg",
                                // and submit later sends it for this slot.
                                slot.imageUrl=result.getString("productImg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorContent) {
                            slot.setState(ImageSlot.STATE_IDLE);
                            if(toastText!=null) toastText.setText(getString(R.string.upload_defeat));
                            slot.imageUrl=null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
