/*
 * Shows the per-surface results of one Situation as a read-only table, picking one of five table
 * models from the display type. Each model reads its rows straight from the situation's failure
 * surfaces, in the situation's own order, and casts each surface to the shape that display type
 * expects. The table's renderer tints the critical surface's row and adds legend tooltips to the
 * factor columns. Selecting rows writes the lead row's surface back into the situation as its
 * selected surface and repaints the graphics. Two buttons hand the table model to SummaryWizard,
 * one for the clipboard and one for its exportToExcel routine.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.result.FailureCircle;
import com.obtevel.business.result.FailurePolyline;
import com.obtevel.business.result.LogarithmicFailureSpiral;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.wizard.SummaryWizard;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.XTable;
import com.tscommon.model.DirectTableModel;
import com.tscommon.model.ReadOnlyDirectTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.NumberFormatter;

/**
 * Panel built entirely in the constructor. After construction only the situation and critical
 * index can be read back, and the renderers below read the critical index through its getter.
 */
public class SurfaceResultPanel extends JPanel {
    /**
     * Shared with the table model and the selection listener. The listener writes the selected
     * failure surface into it, so the panel changes situation state as well as displaying it.
     */
    private final Situation situation;
    /**
     * Chooses the table model, the legend columns and the row layout; kept only for the
     * constructor's branching.
     */
    private final ResultPropertyPanel.DisplayTableType displayTableType;
    /**
     * Built in exactly one constructor branch, which is how a final field can be set from five
     * different places.
     */
    private final XTable table;
    /**
     * One-based surface number: the renderers compare it with a zero-based row as row == index -
     * 1, so an index of 3 tints the third row (row 2).
     */
    private final int criticalSurfaceIndex;

    /**
     * Background for every cell of the critical surface's row, in both legend and ordinary
     * columns.
     */
    public static final Color CRITICAL_SURFACE_HIGHLIGHT_COLOR = new Color(252, 96, 96);

    public Situation getSituation() {
        return situation;
    }

    /**
     * Read by the renderers on every cell paint rather than capturing the field, so all five
     * anonymous tables share this one lookup.
     */
    public int getCriticalSurfaceIndex() {
        return criticalSurfaceIndex;
    }

    /**
     * Opens with no pre-selected row; the -1 is the "none" value the full constructor checks with
     * selectedSurfaceIndex > -1.
     */
    public SurfaceResultPanel(ResultPropertyPanel.DisplayTableType type, Situation situation, int criticalSurfaceIndex){
        this(type, situation, criticalSurfaceIndex, -1);
    }

