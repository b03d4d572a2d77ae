/*
 * Reads one failure surface's reinforcement stress results for a situation from an XML file,
 * streaming it with SAX. Inside the matching "SUR" element, each "R" element becomes a stress
 * object whose subtype follows the enabled reinforcement it points to. Its integer codes are
 * turned into property enums by the private lookup helpers. stop() and getPercentage() let a
 * caller cancel the parse and follow its progress. A stop is raised inside the handler as a
 * StopParseException, which decode() swallows. Results pile up in a list that
 * getReinforcementStresses() returns as an array.
 */
package com.obtevel.file;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.result.AnchorStress;
import com.obtevel.business.result.NailStress;
import com.obtevel.business.result.ReinforcementStress;
import com.obtevel.business.result.StripStress;
import com.obtevel.business.result.StrutStress;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.GraphicalPanel;
import com.tscommon.Common;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class RENDecoder {

    /**
     * When null, decode() returns at once without touching the file, the list or the percentage.
     */
    private final Situation situation;
    private final String workingDirectoryPath;
    /**
     * Compared as decimal text against the first attribute of each "SUR" element.
     */
    private final int failureSurfaceIndex;
    /**
     * Checked at the start of decode() and again while each element is handled, so a stop takes
     * effect at the next XML element.
     */
    private boolean stopped;
    /**
     * Runs from 0 to 100; it is set to 100 whenever decode() ends normally or by a stop.
     */
    private double percentage;
    /**
     * Never cleared by decode(), so calling decode() twice on one decoder appends the second run's
     * results after the first.
     */
    private final SmartList<ReinforcementStress> reinforcementStresses;

    public RENDecoder(String workingDirectoryPath, Situation situation, int failureSurfaceIndex) {
        this.workingDirectoryPath = workingDirectoryPath;
        this.situation = situation;
        this.failureSurfaceIndex = failureSurfaceIndex;
        reinforcementStresses = new SmartList<>();
        stopped = false;
        percentage = 0;
    }

    public double getPercentage() {
        return percentage;
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Builds the file path, parses it with an anonymous handler that fills reinforcementStresses,
     * and maps every failure except a stop to DecoderException.
     */
    public void decode() throws DecoderException {
        if (situation == null)
            return;
        // For serial 7, the file read is <workingDirectoryPath>/STU-7.ren.
        File f = new File(workingDirectoryPath + File.separator + "STU-" + situation.getSerial() + ".ren");
        if (stopped)
            return;
        // A missing file only logs a warning; the list stays empty and the percentage stays
        // unchanged.
        if (f.exists()) {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = factory.newSAXParser();
                // The handler only acts in startElement, so text content and end tags are ignored.
                parser.parse(f, new DefaultHandler2() {
                    // Turns true on a "SUR" start whose first attribute matches, and is recomputed
                    // at every later "SUR" start.
                    private boolean mustRead = false;

                    @Override
                    public void startElement(String uri, String localName,
                            String qName, Attributes attributes)
                            throws SAXException {
                        if (stopped)
                            throw new StopParseException();
                        if (qName.equals("SUR")) {
                            // Attributes are taken by position, not by name. With index 2, a "SUR"
                            // of " 2 " turns reading on after trimming, and a "SUR" of "3" ends
                            // the whole parse at once, leaving the rest of the file unread.
                            mustRead = attributes.getValue(0).trim().equals("" + failureSurfaceIndex);
                            if (!mustRead && attributes.getValue(0).trim().equals("" + (failureSurfaceIndex + 1)))
                                throw new StopParseException();
                        }
                        if (mustRead) {
                            if (qName.equals("R")) {
                                // The first attribute is a 1-based index into the enabled
                                // reinforcements (see the subtraction below). Attributes 1 to 7
                                // follow in a fixed order.
                                int reinforcementIndex = GraphicalPanel.smartParseInteger(attributes.getValue(0));
                                double lu = GraphicalPanel.smartParseDouble(attributes.getValue(1));
                                // Unparseable doubles arrive as NaN and are stored as 0.
                                if (Double.isNaN(lu))
                                    lu = 0.;
                                double tr = GraphicalPanel.smartParseDouble(attributes.getValue(2));
                                if (Double.isNaN(tr))
                                    tr = 0.;
                                int itr = GraphicalPanel.smartParseInteger(attributes.getValue(3));
                                if (itr == 0)
                                    itr = 0;
                                int iptr = GraphicalPanel.smartParseInteger(attributes.getValue(4));
                                if (iptr == 0)
                                    iptr = 0;
                                double cis = GraphicalPanel.smartParseDouble(attributes.getValue(5));
                                if (Double.isNaN(cis))
                                    cis = 0.;
                                int icis = GraphicalPanel.smartParseInteger(attributes.getValue(6));
                                if (icis == 0)
                                    icis = 0;
                                int ipci = GraphicalPanel.smartParseInteger(attributes.getValue(7));
                                if (ipci == 0)
                                    ipci = 0;
                                if (stopped)
                                    throw new StopParseException();
                                // Index 1 picks element 0 of the array, which is rebuilt from the
                                // project for each element. An out-of-range index throws, and that
                                // ends decode() with a DecoderException.
                                Reinforcement reinforcement = getEnabledReinforcementsOfSituation(situation)[reinforcementIndex - 1];
                                ReinforcementStress aReinforcementStress = null;
                                // Only a Nail receives the cis, icis and ipci values, and a Strut
                                // gets no lu. A reinforcement of any other type leaves the stress
                                // null, and that null is still added to the list.
                                if (reinforcement instanceof Nail) {
                                    aReinforcementStress = new NailStress((Nail) reinforcement, lu, tr, getITensilePropertyFromID(itr), getIPTensilePropertyFromID(iptr), cis, getIShearPropertyFromID(icis), getIPShearPropertyFromID(ipci));
                                } else if (reinforcement instanceof Anchor) {
                                    aReinforcementStress = new AnchorStress((Anchor) reinforcement, lu, tr, getITensilePropertyFromID(itr), getIPTensilePropertyFromID(iptr));
                                } else if (reinforcement instanceof Strip) {
                                    aReinforcementStress = new StripStress((Strip) reinforcement, lu, tr, getITensilePropertyFromID(itr), getIPTensilePropertyFromID(iptr));
                                } else if (reinforcement instanceof Strut) {
                                    aReinforcementStress = new StrutStress((Strut) reinforcement, tr, getITensilePropertyFromID(itr), getIPTensilePropertyFromID(iptr));
                                }
                                if (stopped)
                                    throw new StopParseException();
                                reinforcementStresses.add(aReinforcementStress);
                                int nb = getEnabledReinforcementsOfSituation(situation).length;
                                // Counts the entries before this one. With 4 enabled
                                // reinforcements, the first R gives 0%, the fourth gives 75%, and
                                // 100% is set only after the parse.
                                percentage = 100 * (reinforcementStresses.size() - 1) / (double) nb;
                            }
                        }
                    }
                });
            } catch (StopParseException ignored) {// Ignore this exception
            } catch (Exception e) {
                // Covers parser set-up, I/O and SAX errors and any runtime exception thrown from
                // the handler.
                throw new DecoderException(e);
            }
            // Reached both after a full parse and after a StopParseException.
            percentage = 100.;
        } else
            Common.getLogger().warn("Une lecture des stress de renforcements a été entreprise sur un fichier inexistant (" + f.getAbsolutePath() + ")");
    }

    /**
     * Entries are in file order and may include nulls.
     */
    public ReinforcementStress[] getReinforcementStresses() {
        return reinforcementStresses.toArray(new ReinforcementStress[reinforcementStresses.size()]);
    }

    /**
     * Only codes 1 and 2 have a meaning; 0 and any unknown code give NOTHING.
     */
    private ReinforcementStress.ITensileProperty getITensilePropertyFromID(int id) {
        switch (id) {
            case 1:
                return ReinforcementStress.ITensileProperty.STEEL;
            case 2:
                return ReinforcementStress.ITensileProperty.SOIL_NAIL_INTERACTION;
            default:
                return ReinforcementStress.ITensileProperty.NOTHING;
        }
    }

    /**
     * Code 0 and any unknown code both give NO_CALCULATED_FORCE.
     */
    private ReinforcementStress.IPTensileProperty getIPTensilePropertyFromID(int id) {
        switch (id) {
            case 0:
                return ReinforcementStress.IPTensileProperty.NO_CALCULATED_FORCE;
            case 1:
                return ReinforcementStress.IPTensileProperty.CALCULATION_ON_PRESCRIBED_EXTERNAL_PART;
            case 2:
                return ReinforcementStress.IPTensileProperty.CALCULATION_ON_EXTERNAL_SIDE;
            case 3:
                return ReinforcementStress.IPTensileProperty.CALCULATION_ON_INTERNAL_SIDE;
            default:
                return ReinforcementStress.IPTensileProperty.NO_CALCULATED_FORCE;
        }
    }

    /**
     * Codes 1 to 5 are mapped; anything else gives NOTHING.
     */
    private NailStress.IShearProperty getIShearPropertyFromID(int id) {
        switch (id) {
            case 1:
                return NailStress.IShearProperty.LONG_RIGID_INCLUSION;
            case 2:
                return NailStress.IShearProperty.LONG_FLEXIBLE_INCLUSION;
            case 3:
                return NailStress.IShearProperty.SHORT_RIGID_INCLUSION;
            case 4:
                return NailStress.IShearProperty.SHORT_FLEXIBLE_INCLUSION;
            case 5:
                return NailStress.IShearProperty.TR_BY_TWO_CRITERION;
            default:
                return NailStress.IShearProperty.NOTHING;
        }
    }

    /**
     * Codes 1 to 5 are mapped; 0 and any unknown code give NO_CALCULATED_FORCE.
     */
    private NailStress.IPShearProperty getIPShearPropertyFromID(int id) {
        switch (id) {
            case 0:
                return NailStress.IPShearProperty.NO_CALCULATED_FORCE;
            case 1:
                return NailStress.IPShearProperty.CALCULATION_ON_PRESCRIBED_EXTERNAL_PART;
            case 2:
                return NailStress.IPShearProperty.CALCULATION_ON_EXTERNAL_SIDE;
            case 3:
                return NailStress.IPShearProperty.CALCULATION_ON_INTERNAL_SIDE;
            case 4:
                return NailStress.IPShearProperty.LONG_INCLUSION_ON_BOTH_SIDES;
            case 5:
                return NailStress.IPShearProperty.PRESCRIBED_SHEAR;
            default:
                return NailStress.IPShearProperty.NO_CALCULATED_FORCE;
        }
    }
    
    /**
     * Keeps the project's reinforcement order, leaving out those the situation's stage has not
     * enabled. This order defines the 1-based indexes used by "R" elements.
     */
    public static Reinforcement[] getEnabledReinforcementsOfSituation(Situation situation) {
        SmartList<Reinforcement> list = new SmartList<>();
        for (Reinforcement reinforcement : Project.getProject().getReinforcements())
            if (situation.getStage().isReinforcementEnabled(reinforcement))
                list.add(reinforcement);
        return list.toArray(new Reinforcement[list.size()]);
    }

    /**
     * Passes the enabled reinforcements through Tools.filterSubtype with the given class, so the
     * result is typed as R[].
     */
    public static <R extends Reinforcement> R[] getEnabledReinforcementsOfSituation(Situation situation, Class<R> reinforcementClass) {
        return Tools.filterSubtype(getEnabledReinforcementsOfSituation(situation), reinforcementClass);
    }

}
