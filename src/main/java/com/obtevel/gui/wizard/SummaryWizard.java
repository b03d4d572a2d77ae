/*
 * Summary window made of one tab per table: the caller builds it with a title and a size, adds a
 * tab for each non-empty category with addTab, then shows it. Every tab holds a read-only table
 * and two buttons that export its rows, to the clipboard or to a spreadsheet file. The two export
 * routines are static so that the result panels can export their own tables with them. Both
 * write a header line of column names, then one line per row, each number formatted with the
 * model's formatter for its column.
 */
package com.obtevel.gui.wizard;

import com.obtevel.gui.FileChooser;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.ObtevelFileFilter;
import com.obtevel.gui.image.Image;
import com.tscommon.LoggedDialog;
import com.tscommon.Resource;
import com.tscommon.Tools;
import com.tscommon.XTable;
import com.tscommon.model.DirectTableModel;
import com.tscommon.model.ReadOnlyDirectTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.NumberFormatter;

public class SummaryWizard extends LoggedDialog
{
	/** Field separator of the spreadsheet file; the one French spreadsheets read in CSV files. */
	private static final char FILE_SEPARATOR = ';';

	private static final String FILE_EXTENSION = ".csv";

	private final JTabbedPane tabbedPane;

	public SummaryWizard(String title, Dimension size)
	{
		super(MainFrame.getMainFrame(), title, false);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);
		tabbedPane = new JTabbedPane();
		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton closeButton = new JButton(Resource.getLabel("fermer"));
		closeButton.addActionListener(e -> dispose());
		buttonPanel.add(closeButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		setSize(size);
		Tools.center(this);
	}

	/** Adds a tab showing the model in a read-only table, with its two export buttons. */
	public void addTab(String title, Icon icon, final ReadOnlyDirectTableModel model)
	{
		XTable table = new XTable(model);
		table.setDefaultRenderer(Object.class, new SummaryRenderer(model));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		table.setRowHeight(20);

		JPanel tabPanel = new JPanel(new BorderLayout());
		tabPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton.addActionListener(e -> exportToClipboard(model, SummaryWizard.this));
		buttonPanel.add(copyButton);
		JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
		exportButton.addActionListener(e -> exportToExcel(model, SummaryWizard.this));
		buttonPanel.add(exportButton);
		tabPanel.add(buttonPanel, BorderLayout.SOUTH);
		tabbedPane.addTab(title, icon, tabPanel);
	}

	/** Puts the rows on the system clipboard, tab-separated, as spreadsheets paste them. */
	public static void exportToClipboard(ReadOnlyDirectTableModel model, Component parent)
	{
		if(model == null)
		{
			return;
		}
		StringSelection selection = new StringSelection(toText(model, '\t'));
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}

