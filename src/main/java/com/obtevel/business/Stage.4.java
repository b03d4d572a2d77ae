/*
 * Decides whether a stage's geometric and hydraulic data allow its situations to be analysed, and
 * reports every problem found. isValid stops at the first failing test, while
 * getCheckPointsToCheck runs the same tests and turns each failure into an ERROR or INFO check
 * point, so a rule changed in one must be changed in the other. The polygon tests compare the
 * project's polygons with the soil region under the project's slope envelope for this stage.
 * Groundwater, groundwater-bottom and external groundwater point lists are checked for their
 * count, for covering the site width and for abscissae that never decrease.
 */
package com.obtevel.business;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.gui.print.Printable;
import com.tscommon.DoublePolygon;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A stage describes a set of geometric conditions (the limit envelope and related features, hydraulic conditions,
 * reinforcements) shared by its situations.
 */
public class Stage implements Commentable, XMLExportable2<Stage, Stage.StageImporter>, Printable<Stage.StagePrintType>
{
	/**
	 * Situations of this stage; isGivenHydraulicDataAGoodChoice scans them for a polygonal failure
	 * surface.
	 */
	final private SmartList<Situation> situations;

	/**
	 * Selects which hydraulic branch of the validation runs; in isValid, NOTHING and
	 * GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE add no test at all.
	 */
	private HydraulicConditionType hydraulicConditionType;

	/**
	 * Ordered groundwater profile; when the type is GROUNDWATER it needs at least two points, its
	 * first X at the project's XMin and its last at XMax (within 0.001), and no decrease in X.
	 */
	final private SmartList<GroundwaterPoint> groundwaterPoints;

	/**
	 * Only when this is true, and the type is GROUNDWATER, are groundwaterBottomPoints checked,
	 * under the same rules as groundwaterPoints.
	 */
	private boolean groundwaterBottomDefined;

	final private SmartList<GroundwaterBottomPoint> groundwaterBottomPoints;

	/**
	 * When true, externalGroundwaterPoints are checked; an empty list still passes, because only a
	 * count of exactly one is rejected.
	 */
	private boolean externalGroundwaterManuallyDefined;

	final private SmartList<ExternalGroundwaterPoint> externalGroundwaterPoints;

	/**
	 * Mesh points and triangles are only checked when the type is INTERSTITIAL_PRESSURES_MESH.
	 */
	final private SmartList<MeshPoint> meshPoints;

	final private SmartList<MeshTriangle> meshTriangles;

	/**
	 * When true, a missing slope envelope is tolerated and envelopeSegments are checked by
	 * ManualEnvelope.isValidEnvelope instead.
	 */
	private boolean envelopeManuallyDefined;

	/**
	 * Segments of the manually defined envelope, handed as they are to
	 * ManualEnvelope.isValidEnvelope.
	 */
	private Segment[] envelopeSegments;

	/**
	 * Describe the expected hydraulic conditions.
	 */
	public enum HydraulicConditionType implements XMLEnumExportable<HydraulicConditionType>
	{
		/**
		 * No groundwater, no given hydraulic conditions along failure surfaces.
		 */
		NOTHING
		{
			// Each constant's display text comes from a Resource label key, so its shown name
			// changes with the loaded labels.
			public String toString()
			{
				return Resource.getLabel( "hydrau_cond_type_nothing" );
			}
		},
		/**
		 * A groundwater is defined.
		 */
		GROUNDWATER
		{
			public String toString()
			{
				return Resource.getLabel( "hydrau_cond_type_nappe" );
			}
		},
		/**
		 * Given hydraulic conditions along failure surfaces (no groundwater).
		 */
		GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE
		{
			public String toString()
			{
				return Resource.getLabel( "hydrau_cond_type_given_data" );
			}
		},
		/**
		 * Interstitial pressures given by a mesh.
		 */
		INTERSTITIAL_PRESSURES_MESH
		{
			public String toString()
			{
				return Resource.getLabel( "hydrau_cond_type_interstitial_mesh" );
			}
		};
	}

