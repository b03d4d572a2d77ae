/*
 * Provides the tree node for the project's geometry: its label shows point and segment counts, and
 * its icon and painted badge reflect the worst gravity reported by a checkable that gathers the
 * checks of every point, segment and polygon plus a duplicate-point check. Selecting the node
 * shows the geometry property panel and clears the current stage, and the node also supplies a
 * context menu and a toolset. GeometryCheckable binds the static ExternalizableGeometryCheckable
 * to this node's project, while duplicatedPoints always reads Project.getProject(). getText,
 * getIcon and customizePaint each query the worst gravity again when they are called.
 */
package com.obtevel.gui.tree;

import com.obtevel.business.Checkable;
import com.obtevel.business.Point;
import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.WhatIsWrongDialog;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.GeometryPropertyPanel;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.obtevel.gui.tool.CompleteSelectionTool;
import com.obtevel.gui.tool.GeometryCreationTool;
import com.obtevel.gui.tool.PointModificationTool;
import com.obtevel.gui.tool.Tool;
import com.obtevel.gui.tool.ToolSet;
import com.tscommon.Resource;
import com.tscommon.SmartList;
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
 * **************************************************************************************************************************************************************
 * Noeud de l'arbre représentant la géométrie du projet (points, segments, polygones)
 *
 * **************************************************************************************************************************************************************
 */
public class GeometryNode extends AbstractSubcheckableNode<GeometryNode.GeometryCheckable> {

    /**
     * Constructeur
     * @param projectNode le noeud projet correspondant au geometry node
     */
    public GeometryNode(ProjectNode projectNode) {
        // The checkable is installed after super returns, so it is built against this node's
        // project.
        super(projectNode);

        // subcheckable est un checkable qui réagit s'il y a un problème sur un point ou autre
        setSubcheckable(new GeometryCheckable());
    }


    @Override
    public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {

        // Nombre de points et de segments entre parenthèses s'il y en a
        String parenthesis = "";
        // The counts are shown when either one is non-zero; for example, 4 points and 3 segments
        // give " (4 — 3)", and an empty project gives no parentheses.
        if (projectNode.getProject().getPointCount() > 0 || projectNode.getProject().getSegmentCount() > 0){
        	// The text returned below ends with seven non-breaking spaces whenever any gravity is
        	// reported, which leaves room for the badge that customizePaint draws after the label.
        	parenthesis = " (" + projectNode.getProject().getPointCount() + " — " + projectNode.getProject().getSegmentCount() + ")";
        }
        
        // On met un texte en gras
        return "<b><font size=3>" + Resource.getLabel("geometrie") + "</font></b>" + parenthesis
				+ (getWorseCheckPointGravity(subcheckable) != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
    }


    @Override
    public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        
        // Si problème niveau gravité, on ajoute l'icone correspondante
		Checkable.CheckPointGravity worseCheckPointGravity = getWorseCheckPointGravity(subcheckable);
		// Checked from most to least severe: ERROR, then WARNING, then INFO; a null gravity falls
		// through to the plain icon.
		if (worseCheckPointGravity == Checkable.CheckPointGravity.ERROR) {
			return Image.getIcon("geometry_icon.png", "error_message_layered_icon.png");
		} else if (worseCheckPointGravity == Checkable.CheckPointGravity.WARNING) {
			return Image.getIcon("geometry_icon.png", "warning_message_layered_icon.png");
		} else if (worseCheckPointGravity == Checkable.CheckPointGravity.INFO) {
			return Image.getIcon("geometry_icon.png", "info_message_layered_icon.png");
		}
        return Image.getIcon("geometry_icon.png");
    }


