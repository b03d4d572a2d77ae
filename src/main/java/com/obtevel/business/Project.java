/*
 * Holds one open soil model: points, segments, the polygons built from them, soil layers and their
 * polygon map, loads, reinforcements, safety factor sets, stages, comments, and global, display
 * and Eurocode settings. A static field names the current project, and a placeholder whose isNull
 * is true stands in when none is open. Most edits report to setAsModified, which raises the dirty
 * flag and, given a source, deletes result files of the situations that source touches.
 * runPolygonization rebuilds polygons with a JTS Polygonizer and passes the old-to-new mapping to
 * synchronizePolygons, which updates the layer map and each stage. The object also paints itself,
 * finds envelopes, reads and writes XML, and lays out print pages.
 */
package com.obtevel.business;

import ch.randelshofer.quaqua.ext.base64.Base64;

import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Load;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.print.Printable;
import com.obtevel.gui.print.block.Block;
import com.obtevel.gui.print.block.TableBlock;
import com.obtevel.gui.print.block.TextBlock;
import com.obtevel.gui.print.page.Page;
import com.obtevel.gui.print.printitem.DataPrintItem;
import com.obtevel.gui.print.printitem.PrintItem;
import com.obtevel.gui.tablemodel.AnchorTableModel1;
import com.obtevel.gui.tablemodel.AnchorTableModel2;
import com.obtevel.gui.tablemodel.AnisotropyTableModel;
import com.obtevel.gui.tablemodel.DistributedLoadTableModel;
import com.obtevel.gui.tablemodel.LinearLoadTableModel;
import com.obtevel.gui.tablemodel.NailTableModel1;
import com.obtevel.gui.tablemodel.NailTableModel2;
import com.obtevel.gui.tablemodel.NailTableModel3;
import com.obtevel.gui.tablemodel.NonLinearCurveTableModel;
import com.obtevel.gui.tablemodel.PointMulticolumnTableModel;
import com.obtevel.gui.tablemodel.SegmentTableModel;
import com.obtevel.gui.tablemodel.SoilLayerTableModel1;
import com.obtevel.gui.tablemodel.SoilLayerTableModel2;
import com.obtevel.gui.tablemodel.StripTableModel1;
import com.obtevel.gui.tablemodel.StripTableModel2;
import com.obtevel.gui.tablemodel.StrutTableModel;
import com.tscommon.CodeableEnum;
import com.tscommon.Common;
import com.tscommon.DoublePolygon;
import com.tscommon.GraphicalBounds;
import com.tscommon.Resource;
import com.tscommon.SecureArea;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;
import com.tscommon.xml2.XMLUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequenceFactory;
import com.vividsolutions.jts.operation.polygonize.Polygonizer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The type arguments tie XML loading to the nested ProjectImporter and printing to
 * ProjectPrintType, whose single value DATA is the only kind of item getPrintItem produces.
 */
public class Project implements Commentable, XMLExportable2<Project, Project.ProjectImporter>, Printable<Project.ProjectPrintType> {
    // 비즈니스 데이터
    private File file;
    /**
     * Points are matched by name in removePoint(Point) and by near-equal coordinates during
     * polygonization. In both cases the list is scanned in order and the first hit wins, so list
     * order decides which of two look-alike points is used.
     */
    private final SmartList<Point> points;
    private final SmartList<Segment> segments;
    /**
     * Has no public add or remove. Apart from the importer filling it on load, runPolygonization
     * is the only code here that changes it. Saved affectedSoilLayer entries refer to polygons by
     * their index in this list.
     */
    private final SmartList<Polygon> polygons;
    private final SmartList<SafetyFactorSet> safetyFactorSets;
    private final SmartList<SoilLayer> soilLayers;
    private final SmartList<Load> loads;
    private final SmartList<Reinforcement> reinforcements;
    /**
     * Order is shown to the user and changed by switchStages. Edits to this list pass null to
     * setAsModified, so they set the dirty flag without deleting any result files.
     */
    private final SmartList<Stage> stages;

    // 전역 속성
    private String businessNumber;
    private String calculationTitle;
    private String location;
    private String userComments;
    /**
     * Left and right vertical bounds of the model, 0 and 50 by default. Points within
     * GLOBAL_GEOMETRY_PRECISION of either bound are chained into boundary lines for
     * polygonization. An envelope must run from a linked point on xMin to a linked point on xMax.
     */
    private double xMin;
    private double xMax;
    /**
     * Never null: the setter rejects null, and a new project starts at KN. Print headers read its
     * force, pressure and volumic weight unit strings.
     */
    private UnitSystem unitSystem;
    /**
     * Defaults to 10. A value of exactly zero is accepted but adds a warning in
     * getCheckPointsToCheck, and the print data shows the value under gamma_w.
     */
    private double waterVolumicWeight;

    // 기본값
    private CalculationMethod defaultCalculationMethod;
    private TgAlphaExponent defaultTgAlphaExponent;
    /**
     * May be null. It is saved as its index in safetyFactorSets, so a set that is not in that list
     * is written as -1 and comes back as null on load.
     */
    private SafetyFactorSet defaultSafetyFactorSet;

    // 배경
    private Background background;

    // 현재 단계
    private Stage currentStage;

    // 그래픽 요소 전역 속성
    private PaintMode paintMode;
    /**
     * The grid and snap settings below change only the editor view. Their setters pass null to
     * setAsModified, so they mark the project dirty but leave result files alone.
     */
    private boolean gridEnabled;
    private boolean gridAutoSize;
    private double gridSize;
    private boolean rulesEnabled;
    private boolean snapToGrid;
    private boolean snapToGeometry;
    /**
     * Step counts for grid and geometry snapping, both 5 by default. They are saved and restored
     * as integer attributes with no fallback value.
     */
    private int snapToGridStep;
    private int snapToGeometryStep;

    // 마지막 일련번호 값
    private int lastSerial;

    // 마지막 저장 이후 수정 여부
    private boolean modified;

    // 프로젝트 코멘트
    private final SmartList<Comment> comments;

    // 폴리곤 <-> 토층 관계
    private final HashMap<Polygon, SoilLayer> affectedSoilLayers;

    /**
     * Fixed at construction. New projects take the current time, and loaded ones take the saved
     * creationDate attribute in milliseconds, so the date survives every save and load.
     */
    private final Date creationDate;
    /**
     * Has no setter. Only the importer sets it, from the exampleFile attribute with false as the
     * fallback.
     */
    private boolean exampleFile;

    // 도면에서 레이블 표시
    private boolean showPointNames;
    /**
     * The four name-display flags are saved and change only the drawing. They are forced off while
     * getXMLForm renders the thumbnail and are put back afterwards.
     */
    private boolean showSegmentNames;
    private boolean showLoadNames;
    private boolean showReinforcementNames;

    // Eurocode 속성
    // 네일
    private int eurocodeNailFY;
    /**
     * Eurocode nail and anchor settings start at zero or null. Their setters pass null to
     * setAsModified. The two enum fields are left out of the XML while null, so loading gives them
     * null again.
     */
    private int eurocodeNailFR;
    private double eurocodeNailS0;
    private double eurocodeNailP0;
    private NailCorrosivity eurocodeNailCorrosivity;
    private int eurocodeNailT;
    // 앵커
    private AnchorType eurocodeAnchorType;
    private int eurocodeAnchorFY;
    private int eurocodeAnchorFU;
    private int eurocodeAnchorFP;
    private double eurocodeAnchorAG;
    private double eurocodeAnchorAS;

    // 최대 개수
    public static final int POINT_NUMBER_MAX = 100;
    /**
     * Of these maxima, only the point and segment counts are checked in this class. Exceeding them
     * yields a warning checkpoint; it does not stop anything from being added.
     */
    public static final int SEGMENT_NUMBER_MAX = 100;
    public static final int BOUNDARY_SEGMENT_NUMBER_MAX = 30;
    public static final int SOIL_LAYER_NUMBER_MAX = 50;
    public static final int DISTRIBUTED_LOAD_NUMBER_MAX = 10;
    public static final int LINEAR_LOAD_NUMBER_MAX = 10;
    public static final int REINFORCEMENT_NUMBER_MAX = 50;

    public static int SOIL_LAYER_CONDITION_NUMBER_MAX = 2;

    // 원시 결과 페이지당 줄 수 (세로)
    public static final int NB_LIGNES_PAR_PAGE_RESULTATS_BRUTS_PORTRAIT = 87;
    // 표에 표시될 수 있는 행 수
    public static final int MAX_ROWS_COUNT_IN_TABLE_PORTRAIT = NB_LIGNES_PAR_PAGE_RESULTATS_BRUTS_PORTRAIT - 29;
    /**
     * The portrait limit above works out to 87 - 29 = 58 rows, and it is the limit getPrintItem
     * passes for every table. This landscape value is not read in this class.
     */
    public static final int MAX_ROWS_COUNT_IN_TABLE_LANDSCAPE = 40;

    // 최대 간격 수
    public static final int INTERVALS_COUNT_MAX = 20;

    public static final Font STANDARD_FONT = new Font("Verdana", Font.PLAIN, 10);

    // 폴리곤화에 쓰이는 지오메트리 팩토리
    public static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory(new PrecisionModel(PrecisionModel.FLOATING));

    // 좌표 비교 허용 오차
    public static final double GLOBAL_GEOMETRY_PRECISION = 0.001;

    /**
     * Two cyclic gradients between black and gray, each color passed through
     * Tools.getAlphaizedColor with 50, repeating every 1.4 units along one diagonal. paint fills
     * the substratum shape with this paint first and then with SUBSTRATUM_PAINT2 on top.
     */
    public static final Paint SUBSTRATUM_PAINT1 = new GradientPaint(new Point2D.Double(0, 0), Tools.getAlphaizedColor(Color.BLACK, 50),
            new Point2D.Double(1.4, 1.4), Tools.getAlphaizedColor(Color.GRAY, 50), true);
    /**
     * Runs along the other diagonal, from (1.4, 0) to (0, 1.4), so the second fill crosses the
     * bands of the first.
     */
    public static final Paint SUBSTRATUM_PAINT2 = new GradientPaint(new Point2D.Double(1.4, 0), Tools.getAlphaizedColor(Color.BLACK, 50),
            new Point2D.Double(0, 1.4), Tools.getAlphaizedColor(Color.GRAY, 50), true);

    /**
     * Compares segment paths by the area under them.
     */
    private static final Comparator<SmartList<Segment>> PATH_ORDINATE_COMPARATOR = new Comparator<SmartList<Segment>>() {
        @Override
        public int compare(SmartList<Segment> o1, SmartList<Segment> o2) {
            // For each segment, adds the trapezoid under it: the lower y times the horizontal
            // span, plus half the rise times that span. For (0,2)-(4,6) this gives 2*4 + 4*4/2 =
            // 16, the same as the average height 4 times the width 4. Heights are used signed, so
            // below y = 0 the sum turns negative, but paths are still ordered from low to high.
            double area1 = 0;
            for (Segment segment : o1) {
                double xLength = Math.abs(segment.getPoint1().getX() - segment.getPoint2().getX());
                area1 += Math.min(segment.getPoint1().getY(), segment.getPoint2().getY()) * xLength;
                area1 += Math.abs(segment.getPoint1().getY() - segment.getPoint2().getY()) * xLength / 2;
            }
            double area2 = 0;
            for (Segment segment : o2) {
                double xLength = Math.abs(segment.getPoint1().getX() - segment.getPoint2().getX());
                area2 += Math.min(segment.getPoint1().getY(), segment.getPoint2().getY()) * xLength;
                area2 += Math.abs(segment.getPoint1().getY() - segment.getPoint2().getY()) * xLength / 2;
            }
            // Ascending order puts the lowest path first, so Collections.min picks the bottom
            // path. Callers that want the top path pass Collections.reverseOrder of this
            // comparator.
            if (area1 > area2)
                return 1;
            else if (area1 < area2)
                return -1;
            else
                return 0;
        }
    };

    // 프로젝트가 없을 때 사용하는 널 객체
    private static final Project NULL_PROJECT = new Project(new File("")) {
        // Only this placeholder answers true. setAsModified also returns at once for it, so the
        // empty project never turns dirty and never touches result files.
        @Override
        public boolean isNull() {
            return true;
        }
    };

    /**
     * Declared after NULL_PROJECT, so in textual static initialisation order the placeholder
     * already exists when this field is set. setProject keeps this field from ever holding null.
     */
    private static Project project = NULL_PROJECT;

    public boolean isNull() {
        return false;
    }

    /**
     * Callers can rely on a non-null result and use isNull to tell whether a real project is open.
     */
    public static Project getProject() {
        return project;
    }

    /**
     * Passing null switches back to the placeholder instead of storing null.
     */
    public static void setProject(Project project) {
        if (project == null)
            Project.project = NULL_PROJECT;
        else
            Project.project = project;
    }

    /**
     * Stamps the creation date with the current time. The importer uses the private constructor
     * instead, to restore the saved date.
     */
    public Project(File file) {
        this(file, new Date());
    }

    /**
     * Rejects a null file, so later code such as setFile and getWorkingDirectory can call methods
     * on it without checks. The importer overwrites nearly every default set here, but after a
     * load currentStage stays null and modified stays false.
     */
    private Project(File file, Date creationDate) {
        if (file == null)
            throw new IllegalArgumentException("File must be not null");

        this.file = file;
        points = new SmartList<Point>();
        segments = new SmartList<Segment>();
        polygons = new SmartList<Polygon>();
        safetyFactorSets = new SmartList<SafetyFactorSet>();
        soilLayers = new SmartList<SoilLayer>();
        loads = new SmartList<Load>();
        reinforcements = new SmartList<Reinforcement>();
        stages = new SmartList<Stage>();
        businessNumber = "";
        calculationTitle = "";
        location = "";
        userComments = "";
        xMin = 0;
        xMax = 50;
        unitSystem = UnitSystem.KN;
        waterVolumicWeight = 10;
        defaultCalculationMethod = CalculationMethod.BISHOP;
        defaultTgAlphaExponent = TgAlphaExponent.EXPONENT_1;
        defaultSafetyFactorSet = null;
        background = null;
        currentStage = null;
        paintMode = PaintMode.COLORS;
        gridEnabled = true;
        gridAutoSize = false;
        gridSize = 0.5;
        rulesEnabled = true;
        snapToGrid =true;
        snapToGeometry = true;
        snapToGridStep = 5;
        snapToGeometryStep = 5;
        lastSerial = 0;
        modified = false;
        comments = new SmartList<Comment>();
        affectedSoilLayers = new HashMap<Polygon, SoilLayer>();
        this.creationDate = creationDate;
        exampleFile = false;
        showPointNames = true;
        showSegmentNames = true;
        showLoadNames = true;
        showReinforcementNames = true;
        eurocodeNailFY = 0;
        eurocodeNailFR = 0;
        eurocodeNailS0 = 0;
        eurocodeNailP0 = 0;
        eurocodeNailCorrosivity = null;
        eurocodeNailT = 0;
        eurocodeAnchorType = null;
        eurocodeAnchorFY = 0;
        eurocodeAnchorFU = 0;
        eurocodeAnchorFP = 0;
        eurocodeAnchorAG = 0;
        eurocodeAnchorAS = 0;
    }
    
        public File getFile() {
        return file;
    }

    /**
     * Compares with equals, so setting the same path again leaves the project clean. A real change
     * passes this, which makes setAsModified delete the result files of every situation in every
     * stage.
     */
    public void setFile(File file) {
        if (file == null)
            throw new IllegalArgumentException("File must be not null");
        if (!this.file.equals(file))
            setAsModified(this);
        this.file = file;
    }
    
