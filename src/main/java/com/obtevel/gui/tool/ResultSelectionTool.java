/*
 * Tool for picking calculation results on the drawing. A click near exactly one search centre of
 * the current situation selects the failure surface whose total F equals that centre's minimum,
 * then shows it in the results panel. Dragging pans the view, and the wheel or a double click
 * zooms it, with lastDragPoint holding the previous pointer position during a drag. It exposes no
 * selectable paintables, so all its work goes through the click, drag and cursor handlers.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.NullPaintable;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.result.FailureSurface;
import com.obtevel.business.result.ImmutablePoint2D;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.MenuPanel;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.ResultPropertyPanel;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class ResultSelectionTool implements Tool<NullPaintable> {
	/**
	 * Previous component-space drag position. It is null outside a drag, and getCursorImage uses
	 * it to decide whether to show the move cursor.
	 */
	private Point lastDragPoint = null;

	
	@Override
	public void processMouseClicked(ComboPoint point, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		SmartList<ImmutablePoint2D> centers = new SmartList<ImmutablePoint2D>();
		double zoomFactor = graphicalRules.getZoomFactor();
		double geometryStep = Project.getProject().getSnapToGeometryStep();
		Situation.Centers centersObject = Project.getProject().getCurrentStage().getCurrentSituation().getFMinForCenters();
		for (Situation.Center center : centersObject.getCenters()) {
			// The pick radius is the snap step divided by the zoom factor, so it shrinks in real
			// units as the view zooms in; a step of 0.5 at zoom 2 gives 0.25.
			if (center.getPoint().distance(point.getRealPoint()) < (geometryStep / zoomFactor)) {
				centers.add(center.getPoint());
			}
		}

		// Only an unambiguous hit acts; zero or several nearby centres leave the selection
		// unchanged.
		if (centers.size() == 1) {
			double FMin = centersObject.getFMinForPoint(centers.getFirst());
			for (FailureSurface failureSurface : Project.getProject().getCurrentStage().getCurrentSituation().getFailureSurfacesForCenter(centers.getFirst())) {
				// Takes the surface whose total F equals the centre's minimum F, and break keeps
				// the first such surface.
				if (failureSurface.getTotalF() == FMin) {
					Project.getProject().getCurrentStage().getCurrentSituation().setSelectedFailureSurface(failureSurface);

					// The property panel must be the results panel before the cast below, so the
					// results view is opened first when another panel is showing.
					if (!(MainFrame.getMainFrame().getPropertyPanel() instanceof ResultPropertyPanel)) {
						MenuPanel.goToResultsAction(Project.getProject().getCurrentStage().getCurrentSituation());
					}

					((ResultPropertyPanel)MainFrame.getMainFrame().getPropertyPanel()).setSelectedFailureSurface(Tools.indexOf(Project.getProject().getCurrentStage().getCurrentSituation().getFailureSurfaces(), failureSurface));

					MainFrame.getMainFrame().updateAll();
					
					break;
				}
			}
		}
	}

	@Override
	public void processMouseDoubleClicked(ComboPoint point, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		// A double click zooms in by a factor of two around the pointer.
		MainFrame.getMainFrame().getGraphicalPanel().scale(2, point.getComponentPoint());
	}

	@Override
	public void processMouseRightClicked(ComboPoint point, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
	}

	/**
	 * Each drag event translates by its own pixel delta since the last event, divided by the zoom
	 * factor to give real units.
	 */
	synchronized public void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		if (lastDragPoint == null) {
			lastDragPoint = initialPoint.getComponentPoint();
		}

		MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX()+currentPoint.getComponentPoint().getX())/graphicalRules.getZoomFactor(),  (-lastDragPoint.getY()+currentPoint.getComponentPoint().getY())/graphicalRules.getZoomFactor());

		lastDragPoint = currentPoint.getComponentPoint();
	}

	@Override
	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		lastDragPoint = null;
	}

	public void processMouseWheelMoved(ComboPoint point, int wheelRotation, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		// Zooms in by 1.1 per notch around the pointer, or out by the inverse around the paint
		// zone centre.
		if (wheelRotation < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
		} else {
			Dimension panelDimension = (Dimension)graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);

			MainFrame.getMainFrame().getGraphicalPanel().scale(1/Math.pow(1.1, wheelRotation), new Point((int)(panelDimension.getWidth()/2), (int)(panelDimension.getHeight()/2)));
		}
	}

	@Override
	public boolean processKeyEvent(KeyEvent keyEvent, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		return false;
	}

	@Override
	public void processSelection(NullPaintable selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
	}

	@Override
	public NullPaintable[] getSelectablePaintables(ComboPoint point, NullPaintable previouslySelectedPaintable, GraphicalRules graphicalRules) {
		// Always returns an empty array, so this tool never selects a paintable.
		return new NullPaintable[] {};
	}

	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		return false;
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		return false;
	}

	@Override
	public void load() {
	}

	@Override
	public void unload() {
	}

	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
	}

	@Override
	public BufferedImage getCursorImage(ComboPoint point, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		} else {
			SmartList<ImmutablePoint2D> centers = new SmartList<ImmutablePoint2D>();
			double zoomFactor = graphicalRules.getZoomFactor();
			double geometryStep = Project.getProject().getSnapToGeometryStep();
			
			// Any exception while reading the centres is caught, and the plain selection cursor is
			// shown instead.
			try {
				ImmutablePoint2D[] array = Project.getProject().getCurrentStage().getCurrentSituation().getCenters();
				if (array != null) {
					for (ImmutablePoint2D center : array) {
						if (center.distance(point.getRealPoint()) < (geometryStep / zoomFactor)) {
							centers.add(center);
						}
					}
				}
				// The badge counts the centres within the same radius used by clicks: one gives a
				// single-surface cursor, two or more give a plural one, and none gives the plain
				// cursor.
				if (centers.size() == 1) {
					return Image.getImage("select_cursor.png", "failure_surface_layered_cursor.png");
				} else if (centers.size() >= 2) {
					return Image.getImage("select_cursor.png", "failure_surfaces_layered_cursor.png");
				}
			} catch (Exception e) {
				// falls back to the plain selection cursor
			}
			return Image.getImage("select_cursor.png");
		}
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("select_result_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_selection_resultats_tip");
	}

	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Any instance of this class counts as the same tool.
		return anotherTool instanceof ResultSelectionTool;
	}
}
