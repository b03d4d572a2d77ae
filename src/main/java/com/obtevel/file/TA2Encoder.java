/*
 * Turns one situation of a project (its stage plus its calculation settings) into a text file of
 * space-separated values and CRLF-ended lines. The constructor first rebuilds a working geometry
 * from the segments, points and loads enabled in the stage. Segments are split where
 * distributed-load ends fall on them, and load pieces are split and summed per sub-segment. The
 * slope envelope is rebuilt from those sub-segments, and upward vertical runs are nudged to the
 * right. Then a fixed sequence of sections is written through the shared write/newLine pair. Those
 * sections are header, search parameters, geometry, soil layers, hydraulics, seismic data, loads,
 * reinforcements and partial factors. Notes about moved points are kept for getMessages.
 */
package com.obtevel.file;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Envelope;
import com.obtevel.business.ManualEnvelope;
import com.obtevel.business.Point;
import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.Situation;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.tscommon.Common;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * An instance is single-use: all encoding happens inside the constructor, so a caller creates one
 * per file and reads getMessages afterwards.
 */
public class TA2Encoder {

    /**
     * Stays null until the file has been opened; the catch block uses that to know whether there
     * is anything to close.
     */
    private BufferedWriter bufferedWriter = null;
    /**
     * True at the start of each output line so the first value gets no leading space;
     * write(String) clears it and newLine sets it again.
     */
    private boolean lineEmpty = true;
    /**
     * Filled only in step 8: one line per shifted envelope point, then a single summary line if
     * any point moved.
     */
    private final SmartList<String> messages = new SmartList<String>();

