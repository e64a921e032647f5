/*
 * An ADSL entry that is just an id and a name held by BaseObject.
 */
package sy.sawaisp.sawapp.model.items;

public class ADSLItem extends BaseObject {
	public ADSLItem(int id,String name) {
		super(id,name);
	}
}
