/*
 * Models a strut reinforcement as a head point plus an angle in degrees, with its tail always 2
 * units along that angle. paint draws it in graphical coordinates where Y is negated, using the
 * current project's stage and situation to decide whether it is hidden, greyed or normal, while
 * getSelectionBounds builds hit areas in model coordinates with the same geometry. isValid and
 * getCheckPointsToCheck apply the same error rules, and the checkpoint list also adds warnings.
 * getXMLForm writes attributes under the same names StrutImporter reads back. The static helpers
 * pick a free default name by scanning the struts already in a project.
 */
package com.obtevel.business.soilaction;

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
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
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

/**
 * A strut reinforcement, defined by a head point and an orientation angle.<br>
 * It is drawn as an arrow from its head towards its tail (2 meters along the angle), ending with a tail line
 * perpendicular to the strut.<br>
 * The {@linkplain Strut} class extends the reinforcement class, which handles which {@link Stage} reinforcement is enabled. 
 */
public class Strut extends Reinforcement implements XMLExportable2<Strut, Strut.StrutImporter> {
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	//																							  //
	// STATIC ATTRIBUTS																			  //
	//																							  //
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private static final Color ENABLED_STRUT_COLOR  = Color.BLACK;
	/**
	 * Used by paint when a stage is being edited without a current situation and this strut is not
	 * enabled in that stage. In that case it is still drawn, but greyed.
	 */
	private static final Color DISABLED_STRUT_COLOR = DISABLED_COLOR;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	//																							  //
	// ENUM																						  //
	//																							  //
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/** 
	 * Enumeration of all selection types for {@linkplain Strut}.
	 */
	public enum SelectionType { 
		/** 
		 * This is for selection who must capture all the strut. 
		 * Head selection, tail selection and total selection.
		 */
		ALL_THE_STRUT,
		
		/** 
		 * This is for selection who must capture all the strut without the tail line.
		 */
		ALL_THE_STRUT_WITHOUT_TAIL_LINE,
		
		/** 
		 * This is for selection who must capture only the strut head.
		 */
		JUST_THE_HEAD, 
		
