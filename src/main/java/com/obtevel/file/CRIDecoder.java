/*
 * Locates the file STU-<serial>.cri in the given working directory and reads from it the index and
 * value of the critical failure surface. For situations not solved by yield design that use
 * polygonal or genetic polygonal surfaces with more than one potential surface, the file is first
 * rewritten. In that rewrite the CRIMIN and CRIMAX lines are rebuilt from the lowest and highest
 * total F among the situation's failure surfaces. The file is then parsed as XML, whether or not
 * the rewrite ran, and the CRIMIN attributes fill the two fields returned by the getters.
 */
package com.obtevel.file;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Situation;
import com.obtevel.business.result.FailureSurface;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.MainFrame;
import com.tscommon.Common;
import com.tscommon.GUIFactory;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class CRIDecoder {

    /**
     * Stays -1 when the file is missing or cannot be parsed; when written by this class it holds
     * the position found by Tools.indexOf plus one, or 0 when the situation has no failure
     * surfaces.
     */
    private int criticalSurfaceIndex = -1;
    /**
     * Stays NaN under the same conditions that leave the index at -1.
     */
    private double valueMin = Double.NaN;

    public CRIDecoder(String workingDirectoryPath, Situation situation) {
        File criFile = new File(workingDirectoryPath + File.separator + "STU-" + situation.getSerial() + ".cri");
        if (situation.getCalculationMethod() != CalculationMethod.YIELD_DESIGN && (situation.getFailureSurfaceType() == Situation.FailureSurfaceType.POLYGONAL_SURFACE || situation.getFailureSurfaceType() == Situation.FailureSurfaceType.GENETIC_POLYGONAL_SURFACE) && situation.getPotentialFailureSurfaceCount() > 1) {
            // The CRI file is rewritten with the min and max
            // computed from the failure surfaces of the situation...
            try {
                // All lines are buffered before the writer is opened, because FileWriter truncates
                // the file and reading it afterwards would find nothing.
                SmartList<String> lines = new SmartList<>();
                BufferedReader in = new BufferedReader(new FileReader(criFile));
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
                in.close();
                BufferedWriter out = new BufferedWriter(new FileWriter(criFile));
                for (String _line : lines) {
                    // The test matches anywhere in the line, and the whole line is replaced, so
                    // any other text sharing that line is not written back.
                    if (_line.indexOf("<CRIMIN index") > -1) {
                        // We search the failure surface with the lowest F...
                        FailureSurface failureSurfaceWithMinF = null;
                        for (FailureSurface failureSurface : situation.getFailureSurfaces()) {
                            // Strict less-than keeps the first surface among equal minima, so ties
                            // report the lowest position.
                            if ((failureSurfaceWithMinF == null) || (failureSurface.getTotalF() < failureSurfaceWithMinF.getTotalF())) {
                                failureSurfaceWithMinF = failureSurface;
                            }
                        }
                        out.write("<CRIMIN index='");
                        if (failureSurfaceWithMinF == null) {
                            out.write("    0");
                        } else {
                            String tmp = "" + (Tools.indexOf(situation.getFailureSurfaces(), failureSurfaceWithMinF) + 1);
                            // Left-pads to five characters, so position 7 becomes "    7"; a
                            // string already five or more long gets no padding and is not cut.
                            out.write(getXTimesAString(" ", 5 - tmp.length()) + tmp);
                        }
                        out.write("' val='");
                        if (failureSurfaceWithMinF == null) {
                            out.write("    0.0000");
                        } else {
                            String F;
                            try {
                                F = GUIFactory.DECIMAL_FORMATTER_0000.valueToString(failureSurfaceWithMinF.getTotalF());
                            } catch (ParseException e) {
                                F = "0.0000";
                            }
                            // Left-pads the formatted value to ten characters, so "1.2345" (six
                            // characters) is written with four leading spaces, matching the width
                            // of the "    0.0000" fallback.
                            out.write((getXTimesAString(" ", 10 - F.length()) + F));
                        }
                        out.write("' />");
                    } else if (_line.indexOf("<CRIMAX index") > -1) {
                        // We search the failure surface with the highest F...
                        FailureSurface failureSurfaceWithMaxF = null;
                        for (FailureSurface failureSurface : situation.getFailureSurfaces()) {
                            // Strict greater-than keeps the first surface among equal maxima.
                            if ((failureSurfaceWithMaxF == null) || (failureSurface.getTotalF() > failureSurfaceWithMaxF.getTotalF())) {
                                failureSurfaceWithMaxF = failureSurface;
                            }
                        }
                        out.write("<CRIMAX index='");
                        if (failureSurfaceWithMaxF == null) {
                            out.write("    0");
                        } else {
                            String tmp = "" + (Tools.indexOf(situation.getFailureSurfaces(), failureSurfaceWithMaxF) + 1);
                            out.write(getXTimesAString(" ", 5 - tmp.length()) + tmp);
                        }
                        out.write("' val='");
                        if (failureSurfaceWithMaxF == null) {
                            out.write("    0.0000");
                        } else {
                            String F;
                            try {
                                F = GUIFactory.DECIMAL_FORMATTER_0000.valueToString(failureSurfaceWithMaxF.getTotalF());
                            } catch (ParseException e) {
                                F = "0.0000";
                            }
                            out.write((getXTimesAString(" ", 10 - F.length()) + F));
                        }
                        out.write("' />");
                    } else {
                        out.write(_line);
                    }
                    // A line separator follows every written line, including the last one.
                    out.newLine();
                }
                out.close();
            } catch (Exception e) {
                // Nothing...
            }
        }
        if (criFile.exists()) {
            try {
                // Only the CRIMIN element is read back; the CRIMAX line rebuilt above is not used
                // by this class.
                SmartElement dataSmartElement = XMLUtils.convertXMLTree(new SAXBuilder().build(criFile).getRootElement());
                SmartElement crimin = dataSmartElement.getChild2("CRIMIN");
                criticalSurfaceIndex = GraphicalPanel.smartParseInteger(crimin.getAttributeValue2("index"));
                valueMin = GraphicalPanel.smartParseDouble(crimin.getAttributeValue2("val"));
            } catch (JDOMException ex) {
                Common.getLogger().error(ex, MainFrame.getMainFrame());
            } catch (IOException ex) {
                Common.getLogger().error(ex, MainFrame.getMainFrame());
            }
        }
    }

    public int getCriticalSurfaceIndex() {
        return criticalSurfaceIndex;
    }

    public double getValue() {
        return valueMin;
    }

    /**
     * Returns s repeated times; zero or a negative count gives the empty string, which is what
     * lets overlong padded fields pass through unchanged.
     */
    private static String getXTimesAString(String s, int times) {
        String string = "";
        for (int i = 0; i < times; i++) {
            string += s;
        }
        return string;
    }
}
