/*
 * Binds friend requests to swipeable rows, each with an agree card on the front and a delete
 * action in the right panel. Click handlers are set once per row view in createHolder, and
 * bindItem stores the current request as the tag on both buttons, so a recycled row acts on the
 * request it now shows. Agreeing and deleting each send a request with the user's ticket and
 * change the list only on success: agreeing marks the model as agreed, and deleting removes
 * matching requests and hands the list back to NewFriendsFragment. The list view must be a
 * SwipeListView, because bindItem and deletion both cast it.
 */
package com.ixnotia.mobile.ui.circle.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ixnotia.imkit.adapter.ListDataAdapter;
import com.ixnotia.imkit.widget.SwipeListView;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.circle.contacts.NewFriendsFragment;
import com.ixnotia.mobile.ui.circle.model.FriendRequestModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友请求的适配器
 */
public class FriendRequestAdapter extends ListDataAdapter<FriendRequestModel> {
    private LayoutInflater inflater;
    private AQuery query;
    private Context context;
    private NewFriendsFragment callback;
    /**
     * Backing list returned by getItems, which deletion edits in place and passes back to the
     * callback fragment.
     */
    private List<FriendRequestModel> requests;
    private ListView listView;

    public FriendRequestAdapter(Context context, NewFriendsFragment callback, AQuery query, LayoutInflater inflater, List<FriendRequestModel> requests, ListView listView) {
        this.context = context;
        this.callback = callback;
        this.inflater = inflater;
        this.query = query;
        this.requests = requests;
        this.listView = listView;
    }

    @Override
    protected List<FriendRequestModel> getItems() {
        return requests;
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        return inflater.inflate(R.layout.item_new_friend_listview, parent, false);
    }

