/*
 * Decodes the results of a finished calculation and shows them in the main window. run decodes
 * with PRRDecoder, reads the critical surface's reinforcement stresses with a RENDecoder, and then
 * posts the table and drawing refresh to the Swing event thread while it reports Fmin or a
 * no-results message to the appender. Progress comes from the PRR decoder, and stop is passed on
 * to it. Input is read from the relative directory "tmp" or from the project's working directory.
 */
package com.obtevel.gui.task;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.result.FailureCircle;
import com.obtevel.business.result.FailurePolyline;
import com.obtevel.business.result.LogarithmicFailureSpiral;
import com.obtevel.file.CRIDecoder;
import com.obtevel.file.DecoderException;
import com.obtevel.file.PRRDecoder;
import com.obtevel.file.RENDecoder;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.propertypanel.ResultPropertyPanel;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.ThreadWithUserObjects;

import java.awt.Window;
import java.text.ParseException;

import javax.swing.SwingUtilities;

import org.jdom.input.JDOMParseException;

public class DecodingResultTask implements Task {

  private final Project project;
  private final Situation situation;
  private boolean finished;
  private boolean stopped;
  private boolean onError;
  private final PRRDecoder prrDecoder;
  private MessageAppender messageAppender;
  private final boolean fromTmp;

  public DecodingResultTask(Project project, Situation situation, boolean fromTmp) {
    this.project = project;
    this.situation = situation;
    this.finished = false;
    this.stopped = false;
    this.onError = false;
    // Built here so getCurrentPercentage can report progress while run is decoding.
    this.prrDecoder = new PRRDecoder(fromTmp ? "tmp" : this.project.getWorkingDirectory().getAbsolutePath(), situation);
    this.messageAppender = null;
    this.fromTmp = fromTmp;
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
    return false;
  }

  public long getEstimatedExecutionTime() {
    return 3124;
  }

  public double getCurrentPercentage() {
    return this.prrDecoder.getPercentage();
  }

  public void takeFinalExecutionReport(long estimatedExecutionTime, long finalExecutionTime) {
    // Nothing to do
  }

  public void stop() {
    this.stopped = true;
    this.finished = true;
    this.prrDecoder.stop();
  }

  public void setMessageAppender(MessageAppender messageAppender) {
    this.messageAppender = messageAppender;
  }

