/*
 * Builds the root of the project tree with a fixed child layout: four section nodes at indices 0
 * to 3, one node per stage, then a trailing add-stage node. Child node objects are created anew on
 * every request rather than cached, so getChildAt, getChildCount, getIndex and children must all
 * keep that same layout. The label, icon and painted overlay all follow the worst check-point
 * gravity of the project. The context menu creates, duplicates and deletes stages through edits
 * that are applied and registered with the main frame's undo manager, then refreshes the frame.
 */
package com.obtevel.gui.tree;

import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.MenuPanel;
import com.obtevel.gui.WhatIsWrongDialog;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.BackgroundPropertyPanel;
import com.obtevel.gui.propertypanel.ProjectPropertyPanel;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.obtevel.gui.tool.BackgroundModificationTool;
import com.obtevel.gui.tool.CompleteSelectionTool;
import com.obtevel.gui.tool.Tool;
import com.obtevel.gui.tool.ToolSet;
import com.obtevel.gui.undo.StageAdditionEdit;
import com.obtevel.gui.undo.StageDuplicationEdit;
import com.obtevel.gui.undo.StagesDeletionEdit;
import com.obtevel.gui.wizard.StageAdditionWizard;
import com.tscommon.EmptyEnumeration;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

/**
 * Represents the tree node for a project.
 * 
 */
public class ProjectNode extends ObtevelNode {

    /**
     * The project this node reflects; several methods treat a null project as an empty leaf with
     * no children.
     */
    private final Project project;


    public ProjectNode(Project project) {
        this.project = project;
    }


    public Project getProject() {
        return project;
    }


    /**
     * Returns the TreeNode at index childIndex.
     */
    public TreeNode getChildAt(int childIndex) {
        // Indices 0 to 3 are the fixed sections, stages follow from index 4, and the last index is
        // the add-stage node; with 2 stages, indices 4 and 5 give StageNodes for stages 0 and 1
        // and index 6 gives the AddNewStageNode.
        if (childIndex == 0) {
            return new GeometryNode(this);
        } else if (childIndex == 1) {
            return new SoilLayerNode(this);
        } else if (childIndex == 2) {
            return new LoadNode(this);
        } else if (childIndex == 3) {
            return new ReinforcementNode(this);
        } else if (childIndex < project.getStageCount() + 4) {
            return new StageNode(this, project.getStage(childIndex - 4));
        } else {
            return new AddNewStageNode(this);
        }
    }


    /**
     * Returns the number of children TreeNodes the receiver contains.
     */
    public int getChildCount() {
        if (project == null) {
            return 0;
        } else {
            // Four section nodes, one node per stage and the trailing add-stage node; for example
            // 3 stages give 3 + 5 = 8 children.
            return project.getStageCount() + 5;
        }
    }


    /**
     * Returns the parent TreeNode of the receiver.
     */
    public TreeNode getParent() {
        // No parent, so this node acts as the tree root.
        return null;
    }