	/**
	 * Asks for a file and writes the rows to it as a spreadsheet (CSV) file. An existing file is
	 * overwritten only after confirmation; a write failure is reported in a message.
	 */
	public static void exportToExcel(ReadOnlyDirectTableModel model, Component parent)
	{
		if(model == null)
		{
			return;
		}
		ObtevelFileFilter filter = new ObtevelFileFilter()
		{
			@Override
			public boolean accept(File file)
			{
				return file.isDirectory() || file.getName().toLowerCase().endsWith(FILE_EXTENSION);
			}

			@Override
			public String getDescription()
			{
				return Resource.getLabel("fichier_csv");
			}

			@Override
			public boolean isExclusive()
			{
				return true;
			}

			@Override
			public String getExtension()
			{
				return FILE_EXTENSION;
			}
		};
		FileChooser chooser = new FileChooser(parent, Resource.getLabel("exporter_bouton"), FileChooser.FileChooserType.SAVE_DIALOG, null, new ObtevelFileFilter[] {filter}, filter);
		File file = chooser.getSelectedFile();
		if(file == null)
		{
			return;
		}
		if(!file.getName().toLowerCase().endsWith(FILE_EXTENSION))
		{
			file = new File(file.getPath() + FILE_EXTENSION);
		}
		if(file.exists() && JOptionPane.showConfirmDialog(parent, Resource.getLabel("fichier_existe_deja_voulez_vous_ecraser") + " : " + file.getName(),
				Resource.getLabel("exporter_bouton"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
		{
			return;
		}
		try(Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8))
		{
			// The byte order mark lets spreadsheets recognise UTF-8 accents.
			writer.write('\uFEFF');
			writer.write(toText(model, FILE_SEPARATOR));
		}
		catch(IOException e)
		{
			JOptionPane.showMessageDialog(parent, Resource.getLabel("fichier_impossible_ecrire") + " : " + file.getAbsolutePath() + "\n\n" + e.toString(),
					Resource.getLabel("exporter_bouton"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Header line then one line per row, cells joined by the separator, lines ending in CRLF. */
	static String toText(DirectTableModel model, char separator)
	{
		StringBuilder text = new StringBuilder();
		for(int column = 0; column < model.getColumnCount(); column++)
		{
			if(column > 0)
			{
				text.append(separator);
			}
			text.append(clean(model.getColumnName(column), separator));
		}
		text.append("\r\n");
		for(int row = 0; row < model.getRowCount(); row++)
		{
			for(int column = 0; column < model.getColumnCount(); column++)
			{
				if(column > 0)
				{
					text.append(separator);
				}
				text.append(clean(formatCell(model, row, column), separator));
			}
			text.append("\r\n");
		}
		return text.toString();
	}

	/** The cell as shown in the table: numbers through the column's formatter, colours as R,G,B. */
	static String formatCell(DirectTableModel model, int row, int column)
	{
		Object value = model.getValueAt(row, column);
		if(value == null)
		{
			return "";
		}
		if(value instanceof Number)
		{
			NumberFormatter formatter = model.getFormatterFor(model.getColumnName(column));
			if(formatter != null)
			{
				try
				{
					return formatter.valueToString(value);
				}
				catch(ParseException e)
				{
					// Falls back on the plain value.
				}
			}
		}
		if(value instanceof Color)
		{
			Color color = (Color)value;
			return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
		}
		return value.toString();
	}

	/** Drops HTML markup and line breaks, and keeps the separator out of the cell. */
	private static String clean(String text, char separator)
	{
		if(text == null)
		{
			return "";
		}
		String cleaned = text.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("[\\r\\n\\t]+", " ").trim();
		return cleaned.replace(separator, separator == ',' ? ';' : ',');
	}

	/** Table renderer using the column formatters; a colour value is shown as a coloured cell. */
	private static class SummaryRenderer extends XTable.ColumnedFormattedRenderer
	{
		SummaryRenderer(DirectTableModel model)
		{
			super(model);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if(value instanceof Color)
			{
				Component component = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
				component.setBackground((Color)value);
				return component;
			}
			Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if(!isSelected)
			{
				component.setBackground(table.getBackground());
			}
			return component;
		}
	}

	/**
	 * Shows an editable model in a summary tab: every read goes to the wrapped model, while the
	 * cells are not editable and rows cannot be added or removed. Changes of the wrapped model are
	 * passed on to the table.
	 */
	public static class NonReadOnlyDirectTableModelBridge extends ReadOnlyDirectTableModel
	{
		private final DirectTableModel model;

		public NonReadOnlyDirectTableModelBridge(DirectTableModel model)
		{
			this.model = model;
			model.addTableModelListener(new TableModelListener()
			{
				@Override
				public void tableChanged(TableModelEvent e)
				{
					fireTableChanged(new TableModelEvent(NonReadOnlyDirectTableModelBridge.this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
				}
			});
		}

		@Override
		public int getRowCount()
		{
			return model.getRowCount();
		}

		@Override
		public int getColumnCount()
		{
			return model.getColumnCount();
		}

		@Override
		public String getColumnName(int columnIndex)
		{
			return model.getColumnName(columnIndex);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			return model.getColumnClass(columnIndex);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			return model.getValueAt(rowIndex, columnIndex);
		}

		@Override
		public String[] getTooltips()
		{
			return model.getTooltips();
		}

		@Override
		public NumberFormatter getFormatterFor(String columnName)
		{
			return model.getFormatterFor(columnName);
		}

		@Override
		public String getStringForRow(int rowIndex)
		{
			return model.getStringForRow(rowIndex);
		}

		@Override
		public Sorter[] getAvailableSorters()
		{
			return model.getAvailableSorters();
		}
	}
}
