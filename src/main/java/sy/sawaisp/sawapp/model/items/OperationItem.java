package sy.sawaisp.sawapp.model.items;

import androidx.fragment.app.Fragment;

/**
 * A main-list entry: its title, the fragment it opens and its icon resource.
 */
public class OperationItem {
    private String name;
    private Fragment handler;
    private int image;

    public OperationItem(String name, Fragment handler, int image) {
        this.name = name;
        this.handler = handler;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public Fragment getHandler() {
        return handler;
    }

    public int getImage() {
        return image;
    }
}
