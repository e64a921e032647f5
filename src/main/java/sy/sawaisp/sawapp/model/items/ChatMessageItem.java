package sy.sawaisp.sawapp.model.items;

/**
 * One chat message: the user id it belongs to, its text (name), its date label and whether the
 * user sent it. getIsme gives "1" for the user's own messages and "0" otherwise, the form the
 * is_me column is read back with.
 */
public class ChatMessageItem extends BaseObject {
    private boolean isMe;
    private String date;

    public ChatMessageItem() {
    }

    /**
     * A user id that is not a number (for example none saved yet) is kept as -1.
     */
    public ChatMessageItem(String userId, String name, boolean isMe, String date) {
        super(-1, name);
        try {
            setId(Integer.parseInt(userId));
        } catch (NumberFormatException e) {
            // kept as -1
        }
        this.isMe = isMe;
        this.date = date;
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
