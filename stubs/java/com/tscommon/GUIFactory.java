// Replacement for the maker's common library (com.tscommon), written from the callers in this project.
package com.tscommon;

import com.tscommon.model.ReadOnlyLabelModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.NumberFormatter;

/**
 * Fabrique des composants graphiques communs.
 */
public class GUIFactory {

	public static final SmartNumberFormatter INTEGER_FORMATTER = new SmartNumberFormatter(new DecimalFormat("0"));
	public static final SmartNumberFormatter DECIMAL_FORMATTER_0 = new SmartNumberFormatter(new DecimalFormat("0.0"));
	public static final SmartNumberFormatter DECIMAL_FORMATTER_00 = new SmartNumberFormatter(new DecimalFormat("0.00"));
	public static final SmartNumberFormatter DECIMAL_FORMATTER_000 = new SmartNumberFormatter(new DecimalFormat("0.000"));
	public static final SmartNumberFormatter DECIMAL_FORMATTER_0000 = new SmartNumberFormatter(new DecimalFormat("0.0000"));
	public static final SmartNumberFormatter SCIENTIFIC_FORMATTER_00E00 = new SmartNumberFormatter(new DecimalFormat("0.00E00"));

	/** Molette sur une liste déroulante active : sélectionne l'élément précédent ou suivant. */
	public static final MouseWheelListener COMBO_BOX_MOUSE_WHEEL_LISTENER = new MouseWheelListener() {
		public void mouseWheelMoved(MouseWheelEvent e) {
			JComboBox<?> comboBox = (JComboBox<?>) e.getSource();
			if (!comboBox.isEnabled() || comboBox.getItemCount() == 0) return;
			int index = comboBox.getSelectedIndex() + (e.getWheelRotation() > 0 ? 1 : -1);
			if (index >= 0 && index < comboBox.getItemCount()) comboBox.setSelectedIndex(index);
		}
	};

	/** Formateur de nombres qui accepte tout Number et rend des Double. */
	public static class SmartNumberFormatter extends NumberFormatter {
		public SmartNumberFormatter(NumberFormat format) {
			super(format);
			setValueClass(Double.class);
		}
	}

	/** Étiquette dont le texte peut venir d'un modèle, relu à chaque affichage. */
	public static class PJLabel extends JLabel {
		private final ReadOnlyLabelModel model;

		public PJLabel(ReadOnlyLabelModel model) {
			this.model = model;
		}

		public PJLabel(String text) {
			super(text);
			this.model = null;
		}

		@Override
		public String getText() {
			return model != null ? model.getText() : super.getText();
		}
	}

	/** Liste déroulante typée. */
	public static class PJComboBox<T> extends JComboBox<T> {
		public PJComboBox(T[] items) {
			super(items);
		}

		@SuppressWarnings("unchecked")
		public T getSelectedItem2() {
			return (T) getSelectedItem();
		}

		public <U extends T> void setSelectedItem2(U o) {
			setSelectedItem(o);
		}

		/**
		 * Remplace le contenu en gardant l'élément sélectionné s'il y est encore, sinon le premier ;
		 * les écouteurs ne voient pas la liste vide du remplacement.
		 */
		public void setNewValues(T[] values) {
			T selected = getSelectedItem2();
			ItemListener[] listeners = getItemListeners();
			for (ItemListener listener : listeners) removeItemListener(listener);
			removeAllItems();
			for (T value : values) addItem(value);
			setSelectedItem(selected);
			for (ItemListener listener : listeners) addItemListener(listener);
		}

		public void setSelectedIndexWithoutNotifyingItemListeners(int index) {
			ItemListener[] listeners = getItemListeners();
			for (ItemListener listener : listeners) removeItemListener(listener);
			setSelectedIndex(index);
			for (ItemListener listener : listeners) addItemListener(listener);
		}
	}

