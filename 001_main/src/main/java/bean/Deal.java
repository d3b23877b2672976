/*
 * A catalogue deal carrying only the name and service type passed to CatalogueObject.
 */
package bean;

public class Deal extends CatalogueObject{

	public Deal(String name, String serviceType) {
		super(name, serviceType);
	}

}