    /**
     * Only IOException is caught; any other exception thrown while building or writing propagates
     * to the caller with the file partly written.
     */
    public TA2Encoder(Project project, Situation situation, File ta2File) {
        try {
            // The target is deleted before the writer is created, so nothing from an earlier
            // encode of the same path survives.
            if (ta2File.exists()) {
                ta2File.delete();
            }
            bufferedWriter = new BufferedWriter(new FileWriter(ta2File));

            // A segment is kept only if it borders at least one polygon enabled for this stage;
            // segments of disabled polygons vanish from the output.
            Segment[] rawSegments = project.getSegments();
            SmartList<Segment> segments = new SmartList<Segment>();
            for (Segment rawSegment : rawSegments) {
                if (rawSegment.getLinkedEnabledPolygons(situation.getStage(), project, true).length > 0) {
                    segments.add(rawSegment);
                }
            }
            // A point is kept if it is an endpoint, by identity, of some kept segment; the break
            // stops a point shared by several segments from being added twice, and order follows
            // the project's point order.
            Point[] rawPoints = project.getPoints();
            SmartList<Point> points = new SmartList<Point>();
            for (Point rawPoint : rawPoints) {
                for (Segment segment : segments) {
                    if (segment.getPoint1() == rawPoint || segment.getPoint2() == rawPoint) {
                        points.add(rawPoint);
                        break;
                    }
                }
            }
            // Only distributed loads the stage enables take part; disabled ones produce no split
            // points and no load lines.
            DistributedLoad[] rawDistributedLoads = project.getLoads(DistributedLoad.class);
            SmartList<DistributedLoad> distributedLoads = new SmartList<DistributedLoad>();
            for (DistributedLoad rawDistributedLoad : rawDistributedLoads) {
                if (situation.getStage().isLoadEnabled(rawDistributedLoad)) {
                    distributedLoads.add(rawDistributedLoad);
                }
            }
            // Linear loads are filtered by the stage in the same way as distributed loads.
            LinearLoad[] rawLinearLoads = project.getLoads(LinearLoad.class);
            SmartList<LinearLoad> linearLoads = new SmartList<LinearLoad>();
            for (LinearLoad rawLinearLoad : rawLinearLoads) {
                if (situation.getStage().isLoadEnabled(rawLinearLoad)) {
                    linearLoads.add(rawLinearLoad);
                }
            }

            // Order in these lists is significant: the file numbers points, segments, loads and
            // moments by their 1-based position in them.
            SmartList<VirtualPoint> newPoints = new SmartList<VirtualPoint>();
            SmartList<VirtualSegment> newSegments = new SmartList<VirtualSegment>();
            SmartList<VirtualDistributedLoad> notCompiledNewDistributedLoads = new SmartList<VirtualDistributedLoad>();
            SmartList<VirtualLinearLoad> newLinearLoads = new SmartList<VirtualLinearLoad>();
            SmartList<VirtualMoment> newMoments = new SmartList<VirtualMoment>();

            // Etape 1 - On recrée les points, en virant ceux qui ne sont plus utilisés dans la stage
            for (Point point : points) {
                // Each kept point is wrapped with a reference to its project point; later steps
                // find segment endpoints by comparing that reference, not coordinates.
                newPoints.add(new VirtualPoint(point));
            }

            // Etape 2 - On ajoute les points manquants (débuts et fins des charges réparties), cad ceux qui n'existent pas encore parmi les points qu'on vient de recréer
            Envelope rawSlopeEnvelope;
            // A manually drawn envelope for the stage takes precedence over the one the project
            // computes.
            if (situation.getStage().isEnvelopeManuallyDefined()) {
                rawSlopeEnvelope = new ManualEnvelope(situation.getStage().getEnvelopeSegments(), true);
            } else {
                rawSlopeEnvelope = project.getSlopeEnvelope(situation.getStage());
            }
            // Each load endpoint is added only when it matches, within the equality tests, neither
            // an envelope point nor a point already in the list, so two loads sharing an end
            // create one point.
            for (DistributedLoad distributedLoad : distributedLoads) {

                boolean pointExists = false;

                // An endpoint equal to any envelope point counts as existing and is never added as
                // a new point.
                for (Point envelopePoint : rawSlopeEnvelope.getEnvelopePoints()) {
                    if (envelopePoint.equals(distributedLoad.getPoint1())) {
                        pointExists = true;
                        break;
                    }
                }
                // The list is searched only after the envelope check fails; VirtualPoint.equals
                // compares each coordinate within 0.001.
                if (!pointExists) {
                    for (VirtualPoint newPoint : newPoints) {
                        if (newPoint.equals(distributedLoad.getPoint1())) {
                            pointExists = true;
                            break;
                        }
                    }
                    if (!pointExists) {
                        // Created points carry a null original; step 3 uses exactly that to decide
                        // which points may split a segment.
                        newPoints.add(new VirtualPoint(distributedLoad.getPoint1()));
                    }
                }

                // The flag is reset so the second endpoint goes through the same two checks
                // independently of the first.
                pointExists = false;

                for (Point envelopePoint : rawSlopeEnvelope.getEnvelopePoints()) {
                    if (envelopePoint.equals(distributedLoad.getPoint2())) {
                        pointExists = true;
                        break;
                    }
                }
                if (!pointExists) {
                    for (VirtualPoint newPoint : newPoints) {
                        if (newPoint.equals(distributedLoad.getPoint2())) {
                            pointExists = true;
                            break;
                        }
                    }
                    if (!pointExists) {
                        newPoints.add(new VirtualPoint(distributedLoad.getPoint2()));
                    }
                }
            }

            // Etape 3 - On recrée les segments, à partir des points ainsi recréés
            // puis on place les nouveaux points, inclus dans les segments, dans la liste des points
            Comparator<VirtualPoint> newPointCoordinateComparator = new Comparator<VirtualPoint>() {

                // Sorts by x in truncated hundredths, or by y the same way when the x values are
                // within 0.001. Example: (2.0, 5.0) against (2.0005, 3.0) has x within 0.001, so y
                // decides: 500 - 300 = 200 and the second point sorts first.
                @Override
                public int compare(VirtualPoint o1, VirtualPoint o2) {
                    if (Tools.areApproximatelyEqual(o1.point.getX(), o2.point.getX(), 0.001)) {
                        return (int) (o1.point.getY() * 100.0) - (int) (o2.point.getY() * 100.0);
                    } else {
                        return (int) (o1.point.getX() * 100.0) - (int) (o2.point.getX() * 100.0);
                    }
                }
            };
            // For each kept segment its two endpoint wrappers are found, created points lying on
            // it are collected and ordered, and a chain of sub-segments is emitted between
            // consecutive points.
            for (Segment segment : segments) {
                // Endpoints are matched by identity with the stored original, so only wrappers
                // built from project points can be found here.
                VirtualPoint newPoint1 = null;
                for (VirtualPoint newPoint : newPoints) {
                    if (newPoint.original == segment.getPoint1()) {
                        newPoint1 = newPoint;
                        break;
                    }
                }
                VirtualPoint newPoint2 = null;
                for (VirtualPoint newPoint : newPoints) {
                    if (newPoint.original == segment.getPoint2()) {
                        newPoint2 = newPoint;
                        break;
                    }
                }
                // Collects created load endpoints that lie on this segment and therefore must
                // split it.
                SmartList<VirtualPoint> nearNewPoints = new SmartList<VirtualPoint>();
                for (VirtualPoint newPoint : newPoints) {
                    // Only created points (original null) can split a segment; a project point
                    // lying on a segment but not being its endpoint does not split it.
                    if (newPoint.original == null) {
                        // Line2D.ptSegDist measures to the finite segment, so a point on the
                        // extension of the line beyond either end is not picked up.
                        double distance = Line2D.ptSegDist(newPoint1.point.getX(), newPoint1.point.getY(), newPoint2.point.getX(), newPoint2.point.getY(), newPoint.point.getX(), newPoint.point.getY());
                        if (distance <= 0.001) {
                            nearNewPoints.add(newPoint);
                        }
                    }
                }
                // Interior and end points are sorted with the same comparator so the chain runs
                // from the lower-x end (lower-y for a vertical segment) to the other without
                // reversing.
                Collections.sort(nearNewPoints, newPointCoordinateComparator);
                SmartList<VirtualPoint> extremityNewPoints = new SmartList<VirtualPoint>();
                extremityNewPoints.add(newPoint1);
                extremityNewPoints.add(newPoint2);
                Collections.sort(extremityNewPoints, newPointCoordinateComparator);
                // Example: segment (0,0)-(10,0) with created points at x = 6 and x = 3 compiles to
                // [(0,0), (3,0), (6,0), (10,0)], which gives three sub-segments.
                VirtualPoint[] compiledNewPoints = new VirtualPoint[nearNewPoints.size() + 2];
                compiledNewPoints[0] = extremityNewPoints.get(0);
                for (int i = 0; i < nearNewPoints.size(); i++) {
                    compiledNewPoints[i + 1] = nearNewPoints.get(i);
                }
                compiledNewPoints[compiledNewPoints.length - 1] = extremityNewPoints.get(1);

                // Every sub-segment keeps the original Segment; that link drives the soil layer
                // lookup in the segment section and the envelope walk in step 6. A segment with no
                // interior points yields a single sub-segment.
                for (int i = 0; i < compiledNewPoints.length - 1; i++) {
                    newSegments.add(new VirtualSegment(compiledNewPoints[i], compiledNewPoints[i + 1], segment));
                }
            }

            // Etape 4 - On recrée les charges réparties, en les fragmentant au besoin selon les segments créés
            for (DistributedLoad distributedLoad : distributedLoads) {
                // Both ends are looked up by tolerance among all working points, whether kept
                // project points or points created in step 2.
                VirtualPoint newPoint1 = null;
                for (VirtualPoint newPoint : newPoints) {
                    if (newPoint.equals(distributedLoad.getPoint1())) {
                        newPoint1 = newPoint;
                        break;
                    }
                }
                VirtualPoint newPoint2 = null;
                for (VirtualPoint newPoint : newPoints) {
                    if (newPoint.equals(distributedLoad.getPoint2())) {
                        newPoint2 = newPoint;
                        break;
                    }
                }

                // Sens de construction de la charge virtuelle
                if (newPoint1.point.getX() > newPoint2.point.getX()) {
                    // After the swap newPoint1 is the end with smaller x; the interpolation below
                    // measures from it, with q1 at distance 0 and q2 at full length.
                    VirtualPoint tempPoint = newPoint2;
                    newPoint2 = newPoint1;
                    newPoint1 = tempPoint;
                }

                // Intermediate points are any working points within 0.001 of the load span other
                // than its ends, so a load crossing several sub-segments is cut at every vertex it
                // passes.
                Line2D virtualLine = new Line2D.Double(newPoint1.point.getX(), newPoint1.point.getY(), newPoint2.point.getX(), newPoint2.point.getY());
                SmartList<VirtualPoint> intermediateNewPoints = new SmartList<VirtualPoint>();
                for (VirtualPoint newPoint : newPoints) {
                    if (newPoint != newPoint1 && newPoint != newPoint2) {
                        if (virtualLine.ptSegDist(newPoint.point.getX(), newPoint.point.getY()) < 0.001) {
                            intermediateNewPoints.add(newPoint);
                        }
                    }
                }
                // Ordering by distance from the left end makes consecutive array entries adjacent
                // along the load.
                Collections.sort(intermediateNewPoints, new DistanceComparator(newPoint1));
                VirtualPoint[] compiledNewPoints = new VirtualPoint[intermediateNewPoints.size() + 2];
                compiledNewPoints[0] = newPoint1;
                for (int i = 0; i < intermediateNewPoints.size(); i++) {
                    compiledNewPoints[i + 1] = intermediateNewPoints.get(i);
                }
                compiledNewPoints[compiledNewPoints.length - 1] = newPoint2;

                // Intensities are those the load takes in this stage, not its base values.
                double q1 = distributedLoad.getRealQ1ForStage(situation.getStage());
                double q2 = distributedLoad.getRealQ2ForStage(situation.getStage());
                // The load is written at 90 degrees except under yield design, where its own angle
                // is kept.
                double angle = 90.0;

                if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
                    angle = distributedLoad.getAngle();
                }

                // Each piece gets values interpolated linearly along the load. Example: q1 = 10,
                // q2 = 30, length 10; a piece from 4 to 6 gets factors 0.4 and 0.6, so 18 and 22.
                double totalLength = Point2D.distance(newPoint1.point.getX(), newPoint1.point.getY(), newPoint2.point.getX(), newPoint2.point.getY());
                for (int i = 0; i < compiledNewPoints.length - 1; i++) {
                    double distance1 = Point2D.distance(newPoint1.point.getX(), newPoint1.point.getY(), compiledNewPoints[i].point.getX(), compiledNewPoints[i].point.getY());
                    double distance2 = Point2D.distance(newPoint1.point.getX(), newPoint1.point.getY(), compiledNewPoints[i + 1].point.getX(), compiledNewPoints[i + 1].point.getY());
                    double factor1 = distance1 / totalLength;
                    double factor2 = distance2 / totalLength;
                    double tempQ1 = (1.0 - factor1) * q1 + factor1 * q2;
                    double tempQ2 = (1.0 - factor2) * q1 + factor2 * q2;
                    // The sub-segment joining the two piece ends is searched in either direction;
                    // if none joins them, segment stays null and the piece is grouped under a null
                    // key below.
                    VirtualSegment segment = null;
                    for (VirtualSegment newSegment : newSegments) {
                        if (newSegment.point1 == compiledNewPoints[i] && newSegment.point2 == compiledNewPoints[i + 1] || newSegment.point1 == compiledNewPoints[i + 1] && newSegment.point2 == compiledNewPoints[i]) {
                            segment = newSegment;
                        }
                    }
                    // Pieces are not yet merged: two loads over the same sub-segment still give
                    // two separate entries here.
                    notCompiledNewDistributedLoads.add(new VirtualDistributedLoad(compiledNewPoints[i], tempQ1, compiledNewPoints[i + 1], tempQ2, angle, segment));

                }
            }

            // Groups pieces by sub-segment; VirtualSegment does not override equals or hashCode,
            // so grouping is by object identity.
            HashMap<VirtualSegment, SmartList<VirtualDistributedLoad>> sortedLoads = new HashMap<VirtualSegment, SmartList<VirtualDistributedLoad>>();
            for (VirtualDistributedLoad notCompiledNewDistributedLoad : notCompiledNewDistributedLoads) {
                if (sortedLoads.containsKey(notCompiledNewDistributedLoad.segment)) {
                    sortedLoads.get(notCompiledNewDistributedLoad.segment).add(notCompiledNewDistributedLoad);
                } else {
                    SmartList<VirtualDistributedLoad> list = new SmartList<VirtualDistributedLoad>();
                    list.add(notCompiledNewDistributedLoad);
                    sortedLoads.put(notCompiledNewDistributedLoad.segment, list);
                }
            }
            SmartList<VirtualDistributedLoad> compiledNewDistributedLoads = new SmartList<VirtualDistributedLoad>();
            // Per sub-segment the q1 values and the q2 values of all pieces are summed, e.g. (5,
            // 7) and (2, 3) give (7, 10). Iteration follows HashMap order, so load numbering in
            // the file does not follow project order.
            for (VirtualSegment segment : sortedLoads.keySet()) {
                SmartList<VirtualDistributedLoad> list = sortedLoads.get(segment);
                double q1 = 0.0, q2 = 0.0;
                for (VirtualDistributedLoad distributedLoad : list) {
                    q1 += distributedLoad.q1;
                    q2 += distributedLoad.q2;
                }
                // Endpoints and angle of the merged load come from the first piece of the group.
                compiledNewDistributedLoads.add(new VirtualDistributedLoad(list.getFirst().point1, q1, list.getFirst().point2, q2, list.getFirst().angle, segment));
            }

            // Etape 5 - On recrée les charges linéaires et les moments
            for (LinearLoad linearLoad : linearLoads) {
                // A linear load can yield a line load, a moment, both or nothing, depending on
                // which of its stage values is non-zero.
                double q = linearLoad.getRealQForStage(situation.getStage());
                double m = linearLoad.getRealMForStage(situation.getStage());
                // The load's own point is stored, not a working point, so step 8 shifts do not
                // move it.
                if (q != 0.0) {
                    newLinearLoads.add(new VirtualLinearLoad(linearLoad.getPoint(), q, linearLoad.getAngle(), linearLoad.getSpreadBaseWidth(), linearLoad.getSpreadAngle()));
                }
                if (m != 0.0) {
                    newMoments.add(new VirtualMoment(linearLoad.getPoint(), m));
                }
            }

            // Etape 6 - On recrée la pente en regroupant les segments s'étant fragmenté à l'étape 3
            SmartList<VirtualSegment> newSlope = new SmartList<VirtualSegment>();
            // Each envelope segment is replaced by its sub-segments, walked from its input point
            // to its output point.
            Segment[] rawSlope = rawSlopeEnvelope.getEnvelopeSegments();
            for (int i = 0; i < rawSlope.length; i++) {
                Point inputPoint = rawSlopeEnvelope.getInputtingPointForSegmentAt(i);
                Point outputPoint = rawSlopeEnvelope.getOutputtingPointForSegmentAt(i);
                // currentPoint advances to the far end of each sub-segment appended, until it
                // matches the output point.
                Point2D currentPoint = inputPoint;

                // The walk only stops on reaching the output point, so the sub-segments of this
                // original must form a connected chain from input to output.
                while (!outputPoint.equals(currentPoint)) {
                    for (VirtualSegment segment : newSegments) {
                        if (segment.original == rawSlope[i]) {
                            // Skipping the sub-segment just appended stops the walk from turning
                            // straight back along it from its far end.
                            if (segment.point1.equals(currentPoint) && segment != newSlope.getLast()) {
                                newSlope.add(segment);
                                currentPoint = segment.point2.point;
                                break;
                            } else if (segment.point2.equals(currentPoint) && segment != newSlope.getLast()) {
                                newSlope.add(segment);
                                currentPoint = segment.point1.point;
                                break;
                            }
                        }
                    }
                }
            }

            // The rebuilt envelope lists sub-segments in walking order, which the input/output
            // point helpers rely on.
            VirtualEnvelope newSlopeEnvelope = new VirtualEnvelope(newSlope.toArray(new VirtualSegment[newSlope.size()]));

            // Etape 7 - On recréé les points d'intervalles
            VirtualRelativePoint leftInputIntervalPoint = null;
            // Stored relative to a sub-segment so the step 8 shifts, which move sub-segment ends,
            // carry these points along; real coordinates are computed only when writing.
            VirtualRelativePoint rightInputIntervalPoint = null;
            VirtualRelativePoint leftOutputIntervalPoint = null;
            VirtualRelativePoint rightOutputIntervalPoint = null;

            // Interval points exist only for yield design; they stay null otherwise and the code
            // that reads them runs only in that method.
            if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {

                // Left points attach to the last sub-segment containing them and right points to
                // the first; at a shared vertex these are the later and the earlier of the two
                // neighbours. determinePosition throws if the point is more than 0.001 off the
                // chosen sub-segment.
                leftInputIntervalPoint = new VirtualRelativePoint(newSlopeEnvelope.getInputtingSegmentAtPoint(situation.getLeftInputIntervalPoint()), situation.getLeftInputIntervalPoint());
                rightInputIntervalPoint = new VirtualRelativePoint(newSlopeEnvelope.getOutputtingSegmentAtPoint(situation.getRightInputIntervalPoint()), situation.getRightInputIntervalPoint());
                leftOutputIntervalPoint = new VirtualRelativePoint(newSlopeEnvelope.getInputtingSegmentAtPoint(situation.getLeftOutputIntervalPoint()), situation.getLeftOutputIntervalPoint());
                rightOutputIntervalPoint = new VirtualRelativePoint(newSlopeEnvelope.getOutputtingSegmentAtPoint(situation.getRightOutputIntervalPoint()), situation.getRightOutputIntervalPoint());
            }

            // Etape 8 - On décale légèrement vers la droite les points des segments verticaux parcourus vers le haut
            boolean moved = false;
            // Looks for envelope sub-segments with exactly equal x ends that are walked upward
            // (input y below output y).
            for (int i = 0; i < newSlope.size(); i++) {
                VirtualSegment segment = newSlope.get(i);
                // Input and output points come from the envelope, so direction is that of the
                // walk, not of point1 to point2.
                if (segment.point1.point.getX() == segment.point2.point.getX() && newSlopeEnvelope.getInputtingPointForSegmentAt(i).point.getY() < newSlopeEnvelope.getOutputtingPointForSegmentAt(i).point.getY()) {
                    // The run of following vertical sub-segments is counted before anything moves,
                    // because after a shared point shifts the next sub-segment no longer has equal
                    // x ends. Later members of the run are counted whatever their direction.
                    int segCount = 1;
                    for (int j = i + 1; j < newSlope.size(); j++) {
                        VirtualSegment nextSegment = newSlope.get(j);
                        if (nextSegment.point1.point.getX() == nextSegment.point2.point.getX()) {
                            segCount++;
                        } else {
                            break;
                        }
                    }
                    // Each output point in the run moves right by 0.020 times its rank. Example: a
                    // run of two starting at i moves the first output by 0.02 and the second by
                    // 0.04.
                    for (int j = i; j < i + segCount; j++) {
                        VirtualPoint point = newSlopeEnvelope.getOutputtingPointForSegmentAt(j);
                        double offset = 0.020 * (j - i + 1);
                        // Message placeholders get the point name, or an empty string for a
                        // created point, plus old and new coordinates through formatCoordinate.
                        messages.add(Resource.getLabel("le_point_est_deplace", new String[]{
                            "%p", point.original != null ? point.original.getName() : "",
                            "%x1", formatCoordinate(point.point.getX()),
                            "%y1", formatCoordinate(point.point.getY()),
                            "%x2", formatCoordinate(point.point.getX() + offset),
                            "%y2", formatCoordinate(point.point.getY())}));
                        // setLocation changes the Point2D held by the shared VirtualPoint, so the
                        // points section, every sub-segment and load piece using it, and the
                        // interval points all see the new x.
                        point.point.setLocation(point.point.getX() + offset, point.point.getY());
                        moved = true;
                    }
                    // Skips the rest of the run so its members are not treated again as starts of
                    // new runs.
                    i += segCount - 1;
                }
            }
            // The summary message comes after all per-point messages and only once.
            if (moved) {
                messages.add(Resource.getLabel("au_moins_un_point_est_deplace"));
            }

            // Etape 9 - On commence à encoder le fichier
            // On considère que le calcul est toujours imposé
            write(project.getBusinessNumber());
            // The first three lines hold one text value each; values are not quoted, so each
            // stands alone on its line.
            newLine();
            write(project.getLocation());
            newLine();
            write(project.getCalculationTitle());
            newLine();
            // StringTokenizer merges consecutive newlines, so blank comment lines are neither
            // counted nor written, and the count always matches the lines that follow.
            StringTokenizer tokenizer = new StringTokenizer(project.getUserComments(), "\n");
            int count = tokenizer.countTokens();
            write(count);
            newLine();
            for (int i = 0; i < count; i++) {
                write(tokenizer.nextToken());
                newLine();
            }
            // Enum values are written as ordinal + 1, so reordering the constants of these enums
            // changes the file content.
            write(situation.getCalculationMethod().ordinal() + 1);
            write(1); // Imposed calculation
            write(situation.getTgAlphaExponent().ordinal() + 1);
            write(1); // Imposed presence of anisotropy
            newLine();

            // The stage's subdivision count is used only outside yield design with an interstitial
            // pressure mesh; every other case writes 1.
            if (situation.getCalculationMethod() != CalculationMethod.YIELD_DESIGN && situation.getStage().getHydraulicConditionType() == Stage.HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH) {
                write(situation.getStage().getCalculationSubdivisionsCount());
            } else {
                write(1); // Imposed calculation subdivisions count
            }
            newLine();
            write(2); // Imposed type of calculation external loads
            newLine();

            // Slices count
            if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
                // Yield design reuses the slices position for its discretization value.
                write(situation.getDiscretization());
            } else {
                write(situation.getSlicesCount());
            }

