/*
 * Shows a deposit amount and walks the user through withdrawing it. A tap on the draw button asks
 * the server whether withdrawal is allowed for the current fund type. The reply drives a chain of
 * steps in one shared Dialog: a port warning for type 4, a dismiss-only notice for other types, a
 * pending products and orders warning, and an agreement screen whose checkbox gates a jump to
 * CheckBankAccount. A successful result from that screen closes the dialog and this activity.
 */
package com.ixnotia.mobile.ui.refund;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.CashFundModel;
import com.ixnotia.mobile.ui.flow.ExamineSupplierActivity;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.ixnotia.mobile.ui.productmanage.ProductManageActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.UrlConfig;

import java.util.HashMap;
import java.util.Map;

public class CashFundActivity extends BaseAQActivity implements View.OnClickListener {
    public static final String EXTRA_TYPE = "extra_type";

    public static final String EXTRA_MONEY = "extra_money";

    private TextView moneyView;

    private Button drawButton;

    /**
     * Fund type read from the intent, default 1; it is sent with the check request, picks the
     * title and the dialog path, and is forwarded to CheckBankAccount.
     */
    private int fundType;

    /**
     * One dialog is reused for every step; each step calls setContentView before looking up views,
     * so findViewById searches the layout of the current step and listeners must be attached after
     * it.
     */
    private Dialog dialog;

