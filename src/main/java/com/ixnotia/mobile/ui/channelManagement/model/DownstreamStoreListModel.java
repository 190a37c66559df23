package com.ixnotia.mobile.ui.channelManagement.model;

/**
 * 渠道管理里的下游落地店列表项：与落地店页面用的是同一个模型。
 */
public class DownstreamStoreListModel extends com.ixnotia.mobile.ui.landingShop.model.DownstreamStoreListModel {
}
