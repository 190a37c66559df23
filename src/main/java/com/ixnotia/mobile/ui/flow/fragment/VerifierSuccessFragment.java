/*
 * Shows the contact details of a super verifier passed in as JSON and lets the user open a chat
 * with that person. initData parses the EXTRA_SUPER_VERIFIER argument into an ExamineUserInfo and
 * fills the photo, name, weino and phone views. If the argument is missing, empty or parses to
 * null, it shows an error toast instead. The parsed object is kept in a field so the contact
 * button's click handler can reuse its weino; with no object, a click does nothing.
 */
package com.ixnotia.mobile.ui.flow.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.ToastUtils;

public class VerifierSuccessFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key whose value is the super verifier as a JSON string in ExamineUserInfo form.
     */
    public static final String EXTRA_SUPER_VERIFIER = "extra_super_verifier";

    private ImageView photoView;
    private TextView nameView;
    private TextView weinoView;
    private TextView phoneView;
    private Button contactButton;

    /**
     * Stays null until initData parses the argument; onClick checks for null before using it.
     */
    private ExamineUserInfo superVerifier;
    private AQuery query;
    private BitmapDrawable defaultPhoto;

    private int selectedIndex;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_verifier_application_success, null);
    }

    @Override
    protected void initFindView(View convertView) {
        super.initFindView(convertView);
        // Created here so that initData can load the photo through it.
        query = new AQuery(getActivity());

        photoView = (ImageView) convertView.findViewById(R.id.iv_super_verifier_photo);
        nameView = (TextView) convertView.findViewById(R.id.tv_super_verifier_name);
        weinoView = (TextView) convertView.findViewById(R.id.tv_super_verifier_weinum);
        phoneView = (TextView) convertView.findViewById(R.id.tv_super_verifier_phone);
        contactButton = (Button) convertView.findViewById(R.id.btn_contact);
        contactButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        defaultPhoto = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_verifier_default);

        Bundle bundle = getArguments();
        // A missing bundle or an empty string leaves superVerifier null, which leads to the toast
        // below.
        if (bundle != null) {
            String superVerifierJson = bundle.getString(EXTRA_SUPER_VERIFIER);
            if (!TextUtils.isEmpty(superVerifierJson)) {
                superVerifier = JSON.parseObject(superVerifierJson, ExamineUserInfo.class);
            }
        }
        if (superVerifier == null) {
            ToastUtils.show(getActivity(), "超级认证员信息异常！");
        } else {
            if (!TextUtils.isEmpty(superVerifier.getFacePic())) {
                // AQuery loads the photo from the URL with both memory and file caching enabled.
                // With no URL, the view keeps what the layout gives it.
                query.id(photoView).image(superVerifier.getFacePic(), true, true);
            }
            nameView.setText(superVerifier.getName());
            // The weino is turned into a String for display, and onClick uses the same string form
            // as the chat id.
            weinoView.setText(superVerifier.getWeino() + "");
            phoneView.setText(superVerifier.getPhone());
        }
    }

    @Override
    public void onClick(View v) {
        // Compares by reference, since this fragment is set as the listener only on the contact
        // button.
        if (v == contactButton && superVerifier != null) {
            ImManager.getInstance().openChat(getActivity(), superVerifier.getWeino() + "");
        }
    }
}
