package sy.sawaisp.sawapp.model.items;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A package the user can charge: id, name, price text, whether it is available and, when it is
 * not, the reason to show.
 */
public class PackageChargeItem {
    private int id;
    private String name;
    private String price;
    private boolean available;
    private String reason;

    /**
     * Reads the keys id, name, price, available and reason of each element; a missing reason is
     * read as an empty text.
     */
    public static List<PackageChargeItem> parseList(JSONArray array) throws JSONException {
        List<PackageChargeItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            PackageChargeItem item = new PackageChargeItem();
            item.id = o.getInt("id");
            item.name = o.getString("name");
            item.price = o.getString("price");
            item.available = o.getBoolean("available");
            item.reason = o.optString("reason");
            items.add(item);
        }
        return items;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public boolean getAvailable() {
        return available;
    }

    public String getReason() {
        return reason;
    }
}