            newLine();

            // Yield design block: the four interval points are written as x, y and the 1-based
            // number of their sub-segment in the segments section, followed by search settings.
            if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {

                write(4);
                newLine();
                // Computed now, after step 8, so a point on a shifted sub-segment follows the
                // shift.
                Point2D tempPoint = leftInputIntervalPoint.computeRealPosition();
                write(tempPoint.getX());
                write(tempPoint.getY());
                // The index is taken in newSegments, the list numbered in the segments section,
                // not in the envelope.
                write(newSegments.indexOf(leftInputIntervalPoint.segment) + 1);
                newLine();
                tempPoint = rightInputIntervalPoint.computeRealPosition();
                write(tempPoint.getX());
                write(tempPoint.getY());
                write(newSegments.indexOf(rightInputIntervalPoint.segment) + 1);
                newLine();
                tempPoint = leftOutputIntervalPoint.computeRealPosition();
                write(tempPoint.getX());
                write(tempPoint.getY());
                write(newSegments.indexOf(leftOutputIntervalPoint.segment) + 1);
                newLine();
                tempPoint = rightOutputIntervalPoint.computeRealPosition();
                write(tempPoint.getX());
                write(tempPoint.getY());
                write(newSegments.indexOf(rightOutputIntervalPoint.segment) + 1);
                newLine();
                write(situation.getInputIntervalDivisionsCount());
                write(situation.getOutputIntervalDivisionsCount());
                newLine();
                // Concavity is a sign: 1 for upward, -1 otherwise.
                write(situation.getConcavityDirection() == Situation.ConcavityDirection.CONCAVITY_UPWARD ? 1 : -1);
                write(situation.getAccuracyOnRadius());
                // A single spiral writes the negated centre angle, e.g. -30 for 30; other scan
                // types write ordinal + 1, so the sign tells the two cases apart.
                write(situation.getScanType() == Situation.ScanType.SINGLE_SPIRAL ? -situation.getCenterAngle() : situation.getScanType().ordinal() + 1);
                newLine();
                write(situation.getSpimpr());
                write(situation.getNcmax());
                write(situation.getNexter());
                newLine();
                // Writes 1 when there is no soil layer condition and -1 otherwise; the condition
                // line follows only in the latter case.
                write(situation.getSoilLayerConditionsCount() == 0 ? 1 : -1);
                newLine();

                // Condition line: relation as ordinal + 1, then two layer numbers, 1-based and
                // negated for refused passage. With a single condition its number is repeated,
                // e.g. a refused third layer gives -3 -3.
                if (situation.getSoilLayerConditionsCount() > 0) {
                    write(situation.getSoilLayerConditionRelation().ordinal() + 1);
                    int ns = Tools.indexOf(project.getSoilLayers(), situation.getSoilLayerCondition(0).getSoilLayer()) + 1;
                    if (situation.getSoilLayerCondition(0).getSoilLayerConditionType() == Situation.SoilLayerConditionType.REFUSED_PASSAGE) {
                        ns = -ns;
                    }
                    write(ns);
                    // A third or later condition is never written; only the first two are read.
                    if (situation.getSoilLayerConditionsCount() == 1) {
                        write(ns);
                    } else {
                        ns = Tools.indexOf(project.getSoilLayers(), situation.getSoilLayerCondition(1).getSoilLayer()) + 1;
                        if (situation.getSoilLayerCondition(1).getSoilLayerConditionType() == Situation.SoilLayerConditionType.REFUSED_PASSAGE) {
                            ns = -ns;
                        }
                        write(ns);
                    }
                    newLine();
                }

            } else {

                // Manual circular surfaces use code 1, followed by the centre grid, search
                // settings and the optional lines below.
                if (situation.getFailureSurfaceType() == Situation.FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
                    write(1);
                    newLine();
                    write(situation.getStartPointX());
                    write(situation.getStartPointY());
                    write(situation.getXIncrement());
                    write(situation.getYIncrement());
                    write(situation.getAngleAlongX());
                    write(situation.getAngleAlongY());
                    write(situation.getXCentersCount());
                    write(situation.getYCentersCount());
                    newLine();
                    // The search type code is negated when soil layer conditions exist, the same
                    // signal as the -1 used in the yield design block.
                    write(situation.getSoilLayerConditionsCount() == 0 ? situation.getCircularSearchType().getCode() : -situation.getCircularSearchType().getCode());
                    write(situation.getIncrementOnRadius());
                    write(situation.getIncrementsOnRadiusCount());
                    newLine();

                    // Only these two search types add a line; an imposed point gives its
                    // coordinates, a tangent layer gives its number or 0 for the substratum.
                    if (situation.getCircularSearchType() == Situation.CircularSearchType.IMPOSED_PASSAGE_POINT) {
                        write(situation.getImposedPassagePointX());
                        write(situation.getImposedPassagePointY());
                        newLine();
                    } else if (situation.getCircularSearchType() == Situation.CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER) {
                        if (situation.isSubstratumAssigned()) {
                            write(0);
                        } else {
                            write(Tools.indexOf(project.getSoilLayers(), situation.getAssignedSoilLayer()) + 1);
                        }
                        newLine();
                    }

                    if (situation.getSoilLayerConditionsCount() > 0) {
                        write(situation.getSoilLayerConditionRelation().ordinal() + 1);
                        int ns = Tools.indexOf(project.getSoilLayers(), situation.getSoilLayerCondition(0).getSoilLayer()) + 1;
                        if (situation.getSoilLayerCondition(0).getSoilLayerConditionType() == Situation.SoilLayerConditionType.REFUSED_PASSAGE) {
                            ns = -ns;
                        }
                        write(ns);
                        if (situation.getSoilLayerConditionsCount() == 1) {
                            write(ns);
                        } else {
                            ns = Tools.indexOf(project.getSoilLayers(), situation.getSoilLayerCondition(1).getSoilLayer()) + 1;
                            if (situation.getSoilLayerCondition(1).getSoilLayerConditionType() == Situation.SoilLayerConditionType.REFUSED_PASSAGE) {
                                ns = -ns;
                            }
                            write(ns);
                        }
                        newLine();
                    }

                    // The limit emergence abscissa closes the manual circular block.
                    write(situation.getLimitEmergenceAbscissa());
                    newLine();
                } else if (situation.getFailureSurfaceType() == Situation.FailureSurfaceType.POLYGONAL_SURFACE) {
                    // Polygonal surfaces use code 2 and enumerate every combination of candidate
                    // locations for each surface vertex.
                    write(2);
                    newLine();
                    // totalCount is the product of the per-vertex location counts; e.g. counts 3
                    // and 2 give 6 surfaces.
                    int totalCount = 1;
                    int countsPerPoint[] = new int[situation.getPolygonalSurfacePointCount()];
                    HashMap<Situation.PolygonalSurfacePoint, Point2D[]> map = new HashMap<Situation.PolygonalSurfacePoint, Point2D[]>();
                    for (int i = 0; i < countsPerPoint.length; i++) {
                        Situation.PolygonalSurfacePoint polygonalSurfacePoint = situation.getPolygonalSurfacePoint(i);
                        totalCount *= polygonalSurfacePoint.getMovement().getLocationCount();
                        countsPerPoint[i] = polygonalSurfacePoint.getMovement().getLocationCount();
                        map.put(polygonalSurfacePoint, polygonalSurfacePoint.getMovement().getAllLocations());
                    }
                    // Odometer enumeration: index 0 advances fastest and carries into the next
                    // index when it reaches its count.
                    SmartList<Point2D[]> surfaces = new SmartList<Point2D[]>();
                    int[] currentIndices = new int[situation.getPolygonalSurfacePointCount()];
                    // Runs until the last index reaches its count. For counts 3 and 2 the order is
                    // (0,0), (1,0), (2,0), (0,1), (1,1), (2,1); after that the carry sets the last
                    // index to 2 and the loop stops.
                    while (currentIndices[currentIndices.length - 1] < countsPerPoint[countsPerPoint.length - 1]) {
                        Point2D[] surfacePoints = new Point2D[situation.getPolygonalSurfacePointCount()];
                        for (int i = 0; i < surfacePoints.length; i++) {
                            surfacePoints[i] = map.get(situation.getPolygonalSurfacePoint(i))[currentIndices[i]];
                        }
                        surfaces.add(surfacePoints);
                        // A carry propagates only one position per pass, but the loop runs left to
                        // right, so a carry into index i is tested again at i + 1 in the same
                        // pass.
                        currentIndices[0]++;
                        for (int i = 1; i < currentIndices.length; i++) {
                            if (currentIndices[i - 1] == countsPerPoint[i - 1]) {
                                currentIndices[i - 1] = 0;
                                currentIndices[i]++;
                            }
                        }
                    }

                    // Every vertex of every surface is written as its own numbered record, so the
                    // record count is surfaces times vertices.
                    write(totalCount * situation.getPolygonalSurfacePointCount());
                    newLine();

                    int index = 0;
                    for (Point2D[] surface : surfaces) {
                        for (int i = 0; i < surface.length; i++) {
                            index++;
                            write(index);
                            write(surface[i].getX());
                            write(surface[i].getY());
                            // The pore pressure comes from the vertex definition, not the chosen
                            // location, so it is the same in every combination; other hydraulic
                            // types write 0.
                            if (situation.getStage().getHydraulicConditionType() == Stage.HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) {
                                write(situation.getPolygonalSurfacePoint(i).getPorePressure());
                            } else {
                                write(0.0);
                            }
                            newLine();
                        }
                    }

                    // Surfaces are then listed with their vertex record numbers; index keeps
                    // counting across surfaces, so with three vertices surface 2 lists 4 5 6.
                    write(totalCount);
                    newLine();

                    index = 0;
                    for (int i = 0; i < surfaces.size(); i++) {
                        write(i + 1);
                        write(situation.getPolygonalSurfacePointCount());
                        write(1); // Surface directly given
                        newLine();
                        for (int j = 0; j < situation.getPolygonalSurfacePointCount(); j++) {
                            index++;
                            write(index);
                        }
                        newLine();
                    }

                } else {
                    // Every other failure surface type gets code 3, with interval count, radius
                    // increment and signed search code, then the same optional lines as the manual
                    // circular case.
                    write(3);
                    newLine();
                    write(situation.getIntervalsCount());
                    write(situation.getIncrementOnRadius());
                    write(situation.getSoilLayerConditionsCount() == 0 ? situation.getCircularSearchType().getCode() : -situation.getCircularSearchType().getCode());
                    newLine();

                    if (situation.getCircularSearchType() == Situation.CircularSearchType.IMPOSED_PASSAGE_POINT) {
                        write(situation.getImposedPassagePointX());
                        write(situation.getImposedPassagePointY());
                        newLine();
                    } else if (situation.getCircularSearchType() == Situation.CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER) {
                        if (situation.isSubstratumAssigned()) {
                            write(0);
                        } else {
                            write(Tools.indexOf(project.getSoilLayers(), situation.getAssignedSoilLayer()) + 1);
                        }
                        newLine();
                    }

                    if (situation.getSoilLayerConditionsCount() > 0) {
                        write(situation.getSoilLayerConditionRelation().ordinal() + 1);
                        int ns = Tools.indexOf(project.getSoilLayers(), situation.getSoilLayerCondition(0).getSoilLayer()) + 1;
                        if (situation.getSoilLayerCondition(0).getSoilLayerConditionType() == Situation.SoilLayerConditionType.REFUSED_PASSAGE) {
                            ns = -ns;
                        }
                        write(ns);
                        if (situation.getSoilLayerConditionsCount() == 1) {
                            write(ns);
                        } else {
                            ns = Tools.indexOf(project.getSoilLayers(), situation.getSoilLayerCondition(1).getSoilLayer()) + 1;
                            if (situation.getSoilLayerCondition(1).getSoilLayerConditionType() == Situation.SoilLayerConditionType.REFUSED_PASSAGE) {
                                ns = -ns;
                            }
                            write(ns);
                        }
                        newLine();
                    }

                    write(situation.getLimitEmergenceAbscissa());
                    newLine();
                }
            }

