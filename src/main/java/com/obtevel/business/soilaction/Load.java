/*
 * Abstract base for soil loads that keeps a name and an ordered list of comments, and reports each
 * change to the project singleton through setAsModified so the project can track edits. Subclasses
 * supply getAbsoluteQ. The static getMaximumAbsoluteQ scans a project's loads for the largest of
 * those values to give a scale for drawing. The colour constants and the maximal length serve that
 * same drawing in the soil profile.
 */
package com.obtevel.business.soilaction;

import com.obtevel.business.Activable;
import com.obtevel.business.Alterable;
import com.obtevel.business.Comment;
import com.obtevel.business.Commentable;
import com.obtevel.business.Project;
import com.tscommon.SmartList;
import com.tscommon.xml2.XMLExportablePrototype2;

import java.awt.Color;

/** Load. Base class for all concrete loads.
 * 
 */
public abstract class Load implements Commentable, Alterable, XMLExportablePrototype2, Activable {
    /** The name of load.
     * 
     */
    protected String name;
    /** Comments.
     * 
     */
    protected final SmartList<Comment> comments;
    
    /**
     * A null name is rejected here and in setName, so the equals call on the stored name in
     * setName can never meet null.
     */
    protected Load(String loadName) {
        if (loadName == null)
            throw new IllegalArgumentException("Name must be not null");
        
        this.name = loadName;
        this.comments = new SmartList();
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        if (name == null)
            throw new IllegalArgumentException("Name must be not null");
        
        // Only a name that differs marks the project as modified. Setting the same value leaves
        // the modified state as it was, but the assignment still runs.
        if (!this.name.equals(name)) {
            Project.getProject().setAsModified(this);
        }
        this.name = name;
    }

    public abstract double getAbsoluteQ();

    @Override
    public Comment getComment(int i) {
        return this.comments.get(i);
    }

    @Override
    public Comment[] getComments() {
        return this.comments.toArray(new Comment[this.comments.size()]);
    }

    @Override
    public int getCommentCount() {
        return this.comments.size();
    }

    @Override
    public void addComment(Comment comment) {
        // Appending is an insert at index size, so both overloads share the null check and the
        // modification mark.
        this.addComment(comment, this.comments.size());
    }

    @Override
    public void addComment(Comment comment, int i) {
        if (comment == null)
            throw new IllegalArgumentException("Comment must be not null");
        this.comments.add(i, comment);
        Project.getProject().setAsModified(this);
    }

    @Override
    public void removeComment(int i) {
        // Unlike removeComment(Comment), this marks the project modified without checking whether
        // anything was actually removed.
        this.comments.remove(i);
        Project.getProject().setAsModified(this);
    }

    @Override
    public void removeComment(Comment comment) {
        if (comment == null)
            throw new IllegalArgumentException("Comment must be not null");
        // remove reports whether the comment was present, so removing a comment that is not in the
        // list leaves the project unmodified.
        if (this.comments.remove(comment)) {
            Project.getProject().setAsModified(this);
        }
    }

    @Override
    public void removeComments() {
        // The emptiness check must come before clear. Afterwards the list is always empty, and the
        // project would never be marked.
        if (!this.comments.isEmpty())
            Project.getProject().setAsModified(this);
        this.comments.clear();
    }
    
    /** Colour of enabled load in soil profile.
     * 
     */
    public static final Color ENABLED_LOAD_COLOR = new Color(160, 0, 0);
    /** Colour of disabled load in soil profile.
     * 
     */
    public static final Color DISABLED_LOAD_COLOR = Load.DISABLED_COLOR;
    /** Colour of selected enabled load in soil profile.
     * 
     */
    public static final Color SELECTED_ENABLED_LOAD_COLOR = Color.RED;
    /** Colour of selected disabled load in soil profile.
     * 
     */
    public static final Color SELECTED_DISABLED_LOAD_COLOR = Load.DISABLED_COLOR;
    /** Colour that is used for drawing glow.
     * 
     */
    protected static final Color GLOW_COLOR = new Color(242, 242, 242);
    /** Maximal length of load in soil profile.
     * 
     */
    public static final double MAXIMAL_LOAD_LENGTH = 80;

    /** Returns maximum absolute Q value for all loads.
     * The aim of this method is to enable scaling of loads by Q value.
     * 
     * @return maximum absolute Q value of all loads. If project contains no loads then 1 is returned.
     */
    public static double getMaximumAbsoluteQ() {
        // Delegates to the overload using the project singleton.
        return Load.getMaximumAbsoluteQ(Project.getProject());
    }
    
    /** Returns maximum absolute Q value for all loads.
     * The aim of this method is to enable scaling of loads by Q value.
     * 
     * @param project <code>Project</code> instance whose loads are checked.
     * @return maximum absolute Q value of all loads. If project contains no loads then 1 is returned.
     */
    public static double getMaximumAbsoluteQ(Project project) {
        // With no loads the scale factor is 1, so callers dividing by it get values unchanged.
        if (project.getLoadCount() == 0)
            return 1;
        // Starting at a tiny positive value keeps the result above zero even when every load
        // reports zero. For example, loads all at 0 give 1e-10 rather than 0, so a division by the
        // result stays finite.
        double maxAbsoluteLoad = 0.0000000001;
        double absoluteQ;
        // Keeps the largest reported value; for example, loads with absolute Q 3 and 7.5 yield
        // 7.5.
        for (Load load : project.getLoads()) {
            absoluteQ = load.getAbsoluteQ();
            if (absoluteQ > maxAbsoluteLoad)
                maxAbsoluteLoad = absoluteQ;
        }
        return maxAbsoluteLoad;
    }
}
