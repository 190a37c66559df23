/*
 * Lists the share pages owned by the user whose id arrives as the shareOne argument, and lets the
 * viewer open and share them and, on their own pages, add, edit and delete them. isOthersPage
 * decides the mode: when no one is logged in or shareOne differs from the logged-in user, the add
 * card and the edit and delete icons are hidden. Row buttons hold no data of their own.
 * bindViewHolder stores the row's model in each button's tag, and the listeners set once in
 * createHolder read it back. Adding, editing and deleting all end in onRefresh, and sharing goes
 * through a SocialShare instance that also receives forwarded activity results.
 */
package com.ixnotia.mobile.ui.shareprefecture.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.share.ShareCallback;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.ui.shareprefecture.AddSharePrefectureActivity;
import com.ixnotia.mobile.ui.shareprefecture.SharePageDetailsActivity;
import com.ixnotia.mobile.ui.shareprefecture.model.ProductListModel;
import com.ixnotia.mobile.ui.shareprefecture.model.SharePageDetailModel;
import com.ixnotia.mobile.ui.shareprefecture.model.SharePageListModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.RoundImageView;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SharePageListFragment extends BaseListFragment<SharePageDetailModel> {
    /**
     * Bundle key for the owner's user id; the same name is used as the list request parameter.
     */
    public static final String SHARE_ONE_KEY = "shareOne";
    /**
     * When this boolean argument is true, tapping a row returns the page to the calling activity
     * instead of opening it.
     */
    public static final String PICK_MODE_KEY = "pick_mode";
    private static final int REQUEST_EDIT_PAGE = 1;
    private static final int REQUEST_ADD_PAGE = 2;
    /**
     * Owner user id; it stays 0 if the arguments omit it, which makes isOthersPage true for anyone
     * not logged in and for any logged-in user whose id is not 0.
     */
    private int shareOne;
    private TextView noDataHint;
    private TextView leftText;
    private TextView commissionText;
    private ImageView questionIcon;
    private CardView addCard;
    /**
     * productViews holds the three product slots in display order, so index i in a page's product
     * list maps to slot i.
     */
    final class SharePageViewHolder extends ItemListAdapter.Holder{
        ImageView forwardIcon;
        TextView nameText;
        TextView introText;
        TextView timeText;
        ImageView editIcon;
        ImageView deleteIcon;
        ImageView shareIcon;
        List<View> productViews = new ArrayList<View>();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup root) {
        this.inflater = inflater;
        // The loading dialog is created here, before any share can start, and is later handed to
        // SocialShare.share.
        progressDialog = new LoadingDialog(getActivity());
        return inflater.inflate(R.layout.fragment_share_prefecture_mine, root, false);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        setHasOptionsMenu(true);
        addCard = (CardView) view.findViewById(R.id.cv_go_add);
        noDataHint= (TextView) view.findViewById(R.id.tv_no_data_hint);
        leftText = (TextView) view.findViewById(R.id.tv_left);
        commissionText = (TextView) view.findViewById(R.id.tv_commission);
        questionIcon = (ImageView) view.findViewById(R.id.iv_question);
        // In others' mode the add card is hidden and gets no click listener, and the empty-list
        // hint and left label get wording meant for another user's page.
        if (isOthersPage()) {
            addCard.setVisibility(View.GONE);
            noDataHint.setText("店主还没有分享页");
            leftText.setText("(进入热门分享区分享商品获");
        } else {
            addCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), AddSharePrefectureActivity.class);
                    startActivityForResult(intent, REQUEST_ADD_PAGE);
                }
            });
        }

        // Both the question icon and the commission text open the same share-award web page in
        // either mode.
        questionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareAwardPage();
            }
        });
        commissionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareAwardPage();
            }
        });
    }

    private void openShareAwardPage(){
        Intent intent = new Intent(getActivity(), WebExActivity.class);
        // The URL is looked up by key from UrlConfig, and change_href is passed as true to the web
        // activity.
        intent.putExtra("url", UrlConfig.getUrl(getActivity(), "URL_SHARE_AWARD"));
        intent.putExtra("change_href", true);
        startActivity(intent);
    }
    private LayoutInflater itemInflater;
    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, SharePageDetailModel data) {
        itemInflater = inflater;
        return inflater.inflate(R.layout.item_share_prefecture_list_mine, parent, false);
    }

    @Override
    protected ItemListAdapter.Holder createHolder(View item) {
        SharePageViewHolder holder = new SharePageViewHolder();
        holder.forwardIcon = (ImageView) item.findViewById(R.id.iv_forward);
        holder.nameText = (TextView) item.findViewById(R.id.tv_prefecture_name);
        holder.introText = (TextView) item.findViewById(R.id.tv_introduce);

        View view1 = item.findViewById(R.id.one);
        View view2 = item.findViewById(R.id.two);
        View view3 = item.findViewById(R.id.three);
        holder.productViews.add(view1);
        holder.productViews.add(view2);
        holder.productViews.add(view3);

        holder.timeText = (TextView) item.findViewById(R.id.tv_time);

        holder.editIcon = (ImageView) item.findViewById(R.id.iv_edit);
        // Listeners are attached once per holder and read the model from the view tag, which
        // bindViewHolder sets on every bind, so a reused row acts on its current item.
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePageDetailModel model = (SharePageDetailModel) v.getTag();
                editSharePage(model);
            }
        });
        holder.deleteIcon = (ImageView) item.findViewById(R.id.iv_delete);
        // Deletion runs only after the user confirms; cancelling just closes the dialog.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharePageDetailModel model = (SharePageDetailModel) v.getTag();
                CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
                builder.setMessage("你确定要删除该分享页？");
                builder.setTitle("确认删除");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteSharePage(model);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        holder.shareIcon = (ImageView) item.findViewById(R.id.iv_share);
        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePageDetailModel model = (SharePageDetailModel) v.getTag();
                shareSharePage(model);
            }
        });

        return holder;
    }

    @Override
    protected void bindViewHolder(View view, ItemListAdapter.Holder holder, SharePageDetailModel data) {
        SharePageViewHolder sharePageViewHolder = (SharePageViewHolder) holder;
        // Tags must be set before any click, since the listeners set in createHolder read the
        // model from them.
        sharePageViewHolder.editIcon.setTag(data);
        sharePageViewHolder.deleteIcon.setTag(data);
        sharePageViewHolder.shareIcon.setTag(data);
        // Forwarded pages (isForward 1) show the forward icon. Others' pages never show edit or
        // delete. On one's own page delete is always shown, but edit appears only for pages that
        // are not forwarded.
        if (isOthersPage()) {
            sharePageViewHolder.editIcon.setVisibility(View.GONE);
            sharePageViewHolder.deleteIcon.setVisibility(View.GONE);
            if (data.getIsForward() == 1) {
                sharePageViewHolder.forwardIcon.setVisibility(View.VISIBLE);
            } else {
                sharePageViewHolder.forwardIcon.setVisibility(View.GONE);
            }
        } else {
            sharePageViewHolder.deleteIcon.setVisibility(View.VISIBLE);
            if (data.getIsForward() == 1) {
                sharePageViewHolder.forwardIcon.setVisibility(View.VISIBLE);
                sharePageViewHolder.editIcon.setVisibility(View.GONE);
            } else {
                sharePageViewHolder.forwardIcon.setVisibility(View.GONE);
                sharePageViewHolder.editIcon.setVisibility(View.VISIBLE);
            }
        }
        sharePageViewHolder.nameText.setText(data.getPageTitle());
        sharePageViewHolder.introText.setText(data.getPageDescription());
        if (data.getProductList() != null) {
            // Fills at most three slots. Slot i is shown when the list has a non-null i-th
            // product; otherwise it is made INVISIBLE so it keeps its space. For two products,
            // slots 0 and 1 show and slot 2 is invisible, and a fourth product is never shown.
            for (int i = 0; i < 3; i++) {
                if (i < data.getProductList().size() && data.getProductList().get(i) != null) {
                    sharePageViewHolder.productViews.get(i).setVisibility(View.VISIBLE);
                    ProductListModel product = data.getProductList().get(i);
                    if (product != null) {
                        View v = sharePageViewHolder.productViews.get(i);
                        RoundImageView imageView = (RoundImageView)v.findViewById(R.id.iv_pic);
                        TextView nPriceView = (TextView)v.findViewById(R.id.tv_price_now);
                        TextView mPriceView = (TextView)v.findViewById(R.id.tv_price_before);
                        TextView garnerView = (TextView)v.findViewById(R.id.tv_commission);

                        // Loads the picture at a width of 200dp converted to pixels, with the
                        // product drawable as fallback.
                        aQuery.id(imageView).image(product.getProductPicture(), true, true, DensityUtils.dip2px(getActivity(), 200f), R.drawable.ic_product);
                        nPriceView.setText("￥" + product.getRetailPrice());
                        mPriceView.setText("￥" + product.getDisplayPrice());
                        garnerView.setText("佣金：￥" + product.getCommission());
                    }
                } else {
                    sharePageViewHolder.productViews.get(i).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // A missing product list hides all three slots in the same way.
            for (View slot : sharePageViewHolder.productViews) {
                slot.setVisibility(View.INVISIBLE);
            }
        }
        // Pattern.matches must match the whole string, so only the full "20yy-MM-dd HH:mm:ss" form
        // is reformatted; anything else, including a null getLastEditDate, falls back to the raw
        // share date.
        String dateTimeRegex = "20[0-9]{2}-[0-1][0-9]-[0-3][0-9] [0-2][0-9]:[0-6][0-9]:[0-6][0-9]";
        if(data.getLastEditDate() != null && Pattern.matches(dateTimeRegex, data.getLastEditDate())){
            sharePageViewHolder.timeText.setText(com.ixnotia.mobile.utils.DensityUtils.formatDate(getActivity(),data.getLastEditDate()));
        }else{
            sharePageViewHolder.timeText.setText(data.getShareDate());
        }

    }

    @Override
    public void onItemClicked(AdapterView<?> parent, View view, SharePageDetailModel data) {
        openSharePage(data);
    }

    private void openSharePage(SharePageDetailModel data) {
        Bundle bundle = getArguments();
        // Pick mode needs the key present and true; a missing or false value falls through to
        // opening the detail screen.
        if (bundle != null && bundle.containsKey(PICK_MODE_KEY) && bundle.getBoolean(PICK_MODE_KEY)) {
            Intent intent = new Intent();
            intent.putExtra("data_tiket", AppContext.getInstance().getTicket());
            // The result extras carry the ticket, the type value 16 and the page id as a string
            // for the caller to read.
            intent.putExtra("data_type", 16);
            intent.putExtra("data_param", String.valueOf(data.getPageId()));
            getActivity().setResult(Activity.RESULT_OK, intent);
            // The hosting activity finishes right after setting the result, so the selection goes
            // back to its caller at once.
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), SharePageDetailsActivity.class);
            // A page without its own shareOne is given this fragment's owner id before it is
            // serialised to JSON for the detail screen; this writes into the list's model object.
            if(data.getShareOne()==null){
                data.setShareOne(shareOne);
            }
            intent.putExtra("share_page", JSON.toJSONString(data));
            startActivity(intent);
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Leaves shareOne unchanged when the key is absent.
        if(args.containsKey(SHARE_ONE_KEY)){
            shareOne = args.getInt(SHARE_ONE_KEY);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the add or edit screen reloads the list; other request codes are
        // ignored here.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case REQUEST_EDIT_PAGE:
                    onRefresh();
                    break;
                case REQUEST_ADD_PAGE:
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
        // The current SocialShare, if a share was started, receives every result regardless of
        // request code.
        if(socialShare!=null)
            socialShare.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void editSharePage(SharePageListModel model) {
        // Only template 1 pages open the in-app editor, with the model passed as JSON; any other
        // template shows a dialog directing the user to edit it on a computer.
        if (model.getPageTemplate()==1) {
            Intent intent = new Intent(getActivity(), AddSharePrefectureActivity.class);
            intent.putExtra("sharepage_list",JSON.toJSONString(model));
            startActivityForResult(intent, REQUEST_EDIT_PAGE);
        }
        else {
            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
            builder.setMessage("编辑此模板的分享页请到电脑端操作：www.mall.example");
            builder.setTitle("编辑分享页");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    private void deleteSharePage(SharePageListModel model) {
        Map<String, Object> params = new HashMap<>();
        // Sends the page id, the logged-in user's id as shareOne and the ticket; a logged-in user
        // exists here because the delete icon is hidden whenever no one is logged in.
        params.put("pageId", model.getPageId());
        params.put("shareOne", AppContext.getInstance().getLoginUser().getUserId());
        params.put("tiket",AppContext.getInstance().getTicket());
        request(new AQUtil.RequestModel(ApiUrls.DELETE_SHARE_PAGE, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // Success reloads the list rather than removing the row locally, while a failure
                // shows the server's message in a toast.
                onRefresh();
            }

            @Override
            public void onError(int code, String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected AQUtil.RequestModel getRequestModel() {
        Map<String, Object> params = new HashMap<>();
         params.put(SHARE_ONE_KEY, shareOne);
        return new AQUtil.RequestModel(ApiUrls.SHARE_PAGE_LIST, params);
    }

    @Override
    public void onSuccess(List<SharePageDetailModel> data, PagingInfo pages) {
        super.onSuccess(data, pages);
    }

    @Override
    public void onError(int code, String msg) {
        super.onError(code, msg);
    }

    /**
     * Holds the latest share so onActivityResult can forward results to it; each new share
     * replaces it.
     */
    private SocialShare socialShare;
    private LoadingDialog progressDialog;
    private void shareSharePage(final SharePageDetailModel data) {
        // The share payload is JSON text carrying the page id, from set to 0 and disalbeForward
        // set to 1.
        JSONObject param = new JSONObject();
        param.put("sharePageId", data.getPageId());
        param.put("from", 0);
        param.put("disalbeForward", 1);
        socialShare = new SocialShare(getActivity(), JSON.toJSONString(param), AppContext.getInstance().getTicket(), SocialShare.TYPE_SHARE_PAGE, new ShareCallback() {
            @Override
            public void onResult(boolean success) {
                // Only a successful share is reported to the server, using the page's own shareOne
                // rather than the logged-in user's id; the report's success is ignored and its
                // failure shows a toast.
                if(success){
                    Map<String, Object> params = new HashMap<>();
                    params.put("pageId", data.getPageId());
                    params.put("shareOne", data.getShareOne());
                    params.put("tiket",AppContext.getInstance().getTicket());
                    AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.SHARE_PAGE_SHARED, params);
                    // The report uses a fresh AQuery bound to the activity rather than the
                    // fragment's request helper.
                    AQUtil.requestResponse(new AQuery(getActivity()), requestModel, new AQUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(CallResponse response) {

                        }

                        @Override
                        public void onError(int code, String msg) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        socialShare.share(progressDialog);
    }

    // True when nobody is logged in or the listed pages belong to another user.
    private boolean isOthersPage(){
        return AppContext.getInstance().getLoginUser()==null
                || shareOne != AppContext.getInstance().getLoginUser().getUserId();
    }
}
