/*
 * Single-product variant of the share builder. Tapping one icon opens
 * ShareProductSelectListActivity with type_id 2, first showing the cloud-library prompt when the
 * FIRST_CLICK argument is true. Like the grid variant, it keeps a list whose last entry is an
 * empty placeholder. Products returned as JSON are inserted before that placeholder, and
 * getShelveIds builds the comma-joined id string that is sent to the selector.
 */
package com.ixnotia.mobile.ui.shareprefecture.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQFragment;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;
import com.ixnotia.mobile.ui.shareprefecture.ShareProductSelectListActivity;
import com.ixnotia.mobile.ui.shareprefecture.model.ProductListModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.RoundImageView;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class AddShareSingleFragment extends BaseAQFragment implements View.OnClickListener {
    private final static int REQUEST_SELECT_PRODUCT = 1;
    /**
     * Holds one placeholder from construction, so size() is the selected count plus one.
     */
    private List<ProductListModel> products = new ArrayList<>();

    private RoundImageView icon;
    private boolean isFromUpdate = false;

    public AddShareSingleFragment() {
        // the last entry is a placeholder
        ProductListModel model = new ProductListModel();
        // Insertion at size()-1 keeps this entry last, and it also keeps getShelveIds from
        // indexing -1.
        products.add(model);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_add_share_single, container, false);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        icon = (RoundImageView) view.findViewById(R.id.iv_icon);
        icon.setOnClickListener(this);
        // getArguments() must be non-null here or this call fails.
        isFromUpdate = getArguments().getBoolean("FIRST_CLICK", false);
    }

    @Override
    protected AQUtil.RequestModel getPageRequest() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_icon:
                if (isFromUpdate) {
                    CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(getActivity());
                    dialogBuilder.setMessage("你除了选取自己的商品外你还可以去云端产品库挑选有竞争力的产品进行上架后制作分享页哦！");
                    dialogBuilder.setTitle("");
                    // Opens the cloud goods screen without requesting a result, so no product
                    // comes back on this path.
                    dialogBuilder.setPositiveButton("去上架", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(), HomePageCloudGoodsActivity.class);
                            startActivity(intent);
                        }
                    });
                    // Continues to the selector with type 2, the same as the branch without the
                    // prompt.
                    dialogBuilder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(), ShareProductSelectListActivity.class);
                            intent.putExtra("shelveIds", getShelveIds());
                            intent.putExtra("type_id", 2);
                            startActivityForResult(intent, REQUEST_SELECT_PRODUCT);
                        }
                    });
                    dialogBuilder.create().show();
                } else {
                    Intent intent = new Intent(getActivity(), ShareProductSelectListActivity.class);
                    intent.putExtra("shelveIds", getShelveIds());
                    intent.putExtra("type_id", 2);
                    startActivityForResult(intent, REQUEST_SELECT_PRODUCT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_PRODUCT) {
            // Expects a JSON array of ProductListModel under "products"; the models are inserted
            // before the placeholder so it stays last.
            List<ProductListModel> productListModels = JSON.parseArray(data.getStringExtra("products"), ProductListModel.class);
            products.addAll(products.size() - 1, productListModels);
            ProductListModel model = products.get(0);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same join as the grid variant. With one chosen product A, the result is A's id, a comma,
     * then the placeholder's id.
     */
    public String getShelveIds() {
        int size = products.size() - 1;
        String shleveIds = "";
        for (int i = 0; i < size; i++) {
            shleveIds += products.get(i).getShelveId() + ",";
        }
        shleveIds += products.get(size).getShelveId();
        return shleveIds;
    }
}
