/*
 * Runs once over a two-item locale list. For each item it prints the item, loads the old and new
 * property files named below and prints their key counts. It then prints each key found only in
 * the old file ("n'existe plus") and each key found only in the new file ("est nouveau"). Any
 * exception ends the run with a stack trace.
 */
package com.obtevel.gui;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

public class DummyClass {
	
	public static void main(String[] args) {
		try {
			String localeList[] = {"fr", "en"};
			for (String locale : localeList) {
				System.out.println(locale);
				
				// lecture des anciennes props
				Properties oldProperties = new Properties();
				oldProperties.load(new FileReader(new File("Obtevel_fr_old.properties")));
				System.out.println(oldProperties.size());
				
				// lecture des nouvelles props
				Properties newProperties = new Properties();
				newProperties.load(new FileReader(new File("Obtevel_fr.properties")));
				System.out.println(newProperties.size());
				
				// old > new
				for (String key :oldProperties.stringPropertyNames()) {
					if (!newProperties.containsKey(key)) {
						System.out.println(key + " n'existe plus");
					}
				}
				
				// new > old
				for (String key : newProperties.stringPropertyNames()) {
					if (!oldProperties.containsKey(key)) {
						System.out.println(key + " est nouveau");
					}
				}
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
}
