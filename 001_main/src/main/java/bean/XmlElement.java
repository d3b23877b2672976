/*
 * Base for wrappers that each hold one dom4j Element, which subclasses and callers can read and
 * replace.
 */
package bean;

import org.dom4j.Element;

public abstract class XmlElement {
	protected Element xmlElement;

	public Element getXmlElement() {
		return xmlElement;
	}

	public void setXmlElement(Element xmlElement) {
		this.xmlElement = xmlElement;
	}

	public XmlElement(Element xmlElement) {
		super();
		this.xmlElement = xmlElement;
	}
}
