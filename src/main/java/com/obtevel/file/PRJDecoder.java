/*
 * Imports a .prj text project as a new Project with one Stage, one Situation and one
 * SafetyFactorSet; only the geometry is read. The file holds sections opened by a keyword line
 * with a count: "POINTS n" followed by n lines "name x y", and "SEGMENTS n" followed by n lines
 * "name point1 point2" giving the names of the two end points. Tokens are separated by blanks or
 * tabs, decimals may use a comma, and all other lines are ignored. The project file is the input
 * path with its extension replaced by t5p.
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

public class PRJDecoder {

    private final Project project;
    private final SmartList<MainFrame.OpeningMessage> openingMessages = new SmartList<>();

    public PRJDecoder(File prjFile) throws DecoderException {
        BufferedReader reader = null;
        try {
            String path = prjFile.getAbsolutePath();
            project = new Project(new File(path.substring(0, path.length() - 3) + "t5p"));
            Stage stage = new Stage(Resource.getLabel("phase"), project.generateNextSerial(), project);
            Situation situation = new Situation(Resource.getLabel("situation"), project.generateNextSerial(), stage, CalculationMethod.BISHOP);
            SafetyFactorSet factorSet = new SafetyFactorSet(Resource.getLabel("coefficient_tal"));
            situation.setSafetyFactorSet(factorSet);
            stage.addSituation(situation, 0);
            project.addStage(stage, 0);
            project.addSafetyFactorSet(factorSet);
            project.setDefaultSafetyFactorSet(factorSet);

            reader = new BufferedReader(new FileReader(prjFile));
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                String[] tokens = line.trim().split("\\s+");
                if (tokens.length < 2) {
                    continue;
                }
                String keyword = tokens[0].toUpperCase();
                if (!keyword.equals("POINTS") && !keyword.equals("SEGMENTS")) {
                    continue;
                }
                int count = parseCount(tokens[1], lineNumber);
                for (int i = 0; i < count; i++) {
                    line = reader.readLine();
                    lineNumber++;
                    if (line == null) {
                        throw new DecoderException("Unexpected end of file at line " + lineNumber);
                    }
                    String[] values = line.trim().split("\\s+");
                    if (values.length < 3) {
                        throw new DecoderException("Line " + lineNumber + " must hold 3 values");
                    }
                    if (keyword.equals("POINTS")) {
                        project.addPoint(new Point(values[0], parseDouble(values[1], lineNumber), parseDouble(values[2], lineNumber)));
                    } else {
                        Point point1 = findPoint(project, values[1]);
                        Point point2 = findPoint(project, values[2]);
                        if (point1 == null || point2 == null || point1 == point2) {
                            throw new DecoderException("Line " + lineNumber + ": unknown or identical end points");
                        }
                        project.addSegment(new Segment(values[0], point1, point2));
                    }
                }
            }
            if (project.getPointCount() == 0) {
                throw new DecoderException("No point found in " + prjFile.getName());
            }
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

    private static int parseCount(String text, int lineNumber) throws DecoderException {
        try {
            int count = Integer.parseInt(text);
            if (count < 0) {
                throw new NumberFormatException();
            }
            return count;
        } catch (NumberFormatException e) {
            throw new DecoderException("Invalid count at line " + lineNumber + ": " + text);
        }
    }

    private static double parseDouble(String text, int lineNumber) throws DecoderException {
        try {
            return Double.parseDouble(text.replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new DecoderException("Invalid number at line " + lineNumber + ": " + text);
        }
    }

    /**
     * @return the project point with that name, or null.
     */
    private static Point findPoint(Project project, String name) {
        if (name == null) {
            return null;
        }
        for (Point point : project.getPoints()) {
            if (name.equals(point.getName())) {
                return point;
            }
        }
        return null;
    }

    /**
     * Outline of an imported polygon given by point names, turned into the project's points once
     * they all exist.
     */
    public static class ImportedPolygon {

        private final Project project;
        private final SmartList<String> pointNames = new SmartList<String>();

        public ImportedPolygon(Project project) {
            this.project = project;
        }

        public SmartList<String> getPointNames() {
            return pointNames;
        }

        /**
         * @return the project points named by the outline, in order; names that are null or match
         * no point are left out.
         */
        public Point[] convertPointNamesToPoint() {
            SmartList<Point> points = new SmartList<Point>();
            for (String name : pointNames) {
                Point point = findPoint(project, name);
                if (point != null) {
                    points.add(point);
                }
            }
            return points.toArray(new Point[points.size()]);
        }
    }
}
