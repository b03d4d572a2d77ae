/*
 * Reads the slice results of one failure surface from the situation's STU-<serial>.tra XML file in
 * the working directory. decode parses the file with a SAX handler that turns each T element found
 * after the SUR element matching failureSurfaceIndex into a Slice and appends it to slices.
 * Reaching the SUR element for the next index ends the parse early by throwing StopParseException.
 * stop sets a flag that the handler checks at each element and around each slice, getPercentage
 * reports progress against the expected slice count, and getSlices returns what has been collected
 * so far.
 */
package com.obtevel.file;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.result.ImmutablePoint2D;
import com.obtevel.business.result.Slice;
import com.obtevel.gui.GraphicalPanel;
import com.tscommon.Common;
import com.tscommon.SmartList;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Décoder pour un fichier TRA.
 *
 */
public class TRADecoder {

    /**
     * Situation whose serial names the file and whose calculation method sets the expected slice
     * count; when null, decode returns at once.
     */
    private final Situation situation;

    private final String workingDirectoryPath;

    /**
     * Compared as trimmed text with the first attribute of each SUR element; the element for the
     * next index ends the parse.
     */
    private final int failureSurfaceIndex;

    /**
     * Set by stop and polled by the handler; once true, the next check throws StopParseException,
     * which decode swallows.
     */
    private boolean stopped;

    /**
     * Progress from 0 to 100; a missing file or a stop before parsing leaves it unchanged.
     */
    private double percentage;

    /**
     * Slices of the chosen surface in file order; decode appends without clearing, so a second
     * decode on the same instance adds them again.
     */
    private final SmartList<Slice> slices;

    /**
     * Constructeur.
     */
    public TRADecoder(final String workingDirectoryPath, final Situation situation, final int failureSurfaceIndex) {
        this.workingDirectoryPath = workingDirectoryPath;
        this.situation = situation;
        this.failureSurfaceIndex = failureSurfaceIndex;
        this.slices = new SmartList<>();
        this.stopped = false;
        this.percentage = 0.0;
    }

    /**
     * Récupère le pourcentage d'état d'avancement.
     */
    public double getPercentage() {
        return this.percentage;
    }

    /**
     * Arrête le décodage avant de l'avoir terminé.
     */
    public void stop() {
        this.stopped = true;
    }