	public static class PJSpinner extends JSpinner {
		public PJSpinner(SpinnerNumberModel model, int columns, NumberFormatter formatter) {
			super(model);
			JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) getEditor();
			editor.getTextField().setColumns(columns);
			if (formatter != null) editor.getTextField().setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(formatter));
		}
	}

	public static class PJTabbedPane extends JTabbedPane {
	}

	/** Étiquette à partir de clés de libellé et d'info-bulle. */
	public static PJLabel createLabel(String labelKey, String tipKey) {
		return createLabel2(Resource.getLabel(labelKey), tipKey == null ? null : Resource.getLabel(tipKey));
	}

	/** Étiquette à partir d'un texte et d'une info-bulle déjà traduits. */
	public static PJLabel createLabel2(String text, String tip) {
		PJLabel label = new PJLabel(text);
		label.setToolTipText(tip);
		return label;
	}

	public static PJLabel createLabel2(String text, String tip, ReadOnlyLabelModel model) {
		PJLabel label = new PJLabel(model);
		label.setToolTipText(tip);
		return label;
	}

	public static JButton createButton(String text) {
		return createButton(text, null, null);
	}

	public static JButton createButton(Icon icon, String tip) {
		return createButton(null, icon, tip);
	}

	public static JButton createButton(String text, Icon icon, String tip) {
		JButton button = new JButton(text, icon);
		button.setToolTipText(tip);
		return button;
	}

	public static JButton createButton(String text, Icon icon, String tip, Dimension size) {
		JButton button = createButton(text, icon, tip);
		button.setPreferredSize(size);
		return button;
	}

	/** Bouton de menu, libellé sous l'icône. */
	public static JButton createUnderButton(Icon icon, String labelKey, String tipKey) {
		JButton button = new JButton(Resource.getLabel(labelKey), icon);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		if (tipKey != null) button.setToolTipText(Resource.getLabel(tipKey));
		return button;
	}

	public static JRadioButton createRadioButton(Component parent, ButtonGroup group, String labelKey, String tipKey, ActionListener listener) {
		return createRadioButton(parent, group, labelKey, tipKey, listener, false);
	}

	public static JRadioButton createRadioButton(Component parent, ButtonGroup group, String labelKey, String tipKey, ActionListener listener, boolean selected) {
		JRadioButton button = new JRadioButton(Resource.getLabel(labelKey), selected);
		if (tipKey != null) button.setToolTipText(Resource.getLabel(tipKey));
		if (listener != null) button.addActionListener(listener);
		group.add(button);
		return button;
	}

	/** Un bouton radio par constante de l'énumération, tous dans le même groupe. */
	public static <E extends Enum<E>> JRadioButton[] createLinkedRadioButtons(Class<E> enumClass, ActionListener listener) {
		E[] constants = enumClass.getEnumConstants();
		JRadioButton[] buttons = new JRadioButton[constants.length];
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < constants.length; i++) {
			buttons[i] = new JRadioButton(constants[i].toString());
			buttons[i].addActionListener(listener);
			group.add(buttons[i]);
		}
		return buttons;
	}

	public static JCheckBox createCheckBox(String labelKey, Icon icon, boolean selected, String tipKey) {
		JCheckBox checkBox = new JCheckBox(Resource.getLabel(labelKey), icon, selected);
		checkBox.setToolTipText(Resource.getLabel(tipKey));
		return checkBox;
	}

	public static <T> PJComboBox<T> createComboBox(T[] items) {
		PJComboBox<T> comboBox = new PJComboBox<T>(items);
		comboBox.addMouseWheelListener(COMBO_BOX_MOUSE_WHEEL_LISTENER);
		return comboBox;
	}

	public static JSpinner createSpinnerNum(int value, int min, int max, int step, int columns) {
		return new PJSpinner(new SpinnerNumberModel(value, min, max, step), columns, null);
	}

	public static PJSpinner createSpinnerNum(double value, double min, double max, double step, int columns, NumberFormatter formatter) {
		return new PJSpinner(new SpinnerNumberModel(value, min, max, step), columns, formatter);
	}

	/** Panneau défilant dont la molette avance plus vite que par défaut. */
	public static JScrollPane createWheelFastScrollPane(Component view) {
		return createWheelFastScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	public static JScrollPane createWheelFastScrollPane(Component view, int verticalPolicy, int horizontalPolicy) {
		JScrollPane scrollPane = new JScrollPane(view, verticalPolicy, horizontalPolicy);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
		return scrollPane;
	}

	/** Ouvre un sélecteur de fichier ; rend le fichier choisi, ou null si annulé. */
	public static File showOpenFileChooser(Component parent, File directory, String title, String approveText, boolean acceptAll, FileFilter selectedFilter, FileFilter[] filters) {
		JFileChooser chooser = new JFileChooser(directory);
		chooser.setDialogTitle(title);
		chooser.setAcceptAllFileFilterUsed(acceptAll);
		for (FileFilter filter : filters) chooser.addChoosableFileFilter(filter);
		chooser.setFileFilter(selectedFilter);
		return chooser.showDialog(parent, approveText) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}
}
