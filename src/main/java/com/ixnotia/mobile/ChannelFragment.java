package com.ixnotia.mobile;

/**
 * 渠道管理标签页：显示参数 "url" 给出的网页（配置 OKW_PLATFOR_CHANNEL），带 JS 接口和下拉刷新。
 */
public class ChannelFragment extends ExternalWebFragment {
}
