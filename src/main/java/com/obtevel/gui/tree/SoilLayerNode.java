/*
 * Builds the soil layer branch of the project tree. The node labels itself with the project's
 * layer count and marks its icon and painted label with the worst check-point gravity found across
 * all soil layers. Selecting it swaps in the soil layer property panel. The checks come from an
 * inner checkable that merges every layer of the project node's project. A static variant does the
 * same from a plain Project. The context menu opens the what-is-wrong dialog over that checkable,
 * and the tool set offers complete selection and soil layer affectation.
 */
package com.obtevel.gui.tree;

import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.WhatIsWrongDialog;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.obtevel.gui.propertypanel.SoilLayerPropertyPanel;
import com.obtevel.gui.tool.CompleteSelectionTool;
import com.obtevel.gui.tool.SoilLayerAffectationTool;
import com.obtevel.gui.tool.Tool;
import com.obtevel.gui.tool.ToolSet;
import com.tscommon.Resource;
import com.tscommon.Tools;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * "Soil layer" tree node.
 */
public class SoilLayerNode extends AbstractSubcheckableNode<SoilLayerNode.SoilLayerCheckable> {

   /**
    * Constructor.
    *
    * @param projectNode project node
    */
   public SoilLayerNode(ProjectNode projectNode) {
      // The inner checkable reads this node's projectNode, so it is created only after the
      // superclass constructor has run.
      super(projectNode);
      this.setSubcheckable(new SoilLayerCheckable());
   }


   @Override
   public String getText(boolean mouseOnNode,
                         boolean selected,
                         boolean expanded,
                         boolean hasFocus,
                         int indexInChildren) {

      // The label is HTML. A count suffix is added only when the project has layers, so 3 layers
      // give " (3)" and zero layers give no suffix.
      String first = "<b><font size=3>" + Resource.getLabel("caracteristiques_sol") + "</font></b>";
      String second = "";
      if (this.projectNode.getProject().getSoilLayerCount() > 0) {
         second = " (" + this.projectNode.getProject().getSoilLayerCount() + ")";
      }
      String third = "";
      // Six non-breaking spaces reserve room right of the text, where customizePaint draws the
      // gravity badge. They are added only when some gravity exists.
      if (this.getWorseCheckPointGravity(this.subcheckable) != null) {
         third = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
      }
      return (first + second + third);
   }


   @Override
   public Icon getIcon(boolean mouseOnNode,
                       boolean selected,
                       boolean expanded,
                       boolean hasFocus,
                       int indexInChildren) {

      // A null gravity means no check points, which falls through to the plain soil layers icon.
      // Otherwise the matching message icon is layered on top of it.
      final Checkable.CheckPointGravity worseCPG = this.getWorseCheckPointGravity(this.subcheckable);
      if (worseCPG == Checkable.CheckPointGravity.ERROR) {
         return (Image.getIcon(new String[]{"soil_layers_icon.png", "error_message_layered_icon.png"}));
      } else if (worseCPG == Checkable.CheckPointGravity.WARNING) {
         return (Image.getIcon(new String[]{"soil_layers_icon.png", "warning_message_layered_icon.png"}));
      } else if (worseCPG == Checkable.CheckPointGravity.INFO) {
         return (Image.getIcon(new String[]{"soil_layers_icon.png", "info_message_layered_icon.png"}));
      }
      return (Image.getIcon(new String[]{"soil_layers_icon.png"}));
   }


