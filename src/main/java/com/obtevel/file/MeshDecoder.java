/*
 * Reads a binary file made of named blocks and copies its mesh geometry, soil properties and loads
 * into the business model. Each block starts with "$$" and an 8-character name, then "##" and a
 * little-endian 4-byte byte count. All readers share one static DataInputStream and the static
 * node count, so call order matters. readMaillages sets numberOfNodes, which the constructor later
 * uses when it reads the ACTIVEPR block, and each entry point reopens the stream before scanning
 * forward with readBlockname. The constructor fills a Stage's mesh and node pressures, doMat fills
 * soil layers, and readSurcharges adds distributed and linear loads.
 */
package com.obtevel.file;

import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.LinearLoad;
import com.tscommon.Resource;
import com.tscommon.SmartList;

import java.awt.geom.Point2D;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Hashtable;

public class MeshDecoder {
	/**
	 * Byte widths, 4 and 8, used to size read buffers and to turn block byte counts into element
	 * counts.
	 */
	public final static int INT_SIZE = Integer.SIZE / 8;
	public final static int DOUBLE_SIZE = Double.SIZE / 8;
	private final Stage stage;

	/**
	 * Shared by every static reader, so only one file can be decoded at a time, and each entry
	 * point replaces it.
	 */
	private static DataInputStream dis;

	/**
	 * Set by readMaillages from the NODECOOR block and read by the constructor to locate the
	 * per-node values at the end of ACTIVEPR.
	 */
	private static int numberOfNodes;

