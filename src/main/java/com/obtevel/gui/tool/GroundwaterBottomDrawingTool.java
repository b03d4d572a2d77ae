/*
 * Implements the drawing tool for the groundwater-bottom curve of the current stage. A plain click
 * adds a point, which is put in abscissa order, or selects an existing point at the same snapped
 * spot. Dragging a selected point moves it and previews the move as an arrow. Dragging elsewhere,
 * or with Ctrl held, pans the view, and the wheel zooms. Drag state lives in three fields shared
 * by the mouse handlers, paint and the cursor logic. The drag handler fills them, the drop handler
 * clears them, and every change to the project goes through an undo edit.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Stage.GroundwaterBottomPoint;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.GroundwaterBottomPropertyPanel;
import com.obtevel.gui.tool.ToolUtils.MagnetizationResult;
import com.obtevel.gui.undo.GroundwaterBottomPointAdditionEdit;
import com.obtevel.gui.undo.GroundwaterBottomPointDeletionEdit;
import com.obtevel.gui.undo.GroundwaterBottomPointModificationEdit;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * All instances behave as one tool. The drag fields are reset on every drop, so no state carries
 * over between gestures except during an unfinished drag.
 */
public class GroundwaterBottomDrawingTool implements Tool<GroundwaterBottomPoint>
{
	// ATTRIBUTES
	
	/**
	 * Starting point of the linear dragging operation.
	 */
	private Point2D startDragPoint;
	
	/**
	 * End point of the linear dragging operation.
	 */
	private Point2D endDragPoint = null;
	
	/**
	 * The last seen location of the mouse cursor on a point where the view has been panned.
	 */
	private Point lastDragPoint;

	// CONSTRUCTEUR(S)
	
	public GroundwaterBottomDrawingTool()
	{
		// With both drag fields null, the tool is idle: no move and no pan in progress.
		this.startDragPoint = null;
		this.lastDragPoint = null;
	}
	
	// OPERATIONS
	
	/**
	 * Ajoute un nouveau point de la courbe du fond de la nappe au niveau du point
	 * où l'utilisateur a cliqué.
	 */
	@Override
	public void processMouseClicked(ComboPoint point, GroundwaterBottomPoint selectedPaintable, GraphicalRules graphicalRules)
	{
		// A click while something is selected does nothing, so an accidental click cannot add a
		// point next to the current selection.
		if (selectedPaintable != null) return;
		
		// Positionner la souris, le cas échéant :
		Point2D location = point.getRealPoint();
		// Shift turns snapping off for this single placement even when the project snaps to the
		// grid.
		if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) location = ToolUtils.getSnappedPointWithXMinMax(Project.getProject(), location, graphicalRules.getZoomFactor());
		
		// Si on a déjà un point au même endroit, on le sélectionne :
		for (GroundwaterBottomPoint groundwaterBottomPoint : Project.getProject().getCurrentStage().getGroundwaterBottomPoints())
		{
			// The comparison is against the snapped location. With snapping on, a click near an
			// existing grid point selects it instead of creating a duplicate at the same
			// coordinates.
			if (groundwaterBottomPoint.equals(location))
			{
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(groundwaterBottomPoint);
				this.processSelection(groundwaterBottomPoint, SelectionSource.MOUSE_CLICKED, graphicalRules);
				MainFrame.getMainFrame().updateAll();
				return;
			}
		}
		
