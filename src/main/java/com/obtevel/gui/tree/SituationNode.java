/*
 * Tree leaf that shows one Situation under its StageNode and links the tree to the rest of the
 * interface. The label, icon and custom painting all rely on the situation's worst check-point
 * gravity, so the badge drawn in customizePaint lands in the space that getText pads out.
 * Selecting the node opens either the situation's property panel or its results. The node also
 * sets the current stage and situation. Context-menu actions wrap each change in an undoable edit,
 * run it with do_(), log a history line and refresh the main frame. The tool set depends on the
 * active property panel and on the situation's search type and result state.
 */
package com.obtevel.gui.tree;

import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.MenuPanel;
import com.obtevel.gui.WhatIsWrongDialog;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.AutomaticCircularSurfacePropertyPanel;
import com.obtevel.gui.propertypanel.LogarithmicSurfacePropertyPanel;
import com.obtevel.gui.propertypanel.ManualCircularSurfacePropertyPanel;
import com.obtevel.gui.propertypanel.PolygonalSurfacePropertyPanel;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.obtevel.gui.propertypanel.ResultPropertyPanel;
import com.obtevel.gui.propertypanel.SituationPropertyPanel;
import com.obtevel.gui.tool.ImposedPassagePointModificationTool;
import com.obtevel.gui.tool.InertSelectionTool;
import com.obtevel.gui.tool.LeftInputIntervalPointModificationTool;
import com.obtevel.gui.tool.LeftOutputIntervalPointModificationTool;
import com.obtevel.gui.tool.LimitEmergenceAbscissaModificationTool;
import com.obtevel.gui.tool.ManualSearchAreaModificationTool;
import com.obtevel.gui.tool.PolygonalSurfaceDrawingTool;
import com.obtevel.gui.tool.ResultSelectionTool;
import com.obtevel.gui.tool.RightInputIntervalPointModificationTool;
import com.obtevel.gui.tool.RightOutputIntervalPointModificationTool;
import com.obtevel.gui.tool.Tool;
import com.obtevel.gui.tool.ToolSet;
import com.obtevel.gui.undo.SituationAdditionEdit;
import com.obtevel.gui.undo.SituationDeletionEdit;
import com.obtevel.gui.undo.SituationDuplicationEdit;
import com.obtevel.gui.undo.SituationsSwitchEdit;
import com.obtevel.gui.wizard.SituationAdditionWizard;
import com.tscommon.EmptyEnumeration;
import com.tscommon.Resource;
import com.tscommon.Tools;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

/**
 * A node to represent a situation.
 *
 */
public class SituationNode extends ObtevelNode {

  /**
   * The parent node.
   */
  private final StageNode stageNode;

  /**
   * The underlying situation.
   */
  private final Situation situation;

  /**
   * The stage node is both the tree parent returned by getParent and the source of the stage that
   * the move, delete and insert actions work on. It should therefore be the node whose stage holds
   * this situation.
   */
  public SituationNode(StageNode stageNode, Situation situation) {
    this.stageNode = stageNode;
    this.situation = situation;
  }

  public StageNode getStageNode() {
    return stageNode;
  }

  public Situation getSituation() {
    return situation;
  }

  /**
   * A situation node never has children. Each child query here agrees with isLeaf() returning true
   * and getAllowsChildren() returning false: getChildAt gives null for any index and getChildCount
   * gives 0.
   */
  @Override
  public TreeNode getChildAt(int childIndex) {
    return null;
  }

  @Override
  public int getChildCount() {
    return 0;
  }

  @Override
  public TreeNode getParent() {
    return stageNode;
  }

  /**
   * -1 is the TreeNode answer for a node that is not a child, which holds for every argument
   * because this node has no children.
   */
  @Override
  public int getIndex(TreeNode node) {
    return -1;
  }

  @Override
  public boolean getAllowsChildren() {
    return false;
  }

  @Override
  public boolean isLeaf() {
    return true;
  }

  /**
   * An empty enumeration rather than null lets callers iterate over the children without a null
   * check.
   */
  @Override
  public Enumeration children() {
    return new EmptyEnumeration();
  }