    @Override
    public void customizePaint(Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        
        // On mesure en gras, comme le texte html du noeud
        g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12));
        // Font and hints are set before measuring, so the width matches the bold label the tree
        // renders.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // On récupère la véritable taille du texte
        String text = Tools.convertToPretty(getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren));
        // Non-breaking spaces in the converted text become ordinary spaces and are trimmed at the
        // end, so the padding is not counted in the width and the badge sits just after the
        // visible words.
        text = text.replace("\u00a0", " ").trim();
        // Width in pixels of the label in bold 12-point type; the badge x position is derived from
        // it.
        double size = Tools.getStringWidth(text, g2d.getFont(), g2d.getFontRenderContext());
        
        // Si problème niveau gravité, on ajoute l'icone correspondante
        Checkable.CheckPointGravity worseCheckPointGravity = getWorseCheckPointGravity(subcheckable);
        if (worseCheckPointGravity == Checkable.CheckPointGravity.ERROR) {
            // The badge is placed at the measured width plus 21 pixels on x and at -1 on y, using
            // the same gravity order as getIcon.
            g2d.drawImage(Image.getImage("error_message_layered_icon.png"), (int) size + 21, -1, null);
        } else if (worseCheckPointGravity == Checkable.CheckPointGravity.WARNING) {
            g2d.drawImage(Image.getImage("warning_message_layered_icon.png"), (int) size + 21, -1, null);
        }
        else if (worseCheckPointGravity == Checkable.CheckPointGravity.INFO) {
            g2d.drawImage(Image.getImage("info_message_layered_icon.png"), (int) size + 21, -1, null);
        }
    }


    /**
     * Wait mode wraps the whole switch, so the cursor stays busy while the panel is built, the
     * stage is cleared and everything but the tree is refreshed.
     */
    @Override
    public void doSelectionAction() {
        
        // On passe en wait mode
        MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
        
        // On force par la méthode setPropertyPanel(), l'affichage immédiat du panneau des propriétés
        MainFrame.getMainFrame().setPropertyPanel(new GeometryPropertyPanel());
        
        // Aucune phase courante
        Project.getProject().setCurrentStage(null);
        
        // Repaint
        MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);

        // Fin du wait mode
        MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    }


    @Override
    public JComponent[] getContextualMenuContent(int indexInChildren) {
        // The menu is a title, a separator and one item; the item is enabled only when the
        // checkable reports at least one checkpoint, which rebuilds the full checkpoint set,
        // including the duplicate scan, each time the menu is built.
        return new JComponent[] { new ContextualTitleLabel(Resource.getLabel("geometrie")),
                new JPopupMenu.Separator(),
                new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"), Image.getIcon("what_is_wrong_icon.png"), !((GeometryCheckable)subcheckable).getCheckPointsToCheck().isEmpty(), new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The dialog receives the node's checkable, which lists every checkpoint
                        // in the set.
                        WhatIsWrongDialog.showWhatIsWrongDialog(subcheckable);
                    }}) };
    }


    @Override
    public ToolSet getToolSet() {

        // A new ToolSet and new tool instances are created on each call.
        return new ToolSet() {

            @Override
            public Tool<?>[] getTools(PropertyPanel propertyPanel) {
                // The selection tool comes first, then the two geometry tools.
                return new Tool<?>[] { new CompleteSelectionTool(),
                                       new GeometryCreationTool(),
                                       new PointModificationTool()};
            }


            @Override
            public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
                // With index 1 the separator sits between the selection tool and the geometry
                // tools.
                return new int[] { 1 };
            }


            @Override
            public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
                // The selection tool is active when the node is entered.
                return CompleteSelectionTool.class;
            }
        };
    }

    /**
     * **************************************************************************************************************************************************************
     * Checkable de la géométrie d'un projet (points, segments, polygones et points identiques)
     *
     * **************************************************************************************************************************************************************
     */
    public static class ExternalizableGeometryCheckable implements Checkable {

        /**
         * The checks run against this project, given at construction.
         */
        private final Project project;

        /**
         * Constructeur
         * @param project le projet Obtevel courant
         */
        public ExternalizableGeometryCheckable(Project project) {
            super();
            this.project = project;
        }
 
        @Override
        public String getName() {
            // The name is always empty.
            return "";
        }


        @Override
        public boolean isValid() {
        	
            // The &= operator does not short-circuit, so isValid is called on every point, segment
            // and polygon even after one fails; a project with no geometry and no duplicates is
            // valid.
            boolean valid = true;
            for (Point point : project.getPoints()) {
                valid &= point.isValid();
            }

            for (Segment segment : project.getSegments()) {
                valid &= segment.isValid();
            }

            for (Polygon polygon : project.getPolygons()) {
                valid &= polygon.isValid();
            }
            
            // Checkable points dupliqués
            if (duplicatedPoints().size() > 0){
            	// Any pair of coincident points makes the whole geometry invalid, even if each
            	// element is valid alone.
            	valid = false;
            }

            return valid;
        }


        @Override
        public Set<CheckPoint> getCheckPointsToCheck() {

            // A LinkedHashSet keeps the order points, segments, polygons, then the duplicate
            // error, and drops equal checkpoints reported twice.
            Set<CheckPoint> checkPoints = new LinkedHashSet<CheckPoint>();
            
            // Tous les checkpoints de chaque point
            for (Point point : project.getPoints()) {
                checkPoints.addAll(point.getCheckPointsToCheck());
            }
            
            // Tous les checkpoints de chaque segment
            for (Segment segment : project.getSegments()) {
                checkPoints.addAll(segment.getCheckPointsToCheck());
            }
            
            // Tous les checkpoints de chaque polygone
            for (Polygon polygon : project.getPolygons()) {
                checkPoints.addAll(polygon.getCheckPointsToCheck());
            }

            // Erreur points dupliqués
            SmartList<String> duplicatedPoints = duplicatedPoints();
            // The duplicate error is added only when at least one name was found, so a clean
            // project adds nothing here.
            if (duplicatedPoints.size() > 0){
            	
            	// Affichage du nom de ces points concernés
            	StringBuilder message = new StringBuilder(Resource.getLabel("points_identiques_erreur") + " : ");
            	// Names are joined with ", " and no separator after the last one; for example, A,
            	// B and C give "label : A, B, C.".
            	for (int i = 0 ; i < duplicatedPoints.size() ; i++){
            		message.append(duplicatedPoints.get(i));
            		if (i + 1 < duplicatedPoints.size()){
            			message.append(", ");
            		}
            	}
            	
            	// Ajout à la liste de CheckPoint
            	checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, message.toString() + "."));
            }

            // An empty set means there is nothing to report, which disables the "what is wrong"
            // menu item.
            return checkPoints;
        }
    }

    /**
     * **************************************************************************************************************************************************************
     * Checkable de la géométrie du projet du noeud
     *
     * **************************************************************************************************************************************************************
     */
    class GeometryCheckable extends ExternalizableGeometryCheckable {
        
        /**
         * Constructeur
         */
        GeometryCheckable() {
            // Binds the static checkable to the project of the enclosing node.
            super(projectNode.getProject());
        }
    }
    
    /**
     * **************************************************************************************************************************************************************
     * Recherche des points identiques (pour signaler une erreur)
     *
     * @return la liste des noms des points identiques (< 1 mm), vide s'il n'y en a pas
     * 
     * **************************************************************************************************************************************************************
     */
    public static SmartList<String> duplicatedPoints(){

    	// Filled in order of first match, each name at most once.
    	SmartList<String> pointNames = new SmartList<String>();
    	
        // On cherche les points identiques (< 1 mm). Point i compare à points j après
    	for (int i = 0 ; i < Project.getProject().getPointCount() ; i++){
    		Point pointI = Project.getProject().getPoint(i);
    		// Starting j at i + 1 compares each pair only once, with a number of comparisons that
    		// grows with the square of the point count.
    		for (int j = i + 1 ; j < Project.getProject().getPointCount() ; j++){
    			Point pointJ = Project.getProject().getPoint(j);
    			// Both X and Y must lie within 0.001 of each other; for example, (0, 0) and
    			// (0.0005, 0) match, but (0, 0) and (0.002, 0) do not.
    			if (Tools.areApproximatelyEqual(pointI.getX(), pointJ.getX(), 0.001) && Tools.areApproximatelyEqual(pointI.getY(), pointJ.getY(), 0.001)){
    				// On ajoute dans la liste s'ils ne le sont pas déjà
    				if (pointNames.contains(pointI.getName()) == false){
        				// Checking contains first means a point that matches several others is
        				// listed only once; names are compared, so two points sharing a name also
        				// appear only once.
        				pointNames.add(pointI.getName());
    				}
    				if (pointNames.contains(pointJ.getName()) == false){
        				// The second point of the pair is added under the same uniqueness rule.
        				pointNames.add(pointJ.getName());
    				}
    			}
    		}
    	}
    	
    	// Liste des noms de points identiques
    	return pointNames;
    }
}
