/*
 * Shows per-slice results for the failure surfaces of one situation. A combo box picks a surface,
 * a read-only table lists each slice's values, and a chart plots base total stress, shear stress
 * and pore pressure against base X. Choosing another surface swaps the slices in the table model
 * and rebuilds the chart. Selecting a table row rebuilds the chart with one extra curve placed at
 * that row's X. The combo box, chart panel and chart info are shared with the inner table's
 * listeners, so those listeners read them only when events fire, after construction has finished.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.result.FailureSurface;
import com.obtevel.business.result.SimpleFailureSurface;
import com.obtevel.business.result.Slice;
import com.obtevel.gui.Curve;
import com.obtevel.gui.CurvePanel;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.wizard.SummaryWizard;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.Selector;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.XTable;
import com.tscommon.model.DirectTableModel;
import com.tscommon.model.ReadOnlyDirectTableModel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.NumberFormatter;

import org.jfree.data.Range;

/**
 * Slice results panel
 */
public class SliceResultPanel extends JPanel {
    private final Situation situation;
    private final ResultPropertyPanel.DisplayTableType displayTableType;
    /**
     * Holds every failure surface of the situation. Its selection drives both the table contents
     * and the chart.
     */
    private final GUIFactory.PJComboBox<SimpleFailureSurface> numSurfComboBox;
    private final SliceResultTable sliceResultTable;
    /**
     * Rebuilt through setChart each time the surface or the table row selection changes. It is
     * assigned after the table is created, but the table only reads it from its selection
     * listener.
     */
    private final CurvePanel curvePanel;
    /**
     * Built once with null ranges and reused for every chart rebuild, so all charts share the same
     * layout and selector.
     */
    private final CurvePanel.ChartInfo chartInfo;

    /**
     * Returns the 1-based index given to the constructor. Callers comparing it with combo box
     * positions must subtract one.
     */
    public int getCriticalSurfaceIndex() {
        return criticalSurfaceIndex;
    }

    public Situation getSituation() {
        return situation;
    }


    private final int criticalSurfaceIndex;
    /**
     * Two-unit-wide stroke used for the first three chart series.
     */
    private static final BasicStroke BOLDED = new BasicStroke(2);

