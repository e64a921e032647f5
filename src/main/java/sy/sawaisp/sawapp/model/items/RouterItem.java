/*
 * A router-model entry with an id, a name and an int image id that the constructor stores through
 * the public setter.
 */
package sy.sawaisp.sawapp.model.items;

public class    RouterItem extends BaseObject {

    private int imageId;

    /**
     * The constructor stores the image id through setImageId instead of assigning the field
     * directly.
     */
    public RouterItem(int id,String name,int imgId) {
        super(id,name);
        this.setImageId(imgId);
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

}
