// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** Logging, error reporting and exit shared by the whole application. */
public class Common {

	/** Marks the application's main frame. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface MainFrame {
	}

	private static final LoggerProxy LOGGER = new LoggerProxy(new File(System.getProperty("java.io.tmpdir"), "obtevel.log"));
	private static final List<Runnable> TASKS_AFTER_ERROR = new CopyOnWriteArrayList<>();
	private static final List<LoggerProxy.ButtonContext> ERROR_BUTTONS = new CopyOnWriteArrayList<>();
	private static volatile Runnable emergencyTask;

	public static LoggerProxy getLogger() {
		return LOGGER;
	}

	/** The task runs after each error shown to the user. */
	public static void addTaskAfterError(Runnable task) {
		TASKS_AFTER_ERROR.add(task);
	}

	/** The button is added to each error dialog. */
	public static void addErrorButton(LoggerProxy.ButtonContext buttonContext) {
		ERROR_BUTTONS.add(buttonContext);
	}

	/** The task runs when a fatal error (a java.lang.Error) is reported, to save what can be saved. */
	public static void setEmergencyTask(Runnable task) {
		emergencyTask = task;
	}

	public static void exit(int status) {
		LOGGER.info("Exit (" + status + ")");
		System.exit(status);
	}

	/** Writes the log lines to a file and to the error stream, and shows errors to the user. */
	public static class LoggerProxy {

		private final File logFile;

		LoggerProxy(File logFile) {
			this.logFile = logFile;
		}

		public File getLogFile() {
			return logFile.exists() ? logFile : null;
		}

		public void debug(String message) {
			log("DEBUG", message);
		}

		public void info(String message) {
			log("INFO", message);
		}

		public void warn(String message) {
			log("WARN", message);
		}

		public void error(Throwable throwable, Component parent) {
			error(null, throwable, parent, null);
		}

		public void error(Throwable throwable, Component parent, Runnable[] tasks) {
			error(null, throwable, parent, tasks);
		}

		public void error(String message, Throwable throwable, Component parent) {
			error(message, throwable, parent, null);
		}

		/** Logs the error; with a parent component it is shown in a dialog with the added buttons. */
		private void error(String message, Throwable throwable, Component parent, Runnable[] tasks) {
			StringWriter trace = new StringWriter();
			if (message != null)
				trace.append(message).append('\n');
			if (throwable != null)
				throwable.printStackTrace(new PrintWriter(trace));
			final String text = trace.toString();
			log("ERROR", text);
			if (throwable instanceof Error && emergencyTask != null)
				emergencyTask.run();
			if (parent != null && !java.awt.GraphicsEnvironment.isHeadless()) {
				Runnable show = () -> showError(parent, text);
				if (SwingUtilities.isEventDispatchThread())
					show.run();
				else
					SwingUtilities.invokeLater(show);
			}
			if (tasks != null)
				for (Runnable task : tasks)
					task.run();
			for (Runnable task : TASKS_AFTER_ERROR)
				task.run();
		}

		private void showError(Component parent, String text) {
			Window owner = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
			JDialog dialog = new JDialog(owner, Resource.getLabel("erreur"), JDialog.DEFAULT_MODALITY_TYPE);
			JPanel content = new JPanel(new BorderLayout());
			JTextArea textArea = new JTextArea(text);
			textArea.setEditable(false);
			content.add(new JScrollPane(textArea), BorderLayout.CENTER);
			JPanel buttons = new JPanel(new FlowLayout());
			for (ButtonContext buttonContext : ERROR_BUTTONS) {
				JButton button = new JButton(buttonContext.label);
				button.setToolTipText(buttonContext.toolTip);
				ButtonContext.ButtonAction.ButtonActionContext context = new ButtonContext.ButtonAction.ButtonActionContext(dialog, button, text);
				button.addActionListener(e -> buttonContext.action.run(context));
				buttons.add(button);
			}
			JButton close = new JButton("OK");
			close.addActionListener(e -> dialog.dispose());
			buttons.add(close);
			content.add(buttons, BorderLayout.SOUTH);
			dialog.setContentPane(content);
			dialog.setSize(500, 300);
			dialog.setLocationRelativeTo(owner);
			dialog.setVisible(true);
		}

		private synchronized void log(String level, String message) {
			String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + level + " " + message;
			System.err.println(line);
			try (FileWriter writer = new FileWriter(logFile, true)) {
				writer.write(line + System.lineSeparator());
			} catch (Exception e) {
				// The error stream still has the line.
			}
		}

		/** A button added to the error dialogs. */
		public static class ButtonContext {

			private final String label;
			private final String toolTip;
			private final ButtonAction action;

			public ButtonContext(String label, String toolTip, ButtonAction action) {
				this.label = label;
				this.toolTip = toolTip;
				this.action = action;
			}

			public interface ButtonAction {

				void run(ButtonActionContext context);

				/** The dialog, its button and the error text that the action works on. */
				class ButtonActionContext {

					private final JDialog dialog;
					private final JButton button;
					private final String message;

					ButtonActionContext(JDialog dialog, JButton button, String message) {
						this.dialog = dialog;
						this.button = button;
						this.message = message;
					}

					public JDialog getDialog() {
						return dialog;
					}

					public JButton getButton() {
						return button;
					}

					public String getMessage() {
						return message;
					}
				}
			}
		}
	}
}
