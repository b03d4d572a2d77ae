/*
 * Gives the user a tool to pan, zoom, move, delete and rescale the project background. A drag
 * draws a measuring line when a background is selected and Ctrl is not held; otherwise it pans the
 * view. Releasing a measuring drag opens a modal dialog asking the line's true length, from which
 * a new background scale is derived. Each background change is pushed as an undoable edit, logged
 * in the cartouche history and followed by updateAll. The three drag fields carry state between
 * the drag, drop, paint and cursor handlers.
 */
package com.obtevel.gui.tool;

import static java.lang.Math.abs;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import com.obtevel.business.Background;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.BackgroundDeletionEdit;
import com.obtevel.gui.undo.BackgroundMoveEdit;
import com.obtevel.gui.undo.BackgroundScaleEdit;
import com.tscommon.GUIFactory;
import com.tscommon.LoggedDialog;
import com.tscommon.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.ParseException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BackgroundScaleTool implements Tool<Background> {
  /**
   * Real-coordinate start of the measuring line, set on the first measuring drag event. While it
   * is null, paint returns at once.
   */
  private Point2D startDragPoint;
  /**
   * Real-coordinate end of the measuring line. It follows the pointer and is cleared on drop.
   */
  private Point2D endDragPoint = null;
  /**
   * Last pan position in component pixels. A non-null value on drop means a pan happened, so no
   * scale dialog is shown.
   */
  private Point lastDragPoint;


  public BackgroundScaleTool() {
    this.startDragPoint = null;
    this.lastDragPoint = null;
  }

  @Override
  public void processMouseClicked(final ComboPoint point, final Background selectedPaintable,
      final GraphicalRules graphicalRules) {
  }

  @Override
  public void processMouseDoubleClicked(final ComboPoint point, final Background selectedPaintable,
      final GraphicalRules graphicalRules) {
    // An undoable move edit places the project background at the double-clicked real point,
    // whatever background was passed in.
    MainFrame.getMainFrame().getUndoManager().addEdit(
        new BackgroundMoveEdit(Project.getProject().getBackground(), point.getRealPoint()).do_());
    MainFrame.getMainFrame().getCartouchePanel()
        .addHistoryLine(Resource.getLabel("fond_plan_recentre"));
    MainFrame.getMainFrame().updateAll();
  }

  @Override
  public void processMouseRightClicked(final ComboPoint point, final Background selectedPaintable,
      final GraphicalRules graphicalRules) {
  }

  /**
   * A drag stays in measuring mode once startDragPoint is set, even if Ctrl is pressed during it.
   * Without a selection, or with Ctrl held, the drag pans.
   */
  @Override
  public synchronized void
      processMouseDragged(final ComboPoint initialPoint, final ComboPoint currentPoint,
          final Background selectedPaintable, final GraphicalRules graphicalRules) {
    // On positionne la ligne de définition de l'échelle si un fond de plan est déjà présent ou si
    // on a cliqué au préalable.
    if ((selectedPaintable != null && !MainFrame.getMainFrame().isCtrlDown())
        || this.startDragPoint != null) {
      // Rien à faire, on fait juste apparaitre une ligne pour guider l'utilisateur.
      if (this.startDragPoint == null) {
        // Premier déplacement de la souris : on mémorise juste le premier point pour dessiner cette
        // foutue ligne.
        this.startDragPoint = initialPoint.getRealPoint();
      }
      // Tracking the pointer lets paint redraw the line to its current end.
      this.endDragPoint = currentPoint.getRealPoint();
    } else {
      // On bouge toute la surface en fonction de l'initial point et du current point. Pas de ligne
      // ici, la souris va être "collée" à la carte.
      if (this.lastDragPoint == null) {
        // The first pan step starts at the drag's initial point, so no movement is skipped.
        this.lastDragPoint = initialPoint.getComponentPoint();
      }

      // The pixel delta is divided by the zoom factor to get a translation in map units. At zoom
      // 4, a 20-pixel move translates by 5.
      MainFrame.getMainFrame().getGraphicalPanel().translate( // On translate de la différence entre
          // les deux dernière valeurs de drag
          (-this.lastDragPoint.getX() + currentPoint.getComponentPoint().getX())
              / graphicalRules.getZoomFactor(),
          (-this.lastDragPoint.getY() + currentPoint.getComponentPoint().getY())
              / graphicalRules.getZoomFactor());
      // Each step is measured from the previous event, not from the drag start.
      this.lastDragPoint = currentPoint.getComponentPoint();
    }
  }

  /**
   * Finishes a drag. Only a non-pan drag over a selected background asks for a scale; any other
   * drag just resets the pan anchor.
   */
  @Override
  public void
      processMouseDropped(final ComboPoint initialPoint, final ComboPoint finalPoint,
          final Background selectedPaintable, final GraphicalRules graphicalRules) {
    // Interdiction de garder la ligne à l'affichage.
    this.endDragPoint = null;
    // With the start cleared, paint stops drawing the line and the next drag picks its mode again.
    this.startDragPoint = null;

    // On définit l'échelle si et seulement si un fond est définit
    if (selectedPaintable != null && this.lastDragPoint == null) {
      this.lastDragPoint = null;
      System.out.println(
          graphicalRules.getZoomFactor() + " " + selectedPaintable.getImageWidth() + " "
              + selectedPaintable.getImageHeight());

      // The constructor blocks until the dialog is hidden. The field starts with the real distance
      // between the drop's initial and final points.
      final BackgroundDialog dialog =
          new BackgroundDialog(initialPoint.getRealPoint().distance(finalPoint.getRealPoint()));

      if (dialog.isValidated()) {
        final double value = dialog.getValue();
        // A NaN or infinite value leaves the scale untouched.
        if (!Double.isNaN(value) && !Double.isInfinite(value)) {
          final double xDistance =
              abs(initialPoint.getRealPoint().getX() - finalPoint.getRealPoint().getX());
          final double yDistance =
              abs(initialPoint.getRealPoint().getY() - finalPoint.getRealPoint().getY());
          // Computing distance in pixels
          final double xDistanceInPixelsOnImage = xDistance * 1. / selectedPaintable.getXScale();
          // The real offsets are divided by each axis's current scale to express the line in image
          // pixels.
          final double yDistanceInPixelsOnImage = yDistance * 1. / selectedPaintable.getYScale();
          // For example, offsets of 6 and 8 with scales of 0.1 give 60 and 80 pixels, hence 100
          // pixels. An entered length of 20 yields a scale of 1 / (100 / 20) = 0.2.
          final double distanceInPixelsOnImage =
              sqrt((xDistanceInPixelsOnImage * xDistanceInPixelsOnImage)
                  + (yDistanceInPixelsOnImage * yDistanceInPixelsOnImage));
          // Computing new scale.
          final double newScale = 1. / (distanceInPixelsOnImage / value);
          // Adding undoable.
          MainFrame.getMainFrame().getUndoManager()
              .addEdit(new BackgroundScaleEdit(selectedPaintable, newScale).do_());
          MainFrame.getMainFrame().getCartouchePanel()
              .addHistoryLine(Resource.getLabel("echelle_fond_plan_modifiee"));
          // Mise à jour.
          MainFrame.getMainFrame().updateAll();

        }
      }
    } else {
      // A pan, or a drag with no background selected, only resets the anchor for the next pan.
      this.lastDragPoint = null;
    }
  }

  @Override
  public void processMouseWheelMoved(final ComboPoint point, final int wheelRotation,
      final Background selectedPaintable, final GraphicalRules graphicalRules) {
    // Negative rotation zooms in at the pointer by 1.1 per notch. Positive rotation zooms out by
    // the inverse around the paint-zone centre; for example, rotation 2 scales by 1/1.21.
    final double ZOOM_FACTOR = 1.1;

    if (wheelRotation < 0) {
      MainFrame.getMainFrame().getGraphicalPanel().scale(pow(ZOOM_FACTOR, -wheelRotation),
          point.getComponentPoint());
    } else {
      // Zoom arrière centré sur le milieu de la zone de paint.
      final Dimension panelDimension =
          (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);

      // Scale
      MainFrame.getMainFrame().getGraphicalPanel().scale(1 / pow(ZOOM_FACTOR, wheelRotation),
          new Point(panelDimension.width / 2, panelDimension.height / 2));
    }
  }

  @Override
  public boolean processKeyEvent(final KeyEvent keyEvent, final Background selectedPaintable,
      final GraphicalRules graphicalRules) {
    // Nothing is handled until the main frame is initialised.
    if (!MainFrame.isMainFrameInitialized()) {
      return false;
    }
    // Only an unmodified press of Delete or Backspace qualifies.
    if ((keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)
        && keyEvent.getID() == KeyEvent.KEY_PRESSED && keyEvent.getModifiers() == 0) {
      // Suppression de l'objet sélectionné.
      if (selectedPaintable != null) {
        MainFrame.getMainFrame().getUndoManager()
            .addEdit(new BackgroundDeletionEdit(selectedPaintable).do_());
        MainFrame.getMainFrame().getCartouchePanel()
            .addHistoryLine(Resource.getLabel("fond_plan_supprime"));
        // Mise à jour.
        MainFrame.getMainFrame().updateAll();
        // The event is consumed and true is returned only when a background was actually deleted.
        keyEvent.consume();
        return true;
      }
    }
    return false;
  }

  @Override
  public void processSelection(final Background selectedPaintable,
      final SelectionSource selectionSource, final GraphicalRules graphicalRules) {
  }

  /**
   * Yields zero or one background: the previous selection if the point is inside it, else the
   * project background if the point is inside that, else an empty array.
   */
  @Override
  public Background[] getSelectablePaintables(final ComboPoint point,
      final Background previouslySelectedPaintable, final GraphicalRules graphicalRules) {
    if (previouslySelectedPaintable != null && previouslySelectedPaintable
        .getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
      return new Background[] {previouslySelectedPaintable};
    }
    // The null check must come before the bounds test on the project background.
    if (Project.getProject().getBackground() == null) {
      return new Background[] {};
    }
    if (Project.getProject().getBackground().getSelectionBounds(graphicalRules)
        .contains(point.getRealPoint())) {
      return new Background[] {Project.getProject().getBackground()};
    }
    return new Background[] {};
  }

  @Override
  public boolean shouldRemainSelected(final Paintable paintable) {
    // Only backgrounds stay selected while this tool is active.
    return paintable instanceof Background;
  }

  @Override
  public boolean shouldUpdateSelectionWhenStartingDrag() {
    // A Ctrl drag pans, so the selection is not updated when the drag starts.
    if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
      return false;
    }
    return true;
  }

  @Override
  public void paint(final Graphics2D g2d, final GraphicalRules graphicalRules) {
    if (this.startDragPoint == null) {
      return;
    }
    // Real y is negated to get drawing coordinates.
    final Line2D line = new Line2D.Double(this.startDragPoint.getX(), -this.startDragPoint.getY(),
        this.endDragPoint.getX(), -this.endDragPoint.getY());
    // The red line is drawn over a wider yellow one, which gives it a yellow edge.
    g2d.setStroke(new AdaptiveStroke(3.f, graphicalRules));
    g2d.setColor(Color.YELLOW);
    g2d.draw(line);
    g2d.setStroke(new AdaptiveStroke(1.5f, graphicalRules));
    g2d.setColor(Color.RED);
    g2d.draw(line);
  }

  @Override
  public BufferedImage getCursorImage(final ComboPoint point,
      final Background selectedPaintable, final GraphicalRules graphicalRules) {
    // The move cursor shows during a pan, or while Ctrl is held, if no measuring line is active.
    // The background-marked crosshair shows when one background is under the pointer.
    if (((this.lastDragPoint != null) || (MainFrame.isMainFrameInitialized()
        && MainFrame.getMainFrame().isCtrlDown())) && this.startDragPoint == null) {
      return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
    }
    if (getSelectablePaintables(point, selectedPaintable, graphicalRules).length == 1) {
      return Image.getImage("crosshair_cursor.png", "background_layered_cursor.png");
    }
    return Image.getImage("crosshair_cursor.png");
  }

  @Override
  public ImageIcon getIcon() {
    return Image.getIcon(new String[] {"background_icon.png"});
  }

  @Override
  public String getTooltip() {
    return Resource.getLabel("outil_modification_fond_plan_tip");
  }

  @Override
  public boolean equals(final Tool<?> anotherTool) {
    // All instances compare equal regardless of their drag fields.
    return anotherTool instanceof BackgroundScaleTool;
  }

  @Override
  public void load() {

  }

  @Override
  public void unload() {
    // If the project background is selected when the tool is left, the selection is cleared.
    if (MainFrame.getMainFrame().getGraphicalPanel()
        .getSelectedPaintable() == Project.getProject().getBackground()) {
      MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
    }
  }

  /**
   * Modal prompt for the measured line's real length. The constructor shows it and returns once it
   * is hidden.
   */
  private static class BackgroundDialog extends LoggedDialog {

    /**
     * Becomes true only through Enter in the field or OK. Cancel and the window's close button
     * leave it false.
     */
    private boolean validated = false;
    private final JTextField valueField;

    private BackgroundDialog(final double initialScale) {
      super(MainFrame.getMainFrame(), Resource.getLabel("changer_echelle"), true);

      final JPanel mainPanel = new JPanel(new BorderLayout());
      this.setContentPane(mainPanel);

      final JPanel inputPanel = new JPanel();
      final JLabel label = new JLabel(Resource.getLabel("distance_mesuree"));
      inputPanel.add(label);
      String s = "";
      try {
        // If formatting the measured distance fails, the field is left empty.
        s = GUIFactory.DECIMAL_FORMATTER_000.valueToString(initialScale);
      } catch (final ParseException e) {
      }
      this.valueField = new JTextField(s);
      this.valueField.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          validated = true;
          dispose();
        }
      });
      this.valueField.setPreferredSize(new Dimension(100, 32));
      // With the text selected, typing replaces the suggested value.
      this.valueField.selectAll();
      inputPanel.add(this.valueField);
      mainPanel.add(inputPanel, BorderLayout.CENTER);

      final JPanel buttonPanel = new JPanel();
      final JButton okButton = new JButton(Resource.getLabel("ok"));
      okButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          validated = true;
          dispose();
        }
      });
      buttonPanel.add(okButton);
      final JButton cancelButton = new JButton(Resource.getLabel("annuler"));
      cancelButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          dispose();
        }
      });
      buttonPanel.add(cancelButton);

      mainPanel.add(buttonPanel, BorderLayout.SOUTH);


      this.setSize(250, 110);
      this.setLocationRelativeTo(MainFrame.getMainFrame());
      this.setResizable(false);
      // Hiding on close also ends the modal wait, with validated still false.
      this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

      // Blocks until the dialog is disposed or hidden, because the dialog is modal.
      this.setVisible(true);
    }

    private boolean isValidated() {
      return this.validated;
    }

    private double getValue() {
      // The current text is re-parsed on each call. The drop handler filters out NaN and infinite
      // results.
      return GraphicalPanel.smartParseDouble(this.valueField.getText());
    }

  }
}
