/*
 * Reads the construction points of every failure surface of a situation from its STU-<serial>.trd
 * file and groups them per surface. decode parses the file with the inner TRDHandler, which turns
 * the X and Y attributes of each T element into a point. Each time a surface's point count reaches
 * the per-surface slice total, the handler stores the finished group in constructionPoints and
 * starts a new one. decode then stores the last, still open group. stop sets a flag that the
 * handler checks several times per element.
 */
package com.obtevel.file;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Situation;
import com.obtevel.business.result.ImmutablePoint2D;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.MainFrame;
import com.tscommon.Common;
import com.tscommon.SmartList;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Décoder pour un fichier TRD.
 *
 */
public class TRDDecoder {

    private final Situation situation;

    private final String workingDirectoryPath;

    private boolean stopped;

    private double percentage;

    /**
     * One array per failure surface in file order; index i holds the points of surface i.
     */
    private final SmartList<ImmutablePoint2D[]> constructionPoints;

    /**
     * Constructeur.
     */
    public TRDDecoder(final String workingDirectoryPath, final Situation situation) {
        this.workingDirectoryPath = workingDirectoryPath;
        this.situation = situation;
        this.constructionPoints = new SmartList<>();
        this.stopped = false;
        this.percentage = 0.0;
    }

    /**
     * Récupère le pourcentage d'état d'avancement.
     */
    public double getPercentage() {
        return percentage;
    }

    /**
     * Arrête le décodage avant de l'avoir terminé.
     */
    public void stop() {
        this.stopped = true;
    }

    /**
     * Décode le fichier.
     *
     * @param failureSurfaceCount nombre de surfaces de rupture total dans le fichier TRD.
     */
    public void decode(final int failureSurfaceCount) throws DecoderException {
        // The situation must be non-null, because its serial is read before any other check.
        final File f = new File(this.workingDirectoryPath + File.separator + "STU-" + this.situation.getSerial() + ".trd");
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
                final TRDHandler handler = new TRDHandler(failureSurfaceCount);
                parser.parse(f, handler);
                // The handler stores a group only when the next surface starts, so the last
                // surface's points are still held in the handler and are added here; a file with
                // no T elements adds nothing.
                if (handler.getTCount() > 0 && !handler.getPointsOfASurface().isEmpty()) {
                    constructionPoints.add(handler.getPointsOfASurface().toArray(
                            new ImmutablePoint2D[handler.getPointsOfASurface().size()]));
                }
                // Set only after a full parse; a stop or a parse error leaves the last computed
                // progress.
                percentage = 100.0;
            } catch (final StopParseException e) {
                // ne rien faire
            } catch (final IOException ex) {
                // I/O, configuration and parse errors are logged with the main frame rather than
                // thrown, so decode returns with the groups finished before the error.
                Common.getLogger().error(ex, MainFrame.getMainFrame());
            } catch (final ParserConfigurationException ex) {
                Common.getLogger().error(ex, MainFrame.getMainFrame());
            } catch (final SAXException ex) {
                Common.getLogger().error(ex, MainFrame.getMainFrame());
            }
        }
    }

    /**
     * Splits the flat run of T elements into per-surface groups by counting them against the slice
     * total.
     */
    private class TRDHandler extends DefaultHandler2 {

        /**
         * T elements seen in the whole file, used only for progress and for the final check in
         * decode.
         */
        private int tCount;

        /**
         * Position of the next point within the current surface; reset to 0 when a group is
         * stored.
         */
        private int sliceIndex;

        private final SmartList<ImmutablePoint2D> pointsOfASurface;

        /**
         * Number of surfaces expected, used only as a divisor for progress.
         */
        private final int failureSurfaceCount;

        private TRDHandler(final int failureSurfaceCount) {
            this.tCount = 0;
            this.sliceIndex = 0;
            this.pointsOfASurface = new SmartList<>();
            this.failureSurfaceCount = failureSurfaceCount;
        }

        @Override
        public void startElement(final String uri, final String localName, final String qName,
                final Attributes attributes) throws SAXException {
            if (TRDDecoder.this.stopped) {
                throw new StopParseException();
            }
            // Only T elements carry points; other elements pass through apart from the stop check.
            if (!qName.equals("T")) {
                return;
            }
            ++tCount;
            // Attributes are read by name here, and a NaN parse result becomes 0.0.
            double x = GraphicalPanel.smartParseDouble(attributes.getValue("X"));
            if (Double.isNaN(x)) {
                x = 0.0;
            }
            double y = GraphicalPanel.smartParseDouble(attributes.getValue("Y"));
            if (Double.isNaN(y)) {
                y = 0.0;
            }
            if (TRDDecoder.this.stopped) {
                throw new StopParseException();
            }
            int total;
            if (TRDDecoder.this.situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
                total = TRDDecoder.this.situation.getDiscretization();
            } else {
                total = TRDDecoder.this.situation.getSlicesCount();
            }
            // Example with total = 10: the eleventh T sees sliceIndex 10, stores the first ten
            // points as surface 0, then starts surface 1 with its own point.
            if (sliceIndex % total == 0 && sliceIndex > 0) {
                // on finit de parcourir la surface de rupture précédente (on a autant de
                // balises T que de tranches donc on regarde si on trouve n balises T où n est le
                // nombre de tranches par surface de rupture)
                constructionPoints.add(pointsOfASurface.toArray(new ImmutablePoint2D[pointsOfASurface.size()]));
                sliceIndex = 0; // pour rechercher le prochain surface
                pointsOfASurface.clear();
            }
            if (TRDDecoder.this.stopped) {
                throw new StopParseException();
            }
            // création du point
            final ImmutablePoint2D point = new ImmutablePoint2D(x, y);
            pointsOfASurface.add(point);
            // Example: total 10 and 3 surfaces give 30 expected points, so the fifteenth T reports
            // 50%.
            percentage = (double) tCount / (double) (total * failureSurfaceCount) * 100.0;
            if (TRDDecoder.this.stopped) {
                throw new StopParseException();
            }
            ++sliceIndex;
        }

        public int getTCount() {
            return tCount;
        }

        public SmartList<ImmutablePoint2D> getPointsOfASurface() {
            return pointsOfASurface;
        }
    }

    /**
     * Retourne les points de construction du surface de rupture demandée.
     *
     * @param surfaceIndex indice du surface
     */
    public ImmutablePoint2D[] getConstructionPointsPerSurface(final int surfaceIndex) {
        // An index outside the decoded surfaces returns an empty array instead of throwing.
        try {
            return constructionPoints.get(surfaceIndex);
        } catch (final IndexOutOfBoundsException e) {
            // ne rien faire
        }
        return new ImmutablePoint2D[0];
    }

}
