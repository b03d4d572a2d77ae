/*
 * Checks that the code and its resources agree. literals runs a regex over every .java file under
 * src/main/java and collects the quoted names it captures, and each test removes what really
 * exists from that set. The assertion then expects an empty remainder, so a failure lists exactly
 * what is missing. The paths are relative, so the working directory must be the project root.
 */
package com.obtevel.gui.image;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.Test;

public class ResourcesTest {

	/** Every literal the code matching the pattern (group 1), gathered from all sources. */
	private static Set<String> literals(String pattern) throws IOException {
		// A TreeSet drops duplicates and keeps the names sorted, so a failure message is stable.
		Set<String> found = new TreeSet<String>();
		Pattern p = Pattern.compile(pattern);
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// The cast to Iterable lets the filtered stream feed a for-each loop without
			// collecting it, and try-with-resources closes the directory walk.
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher m = p.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
				while (m.find()) {
					found.add(m.group(1));
				}
			}
		}
		return found;
	}

	@Test
	public void everyLabelKeyTheCodeAsksForIsInTheLabelsFile() throws IOException {
		Properties labels = new Properties();
		labels.load(new InputStreamReader(ResourcesTest.class.getResourceAsStream("/Obtevel_fr.properties"), StandardCharsets.UTF_8));
		Set<String> missing = literals("(?:getLabel|createLabel)\\(\\s*\"([^\"]+)\"");
		// Only keys passed as a literal first argument are checked, so a key built at run time
		// goes unseen.
		missing.removeAll(labels.stringPropertyNames());
		assertEquals(new TreeSet<String>(), missing);
	}

	@Test
	public void everyImageTheCodeLoadsIsThere() throws IOException {
		Set<String> missing = new TreeSet<String>();
		for (String name : literals("\"([A-Za-z0-9_]+\\.png)\"")) {
			// An image counts as present if it is found next to the Image class's package or at
			// the classpath root.
			if (Image.class.getResource(name) == null && Image.class.getResource("/" + name) == null) {
				missing.add(name);
			}
		}
		assertEquals(new TreeSet<String>(), missing);
	}
}