            write(1); // Situation compiled manually

            newLine();
            // Points are numbered by position in newPoints: kept project points in project order
            // first, then created load endpoints; coordinates include the step 8 shifts.
            write(newPoints.size());
            newLine();
            for (int i = 0; i < newPoints.size(); i++) {
                write(i + 1);
                write(newPoints.get(i).point.getX());
                write(newPoints.get(i).point.getY());
                newLine();
            }

            // Segment lines give the 1-based numbers of both end points, the layer under the
            // original segment, and a final 1.
            write(newSegments.size());
            newLine();
            for (int i = 0; i < newSegments.size(); i++) {
                write(i + 1);
                // VirtualPoint does not override equals(Object), so java.util-style lookups match
                // by identity, which is what links a segment to its point record.
                write(newPoints.indexOf(newSegments.get(i).point1) + 1);
                write(newPoints.indexOf(newSegments.get(i).point2) + 1);
                // Layer 0 means no polygon lies under the original segment in this stage;
                // otherwise it is the 1-based index of the soil layer affected to that polygon.
                Polygon underPolygon = newSegments.get(i).original.getUnderPolygon(situation.getStage(), project);
                int nSoil;
                if (underPolygon == null) {
                    nSoil = 0;
                } else {
                    nSoil = Tools.indexOf(project.getSoilLayers(), situation.getStage().getAffectedSoilLayerForPolygon(underPolygon)) + 1;
                }
                write(nSoil); // Layer
                write(1); // Imposed mobilization level
                newLine();
            }

            // The envelope section lists each envelope sub-segment by its number in the segments
            // section, in walking order.
            VirtualSegment[] envelopeSegments = newSlopeEnvelope.getEnvelopeSegments();

            write(envelopeSegments.length);
            newLine();
            for (int i = 0; i < envelopeSegments.length; i++) {
                write(newSegments.indexOf(envelopeSegments[i]) + 1);
                newLine();
            }

            // Soil layer header: layer count, 1, and the unit system ordinal, which is written
            // 0-based unlike most enums here.
            SoilLayer[] soilLayers = project.getSoilLayers();

            write(soilLayers.length);
            write(1); // Profile successif des couches
            write(project.getUnitSystem().ordinal());
            newLine();
            for (int i = 0; i < soilLayers.length; i++) {
                write(i + 1);
                write(soilLayers[i].getVolumicWeight());
                // Anisotropic layers write -1 and 0 in place of cohesion and its variation; their
                // values come in the anisotropy block after all layers.
                if (soilLayers[i].isAnisotropy()) {
                    write(-1);
                    write(0);
                } else {
                    write(soilLayers[i].getCohesion());
                    write(soilLayers[i].getCohesionVariation());
                }

                // A linear curve writes the friction angle; a nonlinear one writes the negated
                // number of curve points, which follow on the next line.
                if (soilLayers[i].getIntrinsicCurveType() == SoilLayer.IntrinsicCurveType.LINEAR) {
                    write(soilLayers[i].getFrictionAngle());
                } else {
                    write(-soilLayers[i].getIntrinsicCurveValuesCount());
                }

                // When nails pass through the layer the flag is 1 and an extra line with qs, limit
                // pressure and horizontal module follows the layer line.
                boolean nailsPassingThroughExists = soilLayers[i].analyzeNailsPassingThrough().hasNailsPassingThrough();
                write(nailsPassingThroughExists ? 1 : 0);

                // Weight factor: the layer's own value when specific weights are set; otherwise
                // the set's favourable or unfavourable soil weight factor.
                if (soilLayers[i].isSpecificWeights()) {
                    write(soilLayers[i].getGammaGamma());
                } else {
                    write(soilLayers[i].isFavorableAction() ? situation.getSafetyFactorSet().getGammaPrimeSl() : situation.getSafetyFactorSet().getGammaSl());
                }

                // xf scales only the cohesion and tan phi factors, and only under yield design;
                // e.g. 1.25 with xf 1.1 writes 1.375.
                double xf = 1.0;
                if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
                    xf = situation.getXf();
                }

                if (soilLayers[i].isSpecificWeights()) {
                    write(soilLayers[i].getGammaC() * xf);
                } else {
                    write((soilLayers[i].getCohesionType() == SoilLayer.CohesionType.EFFECTIVE ? situation.getSafetyFactorSet().getGammaCPrime() : situation.getSafetyFactorSet().getGammaCu()) * xf);
                }

