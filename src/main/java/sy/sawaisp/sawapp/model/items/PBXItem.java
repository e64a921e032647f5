/*
 * A PBX entry with an id and a name that records its owning city's id through the PRParent getter
 * and setter.
 */
package sy.sawaisp.sawapp.model.items;

public class PBXItem extends BaseObject implements PRParent {

    /**
     * This field has package-private access, so classes in this package can also change it
     * directly, bypassing setCityId.
     */
    int cityID;

    public PBXItem(){}
    public PBXItem(int id,String name,int cityID) {
        super(id,name);
        this.cityID=cityID;
    }
    public int getCityId() {
        return cityID;
    }
    public void setCityId(int cityID) {
        this.cityID=cityID;
    }

}
