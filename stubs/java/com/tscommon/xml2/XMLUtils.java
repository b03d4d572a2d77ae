// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon.xml2;

import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Text;

/** Reading and writing of objects and of a few AWT values as XML elements. */
public class XMLUtils {

	/** A copy of the JDOM tree made of SmartElements. */
	public static SmartElement convertXMLTree(Element element) {
		SmartElement smartElement = new SmartElement(element.getName());
		for (Object attribute : element.getAttributes())
			smartElement.setAttribute(((Attribute) attribute).getName(), ((Attribute) attribute).getValue());
		for (Object content : element.getContent()) {
			if (content instanceof Element)
				smartElement.addContent(convertXMLTree((Element) content));
			else if (content instanceof Text)
				smartElement.addContent((Content) ((Text) content).clone());
		}
		return smartElement;
	}

	/**
	 * Reads the object with the importer that its class names in XMLExportable2; a missing reference
	 * is reported with the class being read.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T readObjectFrom(Class<T> clazz, SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
		Constructor<?> constructor = findImporterClass(clazz).getDeclaredConstructor();
		constructor.setAccessible(true);
		try {
			return ((XMLExportable2.XMLImporter2<T>) constructor.newInstance()).readObjectFrom(smartElement, referencesPackager);
		} catch (ReferenceNotFoundException e) {
			if (e.getClazz() == null)
				throw new ReferenceNotFoundException(e.getName(), clazz);
			throw e;
		}
	}

	private static Class<?> findImporterClass(Class<?> clazz) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass())
			for (Type type : c.getGenericInterfaces())
				if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == XMLExportable2.class) {
					Type importer = ((ParameterizedType) type).getActualTypeArguments()[1];
					return (Class<?>) (importer instanceof ParameterizedType ? ((ParameterizedType) importer).getRawType() : importer);
				}
		throw new IllegalArgumentException(clazz.getName() + " has no XMLExportable2 importer");
	}

	public static SmartElement getXMLForm(Point2D point, String name) {
		return new SmartElement(name).setAttribute2("x", point.getX()).setAttribute2("y", point.getY());
	}

	public static Point2D readPointFrom(SmartElement smartElement) {
		return new Point2D.Double(smartElement.getAttributeValue2(Double.class, "x"), smartElement.getAttributeValue2(Double.class, "y"));
	}

	public static SmartElement getXMLForm(RectangularShape shape, String name) {
		return new SmartElement(name).setAttribute2("x", shape.getX()).setAttribute2("y", shape.getY())
				.setAttribute2("width", shape.getWidth()).setAttribute2("height", shape.getHeight());
	}

	public static RectangularShape readRectangularShapeFrom(SmartElement smartElement) {
		return new Rectangle2D.Double(smartElement.getAttributeValue2(Double.class, "x"), smartElement.getAttributeValue2(Double.class, "y"),
				smartElement.getAttributeValue2(Double.class, "width"), smartElement.getAttributeValue2(Double.class, "height"));
	}

	public static SmartElement getXMLForm(Color color, String name) {
		return new SmartElement(name).setAttribute2("red", color.getRed()).setAttribute2("green", color.getGreen())
				.setAttribute2("blue", color.getBlue()).setAttribute2("alpha", color.getAlpha());
	}

	public static Color readColorFrom(SmartElement smartElement) {
		return new Color(smartElement.getAttributeValue2(Integer.class, "red"), smartElement.getAttributeValue2(Integer.class, "green"),
				smartElement.getAttributeValue2(Integer.class, "blue"), smartElement.getAttributeValue2(Integer.class, "alpha", 255));
	}
}
