/*
 * Models a ground anchor as a reinforcement: an ungrouted segment runs from the head point to a
 * middle point, then a grouted segment runs on to the tail, both along the anchor angle. The
 * middle and tail positions are always derived from the head point, the two lengths and the angle
 * in degrees. paint and getSelectionBounds reuse this geometry, with paint negating y for screen
 * space. Setters mark the project as modified only when a value actually changes. getXMLForm and
 * the nested importer write and read the same attribute keys, and static helpers pick default
 * names that are not yet used among the project's anchors.
 */
package com.obtevel.business.soilaction;

import com.obtevel.business.AnchorWizardable;
import com.obtevel.business.Checkable;
import com.obtevel.business.Comment;
import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.tscommon.Common;
import com.tscommon.Resource;
import com.tscommon.SecureArea;
import com.tscommon.Tools;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;
import com.tscommon.xml2.XMLUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.LinkedHashSet;
import java.util.Set;

public class Anchor extends Reinforcement implements XMLExportable2<Anchor, Anchor.AnchorImporter>, AnchorWizardable
{

	// Doubles . 
	private double ungroutedLength;	// [m]
	/**
	 * Length of the segment from the middle point to the tail, drawn thicker than the ungrouted
	 * part; the sum of both lengths must be non-zero for the anchor to be valid.
	 */
	private double groutedLength;		// [m]

	// Enums . 
	private CalculationRule calculationRule;
	/**
	 * Never null after construction or through the setter, which rejects null.
	 */
	private Reinforcement.QsOrigin qsOrigin;

	// Booleans . 
	private boolean rqsCalculatedFromQsAndAlpha;

	// Doubles . 
	private double rqs; // [kN]


	/** 
	 * Construit un Anchor (description incomplete et non valide en retour, a completer avec les setters) . 
	 * L origine de Qs est reprise du premier tirant du projet s il en existe un .
	 */
	public Anchor(String name)
	{
		super(name);

		this.ungroutedLength = 0;
		this.groutedLength = 0;
		this.calculationRule = Anchor.CalculationRule.LENGTH_GROUT_PRORATA;
		// A new anchor takes the Qs origin of the project's first existing anchor, so a project
		// must already be available when any Anchor is constructed, including during clone and XML
		// import, where the value is then overwritten.
		if (Project.getProject().getReinforcementCount(Anchor.class) > 0)
		{
			Anchor firstAnchor = Project.getProject().getReinforcements(Anchor.class)[0];
			this.qsOrigin = firstAnchor.getQsOrigin();
		} else {
			this.qsOrigin = Reinforcement.QsOrigin.CURVES;
		}
		this.rqsCalculatedFromQsAndAlpha = false;
		this.rqs = 0;
	}


	// **************************************** Getters et setters . 

	@Override
	public Point2D getTailPoint()
	{
		// The tail lies along the reverse of the angle's direction vector; for head (0,0), angle
		// 30, ungrouted 5 and grouted 10, the total 15 gives tail (-15·cos30, -15·sin30) =
		// (-12.99, -7.5).
		return new Point2D.Double(this.point.getX() - (this.ungroutedLength + this.groutedLength) * Math.cos(this.angle / 180.0 * Math.PI), 
				this.point.getY() - (this.ungroutedLength + this.groutedLength) * Math.sin(this.angle / 180.0 * Math.PI));
	}
	public Point2D getMiddlePoint()
	{
		// Same direction as the tail but using only the ungrouted length: the same example gives
		// (-4.33, -2.5).
		return new Point2D.Double(this.point.getX() - this.ungroutedLength * Math.cos(this.angle / 180.0 * Math.PI), 
				this.point.getY() - this.ungroutedLength * Math.sin(this.angle / 180.0 * Math.PI));
	}

	public double getUngroutedLength()
	{
		return ungroutedLength;
	}
	public void setUngroutedLength(double ungroutedLength)
	{
		// The project is flagged before the assignment, and only when the value differs, so
		// resetting the same length leaves the project unmodified; a NaN argument always counts as
		// a change because NaN != NaN.
		if (this.ungroutedLength != ungroutedLength) Project.getProject().setAsModified(this);
		this.ungroutedLength = ungroutedLength;
	}
	public double getGroutedLength()
	{
		return groutedLength;
	}
	public void setGroutedLength(double groutedLength)
	{
		if (this.groutedLength != groutedLength) Project.getProject().setAsModified(this);
		this.groutedLength = groutedLength;
	}

