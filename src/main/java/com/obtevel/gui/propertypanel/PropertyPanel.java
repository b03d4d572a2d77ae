/*
 * Holds the shared base for property panels: common colours, check-point borders, number
 * formatters and static helpers used by table-based editors. Subclasses supply update() and
 * isCorrect(). The helpers read the singleton Project, pick borders from check-point gravity and
 * place new terrain objects. The table helpers select a row, optionally start editing, then call
 * scrollToVisible, which centres the chosen cell in the enclosing JViewport.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.AutomaticEnvelope;
import com.obtevel.business.Checkable;
import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.tscommon.GUIFactory;
import com.tscommon.XTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.text.NumberFormatter;

import org.jdesktop.swingx.border.DropShadowBorder;
import com.obtevel.business.Paintable;
import com.obtevel.gui.MainFrame;
import java.awt.BorderLayout;

/**
 * Classe abstraite représentant un panel de propriétés d'un objet.
 *
 */
public abstract class PropertyPanel extends JPanel {
  // <editor-fold defaultstate="collapsed" desc="Members">
  /**
   * Projet courant.
   */
  protected final Project project = Project.getProject();
  /**
   * Couleur d'un objet projet visible.
   */
  public static final Color OBJECT_PROJECT_COLOR = Color.ORANGE;
  /**
   * Couleur d'un objet base de données visible.
   */
  public static final Color OBJECT_DATABASE_COLOR = Color.MAGENTA;
  /**
   * listener gérant le centrage de la cellule en cours d'édition.
   */
  public static final FocusListener VISIBILITY_FOCUS_LISTENER = new FocusAdapter() {
    // Shared focus listener that can be attached to any editing component; when it gains focus it
    // is scrolled into view through its direct parent.
    @Override
    public void focusGained(FocusEvent e) {
      // The event source is cast to JComponent, so the listener only suits Swing components.
      componentFocusGained((JComponent) e.getSource());
    }
  };
  /**
   * Bordure indiquant une notification d'erreur vis à vis d'un envroi générée par un point de contrôle d'erreur.
   */
  public static final DropShadowBorder ERROR_NOTIFICATION_BORDER =
        new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
  /**
   * Bordure indiquant une notification d'avertissement vis à vis d'un envroi générée par un point de contrôle
   * d'avertissement.
   */
  public static final DropShadowBorder WARNING_NOTIFICATION_BORDER =
        new DropShadowBorder(Color.ORANGE, 2, 1f, 2, true, true, true, true);
  /**
   * Durée pendant laquelle il faut afficher un masage d'erreur venant d'un contrôle (en ms).
   */
  public static final int ERROR_NOTIFICATION_TIMER = 200;
  /**
   * Largeur standard des boutons.
   */
  public static final int BUTTON_WIDTH = 80;
  /**
   * Largeur standard des ComboBox.
   */
  public static final int COMBO_BOX_WIDTH = 40;
  /**
   * Largeur standard des Spinners.
   */
  public static final int SPINNER_WIDTH = 5;
  /**
   * Formateur pour les longueurs en mètres.
   */
  public static final NumberFormatter METER_DECIMAL_FORMATTER = GUIFactory.DECIMAL_FORMATTER_000;
  /**
   * Formateur générique pour les angles (deg).
   */
  public static final NumberFormatter ANGLE_DECIMAL_FORMATTER = GUIFactory.DECIMAL_FORMATTER_00;
  /**
   * Formateur des nombres décimaux pour les facteurs de sécurité.
   */
  public static final NumberFormatter SAFETY_FACTOR_DECIMAL_FORMATTER = GUIFactory.DECIMAL_FORMATTER_000;
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Constructor">