                if (soilLayers[i].isSpecificWeights()) {
                    write(soilLayers[i].getGammaTanPhi() * xf);
                } else {
                    write(situation.getSafetyFactorSet().getGammaPhi() * xf);
                }

                // Ru is written per layer only when the stage defines it by layer; otherwise 0.
                if (situation.getStage().isRuValueByLayer()) {
                    write(situation.getStage().getRuValueForLayer(soilLayers[i]));
                } else {
                    write(0); // Ru manually entered
                }

                write(1); // Imposed values of c,phi

                newLine();

                // All sigma/tau pairs of a nonlinear curve go on one line, matching the negated
                // count written above.
                if (soilLayers[i].getIntrinsicCurveType() == SoilLayer.IntrinsicCurveType.NONLINEAR) {
                    for (SoilLayer.IntrinsicCurveValue intrinsicCurveValue : soilLayers[i].getIntrinsicCurveValues()) {
                        write(intrinsicCurveValue.getSigma());
                        write(intrinsicCurveValue.getTau());
                    }
                    newLine();
                }

                // This extra line must follow the curve line, if any, to keep the order the reader
                // expects.
                if (nailsPassingThroughExists) {
                    write(soilLayers[i].getQs());
                    write(soilLayers[i].getLimitPressure());
                    write(soilLayers[i].getHorizontalModule());
                    newLine();
                }
            }
            // Anisotropy values come from the first anisotropic layer in project order only, one
            // angle/cohesion pair per line.
            SoilLayer anisotropySoilLayer = null;
            for (SoilLayer soilLayer : soilLayers) {
                if (soilLayer.isAnisotropy()) {
                    anisotropySoilLayer = soilLayer;
                    break;
                }
            }
            if (anisotropySoilLayer != null) {
                for (SoilLayer.AnisotropyValue anisotropyValue : anisotropySoilLayer.getAnisotropyValues()) {
                    write(anisotropyValue.getAngle());
                    write(anisotropyValue.getCohesion());
                    newLine();
                }
            }

            // The hydraulic type is written as a 0-based ordinal; for NOTHING this line is the
            // whole hydraulic section.
            write(situation.getStage().getHydraulicConditionType().ordinal());
            newLine();

            // Every other hydraulic type first writes the water unit weight, then its own data,
            // then the external groundwater line.
            if (situation.getStage().getHydraulicConditionType() != Stage.HydraulicConditionType.NOTHING) {
                write(project.getWaterVolumicWeight());
                newLine();

                if (situation.getStage().getHydraulicConditionType() == Stage.HydraulicConditionType.GROUNDWATER) {

                    // The bottom count is 0 when the stage defines no groundwater bottom, so no
                    // bottom lines follow.
                    Stage.GroundwaterPoint[] groundwaterPoints = situation.getStage().getGroundwaterPoints();
                    Stage.GroundwaterBottomPoint[] groundwaterBottomPoints;
                    if (situation.getStage().isGroundwaterBottomDefined()) {
                        groundwaterBottomPoints = situation.getStage().getGroundwaterBottomPoints();
                    } else {
                        groundwaterBottomPoints = new Stage.GroundwaterBottomPoint[0];
                    }

                    write(groundwaterPoints.length);
                    write(groundwaterBottomPoints.length);
                    newLine();

                    for (int i = 0; i < groundwaterPoints.length; i++) {
                        write(i + 1);
                        write(groundwaterPoints[i].getX());
                        write(groundwaterPoints[i].getY());
                        write(groundwaterPoints[i].getAngle());
                        newLine();
                    }
                    for (int i = 0; i < groundwaterBottomPoints.length; i++) {
                        write(i + 1);
                        write(groundwaterBottomPoints[i].getX());
                        write(groundwaterBottomPoints[i].getY());
                        newLine();
                    }

                } else if (situation.getStage().getHydraulicConditionType() == Stage.HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH) {

                    // Mesh points are numbered from 1 with their pressure; triangles then refer to
                    // those numbers.
                    Stage.MeshPoint[] meshPoints = situation.getStage().getMeshPoints();
                    write(meshPoints.length);
                    newLine();
                    for (int i = 0; i < meshPoints.length; i++) {
                        write(i + 1);
                        write(meshPoints[i].getX());
                        write(meshPoints[i].getY());
                        write(meshPoints[i].getPressure());
                        newLine();
                    }
                    Stage.MeshTriangle[] meshTriangles = situation.getStage().getMeshTriangles();
                    write(meshTriangles.length);
                    newLine();
                    for (int i = 0; i < meshTriangles.length; i++) {
                        write(i + 1);
                        // Triangle corners are resolved by their position in the mesh point array.
                        write(Tools.indexOf(meshPoints, meshTriangles[i].getPoint1()) + 1);
                        write(Tools.indexOf(meshPoints, meshTriangles[i].getPoint2()) + 1);
                        write(Tools.indexOf(meshPoints, meshTriangles[i].getPoint3()) + 1);
                        newLine();
                    }
                }

                // A manually defined external groundwater line is written as given; fewer than two
                // points gives 0.
                if (situation.getStage().isExternalGroundwaterManuallyDefined()) {

                    Stage.ExternalGroundwaterPoint[] array = situation.getStage().getExternalGroundwaterPoints();
                    if (array.length < 2) {
                        write(0);
                        newLine();
                    } else {
                        // Output is the point count minus one, then one line with alternating x
                        // and y where the last point's y is omitted. Example: (0,5), (10,6),
                        // (20,7) gives 2, then 0 5 10 6 20.
                        SmartList<Point2D> externalGroundwaterPoints = new SmartList<Point2D>();
                        for (int i = 0; i < array.length; i++) {
                            externalGroundwaterPoints.add(array[i]);
                        }
                        write(externalGroundwaterPoints.size() >= 2 ? externalGroundwaterPoints.size() - 1 : 0);
                        newLine();
                        if (externalGroundwaterPoints.size() >= 2) {
                            for (int i = 0; i < externalGroundwaterPoints.size(); i++) {
                                write(externalGroundwaterPoints.get(i).getX());
                                if (i < externalGroundwaterPoints.size() - 1) {
                                    write(externalGroundwaterPoints.get(i).getY());
                                }
                            }
                            newLine();
                        }
                    }
                } else {

                    // Without manual points an external line is derived only from a groundwater
                    // line; any other hydraulic type writes 0.
                    if (situation.getStage().getHydraulicConditionType() != Stage.HydraulicConditionType.GROUNDWATER) {
                        write(0);
                        newLine();
                    } else {
                        Stage.GroundwaterPoint[] groundwaterPoints = situation.getStage().getGroundwaterPoints();
                        // Derivation needs at least two groundwater points and a line spanning
                        // exactly from the bounds' xMin to xMax of Project.getProject(); these are
                        // exact double comparisons.
                        if (groundwaterPoints.length < 2) {
                            write(0);
                            newLine();
                        } else if (groundwaterPoints[0].getX() != Project.getProject().getXMin()) {
                            write(0);
                            newLine();
                        } else if (groundwaterPoints[groundwaterPoints.length - 1].getX() != Project.getProject().getXMax()) {
                            write(0);
                            newLine();
                        } else {

                            // The slope polygon is the envelope closed downward: down to the
                            // substratum bottom at the last x, across to the first x, then back to
                            // the first envelope point.
                            double substratumBottomCotation = Project.getProject().getSubstratumBottomCotation();
                            VirtualPoint[] envelopePoints = newSlopeEnvelope.getEnvelopePoints();
                            SmartList<Coordinate> list = new SmartList<Coordinate>();
                            for (VirtualPoint point : envelopePoints) {
                                list.add(new Coordinate(point.point.getX(), point.point.getY()));
                            }
                            // JTS needs a closed ring, hence the repeat of the first envelope
                            // point as the last coordinate.
                            list.add(new Coordinate(envelopePoints[envelopePoints.length - 1].point.getX(), substratumBottomCotation));
                            list.add(new Coordinate(envelopePoints[0].point.getX(), substratumBottomCotation));
                            list.add(new Coordinate(envelopePoints[0].point.getX(), envelopePoints[0].point.getY()));
                            LinearRing slopeRing = new LinearRing(new CoordinateArraySequence(list.toArray(new Coordinate[list.size()])), Project.GEOMETRY_FACTORY);
                            com.vividsolutions.jts.geom.Polygon slopePolygon = new com.vividsolutions.jts.geom.Polygon(slopeRing, new LinearRing[0], Project.GEOMETRY_FACTORY);
                            Coordinate[] coordinates = new Coordinate[envelopePoints.length];
                            for (int i = 0; i < coordinates.length; i++) {
                                coordinates[i] = new Coordinate(envelopePoints[i].point.getX(), envelopePoints[i].point.getY());
                            }
                            // The envelope and the groundwater line are intersected as open
                            // polylines to find where water crosses the ground.
                            LineString slopeLineString = new LineString(new CoordinateArraySequence(coordinates), Project.GEOMETRY_FACTORY);
                            coordinates = new Coordinate[groundwaterPoints.length];
                            for (int i = 0; i < coordinates.length; i++) {
                                coordinates[i] = new Coordinate(groundwaterPoints[i].getX(), groundwaterPoints[i].getY());
                            }
                            LineString groundwaterLineString = new LineString(new CoordinateArraySequence(coordinates), Project.GEOMETRY_FACTORY);
                            Geometry intersection = slopeLineString.intersection(groundwaterLineString);

                            // Candidates are all groundwater points plus every intersection
                            // vertex, sorted later by x.
                            SmartList<Point2D> pointsToAnalyze = new SmartList<Point2D>();
                            for (Stage.GroundwaterPoint groundwaterPoint : groundwaterPoints) {
                                pointsToAnalyze.add(groundwaterPoint);
                            }

                            // Each JTS result shape is flattened to points; overlaps along the
                            // ground give LineStrings, whose vertices are all taken. Other shapes
                            // are only logged.
                            if (intersection instanceof com.vividsolutions.jts.geom.Point) {
                                com.vividsolutions.jts.geom.Point point = (com.vividsolutions.jts.geom.Point) intersection;
                                pointsToAnalyze.add(new IntersectionPoint(point.getX(), point.getY()));
                            } else if (intersection instanceof MultiPoint) {
                                MultiPoint multiPoint = (MultiPoint) intersection;
                                for (int i = 0; i < multiPoint.getNumGeometries(); i++) {
                                    com.vividsolutions.jts.geom.Point point = (com.vividsolutions.jts.geom.Point) multiPoint.getGeometryN(i);
                                    pointsToAnalyze.add(new IntersectionPoint(point.getX(), point.getY()));
                                }
                            } else if (intersection instanceof LineString) {
                                LineString lineString = (LineString) intersection;
                                for (int i = 0; i < lineString.getNumPoints(); i++) {
                                    com.vividsolutions.jts.geom.Point point = lineString.getPointN(i);
                                    pointsToAnalyze.add(new IntersectionPoint(point.getX(), point.getY()));
                                }
                            } else if (intersection instanceof GeometryCollection) {
                                GeometryCollection geometryCollection = (GeometryCollection) intersection;
                                for (int i = 0; i < geometryCollection.getNumGeometries(); i++) {
                                    Geometry geometry = geometryCollection.getGeometryN(i);
                                    if (geometry instanceof com.vividsolutions.jts.geom.Point) {
                                        com.vividsolutions.jts.geom.Point point = (com.vividsolutions.jts.geom.Point) geometry;
                                        pointsToAnalyze.add(new IntersectionPoint(point.getX(), point.getY()));
                                    } else if (geometry instanceof LineString) {
                                        LineString lineString = (LineString) geometry;
                                        for (int j = 0; j < lineString.getNumPoints(); j++) {
                                            com.vividsolutions.jts.geom.Point point = lineString.getPointN(j);
                                            pointsToAnalyze.add(new IntersectionPoint(point.getX(), point.getY()));
                                        }
                                    } else {
                                        Common.getLogger().warn("Unknown type of geometry inside a GeometryCollection object (" + geometry.getClass() + ")");
                                    }
                                }
                            } else {
                                Common.getLogger().warn("Unknown type of geometry (" + intersection.getClass() + ")");
                            }

                            // Consecutive pairs are tested by their midpoint: outside the slope
                            // polygon and farther than 0.0005 means the piece lies above the
                            // ground.
                            Collections.sort(pointsToAnalyze, AbstractPoint.POINT_2D_ABSCISSA_COMPARATOR);
                            // Pieces above the ground are gathered into runs; a piece inside or on
                            // the ground closes the current run.
                            SmartList<SegmentString> tempStringList = new SmartList<SegmentString>();
                            SmartList<Point2D> tempPointList = new SmartList<Point2D>();
                            for (int i = 1; i < pointsToAnalyze.size(); i++) {
                                Point2D point1 = pointsToAnalyze.get(i - 1);
                                Point2D point2 = pointsToAnalyze.get(i);
                                // The midpoint gets the substratum bottom as z, but the JTS
                                // contains and distance tests are planar, so z does not affect
                                // them.
                                Point2D midPoint = Tools.getBarycenter(point1, 1.0, point2, 1.0);
                                com.vividsolutions.jts.geom.Point midPoint2 = new com.vividsolutions.jts.geom.Point(new CoordinateArraySequence(new Coordinate[]{new Coordinate(midPoint.getX(), midPoint.getY(), substratumBottomCotation)}), Project.GEOMETRY_FACTORY);
                                // Example: sorted points A, B, C, D whose pieces AB and CD are
                                // outside and BC inside give the runs [A, B] and [C, D].
                                if (!slopePolygon.contains(midPoint2) && !slopePolygon.isWithinDistance(midPoint2, 0.0005)) {
                                    if (tempPointList.isEmpty()) {
                                        tempPointList.add(point1);
                                    }
                                    tempPointList.add(point2);
                                } else {
                                    if (!tempPointList.isEmpty()) {
                                        tempStringList.add(new SegmentString(tempPointList.toArray(new Point2D[tempPointList.size()])));
                                        tempPointList.clear();
                                    }
                                }
                            }
                            // A run still open after the last pair is kept as the final run.
                            if (!tempPointList.isEmpty()) {
                                tempStringList.add(new SegmentString(tempPointList.toArray(new Point2D[tempPointList.size()])));
                            }

                            // Runs are joined into one line; between two runs, points 1000 below
                            // the previous run's end and the next run's start are inserted.
                            SmartList<Point2D> externalGroundwaterPoints = new SmartList<Point2D>();
                            for (int i = 0; i < tempStringList.size(); i++) {
                                SegmentString string = tempStringList.get(i);
                                // Example: a run ending at (12, 4) and the next starting at (18,
                                // 5) insert (12, -996) and (18, -995).
                                if (i > 0) {
                                    SegmentString previousString = tempStringList.get(i - 1);
                                    externalGroundwaterPoints.add(new Point2D.Double(previousString.points[previousString.points.length - 1].getX(), previousString.points[previousString.points.length - 1].getY() - 1000.0));
                                    externalGroundwaterPoints.add(new Point2D.Double(string.points[0].getX(), string.points[0].getY() - 1000.0));
                                }
                                for (Point2D point : string.points) {
                                    externalGroundwaterPoints.add(point);
                                }
                            }

                            // Same encoding as the manual case: segment count, then alternating
                            // coordinates without the last y.
                            write(externalGroundwaterPoints.size() >= 2 ? externalGroundwaterPoints.size() - 1 : 0);
                            newLine();
                            if (externalGroundwaterPoints.size() >= 2) {
                                for (int i = 0; i < externalGroundwaterPoints.size(); i++) {
                                    write(externalGroundwaterPoints.get(i).getX());
                                    if (i < externalGroundwaterPoints.size() - 1) {
                                        write(externalGroundwaterPoints.get(i).getY());
                                    }
                                }
                                newLine();
                            }
                        }
                    }
                }
            }

            // Seismic flag then, only when set, the horizontal and vertical coefficients on their
            // own line.
            write(situation.isSeismicCharacteristicsDefined() ? 1 : 0);
            newLine();
            if (situation.isSeismicCharacteristicsDefined()) {
                write(situation.getAhgCoefficient());
                write(situation.getAvgCoefficient());
                newLine();
            }

            // One header line carries the three counts; lines follow in the order distributed
            // loads, linear loads, moments.
            write(compiledNewDistributedLoads.size());
            write(newLinearLoads.size());
            write(newMoments.size());
            newLine();

            for (int i = 0; i < compiledNewDistributedLoads.size(); i++) {

                write(i + 1);
                // Each merged load refers to the number of its sub-segment in the segments
                // section.
                write(newSegments.indexOf(compiledNewDistributedLoads.get(i).segment) + 1);
                write(1.0);
                write(compiledNewDistributedLoads.get(i).q1);
                write(compiledNewDistributedLoads.get(i).q2);
                write(compiledNewDistributedLoads.get(i).angle);
                // The same load factor is applied to every load and moment.
                write(situation.getSafetyFactorSet().getGammaQ());
                write(1);
                write(0);
                newLine();
            }

            // Linear loads give intensity, application point, angle and spread parameters;
            // numbering follows the project order of the loads that produced them.
            for (int i = 0; i < newLinearLoads.size(); i++) {

                write(i + 1);
                write(newLinearLoads.get(i).q);
                write(newLinearLoads.get(i).point.getX());
                write(newLinearLoads.get(i).point.getY());
                write(newLinearLoads.get(i).angle);
                write(newLinearLoads.get(i).spreadBaseWidth);
                write(newLinearLoads.get(i).spreadAngle);
                write(situation.getSafetyFactorSet().getGammaQ());
                write(1); // deg. ruptures
                write(1); // bul. pareij.
                write(1); // diff. coup.
                write(0); // position contraignante
                newLine();
            }

            // Moments are written with their point and the load factor; numbering follows their
            // own list.
            for (int i = 0; i < newMoments.size(); i++) {

                write(i + 1);
                write(newMoments.get(i).m);
                write(newMoments.get(i).point.getX());
                write(newMoments.get(i).point.getY());
                write(situation.getSafetyFactorSet().getGammaQ());
                write(1); // deg. ruptures
                write(1); // bul. pareij.
                write(0); // position contraignante
                newLine();
            }

            // Only reinforcements enabled in the stage are written, numbered by their position in
            // this filtered list.
            Reinforcement[] reinforcements = project.getReinforcements();
            SmartList<Reinforcement> reinfs = new SmartList<Reinforcement>();
            for (Reinforcement reinforcement : reinforcements) {
                if (situation.getStage().isReinforcementEnabled(reinforcement)) {
                    reinfs.add(reinforcement);
                }
            }

            write(reinfs.size());
            newLine();

            // Each reinforcement takes two lines, three for a nail with variable shear under
            // TCAL_CIMP; the second field is the type code 1 nail, 2 anchor, 3 strip, 4 strut.
            for (int i = 0; i < reinfs.size(); i++) {

                // Any enabled reinforcement that is not a Nail, Anchor or Strip reaches the last
                // branch, which casts it to Strut.
                if (reinfs.get(i) instanceof Nail) {

                    Nail nail = (Nail) reinfs.get(i);

                    write(i + 1);
                    write(1);
                    // Tensile resistance is the precalculated value or bar area times elastic
                    // limit.
                    if (nail.isTrPrecalculated()) {
                        write(nail.getTr());
                    } else {
                        // Example: diameter 0.032 and limit 500000 give pi x 0.001024 / 4 x
                        // 500000, about 402.1.
                        write(Math.PI * nail.getBarDiameter() * nail.getBarDiameter() / 4.0 * nail.getElasticalLimit());
                    }
                    write(nail.getHorizontalSpacing());
                    write(nail.getPointX());
                    write(nail.getPointY());
                    write(nail.getLength());
                    write(nail.getAngle());
                    write(nail.getSpreadBaseWidth());
                    write(nail.getSpreadAngle());
                    write(0.0);
                    write(1);
                    write(0);
                    newLine();

                    // With qs-based resistance Rsc is written as 0 and the equivalent radius is
                    // given; otherwise Rsc is given and the radius is 0.
                    write(nail.isRscCalculatedWithQs() ? 0.0 : nail.getRsc());
                    write(nail.isRscCalculatedWithQs() ? nail.getEquivalentRadius() : 0.0);
                    write(nail.getCalculationRule().ordinal() + 1);
                    // -1 flags variable shear; the values then follow on a separate line.
                    write(nail.isVariableShear() ? -1.0 : nail.getImposedShear());
                    write(0);
                    write(nail.getPlasticizationMoment());
                    write(nail.getEi());
                    write(nail.getCriticalAngle());
                    // Both modes share one code: tensile ordinal x 2 + (1 - shear ordinal); e.g.
                    // tensile 1 and shear 0 give 3.
                    write(nail.getTensileCalculationMode().ordinal() * 2 + (1 - nail.getShearCalculationMode().ordinal()));
                    newLine();

                    // Variable shear values are written only under the TCAL_CIMP rule, even when
                    // shear is variable under another rule.
                    if (nail.isVariableShear() && nail.getCalculationRule() == Nail.CalculationRule.TCAL_CIMP) {
                        for (int j = 0; j < nail.getVariableShearValuesCount(); j++) {
                            write(nail.getVariableShearValue(j).getShear());
                        }
                        newLine();
                    }

                } else if (reinfs.get(i) instanceof Anchor) {

                    // Anchor lines use code 2 with their own resistance, spacing and position.
                    Anchor anchor = (Anchor) reinfs.get(i);

                    write(i + 1);
                    write(2);
                    write(anchor.getTr());
                    write(anchor.getHorizontalSpacing());
                    write(anchor.getPointX());
                    write(anchor.getPointY());
                    // The length written is the free length plus half the grouted length, e.g. 8 +
                    // 6 / 2 = 11.
                    write(anchor.getUngroutedLength() + anchor.getGroutedLength() / 2.0);
                    write(anchor.getAngle());
                    write(anchor.getSpreadBaseWidth());
                    write(anchor.getSpreadAngle());
                    write(anchor.getGroutedLength());
                    write(1); // Considered
                    write(0); // Not varied in the loop
                    newLine();

                    write(anchor.getRqs());
                    write(0); // Resistance section
                    write(anchor.getCalculationRule().ordinal() + 1);
                    write(1);
                    write(0);
                    write(0);
                    write(0);
                    write(0);
                    write(0);
                    newLine();

                } else if (reinfs.get(i) instanceof Strip) {

                    // Strip lines use code 3; the second line carries the strip width.
                    Strip strip = (Strip) reinfs.get(i);

                    write(i + 1);
                    write(3);
                    write(strip.getTr());
                    write(strip.getHorizontalSpacing());
                    write(strip.getPointX());
                    write(strip.getPointY());
                    write(strip.getLength());
                    write(strip.getAngle());
                    write(strip.getSpreadBaseWidth());
                    write(strip.getSpreadAngle());
                    write(0.0);
                    write(1);
                    write(0);
                    newLine();

                    write(0);
                    write(strip.getWidth());
                    write(0);
                    write(1);
                    write(0);
                    write(0);
                    write(0);
                    write(0);
                    // The strip calculation mode is encoded as ordinal x 2.
                    write(strip.getCalculationMode().ordinal() * 2);
                    newLine();

                } else {

                    // Strut lines use code 4 with a zero length; the second line holds only fixed
                    // values.
                    Strut strut = (Strut) reinfs.get(i);

                    write(i + 1);
                    write(4);
                    write(strut.getTr());
                    write(strut.getHorizontalSpacing());
                    write(strut.getPointX());
                    write(strut.getPointY());
                    write(0.0);
                    write(strut.getAngle());
                    write(strut.getSpreadBaseWidth());
                    write(strut.getSpreadAngle());
                    write(0.0);
                    write(1);
                    write(0);
                    newLine();

                    write(0);
                    write(0);
                    write(0);
                    write(1);
                    write(0);
                    write(0);
                    write(0);
                    write(0);
                    write(0);
                    newLine();
                }
            }

            // The shared strip line is written only when some strip is enabled in the stage.
            Strip[] strips = project.getReinforcements(Strip.class);
            boolean atLeastOneStripIsEnabled = false;
            for (Strip strip : strips) {
                if (situation.getStage().isReinforcementEnabled(strip)) {
                    atLeastOneStripIsEnabled = true;
                    break;
                }
            }

            if (atLeastOneStripIsEnabled) {
                // The values come from the first strip in project order, whether or not that strip
                // is the enabled one.
                write(strips[0].getMu0());
                write(strips[0].getMu1());
                write(strips[0].getBackfillVolumicWeight());
                // Majorating weighting uses the unfavourable soil weight factor, any other type
                // the favourable one.
                write(strips[0].getWeightingType() == Strip.WeightingType.MAJORATING ? situation.getSafetyFactorSet().getGammaSl() : situation.getSafetyFactorSet().getGammaPrimeSl());
                newLine();
            }
            // This single line appears only when at least one reinforcement was written.
            if (!reinfs.isEmpty()) {
                write(1);
                newLine();
            }
            // The line of three zeros is written in every case.
            write(0);
            write(0);
            write(0);
            newLine();

            // The nail qs factor depends on the Qs origin of the first nail in project order when
            // any nail is enabled; without one the curve-based factor is used.
            Nail[] nails = project.getReinforcements(Nail.class);
            boolean atLeastOneNailIsEnabled = false;
            for (Nail nail : nails) {
                if (situation.getStage().isReinforcementEnabled(nail)) {
                    atLeastOneNailIsEnabled = true;
                    break;
                }
            }

            if (atLeastOneNailIsEnabled) {
                // Curves give the Ab factor, any other origin the Es factor.
                write(nails[0].getQsOrigin() == Reinforcement.QsOrigin.CURVES ? situation.getSafetyFactorSet().getGammaQsclAb() : situation.getSafetyFactorSet().getGammaQsclEs());
            } else {
                write(situation.getSafetyFactorSet().getGammaQsclAb());
            }

            // Anchors follow the same rule with their own pair of factors.
            Anchor[] anchors = project.getReinforcements(Anchor.class);
            boolean atLeastOneAnchorIsEnabled = false;
            for (Anchor anchor : anchors) {
                if (situation.getStage().isReinforcementEnabled(anchor)) {
                    atLeastOneAnchorIsEnabled = true;
                    break;
                }
            }

            if (atLeastOneAnchorIsEnabled) {
                write(anchors[0].getQsOrigin() == Reinforcement.QsOrigin.CURVES ? situation.getSafetyFactorSet().getGammaQstiAb() : situation.getSafetyFactorSet().getGammaQstiEs());
            } else {
                write(situation.getSafetyFactorSet().getGammaQstiAb());
            }

            // The remaining factors continue the line started by the nail factor; all of them end
            // the file on one line.
            write(situation.getSafetyFactorSet().getGammaQsba());

            write(situation.getSafetyFactorSet().getGammaPl());
            write(situation.getSafetyFactorSet().getGammaAclo());
            write(situation.getSafetyFactorSet().getGammaAtir());
            write(situation.getSafetyFactorSet().getGammaAban());
            write(situation.getSafetyFactorSet().getGammaBu());
            write(situation.getSafetyFactorSet().getGammaS3());
            newLine();

            // Closing flushes the buffer; until then part of the output may still be held in
            // memory.
            bufferedWriter.close();

        } catch (IOException e) {
            // The writer is closed quietly and the IOException is not rethrown, so the caller gets
            // no signal beyond a partly written file.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Returns the step 8 messages in the order they were added; the array is empty when no point
     * moved.
     */
    public String[] getMessages() {
        return messages.toArray(new String[messages.size()]);
    }

    /**
     * Adds a leading space to every value except the first on a line. Example: write(3) then
     * write(2.5) gives 3 2.5.
     */
    private void write(String s) throws IOException {
        if (lineEmpty) {
            bufferedWriter.write(s);
            lineEmpty = false;
        } else {
            bufferedWriter.write(" " + s);
        }
    }

    /**
     * Integers go out in plain decimal through the string overload.
     */
    private void write(int i) throws IOException {
        write("" + i);
    }

    /**
     * Shortens Double.toString output: long fractions are cut to four decimals with trailing zeros
     * dropped, integral values lose .0, and an exponent is put back at the end.
     */
    private void write(double d) throws IOException {
        // Double.toString always uses a dot, so the comma replacement only matters for strings
        // that contain one.
        String s = "" + d;
        s = s.replace(",", ".");
        if (s.indexOf(".") != s.lastIndexOf(".")) {
            write("" + d);
            return;
        }

        // The exponent part is split off so trimming works on the mantissa only.
        int indexOfE = s.toUpperCase().indexOf("E");
        String exponent = "";
        if (indexOfE > -1) {
            exponent = s.substring(indexOfE + 1);
            s = s.substring(0, indexOfE);
        }

        // More than four digits after the point sends the value through the 0.0000 pattern with a
        // forced dot separator.
        int indexOfPoint = s.indexOf(".");
        if (s.length() > indexOfPoint + 5) {
            try {
                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                symbols.setDecimalSeparator('.');
                s = new GUIFactory.SmartNumberFormatter(new DecimalFormat("0.0000", symbols)).valueToString(d);
            } catch (ParseException e) {
                s = s.substring(0, indexOfPoint + 5);
            }
            // Trailing zeros are trimmed; four zeros also remove the point. Example: 3.0000
            // becomes 3 and 2.5000 becomes 2.5.
            if (s.endsWith("0000")) {
                s = s.substring(0, s.length() - 5);
            } else if (s.endsWith("000")) {
                s = s.substring(0, s.length() - 3);
            } else if (s.endsWith("00")) {
                s = s.substring(0, s.length() - 2);
            } else if (s.endsWith("0")) {
                s = s.substring(0, s.length() - 1);
            }
        } else {
            // Short forms drop the fraction only when the value is integral, e.g. 12.0 gives 12
            // and 2.0E7 gives 2E7, while 12.5 stays.
            if ((int) d == d) {
                s = s.substring(0, indexOfPoint);
            }
        }

        // The exponent is restored with an upper-case E.
        if (!exponent.isEmpty()) {
            s = s + "E" + exponent;
        }

        write(s);
    }

    /**
     * Lines end with CRLF, and the next write starts without a leading space.
     */
    private void newLine() throws IOException {
        bufferedWriter.write("\r\n");
        lineEmpty = true;
    }

    /**
     * Formats coordinates for user messages only; # stands in when the formatter throws.
     */
    private static String formatCoordinate(double d) {
        try {
            return GUIFactory.DECIMAL_FORMATTER_000.valueToString(d);
        } catch (ParseException e) {
            return "#";
        }
    }

    /**
     * Working point of the rebuilt geometry: a mutable location plus the project point it came
     * from, or null for a created load endpoint.
     */
    private static class VirtualPoint {

        /**
         * Mutable: step 8 shifts it in place, and every holder of this wrapper sees the change.
         */
        private final Point2D point;
        /**
         * Non-null only for wrappers of project points; that is how segment ends are found and how
         * messages get a point name.
         */
        private final Point original;

        /**
         * Keeps the project point by reference for the identity lookups of step 3.
         */
        private VirtualPoint(Point original) {
            point = original.getLocation();
            this.original = original;
        }

        /**
         * Copies the coordinates into a new Point2D.Double, so the wrapper never shares its
         * location with the source.
         */
        private VirtualPoint(Point2D point) {
            this.point = new Point2D.Double(point.getX(), point.getY());
            original = null;
        }

        /**
         * Tolerant comparison within 0.001 on each axis. It overloads, not overrides,
         * equals(Object), so collections still compare wrappers by identity.
         */
        private boolean equals(Point2D point) {
            return Tools.areApproximatelyEqual(this.point.getX(), point.getX(), 0.001) && Tools.areApproximatelyEqual(this.point.getY(), point.getY(), 0.001);
        }
    }

    /**
     * A sub-segment between two working points, linked to the project segment it was cut from;
     * without equals or hashCode it is compared by identity.
     */
    private static class VirtualSegment {

        private final VirtualPoint point1;
        private final VirtualPoint point2;
        /**
         * Used for the soil layer under the segment and to find the sub-segments belonging to an
         * envelope segment.
         */
        private final Segment original;

        private VirtualSegment(VirtualPoint point1, VirtualPoint point2, Segment original) {
            this.point1 = point1;
            this.point2 = point2;
            this.original = original;
        }
    }

    /**
     * A point on a sub-segment, held as a fraction of the way from point1 to point2, so it follows
     * any movement of the segment ends.
     */
    private static class VirtualRelativePoint {

        private final VirtualSegment segment;
        /**
         * Kept between 0 and 1 by determinePosition.
         */
        private final double relativePosition;

        /**
         * Converts an absolute point to a fraction; the checks in determinePosition throw if it is
         * not on the segment.
         */
        private VirtualRelativePoint(VirtualSegment segment, Point2D point) {
            this(segment, determinePosition(segment, point));
        }

        private VirtualRelativePoint(VirtualSegment segment, double relativePosition) {
            this.segment = segment;
            this.relativePosition = relativePosition;
        }

        /**
         * Linear interpolation between the current ends. Example: ends (0,0) and (4,2) with 0.25
         * give (1, 0.5).
         */
        private Point2D computeRealPosition() {
            return new Point2D.Double(segment.point1.point.getX() * (1.0 - relativePosition) + segment.point2.point.getX() * relativePosition,
                    segment.point1.point.getY() * (1.0 - relativePosition) + segment.point2.point.getY() * relativePosition);
        }

        /**
         * Fraction of the way from point1 to the given point. Example: (2,1) on (0,0)-(4,2) gives
         * the square root of 5 over the square root of 20, which is 0.5.
         */
        private static double determinePosition(VirtualSegment segment, Point2D point) {
            double segmentLength = Point2D.distance(segment.point1.point.getX(), segment.point1.point.getY(), segment.point2.point.getX(), segment.point2.point.getY());
            // A sub-segment shorter than 0.001 has no usable direction and is rejected.
            if (segmentLength < 0.001) {
                throw new IllegalArgumentException("Segment has a length of 0");
            }
            Line2D.Double segmentLine = new Line2D.Double(segment.point1.point, segment.point2.point);
            // Points more than 0.001 from the segment are rejected rather than projected.
            if (segmentLine.ptSegDist(point) > 0.001) {
                throw new IllegalArgumentException("Point is not on segment");
            }
            double distanceFromPoint1 = point.distance(segment.point1.point);
            // Exact hits on either end return exactly 0 or 1 without division.
            if (distanceFromPoint1 == 0.0) {
                return 0.0;
            }
            double distanceFromPoint2 = point.distance(segment.point2.point);
            if (distanceFromPoint2 == 0.0) {
                return 1.0;
            }
            // The ratio is clamped because a point within tolerance just past an end would
            // otherwise fall slightly outside 0 to 1.
            return Tools.restrict(distanceFromPoint1 / segmentLength, 0.0, 1.0);
        }
    }

    /**
     * One trapezoidal piece of distributed load with intensities at its two ends, the angle to
     * write, and the sub-segment it lies on, which may be null.
     */
    private static class VirtualDistributedLoad {

        private final VirtualPoint point1;
        private final double q1;
        private final VirtualPoint point2;
        private final double q2;
        private final double angle;
        private final VirtualSegment segment;

        private VirtualDistributedLoad(VirtualPoint point1, double q1, VirtualPoint point2, double q2, double angle, VirtualSegment segment) {
            this.point1 = point1;
            this.q1 = q1;
            this.point2 = point2;
            this.q2 = q2;
            this.angle = angle;
            this.segment = segment;
        }
    }

    /**
     * Point load data copied from a project linear load for writing; the point is not a working
     * point and is not shifted.
     */
    private static class VirtualLinearLoad {

        private final Point2D point;
        private final double q;
        private final double angle;
        private final double spreadBaseWidth;
        private final double spreadAngle;

        private VirtualLinearLoad(Point2D point, double q, double angle, double spreadBaseWidth, double spreadAngle) {
            this.point = point;
            this.q = q;
            this.angle = angle;
            this.spreadBaseWidth = spreadBaseWidth;
            this.spreadAngle = spreadAngle;
        }
    }

    /**
     * A moment with its application point and stage value.
     */
    private static class VirtualMoment {

        private final Point2D point;
        private final double m;

        private VirtualMoment(Point2D point, double m) {
            this.point = point;
            this.m = m;
        }
    }

    /**
     * Orders points by ascending distance from a fixed start point; equal distances compare as 0.
     */
    private static class DistanceComparator implements Comparator<VirtualPoint> {

        private final VirtualPoint startPoint;

        private DistanceComparator(VirtualPoint startPoint) {
            this.startPoint = startPoint;
        }

        /**
         * Distances are compared exactly; there is no tolerance for ties.
         */
        @Override
        public int compare(VirtualPoint o1, VirtualPoint o2) {
            double distance1 = Point2D.distance(startPoint.point.getX(), startPoint.point.getY(), o1.point.getX(), o1.point.getY());
            double distance2 = Point2D.distance(startPoint.point.getX(), startPoint.point.getY(), o2.point.getX(), o2.point.getY());
            if (distance1 == distance2) {
                return 0;
            }
            if (distance1 < distance2) {
                return -1;
            }
            return 1;
        }
    }

    /**
     * The rebuilt envelope as an ordered chain of sub-segments; walking direction is inferred from
     * shared end points compared by identity.
     */
    private static class VirtualEnvelope {

        private final VirtualSegment[] envelopeSegments;

        private VirtualEnvelope(VirtualSegment[] envelopeSegments) {
            this.envelopeSegments = envelopeSegments;
        }

        /**
         * For the first sub-segment the input is the end not shared with the second; for any other
         * it is the end shared with the previous one. Index 0 reads the second sub-segment, so at
         * least two are needed; out of range returns null.
         */
        private VirtualPoint getInputtingPointForSegmentAt(int index) {
            if (index >= 0 && index < envelopeSegments.length) {
                // If the first sub-segment's point1 is shared with the second, point2 must be
                // where the walk starts.
                if (index == 0) {
                    if (envelopeSegments[0].point1 == envelopeSegments[1].point1 || envelopeSegments[0].point1 == envelopeSegments[1].point2) {
                        return envelopeSegments[0].point2;
                    } else {
                        return envelopeSegments[0].point1;
                    }
                } else {
                    // Shared with the previous sub-segment means this end is where the walk
                    // enters.
                    if (envelopeSegments[index].point1 == envelopeSegments[index - 1].point1 || envelopeSegments[index].point1 == envelopeSegments[index - 1].point2) {
                        return envelopeSegments[index].point1;
                    } else {
                        return envelopeSegments[index].point2;
                    }
                }
            } else {
                return null;
            }
        }

        /**
         * Mirror of the input lookup: the last sub-segment's output is its end not shared with the
         * one before; any other's output is the end shared with the next.
         */
        private VirtualPoint getOutputtingPointForSegmentAt(int index) {
            if (index >= 0 && index < envelopeSegments.length) {
                if (index == envelopeSegments.length - 1) {
                    if (envelopeSegments[envelopeSegments.length - 1].point1 == envelopeSegments[envelopeSegments.length - 2].point1 || envelopeSegments[envelopeSegments.length - 1].point1 == envelopeSegments[envelopeSegments.length - 2].point2) {
                        return envelopeSegments[envelopeSegments.length - 1].point2;
                    } else {
                        return envelopeSegments[envelopeSegments.length - 1].point1;
                    }
                } else {
                    if (envelopeSegments[index].point1 == envelopeSegments[index + 1].point1 || envelopeSegments[index].point1 == envelopeSegments[index + 1].point2) {
                        return envelopeSegments[index].point1;
                    } else {
                        return envelopeSegments[index].point2;
                    }
                }
            } else {
                return null;
            }
        }

        /**
         * Searches from the end of the chain, so at a vertex shared by two sub-segments the later
         * one is returned; null when no sub-segment is within 0.001.
         */
        private VirtualSegment getInputtingSegmentAtPoint(Point2D point) {
            for (int i = envelopeSegments.length - 1; i >= 0; i--) {
                if (isPointOnSegment(envelopeSegments[i], point)) {
                    return envelopeSegments[i];
                }
            }
            return null;
        }

        /**
         * Searches from the start, so at a shared vertex the earlier sub-segment is returned.
         */
        private VirtualSegment getOutputtingSegmentAtPoint(Point2D point) {
            for (int i = 0; i < envelopeSegments.length; i++) {
                if (isPointOnSegment(envelopeSegments[i], point)) {
                    return envelopeSegments[i];
                }
            }
            return null;
        }

        /**
         * Returns the internal array itself; writes to it change this envelope.
         */
        private VirtualSegment[] getEnvelopeSegments() {
            return envelopeSegments;
        }

        /**
         * n sub-segments give n + 1 points: each input point in order, then the last output point.
         */
        private VirtualPoint[] getEnvelopePoints() {
            VirtualPoint[] envelopePoints = new VirtualPoint[envelopeSegments.length + 1];
            for (int i = 0; i < envelopeSegments.length; i++) {
                envelopePoints[i] = getInputtingPointForSegmentAt(i);
            }
            // The output of the last sub-segment closes the chain as its final point.
            envelopePoints[envelopePoints.length - 1] = getOutputtingPointForSegmentAt(envelopeSegments.length - 1);
            return envelopePoints;
        }

        /**
         * On-segment test with the same 0.001 tolerance as the other geometry checks.
         */
        private static boolean isPointOnSegment(VirtualSegment segment, Point2D point) {
            Line2D line = new Line2D.Double(segment.point1.point, segment.point2.point);
            return line.ptSegDist(point) < 0.001;
        }
    }

    /**
     * A Point2D.Double subtype for points that come from the slope/groundwater intersection.
     */
    private static class IntersectionPoint extends Point2D.Double {

        private IntersectionPoint(double x, double y) {
            super(x, y);
        }
    }

    /**
     * One run of consecutive groundwater pieces lying above the ground, ordered by increasing x.
     */
    private static class SegmentString {

        private final Point2D[] points;

        private SegmentString(Point2D[] points) {
            this.points = points;
        }
    }
}