		// Ajout du point (le programme l'insère au bon emplacement dans la liste de points) :
		GroundwaterBottomPoint newGroundwaterBottomPoint = Project.getProject().getCurrentStage().new GroundwaterBottomPoint(location.getX(), location.getY());
		// The index is computed before the edit runs, so the addition edit inserts at that
		// position and undo can remove the same entry. do_() applies the edit and returns it for
		// the undo manager.
		MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterBottomPointAdditionEdit(newGroundwaterBottomPoint, Project.getProject().getCurrentStage(), GroundwaterBottomPoint.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newGroundwaterBottomPoint, Project.getProject().getCurrentStage().getGroundwaterBottomPoints())).do_());
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_fond_nappe_cree"));

		// On sélectionne le point :
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newGroundwaterBottomPoint);
		// A fresh property panel is installed, so the panel reflects the new point list of the
		// current stage.
		MainFrame.getMainFrame().setPropertyPanel(new GroundwaterBottomPropertyPanel(Project.getProject().getCurrentStage()));
		MainFrame.getMainFrame().updateAll();
	}

	/**
	 * Dans l'outil de création de points du fond de la nappe, le double-clic ne fait rien de particulier.
	 */
	@Override
	public void processMouseDoubleClicked(ComboPoint point, GroundwaterBottomPoint selectedPaintable, GraphicalRules graphicalRules)
	{
	}

	/**
	 * Dans l'outil "Dessin du fond de la nappe", le clic droit ne fait rien.
	 */
	@Override
	public void processMouseRightClicked(ComboPoint point, GroundwaterBottomPoint selectedPaintable, GraphicalRules graphicalRules)
	{
	}

	/**
	 * Prise en charge du déplacement de la vue (pan) ou du déplacement d'un point du fond nappe,
	 * et du dessin d'un déplacement linéaire.
	 */
	@Override
	public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, GroundwaterBottomPoint selectedPaintable, GraphicalRules graphicalRules)
	{
		// A non-null start point keeps the gesture a move even if Ctrl is pressed mid-drag. Ctrl
		// held at the start with a selection makes it a pan, which matches
		// shouldUpdateSelectionWhenStartingDrag.
		if ((selectedPaintable != null && !MainFrame.getMainFrame().isCtrlDown()) || startDragPoint != null) // On déplace un point existant
		{
			// The start is fixed only on the first drag event of the gesture. Later events only
			// update the end.
			if (startDragPoint == null) startDragPoint = selectedPaintable;
			
			// On recherche d'abord un point au niveau de la souris :
			GroundwaterBottomPoint[] selectablePaintables = this.getSelectablePaintables(currentPoint, null, graphicalRules);
			// A single point under the cursor becomes the arrow target. With zero or several hits,
			// the cursor location is used instead.
			if (selectablePaintables.length == 1) endDragPoint = selectablePaintables[0];
			else
			{
				Point2D currentLocation = currentPoint.getRealPoint();
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) currentLocation = ToolUtils.getSnappedPointWithXMinMax(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
				endDragPoint = currentLocation;
			}
		}
		else // Visiblement, c'est la vue que l'on déplace
		{
			if (lastDragPoint == null) lastDragPoint = initialPoint.getComponentPoint();
			// The pixel delta since the last event is divided by the zoom factor to get real
			// units. For example, with last (100,50), current (110,45) and zoom 2, the view is
			// translated by (5, -2.5).
			MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + currentPoint.getComponentPoint().getX()) / graphicalRules.getZoomFactor(), (-lastDragPoint.getY() + currentPoint.getComponentPoint().getY()) / graphicalRules.getZoomFactor());
			// Storing the current point makes the next event translate only by the new increment,
			// not by the total since the press.
			lastDragPoint = currentPoint.getComponentPoint();
		}
	}

	/**
	 * Prise en charge du déplacement d'un point déjà existant vers une nouvelle position.
	 */
	@Override
	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, GroundwaterBottomPoint selectedPaintable, GraphicalRules graphicalRules)
	{
		// Both move fields are cleared first, so the arrow disappears whatever branch follows.
		endDragPoint = null;
		startDragPoint = null;
		
		// With no selection, or after a pan, the drop just ends the gesture without editing
		// anything.
		if (selectedPaintable == null || lastDragPoint != null)
		{
			lastDragPoint = null;
			return;
		}
		lastDragPoint = null;
		
		GroundwaterBottomPoint[] selectablePaintables = this.getSelectablePaintables(finalPoint, null, graphicalRules);
		// This also covers dropping the point back onto itself, since its own selection bounds
		// contain the drop location.
		if (selectablePaintables.length == 1) return; // Un point existe déjà à l'emplacement de dépôt, on ne fait rien.
		
		Point2D finalLocation = finalPoint.getRealPoint();
		
		// Recadrage du point, s'il y a lieu :
		if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
		{
			// The collision check runs only after snapping. That is when the location can land
			// exactly on another point's coordinates.
			finalLocation = ToolUtils.getSnappedPointWithXMinMax(Project.getProject(), finalLocation, graphicalRules.getZoomFactor());
			
			// On vérifie si on est pas tombés sur la même position qu'un des autres points du fond :
			for (GroundwaterBottomPoint groundwaterBottomPoint : Project.getProject().getCurrentStage().getGroundwaterBottomPoints())
			{
				if (groundwaterBottomPoint.equals(finalLocation)) return;
			}
		}
		
		// The modification edit receives the final location and applies it at once. The stored
		// edit is what undo reverts.
		MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterBottomPointModificationEdit(selectedPaintable, finalLocation).do_());
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_fond_nappe_deplace"));
		MainFrame.getMainFrame().updateAll();
	}

	/**
	 * Zoom.
	 */
	@Override
	public void processMouseWheelMoved(ComboPoint point, int wheelRotation, GroundwaterBottomPoint selectedPaintable, GraphicalRules graphicalRules)
	{
		// Negative rotation zooms in around the cursor by a factor of 1.1 per notch, so a rotation
		// of -2 scales by 1.21.
		if (wheelRotation < 0) MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
		else
		{
			Dimension panelDimension = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			// Positive rotation zooms out around the paint zone's centre, not the cursor. A
			// rotation of 2 scales by about 0.826.
			MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, wheelRotation), new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
		
		// Il faut toutefois recalculer le point final du déplacement linéaire s'il y a lieu :
		if (startDragPoint != null)
		{
			// Zooming during a move changes which real point lies under the cursor, so the arrow's
			// end is recomputed the same way as in processMouseDragged.
			GroundwaterBottomPoint[] selectablePaintables = this.getSelectablePaintables(point, null, graphicalRules);
			if (selectablePaintables.length == 1) endDragPoint = selectablePaintables[0];
			else
			{
				Point2D currentLocation = point.getRealPoint();
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) currentLocation = ToolUtils.getSnappedPointWithXMinMax(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
				endDragPoint = currentLocation;
			}
		}
	}

	/**
	 * Gestion de la suppression du point sélectionné.
	 */
	@Override
	public boolean processKeyEvent(KeyEvent keyEvent, GroundwaterBottomPoint selectedPaintable, GraphicalRules graphicalRules)
	{
		// Before the main frame exists, key events are left unhandled.
		if (!MainFrame.isMainFrameInitialized()) return false;
		
		// Only a plain Delete or Backspace press counts. Any modifier key, or a release or typed
		// event, falls through to return false.
		if ((keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE) && keyEvent.getID() == KeyEvent.KEY_PRESSED && keyEvent.getModifiers() == 0)
		{
			if (selectedPaintable == null) return false;
			GroundwaterBottomPoint groundwaterBottomPoint = (GroundwaterBottomPoint) selectedPaintable;
			MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterBottomPointDeletionEdit(groundwaterBottomPoint, Project.getProject().getCurrentStage()).do_());
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_fond_nappe_supprime"));
			MainFrame.getMainFrame().updateAll();
			// The event is consumed and true is returned, so no other handler processes the same
			// key press.
			keyEvent.consume();

			return true;
		}
		else return false;
	}
	
	@Override
	public void processSelection(GroundwaterBottomPoint selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules)
	{
		// The selection is pushed to the property panel only when the groundwater-bottom panel is
		// showing. Otherwise nothing happens.
		if (!(MainFrame.getMainFrame().getPropertyPanel() instanceof GroundwaterBottomPropertyPanel)) return;
		((GroundwaterBottomPropertyPanel)MainFrame.getMainFrame().getPropertyPanel()).setSelectedGroundwaterBottomPoint(selectedPaintable);
	}

	/**
	 * Returns the points whose selection bounds contain the cursor, which can be zero, one or
	 * several. If the previously selected point contains it, that point alone is returned, so it
	 * keeps priority over overlapping neighbours. Passing null skips that priority.
	 */
	@Override
	public GroundwaterBottomPoint[] getSelectablePaintables(ComboPoint point, GroundwaterBottomPoint previouslySelectedPaintable, GraphicalRules graphicalRules)
	{
		if (previouslySelectedPaintable != null
		&& previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint()))
			return new GroundwaterBottomPoint[] {previouslySelectedPaintable};
		
		SmartList<GroundwaterBottomPoint> groundwaterBottomPoints = new SmartList<GroundwaterBottomPoint>();
		
		for (GroundwaterBottomPoint groundwaterBottomPoint : Project.getProject().getCurrentStage().getGroundwaterBottomPoints())
		{
			if (groundwaterBottomPoint.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) groundwaterBottomPoints.add(groundwaterBottomPoint);
		}

		return groundwaterBottomPoints.toArray(new GroundwaterBottomPoint[groundwaterBottomPoints.size()]);
	}

	/**
	 * Only groundwater-bottom points stay selected when this tool is active.
	 */
	@Override
	public boolean shouldRemainSelected(Paintable paintable)
	{
		return paintable instanceof GroundwaterBottomPoint;
	}
	
	/**
	 * With Ctrl held, starting a drag leaves the selection unchanged, so the drag pans the view.
	 */
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag()
	{
		if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) return false;
		else return true;
	}
	
	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules)
	{
		// The mouse position is in component coordinates and may be null when the cursor is not
		// over the panel.
		Point mousePosition = (Point) graphicalRules.get2(GraphicalRules.PointKey.MOUSE_POSITION, null);
		
		// On ajoute un disque rouge à l'emplacement de la souris :
		if (0.001 * graphicalRules.getZoomFactor() > 2.0d && mousePosition != null)
		{
			// A translucent red disc marks the real cursor position, drawn only once the zoom
			// factor is beyond the threshold tested above.
			g2d.setColor(Tools.getAlphaizedColor(Color.RED, 20));
			Dimension panelDimensions = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			Point2D realCoordinates = GraphicalPanel.getRealCoordinates(mousePosition, (AffineTransform) graphicalRules.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM), panelDimensions.width, panelDimensions.height);
			// The y coordinate is negated here and in every draw call below, because real y values
			// are flipped when drawn in this Graphics2D space.
			g2d.fill(new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999, -realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
		}

		// Without a move in progress, dashed guide lines preview where a click would insert a
		// point.
		if (startDragPoint == null) // Le dessin d'un élément linéaire n'est pas encore commencé.
		{
			if (mousePosition == null) return; // On peut faire ça par sécurité.
			if (Project.getProject().getCurrentStage() == null) return; // Le projet n'a pas d'étage donc on ne peut pas afficher de guides.
			if (Project.getProject().getCurrentStage().getGroundwaterBottomPointCount() == 0) return; // Aucun point auquel relier les guides.
			
			// On calcule d'abord les coordonnées réelles de la souris :
			Dimension panelDimensions = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			Point2D location = GraphicalPanel.getRealCoordinates(mousePosition, (AffineTransform) graphicalRules.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM), panelDimensions.width, panelDimensions.height);
			
			// Recadrage du point, s'il y a lieu :
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
				location = ToolUtils.getSnappedPointWithXMinMax(Project.getProject(), location, graphicalRules.getZoomFactor());
			
			// Si le point courant existe déjà, on le sélectionne et on ne dessine pas de ligne de squelette :
			for (GroundwaterBottomPoint groundwaterBottomPoint : Project.getProject().getCurrentStage().getGroundwaterBottomPoints())
				if (groundwaterBottomPoint.equals(location)) {
					// When the snapped cursor coincides with an existing point, painting selects
					// that point and refreshes the frame, and no guide is drawn.
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(groundwaterBottomPoint);
					this.processSelection(groundwaterBottomPoint, SelectionSource.MOUSE_CLICKED, graphicalRules);
					MainFrame.getMainFrame().updateAll();
					return;
				}
			
			GroundwaterBottomPoint newGroundwaterBottomPoint = Project.getProject().getCurrentStage().new GroundwaterBottomPoint(location.getX(), location.getY());
			// This is the same index the click handler uses, so the guides join the neighbours the
			// new point would actually sit between.
			int index = GroundwaterBottomPoint.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newGroundwaterBottomPoint, Project.getProject().getCurrentStage().getGroundwaterBottomPoints());
			
			g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[] {6.0f, 6.0f}, 0.0f, true, graphicalRules));
			g2d.setColor(Color.GRAY);
			
			// For example, with 3 points, index 0 draws only the line to point 0, index 3 draws
			// only the line to point 2, and index 1 draws lines to points 0 and 1.
			if (index > 0)
			{
				// On ajoute une ligne de "squelette" entre le point en construction et le point précédent :
				GroundwaterBottomPoint previousPoint = Project.getProject().getCurrentStage().getGroundwaterBottomPoint(index - 1);
				g2d.draw(new Line2D.Double(location.getX(), -location.getY(), previousPoint.getX(), -previousPoint.getY()));
			}
			// The point at the insertion index is the one that would follow the new point after
			// insertion.
			if (index < Project.getProject().getCurrentStage().getGroundwaterBottomPointCount())
			{
				// On ajoute une ligne de "squelette" entre le point en construction et le point suivant :
				GroundwaterBottomPoint nextPoint = Project.getProject().getCurrentStage().getGroundwaterBottomPoint(index);
				g2d.draw(new Line2D.Double(location.getX(), -location.getY(), nextPoint.getX(), -nextPoint.getY()));
			}
		}
		else
		{
			// On dessine la flèche du déplacement linéaire :
			g2d.setStroke(new AdaptiveStroke(0.8f, graphicalRules));
			g2d.setColor(Color.BLACK);
			// endDragPoint is non-null here because the drag handler sets it in the same call that
			// sets startDragPoint.
			g2d.draw(new Line2D.Double(startDragPoint.getX(), -startDragPoint.getY(), endDragPoint.getX(), -endDragPoint.getY()));
			double absoluteAngle = AbstractPoint.getAbsoluteAngle(endDragPoint, startDragPoint);
			double distance = startDragPoint.distance(endDragPoint);
			// The arrowhead size comes from the drag length, bounded through Tools.restrict by 0
			// and 50 divided by the zoom factor, then divided by 2.5. This keeps the head from
			// growing with long drags at a given zoom.
			distance = Tools.restrict(distance, 0.0, 50.0 / graphicalRules.getZoomFactor()) / 2.5;
			// The two head strokes leave the end point at the absolute angle plus and minus 30
			// degrees (PI/6). Each has a length of a third of the computed distance.
			g2d.draw(new Line2D.Double(endDragPoint.getX(), -endDragPoint.getY(), endDragPoint.getX() + distance / 3.0d * Math.cos(absoluteAngle + Math.PI / 6.0d), -endDragPoint.getY() - distance / 3.0d * Math.sin(absoluteAngle + Math.PI / 6.0d)));
			g2d.draw(new Line2D.Double(endDragPoint.getX(), -endDragPoint.getY(), endDragPoint.getX() + distance / 3.0d * Math.cos(absoluteAngle - Math.PI / 6.0d), -endDragPoint.getY() - distance / 3.0d * Math.sin(absoluteAngle - Math.PI / 6.0d)));
		}
	}
	
	@Override
	public BufferedImage getCursorImage(ComboPoint point, GroundwaterBottomPoint selectedPaintable, GraphicalRules graphicalRules)
	{
		// While panning, or with Ctrl held and no move in progress, the pan/zoom cursor is shown.
		if ((lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) && startDragPoint == null) return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		
		GroundwaterBottomPoint[] selectablePaintables = this.getSelectablePaintables(point, selectedPaintable, graphicalRules);
		// Passing the current selection gives it priority, so the cursor agrees with what a click
		// or drag would pick.
		if (selectablePaintables.length == 1) return Image.getImage("move_cursor.png", "groundwater_bottom_point_layered_cursor.png");
		else if (selectablePaintables.length >= 2) return Image.getImage("move_cursor.png", "groundwater_bottom_points_layered_cursor.png");
		else
		{
			// The snap overlays appear only when a placement would actually snap: snapping is on,
			// the frame exists, and Shift is not held.
			if (Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isShiftDown())
			{
				// X min/max overlays take precedence over grid overlays, and the combined variants
				// cover a horizontal-grid snap at the same time.
				MagnetizationResult magnetizationResult = ToolUtils.analyzeMagnetization(Project.getProject(), point.getRealPoint(), graphicalRules.getZoomFactor());
				if (magnetizationResult.isMagnetizedOnXMin())
				{
					// The base image is the move cursor during a point move and the draw cursor
					// otherwise. The same rule applies to every branch below.
					if (magnetizationResult.isMagnetizedOnHorizontalGrid()) return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_min_and_horizontal_grid_layered_cursor.png");
					else return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_min_layered_cursor.png");
				}
				else if (magnetizationResult.isMagnetizedOnXMax())
				{
					if (magnetizationResult.isMagnetizedOnHorizontalGrid()) return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_max_and_horizontal_grid_layered_cursor.png");
					else return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_max_layered_cursor.png");
				}
				else if (magnetizationResult.isMagnetizedOnHorizontalGrid())
				{
					if (magnetizationResult.isMagnetizedOnVerticalGrid()) return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "grid_layered_cursor.png");
					else return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "horizontal_grid_layered_cursor.png");
				}
				else if (magnetizationResult.isMagnetizedOnVerticalGrid()) return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "vertical_grid_layered_cursor.png");
				else return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png");
			}
			else return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png");
		}
	}

	@Override
	public ImageIcon getIcon()
	{
		return Image.getIcon("draw_groundwater_bottom_icon.png");
	}
	
	@Override
	public String getTooltip()
	{
		return Resource.getLabel("outil_dessin_fond_nappe_tip");
	}

	@Override
	public void load(){}
	
	@Override
	public void unload(){}
	
	@Override
	public boolean equals(Tool<?> anotherTool)
	{
		// Equality is by class only, since the tool has no configuration that would tell two
		// instances apart.
		return anotherTool instanceof GroundwaterBottomDrawingTool;
	}
}
