/*
 * Binds FeedItem rows and fetches each row's image on a background thread of its own. The address
 * goes through DataLoader.resolve, and the decoded bitmap is posted back to the view. Because
 * ListView recycles rows, getView clears the image and tags it with the wanted address first. A
 * finished download paints only if the tag still matches. Images are not cached, so a row that
 * scrolls back into view downloads its image again.
 */
package sy.sawaisp.sawapp.controller.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.model.items.FeedItem;
import sy.sawaisp.sawapp.util.network.DataLoader;

/**
 * News rows of name, image, status, time and link. The list is kept by reference, so items the
 * caller adds later show after notifyDataSetChanged.
 */
public class FeedListAdapter extends BaseAdapter {
    private final Context context;
    private final List<FeedItem> feedItems;

    public FeedListAdapter(Context context, List<FeedItem> feedItems) {
        this.context = context;
        this.feedItems = feedItems;
    }

    @Override
    public int getCount() {
        return feedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return feedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id is not tied to an item once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.feed_item, parent, false);
        }
        FeedItem item = feedItems.get(position);

        TextView name = convertView.findViewById(R.id.feed_name);
        name.setText(item.getName());
        name.setTypeface(Home.elham);
        TextView status = convertView.findViewById(R.id.feed_status);
        status.setText(item.getStatus());
        status.setTypeface(Home.elham);
        TextView time = convertView.findViewById(R.id.feed_time);
        time.setText(item.getTimeStamp());
        TextView url = convertView.findViewById(R.id.feed_url);
        url.setText(item.getUrl());

        ImageView image = convertView.findViewById(R.id.feed_image);
        // Clears the previous row's picture, so a recycled view shows no stale image while the new
        // one loads, or when the item has no image at all.
        image.setImageDrawable(null);
        // The tag marks which URL the row waits for, so a recycled row ignores an older download.
        image.setTag(item.getImage());
        // A null or empty address starts no download. The tag is still set, to null or "", so any
        // pending download for this view no longer matches and is dropped.
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            loadImage(image, item.getImage());
        }
        return convertView;
    }

    private void loadImage(final ImageView image, final String address) {
        // Starts one new thread per bind and nothing cancels it. A fast scroll can start several
        // downloads for one view; the tag check drops all but the last.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(DataLoader.resolve(address)).openConnection();
                    InputStream in = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode, and that null is still
                    // posted, leaving the view empty.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    connection.disconnect();
                    // post runs the update on the UI thread, the only thread allowed to touch the
                    // view.
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            if (address.equals(image.getTag())) {
                                image.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as a bad URL or a network error, only leaves the image
                    // empty.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