    @Override
    protected ListViewHolder createHolder(View view) {
        // Creates the holder and wires the click listeners once per row view, so binding later
        // only updates content and tags.
        FriendRequestViewHolder viewHolder = createHolder();
        viewHolder.avatar = (ImageView) view.findViewById(R.id.iv_icon);
        viewHolder.shopName = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.message = (TextView) view.findViewById(R.id.tv_msg);
        viewHolder.time = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.state = (TextView) view.findViewById(R.id.tv_state);
        viewHolder.hintText = (TextView) view.findViewById(R.id.tv_txt);
        viewHolder.agreeCard = (CardView) view.findViewById(R.id.cv_agree);
        viewHolder.agreeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card's tag holds the bound request, and two parents up is expected to be the
                // row view whose tag agreeRequest reads as the holder.
                final FriendRequestModel request = (FriendRequestModel) view.getTag();
                agreeRequest((View) view.getParent().getParent(), request);
            }
        });
        viewHolder.deleteView = (TextView) view.findViewById(R.id.tv_delete);
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete view's tag is the request last bound in bindItem.
                final FriendRequestModel request = (FriendRequestModel) v.getTag();
                deleteRequest(request);

            }
        });
        viewHolder.leftItem = (ViewGroup) view.findViewById(R.id.item_left);
        viewHolder.rightItem = (ViewGroup) view.findViewById(R.id.item_right);
        return viewHolder;
    }

    @Override
    protected void bindItem(View view, ListViewHolder viewHolder, FriendRequestModel item) {
        super.bindItem(view, viewHolder, item);
        FriendRequestViewHolder holder = (FriendRequestViewHolder) viewHolder;
        query.id(holder.avatar).image(item.getShopPicture(), true, true, DensityUtils.dip2px(context, 120.0f),
                R.drawable.ic_avatar);
        holder.shopName.setText(item.getShopName());
        holder.message.setText(item.getRequestExtra());
        // State 0 shows only the agree card, and state 1 hides the card and shows the time, the
        // agreed label and the hint; any other value changes no visibility.
        if (item.getState() == 0) {
            holder.time.setVisibility(View.GONE);
            holder.state.setVisibility(View.GONE);
            holder.hintText.setVisibility(View.GONE);
            holder.agreeCard.setVisibility(View.VISIBLE);
        } else if (item.getState() == 1) {
            holder.agreeCard.setVisibility(View.GONE);
            holder.time.setVisibility(View.VISIBLE);
            holder.state.setVisibility(View.VISIBLE);
            holder.hintText.setVisibility(View.VISIBLE);
            holder.time.setText(DensityUtils.formatTime(context, item.getRequestTime()));
            holder.state.setText("已同意");
        }
        // The front part fills the row, and the right panel is sized to the SwipeListView's right
        // view width.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.leftItem.setLayoutParams(leftParams);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(((SwipeListView) listView).getRightViewWidth
                (), ViewGroup.LayoutParams.MATCH_PARENT);
        holder.rightItem.setLayoutParams(rightParams);
        // Tags are refreshed on every bind so that a recycled row's buttons refer to the request
        // it now shows.
        holder.agreeCard.setTag(item);
        holder.deleteView.setTag(item);
    }

    /**
     * Rebinds one row in place, using the holder stored as that row view's tag.
     */
    public void bindView(View view, FriendRequestModel item) {
        FriendRequestViewHolder viewHolder = (FriendRequestViewHolder) view.getTag();
        bindItem(view, viewHolder, item);
    }

    class FriendRequestViewHolder extends ListViewHolder {
        public ImageView avatar;
        public TextView shopName;
        public TextView message;
        public TextView time;
        public TextView state;
        public TextView hintText;
        public TextView deleteView;
        public CardView agreeCard;
        public ViewGroup leftItem;
        public ViewGroup rightItem;
    }

    /**
     * Holder factory, which createHolder(View) calls before looking up the row's views.
     */
    protected FriendRequestViewHolder createHolder() {
        return new FriendRequestViewHolder();
    }

    public void setRequests(List<FriendRequestModel> requests) {
        this.requests = requests;
    }

    /**
     * Asks the server to delete the requests from this weiNo, and the local list changes only
     * after success.
     */
    private void deleteRequest(final FriendRequestModel request) {
        final Map<String, Object> params = new HashMap<>();
        params.put("weiNo", request.getWeiNo());
        params.put("tiket", AppContext.getInstance().getTicket());
        AQUtil.RequestInfo info = new AQUtil.RequestInfo(ApiUrls.DELETE_FRIEND_REQUEST, params);
        AQUtil.requestResponse(query, info, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // Closes the open right panel, then collects every request whose weiNo compares
                // equal (==) to the deleted one, so that all entries from the same sender are
                // removed together.
                List<FriendRequestModel> list = new ArrayList<>();
                ((SwipeListView) listView).hideRightView();
                for (FriendRequestModel model : requests) {
                    if (model.getWeiNo() == request.getWeiNo()) {
                        list.add(model);
                    }
                }
                requests.removeAll(list);
                notifyDataSetChanged();
                // Hands the same list, now shortened, back to the fragment.
                callback.setRequests(requests);
                list.removeAll(list);
                Toast.makeText(context, "已清除", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int flag, String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends reply 1 with the request's code and sender weiNo, where view is the row that holds the
     * clicked card.
     */
    private void agreeRequest(final View view, final FriendRequestModel request) {
        final Map<String, Object> params = new HashMap<>();
        params.put("weiNo", request.getWeiNo());
        params.put("reply", 1);
        params.put("requestCode", request.getRequestCode());
        params.put("tiket", AppContext.getInstance().getTicket());
        AQUtil.RequestInfo info = new AQUtil.RequestInfo(ApiUrls.REPLY_FRIEND_REQUEST, params);
        AQUtil.requestResponse(query, info, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                Toast.makeText(context, "已同意", Toast.LENGTH_SHORT).show();
                // State is set on the shared model so later binds keep the agreed look. Only this
                // row is rebound while it still shows the request; otherwise the list is refreshed.
                request.setState(1);
                if (((FriendRequestViewHolder) view.getTag()).agreeCard.getTag() == request) {
                    bindView(view, request);
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int flag, String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