    /**
     * Builds a folder next to the file, named after the upper-cased file name minus its last four
     * characters. For /data/slope.prj the name becomes SLOPE.PRJ, is cut to SLOPE, and gives
     * /data/SLOPE. A name shorter than four characters makes substring throw
     * IndexOutOfBoundsException, which is caught and turned into an empty File.
     */
    public File getWorkingDirectory() {
        try {
            String fileName = file.getName().toUpperCase();
            return new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(File.separator)) + File.separator
                    + fileName.substring(0, fileName.length() - 4));
        } catch (IndexOutOfBoundsException e) {
            return new File("");
        }
    }
    
    public Point getPoint(int index) {
        return points.get(index);
    }

    public Point[] getPoints() {
        return points.toArray(new Point[points.size()]);
    }

    public int getPointCount() {
        return points.size();
    }

    /**
     * Appends at the end by delegating to the indexed form, so both share its null check and its
     * call to setAsModified.
     */
    public void addPoint(Point point) {
        addPoint(point, points.size());
    }

    /**
     * Inserts at the given index and shifts later points; the list's own bounds rules apply.
     * Passing this to setAsModified means any point edit deletes the result files of every
     * situation.
     */
    public void addPoint(Point point, int index) {
        if (point == null)
            throw new IllegalArgumentException("Point must be not null");
        points.add(index, point);
        setAsModified(this);
    }

    /**
     * Marks the project modified unconditionally. An index out of range throws from the list
     * before the mark happens.
     */
    public void removePoint(int index) {
        points.remove(index);
        setAsModified(this);
    }

    /**
     * Matches by name, not identity, so a different Point object carrying the same name removes
     * the stored one. When nothing matches, the project stays unmodified.
     */
    public void removePoint(Point point) {
        if (point == null)
            throw new IllegalArgumentException("Point must be not null");
        // 이름이 같은 첫 번째 포인트를 제거
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).getName().equals(point.getName())) {
                points.remove(i);
                setAsModified(this);
                break;
            }
        }
    }

    /**
     * The flag is raised only when there was something to clear, so clearing an empty list leaves
     * the project clean.
     */
    public void removePoints() {
        if (!points.isEmpty())
            setAsModified(this);
        points.clear();
    }

    public Segment getSegment(int index) {
        return segments.get(index);
    }

    public Segment[] getSegments() {
        return segments.toArray(new Segment[segments.size()]);
    }

    public int getSegmentCount() {
        return segments.size();
    }

    public void addSegment(Segment segment) {
        addSegment(segment, segments.size());
    }

    /**
     * Same contract as addPoint: null is rejected, and any insertion clears the result files of
     * every situation.
     */
    public void addSegment(Segment segment, int index) {
        if (segment == null)
            throw new IllegalArgumentException("Segment must be not null");
        segments.add(index, segment);
        setAsModified(this);
    }

    public void removeSegment(int index) {
        segments.remove(index);
        setAsModified(this);
    }

    /**
     * Relies on the list's remove result, so removing a segment that is not in the project does
     * not mark it modified. Polygons bordered by the segment are not updated here; they change
     * only when runPolygonization runs.
     */
    public void removeSegment(Segment segment) {
        if (segment == null)
            throw new IllegalArgumentException("Segment must be not null");
        if (segments.remove(segment))
            setAsModified(this);
    }

    public void removeSegments() {
        if (!segments.isEmpty())
            setAsModified(this);
        segments.clear();
    }

    /**
     * Polygons are read-only from outside. They are produced by runPolygonization and restored by
     * the importer.
     */
    public Polygon getPolygon(int index) {
        return polygons.get(index);
    }

    public Polygon[] getPolygons() {
        return polygons.toArray(new Polygon[polygons.size()]);
    }

    public int getPolygonCount() {
        return polygons.size();
    }

    public SafetyFactorSet getSafetyFactorSet(int index) {
        return safetyFactorSets.get(index);
    }

    public SafetyFactorSet[] getSafetyFactorSets() {
        return safetyFactorSets.toArray(new SafetyFactorSet[safetyFactorSets.size()]);
    }

    public int getSafetyFactorSetCount() {
        return safetyFactorSets.size();
    }

    public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
        addSafetyFactorSet(safetyFactorSet, safetyFactorSets.size());
    }

    /**
     * Like the other list edits, adding a set at any index passes this and so clears the result
     * files of every situation.
     */
    public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet, int index) {
        if (safetyFactorSet == null)
            throw new IllegalArgumentException("Safety factor set must be not null");
        safetyFactorSets.add(index, safetyFactorSet);
        setAsModified(this);
    }

    public void removeSafetyFactorSet(int index) {
        safetyFactorSets.remove(index);
        setAsModified(this);
    }

    public void removeSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
        if (safetyFactorSet == null)
            throw new IllegalArgumentException("Safety factor set must be not null");
        if (safetyFactorSets.remove(safetyFactorSet))
            setAsModified(this);
    }

    public void removeSafetyFactorSets() {
        if (!safetyFactorSets.isEmpty())
            setAsModified(this);
        safetyFactorSets.clear();
    }

    public SoilLayer getSoilLayer(int index) {
        return soilLayers.get(index);
    }

    public SoilLayer[] getSoilLayers() {
        return soilLayers.toArray(new SoilLayer[soilLayers.size()]);
    }

    public int getSoilLayerCount() {
        return soilLayers.size();
    }

    public void addSoilLayer(SoilLayer soilLayer) {
        addSoilLayer(soilLayer, soilLayers.size());
    }

    public void addSoilLayer(SoilLayer soilLayer, int index) {
        if (soilLayer == null)
            throw new IllegalArgumentException("Soil layer must be not null");
        soilLayers.add(index, soilLayer);
        setAsModified(this);
    }

    public void removeSoilLayer(int index) {
        soilLayers.remove(index);
        setAsModified(this);
    }

    /**
     * Removing a layer leaves any polygon still mapped to it in affectedSoilLayers.
     * synchronizeSoilLayers is what resets those entries to null.
     */
    public void removeSoilLayer(SoilLayer soilLayer) {
        if (soilLayer == null)
            throw new IllegalArgumentException("Soil layer must be not null");
        if (soilLayers.remove(soilLayer))
            setAsModified(this);
    }

    public void removeSoilLayers() {
        if (!soilLayers.isEmpty())
            setAsModified(this);
        soilLayers.clear();
    }

    public Load getLoad(int index) {
        return loads.get(index);
    }

    public Load[] getLoads() {
        return loads.toArray(new Load[loads.size()]);
    }

    /**
     * Filters through Tools.filterSubtype and casts the returned array to L[], so
     * getLoads(LinearLoad.class) yields just the linear loads.
     */
    public <L extends Load> L[] getLoads(Class<L> loadClass) {
        return (L[]) Tools.filterSubtype(loads, loadClass);
    }

    public int getLoadCount() {
        return loads.size();
    }

    /**
     * Counts by building the same filtered array and taking its length.
     */
    public int getLoadCount(Class<? extends Load> loadClass) {
        return Tools.filterSubtype(loads, loadClass).length;
    }

    public void addLoad(Load load) {
        addLoad(load, loads.size());
    }

    public void addLoad(Load load, int index) {
        if (load == null)
            throw new IllegalArgumentException("Load must be not null");
        loads.add(index, load);
        setAsModified(this);
    }

    public void removeLoad(int index) {
        loads.remove(index);
        setAsModified(this);
    }

    public void removeLoad(Load load) {
        if (load == null)
            throw new IllegalArgumentException("Load must be not null");
        if (loads.remove(load))
            setAsModified(this);
    }

    public void removeLoads() {
        if (!loads.isEmpty())
            setAsModified(this);
        loads.clear();
    }

    /**
     * Filters into an array first and removes from that snapshot, so the list is never changed
     * while it is being iterated. The |= keeps the flag true once any removal succeeds, and
     * setAsModified runs once at the end rather than once per load.
     */
    public void removeLoads(Class<? extends Load> loadClass) {
        boolean locallyModified = false;
        for (Load load : Tools.filterSubtype(loads, loadClass))
            locallyModified |= loads.remove(load);
        if (locallyModified)
            setAsModified(this);
    }

    public Reinforcement getReinforcement(int index) {
        return reinforcements.get(index);
    }

    public Reinforcement[] getReinforcements() {
        return reinforcements.toArray(new Reinforcement[reinforcements.size()]);
    }

    public <R extends Reinforcement> R[] getReinforcements(Class<R> reinforcementClass) {
        return (R[]) Tools.filterSubtype(reinforcements, reinforcementClass);
    }

    public int getReinforcementCount() {
        return reinforcements.size();
    }

    public int getReinforcementCount(Class<? extends Reinforcement> reinforcementClass) {
        return Tools.filterSubtype(reinforcements, reinforcementClass).length;
    }

    public void addReinforcement(Reinforcement reinforcement) {
        addReinforcement(reinforcement, reinforcements.size());
    }

    public void addReinforcement(Reinforcement reinforcement, int index) {
        if (reinforcement == null)
            throw new IllegalArgumentException("Reinforcement must be not null");
        reinforcements.add(index, reinforcement);
        setAsModified(this);
    }

    public void removeReinforcement(int index) {
        reinforcements.remove(index);
        setAsModified(this);
    }

    public void removeReinforcement(Reinforcement reinforcement) {
        if (reinforcement == null)
            throw new IllegalArgumentException("Reinforcement must be not null");
        if (reinforcements.remove(reinforcement))
            setAsModified(this);
    }

    public void removeReinforcements() {
        if (!reinforcements.isEmpty())
            setAsModified(this);
        reinforcements.clear();
    }

    /**
     * Same snapshot-then-remove pattern as removeLoads(Class), with a single setAsModified call
     * when anything was removed.
     */
    public void removeReinforcements(Class<? extends Reinforcement> reinforcementClass) {
        boolean locallyModified = false;
        for (Reinforcement reinforcement : Tools.filterSubtype(reinforcements, reinforcementClass))
            locallyModified |= reinforcements.remove(reinforcement);
        if (locallyModified)
            setAsModified(this);
    }

    public Stage getStage(int index) {
        return stages.get(index);
    }

    public Stage[] getStages() {
        return stages.toArray(new Stage[stages.size()]);
    }

    public int getStageCount() {
        return stages.size();
    }

    public void addStage(Stage stage) {
        addStage(stage, stages.size());
    }

    /**
     * Stage list edits pass null, so they set the dirty flag without deleting result files, unlike
     * point or load edits.
     */
    public void addStage(Stage stage, int index) {
        if (stage == null)
            throw new IllegalArgumentException("Stage must be not null");
        stages.add(index, stage);
        setAsModified(null);
    }

    /**
     * Only neighbouring stages can be swapped, in either argument order. With [A, B, C],
     * switchStages(B, C) removes C from index 2 and inserts it at 1, while switchStages(C, B)
     * removes B from index 1 and inserts it at 2; both give [A, C, B].
     */
    public void switchStages(Stage stage1, Stage stage2) {
        if (stage1 == null)
            throw new IllegalArgumentException("Stage 1 must be not null");
        if (stage2 == null)
            throw new IllegalArgumentException("Stage 2 must be not null");
        if (!stages.contains(stage1))
            throw new IllegalArgumentException("Stage 1 is not contained by this project");
        if (!stages.contains(stage2))
            throw new IllegalArgumentException("Stage 2 is not contained by this project");
        int stage1Index = stages.indexOf(stage1);
        int stage2Index = stages.indexOf(stage2);
        // Accepts the pair only when stage1 sits just before or just after stage2. Passing the
        // same stage twice gives equal indexes and fails this test.
        if (stage1Index + 1 != stage2Index && stage1Index != stage2Index + 1)
            throw new IllegalArgumentException("Stage 1 and stage 2 are not contiguous");
        // The inner remove runs first. When stage2 comes before stage1, stage1Index then equals
        // the size of the shrunk list, so the insert lands at the end, right after stage1.
        stages.add(stage1Index, stages.remove(stage2Index));
        setAsModified(null);
    }

    public void removeStage(int index) {
        stages.remove(index);
        setAsModified(null);
    }

    public void removeStage(Stage stage) {
        if (stage == null)
            throw new IllegalArgumentException("Stage must be not null");
        if (stages.remove(stage))
            setAsModified(null);
    }

    public void removeStages() {
        if (!stages.isEmpty())
            setAsModified(null);
        stages.clear();
    }

    public String getBusinessNumber() {
        return businessNumber;
    }

    /**
     * Null is rejected, so the equals check cannot fail on null. A changed value passes this, so
     * even editing this text deletes the result files of every situation, while an identical value
     * changes nothing.
     */
    public void setBusinessNumber(String businessNumber) {
        if (businessNumber == null)
            throw new IllegalArgumentException("Business number must be not null");
        if (!this.businessNumber.equals(businessNumber))
            setAsModified(this);
        this.businessNumber = businessNumber;
    }

    public String getCalculationTitle() {
        return calculationTitle;
    }

    public void setCalculationTitle(String calculationTitle) {
        if (calculationTitle == null)
            throw new IllegalArgumentException("Calculation title must be not null");
        if (!this.calculationTitle.equals(calculationTitle))
            setAsModified(this);
        this.calculationTitle = calculationTitle;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        if (location == null)
            throw new IllegalArgumentException("Location must be not null");
        if (!this.location.equals(location))
            setAsModified(this);
        this.location = location;
    }

    public String getUserComments() {
        return userComments;
    }

    public void setUserComments(String userComments) {
        if (userComments == null)
            throw new IllegalArgumentException("User comments must be not null");
        if (!this.userComments.equals(userComments))
            setAsModified(this);
        this.userComments = userComments;
    }

    public double getXMin() {
        return xMin;
    }

    /**
     * Exact double comparison: any different value, however close, counts as a change. NaN never
     * equals itself, so setting NaN always marks the project. A change clears the result files of
     * every situation.
     */
    public void setXMin(double xMin) {
        if (this.xMin != xMin)
            setAsModified(this);
        this.xMin = xMin;
    }

    public double getXMax() {
        return xMax;
    }

    public void setXMax(double xMax) {
        if (this.xMax != xMax)
            setAsModified(this);
        this.xMax = xMax;
    }

    public UnitSystem getUnitSystem() {
        return unitSystem;
    }

    /**
     * Enum constants are compared by identity, which is exact for enums. A change passes this and
     * so clears result files.
     */
    public void setUnitSystem(UnitSystem unitSystem) {
        if (unitSystem == null)
            throw new IllegalArgumentException("Unit system must be not null");
        if (this.unitSystem != unitSystem)
            setAsModified(this);
        this.unitSystem = unitSystem;
    }

    public double getWaterVolumicWeight() {
        return waterVolumicWeight;
    }

    /**
     * A change passes this and clears result files. Zero is accepted here and only flagged later
     * as a warning.
     */
    public void setWaterVolumicWeight(double waterVolumicWeight) {
        if (this.waterVolumicWeight != waterVolumicWeight)
            setAsModified(this);
        this.waterVolumicWeight = waterVolumicWeight;
    }

    public CalculationMethod getDefaultCalculationMethod() {
        return defaultCalculationMethod;
    }

    /**
     * Passes a null source, so changing the default method marks the project dirty but keeps
     * existing results.
     */
    public void setDefaultCalculationMethod(CalculationMethod defaultCalculationMethod) {
        if (defaultCalculationMethod == null)
            throw new IllegalArgumentException("Default calculation method must be not null");
        if (this.defaultCalculationMethod != defaultCalculationMethod)
            setAsModified(null);
        this.defaultCalculationMethod = defaultCalculationMethod;
    }

    public TgAlphaExponent getDefaultTgAlphaExponent() {
        return defaultTgAlphaExponent;
    }

    public void setDefaultTgAlphaExponent(TgAlphaExponent defaultTgAlphaExponent) {
        if (defaultTgAlphaExponent == null)
            throw new IllegalArgumentException("Default tgalpha exponent must be not null");
        if (this.defaultTgAlphaExponent != defaultTgAlphaExponent)
            setAsModified(null);
        this.defaultTgAlphaExponent = defaultTgAlphaExponent;
    }

    public SafetyFactorSet getDefaultSafetyFactorSet() {
        return defaultSafetyFactorSet;
    }

    /**
     * Accepts null and compares by identity. The set does not have to be in safetyFactorSets, but
     * only sets in that list survive a save, since the default is written as an index.
     */
    public void setDefaultSafetyFactorSet(SafetyFactorSet defaultSafetyFactorSet) {
        if (this.defaultSafetyFactorSet != defaultSafetyFactorSet)
            setAsModified(null);
        this.defaultSafetyFactorSet = defaultSafetyFactorSet;
    }

    public Background getBackground() {
        return background;
    }

    /**
     * Compares by identity, so assigning a different Background object with the same content still
     * counts as a change. Passing this clears result files.
     */
    public void setBackground(Background background) {
        if (this.background != background)
            setAsModified(this);
        this.background = background;
    }

    public Stage getCurrentStage() {
        return currentStage;
    }

    /**
     * Not tracked by the dirty flag and not saved, so a loaded project starts with no current
     * stage. paint, getGraphicalBounds and the envelope logic all read it.
     */
    public void setCurrentStage(Stage currentStage) {
        this.currentStage = currentStage;
    }

    public PaintMode getPaintMode() {
        return paintMode;
    }

    /**
     * Unlike the grid and label settings, a paint mode change passes this, so it also clears
     * result files.
     */
    public void setPaintMode(PaintMode paintMode) {
        if (paintMode == null)
            throw new IllegalArgumentException("Paint mode must be not null");
        if (this.paintMode != paintMode)
            setAsModified(this);
        this.paintMode = paintMode;
    }

    public boolean isGridEnabled() {
        return gridEnabled;
    }

    public void setGridEnabled(boolean gridEnabled) {
        if (this.gridEnabled != gridEnabled)
            setAsModified(null);
        this.gridEnabled = gridEnabled;
    }

    public boolean isGridAutoSize() {
        return gridAutoSize;
    }

    public void setGridAutoSize(boolean gridAutoSize) {
        if (this.gridAutoSize != gridAutoSize)
            setAsModified(null);
        this.gridAutoSize = gridAutoSize;
    }

    public double getGridSize() {
        return gridSize;
    }

    public void setGridSize(double gridSize) {
        if (this.gridSize != gridSize)
            setAsModified(null);
        this.gridSize = gridSize;
    }

    public boolean isRulesEnabled() {
        return rulesEnabled;
    }

    public void setRulesEnabled(boolean rulesEnabled) {
        if (this.rulesEnabled != rulesEnabled)
            setAsModified(null);
        this.rulesEnabled = rulesEnabled;
    }

    public boolean isSnapToGrid() {
        return snapToGrid;
    }

    public void setSnapToGrid(boolean snapToGrid) {
        if (this.snapToGrid != snapToGrid)
            setAsModified(null);
        this.snapToGrid = snapToGrid;
    }

    public boolean isSnapToGeometry() {
        return snapToGeometry;
    }

    public void setSnapToGeometry(boolean snapToGeometry) {
        if (this.snapToGeometry != snapToGeometry)
            setAsModified(null);
        this.snapToGeometry = snapToGeometry;
    }

    public int getSnapToGridStep() {
        return snapToGridStep;
    }

    public void setSnapToGridStep(int snapToGridStep) {
        if (this.snapToGridStep != snapToGridStep)
            setAsModified(null);
        this.snapToGridStep = snapToGridStep;
    }

    public int getSnapToGeometryStep() {
        return snapToGeometryStep;
    }

    public void setSnapToGeometryStep(int snapToGeometryStep) {
        if (this.snapToGeometryStep != snapToGeometryStep)
            setAsModified(null);
        this.snapToGeometryStep = snapToGeometryStep;
    }

    /**
     * Returns the value before incrementing, so a fresh project hands out 0, 1, 2 and so on. The
     * counter is saved as lastSerial and restored on load, so numbers keep rising across sessions.
     * Drawing a number marks the project dirty without deleting results.
     */
    public int generateNextSerial() {
        setAsModified(null);
        return lastSerial++;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Has two effects. With any source it sets the dirty flag. With a non-null source it also
     * deletes the result files of the situations that source may affect and, if any were deleted,
     * adds a history line in the main frame. Stage, default and display settings pass null;
     * geometry and data edits pass this.
     */
    public void setAsModified(Checkable source) {
        if (this == NULL_PROJECT)
            return;

        // 호출한 클래스, 메서드, 행을 디버그 로그에 남긴다
        try {
            // Index 1 of a fresh stack trace is the frame that called this method; its class,
            // method, file and line go to the debug log. Any exception here, such as a missing
            // frame, falls back to a shorter line ending in [?].
            StackTraceElement stackTraceElement = new Exception().getStackTrace()[1];
            String className = stackTraceElement.getClassName();
            Common.getLogger().debug(
                    "@@@@-setAsModified/" + (source == null ? "null" : source.getClass().getSimpleName()) + " ["
                            + className.substring(className.lastIndexOf(".") + 1) + "." + stackTraceElement.getMethodName()
                            + "(), " + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + "]");
        } catch (Exception e) {
            Common.getLogger().debug("@@@@-setAsModified/" + (source == null ? "null" : source.getClass().getSimpleName()) + " [?]");
        }

        // Set before the null check, so a null source still marks the project dirty.
        modified = true;

        // Null stops here: no result files are touched and no history line is written.
        if (source == null)
            return;

        // 수정된 객체의 종류에 따라 관련된 결과 파일을 삭제한다
        boolean hasDeleted = false;

        // 내부 클래스이면 바깥 객체를 source로 사용한다
        if (source.getClass().isMemberClass()) {
            // For an object of a nested class, the source is replaced by the enclosing instance
            // read from its this$0 field, so the dispatch below sees, for example, the owning
            // Situation or Stage. A static nested class has no such field, and a non-Checkable
            // outer object fails the cast. Both exceptions are caught, and the original source is
            // kept.
            try {
                Field field = source.getClass().getDeclaredField("this$0");
                field.setAccessible(true);
                source = (Checkable) field.get(source);
            } catch (Exception e) {
                // 바깥 객체를 얻지 못하면 source를 그대로 사용한다
            }
        }

        // A Situation source removes only its own results. A Stage source removes the results of
        // each of its situations. Any other source, including this project, removes the results of
        // every situation in every stage. The |= on booleans evaluates the right side each time,
        // so every situation gets its removal call even after one has reported a deletion.
        if (source instanceof Situation)
            hasDeleted |= ((Situation) source).removeResultFiles(this);
        else if (source instanceof Stage)
            for (Situation situation : ((Stage) source).getSituations())
                hasDeleted |= situation.removeResultFiles(this);
        else if (source != null)
            for (Stage stage : getStages())
                for (Situation situation : stage.getSituations())
                    hasDeleted |= situation.removeResultFiles(this);

        // Needs the main frame whenever a deletion happened. The history text is looked up through
        // Resource by its label key.
        if (hasDeleted)
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("fichiers_resultats_supprimes"));

    }

    public void resetModified() {
        modified = false;
    }

    protected Map.Entry<Polygon, SoilLayer>[] getAffectedSoilLayersEntries() {
        return affectedSoilLayers.entrySet().toArray(new Map.Entry[affectedSoilLayers.size()]);
    }

    public SoilLayer getAffectedSoilLayerForPolygon(Polygon polygon) {
        return affectedSoilLayers.get(polygon);
    }

    /**
     * The polygon does not have to be in polygons. A missing key reads as null, so mapping a new
     * polygon to null stores it without marking. Any other change of layer identity passes this
     * and clears results.
     */
    public void setAffectedSoilLayerForPolygon(Polygon polygon, SoilLayer soilLayer) {
        if (polygon == null)
            throw new IllegalArgumentException("Polygon must be not null");
        if (affectedSoilLayers.get(polygon) != soilLayer)
            setAsModified(this);
        affectedSoilLayers.put(polygon, soilLayer);
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public boolean isExampleFile() {
        return exampleFile;
    }

    public boolean isShowPointNames() {
        return showPointNames;
    }

    public void setShowPointNames(boolean showPointNames) {
        if (this.showPointNames != showPointNames)
            setAsModified(null);
        this.showPointNames = showPointNames;
    }

    public boolean isShowSegmentNames() {
        return showSegmentNames;
    }

    public void setShowSegmentNames(boolean showSegmentNames) {
        if (this.showSegmentNames != showSegmentNames)
            setAsModified(null);
        this.showSegmentNames = showSegmentNames;
    }

    public boolean isShowLoadNames() {
        return showLoadNames;
    }

    public void setShowLoadNames(boolean showLoadNames) {
        if (this.showLoadNames != showLoadNames)
            setAsModified(null);
        this.showLoadNames = showLoadNames;
    }

    public boolean isShowReinforcementNames() {
        return showReinforcementNames;
    }

    public void setShowReinforcementNames(boolean showReinforcementNames) {
        if (this.showReinforcementNames != showReinforcementNames)
            setAsModified(null);
        this.showReinforcementNames = showReinforcementNames;
    }

    public int getEurocodeNailFY() {
        return eurocodeNailFY;
    }

    /**
     * Like every Eurocode setter below, a change passes null: the flag is set but existing result
     * files are kept.
     */
    public void setEurocodeNailFY(int eurocodeNailFY) {
        if (this.eurocodeNailFY != eurocodeNailFY)
            setAsModified(null);
        this.eurocodeNailFY = eurocodeNailFY;
    }

    public int getEurocodeNailFR() {
        return eurocodeNailFR;
    }

    public void setEurocodeNailFR(int eurocodeNailFR) {
        if (this.eurocodeNailFR != eurocodeNailFR)
            setAsModified(null);
        this.eurocodeNailFR = eurocodeNailFR;
    }

    public double getEurocodeNailS0() {
        return eurocodeNailS0;
    }

    public void setEurocodeNailS0(double eurocodeNailS0) {
        if (this.eurocodeNailS0 != eurocodeNailS0)
            setAsModified(null);
        this.eurocodeNailS0 = eurocodeNailS0;
    }

    public double getEurocodeNailP0() {
        return eurocodeNailP0;
    }

    public void setEurocodeNailP0(double eurocodeNailP0) {
        if (this.eurocodeNailP0 != eurocodeNailP0)
            setAsModified(null);
        this.eurocodeNailP0 = eurocodeNailP0;
    }

    public NailCorrosivity getEurocodeNailCorrosivity() {
        return eurocodeNailCorrosivity;
    }

    public void setEurocodeNailCorrosivity(NailCorrosivity eurocodeNailCorrosivity) {
        if (this.eurocodeNailCorrosivity != eurocodeNailCorrosivity)
            setAsModified(null);
        this.eurocodeNailCorrosivity = eurocodeNailCorrosivity;
    }

    public int getEurocodeNailT() {
        return eurocodeNailT;
    }

    public void setEurocodeNailT(int eurocodeNailT) {
        if (this.eurocodeNailT != eurocodeNailT)
            setAsModified(null);
        this.eurocodeNailT = eurocodeNailT;
    }

    public AnchorType getEurocodeAnchorType() {
        return eurocodeAnchorType;
    }

    public void setEurocodeAnchorType(AnchorType eurocodeAnchorType) {
        if (this.eurocodeAnchorType != eurocodeAnchorType)
            setAsModified(null);
        this.eurocodeAnchorType = eurocodeAnchorType;
    }

    public int getEurocodeAnchorFY() {
        return eurocodeAnchorFY;
    }

    public void setEurocodeAnchorFY(int eurocodeAnchorFY) {
        if (this.eurocodeAnchorFY != eurocodeAnchorFY)
            setAsModified(null);
        this.eurocodeAnchorFY = eurocodeAnchorFY;
    }

    public int getEurocodeAnchorFU() {
        return eurocodeAnchorFU;
    }

    public void setEurocodeAnchorFU(int eurocodeAnchorFU) {
        if (this.eurocodeAnchorFU != eurocodeAnchorFU)
            setAsModified(null);
        this.eurocodeAnchorFU = eurocodeAnchorFU;
    }

    public int getEurocodeAnchorFP() {
        return eurocodeAnchorFP;
    }

    public void setEurocodeAnchorFP(int eurocodeAnchorFP) {
        if (this.eurocodeAnchorFP != eurocodeAnchorFP)
            setAsModified(null);
        this.eurocodeAnchorFP = eurocodeAnchorFP;
    }

    public double getEurocodeAnchorAG() {
        return eurocodeAnchorAG;
    }

    public void setEurocodeAnchorAG(double eurocodeAnchorAG) {
        if (this.eurocodeAnchorAG != eurocodeAnchorAG)
            setAsModified(null);
        this.eurocodeAnchorAG = eurocodeAnchorAG;
    }

    public double getEurocodeAnchorAS() {
        return eurocodeAnchorAS;
    }

    public void setEurocodeAnchorAS(double eurocodeAnchorAS) {
        if (this.eurocodeAnchorAS != eurocodeAnchorAS)
            setAsModified(null);
        this.eurocodeAnchorAS = eurocodeAnchorAS;
    }

    /**
     * 모든 폴리곤, 세그먼트, 포인트를 갱신합니다.
     */
    public void refreshGeometry() {
        for (Polygon polygon : polygons)
            polygon.refresh();
        for (Segment segment : segments)
            segment.refresh();
        for (Point point : points)
            point.refresh();
    }

    /**
     * Places a floor far below the model: the lowest point minus five times the model width, where
     * the width spans the outermost of the points and the xMin and xMax bounds. With points from x
     * 5 to 40, bounds 0 and 50 and a lowest y of -3, the width is 50 and the result is -3 - 250 =
     * -253. With no points it returns NaN, which then flows into every coordinate built from it.
     */
    public double getSubstratumBottomCotation() {
        if (points.isEmpty())
            return Double.NaN;
        double minX = points.get(0).getX();
        for (Point point : points)
            if (point.getX() < minX)
                minX = point.getX();
        if (xMin < minX)
            minX = xMin;
        double maxX = points.get(0).getX();
        for (Point point : points)
            if (point.getX() > maxX)
                maxX = point.getX();
        if (xMax > maxX)
            maxX = xMax;
        double width = Math.abs(maxX - minX);
        double minY = points.get(0).getY();
        for (Point point : points)
            if (point.getY() < minY)
                minY = point.getY();
        return minY - width * 5;
    }

    /**
     * Closes the slope envelope down to the floor: the envelope points in their own order, then
     * the floor at xMax, then the floor at xMin. The outline closes cleanly when the envelope
     * points run from the xMin side to the xMax side. Returns null when no envelope is found for
     * the stage.
     */
    public DoublePolygon getSoilPolygon(Stage stage) {
        AutomaticEnvelope slopeEnvelope = getSlopeEnvelope(stage);
        if (slopeEnvelope == null)
            return null;
        DoublePolygon polygon = new DoublePolygon();
        for (Point envelopePoint : slopeEnvelope.getEnvelopePoints())
            polygon.addPoint(envelopePoint.getX(), envelopePoint.getY());
        double substratumBottomCotation = getSubstratumBottomCotation();
        polygon.addPoint(xMax, substratumBottomCotation);
        polygon.addPoint(xMin, substratumBottomCotation);
        return polygon;
    }

    /**
     * Normal mode: the floor takes part in polygon building when a substratum envelope exists.
     */
    public Stage.PolygonReplacementDescriptor runPolygonization() {
       return runPolygonization(false);
    }

    /**
     * Rebuilds polygons from scratch and reconciles them with the existing ones. It feeds segments
     * and boundary lines to a Polygonizer and turns each resulting ring back into project points
     * and segments. It keeps old polygons that reappear unchanged and pairs the rest as
     * one-to-one, split or merged replacements. It then applies that to polygons and passes the
     * descriptor to synchronizePolygons. The method is synchronized, so two rebuilds cannot
     * interleave.
     */
    public synchronized Stage.PolygonReplacementDescriptor runPolygonization(boolean blindMode) {

        double substratumBottomCotation = getSubstratumBottomCotation();
        // Blind mode skips the substratum envelope search, so no floor corners or floor line are
        // added, and polygons close only on real segments and bound lines. Otherwise the floor is
        // used only when getSubstratumEnvelope finds a path.
        boolean validForSubstratum = blindMode ? false : getSubstratumEnvelope() != null;

        // The JTS Polygonizer forms polygons only from closed rings in its input lines. Lines that
        // close no ring, such as dangles and cut edges, yield no polygon, so edges must meet their
        // neighbours at shared end coordinates.
        Polygonizer polygonizer = new Polygonizer();

        // 세그먼트를 추가한다
        for (Segment segment : segments) {
            // xMin 또는 xMax 경계 위의 수직 세그먼트는 제외한다
            if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), xMin, Project.GLOBAL_GEOMETRY_PRECISION)
                    && Tools.areApproximatelyEqual(segment.getPoint2().getX(), xMin, Project.GLOBAL_GEOMETRY_PRECISION)
                    || Tools.areApproximatelyEqual(segment.getPoint1().getX(), xMax, Project.GLOBAL_GEOMETRY_PRECISION)
                    && Tools.areApproximatelyEqual(segment.getPoint2().getX(), xMax, Project.GLOBAL_GEOMETRY_PRECISION))
                continue;
            // 길이가 0인 세그먼트는 제외한다
            if (!(segment.getPoint1().distance(segment.getPoint2()) > 0))
                continue;
            // Segments lying wholly on xMin or xMax were skipped above, since the boundary chains
            // built below cover those stretches from every point on the bound. Lengths that are
            // NaN also fail the > 0 test and are skipped with zero lengths.
            polygonizer.add(createLineString(segment.getPoint1(), segment.getPoint2()));
        }

        // xMin 경계: 경계 위의 포인트를 세로 순으로 이어 선을 추가한다
        SmartList<Point> boundPoints = new SmartList<Point>();
        // Collects every point on xMin, adds the floor corner when the substratum is used, sorts
        // by ordinate and joins neighbours. With points at y 10 and 4 and the corner at -253, the
        // edges are -253 to 4 and 4 to 10, whichever way the comparator sorts. Coincident
        // neighbours fail the distance test and add no edge.
        for (Point point : points)
            if (Tools.areApproximatelyEqual(point.getX(), xMin, Project.GLOBAL_GEOMETRY_PRECISION))
                boundPoints.add(point);
        // Created even when it is not added to the chain, because ring vertices are matched
        // against its coordinates further down.
        DummyPoint xMinDummyPoint = new DummyPoint(DummyLocation.X_MIN, new Point2D.Double(xMin, substratumBottomCotation));
        if (validForSubstratum)
            boundPoints.add(xMinDummyPoint);
        Collections.sort(boundPoints, AbstractPoint.POINT_2D_ORDINATE_COMPARATOR);
        for (int i = 1; i < boundPoints.size(); i++)
            if (boundPoints.get(i - 1).distance(boundPoints.get(i)) > 0)
                polygonizer.add(createLineString(boundPoints.get(i - 1), boundPoints.get(i)));

        // xMax 경계
        boundPoints.clear();
        for (Point point : points)
            if (Tools.areApproximatelyEqual(point.getX(), xMax, Project.GLOBAL_GEOMETRY_PRECISION))
                boundPoints.add(point);
        DummyPoint xMaxDummyPoint = new DummyPoint(DummyLocation.X_MAX, new Point2D.Double(xMax, substratumBottomCotation));
        if (validForSubstratum)
            boundPoints.add(xMaxDummyPoint);
        Collections.sort(boundPoints, AbstractPoint.POINT_2D_ORDINATE_COMPARATOR);
        for (int i = 1; i < boundPoints.size(); i++)
            if (boundPoints.get(i - 1).distance(boundPoints.get(i)) > 0)
                polygonizer.add(createLineString(boundPoints.get(i - 1), boundPoints.get(i)));

        // 기반층 바닥 선
        if (validForSubstratum && xMin != xMax)
            polygonizer.add(createLineString(xMin, substratumBottomCotation, xMax, substratumBottomCotation));

        // Holds the polygons built from this run's rings. Entries matched to old polygons are
        // removed from it later, and whatever remains is treated as new.
        SmartList<Polygon> createdPolygons = new SmartList<Polygon>();

        // 발견된 폴리곤에 대한 정보 수집
        for (Object geometry : polygonizer.getPolygons()) {
            com.vividsolutions.jts.geom.Polygon polygonGeometry = (com.vividsolutions.jts.geom.Polygon) geometry;
            LinearRing exteriorRing = (LinearRing) polygonGeometry.getExteriorRing();

            // 외곽 링의 포인트 찾기
            SmartList<Point> foundPoints = new SmartList<Point>();
            // Stops one short because a JTS ring repeats its first coordinate as its last.
            for (int i = 0; i < exteriorRing.getNumPoints() - 1; i++) {
                boolean found = false;
                // Vertices are matched to project points within 1E-6, which is tighter than
                // GLOBAL_GEOMETRY_PRECISION, and the first point in list order wins. A vertex
                // matching neither a point nor a floor corner is left out of foundPoints.
                for (Point point : points) {
                    if (!Tools.areApproximatelyEqual(point.getX(), exteriorRing.getPointN(i).getX(), 1E-6)
                            || !Tools.areApproximatelyEqual(point.getY(), exteriorRing.getPointN(i).getY(), 1E-6))
                        continue;
                    foundPoints.add(point);
                    found = true;
                    break;
                }
                if (!found) {
                    if (Tools.areApproximatelyEqual(xMinDummyPoint.getX(), exteriorRing.getPointN(i).getX(), 1E-6)
                            && Tools.areApproximatelyEqual(xMinDummyPoint.getY(), exteriorRing.getPointN(i).getY(), 1E-6))
                        foundPoints.add(xMinDummyPoint);
                    else if (Tools.areApproximatelyEqual(xMaxDummyPoint.getX(), exteriorRing.getPointN(i).getX(), 1E-6)
                            && Tools.areApproximatelyEqual(xMaxDummyPoint.getY(), exteriorRing.getPointN(i).getY(), 1E-6))
                        foundPoints.add(xMaxDummyPoint);
                }
            }

            // 폴리곤에 대한 세그먼트 가져오기
            SmartList<Segment> foundSegments = new SmartList<Segment>();
            // Walks consecutive vertex pairs, wrapping from the last back to the first, and looks
            // for a project segment joining them by identity in either direction. Ring order is
            // kept, so foundSegments traces the boundary in sequence.
            for (int i = 0; i < foundPoints.size(); i++) {
                Point firstPoint = foundPoints.get(i);
                Point secondPoint = foundPoints.get(i == foundPoints.size() - 1 ? 0 : i + 1);
                boolean found = false;
                for (Segment segment : segments) {
                    if (segment.getPoint1() != firstPoint || segment.getPoint2() != secondPoint)
                        if (segment.getPoint2() != firstPoint || segment.getPoint1() != secondPoint)
                            continue;
                    foundSegments.add(segment);
                    found = true;
                    break;
                }
                // An edge with no real segment becomes a DummySegment. If both ends report the
                // same DummyLocation it gets that location; otherwise it gets BOTTOM.
                if (!found) {
                    if (DummyLocation.getDummyLocation(firstPoint, this) == DummyLocation.getDummyLocation(secondPoint, this))
                        foundSegments.add(new DummySegment(DummyLocation.getDummyLocation(firstPoint, this), firstPoint, secondPoint));
                    else
                        foundSegments.add(new DummySegment(DummyLocation.BOTTOM, firstPoint, secondPoint));
                }
            }

            // Holes go through the same vertex and edge matching as the exterior ring, and each
            // produces its own segment array.
            Segment[][] holes = new Segment[polygonGeometry.getNumInteriorRing()][];
            for (int h = 0; h < holes.length; h++) {
                LinearRing hole = (LinearRing) polygonGeometry.getInteriorRingN(h);

                // hole의 포인트 찾기
                SmartList<Point> foundPoints1 = new SmartList<Point>();
                for (int i = 0; i < hole.getNumPoints() - 1; i++) {
                    boolean found = false;
                    for (Point point : points) {
                        if (!Tools.areApproximatelyEqual(point.getX(), hole.getPointN(i).getX(), 1E-6)
                                || !Tools.areApproximatelyEqual(point.getY(), hole.getPointN(i).getY(), 1E-6))
                            continue;
                        foundPoints1.add(point);
                        found = true;
                        break;
                    }
                    if (!found) {
                        if (Tools.areApproximatelyEqual(xMinDummyPoint.getX(), hole.getPointN(i).getX(), 1E-6)
                                && Tools.areApproximatelyEqual(xMinDummyPoint.getY(), hole.getPointN(i).getY(), 1E-6))
                            foundPoints1.add(xMinDummyPoint);
                        else if (Tools.areApproximatelyEqual(xMaxDummyPoint.getX(), hole.getPointN(i).getX(), 1E-6)
                                && Tools.areApproximatelyEqual(xMaxDummyPoint.getY(), hole.getPointN(i).getY(), 1E-6))
                            foundPoints1.add(xMaxDummyPoint);
                    }
                }

                // hole의 세그먼트 가져오기
                SmartList<Segment> foundSegments1 = new SmartList<Segment>();
                for (int i = 0; i < foundPoints1.size(); i++) {
                    Point firstPoint = foundPoints1.get(i);
                    Point secondPoint = foundPoints1.get(i == foundPoints1.size() - 1 ? 0 : i + 1);
                    boolean found = false;
                    for (Segment segment : segments) {
                        if (segment.getPoint1() != firstPoint || segment.getPoint2() != secondPoint)
                            if (segment.getPoint2() != firstPoint || segment.getPoint1() != secondPoint)
                                continue;
                        foundSegments1.add(segment);
                        found = true;
                        break;
                    }
                    if (!found) {
                        if (DummyLocation.getDummyLocation(firstPoint, this) == DummyLocation
                                .getDummyLocation(secondPoint, this))
                            foundSegments1.add(new DummySegment(DummyLocation.getDummyLocation(firstPoint, this), firstPoint,
                                    secondPoint));
                        else
                            foundSegments1.add(new DummySegment(DummyLocation.BOTTOM, firstPoint, secondPoint));
                    }
                }
                holes[h] = foundSegments1.toArray(new Segment[foundSegments1.size()]);
            }

            // Rings that match fewer than three segments are logged and dropped. Numbering starts
            // from the count of created plus existing polygons and goes through
            // Polygon.getNextValidNumber.
            if (foundSegments.size() >= 3)
                createdPolygons.add(new Polygon(Polygon.getNextValidNumber(createdPolygons.size() + polygons.size(), this), foundSegments.toArray(new Segment[foundSegments.size()]), holes));
            else
                Common.getLogger().warn("A polygon was being created with less than three segments");
        }

        // First build: every created polygon is new and is recorded under a null key.
        // synchronizePolygons then maps each one to no soil layer.
        if (polygons.isEmpty()) {
            // 기존 폴리곤이 없으면 생성된 폴리곤을 모두 추가한다
            Stage.PolygonReplacementDescriptor descriptor = new Stage.PolygonReplacementDescriptor();
            if (!createdPolygons.isEmpty())
                descriptor.addPolygonReplacement(null, createdPolygons);
            polygons.addAll(createdPolygons);
            synchronizePolygons(descriptor);
            return descriptor;
        }

        // Old polygons equal to a created one stay, and the created duplicate is discarded, so
        // existing objects and their stage references survive. Old ones with no equal go to
        // removedPolygons.
        SmartList<Polygon> removedPolygons = new SmartList<Polygon>();

        // 동일한 폴리곤은 유지하고, 대응이 없는 기존 폴리곤은 삭제 후보로 둔다
        nextOldPolygon: for (Polygon oldPolygon : polygons) {
            // Iterating over an array copy of createdPolygons lets that list shrink inside the
            // loop.
            for (Polygon createdPolygon : createdPolygons.toArray(new Polygon[createdPolygons.size()])) {
                if (!oldPolygon.equals(createdPolygon))
                    continue;
                createdPolygons.remove(createdPolygon);
                continue nextOldPolygon;
            }
            removedPolygons.add(oldPolygon);
        }

        Stage.PolygonReplacementDescriptor descriptor = new Stage.PolygonReplacementDescriptor();

        // 삭제 후보 폴리곤을 대체하는 생성 폴리곤 찾기
        nextRemovedPolygon: for (Polygon removedPolygon : removedPolygons.toArray(new Polygon[removedPolygons.size()])) {
            // For each removed polygon, gathers the created polygons that replace it. An equal
            // area means a one-to-one replacement and ends the search for that polygon. Otherwise
            // a created polygon counts as a piece when its intersection with the removed one has
            // about its own area, meaning it lies inside. An old 10 by 4 rectangle cut by a new
            // segment into 10 by 1 and 10 by 3 yields both pieces in one split entry.
            SmartList<Polygon> replacers = new SmartList<Polygon>();
            for (Polygon createdPolygon : createdPolygons.toArray(new Polygon[createdPolygons.size()])) {
                SecureArea removedArea = removedPolygon.getPolygonArea();
                SecureArea createdArea = createdPolygon.getPolygonArea();

                // Areas are compared with Polygon.areApproximatelyEqualForPolygonization, not
                // exact equality.
                if (Polygon.areApproximatelyEqualForPolygonization(removedArea, createdArea)) {
                    // 면적이 같으면 하나의 폴리곤으로 대체된다
                    replacers.add(createdPolygon);
                    createdPolygons.remove(createdPolygon);
                    removedPolygons.remove(removedPolygon);
                    descriptor.addPolygonReplacement(removedPolygon, replacers);
                    continue nextRemovedPolygon;
                } else {
                    // 생성 폴리곤이 삭제 폴리곤 안에 들어 있으면 대체 폴리곤으로 추가한다
                    removedArea.intersect(createdArea);
                    // removedArea now holds the intersection. Comparing it with createdArea tests
                    // whether the created polygon lies inside the removed one.
                    if (Polygon.areApproximatelyEqualForPolygonization(removedArea, createdArea)) {
                        replacers.add(createdPolygon);
                        createdPolygons.remove(createdPolygon);
                    }
                }
            }
            // A removed polygon that found at least one piece is settled and leaves
            // removedPolygons, so the merge search below ignores it.
            if (!replacers.isEmpty()) {
                descriptor.addPolygonReplacement(removedPolygon, replacers);
                removedPolygons.remove(removedPolygon);
            }
        }

        // 여러 삭제 폴리곤을 포함하는 생성 폴리곤 찾기
        for (Polygon createdPolygon : createdPolygons.toArray(new Polygon[createdPolygons.size()])) {
            // Merges: a created polygon swallows a removed one when their intersection has about
            // the removed polygon's area. Two old 10 by 2 strips joined by deleting the segment
            // between them both become ancestors of the new 10 by 4 polygon.
            SmartList<Polygon> ancestors = new SmartList<Polygon>();
            for (Polygon removedPolygon : removedPolygons.toArray(new Polygon[removedPolygons.size()])) {
                SecureArea removedArea = removedPolygon.getPolygonArea();
                SecureArea createdArea = createdPolygon.getPolygonArea();
                createdArea.intersect(removedArea);
                if (!Polygon.areApproximatelyEqualForPolygonization(createdArea, removedArea))
                    continue;
                ancestors.add(removedPolygon);
                removedPolygons.remove(removedPolygon);
            }
            if (!ancestors.isEmpty()) {
                // Ancestors are ordered with Polygon.SURFACE_COMPARATOR, and each gets its own
                // one-element entry pointing at the same created polygon. synchronizePolygons
                // later groups those entries back by target.
                Collections.sort(ancestors, Polygon.SURFACE_COMPARATOR);
                for (Polygon ancestor : ancestors) {
                    SmartList<Polygon> list = new SmartList<Polygon>();
                    list.add(createdPolygon);
                    descriptor.addPolygonReplacement(ancestor, list);
                }
                createdPolygons.remove(createdPolygon);
            }
        }

        // 대체 폴리곤이 없는 삭제 폴리곤
        for (Polygon removedPolygon : removedPolygons)
            descriptor.addPolygonReplacement(removedPolygon, new SmartList<Polygon>());

        // 남은 생성 폴리곤은 새 폴리곤
        if (!createdPolygons.isEmpty())
            descriptor.addPolygonReplacement(null, createdPolygons);

        // 교체 내용을 프로젝트 폴리곤 목록에 적용한다
        for (AbstractMap.SimpleImmutableEntry<Polygon, SmartList<Polygon>> replacement : descriptor.getPolygonReplacements()) {
            // Applies the descriptor. New polygons are appended. A replaced polygon is deselected
            // if the graphical panel has it selected and is then removed. Its replacers are added
            // unless already present, so a merged polygon shared by several ancestors enters once.
            if (replacement.getKey() == null) {
                for (Polygon newPolygon : replacement.getValue())
                    polygons.add(newPolygon);
            } else {
                if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == replacement.getKey())
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                polygons.remove(replacement.getKey());
                for (Polygon replacer : replacement.getValue())
                    if (!polygons.contains(replacer))
                        polygons.add(replacer);
            }
        }

        // Brings the layer map and every stage in line with the new list before the descriptor is
        // returned.
        synchronizePolygons(descriptor);

        return descriptor;
    }

    /**
     * Carries polygon changes into the soil-layer map and then into every stage. New polygons get
     * no layer, and polygons with no replacement lose their entry. A split copies the old layer to
     * every piece. One-to-one and merge targets inherit the layer of their largest ancestor.
     */
    public synchronized void synchronizePolygons(Stage.PolygonReplacementDescriptor polygonReplacementDescriptor) {
        if (polygonReplacementDescriptor == null)
            throw new IllegalArgumentException("Polygon replacement descriptor must be not null");
        // Groups entries that have exactly one replacer by that replacer. A one-to-one replacement
        // becomes a key with one value, and a merge with three ancestors becomes one key with
        // three values. These are resolved after the other cases.
        HashMap<Polygon, SmartList<Polygon>> ancestors = new HashMap<Polygon, SmartList<Polygon>>();
        for (Map.Entry<Polygon, SmartList<Polygon>> polygonReplacement : polygonReplacementDescriptor.getPolygonReplacements()) {
            // 새 폴리곤은 건너뛴다
            if (polygonReplacement.getKey() == null)
                continue;
            // 대체 폴리곤이 하나인 경우만 조상으로 기록한다
            if (polygonReplacement.getValue().size() != 1)
                continue;
            if (ancestors.containsKey(polygonReplacement.getValue().get(0)))
                ancestors.get(polygonReplacement.getValue().get(0)).add(polygonReplacement.getKey());
            else {
                SmartList<Polygon> ancestorsList = new SmartList<Polygon>();
                ancestorsList.add(polygonReplacement.getKey());
                ancestors.put(polygonReplacement.getValue().get(0), ancestorsList);
            }
        }

        for (Map.Entry<Polygon, SmartList<Polygon>> polygonReplacement : polygonReplacementDescriptor.getPolygonReplacements()) {
            // A null key lists new polygons; each enters the map with no layer and marks the
            // project with this.
            if (polygonReplacement.getKey() == null) {
                for (Polygon polygon : polygonReplacement.getValue())
                    affectedSoilLayers.put(polygon, null);
                setAsModified(this);
            } else {
                // An empty list means the polygon vanished, so its map entry is dropped.
                if (polygonReplacement.getValue().isEmpty()) {
                    affectedSoilLayers.remove(polygonReplacement.getKey());
                    setAsModified(this);
                } else if (polygonReplacement.getValue().size() >= 2) {
                    // Split: every piece takes the old polygon's layer before the old entry is
                    // removed. Doing the removal first would make the lookup return null.
                    for (Polygon newPolygon : polygonReplacement.getValue())
                        affectedSoilLayers.put(newPolygon, affectedSoilLayers.get(polygonReplacement.getKey()));
                    affectedSoilLayers.remove(polygonReplacement.getKey());
                    setAsModified(this);
                }
            }
        }

        // 가장 넓은 조상 폴리곤의 토층을 물려받는다
        for (Map.Entry<Polygon, SmartList<Polygon>> ancestorsEntry : ancestors.entrySet()) {
            // Picks the ancestor with the largest getSurface. Ties keep the earlier one because
            // the test is strictly greater. With ancestors of surface 20 mapped to clay and 12
            // mapped to sand, the new polygon gets clay.
            Polygon masterPolygon = ancestorsEntry.getValue().get(0);
            double maxSurface = masterPolygon.getSurface();
            for (int i = 1; i < ancestorsEntry.getValue().size(); i++) {
                Polygon currentPolygon = ancestorsEntry.getValue().get(i);
                double currentSurface = currentPolygon.getSurface();
                if (currentSurface > maxSurface) {
                    maxSurface = currentSurface;
                    masterPolygon = currentPolygon;
                }
            }
            // The master's layer is read and stored for the new polygon before the ancestors'
            // entries are removed; reversing these steps would lose it.
            affectedSoilLayers.put(ancestorsEntry.getKey(), affectedSoilLayers.get(masterPolygon));
            for (Polygon removedPolygon : ancestorsEntry.getValue())
                affectedSoilLayers.remove(removedPolygon);
        }

        // Stages update only after the map is settled, and each receives the same descriptor.
        for (Stage stage : stages)
            stage.synchronizePolygons(polygonReplacementDescriptor);
    }

    public synchronized void synchronizeLoads() {
        for (Stage stage : stages)
            stage.synchronizeLoads();
    }

    public synchronized void synchronizeReinforcements() {
        for (Stage stage : stages)
            stage.synchronizeReinforcements();
    }

    /**
     * Resets to null every map entry whose layer no longer appears in soilLayers, marking the
     * project with this, and then lets each stage run its own check.
     */
    public synchronized void synchronizeSoilLayers() {
        SoilLayer[] soilLayers1 = getSoilLayers();
        // Iterates over an array of the entries, so the puts inside change the map but not the
        // collection being looped over.
        for (Map.Entry<Polygon, SoilLayer> affectedSoilLayer : affectedSoilLayers.entrySet().toArray(
                (Map.Entry<Polygon, SoilLayer>[]) new Map.Entry[affectedSoilLayers.size()])) {
            if (!Tools.contains(soilLayers1, affectedSoilLayer.getValue())) {
                affectedSoilLayers.put(affectedSoilLayer.getKey(), null);
                setAsModified(this);
            }
        }
        for (Stage stage : stages)
            stage.synchronizeSoilLayers();
    }

    private static LineString createLineString(Point2D point1, Point2D point2) {
        return createLineString(point1.getX(), point1.getY(), point2.getX(), point2.getY());
    }

    /**
     * Builds a two-point line on the shared floating-precision factory, so all Polygonizer input
     * uses one precision model.
     */
    private static LineString createLineString(double x1, double y1, double x2, double y2) {
        return new LineString(CoordinateArraySequenceFactory.instance().create(new Coordinate[] {new Coordinate(x1, y1), new Coordinate(x2, y2)}), GEOMETRY_FACTORY);
    }

    public String getName() {
        return Resource.getLabel("projet");
    }

    /**
     * Draws in fixed layers: background, bound lines and polygons, then segments, points, loads,
     * reinforcements and comments, and finally the current stage. Within each kind, the selected
     * item is painted last so it sits on top. Between polygons and segments it also works out the
     * envelope and stores it in graphicalRules.
     */
    public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
        Paintable selectedPaintable = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();

        g2d.setFont(new Font("Arial", Font.BOLD, 8)); //$NON-NLS-1$

        if (background != null)
            background.paint(g2d, graphicalRules);

        // xMin, xMax 경계선과 폴리곤 그리기
        Rectangle2D bounds = graphicalRules.get2(GraphicalRules.Rectangle2DKey.REAL_BOUNDS);
        // Bound lines run across the whole visible height. The y values are negated here, as they
        // are for the substratum fill below.
        g2d.setStroke(new AdaptiveStroke(2, graphicalRules));
        g2d.setColor(Tools.getAlphaizedColor(Color.GREEN.darker(), 127));
        // Each bound line is drawn only when its x falls inside the visible bounds.
        if (xMin >= bounds.getMinX() && xMin <= bounds.getMaxX())
            g2d.draw(new Line2D.Double(xMin, -bounds.getY(), xMin, -bounds.getY() + bounds.getHeight()));
        if (xMax >= bounds.getMinX() && xMax <= bounds.getMaxX())
            g2d.draw(new Line2D.Double(xMax, -bounds.getY(), xMax, -bounds.getY() + bounds.getHeight()));
        for (Polygon polygon : polygons)
            if (polygon != selectedPaintable)
                polygon.paint(g2d, graphicalRules);
        if (selectedPaintable instanceof Polygon)
            selectedPaintable.paint(g2d, graphicalRules);

        // No envelope is computed or stored unless xMin is below xMax.
        if (xMin < xMax) {
            // The automatic envelope is searched when there is no current stage or the stage has
            // no manual envelope. Otherwise the stage's own envelope segments are used as they
            // are.
            if (currentStage == null || !currentStage.isEnvelopeManuallyDefined()) {
                boolean valid = true;
                SmartList<Point> xMinPoints = new SmartList<Point>();
                // The search needs every point inside [xMin, xMax], allowing
                // GLOBAL_GEOMETRY_PRECISION, plus at least one linked point on each bound. The
                // first point found outside stops the scan.
                for (Point point : points) {
                    // 모든 포인트는 [xMin, xMax] 안에 있어야 한다
                    if (!Tools.areApproximatelyEqual(point.getX(), xMin, GLOBAL_GEOMETRY_PRECISION) && point.getX() < xMin) {
                        valid = false;
                        break;
                    }
                    if (!Tools.areApproximatelyEqual(point.getX(), xMax, GLOBAL_GEOMETRY_PRECISION) && point.getX() > xMax) {
                        valid = false;
                        break;
                    }
                    // xMin 위에 있고 세그먼트에 연결된 포인트
                    if (Tools.areApproximatelyEqual(point.getX(), xMin, GLOBAL_GEOMETRY_PRECISION) && point.getLinkedSegments().length > 0)
                        xMinPoints.add(point);
                }
                if (valid && !xMinPoints.isEmpty()) {
                    // xMax 위에 세그먼트에 연결된 포인트가 있어야 한다
                    boolean xMaxPointFound = false;
                    for (Point point : points) {
                        if (Tools.areApproximatelyEqual(point.getX(), xMax, GLOBAL_GEOMETRY_PRECISION) && point.getLinkedSegments().length > 0) {
                            xMaxPointFound = true;
                            break;
                        }
                    }
                    if (xMaxPointFound) {
                        // 기반층 채우기
                        Segment[] bottomPath = getBestPathFromXMinPoints(xMinPoints, AbstractPoint.POINT_2D_ORDINATE_COMPARATOR, PATH_ORDINATE_COMPARATOR, null, false);
                        if (bottomPath != null) {
                            // The fill spans xMin to xMax, from the floor level to the visible
                            // edge at -bounds.getY() + height. Painting both crossed gradients
                            // over it gives a hatched look.
                            DoublePolygon substratum = new DoublePolygon();
                            double substratumBottomCotation = getSubstratumBottomCotation();
                            substratum.addPoint(xMin, -substratumBottomCotation);
                            substratum.addPoint(xMax, -substratumBottomCotation);
                            substratum.addPoint(new Point2D.Double(xMax, -bounds.getY() + bounds.getHeight()));
                            substratum.addPoint(new Point2D.Double(xMin, -bounds.getY() + bounds.getHeight()));
                            g2d.setPaint(SUBSTRATUM_PAINT1);
                            g2d.fill(substratum);
                            g2d.setPaint(SUBSTRATUM_PAINT2);
                            g2d.fill(substratum);
                        }
                        // 자동 엔벨로프
                        Segment[] topPath = getBestPathFromXMinPoints(xMinPoints, Collections.reverseOrder(AbstractPoint.POINT_2D_ORDINATE_COMPARATOR), Collections.reverseOrder(PATH_ORDINATE_COMPARATOR), currentStage, true);
                        if (topPath != null)
                            graphicalRules.put2(GraphicalRules.EnvelopeKey.ENVELOPE, new AutomaticEnvelope(topPath));
                    }
                }
            } else {
                // 수동 엔벨로프
                Segment[] envelopeSegments = currentStage.getEnvelopeSegments();
                // The manual envelope is stored together with whether
                // ManualEnvelope.isValidEnvelope accepts its segments.
                graphicalRules.put2(
                        GraphicalRules.EnvelopeKey.ENVELOPE,
                        new ManualEnvelope(envelopeSegments, ManualEnvelope.isValidEnvelope(this, envelopeSegments)));
            }
        }

        for (Segment segment : segments)
            if (segment != selectedPaintable)
                segment.paint(g2d, graphicalRules);
        if (selectedPaintable instanceof Segment)
            selectedPaintable.paint(g2d, graphicalRules);

        for (Point point : points)
            if (point != selectedPaintable)
                point.paint(g2d, graphicalRules);
        if (selectedPaintable instanceof Point)
            selectedPaintable.paint(g2d, graphicalRules);

        for (Load load : loads)
            if (load != selectedPaintable)
                load.paint(g2d, graphicalRules);
        if (selectedPaintable instanceof Load)
            selectedPaintable.paint(g2d, graphicalRules);

        for (Reinforcement reinforcement : reinforcements)
            if (reinforcement != selectedPaintable)
                reinforcement.paint(g2d, graphicalRules);
        if (selectedPaintable instanceof Reinforcement)
            selectedPaintable.paint(g2d, graphicalRules);

        for (Comment comment : comments)
            if (comment != selectedPaintable)
                comment.paint(g2d, graphicalRules);
        if (selectedPaintable instanceof Comment)
            selectedPaintable.paint(g2d, graphicalRules);

        // 현재 단계는 마지막에 그린다
        if (currentStage != null)
            currentStage.paint(g2d, graphicalRules);
    }

    /**
     * Top envelope: the reversed comparators make the highest start point come first and make
     * Collections.min pick the highest path. The search runs against the stage's enabled polygons,
     * with the substratum allowed.
     */
    public AutomaticEnvelope getSlopeEnvelope(Stage stage) {
        AutomaticEnvelope envelope = getEnvelope(Collections.reverseOrder(AbstractPoint.POINT_2D_ORDINATE_COMPARATOR), Collections.reverseOrder(PATH_ORDINATE_COMPARATOR), stage, true);
        return envelope;
    }

    /**
     * Bottom envelope: the lowest path regardless of stages and without the substratum.
     * runPolygonization uses only whether it exists.
     */
    public AutomaticEnvelope getSubstratumEnvelope() {
        AutomaticEnvelope envelope = getEnvelope(AbstractPoint.POINT_2D_ORDINATE_COMPARATOR, PATH_ORDINATE_COMPARATOR, null, false);
        return envelope;
    }

    /**
     * Returns null when the bounds are reversed or nearly equal, when no point on xMin has a
     * linked segment, when no linked point exists on xMax, or when the search finds no path.
     */
    private AutomaticEnvelope getEnvelope(Comparator<Point2D> ordinatesComparator, Comparator<SmartList<Segment>> pathsComparator, Stage stage, boolean acceptSubstratum) {
        if (xMin > xMax || Tools.areApproximatelyEqual(xMin, xMax, Project.GLOBAL_GEOMETRY_PRECISION))
            return null;

        // xMin 위에 있고 세그먼트에 연결된 포인트
        SmartList<Point> xMinPoints = new SmartList<Point>();
        for (Point point : points)
            if (Tools.areApproximatelyEqual(point.getX(), xMin, Project.GLOBAL_GEOMETRY_PRECISION) && point.getLinkedSegments(this).length > 0)
                xMinPoints.add(point);

        if (xMinPoints.isEmpty())
            return null;

        // xMax 위에 세그먼트에 연결된 포인트가 적어도 하나 있어야 한다
        boolean xMaxPointFound = false;
        for (Point point : points)
            if (Tools.areApproximatelyEqual(point.getX(), xMax, Project.GLOBAL_GEOMETRY_PRECISION) && point.getLinkedSegments(this).length > 0) {
                xMaxPointFound = true;
                break;
            }
        if (!xMaxPointFound)
            return null;

        // Unlike paint, this path asks points for their segments through getLinkedSegments(this).
        Segment[] bestPath = getBestPathFromXMinPoints(xMinPoints, ordinatesComparator, pathsComparator, stage, acceptSubstratum);

        if (bestPath != null)
            return new AutomaticEnvelope(bestPath);
        else
            return null;
    }

    /**
     * xMin 위의 포인트들에서 xMax까지 가는 가장 좋은 경로를 찾습니다.
     *
     * @param xMinPoints          xMin 위의 포인트
     * @param ordinatesComparator 시작 포인트 정렬에 쓰는 비교기
     * @param pathsComparator     경로 비교기
     * @param stage               단계, null이면 단계와 무관하게 찾는다
     * @param acceptSubstratum    기반층을 허용할지 여부
     * @return 가장 좋은 경로, 없으면 null
     */
    private Segment[] getBestPathFromXMinPoints(SmartList<Point> xMinPoints, Comparator<Point2D> ordinatesComparator, Comparator<SmartList<Segment>> pathsComparator, Stage stage,
            boolean acceptSubstratum) {
        // Sorts the caller's list in place, then searches from each start point with the same
        // empty path. The search never adds to that list, so every start begins from nothing.
        Collections.sort(xMinPoints, ordinatesComparator);

        SmartList<SmartList<Segment>> foundPaths = new SmartList<SmartList<Segment>>();
        SmartList<Segment> currentPath = new SmartList<Segment>();
        for (Point xMinPoint : xMinPoints) {
            SmartList<Segment> path = getBestPathFromPoint(xMinPoint, currentPath, pathsComparator, stage, acceptSubstratum);
            if (path != null)
                foundPaths.add(path);
        }

        if (foundPaths.isEmpty())
            return null;

        // 경로 앞쪽의 xMin 위 수직 세그먼트를 제거한다
        for (SmartList<Segment> foundPath : foundPaths) {
            // Trims leading segments that lie wholly on xMin and stops at the first one that
            // leaves the bound. With xMin 0 and a path (0,2)-(0,5) then (0,5)-(10,6), only the
            // first segment is dropped. The paths are compared only after this trimming.
            for (Segment segment : foundPath.toArray(new Segment[foundPath.size()])) {
                if (!Tools.areApproximatelyEqual(segment.getPoint1().getX(), xMin, Project.GLOBAL_GEOMETRY_PRECISION)
                        || !Tools.areApproximatelyEqual(segment.getPoint2().getX(), xMin, Project.GLOBAL_GEOMETRY_PRECISION))
                    break;
                foundPath.remove(segment);
            }
        }

        // Collections.min over the trimmed paths gives the lowest path by pathsComparator, which
        // with the reversed comparator is the highest.
        SmartList<Segment> bestPath = Collections.min(foundPaths, pathsComparator);

        return bestPath.toArray(new Segment[bestPath.size()]);
    }   


    /**
     * 포인트에서 xMax까지 가는 가장 좋은 경로를 재귀적으로 찾습니다.
     *
     * @param point               시작 포인트
     * @param currentPath         지금까지의 경로
     * @param pathsComparator     경로 비교기
     * @param stage               단계, null이면 단계와 무관하게 찾는다
     * @param acceptSubstratum    기반층을 허용할지 여부
     * @return 가장 좋은 경로, 없으면 null
     */
    private SmartList<Segment> getBestPathFromPoint(Point point, SmartList<Segment> currentPath, Comparator<SmartList<Segment>> pathsComparator, Stage stage,
            boolean acceptSubstratum) {
        // xMax에 도달하면 재귀를 끝낸다
        if (Tools.areApproximatelyEqual(point.getX(), xMax, Project.GLOBAL_GEOMETRY_PRECISION))
            return new SmartList<Segment>();

        // 다음 경로가 될 수 있는 세그먼트
        SmartList<Segment> potentiallyFuturePathSegments = new SmartList<Segment>();
        // Depth-first search over the segments linked to the point, returning null at a dead end.
        // The segment just walked is excluded. Without a stage, only segments bordering fewer than
        // two polygons are followed; with a stage, only those bordering exactly one enabled
        // polygon.
        Segment lastPathSegment = currentPath.isEmpty() ? null : currentPath.get(currentPath.size() - 1);
        for (Segment segment : point.getLinkedSegments(this)) {
            if (stage == null && segment != lastPathSegment) {
                if (segment.getLinkedPolygons(this, acceptSubstratum).length < 2)
                    potentiallyFuturePathSegments.add(segment);
            }
            if (stage != null && segment != lastPathSegment) {
                // 활성화된 폴리곤 하나에만 연결된 세그먼트
                if (segment.getLinkedEnabledPolygons(stage, this, acceptSubstratum).length == 1)
                    potentiallyFuturePathSegments.add(segment);
            }
        }

        if (potentiallyFuturePathSegments.isEmpty())
            return null;

        SmartList<SmartList<Segment>> foundPaths = new SmartList<SmartList<Segment>>();

        nextFutureSegment: for (Segment potentiallyFuturePathSegment : potentiallyFuturePathSegments) {
            // 이미 경로에 있는 세그먼트
            if (currentPath.contains(potentiallyFuturePathSegment))
                continue;

            // 이미 지난 포인트로 돌아가는 세그먼트는 제외한다
            Point anotherPoint = potentiallyFuturePathSegment.getAnotherPoint(point);
            // Skips any segment whose far end is already an endpoint of a segment in the path, so
            // a path never revisits a point. Once the path is not empty, this covers the start
            // point too.
            for (Segment pastSegment : currentPath)
                if (pastSegment.getPoint1() == anotherPoint || pastSegment.getPoint2() == anotherPoint)
                    continue nextFutureSegment;

            // Each branch gets its own copy of the path, so sibling branches do not see each
            // other's segments.
            SmartList<Segment> futureCurrentPath = new SmartList<Segment>();
            futureCurrentPath.addAll(currentPath);
            futureCurrentPath.add(potentiallyFuturePathSegment);

            SmartList<Segment> path = getBestPathFromPoint(
                                    potentiallyFuturePathSegment.getAnotherPoint(point),
                                    futureCurrentPath,
                                    pathsComparator,
                                    stage,
                                    acceptSubstratum);
            if (path != null ) {
                // The sub-path returned from the far end is extended at its front with the segment
                // that led there. Paths therefore come back ordered from the start point toward
                // xMax.
                path.add(0, potentiallyFuturePathSegment);
                foundPaths.add(path);
            }
        }

        if (foundPaths.isEmpty())
            return null;

        // Only the best tail from this point, by pathsComparator, is passed up to the caller.
        return Collections.min(foundPaths, pathsComparator);
    }

    /**
     * Completes a closed list of ring points in place. A gap of two nulls stands for the floor
     * edge and is filled with two DummyPoints at the floor corners, in the order that continues
     * the ring. Returns false for fewer than three points, for a lone null, or for a gap whose
     * neighbours sit on neither bound.
     */
    public boolean identifyPoints(Point[] points) {
        // 세 개 이상의 포인트가 필요합니다.
        if (points == null || points.length < 3)
            return false;
        for (int i = 0; i < points.length; i++) {
            if (points[i] == null) {
                Point previousPoint = i == 0 ? points[points.length - 1] : points[i - 1];
                Point nextPoint = i == points.length - 1 ? points[0] : points[i + 1];
                // Index arithmetic wraps around the end of the array: at the last two slots the
                // lookahead returns to points[0] and points[1].
                Point nextOfTheNextPoint = i == points.length - 2 ? points[0] : i == points.length - 1 ? points[1] : points[i + 2];

                // A single null without a second null right after it cannot be filled.
                if (nextPoint != null)
                    return false;

                // 기반층 바닥의 가상 포인트 두 개로 채운다
                double substratumBottomCotation = getSubstratumBottomCotation();
                // The order follows the neighbours. With [P at xMax, null, null, Q at xMin], the
                // point before the gap is on xMax, so the gap becomes the floor at xMax and then
                // the floor at xMin. If the point before is on neither bound, the point after the
                // gap decides, and xMin there means the gap ends at xMin.
                if (Tools.areApproximatelyEqual(previousPoint.getX(), xMin, GLOBAL_GEOMETRY_PRECISION)) {
                    points[i] = new DummyPoint(DummyLocation.BOTTOM, new Point2D.Double(xMin, substratumBottomCotation));
                    points[i + 1] = new DummyPoint(DummyLocation.BOTTOM, new Point2D.Double(xMax, substratumBottomCotation));
                } else if (Tools.areApproximatelyEqual(previousPoint.getX(), xMax, GLOBAL_GEOMETRY_PRECISION)) {
                    points[i] = new DummyPoint(DummyLocation.BOTTOM, new Point2D.Double(xMax, substratumBottomCotation));
                    points[i + 1] = new DummyPoint(DummyLocation.BOTTOM, new Point2D.Double(xMin, substratumBottomCotation));
                } else if (Tools.areApproximatelyEqual(nextOfTheNextPoint.getX(), xMin, GLOBAL_GEOMETRY_PRECISION)) {
                    points[i] = new DummyPoint(DummyLocation.BOTTOM, new Point2D.Double(xMax, substratumBottomCotation));
                    points[i + 1] = new DummyPoint(DummyLocation.BOTTOM, new Point2D.Double(xMin, substratumBottomCotation));
                } else if (Tools.areApproximatelyEqual(nextOfTheNextPoint.getX(), xMax, GLOBAL_GEOMETRY_PRECISION)) {
                    points[i] = new DummyPoint(DummyLocation.BOTTOM, new Point2D.Double(xMin, substratumBottomCotation));
                    points[i + 1] = new DummyPoint(DummyLocation.BOTTOM, new Point2D.Double(xMax, substratumBottomCotation));
                } else
                    return false;
            }
        }
        return true;
    }

    /**
     * Finds the existing polygon whose boundary matches a ring of points, after identifyPoints has
     * filled any floor gap in place. Returns null when an edge cannot be resolved or no polygon
     * matches.
     */
    public Polygon identifyPolygon(Point[] points) {
        if (!identifyPoints(points))
            return null;

        Segment[] segments1 = new Segment[points.length];

        for (int i = 0; i < segments1.length; i++) {
            Point currentPoint = points[i];
            Point nextPoint = i == points.length - 1 ? points[0] : points[i + 1];
            // Here segment ends are compared with equals, not identity, in either direction.
            for (Segment segment : segments) {
                if (segment.getPoint1().equals(currentPoint) && segment.getPoint2().equals(nextPoint)
                        || segment.getPoint2().equals(currentPoint) && segment.getPoint1().equals(nextPoint)) {
                    segments1[i] = segment;
                    break;
                }
            }

            // When no segment joins two points, an edge on xMin, an edge on xMax, or an edge
            // crossing between the two bounds becomes a DummySegment. Any other missing edge
            // rejects the ring.
            if (segments1[i] == null) {
                if (Tools.areApproximatelyEqual(currentPoint.getX(), xMin, GLOBAL_GEOMETRY_PRECISION)
                        && Tools.areApproximatelyEqual(nextPoint.getX(), xMin, GLOBAL_GEOMETRY_PRECISION))
                    segments1[i] = new DummySegment(DummyLocation.X_MIN, currentPoint, nextPoint);
                else if (Tools.areApproximatelyEqual(currentPoint.getX(), xMax, GLOBAL_GEOMETRY_PRECISION)
                        && Tools.areApproximatelyEqual(nextPoint.getX(), xMax, GLOBAL_GEOMETRY_PRECISION))
                    segments1[i] = new DummySegment(DummyLocation.X_MAX, currentPoint, nextPoint);
                else if (Tools.areApproximatelyEqual(currentPoint.getX(), xMin, GLOBAL_GEOMETRY_PRECISION)
                        && Tools.areApproximatelyEqual(nextPoint.getX(), xMax, GLOBAL_GEOMETRY_PRECISION)
                        || Tools.areApproximatelyEqual(currentPoint.getX(), xMax, GLOBAL_GEOMETRY_PRECISION)
                        && Tools.areApproximatelyEqual(nextPoint.getX(), xMin, GLOBAL_GEOMETRY_PRECISION))
                    segments1[i] = new DummySegment(DummyLocation.BOTTOM, currentPoint, nextPoint);
                else
                    return null;
            }
        }

        // Compares after Polygon.sortSegments, then again with the order reversed around the first
        // segment: [s0, s1, s2, s3] becomes [s0, s3, s2, s1], which matches a ring walked the
        // other way.
        Segment[] sortedSegments1 = Polygon.sortSegments(segments1);
        for (Polygon polygon : polygons)
            if (arePolygonBoundsEqualTo(polygon, sortedSegments1))
                return polygon;

        // 반대 방향으로도 비교한다
        Segment[] sortedSegments2 = new Segment[sortedSegments1.length];
        sortedSegments2[0] = sortedSegments1[0];
        for (int i = 1; i < sortedSegments2.length; i++)
            sortedSegments2[i] = sortedSegments1[sortedSegments1.length - i];
        for (Polygon polygon : polygons)
            if (arePolygonBoundsEqualTo(polygon, sortedSegments2))
                return polygon;
        return null;
    }

    /**
     * Element-by-element equals in order; different lengths fail at once.
     */
    private static boolean arePolygonBoundsEqualTo(Polygon polygon, Segment[] segments) {
        if (polygon.getSegments().length != segments.length)
            return false;
        for (int i = 0; i < segments.length; i++)
            if (!polygon.getSegments()[i].equals(segments[i]))
                return false;
        return true;
    }

    /**
     * When the current situation has loaded results and a critical failure surface with no error,
     * the bounds come from that situation. Otherwise they cover every point's own bounds plus the
     * box from xMin to xMax over the points' y range. With no points, the box is xMin to xMax by
     * -10 to 10.
     */
    public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
        if (currentStage != null && currentStage.getCurrentSituation() != null
                && currentStage.getCurrentSituation().areResultsLoaded()
                && currentStage.getCurrentSituation().getCriticalFailureSurface() != null
                && currentStage.getCurrentSituation().getCriticalFailureSurface().getFError() == null)
            return currentStage.getCurrentSituation().getGraphicalBounds(graphicalRules);

        // 포인트와 xMin, xMax로 경계를 계산한다
        GraphicalBounds graphicalBounds = new GraphicalBounds(true);
        if (points.isEmpty()) {
            graphicalBounds.setAsUnionWith(new GraphicalBounds(xMin,xMax, -10, 10));
        } else {
            for (Point point : points)
                graphicalBounds.setAsUnionWith(point.getGraphicalBounds(graphicalRules));
            // 1E100 and -1E100 are start values; the list is non-empty here, so the first point
            // replaces both.
            double yMin = 1E100, yMax = -1E100;
            for (Point point : points) {
                if (point.getY() < yMin)
                    yMin = point.getY();
                if (point.getY() > yMax)
                    yMax = point.getY();
            }
            graphicalBounds.setAsUnionWith(new GraphicalBounds(xMin, xMax, yMin, yMax));
        }

        return graphicalBounds;
    }

    public Shape getSelectionBounds(GraphicalRules graphicalRules) {
        return null;
    }

    public String getPrettyString() {
    	return "";
    }

    // Commentable 인터페이스 구현

    public Comment getComment(int index) {
        return comments.get(index);
    }

    public Comment[] getComments() {
        return comments.toArray(new Comment[comments.size()]);
    }

    public int getCommentCount() {
        return comments.size();
    }

    public void addComment(Comment comment) {
        addComment(comment, comments.size());
    }

    public void addComment(Comment comment, int index) {
        if (comment == null)
            throw new IllegalArgumentException("Comment must be not null");
        comments.add(index, comment);
        setAsModified(this);
    }

    public void removeComment(int index) {
        comments.remove(index);
        setAsModified(this);
    }

    public void removeComment(Comment comment) {
        if (comment == null)
            throw new IllegalArgumentException("Comment must be not null");
        if (comments.remove(comment))
            setAsModified(this);
    }

    public void removeComments() {
        if (!comments.isEmpty())
            setAsModified(this);
        comments.clear();
    }

    /**
     * Comments attached to the project itself are anchored at the origin.
     */
    public Point2D getAnchorForComments() {
        return new Point2D.Double();
    }

    // Checkable implementation

    public boolean isValid() {
        for (SafetyFactorSet safetyFactorSet : safetyFactorSets)
            if (!safetyFactorSet.isValid())
                return false;
        return true;
    }

    public boolean isValid2() {
        if (!isValid())
            return false;
        for (Point point : points)
            if (!point.isValid())
                return false;
        for (Segment segment : segments)
            if (!segment.isValid())
                return false;
        for (Polygon polygon : polygons)
            if (!polygon.isValid())
                return false;
        for (SoilLayer soilLayer : soilLayers)
            if (!soilLayer.isValid())
                return false;
        for (Load load : loads)
            if (!load.isValid())
                return false;
        for (Reinforcement reinforcement : reinforcements)
            if (!reinforcement.isValid())
                return false;
        return true;
    }

    /**
     * Collects warnings only. LinkedHashSet keeps them in the order added and drops any that
     * CheckPoint.equals reports as duplicates.
     */
    public Set<CheckPoint> getCheckPointsToCheck() {
        LinkedHashSet<CheckPoint> checkPoints = new LinkedHashSet<CheckPoint>();
        if (businessNumber.isEmpty())
            checkPoints.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("numero_affaire_vide_avertissement"))); //$NON-NLS-1$
        if (calculationTitle.isEmpty())
            checkPoints.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("titre_calcul_vide_avertissement"))); //$NON-NLS-1$
        if (getPointCount() > POINT_NUMBER_MAX)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("nombre_points_maximum_avertissement", new String[] {"%u", String.valueOf(POINT_NUMBER_MAX)}))); //$NON-NLS-1$
        if (getSegmentCount() > SEGMENT_NUMBER_MAX)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("nombre_segments_maximum_avertissement", new String[] {"%u", String.valueOf(SEGMENT_NUMBER_MAX)}))); //$NON-NLS-1$
        if (waterVolumicWeight == 0)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("poids_volumique_eau_zero_avertissement"))); //$NON-NLS-1$
        for (SafetyFactorSet safetyFactorSet : safetyFactorSets)
            checkPoints.addAll(safetyFactorSet.getCheckPointsToCheck());
        // A Eurocode default set, the yield design method and a gamma S3 other than exactly 1
        // together raise a warning. A null default set skips the check.
        if (defaultSafetyFactorSet != null
                && defaultSafetyFactorSet.getSafetyFactorSetType().isEurocode()
                && defaultCalculationMethod == CalculationMethod.YIELD_DESIGN
                && defaultSafetyFactorSet.getGammaS3() != 1)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("eurocode_gamma_s3_avertissement"))); //$NON-NLS-1$
        return checkPoints;
    }

    // XMLExportable2

    public SmartElement getXMLForm(String name) {
        // Writes user comments as a child text element, one child per list item, and the scalar
        // settings as attributes. A thumbnail is added only when this is the current project.
        SmartElement smartElement = new SmartElement(name);

        SmartElement userCommentsSmartElement = new SmartElement("userComments");
        userCommentsSmartElement.setText(userComments);
        smartElement.addContent2(userCommentsSmartElement);

        smartElement.setAttribute2("obtevelVersion", "5.0.5");
        // The two pretty dates use the default locale format. The importer reads the numeric
        // creationDate attribute instead.
        smartElement.setAttribute2(
                "prettyCreationDate",
                DateFormat.getDateTimeInstance().format(creationDate));
        smartElement.setAttribute2(
                "prettySavingDate",
                DateFormat.getDateTimeInstance().format(new Date()));

        for (Point point : points)
            smartElement.addContent2(point, "point");
        for (Segment segment : segments)
            smartElement.addContent2(segment, "segment");
        for (Polygon polygon : polygons)
            smartElement.addContent2(polygon, "polygon");

        for (SafetyFactorSet safetyFactorSet : safetyFactorSets)
            smartElement.addContent2(safetyFactorSet, "safetyFactorSet");

        for (SoilLayer soilLayer : soilLayers)
            smartElement.addContent2(soilLayer, "soilLayer");
        // Each map entry is written as a pair of indexes, looked up in the arrays of the project
        // returned by getProject. On load, a soil-layer index of -1 means no layer, and a polygon
        // index of -1 is skipped.
        for (Map.Entry<Polygon, SoilLayer> affectedSoilLayer : affectedSoilLayers.entrySet()) {
            SmartElement affectedSoilLayerSmartElement = new SmartElement("affectedSoilLayer");
            affectedSoilLayerSmartElement.setAttribute2("polygon", Tools.indexOf(getProject().getPolygons(), affectedSoilLayer.getKey()));
            affectedSoilLayerSmartElement.setAttribute2("soilLayer", Tools.indexOf(getProject().getSoilLayers(), affectedSoilLayer.getValue()));
            smartElement.addContent2(affectedSoilLayerSmartElement);
        }
        for (Load load : loads)
            smartElement.addContent2(load, "load");
        for (Reinforcement reinforcement : reinforcements)
            smartElement.addContent2(reinforcement, "reinforcement");
        if (background != null)
            smartElement.addContent2(background, "background");
        for (Comment comment : comments)
            smartElement.addContent2(comment, "comment");
        for (Stage stage : stages)
            smartElement.addContent2(stage, "stage");

        smartElement.setAttribute2("businessNumber", businessNumber);
        smartElement.setAttribute2("calculationTitle", calculationTitle);
        smartElement.setAttribute2("location", location);
        smartElement.setAttribute2("xMin", xMin);
        smartElement.setAttribute2("xMax", xMax);
        smartElement.setAttribute2("unitSystem", unitSystem);
        smartElement.setAttribute2("waterVolumicWeight", waterVolumicWeight);
        smartElement.setAttribute2("defaultCalculationMethod", defaultCalculationMethod);
        smartElement.setAttribute2("defaultTgAlphaExponent", defaultTgAlphaExponent);
        // Written as the index in safetyFactorSets, which is -1 when the default is null or not in
        // the list; the importer maps -1 back to null.
        smartElement.setAttribute2("defaultSafetyFactorSet", safetyFactorSets.indexOf(defaultSafetyFactorSet));
        smartElement.setAttribute2("paintMode", paintMode);
        smartElement.setAttribute2("gridEnabled", gridEnabled);
        smartElement.setAttribute2("gridAutoSize", gridAutoSize);
        smartElement.setAttribute2("gridSize", gridSize);
        smartElement.setAttribute2("rulesEnabled", rulesEnabled);
        smartElement.setAttribute2("snapToGrid", snapToGrid);
        smartElement.setAttribute2("snapToGeometry", snapToGeometry);
        smartElement.setAttribute2("snapToGridStep", snapToGridStep);
        smartElement.setAttribute2("snapToGeometryStep", snapToGeometryStep);
        smartElement.setAttribute2("lastSerial", lastSerial);
        smartElement.setAttribute2("creationDate", creationDate.getTime());
        smartElement.setAttribute2("exampleFile", exampleFile);
        smartElement.setAttribute2("showPointNames", showPointNames);
        smartElement.setAttribute2("showSegmentNames", showSegmentNames);
        smartElement.setAttribute2("showLoadNames", showLoadNames);
        smartElement.setAttribute2("showReinforcementNames", showReinforcementNames);
        smartElement.setAttribute2("eurocodeNailFY", eurocodeNailFY);
        smartElement.setAttribute2("eurocodeNailFR", eurocodeNailFR);
        smartElement.setAttribute2("eurocodeNailS0", eurocodeNailS0);
        smartElement.setAttribute2("eurocodeNailP0", eurocodeNailP0);
        // Null enums are left out, and the importer's null fallback restores them as null.
        if (eurocodeNailCorrosivity != null)
            smartElement.setAttribute2("eurocodeNailCorrosivity", eurocodeNailCorrosivity);
        smartElement.setAttribute2("eurocodeNailT", eurocodeNailT);
        if (eurocodeAnchorType != null)
            smartElement.setAttribute2("eurocodeAnchorType", eurocodeAnchorType);
        smartElement.setAttribute2("eurocodeAnchorFY", eurocodeAnchorFY);
        smartElement.setAttribute2("eurocodeAnchorFU", eurocodeAnchorFU);
        smartElement.setAttribute2("eurocodeAnchorFP", eurocodeAnchorFP);
        smartElement.setAttribute2("eurocodeAnchorAG", eurocodeAnchorAG);
        smartElement.setAttribute2("eurocodeAnchorAS", eurocodeAnchorAS);

        // 현재 프로젝트이면 썸네일을 만든다 (현재 단계, 눈금자, 이름 표시는 잠시 끈다)
        if (this == getProject()) {

            // Saves the settings that the thumbnail hides, so the render shows the bare model
            // without the stage, rules or labels.
            Stage tempCurrentStage = currentStage;
            boolean tempRulesEnabled = rulesEnabled;
            boolean tempShowPointNames = showPointNames;
            boolean tempShowSegmentNames = showSegmentNames;
            boolean tempShowLoadNames = showLoadNames;
            boolean tempShowReinforcementNames = showReinforcementNames;

            try {
                // Renders into a 265 by 200 image, using a transform fitted to
                // getGraphicalBounds(null).
                BufferedImage image = new BufferedImage(265, 200, BufferedImage.TYPE_INT_ARGB_PRE);
                Graphics2D g2d = image.createGraphics();
                currentStage =null;
                rulesEnabled = false;
                showPointNames = false;
                showSegmentNames = false;
                showLoadNames = false;
                showReinforcementNames = false;
                GraphicalPanel.render(g2d, image.getWidth(), image.getHeight(), GraphicalPanel.calculateAffineTransform(image.getWidth(), image.getHeight(), getGraphicalBounds(null)), this, null, null, null);
                currentStage = tempCurrentStage;
                rulesEnabled = tempRulesEnabled;
                showPointNames = tempShowPointNames;
                showSegmentNames = tempShowSegmentNames;
                showLoadNames = tempShowLoadNames;
                showReinforcementNames = tempShowReinforcementNames;
                g2d.dispose();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Crops the first 15 pixel columns, keeping 250 by 200, and encodes the result as
                // GIF in memory.
                ImageIO.write(image.getSubimage(15, 0, image.getWidth() - 15, image.getHeight()), "gif", outputStream);
                SmartElement thumbnailSmartElement = new SmartElement("thumbnail");
                thumbnailSmartElement.setAttribute2("size", outputStream.size());
                // The GIF bytes are stored as Base64 text, with their byte count in the size
                // attribute.
                thumbnailSmartElement.setText(Base64.encodeBytes(outputStream.toByteArray()));
                smartElement.addContent2(thumbnailSmartElement);
            } catch (Throwable t) {
                // 썸네일을 만들지 못해도 저장은 계속한다
                Common.getLogger().warn("Unable to build thumbnail (" + t.getLocalizedMessage() + ")");
            }

            // Restores the settings once more after the try, so they come back even when rendering
            // threw before the restore inside it.
            currentStage = tempCurrentStage;
            rulesEnabled = tempRulesEnabled;
            showPointNames = tempShowPointNames;
            showSegmentNames = tempShowSegmentNames;
            showLoadNames = tempShowLoadNames;
            showReinforcementNames = tempShowReinforcementNames;
        }

        return smartElement;
    }

    public static class ProjectImporter implements XMLImporter2<Project> {

        /**
         * Builds a project from its XML element. Later reads depend on earlier ones: polygons and
         * soil layers must be read before the index-based layer map, and safety factor sets before
         * the default set index.
         */
        public Project readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
            // The file comes from the references package, not from the XML, and creationDate is
            // read as milliseconds.
            Project project = new Project(referencesPackager.<File>getReference("file"), new Date(smartElement.<Long>getAttributeValue2(XMLExportablePrototype2.LONG, "creationDate")));
            // Registered before any child is read, so a child importer that asks the package for
            // project finds it.
            referencesPackager.addReference("project", project);
            project.xMin = smartElement.<Double>getAttributeValue2(XMLExportablePrototype2.DOUBLE, "xMin");
            project.xMax = smartElement.<Double>getAttributeValue2(XMLExportablePrototype2.DOUBLE, "xMax");
            for (SmartElement pointSmartElement : smartElement.getChildren2("point"))
                project.points.add(XMLUtils.readObjectFrom(Point.class, pointSmartElement, referencesPackager));
            for (SmartElement segmentSmartElement : smartElement.getChildren2("segment"))
                project.segments.add(XMLUtils.readObjectFrom(Segment.class, segmentSmartElement, referencesPackager));
            for (SmartElement polygonSmartElement : smartElement.getChildren2("polygon"))
                project.polygons.add(XMLUtils.readObjectFrom(Polygon.class, polygonSmartElement, referencesPackager));
            // "safetyFactorsSet"와 "safetyFactorSet" 두 이름을 모두 읽는다
            for (SmartElement safetyFactorSetSmartElement : smartElement.getChildren2("safetyFactorsSet"))
                project.safetyFactorSets.add(XMLUtils.readObjectFrom(SafetyFactorSet.class, safetyFactorSetSmartElement, referencesPackager));
            for (SmartElement safetyFactorSetSmartElement : smartElement.getChildren2("safetyFactorSet"))
                project.safetyFactorSets.add(XMLUtils.readObjectFrom(SafetyFactorSet.class, safetyFactorSetSmartElement, referencesPackager));
            for (SmartElement soilLayerSmartElement : smartElement.getChildren2("soilLayer"))
                project.soilLayers.add(XMLUtils.readObjectFrom(SoilLayer.class, soilLayerSmartElement, referencesPackager));
            // Picks the load class from the type attribute. Any other type is logged and skipped,
            // and the project loads without that load.
            for (SmartElement loadSmartElement : smartElement.getChildren2("load")) {
                if (loadSmartElement.getAttributeValue2("type").equals("LinearLoad"))
                    project.loads.add(XMLUtils.readObjectFrom(LinearLoad.class, loadSmartElement, referencesPackager));
                else if (loadSmartElement.getAttributeValue2("type").equals("DistributedLoad"))
                    project.loads.add(XMLUtils.readObjectFrom(DistributedLoad.class, loadSmartElement, referencesPackager));
                else
                    Common.getLogger().warn("Unknown type of load found (" + loadSmartElement.getAttributeValue2("type") + ")");
            }
            // Anchor, Nail, Strip and Strut are recognised; other reinforcement types are logged
            // and left out.
            for (SmartElement reinforcementSmartElement : smartElement.getChildren2("reinforcement")) {
                if (reinforcementSmartElement.getAttributeValue2("type").equals("Anchor"))
                    project.reinforcements.add(XMLUtils.readObjectFrom(Anchor.class, reinforcementSmartElement, referencesPackager));
                else if (reinforcementSmartElement.getAttributeValue2("type").equals("Nail"))
                    project.reinforcements.add(XMLUtils.readObjectFrom(Nail.class, reinforcementSmartElement, referencesPackager));
                else if (reinforcementSmartElement.getAttributeValue2("type").equals("Strip"))
                    project.reinforcements.add(XMLUtils.readObjectFrom(Strip.class, reinforcementSmartElement, referencesPackager));
                else if (reinforcementSmartElement.getAttributeValue2("type").equals("Strut"))
                    project.reinforcements.add(XMLUtils.readObjectFrom(Strut.class, reinforcementSmartElement, referencesPackager));
                else
                    Common.getLogger().warn("Unknown type of reinforcement found (" + reinforcementSmartElement.getAttributeValue2("type") + ")");
            }
            for (SmartElement stageSmartElement : smartElement.getChildren2("stage"))
                project.stages.add(XMLUtils.readObjectFrom(Stage.class, stageSmartElement, referencesPackager));
            project.businessNumber = smartElement.getAttributeValue2("businessNumber");
            project.calculationTitle = smartElement.getAttributeValue2("calculationTitle");
            project.location = smartElement.getAttributeValue2("location");
            // Expects a userComments child, since getText is called directly on the result.
            project.userComments = smartElement.getChild2("userComments").getText();
            // The inner read, of the alternative unitsSystem attribute, is evaluated first and
            // serves as the fallback when unitSystem is absent.
            project.unitSystem = smartElement.<UnitSystem>getAttributeValue2(UnitSystem.class, "unitSystem",
                    smartElement.<UnitSystem>getAttributeValue2(UnitSystem.class, "unitsSystem"));
            project.waterVolumicWeight = smartElement.<Double>getAttributeValue2(XMLExportablePrototype2.DOUBLE, "waterVolumicWeight");
            project.defaultCalculationMethod = smartElement.<CalculationMethod>getAttributeValue2(CalculationMethod.class, "defaultCalculationMethod");
            project.defaultTgAlphaExponent = smartElement.<TgAlphaExponent>getAttributeValue2(TgAlphaExponent.class, "defaultTgAlphaExponent");
            // Same fallback pattern for the default set index. A value of -1 leaves the default
            // null; any other index has to fit the combined list read above.
            int index = smartElement.<Integer>getAttributeValue2(XMLExportablePrototype2.INTEGER, "defaultSafetyFactorSet",
                                        smartElement.<Integer>getAttributeValue2(XMLExportablePrototype2.INTEGER, "defaultSafetyFactorsSet"));
            if (index > -1)
                project.defaultSafetyFactorSet = project.safetyFactorSets.get(index);
            if (smartElement.childExists2("background"))
                project.background = XMLUtils.readObjectFrom(
                        Background.class, smartElement.getChild2("background"), referencesPackager);
            project.paintMode = smartElement.<PaintMode>getAttributeValue2(PaintMode.class, "paintMode");
            // Reads that pass a fallback, like gridAutoSize with false, tolerate a missing
            // attribute; the others get no fallback here.
            project.gridEnabled = smartElement.<Boolean>getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gridEnabled");
            project.gridAutoSize = smartElement.<Boolean>getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gridAutoSize", false);
            project.gridSize = smartElement.<Double>getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gridSize");
            // rulesEnabled comes from either horizontalRuleEnabled or rulesEnabled, both
            // defaulting to true. Which name is read depends on whether a horizontalRuleEnabled
            // child exists.
            if (smartElement.childExists2("horizontalRuleEnabled"))
                project.rulesEnabled = smartElement.<Boolean>getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "horizontalRuleEnabled", true);
            else
                project.rulesEnabled = smartElement.<Boolean>getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "rulesEnabled", true);
            project.snapToGrid = smartElement.<Boolean>getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "snapToGrid");
            project.snapToGeometry = smartElement.<Boolean>getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "snapToGeometry");
            project.snapToGridStep = smartElement.<Integer>getAttributeValue2(XMLExportablePrototype2.INTEGER, "snapToGridStep");
            project.snapToGeometryStep = smartElement.<Integer>getAttributeValue2(XMLExportablePrototype2.INTEGER, "snapToGeometryStep");
            project.lastSerial = smartElement.<Integer>getAttributeValue2(XMLExportablePrototype2.INTEGER, "lastSerial");
            // Comment importers find their owner under commentable, which is registered just
            // before them.
            referencesPackager.addReference("commentable", project);
            for (SmartElement commentSmartElement : smartElement.getChildren2("comment"))
                project.comments.add(XMLUtils.readObjectFrom(Comment.class, commentSmartElement, referencesPackager));
            // Restores the polygon-to-layer map from index pairs into the lists read above. A
            // layer index of -1 maps the polygon to null, and a polygon index of -1 is logged and
            // skipped.
            for (SmartElement affectedSoilLayerSmartElement : smartElement.getChildren2("affectedSoilLayer")) {
                int polygonIndex = affectedSoilLayerSmartElement.<Integer>getAttributeValue2(XMLExportablePrototype2.INTEGER, "polygon");
                int soilLayerIndex = affectedSoilLayerSmartElement.<Integer>getAttributeValue2(XMLExportablePrototype2.INTEGER, "soilLayer");
                if (polygonIndex > -1 && soilLayerIndex > -1)
                    project.affectedSoilLayers.put(project.getPolygon(polygonIndex), project.getSoilLayer(soilLayerIndex));
                else if (polygonIndex > -1 && soilLayerIndex == -1)
                    project.affectedSoilLayers.put(project.getPolygon(polygonIndex), null);
                else
                    Common.getLogger().warn("An affected soil layer entry was not restored from project file (polygon was -1)");
            }
            // The remaining attributes all pass fallbacks matching the constructor defaults, so
            // files without them load as a new project would start.
            project.exampleFile = smartElement.<Boolean>getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "exampleFile", false);
            project.showPointNames = smartElement.<Boolean>getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "showPointNames", true);
            project.showSegmentNames = smartElement.<Boolean>getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "showSegmentNames", true);
            project.showLoadNames = smartElement.<Boolean>getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "showLoadNames", true);
            project.showReinforcementNames = smartElement.<Boolean>getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "showReinforcementNames", true);
            project.eurocodeNailFY = smartElement.<Integer>getAttributeValue2(XMLExportablePrototype2.INTEGER, "eurocodeNailFY", 0);
            project.eurocodeNailFR = smartElement.<Integer>getAttributeValue2(XMLExportablePrototype2.INTEGER, "eurocodeNailFR", 0);
            project.eurocodeNailS0 = smartElement.<Double>getAttributeValue2(XMLExportablePrototype2.DOUBLE, "eurocodeNailS0", 0d);
            project.eurocodeNailP0 = smartElement.<Double>getAttributeValue2(XMLExportablePrototype2.DOUBLE, "eurocodeNailP0", 0d);
            project.eurocodeNailCorrosivity = smartElement.<NailCorrosivity>getAttributeValue2(NailCorrosivity.class, "eurocodeNailCorrosivity", null);
            project.eurocodeNailT = smartElement.<Integer>getAttributeValue2(XMLExportablePrototype2.INTEGER, "eurocodeNailT", 0);
            project.eurocodeAnchorType = smartElement.<AnchorType>getAttributeValue2(AnchorType.class, "eurocodeAnchorType", null);
            project.eurocodeAnchorFY = smartElement.<Integer>getAttributeValue2(XMLExportablePrototype2.INTEGER, "eurocodeAnchorFY", 0);
            project.eurocodeAnchorFU = smartElement.<Integer>getAttributeValue2(XMLExportablePrototype2.INTEGER, "eurocodeAnchorFU", 0);
            project.eurocodeAnchorFP = smartElement.<Integer>getAttributeValue2(XMLExportablePrototype2.INTEGER, "eurocodeAnchorFP", 0);
            project.eurocodeAnchorAG = smartElement.<Double>getAttributeValue2(XMLExportablePrototype2.DOUBLE, "eurocodeAnchorAG", 0d);
            project.eurocodeAnchorAS = smartElement.<Double>getAttributeValue2(XMLExportablePrototype2.DOUBLE, "eurocodeAnchorAS", 0d);
            // 폴리곤/토층 대응이 하나도 없으면 모든 폴리곤에 빈 대응을 만든다
            if (!project.polygons.isEmpty() && project.affectedSoilLayers.isEmpty()) {
                Common.getLogger().warn("Project corrected (polygon/soil layer affectations lack)");
                for (Polygon polygon : project.polygons)
                    project.affectedSoilLayers.put(polygon, null);
            }
            // Nothing in the importer calls setAsModified, so the loaded project starts clean.
            return project;
        }

    }

    /**
     * Unit choice for display and input. Within each constant, convertValue and revertValue are
     * inverses. The length and angle units are the same for all three constants.
     */
    public static enum UnitSystem implements XMLEnumExportable<UnitSystem> {

        /**
         * Identity conversion: values pass through unchanged.
         */
        KN {
            public double convertValue(double value) {
                return value;
            }
            public double revertValue(double value) {
                return value;
            }
            public String getForceUnitString() {
                return "kN";
            }
            public String getForceByLinearMeterUnitString() {
                return "kN/ml";
            }
            public String getPressureUnitString() {
                return "kPa";
            }
            public String getPressureByMeterUnitString() {
                return "kPa/m";
            }
            public String getVolumicWeightUnitString() {
                return "kN/m3";
            }
            public String getMomentUnitString() {
                return "kN.m";
            }
            public String getStiffnessUnitString() {
                return "kN.m2";
            }
        },
        MN {
            // convertValue divides by 1000 and revertValue multiplies back, so 250 becomes 0.25
            // and returns to 250.
            public double convertValue(double value) {
                return value / 1000;
            }
            public double revertValue(double value) {
                return value * 1000;
            }
            public String getForceUnitString() {
                return "MN";
            }
            public String getForceByLinearMeterUnitString() {
                return "MN/ml";
            }
            public String getPressureUnitString() {
                return "MPa";
            }
            public String getPressureByMeterUnitString() {
                return "MPa/m";
            }
            public String getVolumicWeightUnitString() {
                return "MN/m3";
            }
            public String getMomentUnitString() {
                return "MN.m";
            }
            public String getStiffnessUnitString() {
                return "MN.m2";
            }
        },
        T {
            // convertValue multiplies by 10 and revertValue divides back, so 250 becomes 2500 and
            // returns to 250.
            public double convertValue(double value) {
                return value * 10;
            }
            public double revertValue(double value) {
                return value / 10;
            }
            public String getForceUnitString() {
                return "t";
            }
            public String getForceByLinearMeterUnitString() {
                return "t/ml";
            }
            public String getPressureUnitString() {
                return "t/m2";
            }
            public String getPressureByMeterUnitString() {
                return "t/m2/m";
            }
            public String getVolumicWeightUnitString() {
                return "t/m3";
            }
            public String getMomentUnitString() {
                return "t.m";
            }
            public String getStiffnessUnitString() {
                return "t.m2";
            }
        };

        public abstract double convertValue(double value);

        public abstract double revertValue(double value);

        public String getLengthUnitString() {
            return "m";
        }

        public String getAngleUnitString() {
            return "°";
        }

        public abstract String getForceUnitString();

        public abstract String getForceByLinearMeterUnitString();

        public abstract String getPressureUnitString();

        public abstract String getPressureByMeterUnitString();

        public abstract String getVolumicWeightUnitString();

        public abstract String getMomentUnitString();

        public abstract String getStiffnessUnitString();



        /**
         * Maps codes 0, 1 and 2 to KN, MN and T; any other code falls back to KN.
         */
        public static UnitSystem getUnitSystemFromPRJ(int i) {
            switch(i) {
                case 0: return KN;
                case 1: return MN;
                case 2: return T;
                default: return KN;
            }
        }

    }

    /**
     * toString gives a localized label from Resource, so shown text comes from resources while
     * name() keeps the constant name.
     */
    public static enum PaintMode implements XMLEnumExportable<PaintMode> {

        COLORS {
            public String toString() {
                return Resource.getLabel("couleurs_defaut");
            }
        },
        PATTERNS {
            public String toString() {
                return Resource.getLabel("motifs");
            }
        },
        NOTHING {
            public String toString() {
                return Resource.getLabel("aucun_remplissage");
            }
        };

    }

    /**
     * Each constant carries a CodeableEnum code from 1 to 4 in declaration order, plus a localized
     * label.
     */
    public static enum NailCorrosivity implements XMLEnumExportable<NailCorrosivity>, CodeableEnum {

        NAIL_PROTECTED {
            public int getCode() {
                return 1;
            }
            public String toString() {
                return Resource.getLabel("clou_protege");
            }
        },
        LOW_CORROSIVITY {
            public int getCode() {
                return 2;
            }
            public String toString() {
                return Resource.getLabel("corrosivite_faible");
            }
        },
        MEDIUM_CORROSIVITY {
            public int getCode() {
                return 3;
            }
            public String toString() {
                return Resource.getLabel("corrosivite_moyenne");
            }
        },
        HIGH_CORROSIVITY {
            public int getCode() {
                return 4;
            }
            public String toString() {
                return Resource.getLabel("corrosivite_elevee");
            }
        };

    }

    /**
     * Four anchor kinds, each with a localized label from Resource.
     */
    public static enum AnchorType implements XMLEnumExportable<AnchorType> {

        ANCHOR_MADE_OF_STRUCTURAL_STEEL {
            public String toString() {
                return Resource.getLabel("tirant_acier_construction");
            }
        },
        ANCHOR_MADE_OF_REINFORCED_CONCRETE_STEEL {
            public String toString() {
                return Resource.getLabel("tirant_acier_beton_arme");
            }
        },
        PERMANENT_ANCHOR_MADE_OF_PRESTRESSING_STEEL {
            public String toString() {
                return Resource.getLabel("tirant_permanent_acier_precontrainte");
            }
        },
        PROVISIONAL_ANCHOR_MADE_OF_PRESTRESSING_STEEL {
            public String toString() {
                return Resource.getLabel("tirant_provisoire_acier_precontrainte");
            }
        };

    }

    /**
     * A single print type; getPrintItem does not look at its argument.
     */
    public enum ProjectPrintType {

        DATA;

    }

    /**
     * Builds the project data print item: six text blocks, then tables for soil layers,
     * anisotropy, nonlinear curves, points, segments, loads, nails, anchors, strips and struts. A
     * running height against a budget of 945 starts at 42 and advances through
     * incrementTotalHeight. Before each table, the remaining space divided by 15 goes to
     * TableBlock.truncateTableBlocks, with 58 as the row cap.
     */
    public PrintItem getPrintItem(ProjectPrintType argument) {
        final int TOTAL_LINES_HEIGHT_AVAILABLE = 945;
        int totalHeight = 42;
        int spaceLeft = 0;

        SmartList<Block> blocks = new SmartList<Block>();

        blocks.add(new TextBlock("numero_affaire", businessNumber));
        blocks.add(new TextBlock("titre_calcul", calculationTitle));
        blocks.add(new TextBlock("lieu", location));
        blocks.add(new TextBlock("commentaire", userComments));
        blocks.add(new TextBlock("systeme_unite", unitSystem.getForceUnitString() + ", " + unitSystem.getPressureUnitString() + ", " + unitSystem.getVolumicWeightUnitString()));
        blocks.add(new TextBlock("gamma_w", Double.toString(waterVolumicWeight)));

        // The text blocks advance the running height one by one, before any table asks how much
        // space is left.
        for (int blockIndex = 0; blockIndex < blocks.size(); blockIndex++)
            totalHeight = incrementTotalHeight(totalHeight, blocks.get(blockIndex).getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);

        // spaceLeft is recomputed before each table, so the cut adapts to the running height. With
        // totalHeight 107 it is 838, and 838 / 15 in integer division is 55.
        spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
        TableBlock[] soilLayerBlocks1 = TableBlock.truncateTableBlocks("couches_de_sol", new SoilLayerTableModel1(), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
        for (Block block : soilLayerBlocks1) {
            blocks.add(block);
            totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
        }
        spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
        TableBlock[] soilLayerBlocks2 = TableBlock.truncateTableBlocks("couches_de_sol_continue", new SoilLayerTableModel2(), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
        for (Block block : soilLayerBlocks2) {
            blocks.add(block);
            totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
        }

        // 이방성 토층은 첫 번째 것만 출력한다
        for (SoilLayer soilLayer : project.getSoilLayers()) {
            if (!soilLayer.isAnisotropy())
                continue;
            spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
            TableBlock[] anisotropyBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("anisotropie_de_la_couche", new String[] {"%s", soilLayer.getName()}), new AnisotropyTableModel(soilLayer), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
            for (Block block : anisotropyBlocks) {
                blocks.add(block);
                totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
            }
            break;
        }

        // Unlike the anisotropy loop, this one gives every layer with a NONLINEAR intrinsic curve
        // its own table.
        for(SoilLayer soilLayer : project.getSoilLayers()) {
            if(soilLayer.getIntrinsicCurveType().equals(SoilLayer.IntrinsicCurveType.NONLINEAR)) {
                spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
                TableBlock[] nonLinearBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("courbe_intrinseque_de_la_couche", new String[] {"%s", soilLayer.getName()}), new NonLinearCurveTableModel(soilLayer), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
                for(Block block : nonLinearBlocks) {
                    blocks.add(block);
                    totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
                }
            }
        }
        spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
        TableBlock[] pointBlocks = TableBlock.truncateTableBlocks("points", new PointMulticolumnTableModel(), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
        for (Block block : pointBlocks) {
            blocks.add(block);
            totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
        }

        spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
        TableBlock[] segmentBlocks = TableBlock.truncateTableBlocks("segments", new SegmentTableModel(), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
        for (Block block : segmentBlocks) {
            blocks.add(block);
            totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
        }
        spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
        TableBlock[] distributedLoadBlocks = TableBlock.truncateTableBlocks("surcharges_reparties", new DistributedLoadTableModel(), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
        for (Block block : distributedLoadBlocks) {
            blocks.add(block);
            totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
        }
        spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
        TableBlock[] linearLoadBlocks = TableBlock.truncateTableBlocks("surcharges_lineaires", new LinearLoadTableModel(), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
        for (Block block : linearLoadBlocks) {
            blocks.add(block);
            totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
        }
        spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
        // The header replacer hands each header back unchanged.
        TableBlock[] nailBlocks1 = TableBlock.truncateTableBlocks("clous", new NailTableModel1(), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15, new TableBlock.HeaderReplacer() {
            public String getReplacementStringFor(String header) {
                return header;
            }
        });
        for (Block block : nailBlocks1) {
            blocks.add(block);
            totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
        }
        spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
        TableBlock[] nailBlocks2 = TableBlock.truncateTableBlocks("clous_continue", new NailTableModel2(), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
        for (Block block : nailBlocks2) {
            blocks.add(block);
            totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
        }
        spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
        TableBlock[] nailBlocks3 = TableBlock.truncateTableBlocks("clous_continue", new NailTableModel3(), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
        for (Block block : nailBlocks3) {
            blocks.add(block);
            totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
        }
        spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
        TableBlock[] anchorBlocks1 = TableBlock.truncateTableBlocks("tirants", new AnchorTableModel1(), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
        for (Block block : anchorBlocks1) {
            blocks.add(block);
            totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
        }
        spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
        TableBlock[] anchorBlocks2 = TableBlock.truncateTableBlocks("tirants_continue", new AnchorTableModel2(), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
        for (Block block : anchorBlocks2) {
            blocks.add(block);
            totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
        }
        spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
        TableBlock[] stripBlocks1 = TableBlock.truncateTableBlocks("bandes", new StripTableModel1(), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
        for (Block block : stripBlocks1) {
            blocks.add(block);
            totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
        }
        spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
        TableBlock[] stripBlocks2 = TableBlock.truncateTableBlocks("bandes_continue", new StripTableModel2(), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
        for (Block block : stripBlocks2) {
            blocks.add(block);
            totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
        }
        spaceLeft = TOTAL_LINES_HEIGHT_AVAILABLE - totalHeight;
        TableBlock[] strutBlocks = TableBlock.truncateTableBlocks("butons", new StrutTableModel(), MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / 15);
        for (Block block : strutBlocks) {
            blocks.add(block);
            totalHeight = incrementTotalHeight(totalHeight, block.getHeight(), TOTAL_LINES_HEIGHT_AVAILABLE);
        }

        // Hands the collected blocks and the donnees_projet label to Page.layoutDataPageBlocks,
        // which does the actual placing.
        return new DataPrintItem(this, Resource.getLabel("donnees_projet"), Page.layoutDataPageBlocks(this, blocks, 1, Resource.getLabel("donnees_projet")));
    }

    /**
     * Adds a block plus a gap of 5 to the running height. Past the budget it restarts at 5 + block
     * + 42, the same 42 that getPrintItem starts from. With 900 and a 60-high block, the sum 965
     * exceeds 945, so the result is 107. A block taller than the budget still yields that restart
     * value.
     */
    public static int incrementTotalHeight(int totalHeight, int blockHeight, int totalLinesHeightAvailable) {
        totalHeight += 5 + blockHeight;
        // 넘치면 새 페이지에서 다시 센다
        if (totalHeight > totalLinesHeightAvailable)
            totalHeight = 5 + blockHeight + 42;
        return totalHeight;
    }



}
