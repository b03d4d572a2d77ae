/*
 * Keeps a text label attached to one Commentable, placed by an offset from that commentable's
 * anchor point instead of by absolute coordinates. The setters write into one owned Point2D and a
 * text field, and they report each real change to the current Project through setAsModified. The
 * getters hand out copies or plain values. Painting adds the offset to the anchor from
 * getAnchorForComments at draw time. getXMLForm stores only the offset and the text, and
 * CommentImporter rebuilds a comment by resolving the commentable from the ReferencesPackager
 * entry named "commentable".
 */
package com.obtevel.business;

import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.tscommon.GraphicalBounds;
import com.tscommon.Resource;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A {@link Comment} defines a text at a given relative position to a given {@link Commentable}.
 * 
 */
public class Comment implements Paintable, XMLExportable2<Comment, Comment.CommentImporter> {

	/**
	 * Fixed at construction; cloneComment is the way to put the same text and offset on another
	 * commentable.
	 */
	private final Commentable commentable; // Immutable reference
	/**
	 * Offset from the commentable's anchor; this object is never replaced, only updated through
	 * setLocation, so it must not be handed to callers directly.
	 */
	private final Point2D relativePoint;
	// La position du texte dépend de la taille de la fenêtre, on n'enregistre pas la
	// position absolue

	private String text;

	/**
	 * Builds a new Comment.
	 * 
	 * @param commentable the commentable to which this comment refers.
	 * @param text the text. Must be non null.
	 * @throws IllegalArgumentException if the commentable is null or if text is null.
	 */
	public Comment(Commentable commentable, String text) {
		if (commentable == null) {
			throw new IllegalArgumentException("Commentable must be not null");
		}
		if (text == null) {
			throw new IllegalArgumentException("Text must be not null");
		}
		this.commentable = commentable;
		// Starts at offset (0, 0), so a new comment is drawn centered on the anchor until a setter
		// or the importer moves it.
		relativePoint = new Point2D.Double();
		this.text = text;
	}

	/**
	 * @return this comment's commentable.
	 */
	public Commentable getCommentable() {
		return commentable;
	}

	/**
	 * @return a copy of the comment relative point.
	 */
	public Point2D getRelativePoint() {
		// A fresh point is returned so callers cannot move the comment without going through the
		// setters and their modification tracking.
		return new Point2D.Double(relativePoint.getX(), relativePoint.getY());
	}

	/**
	 * @return the abscissa of the comment relative point.
	 */
	public double getRelativePointX() {
		return relativePoint.getX();
	}

	/**
	 * @return the ordinate of the comment relative point.
	 */
	public double getRelativePointY() {
		return relativePoint.getY();
	}

	/**
	 * Sets the new relative point.
	 * 
	 * @param relativePoint the new relative point. Must be non null.
	 * @throws IllegalArgumentException if the relative point is null.
	 */
	public void setRelativePoint(Point2D relativePoint) {
		if (relativePoint == null) {
			throw new IllegalArgumentException("Relative point must be not null");
		}
		// The project is flagged only on a real change; setting (3, 4) when the offset is already
		// (3, 4) leaves the project unmodified.
		if (this.relativePoint.getX() != relativePoint.getX() || this.relativePoint.getY() != relativePoint.getY()) {
			Project.getProject().setAsModified(this);
		}
		// Copies the coordinates into the owned point rather than keeping the caller's object, so
		// later changes to the argument do not move the comment.
		this.relativePoint.setLocation(relativePoint);
	}

	/**
	 * Sets the new relative point.
	 * 
	 * @param x the abscissa of the new relative point.
	 * @param y the ordinate of the new relative point.
	 */
	public void setRelativePoint(double x, double y) {
		if (relativePoint.getX() != x || relativePoint.getY() != y) {
			Project.getProject().setAsModified(this);
		}
		relativePoint.setLocation(x, y);
	}

	/**
	 * Sets the new relative point abscissa.
	 * 
	 * @param x the new relative point abscissa.
	 */
	public void setRelativePointX(double x) {
		if (relativePoint.getX() != x) {
			Project.getProject().setAsModified(this);
		}
		relativePoint.setLocation(x, relativePoint.getY());
	}

