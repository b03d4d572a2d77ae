/*
 * Abstract base for reinforcements that holds an anchor point, a flag for whether each coordinate
 * was entered, spacing, angle, spread values, tr and an ordered list of comments. Each setter
 * compares the new value with the stored one and calls setAsModified on the project singleton only
 * when they differ. Comment handling matches that of Load. Subclasses supply getTailPoint, and
 * getGraphicalBounds spans the anchor and tail points unless the current stage disables this
 * reinforcement. Two nested enums give localized labels for the Qs origin and the calculation
 * mode.
 */
package com.obtevel.business.soilaction;

import com.obtevel.business.Activable;
import com.obtevel.business.Alterable;
import com.obtevel.business.Comment;
import com.obtevel.business.Commentable;
import com.obtevel.business.Project;
import com.obtevel.gui.GraphicalRules;
import com.tscommon.GraphicalBounds;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportablePrototype2;

import java.awt.Color;
import java.awt.geom.Point2D;

/** Reinforcement.
 * 
 */
public abstract class Reinforcement implements Commentable, Alterable,
        XMLExportablePrototype2, Activable {
    /** The name of reinforcement.
     * 
     */
    protected String name;
    /** Anchor point of reinforcement.
     * 
     */
    protected final Point2D point;
    /** Flag indicating whether point X coordinate has been entered.
     * 
     */
    protected boolean pointXEntered;
    /** Flag indicating whether point Y coordinate has been entered.
     * 
     */
    protected boolean pointYEntered;
    /** Horizontal spacing.
     * 
     */
    protected double horizontalSpacing;
    /** Angle.
     * 
     */
    protected double angle;
    /** Spread base width.
     * 
     */
    protected double spreadBaseWidth;
    /** Spread angle.
     * 
     */
    protected double spreadAngle;
    protected double tr;
    /** Comments.
     * 
     */
    protected final SmartList<Comment> comments;

    /**
     * A null name is rejected so that setName's equals call on the stored name can never fail.
     */
    protected Reinforcement(String reinforcementName) {
        if (reinforcementName == null)
            throw new IllegalArgumentException("Name must be not null");

        this.name = reinforcementName;
        // Starts at the origin. The point object is final and is changed in place by every point
        // setter, so the reference handed out by getAnchorForComments always shows the current
        // position.
        this.point = new Point2D.Double();
        this.pointXEntered = false;
        this.pointYEntered = false;
        // Defaults are spacing 1, angle 0, spread base width 1, spread angle 10 and tr 0, with
        // neither coordinate marked as entered.
        this.horizontalSpacing = 1.;
        this.angle = 0.;
        this.spreadBaseWidth = 1.;
        this.spreadAngle = 10.;
        this.tr = 0;
        this.comments = new SmartList();
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        if (name == null)
            throw new IllegalArgumentException("Name must be not null");

        // A name equal to the stored one is still assigned but does not mark the project modified.
        if (!this.name.equals(name)) {
            Project.getProject().setAsModified(this);
        }
        this.name = name;
    }

    public Point2D getPoint() {
        // Returns a copy, so a caller changing it cannot move the anchor without going through a
        // setter and its modification check.
        return new Point2D.Double(this.point.getX(), this.point.getY());
    }

    public double getPointX() {
        return this.point.getX();
    }

    public double getPointY() {
        return this.point.getY();
    }

    public void setPoint(Point2D point) {
        if (point == null)
            throw new IllegalArgumentException("Point must be not null");

        // A difference in either coordinate counts as a change. Moving from (2, 5) to (2, 6) marks
        // the project; setting (2, 5) again does not.
        if (this.point.getX() != point.getX()
                || this.point.getY() != point.getY()) {
            Project.getProject().setAsModified(this);
        }
        // setLocation copies the coordinates, so the caller's point object is not kept and later
        // changes to it do not affect this reinforcement.
        this.point.setLocation(point);
    }

    public void setPoint(double pointX, double pointY) {
        // Same rule as the Point2D overload, without the need to build a point object.
        if (this.point.getX() != pointX || this.point.getY() != pointY) {
            Project.getProject().setAsModified(this);
        }
        this.point.setLocation(pointX, pointY);
    }

    public void setPointX(double pointX) {
        if (this.point.getX() != pointX) {
            Project.getProject().setAsModified(this);
        }
        // Keeps the current Y while replacing X. setPointY below does the reverse.
        this.point.setLocation(pointX, this.point.getY());
    }

    public void setPointY(double pointY) {
        if (this.point.getY() != pointY) {
            Project.getProject().setAsModified(this);
        }
        this.point.setLocation(this.point.getX(), pointY);
    }

    public boolean isPointXEntered() {
        return this.pointXEntered;
    }

    public void setPointXEntered(boolean pointXEntered) {
        // The entered flags are separate from the coordinates. Setting a coordinate does not set
        // its flag, so callers must update both.
        if (this.pointXEntered != pointXEntered) {
            Project.getProject().setAsModified(this);
        }
        this.pointXEntered = pointXEntered;
    }

    public boolean isPointYEntered() {
        return this.pointYEntered;
    }

    public void setPointYEntered(boolean pointYEntered) {
        if (this.pointYEntered != pointYEntered) {
            Project.getProject().setAsModified(this);
        }
        this.pointYEntered = pointYEntered;
    }

    /**
     * The tail point is the second corner used by getGraphicalBounds.
     */
    public abstract Point2D getTailPoint();

    public double getHorizontalSpacing() {
        return this.horizontalSpacing;
    }

    public void setHorizontalSpacing(double horizontalSpacing) {
        // The comparison is exact. Any numerically different value, however small the difference,
        // marks the project modified.
        if (this.horizontalSpacing != horizontalSpacing) {
            Project.getProject().setAsModified(this);
        }
        this.horizontalSpacing = horizontalSpacing;
    }

    public double getAngle() {
        return this.angle;
    }

    public void setAngle(double angle) {
        if (this.angle != angle) {
            Project.getProject().setAsModified(this);
        }
        this.angle = angle;
    }

    public double getSpreadBaseWidth() {
        return this.spreadBaseWidth;
    }

    public void setSpreadBaseWidth(double spreadBaseWidth) {
        if (this.spreadBaseWidth != spreadBaseWidth) {
            Project.getProject().setAsModified(this);
        }
        this.spreadBaseWidth = spreadBaseWidth;
    }

    public double getSpreadAngle() {
        return this.spreadAngle;
    }

    public void setSpreadAngle(double spreadAngle) {
        if (this.spreadAngle != spreadAngle) {
            Project.getProject().setAsModified(this);
        }
        this.spreadAngle = spreadAngle;
    }

    public double getTr() {
        return this.tr;
    }

    public void setTr(double tr) {
        if (this.tr != tr) {
            Project.getProject().setAsModified(this);
        }
        this.tr = tr;
    }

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
        // Appends by inserting at index size, sharing the null check and modification mark.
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
        // Marks the project modified without checking whether anything was removed.
        this.comments.remove(i);
        Project.getProject().setAsModified(this);
    }

    @Override
    public void removeComment(Comment comment) {
        if (comment == null)
            throw new IllegalArgumentException("Comment must be not null");
        // Only a comment that was actually present marks the project modified.
        if (this.comments.remove(comment)) {
            Project.getProject().setAsModified(this);
        }
    }

    @Override
    public void removeComments() {
        // Checked before clear, since afterwards the list is always empty.
        if (!this.comments.isEmpty())
            Project.getProject().setAsModified(this);
        this.comments.clear();
    }

    /** Colour of selected enabled reinforcement in soil profile.
     * 
     */
    public static final Color SELECTED_ENABLED_REINFORCEMENT_COLOR = Color.RED;
    /** Colour of selected disabled reinforcement in soil profile.
     * 
     */
    public static final Color SELECTED_DISABLED_REINFORCEMENT_COLOR = Reinforcement.DISABLED_COLOR;
    /** Colour that is used for drawing glow.
     * 
     */
    protected static final Color GLOW_COLOR = new Color(242, 242, 242);

    /** Returns the point at which comments are anchored.
     * 
     * @return anchor point of this reinforcement.
     */
    @Override
    public Point2D getAnchorForComments() {
        // Returns the live anchor object, not a copy as getPoint does, so whoever holds it sees
        // later moves.
        return this.point;
    }

    /**
     * Only when a current stage and its current situation both exist, and the stage reports this
     * reinforcement as disabled, are bounds built with true and no frame. With no stage or no
     * situation, the frame from the anchor to the tail point is always computed.
     */
    @Override
    public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
        // Reinforcement disabled in the current stage
        if (Project.getProject().getCurrentStage() != null && Project.getProject().getCurrentStage().getCurrentSituation() != null && !Project.getProject().getCurrentStage().isReinforcementEnabled(this)) {
            return new GraphicalBounds(true);
        }
        GraphicalBounds graphicalBounds = new GraphicalBounds(false);
        graphicalBounds.setFrameFromDiagonal(this.point, this.getTailPoint());
        return graphicalBounds;
    }

    /**
     * Only toString is overridden. It looks up a localized label by key on each call, while name()
     * still returns the constant identifier.
     */
    public static enum QsOrigin implements XMLEnumExportable<QsOrigin> {

        CURVES {

            @Override
            public String toString() {
                return Resource.getLabel("curves");
            }

        },
        TESTS {

            @Override
            public String toString() {
                return Resource.getLabel("tests");
            }

        };
    }

    /**
     * As with QsOrigin, each constant's toString returns a localized label by key and name() is
     * unchanged.
     */
    public static enum CalculationMode implements XMLEnumExportable<CalculationMode> {

        EXTERNAL {

            @Override
            public String toString() {
                return Resource.getLabel("external");
            }

        },
        INTERNAL_AND_EXTERNAL {

            @Override
            public String toString() {
                return Resource.getLabel("internal_external");
            }

        };
    }
}