    /**
     * Returns the index of <code>node</code> in the receivers children. If the receiver does not contain <code>node</code>, -1 will be returned.
     */
    public int getIndex(TreeNode node) {
        // Section nodes are matched by type alone, since each of these types appears once among
        // the children.
        if (node instanceof GeometryNode) {
            return 0;
        } else if (node instanceof SoilLayerNode) {
            return 1;
        } else if (node instanceof LoadNode) {
            return 2;
        } else if (node instanceof ReinforcementNode) {
            return 3;
        } else if (node instanceof AddNewStageNode) {
            return project.getStageCount() + 4;
        } else if (node instanceof StageNode) {
            // Stage nodes are rebuilt on each call, so they are matched by the identity of their
            // Stage rather than by the node itself; a StageNode whose stage is no longer in the
            // project yields -1.
            Stage[] stages = project.getStages();
            for (int i = 0; i < stages.length; i++) {
                if (((StageNode)node).getStage() == stages[i]) {
                    return i + 4;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }


    /**
     * Returns true if the receiver allows children.
     */
    public boolean getAllowsChildren() {
        return project != null;
    }


    /**
     * Returns true if the receiver is a leaf.
     */
    public boolean isLeaf() {
        return project == null;
    }


    /**
     * Returns the children of the receiver as an Enumeration.
     */
    public Enumeration children() {
        if (project == null) {
            return new EmptyEnumeration();
        } else {
            // Builds the same sequence that getChildAt yields index by index, so the enumeration
            // order agrees with getIndex.
            SmartList<TreeNode> stageNodes = new SmartList<TreeNode>();
            stageNodes.add(new GeometryNode(this));
            stageNodes.add(new SoilLayerNode(this));
            stageNodes.add(new LoadNode(this));
            stageNodes.add(new ReinforcementNode(this));
            Stage[] stages = project.getStages();
            for (int i = 0; i < stages.length; i++) {
                stageNodes.add(new StageNode(this, stages[i]));
            }
            stageNodes.add(new AddNewStageNode(this));
            return Collections.enumeration(stageNodes);
        }
    }


    /**
     * Retrieves the html content for this node.
     */
    public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        if (project == null) {
            return "";
        } else {
            String parenthesis = "";
            // The safety factor set count is appended only when positive, for example " (2)"; with
            // zero sets nothing is added.
            if (project.getSafetyFactorSetCount() > 0) {
                parenthesis = " (" + project.getSafetyFactorSetCount() + ")";
            }
            // An empty calculation title leaves out the quoted title. When a gravity exists,
            // trailing non-breaking spaces reserve room after the text for the overlay that
            // customizePaint draws.
            if (project.getCalculationTitle().isEmpty()) {
                return "<b><font size=3>" + Resource.getLabel("projet") + " </font></b>" + parenthesis + (getWorseCheckPointGravity(project) != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
            } else {
                return "<b><font size=3>" + Resource.getLabel("projet") + " \"" + project.getCalculationTitle() + "\"</font></b>" + parenthesis + (getWorseCheckPointGravity(project) != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
            }
        }
    }


    /**
     * Retrieves the icon of this node.
     */
    @Override
    public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        if (project == null) {
            return null;
        } else {
            // The worst gravity picks the overlay layered on the project icon; a null gravity
            // gives the plain icon.
            Checkable.CheckPointGravity worseCheckPointGravity = getWorseCheckPointGravity(project);
            if (worseCheckPointGravity == Checkable.CheckPointGravity.ERROR) {
                return Image.getIcon(new String[]{"project_icon.png", "error_message_layered_icon.png"});
            } else if (worseCheckPointGravity == Checkable.CheckPointGravity.WARNING) {
                return Image.getIcon(new String[]{"project_icon.png", "warning_message_layered_icon.png"});
            } else if (worseCheckPointGravity == Checkable.CheckPointGravity.INFO) {
                return Image.getIcon(new String[]{"project_icon.png", "info_message_layered_icon.png"});
            } else {
                return Image.getIcon(new String[]{"project_icon.png"});
            }
        }

    }


    /**
     * Customize the paint of this node.
     */
    @Override
    public void customizePaint(Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        // The font is set before measuring, so the measured width matches bold 12-point text.
        g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12f));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The text is converted with Tools.convertToPretty, then non-breaking spaces become plain
        // spaces and are trimmed, so the padding reserved in getText is not counted in the width.
        String text = Tools.convertToPretty(getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren));
        text = text.replace("\u00A0", " ");
        text = text.trim();
        double size = Tools.getStringWidth(text, g2d.getFont(), g2d.getFontRenderContext());
        Checkable.CheckPointGravity worseCheckPointGravity = getWorseCheckPointGravity(project);
        if (worseCheckPointGravity == Checkable.CheckPointGravity.ERROR) {
            // The overlay sits 21 pixels past the text width, one pixel above the top; text 100
            // pixels wide puts it at x = 121. With no gravity nothing is drawn.
            g2d.drawImage(Image.getImage("error_message_layered_icon.png"), (int)size + 21, -1, null);
        } else if (worseCheckPointGravity == Checkable.CheckPointGravity.WARNING) {
            g2d.drawImage(Image.getImage("warning_message_layered_icon.png"), (int)size + 21, -1, null);
        } else if (worseCheckPointGravity == Checkable.CheckPointGravity.INFO) {
            g2d.drawImage(Image.getImage("info_message_layered_icon.png"), (int)size + 21, -1, null);
        }
    }


    /**
     * Generates the tooltip for this node.
     */
    @Override
    public String getTooltip() {
        // The tooltip lists the project's check points through the inherited helper.
        return compileAllCheckPointsToCheckAsString(project);
    }


