/*
 * Runs a sequence of sub-tasks one after another, each started in a new thread named "thread/"
 * plus its class name, and polls that sub-task's hasFinished every 50 ms before going on. The
 * message appender set on this task is lent to the running sub-task and taken back once it
 * finishes. An error in a sub-task or a stop request ends the sequence. The main window is
 * refreshed on the Swing event thread when a significant sub-task past the first one starts, and
 * again when the sequence ends.
 */
package com.obtevel.gui.task;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.gui.MainFrame;
import com.tscommon.AtomicDouble;
import com.tscommon.SmartList;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/** Exécution séquentielle d'une liste de sous-tâches, chacune dans son propre thread. */
public class GeneticTask implements Task
{
	private final Project project;
	private final Situation situation;
	private final AtomicDouble percentage;
	private boolean finished;
	/**
	 * stop() sets this and run() reads it after each sub-task; run() also sets it once the
	 * sequence is over, whatever the outcome.
	 */
	private final AtomicBoolean stopped;
	private boolean onError;
	private Task.MessageAppender messageAppender;

	public GeneticTask(Project project, Situation situation)
	{
		this.project = project;
		this.situation = situation;
		this.percentage = new AtomicDouble(0.0);
		this.finished = false;
		this.stopped = new AtomicBoolean(false);
		this.onError = false;
		this.messageAppender = null;
	}

	@Override
	public String getName()
	{
		return this.getClass().getName();
	}

	@Override
	public boolean hasFinished()
	{
		return this.finished;
	}

	@Override
	public boolean isOnError()
	{
		return this.onError;
	}

	@Override
	public boolean isSignificant()
	{
		return true;
	}

	@Override
	public long getEstimatedExecutionTime()
	{
		return 100;
	}

	@Override
	public double getCurrentPercentage()
	{
		return this.percentage.doubleValue();
	}

	@Override
	public void takeFinalExecutionReport(long estimatedExecutionTime, long finalExecutionTime)
	{
		// EMPTY BODY
	}

	@Override
	public void stop()
	{
		// finished is set at once, so a poller sees this task as done while run() may still be
		// waiting on its current sub-task.
		this.stopped.set(true);
		this.finished = true;
	}

	@Override
	public void setMessageAppender(Task.MessageAppender messageAppender)
	{
		this.messageAppender = messageAppender;
	}

	@Override
	public void run()
	{
		try
		{
			// Liste des tâches à effectuer.
			SmartList<Task> tasks = new SmartList<Task>();
			int significantCount = 0;

			for (int currentTaskIndex = 0; currentTaskIndex < tasks.size(); currentTaskIndex++)
			{
				long currentTaskStartTime = System.currentTimeMillis();

				if (tasks.get(currentTaskIndex).isSignificant())
				{
					significantCount += 1;

					// The first sub-task gets no refresh; later significant ones refresh the main
					// window through invokeLater, so Swing is only touched on the event thread.
					if (currentTaskIndex > 0)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								MainFrame.getMainFrame().updateAll();
							}
						});
					}
				}

				tasks.get(currentTaskIndex).setMessageAppender(this.messageAppender);
				new Thread(tasks.get(currentTaskIndex), "thread/" + tasks.get(currentTaskIndex).getName()).start();

				// This relies on each sub-task setting its own finished flag; if the thread is
				// interrupted, the InterruptedException thrown by sleep ends run() quietly through
				// the first catch.
				while (!tasks.get(currentTaskIndex).hasFinished())
				{
					Thread.sleep(50);
				}

				tasks.get(currentTaskIndex).setMessageAppender(null);

				// An error in the sub-task takes precedence over a stop request, and in either
				// case that sub-task gets no final execution report.
				if (tasks.get(currentTaskIndex).isOnError())
				{
					this.onError = true;
					break;
				}
				else if (this.stopped.get())
				{
					break;
				}

				// The report receives the sub-task's own estimate and the measured wall-clock time
				// in milliseconds.
				tasks.get(currentTaskIndex).takeFinalExecutionReport(tasks.get(currentTaskIndex).getEstimatedExecutionTime(), System.currentTimeMillis() - currentTaskStartTime);
			}

			this.stopped.set(true);

			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					MainFrame.getMainFrame().updateAll();
				}
			});
		}
		catch (InterruptedException ex)
		{
			// Interrupted: finish silently.
		}
		catch (Exception ex)
		{
			// Any other failure is shown through the appender if one is set and marks the whole
			// sequence as on error.
			if (this.messageAppender != null)
			{
				this.messageAppender.appendMessage(ex.toString(), TaskDialog.ERROR_STYLE);
			}

			ex.printStackTrace();

			this.onError = true;
		}

		// This is reached on normal completion, on break, on interruption and after a caught
		// failure.
		this.finished = true;
	}
}
