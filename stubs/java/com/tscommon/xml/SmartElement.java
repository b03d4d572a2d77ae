// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon.xml;

import com.tscommon.xml2.XMLExportablePrototype2;

import java.util.List;

import org.jdom.Element;

/** A JDOM element with typed attribute access; its children are SmartElements too. */
public class SmartElement extends Element {

	public SmartElement(String name) {
		super(name);
	}

	/** Writes the value as text (enums by constant name); a null value leaves no attribute. */
	public SmartElement setAttribute2(String name, Object value) {
		if (value == null)
			removeAttribute(name);
		else
			setAttribute(name, value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
		return this;
	}

	public String getAttributeValue2(String name) {
		return getAttributeValue(name);
	}

	public String getAttributeValue2(String name, String defaultValue) {
		return getAttributeValue(name, defaultValue);
	}

	/** The attribute read as the type, null when it is missing. */
	public <T> T getAttributeValue2(Class<T> type, String name) {
		return getAttributeValue2(type, name, null);
	}

	/** The attribute read as the type (Boolean, Integer, Long, Double, String or an enum), the default when it is missing. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public <T> T getAttributeValue2(Class<T> type, String name, T defaultValue) {
		String text = getAttributeValue(name);
		if (text == null)
			return defaultValue;
		if (type == Boolean.class)
			return (T) Boolean.valueOf(text);
		if (type == Integer.class)
			return (T) Integer.valueOf(text);
		if (type == Long.class)
			return (T) Long.valueOf(text);
		if (type == Double.class)
			return (T) Double.valueOf(text);
		if (type.isEnum())
			return (T) Enum.valueOf((Class<Enum>) type, text);
		return type.cast(text);
	}

	public boolean attributeExists2(String name) {
		return getAttribute(name) != null;
	}

	public boolean childExists2(String name) {
		return getChild(name) != null;
	}

	public SmartElement getChild2(String name) {
		return (SmartElement) getChild(name);
	}

	public SmartElement[] getChildren2() {
		List<?> children = getChildren();
		return children.toArray(new SmartElement[children.size()]);
	}

	public SmartElement[] getChildren2(String name) {
		List<?> children = getChildren(name);
		return children.toArray(new SmartElement[children.size()]);
	}

	public SmartElement addContent2(SmartElement child) {
		addContent(child);
		return this;
	}

	/** Adds the element that the object writes of itself under the name; a null object adds nothing. */
	public SmartElement addContent2(XMLExportablePrototype2 exportable, String name) {
		if (exportable != null)
			addContent(exportable.getXMLForm(name));
		return this;
	}
}
