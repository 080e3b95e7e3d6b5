/*
 * Binds ChatMessage rows to item_message views, reusing recycled rows, and moves the list to its
 * newest row whenever the data changes.
 */
package chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.lorvodex.R;

/**
 * 消息列表：每行是发送者的名字和消息内容，有新消息时滚动到最新一条
 */
public class MessageListAdapter extends ArrayAdapter<ChatMessage> {
    private final ListView listView;

    public MessageListAdapter(Context context, ListView listView, ArrayList<ChatMessage> messages) {
        super(context, R.layout.item_message, messages);
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list offers no recycled row; otherwise the old row's two text
        // views are overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_message, parent, false);
        }
        ChatMessage message = getItem(position);
        ((TextView) convertView.findViewById(R.id.msg_name)).setText(message.getSenderName());
        ((TextView) convertView.findViewById(R.id.msg_content)).setText(message.getContent());
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every data change, including each add, ends by selecting the last row. For example, five
        // messages select index 4.
        listView.setSelection(getCount() - 1);
    }
}
