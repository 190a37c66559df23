/*
 * Shows one list of contacts, with the kind of contact chosen by an integer scope in the arguments
 * bundle; BaseListFragment issues the request, builds the rows and delivers the results. The scope
 * is read in setArguments, so it is set before the view is built and before buildRequestParams
 * runs. initFindView and onSuccess both branch on it to pick the empty text and the header title.
 * Each row shows an avatar and a name; tapping a row opens a user preview, and a RESULT_OK return
 * from that preview calls onRefresh.
 */
package com.ixnotia.mobile.ui.circle.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.circle.model.ContactModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;

import java.util.HashMap;
import java.util.List;

public class ContactListFragment extends BaseListFragment<ContactModel> {

    /**
     * Bundle key read by setArguments; ContactsFragment fills it with 1, 2 or 4 for its three
     * contact tabs.
     */
    public static final String SCOPE_KEY = "scope";

    public static final int SCOPE_DISTRIBUTORS = 1;

    /**
     * Stays 0 when the bundle lacks SCOPE_KEY; 0 matches none of the branches, so the empty text
     * keeps its layout value and the title is empty.
     */
    private int scope;

    private TextView countView;
    private TextView emptyText;

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        if (bundle.containsKey(SCOPE_KEY)) {
            scope = bundle.getInt(SCOPE_KEY,0);
        }
    }

    @Override
    protected AQUtil.RequestModel buildRequestParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("scope", scope);
        // The keyword is always sent empty, so this request never asks for a filtered list.
        params.put("keyword", "");
        return new AQUtil.RequestModel(ApiUrls.CONTACT_LIST, params);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_contact_list_main, container, false);
    }

    @Override
    protected void initFindView(View findView) {
        super.initFindView(findView);
        countView = (TextView) findView.findViewById(R.id.tv_count);
        emptyText = (TextView) findView.findViewById(R.id.emptyTextView1);
        // Scopes 1 and 2 share one empty message and scope 4 gets another; any other value leaves
        // the layout's text.
        if (scope == SCOPE_DISTRIBUTORS || scope == 2) {
            emptyText.setText(getString(R.string.contact_chatlistone));
        } else if (scope == 4) {
            emptyText.setText(getString(R.string.contact_chatlisttwo));
        }
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, ContactModel model) {
        return inflater.inflate(R.layout.item_contact_list, parent, false);
    }

    @Override
    protected ItemListAdapter.Holder setView(View convertView) {
        ContactViewHolder holder = new ContactViewHolder();
        holder.avatarView = (ImageView) convertView.findViewById(R.id.contact_icon);
        holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
        return holder;
    }

    @Override
    protected void bindViewHolder(View convertView, ItemListAdapter.Holder holderView, ContactModel contactModel) {
        ContactViewHolder holder = (ContactViewHolder) holderView;
        // AQuery loads the logo with memory and file caching at a target width of 80dp in pixels,
        // and uses ic_avatar as the fallback.
        aQuery.id(holder.avatarView)
                .image(contactModel.getLogo(), true, true, DensityUtils.dipToPx(getActivity(), 80.0F), R.drawable.ic_avatar);
        holder.nameView.setText(contactModel.getNamePrefix());
    }

    @Override
    public void onSuccess(List<ContactModel> list, PagingInfo pagingInfo) {
        super.onSuccess(list, pagingInfo);
        // The count header is hidden when the total is zero.
        if(pagingInfo.getTotalCount() > 0){
            countView.setVisibility(View.VISIBLE);
        }else{
            countView.setVisibility(View.GONE);
        }
        // Same mapping as the tab labels in ContactsFragment: 1 distributors, 2 fans, 4 friends;
        // any other scope gives an empty title.
        String title = "";
        if (scope == SCOPE_DISTRIBUTORS) {
            title = getString(R.string.contact_distributors);
        } else if (scope == 2) {
            title = getString(R.string.contact_fans);
        } else if (scope == 4) {
            title = getString(R.string.contact_friend);
        }
        // Totals above one million use the contact_count_fmf format and smaller totals use
        // contact_count_fmt; e.g. 1,500,000 takes the first and 35 the second. Both formats
        // receive the title and the count.
        if (pagingInfo.getTotalCount() > 1000000) {
            countView.setText(getString(R.string.contact_count_fmf, title, pagingInfo.getTotalCount()));
        } else {
            countView.setText(getString(R.string.contact_count_fmt, title, pagingInfo.getTotalCount()));
        }
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, View view, ContactModel contactModel) {
        Intent intent = new Intent(getActivity(), UserInfoPreviewActivity.class);
        // The id is sent as a string extra; request code 1 is the value onActivityResult checks
        // for.
        intent.putExtra("wei_id", "" + contactModel.getWeiId());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for request 1 reloads the list; the super call still runs for every
        // result.
        if(requestCode == 1 && resultCode== Activity.RESULT_OK){
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the two row views found once in setView, so bindViewHolder does not look them up
     * again.
     */
    final class ContactViewHolder extends ItemListAdapter.Holder {
        ImageView avatarView;
        TextView nameView;
    }
}
