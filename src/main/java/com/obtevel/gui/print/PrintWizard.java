/*
 * Modal dialog in which the user chooses what to print. The data and results print items are listed
 * with a check box each; the pages of the checked items, in list order, make the printed set, shown
 * one at a time in a preview. The graphics print shots can be reconfigured, and the set is printed
 * through a java.awt.print.PrinterJob, each page with its own orientation.
 */
package com.obtevel.gui.print;

import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.print.page.Page;
import com.obtevel.gui.print.printitem.GraphicsPrintItem;
import com.obtevel.gui.print.printitem.PrintItem;
import com.obtevel.gui.print.printshot.GraphicsConfigurationDialog;
import com.tscommon.LoggedDialog;
import com.tscommon.Resource;
import com.tscommon.SmartList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Pages come only from checked items and always follow the order of the check boxes: data items
 * before results items, each in array order.
 */
public class PrintWizard extends LoggedDialog
{
	/**
	 * Set by the constructor and cleared by dispose, so other code can reach the open wizard
	 * through getPrintWizard and call its public update methods.
	 */
	private static PrintWizard printWizard;

	private final PrintItem<?>[] dataPrintItems;
	/**
	 * Insertion order is kept, and updatePages walks this map, which is what makes the page order
	 * match the list shown.
	 */
	private final Map<PrintItem<?>, JCheckBox> checkBoxes = new LinkedHashMap<PrintItem<?>, JCheckBox>();
	private final SmartList<Page> pages = new SmartList<Page>();
	/**
	 * Index into pages, kept by updatePages and showPage between 0 and the last page, and 0 when
	 * there are none.
	 */
	private int currentPage;

	private final JPanel previewPanel;
	private final JLabel pageLabel;
	private final JButton previousButton, nextButton, printButton;