	/**
	 * Tells, for each reinforcement, whether it is enabled in this stage; isThereBandsEnabled only
	 * reads the entries present, so a reinforcement with no entry counts as disabled.
	 */
	final private HashMap<Reinforcement, Boolean> enabledReinforcements;

	/**
	 * Single print type handed to the Printable interface.
	 */
	public enum StagePrintType
	{
		DATA;
	}

	/**
	 * Tells if the stage does not prevent the analyses of the situations it contains.
	 * The following things are tested:
	 * - slope envelope defined?
	 * - geometry without hole?
	 * - no enabled polygon outside the soil?
	 * - inputting points between outputting points for the slope envelope?
	 * - enough valid data about the hydraulic conditions?
	 * - valid external groundwater and manual envelope, if defined?
	 *
	 * @return true if the geometry is valid for a calculation; false otherwise.
	 */
	public boolean isValid()
	{
		// The slope envelope is required, unless the envelope is manually defined.
		if ( !envelopeManuallyDefined && Project.getProject().getSlopeEnvelope( this ) == null )
			return false;

		// Both polygon tests return false when no soil region can be built, so a missing envelope
		// fails only through the test above.
		if ( polygonHolesExist() )
			return false;

		if ( orphanPolygonsExist() )
			return false;

		// With no slope envelope this array is empty, so a stage with a manual envelope passes
		// here.
		if ( getInvalidSegmentsInEnvelope().length > 0 )
			return false;

		// The tolerance of 0.001 is absolute: with XMin = 0, a first point at X = 0.0005 passes
		// and one at 0.002 fails.
		if ( hydraulicConditionType == HydraulicConditionType.GROUNDWATER )
		{
			// There should be at least 2 defined points:
			if ( groundwaterPoints.size() < 2 )
				return false;

			// These points must cover the width of the site:
			if ( !Tools.areApproximatelyEqual( groundwaterPoints.getFirst().getX(), Project.getProject().getXMin(), 0.001 ) )
				return false;
			if ( !Tools.areApproximatelyEqual( groundwaterPoints.getLast().getX(), Project.getProject().getXMax(), 0.001 ) )
				return false;

			// Each point must possess valid values:
			for ( GroundwaterPoint groundwaterPoint: groundwaterPoints )
			{
				// Point validity is left to the point itself; the first invalid point ends the
				// check.
				if ( !groundwaterPoint.isValid() )
					return false;
			}

			// All validity criteria for points concerning the bottom of groundwater:
			if ( groundwaterBottomDefined )
			{
				// There should be at least 2 defined points:
				if ( groundwaterBottomPoints.size() < 2 )
					return false;

				// These points must cover the width of the site:
				if ( !Tools.areApproximatelyEqual( groundwaterBottomPoints.getFirst().getX(), Project.getProject().getXMin(), 0.001 ) )
					return false;
				if ( !Tools.areApproximatelyEqual( groundwaterBottomPoints.getLast().getX(), Project.getProject().getXMax(), 0.001 ) )
					return false;

				// Each point must possess valid values:
				for ( GroundwaterBottomPoint groundwaterBottomPoint: groundwaterBottomPoints )
				{
					// Same per-point rule as for the groundwater points, applied to the bottom
					// profile.
					if ( !groundwaterBottomPoint.isValid() )
						return false;
				}
			}

			// Their abscissae must be increasing:
			if ( !areGroundwaterPointAbscissaeIncreasing() )
				return false;

			// If the bottom of groundwater is defined, the same goes for these points:
			if ( groundwaterBottomDefined )
			{
				// Their abscissae must be increasing:
				if ( !areGroundwaterBottomPointAbscissaeIncreasing() )
					return false;
			}
		}

		else if ( hydraulicConditionType == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH )
		{
			// All mesh points are checked before any triangle.
			for ( MeshPoint meshPoint: meshPoints )
			{
				if ( !meshPoint.isValid() )
					return false;
			}
			for ( MeshTriangle meshTriangle: meshTriangles )
			{
				if ( !meshTriangle.isValid() )
					return false;
			}
		}

		// External groundwater:
		if ( externalGroundwaterManuallyDefined )
		{
			// No. of points:
			if ( externalGroundwaterPoints.size() == 1 )
				return false;

			// Validity of the points:
			for ( ExternalGroundwaterPoint externalGroundwaterPoint: externalGroundwaterPoints )
			{
				// A single point was rejected above, but an empty list reaches this loop and the
				// order test and passes both.
				if ( !externalGroundwaterPoint.isValid() )
					return false;
			}

			// Abscissae of points must be increasing:
			if ( !areExternalGroundwaterPointAbscissaeIncreasing() )
				return false;
		}

		// The manual envelope is checked against the whole project, not against this stage's slope
		// envelope.
		if ( envelopeManuallyDefined && !ManualEnvelope.isValidEnvelope( Project.getProject(), this.envelopeSegments ) )
			return false;

		// Reached only when no test above failed.
		return true;
	}

