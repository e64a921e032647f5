package sy.sawaisp.sawapp.model.items;

/**
 * An ADSL speed package as the server sends it: id, name, price and icon, all kept as text.
 */
public class PackageItem {
    private String id;
    private String name;
    private String _price;
    private String _icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String get_price() {
        return _price;
    }

    public void set_price(String _price) {
        this._price = _price;
    }

    public void set_icon(String _icon) {
        this._icon = _icon;
    }
}
