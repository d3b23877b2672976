/*
 * Wraps one balance impact XML element and holds its resource ID, impact category, GL id, and
 * fixed and scaled amounts, read from child nodes of the same names. setGlid and updateIVA change
 * both the Java fields and the matching child nodes of the wrapped element, so the written XML
 * follows the fields. clone builds a renamed copy on a copied element. isToUpdate tells callers
 * which impacts updateIVA is meant for.
 */
package bean;

import org.dom4j.Element;

import utilities.MyUtil;

public class BalanceImpact extends XmlElement{

	private String resourceID;
	private String impactCategory;
	private String glid;	
	private double fixedAmount;
	private double scaledAmount;
	
	/**
	 * A missing or non-numeric amount prints its stack trace and leaves that amount at 0.0.
	 */
	public BalanceImpact(final Element e){
		super(e);
		this.resourceID = e.valueOf("resource_id");
		this.impactCategory = e.valueOf("impact_category");
		this.glid = e.valueOf("glid");
		try{
			this.fixedAmount = Double.parseDouble(e.valueOf("fixed_amount"));
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		try{
			this.scaledAmount = Double.parseDouble(e.valueOf("scaled_amount"));
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Used by clone. It takes the values as given and neither reads them from the element nor
	 * writes them into it.
	 */
	public BalanceImpact(	final String resourceID, final String newIc, final String glid,
			final double fixedAmount, final double scaledAmount, final Element e) {
		super(e);
		this.resourceID = resourceID;
		this.impactCategory = newIc;
		this.glid = glid;
		this.fixedAmount = fixedAmount;
		this.scaledAmount = scaledAmount;
	}
	
	/**
	 * Assumes the element has a glid child. Its text is replaced so that it matches the new field
	 * value.
	 */
	public void setGlid(final String glid){
		this.glid = glid;
		this.xmlElement.selectSingleNode("glid").setText(glid);
	}

	public String getResourceID() {
		return resourceID;
	}

	public String getImpactCategory() {
		return impactCategory;
	}

	public String getGlid() {
		return glid;
	}

	public double getFixedAmount() {
		return fixedAmount;
	}

	public double getScaledAmount() {
		return scaledAmount;
	}
	
	@Override
	public String toString(){
		return this.resourceID + "-" + this.impactCategory + "-" + this.glid + "-" + this.fixedAmount + "-" + this.scaledAmount;
	}

	/**
	 * True only when the resource ID is one of the four listed in isNotCounter and at least one
	 * amount is nonzero, so an impact with both amounts at 0 is skipped.
	 */
	public boolean isToUpdate() {
		if(isNotCounter() && isNotFree()) return true;
		else return false;
	}
	
	private boolean isNotFree() {
		if(this.scaledAmount == 0 && this.fixedAmount == 0) return false;
		else return true;
	}

	private boolean isNotCounter() {
		if (this.resourceID.equals("978")) return true;
		if (this.resourceID.equals("10000163")) return true;
		if (this.resourceID.equals("10000226")) return true;
		if (this.resourceID.equals("10000117")) return true;
		else return false;
	}
	
	// Rescales the amounts from 20% to 21% IVA and reports rounding mismatches
	public void updateIVA() {
		final double oldScaledAmount = this.scaledAmount;
		final double oldFixedAmount = this.fixedAmount;
		// Each amount is recomputed from its old value; for example, 10 becomes 10*1.2/1.21, about
		// 9.917355, before MyUtil.Round is applied.
		this.scaledAmount = MyUtil.Round(this.scaledAmount*1.2/1.21,6);
		this.fixedAmount = MyUtil.Round(this.fixedAmount*1.2/1.21,6);
		
		// Compares old*1.2 with new*1.21 at 5 decimals and prints the impact and both values only
		// when they differ; the new amounts are kept either way.
		if(MyUtil.Round(oldScaledAmount*1.2,5) != MyUtil.Round(this.scaledAmount*1.21,5)){
			System.err.println(this);
			System.err.println("oldScaledAmount + IVA 20: " + MyUtil.Round(oldScaledAmount*1.2,6));
			System.err.println("new scaledAmount + IVA 21: " + MyUtil.Round(this.scaledAmount*1.21,6));
		}
		
		if(MyUtil.Round(oldFixedAmount*1.2,5) != MyUtil.Round(this.fixedAmount*1.21,5)){
			System.err.println(this);
			System.err.println("oldFixedAmount + IVA 20: " + MyUtil.Round(oldFixedAmount*1.2,6));
			System.err.println("new fixedAmount + IVA 21: " + MyUtil.Round(this.fixedAmount*1.21,6));
		}
		
		writeXmlElement();
	}

	private void writeXmlElement() {
		this.xmlElement.selectSingleNode("scaled_amount").setText(this.scaledAmount + "");
		this.xmlElement.selectSingleNode("fixed_amount").setText(this.fixedAmount + "");
	}

	public boolean contains(final String value) {
		return this.impactCategory.toLowerCase().contains(value.toLowerCase());
	}

	/**
	 * Returns a new impact whose category has oldName replaced by newName through
	 * MyUtil.myReplace, set on a copy of the element, so this impact and its element keep their
	 * category.
	 */
	public BalanceImpact clone(final String oldName, final String newName) {
		final String newIc = MyUtil.myReplace(this.impactCategory, oldName, newName);
		
		final Element newXmlElement = this.xmlElement.createCopy();
		newXmlElement.selectSingleNode("impact_category").setText(newIc);
		
		BalanceImpact biNew = new BalanceImpact(this.resourceID, newIc, this.glid, this.fixedAmount, this.scaledAmount, newXmlElement);
		return biNew;
	}

}
