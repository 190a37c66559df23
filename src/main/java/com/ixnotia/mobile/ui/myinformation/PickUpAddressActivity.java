/*
 * A step-by-step address picker. A background thread loads the children of parentCode from
 * AddressManager and hands them to the main-thread handler. The handler pushes each list onto
 * addressPages, and the adapter shows the page at index level. Tapping an item records it in
 * selectedAddresses, makes its code the next parent and loads the next level. When level passes
 * type, or a level has no children, the selections are returned as "data" with RESULT_OK. The
 * worker thread, the handler and the click handler all synchronize on lock, and Back pops one
 * level.
 */
package com.ixnotia.mobile.ui.myinformation;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.utils.AddressManager;

import java.util.ArrayList;

public class PickUpAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_TYPE = "extra_type";

    private ListView listView;
    /**
     * Index of the page in addressPages being shown. It also equals the number of selections made
     * once a tap completes.
     */
    private int level = 0;
    /**
     * Code whose children are loaded next. It starts at 2 and becomes the code of each tapped
     * item.
     */
    private long parentCode = 2;
    /**
     * A zero-length array used only as the monitor shared by the loader thread, the handler and
     * onItemClick.
     */
    private byte[] lock = new byte[0];

    private ArrayList<ArrayList<AllAddressModel>> addressPages;
    private ArrayList<AllAddressModel> selectedAddresses;

    /**
     * Deepest level that may still be picked before the selection is returned.
     */
    private int type;

    private AddressAdapter adapter;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_pick_up_new_address);
    }

    @Override
    protected void initViews() {
        // With the default of 2, taps at levels 0, 1 and 2 raise level to 3. Since 3 > 2, the next
        // load returns three selections.
        type = getIntent().getIntExtra(EXTRA_TYPE, 2);

        listView = (ListView) findViewById(R.id.lv_content);
        listView.setOnItemClickListener(this);
        loadAddresses();
        selectedAddresses = new ArrayList<>();
        adapter = new AddressAdapter();
    }

    @Override
    protected void initData3() {
        super.initData3();
        addressPages = new ArrayList<>();
    }

    public void loadAddresses() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Selection is complete. The handler only looks at what, which stays 0 here,
                    // so it takes the branch that returns the selection.
                    if (level > type) {
                        Message msg = Message.obtain();
                        msg.obj = 2;
                        handler.sendMessage(msg);
                        return;
                    }
                    Message msg = Message.obtain();
                    msg.what = 1;
                    ArrayList<AllAddressModel> addresses = AddressManager.getInstance().getAddressList(parentCode, PickUpAddressActivity.this);
                    // A level with no children removes the list view from its parent on the UI
                    // thread. It also sets what to 2 so the handler returns the addresses picked
                    // so far.
                    if (addresses == null || addresses.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ViewGroup) listView.getParent()).removeView(listView);
                            }
                        });
                        msg.what = 2;
                    }
                    msg.obj = addresses;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
                if (msg.what == 1) {
                    ArrayList<AllAddressModel> addresses = (ArrayList<AllAddressModel>) msg.obj;
                    // Each loaded list is appended, so the page for level n is at index n.
                    addressPages.add(addresses);
                    // The first page installs the adapter, and later pages only refresh it.
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", selectedAddresses);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        synchronized (lock) {
            // Both the recorded address and the next parent code come from the page at the current
            // level.
            selectedAddresses.add(addressPages.get(level).get(position));
            parentCode = addressPages.get(level).get(position).code;
            loadAddresses();
            // level is raised after the loader starts. The loader cannot read level until this
            // block releases lock, so it always sees the new value.
            level++;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is handled, so key repeats from a held key are ignored. Once
        // handled, the event is always consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // With nothing selected, the screen closes without setting a result.
            if (selectedAddresses.size() == 0) {
                finish();
            }else if (addressPages.size() > level) {
                addressPages.remove(addressPages.size()-1);
                selectedAddresses.remove(selectedAddresses.size()-1);
                level--;
                adapter.notifyDataSetChanged();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // While the next page loads, level equals the page count, so the list shows empty
            // instead of indexing past the end.
            if (addressPages.size() > level) {
                return addressPages.get(level).size();
            }else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return addressPages.get(level).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view is reused only if it carries a ViewHolder tag; otherwise a new row
            // is inflated.
            if (convertView == null || convertView.getTag()==null) {
                convertView = LayoutInflater.from(PickUpAddressActivity.this).inflate(R.layout.item_pick_up_address, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_address);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.nameView.setText(addressPages.get(level).get(position).name);

            return convertView;

        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Every data change scrolls back to the top, so each new or restored level starts at
            // its first item.
            listView.setSelectionAfterHeaderView();
        }
    }

    public class ViewHolder {
        public TextView nameView;
    }
}
