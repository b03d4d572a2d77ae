/*
 * Decodes binary geometry objects into project points, segments and soil-layer assignments for
 * polygons. readPlaxisObject handles one object at a time, chosen by name, reading little-endian
 * fields from the inherited data buffer and advancing currentDataIndex past each one. POINTS and
 * LINES add to the project at once, CLUSTERS builds the clusters array, and CLUSTER PROP keeps its
 * raw bytes. computeClusterProp needs both cluster objects read first: it decodes each cluster's
 * material set, polygonizes the project, matches each cluster's node contour to a polygon and
 * assigns the soil layer. The two index flags carry zero-based numbering from points over to
 * lines.
 */
package com.obtevel.file;

import com.obtevel.business.Point;
import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.tscommon.GUIFactory;
import com.tscommon.Tools;

public class PLXReader extends POIReader
{
	/**
	 * Field widths in bytes, used to advance currentDataIndex and to size the bounds checks on
	 * cluster data.
	 */
	public static final int BYTE_SIZE = 1;      // Size of a byte in bytes.
    public static final int INT_SIZE = 4;       // Size of an int in bytes.
	public static final int DOUBLE_SIZE = 8;    // Size of a double in bytes.
	/**
	 * Set once the first point id read is 0. From then on, point ids and the point references
	 * inside LINES are shifted up by one, so zero-based files line up with one-based numbering;
	 * the reader never resets it.
	 */
	private boolean mustIncXYIndexes;  // Must increment index of node or contour.
	/**
	 * Same zero-based shift for segment ids, set when a LINES id of 0 is read.
	 */
	private boolean mustIncSEGSIndexes;  // Must increment index of segment.
	private final Project project;


    /**
     * Registers GEO as a node descriptor, and the five object names that readPlaxisObject
     * recognises as document node descriptors, in the base reader's lists.
     */
    public PLXReader(Project project)
    {
		mustIncXYIndexes = false;
		mustIncSEGSIndexes = false;
		this.project = project;
		nodeDescs.add("GEO");
		docNodeDescs.add("DIMENSIONS");
		docNodeDescs.add("POINTS");
		docNodeDescs.add("LINES");
		docNodeDescs.add("CLUSTERS");
		docNodeDescs.add("CLUSTER PROP");
    }

	public Cluster[] getClusters()
	{
		return clusters;
	}

	/**
	 * One region outline: nodes holds nPoints node indexes and lines the nPoints - 1 line
	 * references between them, both filled by the CLUSTERS branch; materialSet stays -1 until
	 * computeClusterProp sets it.
	 */
	public class Cluster
	{
		int[] nodes;
		int[] lines;

		private int materialSet = -1;

		public Cluster()
		{
		}

		public void setMaterialSet(int ms)
		{
			materialSet = ms;
		}

		public int getMaterialSet()
		{
			return materialSet;
		}

		/**
		 * Returns the node indexes up to, but not including, the first repeat of the starting
		 * node; for nodes {4, 7, 9, 4, 0} it returns {4, 7, 9}. nodes must hold at least one
		 * entry, which the nPoints check in the CLUSTERS branch ensures.
		 */
		public int[] getNodeContour()
		{
			int[] cont = new int[nodes.length];
			final int firstnode = nodes[0];
			cont[0] = firstnode;
			int index = 1;
			for (; index < nodes.length && nodes[index] != firstnode; index++) {
				cont[index] = nodes[index];
			}
			// The second array trims cont to the index entries actually copied.
			final int[] cont2 = new int[index];
			for (int i = 0; i < index; i++) {
				cont2[i] = cont[i];
			}
			return cont2;
		}

		/**
		 * Copies line references as absolute values until the first 0 entry, so signs are dropped:
		 * {3, -5, 0, 2} gives {3, 5}, and a leading 0 gives an empty array.
		 */
		public int[] getLineContour()
		{
			int[] cont = new int[lines.length];
			int index = 0;
			for (; index < lines.length && lines[index] != 0; index++) {
				cont[index] = Math.abs(lines[index]);
			}
			final int[] cont2 = new int[index];
			for (int i = 0; i < index; i++) {
				cont2[i] = cont[i];
			}
			return cont2;
		}

		/**
		 * Sizes both arrays from nPoints; an nPoints of 1 gives an empty lines array.
		 */
		public Cluster(int id, int nPoints, int propId)
		{
			nodes = new int[nPoints];
			lines = new int[nPoints - 1];
		}
	}

	/**
	 * Filled by the CLUSTERS object and read by computeClusterProp and getClusters; null until
	 * that object is seen.
	 */
	Cluster[] clusters;

