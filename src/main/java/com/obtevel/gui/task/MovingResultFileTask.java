/*
 * Moves one situation's result files from the relative "tmp" folder into the project's working
 * directory, which is created if it is absent. Each file is tried with a rename first and falls
 * back to a chunked copy followed by deleting the source. The percentage is driven by byte counts
 * over all the files. The inner ReportManager limits progress messages to one per 2.5-second
 * window and prints a summary only if it printed progress. The stopped flag is checked between
 * steps and inside the copy and retry loops so that stop() takes effect quickly.
 */
package com.obtevel.gui.task;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.tscommon.Common;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Déplacement des fichiers résultats du dossier temporaire vers le dossier de travail du projet. */
public class MovingResultFileTask implements Task
{
	// Attributes
	// ===============================================================================================================================
	private final Project project;
	private final Situation situation;
	private boolean finished;
	private double percentage;
	/**
	 * A plain flag written by stop() and read at each checkpoint in run() and doMove().
	 */
	private boolean stopped;
	private boolean onError;
	private Task.MessageAppender messageAppender;

	// Constructors
	// ===============================================================================================================================
	public MovingResultFileTask(Project project, Situation situation)
	{
		this.project = project;
		this.situation = situation;
		this.finished = false;
		this.percentage = 0.0;
		this.stopped = false;
		this.onError = false;
		this.messageAppender = null;
	}

