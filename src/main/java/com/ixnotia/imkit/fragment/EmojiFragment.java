/*
 * Shows emoji as pages of seven-by-three image grids in a ViewPager with a circle indicator, and
 * reports taps to an OnEmojiClickListener. initFindView first loads emoji codes and drawables into
 * an ordered map, then builds every page up front. The finished page list goes to a pager adapter
 * that only attaches and detaches those views. Every full page holds twenty emoji and ends with a
 * delete cell; tapping the delete cell calls onDeleteClick, and tapping any other cell calls
 * onEmojiClick with its code and drawable.
 */
package com.ixnotia.imkit.fragment;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixnotia.imkit.R;
import com.ixnotia.imkit.util.ViewUtils;
import com.ixnotia.imkit.widget.CirclePageIndicator;
import com.ixnotia.mobile.BaseFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情界面
 */
public class EmojiFragment extends BaseFragment
{
    private final int columns = 7;
    private final int rows = 3;
    /**
     * Twenty emoji per page, leaving the twenty-first cell of the 7 by 3 grid for the delete
     * button.
     */
    private final int emojisPerPage = (columns * rows - 1);
    private ViewPager  pager;
    private LinkedHashMap<String, Integer> emojiMap;
    private List<View> pages;
    /**
     * May stay null, in which case taps are ignored.
     */
    private OnEmojiClickListener listener;
    private CirclePageIndicator indicator;
    private EmojiPagerAdapter pagerAdapter;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fragment_emoji_ui, container, false);
    }

    @Override
    protected void initFindView(View rootView)
    {
        super.initFindView(rootView);
        // Has to run before initPager, because buildPages reads emojiMap.
        loadEmojiMap();
        initPager(rootView);
    }

    public void setListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    private void loadEmojiMap() {
        emojiMap = new LinkedHashMap<String, Integer>();
        Resources res = getResources();
        TypedArray emojiArray = res.obtainTypedArray(R.array.rc_emoji_res);
        TypedArray emojiCode = res.obtainTypedArray(R.array.rc_emoji_code);
        // Pairs codes with drawables by index up to the shorter array, so extra entries in either
        // array are dropped; a missing resource id becomes -1.
        int length = emojiArray.length() > emojiCode.length() ? emojiCode.length() : emojiArray.length();
        for (int i = 0; i < length; i++) {
            // LinkedHashMap keeps the arrays' order for the page layout; a repeated code keeps its
            // first position but takes the later drawable.
            emojiMap.put(emojiCode.getString(i), emojiArray.getResourceId(i, -1));
        }
        // TypedArrays have to be recycled after use.
        emojiArray.recycle();
        emojiCode.recycle();
    }

    private void initPager(View rootView) {
        pager = (ViewPager) rootView.findViewById(R.id.vp_emoji);
        indicator=(CirclePageIndicator)rootView.findViewById(R.id.indicator);
        buildPages();
        pagerAdapter = new EmojiPagerAdapter();
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
    }

    private void buildPages() {
        if (pages == null) {
            pages = new ArrayList<>();
        }
        List<EmojiEntry> emojiList = new ArrayList<>();
        emojiList.clear();
        int count = 0;
        EmojiEntry emoji; // 短表情
        for (Map.Entry<String, Integer> entry : emojiMap.entrySet()) {
            // A delete entry is inserted before every twentieth emoji after the first group.
            // Example: 45 emoji give 20, delete, 20, delete, 5, which is 47 entries.
            if (count != 0 && count % emojisPerPage == 0) {
                // 添加短表情删除按钮
                emoji = new EmojiEntry("delete", R.drawable.emotion_del_normal);
                emojiList.add(emoji);
            }
            emoji = new EmojiEntry(entry.getKey(), entry.getValue());
            emojiList.add(emoji);
            count++;
        }
        // 计算显示多少页
        int pageCount = emojiList.size() / (columns * rows);
        if (emojiList.size() % (columns * rows) != 0) {
            pageCount++;
        }
        for (int i = 0; i < pageCount; i++) {
            // 新建一个GridView为一页
            GridView gridview = new GridView(getActivity());
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridview.setLayoutParams(params);
            gridview.setNumColumns(columns);
            // Page i covers entries 21*i up to 21*(i+1), clamped to the list size; with 47 entries
            // the last page spans 42 to 47, five emoji and no delete cell.
            int end = emojisPerPage * (i + 1) + i + 1;
            end = end > emojiList.size() ? emojiList.size() : end;
            gridview.setAdapter(new EmojiGridAdapter(emojiList.subList(emojisPerPage * i + i, end)));
            pages.add(gridview);
        }
    }

    private class EmojiPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page view serves as its own key object, so an identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Page views are built once in buildPages and reused here; destroyItem only detaches
            // them.
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView(pages.get(position));
        }
    }

    public interface OnEmojiClickListener
    {

        void onEmojiClick(String emojiText, int emojiResId);

        void onDeleteClick();
    }

    class EmojiEntry
    {
        public String key;
        public int    resId;

        public EmojiEntry(String key, int resId)
        {
            this.key = key;
            this.resId = resId;
        }
    }

    class EmojiGridAdapter extends BaseAdapter
    {
        private List<EmojiEntry> items;

        public EmojiGridAdapter(List<EmojiEntry> items)
        {
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return this.items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            if (convertView == null)
            {
                view = new ImageView(getActivity());
            } else
            {
                view = convertView;
            }

            // Cells are square and a seventh of the full screen width, not of the grid's measured
            // width.
            int width = getResources().getDisplayMetrics().widthPixels;//取得屏幕的宽度
            view.setLayoutParams(new AbsListView.LayoutParams(width / columns, width / columns));//动态更改ImageView的宽度和高度
            int padding=ViewUtils.dip2px(getActivity(),10);
            view.setPadding(padding,padding,padding,padding);
            ((ImageView) view).setImageResource(items.get(position).resId);
            // Rebound on every getView so a recycled cell reports its current position.
            bindClickListener(view, position);
            return view;
        }

        private void bindClickListener(View v, final int position)
        {
            v.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        // The delete cell is recognized by its key.
                        if (items.get(position).key.equals("delete"))
                        {
                            listener.onDeleteClick();
                        } else
                        {
                            EmojiEntry item = items.get(position);
                            listener.onEmojiClick(item.key, item.resId);
                        }
                    }
                }
            });
        }
    }
}
