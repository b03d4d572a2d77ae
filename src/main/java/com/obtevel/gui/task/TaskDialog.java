/*
 * Runs a sequence of tasks one after another on a background "taskThread", showing a current-task
 * progress bar, an optional global progress bar, a remaining-time estimate and a styled log of
 * messages. The constructor builds the GUI, starts the task thread and then shows the dialog. The
 * task thread launches each task on its own thread and polls it every 50 ms, posting progress
 * updates to the Swing event thread with invokeLater. The fields currentTaskIndex,
 * currentTaskStartTime and stopped are shared by the task thread, the event thread and the
 * remaining-time label. Each task is given this dialog as its message appender only while it runs,
 * and its messages go to appendMessage. When the loop ends by completion, error or stop, the bars
 * are filled, closing is enabled, and the dialog disposes itself unless it is in blocked mode.
 */
package com.obtevel.gui.task;

import com.obtevel.gui.MainFrame;
import com.tscommon.Common;
import com.tscommon.GUIFactory;
import com.tscommon.GradientManager;
import com.tscommon.LoggedDialog;
import com.tscommon.LoggedThread;
import com.tscommon.Resource;
import com.tscommon.ThreadWithUserObjects;
import com.tscommon.model.ReadOnlyLabelModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * The dialog in which tasks will run and be displayed.
 */
@SuppressWarnings("serial")
public class TaskDialog extends LoggedDialog implements Task.MessageAppender {
	
	/** An array containing the estimated execution time for each task. */
	private final long[] estimatedExecutionTimes;
	
	/** The tasks that will be executed. */
	private final Task[] tasks;
	
	/** The index (in the tasks array) of the current task or -1 if there is no current task. */
	private int currentTaskIndex;
	
	/** The system time at which the current task began. */
	private long currentTaskStartTime;
	
	/** <code>true</code> as soon as the user clicks on the stop button. */
	private boolean stopped;
	
	/** The progress bar for the current task. */
	private final JProgressBar progressBar;
	/** The global progress bar. */
	private final JProgressBar globalProgressBar;
	
	/** The pane where messages about tasks will be displayed. */
	private final JTextPane textPane;
	
	/** The document displayed inside <code>textPane</code>. */
	private final DefaultStyledDocument document;
	
	/** The stop button. */
	private final JButton stopButton;
	
	/** The close button. */
	private final JButton closeButton;
	
	/** The number of significant tasks to achieve. */
	private final int significantTaskCount;
	
	/** <code>true</code> if and only if the dialog was opened in blocked mode. */
	private final boolean blockedMode;
	
	/** An object to generate color gradients between the max and min values of each progress bar. */
	private final GradientManager gradientManager;
	
	// the following constants are styles used to display tasks' status

	/** A style to display a message in bold, big size, and underline. */
	public static final Style TITLE_STYLE;

	/** A style to display a message with normal format. */
	public static final Style NORMAL_STYLE;

	/** A style to display a message in orange. */
	public static final Style WARNING_STYLE;

	/** A style to display a message in red, bold. */
	public static final Style ERROR_STYLE;

	/** A style to display a message in green, bold. */
	public static final Style END_STYLE;

	/** A style to display a message in bold, size 12. */
	public static final Style F_MIN_STYLE;
	
	// Setting up styles
	private final static StyleContext STYLE_CONTEXT = new StyleContext();
	
