/*
 * A contract for items that belong to a city through an id.
 */
package sy.sawaisp.sawapp.model.items;

public interface PRParent {
    int cityId=0;
    int getCityId();
    void setCityId(int cityID);
}
