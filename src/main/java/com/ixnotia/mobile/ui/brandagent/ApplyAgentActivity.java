/*
 * Lets a user apply to become an agent for one brand. initData3 reads the brand id from the intent
 * and fetches that brand's agent data into model. The level list only gets an adapter when this
 * response arrives, so the level dialog built in initViews shows an empty list until then. Picking
 * a level fills the level name, price and description fields and records the level id. The commit
 * button validates the form, posts the application, and on success opens the returned URL in
 * WebExActivity for a result.
 */
package com.ixnotia.mobile.ui.brandagent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.brandagent.model.ApplyAgentModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ApplyAgentActivity extends BaseAQActivity implements View.OnClickListener {

    private static final int REQUEST_CODE = 0;
    public static final String EXTRA_ID = "EXTRA_ID";
    /**
     * Stays 0 if the intent lacks EXTRA_ID, and that 0 is still sent with both requests.
     */
    private int brandId = 0;

    private TextView levelText;
    private AlertDialog levelDialog;
    private ListView levelList;
    private PriceLevelAdapter levelAdapter;
    private View levelDialogView;
    private ApplyAgentModel model;
    private TextView priceText;
    private LinearLayout hintLayout;
    private EditText messageInput;
    private TextView brandNameText;
    /**
     * Set only by tapping a level row. validateForm's level-name check ensures a row was picked
     * before this id is submitted.
     */
    private int selectedLevelId;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText qqInput;
    private EditText weixinInput;
    private EditText recommendInput;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_apply_agent, parent, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        nameInput = (EditText) findViewById(R.id.et_name);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        qqInput = (EditText) findViewById(R.id.et_qq);
        weixinInput = (EditText)findViewById(R.id.et_weixin);
        levelText = (TextView)findViewById(R.id.et_agent_lv);
        recommendInput = (EditText)findViewById(R.id.et_recommend);
        priceText = (TextView) findViewById(R.id.tv_agent_price);
        messageInput =(EditText) findViewById(R.id.et_agent_message);
        brandNameText = (TextView) findViewById(R.id.tv_agent);
        hintLayout = (LinearLayout)findViewById(R.id.ll_agent_hint);

        levelDialogView = getLayoutInflater().inflate(R.layout.dialog_lv_list, null);
        levelList = (ListView) levelDialogView.findViewById(R.id.lv_list);
        levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every field here comes from the same priceList entry at the tapped position, so
                // the level name, price, description and stored id always agree. The description
                // prefills the message field, which the user can still edit before submitting.
                levelText.setText(model.getPriceList().get(position).getAgentLevelName());
                messageInput.setText(model.getPriceList().get(position).getDescription());
                priceText.setText(String.valueOf(model.getPriceList().get(position).getPrice()));
                levelDialog.dismiss();
                selectedLevelId =  model.getPriceList().get(position).getAgentLevelId();
                hintLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.v_agent).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.ll_agent_lv).setOnClickListener(this);
        Button commitBtn = (Button) findViewById(R.id.btn_commit);
        commitBtn.setOnClickListener(this);

        TextView ruleText = (TextView) findViewById(R.id.tv_agent_rule);
        ruleText.setOnClickListener(this);
        createLevelDialog();
    }

    @Override
    protected void initData3() {
        super.initData3();
        brandId = getIntent().getIntExtra(EXTRA_ID, 0);
        request(getRequestParams(), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse data) {
                // model is null until this callback runs; the rule-link handler checks for that.
                // The level adapter is created only now because it reads model's price list.
                model = data.getResult(ApplyAgentModel.class);
                bindBrandName();
                levelAdapter = new PriceLevelAdapter();
                levelList.setAdapter(levelAdapter);
            }

            @Override
            public void onError(int msg, String text) {
                // On failure the server's text is shown and model stays null, so the rule link
                // does nothing and the level list stays empty.
                Toast.makeText(ApplyAgentActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void bindBrandName() {
        brandNameText.setText(model.getBrandName());
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("brandId", brandId);
        return new AQUtil.RequestInfo(ApiUrls.APPLY_AGENT_INFO, params);
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.ll_agent_lv:
                levelDialog.show();
                break;
            case R.id.tv_agent_rule:
                // Tapping the rule link before the info request succeeds is ignored.
                if (model == null) {
                    break;
                }
                // A rule URL that passes hasValidRuleUrl opens in WebExActivity; otherwise the
                // rule text is shown as HTML in a dialog.
                if (hasValidRuleUrl()) {
                    Intent intent = new Intent(this, WebExActivity.class);
                    intent.putExtra("url", model.getAgentRuleUrl());
                    intent.putExtra("change_href", true);
                    startActivity(intent);
                } else {
                    showRuleDialog();
                }
                break;
            case R.id.btn_commit:
                submitApplication();
                break;
        }
    }

    private void showRuleDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Html.fromHtml(model.getAgentRuleText()));
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the ruleDialog field, which holds the dialog returned by
                // builder.show() below.
                ruleDialog.dismiss();
            }
        });
        ruleDialog = builder.show();
    }

    private AlertDialog ruleDialog;

    private boolean hasValidRuleUrl() {
        return model.getAgentRuleUrl() != null &&
                !model.getAgentRuleUrl().equals("") && Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$").matcher(model.getAgentRuleUrl()).matches();
    }

    private void createLevelDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择代理级别");
        builder.setView(levelDialogView);
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Built once and reused. Each show() displays the same list view, whose adapter is
        // attached later when the info request succeeds.
        levelDialog = builder.create();
    }

    private class PriceLevelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A missing price list counts as zero rows, so the dialog shows an empty list instead
            // of failing.
            return model.getPriceList() == null ? 0 : model.getPriceList().size();
        }

        @Override
        public Object getItem(int position) {
            return model.getPriceList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            // A row is inflated only when there is no recycled view; a recycled row brings its
            // ViewHolder back through the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_agent_lv, null);
                holder.levelLabel = (TextView) convertView.findViewById(R.id.tv_lv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.levelLabel.setText(String.valueOf(model.getPriceList().get(position).getAgentLevelName()));
            return convertView;
        }
    }

    class ViewHolder {
        TextView levelLabel;
    }

    private void submitApplication() {
        if (!validateForm()) {
            return;
        }
        // name, contactPhone and qq are always sent because validateForm requires them, while
        // weiXin and referencer are added only when filled in. The level goes out as a decimal
        // string of selectedLevelId.
        Map<String, Object> params = new HashMap<>();
        params.put("brandId", brandId);
        params.put("name", nameInput.getText());
        params.put("contactPhone", phoneInput.getText());
        params.put("qq", qqInput.getText());
        if (!TextUtils.isEmpty(weixinInput.getText())) {
            params.put("weiXin", weixinInput.getText());
        }
        params.put("level", String.valueOf(selectedLevelId));
        if (!TextUtils.isEmpty(recommendInput.getText())) {
            params.put("referencer", recommendInput.getText());
        }
        params.put("tiket", AppContext.getInstance().getTicket());

        request(new AQUtil.RequestInfo(ApiUrls.APPLY_AGENT_SUBMIT, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse data) {
                // The success result is parsed as a JSON object whose "url" field is the page
                // opened next. The web screen is started for a result so that its return can close
                // this activity.
                com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(data.getResult());
                Intent intent = new Intent(ApplyAgentActivity.this, WebExActivity.class);
                intent.putExtra("url", jsonObject.getString("url"));
                intent.putExtra("change_href", true);
                startActivityForResult(intent, REQUEST_CODE);
            }

            @Override
            public void onError(int msg, String text) {
                Toast.makeText(ApplyAgentActivity.this, "提交失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE is 0, the same value as Activity.RESULT_CANCELED. This activity therefore
        // finishes whenever the web screen returns result code 0, whatever the requestCode.
        if (resultCode == REQUEST_CODE) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 表单验证
     * @return valid result
     */
    private boolean validateForm() {
        // Checks run in a fixed order and stop at the first failure, each with its own toast. The
        // phone is checked for emptiness before its format. The level check reads the level label,
        // which only a level pick sets.
        if (TextUtils.isEmpty(nameInput.getText())) {
            Toast.makeText(ApplyAgentActivity.this, "请填写您的姓名", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(phoneInput.getText())) {
            Toast.makeText(ApplyAgentActivity.this, "请填写您联系电话", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!DensityUtils.isPhoneNumber(phoneInput.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.txt_please_input_correct_phone_number), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(qqInput.getText())) {
            Toast.makeText(ApplyAgentActivity.this, "请填写您的QQ", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(levelText.getText())) {
            Toast.makeText(ApplyAgentActivity.this, "请选择代理级别", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(messageInput.getText())) {
            Toast.makeText(ApplyAgentActivity.this, "请填代理说明", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
