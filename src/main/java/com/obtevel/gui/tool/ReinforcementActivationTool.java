/*
 * Pan-and-click tool that switches whether a reinforcement is active in the current stage. A left
 * click on a selected reinforcement, or the toggle item of its right-click menu, applies a
 * ReinforcementActivationEdit, registers it with the undo manager, logs the resulting state in the
 * history panel and refreshes the whole window. Dragging pans the view and the wheel zooms it.
 * lastDragPoint carries the previous pointer position between drag events until the drop clears
 * it. The cursor is built from the same hit test used for selection, and it shows whether a click
 * would activate or deactivate and which kind of reinforcement lies under the pointer.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.tree.ObtevelNode;
import com.obtevel.gui.undo.ReinforcementActivationEdit;
import com.obtevel.gui.wizard.AdvancedParametersWizard;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.event.ActionListenerWithArguments;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ReinforcementActivationTool implements Tool<Reinforcement> {

	/**
	 * Component-space pointer position from the previous drag event. It is null when no drag is in
	 * progress, and getCursorImage also reads it to show the move cursor.
	 */
	private Point lastDragPoint = null;

	@Override
	public void processMouseClicked(ComboPoint point, Reinforcement selectedPaintable, GraphicalRules graphicalRules) {
		// A click on empty space has nothing to toggle.
		if (selectedPaintable == null) {
			return;
		}

		// do_() applies the edit before it is handed to the undo manager, so the state read on the
		// next line is already the new one.
		MainFrame.getMainFrame().getUndoManager().addEdit(new ReinforcementActivationEdit(selectedPaintable, Project.getProject().getCurrentStage()).do_());
		// The history label follows the state after the toggle: an enabled reinforcement is logged
		// as activated, a disabled one as deactivated.
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel(Project.getProject().getCurrentStage().isReinforcementEnabled(selectedPaintable) ? "renforcement_active" : "renforcement_desactive"));
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseDoubleClicked(ComboPoint point, Reinforcement selectedPaintable, GraphicalRules graphicalRules) {
	}

	@Override
	public void processMouseRightClicked(ComboPoint point, Reinforcement selectedPaintable, GraphicalRules graphicalRules) {
		JPopupMenu popupMenu = new JPopupMenu();

		// With nothing selected, the menu offers only project-level actions: editing the grid
		// parameters and resetting the zoom.
		if (selectedPaintable == null) {
			popupMenu.add(new ObtevelNode.ContextualTitleLabel(Resource.getLabel("projet")+" \""+Project.getProject().getCalculationTitle()+"\""));

			popupMenu.addSeparator();

			popupMenu.add(new ObtevelNode.ContextualMenuItem(Resource.getLabel("modifier_parametres_grille")+"...", Image.getIcon("modify_grid_icon.png"), new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					new AdvancedParametersWizard();
				}
			}));
			popupMenu.add(new ObtevelNode.ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"), Image.getIcon("zoom_init_icon.png"), new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
				}
			}));
		} else {
			popupMenu.add(new ObtevelNode.ContextualTitleLabel(Resource.getLabel("renforcement")+" "+selectedPaintable.getName()));

			popupMenu.addSeparator();
			
			// Label and icon describe the action the item will take, so an enabled reinforcement
			// offers deactivation and a disabled one offers activation.
			JMenuItem activationMenuItem = new JMenuItem(Resource.getLabel(Project.getProject().getCurrentStage().isReinforcementEnabled(selectedPaintable) ? "desactiver" : "activer"), Image.getIcon(Project.getProject().getCurrentStage().isReinforcementEnabled(selectedPaintable) ? "reinforcement_deactivation_icon.png" : "reinforcement_activation_icon.png"));
			// The reinforcement is handed to the listener as argument 0 and read back with
			// getArgument(0), so the action works on the reinforcement this menu was built for
			// rather than on a later selection. The body repeats the click path: apply the edit,
			// register it, log it, refresh.
			activationMenuItem.addActionListener(new ActionListenerWithArguments((Object) selectedPaintable) {
				@Override
				public void actionPerformed(ActionEvent e) {
					MainFrame.getMainFrame().getUndoManager().addEdit(new ReinforcementActivationEdit((Reinforcement) getArgument(0), Project.getProject().getCurrentStage()).do_());
					MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel(Project.getProject().getCurrentStage().isReinforcementEnabled((Reinforcement) getArgument(0)) ? "renforcement_active" : "renforcement_desactive"));
					MainFrame.getMainFrame().updateAll();
				}
			});
			popupMenu.add(activationMenuItem);
			
			popupMenu.add(new ObtevelNode.ContextualMenuItem(Resource.getLabel("zoomer_sur"), Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
				}
			}));
		}

		// The menu opens at the click position, given in the paint panel's own pixel coordinates.
		popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), (int)point.getComponentPoint().getX(), (int)point.getComponentPoint().getY());
	}

	@Override
	public void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, Reinforcement selectedPaintable, GraphicalRules graphicalRules) {
		// On the first drag event of a gesture, measuring starts from where the button was
		// pressed.
		if (lastDragPoint == null) {
			lastDragPoint = initialPoint.getComponentPoint();
		}

		// The pixel delta since the last event is divided by the zoom factor, so the view is
		// translated in real units; moving 20 px right at zoom 2 pans by 10.
		MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX()+currentPoint.getComponentPoint().getX())/graphicalRules.getZoomFactor(),  (-lastDragPoint.getY()+currentPoint.getComponentPoint().getY())/graphicalRules.getZoomFactor());

		// Storing the current point makes each event translate only by its own increment, not by
		// the total distance since the press.
		lastDragPoint = currentPoint.getComponentPoint();
	}

	@Override
	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, Reinforcement selectedPaintable, GraphicalRules graphicalRules) {
		// Ends the drag, so the next drag restarts from its own initial point and the cursor
		// leaves move mode.
		lastDragPoint = null;
	}

	@Override
	public void processMouseWheelMoved(ComboPoint point, int wheelRotation, Reinforcement selectedPaintable, GraphicalRules graphicalRules) {
		// Negative rotation zooms in by 1.1 per notch about the pointer, so -2 gives 1.21.
		// Positive rotation zooms out by the inverse about the paint zone centre, so 1 gives about
		// 0.909.
		if (wheelRotation < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
		} else {
			Dimension panelDimension = (Dimension)graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);

			MainFrame.getMainFrame().getGraphicalPanel().scale(1/Math.pow(1.1, wheelRotation), new Point((int)(panelDimension.getWidth()/2), (int)(panelDimension.getHeight()/2)));
		}
	}

	@Override
	public boolean processKeyEvent(KeyEvent keyEvent, Reinforcement selectedPaintable, GraphicalRules graphicalRules) {
		return false;
	}

	@Override
	public void processSelection(Reinforcement selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
	}

	@Override
	public Reinforcement[] getSelectablePaintables(ComboPoint point, Reinforcement previouslySelectedPaintable, GraphicalRules graphicalRules) {
		// A previously selected reinforcement that is still under the point is returned alone, so
		// overlapping reinforcements do not take the selection from it on each click.
		if (previouslySelectedPaintable != null && previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
			return new Reinforcement[] {previouslySelectedPaintable};
		} else {
			SmartList<Reinforcement> paintables = new SmartList<Reinforcement>();

			// Otherwise every reinforcement whose selection bounds contain the point is returned,
			// in project order. The array is empty when nothing is hit.
			for (Reinforcement reinforcement : Project.getProject().getReinforcements()) {
				if (reinforcement.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
					paintables.add(reinforcement);
				}
			}

			if (!paintables.isEmpty()) {
				return paintables.toArray(new Reinforcement[paintables.size()]);
			}

			return new Reinforcement[] {};
		}
	}

	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		// Any reinforcement may stay selected while this tool is active; other paintables are
		// dropped.
		return paintable instanceof Reinforcement;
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
	public BufferedImage getCursorImage(ComboPoint point, Reinforcement selectedPaintable, GraphicalRules graphicalRules) {
		// While dragging, or with Ctrl held, the cursor shows pan and zoom instead of selection.
		if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		} else {
			// Uses the same hit test as selection, so the cursor matches what a click would pick.
			Paintable[] selectablePaintables = getSelectablePaintables(point, selectedPaintable, graphicalRules);

			// Without a current stage there is no activation state to show, so the plain cursor is
			// used.
			if (Project.getProject().getCurrentStage() == null) {
				return Image.getImage("select_cursor.png");
			} else {
				// For a single hit, the middle layer shows the action a click would take
				// (deactivate if enabled, activate otherwise) and the top layer shows the
				// reinforcement type. A single hit of a type not listed here falls through to the
				// plain cursor.
				if (selectablePaintables.length == 1) {
					if (selectablePaintables[0] instanceof Anchor) {
						if (Project.getProject().getCurrentStage().isReinforcementEnabled((Anchor)selectablePaintables[0])) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "anchor_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "anchor_layered_cursor.png");
						}
					} else if (selectablePaintables[0] instanceof Nail) {
						if (Project.getProject().getCurrentStage().isReinforcementEnabled((Nail)selectablePaintables[0])) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "nail_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "nail_layered_cursor.png");
						}
					} else if (selectablePaintables[0] instanceof Strip) {
						if (Project.getProject().getCurrentStage().isReinforcementEnabled((Strip)selectablePaintables[0])) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "strip_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "strip_layered_cursor.png");
						}
					} else if (selectablePaintables[0] instanceof Strut) {
						if (Project.getProject().getCurrentStage().isReinforcementEnabled((Strut)selectablePaintables[0])) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "strut_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "strut_layered_cursor.png");
						} 
					}
				} else if (selectablePaintables.length > 1) {
					// For several hits, a plural badge is shown when all hits are of one class,
					// and a mixed badge otherwise.
					if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, Anchor.class)) {
						return Image.getImage("select_cursor.png", "anchors_layered_cursor.png");
					} else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, Nail.class)) {
						return Image.getImage("select_cursor.png", "nails_layered_cursor.png");
					} else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, Strip.class)) {
						return Image.getImage("select_cursor.png", "strips_layered_cursor.png");
					} else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, Strut.class)) {
						return Image.getImage("select_cursor.png", "struts_layered_cursor.png");
					} else {
						return Image.getImage("select_cursor.png", "multi_types_layered_cursor.png");
					}
				}
			}

			// Reached when nothing is hit, or when a single hit is of an unlisted type.
			return Image.getImage("select_cursor.png");
		}
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("reinforcement_activation_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_activation_renforcement");
	}

	@Override
	public boolean equals(Tool<?> anotherTool) {
		// This overloads equals rather than overriding Object.equals, and any instance of this
		// class counts as the same tool.
		return anotherTool instanceof ReinforcementActivationTool;
	}
}