  /**
   * Ce constructeur crée une instance de {@code PropertyPanel}.
   */
  public PropertyPanel() {
    // A 1x1 GridLayout makes the single child a subclass adds fill the whole panel.
    super(new GridLayout(1, 1));
    this.setBorder(null);
    this.setMinimumSize(new Dimension(320, 40));
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Methods">
  /**
   * Lit le projet courant.
   */
  public abstract void update();

  /**
   * Retourne si tout est correct.
   *
   * @return si la propertyPanel ne contient pas d'erreur.
   */
  public abstract boolean isCorrect();

  /**
   * Méthode de recentrage : quand une cellule est en édition, cette méthode est appelée pour recentrer la vision du
   * tableau sur la cellule en cours d'édition.
   * <p>
   * La méthode utilise le parent direct de la composant en cours d'édition. Donc si sa hierarchie est différente de
   * JComponent->JViewport, cette méthode ne fonctionne pas.
   *
   * @param component Composant du tableau en cours d'édition au niveau du FocusListener.
   */
  public static void componentFocusGained(JComponent component) {
    // Any exception is ignored, so a component whose parent is missing or not a JComponent simply
    // does not scroll.
    try {
      JComponent viewPort = (JComponent) component.getParent();
      // getBounds is in the parent's coordinates, which is what the parent's scrollRectToVisible
      // expects.
      viewPort.scrollRectToVisible(component.getBounds());
    } catch (Exception e) {
    }
  }

  /**
   * Retourne la bordure coorespondant de type de message (erreur, avertissement, etc.) du point de contrôle.
   *
   * @param checkpoint Point de contrôle.
   * @return La bordure correspondante, ou null si aucune.
   */
  public static DropShadowBorder getNotificationBorder(Checkable.CheckPoint checkpoint) {
    // Maps gravity to a border; any gravity other than ERROR or WARNING gets no border.
    switch (checkpoint.getCheckPointGravity()) {
      case ERROR:
        return ERROR_NOTIFICATION_BORDER;
      case WARNING:
        return WARNING_NOTIFICATION_BORDER;
    }
    // Callers must handle null, meaning no notification border should be drawn.
    return null;
  }

  /**
   * Retourne le formateur de nombres (en double) adapté au nombre de décimales souhaitées en suivant l'unité courante
   * d'affichage.
   *
   * @return Le formateur de nombre.
   */
  public static NumberFormatter getDynamicNumberFormatter() {
    // Formatter choice depends on the project's current unit system, so it must be fetched again
    // after that system changes.
    switch (Project.getProject().getUnitSystem()) {
      case KN:
        return GUIFactory.DECIMAL_FORMATTER_0;
      case MN:
        return GUIFactory.DECIMAL_FORMATTER_000;
      case T:
        return GUIFactory.DECIMAL_FORMATTER_00;
    }
    // Any other unit system gets the same formatter as KN.
    return GUIFactory.DECIMAL_FORMATTER_0;
  }

  /**
   * Retourne un point idéalement positionné sur la ligne de terrain ou en dessous de la ligne de terrain permettant
   * d'initialiser de manière automatique les objets terrains projets (nappe d'eau, inclusion, etc.).
   *
   * @return Le point idéalement positionné sur la ligne de terrain ou en dessous de la ligne de terrain.
   */
  public static Point2D getSmartPointForNewObjects() {
    // The x coordinate is the midpoint of the project extent; for example, xMin 0 and xMax 20 give
    // x = 10.
    double x = (Project.getProject().getXMin() + Project.getProject().getXMax()) / 2;
    // Shift is the width of the extent (20 in that example), and a tenth of it (2) is later added
    // above the highest point found.
    double shift = Math.abs(Project.getProject().getXMax() - Project.getProject().getXMin());
    // With a null argument, this asks the project for its slope envelope; without one, the code
    // falls back to the raw project points.
    AutomaticEnvelope line = Project.getProject().getSlopeEnvelope(null);

    if (line == null) {
      Point[] points = Project.getProject().getPoints();
      // With no envelope and no points, the point defaults to height 0 at the midpoint.
      if (points.length == 0) {
        return new Point2D.Double(x, 0.0);
      } else {
        // Linear scan for the highest point of the whole project; only its y is used, while x
        // stays at the midpoint.
        Point mostHighPoint = points[0];
        for (int i = 1; i < points.length; i++) {
          if (points[i].getY() > mostHighPoint.getY()) {
            mostHighPoint = points[i];
          }
        }
        return new Point2D.Double(x, mostHighPoint.getY() + shift / 10);
      }
    } else {
      // Each point where the envelope crosses the vertical line at x is returned; the highest one
      // is taken as the ground surface there.
      Point2D[] abscissasPoints = line.getAbscissaPoints(x);
      // If the envelope does not cross x, the point falls back to height 0.
      if (abscissasPoints.length == 0) {
        return new Point2D.Double(x, 0.0);
      } else {
        Point2D mostHighPoint = abscissasPoints[0];
        for (int i = 1; i < abscissasPoints.length; i++) {
          if (abscissasPoints[i].getY() > mostHighPoint.getY()) {
            mostHighPoint = abscissasPoints[i];
          }
        }
        // With crossings at y 5 and 12 and shift 20, the result is (10, 14).
        return new Point2D.Double(x, mostHighPoint.getY() + shift / 10);
      }
    }
  }

  /**
   * Cette méthode permet de déplacer une cellule.
   *
   * @param table Une table
   * @param rowIndex L’index de la ligne
   * @param columnIndex L’index de la colonnne
   * @param edit Activer l'edition de cellule en cours
   */
  public static void moveToAndEditCell(XTable table, int rowIndex, int columnIndex, boolean edit) {
    // Focus is requested before selecting, so that the cell editor started below can receive
    // keyboard input.
    if (edit) {
      table.requestFocus();
    }
    // Any existing row selection is cleared before the single target cell is selected.
    table.removeRowSelectionInterval(0, table.getRowCount() - 1);
    table.setRowSelectionInterval(rowIndex, rowIndex);
    table.setColumnSelectionInterval(columnIndex, columnIndex);
    if (edit) {
      // Editing starts only after selection, so the edited cell is also the selected one.
      table.editCellAt(rowIndex, columnIndex);
    }
    // Scrolling uses the selected row at column 0, whatever columnIndex was given.
    scrollToVisible(table, table.getSelectedRow(), 0);
  }

  /**
   * Cette méthode permet de d'aller à la ligne suivante lorsqu'un ligne est supprimée.
   *
   * @param table Une table
   * @param selectedRow Ligne à supprimée
   */
  public static void moveToNextRowAfterDelete(XTable table, int selectedRow) {
    // Selects the row above the deleted one; deleting row 3 selects row 2.
    if (selectedRow > 0) {
      table.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
    } else if (table.getRowCount() > 0) {
      // When the first row was deleted, the last remaining row is selected instead; with 5 rows
      // left, that is row 4. An empty table keeps no selection.
      table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
    }
    // Centres the newly selected row, or passes -1 when nothing is selected.
    scrollToVisible(table, table.getSelectedRow(), 0);
  }

  /**
   * Cette méthode permet de positionner le tooltip et sur un JComponent les informations suivants : texte du tooltip et
   * la police été active du JComponent sont en gras sinon elle normale si le texte est null.
   *
   * @param component un composant
   * @param toolTip un texte du tooltip
   * @param normalFont la police été normale du JComponent
   */
  public static void setTooltipAndFontStyleForCellTable(JComponent component, String toolTip, Font normalFont) {
    component.setToolTipText(toolTip);
    // A null tooltip means no message, so the font is plain; any message makes it bold, keeping
    // the name and size of normalFont.
    if (toolTip == null) {
      component.setFont(new Font(normalFont.getName(), Font.PLAIN, normalFont.getSize()));
    } else {
      component.setFont(new Font(normalFont.getName(), Font.BOLD, normalFont.getSize()));
    }
  }

  /**
   * Permet de scroller visuellement au centre une table à une cellule
   *
   * @param table une table
   * @param rowIndex l’index de la ligne
   * @param columnIndex l’index de la colonne
   */
  public static void scrollToVisible(XTable table, final int rowIndex, final int columnIndex) {
    // Only a table placed directly in a viewport, such as inside a JScrollPane, can be scrolled
    // here; otherwise nothing happens.
    if (!(table.getParent() instanceof JViewport)) {
      return;
    }

    JViewport viewport = (JViewport) table.getParent();

    // This rectangle is relative to the table where the northwest corner of cell (0,0) is always (0,0).
    Rectangle rect = table.getCellRect(rowIndex, columnIndex, true);

    // The location of the viewport relative to the table
    Rectangle viewRect = viewport.getViewRect();

    // Translate the cell location so that it is relative to the view, assuming the northwest corner of the view is (0,0)
    rect.setLocation(rect.x - viewRect.x, rect.y - viewRect.y);

    // These are the offsets that would centre the cell in the visible area; for a 200-pixel-high
    // view and a 20-pixel row, centerY = 90.
    int centerX = (viewRect.width - rect.width) / 2;
    int centerY = (viewRect.height - rect.height) / 2;

    // A cell left of or above the centre is shifted the other way, so the scroll target lands on
    // the side that brings the cell to the middle.
    if (rect.x < centerX) {
      centerX = -centerX;
    }
    if (rect.y < centerY) {
      centerY = -centerY;
    }
    // For example, a cell at view-relative y 200 with centerY 90 becomes y 290, so scrolling
    // reveals space beyond it and the cell ends up near mid-view.
    rect.translate(centerX, centerY);

    // The rectangle is relative to the current view, which matches the coordinates
    // JViewport.scrollRectToVisible works in.
    viewport.scrollRectToVisible(rect);
  }
  // </editor-fold>

	/*
	 * Focus listener that selects a drawn object in the graphical panel when the editor bound to it
	 * gains focus. An optional authorizer is asked each time whether the selection may happen.
	 */
	public static class PaintableSelectorFocusListener extends FocusAdapter
	{
		/**
		 * Decides, at focus time, whether the object may be selected.
		 */
		public interface SelectionAuthorizer
		{
			boolean shouldAuthorizeSelection();
		}

		private final Paintable paintable;
		private final SelectionAuthorizer authorizer;

		public PaintableSelectorFocusListener(Paintable paintable)
		{
			this(paintable, null);
		}

		public PaintableSelectorFocusListener(Paintable paintable, SelectionAuthorizer authorizer)
		{
			this.paintable = paintable;
			this.authorizer = authorizer;
		}

		@Override
		public void focusGained(FocusEvent e)
		{
			if (authorizer != null && !authorizer.shouldAuthorizeSelection())
			{
				return;
			}
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(paintable);
		}
	}

	/*
	 * Layout of a sub-panel: a back button with a title on top (BorderLayout.NORTH), the content
	 * being added by the caller in the centre. The back button returns to the given property panel,
	 * or selects the project node when none is given.
	 */
	@SuppressWarnings("serial")
	public static class LayoutWithBackButtonPanel extends JPanel
	{
		public LayoutWithBackButtonPanel(GUIFactory.PJLabel title, PropertyPanel backPanel)
		{
			super(new BorderLayout());
			BackButtonAndTitlePanel header = new BackButtonAndTitlePanel();
			header.setTitle(title);
			if (backPanel != null)
			{
				header.setPropertyPanelForBackButton(backPanel);
			}
			else
			{
				header.setProjectNodeSelectedForBackButton();
			}
			add(header, BorderLayout.NORTH);
		}
	}
}