  /**
   * Builds an HTML label from the localized word for situation and the quoted name, in bold at
   * font size 3. When any check-point gravity exists, six non-breaking spaces are appended. They
   * reserve blank room after the name for the badge that customizePaint draws there.
   */
  @Override
  public String getText(boolean mouseOnNode, boolean selected,
                        boolean expanded, boolean hasFocus, int indexInChildren) {
    return "<b><font size=3>" + Resource.getLabel("situation") + " \"" + situation.getName() + "\"</font></b>"
            + (getWorseCheckPointGravity(situation) != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
  }

  /**
   * Gravities are tested in the order ERROR, WARNING, INFO, and the matching overlay is layered on
   * the situation icon. A null gravity gives the plain icon.
   */
  @Override
  public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded,
                      boolean hasFocus, int indexInChildren) {
    Checkable.CheckPointGravity worseCheckPointGravity = getWorseCheckPointGravity(situation);
    if (worseCheckPointGravity == Checkable.CheckPointGravity.ERROR)
      return Image.getIcon("situation_icon.png", "error_message_layered_icon.png");
    else if (worseCheckPointGravity == Checkable.CheckPointGravity.WARNING)
      return Image.getIcon("situation_icon.png", "warning_message_layered_icon.png");
    else if (worseCheckPointGravity == Checkable.CheckPointGravity.INFO)
      return Image.getIcon("situation_icon.png", "info_message_layered_icon.png");
    else
      return Image.getIcon("situation_icon.png");
  }

