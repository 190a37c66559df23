/*
 * A full-width dropdown whose rows load asynchronously from the cloud class-list endpoint while
 * the window is being built. The constructor sets up the ListView and adapter, then posts the
 * ticket, class id and type with AQuery. On a status-1 response it asks getList for the rows,
 * copying them into items and their names into the adapter in the same order, so a clicked
 * position maps back to its item. Subclasses pick which list of the response is shown by
 * overriding getList. Until the reply arrives the list is empty.
 */
package com.ixnotia.mobile.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ShoppingIndex;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 某一分类下的子分类下拉列表（云商城分类接口）；选中后回调所选分类。
 */
public class CategoryPopupWindow extends PopupWindow {

    public interface OnSelectListener {
        void onSelect(ShoppingIndex.BrandOrClass item);
    }

    /**
     * Parallel to the adapter rows: index i here is row i on screen.
     */
    private final List<ShoppingIndex.BrandOrClass> items = new ArrayList<ShoppingIndex.BrandOrClass>();
    private final ArrayAdapter<String> adapter;
    /**
     * May be set after construction; it is read at click time.
     */
    private OnSelectListener onSelectListener;

    public CategoryPopupWindow(Activity activity, int height, String categoryId, int type) {
        super(activity);
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(0xFFFFFFFF);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The window closes before the callback; the size check skips positions with no
                // matching item.
                if (onSelectListener != null && position < items.size()) {
                    onSelectListener.onSelect(items.get(position));
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set together with focus and outside touch, so a touch outside
        // the window dismisses it.
        setBackgroundDrawable(new ColorDrawable(0));

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("classid", categoryId);
        params.put("type", type);
        // The request starts inside the constructor, so getList on a subclass is only called from
        // the callback, after construction has finished.
        new AQuery(activity).ajax(ApiUrls.CLOUD_CLASS_LIST, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse(url, object, status);
                // A failed request or a status other than 1 leaves the rows as they were, empty on
                // first load.
                if (response != null && response.getStatus() == 1) {
                    ShoppingIndex index = response.getResult(ShoppingIndex.class);
                    List<ShoppingIndex.BrandOrClass> list = index == null ? null : getList(index);
                    if (list != null) {
                        // items is refilled before the adapter so both hold the same order.
                        items.clear();
                        items.addAll(list);
                        adapter.clear();
                        for (ShoppingIndex.BrandOrClass item : items) {
                            adapter.add(item.getName());
                        }
                    }
                }
            }
        });
    }

    /**
     * 列表显示的条目：分类
     */
    protected List<ShoppingIndex.BrandOrClass> getList(ShoppingIndex index) {
        // Default rows come from the class list; BrandPopupWindow overrides this.
        return index.getClassList();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }
}
