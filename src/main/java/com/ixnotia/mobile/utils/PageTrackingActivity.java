/*
 * Forwards the page start, page end, resume and pause hooks of BaseActivity2 to TCAgent, naming
 * each page by the activity's local class name.
 */
package com.ixnotia.mobile.utils;

import com.ixnotia.mobile.BaseActivity2;
import com.tendcloud.tenddata.TCAgent;

public class PageTrackingActivity extends BaseActivity2 {

	@Override
	public void trackPageStart() {
		TCAgent.onPageStart(activity, activity.getLocalClassName());
	}

	@Override
	public void trackPageEnd() {
		TCAgent.onPageEnd(activity, activity.getLocalClassName());
	}

	@Override
	public void trackResume() {
		TCAgent.onResume(activity);
	}

	@Override
	public void trackPause() {
		TCAgent.onPause(activity);
	}

}
