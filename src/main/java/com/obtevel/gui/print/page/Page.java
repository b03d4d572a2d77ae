/*
 * One printed sheet in page units: a header with the title and the printable's name, blocks stacked
 * from the top (42 units down) with a gap of 5, and a footer with the date and the page number. The
 * orientation uses the java.awt.print.PageFormat constants (PORTRAIT 1, LANDSCAPE 0); the printer or
 * the preview scales the sheet to its paper. The static methods lay lists of blocks out on pages.
 */
package com.obtevel.gui.print.page;

import com.obtevel.business.Project;
import com.obtevel.gui.print.Printable;
import com.obtevel.gui.print.block.Block;
import com.obtevel.gui.print.block.ThumbnailBlock;
import com.tscommon.Resource;
import com.tscommon.SmartList;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.Date;

public class Page
{
	/**
	 * Size of a portrait page in page units; a landscape page swaps them.
	 */
	public static final int SHORT_SIDE = 700, LONG_SIDE = 990;

	/**
	 * Top of the first block, left and right margin, space kept for the footer.
	 */
	public static final int HEADER_HEIGHT = 42, MARGIN = 30, FOOTER_HEIGHT = 45;

	private static final int GAP = 5;

	protected final Printable<?> printable;
	protected final int orientation;
	protected final String title;

	private final SmartList<Block> blocks = new SmartList<Block>();
	private final SmartList<int[]> positions = new SmartList<int[]>();

	public Page(Printable<?> printable, int orientation, String title)
	{
		this.printable = printable;
		this.orientation = orientation;
		this.title = title;
	}

	/**
	 * @return PageFormat.PORTRAIT or PageFormat.LANDSCAPE
	 */
	public int getOrientation()
	{
		return orientation;
	}

	public int getWidth()
	{
		return orientation == PageFormat.PORTRAIT ? SHORT_SIDE : LONG_SIDE;
	}

	public int getHeight()
	{
		return orientation == PageFormat.PORTRAIT ? LONG_SIDE : SHORT_SIDE;
	}

	/**
	 * @return lowest ordinate a block may reach
	 */
	protected int getBodyBottom()
	{
		return getHeight() - FOOTER_HEIGHT;
	}

	private void addBlock(Block block, int x, int y, int width)
	{
		blocks.add(block);
		positions.add(new int[] {x, y, width});
	}

	/**
	 * Stacks the blocks on as many pages as needed, starting a new page when the next block would
	 * pass the bottom of the body. A block taller than a whole page gets a page of its own.
	 */
	public static Page[] layoutDataPageBlocks(Printable<?> printable, SmartList<Block> blocks, int orientation, String title)
	{
		SmartList<Page> pages = new SmartList<Page>();
		Page page = new Page(printable, orientation, title);
		pages.add(page);
		int y = HEADER_HEIGHT;
		for(Block block : blocks)
		{
			if(y + GAP + block.getHeight() > page.getBodyBottom() && !page.blocks.isEmpty())
			{
				page = new Page(printable, orientation, title);
				pages.add(page);
				y = HEADER_HEIGHT;
			}
			page.addBlock(block, MARGIN, y + GAP, page.getWidth() - 2 * MARGIN);
			y += GAP + block.getHeight();
		}
		return pages.toArray(new Page[pages.size()]);
	}

	/**
	 * Puts the thumbnails in rows of as many as the page width holds, the rows centered, and the
	 * rows on as many pages as needed.
	 */
	public static Page[] layoutThumbnailsPageBlocks(Project project, SmartList<ThumbnailBlock> blocks, int orientation, String titleKey)
	{
		String title = Resource.getLabel(titleKey);
		SmartList<Page> pages = new SmartList<Page>();
		Page page = new Page(project, orientation, title);
		pages.add(page);
		int usableWidth = page.getWidth() - 2 * MARGIN;
		int perRow = Math.max(1, (usableWidth + 2 * GAP) / (ThumbnailBlock.WIDTH + 2 * GAP));
		int rowWidth = perRow * ThumbnailBlock.WIDTH + (perRow - 1) * 4 * GAP;
		int left = MARGIN + (usableWidth - rowWidth) / 2;
		int y = HEADER_HEIGHT;
		for(int i = 0; i < blocks.size(); i += perRow)
		{
			int rowHeight = 0;
			for(int j = i; j < Math.min(blocks.size(), i + perRow); j++)
				rowHeight = Math.max(rowHeight, blocks.get(j).getHeight());
			if(y + GAP + rowHeight > page.getBodyBottom() && !page.blocks.isEmpty())
			{
				page = new Page(project, orientation, title);
				pages.add(page);
				y = HEADER_HEIGHT;
			}
			for(int j = i; j < Math.min(blocks.size(), i + perRow); j++)
				page.addBlock(blocks.get(j), left + (j - i) * (ThumbnailBlock.WIDTH + 4 * GAP), y + GAP, ThumbnailBlock.WIDTH);
			y += GAP + rowHeight;
		}
		return pages.toArray(new Page[pages.size()]);
	}

	/**
	 * Paints the whole page in page units.
	 *
	 * @param number number of this page in the printed set, from 1
	 * @param count number of pages in the printed set
	 */
	public void paint(Graphics2D g2d, int number, int count)
	{
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		g2d.setColor(Color.BLACK);
		paintFrame(g2d, number, count);
		paintBody(g2d);
	}

	protected void paintBody(Graphics2D g2d)
	{
		for(int i = 0; i < blocks.size(); i++)
		{
			int[] p = positions.get(i);
			g2d.setColor(Color.BLACK);
			blocks.get(i).paint(g2d, p[0], p[1], p[2]);
		}
	}

	private void paintFrame(Graphics2D g2d, int number, int count)
	{
		int right = getWidth() - MARGIN;
		g2d.setFont(new Font("SansSerif", Font.BOLD, 12));
		g2d.drawString(title == null ? "" : title, MARGIN, 26);
		g2d.setFont(new Font("SansSerif", Font.PLAIN, 9));
		String name = printable == null || printable.getName() == null ? "" : printable.getName();
		g2d.drawString(name, right - g2d.getFontMetrics().stringWidth(name), 26);
		g2d.drawLine(MARGIN, 32, right, 32);

		int footer = getHeight() - FOOTER_HEIGHT + 20;
		g2d.drawLine(MARGIN, footer, right, footer);
		g2d.drawString(DateFormat.getDateInstance().format(new Date()), MARGIN, footer + 14);
		String pageText = Resource.getLabel("page") + " " + number + " / " + count;
		g2d.drawString(pageText, right - g2d.getFontMetrics().stringWidth(pageText), footer + 14);
	}
}
