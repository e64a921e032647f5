/*
 * Shows the provider's news feed in a ListView. When a connection is available it shows a progress
 * dialog, fetches the feed, turns each entry into a FeedItem and saves the raw reply in
 * preferences. Without a connection it parses that saved reply instead. Both paths go through
 * parseJsonFeed, which hides the dialog, appends to the list the adapter was built on and
 * refreshes the adapter.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.adapters.FeedListAdapter;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.model.items.FeedItem;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class News extends Fragment {
    private static final String TAG = News.class.getSimpleName();
    View rootView;
    private ListView listView;
    private FeedListAdapter listAdapter;
    private List<FeedItem> feedItems;
    private JSONObject feedObj;
    private String URL_FEED;
    private JSONArray feedArray;

    public News() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated afresh on each call, so the item list and adapter are rebuilt each time the
        // screen is shown.
        rootView = inflater.inflate(R.layout.news, container, false);

        URL_FEED = "https://api.provider.example/mobile/getNews?id=0";
        Log.v("URL_FEED", URL_FEED);
        listView = rootView.findViewById(R.id.list);

        // The adapter holds this same list, so items appended later appear after
        // notifyDataSetChanged.
        feedItems = new ArrayList<FeedItem>();

        listAdapter = new FeedListAdapter(getActivity(), feedItems);
        listView.setAdapter(listAdapter);

        {
            try {
                if (Tools.test_internet_connection(getActivity())) {
                    Tools.createpdialog(this.getActivity());
                    Tools.showpDialog(this.getActivity());
                    DataLoader.getRequest(this.getActivity(), URL_FEED, new HashMap<String, String>(), new ConnectionDelegate() {
                        @Override
                        public void onConnectionError(ANError error) {
                            // The dialog is hidden whatever the fragment's state; the message
                            // needs an attached fragment for getString and the activity.
                            Tools.hidepDialog();
                            if (!isAdded()) return;
                            Tools.msg(News.this.getString(R.string.some_error), getActivity());
                        }

                        @Override
                        public void onConnectionSuccess(JSONObject result) {
                            if (result != null) {
                                // Parsing runs even if the fragment has left; only the cache
                                // write, which needs the activity, is skipped then. The cache
                                // keeps the whole reply as text for offline use.
                                parseJsonFeed(result);
                                if (!isAdded()) return;
                                PreferencesHelper.set_cached_news(getActivity().getApplicationContext(), String.valueOf(result));
                            }

                        }

                        @Override
                        public void onConnectionSuccess(String result) {

                        }

                        @Override
                        public void onConnectionError(int error, String request) {
                            Tools.hidepDialog();
                            if (!isAdded()) return;
                            Tools.msg(News.this.getString(R.string.some_error), getActivity());
                        }
                    });
                }
                if (!Tools.test_internet_connection(getActivity())) {
                    // Offline: show the last cached feed
                    String cachedNews = PreferencesHelper.get_cached_news(getActivity().getApplicationContext()).trim();
                    // An empty cache shows nothing and opens no dialog.
                    if (!cachedNews.equals("")) {
                        JSONObject cachedFeed;
                        try {
                            // The dialog shown here is hidden again by parseJsonFeed.
                            Tools.createpdialog(this.getActivity());
                            Tools.showpDialog(this.getActivity());
                            cachedFeed = new JSONObject(cachedNews);
                            parseJsonFeed(cachedFeed);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // Posted on each call, once the feed request or the cached parse has been started.
        EventBus.getDefault().post("العروض والإعلانات");
        return rootView;
    }

    /**
     * Needs a feed array whose entries each have id, name and status. Image and url may be JSON
     * null and are then stored as null, and timeStamp is optional. A JSONException on one entry
     * ends the loop: entries before it stay in the list, but the adapter is not notified in that
     * call.
     */
    private void parseJsonFeed(JSONObject response) {
        Tools.hidepDialog();

        try {
            feedArray = response.getJSONArray("feed");

            for (int i = 0; i < feedArray.length(); i++) {
                feedObj = (JSONObject) feedArray.get(i);

                FeedItem item = new FeedItem();
                item.setId(feedObj.getInt("id"));
                item.setName(feedObj.getString("name"));
                item.setImage(feedObj.isNull("image") ? null : feedObj.getString("image"));
                item.setStatus(feedObj.getString("status"));

                if (feedObj.has("timeStamp")) {
                    item.setTimeStamp(feedObj.getString("timeStamp"));
                }

                item.setUrl((feedObj.isNull("url") ? null : feedObj
                        .getString("url")));

                feedItems.add(item);
            }


            // For three entries lastindex is 2; an empty feed gives -1 and skips the read.
            int lastindex = feedArray.length() - 1;
            if (lastindex > -1) {
                readLastNews(lastindex);
            }
            listAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Only reads the last feed entry
    private void readLastNews(int lastindex) throws JSONException {
        JSONObject lastfeedobj = (JSONObject) feedArray.get(lastindex);
    }

}