	public CalculationRule getCalculationRule()
	{
		return calculationRule;
	}
	public void setCalculationRule(CalculationRule calculationRule)
	{
		// Rejecting null keeps the invariant, also set by the constructor, that a rule is always
		// present.
		if (calculationRule == null) throw new IllegalArgumentException("Calculation rule must be not null");
		if (this.calculationRule != calculationRule) Project.getProject().setAsModified(this);
		this.calculationRule = calculationRule;
	}

	public Reinforcement.QsOrigin getQsOrigin()
	{
		return qsOrigin;
	}
	public void setQsOrigin(Reinforcement.QsOrigin qsOrigin)
	{
		if (qsOrigin == null) throw new IllegalArgumentException("Qs origin must be not null");
		if (this.qsOrigin != qsOrigin) Project.getProject().setAsModified(this);
		this.qsOrigin = qsOrigin;
	}

	public boolean isRqsCalculatedFromQsAndAlpha()
	{
		return rqsCalculatedFromQsAndAlpha;
	}
	public void setRqsCalculatedFromQsAndAlpha(boolean rqsCalculatedFromQsAndAlpha)
	{
		if (this.rqsCalculatedFromQsAndAlpha != rqsCalculatedFromQsAndAlpha) Project.getProject().setAsModified(this);
		this.rqsCalculatedFromQsAndAlpha = rqsCalculatedFromQsAndAlpha;
	}

	public double getRqs()
	{
		return rqs;
	}
	public void setRqs(double rqs)
	{
		if (this.rqs != rqs) Project.getProject().setAsModified(this);
		this.rqs = rqs;
	}


	// **************************************** Methodes. 

