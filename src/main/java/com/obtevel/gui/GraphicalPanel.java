package com.obtevel.gui;

import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.gui.tool.Tool;
import com.tscommon.GraphicalBounds;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The drawing area. The project is painted in a drawing space where y is the opposite of the real
 * ordinate, and currentAffineTransform maps that space onto the paint panel's pixels. Mouse events
 * go to the current tool through PaintPanelMouseListener.
 */
public class GraphicalPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** Share of the panel left free around the bounds on a zoom that is not exact. */
	private static final double ZOOM_MARGIN = 0.1;

	AffineTransform currentAffineTransform = new AffineTransform();

	private final PaintPanel paintPanel;

	/** Bounds to zoom to as soon as the paint panel has a size. */
	private GraphicalBounds pendingZoomBounds;

	private boolean pendingZoomExact;

	public class PaintPanel extends JPanel
	{
		private static final long serialVersionUID = 1L;

		Paintable selectedPaintable;

		PaintPanel()
		{
			setBackground(Color.WHITE);
			setFocusable(true);
		}

		public Point2D getRealCoordinates(Point point)
		{
			return GraphicalPanel.getRealCoordinates(point, currentAffineTransform, getWidth(), getHeight());
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			if(pendingZoomBounds != null && getWidth() > 0 && getHeight() > 0)
			{
				GraphicalBounds bounds = pendingZoomBounds;
				pendingZoomBounds = null;
				zoomToBounds(bounds, pendingZoomExact);
			}
			Tool<?> tool = MainFrame.isMainFrameInitialized() ? MainFrame.getMainFrame().getMenuPanel().getCurrentTool() : null;
			render((Graphics2D)g.create(), getWidth(), getHeight(), currentAffineTransform, Project.getProject(), selectedPaintable, getMousePosition(), tool);
		}
	}

	public GraphicalPanel()
	{
		super(new BorderLayout());
		paintPanel = new PaintPanel();
		PaintPanelMouseListener listener = new PaintPanelMouseListener(paintPanel, this);
		paintPanel.addMouseListener(listener);
		paintPanel.addMouseMotionListener(listener);
		paintPanel.addMouseWheelListener(listener);
		add(paintPanel, BorderLayout.CENTER);
	}

	public PaintPanel getPaintPanel()
	{
		return paintPanel;
	}

	public JComponent getPaintPanelAsJComponent()
	{
		return paintPanel;
	}

	public AffineTransform getAffineTransform()
	{
		return currentAffineTransform;
	}

	public AffineTransform getCurrentAffineTransform()
	{
		return currentAffineTransform;
	}

	public Paintable getSelectedPaintable()
	{
		return paintPanel.selectedPaintable;
	}

	public void setSelectedPaintable(Paintable selectedPaintable)
	{
		paintPanel.selectedPaintable = selectedPaintable;
		paintPanel.repaint();
	}

	/**
	 * Scales the drawing by factor, keeping the given panel point in place.
	 */
	public void scale(double factor, Point center)
	{
		AffineTransform scaling = AffineTransform.getTranslateInstance(center.getX(), center.getY());
		scaling.scale(factor, factor);
		scaling.translate(-center.getX(), -center.getY());
		currentAffineTransform.preConcatenate(scaling);
		paintPanel.repaint();
	}

	/**
	 * Moves the drawing by a distance in drawing units (pixels divided by the zoom factor).
	 */
	public void translate(double dx, double dy)
	{
		currentAffineTransform.translate(dx, dy);
		paintPanel.repaint();
	}

	/**
	 * Fits the view to the real bounds; exact fits them to the panel, otherwise a margin is left.
	 * Bounds with no extent keep the scale and are only centred.
	 */
	public void zoomToBounds(GraphicalBounds bounds, boolean exact)
	{
		if(bounds == null || bounds.isVoid())
			return;
		if(paintPanel.getWidth() <= 0 || paintPanel.getHeight() <= 0)
		{
			pendingZoomBounds = bounds;
			pendingZoomExact = exact;
			return;
		}
		if(bounds.getWidth() == 0 && bounds.getHeight() == 0)
		{
			Point2D center = currentAffineTransform.transform(new Point2D.Double(bounds.getCenterX(), -bounds.getCenterY()), null);
			translate((paintPanel.getWidth() / 2.0 - center.getX()) / currentAffineTransform.getScaleX(), (paintPanel.getHeight() / 2.0 - center.getY()) / currentAffineTransform.getScaleY());
			return;
		}
		currentAffineTransform = calculateAffineTransform(paintPanel.getWidth(), paintPanel.getHeight(), bounds, exact ? 1 : 1 - ZOOM_MARGIN);
		paintPanel.repaint();
	}

	/**
	 * Zooms out to the union of the paintable's bounds and the visible ones when it is not wholly visible.
	 */
	public void ensurePaintableIsVisible(Paintable paintable)
	{
		GraphicalRules rules = constructGraphicalRules(currentAffineTransform, paintPanel.getSize(), paintPanel.selectedPaintable, null);
		GraphicalBounds bounds = paintable.getGraphicalBounds(rules);
		Rectangle2D visible = getVisibleRealBounds(currentAffineTransform, paintPanel.getSize());
		if(!bounds.isVoid() && !visible.contains(bounds))
			zoomToBounds(new GraphicalBounds(bounds.createUnion(visible)), false);
	}

	/**
	 * Repaints, after fitting the project into the view when zoom is true.
	 */
	public void update(boolean zoom)
	{
		if(zoom && !Project.getProject().isNull())
			zoomToBounds(Project.getProject().getGraphicalBounds(constructGraphicalRules(currentAffineTransform, paintPanel.getSize(), paintPanel.selectedPaintable, null)), false);
		paintPanel.repaint();
	}

	/**
	 * Hands a key event to the current tool; true when the tool used it.
	 */
	public boolean processKeyEvent2(KeyEvent keyEvent)
	{
		if(Project.getProject().isNull() || MainFrame.getMainFrame().getMenuPanel().getCurrentTool() == null)
			return false;
		@SuppressWarnings("unchecked")
		Tool<Paintable> tool = (Tool<Paintable>)MainFrame.getMainFrame().getMenuPanel().getCurrentTool();
		boolean used = tool.processKeyEvent(keyEvent, paintPanel.selectedPaintable, constructGraphicalRules(currentAffineTransform, paintPanel.getSize(), paintPanel.selectedPaintable, paintPanel.getMousePosition()));
		paintPanel.repaint();
		return used;
	}

	public static GraphicalRules constructGraphicalRules(AffineTransform affineTransform, Dimension paintZoneDimensions, Paintable selectedPaintable, Point mousePosition)
	{
		GraphicalRules rules = new GraphicalRules(affineTransform.getScaleX());
		rules.put2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM, affineTransform);
		rules.put2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS, paintZoneDimensions);
		rules.put2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE, selectedPaintable);
		rules.put2(GraphicalRules.PointKey.MOUSE_POSITION, mousePosition);
		rules.put2(GraphicalRules.Rectangle2DKey.REAL_BOUNDS, getVisibleRealBounds(affineTransform, paintZoneDimensions));
		return rules;
	}

	/**
	 * The visible part in real coordinates; its y is the top (highest) ordinate, as the painters use it.
	 */
	private static Rectangle2D getVisibleRealBounds(AffineTransform affineTransform, Dimension dimension)
	{
		Point2D corner1 = getRealCoordinates(new Point(0, 0), affineTransform, dimension.width, dimension.height);
		Point2D corner2 = getRealCoordinates(new Point(dimension.width, dimension.height), affineTransform, dimension.width, dimension.height);
		Rectangle2D bounds = new Rectangle2D.Double();
		bounds.setFrameFromDiagonal(corner1, corner2);
		bounds.setRect(bounds.getX(), bounds.getMaxY(), bounds.getWidth(), bounds.getHeight());
		return bounds;
	}

	/**
	 * Real coordinates (y upwards) of a point of a panel of the given size drawn with affineTransform.
	 */
	public static Point2D getRealCoordinates(Point point, AffineTransform affineTransform, int width, int height)
	{
		try
		{
			Point2D drawingPoint = affineTransform.inverseTransform(point, null);
			return new Point2D.Double(drawingPoint.getX(), -drawingPoint.getY());
		}
		catch(NoninvertibleTransformException e)
		{
			return new Point2D.Double(point.getX() - width / 2.0, height / 2.0 - point.getY());
		}
	}

	public static AffineTransform calculateAffineTransform(int width, int height, GraphicalBounds bounds)
	{
		return calculateAffineTransform(width, height, bounds, 1);
	}

	/**
	 * The transform that centres the real bounds in a width x height area, at the largest scale
	 * that shows them whole, multiplied by ratio.
	 */
	public static AffineTransform calculateAffineTransform(int width, int height, GraphicalBounds bounds, double ratio)
	{
		AffineTransform affineTransform = AffineTransform.getTranslateInstance(width / 2.0, height / 2.0);
		if(bounds == null || bounds.isVoid())
			return affineTransform;
		double scale = Math.min(bounds.getWidth() > 0 ? width / bounds.getWidth() : Double.MAX_VALUE, bounds.getHeight() > 0 ? height / bounds.getHeight() : Double.MAX_VALUE);
		if(scale == Double.MAX_VALUE)
			scale = 1;
		scale *= ratio;
		affineTransform.scale(scale, scale);
		affineTransform.translate(-bounds.getCenterX(), bounds.getCenterY());
		return affineTransform;
	}

	/**
	 * Paints the project, then the tool's own drawing, on a white width x height area.
	 */
	public static void render(Graphics2D g2d, int width, int height, AffineTransform affineTransform, Project project, Paintable selectedPaintable, Point mousePosition, Tool<?> tool)
	{
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, width, height);
		if(project.isNull())
			return;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		GraphicalRules rules = constructGraphicalRules(affineTransform, new Dimension(width, height), selectedPaintable, mousePosition);
		g2d.transform(affineTransform);
		project.paint(g2d, rules);
		if(tool != null)
			tool.paint(g2d, rules);
	}

	public static double smartParseDouble(String value)
	{
		return Double.parseDouble(value.trim().replace(',', '.').replace('D', 'E').replace('d', 'E'));
	}

	public static int smartParseInteger(String value)
	{
		return (int)Math.round(smartParseDouble(value));
	}
}