    /**
     * Reads one object's fields in the fixed order of its record; ignored fields are still read so
     * the index lands on the next field.
     */
    @Override
    public void readPlaxisObject(String objectname, int objectSize)
    {
        if (objectname.equals("DIMENSIONS")) {
            // Dimensions are read but not used.
            readDouble();
            readDouble();
            readDouble();
            readDouble();
            readInt();
            readDouble();
            readInt();
        }
        else if (objectname.equals("POINTS")) {
			// The point id only drives the zero-based flag; the new Point is named from the
			// project's point count plus one instead.
			int id = (int) readInt();    // Unique identifier of the point
			if (id == 0) {
				mustIncXYIndexes = true;
			}
			if (mustIncXYIndexes) {
				id++;
			}
			// Coordinates are rounded to the millimetre.
			double precision = 0.001;
			
			// adjustValue rounds to the nearest multiple of 0.001, so 12.34567 becomes 12.346
			// before it is formatted with three decimals.
			double x = adjustValue(readDouble(), precision);
			double y = adjustValue(readDouble(), precision);
			
			readDouble();
			project.addPoint(new Point(Integer.toString(project.getPointCount() + 1),
					   Tools.formatValue(x, GUIFactory.DECIMAL_FORMATTER_000),
					   Tools.formatValue(y, GUIFactory.DECIMAL_FORMATTER_000)));
            readInt();
            readDouble();
		}
        else if (objectname.equals("LINES")) {			
			int id = (int) readInt(); //  unique identifier of the segment 
			if (id == 0) {
				mustIncSEGSIndexes = true;
			}
			if (mustIncSEGSIndexes) {
				id++;
			}

			// With zero-based point ids, ids 0 and 1 become 1 and 2, and getPoint(nop - 1) then
			// fetches project points 0 and 1.
			int nop1 = (int) readInt(); //  unique identifier of a starting point
			int nop2 = (int) readInt(); //  unique identifier of an end point
			if (mustIncXYIndexes) {
				nop1++;
				nop2++;
			}
			project.addSegment(new Segment(Integer.toString(project.getSegmentCount() + 1),
										   project.getPoint(nop1 - 1),
										   project.getPoint(nop2 - 1)));
			// The remaining segment fields are skipped.
            readInt();
            readInt();
            readByte();
            readByte();
            readByte();
            readByte();
            readDouble();
            readInt();
            readInt();
            readInt();
            readInt();
            readBool();
            readBool();
            readByte();
            readByte();
        }
		else if (objectname.equals("CLUSTERS")) {
			final int nClusters = (int) readInt();
			// Each cluster needs at least its point count and property id, two ints or 8 bytes, so
			// with 100 bytes left at most 12 clusters are accepted; negative or huge counts are
			// rejected before the array is allocated.
			if (nClusters < 0 || nClusters > (data.length - currentDataIndex) / (2 * INT_SIZE)) {
				throw new IllegalArgumentException("Invalid cluster count: " + nClusters);
			}
			clusters = new Cluster[nClusters];
			for (int i = 0; i < nClusters; i++) {
				// The nPoints check below multiplies in long, so a huge count cannot overflow past
				// the remaining-bytes test.
				int nPoints = (int) readInt();
				// Each cluster holds its property id, nPoints nodes and nPoints - 1 lines.
				if (nPoints < 1 || (long) nPoints * 2 * INT_SIZE > data.length - currentDataIndex) {
					throw new IllegalArgumentException("Invalid cluster point count: " + nPoints);
				}
				int propId = (int) readInt();
				clusters[i] = new Cluster(i, nPoints, propId);
				for (int j = 0; j < nPoints; j++) {
					clusters[i].nodes[j] = (int) readInt();
				}
				for (int j = 0; j < nPoints - 1; j++) {
					clusters[i].lines[j] = (int) readInt();
				}
			}
		}
		else if (objectname.equals("CLUSTER PROP")) {
			// Raw bytes are kept here and decoded later by computeClusterProp, once clusters
			// exists.
			clusterPropsBytes = new byte[objectSize];
			for (int i = 0; i < objectSize; i++) {
				clusterPropsBytes[i] = (byte) readByte();
			}
		}
    }

	byte[] clusterPropsBytes;