    /**
     * selectedSurfaceIndex is a zero-based row (unlike criticalSurfaceIndex) and -1 means no
     * initial selection. A null type throws at the first equals call, and any type other than the
     * four tested ones, YIELD_DESIGN_LOGARITHMIC_SPIRALS included, falls through to the
     * yield-design model.
     */
    public SurfaceResultPanel(ResultPropertyPanel.DisplayTableType type, Situation situation, int criticalSurfaceIndex, int selectedSurfaceIndex){
        this.situation = situation;
        this.displayTableType = type;
        this.criticalSurfaceIndex = criticalSurfaceIndex;

        // The table's scroll pane takes CENTER and the export buttons take SOUTH, so the table
        // gets whatever height is left.
        setLayout(new BorderLayout());

        // Circular surfaces with lambda and mu columns: the model casts every surface to
        // FailureCircle, so the situation must hold only circles for this type.
        if (displayTableType.equals(ResultPropertyPanel.DisplayTableType.PERTURBATIONS_CIRCULAR_SURFACE)){
            PerturbationCircularSurfaceTableModel perturbationCircularSurfaceTableModel = new PerturbationCircularSurfaceTableModel(situation);
            // Anonymous subclass so each cell can be restyled after the normal renderer has run.
            // The five branches differ only in the model and in which columns count as legend
            // columns.
            table = new XTable(perturbationCircularSurfaceTableModel) {
                // Swing reuses one renderer component for many cells. Every path therefore goes
                // through setTooltipAndFontStyleForCellTable, which keeps one cell's tooltip or
                // font from carrying over to the next.
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    Component c = super.prepareRenderer(renderer, row, column);
                    // Only JComponents carry tooltips and fonts, so any other renderer component
                    // is returned untouched.
                    if (c instanceof JComponent jc) {
                        Font f = jc.getFont();
                        // Column 4 is the total factor column of
                        // PerturbationCircularSurfaceTableModel; if that model's column order
                        // changes, this number must follow it.
                        if (column == 4) {
                            // Display the failure mode legend
                            String s = getValueAt(row, column).toString();
                            // The value goes through its string form and back to a double, so both
                            // Double and Integer cells reach getTooltipForLegendF. For example, a
                            // cell holding 997.0 yields the "legende_f_997" tooltip.
                            double d = GraphicalPanel.smartParseDouble(s);
                            String toolTip = getTooltipForLegendF(d);
                            PropertyPanel.setTooltipAndFontStyleForCellTable(jc, toolTip, f);
                            // A legend column on the critical row gets the highlight colour, but a
                            // legend tooltip takes priority over the critical-surface tooltip.
                            if (row == getCriticalSurfaceIndex() - 1) {
                                jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                                // The critical-surface label is shown only when the value matched
                                // no legend entry, so the legend text is not overwritten.
                                if (toolTip == null) {
                                    jc.setToolTipText(Resource.getLabel("surface_critique"));
                                }
                            }
                        } else {
                            // Ordinary columns on the critical row: the helper runs first with a
                            // null tooltip, and the critical label is set after it so the helper
                            // cannot clear it.
                            if (row == getCriticalSurfaceIndex() - 1) {
                                jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                                PropertyPanel.setTooltipAndFontStyleForCellTable(jc, null, f);
                                jc.setToolTipText(Resource.getLabel("surface_critique"));
                            } else {
                                // Non-critical rows still pass through the helper with a null
                                // tooltip, so a reused component loses any tooltip left from a
                                // critical or legend cell.
                                PropertyPanel.setTooltipAndFontStyleForCellTable(jc, null, f);
                            }
                        }
                    }
                    // The same component the renderer produced is returned; only its styling has
                    // changed.
                    return c;
                }
            };

            // This model reports Double for every column, so this renderer covers all columns
            // except column 0, which gets its own renderer next.
            table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(perturbationCircularSurfaceTableModel));
            // Centrer la première colonne
            DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
            defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            // A renderer set on the column takes precedence over the class default, so the surface
            // number is centred and not drawn through the Double renderer.
            table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

        } else if (displayTableType.equals(ResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE)){
            // Circular surfaces with driving moment and separate soil, load and total factors;
            // every surface must be a FailureCircle.
            NonPerturbationCircularSurfaceTableModel nonPerturbationCircularSurfaceTableModel = new NonPerturbationCircularSurfaceTableModel(situation);
            table = new XTable(nonPerturbationCircularSurfaceTableModel) {
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    Component c = super.prepareRenderer(renderer, row, column);
                    if (c instanceof JComponent jc) {
                        Font f = jc.getFont();
                        // Columns 5, 6 and 7 are the soil, load and total factors of
                        // NonPerturbationCircularSurfaceTableModel, the only columns that get the
                        // value legend.
                        if (column == 5 || column == 6 || column == 7) {
                            // Display the failure mode legend
                            String s = getValueAt(row, column).toString();
                            double d = GraphicalPanel.smartParseDouble(s);
                            String toolTip = getTooltipForLegendF(d);
                            PropertyPanel.setTooltipAndFontStyleForCellTable(jc, toolTip, f);
                            if (row == getCriticalSurfaceIndex() - 1) {
                                jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                                if (toolTip == null) {
                                    jc.setToolTipText(Resource.getLabel("surface_critique"));
                                }
                            }
                        } else {
                            // Same critical-row handling as every branch: the highlight and
                            // critical label go on all non-legend cells of that row.
                            if (row == getCriticalSurfaceIndex() - 1) {
                                jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                                PropertyPanel.setTooltipAndFontStyleForCellTable(jc, null, f);
                                jc.setToolTipText(Resource.getLabel("surface_critique"));
                            } else {
                                PropertyPanel.setTooltipAndFontStyleForCellTable(jc, null, f);
                            }
                        }
                    }
                    return c;
                }
            };

            // Every column of this model reports Double, so apart from the centred column 0 all
            // cells use this renderer.
            table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(nonPerturbationCircularSurfaceTableModel));
            // Centrer la première colonne
            DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
            defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

        } else if (displayTableType.equals(ResultPropertyPanel.DisplayTableType.PERTURBATIONS_POLYGONAL_SURFACE)){
            // Polygonal surfaces with lambda and mu: the model casts every surface to
            // FailurePolyline, and columns 0 and 1 are reported as Integer.
            PerturbationPolygonalSurfaceTableModel perturbationPolygonalSurfaceTableModel = new PerturbationPolygonalSurfaceTableModel(situation);
            table = new XTable(perturbationPolygonalSurfaceTableModel) {
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    Component c = super.prepareRenderer(renderer, row, column);
                    if (c instanceof JComponent jc) {
                        Font f = jc.getFont();
                        // Columns 2, 3 and 4 are the soil, load and total factors here; lambda and
                        // mu in columns 5 and 6 get no legend.
                        if (column == 2 || column == 3 || column == 4) {
                            // Display the failure mode legend
                            String s = getValueAt(row, column).toString();
                            double d = GraphicalPanel.smartParseDouble(s);
                            String toolTip = getTooltipForLegendF(d);
                            PropertyPanel.setTooltipAndFontStyleForCellTable(jc, toolTip, f);
                            if (row == getCriticalSurfaceIndex() - 1) {
                                jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                                if (toolTip == null) {
                                    jc.setToolTipText(Resource.getLabel("surface_critique"));
                                }
                            }
                        } else {
                            if (row == getCriticalSurfaceIndex() - 1) {
                                jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                                PropertyPanel.setTooltipAndFontStyleForCellTable(jc, null, f);
                                jc.setToolTipText(Resource.getLabel("surface_critique"));
                            } else {
                                PropertyPanel.setTooltipAndFontStyleForCellTable(jc, null, f);
                            }
                        }
                    }
                    return c;
                }
            };

            table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(perturbationPolygonalSurfaceTableModel));
            // Centrer la première colonne
            DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
            defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

        } else if (displayTableType.equals(ResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE)){
            // Polygonal surfaces without lambda and mu: five columns, the last three being the
            // factors that take the legend.
            NonPerturbationPolygonalSurfaceTableModel nonPerturbationPolygonalSurfaceTableModel = new NonPerturbationPolygonalSurfaceTableModel(situation);
            table = new XTable(nonPerturbationPolygonalSurfaceTableModel) {
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    Component c = super.prepareRenderer(renderer, row, column);
                    if (c instanceof JComponent jc) {
                        Font f = jc.getFont();
                        // Columns 2 to 4 are soil, load and total factor, the same positions as in
                        // the perturbation polygonal model.
                        if (column == 2 || column == 3 || column == 4) {
                            // Display the failure mode legend
                            String s = getValueAt(row, column).toString();
                            double d = GraphicalPanel.smartParseDouble(s);
                            String toolTip = getTooltipForLegendF(d);
                            PropertyPanel.setTooltipAndFontStyleForCellTable(jc, toolTip, f);
                            if (row == getCriticalSurfaceIndex() - 1) {
                                jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                                if (toolTip == null) {
                                    jc.setToolTipText(Resource.getLabel("surface_critique"));
                                }
                            }
                        } else {
                            if (row == getCriticalSurfaceIndex() - 1) {
                                jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                                PropertyPanel.setTooltipAndFontStyleForCellTable(jc, null, f);
                                jc.setToolTipText(Resource.getLabel("surface_critique"));
                            } else {
                                PropertyPanel.setTooltipAndFontStyleForCellTable(jc, null, f);
                            }
                        }
                    }
                    return c;
                }
            };

            table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(nonPerturbationPolygonalSurfaceTableModel));
            // Centrer la première colonne
            DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
            defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

        } else {
            // Fallback branch using logarithmic spirals: every surface must be a
            // LogarithmicFailureSpiral, whatever display type reached this branch.
            YieldDesignLogarithmicSurfaceTableModel yieldDesignLogarithmicSurfaceTableModel = new YieldDesignLogarithmicSurfaceTableModel(situation);
            table = new XTable(yieldDesignLogarithmicSurfaceTableModel) {
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    Component c = super.prepareRenderer(renderer, row, column);
                    if (c instanceof JComponent jc) {
                        Font f = jc.getFont();
                        // Columns 5, 6 and 7 are soil, load and total factor, matching the
                        // yield-design model's column order.
                        if (column == 5 || column == 6 || column == 7) {
                            // Display the failure mode legend
                            String s = getValueAt(row, column).toString();
                            double d = GraphicalPanel.smartParseDouble(s);
                            String toolTip = getTooltipForLegendF(d);
                            PropertyPanel.setTooltipAndFontStyleForCellTable(jc, toolTip, f);
                            if (row == getCriticalSurfaceIndex() - 1) {
                                jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                                if (toolTip == null) {
                                    jc.setToolTipText(Resource.getLabel("surface_critique"));
                                }
                            }
                        } else {
                            if (row == getCriticalSurfaceIndex() - 1) {
                                jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                                PropertyPanel.setTooltipAndFontStyleForCellTable(jc, null, f);
                                jc.setToolTipText(Resource.getLabel("surface_critique"));
                            } else {
                                PropertyPanel.setTooltipAndFontStyleForCellTable(jc, null, f);
                            }
                        }
                    }
                    return c;
                }
            };

            table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(yieldDesignLogarithmicSurfaceTableModel));
            // Centrer la première colonne
            DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
            defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
        }

        // Registered for Double cells, but each model here inherits from ReadOnlyDirectTableModel,
        // so this editor only runs if that base class allows editing.
        table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());
        JScrollPane scrollPane = new JScrollPane(table);
        // A small preferred viewport lets the BorderLayout decide the real size;
        // fillsViewportHeight makes the table fill the pane even with few rows.
        table.setPreferredScrollableViewportSize(new Dimension(50, 70));
        table.setFillsViewportHeight(true);
        table.getTableHeader().setResizingAllowed(true);
        table.setRowHeight(20);
        // Several rows may be selected, but only the lead row is passed to the situation, so the
        // graphics show one surface at a time.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // The initial row is selected before the listener is attached, so opening the panel
        // neither changes the situation's selected surface nor triggers a repaint.
        if (selectedSurfaceIndex > -1){
            table.setRowSelectionInterval(selectedSurfaceIndex, selectedSurfaceIndex);
        }

        // Turns table selection into situation state. It relies on row n being failure surface n,
        // which holds because every model returns no sorters.
        table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        // An empty selection, or a selection with no lead row, clears the
                        // situation's selected surface instead of keeping a stale one.
                        if (table.getSelectedRowCount() > 0){
                            if (table.getSelectionModel().getLeadSelectionIndex() != -1){
                               // The lead index is the row the user last clicked; with ctrl-clicks
                               // on rows 1 and 4 it is row 4, so surface index 4 becomes the
                               // selection.
                               situation.setSelectedFailureSurface(situation.getFailureSurface(table.getSelectionModel().getLeadSelectionIndex()));
                            } else {
                                situation.setSelectedFailureSurface(null);
                            }
                        } else {
                            situation.setSelectedFailureSurface(null);
                        }
                        // Called on every selection change, including intermediate events during a
                        // drag, so only graphics are refreshed and not the whole interface.
                        MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.JUST_GRAPHICS);
                    }
                }
        );

        // Scrolls to the pre-selected row if there is one; otherwise it scrolls to the critical
        // row, converting its one-based number to a zero-based row.
        if (selectedSurfaceIndex > -1) {
            PropertyPanel.scrollToVisible(table, selectedSurfaceIndex, 0);
        } else{
            PropertyPanel.scrollToVisible(table, criticalSurfaceIndex - 1, 0);
        }

        // The scroll pane wraps the table so the header and scrolling work.
        add(scrollPane, BorderLayout.CENTER);

        // Add export button
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Clipboard export: the click reads the table's current model, so the export shows
        // whatever rows the situation holds at that moment.
        JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
        copyButton.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Each of the five models extends ReadOnlyDirectTableModel, so this cast
                        // holds whichever branch built the table.
                        SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame());
                    }
                }
        );
        buttonPanel.add(copyButton);

        // Spreadsheet export mirrors the clipboard button, with the same model and main frame as
        // parent.
        JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
        exportButton.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The main frame is passed to SummaryWizard along with the model, so any
                        // dialog it opens has a parent window.
                        SummaryWizard.exportToExcel((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame());
                    }
                }
        );
        buttonPanel.add(exportButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Maps a parsed cell value to a legend tooltip by exact comparison with six specific values,
     * 994 to 999, each with its own resource label. Any other value returns null, for example
     * 998.5 or NaN, because Double.compare finds no match; callers treat null as "no legend".
     */
    private String getTooltipForLegendF(double f){
        // Double.compare is used rather than ==, so the test is an exact bitwise-ordered
        // comparison and a value like 998.9999 never matches.
        if (Double.compare(f, 999) == 0){
            return Resource.getLabel("legende_f_999");
        } else if (Double.compare(f, 998) == 0){
            return Resource.getLabel("legende_f_998");
        } else if (Double.compare(f, 997) == 0){
            return Resource.getLabel("legende_f_997");
        } else if (Double.compare(f, 996) == 0){
            return Resource.getLabel("legende_f_996");
        } else if (Double.compare(f, 995) == 0){
            return Resource.getLabel("legende_f_995");
        } else if (Double.compare(f, 994) == 0){
            return Resource.getLabel("legende_f_994");
        } else {
            return null;
        }
    }


    /**
     * Returns a resource key rather than translated text, so the caller must resolve it through
     * the label lookup; a null type throws when the switch reads it.
     */
    public static String getTitleTooltip(ResultPropertyPanel.DisplayTableType type){
        switch (type){
            case NON_PERTURBATIONS_CIRCULAR_SURFACE :
                return "resultat_detaille_par_surface_tip_non_perturbation_circulaire";
            case NON_PERTURBATIONS_POLYGONAL_SURFACE:
                return "resultat_detaille_par_surface_tip_non_perturbation_quelconque";
            case PERTURBATIONS_CIRCULAR_SURFACE:
                return "resultat_detaille_par_surface_tip_perturbation_circulaire";
            case PERTURBATIONS_POLYGONAL_SURFACE:
                return "resultat_detaille_par_surface_tip_perturbation_quelconque";
            case YIELD_DESIGN_LOGARITHMIC_SPIRALS:
                return "resultat_detaille_par_surface_tip_rupture";
        }
        // Reached only by an enum constant not listed above; callers then get an empty key.
        return "";
    }


    /**
     * Seven columns per FailureCircle: number, centre x and y, radius, total factor, lambda and
     * mu. Rows come live from the situation, so the count follows getFailureSurfacesCount on each
     * call.
     */
    public static class PerturbationCircularSurfaceTableModel extends ReadOnlyDirectTableModel {
        private final Situation situation;
        /**
         * These display names are also the lookup keys for getFormatterFor, so two columns whose
         * labels resolve to the same text would get the same formatter.
         */
        private final String[] columnNames = {Resource.getLabel("num_surf"),
                Resource.getLabel("x0_tip"),
                Resource.getLabel("y0_tip"),
                Resource.getLabel("rayon_tip"),
                Resource.getLabel("f_total"),
                Resource.getLabel("lambda"),
                Resource.getLabel("mu")
        };

        /**
         * Built per instance when the model is created: unit-bearing entries give
         * Resource.getLabel a placeholder and the project's current length unit, so the text
         * reflects units at construction time.
         */
        private final String[] tooltips = {
                        Resource.getLabel("num_surf_tip"),
                        Resource.getLabel("x0", new String[]{"%s", Project.getProject().getUnitSystem().getLengthUnitString()}),
                        Resource.getLabel("y0", new String[]{"%s", Project.getProject().getUnitSystem().getLengthUnitString()}),
                        Resource.getLabel("rayon_equivalent", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}),
                        Resource.getLabel("f_total_tip"),
                        Resource.getLabel("lambda_tip"),
                        Resource.getLabel("mu_tip")};

        public PerturbationCircularSurfaceTableModel(Situation situation){
            this.situation = situation;
        }

        /**
         * Re-read on every call, so the table follows the situation without being notified, up to
         * its next repaint.
         */
        public int getRowCount() {
            return this.situation.getFailureSurfacesCount();
        }

        public int getColumnCount() {
            return this.columnNames.length;
        }

        public String getColumnName(int col) {
            return this.columnNames[col];
        }


        /**
         * Each branch fetches and casts the surface again; a surface that is not a FailureCircle
         * throws ClassCastException here during painting.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                // The stored surface number is shown rather than rowIndex + 1, so the numbering is
                // whatever the result holds.
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getSurfaceNumber();
            } else if (columnIndex == 1) {
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getCenter().getX();
            } else if (columnIndex == 2) {
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getCenter().getY();
            } else if (columnIndex == 3) {
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getRadius();
            } else if (columnIndex == 4) {
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getTotalF();
            } else if (columnIndex == 5) {
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getLambda();
            } else if (columnIndex == 6) {
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getMu();
            }

            // Columns outside 0 to 6 yield 0.0 instead of throwing; the table never asks for them
            // because getColumnCount caps it at seven.
            return 0.0;
        }

        /**
         * An empty sorter array keeps rows in the situation's order, which the selection listener
         * depends on when it maps a row to a surface index.
         */
        public DirectTableModel.Sorter[] getAvailableSorters() {
            return new DirectTableModel.Sorter[0];
        }

        @Override
        public NumberFormatter getFormatterFor(String s) {
            // Matches by display name: the surface number takes the integer formatter, the three
            // lengths the metre formatter and the factors, lambda and mu the safety-factor
            // formatter.
            if (s.equals(columnNames[0])) {
                return GUIFactory.INTEGER_FORMATTER;
            } else if (s.equals(columnNames[1]) || s.equals(columnNames[2]) || s.equals(columnNames[3])) {
                return ProjectPropertyPanel.METER_DECIMAL_FORMATTER;
            } else if (s.equals(columnNames[4]) || s.equals(columnNames[5])|| s.equals(columnNames[6])){
                return ProjectPropertyPanel.SAFETY_FACTOR_DECIMAL_FORMATTER;
            } else {
                // A name not among the seven columns gets no formatter; unlike the other models,
                // there is no fallback here.
                return null;
            }
        }

        /**
         * Every model returns an empty string here, so no per-row text summary is provided.
         */
        public String getStringForRow(int rowIndex) {
            return "";
        }

        public String[] getTooltips(){ return this.tooltips; }

        /**
         * Reports Double for all seven columns, including the surface number, whose cells are
         * drawn by the centred renderer set on column 0.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // type de donnée des colonnes
            return Double.class;
        }
    }

    /**
     * Eight columns per FailureCircle: number, centre, radius, driving moment, and soil, load and
     * total factors. Every surface must be a FailureCircle.
     */
    public static class NonPerturbationCircularSurfaceTableModel extends ReadOnlyDirectTableModel {
        private final Situation situation;
        /**
         * Display names double as formatter keys; the moment column's label differs from its
         * tooltip, which carries the force unit.
         */
        private final String[] columnNames = {Resource.getLabel("num_surf"),
                Resource.getLabel("x0_tip"),
                Resource.getLabel("y0_tip"),
                Resource.getLabel("rayon_sans_unite"),
                Resource.getLabel("mmot_sans_unite"),
                Resource.getLabel("f_sol"),
                Resource.getLabel("f_surch"),
                Resource.getLabel("f_total")};

        /**
         * The moment tooltip uses the project's force unit and the geometric ones its length unit,
         * both read when the model is constructed.
         */
        private final String[] tooltips = {
                Resource.getLabel("num_surf_tip"),
                Resource.getLabel("x0", new String[]{"%s", Project.getProject().getUnitSystem().getLengthUnitString()}),
                Resource.getLabel("y0", new String[]{"%s", Project.getProject().getUnitSystem().getLengthUnitString()}),
                Resource.getLabel("rayon_equivalent", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}),
                Resource.getLabel("mmot_tip", new String[]{"%s",  Project.getProject().getUnitSystem().getForceUnitString()}),
                Resource.getLabel("f_sol_tip"),
                Resource.getLabel("f_surch_tip"),
                Resource.getLabel("f_total_tip")};

        public NonPerturbationCircularSurfaceTableModel(Situation situation){
            this.situation = situation;
        }

        public int getRowCount() {
            return this.situation.getFailureSurfacesCount();
        }

        public int getColumnCount() {
            return this.columnNames.length;
        }

        public String getColumnName(int col) {
            return this.columnNames[col];
        }


        /**
         * Columns map one-to-one onto FailureCircle getters; the renderer's legend columns 5 to 7
         * are soil, load and total factor here.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getSurfaceNumber();
            } else if (columnIndex == 1) {
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getCenter().getX();
            } else if (columnIndex == 2) {
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getCenter().getY();
            } else if (columnIndex == 3) {
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getRadius();
            } else if (columnIndex == 4) {
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getDrivingMoment();
            } else if (columnIndex == 5) {
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getSoilF();
            } else if (columnIndex == 6) {
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getLoadF();
            } else if (columnIndex == 7) {
                return ((FailureCircle) this.situation.getFailureSurface(rowIndex)).getTotalF();
            }
            // Fallback for any column index above 7, which getColumnCount never reaches.
            return 0.0;
        }

        public DirectTableModel.Sorter[] getAvailableSorters() {
            return new DirectTableModel.Sorter[0];
        }

        @Override
        public NumberFormatter getFormatterFor(String s) {
            // Surface number takes the integer format, columns 1 to 3 (centre and radius) the
            // metre format.
            if (s.equals(columnNames[0])) {
                return GUIFactory.INTEGER_FORMATTER;
            } else if (s.equals(columnNames[1]) || s.equals(columnNames[2]) || s.equals(columnNames[3])) {
                return ProjectPropertyPanel.METER_DECIMAL_FORMATTER;
            } else {
                // Everything else, the driving moment included, uses the safety-factor formatter,
                // and so does any unmatched name.
                return ProjectPropertyPanel.SAFETY_FACTOR_DECIMAL_FORMATTER;
            }
        }

        public String getStringForRow(int rowIndex) {
            return "";
        }

        public String[] getTooltips(){ return this.tooltips; }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // type de donnée des colonnes
            return Double.class;
        }

    }

    /**
     * Seven columns per FailurePolyline: number, point count, soil, load and total factors, lambda
     * and mu. Every surface must be a FailurePolyline.
     */
    public static class PerturbationPolygonalSurfaceTableModel extends ReadOnlyDirectTableModel {
        private final Situation situation;
        /**
         * No unit-bearing columns, so neither names nor tooltips depend on the project's unit
         * system.
         */
        private final String[] columnNames = {Resource.getLabel("num_surf"),
                Resource.getLabel("nb_point"),
                Resource.getLabel("f_sol"),
                Resource.getLabel("f_surch"),
                Resource.getLabel("f_total"),
                Resource.getLabel("lambda"),
                Resource.getLabel("mu")
        };

        private final String[] tooltips = {
                Resource.getLabel("num_surf_tip"),
                Resource.getLabel("nb_point_tip"),
                Resource.getLabel("f_sol_tip"),
                Resource.getLabel("f_surch_tip"),
                Resource.getLabel("f_total_tip"),
                Resource.getLabel("lambda_tip"),
                Resource.getLabel("mu_tip")};

        public PerturbationPolygonalSurfaceTableModel(Situation situation){
            this.situation = situation;
        }

        public int getRowCount() {
            return this.situation.getFailureSurfacesCount();
        }

        public int getColumnCount() {
            return this.columnNames.length;
        }

        public String getColumnName(int col) {
            return this.columnNames[col];
        }


        /**
         * The point count in column 1 is the only value not shared with the circle models; all
         * others follow the same factor getters.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0){
                return ((FailurePolyline)this.situation.getFailureSurface(rowIndex)).getSurfaceNumber();

            } else if (columnIndex == 1){
                // The number of points on the polyline, shown as an integer.
                return ((FailurePolyline)this.situation.getFailureSurface(rowIndex)).getSurfacePointCount();

            } else if (columnIndex == 2){
                return ((FailurePolyline)this.situation.getFailureSurface(rowIndex)).getSoilF();

            } else if (columnIndex == 3){
                return ((FailurePolyline)this.situation.getFailureSurface(rowIndex)).getLoadF();

            } else if (columnIndex == 4){
                return ((FailurePolyline)this.situation.getFailureSurface(rowIndex)).getTotalF();

            } else if (columnIndex == 5){
                return ((FailurePolyline)this.situation.getFailureSurface(rowIndex)).getLambda();

            } else if (columnIndex == 6){
                return ((FailurePolyline)this.situation.getFailureSurface(rowIndex)).getMu();
            }
            return 0.0;
        }

        public DirectTableModel.Sorter[] getAvailableSorters() {
            return new DirectTableModel.Sorter[0];
        }

        @Override
        public NumberFormatter getFormatterFor(String s) {
            // Number and point count take the integer formatter; every other name, unknown ones
            // included, takes the safety-factor formatter.
            if (s.equals(columnNames[0]) || s.equals(columnNames[1])) {
                return GUIFactory.INTEGER_FORMATTER;
            } else {
                return ProjectPropertyPanel.SAFETY_FACTOR_DECIMAL_FORMATTER;
            }
        }

        public String getStringForRow(int rowIndex) {
            return "";
        }

        public String[] getTooltips(){ return this.tooltips; }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Integer for the two counting columns keeps them out of the Double renderer that
            // handles the factors.
            if (columnIndex == 0 || columnIndex == 1){
                return Integer.class;
            } else {
                return Double.class;
            }
        }

    }

    /**
     * Five columns per FailurePolyline: number, point count and soil, load and total factors, i.e.
     * the perturbation polygonal model without lambda and mu.
     */
    public static class NonPerturbationPolygonalSurfaceTableModel extends ReadOnlyDirectTableModel {
        private final Situation situation;
        /**
         * Display names are also the formatter keys, matched by string equality.
         */
        private final String[] columnNames = {Resource.getLabel("num_surf"),
                Resource.getLabel("nb_point"),
                Resource.getLabel("f_sol"),
                Resource.getLabel("f_surch"),
                Resource.getLabel("f_total")};

        private final String[] tooltips = {
                Resource.getLabel("num_surf_tip"),
                Resource.getLabel("nb_point_tip"),
                Resource.getLabel("f_sol_tip"),
                Resource.getLabel("f_surch_tip"),
                Resource.getLabel("f_total_tip")};

        public NonPerturbationPolygonalSurfaceTableModel(Situation situation){
            this.situation = situation;
        }

        public int getRowCount() {
            return this.situation.getFailureSurfacesCount();
        }

        public int getColumnCount() {
            return this.columnNames.length;
        }

        public String getColumnName(int col) {
            return this.columnNames[col];
        }


        /**
         * Columns 2 to 4 are the renderer's legend columns; any other index returns 0.0.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0){
                return ((FailurePolyline)this.situation.getFailureSurface(rowIndex)).getSurfaceNumber();

            } else if (columnIndex == 1){
                return ((FailurePolyline)this.situation.getFailureSurface(rowIndex)).getSurfacePointCount();

            } else if (columnIndex == 2){
                return ((FailurePolyline)this.situation.getFailureSurface(rowIndex)).getSoilF();

            } else if (columnIndex == 3){
                return ((FailurePolyline)this.situation.getFailureSurface(rowIndex)).getLoadF();

            } else if (columnIndex == 4){
                return ((FailurePolyline)this.situation.getFailureSurface(rowIndex)).getTotalF();

            }
            return 0.0;
        }

        public DirectTableModel.Sorter[] getAvailableSorters() {
            return new DirectTableModel.Sorter[0];
        }

        @Override
        public NumberFormatter getFormatterFor(String s) {
            // Only the two counting columns are integers; everything else is formatted as a safety
            // factor.
            if (s.equals(columnNames[0]) || s.equals(columnNames[1])) {
                return GUIFactory.INTEGER_FORMATTER;
            } else {
                return ProjectPropertyPanel.SAFETY_FACTOR_DECIMAL_FORMATTER;
            }
        }

        public String getStringForRow(int rowIndex) {
            return "";
        }

        public String[] getTooltips(){ return this.tooltips; }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Same class split as the perturbation polygonal model: counts are Integer, factors
            // are Double.
            if (columnIndex == 0 || columnIndex == 1){
                return Integer.class;
            } else {
                return Double.class;
            }
        }

    }

    /**
     * Eight columns per LogarithmicFailureSpiral: number, pole x and y, centre angle, driving
     * moment, and soil, load and total factors. Every surface must be a LogarithmicFailureSpiral.
     */
    public static class YieldDesignLogarithmicSurfaceTableModel extends ReadOnlyDirectTableModel {
        private final Situation situation;
        /**
         * Static, unlike the other models' arrays: the labels are resolved once, when the class is
         * first initialised, and all instances share them.
         */
        private final static String[] columnNames = {Resource.getLabel("num_surf"),
                Resource.getLabel("x_pole"),
                Resource.getLabel("y_pole"),
                Resource.getLabel("angle_au_centre"),
                Resource.getLabel("mmot_sans_unite"),
                Resource.getLabel("f_sol"),
                Resource.getLabel("f_surch"),
                Resource.getLabel("f_total")
        };

        /**
         * Also static, so the length, angle and force units are read from the project once at
         * class initialisation and stay with those values afterwards.
         */
        private final static String[] tooltips = {
                Resource.getLabel("num_surf_tip"),
                Resource.getLabel("x_pole_tip", new String[]{"%s", Project.getProject().getUnitSystem().getLengthUnitString()}),
                Resource.getLabel("y_pole_tip", new String[]{"%s", Project.getProject().getUnitSystem().getLengthUnitString()}),
                Resource.getLabel("angle_au_centre_tip", new String[]{"%s", Project.getProject().getUnitSystem().getAngleUnitString()}),
                Resource.getLabel("mmot_tip", new String[]{"%s", Project.getProject().getUnitSystem().getForceUnitString()}),
                Resource.getLabel("f_sol_tip"),
                Resource.getLabel("f_surch_tip"),
                Resource.getLabel("f_total_tip")};

        public YieldDesignLogarithmicSurfaceTableModel(Situation situation){
            this.situation = situation;
        }

        public int getRowCount() {
            return this.situation.getFailureSurfacesCount();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }


        /**
         * Apart from column 0, each column maps to one spiral getter.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0){
                // The number comes from the row position, not from the surface: row 0 shows 1, row
                // 4 shows 5.
                return rowIndex + 1;

            } else if (columnIndex == 1){
                return ((LogarithmicFailureSpiral) this.situation.getFailureSurface(rowIndex)).getPole().getX();

            } else if (columnIndex == 2){
                return ((LogarithmicFailureSpiral) this.situation.getFailureSurface(rowIndex)).getPole().getY();

            } else if (columnIndex == 3){
                return ((LogarithmicFailureSpiral) this.situation.getFailureSurface(rowIndex)).getCenterAngle();

            } else if (columnIndex == 4) {
                return ((LogarithmicFailureSpiral) this.situation.getFailureSurface(rowIndex)).getDrivingMoment();

            } else if (columnIndex == 5) {
                return ((LogarithmicFailureSpiral) this.situation.getFailureSurface(rowIndex)).getSoilF();

            } else if (columnIndex == 6) {
                return ((LogarithmicFailureSpiral) this.situation.getFailureSurface(rowIndex)).getLoadF();

            } else if (columnIndex == 7) {
                return ((LogarithmicFailureSpiral) this.situation.getFailureSurface(rowIndex)).getTotalF();

            }
            return 0.0;
        }

        public DirectTableModel.Sorter[] getAvailableSorters() {
            return new DirectTableModel.Sorter[0];
        }

        @Override
        public NumberFormatter getFormatterFor(String s) {
            // Pole coordinates use the metre formatter and the centre angle the angle formatter.
            if (s.equals(columnNames[1]) || s.equals(columnNames[2])) {
                return ProjectPropertyPanel.METER_DECIMAL_FORMATTER;
            } else if (s.equals(columnNames[3])) {
                return ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER;
            } else {
                // Everything else takes the safety-factor formatter, including the surface number
                // column and the driving moment.
                return ProjectPropertyPanel.SAFETY_FACTOR_DECIMAL_FORMATTER;
            }
        }

        public String getStringForRow(int rowIndex) {
            return "";
        }

        public String[] getTooltips(){ return tooltips; }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Only the row number is Integer; all spiral values are Double and go through the
            // model's Double renderer.
            if (columnIndex == 0){
                return Integer.class;
            } else {
                return Double.class;
            }
        }

    }

}