		/** 
		 * This is for selection who must capture only the strut tail.
		 */
		JUST_THE_TAIL 
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS																				  //
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public Strut(String name) { 
		// Only the name is set here; the geometry, flags and comments come from the superclass
		// state and are filled in afterwards by callers, cloneStrut or StrutImporter.
		super(name);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS																			  //
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Return the graphical tail position at 2 meters from the point.
	 * 
	 * @return The graphical tail position.
	 */
	@Override
	public Point2D getTailPoint() {
		// The angle is in degrees and measured in model coordinates with Y up. Example: point (10,
		// 5) with angle 90 gives roughly (10, 7); angle 0 gives (12, 5).
		return new Point2D.Double(this.point.getX() + 2 * Math.cos((double)this.angle / 180 * Math.PI), this.point.getY() + 2 * Math.sin((double)this.angle / 180 * Math.PI));
	}
	
	/**
	 * Creates a copy of this strut.
	 * 
	 * @param keepComments True to also copy the comments.
	 * @return The copy.
	 */
	public Strut cloneStrut(boolean keepComments) {
		// The coordinates are copied into the copy's own point via setLocation instead of
		// assigning the reference, so moving the copy leaves this strut's point unchanged.
		Strut retour = new Strut(name);
		
		retour.point         .setLocation(point); 
		retour.pointXEntered          = pointXEntered;
		retour.pointYEntered          = pointYEntered;
		retour.horizontalSpacing      = horizontalSpacing;
		retour.angle		          = angle;
		retour.spreadBaseWidth		  = spreadBaseWidth;
		retour.spreadAngle			  = spreadAngle;
		retour.tr                     = tr;
		
		// Comments
		if (keepComments) {
			// Each comment is cloned with the new strut as owner. When keepComments is false,
			// nothing is added to the copy's comments.
			for (Comment comment : comments) {
				retour.comments.add(comment.cloneComment(retour));
			}
		}
		
		// Return
		return retour;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// OVERRIDE PAINTABLE METHODS																  //
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
        
		////////////////////////////////////////////////////////////////////////////////////////////
		// PREPARATION																			  //
		////////////////////////////////////////////////////////////////////////////////////////////
		
		/**
		 * Get disable status.
		 */
		boolean enabled;
		// When we are editing a current stage
		if (Project.getProject().getCurrentStage() != null) {
			// When the reinforcement is not enabled
			if (!Project.getProject().getCurrentStage().isReinforcementEnabled(this)) {
				// It can only be when we are editing a situation
				if (Project.getProject().getCurrentStage().getCurrentSituation() != null)
					// Return
					return;
				// We are editing the Stage
				else {
					// Disable
					enabled = false;
				}
			} 
			// The reinforcement is enabled
			else {
				// Enable (by default, shall be enable)
				enabled = true;
			}
		} 
		// When we are not editing a current stage
		else {
			// Enable (when edit data, shall be enable)
			enabled = true;
		}
				
		/**
		 * Get the current zoom factor.
		 */
		double zoomFactor = graphicalRules.getZoomFactor();
		
		/**
		 * Get the currently selected paintable.
		 */
		Object selectedPaintable = graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE, null);
		
		/**
		 * Returns true if the paintable is selected.
		 */
		boolean selected = false;
		// Selection is tested by reference identity, so an equal but distinct Strut is not treated
		// as selected.
		if ( selectedPaintable == this)
			selected = true;
		
		/**
		 * Define the graphical point (y axis inverted).
		 */
		Point2D graphicalPoint = new Point2D.Double(this.point.getX(), -this.point.getY());
		
		/**
		 * Get the strut's tail point (in graphical repere).
		 */
		Point2D graphicalTailPoint = new Point2D.Double(this.point.getX() + 2 * Math.cos((double)this.angle / 180 * Math.PI), -this.point.getY() - 2 * Math.sin((double)this.angle / 180 * Math.PI));
		
		/**
		 * Set the color.
		 */
		g2d.setColor(enabled ? ENABLED_STRUT_COLOR : DISABLED_STRUT_COLOR);	
		
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// PAINT																				 //
		////////////////////////////////////////////////////////////////////////////////////////////
		
		/**
		 * Set the stroke.
		 */
		g2d.setStroke(new AdaptiveStroke(1.8f, graphicalRules));
		
		/**
		 * Paint the main line.
		 */		
		Line2D mainLine = new Line2D.Double(graphicalPoint, graphicalTailPoint);
		// Both ends have Y negated, so a model angle of 90 degrees points up on screen even though
		// screen Y grows downward.
		g2d.draw(mainLine);
		
		// The two arrow barbs start at the head and leave it at the strut angle plus and minus 20
		// degrees, each 0.6 units long. The sine term is subtracted to match the flipped Y.
		// Example: at angle 0 the barbs end near (x+0.564, gy-0.205) and (x+0.564, gy+0.205), so
		// the arrow points at the head.
		double tempAngle = this.angle + 20;				
		Line2D arrowLine01 = new Line2D.Double(
				graphicalPoint, 
				new Point2D.Double(
						graphicalPoint.getX() +  0.6 * Math.cos(tempAngle / 180 * Math.PI), 
						graphicalPoint.getY() - 0.6 * Math.sin(tempAngle / 180 * Math.PI)
						)
				);
		g2d.draw(arrowLine01);
		
		tempAngle = this.angle - 20;				
		Line2D arrowLine02 = new Line2D.Double(
				graphicalPoint, 
				new Point2D.Double(
						graphicalPoint.getX() +  0.6 * Math.cos(tempAngle / 180 * Math.PI), 
						graphicalPoint.getY() - 0.6 * Math.sin(tempAngle / 180 * Math.PI)
						)
				);
		g2d.draw(arrowLine02);
		
		// The tail line ends are 1 unit each side of the tail, at plus and minus 90 degrees,
		// giving a 2-unit bar perpendicular to the strut. Example: at angle 0 with the tail at
		// (x+2, gy), the ends are (x+2, gy-1) and (x+2, gy+1).
		tempAngle = this.angle + 90;				
		Point2D graphicalLastPoint01 = new Point2D.Double(
				graphicalTailPoint.getX() + 1 * Math.cos(tempAngle / 180 * Math.PI), 
				graphicalTailPoint.getY() - 1 * Math.sin(tempAngle / 180 * Math.PI)
				);
		
		tempAngle = this.angle - 90;				
		Point2D graphicalLastPoint02 = new Point2D.Double( 
				graphicalTailPoint.getX() + 1 * Math.cos(tempAngle / 180 * Math.PI), 
				graphicalTailPoint.getY() - 1 * Math.sin(tempAngle / 180 * Math.PI)
				);
		
		// The tail bar is drawn with a slightly heavier stroke than the shaft and barbs.
		g2d.setStroke(new AdaptiveStroke(2f, graphicalRules));
		Line2D lastLine = new Line2D.Double(graphicalLastPoint01, graphicalLastPoint02);
		g2d.draw(lastLine);
		
		/**
		 * If Paintable is selected, draw target.
		 */
		if (selected) {
			/**
			 * First draw goal.
			 */
			g2d.setPaint(enabled ? SELECTED_ENABLED_REINFORCEMENT_COLOR : SELECTED_DISABLED_REINFORCEMENT_COLOR);
			// This long-dash stroke is used only for the target arcs. The stroke is replaced again
			// before the strut shape is redrawn.
			g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20, new float[] {50f, 2.4f}, 0f, true, graphicalRules));
			// Arc sizes are divided by the zoom factor so the target keeps a constant on-screen
			// size. The inner 240-degree arc leaves a 120-degree gap centred on the strut
			// direction, and the outer 180-degree arc covers the half opposite the strut.
			g2d.draw(new Arc2D.Double(graphicalPoint.getX() - 7 / zoomFactor, graphicalPoint.getY() - 7 / zoomFactor, 14 / zoomFactor, 14 / zoomFactor, this.angle - 300, 240, Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(graphicalPoint.getX() - 11 / zoomFactor, graphicalPoint.getY() - 11 / zoomFactor, 22 / zoomFactor, 22 / zoomFactor, this.angle + 90, 180, Arc2D.OPEN));
			// The same two-arc target is drawn around each end of the tail bar. Its start angles
			// are rotated so the gaps and half-circles face away from the bar.
			g2d.draw(new Arc2D.Double(graphicalLastPoint01.getX() - 5 / zoomFactor, graphicalLastPoint01.getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor, this.angle - 30, 240, Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(graphicalLastPoint01.getX() - 9 / zoomFactor, graphicalLastPoint01.getY() - 9 / zoomFactor, 18 / zoomFactor, 18 / zoomFactor, this.angle, 180, Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(graphicalLastPoint02.getX() - 5 / zoomFactor, graphicalLastPoint02.getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor, this.angle + 150, 240, Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(graphicalLastPoint02.getX() - 9 / zoomFactor, graphicalLastPoint02.getY() - 9 / zoomFactor, 18 / zoomFactor, 18 / zoomFactor, this.angle + 180, 180, Arc2D.OPEN));
			
			
			/**
			 * Then draw the selected strut shape.
			 */
			g2d.setStroke(new AdaptiveStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20, new float[] {9, 7}, 0f, true, graphicalRules));
			
			// The shapes already drawn are redrawn with a dashed stroke in the selection colour
			// over the solid ones, which marks the whole strut as selected.
			g2d.draw(mainLine);
			g2d.draw(arrowLine01);
			g2d.draw(arrowLine02);
			g2d.draw(lastLine);
		}
		
		/**
		 * Draw the graphical point.
		 */
		double size = selected ? 3.5 : 2.5;
		
		g2d.setPaint(Color.BLACK);
		// The outer disc radius is 3.5 or 2.5, divided by zoom. The smaller coloured disc drawn
		// next leaves a black ring 1 unit wide around it.
		g2d.fill(new Ellipse2D.Double(graphicalPoint.getX() - size / zoomFactor, graphicalPoint.getY() - size / zoomFactor, 2 * size / zoomFactor, 2 * size / zoomFactor));
	
		// The inner disc is red when selected and green otherwise. It is drawn after the black
		// disc so it sits on top.
		size = selected ? 2.5 : 1.5;
		
		g2d.setPaint(selected ? Color.RED : Color.GREEN);
		g2d.fill(new Ellipse2D.Double(graphicalPoint.getX() - size / zoomFactor, graphicalPoint.getY() - size / zoomFactor, 2 * size / zoomFactor, 2 * size / zoomFactor));

		
		////////////////////////////////////////////////////////////////////////////////////////////
		// PAINT REINFORCEMENT NAME																  //
		////////////////////////////////////////////////////////////////////////////////////////////
		
		if (Project.getProject().isShowReinforcementNames()) {		
			AbstractFontShape.AnchorLocation fontAnchorLocation;
			// The label is anchored at the midpoint between head and tail, shifted 4 pixel-units
			// down on screen after dividing by the zoom factor.
			Point2D fontAnchorPoint = new Point2D.Double((graphicalPoint.getX() + graphicalTailPoint.getX()) / 2d, (graphicalPoint.getY() + graphicalTailPoint.getY()) / 2d + 4d / zoomFactor);

			/** Adapt anchor position. */
			if (Math.cos((this.angle * Math.PI) / (double)180) > 0d) {
				fontAnchorLocation  = AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED;
			} else {
				fontAnchorLocation  = AbstractFontShape.AnchorLocation.TOP_RIGHT_CENTERED;
			}
			
			AdaptiveFontShape fontShape = new AdaptiveFontShape(name, fontAnchorPoint.getX(), fontAnchorPoint.getY(), 7d, fontAnchorLocation, g2d, graphicalRules);
					
			// The text outline is stroked in the glow colour first and then filled in the enabled
			// colour. The label colour therefore does not follow the enabled state.
			g2d.setPaint(GLOW_COLOR);	
			g2d.setStroke(new AdaptiveStroke(3f, graphicalRules));
			g2d.draw(fontShape);
			g2d.setPaint(ENABLED_STRUT_COLOR);
			g2d.fill(fontShape);
		}
	}

	@Override
	public Shape getSelectionBounds(GraphicalRules graphicalRules) {
		// The default hit area covers the head, shaft, tail and tail bar.
		return getSelectionBounds(graphicalRules, SelectionType.ALL_THE_STRUT);
	}

	/**
	 * Method : getSelectionBounds
	 * Object : Gives access to corresponding shape depending of selection type.
	 * <p>
	 * @param graphicalRules Current graphical rules.
	 * @param selectionType The type of selection.
	 * @return The corresponding selection shape.
	 */
	public Shape getSelectionBounds(GraphicalRules graphicalRules, SelectionType selectionType) {
		/**
		 * If strut is not enable just return empty area.
		 */
		if (Project.getProject().getCurrentStage() != null && Project.getProject().getCurrentStage().getCurrentSituation() != null && (!Project.getProject().getCurrentStage().isReinforcementEnabled(this)))
			return new SecureArea();
						
		// Unlike paint, everything here stays in model coordinates with Y up, so no Y negation is
		// applied.
		Point2D tempHead = this.point;
		Point2D tail =  getTailPoint();
		
		// The snap step is divided by the zoom factor, so the pick radius around the head and tail
		// shrinks in model units as the view is zoomed in.
		double radius = (Project.getProject().getSnapToGeometryStep()) / graphicalRules.getZoomFactor();
				
		SecureArea headSecureArea = null;
		SecureArea tailSecureArea = null;
		// Only the parts the selection type needs are built. The other area stays null and is
		// never returned for the single-end types.
		if (selectionType != SelectionType.JUST_THE_TAIL)
			headSecureArea = new SecureArea(new Ellipse2D.Double(tempHead.getX() - radius, tempHead.getY() - radius, 2 * radius, 2 * radius));
		if (selectionType != SelectionType.JUST_THE_HEAD)
			tailSecureArea = new SecureArea(new Ellipse2D.Double(tail.getX() - radius, tail.getY() - radius, 2 * radius, 2 * radius));
		
		/**
		 * Just Head
		 */
		if (selectionType == SelectionType.JUST_THE_HEAD)
			return headSecureArea;
		
		/**
		 * Just Tail
		 */
		if (selectionType == SelectionType.JUST_THE_TAIL)
			return tailSecureArea;
		
		/**
		 * Head, tail line and tail
		 */
		SecureArea totalSelectionArea = new SecureArea(new AdaptiveStroke(Project.getProject().getSnapToGeometryStep() * 2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, graphicalRules).createStrokedShape(new Line2D.Double(tempHead, tail)));
		
		// Tail line
		if (selectionType == SelectionType.ALL_THE_STRUT) {
			// With Y not flipped, the ends come out as tail plus (sin a, -cos a) and tail plus
			// (-sin a, cos a), which is 1 unit each side and perpendicular to the strut. Example:
			// at angle 0 with the tail at (x+2, y), the ends are (x+2, y-1) and (x+2, y+1).
			double tempAngle = -this.angle + 90;
			Point2D graphicalTailPoint01 = new Point2D.Double(tail.getX() + 1 * Math.cos(tempAngle / 180 * Math.PI), tail.getY() - 1 * Math.sin(tempAngle / 180 * Math.PI));
			tempAngle = -this.angle - 90;
			Point2D graphicalTailPoint02 = new Point2D.Double(tail.getX() + 1 * Math.cos(tempAngle / 180 * Math.PI), tail.getY() - 1 * Math.sin(tempAngle / 180 * Math.PI));
			
			// Each union sits in its own try, so a failing addition logs a warning and the area
			// keeps every other part instead of the whole selection being lost.
			try {
				totalSelectionArea.add(new SecureArea(new AdaptiveStroke(Project.getProject().getSnapToGeometryStep() * 2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, graphicalRules).createStrokedShape(new Line2D.Double(graphicalTailPoint01, graphicalTailPoint02))));
			} catch (Exception e) {
				Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() +  ")");
			}
			
			// Wrapping circle 01
			try {
				// The circles at both tail-bar ends use the same pick radius as the head and tail,
				// so the bar's ends can be hit as easily as the strut ends.
				totalSelectionArea.add(new SecureArea(new Ellipse2D.Double(graphicalTailPoint01.getX() - radius, graphicalTailPoint01.getY() - radius, 2 * radius, 2 * radius)));
			} catch (Exception e) {
				Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() +  ")");
			}
			
			// Wrapping circle 02
			try {
				totalSelectionArea.add(new SecureArea(new Ellipse2D.Double(graphicalTailPoint02.getX() - radius, graphicalTailPoint02.getY() - radius, 2 * radius, 2 * radius)));
			} catch (Exception e) {
				Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() +  ")");
			}	
		}
		
