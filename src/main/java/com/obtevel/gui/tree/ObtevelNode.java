/*
 * Base for nodes of a Swing tree that supply their own label, icon, extra painting, tooltip,
 * selection action, context menu and tool set through abstract methods. Two static helpers read a
 * Checkable's check points. One reduces them to the single greatest gravity. The other renders
 * them as an HTML list grouped as errors, then warnings, then informations. The nested
 * ContextualMenuItem and ContextualTitleLabel are building blocks a subclass can return from
 * getContextualMenuContent.
 */
package com.obtevel.gui.tree;

import com.obtevel.business.Checkable;
import com.obtevel.business.Checkable.CheckPoint;
import com.obtevel.business.Checkable.CheckPointGravity;
import com.obtevel.gui.tool.ToolSet;
import com.tscommon.SmartList;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.tree.TreeNode;

public abstract class ObtevelNode implements TreeNode {

    /**
     * Returns the position of this node among its parent's children, or -1 for a root. The cast
     * assumes every parent in the tree is itself a ObtevelNode.
     */
    public int getObtevelNodeIndexInChildren() {
        ObtevelNode parent = (ObtevelNode) getParent();
        return parent == null ? -1 : parent.getIndex(this);
    }

    /**
     * The five flags follow the arguments of TreeCellRenderer.getTreeCellRendererComponent, so a
     * renderer can pass its own arguments straight through; getIcon and customizePaint take the
     * same set.
     */
    public abstract String getText(boolean selected, boolean expanded, boolean leaf, boolean hasFocus, int row);

    public abstract Icon getIcon(boolean selected, boolean expanded, boolean leaf, boolean hasFocus, int row);

    public abstract void customizePaint(Graphics2D g2d, boolean selected, boolean expanded, boolean leaf, boolean hasFocus, int row);

    public abstract String getTooltip();

    public abstract void doSelectionAction();

    public abstract JComponent[] getContextualMenuContent(int row);

    public abstract ToolSet getToolSet();

    /**
     * Returns null both for a null checkable and for one without check points. Otherwise it
     * returns the maximum by enum natural order, so among the gravities present, the constant
     * declared last in CheckPointGravity wins.
     */
    protected static CheckPointGravity getWorseCheckPointGravity(Checkable checkable) {
        if (checkable == null) {
            return null;
        }
        Set<CheckPoint> checkPointsToCheck = checkable.getCheckPointsToCheck();
        if (checkPointsToCheck.isEmpty()) {
            return null;
        }
        SmartList<CheckPointGravity> checkPointGravities = new SmartList<CheckPointGravity>();
        for (CheckPoint checkPoint : checkPointsToCheck) {
            checkPointGravities.add(checkPoint.getCheckPointGravity());
        }
        return Collections.max(checkPointGravities);
    }

