/*
 * A catalogue plan that can hold a Deal.
 */
package bean;

public class Plan extends CatalogueObject{
	
	private Deal deal;

	public Plan(final String name, final String serviceType){
		super(name, serviceType);
	}
	
	/**
	 * Takes its service type from the deal, while the other constructor leaves the deal null.
	 */
	public Plan(final String name, final Deal d) {
		super(name, d.getServiceType());
		this.deal = d;
	}

	public Deal getDeal() {
		return deal;
	}

	public void setDeal(final Deal deal) {
		this.deal = deal;
	}

}
