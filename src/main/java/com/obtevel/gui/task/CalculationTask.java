/*
 * Runs the native calculation routine through JNA and reports its progress, errors and timing to a
 * task dialog. A caller may set a MessageAppender, then calls run on a worker thread while polling
 * getCurrentPercentage and hasFinished; stop may be called from another thread and is checked
 * between the native steps. The static lock and static crash flag are shared by every instance, so
 * at most one calculation runs at a time in the JVM, and one native crash blocks all later
 * calculations. After each attempt, error lines are decoded and grouped by text before they are
 * shown.
 */
package com.obtevel.gui.task;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.file.AVADecoder;
import com.obtevel.file.Config;
import com.obtevel.file.ERRDecoder;
import com.tscommon.Common;
import com.tscommon.DllLink;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.SmartList;

import java.text.ParseException;

public class CalculationTask implements Task {

  private final Project project;
  private final Situation situation;
  private boolean finished;
  /**
   * Set only by stop; run checks it around the native call and returns at once when it is true.
   */
  private boolean stopped;
  private boolean onError;
  /**
   * Optional sink for dialog messages; every use checks for null, so the task also runs without
   * one.
   */
  private MessageAppender messageAppender;
  /**
   * Becomes true the first time the decoded progress is above zero, so a later zero reading is
   * treated as completion rather than as not started.
   */
  private boolean hasBeenAfterZeroPercent;

  public CalculationTask(Project project, Situation situation) {
    this.project = project;
    this.situation = situation;
    this.finished = false;
    this.stopped = false;
    this.onError = false;
    this.messageAppender = null;
    this.hasBeenAfterZeroPercent = false;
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
    // The fitted estimate is scaled up by this factor before truncation to long.
    double securityCoefficient = 1.6;

    int surf = this.situation.getPotentialFailureSurfaceCount();
    // For methods other than yield design, the estimate is a quadratic in the surface count and
    // the slice count. With zero surfaces and zero slices only the constant term remains: 1.6 ×
    // 27.069 ≈ 43.
    if (this.situation.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
      int tran = this.situation.getSlicesCount();

      // Polynomial approximations :

      return (long) (securityCoefficient
              * ((5.3109152522983E-10 * surf * surf - 5.78657276197520E-6 * surf
                      - 9.7393198411E-5) * tran * tran
                      + (-7.76042178418490E-7 * surf * surf + 3.15969383463470E-2 * surf
                              + 1.26533946573) * tran
                      + (1.15173057284160E-5 * surf * surf + 5.05737106385510E-2 * surf
                              + 27.06915590403)));
    } else {
      // Yield Design
      int tran = this.situation.getDiscretization();

      // Yield design uses the discretization in place of the slice count, with coefficients linear
      // in the surface count. With both at zero the result is 1.6 × 5.660 ≈ 9.
      return (long) (securityCoefficient * (((-6.91959781450900E-7) * (double) surf
              + 2.50147756741107E-4)
              * (double) tran * (double) tran + (2.19695224341460E-2 * surf + 1.37126598807040E-1)
              * (double) tran + (7.19399467371760E-1 * surf + 5.65978993668100)));
    }
  }

  /**
   * A reading above zero is returned as it is. A reading of zero or less gives 0 until a positive
   * value has been seen, and 100 after that, so readings 0, 40, 0 are reported as 0, 40, 100.
   */
  public double getCurrentPercentage() {
    double percentage = new AVADecoder().getPercentage();
    if (percentage > 0) {
      this.hasBeenAfterZeroPercent = true;
      return percentage;
    } else {
      if (this.hasBeenAfterZeroPercent) {
        return 100;
      } else {
        return 0;
      }
    }
  }