	public Anchor cloneAnchor(boolean keepComments)
	{
		// The constructor reads the project's first anchor for qsOrigin, but that value is
		// replaced below, so the clone matches this anchor field by field.
		Anchor anchor = new Anchor(this.name);

		// setLocation copies the coordinates into the clone's own point rather than sharing this
		// point object.
		anchor.point.setLocation(this.point);
		anchor.pointXEntered = this.pointXEntered;
		anchor.pointYEntered = this.pointYEntered;
		anchor.horizontalSpacing = this.horizontalSpacing;
		anchor.angle = this.angle;
		anchor.spreadBaseWidth = this.spreadBaseWidth;
		anchor.spreadAngle = this.spreadAngle;
		anchor.tr = this.tr;
		// Comments are rebuilt with the clone as their owner, and only when asked for.
		if (keepComments) for(Comment comment : this.comments) anchor.comments.add(comment.cloneComment(anchor));

		anchor.ungroutedLength = this.ungroutedLength;
		anchor.groutedLength = this.groutedLength;
		anchor.calculationRule = this.calculationRule;
		anchor.qsOrigin = this.qsOrigin;
		anchor.rqsCalculatedFromQsAndAlpha = this.rqsCalculatedFromQsAndAlpha;
		anchor.rqs = this.rqs;

		return anchor;
	}

	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules)
	{
		boolean enabled;
		// Three outcomes: no current stage or an enabled anchor draws normally; a disabled anchor
		// is drawn semi-transparent when no situation is selected; otherwise nothing is drawn at
		// all.
		if (Project.getProject().getCurrentStage() != null)
		{
			if (!Project.getProject().getCurrentStage().isReinforcementEnabled(this))
			{
				if (Project.getProject().getCurrentStage().getCurrentSituation() != null) return; // Renforcement visibles seulement pour les situations naturelles.
				else enabled = false; // Renforcement semi-transparent.
			} else enabled = true;
		} else enabled = true;

		double zoomFactor = graphicalRules.getZoomFactor(); 
		// Selection is detected by reference identity with the object stored in the graphical
		// rules.
		boolean selected = (graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE, null) == this);

		// Geometrie 
		Point2D head = new Point2D.Double(this.point.getX(), -this.point.getY());
		// Screen y points down, so the model y is negated and the sin term is added instead of
		// subtracted; with angle 30 and ungrouted 5 the middle sits 2.5 units below the head on
		// screen.
		Point2D middle = new Point2D.Double(this.point.getX() - this.ungroutedLength * Math.cos(this.angle / 180.0 * Math.PI), 
				-this.point.getY() + this.ungroutedLength * Math.sin(this.angle / 180.0 * Math.PI));
		Point2D tail = new Point2D.Double(middle.getX() - this.groutedLength * Math.cos(this.angle / 180.0 * Math.PI), 
				middle.getY() + this.groutedLength * Math.sin(this.angle / 180.0 * Math.PI));

		// The ungrouted segment is a thin green line and the grouted one a stroke three times as
		// wide in violet, each with its own disabled colour.
		g2d.setColor(enabled ? ENABLED_DARK_GREEN : DISABLED_DARK_GREEN);
		g2d.setStroke(new AdaptiveStroke(1f, graphicalRules));
		Line2D headToMiddleLine = new Line2D.Double(head, middle);
		g2d.draw(headToMiddleLine);

		g2d.setColor(enabled ? ENABLED_DARK_VIOLET : DISABLED_DARK_VIOLET);
		g2d.setStroke(new AdaptiveStroke(3f, graphicalRules));
		Line2D middleToTailLine = new Line2D.Double(middle, tail);
		g2d.draw(middleToTailLine);

		if (selected)
		{
			g2d.setPaint(enabled ? SELECTED_ENABLED_REINFORCEMENT_COLOR : SELECTED_DISABLED_REINFORCEMENT_COLOR);
			g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[] {50f, 2.4f}, 0f, true, graphicalRules));
			// Radii are divided by the zoom factor so the markers keep a fixed on-screen size; at
			// zoom 2 the inner head arc has radius 3.5 units. The head arcs are centred on the
			// anchor angle, while the tail arcs start 180 degrees further round, so they face the
			// opposite way.
			g2d.draw(new Arc2D.Double(head.getX() - 7/zoomFactor, head.getY() - 7/zoomFactor, 14/zoomFactor, 14/zoomFactor, angle - 120, 240, Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(head.getX() - 11/zoomFactor, head.getY() - 11/zoomFactor, 22/zoomFactor, 22/zoomFactor, angle - 90, 180, Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(tail.getX() - 5/zoomFactor, tail.getY() - 5/zoomFactor, 10/zoomFactor, 10/zoomFactor, angle + 60, 240, Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(tail.getX() - 9/zoomFactor, tail.getY() - 9/zoomFactor, 18/zoomFactor, 18/zoomFactor, angle + 90, 180, Arc2D.OPEN));

			// The dashed overlay reuses the two line objects with their original widths of 1 and
			// 3, so the selection pattern sits exactly on the segments.
			g2d.setStroke(new AdaptiveStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[] {9, 7f}, 0f, true, graphicalRules));
			g2d.draw(headToMiddleLine);
			g2d.setStroke(new AdaptiveStroke(3f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[] {9, 7f}, 0f, true, graphicalRules));
			g2d.draw(middleToTailLine);
		}

		// Tete . 
		double size;
		// A black disc is filled first and a smaller coloured disc on top, leaving a black ring
		// one pixel wide; selected heads grow from 2.5 to 3.5 pixels and turn red.
		size = selected ? 3.5 : 2.5;
		g2d.setPaint(Color.BLACK);
		g2d.fill(new Ellipse2D.Double(head.getX() - size/zoomFactor, head.getY() - size/zoomFactor, size*2/zoomFactor, size*2/zoomFactor));
		size = selected ? 2.5 : 1.5;
		g2d.setPaint(selected ? Color.RED : Color.GREEN);
		g2d.fill(new Ellipse2D.Double(head.getX() - size/zoomFactor, head.getY() - size/zoomFactor, size*2/zoomFactor, size*2/zoomFactor));

		// Texte . 
		if (Project.getProject().isShowReinforcementNames())
		{
			// The label is centred between head and tail and pushed 4 pixels down on screen.
			Point2D center = new Point2D.Double((head.getX() + tail.getX()) / 2.0, (head.getY() + tail.getY()) / 2.0 + 4 / zoomFactor);
			// Alignment follows the sign of cos(angle): at 30 degrees cos is positive and the text
			// is TOP_LEFT_CENTERED, at 120 degrees it is TOP_RIGHT_CENTERED.
			AdaptiveFontShape fontShape = new AdaptiveFontShape(name, center.getX(), center.getY(), 7.0, (Math.cos(angle * Math.PI / 180.0) > 0) ? AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED : AbstractFontShape.AnchorLocation.TOP_RIGHT_CENTERED, g2d, graphicalRules);
			// The outline is stroked with the glow colour before the fill, so the fill stays on
			// top and the glow only shows around the glyphs.
			g2d.setPaint(GLOW_COLOR);
			g2d.setStroke(new AdaptiveStroke(3f, graphicalRules));
			g2d.draw(fontShape);
			g2d.setPaint(Tools.darkenOrLightenColor(ENABLED_DARK_GREEN, -0.2f));
			g2d.fill(fontShape);
		}
	}
	/**
	 * Both disabled colours point to the shared DISABLED_COLOR, so disabled anchors lose the green
	 * and violet distinction.
	 */
	private static final Color ENABLED_DARK_GREEN  = Color.GREEN.darker();
	private static final Color DISABLED_DARK_GREEN  = DISABLED_COLOR;
	private static final Color ENABLED_DARK_VIOLET = new Color(146, 40, 178);
	private static final Color DISABLED_DARK_VIOLET = DISABLED_COLOR;

	@Override
	public Shape getSelectionBounds(GraphicalRules graphicalRules)
	{
		// The whole anchor (line plus head, middle and tail circles) is the default hit zone.
		return this.getSelectionBounds(graphicalRules, SelectionType.ALL_THE_ANCHOR);
	}
	public Shape getSelectionBounds(GraphicalRules graphicalRules, SelectionType selectionType)
	{
		// Mirrors paint's case where nothing is drawn: with a situation selected and the anchor
		// disabled, a SecureArea built without a shape is returned.
		if (Project.getProject().getCurrentStage() != null && Project.getProject().getCurrentStage().getCurrentSituation() != null && !Project.getProject().getCurrentStage().isReinforcementEnabled(this)) return new SecureArea();

		// Model coordinates are used here, not the y-negated ones from paint.
		Point2D head = this.point;
		Point2D middle = this.getMiddlePoint();
		Point2D tail = this.getTailPoint();

		// The snap step is in pixels, so dividing by the zoom keeps the circles a constant size on
		// screen; a step of 6 at zoom 2 gives a radius of 3 units.
		double effectiveStep = Project.getProject().getSnapToGeometryStep() / graphicalRules.getZoomFactor();

		SecureArea headArea = null;
		SecureArea middleArea = null;
		SecureArea tailArea = null;

		// Each circle is built only when the selection type needs it, and each JUST_ type returns
		// its single circle below without the line.
		if (selectionType != SelectionType.JUST_THE_TAIL && selectionType != SelectionType.JUST_THE_MIDDLE) headArea = new SecureArea(new Ellipse2D.Double(head.getX() - effectiveStep, head.getY() - effectiveStep, 2 * effectiveStep, 2 * effectiveStep));
		if (selectionType != SelectionType.JUST_THE_HEAD && selectionType != SelectionType.JUST_THE_TAIL) middleArea = new SecureArea(new Ellipse2D.Double(middle.getX() - effectiveStep, middle.getY() - effectiveStep, 2 * effectiveStep, 2 * effectiveStep));
		if (selectionType != SelectionType.JUST_THE_HEAD && selectionType != SelectionType.JUST_THE_MIDDLE) tailArea = new SecureArea(new Ellipse2D.Double(tail.getX() - effectiveStep, tail.getY() - effectiveStep, 2 * effectiveStep, 2 * effectiveStep));

		if (selectionType == SelectionType.JUST_THE_HEAD) return headArea;
		if (selectionType == SelectionType.JUST_THE_MIDDLE) return middleArea;
		if (selectionType == SelectionType.JUST_THE_TAIL) return tailArea;

		SecureArea totalArea = new SecureArea(new AdaptiveStroke(Project.getProject().getSnapToGeometryStep() * 2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, graphicalRules).createStrokedShape(new Line2D.Double(head, tail))); // Facteur 2 pour que la zone de clic soit plus large que la ligne representant le renforcement.
		try
		{ // Deux zones qui ne se touchent que tangentiellement peuvent lever une Exception lors de l ajout, d ou le try-catch.
			// Each add is wrapped separately so that a failure on one circle is only logged and
			// the remaining circles are still merged into the result.
			totalArea.add(headArea);
		} catch (Exception e)
		{
			Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() + ")");
		}
		try
		{
			totalArea.add(middleArea);
		} catch (Exception e)
		{
			Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() + ")");
		}
		try
		{
			totalArea.add(tailArea);
		} catch (Exception e)
		{
			Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() + ")");
		}
		return totalArea;
	}

	public enum SelectionType
	{
		/**
		 * ALL_THE_ANCHOR combines the line with all three circles; each other value gives only one
		 * circle.
		 */
		ALL_THE_ANCHOR, JUST_THE_HEAD, JUST_THE_MIDDLE, JUST_THE_TAIL;
	}

	@Override
	public String getPrettyString()
	{
		return this.name;
	}

	@Override
	public boolean isValid()
	{
		// Returns false at the first failing check; these are exactly the ERROR conditions of
		// getCheckPointsToCheck, so the warnings (zero angle, spacing or tr) never make an anchor
		// invalid.
		if (this.name.isEmpty()) return false;
		if (!this.pointXEntered) return false;
		else if (!this.pointYEntered) return false;
		else if (this.point.getX()<Project.getProject().getXMin()) return false;
		else if (this.point.getX()>Project.getProject().getXMax()) return false;
		else if (this.ungroutedLength+this.groutedLength == 0) return false;
		return true;
	}

	@Override
	public Set<Checkable.CheckPoint> getCheckPointsToCheck()
	{
		// A LinkedHashSet keeps the messages in checking order, and unlike isValid every condition
		// is tested, so all problems are reported together.
		LinkedHashSet<Checkable.CheckPoint> checkPoints = new LinkedHashSet<>();
		
		if (this.name.isEmpty()) checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("nom_tirant_vide_erreur")));
		if (!this.pointXEntered) checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_renforcement_doit_etre_saisi_erreur")));
		if (!this.pointYEntered) checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("y_renforcement_doit_etre_saisi_erreur")));
		if (this.point.getX()<Project.getProject().getXMin()) checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_tirant_inferieur_xmin_erreur")));
		if (this.point.getX()>Project.getProject().getXMax()) checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_tirant_superieur_xmax_erreur")));
		// An angle of exactly zero and a zero spacing or tr are reported only as warnings.
		if (this.angle==0) checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("angle_tirant_zero_avertissement")));
		if (this.horizontalSpacing==0) checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("espacement_tirant_zero_avertissement")));
		if (this.ungroutedLength+this.groutedLength == 0) checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("longueur_libre_et_scellee_tirant_zero_erreur")));
		if (this.tr == 0) checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("tr_tirant_zero_avertissement")));
		
		return checkPoints;
	}

	@Override
	public Stage[] getAlteringStages()
	{
		// No stage is reported as altering an anchor, so the returned array is always empty.
		return new Stage[] {};
	}


	// **************************************** Export XML .

	public SmartElement getXMLForm(String name)
	{
		// Every attribute key written here must match a key read by AnchorImporter, or the value
		// is lost on reload.
		SmartElement smartElement = new SmartElement(name);

		smartElement.setAttribute2("type", "Anchor");
		smartElement.setAttribute2("name", this.name);
		smartElement.addContent2(XMLUtils.getXMLForm(this.point, "point"));
		smartElement.setAttribute2("pointXEntered", Boolean.valueOf(this.pointXEntered));
		smartElement.setAttribute2("pointYEntered", Boolean.valueOf(this.pointYEntered));
		smartElement.setAttribute2("horizontalSpacing", Double.valueOf(this.horizontalSpacing));
		smartElement.setAttribute2("angle", Double.valueOf(this.angle));
		smartElement.setAttribute2("spreadBaseWidth", Double.valueOf(this.spreadBaseWidth));
		smartElement.setAttribute2("spreadAngle", Double.valueOf(this.spreadAngle));
		smartElement.setAttribute2("tr", Double.valueOf(this.tr));
		for(Comment comment : this.comments) smartElement.addContent2(comment, "comment");
		smartElement.setAttribute2("ungroutedLength", Double.valueOf(this.ungroutedLength));
		smartElement.setAttribute2("groutedLength", Double.valueOf(this.groutedLength));
		smartElement.setAttribute2("calculationRule", this.calculationRule);
		smartElement.setAttribute2("qsOrigin", this.qsOrigin);
		smartElement.setAttribute2("rqsCalculatedFromQsAndAlpha", Boolean.valueOf(this.rqsCalculatedFromQsAndAlpha));
		smartElement.setAttribute2("rqs", Double.valueOf(this.rqs));

		return smartElement;
	}
	/**
	 * Rebuilds an anchor from the element written by getXMLForm, assigning fields directly so no
	 * setter marks the project as modified.
	 */
	public static class AnchorImporter implements XMLExportable2.XMLImporter2<Anchor>
	{
		@Override
		public Anchor readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception
		{
			// Creation geometrie.
			Anchor anchor = new Anchor(smartElement.getAttributeValue2("name"));
			anchor.point.setLocation(XMLUtils.readPointFrom(smartElement.getChild2("point")));
			anchor.pointXEntered = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "pointXEntered", true);
			anchor.pointYEntered = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "pointYEntered", true);
			anchor.horizontalSpacing = (double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "horizontalSpacing");
			anchor.angle = (double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "angle");
			anchor.spreadBaseWidth = (double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "spreadBaseWidth");    
			anchor.spreadAngle = (double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "spreadAngle");          
			anchor.tr = (double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "tr");
			// The anchor is registered under the commentable reference before its comments are
			// read, so the reference already exists while each Comment is rebuilt.
			referencesPackager.addReference("commentable", anchor); for(SmartElement commentSmartElement : smartElement.getChildren2("comment")) anchor.comments.add(XMLUtils.readObjectFrom(Comment.class, commentSmartElement, referencesPackager));   

			// Creation proprietes.
			anchor.ungroutedLength = (double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "ungroutedLength");
			anchor.groutedLength = (double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "groutedLength");
			// The enum values read here replace the defaults the constructor chose, including the
			// qsOrigin copied from the project's first anchor.
			anchor.calculationRule = (Anchor.CalculationRule) smartElement.getAttributeValue2(Anchor.CalculationRule.class, "calculationRule");
			anchor.qsOrigin = (Reinforcement.QsOrigin) smartElement.getAttributeValue2(Reinforcement.QsOrigin.class, "qsOrigin");
			anchor.rqsCalculatedFromQsAndAlpha = (boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "rqsCalculatedFromQsAndAlpha");
			anchor.rqs = (double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "rqs");

			return anchor;
		}
	}


	public static String generateNextAnchorName()
	{
		return generateNextAnchorName(Project.getProject());
	}
	public static String generateNextAnchorName(Project project)
	{
		Anchor[] anchors = project.getReinforcements(Anchor.class);
		// Candidate numbering starts at the anchor count plus one and increments until a free name
		// is found; with anchors numbered 1 and 3, the count of 2 first tries 3, finds it taken,
		// then returns 4.
		int nameNumber = anchors.length + 1;
		String name = Resource.getLabel("nouveau_tirant", new String[] {"%n", ""+nameNumber});
		while (anchorAlreadyExists(name, project)) name = Resource.getLabel("nouveau_tirant", new String[] {"%n", ""+(++nameNumber)});
		return name;
	}


	public static boolean anchorAlreadyExists(String name)
	{
		return anchorAlreadyExists(name, Project.getProject());
	}
	public static boolean anchorAlreadyExists(String name, Project project)
	{
		// A linear, case-sensitive scan of the project's anchors by exact name.
		for(Anchor anchor : project.getReinforcements(Anchor.class)) if (anchor.getName().equals(name)) return true;
		return false;
	}


	public enum CalculationRule implements XMLEnumExportable<CalculationRule>
	{
		/**
		 * Display text comes from localized labels, while XML export goes through
		 * XMLEnumExportable.
		 */
		LENGTH_GROUT_PRORATA
		{
			@Override
			public String toString()
			{
				return Resource.getLabel("length_grout_prorata");
			} 
		}, 
		ALL_OR_NOTHING
		{
			@Override
			public String toString()
			{
				return Resource.getLabel("all_or_nothing");
			} 
		};

		public static Anchor.CalculationRule getAnchorCalculationRuleFromPRJ(int prjCode)
		{
			// Only code 1 maps to LENGTH_GROUT_PRORATA; every other integer, including 0 or
			// unexpected codes, falls back to ALL_OR_NOTHING.
			return prjCode == 1 ? Anchor.CalculationRule.LENGTH_GROUT_PRORATA : Anchor.CalculationRule.ALL_OR_NOTHING;
		}
	}
}
