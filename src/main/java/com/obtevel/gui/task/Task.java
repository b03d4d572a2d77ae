package com.obtevel.gui.task;

import javax.swing.text.Style;

/**
 * A task that can be run, followed and stopped.
 */
public interface Task extends Runnable {
	/**
	 * A name that identifies the type of the task.
	 *
	 * @return name
	 */
	public String getName();

	/**
	 * @return True if this task has finished, either normally or on error.
	 */
	public boolean hasFinished();

	/**
	 * @return True if this task has finished on error.
	 */
	public boolean isOnError();

	/**
	 * @return True if this task is significant by itself.
	 */
	public boolean isSignificant();

	/**
	 * An estimation of the time needed by the whole task.
	 *
	 * @return estimation of the execution time
	 */
	public long getEstimatedExecutionTime();

	/**
	 * @return The percentage achievement of this task.
	 */
	public double getCurrentPercentage();

	/**
	 * Reports the estimated and the exact execution times of this task.
	 *
	 * @param estimatedExecutionTime Former estimated execution time.
	 * @param finalExecutionTime Exact execution time.
	 */
	public void takeFinalExecutionReport(long estimatedExecutionTime, long finalExecutionTime);

	/**
	 * Stops this task's execution.
	 */
	public void stop();

	/**
	 * Allows the execution to append messages regarding execution status
	 * or errors.
	 *
	 * @param messageAppender The appender.
	 */
	public void setMessageAppender(MessageAppender messageAppender);

	/**
	 * An appender that can be given to a Task to append messages.
	 */
	public interface MessageAppender {

		/**
		 * Appends a message with the specified style.
		 *
		 * @param message Message.
		 * @param style   Style.
		 * @see com.obtevel.gui.task.TaskDialog#ERROR_STYLE
		 * @see com.obtevel.gui.task.TaskDialog#NORMAL_STYLE
		 * @see com.obtevel.gui.task.TaskDialog#TITLE_STYLE
		 */
		public void appendMessage(String message, Style style);
	}

}
