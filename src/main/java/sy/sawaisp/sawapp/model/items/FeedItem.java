/*
 * A plain holder that adds an image address, status text, time label and link to BaseObject's id
 * and name. FeedListAdapter shows all four and starts an image download only when the image
 * address is non-empty.
 */
package sy.sawaisp.sawapp.model.items;

/**
 * A news entry; the image and url are null when the feed has none.
 */
public class FeedItem extends BaseObject {
    private String image;
    private String status;
    private String timeStamp;
    private String url;

    public FeedItem() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
