/*
 * Builds the Swing property panel that controls how one Situation's results are displayed. It has
 * an isovalue group (visibility, gradient mode, an F range and two preset buttons) and a
 * failure-surface group (show all, optional lower and upper F bounds, a preset button and a count
 * label). Checkboxes and bound fields write into the Situation through their source callbacks and
 * then call MainFrame's updateAll. Changes to the isovalue F range instead open a TaskDialog that
 * runs CompileFailureSurfacesForIsovalueTask. update() reads every value back from the Situation
 * and then recomputes which controls are enabled, so the constructor calls it last, once all final
 * fields are assigned.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.result.FailureSurface;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.task.CompileFailureSurfacesForIsovalueTask;
import com.obtevel.gui.task.TaskDialog;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.UndoableCheckBox;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.SmartList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel bound to a single Situation for its whole life; nothing here swaps the situation after
 * construction.
 */
public class ResultDisplayPanel extends JPanel{
	
	/**
	 * Every callback, button listener and update() read and write this one object, so the panel
	 * and the model stay in step only through it.
	 */
	private final Situation situation;
	
	
	/**
	 * Its selected state, together with the situation's isovalue compatibility, decides in
	 * update() whether the other isovalue controls are enabled.
	 */
	private final UndoableCheckBox isovalueVisibleCheckBox;
	
	private final UndoableCheckBox gradientModeCheckBox;
	
	
	/**
	 * Kept as a field so update() can grey the label through its foreground colour; the label's
	 * enabled flag is set only once, in the constructor.
	 */
	private final JLabel fMinLabel;
	private final DoubleField fMinField;
	
	private final JLabel fMaxLabel;
	private final DoubleField fMaxField;
	
	
	/**
	 * The two isovalue preset buttons; each overwrites both ends of the isovalue F range and then
	 * starts a recompilation.
	 */
	private final JButton seeAllButton;
	private final JButton seeAFifthButton;
	
	
	/**
	 * Its selected state gates both bound checkboxes, both bound fields and the see-all-surfaces
	 * button in update().
	 */
	private final UndoableCheckBox showAllFailureSurfacesCheckBox;
	
	
	private final UndoableCheckBox inferiorBoundEnabledCheckBox;
	private final DoubleField inferiorBoundFValueField;

	private final UndoableCheckBox superiorBoundEnabledCheckBox;
	private final DoubleField superiorBoundFValueField;
	
	private final JButton seeAllFailureSurfacesButton;
	
	/**
	 * The only info label kept as a field, because update() rewrites its text; the two F info
	 * labels are local and keep their construction-time text.
	 */
	private final JLabel surfaceCountInfoLabel;
	
	
	
	
	
