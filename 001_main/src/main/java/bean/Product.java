/*
 * Pairs a product name with the file name of its price list, both kept as plain mutable fields.
 */
package bean;

public class Product {
	
	private String productName;
	private String pricelistFileName;
	
	public Product(String prod, String pricelist) {
		this.productName = prod;
		this.pricelistFileName = pricelist;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getPricelistFileName() {
		return pricelistFileName;
	}
	public void setPricelistFileName(String pricelistFileName) {
		this.pricelistFileName = pricelistFileName;
	}	
}
