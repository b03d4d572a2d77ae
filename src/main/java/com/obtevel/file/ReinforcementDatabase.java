/*
 * Holds a single shared library of anchors, nails, strips and struts, kept in database3.xml. The
 * file is loaded once when the class initialises. After that, every add or remove call rewrites
 * the whole file from the four in-memory lists through save(). load() and save() both lock on the
 * singleton. Any failure in them is logged and never thrown, so callers cannot tell whether the
 * file matches memory.
 */
package com.obtevel.file;

import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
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

public class ReinforcementDatabase {

    private final SmartList<Anchor> anchors;
    private final SmartList<Nail> nails;
    private final SmartList<Strip> strips;
    private final SmartList<Strut> struts;

    /**
     * A relative path, so it resolves against the process working directory. It must be declared
     * before DATABASE and the static block so that load() sees it set.
     */
    private static final File DATABASE_FILE = new File("database3.xml");
    /**
     * Assigned before the static block runs. This matters because load() synchronizes on DATABASE,
     * and locking on null would throw.
     */
    private static final ReinforcementDatabase DATABASE = new ReinforcementDatabase();

    static {
        // Load the database
        DATABASE.load();
    }

    private ReinforcementDatabase() {
        anchors = new SmartList<>();
        nails = new SmartList<>();
        strips = new SmartList<>();
        struts = new SmartList<>();
    }

    public Anchor[] getAnchors() {
        return anchors.toArray(new Anchor[anchors.size()]);
    }

    public Anchor getAnchor(int index) {
        return anchors.get(index);
    }

    public int getAnchorsCount() {
        return anchors.size();
    }

    /**
     * No duplicate check is made; each call writes the full file.
     */
    public void addAnchor(Anchor anchor) {
        anchors.add(anchor);
        save();
    }

    /**
     * An int argument binds to this overload, so removal is by position, not by value.
     */
    public void removeAnchor(int index) {
        anchors.remove(index);
        save();
    }

    /**
     * Removes by value through the list's remove(Object). The file is rewritten even when nothing
     * matched.
     */
    public void removeAnchor(Anchor anchor) {
        anchors.remove(anchor);
        save();
    }

    /**
     * Also rewrites the file, leaving only the other three kinds in it.
     */
    public void removeAnchors() {
        anchors.clear();
        save();
    }

    public Nail[] getNails() {
        return nails.toArray(new Nail[nails.size()]);
    }

    public Nail getNail(int index) {
        return nails.get(index);
    }

    public int getNailsCount() {
        return nails.size();
    }

    /**
     * Like the anchor methods, each nail mutator saves the whole database after changing the list.
     */
    public void addNail(Nail nail) {
        nails.add(nail);
        save();
    }

    public void removeNail(int index) {
        nails.remove(index);
        save();
    }

    public void removeNail(Nail nail) {
        nails.remove(nail);
        save();
    }

    public void removeNails() {
        nails.clear();
        save();
    }

    public Strip[] getStrips() {
        return strips.toArray(new Strip[strips.size()]);
    }

    public Strip getStrip(int index) {
        return strips.get(index);
    }

    public int getStripsCount() {
        return strips.size();
    }

    /**
     * Strip mutators follow the same change-then-save pattern.
     */
    public void addStrip(Strip strip) {
        strips.add(strip);
        save();
    }

    public void removeStrip(int index) {
        strips.remove(index);
        save();
    }

    public void removeStrip(Strip strip) {
        strips.remove(strip);
        save();
    }

    public void removeStrips() {
        strips.clear();
        save();
    }

    public Strut[] getStruts() {
        return struts.toArray(new Strut[struts.size()]);
    }

    public Strut getStrut(int index) {
        return struts.get(index);
    }

    public int getStrutsCount() {
        return struts.size();
    }

    /**
     * Strut mutators follow the same change-then-save pattern.
     */
    public void addStrut(Strut strut) {
        struts.add(strut);
        save();
    }

    public void removeStrut(int index) {
        struts.remove(index);
        save();
    }

    public void removeStrut(Strut strut) {
        struts.remove(strut);
        save();
    }

    public void removeStruts() {
        struts.clear();
        save();
    }

    private void load() {
        synchronized (DATABASE) {
            try {
                // With no file, all four lists stay empty.
                if (!DATABASE_FILE.exists())
                    return;

                // Read the database file without resolving external entities
                SAXBuilder builder = new SAXBuilder();
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // The JDOM tree is converted to SmartElement so the per-type readers can work on
                // it.
                SmartElement databaseSmartElement = XMLUtils.convertXMLTree(builder.build(DATABASE_FILE).getRootElement());
                // One ReferencesPackager is shared by every object read during this load.
                ReferencesPackager referencesPackager = new ReferencesPackager();

                // Load Anchors
                anchors.clear();
                // Kinds are loaded in a fixed order. A failure part way through leaves the earlier
                // kinds loaded and the later ones as they were.
                for (SmartElement anchorSmartElement : databaseSmartElement.getChildren2("anchor"))
                    anchors.add(XMLUtils.readObjectFrom(Anchor.class, anchorSmartElement, referencesPackager));

                // Load Nails
                nails.clear();
                for (SmartElement nailSmartElement : databaseSmartElement.getChildren2("nail"))
                    nails.add(XMLUtils.readObjectFrom(Nail.class, nailSmartElement, referencesPackager));

                // Load Strips
                strips.clear();
                for (SmartElement stripSmartElement : databaseSmartElement.getChildren2("strip"))
                    strips.add(XMLUtils.readObjectFrom(Strip.class, stripSmartElement, referencesPackager));

                // Load Struts
                struts.clear();
                for (SmartElement strutSmartElement : databaseSmartElement.getChildren2("strut"))
                    struts.add(XMLUtils.readObjectFrom(Strut.class, strutSmartElement, referencesPackager));

            } catch (Throwable t) {
                // Read errors are only logged, and the class still finishes initialising.
                Common.getLogger().error(t, null);
            }
        }
    }

    /**
     * Serialises all four lists in the order anchors, nails, strips, struts, and replaces the file
     * on disk.
     */
    private void save() {
        synchronized (DATABASE) {
            try {
                // Create the SmartElement containing all the reinforcements
                SmartElement databaseSmartElement = new SmartElement("database");
                for (Anchor anchor : anchors)
                    databaseSmartElement.addContent2(anchor, "anchor");
                for (Nail nail : nails)
                    databaseSmartElement.addContent2(nail, "nail");
                for (Strip strip : strips)
                    databaseSmartElement.addContent2(strip, "strip");
                for (Strut strut : struts)
                    databaseSmartElement.addContent2(strut, "strut");

                // An existing file is deleted and then recreated by the output stream below.
                if (!DATABASE_FILE.exists())
                    DATABASE_FILE.createNewFile();
                else
                    DATABASE_FILE.delete();
                // Written with four-space pretty indentation. The stream is closed by
                // try-with-resources.
                try (FileOutputStream outputStream = new FileOutputStream(DATABASE_FILE)) {
                    new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).
                            output(new Document(databaseSmartElement), outputStream);
                }
            } catch (Throwable t) {
                // Only a warning is logged, so the in-memory change stands even if the file was
                // not written.
                Common.getLogger().warn(t.toString());
            }
        }
    }

    public static ReinforcementDatabase getDatabase() {
        return DATABASE;
    }

}