    /**
     * Called when the node is selected in the tree.
     */
    @Override
    public void doSelectionAction() {
        // The wait cursor is on while the property panel is swapped and the frame is refreshed,
        // and it is turned off again at the end.
        MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
        MainFrame.getMainFrame().setPropertyPanel(new ProjectPropertyPanel());
        // The current stage is cleared before updateAll, so the refresh runs with no stage
        // selected; the tree itself is left out of the update.
        Project.getProject().setCurrentStage(null);
        MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);
        MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    }


    /**
     * Returns the content of the context menu which appears when clicking with left or right button on the receiver.
     */
    public JComponent[] getContextualMenuContent(final int indexInChildren) {
        // Calculate all is enabled only when every situation of every stage is valid; the labeled
        // break leaves both loops at the first invalid situation.
        boolean situationsValidForCalculation = true;
        SITUATIONS:
        for (Stage stage : project.getStages()) {
            for (Situation situation : stage.getSituations()) {
                if (!situation.isValidForCalculation()) {
                    situationsValidForCalculation = false;
                    break SITUATIONS;
                }
            }
        }
        // With no stages the loops never run and the flag would stay true, so this case is forced
        // to false.
        if (project.getStageCount() == 0) {
            situationsValidForCalculation = false;
        }
        // Menu order is a title, a separator, then the actions.
        return new JComponent[]{
            new ContextualTitleLabel(Resource.getLabel("projet") + " \"" + project.getCalculationTitle() + "\""),
            new JPopupMenu.Separator(),
            new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"), Image.getIcon(new String[]{"what_is_wrong_icon.png"}), !project.getCheckPointsToCheck().isEmpty(), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    WhatIsWrongDialog.showWhatIsWrongDialog(project);
                }
            }),
            new ContextualMenuItem(Resource.getLabel("calculer_tout"), Image.getIcon(new String[]{"calculate_all_stages_icon.png"}), situationsValidForCalculation, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    MenuPanel.calculateAllStagesAction(project);
                }
            }),
            new ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_phase"), Image.getIcon(new String[]{
                    Image.getCyclicImageName(project.getStageCount(), "stage1_icon.png", "stage2_icon.png", "stage3_icon.png", "stage4_icon.png"),
                    "create_layered_icon.png"
            }), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // On validation the new stage is added through an edit that is applied with
                    // do_() and registered for undo. The frame is refreshed after that so it
                    // includes the stage, and the new stage is selected last.
                    StageAdditionWizard wizard = new StageAdditionWizard(StageAdditionWizard.Mode.SILENTLY_ADD_NEW);
                    if (wizard.isValidated()) {
                        Stage newStage = wizard.getStage();
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage, wizard.getFutureIndex()).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("phase_creee"));
                        MainFrame.getMainFrame().updateAll();
                        MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
                    }
                }
            }),
            new ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_phase_avec_assistant") + "...", Image.getIcon(new String[]{
                    Image.getCyclicImageName(project.getStageCount(), "stage1_icon.png", "stage2_icon.png", "stage3_icon.png", "stage4_icon.png"),
                    "create_layered_icon.png",
                    "wizard_layered_icon.png"
            }), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    StageAdditionWizard wizard = new StageAdditionWizard(StageAdditionWizard.Mode.ADD_NEW);
                    if (wizard.isValidated()) {
                        // In ADD_NEW mode the wizard may instead copy an existing stage, which
                        // goes through StageDuplicationEdit with the source stage; otherwise the
                        // steps match the silent addition.
                        if (wizard.isDuplication()) {
                            Stage newStage = wizard.getStage();
                            MainFrame.getMainFrame().getUndoManager().addEdit(new StageDuplicationEdit(newStage, wizard.getFutureIndex(), wizard.getDuplicatedStage()).do_());
                            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("phase_dupliquee"));
                            MainFrame.getMainFrame().updateAll();
                            MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
                        } else {
                            Stage newStage = wizard.getStage();
                            MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage, wizard.getFutureIndex()).do_());
                            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("phase_creee"));
                            MainFrame.getMainFrame().updateAll();
                            MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
                        }
                    }
                }
            }),
            new ContextualMenuItem(Resource.getLabel("supprimer_phases"), Image.getIcon(new String[]{"delete_cross_icon.png"}), Project.getProject().getStageCount() > 0, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Every stage of the project is deleted as one undoable edit, followed by a
                    // history line and a refresh.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new StagesDeletionEdit(Project.getProject().getStages()).do_());
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("phases_supprimees"));
                    MainFrame.getMainFrame().updateAll();
                }
            })
        };
    }


    /**
     * Returns the tool set for interactions with graphic view.
     */
    public ToolSet getToolSet() {
        // On the background property panel, the background modification tool is the only tool; on
        // any other panel, the complete selection tool is the only tool. The default class always
        // matches that single tool, and there are no separators.
        return new ToolSet() {
            public Tool<?>[] getTools(PropertyPanel propertyPanel) {
                if (propertyPanel instanceof BackgroundPropertyPanel) {
                    return new Tool[]{
                        new BackgroundModificationTool()
                    };
                } else {
                    return new Tool[]{
                        new CompleteSelectionTool()
                    };
                }
            }
            public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
                return new int[]{};
            }
            public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
                if (propertyPanel instanceof BackgroundPropertyPanel) {
                    return BackgroundModificationTool.class;
                } else {
                    return CompleteSelectionTool.class;
                }
            }
        };
    }

}
