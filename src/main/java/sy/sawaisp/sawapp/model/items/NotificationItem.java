package sy.sawaisp.sawapp.model.items;

/**
 * One notification: its id, title (name) and details text.
 */
public class NotificationItem {
    private int id;
    private String name;
    private String details;

    public NotificationItem() {
    }

    public NotificationItem(int id, String name, String details) {
        this.id = id;
        this.name = name;
        this.details = details;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