	static {
		// Each style is added to the shared STYLE_CONTEXT with a null parent, so it carries only
		// the attributes set right after it. The text pane's document is built on this same
		// context, so these styles apply to appended text.
		TITLE_STYLE = STYLE_CONTEXT.addStyle("title", null);
		StyleConstants.setBold(TITLE_STYLE, true);
		StyleConstants.setFontSize(TITLE_STYLE, 16);
		StyleConstants.setUnderline(TITLE_STYLE, true);
		
		// No attributes are set here, so text appended with this style keeps the pane's default
		// look.
		NORMAL_STYLE = STYLE_CONTEXT.addStyle("normal", null);
		
		WARNING_STYLE = STYLE_CONTEXT.addStyle("warning", null);
		StyleConstants.setForeground(WARNING_STYLE, Color.ORANGE.darker());
		
		ERROR_STYLE = STYLE_CONTEXT.addStyle("error", null);
		StyleConstants.setBold(ERROR_STYLE, true);
		StyleConstants.setForeground(ERROR_STYLE, Color.RED);
		
		END_STYLE = STYLE_CONTEXT.addStyle("end", null);
		StyleConstants.setBold(END_STYLE, true);
		StyleConstants.setForeground(END_STYLE, Color.GREEN.darker());
		
		F_MIN_STYLE = STYLE_CONTEXT.addStyle("f_min", null);
		StyleConstants.setBold(F_MIN_STYLE, true);
		StyleConstants.setFontSize(F_MIN_STYLE, 12);
	}
	
	
	/*****************************************************************************************/
	/** Constructor **/
	/*****************************************************************************************/
	
