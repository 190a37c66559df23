/*
 * Wrap-content popup that lists title strings, with the list's width fixed to the measured width
 * of a text view filled with maxLength copies of one wide character. The constructor stores items,
 * maxLength and selectedTag, then inflates and sets the content view. initViews fills the
 * measuring text, registers a pre-draw listener that copies its width onto the list once, and
 * attaches itemAdapter. A row click dismisses the popup and passes the click, together with
 * selectedTag, to the registered TitleSelectListener.
 */
package com.ixnotia.mobile.widget.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题切换列表的Window
 **/
public class TitleSwitchWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The holder extends ItemListAdapter.Holder so that bindView can read its row position.
     */
    class TitleItemHolder extends ItemListAdapter.Holder {
        TextView titleText;
        View divider;
    }

    private View contentView;

    private List<String> items = new ArrayList<>();
    private int maxLength;
    private TextView maxLengthText;

    private ListView listView;

    /**
     * This is set after the first pre-draw that sizes the list, so later draws leave the width
     * alone.
     */
    private boolean widthLocked;

    /**
     * Returned unchanged to the listener with every selection.
     */
    private String selectedTag = "";

    /**
     * getItems reads the items field on each call, so the adapter sees the list that the
     * constructor assigns after this initializer runs.
     */
    private ItemListAdapter<String> itemAdapter = new ItemListAdapter<String>() {
        @Override
        protected List<String> getItems() {
            return items;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_toolbar_title_switch, null);
            return view;
        }

        @Override
        protected Holder createHolder(View view) {
            TitleItemHolder itemHolder = new TitleItemHolder();
            itemHolder.titleText = (TextView) view.findViewById(R.id.tv_item);
            itemHolder.divider = view.findViewById(R.id.divideView);
            return itemHolder;
        }

        @Override
        protected void bindView(View view, Holder holder_, String itemData) {
            TitleItemHolder itemHolder = (TitleItemHolder) holder_;
            // The first row hides its divider, so dividers appear only between rows.
            if (itemHolder.getPosition() == 0) {
                itemHolder.divider.setVisibility(View.GONE);
            } else {
                itemHolder.divider.setVisibility(View.VISIBLE);
            }
            itemHolder.titleText.setText(itemData);
        }
    };

    public TitleSwitchWindow(Context context, List<String> items, int maxLength, String selectedTag) {
        this.context = context;
        this.items = items;
        this.maxLength = maxLength;
        this.selectedTag = selectedTag;
        inflater = LayoutInflater.from(context);
        contentView = inflater
                .inflate(R.layout.dialog_toolbar_title_switch, null);
        setContentView(contentView);
        initViews(contentView);
        afterInit();

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
    }


    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        maxLengthText = (TextView) view.findViewById(R.id.tv_max_length);

        // placeholder text used to measure the width of the longest title
        String maxi_l = "";
        // Example: maxLength 4 gives a four-character string, so the list becomes as wide as four
        // such characters in this text view's font. With maxLength 0 the string is empty and the
        // pre-draw listener leaves the list width as laid out.
        for (int i = 0; i < maxLength; i++) {
            maxi_l += "啊";
        }

        maxLengthText.setText(maxi_l);

        maxLengthText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true lets drawing go ahead. The listener stays registered but does
                // nothing after the first resize.
                if (widthLocked || maxLength == 0) return true;

                int width = maxLengthText.getMeasuredWidth();
                // The cast needs the list's parent in the layout to be a LinearLayout; otherwise
                // it throws ClassCastException.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
                lp.width = width;
                listView.setLayoutParams(lp);

                widthLocked = true;

                return true;
            }
        });

        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(this);

    }

    private void afterInit() {

    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The popup is dismissed before the listener runs, so the listener sees it already closed.
        dismiss();

        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(parent, view, position, id, selectedTag);
        }
    }

    private TitleSelectListener itemSelectListener;

    public void setItemSelectListener(TitleSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Receives the standard item-click arguments plus the tag given to the constructor.
     */
    public interface TitleSelectListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id, String selectedTag);
    }

}