	// Interface methods
	// ===============================================================================================================================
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
		return false;
	}

	@Override
	public long getEstimatedExecutionTime()
	{
		return 2365;
	}

	@Override
	public double getCurrentPercentage()
	{
		return this.percentage;
	}

	@Override
	public void takeFinalExecutionReport(long estimatedExecutionTime, long finalExecutionTime)
	{
		// EMPTY BODY
	}

	@Override
	public void stop()
	{
		this.stopped = true;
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
			// Returning early skips the finished assignment at the end of run(), but stop() has
			// already set finished.
			if (this.stopped)
			{
				return;
			}

			if (this.messageAppender != null)
			{
				this.messageAppender.appendMessage(" ", TaskDialog.F_MIN_STYLE);
			}

			if ((Project.getProject()).getWorkingDirectory().exists() == false)
			{
				(Project.getProject()).getWorkingDirectory().mkdirs();
			}

			if (this.stopped)
			{
				return;
			}

			// Nine moves map tmp/STU-<serial>.<ext> to <working dir>/STU-<serial>.<ext>, keeping
			// the extension except that .rrp becomes .prr; with serial 7, tmp/STU-7.cri goes to
			// <working dir>/STU-7.cri.
			Move[] moves = { new Move(new File("tmp" + File.separator + "STU-" + this.situation.getSerial() + ".cri"), new File((Project.getProject()).getWorkingDirectory().getAbsolutePath() + File.separator + "STU-" + this.situation.getSerial() + ".cri")), new Move(new File("tmp" + File.separator + "STU-" + this.situation.getSerial() + ".err"), new File((Project.getProject()).getWorkingDirectory().getAbsolutePath() + File.separator + "STU-" + this.situation.getSerial() + ".err")),
				new Move(new File("tmp" + File.separator + "STU-" + this.situation.getSerial() + ".re1"), new File((Project.getProject()).getWorkingDirectory().getAbsolutePath() + File.separator + "STU-" + this.situation.getSerial() + ".re1")), new Move(new File("tmp" + File.separator + "STU-" + this.situation.getSerial() + ".ren"), new File((Project.getProject()).getWorkingDirectory().getAbsolutePath() + File.separator + "STU-" + this.situation.getSerial() + ".ren")), new Move(new File("tmp" + File.separator + "STU-" + this.situation.getSerial() + ".rrp"), new File((Project.getProject()).getWorkingDirectory().getAbsolutePath() + File.separator + "STU-" + this.situation.getSerial() + ".prr")), new Move(new File("tmp" + File.separator + "STU-" + this.situation.getSerial() + ".ta2"), new File((Project.getProject()).getWorkingDirectory().getAbsolutePath() + File.separator + "STU-" + this.situation.getSerial() + ".ta2")), new Move(new File("tmp" + File.separator + "STU-" + this.situation.getSerial() + ".tra"), new File((Project.getProject()).getWorkingDirectory().getAbsolutePath() + File.separator + "STU-" + this.situation.getSerial() + ".tra")), new Move(new File("tmp" + File.separator + "STU-" + this.situation.getSerial() + ".trc"), new File((Project.getProject()).getWorkingDirectory().getAbsolutePath() + File.separator + "STU-" + this.situation.getSerial() + ".trc")), new Move(new File("tmp" + File.separator + "STU-" + this.situation.getSerial() + ".trd"), new File((Project.getProject()).getWorkingDirectory().getAbsolutePath() + File.separator + "STU-" + this.situation.getSerial() + ".trd")) };

			if (this.stopped)
			{
				return;
			}

			// A missing source adds 0 here, because Move stores 0 for it, but doMove then returns
			// false for it, and the task stops with an exception.
			long totalBytes = 0;

			for (Move move : moves)
			{
				totalBytes += move.length;
			}

			if (this.stopped)
			{
				return;
			}

			ReportManager reportManager = new ReportManager(totalBytes);
			long currentBytes = 0;
			long beginTime = System.currentTimeMillis();

			for (Move move : moves)
			{
				// A false result becomes an IllegalStateException whose localized text has %s and
				// %d replaced by the source and destination paths; the catch below turns it into
				// onError.
				if (this.doMove(move, currentBytes, totalBytes, reportManager) == false)
				{
					throw new IllegalStateException(Resource.getLabel("impossible_deplacer_fichier", new String[] { "%s", move.source.getPath(), "%d", move.destination.getPath() }));
				}

				currentBytes += move.length;
				// Recomputed from whole files so it stays correct after a rename, which reports no
				// progress: with files of 1000 and 3000 bytes, this gives 25.0 after the first
				// file.
				this.percentage = (double)currentBytes / (double)totalBytes * 100.0;

				if (this.stopped)
				{
					return;
				}
			}

			// Prints the summary only if at least one progress message was printed during the
			// copies.
			reportManager.conclude(beginTime);
		}
		catch (Exception ex)
		{
			if (this.messageAppender != null)
			{
				this.messageAppender.appendMessage(ex.toString(), TaskDialog.ERROR_STYLE);
			}

			ex.printStackTrace();

			this.onError = true;
		}

		this.finished = true;
	}

	// Utility methods
	// ===============================================================================================================================
	private boolean doMove(Move move, long initialCurrentBytes, long totalBytes, ReportManager reportManager) throws IOException
	{
		// Returning false makes run() throw; returning true means done, or nothing to do, or stop
		// requested.
		if (!move.source.exists())
		{
			return false; //<--- There is nothing to move.
		}

		if (!move.source.canRead())
		{
			return false; //<--- The file cannot be read.
		}

		// File.equals compares abstract pathnames, so the same file reached through two different
		// paths is not matched here.
		if (move.source.equals(move.destination))
		{
			return true; //<--- Because nothing to move.
		}

		// Any existing destination is removed first, so the moved file fully replaces the old one
		// rather than merging with it.
		if (move.destination.exists())
		{
			boolean deleted = move.destination.delete();

			if (!deleted)
			{
				return false; //<--- Cannot delete destination file that exists.
			}
		}

		boolean good = false;
		// createNewFile is retried while it throws IOException: the count reaches 20 on the
		// twentieth failure, which rethrows, so there are at most 19 pauses of 500 ms, about 9.5 s
		// in all.
		int count = 0; //<--- The file can be locked, this can happen.

		while (!good)
		{
			try
			{
				move.destination.createNewFile();
				good = true;

				if (count > 0)
				{
					Common.getLogger().warn("The destination file has been finally written successfully");
				}
			}
			catch (IOException e)
			{
				if (++count >= 20)
				{
					good = true;
					Common.getLogger().warn("The destination file has been locked 20 times consecutively");
					throw e;
				}

				Common.getLogger().warn("The destination file is currently locked, Obtevel will retry in 500 ms");

				// A stop during the retries returns true, so run() does not raise a move failure
				// and leaves at its next stopped check.
				if (this.stopped)
				{
					return true;
				}

				try
				{
					if (!good)
					{
						Thread.sleep(500);
					}
				}
				catch (InterruptedException ex)
				{
					// The sleep has been broken.
				}
			}
		}

		// The check runs against the empty file just created, before any data is moved into it.
		if (!move.destination.canWrite())
		{
			return false; //<--- The file cannot be written.
		}

		// A successful rename moves the file with no byte copy, so no progress messages are
		// printed for it.
		if (move.source.renameTo(move.destination))
		{
			return true; //<--- Renamed without copying.
		}

		// In the fallback copy, 16 KB chunks go in and progress counts from initialCurrentBytes:
		// with 4000 bytes already moved and 16384 just read, the numerator is 20384.
		FileInputStream in = new FileInputStream(move.source);
		FileOutputStream out = null;

		try
		{
			out = new FileOutputStream(move.destination);
			byte[] buffer = new byte[16384];
			long currentBytes = 0;
			int read;

			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
				currentBytes += read;
				this.percentage = (double)(initialCurrentBytes + currentBytes) / (double)totalBytes * 100.0;
				reportManager.eventuallySayAnythingNow(initialCurrentBytes + currentBytes);

				// Stopping mid-copy returns true at once, leaving the source in place and the
				// destination partly written.
				if (this.stopped)
				{
					return true;
				}
			}
		}
		finally
		{
			in.close();

			if (out != null)
			{
				out.close();
			}
		}

		// Only a copy whose length matches the source leads to the source being deleted.
		if (move.source.length() != move.destination.length())
		{
			return false; //<--- The size is not the same.
		}

		move.source.delete();

		return true;
	}

	/**
	 * Bytes below 1024 are shown as a raw count; each further step divides by 1024, 1048576 or
	 * 1073741824 before formatting, so 1536 becomes 1.5 before the "ko" label.
	 */
	public static String formatByteSize(final long byteSize)
	{
		if (byteSize < 1024)
		{
			return byteSize + " " + Resource.getLabel("octet_s");
		}
		else
		{
			if (byteSize < 1048576)
			{
				return Tools.formatValue(byteSize / 1024.0, GUIFactory.DECIMAL_FORMATTER_0) + " " + Resource.getLabel("ko");
			}
			else
			{
				if (byteSize < 1073741824)
				{
					return Tools.formatValue(byteSize / 1048576.0, GUIFactory.DECIMAL_FORMATTER_0) + " " + Resource.getLabel("mo");
				}
				else
				{
					return Tools.formatValue(byteSize / 1073741824.0, GUIFactory.DECIMAL_FORMATTER_0) + " " + Resource.getLabel("go");
				}
			}
		}
	}

	// Private classes
	// ===============================================================================================================================
	private class ReportManager
	{
		/**
		 * The speed shown in each message is computed over the current window only: bytes moved
		 * since the last message divided by the seconds since then.
		 */
		private long startTime;
		private long lastMovedBytes;
		private final long totalBytes;
		/**
		 * Guards both methods so that a progress message and the summary cannot interleave their
		 * updates to the counters.
		 */
		private final Object lockObject;
		private boolean saidAnything;

		private ReportManager(long totalBytes)
		{
			this.startTime = System.currentTimeMillis();
			this.saidAnything = false;
			this.lastMovedBytes = 0;
			this.totalBytes = totalBytes;
			this.lockObject = new Object();
		}

		private void eventuallySayAnythingNow(long alreadyMovedBytes)
		{
			synchronized (this.lockObject)
			{
				long currentTime = System.currentTimeMillis();

				if (currentTime - this.startTime >= 2500)
				{
					// Example: 5000000 bytes moved in a 2.5 s window gives 2000000 bytes per
					// second, which is passed to formatByteSize.
					double moveSpeed = (double)(alreadyMovedBytes - this.lastMovedBytes) / ((double)(currentTime - this.startTime) / 1000.0);

					if (MovingResultFileTask.this.messageAppender != null)
					{
						MovingResultFileTask.this.messageAppender.appendMessage(Resource.getLabel("deplacement_resultats2", new String[] { "%i", MovingResultFileTask.formatByteSize(alreadyMovedBytes), "%t", MovingResultFileTask.formatByteSize(this.totalBytes) }) + " (" + MovingResultFileTask.formatByteSize((long)moveSpeed) + "/s)...", TaskDialog.NORMAL_STYLE);
						this.saidAnything = true;
					}

					this.lastMovedBytes = alreadyMovedBytes;
					// The new window starts after the message is written, so time spent appending
					// is not counted in the next speed.
					this.startTime = System.currentTimeMillis();
				}
			}
		}

		private void conclude(long beginTime)
		{
			synchronized (this.lockObject)
			{
				if (this.saidAnything)
				{
					if (MovingResultFileTask.this.messageAppender != null)
					{
						// The summary speed is the total bytes divided by the whole duration since
						// beginTime, not by the last window.
						double moveSpeed = (double)this.totalBytes / ((double)(System.currentTimeMillis() - beginTime) / 1000.0);
						MovingResultFileTask.this.messageAppender.appendMessage(Resource.getLabel("deplacement_resultats_termine", new String[] { "%t", MovingResultFileTask.formatByteSize(this.totalBytes) }) + " (" + MovingResultFileTask.formatByteSize((long)moveSpeed) + "/s)", TaskDialog.NORMAL_STYLE);
						MovingResultFileTask.this.messageAppender.appendMessage("", TaskDialog.NORMAL_STYLE);
					}
				}
			}
		}
	}

	/**
	 * The length is captured once at construction; if reading it throws, 0 is stored instead, and
	 * it is not refreshed later.
	 */
	private static class Move
	{
		private final File source;
		private final File destination;
		private final long length;

		private Move(File source, File destination)
		{
			this.source = source;
			this.destination = destination;

			long tempLength;

			try
			{
				tempLength = source.length();
			}
			catch (Exception ex)
			{
				tempLength = 0;
			}

			this.length = tempLength;
		}
	}
}
