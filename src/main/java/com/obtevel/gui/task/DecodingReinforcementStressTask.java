/*
 * Reads the reinforcement stresses of one failure surface with RENDecoder and stores them on the
 * given FailureSurface. The decoder is built in the constructor, so getCurrentPercentage can be
 * polled before and during run, and stop is passed on to it. Input comes from the relative
 * directory "tmp" or from the project's working directory, depending on fromTmp.
 */
package com.obtevel.gui.task;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.result.FailureSurface;
import com.obtevel.file.RENDecoder;
import com.tscommon.Resource;

public class DecodingReinforcementStressTask implements Task {

  private final Project project;
  private final Situation situation;
  private boolean finished;
  private boolean stopped;
  private boolean onError;
  private final RENDecoder renDecoder;
  private MessageAppender messageAppender;
  private final FailureSurface failureSurface;
  private final int failureSurfaceIndex;

  public DecodingReinforcementStressTask(Project project, Situation situation, boolean fromTmp, int failureSurfaceIndex, FailureSurface failureSurface) {
    this.project = project;
    this.situation = situation;
    this.finished = false;
    this.stopped = false;
    this.onError = false;
    // The index selects which surface's stresses are read and also appears in the progress
    // message.
    this.renDecoder = new RENDecoder(fromTmp ? "tmp" : this.project.getWorkingDirectory().getAbsolutePath(), situation, failureSurfaceIndex);
    this.messageAppender = null;
    this.failureSurface = failureSurface;
    this.failureSurfaceIndex = failureSurfaceIndex;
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
    return this.renDecoder.getPercentage();
  }

  public void takeFinalExecutionReport(long estimatedExecutionTime, long finalExecutionTime) {
    // Nothing to do
  }

  public void stop() {
    this.stopped = true;
    this.finished = true;
    // Passing the stop on lets the decoder end its own work; the flag above keeps run from storing
    // the result.
    this.renDecoder.stop();
  }

  public void setMessageAppender(MessageAppender messageAppender) {
    this.messageAppender = messageAppender;
  }

  public void run() {
    try {
      if (this.messageAppender != null) {
        this.messageAppender.appendMessage(Resource.getLabel("lecture_stress") + " (" + this.failureSurfaceIndex + ")...",
                TaskDialog.NORMAL_STYLE);
      }
      this.renDecoder.decode();
      // Checked after decoding, so a stopped task does not replace the surface's stresses.
      if (this.stopped) {
        return;
      }
      this.failureSurface.setReinforcementStresses(this.renDecoder.getReinforcementStresses());
      if (this.stopped) {
        return;
      }
    } catch (Exception e) {
      // When decoding throws, setReinforcementStresses is not reached; the exception text is shown
      // and the task is marked on error, while finished is still set below.
      if (this.messageAppender != null) {
        this.messageAppender.appendMessage(e.toString(), TaskDialog.ERROR_STYLE);
      }
      e.printStackTrace();
      this.onError = true;
    }
    this.finished = true;
  }
}
