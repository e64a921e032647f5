/*
 * A plain holder for one sales point: its phone number, name and address, and two double
 * coordinates. It has no constructor arguments and no checks, so every field is filled through its
 * setter.
 */
package sy.sawaisp.sawapp.model.items;

public class SalesPointItem {
    private String _phoneNumber;
    private String _name;
    private String _address;
    /**
     * The coordinates default to 0.0 and the strings to null until their setters run, so a
     * half-filled point reads as position 0, 0.
     */
    private double _x;
    private double _y;

    public String get_phoneNumber() {
        return _phoneNumber;
    }

    public void set_phoneNumber(String _phoneNumber) {
        this._phoneNumber = _phoneNumber;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_address() {
        return _address;
    }

    public void set_address(String _address) {
        this._address = _address;
    }

    public double get_x() {
        return _x;
    }

    public void set_x(double _x) {
        this._x = _x;
    }

    public double get_y() {
        return _y;
    }

    public void set_y(double _y) {
        this._y = _y;
    }
}
