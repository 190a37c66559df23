/*
 * Shows the registration success screen with the user id passed in the intent. A full-screen
 * overlay (show_all plus a prompt image) covers it at first, and the three text views ignore
 * clicks until the overlay is tapped, which hides the overlay and enables them. After that, the
 * share link closes the screen and the develop link opens a fixed growth page in WebExActivity.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;

public class RegisterSucceedActivity extends BaseActivity {
	public static final String USERID_EXTRA="userid";
	
	private TextView nameView;
	private TextView succeedTextView;
	private TextView goShareView;
	private TextView goDevelopView;
	
	private String userId;
	private View showAllView;
	
	private ImageView promptImageView;

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toolbar.setTitle(R.string.ixnotia_register_success);
		
		// The id is shown as it is; a missing extra leaves nameView empty.
		userId=getIntent().getStringExtra(USERID_EXTRA);
		
		nameView=(TextView)findViewById(R.id.tv_name);
		succeedTextView=(TextView)findViewById(R.id.register_succeed_text);
		goShareView=(TextView)findViewById(R.id.register_succeed_go_share);
		goDevelopView=(TextView)findViewById(R.id.go_wei_dian_develop);
		showAllView=(View) findViewById(R.id.show_all);
		promptImageView=(ImageView)findViewById(R.id.register_show_prompt);
		
		nameView.setText(userId);
		
		goShareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		goDevelopView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the page address to WebExActivity through the url extra.
				Intent intent=new Intent(RegisterSucceedActivity.this,WebExActivity.class);
				intent.putExtra("url", "http://1.m.shop.example/wap/apphtml/growth.html?app=1");
				startActivity(intent);
			}
		});
		
		// Locked so taps meant for the overlay cannot trigger the links beneath it.
		succeedTextView.setClickable(false);
    	goShareView.setClickable(false);
    	goDevelopView.setClickable(false);
    	
    	showAllView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// One tap removes both overlay views for good and unlocks all three links.
				showAllView.setVisibility(View.GONE);
    			promptImageView.setVisibility(View.GONE);
    			
            	succeedTextView.setClickable(true);
            	goShareView.setClickable(true);
            	goDevelopView.setClickable(true);
			}
		});
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
		View contentView = inflater.inflate(R.layout.activity_register_succeed,
				parent, false);
		return contentView;
	}
	
}
