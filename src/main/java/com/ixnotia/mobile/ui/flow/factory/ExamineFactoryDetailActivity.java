/*
 * Shows one factory's details in one of two modes, EXTRA_TYPE 0 or any other value, and posts the
 * reviewer's answers to the server. initData reads weiId and the mode from the intent and adjusts
 * the title and buttons; loadDetail then fetches the detail, which fillViews and
 * SupplierRecordAdapter render. onCheckedChanged stores the four radio answers in telCheck,
 * bondCheck, sendCheck and grade, and submitReview checks them, along with the note text, before
 * posting. Pass submits right away. Reject first opens ExamineFactoryRefuseReasonActivity, whose
 * reason comes back through onActivityResult and is submitted with result 2, and a successful
 * submit finishes the screen with RESULT_OK.
 */
package com.ixnotia.mobile.ui.flow.factory;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.FactoryDetailInformationModel;
import com.ixnotia.mobile.model.FactoryKeyValueModel;
import com.ixnotia.mobile.model.FactoryStepInModel;
import com.ixnotia.mobile.ui.ImageDetailsActivity;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExamineFactoryDetailActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Intent key for the factory's weiId, read as a long; when the extra is absent the value is 0.
     */
    public static final String EXTRA_DATA = "extra_data";

    /**
     * Intent key for the mode: 0 keeps both buttons, and any other value hides reject and relabels
     * pass.
     */
    public static final String EXTRA_TYPE = "extra_type";

    private TextView companyNameView;

    private TextView industryView;

    private TextView shopMajorView;

    private TextView areaView;

    private TextView linkmanView;

    private TextView phoneView;

    private TextView qqView;

    private TextView authenticateView;

    private ImageView shopImage;

    private RadioGroup priceRadioGroup;

    private RadioGroup moneyRadioGroup;

    private RadioGroup sendInfoRadioGroup;

    private RadioGroup classRadioGroup;

    private EditText psInfoEdit;

    private LinearLayout stepInLayout;

    private ListView stepInList;

    private SupplierRecordAdapter stepInAdapter;

    private Button passButton;

    private Button rejectButton;

    private AQuery aQuery;

    private LoadingDialog loadingDialog;

    /**
     * Set only when loadDetail succeeds. The image click checks it for null, and the follow-record
     * adapter is attached only after it is set, because the adapter reads it to get its count.
     */
    private FactoryDetailInformationModel detail;

    private long weiId;

    /**
     * Mode from EXTRA_TYPE; it decides the isVer and isPass values that the pass path sends.
     */
    private int type = 0;

    /**
     * The radio answers stay at -1 (grade stays null) until the reviewer picks one, and
     * submitReview will not post while any of them is unset. telCheck and sendCheck become 1 or 0,
     * and bondCheck becomes 1, 0 or 2.
     */
    private int telCheck = -1;

    private int bondCheck = -1;

    private int sendCheck = -1;

    private String grade = null;

    /**
     * Filled in from the refuse-reason screen just before submitReview(2); it is sent only on the
     * reject path.
     */
    private String refuseReason;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_examine_factory_detail);
    }

    @Override
    protected void initViews() {
        companyNameView = (TextView) findViewById(R.id.tv_company_name);
        industryView = (TextView) findViewById(R.id.tv_industry);
        shopMajorView = (TextView) findViewById(R.id.tv_shop_major);
        areaView = (TextView) findViewById(R.id.tv_area);
        linkmanView = (TextView) findViewById(R.id.tv_linkman);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        qqView = (TextView) findViewById(R.id.tv_qq);
        authenticateView = (TextView) findViewById(R.id.tv_authenticate);
        shopImage = (ImageView) findViewById(R.id.iv_shop);

        priceRadioGroup = (RadioGroup) findViewById(R.id.rg_wei_price);
        moneyRadioGroup = (RadioGroup) findViewById(R.id.rg_money);
        sendInfoRadioGroup = (RadioGroup) findViewById(R.id.rg_send_info);
        classRadioGroup = (RadioGroup) findViewById(R.id.rg_class);
        priceRadioGroup.setOnCheckedChangeListener(this);
        moneyRadioGroup.setOnCheckedChangeListener(this);
        sendInfoRadioGroup.setOnCheckedChangeListener(this);
        classRadioGroup.setOnCheckedChangeListener(this);

        psInfoEdit = (EditText) findViewById(R.id.et_ps_info);
        stepInLayout = (LinearLayout) findViewById(R.id.ll_step_in);
        stepInList = (ListView) findViewById(R.id.mlv_step_in);

        passButton = (Button) findViewById(R.id.btn_pass);
        rejectButton = (Button) findViewById(R.id.btn_reject);
        passButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        shopImage.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void initData() {
        aQuery = new AQuery(this);
        stepInAdapter = new SupplierRecordAdapter();
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        weiId = getIntent().getLongExtra(EXTRA_DATA, 0);
        if (type == 0) {
            setTitle("工厂号审核");
        } else {
            setTitle("工厂号跟进");
            rejectButton.setVisibility(View.GONE);
            passButton.setText("提交");
        }

        loadDetail();
    }

    /**
     * Fetches the detail for weiId. On status 1 it parses the result into detail, attaches the
     * adapter and fills the views; any other outcome leaves the screen empty and detail null.
     */
    private void loadDetail() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("weiId", weiId + "");
        aQuery.progress(loadingDialog).ajax(ApiUrls.FACTORY_DETAIL, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                final CallResponse response = ResponseHandler.parseResponse(url, object, status);
                if (response != null && response.getStatus() == 1) {
                    detail = JSON.parseObject(response.getResult(), FactoryDetailInformationModel.class);
                    // The adapter is attached only after detail is set, because getCount reads
                    // detail.supplierFllowRecordList.
                    stepInList.setAdapter(stepInAdapter);
                    fillViews();
                }

            }
        });

    }

    /**
     * With no follow records the whole section is hidden; otherwise the list is told to redraw.
     * supplierFllowRecordList, industy and district are all dereferenced here.
     */
    private void fillViews() {
        if (detail.supplierFllowRecordList.size() == 0) {
            stepInLayout.setVisibility(View.GONE);
        } else {
            stepInAdapter.notifyDataSetChanged();
        }

        companyNameView.setText(detail.companyName);
        industryView.setText(joinNames(detail.industy));
        shopMajorView.setText(detail.shopBusContent);
        areaView.setText(joinNames(detail.district));
        linkmanView.setText(detail.principal);
        phoneView.setText(detail.phone);
        qqView.setText(detail.qq);
        authenticateView.setText(detail.verifier);
        aQuery.id(shopImage).image(detail.imgSrc);
    }

    /**
     * Puts a space after each name, so [a, b] gives "a b " with a trailing space and an empty list
     * gives "".
     */
    private String joinNames(ArrayList<FactoryKeyValueModel> list) {
        StringBuilder builder = new StringBuilder();
        for (FactoryKeyValueModel model : list) {
            builder.append(model.name).append(" ");
        }

        return builder.toString();
    }

    /**
     * Handles the pass button, the reject button and the shop image. The intent is only filled in
     * on the image and reject branches.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_pass: {

                submitReview(1);
                break;
            }
            // Opens the shop image in ImageDetailsActivity as a one-element list under
            // "extra_images"; the click does nothing until the detail has loaded.
            case R.id.iv_shop: {
                if (detail == null) {
                    break;
                }
                intent.setClass(this, ImageDetailsActivity.class);
                ArrayList<String> urls = new ArrayList<>();
                urls.add(detail.imgSrc);
                intent.putExtra("extra_images", urls);
                startActivity(intent);
                break;
            }

            case R.id.btn_reject: {
                intent.setClass(this, ExamineFactoryRefuseReasonActivity.class);
                // onActivityResult checks for request code 0 before it reads the reason.
                startActivityForResult(intent, 0);
                break;
            }
        }
    }

    /**
     * result 1 means pass and 2 means reject. The checks run in a fixed order and only the first
     * missing answer is toasted; nothing is sent until all four radio answers and a non-empty note
     * are present.
     */
    private void submitReview(int result) {
        if (telCheck < 0) {
            Toast.makeText(this, "请选择是否电话联系并向供应商传达了微店价值", Toast.LENGTH_SHORT).show();
        } else if (bondCheck < 0) {
            Toast.makeText(this, "请选择是否与负责人确认过保证金事宜", Toast.LENGTH_SHORT).show();
        } else if (sendCheck < 0) {
            Toast.makeText(this, "请选择是否发送资料给供应商", Toast.LENGTH_SHORT).show();
        } else if (grade == null) {
            Toast.makeText(this, "请选择供应商评级", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(psInfoEdit.getText().toString())) {
            Toast.makeText(this, "请填写补充信息", Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog.setMessage("正在提交审核结果");
            Map<String, Object> params = new HashMap<>();
            params.put("tiket", AppContext.getInstance().getTicket());
            params.put("supplierWeiId", weiId + "");
            params.put("isTel", telCheck + "");
            params.put("bzj", bondCheck + "");
            params.put("isSend", sendCheck + "");
            params.put("grade", grade);
            params.put("msgAdd", psInfoEdit.getText().toString());
            // Pass in mode 0 sends isVer 1 and isPass 3. Pass in any other mode sends isVer 0 and
            // no isPass. Reject sends isVer 1, isPass 2 and the reason. The codes 3 and 2 match
            // status codes that the list screen filters and colours by.
            if (result == 1) {
                if (type == 0) {
                    params.put("isVer", "1");
                    params.put("isPass", "3");
                } else {
                    params.put("isVer", "0");
                }
            } else {
                params.put("isVer", "1");
                params.put("isPass", "2");
                params.put("reason", refuseReason);
            }
            aQuery.progress(loadingDialog).ajax(ApiUrls.SUBMIT_FACTORY_EXAMINE, params, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    CallResponse response = ResponseHandler.parseResponse(url, object, status);
                    // The screen closes with RESULT_OK only on success; on failure it stays open
                    // with the answers still set.
                    if (response != null && response.getStatus() == 1) {
                        Toast.makeText(ExamineFactoryDetailActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }


    }

    /**
     * Renders detail.supplierFllowRecordList, so it must not be attached while detail is null.
     */
    private class SupplierRecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return detail.supplierFllowRecordList.size();
        }

        @Override
        public Object getItem(int position) {
            return detail.supplierFllowRecordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FactoryStepInModel model = detail.supplierFllowRecordList.get(position);
            if (convertView == null) {
                convertView = View.inflate(ExamineFactoryDetailActivity.this, R.layout.item_factory_step_in, null);
            }

            // The row layout's root is cast directly to TextView, so the item layout has to be a
            // single TextView.
            TextView textView = (TextView) convertView;
            StringBuilder builder = new StringBuilder();
            builder.append(model.date).append(" ");
            // gysStatus: tel-bond-send-grade-result, separated by '-'
            String status[] = model.gysStatus.split("\\-");
            // status[3] is the grade and status[4] the result code. For example, "1-0-1-A-3" gives
            // "A" followed by the pass ending, then tel 1, bond 0 and send 1. A result code of 0
            // adds only a line break.
            builder.append(status[3]).append("级供应商 ");
            if (status[4].equals("3")) {
                builder.append("审核通过\n");
            } else if (status[4].equals("0")) {
                builder.append("\n");
            } else {
                builder.append("审核不通过\n");
            }

            if (status[0].equals("0")) {
                builder.append("未电话联系 ");
            } else {
                builder.append("已电话联系 ");
            }

            // Bond has three cases, matching bondCheck's values 1, 0 and 2. Tel and send each test
            // one value and treat every other value as the opposite case.
            if (status[1].equals("1")) {
                builder.append("已沟通保证金 ");
            } else if (status[1].equals("0")) {
                builder.append("未沟通保证金 ");
            } else {
                builder.append("对方有疑虑或不接受 ");
            }

            if (status[2].equals("1")) {
                builder.append("已发送材料\n");
            } else {
                builder.append("未发送材料\n");
            }

            builder.append(model.details);
            textView.setText(builder);

            return convertView;
        }
    }

    /**
     * Handles only the reject screen (request 0). On OK the reason is stored and submitted as
     * result 2, which still needs every answer to be filled in before anything is posted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 0) {
            refuseReason = data.getStringExtra(ExamineFactoryRefuseReasonActivity.EXTRA_REASON);
            submitReview(2);
        }
    }

    /**
     * One listener serves all four groups. Any checkedId other than the yes button counts as no
     * (for the money group, any id other than yes and no counts as 2), and in the class group any
     * id other than A and B counts as C.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == priceRadioGroup) {
            if (checkedId == R.id.rb_price_yes) {
                telCheck = 1;
            } else {
                telCheck = 0;
            }
        } else if (group == moneyRadioGroup) {
            if (checkedId == R.id.rb_money_yes) {
                bondCheck = 1;
            } else if (checkedId == R.id.rb_money_no) {
                bondCheck = 0;
            } else {
                bondCheck = 2;
            }
        } else if (group == sendInfoRadioGroup) {
            if (checkedId == R.id.rb_send_yes) {
                sendCheck = 1;
            } else {
                sendCheck = 0;
            }
        } else if (group == classRadioGroup) {
            if (checkedId == R.id.rb_class_a) {
                grade = "A";
            } else if (checkedId == R.id.rb_class_b) {
                grade = "B";
            } else {
                grade = "C";
            }
        }
    }
}
