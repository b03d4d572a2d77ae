/*
 * Holds the application's user settings in a single instance, persisted as XML in obtevel.conf in
 * the working directory. The instance is built with defaults during class initialisation, and the
 * static block then loads the file over them. Every setter stores its value and immediately calls
 * save, which rewrites the whole file from the current fields. Load and save both synchronize on
 * the instance. Recent project files keep the newest entry last, and save tags that entry with a
 * top attribute.
 */
package com.obtevel.file;

import com.tscommon.Common;
import com.tscommon.DllLink;
import com.tscommon.NonBlockingBoundedQueue;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLUtils;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class Config {
    
    /**
     * Written to and read from the file as the language attribute through the XMLEnumExportable
     * interface.
     */
    public enum Language implements XMLEnumExportable<Language> {
        
        FRENCH,
        ENGLISH
    }
    
    /**
     * These three defaults apply until load replaces them from the file.
     */
    private Language language = Language.FRENCH;
    private DllLink.Mode mode = DllLink.Mode.MONOPOST_KEY;
    private boolean mainFrameMaximized = true;
    
    /**
     * Final and changed only in place through setBounds; the getter returns a copy, so a caller
     * cannot alter the stored bounds without going through the setter and its save.
     */
    private final Rectangle mainFrameBounds;
    
    /**
     * Built with capacity 30 in the constructor; addRecentProjectFile puts the latest file last,
     * which is the entry save marks as top.
     */
    private final NonBlockingBoundedQueue<File> recentProjectFiles;
    
    private String userEmailAddress;
    
    private String lastDirectoryUsed;
    
    private boolean forceAFifth;
    
    private boolean doNotRecalculateWhenAlreadyCalculated;
    
    private boolean showScrollBars;
    
    private boolean useDLL;
    
    /**
     * Comma-separated integers, split and parsed by getKutchesAsArray.
     */
    private String kutches;
    
    private static final File CONFIG_FILE = new File("obtevel.conf");
    private static final Config CONFIG = new Config();
    
    static {
        // Load runs here, after CONFIG has been assigned, because load locks on CONFIG; calling it
        // from the constructor would synchronize on null and throw NullPointerException.
        CONFIG.load();
    }
    
    private Config() {
        Dimension screenSize;
        try {
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        } catch (HeadlessException e) {
            // Without a display, the default frame bounds fall back to a zero-size rectangle at
            // the origin.
            screenSize = new Dimension();
            Common.getLogger().warn("A headlessException was thrown in Config");
        }
        mainFrameBounds = new Rectangle(new Point(), screenSize);
        // On veut 30 fichiers récents...
        recentProjectFiles = new NonBlockingBoundedQueue<File>(30);
        userEmailAddress = "";
        lastDirectoryUsed = null;
        forceAFifth = false;
        doNotRecalculateWhenAlreadyCalculated = false;
        showScrollBars = false;
        useDLL = false;
        // The same default string is repeated as the fallback in load; the two must stay
        // identical.
        kutches = "20,25,50,75,100,125,200,250,300,400,500,1000,1250,1500,2000,2500,5000";
    }

    /**
     * @return the language
     */
    public Language getLanguage() {
        return language;
    }

    /**
     * @param language the language to set
     */
    public void setLanguage(Language language) {
        this.language = language;
        save();
    }

    /**
     * @return the mode
     */
    public DllLink.Mode getMode() {
        return mode;
    }

    /**
     * @param mode the mode to set
     */
    public void setMode(DllLink.Mode mode) {
        this.mode = mode;
        save();
    }

    /**
     * @return the mainFrameMaximized
     */
    public boolean isMainFrameMaximized() {
        return mainFrameMaximized;
    }

    /**
     * @param mainFrameMaximized the mainFrameMaximized to set
     */
    public void setMainFrameMaximized(boolean mainFrameMaximized) {
        this.mainFrameMaximized = mainFrameMaximized;
        save();
    }

    /**
     * @return the mainFrameBounds
     */
    public Rectangle getMainFrameBounds() {
        return new Rectangle(mainFrameBounds);
    }

    /**
     * @param mainFrameBounds the mainFrameBounds to set
     */
    public void setMainFrameBounds(Rectangle mainFrameBounds) {
        // Copies the values into the existing rectangle rather than keeping the caller's object.
        this.mainFrameBounds.setBounds(mainFrameBounds);
        save();
    }

    /**
     * @return the recentProjectFile
     */
    public File getRecentProjectFile(int index) {
        return recentProjectFiles.get(index);
    }

    /**
     * @return the number of recent project files
     */
    public int getRecentProjectFilesCount() {
        return recentProjectFiles.size();
    }

    /**
     * @param recentProjectFile the recentProjectFile to add
     */
    public void addRecentProjectFile(File recentProjectFile) {
        // Removing first moves an already listed file to the newest position instead of storing it
        // twice; File equality compares pathnames.
        if (recentProjectFiles.contains(recentProjectFile)) {
            recentProjectFiles.remove(recentProjectFile);
        }
        recentProjectFiles.add(recentProjectFile);
        save();
    }

    public String getUserEmailAddress() {
        return userEmailAddress;
    }

    public void setUserEmailAddress(String userEmailAddress) {
        this.userEmailAddress = userEmailAddress;
        save();
    }

    public String getLastDirectoryUsed() {
        return lastDirectoryUsed;
    }

    public void setLastDirectoryUsed(String lastDirectoryUsed) {
        this.lastDirectoryUsed = lastDirectoryUsed;
        save();
    }

    public boolean isForceAFifth() {
        return forceAFifth;
    }

    public void setForceAFifth(boolean forceAFifth) {
        this.forceAFifth = forceAFifth;
        save();
    }

    public boolean isDoNotRecalculateWhenAlreadyCalculated() {
        return doNotRecalculateWhenAlreadyCalculated;
    }

    public void setDoNotRecalculateWhenAlreadyCalculated(boolean doNotRecalculateWhenAlreadyCalculated) {
        this.doNotRecalculateWhenAlreadyCalculated = doNotRecalculateWhenAlreadyCalculated;
        save();
    }

    public boolean isShowScrollBars() {
        return showScrollBars;
    }

    public void setShowScrollBars(boolean showScrollBars) {
        this.showScrollBars = showScrollBars;
        save();
    }

    public boolean isUseDLL() {
        return useDLL;
    }

    public void setUseDLL(boolean useDLL) {
        this.useDLL = useDLL;
        save();
    }

    public String getKutches() {
        return kutches;
    }

    public int[] getKutchesAsArray() {
        // StringTokenizer skips empty tokens, so "20,,25" yields [20, 25]; any non-numeric token
        // makes parseInt throw NumberFormatException.
        StringTokenizer st = new StringTokenizer(kutches, ",");
        int[] result = new int[st.countTokens()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt(st.nextToken());
        }
        return result;
    }

    public void setKutches(String kutches) {
        this.kutches = kutches;
        save();
    }
    
    private void load() {
        synchronized (CONFIG) {
            try {
                // With no file, the defaults remain and nothing is written; the file is first
                // created by the save in the next setter call.
                if (!CONFIG_FILE.exists()) {
                    Common.getLogger().info("Config file didn't exist, it will be created.");
                    return;
                }
                // Any error while reading is caught below, so fields assigned before the failure
                // keep their loaded values and the rest keep their defaults.
                SmartElement configSmartElement = XMLUtils.convertXMLTree(new SAXBuilder().build(CONFIG_FILE).getRootElement());
                language = (Language) configSmartElement.getAttributeValue2(Language.class, "language");
                mode = (DllLink.Mode) configSmartElement.getAttributeValue2(DllLink.Mode.class, "mode");
                mainFrameMaximized = (Boolean) configSmartElement.getAttributeValue2(XMLExportable2.BOOLEAN, "mainFrameMaximized");
                mainFrameBounds.setBounds(XMLUtils.readRectangularShapeFrom(configSmartElement.getChild2("mainFrameBounds")).getBounds());
                // Entries are added in document order; the top attribute written by save is not
                // read back.
                for (SmartElement recentProjectFileSmartElement : configSmartElement.getChildren2("recentProjectFile")) {
                    recentProjectFiles.add(new File(recentProjectFileSmartElement.getAttributeValue2("absolutePath")));
                }
                userEmailAddress = configSmartElement.getAttributeValue2("userEmailAddress");
                // A missing attribute gives null, and save omits the attribute when the field is
                // null, so null survives a save and reload.
                lastDirectoryUsed = configSmartElement.getAttributeValue2("lastDirectoryUsed", (String) null);
                // These four booleans and kutches take explicit defaults, so a file lacking those
                // attributes still loads.
                forceAFifth = (Boolean) configSmartElement.getAttributeValue2(XMLExportable2.BOOLEAN, "forceAFifth", false);
                doNotRecalculateWhenAlreadyCalculated = (Boolean) configSmartElement.getAttributeValue2(XMLExportable2.BOOLEAN, "doNotRecalculateWhenAlreadyCalculated", false);
                showScrollBars = (Boolean) configSmartElement.getAttributeValue2(XMLExportable2.BOOLEAN, "showScrollBars", false);
                useDLL = (Boolean) configSmartElement.getAttributeValue2(XMLExportable2.BOOLEAN, "useDLL", false);
                kutches = (String) configSmartElement.getAttributeValue2(XMLExportable2.STRING, "kutches", "20,25,50,75,100,125,200,250,300,400,500,1000,1250,1500,2000,2500,5000");
            } catch (Throwable t) {
                Common.getLogger().error(t, null);
            }
        }
    }
    
    private void save() {
        synchronized (CONFIG) {
            try {
                // Each call rebuilds the whole document from the current fields rather than
                // editing the existing file.
                SmartElement configSmartElement = new SmartElement("config");
                configSmartElement.setAttribute2("language", language);
                configSmartElement.setAttribute2("mode", mode);
                configSmartElement.setAttribute2("mainFrameMaximized", mainFrameMaximized);
                configSmartElement.addContent2(XMLUtils.getXMLForm(mainFrameBounds, "mainFrameBounds"));
                for (File recentProjectFile : recentProjectFiles) {
                    SmartElement recentProjectFileSmartElement = new SmartElement("recentProjectFile");
                    // Identity comparison against the last element of the queue picks the newest
                    // entry for the top attribute.
                    if (recentProjectFile == recentProjectFiles.get(recentProjectFiles.size() - 1)) {
                        // On se trouve sur la dernière donnée, on met un attribut top...
                        recentProjectFileSmartElement.setAttribute2("top", true);
                    }
                    recentProjectFileSmartElement.setAttribute2("absolutePath", recentProjectFile.getAbsolutePath());
                    configSmartElement.addContent2(recentProjectFileSmartElement);
                }
                configSmartElement.setAttribute2("userEmailAddress", userEmailAddress);
                if (lastDirectoryUsed != null) {
                    configSmartElement.setAttribute2("lastDirectoryUsed", lastDirectoryUsed);
                }
                configSmartElement.setAttribute2("forceAFifth", forceAFifth);
                configSmartElement.setAttribute2("doNotRecalculateWhenAlreadyCalculated", doNotRecalculateWhenAlreadyCalculated);
                configSmartElement.setAttribute2("showScrollBars", showScrollBars);
                configSmartElement.setAttribute2("useDLL", useDLL);
                configSmartElement.setAttribute2("kutches", kutches);

                // FileOutputStream truncates the existing file, and try-with-resources closes the
                // stream even if output fails.
                try (FileOutputStream outputStream = new FileOutputStream(CONFIG_FILE)) {
                    new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).output(new Document(configSmartElement), outputStream);
                }
            } catch (Throwable t) {
                // A failed save is only logged as a warning; the new value stays in memory for the
                // rest of the session.
                Common.getLogger().warn(t.toString());
            }
        }
    }
    
    /**
     * Returns the shared instance, already loaded during class initialisation.
     */
    public static Config getConfig() {
        return CONFIG;
    }
}
