package sy.sawaisp.sawapp.model.items;

/**
 * One chat message: the user id it belongs to, its text (name), its date label and whether the
 * user sent it. getIsme gives "1" for the user's own messages and "0" otherwise, the form the
 * is_me column is read back with.
 */
public class ChatMessageItem {
    private int id;
    private String name;
    private boolean isMe;
    private String date;

    public ChatMessageItem() {
    }

    /**
     * A user id that is not a number (for example none saved yet) is kept as -1.
     */
    public ChatMessageItem(String userId, String name, boolean isMe, String date) {
        try {
            this.id = Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            this.id = -1;
        }
        this.name = name;
        this.isMe = isMe;
        this.date = date;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMe(boolean isMe) {
        this.isMe = isMe;
    }

    public String getIsme() {
        return isMe ? "1" : "0";
    }
}