	/**
	 * Returns the list of "check points".
	 *
	 * @return the set of check points describing the problems found in this stage.
	 */
	public Set<Checkable.CheckPoint> getCheckPointsToCheck()
	{
		// Insertion order keeps the report in the order the tests run; a check point equal to one
		// already added is dropped by the set.
		final LinkedHashSet<Checkable.CheckPoint> checkPoints = new LinkedHashSet<Checkable.CheckPoint>();

		// 1. Slope envelope (unless it is manually defined):
		if ( !envelopeManuallyDefined && Project.getProject().getSlopeEnvelope( this ) == null )
			checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
					Resource.getLabel( "enveloppe_inexistante_erreur" ) ) );

		// Unlike isValid, every test runs, so several errors can be reported at once.
		if ( polygonHolesExist() )
			checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
					Resource.getLabel( "geometrie_comporte_trous_erreur" ) ) );

		if ( orphanPolygonsExist() )
			checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
					Resource.getLabel( "polygones_seuls_actives_erreur" ) ) );

		// 2. Segments of the slope envelope whose inputting point lies after their outputting point:
		Segment invalidSegments[] = getInvalidSegmentsInEnvelope();
		// Segment names are joined with ", ", e.g. A, B and C give "A, B, C", and passed with the
		// %s token to the label lookup.
		if ( invalidSegments.length > 0 )
		{
			String segmentsString = "";
			for ( int i = 0; i < invalidSegments.length; i++ )
			{
				segmentsString += invalidSegments[ i ].getName();
				if ( i < invalidSegments.length - 1 )
					segmentsString += ", ";
			}
			checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
					Resource.getLabel( "talus_surplomb_erreur", new String[]{"%s", segmentsString} ) ) );
		}

		// 3. Sufficiency of data about the groundwater:
		if ( hydraulicConditionType == HydraulicConditionType.GROUNDWATER )
		{
			// There should be at least 2 defined points:
			if ( groundwaterPoints.size() < 2 )
				checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
						Resource.getLabel( "nappe_au_moins_deux_points_erreur" ) ) );
			else
			{
				// These points must cover the width of the site:
				if ( !Tools.areApproximatelyEqual( groundwaterPoints.getFirst().getX(), Project.getProject().getXMin(), 0.001 ) )
					checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
							Resource.getLabel( "nappe_xmin_erreur" ) ) );
				// Unlike isValid, with fewer than two points the coverage and per-point checks are
				// skipped, though the order test below still runs and passes for zero or one
				// point.
				if ( !Tools.areApproximatelyEqual( groundwaterPoints.getLast().getX(), Project.getProject().getXMax(), 0.001 ) )
					checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
							Resource.getLabel( "nappe_xmax_erreur" ) ) );

				// Each point must possess valid values:
				for ( GroundwaterPoint groundwaterPoint: groundwaterPoints )
					checkPoints.addAll( groundwaterPoint.getCheckPointsToCheck() );
			}

			// All checking criteria for points concerning the bottom of groundwater:
			if ( groundwaterBottomDefined )
			{
				// There should be at least 2 defined points:
				if ( groundwaterBottomPoints.size() < 2 )
					checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
							Resource.getLabel( "fond_nappe_au_moins_deux_points_erreur" ) ) );
				else
				{
					// These points must cover the width of the site:
					if ( !Tools.areApproximatelyEqual( groundwaterBottomPoints.getFirst().getX(), Project.getProject().getXMin(), 0.001 ) )
						checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
								Resource.getLabel( "fond_nappe_xmin_erreur" ) ) );
					// Same skip rule as above: the coverage and per-point checks only run once at
					// least two bottom points exist.
					if ( !Tools.areApproximatelyEqual( groundwaterBottomPoints.getLast().getX(), Project.getProject().getXMax(), 0.001 ) )
						checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
								Resource.getLabel( "fond_nappe_xmax_erreur" ) ) );

					// Each point must possess valid values:
					for ( GroundwaterBottomPoint groundwaterBottomPoint: groundwaterBottomPoints )
						checkPoints.addAll( groundwaterBottomPoint.getCheckPointsToCheck() );
				}
			}

			// Their abscissae must be increasing:
			if ( !areGroundwaterPointAbscissaeIncreasing() )
				checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
						Resource.getLabel( "nappe_points_abscisses_pas_croissantes_erreur" ) ) );

			// If the bottom of groundwater is defined, the same goes for these points:
			if ( groundwaterBottomDefined )
			{
				// Their abscissae must be increasing:
				if ( !areGroundwaterBottomPointAbscissaeIncreasing() )
					checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
							Resource.getLabel( "fond_nappe_points_abscisses_pas_croissantes_erreur" ) ) );
			}
		}
		else if ( hydraulicConditionType == HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE
				&& !isGivenHydraulicDataAGoodChoice() )
		{
			// Given hydraulic data is only useful if a polygonal failure surface situation exists in this stage:
			checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.INFO,
					Resource.getLabel( "pression_interstitielle_inutile_information" ) ) );
		}

		else if ( hydraulicConditionType == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH )
		{
			// Each mesh point and triangle adds its own check points; nothing here checks how many
			// there are.
			for ( MeshPoint meshPoint: meshPoints )
				checkPoints.addAll( meshPoint.getCheckPointsToCheck() );
			for ( MeshTriangle meshTriangle: meshTriangles )
				checkPoints.addAll( meshTriangle.getCheckPointsToCheck() );
		}

		// External groundwater:
		if ( externalGroundwaterManuallyDefined )
		{
			// No. of points:
			if ( externalGroundwaterPoints.size() == 1 )
				checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
						Resource.getLabel( "nappe_exterieure_au_moins_deux_points_erreur" ) ) );
			else
				// Checking of the points:
				for ( ExternalGroundwaterPoint externalGroundwaterPoint: externalGroundwaterPoints )
					checkPoints.addAll( externalGroundwaterPoint.getCheckPointsToCheck() );

			// Abscissae of points must be increasing:
			if ( !areExternalGroundwaterPointAbscissaeIncreasing() )
				checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
						Resource.getLabel( "nappe_exterieure_points_abscisses_pas_croissantes_erreur" ) ) );
		}

		// Reported under a single label whatever ManualEnvelope.isValidEnvelope found wrong.
		if ( envelopeManuallyDefined && !ManualEnvelope.isValidEnvelope( Project.getProject(), this.envelopeSegments ) )
			checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
					Resource.getLabel( "enveloppe_xmin_xmax_erreur" ) ) );

		// An empty set means no problem, but INFO entries can appear even when isValid returns
		// true.
		return checkPoints;
	}

	/**
	 * True as soon as one enabled reinforcement is a Strip; disabled strips and other
	 * reinforcement kinds are ignored.
	 */
	public boolean isThereBandsEnabled()
	{
		for ( Map.Entry<Reinforcement, Boolean> entry: enabledReinforcements.entrySet() )
		{
			if ( entry.getKey() instanceof Strip && entry.getValue() )
				return true;
		}
		return false;
	}

	/**
	 * True when every enabled polygon has an affected soil layer; disabled polygons are ignored,
	 * and a project with no polygons gives true.
	 */
	boolean areAllPolygonsAffected()
	{
		for ( Polygon polygon: Project.getProject().getPolygons() )
		{
			if ( isPolygonEnabled( polygon ) )
			{
				if ( getAffectedSoilLayerForPolygon( polygon ) == null )
					return false;
			}
		}
		return true;
	}

	/**
	 * A disabled polygon counts as a hole when the center of each of its segments lies inside the
	 * soil polygon; a single segment center outside means it touches the air, so it is not a hole.
	 * A disabled polygon with no segments also counts as a hole, since the inner loop never sets
	 * the flag.
	 */
	private boolean polygonHolesExist()
	{
		DoublePolygon soilPolygon = getSoilPolygon();
		if ( soilPolygon == null )
			return false;
		for ( Polygon polygon: Project.getProject().getPolygons() )
		{
			if ( !isPolygonEnabled( polygon ) )
			{
				// The polygon is not included in this stage.
				// Go through the segments of this polygon and check whether all of them lie inside the soil:
				boolean oneSeegmentSeesTheAir = false;
				for ( Segment segment: polygon.getSegments() )
				{
					if ( !soilPolygon.contains( segment.getCenter() ) )
					{
						oneSeegmentSeesTheAir = true;
						break;
					}
				}

				// If all of them lie inside the soil, the disabled polygon is a hole in the geometry:
				if ( !oneSeegmentSeesTheAir )
					return true;
			}
		}
		return false;
	}

	/**
	 * An enabled polygon is an orphan when any segment end lies outside the soil region built from
	 * the slope envelope, beyond the 0.001 boundary tolerance of contains.
	 */
	private boolean orphanPolygonsExist()
	{
		com.vividsolutions.jts.geom.Polygon jtsSoilPolygon = getJTSSoilPolygon();
		if ( jtsSoilPolygon == null )
			return false;
		for ( Polygon polygon: Project.getProject().getPolygons() )
		{
			if ( isPolygonEnabled( polygon ) )
			{
				for ( Segment segment: polygon.getSegments() )
				{
					if ( !contains( jtsSoilPolygon, segment.getPoint1() ) )
						return true;
					if ( !contains( jtsSoilPolygon, segment.getPoint2() ) )
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * JTS contains is false for points on the boundary, so the distance test also accepts points
	 * on the boundary or within 0.001 of it, such as a vertex shared with the envelope.
	 */
	private static boolean contains( final com.vividsolutions.jts.geom.Polygon polygon, final Point2D point )
	{
		final com.vividsolutions.jts.geom.Point jtsPoint = new com.vividsolutions.jts.geom.Point( new CoordinateArraySequence( new Coordinate[]{new Coordinate( point.getX(),
				point.getY() )} ), Project.GEOMETRY_FACTORY );
		if ( polygon.contains( jtsPoint ) )
			return true;
		// If it lies on or very near the boundary:
		if ( polygon.distance( jtsPoint ) < 0.001 )
			return true;
		return false;
	}

	/**
	 * Closes the envelope polyline into a ring down to the substratum bottom: envelope points,
	 * then (XMax, bottom), (XMin, bottom) and the first point again. For example, envelope
	 * (0,10),(20,5) with bottom -10 gives (0,10),(20,5),(20,-10),(0,-10),(0,10). Returns null when
	 * the project has no slope envelope for this stage.
	 */
	private com.vividsolutions.jts.geom.Polygon getJTSSoilPolygon()
	{
		AutomaticEnvelope slopeEnvelope = Project.getProject().getSlopeEnvelope( this );
		if ( slopeEnvelope == null )
			return null;

		final SmartList<Coordinate> coordinates = new SmartList<Coordinate>();
		Point[] envelopePoints = slopeEnvelope.getEnvelopePoints();
		for ( Point point: envelopePoints )
			coordinates.add( new Coordinate( point.getX(), point.getY() ) );
		double bottomCotation = Project.getProject().getSubstratumBottomCotation();
		coordinates.add( new Coordinate( Project.getProject().getXMax(), bottomCotation ) );
		coordinates.add( new Coordinate( Project.getProject().getXMin(), bottomCotation ) );
		// Repeat the first point at the end to close the ring:
		coordinates.add( new Coordinate( envelopePoints[ 0 ].getX(), envelopePoints[ 0 ].getY() ) );

		return new com.vividsolutions.jts.geom.Polygon( new LinearRing( new CoordinateArraySequence( coordinates.toArray( new Coordinate[coordinates.size()] ) ),
				Project.GEOMETRY_FACTORY ), new LinearRing[0], Project.GEOMETRY_FACTORY );
	}

	/**
	 * A segment is flagged when its inputting X exceeds its outputting X by more than 0.001: input
	 * 12 and output 10 is flagged, input 10.0005 and output 10 is not. If either point cannot be
	 * computed and an exception is thrown, the segment is flagged too.
	 */
	private Segment[] getInvalidSegmentsInEnvelope()
	{
		AutomaticEnvelope slopeEnvelope = Project.getProject().getSlopeEnvelope( this );

		if ( slopeEnvelope == null )
			return new Segment[0];

		SmartList<Segment> invalidSegments = new SmartList<Segment>();

		final Segment[] envelopeSegments = slopeEnvelope.getEnvelopeSegments();
		for ( int i = 0; i < envelopeSegments.length; i++ )
		{
			// A segment is invalid when its inputting point lies clearly to the right of its outputting point.
			try
			{
				if ( slopeEnvelope.getInputtingPointForSegmentAt( i ).getX() > slopeEnvelope.getOutputtingPointForSegmentAt( i ).getX()
						&& !Tools.areApproximatelyEqual( slopeEnvelope.getInputtingPointForSegmentAt( i ).getX(), slopeEnvelope.getOutputtingPointForSegmentAt( i ).getX(), 0.001 ) )
					invalidSegments.add( envelopeSegments[ i ] );
			}
			catch ( Exception e )
			{
				// The inputting or outputting point could not be determined:
				// this segment is therefore flagged as invalid.
				invalidSegments.add( envelopeSegments[ i ] );
			}
		}

		return invalidSegments.toArray( new Segment[invalidSegments.size()] );
	}

	/**
	 * Given hydraulic data is worthwhile only if at least one situation of the stage uses a
	 * polygonal failure surface; with no situations this is false.
	 */
	private boolean isGivenHydraulicDataAGoodChoice()
	{
		for ( Situation situation: situations )
		{
			if ( situation.getFailureSurfaceType() == Situation.FailureSurfaceType.POLYGONAL_SURFACE )
				return true;
		}
		return false;
	}

	/**
	 * Despite the name, equal neighbouring abscissae are accepted: 0, 5, 5, 10 gives true and 0,
	 * 6, 5 gives false. An empty list or a single point gives true.
	 */
	public boolean areGroundwaterPointAbscissaeIncreasing()
	{
		for ( int i = 1; i < groundwaterPoints.size(); i++ )
		{
			if ( groundwaterPoints.get( i - 1 ).getX() > groundwaterPoints.get( i ).getX() )
				return false;
		}
		return true;
	}

	/**
	 * Same non-decreasing rule, applied to the groundwater bottom points.
	 */
	public boolean areGroundwaterBottomPointAbscissaeIncreasing()
	{
		for ( int i = 1; i < groundwaterBottomPoints.size(); i++ )
		{
			if ( groundwaterBottomPoints.get( i - 1 ).getX() > groundwaterBottomPoints.get( i ).getX() )
				return false;
		}
		return true;
	}

	/**
	 * Same non-decreasing rule, applied to the external groundwater points.
	 */
	public boolean areExternalGroundwaterPointAbscissaeIncreasing()
	{
		for ( int i = 1; i < externalGroundwaterPoints.size(); i++ )
		{
			if ( externalGroundwaterPoints.get( i - 1 ).getX() > externalGroundwaterPoints.get( i ).getX() )
				return false;
		}
		return true;
	}
}
