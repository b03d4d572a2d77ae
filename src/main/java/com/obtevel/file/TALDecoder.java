/*
 * Reads a line-oriented text project file and rebuilds it as a Project with one Stage, one
 * Situation and one SafetyFactorSet, all created and linked before the first line is read. The
 * constructor reads the file strictly in sequence: header and comments, calculation options,
 * failure-surface search, geometry and envelope, soil layers, anisotropy, hydraulics, seismic
 * data, loads, reinforcements and partial factors. Each section must therefore appear in that
 * order with the counts it announces. Values that point at soil layers or polygons are kept in
 * fields and applied after polygonization, once those objects exist. The two nested classes only
 * carry parsed values between those phases.
 */
package com.obtevel.file;

import com.obtevel.business.AutomaticEnvelope;
import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Point;
import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.SafetyFactorSet;
import com.obtevel.business.Segment;
import com.obtevel.business.Situation;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.obtevel.business.TgAlphaExponent;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.MainFrame;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Does all its work in the constructor; afterwards getProject and getOpeningMessages only hand out
 * results, so each instance decodes one file once.
 */
public class TALDecoder {

    private final Project project;
    private final Stage stage;
    private final Situation situation;
    /**
     * Set when the circular search type asks for an assigned soil layer; tells the step after
     * polygonization to apply ns.
     */
    private boolean mustReadAssignedSoilLayer = false;
    /**
     * Zero-based index of the assigned soil layer; a file value of 0 becomes -1, which is later
     * read as the substratum.
     */
    private int ns;
    /**
     * Raw signed, one-based layer numbers of the two soil-layer conditions; a negative sign marks
     * refused passage and is removed when the conditions are built.
     */
    private int ns1, ns2;
    /**
     * Set only when the circular search type is negative, which is also the only case where ns1
     * and ns2 are read.
     */
    private boolean mustReadSoilLayerCondition = false;
    /**
     * Pool of every polygonal surface point in file order; surfaces refer to these points by
     * zero-based position.
     */
    private final SmartList<VirtualPolygonalSurfacePoint> polygonalSurfacePoints = new SmartList<>();
    /**
     * One list per polygonal surface, each holding zero-based indices into polygonalSurfacePoints
     * in the order the surface runs through them.
     */
    private final SmartList<SmartList<Integer>> polygonalSurfaces = new SmartList<>();
    private final HashMap<Integer, Integer> segmentAndSoillayer = new HashMap<>(); // segment number (0, 1, ...) : affected soil layer number (0, 1, ...) ; for no affected soil layer -1 is set
    /**
     * Single factor set used as the project default and by the situation; values read later
     * overwrite earlier ones, so with several soil layers or loads the last line read decides each
     * factor.
     */
    private final SafetyFactorSet factorSet = new SafetyFactorSet(Resource.getLabel("coefficient_tal"));
    /**
     * Kept as a field so ignoreExternalWaterTablesLines reads from the same position in the
     * stream; it is closed only when the whole constructor succeeds.
     */
    private final BufferedReader bufferedReader;
    /**
     * Handed to callers as an array through getOpeningMessages.
     */
    private final SmartList<MainFrame.OpeningMessage> openingMessages = new SmartList<>();

