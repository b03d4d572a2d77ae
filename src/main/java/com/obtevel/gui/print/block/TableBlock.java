/*
 * A titled table printed from a Swing table model: a title line, a header line, then one line per
 * row, for a range of the model's rows. truncateTableBlocks cuts a model into several such blocks so
 * that the first one fits in the space left on the current page and the next ones hold at most a
 * full page of rows each.
 */
package com.obtevel.gui.print.block;

import com.tscommon.Resource;
import com.tscommon.SmartList;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.table.TableModel;

public class TableBlock extends Block
{
	/**
	 * Gives the text printed for a column header instead of the model's one.
	 */
	public interface HeaderReplacer
	{
		public String getReplacementStringFor(String header);
	}

	/**
	 * Default replacement: the header without its HTML tags.
	 */
	private static final HeaderReplacer HTML_STRIPPER = new HeaderReplacer()
	{
		public String getReplacementStringFor(String header)
		{
			return header.replaceAll("(?i)<br\\s*/?>", " ").replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
		}
	};

	private final String title;
	private final String[] headers;
	private final String[][] cells;

	private TableBlock(String title, String[] headers, String[][] cells)
	{
		this.title = title;
		this.headers = headers;
		this.cells = cells;
	}

	/**
	 * Cuts the model into blocks. The first block holds the rows that fit in firstMaxRows lines
	 * (title and header included), or a full block when not even one row fits; the next ones hold
	 * maxRows rows each. A model without rows gives no block.
	 */
	public static TableBlock[] truncateTableBlocks(String titleKey, TableModel model, int maxRows, int firstMaxRows)
	{
		return truncateTableBlocks(titleKey, model, maxRows, firstMaxRows, HTML_STRIPPER);
	}

	public static TableBlock[] truncateTableBlocks(String titleKey, TableModel model, int maxRows, int firstMaxRows, HeaderReplacer headerReplacer)
	{
		String title = Resource.getLabel(titleKey);
		String[] headers = new String[model.getColumnCount()];
		for(int c = 0; c < headers.length; c++)
		{
			String header = model.getColumnName(c);
			headers[c] = header == null ? "" : headerReplacer.getReplacementStringFor(header);
		}

		SmartList<TableBlock> blocks = new SmartList<TableBlock>();
		int rowCount = model.getRowCount();
		int firstRows = firstMaxRows - 2;
		int count = firstRows > 0 ? Math.min(firstRows, maxRows) : maxRows;
		for(int start = 0; start < rowCount; start += count, count = maxRows)
		{
			int end = Math.min(rowCount, start + Math.max(1, count));
			String[][] cells = new String[end - start][headers.length];
			for(int r = start; r < end; r++)
				for(int c = 0; c < headers.length; c++)
					cells[r - start][c] = toText(model.getValueAt(r, c));
			blocks.add(new TableBlock(title, headers, cells));
		}
		return blocks.toArray(new TableBlock[blocks.size()]);
	}

	private static String toText(Object value)
	{
		if(value == null)
			return "";
		if(value instanceof Boolean)
			return Resource.getLabel((Boolean) value ? "oui" : "non");
		return value.toString();
	}

	@Override
	public int getHeight()
	{
		return LINE_HEIGHT * (cells.length + 2);
	}

	@Override
	public void paint(Graphics2D g2d, int x, int y, int width)
	{
		g2d.setFont(BOLD_FONT);
		drawClipped(g2d, title, x, y + 11, width);
		if(headers.length == 0)
			return;

		// Column widths follow the widest text of each column, shared out over the whole width.
		Font headerFont = BOLD_FONT.deriveFont(8f);
		Font cellFont = PLAIN_FONT.deriveFont(8f);
		double[] preferred = new double[headers.length];
		double total = 0;
		for(int c = 0; c < headers.length; c++)
		{
			preferred[c] = g2d.getFontMetrics(headerFont).stringWidth(headers[c]) + 6;
			for(String[] row : cells)
				preferred[c] = Math.max(preferred[c], g2d.getFontMetrics(cellFont).stringWidth(row[c]) + 6);
			total += preferred[c];
		}
		int[] columnX = new int[headers.length + 1];
		columnX[0] = x;
		double used = 0;
		for(int c = 0; c < headers.length; c++)
		{
			used += preferred[c];
			columnX[c + 1] = x + (int) Math.round(used * width / total);
		}

		int top = y + LINE_HEIGHT;
		int bottom = top + LINE_HEIGHT * (cells.length + 1);
		g2d.setColor(new Color(225, 225, 225));
		g2d.fillRect(x, top, width, LINE_HEIGHT);
		g2d.setColor(Color.BLACK);
		g2d.setFont(headerFont);
		for(int c = 0; c < headers.length; c++)
			drawHeader(g2d, headers[c], columnX[c] + 3, top, columnX[c + 1] - columnX[c] - 6);
		g2d.setFont(cellFont);
		for(int r = 0; r < cells.length; r++)
			for(int c = 0; c < headers.length; c++)
				drawClipped(g2d, cells[r][c], columnX[c] + 3, top + LINE_HEIGHT * (r + 2) - 4, columnX[c + 1] - columnX[c] - 6);

		for(int r = 0; r <= cells.length + 1; r++)
			g2d.drawLine(x, top + r * LINE_HEIGHT, x + width, top + r * LINE_HEIGHT);
		for(int cx : columnX)
			g2d.drawLine(cx, top, cx, bottom);
	}

	/**
	 * Headers left in HTML by a replacer are rendered by a label, the others drawn as plain text.
	 */
	private static void drawHeader(Graphics2D g2d, String header, int x, int top, int width)
	{
		if(header.regionMatches(true, 0, "<html>", 0, 6))
		{
			JLabel label = new JLabel(header);
			label.setFont(g2d.getFont());
			label.setSize(width, LINE_HEIGHT);
			Graphics2D g = (Graphics2D) g2d.create(x, top, width, LINE_HEIGHT);
			label.paint(g);
			g.dispose();
		}
		else
			drawClipped(g2d, header, x, top + LINE_HEIGHT - 4, width);
	}
}