	/**
	 * Sets the new relative point ordinate.
	 * 
	 * @param y the new relative point ordinate.
	 */
	public void setRelativePointY(double y) {
		if (relativePoint.getY() != y) {
			Project.getProject().setAsModified(this);
		}
		relativePoint.setLocation(relativePoint.getX(), y);
	}

	/**
	 * @return the text.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the new text.
	 * 
	 * @param text the new text. Must be non null.
	 * @throws IllegalArgumentException if text is null.
	 */
	public void setText(String text) {
		if (text == null) {
			throw new IllegalArgumentException("Text must be not null");
		}
		// Compares by content, so assigning an equal string does not mark the project as modified.
		if (!this.text.equals(text)) {
			Project.getProject().setAsModified(this);
		}
		this.text = text;
	}

	/**
	 * @return a deep copy of this comment, that refers the same {@link Commentable}.
	 */
	public Comment cloneComment() {
		return cloneComment(commentable);
	}

	/**
	 * @param newCommentable the commentable the copy refers to.
	 * @return a deep copy of this comment, that refers the given {@link Commentable}.
	 */
	public Comment cloneComment(Commentable newCommentable) {
		Comment comment = new Comment(newCommentable, text);
		// Writes the field directly instead of calling setRelativePoint, so copying a comment does
		// not flag the project as modified.
		comment.relativePoint.setLocation(relativePoint);
		return comment;
	}

	@Override
	public String getName() {
		// The name is the resource label for key commentaire_de, a space, then the commentable's
		// own name.
		return Resource.getLabel("commentaire_de") + " " + commentable.getName();
	}

	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
		g2d.setColor(Color.BLACK);
		g2d.setFont(Project.STANDARD_FONT);
		// The anchor is read on every paint, so the text follows the commentable whenever its
		// anchor moves.
		Point2D anchor = commentable.getAnchorForComments();
		// The ordinate of anchor plus offset is negated for drawing; with anchor (10, 5) and
		// offset (2, 3) the text shape is centered on (12, -8).
		g2d.fill(new AdaptiveFontShape(text, anchor.getX() + relativePoint.getX(), -(anchor.getY() + relativePoint.getY()), 8, AbstractFontShape.AnchorLocation.BOTH_AXES_CENTERED, g2d,
				graphicalRules));
	}

	@Override
	public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
		// Cet objet ne doit pas être capturé via le lasso
		return new GraphicalBounds(true);
	}

	@Override
	public Shape getSelectionBounds(GraphicalRules graphicalRules) {
		// Click selection uses the same bounds as the graphical bounds.
		return getGraphicalBounds(graphicalRules);
	}

	@Override
	public String getPrettyString() {
		return "";
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public Set<CheckPoint> getCheckPointsToCheck() {
		return new LinkedHashSet<>();
	}

	/**
	 * The commentable is not written; the reader must supply it through the references packager
	 * when importing.
	 */
	public SmartElement getXMLForm(String name) {
		SmartElement smartElement = new SmartElement(name);
		smartElement.addContent2(XMLUtils.getXMLForm(relativePoint, "relativePoint"));
		SmartElement textSmartElement = new SmartElement("text");
		textSmartElement.setText(text);
		smartElement.addContent2(textSmartElement);
		return smartElement;
	}

	/**
	 * Implementation of {@link XMLImporter2} for the class {@link Comment}.
	 * 
	 */
	public static class CommentImporter implements XMLImporter2<Comment> {

		@Override
		public Comment readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {

			// The commentable comes from the packager entry "commentable", not from the element,
			// so the caller must register it before reading; if the text child yields null, the
			// constructor throws IllegalArgumentException.
			Comment comment = new Comment((Commentable) referencesPackager.getReference("commentable"), smartElement.getChild2("text").getText());
			// Sets the field directly, bypassing setRelativePoint, so loading a comment does not
			// mark the project as modified.
			comment.relativePoint.setLocation(XMLUtils.readPointFrom(smartElement.getChild2("relativePoint")));
			return comment;
		}

	}

}
