/*
 * A snapshot of a printable kept for printing: its printable, whether it was created automatically
 * or by the user, its creation and modification dates, and a preview image whose thumbnail is kept
 * by the ThumbnailManager.
 */
package com.obtevel.gui.print.printshot;

import com.obtevel.gui.print.Printable;
import com.tscommon.DivisibleImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

public abstract class PrintShot
{
	/**
	 * Width of the thumbnails, in pixels.
	 */
	public static final int THUMBNAIL_WIDTH = 200;

	protected final Printable<?> printable;
	private final boolean defaultPrintShot;
	private final Date creationDate;
	private Date modificationDate;
	private boolean modified;

	protected PrintShot(Printable<?> printable, boolean defaultPrintShot)
	{
		this.printable = printable;
		this.defaultPrintShot = defaultPrintShot;
		creationDate = new Date();
		modificationDate = creationDate;
	}

	public Printable<?> getPrintable()
	{
		return printable;
	}

	/**
	 * @return true for a shot created automatically when preparing the print, false for one made by
	 *         the user
	 */
	public boolean isDefaultPrintShot()
	{
		return defaultPrintShot;
	}

	public Date getCreationDate()
	{
		return creationDate;
	}

	public Date getModificationDate()
	{
		return modificationDate;
	}

	public boolean isModified()
	{
		return modified;
	}

	/**
	 * Records that the shot was changed now.
	 */
	protected void setModified()
	{
		modified = true;
		modificationDate = new Date();
	}

	/**
	 * A shot that is no longer valid is shown greyed.
	 */
	public boolean isEnabled()
	{
		return isValid();
	}

	/**
	 * @return the thumbnail of the preview image, or null when it has none
	 */
	public Image getThumbnail()
	{
		return ThumbnailManager.getThumbnail(getPreviewImage());
	}

	public abstract DivisibleImage getPreviewImage();

	public abstract void updatePreviewImage();

	/**
	 * @return estimated memory used by the shot, in bytes
	 */
	public abstract long getMemoryAmount();

	public abstract boolean isValid();

	public abstract String getTitle();

	/**
	 * @return a grey-level copy of the image, drawn over white
	 */
	protected static BufferedImage getGrayscaleImage(Image image)
	{
		if(image == null)
			return null;
		BufferedImage gray = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g2d = gray.createGraphics();
		g2d.drawImage(image, 0, 0, Color.WHITE, null);
		g2d.dispose();
		return gray;
	}

	/**
	 * @return the image reduced to THUMBNAIL_WIDTH pixels wide by area averaging
	 */
	protected static BufferedImage getHighQualityThumbnail(DivisibleImage image)
	{
		BufferedImage source = image.getBufferedImage();
		int height = Math.max(1, (int) Math.round((double) THUMBNAIL_WIDTH * source.getHeight() / source.getWidth()));
		Image scaled = source.getScaledInstance(THUMBNAIL_WIDTH, height, Image.SCALE_AREA_AVERAGING);
		BufferedImage thumbnail = new BufferedImage(THUMBNAIL_WIDTH, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = thumbnail.createGraphics();
		g2d.drawImage(scaled, 0, 0, null);
		g2d.dispose();
		return thumbnail;
	}

	/**
	 * Keeps the thumbnail of each preview image, looked up by the image itself.
	 */
	public static class ThumbnailManager
	{
		private static final Map<DivisibleImage, Image> THUMBNAILS = new IdentityHashMap<DivisibleImage, Image>();

		public static synchronized void addThumbnail(DivisibleImage image, Image thumbnail)
		{
			THUMBNAILS.put(image, thumbnail);
		}

		public static synchronized void removeThumbnail(DivisibleImage image)
		{
			THUMBNAILS.remove(image);
		}

		public static synchronized Image getThumbnail(DivisibleImage image)
		{
			return THUMBNAILS.get(image);
		}
	}
}
