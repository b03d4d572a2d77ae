/*
 * Prepares the input files for calculating one situation of a project, and reports that
 * situation's checks to a message appender. When an appender is set, checkpoints of the project,
 * its geometry, soil layers, loads, reinforcements, the situation's stage and the situation itself
 * are sorted into warnings and informations and written out. run then makes the situation current,
 * clears its old failure surfaces and result files, and deletes stale temporary files. It writes
 * the TA2 path into obtevel.fic and has TA2Encoder write the TA2 file. The stopped flag set by stop
 * is checked between steps, and finished and onError report the outcome.
 */
package com.obtevel.gui.task;

import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.file.TA2Encoder;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.tree.GeometryNode;
import com.obtevel.gui.tree.LoadNode;
import com.obtevel.gui.tree.ReinforcementNode;
import com.obtevel.gui.tree.SoilLayerNode;
import com.tscommon.Common;
import com.tscommon.LoggedThread;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileWriter;

import javax.swing.SwingUtilities;

public class WritingInputFileTask implements Task {

    private final Project project;
    private final Situation situation;
    /**
     * Set true by stop or at the end of run; the early returns in run on a stop rely on stop
     * having already set it.
     */
    private boolean finished;
    private boolean stopped;
    private boolean onError;
    /**
     * Null means no output; every append in run is guarded against it.
     */
    private MessageAppender messageAppender;

    public WritingInputFileTask(Project project, Situation situation) {
        this.project = project;
        this.situation = situation;
        this.finished = false;
        this.stopped = false;
        this.onError = false;
        this.messageAppender = null;
    }

    @Override
    public String getName() {
        return this.getClass().getName();
    }

    @Override
    public boolean hasFinished() {
        return this.finished;
    }

    @Override
    public boolean isOnError() {
        return this.onError;
    }

    @Override
    public boolean isSignificant() {
        return true;
    }

    @Override
    public long getEstimatedExecutionTime() {
        return 50;
    }

    @Override
    public double getCurrentPercentage() {
        // No intermediate progress is reported; the value stays 0 for the whole run.
        return 0;
    }

    @Override
    public void takeFinalExecutionReport(long estimatedExecutionTime, long finalExecutionTime) {
    }

    @Override
    public void stop() {
        // Setting finished here matters because run returns early on stopped without reaching its
        // final finished = true.
        this.stopped = true;
        this.finished = true;
    }

    @Override
    public void setMessageAppender(MessageAppender messageAppender) {
        this.messageAppender = messageAppender;
        // A null appender only clears the field; no checkpoints are gathered or shown.
        if (messageAppender == null) return;

        // Display warnings and informations
        Checkable[] checkables = {
                this.project,
                new GeometryNode.ExternalizableGeometryCheckable(this.project),
                new SoilLayerNode.ExternalizableSoilLayerCheckable(this.project),
                new LoadNode.ExternalizableLoadCheckable(project),
                new ReinforcementNode.ExternalizableReinforcementCheckable(this.project),
                this.situation.getStage(),
                this.situation
        };

        // Checkpoints of any other gravity are dropped; only WARNING and INFO ones are listed.
        SmartList<Checkable.CheckPoint> warnings = new SmartList<Checkable.CheckPoint>();
        SmartList<Checkable.CheckPoint> infos = new SmartList<Checkable.CheckPoint>();
        for (Checkable checkable : checkables) {
            for (Checkable.CheckPoint checkPoint : checkable.getCheckPointsToCheck()) {
                if (checkPoint.getCheckPointGravity() == Checkable.CheckPointGravity.WARNING) {
                    warnings.add(checkPoint);
                } else if (checkPoint.getCheckPointGravity() == Checkable.CheckPointGravity.INFO) {
                    infos.add(checkPoint);
                }
            }
        }
        // Output is a title naming stage then situation, then a warnings block and an informations
        // block, each left out when empty and closed by a blank line.
        messageAppender.appendMessage(Resource.getLabel("phase") + " \"" + this.situation.getStage().getName() + "\" / " + Resource.getLabel("situation") + " \"" + this.situation.getName() + "\"", TaskDialog.TITLE_STYLE);
        if (!warnings.isEmpty()) {
            messageAppender.appendMessage(Resource.getLabel("avertissements") + " :", TaskDialog.WARNING_STYLE);
            for (Checkable.CheckPoint warning : warnings) {
                messageAppender.appendMessage(" \u2022 " + warning.getCheckable().getName() + " : " + Tools.convertToPretty(warning.getMessage()), TaskDialog.WARNING_STYLE);
            }
            messageAppender.appendMessage(" ", TaskDialog.WARNING_STYLE);
        }
        if (!infos.isEmpty()) {
            messageAppender.appendMessage(Resource.getLabel("informations") + " :", TaskDialog.NORMAL_STYLE);
            for (Checkable.CheckPoint info : infos) {
                messageAppender.appendMessage(" \u2022 " + info.getCheckable().getName() + " : " + Tools.convertToPretty(info.getMessage()), TaskDialog.NORMAL_STYLE);
            }
            messageAppender.appendMessage(" ", TaskDialog.NORMAL_STYLE);
        }
    }

