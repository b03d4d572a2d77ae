package com.obtevel.business;

import java.awt.geom.Point2D;

/**
 * A {@link Commentable} is a {@link Paintable} that holds a collection of {@link Comment}s.
 * 
 */
public interface Commentable extends Paintable {

	/**
	 * Gives the i-th comment among all comments for this commentable.
	 * 
	 * @param index the index of the comment to be retrieved
	 * @return the comment at the index
	 */
	public Comment getComment(int index);

	/**
	 * @return the comments of this commentable.
	 */
	public Comment[] getComments();

	/**
	 * @return the number of comments for this commentable.
	 */
	public int getCommentCount();

	/**
	 * Adds the given comment to this {@link Commentable}.
	 * 
	 * @param comment the given comment.
	 */
	public void addComment(Comment comment);

	/**
	 * Adds the given comment to the comments of this {@link Commentable}.
	 * 
	 * @param comment the comment.
	 * @param index the index at which the comment is to be added
	 */
	public void addComment(Comment comment, int index);

	/**
	 * Removes a comment.
	 * 
	 * @param index the index of the comment to be deleted.
	 */
	public void removeComment(int index);

	/**
	 * Removes the given comment.
	 * 
	 * @param comment the given comment.
	 */
	public void removeComment(Comment comment);

	/**
	 * Removes all comments.
	 */
	public void removeComments();

	/**
	 * @return the anchor point for comments.
	 */
	public Point2D getAnchorForComments();

}
