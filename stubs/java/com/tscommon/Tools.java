// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/** Small helpers on numbers, arrays, colours and texts. */
public class Tools {

	private static final Random RANDOM = new Random();

	public static boolean areApproximatelyEqual(double a, double b, double tolerance) {
		return Math.abs(a - b) <= tolerance;
	}

	public static double restrict(double value, double minimum, double maximum) {
		return Math.max(minimum, Math.min(maximum, value));
	}

	public static double max(double[] values) {
		double max = Double.NEGATIVE_INFINITY;
		for (double value : values)
			max = Math.max(max, value);
		return max;
	}

	/** The value rounded as the formatter shows it. */
	public static double formatValue(double value, GUIFactory.SmartNumberFormatter formatter) {
		try {
			return ((Number) formatter.stringToValue(formatter.valueToString(value))).doubleValue();
		} catch (java.text.ParseException e) {
			return value;
		}
	}

	public static double formatValue(Double value, GUIFactory.SmartNumberFormatter formatter) {
		return formatValue(value.doubleValue(), formatter);
	}

	public static int indexOf(Object[] array, Object element) {
		for (int i = 0; i < array.length; i++)
			if (array[i] == null ? element == null : array[i].equals(element))
				return i;
		return -1;
	}

	public static boolean contains(Object[] array, Object element) {
		return indexOf(array, element) >= 0;
	}

	/** The elements that the selector keeps, in an array of the same type. */
	public static <T> T[] arrayAmong(T[] array, Selector<? super T> selector) {
		List<T> kept = new ArrayList<>();
		for (T element : array)
			if (selector.shouldSelect(element))
				kept.add(element);
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), kept.size());
		return kept.toArray(result);
	}

	/** The elements that are instances of the class, in an array of that class. */
	public static <T> T[] filterSubtype(Collection<?> elements, Class<T> clazz) {
		List<T> kept = new ArrayList<>();
		for (Object element : elements)
			if (clazz.isInstance(element))
				kept.add(clazz.cast(element));
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(clazz, kept.size());
		return kept.toArray(result);
	}

	public static <T> T[] filterSubtype(Object[] elements, Class<T> clazz) {
		return filterSubtype(java.util.Arrays.asList(elements), clazz);
	}

	/** The constant of the enum whose code is the given one, or the default value. */
	public static Object findEnumValueWithCode(Class<? extends CodeableEnum> enumClass, int code, Object defaultValue) {
		for (CodeableEnum value : enumClass.getEnumConstants())
			if (value.getCode() == code)
				return value;
		return defaultValue;
	}

	/** The point at the weighted mean of the two points. */
	public static Point2D getBarycenter(Point2D point1, double weight1, Point2D point2, double weight2) {
		double sum = weight1 + weight2;
		return new Point2D.Double((point1.getX() * weight1 + point2.getX() * weight2) / sum,
				(point1.getY() * weight1 + point2.getY() * weight2) / sum);
	}

	public static Color getAlphaizedColor(Color color) {
		return getAlphaizedColor(color, 128);
	}

	public static Color getAlphaizedColor(Color color, int alpha) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}

	/** A positive factor moves the colour towards white, a negative one towards black. */
	public static Color darkenOrLightenColor(Color color, float factor) {
		int target = factor >= 0 ? 255 : 0;
		float f = Math.min(1f, Math.abs(factor));
		return new Color(Math.round(color.getRed() + (target - color.getRed()) * f),
				Math.round(color.getGreen() + (target - color.getGreen()) * f),
				Math.round(color.getBlue() + (target - color.getBlue()) * f), color.getAlpha());
	}

	public static Color getRandomizedColor() {
		return Color.getHSBColor(RANDOM.nextFloat(), 0.3f + 0.4f * RANDOM.nextFloat(), 0.7f + 0.3f * RANDOM.nextFloat());
	}

	public static double getStringWidth(String text, Font font, FontRenderContext fontRenderContext) {
		return font.getStringBounds(text, fontRenderContext).getWidth();
	}

	/** The plain text of a label that may be written in HTML (tags removed, entities decoded). */
	public static String convertToPretty(String text) {
		if (text == null || !text.contains("<") && !text.contains("&"))
			return text;
		try {
			HTMLEditorKit kit = new HTMLEditorKit();
			HTMLDocument document = (HTMLDocument) kit.createDefaultDocument();
			kit.read(new java.io.StringReader(text.replaceAll("(?i)<br\\s*/?>", " ")), document, 0);
			return document.getText(0, document.getLength()).replace('\n', ' ').trim();
		} catch (Exception e) {
			return text.replaceAll("<[^>]*>", "");
		}
	}

	/** The stack lines of the throwable from index first to index last, one per line. */
	public static String getStringifiedThrowableTrace(Throwable throwable, int first, int last) {
		StringBuilder builder = new StringBuilder();
		StackTraceElement[] trace = throwable.getStackTrace();
		for (int i = first; i <= last && i < trace.length; i++)
			builder.append(trace[i]).append('\n');
		return builder.toString();
	}

	public static void center(Window window) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		window.setLocation((screen.width - window.getWidth()) / 2, (screen.height - window.getHeight()) / 2);
	}
}