    /**
     * Returns null when the checkable has no check points, even though the style header has
     * already been built. Otherwise it returns a complete HTML string. Example: one error and two
     * warnings give an ERROR heading with one entry, then a WARNING heading with two entries, and
     * no INFO heading.
     */
    protected static String compileAllCheckPointsToCheckAsString(Checkable checkable) {

        String result = "<html><head><STYLE type=\"text/css\">" + "dt img{width: 10px;height: 10px;}" + "dt { font-weight: bold; }" + "dd:before {content: '-';}" + "dd{margin-left:20px;}" +
        "</style></head>";

        SmartList<String> allErrors = new SmartList<String>();
        SmartList<String> allWarnings = new SmartList<String>();
        SmartList<String> allInformations = new SmartList<String>();

        Set<CheckPoint> allCheckPointsToCheck = checkable.getCheckPointsToCheck();
        // Compile all messages by gravity
        for (CheckPoint checkPoint : allCheckPointsToCheck) {
            // The switch has no default, so any gravity other than these three is left out. Within
            // a group, messages keep the iteration order of the set.
            switch (checkPoint.getCheckPointGravity()) {
                case ERROR:
                    // The prefix comes from the check point's own checkable rather than from the
                    // argument, so each line names the object it concerns.
                    allErrors.add(checkPoint.getCheckable().getName() + " : " + checkPoint.getMessage());
                    break;
                case WARNING:
                    allWarnings.add(checkPoint.getCheckable().getName() + " : " + checkPoint.getMessage());
                    break;
                case INFO:
                    allInformations.add(checkPoint.getCheckable().getName() + " : " + checkPoint.getMessage());
            }
        }

        //Displays all messages
        result += "<dl>";
        // A group's heading is written only when the group holds at least one message, and the
        // groups always appear in the fixed order errors, warnings, informations.
        if (!allErrors.isEmpty()) {
            result += "<dt><img src=\"file:picture\\error_message_layered_icon.png\"> &nbsp; " + CheckPointGravity.ERROR.toString() + "</dt>";
            for (String error : allErrors) {
                result += "<dd>";
                // Stripping html wrappers from each message stops an embedded opening or closing
                // html tag from ending or restarting the outer document.
                result += "- " + removeHtmlTagFromString(error);
                result += "</dd>";
            }
        }
        if (!allWarnings.isEmpty()) {
            result += "<dt><img src=\"file:picture\\warning_message_layered_icon.png\"> &nbsp; " + CheckPointGravity.WARNING.toString() + "</dt>";
            for (String warning : allWarnings) {
                result += "<dd>";
                result += "- " + removeHtmlTagFromString(warning);
                result += "</dd>";
            }
        }
        if (!allInformations.isEmpty()) {
            result += "<dt><img src=\"file:picture\\info_message_layered_icon.png\"> &nbsp; " + CheckPointGravity.INFO.toString() + "</dt>";
            for (String information : allInformations) {
                result += "<dd>";
                result += "- " + removeHtmlTagFromString(information);
                result += "</dd>";
            }
        }
        result += "</dl>";

        // Emptiness is tested on the check points themselves, not on the three grouped lists.
        if (!allCheckPointsToCheck.isEmpty()) {
            result += "</html>";
            return result;
        } else {
            return null;
        }

    }

    /**
     * The regex alternation removes only these exact lowercase tags. For example, "A : <html>too
     * steep</html>" becomes "A : too steep", while uppercase or other tags are kept.
     */
    private static String removeHtmlTagFromString(String string) {
        return string.replaceAll("<html>|</html>", "");
    }

    /**
     * Menu item whose eight constructors cover each combination of optional icon, font style and
     * enabled flag. Each constructor ends by registering the listener.
     */
    public static class ContextualMenuItem extends JMenuItem {

        public ContextualMenuItem(String text, ActionListener actionListener) {
            super(text);
            addActionListener(actionListener);
        }

        public ContextualMenuItem(String text, Icon icon, ActionListener actionListener) {
            super(text, icon);
            addActionListener(actionListener);
        }

        public ContextualMenuItem(String text, int fontStyle, ActionListener actionListener) {
            super(text);
            // deriveFont with an int argument changes only the style, such as Font.BOLD, and keeps
            // the family and size of the current font.
            setFont(getFont().deriveFont(fontStyle));
            addActionListener(actionListener);
        }

        public ContextualMenuItem(String text, Icon icon, int fontStyle, ActionListener actionListener) {
            super(text, icon);
            setFont(getFont().deriveFont(fontStyle));
            addActionListener(actionListener);
        }

        public ContextualMenuItem(String text, boolean enabled, ActionListener actionListener) {
            super(text);
            setEnabled(enabled);
            addActionListener(actionListener);
        }

        public ContextualMenuItem(String text, Icon icon, boolean enabled, ActionListener actionListener) {
            super(text, icon);
            setEnabled(enabled);
            addActionListener(actionListener);
        }

        public ContextualMenuItem(String text, int fontStyle, boolean enabled, ActionListener actionListener) {
            super(text);
            setFont(getFont().deriveFont(fontStyle));
            setEnabled(enabled);
            addActionListener(actionListener);
        }

        public ContextualMenuItem(String text, Icon icon, int fontStyle, boolean enabled, ActionListener actionListener) {
            super(text, icon);
            setFont(getFont().deriveFont(fontStyle));
            setEnabled(enabled);
            addActionListener(actionListener);
        }

    }

    /**
     * Bold heading for a context menu. The four spaces on each side pad the title away from the
     * menu edges.
     */
    public static class ContextualTitleLabel extends JLabel {

        public ContextualTitleLabel(String title) {
            super("    " + title + "    ");
            setFont(getFont().deriveFont(Font.BOLD));
            // Fixes the preferred height at 24 pixels. An alignmentX of 0.5 centres the label in
            // layouts that honour X alignment, such as BoxLayout.
            setPreferredSize(new Dimension(10, 24));
            setAlignmentX((float) 0.5);
        }

    }

}
