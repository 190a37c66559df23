/*
 * Shows the verifier that a user has authorized to apply on their behalf, read from a JSON
 * ExamineUserInfo in the EXTRA_VERIFIER argument. initData relies on the views bound in
 * initFindView. It parses the argument, fills in the name, photo, weino and phone, and enables the
 * contact button only when it obtained a verifier. Pressing that button opens a chat through
 * ImManager, keyed by the verifier's weino.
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

public class AuthorizeSuccessFragment extends BaseFragment implements View.OnClickListener {
    public static final String EXTRA_VERIFIER="extra_verifier";

    private AQuery aQuery;
    private BitmapDrawable defaultPhoto;

    /**
     * Stays null when the arguments or the EXTRA_VERIFIER string are missing or empty; initData
     * then shows a toast and disables the contact button.
     */
    public ExamineUserInfo verifier;

    private TextView substituteNameText;
    private ImageView verifierPhoto;
    private TextView verifierNameText;
    private TextView verifierWeiNoText;
    private TextView verifierPhoneText;
    private Button contactButton;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_authorize_success,null);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        aQuery=new AQuery(getActivity());
        this.substituteNameText=(TextView)view.findViewById(R.id.tv_substitute_name);
        this.verifierPhoto=(ImageView)view.findViewById(R.id.iv_verifier_photo);
        this.verifierNameText=(TextView)view.findViewById(R.id.tv_verifier_name);
        this.verifierWeiNoText=(TextView)view.findViewById(R.id.tv_verifier_weinum);
        this.verifierPhoneText=(TextView)view.findViewById(R.id.tv_verifier_phone);
        this.contactButton=(Button)view.findViewById(R.id.btn_contact);
        this.contactButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        defaultPhoto=(BitmapDrawable) getResources().getDrawable(R.drawable.ic_verifier_default);
        Bundle bundle=getArguments();
        if(bundle!=null){
            String verifierJsonString=bundle.getString(EXTRA_VERIFIER);
            if(!TextUtils.isEmpty(verifierJsonString))verifier= JSON.parseObject(verifierJsonString,ExamineUserInfo.class);
        }

        if(verifier!=null){
            substituteNameText.setText("你已授权认证员  " + verifier.getName() + "  代为申请");

            // The photo is requested only for a non-empty face URL; the two true flags ask AQuery
            // to use its memory and file caches.
            if(!TextUtils.isEmpty(verifier.getFacePic()))
                aQuery.id(verifierPhoto).image(verifier.getFacePic(),true,true);

            verifierNameText.setText(verifier.getName());
            // Appending "" turns weino into a String before it is shown.
            verifierWeiNoText.setText(verifier.getWeino()+"");
            verifierPhoneText.setText(verifier.getPhone());
        }else{
            ToastUtils.show(getActivity(),"认证员数据异常...");
        }
        // Keeping the button disabled without a verifier means onClick never runs with a null
        // verifier.
        contactButton.setEnabled(verifier!=null);
    }

    @Override
    public void onClick(View view) {
        if(view==contactButton){
            ImManager.getInstance().openChat(getActivity(), verifier.getWeino()+"");
        }
    }
}