   @Override
   public void customizePaint(Graphics2D g2d,
                              boolean mouseOnNode,
                              boolean selected,
                              boolean expanded,
                              boolean hasFocus,
                              int indexInChildren) {

      // The font is set before the text is measured, because the width below depends on it.
      g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12.0F));
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      // The HTML is turned into plain text, then non-breaking spaces become spaces and are
      // trimmed. This keeps the padding reserved by getText out of the measured width.
      String text = Tools.convertToPretty(this.getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren));
      text = text.replace("\u00a0", " ").trim();

      // The badge is drawn at text width plus 21 pixels, one pixel above the top. A label 80
      // pixels wide puts the badge at x = 101.
      final double size = Tools.getStringWidth(text, g2d.getFont(), g2d.getFontRenderContext());

      final Checkable.CheckPointGravity worseCPG = this.getWorseCheckPointGravity(this.subcheckable);
      if (worseCPG == Checkable.CheckPointGravity.ERROR) {
         g2d.drawImage(Image.getImage("error_message_layered_icon.png"), (int) size + 21, -1, null);
      } else if (worseCPG == Checkable.CheckPointGravity.WARNING) {
         g2d.drawImage(Image.getImage("warning_message_layered_icon.png"), (int) size + 21, -1, null);
      } else if (worseCPG == Checkable.CheckPointGravity.INFO) {
         g2d.drawImage(Image.getImage("info_message_layered_icon.png"), (int) size + 21, -1, null);
      }
   }


   @Override
   public void doSelectionAction() {
      // A wait cursor is shown while the panel is replaced, the current stage is cleared and
      // everything but the tree is refreshed. It is turned off again at the end.
      MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
      MainFrame.getMainFrame().setPropertyPanel(new SoilLayerPropertyPanel());
      Project.getProject().setCurrentStage(null);
      MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);
      MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
   }


   @Override
   public JComponent[] getContextualMenuContent(int indexInChildren) {
      // The what-is-wrong item is enabled only when at least one soil layer reports a check point.
      return (new JComponent[]{new ObtevelNode.ContextualTitleLabel(Resource.getLabel("caracteristiques_sol")),
                               new JPopupMenu.Separator(),
                               new ObtevelNode.ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"),
                                                      Image.getIcon(new String[]{"what_is_wrong_icon.png"}),
                                                      !((SoilLayerCheckable) this.subcheckable)
                                                            .getCheckPointsToCheck().isEmpty(),
                                                      new ActionListener() {
                                                         public void actionPerformed(ActionEvent e) {
                                                            WhatIsWrongDialog.showWhatIsWrongDialog(
                                                                  SoilLayerNode.this.subcheckable);
                                                         }
                                                      })});
   }


   @Override
   public ToolSet getToolSet() {
      return (new ToolSet() {
         public Tool<?>[] getTools(PropertyPanel parent) {
            return (new Tool<?>[]{new CompleteSelectionTool(), new SoilLayerAffectationTool()});
         }


         public int[] getSeparatorIndices(PropertyPanel parent) {
            // Index 1 puts a separator between the two tools. Complete selection is the tool
            // selected by default.
            return (new int[]{1});
         }


         public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel parent) {
            return (CompleteSelectionTool.class);
         }
      });
   }


   /**
    * "Soil layer" tree node PART OF "Checkable" specific class. Inner class.
    */
   class SoilLayerCheckable extends ExternalizableSoilLayerCheckable {

      /**
       * Binds the shared checks to the project of this node's project node.
       */
      SoilLayerCheckable() {
         super(SoilLayerNode.this.projectNode.getProject());
      }
   }


   /**
    * Checks every soil layer of a given project without needing a tree node.
    */
   public static class ExternalizableSoilLayerCheckable implements Checkable {

      private final Project project;


      public ExternalizableSoilLayerCheckable(Project project) {
         this.project = project;
      }


      public String getName() {
         return ("");
      }


      public boolean isValid() {
         // The loop uses &= instead of returning early, so isValid is called on every layer. A
         // project with no layers counts as valid.
         boolean valid = true;
         for (SoilLayer soilLayer : this.project.getSoilLayers()) {
            valid &= soilLayer.isValid();
         }
         return (valid);
      }


      public Set<CheckPoint> getCheckPointsToCheck() {
         // A LinkedHashSet keeps the check points in layer order and drops entries equal to one
         // already added. The result is empty when there are no layers.
         LinkedHashSet<CheckPoint> checkPoints = new LinkedHashSet<CheckPoint>();
         for (SoilLayer soilLayer : this.project.getSoilLayers()) {
            checkPoints.addAll(soilLayer.getCheckPointsToCheck());
         }
         return (checkPoints);
      }
   }
}
