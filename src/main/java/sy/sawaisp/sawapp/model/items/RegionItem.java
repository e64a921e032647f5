package sy.sawaisp.sawapp.model.items;

/**
 * A region entry with an id and a name that stores its owning city's id privately and exposes it
 * only through the PRParent methods.
 */
public class RegionItem extends BaseObject implements PRParent {
    /**
     * Zero until a constructor or setCityId assigns it, because the no-argument constructor sets
     * nothing.
     */
    private int cityID;
    public RegionItem(){}
    public RegionItem(int id,String name,int cityID) {
        super(id,name);
        this.cityID=cityID;
    }
    @Override
    public  int getCityId(){
        return this.cityID;
    }
    @Override
    public  void setCityId(int cityID){
        this.cityID=cityID;
    }
}