  public void takeFinalExecutionReport(long estimatedExecutionTime, long finalExecutionTime) {
    // Relative error of the estimate in percent: an estimate of 1000 against a final 1250 gives
    // +25, and a final 800 gives -20, which is logged without a plus sign.
    double update = (((double) finalExecutionTime - (double) estimatedExecutionTime)
            / (double) estimatedExecutionTime) * (double) 100;
    try {
      Common.getLogger().debug("#################################################################### " +
              "Temps de calcul : " + estimatedExecutionTime + " ms => " + finalExecutionTime +
              " ms (" + (update > (double) 0 ? "+" : "") +
              GUIFactory.DECIMAL_FORMATTER_00.valueToString(update) + "%)");
    } catch (ParseException p) {
      // If the formatter rejects the value, the same line is logged without the percentage.
      Common.getLogger().debug("#################################################################### " +
              "Temps de calcul : " + estimatedExecutionTime + " ms => " + finalExecutionTime + " ms");
    }
  }

  /**
   * Only raises the flags and does not interrupt a native call in progress. finished is set here
   * because run's early returns for a stop skip its own assignment.
   */
  public void stop() {
    this.finished = true;
    this.stopped = true;
  }

  public void setMessageAppender(MessageAppender messageAppender) {
    this.messageAppender = messageAppender;
  }

  /**
   * Shared by all instances, so runDLL2 never enters the native library from two tasks at once.
   */
  private static final Object MUTUAL_LOCK_OBJECT = new Object();
  /**
   * Set when any run catches an Error and never cleared, so every later task in the same JVM skips
   * the calculation.
   */
  private static boolean hasTerminatedAbnormally;

  static {
    Common.getLogger().info("The VM is not crash-protected");
    Common.getLogger().info("Protecting...");
    // Asks JNA to turn native memory faults into Java errors where the platform allows it; this is
    // what lets runDLL2 catch a crash as an Error. The result is only logged.
    Native.setProtected(true);
    if (Native.isProtected()) {
      Common.getLogger().info("The VM has been successfully crash-protected");
    } else {
      Common.getLogger().warn("Sorry, but the VM is not crash-protectable !");
    }
    hasTerminatedAbnormally = false;
  }

  public interface TalcalcLibrary extends Library {
    /**
     * The library is loaded on first use of the interface, under a name chosen from the configured
     * mode, and wrapped by synchronizedLibrary so its calls are serialized.
     */
    TalcalcLibrary INSTANCE = (TalcalcLibrary) Native.synchronizedLibrary(
            (TalcalcLibrary) Native.loadLibrary(getLibraryName(), TalcalcLibrary.class));

    /**
     * Takes and returns nothing; the outcome is read afterwards through Native.getLastError,
     * AVADecoder and ERRDecoder.
     */
    void talcalc();
  }

  public void run() {
    this.runDLL2();
  }

  private void runDLL2() {
    synchronized (MUTUAL_LOCK_OBJECT) {
      if (!hasTerminatedAbnormally) {
        try {
          int count = 0;
          int returnCode;
          do {
            // Each attempt first waits 300 ms. The first attempt appends the calculation label,
            // and retries append only further dots.
            Thread.sleep(300);
            count++;
            if (this.messageAppender != null) {
              if (count == 1) {
                this.messageAppender.appendMessage(Resource.getLabel("calcul") + "...",
                        TaskDialog.NORMAL_STYLE);
              } else {
                this.messageAppender.appendMessage("...", TaskDialog.NORMAL_STYLE);
              }
            }
            if (this.stopped) {
              return;
            }
            TalcalcLibrary.INSTANCE.talcalc();
            if (this.stopped) {
              return;
            }
            // The last native error value is the only result read from the routine; 0 and 183 both
            // end the loop as accepted results.
            returnCode = Native.getLastError();
            Common.getLogger().debug("Calculation ended with return code " + returnCode);
            if (this.stopped) {
              return;
            }
            // Errors are decoded and shown after every attempt, so a failure that is retried may
            // show its messages more than once.
            this.factorizeAndWriteErrorLinesOnMessageAppender(new ERRDecoder(this.project, this.situation).getLines());
          }
          while (returnCode != 183 && returnCode != 0 && count < 20);
          // After 20 attempts that ended with any other code, this exception is caught below like
          // any other, which shows its text and marks the task on error.
          if ((returnCode != 183) && (returnCode != 0)) {
            throw new IllegalStateException("Le calcul n'a pas pu être effectué car un fichier d'échange est certainement bloqué (Original error : Kernel exited 20 times with error code " + returnCode + ").");
          }
        } catch (Throwable t) {
          t.printStackTrace();
          // An Error, including a native crash converted by protected mode, sets the static flag,
          // and two labelled messages are shown.
          if (t instanceof Error) {
            hasTerminatedAbnormally = true;
            if (this.messageAppender != null) {
              this.messageAppender.appendMessage(Resource.getLabel("moteur_erreur_prematurement") + " (".toString() + t.toString() + ")",
                      TaskDialog.ERROR_STYLE);
              this.messageAppender.appendMessage(Resource.getLabel("il_est_conseille_de_fermer"),
                      TaskDialog.ERROR_STYLE);
            }
          } else {
            if (this.messageAppender != null) {
              this.messageAppender.appendMessage(t.toString(), TaskDialog.ERROR_STYLE);
            }
          }
          this.onError = true;
        }
      } else {
        if (this.messageAppender != null) {
          this.messageAppender.appendMessage(Resource.getLabel("veuillez_redemarrer_obtevel"),
                  TaskDialog.ERROR_STYLE);
        }
        this.onError = true;
      }
      // Reached after success, after a caught failure and in the crashed branch, but not after the
      // early returns for stop.
      this.finished = true;
    }
  }

