/*
 * Shows the results of one calculated situation as a back-button panel with a row of radio buttons
 * above an exchangeable detail area. Each radio button's listener swaps the detail panel at index
 * 0 of mainPanel for a new summary, display, surface, reinforcement or slice panel, and sets a
 * matching title. setSelectedFailureSurface opens the surface view on a given surface. update
 * refreshes only the display view. A global key dispatcher moves focus from the file menu to the
 * first radio button on Tab. isCorrect reports whether the situation still belongs to the current
 * project.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.tscommon.GUIFactory;
import com.tscommon.MeshLayout;
import com.tscommon.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class ResultPropertyPanel extends PropertyPanel {

  /**
   * Passed unchanged to every detail panel and to their getTitleTooltip calls, so it picks which
   * table layout the results use.
   */
  public static enum DisplayTableType {
    PERTURBATIONS_CIRCULAR_SURFACE, PERTURBATIONS_POLYGONAL_SURFACE, YIELD_DESIGN_LOGARITHMIC_SPIRALS,
    NON_PERTURBATIONS_CIRCULAR_SURFACE, NON_PERTURBATIONS_POLYGONAL_SURFACE,
  }

  private final JRadioButton summaryRadioBtn;
  private final JRadioButton displayRadioBtn;
  private final JRadioButton surfaceRadioBtn;
  private final JRadioButton reinforcementRadioBtn;
  private final JRadioButton sliceRadioBtn;

  private final JPanel buttons_panel;

  private final BackButtonAndTitlePanel englobingPanel;

  private final Situation situation;

  private final DisplayTableType displayTableType;

  public Situation getSituation() {
    return situation;
  }

  public DisplayTableType getDisplayTableType() {
    return displayTableType;
  }

  private final JPanel mainPanel;

  /**
   * Passed to each detail panel built below and never changed after construction.
   */
  private final int criticalSurfaceIndex;

  public int getCriticalSurfaceIndex() {
    return criticalSurfaceIndex;
  }

  public ResultPropertyPanel(DisplayTableType displayTableType, Situation situation, int criticalSurfaceIndex) {
    super();

    this.situation = situation;
    this.displayTableType = displayTableType;
    this.criticalSurfaceIndex = criticalSurfaceIndex;

    englobingPanel = new BackButtonAndTitlePanel();
    englobingPanel.setTitle(GUIFactory.createLabel("resultat_resume", (String) null));
    // The back button returns to the properties of this same situation.
    englobingPanel.setPropertyPanelForBackButton(new SituationPropertyPanel(situation));

    mainPanel = new JPanel(new BorderLayout(0, 10));

    JPanel topPanel = new JPanel(new BorderLayout());

    // génération des boutons
    buttons_panel = new JPanel(new MeshLayout(3, 2));

    topPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
    topPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);

    topPanel.add(buttons_panel, BorderLayout.CENTER);

    ButtonGroup buttonGroup = new ButtonGroup();

    // Résultats synthétique
    summaryRadioBtn = GUIFactory.createRadioButton(this, buttonGroup, "resultat_recapitulatif", "resultat_recapitulatif_tip", null, true);

    // Affichage
    displayRadioBtn = GUIFactory.createRadioButton(this, buttonGroup, "affichage", "affichage_configuration", null);

    // Résultats par surfaces
    surfaceRadioBtn = GUIFactory.createRadioButton(this, buttonGroup, "resultat_par_surface", "resultat_par_surface_tip", null);

    // Résultats par renforcements
    reinforcementRadioBtn = GUIFactory.createRadioButton(this, buttonGroup, "resultat_par_renforcement", "resultat_par_renforcement_tip", null);

    // Résultats par tranches
    sliceRadioBtn = GUIFactory.createRadioButton(this, buttonGroup, "resultat_par_tranche", "resultat_par_tranche_tip", null);
    // The slice view is disabled for the yield design method and enabled for every other method.
    sliceRadioBtn.setEnabled(situation.getCalculationMethod() != CalculationMethod.YIELD_DESIGN);

    // Ajout aux panels
    buttons_panel.add(summaryRadioBtn, new MeshLayout.MeshZone(0, 0, 1, 1));
    buttons_panel.add(displayRadioBtn, new MeshLayout.MeshZone(1, 0, 2, 1));
    buttons_panel.add(surfaceRadioBtn, new MeshLayout.MeshZone(0, 1, 1, 1));
    buttons_panel.add(reinforcementRadioBtn, new MeshLayout.MeshZone(1, 1, 1, 1));
    buttons_panel.add(sliceRadioBtn, new MeshLayout.MeshZone(2, 1, 1, 1));

    // Added before topPanel so that it sits at index 0 of mainPanel; every listener and
    // setSelectedFailureSurface relies on this when calling remove(0).
    ResultSummaryPanel resultDetailsSummary = new ResultSummaryPanel(getDisplayTableType(), getSituation(), getCriticalSurfaceIndex());
    mainPanel.add(resultDetailsSummary, BorderLayout.CENTER);

    // Ajout au panel principal
    this.mainPanel.add(topPanel, BorderLayout.NORTH);
    this.englobingPanel.add(mainPanel, BorderLayout.CENTER);

    // Title "propriétés de la situation"
    setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_situation")));
    add(englobingPanel);

    summaryRadioBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Removing index 0 drops the current detail panel and keeps topPanel. Adding at index 0
        // with no constraint puts the new panel in the BorderLayout centre again and restores it
        // at index 0.
        mainPanel.remove(0);
        mainPanel.add(new ResultSummaryPanel(getDisplayTableType(), getSituation(), getCriticalSurfaceIndex()), 0);
        englobingPanel.setTitle(GUIFactory.createLabel("resultat_resume", (String) null));
        // Without revalidate the new child would not be laid out until some other layout pass.
        mainPanel.revalidate();
      }
    });

    displayRadioBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        mainPanel.remove(0);
        // The display panel takes only the situation, not the table type or the critical surface
        // index.
        mainPanel.add(new ResultDisplayPanel(getSituation()), 0);
        englobingPanel.setTitle(GUIFactory.createLabel("affichage_titre", (String) null));
        mainPanel.revalidate();
      }
    });

    surfaceRadioBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        mainPanel.remove(0);
        mainPanel.add(new SurfaceResultPanel(getDisplayTableType(), getSituation(), getCriticalSurfaceIndex()), 0);
        // The title gets a tooltip that depends on the table type, unlike the summary and display
        // titles.
        englobingPanel.setTitle(GUIFactory.createLabel("resultat_detaille_par_surface", SurfaceResultPanel.getTitleTooltip(ResultPropertyPanel.this.displayTableType)));
        mainPanel.revalidate();
      }
    });

    reinforcementRadioBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        mainPanel.remove(0);
        mainPanel.add(new ReinforcementResultPanel(getDisplayTableType(), getSituation(), getCriticalSurfaceIndex()), 0);
        englobingPanel.setTitle(GUIFactory.createLabel("resultat_detaille_par_renforcement", ReinforcementResultPanel.getTitleTooltip(ResultPropertyPanel.this.displayTableType)));
        mainPanel.revalidate();
      }
    });

    sliceRadioBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        mainPanel.remove(0);
        mainPanel.add(new SliceResultPanel(getDisplayTableType(), getSituation(), getCriticalSurfaceIndex()), 0);
        englobingPanel.setTitle(GUIFactory.createLabel("resultat_detaille_par_tranche", SliceResultPanel.getTitleTooltip(ResultPropertyPanel.this.displayTableType)));
        mainPanel.revalidate();
      }
    });

    // Tab from the file menu moves the focus to the first radio button
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {

      @Override
      public boolean dispatchKeyEvent(KeyEvent e) {
        // When the global current project is no longer the one held in the project field, the
        // dispatcher unregisters itself and lets the event pass. Until then it stays registered
        // even after this panel is replaced.
        if (project != Project.getProject()) {
          KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
          return false;
        }
        // Shift-Tab and any other shifted key are not handled here, so reverse focus traversal
        // keeps working.
        if (e.isShiftDown()) {
          return false;
        }
        // Only the release of Tab, and only while the file menu owns focus, is handled. Returning
        // true consumes that event so no other component processes it.
        if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_TAB && MainFrame.getMainFrame().getMenuPanel().isFileMenuFocusOwner()) {
          summaryRadioBtn.requestFocusInWindow();
          return true;
        }
        return false;
      }
    });

  }

  @Override
  public void update() {
    // Only the display view has its own update. The other views are just repainted.
    if (mainPanel.getComponent(0) instanceof ResultDisplayPanel) {
      ((ResultDisplayPanel) mainPanel.getComponent(0)).update();
    }

    this.repaint();
  }

  /**
   * Builds the surface view with an extra selected-surface argument.
   */
  public void setSelectedFailureSurface(int selectedFailureSurfaceIndex) {
    mainPanel.remove(0);
    mainPanel.add(new SurfaceResultPanel(getDisplayTableType(), getSituation(), getCriticalSurfaceIndex(), selectedFailureSurfaceIndex), 0);
    // setSelected only moves the button group's selection to the surface button and fires no
    // action event, so the surface listener does not rebuild the panel added just above.
    surfaceRadioBtn.setSelected(true);
    mainPanel.revalidate();
  }

  @Override
  public boolean isCorrect() {
    // Compares by identity, so this is true only while this exact Situation object is still in a
    // stage of the current project. Deleting it, or loading another project, makes it false.
    for (Stage s : Project.getProject().getStages()) {
      for (Situation sit : s.getSituations()) {
        if (sit == situation)
          return true;
      }
    }
    return false;
  }
}
