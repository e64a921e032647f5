/*
 * Turns each ChatMessageItem into a chat_item row. getIsme decides the row's side and bubble
 * colour, and the message text and date are written in the Home.elham typeface. Views are
 * recycled, so each bind sets gravity and colour for both cases.
 */
package sy.sawaisp.sawapp.controller.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.model.items.ChatMessageItem;

/**
 * Chat rows: the user's own messages sit at the end in a bubble_me bubble, support's replies at
 * the start in a bubble_support one, each with its text and date.
 */
public class ChatAdapter extends ArrayAdapter<ChatMessageItem> {
    private final Context context;

    public ChatAdapter(Context context, List<ChatMessageItem> list) {
        super(context, R.layout.chat_item, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.chat_item, parent, false);
        }
        ChatMessageItem message = getItem(position);
        // Any value other than "1" is treated as a support reply.
        boolean mine = "1".equals(message.getIsme());

        LinearLayout row = view.findViewById(R.id.chat_row);
        // Both branches write gravity and colour, so a recycled row from the other side is fully
        // overwritten.
        row.setGravity(mine ? Gravity.END : Gravity.START);
        LinearLayout bubble = view.findViewById(R.id.bubble);
        bubble.setBackgroundColor(ContextCompat.getColor(context, mine ? R.color.bubble_me : R.color.bubble_support));

        TextView text = view.findViewById(R.id.chat_text);
        // The message text is stored in the inherited name field.
        text.setText(message.getName());
        text.setTypeface(Home.elham);
        TextView date = view.findViewById(R.id.chat_date);
        date.setText(message.getDate());
        date.setTypeface(Home.elham);

        return view;
    }
}