    /**
     * Décode le fichier.
     */
    public void decode() throws DecoderException {
        if (this.situation == null) {
            return;
        }
        // Example: working directory D and serial 7 give D, the platform separator, then
        // STU-7.tra.
        final File f = new File(this.workingDirectoryPath + File.separator + "STU-" + this.situation.getSerial() + ".tra");
        // A stop requested before decoding starts returns without reading the file or changing
        // progress.
        if (this.stopped) {
            return;
        }
        if (f.exists()) {
            try {
                final SAXParserFactory factory = SAXParserFactory.newInstance();
                // pas d'entités externes
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                final SAXParser parser = factory.newSAXParser();
                parser.parse(f, new DefaultHandler2() {

                    // True while inside the requested surface; it changes only at SUR elements, so
                    // T elements before the first SUR are ignored.
                    private boolean mustRead = false;

                    @Override
                    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
                            throws SAXException {
                        if (TRADecoder.this.stopped) {
                            throw new StopParseException();
                        }
                        if (qName.equals("SUR")) {
                            // The match is on text, so index 3 matches "3" or " 3 " but not "03".
                            this.mustRead = attributes.getValue(0).trim().equals("" + TRADecoder.this.failureSurfaceIndex);
                            // If the next index never appears, no early stop happens and parsing
                            // runs to the end of the file.
                            if (!this.mustRead && attributes.getValue(0).trim().equals("" + (TRADecoder.this.failureSurfaceIndex + 1))) {
                                throw new StopParseException();  // toutes les tranches du surface de rupture ont été décodées
                            }
                        }
                        if (this.mustRead) {
                            // Attributes are read by position 1 to 12, so the T element must list
                            // them in that order; position 0 is not read.
                            if (qName.equals("T")) { // création d'une tranche
                                // A NaN parse result is replaced by 0.0, and each double below
                                // follows the same rule.
                                double dl = GraphicalPanel.smartParseDouble(attributes.getValue(1));
                                if (Double.isNaN(dl)) {
                                    dl = 0.0;
                                }
                                double x = GraphicalPanel.smartParseDouble(attributes.getValue(2));
                                if (Double.isNaN(x)) {
                                    x = 0.0;
                                }
                                double y = GraphicalPanel.smartParseDouble(attributes.getValue(3));
                                if (Double.isNaN(y)) {
                                    y = 0.0;
                                }
                                double angle = GraphicalPanel.smartParseDouble(attributes.getValue(4));
                                if (Double.isNaN(angle)) {
                                    angle = 0.0;
                                }
                                double gh = GraphicalPanel.smartParseDouble(attributes.getValue(5));
                                if (Double.isNaN(gh)) {
                                    gh = 0.0;
                                }
                                double ygs = GraphicalPanel.smartParseDouble(attributes.getValue(6));
                                if (Double.isNaN(ygs)) {
                                    ygs = 0.0;
                                }
                                int is = GraphicalPanel.smartParseInteger(attributes.getValue(7));
                                if (is == 0) {
                                    is = 0;
                                }
                                double u = GraphicalPanel.smartParseDouble(attributes.getValue(8));
                                if (Double.isNaN(u)) {
                                    u = 0.0;
                                }
                                double une = GraphicalPanel.smartParseDouble(attributes.getValue(9));
                                if (Double.isNaN(une)) {
                                    une = 0.0;
                                }
                                double rds = GraphicalPanel.smartParseDouble(attributes.getValue(10));
                                if (Double.isNaN(rds)) {
                                    rds = 0.0;
                                }
                                double sigTot = GraphicalPanel.smartParseDouble(attributes.getValue(11));
                                if (Double.isNaN(sigTot)) {
                                    sigTot = 0.0;
                                }
                                double tau = GraphicalPanel.smartParseDouble(attributes.getValue(12));
                                if (Double.isNaN(tau)) {
                                    tau = 0.0;
                                }
                                if (TRADecoder.this.stopped) {
                                    throw new StopParseException();
                                }
                                // Layer number n other than 0 selects the project's layer at index
                                // n - 1, so 1 is the first layer; 0 gives a slice with no layer.
                                final Slice slice = new Slice(dl, new ImmutablePoint2D(x, y), angle, gh, ygs,
                                        is == 0 ? null : Project.getProject().getSoilLayer(is - 1), u, une,
                                        rds, sigTot, tau);
                                if (TRADecoder.this.stopped) {
                                    throw new StopParseException();
                                }
                                TRADecoder.this.slices.add(slice);
                                final int nb;
                                // Yield design expects one slice per discretization step; other
                                // methods use the situation's slice count.
                                if (TRADecoder.this.situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
                                    nb = TRADecoder.this.situation.getDiscretization();
                                } else {
                                    nb = TRADecoder.this.situation.getSlicesCount();
                                }
                                // The count leaves out the slice just added: with nb = 20 the
                                // first slice gives 0% and the twentieth 95%.
                                TRADecoder.this.percentage = (double) (TRADecoder.this.slices.size() - 1) / (double) nb * 100.0;
                            }
                        }
                    }

                });
            } catch (final StopParseException e) {
                // ne rien faire, c'est normal
            } catch (final Exception e) {
                // Any other failure, such as an I/O error or malformed XML, is wrapped in
                // DecoderException and progress stays where parsing stopped.
                throw new DecoderException(e);
            }
            // Reached after a full parse and after a stop alike, so a caller polling progress sees
            // completion either way.
            this.percentage = 100.0;
        } else {
            // A missing file is only logged; decode returns normally with no slices.
            Common.getLogger().warn("Une lecture des tranches a été entreprise sur un fichier inexistant (" +
                    f.getAbsolutePath() + ")");
        }
    }

    /**
     * Méthode permettant de récupérer la liste des tranches du surface de rupture spécifié dans le constructeur.
     */
    public Slice[] getSlices() {
        // The array is allocated here on each call.
        return slices.toArray(new Slice[slices.size()]);
    }

}
