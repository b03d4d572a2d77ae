/*
 * Lets the user view and edit the Ru coefficient of each soil layer for one stage. In vertical
 * display mode with a project loaded, the constructor builds a panel with a back button to the
 * stage properties, a reset button and a three-column table (number, layer name, Ru). The table's
 * inner model does not store rows: it reads layers from the project and reads and writes Ru
 * through the stage on every call. An edit outside 0 to 1 is refused with a warning dialog, and
 * every edit then refreshes the main frame. The reset button writes 0 into every row.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.XTable;
import com.tscommon.model.DirectTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.NumberFormatter;

/**
 * Propriétés des coefficients Ru.
 *
 */

@SuppressWarnings("serial")
public class RuValuePropertyPanel extends PropertyPanel {

    /**
     * The table bound to the Ru model; update() revalidates it.
     */
    private XTable table;

    private RuValueForLayersTableModel ruValueForLayersTableModel;

    /**
     * Besides resetting, this button is handed to the Tab and Shift-Tab key actions of the table.
     */
    private JButton reset_bt;

    /**
     * The stage whose per-layer Ru values the model and the reset action read and write.
     */
    private Stage stage;

    public RuValuePropertyPanel(Stage stage) {
        this.stage = stage;
        // The display mode is checked only once, at construction.
        if (MainFrame.getMainFrame().getDisplayMode() == MainFrame.DisplayMode.VERTICAL_MODE) {
            if (!Project.getProject().isNull()) {
                // construction panel vue verticale
                JPanel ruValueForLayersPropertyPanel = new PropertyPanel.LayoutWithBackButtonPanel(GUIFactory.createLabel("ru_par_couche_titre", "ru_par_couche"), //$NON-NLS-1$ //$NON-NLS-2$
                        new StagePropertyPanel(stage));

                // construction panel centre
                JPanel buttons_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                // Created before the table so it can be passed to the keyboard actions registered
                // just after.
                reset_bt = GUIFactory.createButton(Resource.getLabel("bouton_remise_zero_ru"), null, Resource.getLabel("bouton_remise_zero_ru_tip")); //$NON-NLS-1$ //$NON-NLS-2$
                buttons_panel.add(reset_bt);

                this.ruValueForLayersTableModel = new RuValueForLayersTableModel();
                table = new XTable(ruValueForLayersTableModel);
            
                // raccourcis clavier
                new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"), reset_bt);
                new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"), reset_bt);
                new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
                new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));
             // edit cells
                table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(ruValueForLayersTableModel));
                table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());
    
                // table dans un scroll pane
                JScrollPane scrollPane = new JScrollPane(table);
                // The small preferred viewport is paired with fillsViewportHeight, so the table
                // still covers the whole scroll area when it has few layers.
                table.setPreferredScrollableViewportSize(new Dimension(50, 70));
                table.setFillsViewportHeight(true);
                table.getTableHeader().setReorderingAllowed(false);
                table.getTableHeader().setResizingAllowed(false);
                table.setRowHeight(20);
    
                DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
                defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
                // Number and name columns are centred; the Ru column keeps the Double renderer set
                // above.
                table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
                table.getColumnModel().getColumn(1).setCellRenderer(defaultTableCellRenderer);
    
                table.addFocusListener(new FocusAdapter() {
                    public void focusGained(FocusEvent e) {
                        try {
                            // si aucune cellule n'est sélectionnée
                            // la première cellule est sélectionnée
                            if (table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0) {
                        	table.changeSelection(0, 2, true, false);
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
    
                initColumnWidth(table);
                JPanel centerPanel = new JPanel(new BorderLayout());
                centerPanel.add(scrollPane, BorderLayout.CENTER);
    
                centerPanel.add(buttons_panel, BorderLayout.NORTH);
                ruValueForLayersPropertyPanel.add(centerPanel, BorderLayout.CENTER);
    
                reset_bt.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Column index 2 is the Ru column in the model below.
                        int COLUMN_RU = 2;
                        // Table rows equal the project's soil layer count. Writing 0 through the
                        // model is within range, so no dialog appears, but the main frame is
                        // refreshed once per row.
                        for (int row = 0; row < table.getRowCount(); row++) {
                            ruValueForLayersTableModel.setValueAt(0., row, COLUMN_RU);
                            RuValuePropertyPanel.this.stage.setRuValueForLayer(Project.getProject().getSoilLayer(row), 0.);
                        }
                    }
                });
    
                // bordure
                setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_phase")));
                add(ruValueForLayersPropertyPanel);
            }
        } else { // TODO initialiser la vue horizontale
            if (!Project.getProject().isNull()) {
                
            }
        }
    }

    /**
     * Initialise la largeur des colonnes du tableau.
     *
     * @param table
     */
    private void initColumnWidth(XTable table) {
        // Column 0 gets a preferred width of 1, so the number column stays as narrow as the layout
        // allows. The other columns are sized to their header through sizeWidthToFit.
        TableColumn column = null;
        for (int i = 0; i < table.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
            if (i == 0) {
                column.setPreferredWidth(1);
            } else {
                column.sizeWidthToFit();
            }
        }
    }

    @Override
    public boolean isCorrect() {
        // No check is done at panel level, because the model already refuses out-of-range Ru
        // values when they are edited.
        return true;
    }

    /**
     * Rows mirror the project's soil layers in order: row i is layer i. Adding or removing a layer
     * therefore changes the table on its next repaint, with no copy to keep in sync.
     */
    private class RuValueForLayersTableModel extends DirectTableModel {

        private String[] columnNames = { Resource.getLabel("numero"), Resource.getLabel("colonne_nom_couche"), //$NON-NLS-1$ //$NON-NLS-2$
                Resource.getLabel("colonne_ru") //$NON-NLS-1$
        };

        protected String[] toolTips = { Resource.getLabel("numero_elements_ru_par_couche_tip"), Resource.getLabel("colonne_nom_couche_tip"), //$NON-NLS-1$ //$NON-NLS-2$
                Resource.getLabel("colonne_ru_tip") //$NON-NLS-1$
        };

        public RuValueForLayersTableModel() {
            super(new Object[] { 0., 0., 0. });
        }

        public int getRowCount() {
            return Project.getProject().getSoilLayerCount();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                // Row numbers are shown 1-based, so row 0 displays 1.
                return rowIndex + 1;
            }
            if (columnIndex == 1) {
                return Project.getProject().getSoilLayer(rowIndex).getName();
            }
            if (columnIndex == 2) {
                // Ru comes from the stage keyed by the layer object, not from the model, so the
                // stage stays the only store.
                return stage.getRuValueForLayer(Project.getProject().getSoilLayer(rowIndex));
            } else {
                return Double.valueOf(0.);
            }
        }

        public boolean isCellEditable(int row, int col) {
            // Only the Ru column (index 2) is editable; the number and name columns are read-only.
            return col > 1;
        }

        public void setValueAt(Object value, int row, int col) {
            if (col > 1) { // column Ru
                double val = ((Double) value).doubleValue();
                // The bounds are inclusive: 0 and 1 are accepted, while 1.2 or -0.1 shows the
                // warning and leaves the stage unchanged.
                if (val >= 0.0 && val <= 1.0) {
                    stage.setRuValueForLayer(Project.getProject().getSoilLayer(row), val);
                } else {
                    JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("modification_ru") + "\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            + Resource.getLabel("modification_annulee"), Resource.getLabel("modification_ru_titre"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }

            // mise à jour de la barre d'information
            MainFrame.getMainFrame().updateAll();
            fireTableModelChanged(new int[] { row, row, col });
        }

        public String[] getTooltips() {
            return toolTips;
        }

        public NumberFormatter getFormatterFor(String columnName) {
            // The column is matched by its localized header label, which is the string held in
            // columnNames[2].
            if (columnName.equals(columnNames[2])) {
                return GUIFactory.DECIMAL_FORMATTER_00;
            } else {
                return null;
            }
        }

        public Class<?> getColumnClass(int columnIndex) {
            // Column 2 reports Double, which routes it to the Double renderer and editor
            // registered on the table.
            return (columnIndex == 0 ? Integer.class : columnIndex == 1 ? String.class : Double.class);
        }

        public String getStringForRow(int rowIndex) {
            return "";
        }

        public Sorter[] getAvailableSorters() {
            return new Sorter[0];
        }

        /**
         * Rows follow the soil layers, so adding and removing rows here change nothing and return
         * null.
         */
        public Object[] addRow(Object[] values) {
            return null;
        }

        public Object[] removeRow(int rowIndex) {
            return null;
        }
    }

    @Override
    public void update() {
        // Asks the table to lay itself out again, so a change in the number of soil layers is
        // reflected.
        table.revalidate();
    }
}