	/**
	 * Builds both titled groups inside mainPanel, wires each control to the situation, then calls
	 * update() to set the final values and enabled states.
	 */
	public ResultDisplayPanel(final Situation situation){
		super(new BorderLayout());
		
		this.situation = situation;
		
		//ISO VALUES
		
		JPanel mainPanel = new JPanel(null);
		// BoxLayout needs its target container when it is created, so the panel is made with a
		// null layout and the layout is set afterwards.
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		// Placing the stack at NORTH of a BorderLayout keeps it at its preferred height at the top
		// instead of stretching it over the whole panel.
		add(mainPanel,BorderLayout.NORTH);
		
		JPanel isovaluePanel = new JPanel(null);
		isovaluePanel.setLayout(new BoxLayout(isovaluePanel, BoxLayout.Y_AXIS));
		
		isovaluePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("isovaleurs")));
		
		mainPanel.add(isovaluePanel);
		
		
		
		
		isovalueVisibleCheckBox = new UndoableCheckBox(
				new UndoableCheckBox.BooleanSource() {
					public boolean getValue(){
						// When the situation is not compatible with isovalues this reports false
						// whatever the stored flag is; update() then sees the box as unselected
						// and disables the rest of the group.
						if(!situation.isCompatibleWithIsovalue()) return false;
						return situation.isIsovalueVisible();
					}
					public void setValue(boolean b){
						situation.setIsovalueVisible(b);
						MainFrame.getMainFrame().updateAll();
					}
				},
				Resource.getLabel("afficher_isovaleurs"),
				Resource.getLabel("modification_afficher_isovaleurs_checkbox"));
		
		// update() never changes this checkbox's enabled state, so the state set here lasts for
		// the life of the panel.
		isovalueVisibleCheckBox.setEnabled( situation.isCompatibleWithIsovalue());
		
		JPanel panel = new JPanel();
		panel.add(isovalueVisibleCheckBox);
		isovaluePanel.add(panel);
		
		
		
		
		gradientModeCheckBox = new UndoableCheckBox(
				new UndoableCheckBox.BooleanSource() {
					public boolean getValue(){
						return situation.isGradientMode();
					}
					public void setValue(boolean b){
						situation.setGradientMode(b);
						MainFrame.getMainFrame().updateAll();
					}
				},
				Resource.getLabel("mode_degrade"),
				Resource.getLabel("modification_mode_isovaleurs_checkbox"));
		
		gradientModeCheckBox.setToolTipText(Resource.getLabel("mode_degrade_tip"));
		
		// Only an initial state: update() at the end of the constructor replaces it and also
		// requires the visibility box to be selected.
		gradientModeCheckBox.setEnabled(situation.isCompatibleWithIsovalue());
		
		panel = new JPanel();
		panel.add(gradientModeCheckBox);
		isovaluePanel.add(panel);
		
		
		
		
		
		
		isovaluePanel.add(Box.createVerticalStrut(20));
		
		
		
		
		// Unlike the bound fields further down, a change here does not just refresh the views; it
		// sets the new lower F and recompiles the isovalue surfaces through a TaskDialog.
		fMinField = new DoubleField(
				new DoubleField.DoubleSource() {
					public double getValue(){
						return situation.getIsovalueFMin();
					}
					public void setValue(double f){
						situation.setIsovalueFMin(f);
						// The project is fetched from Project's static accessor on every change
						// rather than captured when the panel is built.
						new TaskDialog(false, false, new CompileFailureSurfacesForIsovalueTask((Project)com.obtevel.business.Project.getProject(), situation));
					}
				},
				0, 1000, 0.1,
				GUIFactory.DECIMAL_FORMATTER_000,
				Resource.getLabel("modification_f_min_isovaleurs_checkbox"));
		fMinField.setPreferredSize(new Dimension(100,24));
		fMinField.setMaximumSize(new Dimension(100,24));
		
		fMinField.setEnabled(situation.isCompatibleWithIsovalue());
			
		JPanel fMinPanel = new JPanel(null);
		fMinPanel.setLayout(new BoxLayout(fMinPanel, BoxLayout.X_AXIS));
		fMinLabel = new JLabel(Resource.getLabel("f_min2"));
		fMinLabel.setPreferredSize(new Dimension(80,32));
		fMinLabel.setBorder(BorderFactory.createEmptyBorder(0,50,0,0));
		fMinLabel.setEnabled(situation.isCompatibleWithIsovalue());
			
		fMinPanel.add(fMinLabel);
		fMinPanel.add(fMinField);
		fMinPanel.setPreferredSize(new Dimension(1000,32));
		fMinPanel.setMinimumSize(new Dimension(1000,32));
		fMinPanel.setBorder(BorderFactory.createEmptyBorder(3,3,3,50));
		
		
		isovaluePanel.add(fMinPanel);
		
		
		
		
		fMaxField = new DoubleField(
				new DoubleField.DoubleSource() {
					public double getValue(){
						return situation.getIsovalueFMax();
					}
					public void setValue(double f){
						situation.setIsovalueFMax(f);
						new TaskDialog(false, false, new CompileFailureSurfacesForIsovalueTask((Project)com.obtevel.business.Project.getProject(), situation));
					}
				},
				0,1000,0.1,
				GUIFactory.DECIMAL_FORMATTER_000,
				Resource.getLabel("modification_f_max_isovaleurs_checkbox"));
		// Links the two range fields to each other in both directions, each naming the other as
		// its next component.
		fMinField.setNextComponent(fMaxField);
		fMaxField.setNextComponent(fMinField);
		fMaxField.setPreferredSize(new Dimension(100,24));
		fMaxField.setMaximumSize(new Dimension(100,24));
		fMaxField.setEnabled( situation.isCompatibleWithIsovalue());
			
		JPanel fMaxPanel = new JPanel(null);
		fMaxPanel.setLayout(new BoxLayout(fMaxPanel, BoxLayout.X_AXIS));
		fMaxLabel = new JLabel(Resource.getLabel("f_max2"));
		fMaxLabel.setPreferredSize(new Dimension(80,32));
		fMaxLabel.setBorder(BorderFactory.createEmptyBorder(0,50,0,0));
		fMaxLabel.setEnabled( situation.isCompatibleWithIsovalue());
		fMaxPanel.add(fMaxLabel);
		fMaxPanel.add(fMaxField);
		fMaxPanel.setPreferredSize(new Dimension(1000,32));
		fMaxPanel.setMaximumSize(new Dimension(1000,32));
		fMaxPanel.setBorder(BorderFactory.createEmptyBorder(3,3,3,50));
		
		isovaluePanel.add(fMaxPanel);
		
		
		
		
		
		JPanel buttonPanel = new JPanel();
		seeAllButton = new JButton(Resource.getLabel("tout_voir"));
		seeAllButton.setEnabled(situation.isCompatibleWithIsovalue());
		seeAllButton.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						// The lower end becomes the critical surface's total F, and the upper end
						// becomes the largest center FMin. For example, a critical F of 1.2 and
						// centers of 1.5, 2.8 and 1.9 give a range of 1.2 to 2.8.
						situation.setIsovalueFMin(situation.getCriticalFailureSurface().getTotalF());
						
						// The search starts from 0, so with no centers, or only centers below 0,
						// the upper end becomes 0.
						double fMax = 0;
						for(Situation.Center center : situation.getFMinForCenters().getCenters()){
							if(center.getFMin() > fMax) fMax = center.getFMin();
						}
						
						situation.setIsovalueFMax(fMax);
						
						new TaskDialog(false, false, new CompileFailureSurfacesForIsovalueTask((Project)com.obtevel.business.Project.getProject(), situation));
					}
				});
		buttonPanel.add(seeAllButton);
		
		
		seeAFifthButton = new JButton(Resource.getLabel("voir_cinquieme"));
		seeAFifthButton.setEnabled(situation.isCompatibleWithIsovalue());
		seeAFifthButton.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						// In both branches the lower end is the critical surface's total F; only
						// the way the upper end is chosen differs.
						double fMin = situation.getCriticalFailureSurface().getTotalF();
						situation.setIsovalueFMin(fMin);
						// Ctrl+Alt+Shift click: upper bound set from the lowest fifth of the center F values
						if(
								(	(e.getModifiers() & ActionEvent.CTRL_MASK )	== ActionEvent.CTRL_MASK )
							&&	(	(e.getModifiers() & ActionEvent.ALT_MASK )	== ActionEvent.ALT_MASK )
							&&	(	(e.getModifiers() & ActionEvent.SHIFT_MASK )	== ActionEvent.SHIFT_MASK )){
							System.out.println("mode pj pour les isovaleurs");
							
							
							
							Situation.Center[] centers = situation.getFMinForCenters().getCenters();
							// Collects the FMin of every center so they can be sorted and trimmed
							// from the top.
							SmartList<Double> fs = new SmartList<Double>(centers.length);
							for(Situation.Center center : centers) fs.add(center.getFMin());
							
							// Sorting ascending puts the largest values at the end, where the loop
							// below removes them.
							Collections.sort(fs);
							
							// Drops the largest values until at most a fifth of the list remains
							// or only one value is left. For 10 centers, it removes values until 2
							// remain, because 2/10 is not above 0.2. With no centers, 0/0 is NaN,
							// the test is false and nothing is removed.
							int initialSize = fs.size();
							while((double)fs.size() / (double)initialSize > 0.2 && fs.size() != 1) fs.remove(fs.size()-1);
							
							// The upper end is the largest value kept plus 0.001. Any exception
							// while reading the last element falls back to an upper end of -1.
							try{
								situation.setIsovalueFMax(fs.getLast() + 0.001);
							}catch(Exception ex){
								situation.setIsovalueFMax(-1);
							}
						}else{
							// As in the see-all button, the maximum center FMin is searched from
							// 0.
							double fMax = 0;
							for(Situation.Center center : situation.getFMinForCenters().getCenters()){
								if(center.getFMin() > fMax) fMax = center.getFMin();
							}
							// Keeps the lowest fifth of the span. For example, a lower end of 1.2
							// and a maximum of 2.8 give 1.2 + 1.6/5 = 1.52.
							situation.setIsovalueFMax(fMin + (fMax-fMin)/5);
						}
						
						new TaskDialog(false, false, new CompileFailureSurfacesForIsovalueTask((Project)com.obtevel.business.Project.getProject(), situation));
					}
				});
		buttonPanel.add(seeAFifthButton);
		isovaluePanel.add(buttonPanel);
		
		
		
		
		JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// The "%f" placeholder is replaced with the critical surface's total F. The text is
		// computed once here, and update() never changes it.
		JLabel infoLabel = new JLabel(Resource.getLabel("fmin_calcule", new String[]{	"%f", ""+situation.getCriticalFailureSurface().getTotalF() }));
		infoLabel.setForeground(Color.LIGHT_GRAY);
		infoPanel.add(infoLabel);
		isovaluePanel.add(infoPanel);
		
		
		
		infoPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// Unlike the buttons, this search starts at -1, so with no centers the label shows -1
		// instead of 0.
		double fMax = -1;
		for(Situation.Center center : situation.getFMinForCenters().getCenters()){
			if(center.getFMin() > fMax) fMax = center.getFMin();
		}
		infoLabel = new JLabel(Resource.getLabel("fmax_calcule_centres", new String[]{	"%f", ""+fMax }));
		infoLabel.setForeground(Color.LIGHT_GRAY);
		infoPanel.add(infoLabel);
		isovaluePanel.add(infoPanel);
		
		
		
		
		JPanel otherPanel = new JPanel(null);
		otherPanel.setLayout(new BoxLayout(otherPanel, BoxLayout.Y_AXIS));
		
		otherPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("surfaces")));
		
		mainPanel.add(otherPanel);
		
		
		
		
		
		
		// Toggling this in update() enables or disables the whole bound section below.
		showAllFailureSurfacesCheckBox = new UndoableCheckBox(
				new UndoableCheckBox.BooleanSource() {
					public boolean getValue(){
						return situation.isShowAllFailureSurfaces(); 
					}
					public void setValue(boolean b){
						situation.setShowAllFailureSurfaces(b);
						MainFrame.getMainFrame().updateAll();
					}
				},
				Resource.getLabel("afficher_toutes_surfaces_rupture"),
				Resource.getLabel("modification_afficher_toutes_surfaces_rupture_checkbox"));
		
		panel = new JPanel();
		panel.add(showAllFailureSurfacesCheckBox);
		otherPanel.add(panel);
		
		
		
		
		
		
		
		
		JPanel inferiorBoundPanel = new JPanel(null);
		inferiorBoundPanel.setLayout(new BoxLayout(inferiorBoundPanel, BoxLayout.X_AXIS));
		
		
		
		
		
		inferiorBoundEnabledCheckBox = new UndoableCheckBox(
				new UndoableCheckBox.BooleanSource() {
					public boolean getValue(){
						return situation.isInferiorBoundEnabled();
					}
					public void setValue(boolean b){
						situation.setInferiorBoundEnabled(b);
						MainFrame.getMainFrame().updateAll();
					}
				},
				Resource.getLabel("activer_borne_inferieure_f"),
				Resource.getLabel("modification_activer_borne_inferieure_f"));
		// An initial state only; update() sets it again from showAllFailureSurfacesCheckBox.
		inferiorBoundEnabledCheckBox.setEnabled( situation.isShowAllFailureSurfaces());
		inferiorBoundEnabledCheckBox.setPreferredSize(new Dimension(250,32));
		inferiorBoundEnabledCheckBox.setMinimumSize(new Dimension(250,10));
		inferiorBoundEnabledCheckBox.setBorder(BorderFactory.createEmptyBorder(0,50,0,20));
		
		inferiorBoundPanel.add(inferiorBoundEnabledCheckBox);
		
		
		// Changing a bound only refreshes the views through updateAll; it does not start a
		// recompilation task the way the isovalue range fields do.
		inferiorBoundFValueField = new DoubleField(
				new DoubleField.DoubleSource() {
					public double getValue(){
						return situation.getInferiorBoundFValue();
					}
					public void setValue(double f){
						situation.setInferiorBoundFValue(f);
						MainFrame.getMainFrame().updateAll();
					}
				},
				0, 1000, 0.1,
				GUIFactory.DECIMAL_FORMATTER_000,
				Resource.getLabel("modification_borne_inferieure_f"));
		inferiorBoundFValueField.setPreferredSize(new Dimension(100,24));
		inferiorBoundFValueField.setMaximumSize(new Dimension(100,24));
		// The field needs both switches on: all surfaces shown and this bound activated. update()
		// applies the same rule.
		inferiorBoundFValueField.setEnabled( situation.isShowAllFailureSurfaces() && situation.isInferiorBoundEnabled());
		inferiorBoundPanel.add(inferiorBoundFValueField);
		inferiorBoundPanel.setPreferredSize(new Dimension(1000,32));
		inferiorBoundPanel.setMaximumSize(new Dimension(1000,32));
		inferiorBoundPanel.setBorder(BorderFactory.createEmptyBorder(3,3,3,50));
		
		otherPanel.add(inferiorBoundPanel);
		
		
		
		
		
		JPanel superiorBoundPanel = new JPanel(null);
		superiorBoundPanel.setLayout(new BoxLayout(superiorBoundPanel, BoxLayout.X_AXIS));
		
		superiorBoundEnabledCheckBox = new UndoableCheckBox(
				new UndoableCheckBox.BooleanSource() {
					public boolean getValue(){
						return situation.isSuperiorBoundEnabled();
					}
					public void setValue(boolean b){
						situation.setSuperiorBoundEnabled(b);
						MainFrame.getMainFrame().updateAll();
					}
				},
				Resource.getLabel("activer_borne_superieure_f"),
				Resource.getLabel("modification_activer_borne_superieure_f"));
		superiorBoundEnabledCheckBox.setEnabled( situation.isShowAllFailureSurfaces());
		superiorBoundEnabledCheckBox.setPreferredSize(new Dimension(250,32));
		superiorBoundEnabledCheckBox.setMinimumSize(new Dimension(250,10));
		superiorBoundEnabledCheckBox.setBorder(BorderFactory.createEmptyBorder(0,50,0,20));
		
		superiorBoundPanel.add(superiorBoundEnabledCheckBox);
		
		
		
		superiorBoundFValueField = new DoubleField(
				new DoubleField.DoubleSource() {
					public double getValue(){
						return situation.getSuperiorBoundFValue();
					}
					public void setValue(double f){
						situation.setSuperiorBoundFValue(f);
						MainFrame.getMainFrame().updateAll();
					}
				},
				0, 1000, 0.1,
				GUIFactory.DECIMAL_FORMATTER_000,
				Resource.getLabel("modification_borne_superieure_f"));
		// The same two-way next-component link as the isovalue range fields, here between the
		// upper and lower bound fields.
		superiorBoundFValueField.setNextComponent(inferiorBoundFValueField);
		inferiorBoundFValueField.setNextComponent(superiorBoundFValueField);
		superiorBoundFValueField.setPreferredSize(new Dimension(100,24));
		superiorBoundFValueField.setMaximumSize(new Dimension(100,24));
		superiorBoundFValueField.setEnabled( situation.isShowAllFailureSurfaces() && situation.isSuperiorBoundEnabled());
		superiorBoundPanel.add(superiorBoundFValueField);
		superiorBoundPanel.setPreferredSize(new Dimension(1000,32));
		superiorBoundPanel.setMaximumSize(new Dimension(1000,32));
		superiorBoundPanel.setBorder(BorderFactory.createEmptyBorder(3,3,3,50));
		
		otherPanel.add(superiorBoundPanel);
		
		
		
		
		
		buttonPanel = new JPanel();
		seeAllFailureSurfacesButton = new JButton(Resource.getLabel("tout_voir2"));
		seeAllFailureSurfacesButton.setEnabled(situation.isShowAllFailureSurfaces());
		seeAllFailureSurfacesButton.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						// Sets the bounds to span all computed surfaces: the lower bound becomes
						// the critical F and the upper bound the largest total F among the failure
						// surfaces. For example, surfaces with 1.3, 1.7 and 2.4 and a critical F
						// of 1.3 give 1.3 to 2.4.
						situation.setInferiorBoundFValue(situation.getCriticalFailureSurface().getTotalF());
						
						// Starts from 0, so an empty surface list sets the upper bound to 0.
						double fMax = 0;
						for(FailureSurface failureSurface : situation.getFailureSurfaces())
							if(failureSurface.getTotalF() > fMax)
								fMax = failureSurface.getTotalF();
						
						situation.setSuperiorBoundFValue(fMax);
						
						// Only refreshes the views, since these bounds filter existing surfaces
						// rather than triggering a new compilation.
						MainFrame.getMainFrame().updateAll();
					}
				});
		buttonPanel.add(seeAllFailureSurfacesButton);
		otherPanel.add(buttonPanel);
		
		
		
		
		infoPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// The "%n" placeholder becomes "shown/total", for example "12/40"; update() recomputes it
		// each time.
		surfaceCountInfoLabel = new JLabel(Resource.getLabel("nombre_surfaces_affichees", new String[]{	"%n", ""+situation.getFailureSurfaceCountToShow() +"/"+situation.getFailureSurfacesCount() }));
		surfaceCountInfoLabel.setForeground(Color.LIGHT_GRAY);
		infoPanel.add(surfaceCountInfoLabel);
		otherPanel.add(infoPanel);
		
		
		
		
		// Must come after every final field is assigned, because update() touches all of them. It
		// also overrides the provisional enabled states set above.
		update();
		
	}
	
	
	/**
	 * Reads the values first and the enabled states second, because enabling depends on
	 * isSelected(), which must reflect the freshly read source values. For example, if the
	 * situation stops being compatible, the visibility box reads false and every isovalue control
	 * below is disabled.
	 */
	public void update(){
		
		isovalueVisibleCheckBox.updateValueFromSource();
		gradientModeCheckBox.updateValueFromSource();
		fMinField.updateValueFromSource();
		fMaxField.updateValueFromSource();
		
		// Each dependent control needs the visibility box selected and the situation compatible.
		gradientModeCheckBox.setEnabled(isovalueVisibleCheckBox.isSelected() && situation.isCompatibleWithIsovalue());
		fMinField.setEnabled(isovalueVisibleCheckBox.isSelected() && situation.isCompatibleWithIsovalue());
		fMaxField.setEnabled(isovalueVisibleCheckBox.isSelected() && situation.isCompatibleWithIsovalue());
		
		// The range labels are greyed by colour rather than through setEnabled, so their enabled
		// flag keeps its construction-time value.
		fMinLabel.setForeground(isovalueVisibleCheckBox.isSelected() && situation.isCompatibleWithIsovalue() ? Color.BLACK : Color.GRAY);
		fMaxLabel.setForeground(isovalueVisibleCheckBox.isSelected() && situation.isCompatibleWithIsovalue() ? Color.BLACK : Color.GRAY);
		
		seeAllButton.setEnabled(isovalueVisibleCheckBox.isSelected() && situation.isCompatibleWithIsovalue());
		seeAFifthButton.setEnabled(isovalueVisibleCheckBox.isSelected() && situation.isCompatibleWithIsovalue());
		
		
		// Read before the bound controls, whose enabled states depend on its selection.
		showAllFailureSurfacesCheckBox.updateValueFromSource();
		
		inferiorBoundEnabledCheckBox.updateValueFromSource();
		// Each bound checkbox follows only the show-all switch, while its value field also needs
		// the checkbox itself selected.
		inferiorBoundEnabledCheckBox.setEnabled(showAllFailureSurfacesCheckBox.isSelected());
		inferiorBoundFValueField.updateValueFromSource();
		inferiorBoundFValueField.setEnabled(showAllFailureSurfacesCheckBox.isSelected() && inferiorBoundEnabledCheckBox.isSelected());
		
		superiorBoundEnabledCheckBox.updateValueFromSource();
		superiorBoundEnabledCheckBox.setEnabled(showAllFailureSurfacesCheckBox.isSelected());
		superiorBoundFValueField.updateValueFromSource();
		superiorBoundFValueField.setEnabled(showAllFailureSurfacesCheckBox.isSelected() && superiorBoundEnabledCheckBox.isSelected());
		
		// Refreshed on every update, because the shown count changes with the bounds and the
		// show-all switch.
		surfaceCountInfoLabel.setText(Resource.getLabel("nombre_surfaces_affichees", new String[]{	"%n", ""+situation.getFailureSurfaceCountToShow() +"/"+situation.getFailureSurfacesCount() }));
		
		// Presetting the bounds is only offered while all surfaces are shown, the same rule that
		// governs the bound controls.
		seeAllFailureSurfacesButton.setEnabled(showAllFailureSurfacesCheckBox.isSelected());
		
	}
	
}