  public void run() {
    try {
      // The cartouche panel is refreshed before decoding and again after the stresses are stored.
      MainFrame.getMainFrame().getCartouchePanel().update();
      if (this.messageAppender != null) {
        // The progress label differs when the situation is compatible with isovalues.
        this.messageAppender.appendMessage(Resource.getLabel(this.situation.isCompatibleWithIsovalue() ? "depouillement_resultats2" : "depouillement_resultats")
                + "...",
                TaskDialog.NORMAL_STYLE);
      }
      this.prrDecoder.decode(messageAppender);
      // The CRI decoder is obtained through the PRR decoder after decoding; when it is null, run
      // returns at once without loading stresses or updating panels.
      final CRIDecoder criDecoder = this.prrDecoder.getCRIDecoder();
      if (criDecoder == null) {
        return;
      }
      try {
        // Stresses are read for the surface index reported by the CRI decoder, from the same
        // directory as the results.
        RENDecoder renDecoder = new RENDecoder(this.fromTmp ? "tmp" : this.project.getWorkingDirectory().getAbsolutePath(),
                this.situation, criDecoder.getCriticalSurfaceIndex());
        renDecoder.decode();
        this.situation.getCriticalFailureSurface().setReinforcementStresses(renDecoder.getReinforcementStresses());
      } catch (DecoderException decoderException) {
        return;
      } catch (NullPointerException npe) {
        return;
      }
      MainFrame.getMainFrame().getCartouchePanel().update();
      // UI changes are posted to the Swing event thread. The appender serves as owner window only
      // when it is a Window, and the CRI decoder is passed as user object 0. Because invokeLater
      // does not wait, the Fmin message below may appear before the panels change.
      SwingUtilities.invokeLater(new ThreadWithUserObjects((this.messageAppender != null) && (this.messageAppender instanceof Window)
              ? (Window) this.messageAppender : null, "DecodingResultTaskThread", new Object[]{criDecoder}) {
        public void run2() {
          final CRIDecoder criDecoder = (CRIDecoder) this.getUserObject(0);
          // The table type depends on the class of surface 0 and on the method. A FailureCircle
          // under PERTURBATIONS gives PERTURBATIONS_CIRCULAR_SURFACE, a FailurePolyline under any
          // other method gives NON_PERTURBATIONS_POLYGONAL_SURFACE, and a LogarithmicFailureSpiral
          // gets the yield-design table whatever the method. Any other surface class leaves the
          // property panel unchanged.
          if (DecodingResultTask.this.situation.areResultsLoaded()) {
            // Show critical surface table
            if (DecodingResultTask.this.situation.getFailureSurface(0) instanceof FailureCircle) {
              if (DecodingResultTask.this.situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS)) {
                MainFrame.getMainFrame().setPropertyPanel(new ResultPropertyPanel(ResultPropertyPanel.DisplayTableType.PERTURBATIONS_CIRCULAR_SURFACE,
                        DecodingResultTask.this.situation, criDecoder.getCriticalSurfaceIndex()));
              } else {
                MainFrame.getMainFrame().setPropertyPanel(new ResultPropertyPanel(ResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE,
                        DecodingResultTask.this.situation, criDecoder.getCriticalSurfaceIndex()));
              }
            } else if (DecodingResultTask.this.situation.getFailureSurface(0) instanceof FailurePolyline) {
              if (DecodingResultTask.this.situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS)) {
                MainFrame.getMainFrame().setPropertyPanel(new ResultPropertyPanel(ResultPropertyPanel.DisplayTableType.PERTURBATIONS_POLYGONAL_SURFACE,
                        DecodingResultTask.this.situation, criDecoder.getCriticalSurfaceIndex()));
              } else {
                MainFrame.getMainFrame().setPropertyPanel(new ResultPropertyPanel(ResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE,
                        DecodingResultTask.this.situation, criDecoder.getCriticalSurfaceIndex()));
              }
            } else if (DecodingResultTask.this.situation.getFailureSurface(0) instanceof LogarithmicFailureSpiral) {
              MainFrame.getMainFrame().setPropertyPanel(new ResultPropertyPanel(ResultPropertyPanel.DisplayTableType.YIELD_DESIGN_LOGARITHMIC_SPIRALS,
                      DecodingResultTask.this.situation, criDecoder.getCriticalSurfaceIndex()));
            }
          }
          // The graphical and cartouche panels are refreshed even when no results are loaded.
          MainFrame.getMainFrame().getGraphicalPanel().update(true);
          MainFrame.getMainFrame().getCartouchePanel().update();
        }
      });
      // A stop at this point cannot cancel the update already posted; it only skips the final
      // message.
      if (this.stopped) {
        return;
      }
      if (this.messageAppender != null) {
        if (!this.situation.areResultsLoaded()) {
          this.messageAppender.appendMessage(Resource.getLabel("pas_de_resultats") + ".", TaskDialog.ERROR_STYLE);
        } else {
          String fMin;
          try {
            // If the shared formatter rejects the value, # is shown in its place.
            fMin = GUIFactory.DECIMAL_FORMATTER_0000.valueToString(this.prrDecoder.getFMin());
          } catch (ParseException p) {
            fMin = "#";
          }
          this.messageAppender.appendMessage("                                                  Fmin=" + fMin, TaskDialog.F_MIN_STYLE);
        }
      }
    } catch (Exception e) {
      // A DecoderException caused by a JDOM parse failure is reported as no results rather than as
      // the raw exception, but it still marks the task on error.
      if ((e instanceof DecoderException) && (e.getCause() instanceof JDOMParseException)) {
        if (this.messageAppender != null) {
          this.messageAppender.appendMessage(Resource.getLabel("pas_de_resultats") + ".", TaskDialog.ERROR_STYLE);
        }
      } else if (this.messageAppender != null) {
        this.messageAppender.appendMessage(e.toString(), TaskDialog.ERROR_STYLE);
      }
      e.printStackTrace();
      this.onError = true;
    }
    this.finished = true;
  }
}
