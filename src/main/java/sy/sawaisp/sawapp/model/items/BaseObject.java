package sy.sawaisp.sawapp.model.items;

/**
 * An id and a name shared by the spinner and list items; toString gives the name, which is what
 * ArrayAdapter rows show.
 */
public class BaseObject {
    private int id;
    private String name;

    public BaseObject() {
    }

    public BaseObject(int id, String name) {
        this.id = id;
        this.name = name;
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

    @Override
    public String toString() {
        return name;
    }
}
