package sy.sawaisp.sawapp.model.items;

/**
 * A settings row: its display name and its value ("on" or "off").
 */
public class SettingItem {
    private String name;
    private String value;

    public SettingItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
