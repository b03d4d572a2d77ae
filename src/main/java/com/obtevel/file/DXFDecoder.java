/*
 * Imports the geometry of an ASCII .dxf drawing as a new Project with one Stage, one Situation
 * and one SafetyFactorSet. The file is read as pairs of lines, a group code then its value. In the
 * ENTITIES section, LINE entities (ends in codes 10/20 and 11/21), LWPOLYLINE entities (vertices
 * in codes 10/20, closed when bit 1 of code 70 is set) and POLYLINE entities with their VERTEX
 * entities up to SEQEND become points and segments; other entities are ignored. Coordinates are
 * rounded to the millimetre, equal points are merged and a segment already present is not added
 * again. The project file is the input path with its extension replaced by t5p.
 */
package com.obtevel.file;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.SafetyFactorSet;
import com.obtevel.business.Segment;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;
import com.tscommon.SmartList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DXFDecoder {

    private final Project project;
    private final SmartList<MainFrame.OpeningMessage> openingMessages = new SmartList<>();
    /** Points already created, by their coordinates in millimetres. */
    private final Map<String, Point> pointsByCoordinates = new HashMap<String, Point>();
    /** Segments already created, by the names of their ends in increasing order. */
    private final Set<String> segmentKeys = new HashSet<String>();

    public DXFDecoder(File dxfFile) throws DecoderException {
        BufferedReader reader = null;
        try {
            String path = dxfFile.getAbsolutePath();
            project = new Project(new File(path.substring(0, path.length() - 3) + "t5p"));
            Stage stage = new Stage(Resource.getLabel("phase"), project.generateNextSerial(), project);
            Situation situation = new Situation(Resource.getLabel("situation"), project.generateNextSerial(), stage, CalculationMethod.BISHOP);
            SafetyFactorSet factorSet = new SafetyFactorSet(Resource.getLabel("coefficient_tal"));
            situation.setSafetyFactorSet(factorSet);
            stage.addSituation(situation, 0);
            project.addStage(stage, 0);
            project.addSafetyFactorSet(factorSet);
            project.setDefaultSafetyFactorSet(factorSet);

            reader = new BufferedReader(new FileReader(dxfFile));
            boolean inEntities = false;
            String section = null;
            // Entity being read: its type, its vertices and its closed flag.
            String entity = null;
            SmartList<double[]> vertices = new SmartList<double[]>();
            boolean closed = false;
            // Open POLYLINE waiting for its VERTEX entities, with its own closed flag.
            SmartList<double[]> polyline = null;
            boolean polylineClosed = false;
            double[] current = null;
            String codeLine;
            while ((codeLine = reader.readLine()) != null) {
                String value = reader.readLine();
                if (value == null) {
                    throw new DecoderException("Group code " + codeLine.trim() + " without value");
                }
                int code = Integer.parseInt(codeLine.trim());
                value = value.trim();
                if (code == 0) {
                    // A new entity ends the previous one.
                    if (inEntities && entity != null) {
                        if (entity.equals("LINE") || entity.equals("LWPOLYLINE")) {
                            addPolyline(vertices, closed);
                        } else if (entity.equals("POLYLINE")) {
                            polyline = new SmartList<double[]>();
                            polylineClosed = closed;
                        } else if (entity.equals("VERTEX") && polyline != null && !vertices.isEmpty()) {
                            polyline.add(vertices.get(0));
                        }
                    }
                    if (value.equals("SEQEND") && polyline != null) {
                        addPolyline(polyline, polylineClosed);
                        polyline = null;
                    }
                    if (value.equals("ENDSEC")) {
                        inEntities = false;
                    }
                    entity = value;
                    vertices = new SmartList<double[]>();
                    closed = false;
                    current = null;
                } else if (code == 2 && "SECTION".equals(entity)) {
                    section = value;
                    inEntities = section.equals("ENTITIES");
                } else if (inEntities && entity != null) {
                    if (code == 10 || code == 11) {
                        current = new double[]{Double.parseDouble(value), 0};
                        vertices.add(current);
                    } else if ((code == 20 || code == 21) && current != null) {
                        current[1] = Double.parseDouble(value);
                    } else if (code == 70) {
                        closed = (Integer.parseInt(value) & 1) != 0;
                    }
                }
            }
            if (project.getPointCount() == 0) {
                throw new DecoderException("No line found in " + dxfFile.getName());
            }
        } catch (NumberFormatException e) {
            throw new DecoderException("Invalid number: " + e.getMessage());
        } catch (IOException e) {
            if (e instanceof DecoderException) {
                throw (DecoderException) e;
            }
            throw new DecoderException(e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public Project getProject() {
        return project;
    }

    public MainFrame.OpeningMessage[] getOpeningMessages() {
        return openingMessages.toArray(new MainFrame.OpeningMessage[openingMessages.size()]);
    }

    /**
     * Adds a segment between each vertex and the next, and from the last back to the first when
     * closed.
     */
    private void addPolyline(SmartList<double[]> vertices, boolean closed) {
        int count = vertices.size();
        for (int i = 0; i + 1 < count; i++) {
            addSegment(vertices.get(i), vertices.get(i + 1));
        }
        if (closed && count > 2) {
            addSegment(vertices.get(count - 1), vertices.get(0));
        }
    }

    private void addSegment(double[] start, double[] end) {
        Point point1 = getPoint(start);
        Point point2 = getPoint(end);
        if (point1 == point2) {
            return;
        }
        String key = point1.getName().compareTo(point2.getName()) < 0 ? point1.getName() + "/" + point2.getName() : point2.getName() + "/" + point1.getName();
        if (segmentKeys.add(key)) {
            project.addSegment(new Segment(Integer.toString(project.getSegmentCount() + 1), point1, point2));
        }
    }

    /**
     * @return the point at these coordinates rounded to the millimetre, created when new.
     */
    private Point getPoint(double[] coordinates) {
        long x = Math.round(coordinates[0] * 1000);
        long y = Math.round(coordinates[1] * 1000);
        String key = x + ";" + y;
        Point point = pointsByCoordinates.get(key);
        if (point == null) {
            point = new Point(Integer.toString(project.getPointCount() + 1), x / 1000.0, y / 1000.0);
            project.addPoint(point);
            pointsByCoordinates.put(key, point);
        }
        return point;
    }
}