    @Override
    public void run() {
        try {
            // Makes the situation's stage current in the project and the situation current in that
            // stage, so the later steps and the panels refer to this situation.
            Project.getProject().setCurrentStage(this.situation.getStage());
            this.situation.getStage().setCurrentSituation(this.situation);

            // Old failure surfaces and result files are removed so nothing from an earlier
            // calculation stays attached once new input is written.
            this.situation.removeFailureSurfaces();
            this.situation.removeResultFiles(Project.getProject());

            MainFrame.getMainFrame().getCartouchePanel().update();

            // The staging panel selection is queued on the Swing event thread and run continues
            // without waiting; the appender is passed as owner window only when it is a Window.
            SwingUtilities.invokeLater(new LoggedThread(
                    messageAppender != null && messageAppender instanceof Window ? (Window) messageAppender : null, "WritingInputFileTaskThread") {
                public void run2() {
                    MainFrame mainFrame = MainFrame.getMainFrame();
                    mainFrame.getStagingPanel().setSelectedSituation(WritingInputFileTask.this.situation, true);
                }
            });

            if (this.stopped) return;
            if (this.messageAppender != null)
                this.messageAppender.appendMessage(Resource.getLabel("initialisation") + "...", TaskDialog.NORMAL_STYLE);

            // Paths are relative to the working directory; if obtevel.ava cannot be deleted only a
            // warning is logged and the run goes on.
            File obtevelAvaFile = new File("tmp" + File.separator + "obtevel.ava");
            if (obtevelAvaFile.exists()) {
                boolean deleted = obtevelAvaFile.delete();
                if (!deleted)
                    Common.getLogger().warn("obtevel.ava file was locked so it couldn't be deleted");
            }
            if (this.stopped) return;
            File obtevelFicFile = new File("obtevel.fic");
            if (obtevelFicFile.exists()) obtevelFicFile.delete();
            if (this.stopped) return;
            // Removes every file in tmp whose name ends in .err, ignoring case, e.g. both a.err
            // and A.ERR.
            File[] errFiles = new File("tmp").listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().toLowerCase().endsWith(".err");
                }
            });
            for (File errFile : errFiles) errFile.delete();
            if (this.stopped) return;

            BufferedWriter bufferedWriter = null;
            boolean good = false;
            int count = 0;
            // Opening obtevel.fic is retried while it throws FileNotFoundException, waiting 500 ms
            // between tries; the 20th consecutive failure rethrows, so there are 19 waits of about
            // 9.5 s in total before the error. An interrupted sleep just starts the next try at
            // once, and a stop returns before waiting.
            while (!good) {
                try {
                    bufferedWriter = new BufferedWriter(new FileWriter(obtevelFicFile));
                    good = true;
                    if (count > 0)
                        Common.getLogger().warn("The obtevel.fic file has been finally written successfully");
                } catch (FileNotFoundException e) {
                    count++;
                    if (count >= 20) {
                        good = true;
                        Common.getLogger().warn("The obtevel.fic file has been locked 20 times consecutively");
                        throw e;
                    } else {
                        Common.getLogger().warn("The obtevel.fic file is currently locked, Obtevel will retry in 500 ms");
                        if (this.stopped) return;
                        try {
                            if (!good) Thread.sleep(500);
                        } catch (InterruptedException ex) { /* Nothing to do here */ }
                    }
                }
            }
            if (this.stopped) return;
            // The TA2 file is named from the situation serial, e.g. serial 7 gives tmp/STU-7.ta2;
            // any existing one is deleted first.
            String ta2Path = "tmp" + File.separator + "STU-" + this.situation.getSerial() + ".ta2";
            File ta2File = new File(ta2Path);
            if (ta2File.exists()) ta2File.delete();
            if (this.stopped) return;
            // obtevel.fic receives only this path without the .ta2 extension, and is closed before
            // the TA2 file is written.
            bufferedWriter.write("tmp" + File.separator + "STU-" + this.situation.getSerial());
            if (this.stopped) return;
            bufferedWriter.close();
            if (this.stopped) return;

            // Writes the TA2 file
            for (String message : new TA2Encoder(this.project, this.situation, ta2File).getMessages())
                if (messageAppender != null)
                    messageAppender.appendMessage(message, TaskDialog.WARNING_STYLE);

            // The cartouche panel is refreshed again once the encoder has run.
            MainFrame.getMainFrame().getCartouchePanel().update();

            if (this.stopped) return;
        } catch (Exception e) {
            // Any exception, including the rethrown lock failure, is shown in error style and
            // marks the task as on error; finished is still set below.
            if (messageAppender != null) messageAppender.appendMessage(e.toString(), TaskDialog.ERROR_STYLE);
            e.printStackTrace();
            this.onError = true;
        }

        // Reached after normal completion or an error, but not after any of the early returns on a
        // stop.
        this.finished = true;
    }

}