  /**
   * Groups identical lines and keeps the order of first appearance: A, B, A shows A with a count
   * of 2 and B once. A line seen once gets a trailing space, and a repeated line gets a label with
   * its count given for %n. With no lines, nothing is appended.
   */
  private void factorizeAndWriteErrorLinesOnMessageAppender(String[] errorLines) {
    SmartList<ErrorLine> compiledLines = new SmartList<ErrorLine>();

    ErrorLine line;
    for (String errorLine : errorLines) {
      line = new ErrorLine(errorLine);
      if (compiledLines.contains(line)) {
        // Increments the stored entry that equals this line, since the new object is dropped.
        for (ErrorLine el : compiledLines) {
          if (el.equals(line)) {
            el.increment();
            break;
          }
        }
      } else {
        // Counts start at 0, so a new entry is incremented once before it is stored.
        line.increment();
        compiledLines.add(line);
      }
    }

    if (compiledLines.isEmpty()) {
      return;
    }

    for (ErrorLine errorLine : compiledLines) {
      if (this.messageAppender != null) {
        if (errorLine.count == 1) {
          this.messageAppender.appendMessage(errorLine.message + " ", TaskDialog.ERROR_STYLE);
        } else {
          this.messageAppender.appendMessage(errorLine.message + " (" + Resource
                  .getLabel("message_affiche_fois", new String[]{"%n", "" + errorLine.count}) + ")",
                  TaskDialog.ERROR_STYLE);
        }
      }
    }
  }

  /**
   * Pairs an error text with its number of occurrences; equality compares only the text, which
   * lets contains and the search above merge duplicates.
   */
  private static class ErrorLine {
    private final String message;
    private int count;

    private ErrorLine(String message) {
      this.message = message;
      this.count = 0;
    }

    private void increment() {
      this.count++;
    }

    public boolean equals(Object object) {
      if (object == this) {
        return true;
      }
      if (!(object instanceof ErrorLine)) {
        return false;
      }
      return this.message.equals(((ErrorLine) object).message);
    }
  }

  /**
   * A mode matching none of the three checks yields an empty name.
   */
  private static String getLibraryName() {
    if (Config.getConfig().getMode() == DllLink.Mode.MONOPOST_KEY) {
      return "talcalc_m";
    }
    if (Config.getConfig().getMode() == DllLink.Mode.NETWORK_KEY) {
      return "talcalc_n";
    }
    if (Config.getConfig().getMode() == DllLink.Mode.EVALUATION) {
      return "talcalc_t";
    }
    return "";
  }
}
