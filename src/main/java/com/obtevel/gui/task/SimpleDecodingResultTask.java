/*
 * Decodes the stored results of one situation with a PRRDecoder, then reports the outcome through
 * the optional message appender. The decoder reads either the "tmp" directory or the project's
 * working directory, chosen at construction. Progress and stopping are delegated to the decoder.
 * After decoding, the task reports either that no results exist or the decoder's Fmin value.
 */
package com.obtevel.gui.task;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.file.DecoderException;
import com.obtevel.file.PRRDecoder;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;

import java.text.ParseException;

import org.jdom.input.JDOMParseException;

public class SimpleDecodingResultTask implements Task {

	private final Project project;
	private final Situation situation;
	private boolean finished, stopped, onError;
	private final PRRDecoder prrDecoder;
	private MessageAppender messageAppender;
	
	public SimpleDecodingResultTask(Project project, Situation situation, boolean fromTmp) {
		this.project = project;
		this.situation = situation;
		finished = false;
		stopped = false;
		onError = false;
		// The source directory is fixed here, so fromTmp cannot change after construction.
		prrDecoder = new PRRDecoder(fromTmp ? "tmp" : project.getWorkingDirectory().getAbsolutePath(), situation);
		messageAppender = null;
	}
	
	@Override
	public String getName() {
		return getClass().getName();
	}

	@Override
	public boolean hasFinished() {
		return finished;
	}

	@Override
	public boolean isOnError() {
		return onError;
	}

	@Override
	public boolean isSignificant() {
		return false;
	}

	@Override
	public long getEstimatedExecutionTime() {
		return 1598l;
	}

	@Override
	public double getCurrentPercentage() {
		// Progress is whatever the decoder reports, not a value kept by this task.
		return prrDecoder.getPercentage();
	}

	@Override
	public void takeFinalExecutionReport(long estimatedExecutionTime, long finalExecutionTime) {}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.task.Task#stop()
	 */
	@Override
	public void stop() {
		this.stopped = true;
		this.finished = true;
		// Besides flagging the task, this also calls stop on the decoder.
		prrDecoder.stop();
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.task.Task#setMessageAppender(com.obtevel.gui.task.Task.MessageAppender)
	 */
	@Override
	public void setMessageAppender(MessageAppender messageAppender) {
		this.messageAppender = messageAppender;
	}

	@Override
	public void run() {
		
		try {
			
			if(messageAppender != null)
				messageAppender.appendMessage(Resource.getLabel(situation.isCompatibleWithIsovalue() ? "depouillement_resultats2" : "depouillement_resultats")+"...", TaskDialog.NORMAL_STYLE);
		
			prrDecoder.decode(messageAppender);
			
			// After a stop, no summary line is appended.
			if(stopped)
				return;
			
			if(messageAppender != null) {
				// Whether results exist is judged by the situation's state after decode, not by a
				// return value.
				if(!situation.areResultsLoaded())
					messageAppender.appendMessage(Resource.getLabel("pas_de_resultats")+".", TaskDialog.ERROR_STYLE);
				else {
					
					String fMin;
					try {
						fMin = GUIFactory.DECIMAL_FORMATTER_0000.valueToString(prrDecoder.getFMin());
					}
					catch (ParseException e) {
						// If formatting fails, the value is shown as "#" instead of aborting the
						// report.
						fMin = "#";
					}
					messageAppender.appendMessage("                                                  Fmin="+fMin, TaskDialog.F_MIN_STYLE);
					
				}
			}
			
		} catch (Exception e) {

			// A DecoderException caused by a JDOMParseException is shown as "no results", not as
			// the exception text. onError is set in both cases.
			if(e instanceof DecoderException && e.getCause() instanceof JDOMParseException) {
				if(messageAppender != null) messageAppender.appendMessage(Resource.getLabel("pas_de_resultats")+".", TaskDialog.ERROR_STYLE);
			}
			else
				if(messageAppender != null) messageAppender.appendMessage(e.toString(), TaskDialog.ERROR_STYLE);
			
			e.printStackTrace();
			onError = true;
			
		}
		
		finished = true;
		
	}

}
