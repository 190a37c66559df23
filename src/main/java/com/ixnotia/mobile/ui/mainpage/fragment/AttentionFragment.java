package com.ixnotia.mobile.ui.mainpage.fragment;

import com.ixnotia.mobile.fragment.WebPageFragment;

/**
 * 关注
 *
 * The attention tab of ShowOutsideWorldActivity. attentionCount is the number of unread
 * attention items, shared with the host, which shows it as the tab badge and clears it when the
 * tab is opened.
 */
public class AttentionFragment extends WebPageFragment {

    public static int attentionCount = 0;
}
