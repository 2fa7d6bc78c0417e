/*
 * Backs a message list with the caller's own ArrayList. It inflates one row layout per recycled
 * view and caches the row's child views in a ViewHolder tag. Each bind maps the message type to a
 * label, shows the content and creation time, and toggles the unread marker.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.Mail;

import java.util.ArrayList;

/**
 * 我的消息列表: 类型、内容、时间, 未读的带红点
 */
public class MailAdapter extends BaseAdapter {
    private ArrayList<Mail> mData;
    private LayoutInflater inflater;

    public MailAdapter(Context context, ArrayList<Mail> data) {
        // The list is kept by reference, not copied, so changes made by the caller show after
        // notifyDataSetChanged.
        mData = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still assume a non-null list.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per inflated row and reused through the tag when the row
        // is recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mail_item, parent, false);
            holder = new ViewHolder();
            holder.txt_type = (TextView) convertView.findViewById(R.id.txt_mail_type);
            holder.txt_content = (TextView) convertView.findViewById(R.id.txt_mail_content);
            holder.txt_time = (TextView) convertView.findViewById(R.id.txt_mail_time);
            holder.unread = convertView.findViewById(R.id.img_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Mail mail = mData.get(position);
        // Type 1 is shown as a system message; any other value is shown as an order message.
        holder.txt_type.setText(mail.getMessage_type() == 1 ? "系统消息" : "订单消息");
        holder.txt_content.setText(mail.getContent());
        holder.txt_time.setText(mail.getCreate_time());
        // read_flg 0 means unread. INVISIBLE keeps the marker's space so that rows stay aligned.
        holder.unread.setVisibility(mail.getRead_flg() == 0 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    public final class ViewHolder {
        public TextView txt_type;
        public TextView txt_content;
        public TextView txt_time;
        public View unread;
    }
}