	/**
	 * Must be called after both CLUSTERS and CLUSTER PROP were read, since it uses clusters and
	 * clusterPropsBytes.
	 */
	public void computeClusterProp()
	{
		// The leading int is excluded and the rest split evenly: 84 bytes for 2 clusters leave 80,
		// so 40 per cluster.
		int length = clusterPropsBytes.length - BYTE_SIZE * INT_SIZE;
		int nClusters = clusters.length;
		if (length % nClusters != 0) {
		}

		int nbBytesPerCluster = length / nClusters;
		int offset = 0;
		int nClusterProps = (int) readInt(clusterPropsBytes, offset);
		int p;
		for (int i = 0; i < nClusters; i++) {
			// Only the fifth int of each block, at offset + 16, is kept as the material set; with
			// 40-byte blocks measured from the array start, cluster 1 reads bytes 56 to 59.
			p = (int) readInt(clusterPropsBytes, offset);
			p = (int) readInt(clusterPropsBytes, offset + 4);
			p = (int) readInt(clusterPropsBytes, offset + 8);
			p = (int) readInt(clusterPropsBytes, offset + 12);
			p = (int) readInt(clusterPropsBytes, offset + 16);
			clusters[i].setMaterialSet(p);
			offset += nbBytesPerCluster;
		}

		// Both polygonization runs come before the loop, which looks polygons up through
		// identifyPolygon.
		project.runPolygonization(true);
		project.runPolygonization();

		for (int j = 0; j < nClusters; j++) {
			final int[] contour = clusters[j].getNodeContour();
			final int nodeslength = contour.length;
			final PRJDecoder.ImportedPolygon importedPolygon = new PRJDecoder.ImportedPolygon(project);
			for (int k = 0; k < nodeslength; k++) {
				// When a node reappears two steps later (a, b, a), the walk jumps ahead by two,
				// dropping the out-and-back spur; contour {1, 2, 5, 2, 3} gives the names 2, 3, 4.
				if (k < nodeslength - 2 && contour[k + 2] == contour[k]) {
					k += 2;
				}
				// Node indexes are zero-based while point names are one-based, hence the + 1; a
				// negative index yields a null name.
				importedPolygon.getPointNames().add(contour[k] + 1 <= 0 ? null : Integer.toString(contour[k] + 1));
			}
			final Point[] points = importedPolygon.convertPointNamesToPoint();
			if (points.length > 0) {
				final Polygon polygon = project.identifyPolygon(points);
				if (polygon != null) {
					final int materialSet = clusters[j].getMaterialSet();
					// Material sets are one-based: set 1 maps to soil layer 0, while the default
					// -1 and a 0 leave the polygon unassigned.
					if (materialSet - 1 >= 0) {
						project.setAffectedSoilLayerForPolygon(polygon, project.getSoilLayer(materialSet - 1));
					}
				}
			}

		}
	}
  
 //------------------------ HELPING FUNCTIONS ------------------------------------------------------
    /** Reads a little-endian double at the current index. */
    public final double readDouble()
    {
		double d = readDouble(data, currentDataIndex);
		currentDataIndex += DOUBLE_SIZE;
		return d;
    }

	/** Reads a little-endian double from bytes at offset. */
	public static double readDouble(byte[] bytes, int offset)
	{
		// Bytes are assembled least significant first: 00 00 00 00 00 00 F0 3F give the bit
		// pattern 0x3FF0000000000000, which is 1.0.
		long l = 0;
		long current = 0;
		int shift = 0;
		for (int i = 0; i < DOUBLE_SIZE; i++) {
			current = bytes[offset + i] & 0xff;
			l += current << shift;
			shift += 8;
		}
		return Double.longBitsToDouble(l);
	}

    /** Reads a little-endian int at the current index, returned as a double. */
    public final double readInt()
    {
		double d = readInt(data, currentDataIndex);
		currentDataIndex += INT_SIZE;
		return d;
    }

	/** Reads a little-endian int from bytes at offset, returned as a double. */
	public static double readInt(byte[] bytes, int offset)
	{
		long i = 0;
		long current = 0;
		int shift = 0;
		for (int j = 0; j < INT_SIZE; j++) {
			current = bytes[offset + j] & 0xff;
			i += current << shift;
			shift += 8;
		}
		// The cast to int restores the sign, so bytes FF FF FF FF read as -1 rather than
		// 4294967295.
		return (int) i;
	}

    /** Reads a signed byte at the current index, returned as a double. */
    public final double readByte()
    {
		long l = data[currentDataIndex] & 0xff;
		currentDataIndex++;
		// Casting back to byte makes values above 127 negative, so 0xFF reads as -1.
		return (byte) l;
    }

    /**
     * Consumes one byte; a zero byte yields true and any other value false.
     */
    public final boolean readBool()
    {
		long l = data[currentDataIndex] & 0xff;
		currentDataIndex++;
		if (l == 0) {
			return true;
		}
		else {
			return false;
		}
    }

	
	/**
	 * Divides, rounds to the nearest whole number with Math.rint, then multiplies back: 1.23456 at
	 * precision 0.001 becomes 1235 * 0.001, about 1.235 with normal floating-point error.
	 */
	public static double adjustValue(double x, double precision)
	{
		return Math.rint(x / precision) * precision;
	}
}
