/*
 * A Task that does no work: from the start it reports finished, no error and 100 percent, with
 * zero estimated time, and it ignores stop, appender and report calls; only whether it counts as
 * significant can be set.
 */
package com.obtevel.gui.task;

public class NullTask implements Task
{
	private final boolean significant;

	public NullTask()
	{
		this(false);
	}

	/**
	 * In GeneticTask's loop, a significant instance past the first position triggers a main-window
	 * refresh while doing nothing else.
	 */
	public NullTask(boolean significant)
	{
		this.significant = significant;
	}

	@Override
	public String getName()
	{
		return this.getClass().getName();
	}

	@Override
	public boolean hasFinished()
	{
		return true;
	}

	@Override
	public boolean isOnError()
	{
		return false;
	}

	@Override
	public boolean isSignificant()
	{
		return this.significant;
	}

	@Override
	public long getEstimatedExecutionTime()
	{
		return 0;
	}

	@Override
	public double getCurrentPercentage()
	{
		return 100.0;
	}

	@Override
	public void takeFinalExecutionReport(long estimatedExecutionTime, long finalExecutionTime)
	{
	}

	@Override
	public void stop()
	{
	}

	@Override
	public void setMessageAppender(Task.MessageAppender messageAppender)
	{
	}

	@Override
	public void run()
	{
	}
}