    /**
     * Constructor
     *
     * @param type          a {@link ResultPropertyPanel.DisplayTableType} object.
     * @param situation                 a {@link com.obtevel.business.Situation} object.
     * @param criticalSurfaceIndex  1-based index of the critical surface
     */
    public SliceResultPanel(ResultPropertyPanel.DisplayTableType type, Situation situation, int criticalSurfaceIndex) {
        // The situation must already hold failure surfaces, because the constructor reads them at
        // once to fill the combo box.
        this.situation = situation;
        this.displayTableType = type;
        this.criticalSurfaceIndex = criticalSurfaceIndex;
        this.setLayout(new BorderLayout());

        final JPanel numSurfLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        numSurfLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("surface") + ":", Resource.getLabel("num_surf_tip")));


        // Each surface is cast to SimpleFailureSurface, so any other FailureSurface subtype here
        // raises a ClassCastException.
        final FailureSurface[] failureSurfaces = situation.getFailureSurfaces();
        SimpleFailureSurface[] simpleFailureSurfaces = new SimpleFailureSurface[failureSurfaces.length];
        for(int i = 0; i < simpleFailureSurfaces.length; ++i) {
            simpleFailureSurfaces[i] = (SimpleFailureSurface) failureSurfaces[i];
        }
        numSurfComboBox = GUIFactory.createComboBox(simpleFailureSurfaces);
        // Wraps the combo box's existing renderer and passes it the critical index, so the
        // critical surface can be marked in the list.
        numSurfComboBox.setRenderer(new ReinforcementResultPanel.SurfaceNumberComboBoxRenderer(numSurfComboBox.getRenderer(), criticalSurfaceIndex));
        // Converts the 1-based critical index to a 0-based combo position. For example, critical
        // surface 3 selects item 2.
        numSurfComboBox.setSelectedIndex(criticalSurfaceIndex - 1);


        // The highlight is set without a check because the initial selection is always the
        // critical surface. The item listener keeps it correct on later changes.
        numSurfComboBox.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
        numSurfComboBox.setToolTipText(ReinforcementResultPanel.getDisplayItemForFailureSurface((FailureSurface) numSurfComboBox.getSelectedItem2()));

        final JPanel jPanel_numSurfComboBox = new JPanel(new BorderLayout());
        // The line border uses the panel's own background colour, so it adds spacing without a
        // visible line.
        jPanel_numSurfComboBox.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        jPanel_numSurfComboBox.add(numSurfComboBox, BorderLayout.CENTER);
        jPanel_numSurfComboBox.add(numSurfLabelPanel, BorderLayout.WEST);
        JPanel separatorPanel = new JPanel(new GridLayout(1,1));
        separatorPanel.setBorder(BorderFactory.createEmptyBorder(10,1,5,1));
        separatorPanel.add(new JSeparator(JSeparator.HORIZONTAL));
        jPanel_numSurfComboBox.add(separatorPanel, BorderLayout.SOUTH);


        // With no selected surface, the table starts with an empty slice array and shows zero
        // rows.
        this.sliceResultTable = new SliceResultTable(situation, numSurfComboBox.getSelectedItem2() == null ? new Slice[0] : ((SimpleFailureSurface) numSurfComboBox.getSelectedItem2()).getSlices());
        final JPanel centerPanel = new JPanel(new BorderLayout());

        chartInfo = new CurvePanel.ChartInfo((Range) null, (Range) null, CurvePanel.ChartLayout.CHART_WITH_TOP_MARGIN, new Selector[]{CurvePanel.ALL_POINTS_SELECTOR});

        // Yields an empty list when nothing is selected, so the chart starts with no curves.
        SmartList<Curve> curves = createSlicesCurveOfSurface((SimpleFailureSurface) numSurfComboBox.getSelectedItem2());
        curvePanel = new CurvePanel(
                Resource.getLabel("courbe_tranches"),
                "X",
                Project.getProject().getUnitSystem().getPressureUnitString(),
                curves.toArray(new Curve[curves.size()]),
                chartInfo);
        // Colours and strokes follow the curve order from createSlicesCurveOfSurface (total
        // stress, shear, pore pressure). The fourth entry covers the selected-row curve that the
        // table listener appends.
        curvePanel.setSeriesPaints(Color.PINK, Color.ORANGE, Color.BLUE, Color.RED);
        curvePanel.setSeriesStrokes(BOLDED, BOLDED, BOLDED, QsNailPropertyPanel.DASHED);
        curvePanel.setPreferredSize(AnisotropyPropertyPanel.CURVE_PANEL_DIMENSION);

        final JPanel panel = new JPanel(new BorderLayout());
        // One scroll pane holds both the table and the chart, so they scroll together under the
        // fixed surface selector.
        JScrollPane mainScrollPane = new JScrollPane(panel);
        centerPanel.add(jPanel_numSurfComboBox, BorderLayout.NORTH);
        panel.add(sliceResultTable, BorderLayout.NORTH);
        panel.add(curvePanel, BorderLayout.CENTER);
        centerPanel.add(mainScrollPane, BorderLayout.CENTER);
        this.add(centerPanel, BorderLayout.CENTER);

        numSurfComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                final SimpleFailureSurface simpleFailureSurface = (SimpleFailureSurface) numSurfComboBox.getSelectedItem2();

                // Only the model's slice array is replaced; the table component is reused, and its
                // setSlices call refreshes the rows.
                sliceResultTable.getSliceResultTableModel().setSlices(simpleFailureSurface.getSlices());
                numSurfComboBox.setToolTipText(ReinforcementResultPanel.getDisplayItemForFailureSurface(simpleFailureSurface));

                // The selected index is 0-based while the critical index is 1-based, hence the
                // minus one. For example, critical 2 is highlighted only when item 1 is selected.
                if(numSurfComboBox.getSelectedIndex() == getCriticalSurfaceIndex()-1) {
                    numSurfComboBox.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                }
                else {
                    numSurfComboBox.setBackground(getBackground());
                }
                // The rebuilt chart has no selected-row curve, even if a table row stays selected.
                SmartList<Curve> curves = createSlicesCurveOfSurface(simpleFailureSurface);
                curvePanel.setChart(Resource.getLabel("courbe_tranches"),
                        "X",
                        Project.getProject().getUnitSystem().getPressureUnitString(),
                        curves.toArray(new Curve[curves.size()]),
                        chartInfo);
                // Styling is applied again after every setChart call, exactly as in the
                // constructor.
                curvePanel.setSeriesPaints(Color.PINK, Color.ORANGE, Color.BLUE, Color.RED);
                curvePanel.setSeriesStrokes(BOLDED, BOLDED, BOLDED, QsNailPropertyPanel.DASHED);

            }
        });
    }

    /**
     * Create the total stress, shear stress and pore pressure curves along the slices of the surface
     * @param simpleFailureSurface the surface
     * @return the list of curves
     */
    private SmartList<Curve> createSlicesCurveOfSurface(SimpleFailureSurface simpleFailureSurface) {
        // A null surface gives an empty list instead of failing.
        if(simpleFailureSurface != null) {
            SmartList<Point2D> uList = new SmartList<Point2D>();
            SmartList<Point2D> tauList = new SmartList<Point2D>();
            SmartList<Point2D> sigTotList = new SmartList<Point2D>();
            // Each slice adds one point to each of the three lists, all sharing the slice's base X
            // as abscissa.
            for (Slice slice : simpleFailureSurface.getSlices()) {
                uList.add(new Point2D.Double(slice.getBasePoint().getX(), slice.getBasePorePressure()));
                tauList.add(new Point2D.Double(slice.getBasePoint().getX(), slice.getBaseShearStress()));
                sigTotList.add(new Point2D.Double(slice.getBasePoint().getX(), slice.getBaseTotalStress()));
            }

            Curve uCurve = new Curve("u", uList, "X", "u");
            Curve tauCurve = new Curve("TAU", tauList, "X", "TAU");
            Curve sigTotCurve = new Curve("SIG-TOT", sigTotList, "X", "SIG-TOT");
            // The order total stress, shear, pore pressure fixes which paint and stroke each curve
            // receives from setSeriesPaints and setSeriesStrokes.
            return new SmartList(new Curve[]{sigTotCurve, tauCurve,  uCurve});
        }
        else {
            return new SmartList();
        }
    }

    /**
     * <p>getTitleTooltip.</p>
     *
     * @param type a {@link ResultPropertyPanel.DisplayTableType} object.
     * @return a {@link String} object.
     */
    public static String getTitleTooltip(ResultPropertyPanel.DisplayTableType type) {
        // Returns a resource key, not display text. Any type not listed, such as a new enum
        // constant, maps to an empty string.
        switch (type) {
            case PERTURBATIONS_CIRCULAR_SURFACE:
                return "resultat_detaille_par_tranche_tip_perturbation_circulaire";
            case PERTURBATIONS_POLYGONAL_SURFACE:
                return "resultat_detaille_par_tranche_tip_perturbation_quelconque";
            case NON_PERTURBATIONS_CIRCULAR_SURFACE:
                return "resultat_detaille_par_tranche_tip_non_perturbation_circulaire";
            case NON_PERTURBATIONS_POLYGONAL_SURFACE:
                return "resultat_detaille_par_tranche_tip_non_perturbation_quelconque";
            case YIELD_DESIGN_LOGARITHMIC_SPIRALS:
                return "resultat_detaille_par_tranche_tip_rupture";
            default:
                return "";
        }
    }

    /**
     * Slice result table visualisation
     */
    private class SliceResultTable extends JPanel {
        private final Situation situation;
        /**
         * Keeps the array passed at construction; later surface changes update only the model's
         * copy of the reference.
         */
        private final Slice[] slices;
        private final SliceResultTableModel sliceResultTableModel;
        private final XTable table;

        public SliceResultTableModel getSliceResultTableModel() {
            return sliceResultTableModel;
        }

        /**
         * Constructor that creates the table and its export buttons
         *
         * @param situation a {@link com.obtevel.business.Situation} object.
         * @param slices       a {@link com.obtevel.business.result.Slice} objects.
         */
        public SliceResultTable(Situation situation, final Slice[] slices) {
            this.situation = situation;
            this.slices = slices;
            this.setLayout(new BorderLayout());
            sliceResultTableModel = new SliceResultTableModel(slices);
            table = new XTable(sliceResultTableModel);
            // Double columns are formatted through the model's getFormatterFor. Integer columns 0
            // and 7 keep the default rendering.
            table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(sliceResultTableModel));
            table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

            JScrollPane scrollPane = new JScrollPane(table);
            // The width is only a minimum hint, while 140 pixels of height keeps several rows
            // visible above the chart.
            table.setPreferredScrollableViewportSize(new Dimension(50, 140));
            table.setFillsViewportHeight(true);
            table.getTableHeader().setResizingAllowed(true);
            table.setRowHeight(20);
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // The bounds check skips events where the selection is cleared (-1) or briefly
                    // out of range while the model changes.
                    int sel = table.getSelectedRow();

                    if(sel > -1 && sel < table.getModel().getRowCount()) {
                        // Reads columns 2 (X), 11 (total stress), 12 (shear) and 8 (pore
                        // pressure), matching the branches of getValueAt. Values are parsed from
                        // their string form, so these columns must hold numbers.
                        double x = Double.parseDouble(table.getValueAt(sel, 2).toString());
                        double sig_tot = Double.parseDouble(table.getValueAt(sel, 11).toString());
                        double tau = Double.parseDouble(table.getValueAt(sel, 12).toString());
                        double u = Double.parseDouble(table.getValueAt(sel, 8).toString());
                        // Produces three points at the same X, forming a vertical marker. For
                        // example, a row with X=4.5, u=10, tau=20 and sig_tot=50 gives (4.5,10),
                        // (4.5,20) and (4.5,50).
                        Curve aCurve = new Curve(Resource.getLabel("ligne_selectionnee"), new Point2D[]{
                                new Point2D.Double(x, u),
                                new Point2D.Double(x, tau),
                                new Point2D.Double(x, sig_tot),
                        }, "", "");

                        // The base curves are rebuilt from the combo box's current surface, and
                        // the marker is appended as the fourth series, which takes the red dashed
                        // style.
                        final SimpleFailureSurface simpleFailureSurface = (SimpleFailureSurface) numSurfComboBox.getSelectedItem2();
                        SmartList<Curve> curves = createSlicesCurveOfSurface(simpleFailureSurface);
                        curves.add(aCurve);
                        curvePanel.setChart(Resource.getLabel("courbe_tranches"),
                                "X",
                                Project.getProject().getUnitSystem().getPressureUnitString(),
                                curves.toArray(new Curve[curves.size()]),
                                chartInfo);
                        curvePanel.setSeriesPaints(Color.PINK, Color.ORANGE, Color.BLUE, Color.RED);
                        curvePanel.setSeriesStrokes(BOLDED, BOLDED, BOLDED, QsNailPropertyPanel.DASHED);

                    }

                }
            });
            DefaultTableCellRenderer  defaultTableCellRenderer = new DefaultTableCellRenderer();
            defaultTableCellRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
            // Only the slice-number column is centred; the other columns use the renderers set by
            // class.
            table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

            add(scrollPane, BorderLayout.CENTER);
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

            //Copy to clipboard button
            JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
            copyButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The cast holds because this table was built on a SliceResultTableModel,
                    // which extends ReadOnlyDirectTableModel.
                    SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame());
                }
            });
            buttonPanel.add(copyButton);

            //Export to excel button
            JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
            exportButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Exports the same model as the clipboard button, so both exports hold the
                    // slices currently shown.
                    SummaryWizard.exportToExcel((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame());
                }
            });
            buttonPanel.add(exportButton);

            add(buttonPanel, BorderLayout.SOUTH);
        }
    }


    /**
     * TableModel of the JPanel table containing results by slice
     */
    public static class SliceResultTableModel extends ReadOnlyDirectTableModel {
        /**
         * Not final, so setSlices can point the model at another surface's slices without creating
         * a new model.
         */
        private Slice[] slices;

        public SliceResultTableModel(Slice[] slices) {
            this.slices = slices;
        }

        public Slice[] getSlices() {
            return slices;
        }

        public void setSlices(Slice[] slices) {
            this.slices = slices;
            // Notifies listeners with an array built from the new row count. For example, 5 slices
            // sends {4, 4, -1, 1}.
            fireTableModelChanged(new int[]{getRowCount()-1, getRowCount()-1, -1, 1});
        }

        /**
         * The column order must match the branches of getValueAt, the fixed indices 2, 8, 11 and
         * 12 in the selection listener, and the indices 0 and 7 in getFormatterFor and
         * getColumnClass.
         */
        private final String[] columnNames = new String[]{
                Resource.getLabel("numero_tranche"),
                Resource.getLabel("dl"),
                "X",
                "Y",
                Resource.getLabel("angle_base_de_la_tranche"),
                Resource.getLabel("gh"),
                Resource.getLabel("ygs"),
                Resource.getLabel("is"),
                "u",
                Resource.getLabel("une"),
                Resource.getLabel("rds"),
                Resource.getLabel("sig_tot"),
                Resource.getLabel("cisaillement_tau"),
        };

        /**
         * One tooltip per column, in the same order as columnNames. Unit strings are read from the
         * project once, when the model is created.
         */
        private final String[] tooltips = new String[]{
                Resource.getLabel("numero_tranche_tip"),  //Numero tranche
                Resource.getLabel("dl_tip"),  //Longueur Tranche
                Resource.getLabel("x_m_result_tip", "%s", Project.getProject().getUnitSystem().getLengthUnitString()),  //base X
                Resource.getLabel("y_m_result_tip", "%s", Project.getProject().getUnitSystem().getLengthUnitString()),   // base Y
                Resource.getLabel("angle_base_de_la_tranche_tip"),  //Angle base tranche
                Resource.getLabel("gh_tip", "%s", Project.getProject().getUnitSystem().getForceUnitString()),  //GH
                Resource.getLabel("ygs_tip", "%u", Project.getProject().getUnitSystem().getLengthUnitString()),   // base GS
                Resource.getLabel("is_tip"),  //Indice
                Resource.getLabel("u_unite_result_tip", "%u", Project.getProject().getUnitSystem().getPressureUnitString()),  //upw
                Resource.getLabel("une_tip", "%u", Project.getProject().getUnitSystem().getPressureUnitString()),   // une
                Resource.getLabel("rds_tip", "%u", Project.getProject().getUnitSystem().getPressureUnitString()),   // rds
                Resource.getLabel("sig_tot_tip", "%u", Project.getProject().getUnitSystem().getPressureUnitString()),   // sig_tot
                Resource.getLabel("cisaillement_tau_tip", "%u", Project.getProject().getUnitSystem().getPressureUnitString()),   // shear stress
        };

        /** {@inheritDoc} */
        @Override
        public int getRowCount() {
            // The row count equals the number of slices, so an empty array gives an empty table.
            return slices.length;
        }

        /** {@inheritDoc} */
        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        /** {@inheritDoc} */
        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        /** {@inheritDoc} */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Column 0 is not stored in the slice; it is the 1-based row position. Row 0 shows 1.
            if (columnIndex == 0) {
                return rowIndex + 1;
            } else if (columnIndex == 1) {
                return slices[rowIndex].getWidth();
            } else if (columnIndex == 2) {
                return slices[rowIndex].getBasePoint().getX();
            } else if (columnIndex == 3) {
                return slices[rowIndex].getBasePoint().getY();
            } else if (columnIndex == 4) {
                return slices[rowIndex].getBaseAngle();
            } else if (columnIndex == 5) {
                return slices[rowIndex].getWeight();
            } else if (columnIndex == 6) {    // gs
                return slices[rowIndex].getGravityCenterLevel();
            } else if (columnIndex == 7) {    // soil indice
                // Shows the slice's base soil layer as a 1-based position in the project's soil
                // layer list. For example, the third layer shows 3.
                return Tools.indexOf(Project.getProject().getSoilLayers(), slices[rowIndex].getBaseSoilLayer())+1;
            } else if (columnIndex == 8) {    // upw
                return slices[rowIndex].getBasePorePressure();
            } else if (columnIndex == 9) {    // une
                return slices[rowIndex].getBaseExternalWaterPressure();
            } else if (columnIndex == 10) {    // rds
                return slices[rowIndex].getRds();
            } else if (columnIndex == 11) {    // sig_tot
                return slices[rowIndex].getBaseTotalStress();
            } else if (columnIndex == 12) {    // shear stress
                return slices[rowIndex].getBaseShearStress();
            } else {
                // Any column past 12 yields 0.0, though getColumnCount never exposes one.
                return 0.;
            }
        }

        /** {@inheritDoc} */
        @Override
        public DirectTableModel.Sorter[] getAvailableSorters() {
            // Returns an empty sorter array, so the model offers no sorting.
            return new DirectTableModel.Sorter[]{};
        }

        /** {@inheritDoc} */
        @Override
        public NumberFormatter getFormatterFor(String columnName) {
            // Formatters are chosen by column name. Columns 0 and 7 hold integers and get no
            // decimal formatter, matching getColumnClass.
            if (columnName.equals(columnNames[0]) || columnName.equals(columnNames[7])) {   // "n°"
                return null;
            } else {
                return PropertyPanel.METER_DECIMAL_FORMATTER;
            }
        }

        /** {@inheritDoc} */
        @Override
        public String getStringForRow(int rowIndex) {
            // Every row yields the same empty string.
            return "";
        }

        /** {@inheritDoc} */
        @Override
        public String[] getTooltips() {
            return tooltips;
        }

        /** {@inheritDoc} */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Integer for the slice number and soil index, matching the int values that getValueAt
            // returns there. Every other column is Double, so it gets the Double renderer and
            // editor set in SliceResultTable.
            if (columnIndex == 0 || columnIndex == 7) {   // "n°"   //Indice
                return Integer.class;
            } else {
                return Double.class;
            }
        }
    }
}
