/*
 * Keeps a single shared, ordered list of safety factor sets in an XML file whose name depends on
 * the configured language. During class initialisation, the French setting uses database1_fr.xml
 * and, if that file is missing, first tries to rename database1.xml to it. Every other language
 * uses database1_en.xml. The file is loaded once, and every mutation rewrites it completely
 * through save(). Reading accepts two element names, but writing always uses "safetyFactorSet".
 */
package com.obtevel.file;

import com.obtevel.business.SafetyFactorSet;
import com.tscommon.Common;
import com.tscommon.SmartList;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class SafetyFactorSetDatabase {

    private final SmartList<SafetyFactorSet> safetyFactorSets;

    /**
     * Set exactly once in the static block, before the database is created and loaded.
     */
    private static File DATABASE_FILE;
    private static final SafetyFactorSetDatabase DATABASE;

    static {
        // The language is read only here, so changing it later does not switch files until the
        // class is loaded again.
        if (Config.getConfig().getLanguage() == Config.Language.FRENCH) {
            DATABASE_FILE = new File("database1_fr.xml");
            try {
                // The rename is tried only when the French file is missing. If database1.xml is
                // also missing, renameTo fails and only a warning is logged.
                if (!DATABASE_FILE.exists()) {
                    // Le fichier en français n'existe pas, on va le renommer
                    if (new File("database1.xml").renameTo(DATABASE_FILE))
                        Common.getLogger().info("The database file for safety factor sets was successfully renamed");
                    else
                        Common.getLogger().warn("Error when renaming the database file for safety factor sets");
                }
            } catch (Exception e) {
                Common.getLogger().warn("Error when renaming the database file for safety factor sets");
            }
        } else
            DATABASE_FILE = new File("database1_en.xml");

        // Create the database
        DATABASE = new SafetyFactorSetDatabase();
        // Must run after DATABASE is assigned, because load() synchronizes on it.
        DATABASE.load();
    }

    private SafetyFactorSetDatabase() {
        safetyFactorSets = new SmartList<>();
    }

    public SafetyFactorSet[] getSafetyFactorSets() {
        return safetyFactorSets.toArray(new SafetyFactorSet[safetyFactorSets.size()]);
    }

    public SafetyFactorSet getSafetyFactorSet(int index) {
        return safetyFactorSets.get(index);
    }

    public int getSafetyFactorSetsCount() {
        return safetyFactorSets.size();
    }

    public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
        safetyFactorSets.add(safetyFactorSet);
        save();
    }

    /**
     * The given index is kept on disk, because save() writes the list in order.
     */
    public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet, int index) {
        safetyFactorSets.add(index, safetyFactorSet);
        save();
    }

    /**
     * An int argument selects this overload, so removal is by position.
     */
    public void removeSafetyFactorSet(int index) {
        safetyFactorSets.remove(index);
        save();
    }

    public void removeSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
        safetyFactorSets.remove(safetyFactorSet);
        save();
    }

    public void removeSafetyFactorSets() {
        safetyFactorSets.clear();
        save();
    }

    private void load() {
        synchronized (DATABASE) {
            try {
                // With no file, the list stays empty.
                if (!DATABASE_FILE.exists())
                    return;

                // Read the database file without resolving external entities
                SAXBuilder builder = new SAXBuilder();
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SmartElement databaseSmartElement = XMLUtils.convertXMLTree(builder.build(DATABASE_FILE).getRootElement());
                ReferencesPackager referencesPackager = new ReferencesPackager();

                // Load safety factor sets (both element names are accepted)
                safetyFactorSets.clear();
                // Every "safetyFactorsSet" element is read before any "safetyFactorSet" element. A
                // file mixing both names is therefore reordered, and the next save writes them all
                // under the second name.
                for (SmartElement safetyFactorSetSmartElement : databaseSmartElement.getChildren2("safetyFactorsSet"))
                    safetyFactorSets.add(XMLUtils.readObjectFrom(SafetyFactorSet.class, safetyFactorSetSmartElement, referencesPackager));
                for (SmartElement safetyFactorSetSmartElement : databaseSmartElement.getChildren2("safetyFactorSet"))
                    safetyFactorSets.add(XMLUtils.readObjectFrom(SafetyFactorSet.class, safetyFactorSetSmartElement, referencesPackager));

            } catch (Throwable t) {
                // Read errors are logged and the class still initialises.
                Common.getLogger().error(t, null);
            }
        }
    }

    /**
     * Writes every set under "safetyFactorSet" in list order and replaces the existing file.
     */
    private void save() {
        synchronized (DATABASE) {
            try {
                // Create the SmartElement containing all the safety factor sets
                SmartElement databaseSmartElement = new SmartElement("database");
                for (SafetyFactorSet safetyFactorSet : safetyFactorSets)
                    databaseSmartElement.addContent2(safetyFactorSet, "safetyFactorSet");

                // An existing file is deleted and then recreated by the stream below.
                if (!DATABASE_FILE.exists())
                    DATABASE_FILE.createNewFile();
                else
                    DATABASE_FILE.delete();
                try (FileOutputStream outputStream = new FileOutputStream(DATABASE_FILE)) {
                    new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).
                            output(new Document(databaseSmartElement), outputStream);
                }
            } catch (Throwable t) {
                // Only a warning is logged, so the list keeps the change even if writing failed.
                Common.getLogger().warn(t.toString());
            }
        }
    }

    public static SafetyFactorSetDatabase getDatabase() {
        return DATABASE;
    }

}
