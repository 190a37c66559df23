package com.ixnotia.mobile.model;

/**
 * 本地库里按供应商分组保存的商品组（进货单、批发单），ScheduleDBModel 由它扩展
 */
public class GoodsDBModel {
}
