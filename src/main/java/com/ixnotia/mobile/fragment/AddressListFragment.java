/*
 * Shows a selectable list of provinces as AddressModel items. initData first fills the shared
 * addresses list from the preference cache. Only when that leaves the list empty does it start a
 * worker thread. The thread reads a GBK-encoded raw JSON resource, parses its "ProvinceList"
 * array, swaps the result into addresses on the UI thread and stores it in the cache. A tap
 * records the chosen item and notifies the registered listener, which then reads it through
 * getSelectedAddress.
 */
package com.ixnotia.mobile.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.model.AddressModel;
import com.ixnotia.mobile.model.IListSelectedListener;
import com.ixnotia.mobile.utils.JsonPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	
	/**
	 * Preference key for the parsed province list, so later loads can skip the raw resource.
	 */
	private static final String CACHE_KEY = "cache_address"; 

	private ListView listView;
	/**
	 * Backing list that the adapter reads directly; it is only changed on the UI thread, by the
	 * initial fill and by the posted update.
	 */
	private List<AddressModel> addresses = new ArrayList<AddressModel>();
	private LayoutInflater inflater;
	private IListSelectedListener listener;
	private AddressModel selected;

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		// Kept for the adapter's createView, which inflates rows after this method has returned.
		this.inflater = inflater;
		return inflater.inflate(R.layout.fragment_my_address, null, false);
	}

	@Override
	protected void initFindView(View root) {
		super.initFindView(root);
		listView = (ListView) root.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// A null result is skipped, so addresses stays empty and the resource load below runs
		// instead.
		List<AddressModel> cache_data = JsonPreferences.getList(
				getActivity(), CACHE_KEY, AddressModel.class); 
		if(cache_data!=null){
			addresses.addAll(cache_data);
		}
		if(addresses==null||addresses.size()==0){
			// Reading and parsing happen off the main thread; the shared list is only changed
			// through runOnUiThread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String json = readAddressJson();
					if (!TextUtils.isEmpty(json)) {
						JSONObject obj = JSON.parseObject(json);
						if(obj!=null){
							String jsonArray = obj.getString("ProvinceList");
							List<AddressModel> list = null;
							if (!TextUtils.isEmpty(jsonArray)) {
								list = JSON.parseArray(jsonArray, AddressModel.class);
							}
							// The fragment may have been detached while parsing; with no activity
							// there is nothing to post to or cache with, so the result is dropped.
							final Activity activity = getActivity();
							if (activity == null) {
								return;
							}
							if(list!=null&&list.size()!=0){
								final List<AddressModel> faddresses = list;
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										addresses.clear();
										addresses.addAll(faddresses);
										addressAdapter.notifyDataSetChanged();
									}
								});
							}
							// Runs whether or not the UI update was posted, so the cache gets
							// whatever list the parse produced.
							JsonPreferences.putObject(
									activity,
									CACHE_KEY, list);
						}
					}
				}
			}).start();
		}
		// The adapter is attached before the worker finishes, so it shows cached rows or nothing
		// until the posted update calls notifyDataSetChanged.
		listView.setAdapter(addressAdapter);
	}

	/**
	 * The field initializer runs before getContentView, but createView only uses inflater once
	 * rows are requested, after it has been set.
	 */
	private ItemListAdapter<AddressModel> addressAdapter = new ItemListAdapter<AddressModel>() {
		@Override
		protected java.util.List<AddressModel> getItems() {
			return addresses;
		};

		@Override
		protected View createView(int i, ViewGroup parent) {
			return inflater.inflate(R.layout.item_my_address, null, false);
		};

		@Override
		protected Holder createHolder(View view) {
			AddressViewHolder holder = new AddressViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.tv_add_name);
			return holder;
		};

		@Override
		protected void bindView(View view, Holder holder, AddressModel item) {
			AddressViewHolder aholder = (AddressViewHolder) holder;
			aholder.nameView.setText(item.getProvince());
		};
	};

	class AddressViewHolder extends ItemListAdapter.Holder {
		TextView nameView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes addresses directly because the adapter's getItems returns that same
		// list.
		selected = addresses.get(position);
		if (listener != null)
			listener.onListSelected(this);
	}

	public void setListener(IListSelectedListener listener) {
		this.listener = listener;
	}

	public AddressModel getSelectedAddress() {
		return selected;
	}

	/**
	 * Reads the raw address resource line by line as GBK and joins the lines without separators;
	 * on any exception the trace is printed and the text read so far is returned.
	 */
	private String readAddressJson() {
		String json = "";
		InputStream stream = null;
		try {
			stream = getResources().openRawResource(
					R.raw.address);
			BufferedReader br = new BufferedReader(new InputStreamReader(stream,
					"GBK"));
			String text = "";
			while((text = br.readLine()) != null) {
				json += text;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the underlying stream also ends the reader built on top of it.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}
}
