/*
 * Wraps a value range XML element and holds its value, rate plan name and impact category; clone
 * makes a renamed copy on a copied element.
 */
package bean;

import org.dom4j.Element;

import utilities.MyUtil;

public class ValueRange extends XmlElement{
	
	private String value;
	private String ratePlanName;
	private String impactCategory;
	
	public String getValue() {
		return value;
	}
	public void setValue(final String value) {
		this.value = value;
	}
	public String getRatePlanName() {
		return ratePlanName;
	}
	public void setRatePlanName(final String ratePlanName) {
		this.ratePlanName = ratePlanName;
	}
	public String getImpactCategory() {
		return impactCategory;
	}
	public void setImpactCategory(final String impactCategory) {
		this.impactCategory = impactCategory;
	}

	/**
	 * While the value child reads "*", moves down into that child and reads the three fields
	 * there, but the wrapped element stays the outer one.
	 */
	public ValueRange(final Element e) {
		super(e);
		// descend through wildcard ("*") levels to the concrete value node
		Element newE = e;
		while(newE.valueOf("value").equals("*")){
			newE = (Element) newE.selectSingleNode("value");
		}
		this.value = newE.valueOf("value");
		this.ratePlanName = newE.valueOf("rate_plan_name");
		this.impactCategory = newE.valueOf("impact_category");
	}
	
	public ValueRange(final String value, final String ratePlanName, final String ic, final Element e){
		super(e);
		this.value = value;
		this.ratePlanName = ratePlanName;
		this.impactCategory = ic;
	}
	
	/**
	 * Case-insensitive substring test on the impact category.
	 */
	public boolean contains(String value) {
		return this.impactCategory.toLowerCase().contains(value.toLowerCase());
	}
	
	/**
	 * Replaces oldName with newName in both the value and the impact category, writes them into a
	 * copy of the element and returns a new range, so this range and its element keep their text.
	 */
	public ValueRange clone(final String oldName, final String newName) {
		final String newIc = MyUtil.myReplace(this.impactCategory, oldName, newName);
		final String newValue = MyUtil.myReplace(this.value, oldName, newName);
		
		final Element newXmlElement = this.xmlElement.createCopy();
		newXmlElement.selectSingleNode("value").setText(newValue);
		newXmlElement.selectSingleNode("impact_category").setText(newIc);
		
		ValueRange vrNew = new ValueRange(newValue, this.ratePlanName, newIc, newXmlElement);
		return vrNew;
	}

}
