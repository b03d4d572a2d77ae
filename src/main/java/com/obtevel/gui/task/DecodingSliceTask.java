/*
 * Reads the slices of one failure surface with TRADecoder and stores them on the given
 * SimpleFailureSurface. The decoder is created in the constructor from the relative "tmp"
 * directory or the project's working directory, so progress can be polled before and during run,
 * and stop is passed on to it. Slices are stored only when decoding completes with no stop and no
 * exception.
 */
package com.obtevel.gui.task;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.result.SimpleFailureSurface;
import com.obtevel.file.TRADecoder;
import com.tscommon.Resource;

public class DecodingSliceTask implements Task {

  private final Project project;
  private final Situation situation;
  private boolean finished;
  private boolean stopped;
  private boolean onError;
  private final TRADecoder traDecoder;
  private MessageAppender messageAppender;
  private final SimpleFailureSurface simpleFailureSurface;
  private final int failureSurfaceIndex;

  public DecodingSliceTask(Project project, Situation situation, boolean fromTmp, int failureSurfaceIndex,
          SimpleFailureSurface simpleFailureSurface) {
    this.project = project;
    this.situation = situation;
    this.finished = false;
    this.stopped = false;
    this.onError = false;
    // The index selects which surface's slices are read and also appears in the progress message.
    this.traDecoder = new TRADecoder(fromTmp ? "tmp" : this.project.getWorkingDirectory().getAbsolutePath(),
            situation, failureSurfaceIndex);
    this.messageAppender = null;
    this.simpleFailureSurface = simpleFailureSurface;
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
    return this.traDecoder.getPercentage();
  }

  public void takeFinalExecutionReport(long estimatedExecutionTime, long finalExecutionTime) {
    // Nothing to do
  }

  public void stop() {
    this.stopped = true;
    this.finished = true;
    // Lets the decoder end its own work; the flag above keeps run from storing slices afterwards.
    this.traDecoder.stop();
  }

  public void setMessageAppender(MessageAppender messageAppender) {
    this.messageAppender = messageAppender;
  }

  public void run() {
    try {
      if (this.messageAppender != null) {
        this.messageAppender.appendMessage(Resource.getLabel("lecture_tranches") + " (" + this.failureSurfaceIndex + ")...",
                TaskDialog.NORMAL_STYLE);
      }
      this.traDecoder.decode();
      // Checked after decode returns, so slices from a stopped run are not set on the surface.
      if (this.stopped) {
        return;
      }
      this.simpleFailureSurface.setSlices(this.traDecoder.getSlices());
      if (this.stopped) {
        return;
      }
    } catch (Exception e) {
      // When decoding throws, setSlices is not reached; the exception text is shown and onError is
      // set, while finished is still set below.
      if (this.messageAppender != null) {
        this.messageAppender.appendMessage(e.toString(), TaskDialog.ERROR_STYLE);
      }
      e.printStackTrace();
      this.onError = true;
    }
    this.finished = true;
  }
}
