/*
 * Hosts the first step of a substitute wholesaler application in an ApplyWholesalerFirstFragment
 * and acts on its result. initViews sets the fragment's arguments. With a "last_data" model in the
 * intent it is a resubmission of that earlier data; otherwise it is a new substitute application,
 * optionally tied to an "instead_id". The fragment reports back through onResult, which opens the
 * success screen, broadcasts two refreshes and closes this activity.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.ApplyWholesalerModel;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.ui.flow.fragment.ApplyWholesalerFirstFragment;

public class SubstituteWholesalerActivity extends BaseActivity implements ApplyWholesalerFirstFragment.ResultCallback {
	private ApplyWholesalerFirstFragment fragment;
	/**
	 * Stays null unless the intent carries "last_data", and that choice decides which extra_type
	 * the fragment receives.
	 */
	private ApplyWholesalerModel lastData = null;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_substitute_wholesaler);
	}

	@Override
	protected void initViews() {
		super.initViews();
		if(getIntent().hasExtra("last_data")){
			 lastData = (ApplyWholesalerModel) getIntent().getSerializableExtra("last_data");
		}
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// The fragment and its arguments are built only when none exists yet, but the add below
		// runs either way.
		if (fragment == null) {
			fragment = new ApplyWholesalerFirstFragment();
			Bundle bundle =new Bundle();
			if(lastData != null){
				bundle.putSerializable("last_data", lastData);
				bundle.putString("extra_type", "type_instead_again");
				// This branch tests isBatchVerifier, as the new-application branch below does.
				if(AppContext.getInstance().getLoginUser().isBatchVerifierPort() && !AppContext.getInstance().getLoginUser().isBatchVerifier()){
					// The flag is set only for a logged-in user who has the port flag but is not a
					// batch verifier.
					bundle.putBoolean("isBatchVerifierport", true);
				}
			}else{
				bundle.putString("extra_type", "type_instead");
				// For a new application, the id and the port flag are only added when the intent
				// has "instead_id".
				if(getIntent().hasExtra("instead_id")) {
					bundle.putInt("instead_id", getIntent().getIntExtra("instead_id", 0));
					if(AppContext.getInstance().getLoginUser().isBatchVerifierPort() && !AppContext.getInstance().getLoginUser().isBatchVerifier()){
						bundle.putBoolean("isBatchVerifierport", true);
					}
				}
			}		
			fragment.setArguments(bundle);
			fragment.setResultCallback(this);
		}
		fragmentTransaction.add(R.id.ll_content, fragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void initData3() {
		super.initData3();
	}

	@Override
	public void onResult(int resultType, ExamineUserInfo applier) {
		// The intent is built up front but only started for result type 1; any other result leaves
		// this screen open and does nothing.
		Intent intent = new Intent(SubstituteWholesalerActivity.this, SubmitSubstituteApplicationSuccessActivity.class);
		// only a successful submission (type 1) moves on
		if (resultType != 0 && resultType == 1) {
			intent.putExtra("extra_applier", applier);
			startActivity(intent);
			Intent refreshUserIntent = new Intent();
			refreshUserIntent.setAction("action_refresh_user_statu");
			sendBroadcast(refreshUserIntent);
			Intent refreshListIntent = new Intent();
			refreshListIntent.setAction("action_refresh_statu");
			// Two separate broadcasts go out, one for user status and one for the status list,
			// before this screen finishes.
			sendBroadcast(refreshListIntent);
			finish();
		}
	}
}
