/*
 * Keeps a single shared list of soil layers in database2.xml. The list is loaded once when the
 * class initialises, and after every add or remove the whole file is rewritten through save().
 * load() and save() lock on the singleton, and their errors are logged rather than thrown.
 */
package com.obtevel.file;

import com.obtevel.business.SoilLayer;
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

public class SoilLayerDatabase {

    private final SmartList<SoilLayer> soilLayers;

    /**
     * A relative path, resolved against the working directory. It is declared before DATABASE so
     * that load() sees it set.
     */
    private static final File DATABASE_FILE = new File("database2.xml");
    /**
     * Assigned before the static block runs, since load() synchronizes on this instance.
     */
    private static final SoilLayerDatabase DATABASE = new SoilLayerDatabase();

    static {
        // Load the database
        DATABASE.load();
    }

    private SoilLayerDatabase() {
        soilLayers = new SmartList<>();
    }

    public SoilLayer[] getSoilLayers() {
        return soilLayers.toArray(new SoilLayer[soilLayers.size()]);
    }

    public SoilLayer getSoilLayer(int index) {
        return soilLayers.get(index);
    }

    public int getSoilLayersCount() {
        return soilLayers.size();
    }

    public void addSoilLayer(SoilLayer soilLayer) {
        soilLayers.add(soilLayer);
        save();
    }

    /**
     * An int argument selects removal by position.
     */
    public void removeSoilLayer(int index) {
        soilLayers.remove(index);
        save();
    }

    public void removeSoilLayer(SoilLayer soilLayer) {
        soilLayers.remove(soilLayer);
        save();
    }

    public void removeSoilLayers() {
        soilLayers.clear();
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

                // Load Soil Layers
                soilLayers.clear();
                // The list is cleared first, so a reload replaces the layers rather than adding to
                // them.
                for (SmartElement soilLayerSmartElement : databaseSmartElement.getChildren2("soilLayer"))
                    soilLayers.add(XMLUtils.readObjectFrom(SoilLayer.class, soilLayerSmartElement, referencesPackager));

            } catch (Throwable t) {
                Common.getLogger().error(t, null);
            }
        }
    }

    /**
     * Rebuilds the whole file from the list in order. An existing file is deleted, then recreated
     * by the stream.
     */
    private void save() {
        synchronized (DATABASE) {
            try {
                // Create the SmartElement containing all the Soil Layers
                SmartElement databaseSmartElement = new SmartElement("database");
                for (SoilLayer soilLayer : soilLayers)
                    databaseSmartElement.addContent2(soilLayer, "soilLayer");

                if (!DATABASE_FILE.exists())
                    DATABASE_FILE.createNewFile();
                else
                    DATABASE_FILE.delete();
                try (FileOutputStream outputStream = new FileOutputStream(DATABASE_FILE)) {
                    new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).
                            output(new Document(databaseSmartElement), outputStream);
                }
            } catch (Throwable t) {
                // Only a warning is logged, so memory keeps the change even if the file was not
                // written.
                Common.getLogger().warn(t.toString());
            }
        }
    }

    public static SoilLayerDatabase getDatabase() {
        return DATABASE;
    }

}
