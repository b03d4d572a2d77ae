// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/** Libellés du programme, lus dans le fichier UTF-8 /Obtevel_fr.properties du classpath. */
public class Resource {

	private static final Locale LOCALE = Locale.FRENCH;
	private static Properties labels;

	private static synchronized Properties getLabels() {
		if (labels == null) {
			labels = new Properties();
			try (InputStream in = Resource.class.getResourceAsStream("/Obtevel_" + LOCALE.getLanguage() + ".properties")) {
				if (in != null)
					labels.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (Exception e) {
				System.err.println(e);
			}
		}
		return labels;
	}

	/** Le libellé de la clé (la clé elle-même si elle manque) ; pairs = marque, valeur, marque, valeur... */
	public static String getLabel(String key, String... pairs) {
		String label = getLabels().getProperty(key, key);
		for (int i = 0; i + 1 < pairs.length; i += 2)
			label = label.replace(pairs[i], pairs[i + 1]);
		return label;
	}

	public static Locale getLocale() {
		return LOCALE;
	}
}