	/**
	 * Creates a TaskDialog.
	 * @param multiTaskMode <code>false</code> indicates that a single task will be executed.
	 * @param blockedMode <code>true</code> indicates that the dialog stays open with a close button once the tasks
	 * end.
	 * @param tasks the tasks to execute.
	 */
	public TaskDialog(boolean multiTaskMode, boolean blockedMode, final Task... tasks) {
		// The owner is the main frame, and the title is a resource label followed by "...". The
		// title is changed once all tasks end.
		super(MainFrame.getMainFrame(), Resource.getLabel("taches_en_cours") + "...", true);
		this.tasks = tasks;
		// The value -1 means that no task is running. The label model and the progress updaters
		// check for it before indexing into tasks.
		this.currentTaskIndex = -1;
		// A start time of 0 tells the remaining-time label that the current task has not started
		// yet.
		this.currentTaskStartTime = 0;
		this.stopped = false;
		this.blockedMode = blockedMode;
		this.gradientManager = new GradientManager(Color.RED, Color.GREEN, 0, 100);
		
		// counting the number of significant tasks
		int temp = 0;
		// Only significant tasks are counted for the "n/total" text of the global bar. The global
		// percentage, however, divides by all tasks. For example, with 4 tasks of which 2 are
		// significant, the text reads "0/2" while each task still weighs 25%.
		for(final Task task : tasks)
			if(task.isSignificant())
				temp ++;
		this.significantTaskCount = temp;
		
		// initializing estimated execution times
		this.estimatedExecutionTimes = new long[tasks.length];
		// Estimates are read once, up front. They feed the remaining-time label for tasks not yet
		// started and are passed back to each task's final execution report.
		for(int i = 0; i < this.estimatedExecutionTimes.length; i++)
			this.estimatedExecutionTimes[i] = tasks[i].getEstimatedExecutionTime();
		
		// creating the GUI
		
		// main panel
		final JPanel mainPanel = new JPanel(new BorderLayout());
		this.setContentPane(mainPanel);
		
		// south panel
		final JPanel southPanel = new JPanel(new BorderLayout());
		mainPanel.add(southPanel, BorderLayout.SOUTH);
		
		// button panel
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		southPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		// remaining time label
		try {
			// The label text is computed on demand from the shared fields. If building the label
			// throws, only a warning is logged, and the dialog goes on without a remaining-time
			// label.
			final GUIFactory.PJLabel remainingTimeLabel = new GUIFactory.PJLabel(new ReadOnlyLabelModel() {
				@Override
				public String getText() {
					// if there's no current task, or the task has not started, or everything has stopped
					// we can immediately return an empty string
					
					// stopped ?
					if(TaskDialog.this.stopped)
						return "";
					// current task index
					final int copyOfCurrentTaskIndex = TaskDialog.this.currentTaskIndex;
					// The index and start time are read into locals so that the task thread
					// resetting them to -1 or 0 mid-computation cannot affect the checks below.
					if(copyOfCurrentTaskIndex == -1)
						return "";
					// has the current task started ?
					final long copyOfCurrentTaskStartTime = TaskDialog.this.currentTaskStartTime;
					if(copyOfCurrentTaskStartTime == 0)
						return "";
					
					// Any exception during the estimate, such as an index that went out of range,
					// just yields an empty label.
					try {
						// This starts with the sum of the estimated times of every task after the
						// current one.
						long remainingTime = 0;
						// adding time for the tasks that haven't started yet
						for(int i = TaskDialog.this.tasks.length - 1; i > copyOfCurrentTaskIndex; i--)
							remainingTime += TaskDialog.this.estimatedExecutionTimes[i];
						
						// estimating time for the current task
						final long currentTaskCurrentExecutionTime = System.currentTimeMillis() - copyOfCurrentTaskStartTime;
						// If the progress is 0, the division below yields Infinity (cast to
						// Long.MAX_VALUE, so the result is discarded by the range check) or NaN
						// when elapsed is also 0 (cast to 0).
						final double currentTaskProgress = TaskDialog.this.tasks[copyOfCurrentTaskIndex].getCurrentPercentage();
						
						// a task might not specify its progress (in that case it's equal to NaN or INFINITY)
						if(Double.isNaN(currentTaskProgress) || Double.isInfinite(currentTaskProgress))
							return "...";
						
						// The total duration is extrapolated from the elapsed time and the
						// progress. For example, 30 000 ms elapsed at 25% gives 30000 / 0.25 = 120
						// 000 ms total, so 90 000 ms remain.
						final long currentTaskRemainingTime = (long)(currentTaskCurrentExecutionTime / (currentTaskProgress / 100)) - currentTaskCurrentExecutionTime;
						// A result is added only if it is not negative (as with progress above
						// 100) and not above about 1000 hours.
						if(currentTaskRemainingTime >= 0 && currentTaskRemainingTime / (1000 * 60 * 60) <= 1000)
							remainingTime += currentTaskRemainingTime; // if the computed remaining time is absurd, we ignore it
						
						// Units are chosen by threshold with truncating integer division. For
						// example, 90 000 ms shows as 1 minute and 3 599 999 ms shows as 59
						// minutes.
						if(remainingTime < 1000)
							return Resource.getLabel("temps_restant") + " : " + Resource.getLabel("moins_d_une_seconde");
						if(remainingTime < 1000 * 60)
							return Resource.getLabel("temps_restant") + " : " + (remainingTime / 1000) + " " + Resource.getLabel("seconde_s");
						if(remainingTime < 1000 * 60 * 60)
							return Resource.getLabel("temps_restant") + " : " + (remainingTime / (1000 * 60)) + " " + Resource.getLabel("minute_s");
						return Resource.getLabel("temps_restant") + " : " + (remainingTime / (1000 * 60 * 60)) + " " + Resource.getLabel("heure_s");
					}
					catch(final Exception e) { return ""; }
				}
			});
			remainingTimeLabel.setPreferredSize(new Dimension(200, 25));
			buttonPanel.add(remainingTimeLabel);
		} catch (final Exception e) { Common.getLogger().warn(e.toString()); }
		
		// stop button
		this.stopButton = new JButton(Resource.getLabel("stopper"));
		buttonPanel.add(this.stopButton);
		
		// stop button's listener
		this.stopButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Only the current task is asked to stop. The task loop then breaks once that task
				// reports finished, because it checks this flag, so later tasks never start. The
				// flag also blanks the remaining-time label.
				TaskDialog.this.stopped = true;
				// stopping current task and not the other tasks
				if(TaskDialog.this.currentTaskIndex != -1)
					TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].stop();
				
