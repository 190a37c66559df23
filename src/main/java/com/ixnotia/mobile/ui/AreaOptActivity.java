/*
 * Lets the user pick, create, rename or delete server-side areas, in one of three modes read from
 * the launching intent. initViews hides the controls the mode does not use, and initData3 starts
 * the list request and attaches the adapter. The list callback swaps in a new areaList and redraws
 * it. Row clicks and row binding both write selectedPosition, which the OK, delete and change
 * actions read. Save and delete reset selectedPosition to -1 after they succeed. In select and
 * change modes the OK button returns the chosen area's id through setResult and closes the screen.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.SelectAreaModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaOptActivity extends BaseAQActivity implements View.OnClickListener {
    /**
     * This key is used twice: it carries the mode into the screen, and submitSelection uses it for
     * the chosen area id in the result.
     */
    public static final String EXTRA_AREA_MODE = "area_data_name";
    public static final String EXTRA_WEI_ID = "weiId";

    /**
     * initMode's switch has no default, so any other mode value leaves every control visible and
     * sets no title.
     */
    public static final int MODE_SELECT = 0x1001;
    public static final int MODE_MANAGE = 0x1002;
    public static final int MODE_CHANGE = 0x1003;

    private RecyclerView recyclerView;
    private AreaAdapter adapter;
    /**
     * The adapter reads this list directly, so onSuccess can assign a new list and call
     * notifyDataSetChanged without copying rows.
     */
    private List<SelectAreaModel> areaList=new ArrayList<>();
    private LayoutInflater layoutInflater;

    private int weiId;
    private LoadingDialog loadingDialog;

    /**
     * Index into areaList of the checked row, or -1 for none. It is reset to -1 after every save
     * or delete. Binding a row whose model has isSelected == 1 moves it to that row only while no
     * other row is checked.
     */
    private int selectedPosition=-1;

    /**
     * Returns the dialog built in initViews, so it is null if asked for before initViews runs.
     */
    @Override
    protected Object getProgressView() {
        return getLoadingDialog();
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_area_opt);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // initMode only uses aQuery views and the intent, so it can run before the inflater and
        // RecyclerView are set up.
        initMode();
        layoutInflater=LayoutInflater.from(this);
        recyclerView=(RecyclerView)findViewById(R.id.area_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadingDialog=new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        bindClickListeners();
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // Requires a logged-in user, or getTiket() throws NullPointerException; loadAreas checks
        // this before calling.
        Map<String,Object> params=new HashMap<>();
        params.put("tiket",AppContext.getInstance().getLoginUser().getTiket());
        params.put("weiId",weiId);
        AQUtil.RequestModel model=new AQUtil.RequestModel(ApiUrls.GET_ZONE_LIST,params);
        return model;
    }

    protected LoadingDialog getLoadingDialog(){
        return loadingDialog;
    }

    private void bindClickListeners(){
        aQuery.id(R.id.area_ok).clicked(this);
        aQuery.id(R.id.area_new).clicked(this);
        aQuery.id(R.id.area_delete).clicked(this);
        aQuery.id(R.id.area_change).clicked(this);
    }

    private void initMode(){
        boolean isSelect=false;
        // When the extra is missing, the screen opens in manage mode.
        switch (getIntent().getIntExtra(EXTRA_AREA_MODE,MODE_MANAGE)){
            case MODE_SELECT:
                isSelect=true;
                setTitle(getResources().getString(R.string.shop_select));
                // falls through: select mode hides the same controls as change mode
            case MODE_CHANGE:
                // isSelect tells a fall-through from select mode apart from a direct change-mode
                // entry, so select mode keeps its own title.
                if(isSelect==false){
                    setTitle(getResources().getString(R.string.shop_change));
                }
                aQuery.id(R.id.area_new_line).gone();
                aQuery.id(R.id.area_delete).gone();
                aQuery.id(R.id.area_delete_line).gone();
                aQuery.id(R.id.area_change).gone();
                break;
            case MODE_MANAGE:
                setTitle(getResources().getString(R.string.area_manage));
                aQuery.id(R.id.area_ok).gone();
                break;
        }

        // weiId falls back to a fixed id when the extra is absent, and getRequestParams sends it
        // with the list request.
        weiId=getIntent().getIntExtra(EXTRA_WEI_ID,10080007);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.area_ok:
                submitSelection();
                break;
            case R.id.area_new:
                showCreateDialog();
                break;
            case R.id.area_delete:
                showDeleteDialog();
                break;
            case R.id.area_change:
                showChangeDialog();
                break;
        }
    }

    @Override
    protected void initData3() {
        super.initData3();
        loadAreas();
        adapter=new AreaAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadAreas(){
        // With no login user, no request is made and the list stays as it is.
        if(AppContext.getInstance().getLoginUser()!=null){
            AQUtil.RequestModel model=getRequestParams();
            AQUtil.requestList(aQuery, model, SelectAreaModel.class, new AQUtil.ListCallback<SelectAreaModel>() {
                @Override
                public void onSuccess(List<SelectAreaModel> results, PagingInfo pagingInfo) {
                    if(results!=null){
                        // A null result keeps the previous list, but the view is still refreshed.
                        areaList=results;
                    }
                    // The new list may have more or fewer rows than the shown one.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int error, String message) {

                }
            });
        }
    }

    private void submitSelection(){
        // Only an index inside the current list is accepted: -1, or an index left over after the
        // list shrank, shows the select_none toast.
        if(areaList==null||selectedPosition>=areaList.size()||selectedPosition<=-1){
            ToastUtils.show(this,R.string.select_none);
        }else {
            Intent data=new Intent();
            // The result carries the area's getSelectId value, not its row index.
            data.putExtra(EXTRA_AREA_MODE,areaList.get(selectedPosition).getSelectId());
            setResult(RESULT_OK,data);
            finish();
        }
    }

    private void showCreateDialog(){
        final ConfirmDialog dialog=new ConfirmDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Area names are limited to 8 characters, and showChangeDialog applies the same limit.
        dialog.setMaxLength(8);
        dialog.show();
        dialog.setInputMode(true);
        dialog.setHeaderText(getResources().getString(R.string.create_new_area));
        dialog.setHeaderColor(Color.BLACK);
        dialog.setInputHint(getResources().getString(R.string.input_create_new_area));
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                String areaName=dialog.contentEdit.getText().toString().trim();
                // A null id makes saveArea create a new area; an empty trimmed name is rejected
                // there.
                saveArea(areaName,null);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showDeleteDialog(){
        // Nothing is checked yet, so the user is asked to pick a row first.
        if(selectedPosition==-1){
            ToastUtils.show(this,getResources().getString(R.string.select_none));
        }else {
            final ConfirmDialog dialog=new ConfirmDialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
            // The warning depends on the area's count. For example, count 0 shows delete_no_data
            // and count 3 shows delete_with_data.
            dialog.setBodyText(areaList.get(selectedPosition).getCount()<=0?getResources().getString(R.string.delete_no_data):getResources().getString(R.string.delete_with_data));
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // selectedPosition is read when the user confirms, not when the dialog opened.
                    deleteArea(selectedPosition);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void showChangeDialog(){
        // Renaming needs a checked row whose index is inside the current list.
        if(selectedPosition<0||selectedPosition>=areaList.size()){
            ToastUtils.show(this,R.string.must_select_one);
        }else {
            final ConfirmDialog dialog=new ConfirmDialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMaxLength(8);
            dialog.show();
            dialog.setInputMode(true);
            dialog.setHeaderText(getResources().getString(R.string.new_area));
            dialog.setHeaderColor(Color.BLACK);
            dialog.setInputHint(getResources().getString(R.string.input_new_area));
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    String areaName=dialog.contentEdit.getText().toString().trim();
                    // The id is turned into a string and sent as zoneId, which makes saveArea
                    // update this area instead of creating one.
                    saveArea(areaName,areaList.get(selectedPosition).getSelectId()+"");
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * This is an inner class, not a static one, so each row can read and write the activity's
     * selectedPosition, areaList and adapter.
     */
    class AreaViewHolder extends RecyclerView.ViewHolder{
        ImageView selectIcon;
        TextView nameText;
        View divider;

        public AreaViewHolder(View itemView) {
            super(itemView);
            selectIcon=(ImageView)itemView.findViewById(R.id.select_or_not);
            nameText=(TextView)itemView.findViewById(R.id.select_class);
            divider=itemView.findViewById(R.id.item_divider);
            selectIcon.setTag(false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row that is already checked does nothing.
                    if(selectedPosition!=getAdapterPosition()){
                        // The -1 check avoids areaList.get(-1). The old row's flag is cleared and
                        // the row rebound, so only one radio shows as checked.
                        if(selectedPosition!=-1&&areaList.get(selectedPosition).getIsSelected()==1){
                            areaList.get(selectedPosition).setIsSelected(0);
                            adapter.notifyItemChanged(selectedPosition);
                        }
                        // Example: row 2 is checked and row 4 is tapped. Row 2's flag goes to 0
                        // and it redraws, then selectedPosition becomes 4 and row 4's flag goes to
                        // 1.
                        selectedPosition=getAdapterPosition();
                        if((boolean)selectIcon.getTag()){
                            selectIcon.setImageResource(R.drawable.ic_radio_default);
                            areaList.get(selectedPosition).setIsSelected(0);
                        }else {
                            selectIcon.setImageResource(R.drawable.ic_radio_selected);
                            areaList.get(selectedPosition).setIsSelected(1);
                        }
                        // Rebinding the row makes onBindViewHolder draw its icon from the model
                        // flag that was just set.
                        adapter.notifyItemChanged(selectedPosition);
                    }
                }
            });
        }
    }

    private class AreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public int getItemCount() {
            return areaList.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ((AreaViewHolder)holder).nameText.setText(areaList.get(position).getSelectName());
            // Rows other than the checked one lose their server flag. Example: rows 0 and 3 both
            // come back with isSelected 1. Row 0 binds first and takes selectedPosition 0, then
            // row 3 is cleared and shows the default icon.
            if(areaList.get(position).getIsSelected()==1&&selectedPosition!=-1&&selectedPosition!=position){
                areaList.get(position).setIsSelected(0);
            }
            if(areaList.get(position).getIsSelected()==1){
                ((AreaViewHolder) holder).selectIcon.setImageResource(R.drawable.ic_radio_selected);
                // Binding sets selectedPosition only when no other row is checked, so the server's
                // isSelected flag decides the initial choice.
                selectedPosition=position;
            }else {
                ((AreaViewHolder) holder).selectIcon.setImageResource(R.drawable.ic_radio_default);
            }
            // The last row hides its divider. INVISIBLE keeps the row height the same as the other
            // rows.
            if(position==areaList.size()-1){
                ((AreaViewHolder) holder).divider.setVisibility(View.INVISIBLE);
            }else {
                ((AreaViewHolder) holder).divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against parent without attaching it lets the RecyclerView apply the row's
            // layout params.
            return new AreaViewHolder(layoutInflater.inflate(R.layout.item_area_manage,parent,false));
        }
    }

    /**
     * With a null areaId an empty zoneId is sent, which creates an area; a non-null id renames
     * that area. An empty name stops with a toast and sends nothing.
     */
    private void saveArea(String areaName,String areaId){
        if(areaName.equals("")){
            ToastUtils.show(AreaOptActivity.this,R.string.content_canot_null);
        }else if(AppContext.getInstance().getLoginUser()!=null){
            Map<String,Object> params=new HashMap<>();
            params.put("tiket",AppContext.getInstance().getLoginUser().getTiket());
            params.put("zoneName",areaName);
            params.put("status",1);
            if (areaId != null) {
                params.put("zoneId",areaId);
            }else {
                params.put("zoneId","");
            }
            String url=ApiUrls.SAVE_ZONE;
            // Only the dialog text changes here; both callbacks set it back to loading_tip.
            showLoadingMessage(R.string.opting);
            request(new AQUtil.RequestModel(url,params), null, new AQUtil.ObjectCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // After a save the whole list is fetched again instead of patched, and
                    // selectedPosition goes back to -1, so the server's isSelected flag picks the
                    // checked row again.
                    loadAreas();
                    showLoadingMessage(R.string.loading_tip);
                    selectedPosition=-1;
                }

                @Override
                public void onError(int error, String message) {
                    showLoadingMessage(R.string.loading_tip);
                }
            });
        }
    }

    /**
     * position is final so the success callback removes the same row that was confirmed.
     */
    private void deleteArea(final int position){
        if(AppContext.getInstance().getLoginUser()!=null){
            Map<String,Object> params=new HashMap<>();
            params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
            params.put("zoneId", areaList.get(position).getSelectId());
            String url=ApiUrls.DELETE_ZONE;
            showLoadingMessage(R.string.deleting);
            request(new AQUtil.RequestModel(url,params), null, new AQUtil.ObjectCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    areaList.remove(position);
                    adapter.notifyItemRemoved(position);
                    // Rebinding the new last row lets onBindViewHolder hide its divider.
                    adapter.notifyItemChanged(areaList.size()-1);
                    showLoadingMessage(R.string.loading_tip);
                    // Removing a row shifts the indexes after it, so the old selection index no
                    // longer points at the same area.
                    selectedPosition=-1;
                }

                @Override
                public void onError(int error, String message) {
                    showLoadingMessage(R.string.loading_tip);
                }
            });
        }
    }

    /**
     * Changes only the loading dialog's message; it does not show or hide the dialog.
     */
    private void showLoadingMessage(int resId){
        loadingDialog.setMessage(getResources().getString(resId));
    }
}
