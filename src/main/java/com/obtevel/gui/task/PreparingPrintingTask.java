/*
 * Builds the print items for a whole project: a data list and a results list. The data list holds
 * the project data and project graphics, then for each stage its data and an offscreen staging-map
 * thumbnail, and for each situation its data and graphics pages; it ends with one staging-map
 * item. The results list holds items only for situations whose results are loaded. run does all
 * the work on the caller's thread, raising percentage from fixed weights and returning early at
 * each stopped check. While rendering, it swaps the project's current stage and each stage's
 * current situation. Graphics shots are looked up in the main frame's print shot manager and
 * reused, or created and registered there.
 */
package com.obtevel.gui.task;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.business.result.FailureSurface;
import com.obtevel.business.result.SimpleFailureSurface;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.print.Printable;
import com.obtevel.gui.print.block.ThumbnailBlock;
import com.obtevel.gui.print.page.GraphicsPage;
import com.obtevel.gui.print.page.Page;
import com.obtevel.gui.print.printitem.GraphicsPrintItem;
import com.obtevel.gui.print.printitem.PrintItem;
import com.obtevel.gui.print.printitem.StagingMapPrintItem;
import com.obtevel.gui.print.printshot.GraphicsPrintShot;
import com.obtevel.gui.print.printshot.PrintShot;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class PreparingPrintingTask implements Task {
	
	private final Project project;
	/**
	 * Progress in percent, derived as currentTime / totalTime * 100 from the relative weights in
	 * run; getCurrentPercentage clamps it.
	 */
	private double percentage;
	private boolean finished, stopped, onError;
	private MessageAppender messageAppender;
	/**
	 * Both stay null until run reaches its last step, so they remain null after a stop, an early
	 * return or an exception.
	 */
	private PrintItem<?>[] dataPrintItems, resultsPrintItems;
	
	public PreparingPrintingTask(Project project) {
		this.project = project;
		percentage = 0d;
		finished = false;
		stopped = false;
		onError = false;
		messageAppender = null;
		dataPrintItems = null;
		resultsPrintItems = null;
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
		return true;
	}

	@Override
	public long getEstimatedExecutionTime() {
		return 2000l;
	}

	@Override
	public double getCurrentPercentage() {
		// The field is read once into a local so both bounds checks and the returned value use the
		// same reading.
		double p = percentage;
		if(p < 0d)
			return 0d;
		else if(p > 100d)
			return 100d;
		else
			return p;
	}

	@Override
	public void takeFinalExecutionReport(long estimatedExecutionTime, long finalExecutionTime) {}	
	
	/* (non-Javadoc)
	 * @see com.obtevel.gui.task.Task#stop()
	 */
	@Override
	public void stop() {
		// finished is set at once, so a monitor sees the task as done even though run only returns
		// at its next stopped check.
		this.stopped = true;
		this.finished = true;
	}

	
	
	/* (non-Javadoc)
	 * @see com.obtevel.gui.task.Task#setMessageAppender(com.obtevel.gui.task.Task.MessageAppender)
	 */
	@Override
	public void setMessageAppender(MessageAppender messageAppender) {
		this.messageAppender = messageAppender;
	}
	
	/**
	 * Null unless run completed without being stopped or failing.
	 */
	public PrintItem<?>[] getDataPrintItems() {
		return dataPrintItems;
	}
	
	public PrintItem<?>[] getResultsPrintItems() {
		return resultsPrintItems;
	}

	@Override
	public void run() {
		
		try {
			
			if(messageAppender != null)
				messageAppender.appendMessage(Resource.getLabel("preparation_impression")+"...", TaskDialog.TITLE_STYLE);
			
			if(stopped)
				return;
			
			/*
			 * Utilisées uniquement pour mesurer le temps
			 */
			int stageCount = Project.getProject().getStageCount();
			int situationCount = 0;
			for(Stage stage : Project.getProject().getStages())
				situationCount += stage.getSituationCount();

			/*
			 * Poids relatifs des différentes sous-tâches pour le calcul de l'avancement
			 */
			int projectDataTime = 109;
			int graphicsTime = 1150;
			int stageDataTime = 25;
			int stageThumbnailTime = 84;
			int situationDataTime = 219;
			int situationResultsTime = 365;
			// Worked example with 2 stages and 3 situations: 109 + 1150*4 + (25+84)*2 + 219*3 +
			// 365*3 = 6679. The graphics weight counts the project graphic plus one per situation.
			// The results weight is only added back for situations with loaded results, so the
			// final percentage can stay below 100.
			int totalTime = projectDataTime+(graphicsTime*(situationCount+1))+(stageDataTime+stageThumbnailTime)*stageCount+situationDataTime*situationCount+situationResultsTime*situationCount;
			int currentTime = 0;
			
			if(messageAppender != null)
				messageAppender.appendMessage(Resource.getLabel("preparation_projet")+"...", TaskDialog.NORMAL_STYLE);
			
			SmartList<PrintItem<?>> dataList = new SmartList<PrintItem<?>>();
			
			dataList.add(Project.getProject().getPrintItem(Project.ProjectPrintType.DATA));
			
			currentTime += projectDataTime;
			// Casting to double avoids integer division, which would give 0 until currentTime
			// reached totalTime.
			percentage = currentTime / (double)totalTime * 100d;
			
			if(stopped)
				return;
			
			/*
			 * Les synthèses graphiques sont créées uniquement si elles n'existent pas déjà;
			 * sinon, les synthèses graphiques existantes sont mises à jour et utilisées
			 */
			GraphicsPrintShot[] printShots = getGraphicsPrintShotsForPrintable(Project.getProject());
			
			if(stopped)
				return;
			
			// The current stage is saved and cleared while the project-level shots are refreshed
			// or created, then put back at 182.
			Stage tempCurrentStage = Project.getProject().getCurrentStage();
			Project.getProject().setCurrentStage(null);
			// Existing shots for the project get a refreshed preview. Otherwise a single new shot
			// is registered in the manager, so later calls to getGraphicsPrintShotsForPrintable
			// will find it.
			if(printShots.length != 0) {
				for(GraphicsPrintShot printShot : printShots) {
					printShot.updatePreviewImage();
					if(stopped)
						return;
				}
			}
			else {
				GraphicsPrintShot printShot = new GraphicsPrintShot(Project.getProject());
				MainFrame.getMainFrame().getPrintShotManager().add(printShot);
				printShots = new GraphicsPrintShot[] {printShot};
				if(stopped)
					return;
			}
			Project.getProject().setCurrentStage(tempCurrentStage);
			currentTime += graphicsTime;
			percentage = currentTime / (double)totalTime * 100d;
			
			// One GraphicsPage wraps each shot, in the order the manager lists them.
			GraphicsPage[] pages = new GraphicsPage[printShots.length];
			for(int i = 0; i < pages.length; ++i)
				pages[i] = new GraphicsPage(printShots[i]);
			
			if(stopped)
				return;
			
			dataList.add(new GraphicsPrintItem(Project.getProject(), Resource.getLabel("graphique_projet"), pages));
			
			if(stopped)
				return;
			
			SmartList<BufferedImage> stagingMapImages = new SmartList<BufferedImage>();
			
			// The loop below makes each stage current in turn; the stage saved here is restored at
			// 275.
			tempCurrentStage = Project.getProject().getCurrentStage();
			
			for(Stage stage : Project.getProject().getStages()) {

				if(messageAppender != null) messageAppender.appendMessage("    "+Resource.getLabel("preparation_phase", new String[] {"%p", ""+(Tools.indexOf(Project.getProject().getStages(), stage)+1)})+"...", TaskDialog.NORMAL_STYLE);
				
				dataList.add(stage.getPrintItem(Stage.StagePrintType.DATA));
				currentTime += stageDataTime;
				percentage = currentTime / (double)totalTime * 100d;

				Project.getProject().setCurrentStage(stage);
				// The thumbnail is drawn at the default graphics size with NULL_SITUATION as the
				// current situation. The transform fits the project's whole graphical bounds.
				// Images are appended in stage order, which the thumbnail loop at 323 relies on to
				// pair image i with stage i.
				BufferedImage image = new BufferedImage(GraphicsPrintShot.DEFAULT_GRAPHICS_DIMENSIONS.width, GraphicsPrintShot.DEFAULT_GRAPHICS_DIMENSIONS.height, BufferedImage.TYPE_INT_ARGB_PRE);
				Graphics2D g2d = image.createGraphics();
				Situation tempCurrentSituation = stage.getCurrentSituation();
				stage.setCurrentSituation(Situation.NULL_SITUATION);
				GraphicalPanel.render(g2d, GraphicsPrintShot.DEFAULT_GRAPHICS_DIMENSIONS.width, GraphicsPrintShot.DEFAULT_GRAPHICS_DIMENSIONS.height, GraphicalPanel.calculateAffineTransform(GraphicsPrintShot.DEFAULT_GRAPHICS_DIMENSIONS.width, GraphicsPrintShot.DEFAULT_GRAPHICS_DIMENSIONS.height, Project.getProject().getGraphicalBounds(null)), Project.getProject(), null, null, null);
				g2d.dispose();
				stagingMapImages.add(image);
				currentTime += stageThumbnailTime;
				percentage = currentTime / (double)totalTime * 100d;
				
				if(stopped)
					return;

				for(Situation situation : stage.getSituations()) {
					if(messageAppender != null) messageAppender.appendMessage("        "+Resource.getLabel("preparation_situation", new String[] {"%s", ""+(Tools.indexOf(stage.getSituations(), situation)+1)}) + "...", TaskDialog.NORMAL_STYLE);

					// Missing results are decoded synchronously from the working directory
					// (fromTmp false) when result files exist, so the results pass below can see
					// them.
					if(!situation.areResultsLoaded() && situation.areResultFilesExisting(Project.getProject()))
						new SimpleDecodingResultTask(project, situation, false).run();
					
					if(stopped)
						return;
					
					dataList.add(situation.getPrintItem(Situation.SituationPrintType.DATA));
					currentTime += situationDataTime;
					percentage = currentTime / (double)totalTime * 100d;

					if(stopped)
						return;
					
					// The situation is made current before its shots are refreshed or created,
					// mirroring the project-level step above.
					stage.setCurrentSituation(situation);
					printShots = getGraphicsPrintShotsForPrintable(situation);
					if(printShots.length != 0) {
						for(GraphicsPrintShot printShot : printShots) {
							printShot.updatePreviewImage();
							if(stopped)
								return;
						}
					}
					else {
						GraphicsPrintShot printShot = new GraphicsPrintShot(situation);
						MainFrame.getMainFrame().getPrintShotManager().add(printShot);
						printShots = new GraphicsPrintShot[] {printShot};
						if(stopped)
							return;
					}
					currentTime += graphicsTime;
					percentage = currentTime / (double)totalTime * 100d;
					
					pages = new GraphicsPage[printShots.length];
					for(int i = 0; i < pages.length; ++i)
						pages[i] = new GraphicsPage(printShots[i]);
					
					if(stopped)
						return;

					dataList.add(new GraphicsPrintItem(situation, Resource.getLabel("graphique"), pages));
					
					if(stopped)
						return;
				}
				
				// Restores the stage's own current situation, which was replaced by NULL_SITUATION
				// and then by each situation in turn.
				stage.setCurrentSituation(tempCurrentSituation);
			}
			
			Project.getProject().setCurrentStage(tempCurrentStage);
			
			if(messageAppender != null) messageAppender.appendMessage(Resource.getLabel("preparation_results")+"...", TaskDialog.NORMAL_STYLE);

			SmartList<PrintItem<?>> resultsList = new SmartList<PrintItem<?>>();
			// Second pass over every stage and situation; situations without loaded results add no
			// results items and no results weight.
			for(Stage stage : Project.getProject().getStages()) {
				for(Situation situation : stage.getSituations()) {
					if(situation.areResultsLoaded()) {

						resultsList.add(situation.getPrintItem(Situation.SituationPrintType.RESULTS_BY_FAILURE_SURFACE));
						if(stopped)
							return;
						
						FailureSurface criticalFailureSurface = situation.getCriticalFailureSurface();
						// Reinforcement stresses of the critical surface are decoded on demand
						// before the by-reinforcements item is built.
						if(criticalFailureSurface != null && !criticalFailureSurface.areReinforcementStressesRead())
							new DecodingReinforcementStressTask(Project.getProject(), situation, false, criticalFailureSurface.getSurfaceNumber(), criticalFailureSurface).run();
						if(stopped)
							return;
						
						resultsList.add(situation.getPrintItem(Situation.SituationPrintType.RESULTS_BY_REINFORCEMENTS));
						if(stopped)
							return;
						
						// For any method other than YIELD_DESIGN, the critical surface is cast to
						// SimpleFailureSurface. A null surface stays null through the cast and
						// skips slice decoding, but the by-slice item is still added.
						if(situation.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
							SimpleFailureSurface criticalSimpleFailureSurface = (SimpleFailureSurface) criticalFailureSurface;
							if(criticalSimpleFailureSurface != null && !criticalSimpleFailureSurface.areSlicesRead())
								new DecodingSliceTask(Project.getProject(), situation, false, criticalSimpleFailureSurface.getSurfaceNumber(), criticalSimpleFailureSurface).run();
							if(stopped)
								return;
							
							resultsList.add(situation.getPrintItem(Situation.SituationPrintType.RESULTS_BY_SLICE));
							if(stopped)
								return;
						}

						
						currentTime += situationResultsTime;
						percentage = currentTime / (double)totalTime * 100d;

					}

				}

			}
			
			SmartList<ThumbnailBlock> pictureBlocks = new SmartList<ThumbnailBlock>();

			// The staging-map item is built only when the project has stages. Each label combines
			// the stage number i+1 with the name of stage i.
			if(Project.getProject().getStageCount() > 0) {
				for(int i = 0; i < stagingMapImages.size(); ++i) {
					pictureBlocks.add(new ThumbnailBlock(Resource.getLabel("phase_numero_nom", new String[] {"%s1", ""+(i+1), "%s2", Project.getProject().getStage(i).getName()}), stagingMapImages.get(i)));
					
					if(stopped)
						return;
				}
				dataList.add(new StagingMapPrintItem(Project.getProject(), Resource.getLabel("schemas_de_phasage"), Page.layoutThumbnailsPageBlocks(Project.getProject(), pictureBlocks, 0, "schemas_de_phasage")));
				
				if(stopped)
					return;
			}
			
			// The arrays are published only here, after every stopped check has passed.
			dataPrintItems = dataList.toArray(new PrintItem<?>[dataList.size()]);
			resultsPrintItems = resultsList.toArray(new PrintItem<?>[resultsList.size()]);

		}
		catch(Exception e) {
			// Any exception is reported in error style with its toString and a stack trace.
			// onError is set and finished is still set below.
			if(messageAppender != null)
				messageAppender.appendMessage(e.toString(), TaskDialog.ERROR_STYLE);
			e.printStackTrace();
			onError = true;
		}

		// Early returns skip this line, but they happen only after stop() has already set
		// finished.
		finished = true;
		
	}
	
	/**
	 * Returns every shot in the manager that is a GraphicsPrintShot whose printable is the same
	 * object (reference equality) as the argument, or an empty array when there is none.
	 */
	public static GraphicsPrintShot[] getGraphicsPrintShotsForPrintable(Printable<?> printable) {

		SmartList<GraphicsPrintShot> graphicsPrintShots = new SmartList<GraphicsPrintShot>();

		for(PrintShot printShot : MainFrame.getMainFrame().getPrintShotManager().getPrintShots()) {

			if(		printShot instanceof GraphicsPrintShot &&
					((PrintShot)printShot).getPrintable() == printable)

				graphicsPrintShots.add((GraphicsPrintShot)printShot);

		}

		return graphicsPrintShots.toArray(new GraphicsPrintShot[graphicsPrintShots.size()]);

	}

}
