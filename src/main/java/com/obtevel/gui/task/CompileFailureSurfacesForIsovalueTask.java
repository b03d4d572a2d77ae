/*
 * Prepares failure surfaces for isovalue display by handing the work to the situation and
 * reporting its progress through a shared AtomicDouble. The situation method receives the same
 * percentage, appender and atomic stop flag, so a stop from another thread can be seen inside the
 * work. finished is set after success, after a caught exception, and by stop.
 */
package com.obtevel.gui.task;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.tscommon.AtomicDouble;
import com.tscommon.Resource;

import java.util.concurrent.atomic.AtomicBoolean;

public class CompileFailureSurfacesForIsovalueTask implements Task {

  private final Project project;
  private final Situation situation;
  private final AtomicDouble percentage;
  private boolean finished;
  /**
   * Atomic so that the value written by stop is seen by the work running inside the situation.
   */
  private final AtomicBoolean stopped;
  private boolean onError;
  private MessageAppender messageAppender;

  public CompileFailureSurfacesForIsovalueTask(Project project, Situation situation) {
    this.project = project;
    this.situation = situation;
    this.percentage = new AtomicDouble(0);
    this.finished = false;
    this.stopped = new AtomicBoolean(false);
    this.onError = false;
    this.messageAppender = null;
  }

  public String getName() {
    return this.getClass().getName();
  }

  public boolean hasFinished() {
    return this.finished;
  }

  public boolean isOnError() {
    return this.onError;
  }

  public boolean isSignificant() {
    return true;
  }

  public long getEstimatedExecutionTime() {
    return 100;
  }

  public double getCurrentPercentage() {
    return this.percentage.doubleValue();
  }

  public void takeFinalExecutionReport(long estimatedExecutionTime, long finalExecutionTime) {
    // Nothing to do
  }

  public void stop() {
    this.stopped.set(true);
    this.finished = true;
  }

  public void setMessageAppender(MessageAppender messageAppender) {
    this.messageAppender = messageAppender;
  }

  public void run() {
    try {
      if (this.messageAppender != null) {
        this.messageAppender.appendMessage(Resource.getLabel("preparation_isovaleurs")
                + "...", TaskDialog.NORMAL_STYLE);
      }
      // A stop before the work starts returns here, and finished is already true from stop.
      if (this.stopped.get()) {
        return;
      }
      this.situation.compileFailureSurfacesForIsovalue(this.percentage, this.messageAppender, this.stopped);
    } catch (Exception e) {
      if (this.messageAppender != null) {
        this.messageAppender.appendMessage(e.toString(), TaskDialog.ERROR_STYLE);
      }
      e.printStackTrace();
      this.onError = true;
    }
    this.finished = true;
  }
}