  /**
   * Underline strokes: plain when the results are loaded, dashed otherwise.
   */
  private static final BasicStroke LINE_STROKE = new BasicStroke(1.2f);
  /**
   * Dashed variant of the 1.2-pixel stroke: 3 pixels drawn, 2 pixels skipped, phase 0, with butt
   * caps and bevel joins.
   */
  private static final BasicStroke DASHED_LINE_STROKE = new BasicStroke(1.2f,  BasicStroke.CAP_BUTT,
          BasicStroke.JOIN_BEVEL, 1.0f, new float[] {3.0f, 2.0f}, 0.0f);
  /**
   * Paints over the rendered node: an underline when result files exist, plus a gravity badge
   * after the name. Both positions come from the pixel width of the label text.
   */
  @Override
  public void customizePaint(Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded,
                             boolean hasFocus, int indexInChildren) {
    // The bold 12-point font is set before measuring, so the measured width uses the same font
    // that size is computed from.
    g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12.0f));
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // The HTML label is converted to text by Tools.convertToPretty before its width is measured.
    String textToUnderline = Tools.convertToPretty(getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren));
    // String.trim() only removes characters up to the ordinary space, so any non-breaking padding
    // is first turned into plain spaces. Without this step the trailing padding would count in the
    // width, and the underline and badge would shift right.
    textToUnderline = textToUnderline.replace("\u00a0", " ").trim();
    // size is the width in pixels of the visible label text.
    double size = Tools.getStringWidth(textToUnderline, g2d.getFont(), g2d.getFontRenderContext());

    // The underline appears only when result files exist for the project of the parent's project
    // node. It is solid when the results are loaded and dashed when they are not.
    if (situation.areResultFilesExisting(stageNode.getProjectNode().getProject())) {
      if (situation.areResultsLoaded())
        g2d.setStroke(LINE_STROKE);
      else
        g2d.setStroke(DASHED_LINE_STROKE);
      // Horizontal line at y = 17. For a text width of 80 it runs from x = 24 to x = 101.
      g2d.draw(new Line2D.Double(24, 17, 21 + size, 17));
    }

    // The badge is placed at x = (int) size + 21, y = -1. For a width of 80.7 that gives x = 101,
    // inside the gap left by the label padding. The gravity order matches getIcon, and a null
    // gravity draws no badge.
    Checkable.CheckPointGravity worseCheckPointGravity = getWorseCheckPointGravity(situation);
    if (worseCheckPointGravity == Checkable.CheckPointGravity.ERROR)
      g2d.drawImage(Image.getImage("error_message_layered_icon.png"), (int) size + 21, -1, null);
    else if (worseCheckPointGravity == Checkable.CheckPointGravity.WARNING)
      g2d.drawImage(Image.getImage("warning_message_layered_icon.png"), (int) size + 21, -1, null);
    else if (worseCheckPointGravity == Checkable.CheckPointGravity.INFO)
      g2d.drawImage(Image.getImage("info_message_layered_icon.png"), (int) size + 21, -1, null);
  }

  /**
   * The tooltip is the text form of all check points still to check on this situation.
   */
  @Override
  public String getTooltip() {
    return compileAllCheckPointsToCheckAsString(situation);
  }

  /**
   * Shows the wait cursor for the whole selection handling, then chooses what to display. If
   * result files exist and the situation is valid for calculation, the results view opens. If the
   * files exist but the situation is not valid, the files are removed and the property panel is
   * shown instead. With no files, the property panel is shown.
   */
  @Override
  public void doSelectionAction() {
    MainFrame.getMainFrame().getCursorManager().setWaitMode(true);

    if (situation.areResultFilesExisting(Project.getProject())) {
      if (!situation.isValidForCalculation()) {
        // Result files are deleted here, not just hidden, whenever the situation fails
        // isValidForCalculation at selection time.
        situation.removeResultFiles(Project.getProject());
        MainFrame.getMainFrame().setPropertyPanel(new SituationPropertyPanel(getSituation()));
      } else
        MenuPanel.goToResultsAction(situation);
    } else {
      MainFrame.getMainFrame().setPropertyPanel(new SituationPropertyPanel(getSituation()));
    }

    // Stage first, then situation, so the stage's current situation is set on the stage that has
    // just become current. The refresh runs after both, so the updated views read the new
    // selection.
    Project.getProject().setCurrentStage(stageNode.getStage());
    stageNode.getStage().setCurrentSituation(situation);
    MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);

    MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
  }

  /**
   * The enabled flags are evaluated when the menu is built. "What is wrong" needs pending check
   * points, calculate needs a valid situation, and results need existing files or loaded results.
   * Move up and move down depend on the position passed in, while delete and every insert or
   * duplicate item are always enabled. Each changing action performs its edit with do_(), gives
   * the result to the undo manager, adds a history line and calls updateAll().
   */
  @Override
  public JComponent[] getContextualMenuContent(final int indexInChildren) {
    return new JComponent[] {
            new ContextualTitleLabel(Resource.getLabel("situation") + " \"" + situation.getName() + "\""),
            new JPopupMenu.Separator(),new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"),
            Image.getIcon("what_is_wrong_icon.png"), !situation.getCheckPointsToCheck().isEmpty(),
            new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                WhatIsWrongDialog.showWhatIsWrongDialog(situation);
              }
            }),
            new ContextualMenuItem(Resource.getLabel("calculer_situation"), Image.getIcon("calculate_icon.png"),
        situation.isValidForCalculation(), new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            MenuPanel.calculateAction(situation);
          }
        }),
    new ContextualMenuItem(Resource.getLabel("acceder_resultats"), Image.getIcon("results_icon.png"),
        situation.areResultFilesExisting(Project.getProject()) || situation.areResultsLoaded(), new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            MenuPanel.goToResultsAction(situation);
          }
        }),
    new JPopupMenu.Separator(),
    new ContextualMenuItem(Resource.getLabel("monter_situation"), Image.getIcon("push_up_icon.png"),
        indexInChildren > 0, new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The item is enabled only when indexInChildren > 0. The neighbour is looked up with
            // getObtevelNodeIndexInChildren() at click time, and index - 1 gives the situation just
            // above, which is swapped with this one.
            MainFrame.getMainFrame().getUndoManager().addEdit(new SituationsSwitchEdit(situation,
                stageNode.getStage().getSituation(getObtevelNodeIndexInChildren() - 1), stageNode.getStage()).do_());
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("situations_echangees"));
            MainFrame.getMainFrame().updateAll();
          }
        }),
        new ContextualMenuItem(Resource.getLabel("descendre_situation"), Image.getIcon("push_down_icon.png"),
                indexInChildren < situation.getStage().getSituationCount() - 1, new ActionListener() {
          // Enabled only below the last position. With three situations, indexes 0 and 1 can move
          // down and index 2 cannot, since 2 < 3 - 1 is false. The swap partner is at index + 1.
          public void actionPerformed(ActionEvent e) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new SituationsSwitchEdit(situation,
                    stageNode.getStage().getSituation(getObtevelNodeIndexInChildren() + 1), stageNode.getStage()).do_());
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("situations_echangees"));
            MainFrame.getMainFrame().updateAll();
          }
        }),
        new ContextualMenuItem(Resource.getLabel("supprimer_situation"), Image.getIcon("delete_cross_icon.png"),
                new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    // The deletion edit removes this situation from the parent's stage.
                    MainFrame.getMainFrame().getUndoManager().addEdit(
                            new SituationDeletionEdit(situation, stageNode.getStage()).do_());
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("situation_supprimee"));
                    MainFrame.getMainFrame().updateAll();
                  }
                }),
    new JPopupMenu.Separator(),
    new ContextualMenuItem(Resource.getLabel("dupliquer_situation"), Image.getIcon("duplicate_icon.png"),
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The wizard in SILENTLY_DUPLICATE mode supplies the new situation, its future index
            // and the source situation. Nothing happens unless the wizard reports itself
            // validated. The new situation is selected in the staging panel only after
            // updateAll(), so the refreshed views already contain it.
            SituationAdditionWizard wizard = new SituationAdditionWizard(SituationAdditionWizard.Mode.SILENTLY_DUPLICATE,
                stageNode.getStage(), situation);
            if (wizard.isValidated()) {
              Situation newSituation = wizard.getSituation();
              MainFrame.getMainFrame().getUndoManager().addEdit(
                  new SituationDuplicationEdit(newSituation, wizard.getFutureIndex(), stageNode.getStage(),
                      wizard.getDuplicatedSituation()).do_());
              MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("situation_dupliquee"));
              MainFrame.getMainFrame().updateAll();
              MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
            }
          }
        }),
    new ContextualMenuItem(Resource.getLabel("inserer_situation_avant"), Image.getIcon("push_up_icon.png",
            "create_layered_icon.png"),
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Same flow as the silent duplicate, but with SILENTLY_INSERT_BEFORE and an addition
            // edit. The target position is whatever the wizard returns from getFutureIndex().
            SituationAdditionWizard wizard = new SituationAdditionWizard(
                SituationAdditionWizard.Mode.SILENTLY_INSERT_BEFORE, stageNode.getStage(), situation);
            if (wizard.isValidated()) {
              Situation newSituation = wizard.getSituation();
              MainFrame.getMainFrame().getUndoManager().addEdit(
                  new SituationAdditionEdit(newSituation, wizard.getFutureIndex(), stageNode.getStage()).do_());
              MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("situation_creee"));
              MainFrame.getMainFrame().updateAll();
              MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
            }
          }
        }),
    new ContextualMenuItem(Resource.getLabel("inserer_situation_apres"), Image.getIcon("push_down_icon.png",
            "create_layered_icon.png"),
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Mirror of insert-before with SILENTLY_INSERT_AFTER. The wizard's future index again
            // decides where the new situation goes.
            SituationAdditionWizard wizard = new SituationAdditionWizard(
                SituationAdditionWizard.Mode.SILENTLY_INSERT_AFTER, stageNode.getStage(), situation);
            if (wizard.isValidated()) {
              Situation newSituation = wizard.getSituation();
              MainFrame.getMainFrame().getUndoManager().addEdit(
                  new SituationAdditionEdit(newSituation, wizard.getFutureIndex(), stageNode.getStage()).do_());
              MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("situation_creee"));
              MainFrame.getMainFrame().updateAll();
              MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
            }
          }
        }),
    new ContextualMenuItem(Resource.getLabel("dupliquer_inserer_phase_avec_assistant") + "...",
        Image.getIcon("duplicate_icon.png", "create_layered_icon.png", "wizard_layered_icon.png"),
        new ActionListener() {
          // In DUPLICATE_OR_INSERT mode the wizard records the choice. isDuplication() then picks
          // between a duplication edit, which also carries the duplicated situation, and a plain
          // addition edit. Both branches log, refresh and select the new situation the same way.
          public void actionPerformed(ActionEvent e) {
            SituationAdditionWizard wizard = new SituationAdditionWizard(
                SituationAdditionWizard.Mode.DUPLICATE_OR_INSERT, stageNode.getStage(), situation);
            if (wizard.isValidated()) {
              if (wizard.isDuplication()) {
                Situation newSituation = wizard.getSituation();
                MainFrame.getMainFrame().getUndoManager().addEdit(
                    new SituationDuplicationEdit(newSituation, wizard.getFutureIndex(), stageNode.getStage(),
                        wizard.getDuplicatedSituation()).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("situation_dupliquee"));
                MainFrame.getMainFrame().updateAll();
                MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
              } else {
                Situation newSituation = wizard.getSituation();
                MainFrame.getMainFrame().getUndoManager().addEdit(
                    new SituationAdditionEdit(newSituation, wizard.getFutureIndex(), stageNode.getStage()).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("situation_creee"));
                MainFrame.getMainFrame().updateAll();
                MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
              }
            }
          }
        }),
    };
  }

  /**
   * A new ToolSet is returned on each call. Its answers read the situation's current search type
   * and result state each time they are asked, not when the set is created.
   */
  @Override
  public ToolSet getToolSet() {
    return new ToolSet() {
      public Tool<?>[] getTools(PropertyPanel propertyPanel) {
        if (propertyPanel instanceof AutomaticCircularSurfacePropertyPanel) {
          // Circular surface panels gain the imposed-passage-point tool only when the search type
          // is IMPOSED_PASSAGE_POINT.
          if (situation.getCircularSearchType() == Situation.CircularSearchType.IMPOSED_PASSAGE_POINT)
            return new Tool[] {new LimitEmergenceAbscissaModificationTool(), new ImposedPassagePointModificationTool()};
          else
            return new Tool[] {new LimitEmergenceAbscissaModificationTool()};
        }
        else if (propertyPanel instanceof ManualCircularSurfacePropertyPanel) {
          if (situation.getCircularSearchType() == Situation.CircularSearchType.IMPOSED_PASSAGE_POINT)
            return new Tool[] {new ManualSearchAreaModificationTool(), new LimitEmergenceAbscissaModificationTool(),
                new ImposedPassagePointModificationTool()};
          else
            return new Tool[] {new ManualSearchAreaModificationTool(), new LimitEmergenceAbscissaModificationTool()};
        }
        else if (propertyPanel instanceof PolygonalSurfacePropertyPanel)
          return new Tool[] {new PolygonalSurfaceDrawingTool()};
        else if (propertyPanel instanceof LogarithmicSurfacePropertyPanel)
          return new Tool[] {new LeftInputIntervalPointModificationTool(), new RightInputIntervalPointModificationTool(),
              new LeftOutputIntervalPointModificationTool(), new RightOutputIntervalPointModificationTool()};
        else if (propertyPanel instanceof ResultPropertyPanel ||
                (situation.areResultFilesExisting(Project.getProject()) && situation.areResultsLoaded())) {
          // Reached for a ResultPropertyPanel, or for any other panel not matched above when
          // result files exist and results are loaded. Every remaining case gets the inert
          // selection tool.
          return new Tool[]{new ResultSelectionTool()};
        }
        else
          return new Tool[] {new InertSelectionTool()};
      }
      // For the logarithmic panel, index 2 falls between the two input-interval tools at 0 and 1
      // and the two output-interval tools at 2 and 3. Other panels get no separators.
      public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
        if (propertyPanel instanceof LogarithmicSurfacePropertyPanel)
          return new int[] {2};
        else
          return new int[] {};
      }
      // Follows the same branch order as getTools and returns the first tool of each list. Any
      // change to those lists should keep the default class among the tools returned for the same
      // panel.
      public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
        if (propertyPanel instanceof AutomaticCircularSurfacePropertyPanel)
          return LimitEmergenceAbscissaModificationTool.class;
        else if (propertyPanel instanceof ManualCircularSurfacePropertyPanel)
          return ManualSearchAreaModificationTool.class;
        else if (propertyPanel instanceof PolygonalSurfacePropertyPanel)
          return PolygonalSurfaceDrawingTool.class;
        else if (propertyPanel instanceof LogarithmicSurfacePropertyPanel)
          return LeftInputIntervalPointModificationTool.class;
        else if (propertyPanel instanceof ResultPropertyPanel ||
                (situation.areResultFilesExisting(Project.getProject()) && situation.areResultsLoaded()))
          return ResultSelectionTool.class;
        else
          return InertSelectionTool.class;
      }
    };
  }

}