	public PrintWizard(PrintItem<?>[] dataPrintItems, PrintItem<?>[] resultsPrintItems)
	{
		// The dialog is modal, so the setVisible(true) at the end of the constructor blocks until
		// the dialog is closed; everything must be built before that call.
		super(MainFrame.getMainFrame(), Resource.getLabel("imprimer_projet"), true);
		printWizard = this;
		this.dataPrintItems = dataPrintItems;

		JPanel itemsPanel = new JPanel();
		itemsPanel.setLayout(new BoxLayout(itemsPanel, BoxLayout.Y_AXIS));
		itemsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Data first, then results, which fixes the order of both the list and the printed pages.
		addItems(itemsPanel, "donnees", dataPrintItems, false);
		addItems(itemsPanel, "resultats", resultsPrintItems, true);
		JScrollPane itemsScrollPane = new JScrollPane(itemsPanel);
		itemsScrollPane.setPreferredSize(new Dimension(300, 400));

		previewPanel = new JPanel()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				// Painted after super so the gray background is laid down first and the sheet sits
				// on top of it.
				paintPreview((Graphics2D) g, getWidth(), getHeight());
			}
		};
		previewPanel.setBackground(Color.GRAY);

		previousButton = new JButton("<");
		// showPage ignores out-of-range indices, so these buttons cannot move past either end.
		previousButton.addActionListener(e -> showPage(currentPage - 1));
		nextButton = new JButton(">");
		nextButton.addActionListener(e -> showPage(currentPage + 1));
		pageLabel = new JLabel();
		JPanel navigationPanel = new JPanel();
		navigationPanel.add(previousButton);
		navigationPanel.add(pageLabel);
		navigationPanel.add(nextButton);

		JPanel previewContainer = new JPanel(new BorderLayout());
		previewContainer.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("apercu")));
		previewContainer.add(previewPanel, BorderLayout.CENTER);
		previewContainer.add(navigationPanel, BorderLayout.SOUTH);

		JButton configureButton = new JButton(Resource.getLabel("configuration_impression_graphiques"));
		// Only data items are offered for configuration; the button stays disabled when none of
		// them is a graphics item.
		configureButton.addActionListener(e -> new GraphicsConfigurationDialog(getGraphicsPrintItems()));
		configureButton.setEnabled(getGraphicsPrintItems().length > 0);
		printButton = new JButton(Resource.getLabel("imprimer"));
		printButton.addActionListener(e -> print());
		JButton closeButton = new JButton(Resource.getLabel("fermer"));
		closeButton.addActionListener(e -> dispose());
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(configureButton);
		buttonPanel.add(printButton);
		buttonPanel.add(closeButton);

		JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
		mainPanel.add(itemsScrollPane, BorderLayout.WEST);
		mainPanel.add(previewContainer, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(mainPanel);

		// Pages must exist before updatePrintWizard reads their count for the label and buttons.
		updatePages();
		updatePrintWizard();
		setSize(1000, 750);
		setLocationRelativeTo(MainFrame.getMainFrame());
		setVisible(true);
	}

	/**
	 * @return the open wizard, or null when none is open
	 */
	public static PrintWizard getPrintWizard()
	{
		return printWizard;
	}

	@Override
	public void dispose()
	{
		// Cleared only when this is still the registered wizard, so closing an older one leaves a
		// newer one reachable.
		if(printWizard == this)
			printWizard = null;
		super.dispose();
	}

	/**
	 * Adds a heading and one checked box per item; data items are indented by the level of their
	 * printable, results items named after their stage and situation.
	 */
	private void addItems(JPanel panel, String headingKey, PrintItem<?>[] items, boolean results)
	{
		if(items == null || items.length == 0)
			return;
		JLabel heading = new JLabel(Resource.getLabel(headingKey));
		heading.setBorder(BorderFactory.createEmptyBorder(5, 0, 2, 0));
		panel.add(heading);
		for(PrintItem<?> item : items)
		{
			if(item == null)
				continue;
			String text = item.getName();
			int indent = 0;
			// Stages indent one level and situations among the data items two; for results a
			// situation keeps no indent but gets a prefix, e.g. stage "S1", situation "A", item
			// "Forces" reads "S1 / A : Forces".
			if(item.getPrintable() instanceof Stage)
				indent = 1;
			else if(item.getPrintable() instanceof Situation)
			{
				Situation situation = (Situation) item.getPrintable();
				if(results)
					text = situation.getStage().getName() + " / " + situation.getName() + " : " + text;
				else
					indent = 2;
			}
			JCheckBox checkBox = new JCheckBox(text, true);
			// 20 pixels of left margin per indent level.
			checkBox.setBorder(BorderFactory.createEmptyBorder(0, 20 * indent, 0, 0));
			// Any toggle rebuilds the page set, then repaints and refreshes the counter, in that
			// order, because the last two read the rebuilt pages.
			checkBox.addActionListener(e ->
			{
				updatePages();
				resizeAndRefresh();
				updatePrintWizard();
			});
			checkBoxes.put(item, checkBox);
			panel.add(checkBox);
		}
		panel.add(Box.createVerticalStrut(5));
	}

	private PrintItem<?>[] getGraphicsPrintItems()
	{
		SmartList<PrintItem<?>> items = new SmartList<PrintItem<?>>();
		for(PrintItem<?> item : dataPrintItems)
			if(item instanceof GraphicsPrintItem)
				items.add(item);
		return items.toArray(new PrintItem<?>[items.size()]);
	}

	/**
	 * Rebuilds the printed set from the pages of the checked items.
	 */
	public void updatePages()
	{
		pages.clear();
		for(Map.Entry<PrintItem<?>, JCheckBox> entry : checkBoxes.entrySet())
			if(entry.getValue().isSelected() && entry.getKey().getPages() != null)
				for(Page page : entry.getKey().getPages())
					pages.add(page);
		// Clamps the current page: at index 4 with 3 pages left it becomes 2; with no pages min
		// gives -1 and max raises it to 0.
		currentPage = Math.max(0, Math.min(currentPage, pages.size() - 1));
	}

	/**
	 * Lays the preview out again and repaints it.
	 */
	public void resizeAndRefresh()
	{
		previewPanel.revalidate();
		previewPanel.repaint();
	}

	/**
	 * Updates the page counter and the buttons from the printed set.
	 */
	public void updatePrintWizard()
	{
		// The counter is 1-based for display while currentPage is 0-based.
		pageLabel.setText(pages.isEmpty() ? "0 / 0" : (currentPage + 1) + " / " + pages.size());
		previousButton.setEnabled(currentPage > 0);
		// With no pages size minus one is -1, so both arrows end up disabled.
		nextButton.setEnabled(currentPage < pages.size() - 1);
		printButton.setEnabled(!pages.isEmpty());
	}

	private void showPage(int index)
	{
		if(index < 0 || index >= pages.size())
			return;
		currentPage = index;
		resizeAndRefresh();
		updatePrintWizard();
	}

	/**
	 * Draws the current page as a white sheet centered in the panel.
	 */
	private void paintPreview(Graphics2D g2d, int width, int height)
	{
		if(pages.isEmpty())
			return;
		Page page = pages.get(currentPage);
		// Fits the whole sheet with a 10-pixel margin on each side, keeping its proportions: a
		// 600×400 page in a 620×440 panel gives min(1, 1.05) = 1.
		double scale = Math.min((width - 20.0) / page.getWidth(), (height - 20.0) / page.getHeight());
		// A panel 20 pixels wide or high, or smaller, leaves no room, so nothing is drawn.
		if(scale <= 0)
			return;
		// A copy is drawn on, so the translation, scale, hints and clip do not leak into the
		// panel's own graphics.
		Graphics2D g = (Graphics2D) g2d.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.translate((width - page.getWidth() * scale) / 2, (height - page.getHeight() * scale) / 2);
		g.scale(scale, scale);
		g.setColor(Color.DARK_GRAY);
		// Drawn before the clip and offset by 4 page units, so this dark rectangle shows past the
		// sheet's right and bottom edges as a shadow.
		g.fillRect(4, 4, page.getWidth(), page.getHeight());
		g.clip(new java.awt.Rectangle(0, 0, page.getWidth(), page.getHeight()));
		// Each page gets its 1-based number and the total of the set.
		page.paint(g, currentPage + 1, pages.size());
		g.dispose();
	}

	/**
	 * Prints the set after the printer dialog, each page on a format of its own orientation and
	 * scaled to the imageable area.
	 */
	private void print()
	{
		// A copy of the set is taken, so later changes to the check boxes do not alter a job
		// already built.
		final Page[] printedPages = pages.toArray(new Page[pages.size()]);
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(getTitle());
		java.awt.print.Printable painter = (graphics, pageFormat, index) ->
		{
			// Guards against the job asking for a page index past the end of the set.
			if(index >= printedPages.length)
				return java.awt.print.Printable.NO_SUCH_PAGE;
			Page page = printedPages[index];
			Graphics2D g2d = (Graphics2D) graphics;
			g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			// Fits the page into the imageable area with its proportions kept, choosing the
			// smaller of the two ratios.
			double scale = Math.min(pageFormat.getImageableWidth() / page.getWidth(), pageFormat.getImageableHeight() / page.getHeight());
			g2d.scale(scale, scale);
			page.paint(g2d, index + 1, printedPages.length);
			return java.awt.print.Printable.PAGE_EXISTS;
		};
		PageFormat defaultFormat = job.defaultPage();
		Book book = new Book();
		for(Page page : printedPages)
		{
			// Each page gets its own clone, so setting one orientation does not change the shared
			// default format or the other pages.
			PageFormat pageFormat = (PageFormat) defaultFormat.clone();
			pageFormat.setOrientation(page.getOrientation());
			book.append(painter, pageFormat);
		}
		job.setPageable(book);
		// When the user cancels the printer dialog, nothing is printed.
		if(!job.printDialog())
			return;
		try
		{
			job.print();
		}
		catch(PrinterException e)
		{
			// A printing failure is reported to the user in a message dialog over the wizard and
			// is not thrown further.
			JOptionPane.showMessageDialog(this, e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