    /**
     * Builds the whole project from prjFile in one forward pass; I/O failures reach the caller as
     * a DecoderException.
     */
    public TALDecoder(File prjFile) throws DecoderException {
        try {
            // Cuts exactly three characters off the absolute path and appends t5p, so
            // /data/site.prj becomes /data/site.t5p, whatever the extension of the input.
            File projectFile = new File(prjFile.getAbsolutePath().substring(0, prjFile.getAbsolutePath().length() - 3) + "t5p");
            project = new Project(projectFile);

            // Serials come from the project, so the stage is created after the project and the
            // situation after the stage it belongs to.
            stage = new Stage(Resource.getLabel("phase"), project.generateNextSerial(), project);

            situation = new Situation(Resource.getLabel("situation"), project.generateNextSerial(), stage, CalculationMethod.BISHOP);

            // The situation and the project default refer to the same factor set object, so every
            // later setter on factorSet affects both.
            situation.setSafetyFactorSet(factorSet);

            // Index 0 makes this the first situation; the polygonal-surface step later fetches it
            // again with stage.getSituation(0).
            stage.addSituation(situation, 0);
            project.addStage(stage, 0);
            project.addSafetyFactorSet(factorSet);

            project.setDefaultSafetyFactorSet(factorSet);

            // Factors that the file may not give start at 1 and enabled; gammaPrimeSl and gammaQ
            // keep this 1 only when no strip line or load line overwrites them.
            factorSet.setGammaMin(1);
            factorSet.setGammaMinEnabled(true);

            factorSet.setGammaPrimeSl(1);
            factorSet.setGammaPrimeSlEnabled(true);

            factorSet.setGammaQ(1);
            factorSet.setGammaQEnabled(true);

            // From here on, each readLine consumes exactly one line of the file, in a fixed order.
            bufferedReader = new BufferedReader(new FileReader(prjFile));

            String line;
            String[] splittedLine;

            // The first three lines are taken as they stand, without trimming, as business number,
            // location and calculation title.
            line = bufferedReader.readLine();
            project.setBusinessNumber(line);

            line = bufferedReader.readLine();
            project.setLocation(line);

            line = bufferedReader.readLine();
            project.setCalculationTitle(line);

            line = bufferedReader.readLine();
            // A comment count is followed by that many lines. Each line is trimmed and the lines
            // are joined with newlines, with none after the last, so lines "a " and " b" give a,
            // newline, b. A count of 0 reads no lines and gives an empty comment.
            int numberOfComments = GraphicalPanel.smartParseInteger(line);
            StringBuilder userComment = new StringBuilder("");
            for (int i = 0; i < numberOfComments; i++) {
                line = bufferedReader.readLine();
                userComment.append(line.trim());
                if (i != numberOfComments - 1) {
                    userComment.append("\n");
                }
            }
            project.setUserComments(userComment.toString());

            // Options line: only tokens 0 and 2 are used, and token 1 and anything after token 2
            // are skipped. The method code is taken by absolute value, so any sign on it is
            // ignored.
            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            for (int i = 0; i < splittedLine.length; i++) {
                if (i == 0) {
                    CalculationMethod calculationMethod = CalculationMethod.getCalculationMethodFromPRJ(Math.abs(GraphicalPanel.smartParseInteger(splittedLine[i])));
                    project.setDefaultCalculationMethod(calculationMethod);
                } else if (i == 2) { // tan(alpha) exponent
                    int tangAlpha = GraphicalPanel.smartParseInteger(splittedLine[i]);
                    // Exactly 1 selects exponent 1 and every other value, including 0, selects
                    // exponent 2; if the line has fewer than three tokens the project keeps its
                    // current default.
                    if (tangAlpha == 1) {
                        project.setDefaultTgAlphaExponent(TgAlphaExponent.EXPONENT_1);
                    } else {
                        project.setDefaultTgAlphaExponent(TgAlphaExponent.EXPONENT_2);
                    }
                }
            }

            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // Only the first token gives the subdivision count; the rest of the line is ignored.
            int calculationDivisionCount = GraphicalPanel.smartParseInteger(splittedLine[0]);
            stage.setCalculationSubdivisionsCount(calculationDivisionCount);

            // This line is read only to move the stream past it.
            line = bufferedReader.readLine(); // UB ignored

            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // The slice count is also used later, to skip the per-slice lines in the reinforcement
            // section.
            int slicesCount = GraphicalPanel.smartParseInteger(splittedLine[0]);
            situation.setSlicesCount(slicesCount);

            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // 1 selects a manual circular search whose parameters follow. Any other value selects
            // polygonal surfaces, and their points and surfaces follow instead.
            int iidsr = GraphicalPanel.smartParseInteger(splittedLine[0]);
            if (iidsr == 1) {
                situation.setFailureSurfaceType(Situation.FailureSurfaceType.MANUAL_CIRCULAR_SURFACE);
                // One line of eight tokens: grid start, increments, angles and centre counts, in
                // that order.
                line = bufferedReader.readLine(); // xc yc dx dy ax ay nx ny
                splittedLine = line.trim().split("\\s+");
                double xc = GraphicalPanel.smartParseDouble(splittedLine[0]);
                double yc = GraphicalPanel.smartParseDouble(splittedLine[1]);
                double dx = GraphicalPanel.smartParseDouble(splittedLine[2]);
                double dy = GraphicalPanel.smartParseDouble(splittedLine[3]);
                double ax = GraphicalPanel.smartParseDouble(splittedLine[4]);
                double ay = GraphicalPanel.smartParseDouble(splittedLine[5]);
                int nx = GraphicalPanel.smartParseInteger(splittedLine[6]);
                int ny = GraphicalPanel.smartParseInteger(splittedLine[7]);

                // Each value is set together with its entered or enabled flag, so the situation
                // treats it as user-supplied.
                situation.setStartPointXEntered(true);
                situation.setStartPointYEntered(true);
                situation.setStartPoint(xc, yc);

                situation.setXIncrementEnabled(true);
                situation.setYIncrementEnabled(true);
                situation.setXIncrement(dx);
                situation.setYIncrement(dy);
                situation.setAngleAlongX(ax);
                situation.setAngleAlongY(ay);
                situation.setXCentersCountEnabled(true);
                situation.setYCentersCountEnabled(true);
                situation.setXCentersCount(nx);
                situation.setYCentersCount(ny);
                line = bufferedReader.readLine(); // iic dr nc
                splittedLine = line.trim().split("\\s+");
                // The sign of iic carries extra meaning. Its absolute value picks the search type
                // and which optional line follows (1 for a passage point, 3 for an assigned
                // layer), while a negative value adds the soil-layer condition line. For iic = -3
                // the reader consumes, in order, the ns line, the ii ns1 ns2 line and then the xl
                // line.
                int iic = GraphicalPanel.smartParseInteger(splittedLine[0]);
                situation.setCircularSearchType(Situation.CircularSearchType.getCircularSearchTypeFromPRJ(Math.abs(iic)));
                double dr = GraphicalPanel.smartParseDouble(splittedLine[1]);
                situation.setIncrementOnRadiusEnabled(true);
                situation.setIncrementOnRadius(dr);
                int nc = GraphicalPanel.smartParseInteger(splittedLine[2]);
                situation.setIncrementsOnRadiusCountEnabled(true);
                situation.setIncrementsOnRadiusCount(nc);
                if (iic == 1 || iic == -1) {
                    line = bufferedReader.readLine(); // xp yp
                    splittedLine = line.trim().split("\\s+");
                    double xp = GraphicalPanel.smartParseDouble(splittedLine[0]);
                    double yp = GraphicalPanel.smartParseDouble(splittedLine[1]);
                    situation.setImposedPassagePointXEntered(true);
                    situation.setImposedPassagePointYEntered(true);
                    situation.setImposedPassagePoint(xp, yp);
                }
                if (iic == 3 || iic == -3) {
                    line = bufferedReader.readLine(); // ns
                    splittedLine = line.trim().split("\\s+");
                    // Stored zero-based but applied only after the soil layers are read; a file
                    // value of 0 gives -1, later treated as the substratum.
                    ns = GraphicalPanel.smartParseInteger(splittedLine[0]) - 1;
                    mustReadAssignedSoilLayer = true;
                }
                if (iic < 0) {
                    line = bufferedReader.readLine(); // ii ns1 ns2
                    splittedLine = line.trim().split("\\s+");
                    // ii equal to 1 combines the two layer conditions with AND, and any other
                    // value uses OR. ns1 and ns2 are kept raw because their sign is decoded later.
                    int ii = GraphicalPanel.smartParseInteger(splittedLine[0]);
                    ns1 = GraphicalPanel.smartParseInteger(splittedLine[1]);
                    ns2 = GraphicalPanel.smartParseInteger(splittedLine[2]);
                    mustReadSoilLayerCondition = true;

                    if (ii == 1) {
                        situation.setSoilLayerConditionRelation(Situation.SoilLayerConditionRelation.AND);
                    } else {
                        situation.setSoilLayerConditionRelation(Situation.SoilLayerConditionRelation.OR);
                    }
                }
                // The emergence limit line is always read for a circular search, after any
                // optional lines above it.
                line = bufferedReader.readLine(); // xl
                splittedLine = line.trim().split("\\s+");
                double xl = GraphicalPanel.smartParseDouble(splittedLine[0]);
                situation.setLimitEmergenceAbscissa(xl);
                situation.setLimitEmergenceAbscissaEnabled(true);
            } else {
                situation.setFailureSurfaceType(Situation.FailureSurfaceType.POLYGONAL_SURFACE);
                line = bufferedReader.readLine(); // np
                splittedLine = line.trim().split("\\s+");
                // The point pool comes first, then surfaces that refer to the points by one-based
                // number. Nothing is put into the situation yet, because the points are handed out
                // per surface at the end.
                int np = GraphicalPanel.smartParseInteger(splittedLine[0]);

                for (int i = 0; i < np; i++) {
                    // The leading number is ignored and points are stored in file order, so
                    // surface indices resolve against position in the file, not against the
                    // written number.
                    line = bufferedReader.readLine(); // number x y u
                    splittedLine = line.trim().split("\\s+");
                    double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
                    double y = GraphicalPanel.smartParseDouble(splittedLine[2]);
                    double u = GraphicalPanel.smartParseDouble(splittedLine[3]);
                    polygonalSurfacePoints.add(new VirtualPolygonalSurfacePoint(x, y, u));
                }

                line = bufferedReader.readLine(); // nfs
                splittedLine = line.trim().split("\\s+");

                int nfs = GraphicalPanel.smartParseInteger(splittedLine[0]);

                for (int i = 0; i < nfs; i++) {
                    line = bufferedReader.readLine(); // number npp1
                    splittedLine = line.trim().split("\\s+");
                    // Each surface takes two lines: a header whose second token is its point
                    // count, then the point numbers, of which only the first npp tokens are read.
                    int npp = GraphicalPanel.smartParseInteger(splittedLine[1]);
                    line = bufferedReader.readLine(); // identifiers for polygonal surfaces
                    splittedLine = line.trim().split("\\s+");
                    SmartList<Integer> aListe = new SmartList<>();
                    for (int j = 0; j < npp; j++) {
                        // Converts to zero-based, so point number 1 becomes index 0.
                        aListe.add(GraphicalPanel.smartParseInteger(splittedLine[j]) - 1); // (internal for points indices starts with 0)
                    }
                    polygonalSurfaces.add(aListe);
                }
            }
            // Records whether the file gave an explicit geometry block, so the envelope comparison
            // at the end runs only in that case.
            boolean manualEnvelope = false;
            // REM block for slope envelope
            SmartList<Segment> envelopeSegments = new SmartList<>();
            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // 1 means points, segments and envelope segments follow; with any other value this
            // file adds no points or segments to the project.
            int iigtd = GraphicalPanel.smartParseInteger(splittedLine[0]);
            if (iigtd == 1) {
                // Both bounds start at 0, so the stored range always includes x = 0: points at 5
                // and 20 give xmin 0 and xmax 20.
                double xmin = 0, xmax = 0;
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                int np = GraphicalPanel.smartParseInteger(splittedLine[0]);
                for (int i = 0; i < np; i++) {
                    line = bufferedReader.readLine(); // number x y
                    splittedLine = line.trim().split("\\s+");
                    double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
                    double y = GraphicalPanel.smartParseDouble(splittedLine[2]);
                    if (x < xmin) {
                        xmin = x;
                    }
                    if (x > xmax) {
                        xmax = x;
                    }
                    // The point takes its written number as its name and stores its coordinates as
                    // text formatted to three decimals.
                    project.addPoint(new Point(splittedLine[0], Tools.formatValue(x, GUIFactory.DECIMAL_FORMATTER_000), Tools.formatValue(y, GUIFactory.DECIMAL_FORMATTER_000)));
                }
                project.setXMin(xmin);
                project.setXMax(xmax);
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                int numberOfSegments = GraphicalPanel.smartParseInteger(splittedLine[0]);
                for (int i = 0; i < numberOfSegments; i++) {
                    line = bufferedReader.readLine(); // number np1 np2 n_soil
                    splittedLine = line.trim().split("\\s+");
                    // Segment ends are one-based point numbers, looked up after all points are
                    // added, so point 1 is project.getPoint(0).
                    int p1 = GraphicalPanel.smartParseInteger(splittedLine[1]);
                    int p2 = GraphicalPanel.smartParseInteger(splittedLine[2]);
                    int n_soil = GraphicalPanel.smartParseInteger(splittedLine[3]);
                    project.addSegment(new Segment(splittedLine[0], project.getPoint(p1 - 1), project.getPoint(p2 - 1)));
                    // Keyed by the loop counter, the same index used later with
                    // project.getSegment; a soil number of 0 becomes -1, meaning no layer.
                    segmentAndSoillayer.put(i, n_soil - 1); // n_soil-1 for internal soil layer indices
                }
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                int nst = GraphicalPanel.smartParseInteger(splittedLine[0]);
                for (int i = 0; i < nst; i++) {
                    line = bufferedReader.readLine(); // segment number
                    // Each line holds one one-based segment number; the list keeps file order for
                    // the later comparison with the automatic envelope.
                    envelopeSegments.add(project.getSegment(GraphicalPanel.smartParseInteger(line.trim()) - 1));
                }
                manualEnvelope = true;
            } // END MANUAL ENVELOPE BLOCK
            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // Token 1 is not used, and token 2 is the unit code taken by absolute value. The soil
            // layer count drives the next loop, with one main line per layer.
            int nsoil = GraphicalPanel.smartParseInteger(splittedLine[0]);
            int units = GraphicalPanel.smartParseInteger(splittedLine[2]);
            project.setUnitSystem(Project.UnitSystem.getUnitSystemFromPRJ(Math.abs(units)));
            SmartList<Integer> indexesOfSoilLayersWithAnisotropy = new SmartList<>();
            for (int i = 0; i < nsoil; i++) {

                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                double pv = GraphicalPanel.smartParseDouble(splittedLine[1]);
                // Layer labels use the loop counter plus one, so the third layer read gets number
                // 3 in its name.
                SoilLayer soilLayer = new SoilLayer(Resource.getLabel("nouvelle_couche", new String[]{"%n", Integer.toString(i + 1)}));
                soilLayer.setVolumicWeight(pv);
                double co = GraphicalPanel.smartParseDouble(splittedLine[2]);
                // A negative cohesion flags anisotropy: its magnitude is kept as the cohesion and
                // the layer index is remembered, so -12 gives cohesion 12 with anisotropy on.
                if (co < 0) {
                    soilLayer.setAnisotropy(true);
                    co = -co;
                    indexesOfSoilLayersWithAnisotropy.add(i);
                } else {
                    soilLayer.setAnisotropy(false);
                }
                soilLayer.setCohesion(co);
                double dc = GraphicalPanel.smartParseDouble(splittedLine[3]);
                soilLayer.setCohesionVariation(dc);
                double phi = GraphicalPanel.smartParseDouble(splittedLine[4]);
                // A negative friction angle switches to a nonlinear intrinsic curve whose point
                // count is its absolute value; no friction angle is set in that case.
                if (phi < 0) {
                    // loi non lineaire
                    soilLayer.setIntrinsicCurveType(SoilLayer.IntrinsicCurveType.NONLINEAR);
                } else {
                    soilLayer.setIntrinsicCurveType(SoilLayer.IntrinsicCurveType.LINEAR);
                    soilLayer.setFrictionAngle(phi);
                }
                // ind equal to 1 means a line with qs, limit pressure and horizontal modulus
                // follows, after this layer's curve line if it has one.
                int ind = GraphicalPanel.smartParseInteger(splittedLine[5]);
                double gammaSl = GraphicalPanel.smartParseDouble(splittedLine[6]);
                double gammaC = GraphicalPanel.smartParseDouble(splittedLine[7]);
                double gammaPhi = GraphicalPanel.smartParseDouble(splittedLine[8]);
                // Per-layer factors are kept on the layer and also copied into the shared set,
                // which therefore ends with the last layer's values; gammaC feeds both the c' and
                // cu factors.
                soilLayer.setGammaGamma(gammaSl);
                soilLayer.setGammaC(gammaC);
                soilLayer.setGammaTanPhi(gammaPhi);
                factorSet.setGammaSl(gammaSl);
                factorSet.setGammaSlEnabled(true);
                factorSet.setGammaCPrime(gammaC);
                factorSet.setGammaCPrimeEnabled(true);
                factorSet.setGammaCu(gammaC);
                factorSet.setGammaCuEnabled(true);
                factorSet.setGammaPhi(gammaPhi);
                factorSet.setGammaPhiEnabled(true);
                double ru = GraphicalPanel.smartParseInteger(splittedLine[9]);
                // Any non-zero ru turns per-layer ru on for the stage, but the flag is set again
                // on every layer, so the last layer read decides it.
                if (ru != 0) {
                    stage.setRuValueByLayer(true);
                } else {
                    stage.setRuValueByLayer(false);
                }
                stage.setRuValueForLayer(soilLayer, ru);
                if (phi < 0) {
                    // All curve points sit on one line as sigma and tau pairs.
                    line = bufferedReader.readLine(); // sigmas taus for defining curve
                    splittedLine = line.trim().split("\\s+");
                    int increment = 0;
                    // Loops |phi| times, stepping two tokens per pair: phi = -3 reads tokens 0-1,
                    // 2-3 and 4-5. Pairs 0 and 1 replace the values a new layer already holds, and
                    // pair 2 onward is appended.
                    for (int j = 0; j < Math.abs(phi) * 2; j += 2) {
                        double sigma = GraphicalPanel.smartParseDouble(splittedLine[j]);
                        double tau = GraphicalPanel.smartParseDouble(splittedLine[j + 1]);
                        // the first two curve values already exist
                        if (increment < 2) {
                            soilLayer.getIntrinsicCurveValue(increment).setSigma(sigma);
                            soilLayer.getIntrinsicCurveValue(increment).setTau(tau);
                        } else {
                            soilLayer.addIntrinsicCurveValue(soilLayer.new IntrinsicCurveValue(sigma, tau));
                        }
                        increment++;
                    }
                }
                if (ind == 1) {
                    line = bufferedReader.readLine(); // qs pl ksb
                    splittedLine = line.trim().split("\\s+");
                    double qs = GraphicalPanel.smartParseDouble(splittedLine[0]);
                    double pl = GraphicalPanel.smartParseDouble(splittedLine[1]);
                    double ksb = GraphicalPanel.smartParseDouble(splittedLine[2]);
                    soilLayer.setQs(qs);
                    soilLayer.setLimitPressure(pl);
                    soilLayer.setHorizontalModule(ksb);
                }
                // Layers are added in file order, and the later lookups by index (anisotropy,
                // segment soil numbers, ns, ns1, ns2) use that same order.
                soilLayer.setSpecificWeights(true);
                project.addSoilLayer(soilLayer);
            }

            // When at least one layer had negative cohesion, exactly eight angle and cohesion
            // lines follow, shared by every anisotropic layer.
            if (indexesOfSoilLayersWithAnisotropy.size() > 0) {
                // anisotropy
                SmartList<AnisotropyValues> anisotropyValues = new SmartList<>();
                for (int i = 0; i < 8; i++) {
                    line = bufferedReader.readLine(); // alpha c
                    splittedLine = line.trim().split("\\s+");
                    double angle = GraphicalPanel.smartParseDouble(splittedLine[0]);
                    double cohesion = GraphicalPanel.smartParseDouble(splittedLine[1]);
                    anisotropyValues.add(new AnisotropyValues(angle, cohesion));
                }
                for (int soilLayerIndex : indexesOfSoilLayersWithAnisotropy) {
                    SoilLayer sl = project.getSoilLayer(soilLayerIndex);
                    for (int i = 0; i < anisotropyValues.size(); i++) {
                        // Each anisotropic layer gets the same eight values, at positions 0 to 7
                        // of its existing anisotropy table.
                        sl.getAnisotropyValue(i).setAngle(anisotropyValues.get(i).getAngle());
                        sl.getAnisotropyValue(i).setCohesion(anisotropyValues.get(i).getCohesion());
                    }
                }
            }

            line = bufferedReader.readLine(); // iih
            splittedLine = line.trim().split("\\s+");
            // iih selects the hydraulic model: 0 none, 1 groundwater, 2 data along the failure
            // surface, 3 pressure mesh. Other values set nothing and read no lines. Cases 1 to 3
            // each start with the water unit weight line and end with the external water table
            // lines.
            int iih = GraphicalPanel.smartParseInteger(splittedLine[0]);
            switch (iih) {
                case 0:
                    stage.setHydraulicConditionType(Stage.HydraulicConditionType.NOTHING);
                    break;
                case 1: {
                    stage.setHydraulicConditionType(Stage.HydraulicConditionType.GROUNDWATER);
                    line = bufferedReader.readLine(); // phiv
                    splittedLine = line.trim().split("\\s+");
                    double hpv = GraphicalPanel.smartParseDouble(splittedLine[0]);
                    project.setWaterVolumicWeight(hpv);
                    line = bufferedReader.readLine(); // nhl nhf
                    splittedLine = line.trim().split("\\s+");
                    // Both counts come from the same line; the nhl water table points with their
                    // angle are read first, then the nhf bottom points.
                    int nhl = GraphicalPanel.smartParseInteger(splittedLine[0]);
                    int nhf = GraphicalPanel.smartParseInteger(splittedLine[1]);
                    for (int i = 0; i < nhl; i++) {
                        line = bufferedReader.readLine(); // number x y alpha
                        splittedLine = line.trim().split("\\s+");
                        double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
                        double y = GraphicalPanel.smartParseDouble(splittedLine[2]);
                        double angle = GraphicalPanel.smartParseDouble(splittedLine[3]);
                        stage.addGroundwaterPoint(stage.new GroundwaterPoint(x, y, angle));
                    }
                    for (int i = 0; i < nhf; i++) {
                        line = bufferedReader.readLine(); // number x y
                        splittedLine = line.trim().split("\\s+");
                        double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
                        double y = GraphicalPanel.smartParseDouble(splittedLine[2]);
                        stage.addGroundwaterBottomPoint(stage.new GroundwaterBottomPoint(x, y));
                    }
                    // Consumes the trailing external water table count line and, when that count
                    // is non-zero, one more line.
                    ignoreExternalWaterTablesLines();
                    break;
                }
                case 2:
                    stage.setHydraulicConditionType(Stage.HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE);
                    line = bufferedReader.readLine(); // phiv
                    splittedLine = line.trim().split("\\s+");
                    double hpv = GraphicalPanel.smartParseDouble(splittedLine[0]);
                    project.setWaterVolumicWeight(hpv);
                    ignoreExternalWaterTablesLines();
                    break;
                case 3: {
                    stage.setHydraulicConditionType(Stage.HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
                    line = bufferedReader.readLine(); // phiv
                    splittedLine = line.trim().split("\\s+");
                    // hpv is the variable declared in case 2; switch cases share one scope, so it
                    // is reassigned here rather than declared again.
                    hpv = GraphicalPanel.smartParseDouble(splittedLine[0]);
                    project.setWaterVolumicWeight(hpv);
                    line = bufferedReader.readLine(); // nn
                    splittedLine = line.trim().split("\\s+");
                    int nn = GraphicalPanel.smartParseInteger(splittedLine[0]);
                    for (int i = 0; i < nn; i++) {
                        line = bufferedReader.readLine(); // number x y u
                        splittedLine = line.trim().split("\\s+");
                        double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
                        double y = GraphicalPanel.smartParseDouble(splittedLine[2]);
                        double u = GraphicalPanel.smartParseDouble(splittedLine[3]);
                        stage.addMeshPoint(stage.new MeshPoint(x, y, u));
                    }
                    line = bufferedReader.readLine(); // nt
                    splittedLine = line.trim().split("\\s+");
                    int nt = GraphicalPanel.smartParseInteger(splittedLine[0]);
                    for (int i = 0; i < nt; i++) {
                        line = bufferedReader.readLine(); // number na nb nc
                        splittedLine = line.trim().split("\\s+");
                        int n1 = GraphicalPanel.smartParseInteger(splittedLine[1]);
                        int n2 = GraphicalPanel.smartParseInteger(splittedLine[2]);
                        int n3 = GraphicalPanel.smartParseInteger(splittedLine[3]);
                        // Triangle corners are one-based mesh point numbers resolved against the
                        // points just added, so all nn points must come before the triangles.
                        stage.addMeshTriangle(stage.new MeshTriangle(stage.getMeshPoint(n1 - 1), stage.getMeshPoint(n2 - 1), stage.getMeshPoint(n3 - 1)));
                    }
                    ignoreExternalWaterTablesLines();
                    break;
                }
                default:
                    break;
            }

            line = bufferedReader.readLine(); // isis
            splittedLine = line.trim().split("\\s+");
            // Any non-zero isis enables seismic data and reads the line with the horizontal and
            // vertical coefficients; 0 reads nothing more.
            int isis = GraphicalPanel.smartParseInteger(splittedLine[0]);
            if (isis != 0) {
                situation.setSeismicCharacteristicsDefined(true);
                line = bufferedReader.readLine(); // chg cvg
                splittedLine = line.trim().split("\\s+");
                double chg = GraphicalPanel.smartParseDouble(splittedLine[0]);
                double cvg = GraphicalPanel.smartParseDouble(splittedLine[1]);
                situation.setAhgCoefficient(chg);
                situation.setAvgCoefficient(cvg);
            } else {
                situation.setSeismicCharacteristicsDefined(false);
            }
            line = bufferedReader.readLine(); // nss nsl nm
            splittedLine = line.trim().split("\\s+");
            // One header gives the counts of distributed loads, linear loads and moment loads, and
            // their lines follow in that order.
            int nss = GraphicalPanel.smartParseInteger(splittedLine[0]);
            int nsl = GraphicalPanel.smartParseInteger(splittedLine[1]);
            int nm = GraphicalPanel.smartParseInteger(splittedLine[2]);
            for (int i = 0; i < nss; i++) {
                line = bufferedReader.readLine(); // number iseg den h1 h2 gammaq
                splittedLine = line.trim().split("\\s+");
                // A distributed load spans the one-based segment iseg and takes its two end
                // points; segments exist only if the geometry block was present.
                int iseg = GraphicalPanel.smartParseInteger(splittedLine[1]);
                double den = GraphicalPanel.smartParseDouble(splittedLine[2]);
                double h1 = GraphicalPanel.smartParseDouble(splittedLine[3]);
                double h2 = GraphicalPanel.smartParseDouble(splittedLine[4]);
                double gammaQ = GraphicalPanel.smartParseDouble(splittedLine[5]);
                DistributedLoad distributedLoad = new DistributedLoad(Resource.getLabel("nouvelle_surcharge_repartie", new String[]{"%n", Integer.toString(i + 1)}));
                Segment segment = project.getSegment(iseg - 1);
                distributedLoad.setPoint1(segment.getPoint1());
                distributedLoad.setPoint1XEntered(true);
                distributedLoad.setPoint1YEntered(true);
                // The intensity at each end is den times that end's height: den 18 with h1 2 gives
                // q1 = 36.
                distributedLoad.setQ1(den * h1);
                distributedLoad.setPoint2(segment.getPoint2());
                distributedLoad.setPoint2XEntered(true);
                distributedLoad.setPoint2YEntered(true);
                distributedLoad.setQ2(den * h2);
                // Every load line overwrites the shared gammaQ, so the last load read sets it;
                // with no loads it keeps the initial 1.
                factorSet.setGammaQ(gammaQ);
                factorSet.setGammaQEnabled(true);
                project.addLoad(distributedLoad);
            }
            for (int i = 0; i < nsl; i++) {
                line = bufferedReader.readLine(); // number q x y ang lb abd gammaq
                splittedLine = line.trim().split("\\s+");
                double q = GraphicalPanel.smartParseDouble(splittedLine[1]);
                double x = GraphicalPanel.smartParseDouble(splittedLine[2]);
                double y = GraphicalPanel.smartParseDouble(splittedLine[3]);
                double ang = GraphicalPanel.smartParseDouble(splittedLine[4]);
                double lb = GraphicalPanel.smartParseDouble(splittedLine[5]);
                double abd = GraphicalPanel.smartParseDouble(splittedLine[6]);
                double gammaQ = GraphicalPanel.smartParseDouble(splittedLine[7]);
                // Linear load names count from 1 within the nsl loop.
                LinearLoad linearLoad = new LinearLoad(Resource.getLabel("nouvelle_surcharge_lineaire", new String[]{"%n", Integer.toString(i + 1)}));
                linearLoad.setPoint(x, y);
                linearLoad.setPointXEntered(true);
                linearLoad.setPointYEntered(true);
                linearLoad.setQ(q);
                linearLoad.setAngle(ang);
                linearLoad.setSpreadBaseWidth(lb);
                linearLoad.setSpreadAngle(abd);
                factorSet.setGammaQ(gammaQ);
                factorSet.setGammaQEnabled(true);
                project.addLoad(linearLoad);
            }

            for (int i = 0; i < nm; i++) {
                // Moment loads are stored as linear loads numbered after the nsl linear loads, so
                // with nsl = 2 the first moment load gets number 3.
                LinearLoad linearLoad = new LinearLoad(Resource.getLabel("nouvelle_surcharge_lineaire", new String[]{"%n", Integer.toString(nsl + i + 1)}));
                line = bufferedReader.readLine(); // number m x y gammaq
                splittedLine = line.trim().split("\\s+");
                double m = GraphicalPanel.smartParseDouble(splittedLine[1]);
                double x = GraphicalPanel.smartParseDouble(splittedLine[2]);
                double y = GraphicalPanel.smartParseDouble(splittedLine[3]);
                double gammaQ = GraphicalPanel.smartParseDouble(splittedLine[4]);
                linearLoad.setM(m);
                linearLoad.setPoint(x, y);
                linearLoad.setPointXEntered(true);
                linearLoad.setPointYEntered(true);
                factorSet.setGammaQ(gammaQ);
                factorSet.setGammaQEnabled(true);

                project.addLoad(linearLoad);
            }

            line = bufferedReader.readLine(); // nr
            splittedLine = line.trim().split("\\s+");
            int nr = GraphicalPanel.smartParseInteger(splittedLine[0]);
            boolean oneStripCreated = false;
            // Each reinforcement takes two lines, plus an eleven-value line for nails with
            // variable shear. iren selects nail, anchor, strip or strut; other values create
            // nothing but still consume the two lines.
            for (int i = 0; i < nr; i++) {
                line = bufferedReader.readLine(); // number iren Tr pas xr yr lr alphar lbr albr larm
                splittedLine = line.trim().split("\\s+");
                int iren = GraphicalPanel.smartParseInteger(splittedLine[1]);
                double tr = GraphicalPanel.smartParseDouble(splittedLine[2]);
                double esp = GraphicalPanel.smartParseDouble(splittedLine[3]);
                double x = GraphicalPanel.smartParseDouble(splittedLine[4]);
                double y = GraphicalPanel.smartParseDouble(splittedLine[5]);
                double ll = GraphicalPanel.smartParseDouble(splittedLine[6]);
                double ang = GraphicalPanel.smartParseDouble(splittedLine[7]);
                double lb = GraphicalPanel.smartParseDouble(splittedLine[8]);
                double alb = GraphicalPanel.smartParseDouble(splittedLine[9]);
                double la = GraphicalPanel.smartParseDouble(splittedLine[10]);

                // Token 4 is skipped. The remaining tokens are read for every type, even though
                // each type uses only some of them.
                line = bufferedReader.readLine(); // rsc re ind rcis - mmax ei angc ienc

                splittedLine = line.trim().split("\\s+");
                double rsc = GraphicalPanel.smartParseDouble(splittedLine[0]);
                double re = GraphicalPanel.smartParseDouble(splittedLine[1]);

                int ind = GraphicalPanel.smartParseInteger(splittedLine[2]);
                double rcis = GraphicalPanel.smartParseDouble(splittedLine[3]);
                double mmax = GraphicalPanel.smartParseDouble(splittedLine[5]);
                double ei = GraphicalPanel.smartParseDouble(splittedLine[6]);
                double angc = GraphicalPanel.smartParseDouble(splittedLine[7]);
                int ienc = GraphicalPanel.smartParseInteger(splittedLine[8]);
                switch (iren) {
                    case 1: {
                        // Names count the reinforcements of the same class already added, so the
                        // second nail read is numbered 2 whatever anchors come between.
                        Nail nail = new Nail(Resource.getLabel("nouveau_clou", new String[]{"%n", Integer.toString(project.getReinforcementCount(Nail.class) + 1)}));

                        nail.setTrPrecalculated(true);

                        nail.setTr(tr);// Tr
                        nail.setHorizontalSpacing(esp);
                        nail.setPointX(x);
                        nail.setPointXEntered(true);
                        nail.setPointY(y);
                        nail.setPointYEntered(true);
                        nail.setLength(ll);
                        nail.setAngle(ang);
                        nail.setSpreadBaseWidth(lb);
                        nail.setSpreadAngle(alb);
                        nail.setRscCalculatedWithQs(true);
                        nail.setRsc(rsc);
                        nail.setEquivalentRadius(re);
                        nail.setCalculationRule(Nail.CalculationRule.getNailCalculationRuleFromPRJ(Math.abs(ind)));
                        // An rcis of -1 marks variable shear. The value is still stored as the
                        // imposed shear, and the line with eleven shear values is read further
                        // down in this case.
                        if (rcis == -1) {
                            nail.setVariableShear(true);
                        } else {
                            nail.setVariableShear(false);
                        }
                        nail.setImposedShear(rcis);
                        nail.setPlasticizationMoment(mmax);
                        nail.setEi(ei);
                        nail.setCriticalAngle(angc);
                        // ienc sets the tensile and shear modes: 0 external and both, 1 external
                        // and external, 2 both and both, 3 both and external. Other values leave
                        // the nail's defaults.
                        switch (ienc) {
                            case 0:
                                nail.setTensileCalculationMode(Reinforcement.CalculationMode.EXTERNAL);
                                nail.setShearCalculationMode(Reinforcement.CalculationMode.INTERNAL_AND_EXTERNAL);
                                break;
                            case 1:
                                nail.setTensileCalculationMode(Reinforcement.CalculationMode.EXTERNAL);
                                nail.setShearCalculationMode(Reinforcement.CalculationMode.EXTERNAL);
                                break;
                            case 2:
                                nail.setTensileCalculationMode(Reinforcement.CalculationMode.INTERNAL_AND_EXTERNAL);
                                nail.setShearCalculationMode(Reinforcement.CalculationMode.INTERNAL_AND_EXTERNAL);
                                break;
                            case 3:
                                nail.setTensileCalculationMode(Reinforcement.CalculationMode.INTERNAL_AND_EXTERNAL);
                                nail.setShearCalculationMode(Reinforcement.CalculationMode.EXTERNAL);
                                break;
                            default:
                                break;
                        }
                        if (rcis == -1) {
                            line = bufferedReader.readLine(); // tis
                            splittedLine = line.trim().split("\\s+");
                            // Exactly eleven values fill positions 0 to 10 of the nail's existing
                            // variable shear table.
                            for (int j = 0; j < 11; j++) {
                                double shear = GraphicalPanel.smartParseDouble(splittedLine[j]);
                                nail.getVariableShearValue(j).setShear(shear);
                            }
                        }
                        project.addReinforcement(nail);
                        break;
                    }
                    case 2: {
                        Anchor anchor = new Anchor(Resource.getLabel("nouveau_tirant", new String[]{"%n", Integer.toString(project.getReinforcementCount(Anchor.class) + 1)}));
                        anchor.setTr(tr);
                        anchor.setHorizontalSpacing(esp);
                        anchor.setPointX(x);
                        anchor.setPointXEntered(true);
                        anchor.setPointY(y);
                        anchor.setPointYEntered(true);
                        // The ungrouted length is the total length minus half the grouted length:
                        // ll 12 with la 4 gives 10.
                        anchor.setUngroutedLength(ll - la / 2.0);
                        anchor.setAngle(ang);
                        anchor.setSpreadBaseWidth(lb);
                        anchor.setSpreadAngle(alb);
                        anchor.setGroutedLength(la);
                        // For anchors the rsc column is stored as rqs, and ind picks the
                        // calculation rule by absolute value.
                        anchor.setRqs(rsc);
                        anchor.setCalculationRule(Anchor.CalculationRule.getAnchorCalculationRuleFromPRJ(Math.abs(ind)));
                        project.addReinforcement(anchor);
                        break;
                    }
                    case 3: {
                        // Recorded so that the shared strip line after the loop is read only when
                        // at least one strip exists.
                        oneStripCreated = true;
                        Strip strip = new Strip(Resource.getLabel("nouvelle_bande", new String[]{"%n", Integer.toString(project.getReinforcementCount(Strip.class) + 1)}));
                        strip.setTr(tr);
                        strip.setHorizontalSpacing(esp);
                        strip.setPointX(x);
                        strip.setPointXEntered(true);
                        strip.setPointY(y);
                        strip.setPointYEntered(true);
                        strip.setLength(ll);
                        strip.setAngle(ang);
                        strip.setSpreadBaseWidth(lb);
                        strip.setSpreadAngle(alb);
                        // For strips the re column holds the width. ienc 0 means external mode,
                        // and any other value means internal and external.
                        strip.setWidth(re);
                        strip.setCalculationMode((ienc == 0 ? Reinforcement.CalculationMode.EXTERNAL : Reinforcement.CalculationMode.INTERNAL_AND_EXTERNAL));
                        project.addReinforcement(strip);
                        break;
                    }
                    case 4: {
                        // Struts take no length, rsc, re or calculation mode from the two lines.
                        Strut strut = new Strut(Resource.getLabel("nouveau_buton", new String[]{"%n", Integer.toString(project.getReinforcementCount(Strut.class) + 1)}));
                        strut.setTr(tr);
                        strut.setHorizontalSpacing(esp);
                        strut.setPointX(x);
                        strut.setPointXEntered(true);
                        strut.setPointY(y);
                        strut.setPointYEntered(true);
                        strut.setAngle(ang);
                        strut.setSpreadBaseWidth(lb);
                        strut.setSpreadAngle(alb);

                        project.addReinforcement(strut);
                        break;
                    }
                    default:
                        break;
                }
            }
            if (oneStripCreated) {
                // One line serves all strips: mu0, mu1 and backfill unit weight go to every strip,
                // and its fourth token overwrites the shared gammaPrimeSl.
                line = bufferedReader.readLine(); // mu0 mu1 backfill weight gamma'sl
                splittedLine = line.trim().split("\\s+");
                for (Strip strip : project.getReinforcements(Strip.class)) { // all strip
                    strip.setMu0(GraphicalPanel.smartParseDouble(splittedLine[0]));
                    strip.setMu1(GraphicalPanel.smartParseDouble(splittedLine[1]));
                    strip.setBackfillVolumicWeight(GraphicalPanel.smartParseDouble(splittedLine[2]));
                }
                factorSet.setGammaPrimeSl(GraphicalPanel.smartParseDouble(splittedLine[3]));
                factorSet.setGammaPrimeSlEnabled(true);
            }
            // When any reinforcement was declared an irds line follows; irds 0 means slicesCount
            // more lines follow and are skipped, and any other value means none follow.
            if (nr != 0) {
                line = bufferedReader.readLine(); // irds
                splittedLine = line.trim().split("\\s+");
                int irds = GraphicalPanel.smartParseInteger(splittedLine[0]);
                if (irds == 0) { // skip "slicesnumber" lines
                    for (int i = 0; i < slicesCount; i++) {
                        line = bufferedReader.readLine();
                    }
                }
            }

            line = bufferedReader.readLine(); // nc
            splittedLine = line.trim().split("\\s+");
            // The nc lines that follow are skipped without parsing.
            int nc = GraphicalPanel.smartParseInteger(splittedLine[0]);
            for (int i = 0; i < nc; i++) {
                line = bufferedReader.readLine();
            }
            // This is the last factor line; gammaQscl and gammaQsti each feed both their Ab and Es
            // variants.
            line = bufferedReader.readLine(); // gammaQscl gammaQsti gammaQsba gammaPl gammaAclo gammaAtir gammaAban gammaBu gammaS3
            splittedLine = line.trim().split("\\s+");
            double gammaQscl = GraphicalPanel.smartParseDouble(splittedLine[0]);
            double gammaQsti = GraphicalPanel.smartParseDouble(splittedLine[1]);
            double gammaPl = GraphicalPanel.smartParseDouble(splittedLine[3]);
            factorSet.setGammaQsclAb(gammaQscl);
            factorSet.setGammaQsclAbEnabled(true);
            factorSet.setGammaQsclEs(gammaQscl);
            factorSet.setGammaQsclEsEnabled(true);
            factorSet.setGammaQstiAb(gammaQsti);
            factorSet.setGammaQstiAbEnabled(true);
            factorSet.setGammaQstiEs(gammaQsti);
            factorSet.setGammaQstiEsEnabled(true);
            factorSet.setGammaQsba(GraphicalPanel.smartParseDouble(splittedLine[2]));
            factorSet.setGammaQsbaEnabled(true);
            factorSet.setGammaPl(gammaPl);
            factorSet.setGammaPlEnabled(true);
            factorSet.setGammaAclo(GraphicalPanel.smartParseDouble(splittedLine[4]));
            factorSet.setGammaAcloEnabled(true);
            factorSet.setGammaAtir(GraphicalPanel.smartParseDouble(splittedLine[5]));
            factorSet.setGammaAtirEnabled(true);
            factorSet.setGammaAban(GraphicalPanel.smartParseDouble(splittedLine[6]));
            factorSet.setGammaAbanEnabled(true);
            factorSet.setGammaBu(GraphicalPanel.smartParseDouble(splittedLine[7]));
            factorSet.setGammaBuEnabled(true);
            factorSet.setGammaS3(GraphicalPanel.smartParseDouble(splittedLine[8]));
            factorSet.setGammaS3Enabled(true);

            // POLYGONIZATION
            project.runPolygonization(true);
            project.runPolygonization();
            // SETTING AFFECTING SOIL LAYERS FOR POLYGONS
            for (int i = 0; i < project.getSegmentCount(); i++) {
                Segment segment = project.getSegment(i);
                // Each segment's stored soil number is applied to the polygon under it, on both
                // project and stage; segments with no polygon below are skipped.
                Polygon polygon = segment.getUnderPolygon(null, project);
                if (polygon != null) {
                    if (segmentAndSoillayer.get(i) < 0) { // negative soil layer number (no given : external soil)
                        project.setAffectedSoilLayerForPolygon(polygon, null);
                        stage.setAffectedSoilLayerForPolygon(polygon, null);
                    } else {
                        // The same layer is set on project and stage so the two stay in step.
                        project.setAffectedSoilLayerForPolygon(polygon, project.getSoilLayer(segmentAndSoillayer.get(i)));
                        stage.setAffectedSoilLayerForPolygon(polygon, project.getSoilLayer(segmentAndSoillayer.get(i)));
                    }
                }
            }
            // Applied only now because the layer list did not exist when ns was read.
            if (mustReadAssignedSoilLayer) {
                // An ns below 0 (file value 0) means the substratum; otherwise ns is a zero-based
                // layer index.
                if (ns < 0) {
                    situation.setAssignedSoilLayer(null);
                    situation.setSubstratumAssigned(true);
                } else {
                    situation.setAssignedSoilLayer(project.getSoilLayer(ns));
                    situation.setSubstratumAssigned(false);
                }
            }
            if (mustReadSoilLayerCondition) {
                Situation.SoilLayerConditionType soilLayerConditionType;
                // The sign gives the condition type and the magnitude gives the one-based layer,
                // so ns1 = -2 gives refused passage through layer index 1.
                if (ns1 < 0) {
                    soilLayerConditionType = Situation.SoilLayerConditionType.REFUSED_PASSAGE;
                    ns1 = -ns1;
                } else {
                    soilLayerConditionType = Situation.SoilLayerConditionType.IMPOSED_PASSAGE;
                }
                Situation.SoilLayerCondition soilLayerCondition1 = situation.new SoilLayerCondition(project.getSoilLayer(ns1 - 1), soilLayerConditionType);
                if (ns2 < 0) {
                    soilLayerConditionType = Situation.SoilLayerConditionType.REFUSED_PASSAGE;
                    ns2 = -ns2;
                } else {
                    soilLayerConditionType = Situation.SoilLayerConditionType.IMPOSED_PASSAGE;
                }

                Situation.SoilLayerCondition soilLayerCondition2 = situation.new SoilLayerCondition(project.getSoilLayer(ns2 - 1), soilLayerConditionType);
                // Both conditions are always added as a pair, in file order.
                situation.addSoilLayerCondition(soilLayerCondition1);
                situation.addSoilLayerCondition(soilLayerCondition2);
            }

            // One situation per polygonal surface. The first surface goes into the existing
            // situation, and each further one clones it, drops the cloned points and appends the
            // clone to the stage, so situation i holds surface i.
            if (polygonalSurfaces.size() > 0) {
                for (int i = 0; i < polygonalSurfaces.size(); i++) {
                    if (i != 0) {
                        Situation anotherSituation = situation.cloneSituation(stage);
                        anotherSituation.removePolygonalSurfacePoints(); // suppress polygonal surface points
                        stage.addSituation(anotherSituation, stage.getSituationCount());
                    }
                    SmartList<Integer> points = polygonalSurfaces.get(i);
                    Situation currentSituation = stage.getSituation(i);
                    // Points are copied into new situation-owned objects, so a pool point used by
                    // two surfaces gives two separate instances.
                    for (int p : points) {
                        VirtualPolygonalSurfacePoint virtualPolygonalSurfacePoint = polygonalSurfacePoints.get(p);
                        currentSituation.addPolygonalSurfacePoint(currentSituation.new PolygonalSurfacePoint(virtualPolygonalSurfacePoint.getX(), virtualPolygonalSurfacePoint.getY(), virtualPolygonalSurfacePoint.getU()));
                    }
                }
            }

            if (manualEnvelope) {
                // The envelope read from the file is compared, by identity and in order, with the
                // project's automatic one; only when the length or any segment differs is it
                // stored on the stage as manual.
                AutomaticEnvelope slopeEnvelope = project.getSlopeEnvelope(null);
                boolean identical = slopeEnvelope.getEnvelopeSegments().length == envelopeSegments.size();
                if (identical) {
                    for (int i = 0; i < envelopeSegments.size(); i++) {
                        if (envelopeSegments.get(i) != slopeEnvelope.getEnvelopeSegments()[i]) {
                            identical = false;
                            break;
                        }
                    }
                }
                if (!identical) {
                    stage.setEnvelopeManuallyDefined(true);
                    stage.setEnvelopeSegments(envelopeSegments.toArray(new Segment[envelopeSegments.size()]));
                }
            }

            // Reached only when every read has succeeded.
            bufferedReader.close();
        } catch (IOException e) {
            // A DecoderException is rethrown unchanged; any other IOException is wrapped, keeping
            // only its message.
            if (e instanceof DecoderException) {
                throw (DecoderException) e;
            } else {
                throw new DecoderException(e.getMessage());
            }
        }
    }

    /**
     * Returns the project built by the constructor.
     */
    public Project getProject() {
        return project;
    }

    /**
     * Returns the collected messages as a new array, in the order they were added.
     */
    public MainFrame.OpeningMessage[] getOpeningMessages() {
        return openingMessages.toArray(new MainFrame.OpeningMessage[openingMessages.size()]);
    }

    /**
     * Reads a line whose first token is a count and, when that count is non-zero, skips exactly
     * one more line whatever the count's size.
     */
    private void ignoreExternalWaterTablesLines() throws IOException {
        String line = bufferedReader.readLine();
        String splittedLine[] = line.trim().split("\\s+");
        if (GraphicalPanel.smartParseInteger(splittedLine[0]) != 0) {
            bufferedReader.readLine();
        }
    }

    /**
     * Immutable angle and cohesion pair holding one of the eight anisotropy lines until it is
     * copied into the layers.
     */
    public static class AnisotropyValues {

        private final double angle;
        private final double cohesion;

        public AnisotropyValues(double angle, double cohesion) {
            this.angle = angle;
            this.cohesion = cohesion;
        }

        public double getAngle() {
            return angle;
        }

        public double getCohesion() {
            return cohesion;
        }
    }

    /**
     * Immutable pool point for polygonal surfaces: x, y and the u value read with them, held until
     * the surfaces are handed to situations.
     */
    public static class VirtualPolygonalSurfacePoint {

        private final double x;
        private final double y;
        private final double u;

        public VirtualPolygonalSurfacePoint(double x, double y, double u) {
            this.x = x;
            this.y = y;
            this.u = u;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getU() {
            return u;
        }
    }
}