	/**
	 * The mesh comes from the first "msh" file listed in xxxxFile's folder, and xxxxFile itself is
	 * reread for ACTIVEPR. The stage is left unchanged when the msh file is missing, the mesh has
	 * no points, or any triangle corner falls outside the point array.
	 */
	public MeshDecoder(File plxFile, File xxxxFile, Stage stage) {
		this.stage = stage;
		String mshFileName = getFileNameInFolder(xxxxFile.getParentFile(),
				"msh");
		
		File mshFile = new File(xxxxFile.getParentFile()
				.getAbsolutePath().concat("\\")
				.concat(mshFileName));
		System.out.println(mshFile.getParentFile()
				.getAbsolutePath());
		
		if (mshFile.exists()) {

			// fullRead is true so element connectivity is read too; null means readMaillages
			// caught an IOException.
			Mesh mesh = readMaillages(mshFile, true);
			if (mesh == null)
				return;
			Point2D.Double[] points = mesh.getPoints();
			int[][] trianglesNodesIndexs = mesh.getTriangles();
			if (points == null || points != null && points.length == 0)
				return;
			if (trianglesNodesIndexs == null
					|| !hasValidTriangles(trianglesNodesIndexs, points.length))
				return;
			// The old mesh is cleared only after validation passes, so a rejected file keeps the
			// previous mesh.
			stage.removeMeshPoints();
			stage.removeMeshTriangles();

			int i;
			int size;
			int j;

			size = trianglesNodesIndexs.length;
			// Maps a file node index to a stage point index. Only nodes used by some triangle get
			// a stage point, numbered from 0 in order of first use; for example, triangles
			// {5,2,7},{2,7,9} give 5→0, 2→1, 7→2, 9→3.
			Hashtable<Integer, Integer> meshToTal = new Hashtable<Integer, Integer>();

			// Create mesh nodes and link each one with its index
			for (i = 0; i < size; i++) {

				// Only the first three entries of each element row are used, even when a row holds
				// 6 or 15 entries.
				for (j = 0; j < 3; j++) {
					// verifier si le point a deja ete ajoute
					int index = trianglesNodesIndexs[i][j];

					// A node shared by several triangles is added once; later references reuse its
					// mapped index.
					if (meshToTal.get(new Integer(index)) == null) {
						stage.addMeshPoint(stage.new MeshPoint(
								points[index].getX(), points[index].getY(),
								0.0));
						// on numerote la hashTable a partir de 0
						meshToTal.put(new Integer(index), new Integer(stage
								.getMeshPointsCount() - 1));

					}

				}

			}
			mesh.setTable(meshToTal);

			if (trianglesNodesIndexs != null
					&& trianglesNodesIndexs.length != 0) {

				size = trianglesNodesIndexs.length;
				for (i = 0; i < size; i++) {

					// Every lookup below succeeds because the first loop mapped every corner index
					// of every triangle.
					Stage.MeshPoint[] meshPoints = new Stage.MeshPoint[3];
					int nodeNumber;

					for (j = 0; j < 3; j++) {

						nodeNumber = meshToTal
								.get(trianglesNodesIndexs[i][j]).intValue();
						meshPoints[j] = stage.getMeshPoint(nodeNumber);
					}

					Stage.MeshTriangle meshTriangle = stage.new MeshTriangle(
							meshPoints[0], meshPoints[1], meshPoints[2]);
					stage.addMeshTriangle(meshTriangle);

				}
			}

			try {
				// Reopens xxxxFile from its start so readBlockname can scan forward to ACTIVEPR.
				dis = new DataInputStream(new FileInputStream(xxxxFile));
				while (!readBlockname().equals("ACTIVEPR"))
					;

				// The last numberOfNodes doubles of ACTIVEPR are per-node values and the leading
				// ones are skipped; for example, a 120-byte block is 15 doubles, and with 10 nodes
				// the first 5 are skipped.
				int nbTotal = readBlocksize() / DOUBLE_SIZE;
				int nbOfNodes = numberOfNodes;

				byte[] real = new byte[DOUBLE_SIZE];

				for (i = 0; i < nbTotal - nbOfNodes; i++) {
					// skip the leading values that do not belong to the nodes
					dis.read(real);
				}

				double d = 0.0;
				for (i = 0; i < nbOfNodes; i++) {

					dis.read(real);
					// Nodes that no triangle uses have no stage point, so their value is read and
					// dropped.
					Integer mapped = meshToTal.get(i);
					if (mapped != null) {
						d = readDouble(real);
						// The stored pressure is the negated file value.
						stage.getMeshPoint(mapped)
								.setPressure(-d);

					}
				}

			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

	}

	/**
	 * Reads node coordinates from NODECOOR, then element rows from SOILELMI. With fullRead false
	 * it returns after points and connectivityNode, leaving the stream inside SOILELMI for the
	 * caller to keep scanning. A null file continues on the current stream, and any IOException
	 * yields null.
	 */
	public static Mesh readMaillages(File file, boolean fullRead) {

		try {
			Mesh mesh = new Mesh();
			if (file != null)
				dis = new DataInputStream(new FileInputStream(file));

			while (!readBlockname().equals("NODECOOR")) {
			}
			
			// Each point has 2 coordinates x and y saved as doubles => 2*8=16
			int nodeBlockSize = readBlocksize();
			// For example, a 160-byte block gives 10 nodes.
			numberOfNodes = nodeBlockSize / 16;
			// Rejects a negative count or a block larger than the bytes still available.
			checkBlock(numberOfNodes, nodeBlockSize);
			Point2D.Double[] points = new Point2D.Double[numberOfNodes];

			if (numberOfNodes > 0) {
				byte[] real = new byte[DOUBLE_SIZE];

				double x = 0;
				double y = 0;

				// Each node is stored as x then y, two consecutive little-endian doubles.
				for (int i = 0; i < numberOfNodes; i++) {
					dis.read(real);

					x = readDouble(real);
					dis.read(real);
					y = readDouble(real);
					
					points[i] = new Point2D.Double(x, y);
				}
			}
			
			// lire le type des elements
			while (!readBlockname().equals("SOILELMI"))
				;

			int connectivityNode = 5;

			int soilBlockSize = readBlocksize();
			int elementsCount = soilBlockSize / INT_SIZE;
			checkBlock(elementsCount, soilBlockSize);
			byte[] real = new byte[INT_SIZE];

			dis.read(real);
			// The first int of SOILELMI is the element count and the remaining ints split evenly
			// into rows. For example, 61 ints with count 10 give (61-1)/10 = 6 entries per row; an
			// uneven split or a count of zero or less gives -1.
			int soilsCount = (int) readInt(real);
			int soilelementtype;
			if (soilsCount <= 0 || (elementsCount - 1) % soilsCount != 0)
				soilelementtype = -1;
			else
				soilelementtype = (elementsCount - 1) / soilsCount;

			// A row size of 6 gives connectivityNode 3; 15 or any other value gives 5.
			if (soilelementtype == 6) {
				connectivityNode = 3;
			} else if (soilelementtype == 15) {
				connectivityNode = 5;
			} else
				connectivityNode = 5;
			
			mesh.setConnectivityNode(connectivityNode);
			
			mesh.setPoints(points);
			// The partial read returns before the element-type check, so readSurcharges gets a
			// mesh even when the row size is -1.
			if (!fullRead)
				return mesh;
			
			if (soilelementtype <= 0)
				throw new IOException("invalid element type: " + soilelementtype);
			int[][] triangles = new int[soilsCount][soilelementtype];

			real = new byte[INT_SIZE];
			for (int i = 0; i < soilsCount; i++) {

				for (int j = 0; j < soilelementtype; j++) {

					dis.read(real);
					int intRead = (int) readInt(real);
					// The file numbers nodes from 1; they are stored 0-based so they index points
					// directly.
					triangles[i][j] = intRead - 1;
				}

			}

			mesh.setTriangles(triangles);

			return mesh;

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static class Mesh {
		private Point2D.Double[] points = null;
		/**
		 * Its rows stay null until setTriangles replaces the array.
		 */
		private int[][] triangles = new int[3][];
		private Hashtable<Integer, Integer> meshToTal;

		/**
		 * Stays -1 until readMaillages sets it to 3 or 5.
		 */
		private int connectivityNode = -1;

		public void setPoints(Point2D.Double[] points) {

			this.points = points;

		}

		public void setTable(Hashtable<Integer, Integer> meshToTal) {
			this.meshToTal = meshToTal;
		}

		public Hashtable<Integer, Integer> getTable() {
			return meshToTal;
		}

		public void setConnectivityNode(int i) {
			connectivityNode = i;
		}

		public int getConnectivityNode() {
			return connectivityNode;
		}

		public void setTriangles(int[][] triangles) {
			this.triangles = triangles;

		}

		public Point2D.Double[] getPoints() {
			return points;
		}

		public int[][] getTriangles() {
			return triangles;
		}
	}

	/**
	 * Bytes are consumed until a '$' is immediately followed by another '$', then the next 8 bytes
	 * form the name. Returns null on end of file or an I/O error.
	 */
	private static String readBlockname() {
		try {

			// Skip bytes up to the next "$$" marker
			while ((char) dis.readByte() != '$' || (char) dis.readByte() != '$')
				;

			// Each byte becomes one char, so names are read as single-byte characters.
			char[] word = new char[8];
			for (int i = 0; i < 8; i++)
				word[i] = (char) dis.readByte();

			System.out.println("[MeshDecoder.java] readBlockname: "
					+ new String(word));
			return new String(word);
		} catch (EOFException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns -1 when the next two bytes are not "##" or the stream ends; otherwise returns the
	 * following little-endian int.
	 */
	private static int readBlocksize() {
		try {

			// The block size is preceded by a "##" marker
			if ((char) readDisByte() != '#' || (char) readDisByte() != '#')
				return -1;

			byte[] bytes = new byte[INT_SIZE];
			dis.read(bytes);
			return (int) readInt(bytes);
		} catch (EOFException ex) {
			return -1;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return -1;
	}

	/**
	 * Byte.MIN_VALUE serves as the failure value.
	 */
	public static byte readDisByte() {
		try {
			return (byte) dis.readByte();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return Byte.MIN_VALUE;
	}

	protected static double readInt(byte[] bytes) {
		return readInt(bytes, 0);
	}

	/**
	 * Little-endian: bytes[offset] is the lowest byte. For example, 0x10,0,0,0 gives 16, and four
	 * 0xFF bytes give -1 after the int cast. The result is returned as a double and callers cast
	 * it back to int.
	 */
	public static double readInt(byte[] bytes, int offset) {
		long l = 0, current = 0;
		int shift = 0;

		for (int i = 0; i < INT_SIZE; i++) {
			current = bytes[offset + i] & 0xff;
			l += current << shift;
			shift += 8;
		}

		return (int) l;
	}

	public static double readDouble(byte[] bytes) {
		return readDouble(bytes, 0);
	}

	/**
	 * Assembles 8 little-endian bytes into a long and reinterprets its bits as an IEEE 754 double.
	 */
	public static double readDouble(byte[] bytes, int offset) {
		long l = 0, current = 0;
		int shift = 0;

		for (int i = 0; i < DOUBLE_SIZE; i++) {
			current = bytes[offset + i] & 0xff;
			l += current << shift;
			shift += 8;
		}

		return Double.longBitsToDouble(l);
	}

	/**
	 * Returns Byte.MIN_VALUE, -128, when the read throws.
	 */
	public static int readDisInt() {

		byte[] intb = new byte[INT_SIZE];

		try {
			dis.read(intb);
			return (int) readInt(intb);

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return Byte.MIN_VALUE;

	}
	
	private static void checkBlock(int count, int blockSize) throws IOException {
		if (count < 0 || blockSize > dis.available())
			throw new IOException("invalid block size: " + blockSize);
	}

	private static void checkIndex(int index, int length) throws IOException {
		if (index < 0 || index >= length)
			throw new IOException("index out of range: " + index);
	}

	/**
	 * Checks only the first three entries of each row, the ones the constructor uses; an empty
	 * array passes.
	 */
	private static boolean hasValidTriangles(int[][] triangles, int pointsCount) {
		for (int[] triangle : triangles) {
			if (triangle == null || triangle.length < 3)
				return false;
			for (int j = 0; j < 3; j++)
				if (triangle[j] < 0 || triangle[j] >= pointsCount)
					return false;
		}
		return true;
	}

	/**
	 * Returns the first match in the order File.list gives, or an empty string when nothing
	 * matches.
	 */
	public static String getFileNameInFolder(File folder, String extension) {
		String fileName = "";
		
		String[] names = folder.list(new ExtensionFilenameFilter(extension));
		if (names.length > 0) {
			fileName = names[0];
		}
		return fileName;
	}

	public static String[] getFileNamesInFolder(File folder, String extension) {
		SmartList<String> fileNames = new SmartList<String>();
		for (String name : folder.list(new ExtensionFilenameFilter(extension)))
			fileNames.add(name);
		return (String[]) fileNames.toArray(new String[fileNames.size()]);
	}

	private static class ExtensionFilenameFilter implements FilenameFilter {
		private final String extension;

		private ExtensionFilenameFilter(String extension) {
			this.extension = extension;
		}

		@Override
		public boolean accept(File dir, String name) {
			// With no dot, pos is -1 and the whole name is compared; the comparison ignores case.
			int pos = name.lastIndexOf('.');
			String ext = name.substring(pos + 1);
			return ext.equalsIgnoreCase(extension);
		}
	}



	/**
	 * Counts soils from DBASEIDI at 4 bytes each, then reads PROLAYSR, where each parameter index
	 * holds one double per soil. For names ending in "plxmat" it also reads the cohesion type of
	 * each soil from PROLAYDI.
	 */
	public static void doMat(File file, Project project) {
		try {

			dis = new DataInputStream(new FileInputStream(file));
			System.out.println("-- Commencer doMat:");
			// read number of the soils
			while (!readBlockname().equals("DBASEIDI")) {
			}

			int n = readBlocksize();
			int numberOfSoils = n / 4;

			if (numberOfSoils > 0) {

				// For "plxmat" files the stream restarts so PROLAYSR is found from the file start;
				// otherwise the search continues after DBASEIDI.
				if (file.getAbsolutePath().endsWith("plxmat"))
					dis = new DataInputStream(new FileInputStream(file));

				// lire proprietes des mat
				while (!readBlockname().equals("PROLAYSR"))
					;
				int s = DOUBLE_SIZE;
				byte[] real = new byte[s];

				int nbparams = readBlocksize() / 8;
				double d = 0.0;
				for (int i = 1; i <= nbparams; i++) {

					switch (i) {
					// Uses soil layers created at parameter 3; because i ascends, case 3 runs
					// before cases 4, 7 and 9.
					case 9:
						// lire densité
						for (int j = 0; j < numberOfSoils; j++) {

							SoilLayer soilLayer = project.getSoilLayer(j);

							dis.read(real);
							d = readDouble(real);
							soilLayer.setVolumicWeight(d);

						}

						break;

					case 3:
						// lire angle de frottement
						for (int j = 0; j < numberOfSoils; j++) {

							// Layers are created only here, named from a resource label with %n
							// replaced by the 1-based soil number.
							SoilLayer soilLayer = new SoilLayer(Resource
									.getLabel("nouvelle_couche", new String[] {
											"%n", "" + (j + 1) }));
							project.addSoilLayer(soilLayer);

							dis.read(real);
							d = readDouble(real);
							// The file value is the sine of the friction angle; d = 0.5 gives 30°,
							// then rounding to three decimals turns 30.00000001 into 30.0.
							double phi = Math.toDegrees(Math.asin(d));

							phi = (int) (phi * 1000 + 0.5) / 1000.0;

							soilLayer.setFrictionAngle(phi);

						}
						break;

					case 4:
						// lire cohesion
						for (int j = 0; j < numberOfSoils; j++) {

							SoilLayer soilLayer = project.getSoilLayer(j);

							dis.read(real);
							d = readDouble(real);
							soilLayer.setCohesion(d);

						}
						break;
					case 7:
						// lire cohesion variation
						for (int j = 0; j < numberOfSoils; j++) {

							SoilLayer soilLayer = project.getSoilLayer(j);

							dis.read(real);
							d = readDouble(real);
							soilLayer.setCohesionVariation(d);

						}
						break;
					// Parameters other than 3, 4, 7 and 9 are read and discarded so the stream
					// stays aligned.
					default:
						for (int j = 0; j < numberOfSoils; j++) {
							dis.read(real);
						}

					}
				}
				// PROLAYDI holds one int per soil: 0 sets EFFECTIVE, 1 sets UNDRAINED, and any
				// other value leaves the layer unchanged.
				if (file.getAbsolutePath().endsWith("plxmat")) {
					dis = new DataInputStream(new FileInputStream(file));
					while (!readBlockname().equals("PROLAYDI"))
						;

					n = readBlocksize();
					numberOfSoils = n / 4;

					for (int i = 0; i < numberOfSoils; i++) {
						switch (readDisInt()) {
						case 0:
							project.getSoilLayer(i).setCohesionType(
									SoilLayer.CohesionType.EFFECTIVE);
							break;
						case 1:
							project.getSoilLayer(i).setCohesionType(
									SoilLayer.CohesionType.UNDRAINED);
							break;
						default:

						}

					}
				}
			}
			// Closed only on the success path; the catch just prints the trace.
			dis.close();

		} catch (IOException ioe) {

			ioe.printStackTrace();

		}

	}

	/**
	 * Reads the CLUSTERI block, the mesh points, the distributed loads from TRALOADI/TRALOADR and
	 * the linear loads from NFORCESI/NFORCESR, adding each load to the project.
	 */
	public static void readSurcharges(File file, PLXReader.Cluster[] clusters, Project project) {

		// Used to clamp distributed-load endpoints to the project's horizontal extent.
		double xmin = project.getXMin();
		double xmax = project.getXMax();

		try {
			System.out.println("---Commencer readSurcharges ");
			dis = new DataInputStream(new FileInputStream(file));
			int i = 0;
			int j = 0;
			int k = 0;

			while (!readBlockname().equals("CLUSTERI"))
				;
			int blockBytes = readBlocksize();

			int blockSize = blockBytes / 4;
			// Consumes integers until one of two stop values appears; k counts the iterations.
			if (blockSize > 0) {
				i = readDisInt();
				while (i != -1 && i != 1114095) {
					i = readDisInt();
					i = readDisInt();
					k++;
				}

			}

			// Reopens the same file for a partial mesh read; afterwards the stream sits inside
			// SOILELMI and the TRALOADI search continues from there.
			Mesh mesh = readMaillages(file, false);
			if (mesh == null)
				throw new IOException("mesh read failure");
			Point2D.Double[] points = mesh.getPoints();
			int connectivityNode = mesh.getConnectivityNode();

			// lire les blocks des surcharges des lignes
			// surcharges radées

			while (!readBlockname().equals("TRALOADI"))
				;
			// TRALOADI holds a -1-terminated list whose length gives nLoadA, then nLoadA rows of
			// connectivityNode 1-based node numbers, a -1 separator, a second -1-terminated list
			// giving nLoadB, then nLoadB rows.
			int elementsCount = readBlocksize() / 4;
			int intRead;
			int nLoadA = 0;
			int nLoadB = 0;
			DistributedLoad distributedLoad;

			if (elementsCount > 0) {
				byte[] real = new byte[INT_SIZE];
				int counter = 0;
				dis.read(real);

				intRead = (int) readInt(real);
				counter = counter + 1;
				while (intRead != -1) {

					// The list values are only counted, not stored.
					nLoadA++;
					dis.read(real);
					intRead = (int) readInt(real);
					counter = counter + 1;

				}

				intRead = 0;

				for (int l = 0; l < nLoadA; l++) {
					int pointId;
					for (j = 0; j < connectivityNode; j++) {

						dis.read(real);
						intRead = (int) readInt(real);
						counter = counter + 1;

						if (intRead == -1)
							new Exception("surcharges read failure")
									.printStackTrace();

						pointId = intRead - 1;
						// Only a row's first and last nodes are range-checked and used; the middle
						// nodes are read and ignored.
						if (j == 0 || j == connectivityNode - 1)
							checkIndex(pointId, points.length);

						if (j == 0) {

							String name = Resource.getLabel(
									"nouvelle_surcharge_repartie", new String[] {
											"%n",
											""
													+ (project
															.getLoadCount(DistributedLoad.class) + 1) });

							distributedLoad = new DistributedLoad(name);

							project.addLoad(distributedLoad);

							// Point 1 comes from the first node, with x capped at xmax; point 2
							// comes from the last node, with x at least xmin.
							distributedLoad.setPoint1X(Math.min(xmax,
									points[pointId].getX()));
							distributedLoad.setPoint1XEntered(true);

							distributedLoad.setPoint1Y(points[pointId].getY());
							distributedLoad.setPoint1YEntered(true);

						} else {
							if (j == connectivityNode - 1) {
								// Indexing by l reaches the load just added only if the project
								// held no distributed loads beforehand.
								distributedLoad = project
										.getLoads(DistributedLoad.class)[l];
								distributedLoad.setPoint2X(Math.max(xmin,
										points[pointId].getX()));
								distributedLoad.setPoint2XEntered(true);
								distributedLoad
										.setPoint2Y(points[pointId].getY());
								distributedLoad.setPoint2YEntered(true);
							}
						}

					}

					// swap the points so that point 1 is left of point 2
					distributedLoad = project.getLoads(DistributedLoad.class)[l];

					double cg = distributedLoad.getPoint1X();

					double cd = distributedLoad.getPoint2X();
					// For example, point1X 8 and point2X 3 become 3 and 8, and the Y values swap
					// with them.
					if (cg > cd) {
						distributedLoad.setPoint1X(cd);
						distributedLoad.setPoint2X(cg);
						cg = distributedLoad.getPoint1Y();

						cd = distributedLoad.getPoint2Y();

						distributedLoad.setPoint1Y(cd);
						distributedLoad.setPoint2Y(cg);

					}
				}

				//  surcharges en bord

				dis.read(real);
				intRead = (int) readInt(real);
				counter = counter + 1;

				// A value other than the -1 separator is only logged; reading continues.
				if (intRead != -1) {
					new Exception("surcahrges read failure").printStackTrace();
				}

				dis.read(real);
				intRead = (int) readInt(real);
				counter = counter + 1;

				while (intRead != -1) {
					nLoadB++;
					dis.read(real);
					intRead = (int) readInt(real);
					counter = counter + 1;

				}

				intRead = 0;

				// Offset so the second group's loads are indexed after those already in the
				// project.
				int alreadyAddedDistributedLoadNumber = project
						.getLoadCount(DistributedLoad.class);

				for (int l = 0; l < nLoadB; l++) {
					int pointId;
					for (j = 0; j < connectivityNode; j++) {

						dis.read(real);
						intRead = (int) readInt(real);
						counter = counter + 1;

						if (intRead == -1)
							new Exception("surcahrges read failure")
									.printStackTrace();

						pointId = intRead - 1;
						if (j == 0 || j == connectivityNode - 1)
							checkIndex(pointId, points.length);

						if (j == 0) {

							String name = Resource.getLabel(
									"nouvelle_surcharge_repartie", new String[] {
											"%n",
											""
													+ (project
															.getLoadCount(DistributedLoad.class) + 1) });
							distributedLoad = new DistributedLoad(name);

							project.addLoad(distributedLoad);
							// Roles are reversed here: the first node sets point 2 (x capped at
							// xmax) and the last node sets point 1 (x at least xmin), with no swap
							// afterwards.
							distributedLoad.setPoint2X(Math.min(xmax,
									points[pointId].getX()));
							distributedLoad.setPoint2XEntered(true);
							distributedLoad.setPoint2Y(points[pointId].getY());
							distributedLoad.setPoint2YEntered(true);

						} else {
							if (j == connectivityNode - 1) {
								distributedLoad = project
										.getLoads(DistributedLoad.class)[l
										+ alreadyAddedDistributedLoadNumber];
								distributedLoad.setPoint1X(Math.max(xmin,
										points[pointId].getX()));
								distributedLoad.setPoint1XEntered(true);
								distributedLoad
										.setPoint1Y(points[pointId].getY());
								distributedLoad.setPoint1YEntered(true);
							}
						}

					}

				}
				counter = 0;

			}

			// lire les valeur des tralocadr
			while (!readBlockname().equals("TRALOADR"))
				;

			// Only the first group's values are read: connectivityNode (x,y) pairs per load. The
			// first pair sets Q2 and the angle, the last sets Q1; (3,-4) gives Q2 5 and atan2
			// about -53.13°, stored as 53.13.
			elementsCount = readBlocksize() / DOUBLE_SIZE;
			byte[] real = new byte[DOUBLE_SIZE];

			double coordX;
			double coordY;
			double angvert = -1.0;

			// les surcharges radées
			for (int l = 0; l < nLoadA; l++) {

				distributedLoad = project.getLoads(DistributedLoad.class)[l];
				for (j = 0; j < connectivityNode; j++) {

					dis.read(real);
					coordX = readDouble(real);
					dis.read(real);
					coordY = readDouble(real);
					if (j == 0) {

						distributedLoad.setQ2(Math.sqrt(coordX * coordX + coordY
								* coordY));

						angvert = Math.atan2(coordY, coordX);

						distributedLoad.setAngle(-Math.toDegrees(angvert));

					} else {
						if (j == connectivityNode - 1)
							distributedLoad.setQ1(Math.sqrt(coordX * coordX
									+ coordY * coordY));
					}

				}

			}

			
			// lire les blocks des surcharges ponctuelles

			while (!readBlockname().equals("NFORCESI"))
				;

			// Two header ints, nforceA and nforceB, precede the node slots; for example, a 48-byte
			// block is 12 ints, so 10 slots. More than two slots are needed for anything to be
			// read.
			int numberOfSlins = readBlocksize() / INT_SIZE - 2;
			int nforceA = 0, nforceB = 0;

			if (numberOfSlins > 2) {
				byte[] n = new byte[INT_SIZE];
				dis.read(n);
				nforceA = (int) readInt(n);

				dis.read(n);
				nforceB = (int) readInt(n);

				if (numberOfSlins > 0) {

					int nodeNumber = 0;
					for (i = 0; i < numberOfSlins; i++) {
						dis.read(n);
						nodeNumber = (int) readInt(n);

						// Zero slots are skipped; each nonzero 1-based node number creates a
						// linear load at that node.
						if (nodeNumber != 0) {

							checkIndex(nodeNumber - 1, points.length);
							LinearLoad linearLoad;

							String name = Resource.getLabel(
									"nouvelle_surcharge_lineaire", new String[] {
											"%n",
											""
													+ (project
															.getLoadCount(LinearLoad.class) + 1) });
							linearLoad = new LinearLoad(name);

							project.addLoad(linearLoad);

							linearLoad.setPointX(points[nodeNumber - 1].getX());
							linearLoad.setPointXEntered(true);
							linearLoad.setPointY(points[nodeNumber - 1].getY());
							linearLoad.setPointYEntered(true);

						}

					}
				}

			}

			// lire les valeurs des surcharges ponctuelles

			while (!readBlockname().equals("NFORCESR"))
				;

			// Each force has 2 components x and y saved as doubles => 2*8=16
			numberOfSlins = readBlocksize() / 16;

			double angle;

			// NFORCESR holds all x components of the first group, then all its y components, then
			// the second group's x components, then its y components.
			if (numberOfSlins > 0) {
				real = new byte[DOUBLE_SIZE];

				// Summing as long avoids int overflow; the two groups must fit within the
				// project's linear loads.
				if (nforceA < 0 || nforceB < 0
						|| (long) nforceA + nforceB > project
								.getLoadCount(LinearLoad.class))
					throw new IOException("invalid force count: " + nforceA
							+ ", " + nforceB);

				double x[] = new double[nforceA];
				double y[] = new double[nforceA];

				for (i = 0; i < nforceA; i++) {

					dis.read(real);
					x[i] = readDouble(real);

				}

				for (i = 0; i < nforceA; i++) {

					dis.read(real);
					y[i] = readDouble(real);

				}

				for (i = 0; i < nforceA; i++) {

					// The first group maps to the first nforceA linear loads and the second to the
					// next nforceB.
					LinearLoad linearLoad = project.getLoads(LinearLoad.class)[i];
					linearLoad.setQ(Math.sqrt(x[i] * x[i] + y[i] * y[i]));
					// For example, x = 0 and y = -10 give Q 10 and atan2 -90°, which is negated
					// and stored as 90°.
					angle = -Math.atan2(y[i], x[i]);
					linearLoad.setAngle(Math.toDegrees(angle));

				}
				x = new double[nforceB];
				y = new double[nforceB];

				for (i = 0; i < nforceB; i++) {

					dis.read(real);
					x[i] = readDouble(real);

				}

				for (i = 0; i < nforceB; i++) {

					dis.read(real);
					y[i] = readDouble(real);

				}

				for (i = 0; i < nforceB; i++) {

					LinearLoad linearLoad = project.getLoads(LinearLoad.class)[i
							+ nforceA];

					linearLoad.setQ(Math.sqrt(x[i] * x[i] + y[i] * y[i]));

					angle = -Math.atan2(y[i], x[i]);
					linearLoad.setAngle(Math.toDegrees(angle));

				}

			}

			// Closed only when every block was read without an IOException.
			dis.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

}
