/*
 * A city entry with an id and a name, plus a fixed flag saying whether the entry is a hint.
 */
package sy.sawaisp.sawapp.model.items;

public class CityItem extends BaseObject {
    private final boolean isHint;
    /**
     * The no-argument form leaves the entry as a plain city, with the hint flag false.
     */
    public CityItem(){isHint=false;}
    public CityItem(int id,String name,final Boolean hint) {
        super(id, name);
        // The Boolean is unboxed here, so passing null throws a NullPointerException.
        this.isHint=hint;
    }
    public boolean isHint() {
        return isHint;
    }
}
