package bean;

/**
 * Base of the price list objects (deals and plans) between which transitions are created.
 * Two objects are the same object when they have the same name.
 *
 */
public abstract class CatalogueObject {

	private String name;
	private String serviceType;

	public CatalogueObject(final String name, final String serviceType) {
		this.name = name;
		this.serviceType = serviceType;
	}

	public String getName() {
		return name;
	}

	public String getServiceType() {
		return serviceType;
	}

	/**
	 * Throws NullPointerException when o is null or this object's service type is null; a null
	 * service type on o only gives false.
	 */
	public boolean sameServiceType(final CatalogueObject o) {
		return this.serviceType.equals(o.getServiceType());
	}

	/**
	 * Identity is the name alone, so objects of different subclasses with the same name are equal;
	 * hashCode must stay name-based to match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CatalogueObject)) return false;
		return this.name.equals(((CatalogueObject) obj).getName());
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