    /**
     * 用户是否同意合同
     */
    private boolean agreed = true;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_cashfund);
    }

    @Override
    protected void initViews() {
        super.initViews();
        moneyView = (TextView) findViewById(R.id.tv_money);
        drawButton = (Button) findViewById(R.id.btn_draw);
        drawButton.setOnClickListener(this);

        dialog = new Dialog(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected void initData() {
        super.initData();
        fundType = getIntent().getIntExtra(EXTRA_TYPE, 1);
        int money = getIntent().getIntExtra(EXTRA_MONEY, 0);
        // Amount defaults to 0 and is shown after the fullwidth yen sign, so an extra of 500
        // displays as ￥500.
        moneyView.setText("\uffe5" + money);
        // Types 2 and 4 share one title; any other value keeps whatever title the activity already
        // has.
        if (fundType == 1) {
            setTitle("工厂号保证金");
        } else if (fundType == 2) {
            setTitle("批发号保证金");
        } else if (fundType == 4) {
            setTitle("批发号保证金");
        }
    }

    @Override
    public void onClick(View v) {
        //检查是否可以提取保证金
        Map<String, Object> params = new HashMap<>();
        // The ticket comes from the app context, and the type goes as a string, so type 4 is sent
        // as "4".
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("type", "" + fundType);

        request(new AQUtil.RequestModel(ApiUrls.CHECK_CASH_FUND, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse content) {
                final CashFundModel model = JSON.parseObject(content.getResult(), CashFundModel.class);
                // For every type except 4, canTake decides: any value other than 1 shows a notice
                // whose only button dismisses it, ending the flow.
                if (fundType != 4) {
                    if (model.canTake != 1) {
                        //不可提取保证金
                        dialog.setTitle("提取保证金");
                        dialog.setContentView(R.layout.dialog_cashfund_1);
                        dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        // Example: canTake 1, haveProducts 0, haveOrders 1 opens the warning
                        // dialog with only the orders section, and its confirm button then opens
                        // the agreement.
                        if (model.haveProducts == 1 || model.haveOrders == 1) {
                            //进行中的销售和订单没有完成
                            showProductOrderWarning(model);
                        } else {
                            //展示退押金协议
                            showAgreementDialog(model);
                        }
                    }
                } else {
                    // Type 4 skips the canTake check; the port warnings are joined one per line,
                    // and confirming continues with the same products and orders branching as the
                    // other types.
                    if (model.portWarnings != null && model.portWarnings.size() > 0) {
                        //类型4需先展示端口提示
                        dialog.setTitle("确认要提取保证金并退驻？");
                        dialog.setContentView(R.layout.dialog_cashfund_dot_1);
                        TextView warningView = (TextView) dialog.findViewById(R.id.tv_detail);
                        StringBuilder sb = new StringBuilder();
                        for (String s : model.portWarnings) {
                            sb.append(s + "\n");
                        }
                        warningView.setText(sb);

                        dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (model.haveProducts == 1 || model.haveOrders == 1) {
                                    //进行中的销售和订单没有完成
                                    showProductOrderWarning(model);
                                } else {
                                    //展示退押金协议
                                    showAgreementDialog(model);
                                }
                            }
                        });

                        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel abandons the withdrawal and opens ExamineSupplierActivity
                                // instead.
                                Intent intent = new Intent(CashFundActivity.this, ExamineSupplierActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                    }
                }

            }

            @Override
            public void onError(int code, String error) {

            }
        });

    }

    /**
     * Builds the pending-work warning; its sure button dismisses it and moves on to the agreement,
     * so this step informs rather than blocks.
     */
    private void showProductOrderWarning(CashFundModel model) {
        //展示提示框
        dialog.setTitle("提取保证金");
        dialog.setContentView(R.layout.dialog_cashfund_2);
        dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //展示退押金协议
                showAgreementDialog(model);
            }
        });

        // Each section is made visible only when its flag is 1; its link opens the matching
        // management screen without dismissing the dialog.
        if (model.haveProducts == 1) {
            dialog.findViewById(R.id.ll_product).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tv_product_in_sale)).setText(model.haveProductsMsg);
            dialog.findViewById(R.id.tv_product_off).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CashFundActivity.this, ProductManageActivity.class);
                    startActivity(intent);
                }
            });
        }

        if (model.haveOrders == 1) {
            dialog.findViewById(R.id.ll_orders).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tv_order_not_finish)).setText(model.haveOrdersMsg);
            dialog.findViewById(R.id.tv_see_order).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CashFundActivity.this, OrdersListActivity.class);
                    startActivity(intent);
                }
            });
        }

        dialog.show();
    }

    /**
     * Agreement step: lists server warnings one per line, links the protocol page, and proceeds to
     * bank account checking only while the checkbox is ticked.
     */
    private void showAgreementDialog(CashFundModel model) {
        dialog.setTitle("确认要提取保证金并退驻？");
        dialog.setContentView(R.layout.dialog_cashfund_3);

        if (model.warnings != null && model.warnings.size() > 0) {
            //展示提示消息
            StringBuilder sb = new StringBuilder();
            for (String s : model.warnings) {
                sb.append(s + "\n");
            }
            ((TextView) dialog.findViewById(R.id.tv_detail)).setText(sb.toString());
        }

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Kept final so the checkbox listener can recolour it: description colour when unchecked,
        // text colour when checked.
        final TextView sureView = (TextView) dialog.findViewById(R.id.tv_sure);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果同意协议，则去check上银行卡信息
                if (agreed) {
                    // Request code 1, with the fund type passed on; the result returns through
                    // onActivityResult, and while agreed is false a tap does nothing.
                    Intent intent = new Intent(CashFundActivity.this, CheckBankAccount.class);
                    intent.putExtra(EXTRA_TYPE, fundType);
                    startActivityForResult(intent, 1);

                }
            }
        });

        dialog.findViewById(R.id.tv_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashFundActivity.this, WebExActivity.class);
                // The protocol address is looked up by key through UrlConfig, and change_href is
                // passed as true to WebExActivity.
                intent.putExtra("url", UrlConfig.getUrl(CashFundActivity.this, "URL_TZFWXY"));
                intent.putExtra("change_href", true);
                startActivity(intent);
            }
        });

        ((CheckBox) dialog.findViewById(R.id.cb_check)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps agreed in step with the box, so the sure button reads the current choice
                // rather than the field's initial value.
                agreed = isChecked;
                if (!isChecked) {
                    sureView.setTextColor(getResources().getColor(R.color.found_description_color));
                } else {
                    sureView.setTextColor(getResources().getColor(R.color.found_text_color));
                }
            }
        });
        ((CheckBox) dialog.findViewById(R.id.cb_check)).setChecked(false);
        // A new box starts unchecked without firing its listener, so the flag follows it here.
        agreed = false;

        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; only RESULT_OK closes the dialog and finishes, so backing
        // out of bank checking leaves the agreement dialog showing.
        if (resultCode == RESULT_OK) {
            dialog.dismiss();
            finish();
        }
    }
}
