/*
 * Loads the logged-in user's store categories into a ListView, each with a product count. Tapping
 * a row returns that category's sid under "classId" and closes the screen. initData3 sets up an
 * empty list and the adapter, and starts the request. The callback then replaces classList,
 * refreshes the list and shows or hides the no-data view.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.MyStoreCateModel;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChageProductClassActivity extends BaseAQActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ClassAdapter adapter;
    /**
     * The adapter reads this field directly. A successful load replaces it with the returned list.
     */
    private ArrayList<MyStoreCateModel> classList;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_chage_product_class);
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView=(ListView)findViewById(R.id.classes_lv);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        Map<String,Object> params=new HashMap<>();
        // Requires a logged-in user, or getTiket() throws NullPointerException; loadClasses checks
        // this first.
        params.put("tiket",AppContext.getInstance().getLoginUser().getTiket());
        params.put("type",1);
        params.put("weiId",AppContext.getInstance().getLoginUser().getUserId());
        params.put("isAll",2);
        String url=ApiUrls.GET_STORE_CATE_LIST;
        AQUtil.RequestModel model=new AQUtil.RequestModel(url,params);
        return model;
    }

    @Override
    protected void initData3() {
        super.initData3();
        // Starting with an empty list lets getCount return 0 before the request finishes.
        classList=new ArrayList<>();
        classList.clear();
        loadClasses();
        adapter=new ClassAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void loadClasses(){
        if(AppContext.getInstance().getLoginUser()!=null){
            AQUtil.RequestModel model=getRequestParams();
            AQUtil.requestList(aQuery, model, MyStoreCateModel.class, new AQUtil.ListCallback<MyStoreCateModel>() {
                @Override
                public void onSuccess(List<MyStoreCateModel> results, PagingInfo pagingInfo) {
                    if(results!=null){
                        // The cast requires the library to return an ArrayList, otherwise it
                        // throws ClassCastException. A null result keeps the current list.
                        classList= (ArrayList<MyStoreCateModel>) results;
                    }
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                }

                @Override
                public void onError(int error, String message) {
                    updateEmptyView();
                }
            });
        }
    }

    static class ClassViewHolder{
        TextView nameView;
        TextView countView;
    }

    private class ClassAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so onItemClick looks the category up by index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassViewHolder holder;
            if(convertView==null){
                // Inflating with a null root drops the row layout's own layout_ parameters, so the
                // list's defaults apply.
                convertView= LayoutInflater.from(ChageProductClassActivity.this).inflate(R.layout.item_classes,null);
                holder=new ClassViewHolder();
                holder.nameView=(TextView)convertView.findViewById(R.id.classes_name);
                holder.countView=(TextView)convertView.findViewById(R.id.classes_count);
                convertView.setTag(holder);
            }else {
                // A recycled row reuses the holder stored in its tag, so findViewById runs once
                // per row view.
                holder=(ClassViewHolder) convertView.getTag();
            }
            MyStoreCateModel model=classList.get(position);
            holder.nameView.setText(model.getSname());
            // Positive counts show in brackets, so 5 becomes "(5)". Zero or below makes the count
            // INVISIBLE, which keeps its space so names stay aligned.
            if(model.getCount()>0){
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText("("+model.getCount()+")");
            }else {
                holder.countView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    private void updateEmptyView(){
        // Called after a load finishes, whether it succeeded or failed.
        if(classList!=null&&classList.size()>0){
            aQuery.id(R.id.classes_no_data).gone();
        }else {
            // A failed load with no earlier data also shows the no-data view.
            aQuery.id(R.id.classes_no_data).visible();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent data=new Intent();
        // The caller receives the sid of the tapped category under the key "classId".
        data.putExtra("classId",classList.get(position).getSid());
        setResult(RESULT_OK,data);
        finish();
    }
}
