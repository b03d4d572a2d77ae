/*
 * Lets the user pan, zoom, move, delete and rescale the project background on the graphical panel.
 * A drag either pans the view or, when a background is selected and Ctrl is not held, draws a
 * measuring line whose ends are kept in real coordinates and drawn by paint. On drop, a modal
 * dialog asks for the true length of that line, and the background scale is recomputed from it.
 * Every change to the background goes through an undoable edit, adds a history line to the
 * cartouche panel and is followed by updateAll. lastDragPoint is shared by drag, drop and cursor
 * choice to tell a pan from a measurement.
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

public class BackgroundModificationTool implements Tool<Background> {
  /**
   * Start of the measuring line in real coordinates. It is non-null only while a measuring drag is
   * in progress, and paint draws nothing while it is null.
   */
  private Point2D startDragPoint;
  /**
   * Current end of the measuring line. It is updated on every measuring drag event and cleared on
   * drop together with the start.
   */
  private Point2D endDragPoint = null;
  /**
   * Component-pixel position of the previous pan event. It is non-null only while panning, which
   * lets the drop handler skip the scale dialog after a pan.
   */
  private Point lastDragPoint;


  public BackgroundModificationTool() {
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
    // Moves the project background to the double-clicked real point through an undoable edit. The
    // selected background passed in is not used here.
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
   * Picks a mode on every drag event. Once a line has started, startDragPoint keeps the drag in
   * measuring mode even if Ctrl is pressed midway. Without a selected background, or with Ctrl
   * held, the drag pans the view instead.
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
      // The end follows the pointer, so the next paint draws the line up to the current position.
      this.endDragPoint = currentPoint.getRealPoint();
    } else {
      // On bouge toute la surface en fonction de l'initial point et du current point. Pas de ligne
      // ici, la souris va être "collée" à la carte.
      if (this.lastDragPoint == null) {
        // The first pan step is measured from where the drag began, so the movement made before
        // the first event is not lost.
        this.lastDragPoint = initialPoint.getComponentPoint();
      }

      // Translates by the pixel delta since the last event divided by the zoom factor, so the map
      // stays under the pointer. For example, at zoom 2 a move of 10 pixels to the right
      // translates by 5 units.
      MainFrame.getMainFrame().getGraphicalPanel().translate( // On translate de la différence entre
          // les deux dernière valeurs de drag
          (-this.lastDragPoint.getX() + currentPoint.getComponentPoint().getX())
              / graphicalRules.getZoomFactor(),
          (-this.lastDragPoint.getY() + currentPoint.getComponentPoint().getY())
              / graphicalRules.getZoomFactor());
      // Storing this point makes each step incremental rather than cumulative from the drag start.
      this.lastDragPoint = currentPoint.getComponentPoint();
    }
  }

  /**
   * Ends either kind of drag. The scale dialog opens only when a background is selected and no pan
   * took place; otherwise only the pan state is reset.
   */
  @Override
  public void
      processMouseDropped(final ComboPoint initialPoint, final ComboPoint finalPoint,
          final Background selectedPaintable, final GraphicalRules graphicalRules) {
    // Interdiction de garder la ligne à l'affichage.
    this.endDragPoint = null;
    // Clearing the start hides the line at the next paint and lets the next drag choose its mode
    // afresh.
    this.startDragPoint = null;

    // On définit l'échelle si et seulement si un fond est définit
    if (selectedPaintable != null && this.lastDragPoint == null) {
      this.lastDragPoint = null;
      System.out.println(
          graphicalRules.getZoomFactor() + " " + selectedPaintable.getImageWidth() + " "
              + selectedPaintable.getImageHeight());

      // The modal dialog blocks here until OK, Enter, Cancel or closing the window hides it. Its
      // field is pre-filled with the real distance between the drop's initial and final points.
      final BackgroundDialog dialog =
          new BackgroundDialog(initialPoint.getRealPoint().distance(finalPoint.getRealPoint()));

      if (dialog.isValidated()) {
        final double value = dialog.getValue();
        // NaN and infinite results are ignored, leaving the scale unchanged.
        if (!Double.isNaN(value) && !Double.isInfinite(value)) {
          final double xDistance =
              abs(initialPoint.getRealPoint().getX() - finalPoint.getRealPoint().getX());
          final double yDistance =
              abs(initialPoint.getRealPoint().getY() - finalPoint.getRealPoint().getY());
          // Computing distance in pixels
          final double xDistanceInPixelsOnImage = xDistance * 1. / selectedPaintable.getXScale();
          // Dividing the real offsets by the current per-axis scales converts the line into image
          // pixels, so a background with unequal x and y scales is measured along both axes.
          final double yDistanceInPixelsOnImage = yDistance * 1. / selectedPaintable.getYScale();
          // For example, real offsets of 30 and 40 with both scales at 0.5 give 60 and 80 pixels,
          // hence 100 pixels. Entering 50 then gives a new scale of 1 / (100 / 50) = 0.5 real
          // units per pixel.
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
      // After a pan, or when no background is selected, only the pan anchor is reset so that the
      // next pan starts from its own initial point.
      this.lastDragPoint = null;
    }
  }

  @Override
  public void processMouseWheelMoved(final ComboPoint point, final int wheelRotation,
      final Background selectedPaintable, final GraphicalRules graphicalRules) {
    // Factor applied per wheel notch. Rotation -2 zooms in around the pointer by 1.1² = 1.21,
    // while one notch the other way zooms out by 1/1.1 ≈ 0.909 around the middle of the paint
    // zone.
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
    // Key events that arrive before the main frame exists are left unhandled.
    if (!MainFrame.isMainFrameInitialized()) {
      return false;
    }
    // Only a press with no modifier triggers deletion, so releases and shortcuts pass through.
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
        // Consuming the event and returning true mark the key as handled. When nothing is
        // selected, the method falls through to false.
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
   * Returns at most one background under the pointer. The already selected one is preferred;
   * otherwise the project background is returned if its bounds contain the point.
   */
  @Override
  public Background[] getSelectablePaintables(final ComboPoint point,
      final Background previouslySelectedPaintable, final GraphicalRules graphicalRules) {
    if (previouslySelectedPaintable != null && previouslySelectedPaintable
        .getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
      return new Background[] {previouslySelectedPaintable};
    }
    // Without a project background there is nothing to hit-test, and the call on the next line
    // would have no object.
    if (Project.getProject().getBackground() == null) {
      return new Background[] {};
    }
    if (Project.getProject().getBackground().getSelectionBounds(graphicalRules)
        .contains(point.getRealPoint())) {
      return new Background[] {Project.getProject().getBackground()};
    }
    return new Background[] {};
  }

  /**
   * While this tool is active, a selected background keeps its selection and other paintables do
   * not.
   */
  @Override
  public boolean shouldRemainSelected(final Paintable paintable) {
    return paintable instanceof Background;
  }

  @Override
  public boolean shouldUpdateSelectionWhenStartingDrag() {
    // With Ctrl held the drag pans, so the selection is left unchanged. Before the frame exists,
    // the selection is updated as usual.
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
    // The y values are negated when the real points are turned into drawing coordinates.
    final Line2D line = new Line2D.Double(this.startDragPoint.getX(), -this.startDragPoint.getY(),
        this.endDragPoint.getX(), -this.endDragPoint.getY());
    // A thick yellow stroke under a thinner red one gives a red line edged in yellow.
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
    // The move cursor is shown while panning, or while Ctrl is held, as long as no measuring line
    // is in progress. The crosshair carries the background marker only when exactly one background
    // is under the pointer.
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
    // Any instance of this class counts as equal, whatever its drag state.
    return anotherTool instanceof BackgroundModificationTool;
  }

  @Override
  public void load() {

  }

  @Override
  public void unload() {
    // Leaving the tool clears the selection if it is the project background.
    if (MainFrame.getMainFrame().getGraphicalPanel()
        .getSelectedPaintable() == Project.getProject().getBackground()) {
      MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
    }
  }

  /**
   * Modal dialog asking for the real length of the measured line. Building it shows it, and
   * construction returns only after it is hidden.
   */
  private static class BackgroundDialog extends LoggedDialog {

    /**
     * Set only by Enter in the field or by OK. Cancel or closing the window leaves it false, which
     * the drop handler treats as cancelled.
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
        // The measured distance is formatted with the shared decimal formatter. If formatting
        // fails, the field starts empty.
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
      // Selecting the pre-filled text lets typing replace it directly.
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
      // Closing with the window button hides the dialog, which ends the modal wait with validated
      // still false.
      this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

      // For a modal dialog this call blocks until the dialog is disposed or hidden.
      this.setVisible(true);
    }

    private boolean isValidated() {
      return this.validated;
    }

    private double getValue() {
      // The value is parsed from the field's current text on each call. The caller rejects NaN and
      // infinite results.
      return GraphicalPanel.smartParseDouble(this.valueField.getText());
    }

  }
}
