/*
 * Bottom sheet that shows each SocialShare.ShareChannel in a grid and reports the tapped position
 * to a listener. The constructor inflates the layout and wires three ways to close the sheet: a
 * grid tap, the cancel text and a touch outside the sheet. It also adds a full-screen dimming view
 * to the activity's root view. dismiss removes that view, and showAtLocation adds it back when it
 * has no parent, so the dimming shows only while the sheet is open across repeated shows. Grid
 * positions map one-to-one onto the order of ShareChannel.values().
 */
package com.ixnotia.mobile.socialshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnotia.mobile.R;

public class SharePopupWindow extends PopupWindow {
	private Activity activity;
	private LayoutInflater inflater;
	private View contentView;
	private GridView gridView;
	private TextView cancelView;
	private View dimView;

	public SharePopupWindow(Activity activity, final OnShareItemListener listener) {
		super();
		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = inflater.inflate(R.layout.dialog_myshare_320, null);
		gridView = (GridView) contentView.findViewById(R.id.gridview);
		cancelView = (TextView) contentView.findViewById(R.id.tv_dismiss);
		gridView.setAdapter(new ShareGridAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With a null listener a tap still closes the popup.
				if(listener!=null){
					listener.onItemSelected(position);
				}
				dismiss();
			}
		});
		setAnimationStyle(R.style.share_PopupAnimation);
		setFocusable(true);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		this.setContentView(contentView);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 触摸位置在选择框外面时关闭弹出框

		this.contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Touches above the top edge of pop_layout count as outside the sheet, and only an
				// ACTION_UP there dismisses.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view, including touches
				// inside the sheet.
				return true;
			}
		});

		// The overlay is black at alpha 0xb0, which is 176/255, about 69% opaque. It is attached
		// here at construction, attached again in showAtLocation when absent, and removed in dismiss.
		dimView = new View(activity);
		dimView.setBackgroundColor(Color.parseColor("#b0000000"));
		((ViewGroup) activity.getWindow().getDecorView().getRootView())
				.addView(dimView);
	}

	@Override
	public void dismiss() {
		// This runs on every close path (item tap, cancel, outside touch), so the dimming view
		// leaves together with the window.
		super.dismiss();
		((ViewGroup) activity.getWindow().getDecorView().getRootView())
				.removeView(dimView);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// A popup shown again after dismiss has lost its dimming view; the parent check prevents
		// adding it twice, since adding a view that already has a parent throws.
		if (dimView.getParent() == null) {
			((ViewGroup) activity.getWindow().getDecorView().getRootView())
					.addView(dimView);
		}
		super.showAtLocation(parent, gravity, x, y);
	}

	private class ShareGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// There is one cell per channel, so COPY and CLOSE also appear as grid items.
			return SocialShare.ShareChannel.values().length;
		}

		@Override
		public Object getItem(int position) {
			return SocialShare.ShareChannel.values()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are rebound below with the icon and label of the new position.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.layout_share_grid_item, null);
			}
			convertView.findViewById(R.id.iv_image).setBackgroundResource(
					SocialShare.ShareChannel.values()[position].getIconRes());
			((TextView) convertView.findViewById(R.id.tv_text))
					.setText(SocialShare.ShareChannel.values()[position]
							.getLabel());
			return convertView;
		}
	}
	
	/**
	 * The position passed here indexes ShareChannel.values().
	 */
	public interface OnShareItemListener {
		void onItemSelected(int position);
	}
}
