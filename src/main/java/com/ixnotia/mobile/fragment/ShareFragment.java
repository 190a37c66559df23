/*
 * Turns the shop JSON passed as "weishop" into the shop owner's user id, stored as an int under
 * SHARE_ONE_KEY, before the parent receives the arguments.
 */
package com.ixnotia.mobile.fragment;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.shareprefecture.fragment.SharePageListFragment;

/**
 * 旧首页（ui.MainActivity）的“分享”标签：参数 weishop（微店 JSON）的店主的分享页列表
 */
public class ShareFragment extends SharePageListFragment {
    @Override
    public void setArguments(Bundle args) {
        WeiShop weiShop = JSON.parseObject(args.getString("weishop"), WeiShop.class);
        // When the JSON parses to null, 0 is stored as the id; args itself must not be null.
        args.putInt(SHARE_ONE_KEY, weiShop == null ? 0 : weiShop.getUserId());
        super.setArguments(args);
    }
}