		// For both whole-strut types the head and tail areas are non-null at this point. They are
		// unioned last, on top of the shaft band and any tail-bar parts.
		try {
			totalSelectionArea.add(headSecureArea);
		} catch (Exception e) {
			Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() +  ")");
		}
		
		try {	
			totalSelectionArea.add(tailSecureArea);
		} catch (Exception e) {
			Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() +  ")");
		}
		
		return totalSelectionArea;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// OVERRIDE Printable																		  //
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public String getPrettyString() {
		// The strut's name is returned as its printable form, the same text that paint draws as
		// its label.
		return this.name;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// OVERRIDE Checkable METHODS																  //
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean isValid() {
		/*
		 * The name who must no be empty
		 */
		if (name.isEmpty()) {
			// These checks mirror the ERROR conditions of getCheckPointsToCheck in the same order.
			// The first failure returns false without checking the rest.
			return false;
		}
		
		/**
		 * The strut X position who must be entered.
		 */
		if (this.pointXEntered == false)
			return false;
		
		/**
		 * The strut Y position who must be entered.
		 */
		if (this.pointYEntered == false)
			return false;
		
		/**
		 * The x position who must be superior to x min project.
		 */
		if (this.point.getX() < Project.getProject().getXMin())
			return false;
		
		/**
		 * The x position who must be inferior to x max project.
		 */
		if (this.point.getX() > Project.getProject().getXMax())
			return false;
		
		// True exactly when no ERROR checkpoint would be produced. A zero horizontal spacing or tr
		// only raises a warning and does not make the strut invalid. The Y coordinate is only
		// required to be entered, not kept within a range.
		return true;
	}

	@Override
	public Set<CheckPoint> getCheckPointsToCheck() {
		// The checks are independent, so several messages can be reported at once. The linked set
		// keeps them in the order the checks run.
		Set<CheckPoint> retour = new LinkedHashSet<>();
		
		/*
		 * The name who must no be empty
		 */
		if (name.isEmpty()) {
			retour.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("nom_buton_vide_erreur")));
		}
		
		/**
		 * The strut X position who must be entered.
		 */
		if (this.pointXEntered == false)
			retour.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("x_renforcement_doit_etre_saisi_erreur")));
		
		/**
		 * The strut Y position who must be entered.
		 */
		if (this.pointYEntered == false)
			retour.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("y_renforcement_doit_etre_saisi_erreur")));
		
		/**
		 * The x position who must be superior to x min project.
		 */
		if (this.point.getX() < Project.getProject().getXMin())
			retour.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("x_buton_inferieur_xmin_erreur")));
		
		/**
		 * The x position who must be inferior to x max project.
		 */
		if (this.point.getX() > Project.getProject().getXMax())
			retour.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("x_buton_superieur_xmax_erreur")));
		
		/**
		 * The horizontal-spacing who must not be 0.
		 */
		if (horizontalSpacing == 0)
			retour.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("espacement_buton_zero_avertissement")));
		
		/**
		 * The tr who must be not 0.
		 */
		if (tr == 0)
			retour.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("tr_buton_zero_avertissement")));
		
		return retour;
	}

	@Override
	public Stage[] getAlteringStages() {
		// An empty array is returned, so a strut reports no stages as altering it.
		return new Stage[0];
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// OVERRIDE XMLExportable 																	  //
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public SmartElement getXMLForm(String name) {
		// The name parameter is the element's tag, while this.name is written separately as the
		// name attribute.
		SmartElement retour = new SmartElement(name);
		// The type attribute records the concrete reinforcement kind as the literal Strut.
		retour.setAttribute2("type", "Strut");
		
		// Attributes/Elements of Strut
		retour.setAttribute2("name", this.name);
		
		// The point is written as a child element and the other fields as attributes. Their names
		// must stay in step with StrutImporter or reloaded files will lose values.
		retour.addContent2(XMLUtils.getXMLForm(this.point, "point"));  
		retour.setAttribute2("pointXEntered", this.pointXEntered);
		retour.setAttribute2("pointYEntered", this.pointYEntered);
		retour.setAttribute2("horizontalSpacing", this.horizontalSpacing);
		retour.setAttribute2("angle", this.angle);
		retour.setAttribute2("spreadBaseWidth", this.spreadBaseWidth);
		retour.setAttribute2("spreadAngle", this.spreadAngle);
		retour.setAttribute2("tr", this.tr);
		
		// Commentable
		for (Comment comment : this.comments)
			retour.addContent2(comment, "comment");
		
		return retour;
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// STATIC METHODS																			    //
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * This method return the first unused strut name for the current project.
	 * The counter starts at the number of struts plus one and is incremented until the name is free.
	 * 	 
	 * @return The strut next name.
	 */
	public static String generateNextStrutName() {
		// Uses the current project; see the overload for how the counter is chosen.
		return generateNextStrutName(Project.getProject());
	}

	/**
	 * This method return the first unused strut name for the given project.
	 * The counter starts at the number of struts plus one and is incremented until the name is free.
	 * 	 
	 * @param project The project.
	 * @return The strut next name.
	 */
	public static String generateNextStrutName(Project project) {
		// Initialization of the counter.
		Strut[] struts = project.getReinforcements(Strut.class);
		// The counter starts at the number of existing struts plus one. Example: with 3 struts it
		// first tries the label built from 4. If that name is taken, it tries 5, and so on.
		int cpt = struts.length + 1;
		
		// The name to check.
		String name = Resource.getLabel("nouveau_buton", new String[]{"%n", "" + cpt});
		
		// The loop ends because a project holds finitely many struts, so some counter value is
		// always free.
		while (strutAlreadyExists(name, project)) {
			// Increment counter
			cpt++;
			// The name to check.
			name = Resource.getLabel("nouveau_buton", new String[]{"%n", "" + cpt});
		}
		return name;
	}

	/**
	 * This method returns true if the strut name exists on the current project.
	 * 
	 * @param name The strut name.
	 * @return True if the strut name is used.
	 */
	public static boolean strutAlreadyExists(String name) {
		return strutAlreadyExists(name, Project.getProject());
	}

	/**
	 * This method returns true if the strut name exists on the given project.
	 * 
	 * @param name The strut name.
	 * @param project The project.
	 * @return True if the strut name is used.
	 */
	public static boolean strutAlreadyExists(String name, Project project) {
		// Only struts are scanned, so a reinforcement of another kind with the same name does not
		// count as a clash.
		for (Strut strut : project.getReinforcements(Strut.class)) {
			// The comparison is exact and case-sensitive, so names differing only in case are
			// treated as distinct.
			if(strut.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// XML IMPORT/EXPORT																		  //
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static class StrutImporter implements XMLImporter2<Strut> {
		@Override
		public Strut readObjectFrom(SmartElement element, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
			// Attribute names match those written by getXMLForm. The entered flags default to true
			// when missing, while the double attributes are read without a default.
			Strut retour = new Strut(element.getAttributeValue2("name"));
			retour.point . setLocation(XMLUtils.readPointFrom(element.getChild2("point")));
			retour.pointXEntered      = (Boolean) element.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "pointXEntered", true);
			retour.pointYEntered      = (Boolean) element.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "pointYEntered", true);
			retour.horizontalSpacing  = (Double)  element.getAttributeValue2(XMLExportablePrototype2.DOUBLE,  "horizontalSpacing");
			retour.angle              = (Double)  element.getAttributeValue2(XMLExportablePrototype2.DOUBLE,  "angle");
			retour.spreadBaseWidth    = (Double)  element.getAttributeValue2(XMLExportablePrototype2.DOUBLE,  "spreadBaseWidth");
			retour.spreadAngle        = (Double)  element.getAttributeValue2(XMLExportablePrototype2.DOUBLE,  "spreadAngle");
			retour.tr                 = (Double)  element.getAttributeValue2(XMLExportablePrototype2.DOUBLE,  "tr");
			
			// The new strut is registered as the commentable reference before its comments are
			// read, so each comment can resolve its owner while being imported. The braces only
			// open a scope.
			referencesPackager.addReference("commentable", retour); {
				for (SmartElement child : element.getChildren2("comment")) {
					// Each comment is read in document order and added to the strut's comment
					// list.
					retour.comments.add(XMLUtils.readObjectFrom(Comment.class, child, referencesPackager));
				}
			}
			
			// The fully loaded strut is returned with its comments already attached.
			return retour;
		}
	}
}
