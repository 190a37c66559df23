/*
 * Shows the stored common phrases in a list and passes a tapped phrase to a listener, counting
 * each tap in the database. initFindView opens the database once per fragment instance and seeds
 * four default phrases when the table is empty. initData, which needs the DAO opened there, copies
 * all rows into words, and the adapter reads that list directly. Subclasses share words, adapter,
 * listView and commonWordDao, and must change words and call notifyDataSetChanged together.
 * onDestroy closes the database helper.
 */
package com.ixnotia.imkit.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.imkit.R;
import com.ixnotia.imkit.adapter.ListDataAdapter;
import com.ixnotia.imkit.dao.CommonWordDao;
import com.ixnotia.imkit.dao.DaoMaster;
import com.ixnotia.imkit.dao.DaoSession;
import com.ixnotia.imkit.model.CommonWord;
import com.ixnotia.mobile.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CommonWordFragment extends BaseFragment {
    protected static final String DATABASE_NAME = "okweiim-commonword";
    protected LayoutInflater inflater;
    
    protected ListView listView;
    /**
     * The adapter returns this same list object, so it is changed in place and never replaced.
     */
    protected List<CommonWord> words = new ArrayList<>();
    
    protected OnWordClickListener listener;
    
    protected DaoMaster.DevOpenHelper devOpenHelper;
    protected DaoMaster daoMaster;
    protected DaoSession daoSession;
    protected CommonWordDao commonWordDao;

    public interface OnWordClickListener {
        void onWordClick(String word);
    }
    
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;

        return inflater.inflate(R.layout.fragment_commonword, null);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // Taps do nothing until a listener is set, and the use count is only incremented
                // when one is present.
                if(listener != null) {
                    CommonWord word = words.get(position);
                    word.setUseCount(word.getUseCount() + 1);
                    if (commonWordDao != null) {
                        // The entity already carries its id, so this rewrites the existing row;
                        // for example, a count of 3 is stored as 4.
                        commonWordDao.insertOrReplace(word);
                    }

                    listener.onWordClick(word.getWord());
                }
            }
        });

        // The guard makes a rebuilt view reuse the open helper instead of opening it again;
        // onDestroy sets it back to null.
        if (devOpenHelper == null) {
            devOpenHelper = new DaoMaster.DevOpenHelper(getActivity(), DATABASE_NAME, null);
            daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
            daoSession = daoMaster.newSession();
            commonWordDao = daoSession.getCommonWordDao();
        }
        // Defaults are seeded only when the table is empty, so deleting every phrase brings them
        // back the next time the view is built.
        if (commonWordDao.loadAll().size() == 0) {
            insertDefaultWords();
        }
    }
    
    @Override
    protected void initData() {
        super.initData();

        List<CommonWord> list = commonWordDao.loadAll();
        // Clearing first keeps refresh from appending duplicates of rows already shown.
        words.clear();
        words.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void insertDefaultWords() {
        commonWordDao.insert(new CommonWord("您好，在么？", 0));
        commonWordDao.insert(new CommonWord("亲，欢迎光临，请问有什么可以帮您？", 0));
        commonWordDao.insert(new CommonWord("亲，请稍等？", 0));
        commonWordDao.insert(new CommonWord("亲，订单价格已经安排好，可以下单？", 0));
    }
    
    public void setOnWordClickListener(OnWordClickListener listener) {
        this.listener = listener;
    }
    
    public void refresh() {
        initData();
    }

    @Override
    public void onDestroy() {
        if (devOpenHelper != null) {
            devOpenHelper.close();
            devOpenHelper = null;
        }
        super.onDestroy();
    }

    /**
     * getItems returns words itself, so changes to that list appear after notifyDataSetChanged.
     */
    protected ListDataAdapter<CommonWord> adapter = new ListDataAdapter<CommonWord>() {

        @Override
        protected List<CommonWord> getItems() {
            return words;
        }

        @Override
        protected View createView(int type, ViewGroup parent) {
            // Uses the inflater saved in getContentView, so rows can only be created after the
            // content view has been built.
            return inflater.inflate(R.layout.item_edit_common_word, parent, false);
        }

        @Override
        protected ListViewHolder createHolder(View convertView) {
            CommonWordViewHolder holder = new CommonWordViewHolder();
            holder.wordView = (TextView) convertView.findViewById(R.id.tv_edit_common);

            return holder;
        }

        @Override
        protected void bindItem(View view, ListViewHolder holder, CommonWord item) {
            CommonWordViewHolder whHolder = (CommonWordViewHolder) holder;
            whHolder.wordView.setText(item.getWord());
            super.bindItem(view, holder, item);
        }

    };

    private class CommonWordViewHolder extends ListDataAdapter.ListViewHolder {
        private TextView wordView;
    }
}
