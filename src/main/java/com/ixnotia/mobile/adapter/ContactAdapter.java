package com.ixnotia.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.Contact;
import com.ixnotia.mobile.utils.ImManager;

import java.util.List;

/**
 * 按首字母分组的联系人列表（联系人已按 nameSort 排好序）：每组第一个联系人上方显示字母。
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    private final Context context;
    private final AQuery aQuery;
    private final Bitmap defaultLogo;
    private List<Contact> contacts;

    public ContactAdapter(Context context, AQuery aQuery, Bitmap defaultLogo, List<Contact> contacts) {
        this.context = context;
        this.aQuery = aQuery;
        this.defaultLogo = defaultLogo;
        this.contacts = contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Contact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();
            holder.letterText = new TextView(context);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            holder.letterText.setPadding(padding * 2, padding / 2, padding, padding / 2);
            holder.letterText.setBackgroundColor(0xffeeeeee);
            layout.addView(holder.letterText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            View item = LayoutInflater.from(context).inflate(R.layout.item_search_contact, layout, false);
            layout.addView(item);
            holder.photo = (ImageView) item.findViewById(R.id.iv_contact_photo);
            holder.nameText = (TextView) item.findViewById(R.id.tv_contact_name);
            holder.newMsgText = (TextView) item.findViewById(R.id.tv_new_msg_title);
            holder.unreadCountText = (TextView) item.findViewById(R.id.tv_unread_count);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Contact contact = getItem(position);
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.letterText.setVisibility(View.VISIBLE);
            holder.letterText.setText(contact.getNameSort());
        } else {
            holder.letterText.setVisibility(View.GONE);
        }
        aQuery.id(holder.photo).image(contact.getLogo(), true, true, 0, R.drawable.ic_shop, defaultLogo,
                AQuery.FADE_IN);
        holder.nameText.setText(contact.getNamePrefixs());
        holder.newMsgText.setText(ImManager.getInstance().getUserIdentity(contact.getNewMassage()));
        if (contact.getNewMsgCount() > 0) {
            holder.unreadCountText.setVisibility(View.VISIBLE);
            holder.unreadCountText.setText(contact.getNewMsgCount() + "");
        } else {
            holder.unreadCountText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /** 分组为首字母的字符值 */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        String sort = getItem(position).getNameSort();
        return sort == null || sort.length() == 0 ? '#' : Character.toUpperCase(sort.charAt(0));
    }

    /** 首字母为 section 的第一个联系人的位置，没有时为 -1 */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    static class ViewHolder {
        TextView letterText;
        ImageView photo;
        TextView nameText;
        TextView newMsgText;
        TextView unreadCountText;
    }
}
