/*
 * Describes a move between two catalogue objects of the same kind and service type, built either
 * from the objects themselves or from a pair of names. typeMapping turns each object's class into
 * a type path, and the object constructor rejects any pair whose service types or paths differ.
 * Name lookups fall back to the objects' names, and equality compares only names, so both kinds of
 * instance can be compared.
 */
package bean;

import java.util.HashMap;

public class Transition {

	/**
	 * Keyed by exact class name, so a subclass of Plan or Deal is not found and is rejected.
	 */
	private static final HashMap<String,String> typeMapping;
	static{
		typeMapping = new HashMap<String,String>();
		typeMapping.put(Plan.class.getName(), "/plan");
		typeMapping.put(Deal.class.getName(), "/deal");
	}
	
	private CatalogueObject from;
	private String fromType;
	private CatalogueObject to;
	private String toType;
	private String serviceType;
	private String feeFlag;
	private String type;
	private String fromName;
	private String toName;
	
	public Transition(CatalogueObject from, CatalogueObject to) throws TransitionException{
		if(!from.getServiceType().equals(to.getServiceType())) throw new TransitionException("From and to object have different service types");
		if(!typeMapping.containsKey(from.getClass().getName()))throw new TransitionException("Unable to create transition for " + from.getClass() + " type");		
		this.setFromType(typeMapping.get(from.getClass().getName()));
		
		if(!typeMapping.containsKey(to.getClass().getName()))throw new TransitionException("Unable to create transition for " + to.getClass() + " type");
		this.setToType(typeMapping.get(to.getClass().getName()));
		
		// A plan-to-deal transition fails here even when the service types are equal.
		if(!this.getToType().equals(this.getFromType())) throw new TransitionException("From and to object have different class types");

		this.setFrom(from);
		this.setTo(to);
		this.setServiceType(from.getServiceType());
		// Every transition built from objects gets this fixed fee flag and type.
		this.setFeeFlag("3");
		this.setType("104");
		this.fromName = null;
		this.toName = null;
	}
	
	/**
	 * Takes the first two entries as the from and to names, and leaves the objects, types and
	 * flags null.
	 */
	public Transition(String[] line) {
		this.fromName = line[0];
		this.toName = line[1];
	}

	/**
	 * Two transitions are equal when their from and to names match, whether those names were given
	 * directly or taken from the objects.
	 */
	@Override
	public boolean equals(Object obj){
		Transition line = (Transition)obj;
		if(line.getFromName().equals(this.getFromName()) && line.getToName().equals(this.getToName()))return true;
		else return false;
	}
	
	@Override
	public String toString(){
		return "From: " + from +", To = " + to;
	}

	public String getFromName() {
		if(fromName==null) return this.getFrom().getName();
		else return fromName;
	}

	public String getToName() {
		if(toName==null) return this.getTo().getName();
		else return toName;
	}

	public CatalogueObject getFrom() {
		return from;
	}

	public void setFrom(final CatalogueObject from) {
		this.from = from;
	}

	public CatalogueObject getTo() {
		return to;
	}

	public void setTo(final CatalogueObject to) {
		this.to = to;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(final String serviceType) {
		this.serviceType = serviceType;
	}

	public String getFeeFlag() {
		return feeFlag;
	}

	public void setFeeFlag(final String feeFlag) {
		this.feeFlag = feeFlag;
	}

	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public String getToType() {
		return toType;
	}

	public void setToType(final String toType) {
		this.toType = toType;
	}

	public String getFromType() {
		return fromType;
	}

	public void setFromType(final String fromType) {
		this.fromType = fromType;
	}
}
