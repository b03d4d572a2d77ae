/*
 * Holds a raster image placed under the drawing at an origin, with separate horizontal and
 * vertical scale factors, and keeps two images: the one read from disk and a derived one in which
 * dark pixels are made transparent when a threshold is set. Every setter compares the old and new
 * value and marks the current project modified only on a real change; setting the threshold also
 * rebuilds the derived image. paint draws the derived image half transparent unless this
 * background is the selected paintable, and getSelectionBounds builds hit areas for the corners,
 * the edges or the whole frame. getXMLForm and the nested importer write and read the same
 * attributes.
 */
package com.obtevel.business;

import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.tscommon.Common;
import com.tscommon.GraphicalBounds;
import com.tscommon.Resource;
import com.tscommon.SecureArea;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;
import com.tscommon.xml2.XMLUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.imageio.ImageIO;

public class Background
	implements
		Paintable,
		XMLExportable2<Background, Background.BackgroundImporter>
{
	private final File imageFile;
	private final Point2D origin;
	/**
	 * Model units per image pixel along each axis; a 200 pixel wide image at xScale 0.5 spans 100
	 * units.
	 */
	private double xScale;
	private double yScale;
	private boolean enabled;
	/**
	 * Brightness limit from 0 to 1, compared with the RGBtoHSB brightness of each pixel; any
	 * negative value, -1 by default, turns the transparency step off.
	 */
	private double transparencyThreshold;
	/**
	 * rawImage is fixed for the object's life and is the one used for sizes and bounds, while
	 * usableImage is what gets drawn and is replaced whenever the threshold is set.
	 */
	private final BufferedImage rawImage;
	private BufferedImage usableImage;
	
	/**
	 * Starts at origin (0,0) with unit scales, enabled and with no threshold; an unreadable file
	 * is logged and replaced by the shared null image, which isNullImage then reports.
	 */
	public Background(File imageFile)
	{
		if (imageFile==null)
			throw new IllegalArgumentException("Image file must be not null");
		this.imageFile=imageFile;
		origin=new Point2D.Double();
		yScale=1;
		xScale=1;
		enabled=true;
		BufferedImage bufferedImage;
		try
		{
			bufferedImage=ImageIO.read(imageFile);
		}
		catch (Exception e)
		{
			Common.getLogger().warn("Image \"" + imageFile.getAbsolutePath() + "\" cannot be read !");
			bufferedImage=Image.NULL_IMAGE;
		}
		rawImage=bufferedImage;
		transparencyThreshold=-1;
		// Must come after the threshold is assigned, since prepareUsableImage reads it; with -1
		// this simply returns rawImage.
		usableImage=prepareUsableImage();
	}
	/**
	 * Returns rawImage itself when the threshold is negative, so both fields then refer to one
	 * object; otherwise builds a new premultiplied ARGB image of the same size.
	 */
	private BufferedImage prepareUsableImage()
	{
		if (transparencyThreshold<0)
		{
			return rawImage;
		}
		System.out.println(rawImage.toString());
		Raster sourceRaster=rawImage.getRaster();
		// Reads every sample at once into flat arrays, the source as three samples per pixel and
		// the destination as four, which is why k steps by 3 and i by 4 in the loop.
		int[] sourceData=sourceRaster.getPixels(0,0,sourceRaster.getWidth(),sourceRaster
			.getHeight(),(int[]) null);
		BufferedImage newImage=new BufferedImage(rawImage.getWidth(),rawImage.getHeight(),
			BufferedImage.TYPE_INT_ARGB_PRE);
		WritableRaster destinationRaster=newImage.getRaster();
		int[] destinationData=destinationRaster.getPixels(0,0,destinationRaster.getWidth(),
			destinationRaster.getHeight(),(int[]) null);
		// Pixels whose brightness is at or below the threshold become fully transparent
		int k=0;
		for (int i=0;i<destinationData.length;i+=4)
		{
			if (i==4*4000000)
			{
				System.out.println(k+" "+sourceData[k]+" "+sourceData[k+1]+" "+sourceData[k+2]);
			}
			// Index 2 of RGBtoHSB is brightness, the largest of the three samples over 255; a
			// pixel with samples 30, 60, 90 has brightness 90/255 ≈ 0.35, so a threshold of 0.4
			// puts 0 in its first destination sample and 0.3 puts 255.
			if (Color.RGBtoHSB(sourceData[k+2],sourceData[k+1],sourceData[k],null)[2]<=transparencyThreshold)
			{
				destinationData[i]=0;
			}
			else
			{
				destinationData[i]=255;
			}
			// The three source samples go into the remaining three destination slots in reverse
			// order.
			destinationData[i+1]=sourceData[k+2];
			destinationData[i+2]=sourceData[k+1];
			destinationData[i+3]=sourceData[k];
			k+=3;
			if (i==4*4000000)
			{
				System.out.println(i+" "+destinationData[i]+" "+destinationData[i+1]+" "+destinationData[i+2]+" "+destinationData[i+3]);
			}
		}
		// Writes the filled array back; changing destinationData alone does not change the image.
		destinationRaster.setPixels(0,0,destinationRaster.getWidth(),destinationRaster
			.getHeight(),destinationData);
		
		return newImage;
	}
	public File getImageFile()
	{
		return imageFile;
	}
	/**
	 * Returns a copy so callers cannot move the background without going through a setter and its
	 * modified flag.
	 */
	public Point2D getOrigin()
	{
		return new Point2D.Double(origin.getX(),origin.getY());
	}
	public double getOriginX()
	{
		return origin.getX();
	}
	public double getOriginY()
	{
		return origin.getY();
	}
	/**
	 * Copies the coordinates into the existing origin rather than keeping a reference to the
	 * caller's point.
	 */
	public void setOrigin(Point2D origin)
	{
		if (origin==null)
			throw new IllegalArgumentException("Origin must be not null");
		// Only a real change marks the project modified; the new value is stored either way.
		if ((this.origin.getX()!=origin.getX())||(this.origin.getY()!=origin.getY()))
		{
			Project.getProject().setAsModified(this);
		}
		this.origin.setLocation(origin);
	}
	public void setOrigin(double x, double y)
	{
		if ((origin.getX()!=x)||(origin.getY()!=y))
		{
			Project.getProject().setAsModified(this);
		}
		origin.setLocation(x,y);
	}
	public void setOriginX(double x)
	{
		if (origin.getX()!=x)
		{
			Project.getProject().setAsModified(this);
		}
		origin.setLocation(x,origin.getY());
	}
	public void setOriginY(double y)
	{
		if (origin.getY()!=y)
		{
			Project.getProject().setAsModified(this);
		}
		origin.setLocation(origin.getX(),y);
	}
	public double getXScale()
	{
		return xScale;
	}
	public void setXScale(double xScale)
	{
		if (this.xScale!=xScale)
		{
			Project.getProject().setAsModified(this);
		}
		this.xScale=xScale;
	}
	public double getYScale()
	{
		return yScale;
	}
	public void setYScale(double yScale)
	{
		if (this.yScale!=yScale)
		{
			Project.getProject().setAsModified(this);
		}
		this.yScale=yScale;
	}
	public boolean isEnabled()
	{
		return enabled;
	}
	public void setEnabled(boolean enabled)
	{
		if (this.enabled!=enabled)
		{
			Project.getProject().setAsModified(this);
		}
		this.enabled=enabled;
	}
	public double getTransparencyThreshold()
	{
		return transparencyThreshold;
	}
	/**
	 * Unlike the other setters, this one rebuilds usableImage on every call, even when the value
	 * is unchanged, which costs a full pass over the pixels.
	 */
	public void setTransparencyThreshold(double transparencyThreshold)
	{
		if (this.transparencyThreshold!=transparencyThreshold)
		{
			Project.getProject().setAsModified(this);
		}
		this.transparencyThreshold=transparencyThreshold;
		usableImage=prepareUsableImage();
	}
	public int getImageWidth()
	{
		return rawImage.getWidth();
	}
	public int getImageHeight()
	{
		return rawImage.getHeight();
	}
	/**
	 * Identity check against the shared placeholder used when the file could not be read.
	 */
	public boolean isNullImage()
	{
		return rawImage==Image.NULL_IMAGE;
	}
	@Override
	public String getName()
	{
		return Resource.getLabel("fond_carte");
	}
	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules)
	{
		// Nothing is drawn while the project has a current stage, nor when the background is
		// disabled.
		if (Project.getProject().getCurrentStage()==null)
		{
			if (enabled)
			{
				try
				{
					boolean selected=(graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE,
						null)==this);
					AffineTransform affineTransform=new AffineTransform();
					// The Y origin is negated because model Y grows upward while drawing Y grows
					// downward; translating before scaling places pixel (px, py) at (originX +
					// px*xScale, -originY + py*yScale).
					affineTransform.translate(getOriginX(),-getOriginY());
					affineTransform.scale(xScale,yScale);
					Composite oldComposite=g2d.getComposite();
					// Unselected backgrounds are drawn at 50% opacity, and the previous composite
					// is restored right after so later paintables are unaffected.
					if (!selected)
					{
						g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f));
					}
					g2d.drawImage(usableImage,affineTransform,MainFrame.getMainFrame());
					if (!selected)
					{
						g2d.setComposite(oldComposite);
					}
					if (selected)
					{
						// Selection marks are two quarter arcs of radius 7 and 11 at each corner,
						// divided by the zoom factor so they shrink in model units as zoom grows;
						// each start angle (90, 0, 180, 270) turns the arc to face outward from
						// its corner.
						double zoomFactor=graphicalRules.getZoomFactor();
						Point2D upperLeftCornerPoint=origin;
						// Corners follow the model's upward Y: with origin (10, 50), a 200x100
						// image and both scales 0.5, the upper right corner is (110, 50), the
						// lower left (10, 0) and the lower right (110, 0).
						Point2D upperRightCornerPoint=new Point2D.Double(origin.getX()+rawImage.getWidth()*xScale,origin.getY());
						Point2D lowerLeftCornerPoint=new Point2D.Double(origin.getX(),origin.getY()-rawImage.getHeight()*yScale);
						Point2D lowerRightCornerPoint=new Point2D.Double(origin.getX()+rawImage.getWidth()*xScale,origin.getY()-rawImage.getHeight()*yScale);
						g2d.setColor(Color.RED);
						g2d.setStroke(new AdaptiveStroke(1.8f,BasicStroke.CAP_BUTT,
							BasicStroke.JOIN_BEVEL,20,new float[]{50,2.4f},0.0f,true,graphicalRules));
						g2d.draw(new Arc2D.Double(upperLeftCornerPoint.getX()-7/zoomFactor,
							-upperLeftCornerPoint.getY()-7/zoomFactor,14/zoomFactor,14/zoomFactor,90,90,Arc2D.OPEN));
						g2d.draw(new Arc2D.Double(upperLeftCornerPoint.getX()-11/zoomFactor,
							-upperLeftCornerPoint.getY()-11/zoomFactor,22/zoomFactor,22/zoomFactor,90,90,Arc2D.OPEN));
						g2d.draw(new Arc2D.Double(upperRightCornerPoint.getX()-7/zoomFactor,
							-upperRightCornerPoint.getY()-7/zoomFactor,14/zoomFactor,14/zoomFactor,0,90,Arc2D.OPEN));
						g2d.draw(new Arc2D.Double(upperRightCornerPoint.getX()-11/zoomFactor,
							-upperRightCornerPoint.getY()-11/zoomFactor,22/zoomFactor,22/zoomFactor,0,90,Arc2D.OPEN));
						g2d.draw(new Arc2D.Double(lowerLeftCornerPoint.getX()-7/zoomFactor,
							-lowerLeftCornerPoint.getY()-7/zoomFactor,14/zoomFactor,14/zoomFactor,180,90,Arc2D.OPEN));
						g2d.draw(new Arc2D.Double(lowerLeftCornerPoint.getX()-11/zoomFactor,
							-lowerLeftCornerPoint.getY()-11/zoomFactor,22/zoomFactor,22/zoomFactor,180,90,Arc2D.OPEN));
						g2d.draw(new Arc2D.Double(lowerRightCornerPoint.getX()-7/zoomFactor,
							-lowerRightCornerPoint.getY()-7/zoomFactor,14/zoomFactor,14/zoomFactor,270,90,Arc2D.OPEN));
						g2d.draw(new Arc2D.Double(lowerRightCornerPoint.getX()-11/zoomFactor,
							-lowerRightCornerPoint.getY()-11/zoomFactor,22/zoomFactor,22/zoomFactor,270,90,Arc2D.OPEN));
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	@Override
	public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules)
	{
		return new GraphicalBounds(true);
	}
	@Override
	public Shape getSelectionBounds(GraphicalRules graphicalRules)
	{
		return getSelectionBounds(graphicalRules,SelectionType.ALL_THE_BACKGROUND);
	}
	/**
	 * Any single corner or edge type returns that one area as soon as it is built, while
	 * ALL_THE_BACKGROUND builds all eight and falls through to the union at the end.
	 */
	public Shape getSelectionBounds(GraphicalRules graphicalRules, SelectionType selectionType)
	{
		double zoomFactor=graphicalRules.getZoomFactor();
		Point2D upperLeftCornerPoint=origin;
		Point2D upperRightCornerPoint=new Point2D.Double(origin.getX()+rawImage.getWidth()*xScale,origin.getY());
		Point2D lowerLeftCornerPoint=new Point2D.Double(origin.getX(),origin.getY()-rawImage.getHeight()*yScale);
		Point2D lowerRightCornerPoint=new Point2D.Double(origin.getX()+rawImage.getWidth()*xScale,origin.getY()-rawImage.getHeight()*yScale);
		// Corner circles have a radius of the snap step divided by the zoom factor; with a step of
		// 10 at zoom 2 each circle has radius 5 and diameter 10 model units.
		double radius=Project.getProject().getSnapToGeometryStep()/zoomFactor;
		SecureArea upperLeftCornerArea=null;
		SecureArea upperRightCornerArea=null;
		SecureArea lowerLeftCornerArea=null;
		SecureArea lowerRightCornerArea=null;
		SecureArea upperEdgeArea=null;
		SecureArea lowerEdgeArea=null;
		SecureArea leftEdgeArea=null;
		SecureArea rightEdgeArea=null;
		if (selectionType==SelectionType.ALL_THE_BACKGROUND||
			selectionType==SelectionType.UPPER_LEFT_CORNER)
		{
			upperLeftCornerArea=new SecureArea(new Ellipse2D.Double(upperLeftCornerPoint.getX()
				-radius,upperLeftCornerPoint.getY()-radius,2*radius,2*radius));
			if (selectionType==SelectionType.UPPER_LEFT_CORNER)
			{
				return upperLeftCornerArea;
			}
		}
		if (selectionType==SelectionType.ALL_THE_BACKGROUND||
			selectionType==SelectionType.UPPER_RIGHT_CORNER)
		{
			upperRightCornerArea=new SecureArea(new Ellipse2D.Double(upperRightCornerPoint
				.getX()-radius,upperRightCornerPoint.getY()-radius,2*radius,2*radius));
			if (selectionType==SelectionType.UPPER_RIGHT_CORNER)
			{
				return upperRightCornerArea;
			}
		}
		if (selectionType==SelectionType.ALL_THE_BACKGROUND||
			selectionType==SelectionType.LOWER_LEFT_CORNER)
		{
			lowerLeftCornerArea=new SecureArea(new Ellipse2D.Double(lowerLeftCornerPoint.getX()
				-radius,lowerLeftCornerPoint.getY()-radius,2*radius,2*radius));
			if (selectionType==SelectionType.LOWER_LEFT_CORNER)
			{
				return lowerLeftCornerArea;
			}
		}
		if (selectionType==SelectionType.ALL_THE_BACKGROUND||
			selectionType==SelectionType.LOWER_RIGHT_CORNER)
		{
			lowerRightCornerArea=new SecureArea(new Ellipse2D.Double(lowerRightCornerPoint
				.getX()-radius,lowerRightCornerPoint.getY()-radius,2*radius,2*radius));
			if (selectionType==SelectionType.LOWER_RIGHT_CORNER)
			{
				return lowerRightCornerArea;
			}
		}
		// Edge hit areas are the outline of a stroke twice the snap step wide, laid along each
		// edge line.
		AdaptiveStroke stroke=new AdaptiveStroke(
			Project.getProject().getSnapToGeometryStep()*2,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,
			graphicalRules);
		if (selectionType==SelectionType.ALL_THE_BACKGROUND||
			selectionType==SelectionType.UPPER_EDGE)
		{
			upperEdgeArea=new SecureArea(
				stroke.createStrokedShape(new Line2D.Double(upperLeftCornerPoint,upperRightCornerPoint)));
			if (selectionType==SelectionType.UPPER_EDGE)
			{
				return upperEdgeArea;
			}
		}
		if (selectionType==SelectionType.ALL_THE_BACKGROUND||
			selectionType==SelectionType.LOWER_EDGE)
		{
			lowerEdgeArea=new SecureArea(
				stroke.createStrokedShape(new Line2D.Double(lowerLeftCornerPoint,lowerRightCornerPoint)));
			if (selectionType==SelectionType.LOWER_EDGE)
			{
				return lowerEdgeArea;
			}
		}
		if (selectionType==SelectionType.ALL_THE_BACKGROUND||
			selectionType==SelectionType.LEFT_EDGE)
		{
			leftEdgeArea=new SecureArea(
				stroke.createStrokedShape(new Line2D.Double(upperLeftCornerPoint,lowerLeftCornerPoint)));
			if (selectionType==SelectionType.LEFT_EDGE)
			{
				return leftEdgeArea;
			}
		}
		if (selectionType==SelectionType.ALL_THE_BACKGROUND||
			selectionType==SelectionType.RIGHT_EDGE)
		{
			rightEdgeArea=new SecureArea(
				stroke.createStrokedShape(new Line2D.Double(upperRightCornerPoint,lowerRightCornerPoint)));
			if (selectionType==SelectionType.RIGHT_EDGE)
			{
				return rightEdgeArea;
			}
		}
		// setFrameFromDiagonal orders the corner coordinates itself, so the rectangle is well
		// formed whatever the signs of the scales.
		Rectangle2D rectangle=new Rectangle2D.Double();
		rectangle.setFrameFromDiagonal(upperLeftCornerPoint,lowerRightCornerPoint);
		SecureArea totalArea=new SecureArea(rectangle);
		try
		{
			// For ALL_THE_BACKGROUND all eight areas exist by now, so the result covers the frame
			// rectangle together with its corner circles and edge bands.
			totalArea.add(upperLeftCornerArea);
		}
		catch (Exception e)
		{
		}
		try
		{
			totalArea.add(upperRightCornerArea);
		}
		catch (Exception e)
		{
		}
		try
		{
			totalArea.add(lowerLeftCornerArea);
		}
		catch (Exception e)
		{
		}
		try
		{
			totalArea.add(lowerRightCornerArea);
		}
		catch (Exception e)
		{
		}
		try
		{
			totalArea.add(upperEdgeArea);
		}
		catch (Exception e)
		{
		}
		try
		{
			totalArea.add(lowerEdgeArea);
		}
		catch (Exception e)
		{
		}
		try
		{
			totalArea.add(leftEdgeArea);
		}
		catch (Exception e)
		{
		}
		try
		{
			totalArea.add(rightEdgeArea);
		}
		catch (Exception e)
		{
		}
		return totalArea;
	}
	/**
	 * Chooses which part getSelectionBounds returns; the overload without this argument uses
	 * ALL_THE_BACKGROUND.
	 */
	public enum SelectionType
	{
		ALL_THE_BACKGROUND,UPPER_LEFT_CORNER,UPPER_RIGHT_CORNER,LOWER_LEFT_CORNER,LOWER_RIGHT_CORNER,
		UPPER_EDGE,LOWER_EDGE,LEFT_EDGE,RIGHT_EDGE;
	}
	@Override
	public String getPrettyString()
	{
		return Resource.getLabel("fond_plan");
	}
	/**
	 * A background always reports itself valid and contributes no check points, returning a fresh
	 * empty set on each call.
	 */
	@Override
	public boolean isValid()
	{
		return true;
	}
	@Override
	public Set<Checkable.CheckPoint> getCheckPointsToCheck()
	{
		return new LinkedHashSet<Checkable.CheckPoint>();
	}
	/**
	 * Stores the absolute image path, so the element points at the file rather than embedding the
	 * image; the threshold is written even when negative.
	 */
	public SmartElement getXMLForm(String name)
	{
		final SmartElement element=new SmartElement(name);
		element.setAttribute2("imageFile",imageFile.getAbsolutePath());
		element.addContent2(XMLUtils.getXMLForm(origin,"origin"));
		element.setAttribute2("xScale",Double.valueOf(xScale));
		element.setAttribute2("yScale",Double.valueOf(yScale));
		element.setAttribute2("enabled",Boolean.valueOf(enabled));
		element.setAttribute2("transparencyThreshold",Double.valueOf(transparencyThreshold));
		return element;
	}
	public static class BackgroundImporter
		implements
			XMLExportable2.XMLImporter2<Background>
	{
		public BackgroundImporter()
		{
		}
		@Override
		public Background readObjectFrom(SmartElement element, ReferencesPackager referencesPackager)
			throws ReferenceNotFoundException, Exception
		{
			// The constructor loads the image and builds usableImage with threshold -1; the saved
			// values are then written straight into the fields, bypassing the setters so reading
			// does not mark the project modified.
			Background background=new Background(new File(element.getAttributeValue2("imageFile")));
			background.origin.setLocation(XMLUtils.readPointFrom(element.getChild2("origin")));
			background.xScale=(Double) element.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"xScale");
			background.yScale=(Double) element.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"yScale");
			background.enabled=(Boolean) element.getAttributeValue2(XMLExportablePrototype2.BOOLEAN,"enabled");
			// Defaults to -1 when the attribute is absent, which leaves the raw image in use.
			background.transparencyThreshold=(Double) element.getAttributeValue2(XMLExportablePrototype2.DOUBLE,
				"transparencyThreshold",Double.valueOf(-1.0));
			// Needed because the threshold was set after construction; without it a saved
			// threshold would be stored but not applied to the drawn image.
			background.usableImage=background.prepareUsableImage();
			return background;
		}
	}
}
