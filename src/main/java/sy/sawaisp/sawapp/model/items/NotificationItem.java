/*
 * Adds a free-text details field to BaseObject, whose name also serves as the toString shown in
 * ArrayAdapter rows.
 */
package sy.sawaisp.sawapp.model.items;

/**
 * One notification: its id, title (name) and details text.
 */
public class NotificationItem extends BaseObject {
    private String details;

    /**
     * Leaves every field at its default, including null details, for the setters to fill.
     */
    public NotificationItem() {
    }

    public NotificationItem(int id, String name, String details) {
        super(id, name);
        this.details = details;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