				// In non-blocked mode the dialog closes at once, while the task thread keeps
				// waiting until the current task reports finished.
				if(!TaskDialog.this.blockedMode)
					TaskDialog.this.dispose();
			}
		});
		
		// close button
		this.closeButton = new JButton(Resource.getLabel("fermer"));
		// The close button is always created and wired, but it is placed in the panel only in
		// blocked mode. It stays disabled until all tasks end.
		if(blockedMode)
			buttonPanel.add(this.closeButton);
		this.closeButton.setEnabled(false);
		// listener for the close button
		this.closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				TaskDialog.this.dispose();
			}
		});
		
		// progress bar
		this.progressBar = new JProgressBar(
				new DefaultBoundedRangeModel(0, 1, 0, 100));
		// Both bars use a model with value 0, extent 1 and range 0 to 100. Their colour follows
		// gradientManager, from red at 0 to green at 100.
		this.progressBar.setStringPainted(true);
		this.progressBar.setBorderPainted(false);
		this.progressBar.setForeground(this.gradientManager.getColorForValue(0, true));
		this.progressBar.setFont(this.progressBar.getFont().deriveFont(Font.BOLD));
		
		// global progress bar
		this.globalProgressBar = new JProgressBar(
				new DefaultBoundedRangeModel(0, 1, 0, 100));
		this.globalProgressBar.setStringPainted(true);
		// The painted string replaces the percentage with "started significant tasks / significant
		// tasks".
		this.globalProgressBar.setString("0/" + this.significantTaskCount);
		this.globalProgressBar.setBorderPainted(false);
		this.globalProgressBar.setForeground(this.gradientManager.getColorForValue(0, true));
		// The font is derived from the current-task bar, so both bars share the same bold font.
		this.globalProgressBar.setFont(this.progressBar.getFont().deriveFont(Font.BOLD));
		
		// progress panel
		final JPanel progressPanel = new JPanel(new GridLayout(multiTaskMode ? 2 : 1, 1));

		// adding progress bar to progress panel
		JPanel subPanel = new JPanel(new BorderLayout());
		subPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		JLabel label = new JLabel(Resource.getLabel("tache_courante"));
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, multiTaskMode ? 36 : 20));
		subPanel.add(label, BorderLayout.WEST);
		JPanel tempPanel = new JPanel(new GridLayout(1, 1));
		tempPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		tempPanel.add(this.progressBar);
		subPanel.add(tempPanel, BorderLayout.CENTER);
		progressPanel.add(subPanel);

		// The global bar is always created and updated by the task thread, but it is only added to
		// the layout in multi-task mode.
		if(multiTaskMode) {
			// adding global progress bar to progress panel
			subPanel = new JPanel(new BorderLayout());
			subPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
			label = new JLabel(Resource.getLabel("avancement_global"));
			label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
			subPanel.add(label, BorderLayout.WEST);
			tempPanel = new JPanel(new GridLayout(1, 1));
			tempPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
			tempPanel.add(this.globalProgressBar);
			subPanel.add(tempPanel, BorderLayout.CENTER);
			progressPanel.add(subPanel);
		}

		southPanel.add(progressPanel, BorderLayout.NORTH);
		
		// text pane
		this.document = new DefaultStyledDocument(STYLE_CONTEXT);
		this.textPane = new JTextPane(this.document);
		this.textPane.setEditable(false);
		final JScrollPane textPaneScrollPane = new JScrollPane(this.textPane);
		mainPanel.add(textPaneScrollPane, BorderLayout.CENTER);
		
		// UI parameters
		this.setSize(500, 500);
		this.setLocationRelativeTo(this.getParent());
		this.setResizable(false);
		// The window cannot be closed from its frame while tasks run. The close operation is
		// switched to DISPOSE_ON_CLOSE when they end.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		// this thread runs the tasks, updates the progress bars and creates records of the current execution
		new LoggedThread(this, "taskThread") {
			@Override
			public void run2() {
				try {
					// This counts the significant tasks started so far, including the current one.
					// Its value is captured as a user object in each updater, because count
					// changes before the updater runs.
					int count = 0;

					// running tasks in sequence
					// remark: we are in the "taskThread"
					TaskDialog.this.currentTaskIndex = 0;
					while(TaskDialog.this.currentTaskIndex < TaskDialog.this.tasks.length) {
						// The start time is set before the task is launched, so the estimate and
						// the final report measure from this point.
						TaskDialog.this.currentTaskStartTime = System.currentTimeMillis();

						// initializing current progress bar
						// needs to be done in EDT
						if(TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].isSignificant())
							count ++;
						// The updater is posted with invokeLater and runs later on the event
						// thread. It reads currentTaskIndex at that time, which may already be
						// past the index it was posted for.
						Thread thread = new ThreadWithUserObjects(TaskDialog.this, "progressBarUpdater1", new Object[] { count }) {
							@Override
							public void run2() {
								TaskDialog.this.progressBar.setValue(0);
								TaskDialog.this.progressBar.setForeground(TaskDialog.this.gradientManager.getColorForValue(0, true));
								// The global bar is set to the share of tasks already passed. For
								// example, index 2 of 5 gives 40%.
								double globalPercentage = ((double)TaskDialog.this.currentTaskIndex) / TaskDialog.this.tasks.length * 100;
								TaskDialog.this.globalProgressBar.setValue((int) globalPercentage);
								TaskDialog.this.globalProgressBar.setString(((Integer)this.getUserObject(0)).toString() + "/" + TaskDialog.this.significantTaskCount);
								TaskDialog.this.globalProgressBar.setForeground(TaskDialog.this.gradientManager.getColorForValue(globalPercentage, true));
								TaskDialog.this.repaint();
							}
						};
						thread.setPriority(Thread.MAX_PRIORITY);
						SwingUtilities.invokeLater(thread);
						
						// executing the current task
						TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].setMessageAppender(TaskDialog.this);
						(new Thread(TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex], "thread/" + TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].getName())).start();

						// while the task has not terminated, update the progress bars
						while(!TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].hasFinished()) {
                            // One updater is posted per poll to copy the current task's percentage
                            // into both bars.
                            thread = new ThreadWithUserObjects(TaskDialog.this, "progressBarUpdater2", new Object[0]) {
								@Override
								public void run2() {
									// The task thread may have reset the index to -1 before this
									// queued update runs.
									if(TaskDialog.this.currentTaskIndex == -1)
										return; // no task is running
									double percentage = TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].getCurrentPercentage();
									TaskDialog.this.progressBar.setValue((int)percentage);
									TaskDialog.this.progressBar.setForeground(TaskDialog.this.gradientManager.getColorForValue(percentage, true));
									// The global value is the completed tasks' share plus the
									// current task's share. For example, with 4 tasks, index 1 and
									// 50%, this gives 25 + 12.5 = 37.5, shown as 37.
									percentage = ((double)TaskDialog.this.currentTaskIndex)/TaskDialog.this.tasks.length*100 + percentage/TaskDialog.this.tasks.length;
									TaskDialog.this.globalProgressBar.setValue((int)percentage);
									TaskDialog.this.globalProgressBar.setForeground(TaskDialog.this.gradientManager.getColorForValue(percentage, true));
									TaskDialog.this.repaint();
								}
							};
							thread.setPriority(Thread.MAX_PRIORITY);
							SwingUtilities.invokeLater(thread);
							// The task is polled every 50 ms. An interruption here ends the whole
							// run silently, skipping the final state and the closing steps.
							Thread.sleep(50); // don't saturate the processor
						}
						// The appender is detached once the task has finished. After this, the
						// loop breaks on the task's error or on a stop, which skips the execution
						// report and leaves later tasks unrun.
						TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].setMessageAppender(null);

						// if user pushed on the stop button or an error occurred, exiting the while loop
						if(TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].isOnError() || TaskDialog.this.stopped)
							break;

						// storing current execution time
						TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].takeFinalExecutionReport(
								TaskDialog.this.estimatedExecutionTimes[TaskDialog.this.currentTaskIndex],
								System.currentTimeMillis() - TaskDialog.this.currentTaskStartTime);

						// Incrementing the task index
						TaskDialog.this.currentTaskIndex ++;
					}
					
					// all the tasks are over, resetting fields
					TaskDialog.this.currentTaskIndex = -1;
					// These resets make the remaining-time label return an empty string from now
					// on.
					TaskDialog.this.currentTaskStartTime = 0;
					TaskDialog.this.stopped = true;
					
					// set everything up for closing the dialog
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// This runs on the event thread. Both bars are set to full and green
							// even when the loop ended on an error or a stop.
							TaskDialog.this.progressBar.setValue(100);
							// changing color and disabling
							TaskDialog.this.progressBar.setEnabled(false);
							TaskDialog.this.progressBar.setForeground(TaskDialog.this.gradientManager.getColorForValue(100, true));
							// updating global progress bar
							TaskDialog.this.globalProgressBar.setValue(100);
							TaskDialog.this.globalProgressBar.setString(
									TaskDialog.this.significantTaskCount + "/" + TaskDialog.this.significantTaskCount);
							TaskDialog.this.globalProgressBar.setEnabled(false);
							TaskDialog.this.globalProgressBar.setForeground(TaskDialog.this.gradientManager.getColorForValue(100, true));
							// Enabling the close button and switching to DISPOSE_ON_CLOSE are the
							// points at which a blocked-mode dialog becomes closable.
							TaskDialog.this.closeButton.setEnabled(true); // enabling close button
							TaskDialog.this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
							TaskDialog.this.stopButton.setEnabled(false); // disabling stop button
							// forcing display change for progress bars
							TaskDialog.this.repaint();
							
							// updating the main frame now that tasks are over
							MainFrame.getMainFrame().updateAll();
						}
					});
					
					// adding "tasks completed" to text pane and title
					TaskDialog.this.appendMessage(Resource.getLabel("toutes_taches_terminees") + ".", END_STYLE);
					// The title is changed from the task thread, after the final message has been
					// appended.
					TaskDialog.this.setTitle(Resource.getLabel("taches_terminees"));
					// In blocked mode the dialog stays open until the user clicks the close button
					// or closes the window.
					if(!TaskDialog.this.blockedMode)
						TaskDialog.this.dispose();
				} catch (final InterruptedException e) {}
			}
		}.start();
		
		// The dialog is shown only after the task thread has started, so tasks may already be
		// running and posting updates when it appears.
		this.setVisible(true);
	}
	
	
	/*****************************************************************************************/
	/** Other methods **/
	/*****************************************************************************************/
	
	@Override
	public void appendMessage(final String message, final Style style) {
		// Called by running tasks and by the task thread, so the insert happens on the caller's
		// thread. Each message is appended at the end with a trailing newline and the given style.
		// Non-blank messages are also added to the main frame's cartouche history. A
		// BadLocationException drops the message with no log entry.
		try {
			this.document.insertString(this.document.getLength(), message + "\n", style);
			
			// need to display new text when it appears
			SwingUtilities.invokeLater(new LoggedThread(this, "updateTextPaneThread") {
				@Override
				public void run2() {
					this.setPriority(Thread.MAX_PRIORITY);
					// A small rectangle near the bottom of the pane is scrolled into view on the
					// event thread, which brings the newest line into sight.
					TaskDialog.this.textPane.scrollRectToVisible(new Rectangle(new Point(0, TaskDialog.this.textPane.getHeight() - 10), new Dimension(20, 20)));
					TaskDialog.this.repaint();
				}
			});
			
			// adding message to cartouche panel
			if(!message.trim().isEmpty())
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(message);
		} catch (final BadLocationException e) {}
	}
}
