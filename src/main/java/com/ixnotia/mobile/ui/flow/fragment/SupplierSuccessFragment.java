/*
 * Shows a successful wholesaler application with the certifier's photo, name, phone and number,
 * read from the "extra_verifier" argument. The back button finishes the host activity, and the
 * chat button opens a chat with that certifier through ImManager using the same info loaded in
 * initData.
 */
package com.ixnotia.mobile.ui.flow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.utils.ImManager;

public class SupplierSuccessFragment extends BaseFragment implements View.OnClickListener{

    private Button backButton;
    private AQuery query;
    private ExamineUserInfo userInfo;
    private ImageView certifierImage;
    private TextView nameText, phoneText, weiNoText;
    /**
     * Made visible in initData once certifier info is present.
     */
    private View certifierLayout;
    private Button chatButton;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_supplier_in_wholesale_successed, null, false);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        backButton = (Button) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        certifierImage = (ImageView) view.findViewById(R.id.iv_pic_of_certifier);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        weiNoText = (TextView) view.findViewById(R.id.tv_wei_no);
        phoneText = (TextView) view.findViewById(R.id.tv_telephone);
        chatButton = (Button) view.findViewById(R.id.btn_chat_him);
        chatButton.setOnClickListener(this);
        certifierLayout = view.findViewById(R.id.ll_certifier);
        query = new AQuery(getActivity());
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        // When the argument holds no ExamineUserInfo, the certifier section keeps its
        // layout-defined state.
        userInfo = (ExamineUserInfo) bundle.getSerializable("extra_verifier");
        if (userInfo != null) {
            int type = bundle.getInt("type");
            if (type == 1 || userInfo != null) {
                certifierLayout.setVisibility(View.VISIBLE);
                // AQuery loads the photo with both memory and file caching enabled.
                query.id(certifierImage).image(userInfo.getFacePic(), true, true);
                nameText.setText(userInfo.getName());
                phoneText.setText(userInfo.getPhone());
                // Concatenating with "" turns the number into text before it is shown.
                weiNoText.setText(userInfo.getWeino() + "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getActivity().finish();
        } else if (v == chatButton) {
            // The chat target is the certifier's number as a string, taken from the userInfo
            // loaded in initData.
            ImManager.getInstance().openChat(getActivity(), userInfo.getWeino() + "");
        }
    }
}
