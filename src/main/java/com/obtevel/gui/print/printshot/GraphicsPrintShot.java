/*
 * Renders the current project into an offscreen ARGB image and keeps that image and its registered
 * thumbnail for printing and preview. The instance holds the image's pixel size and
 * world-coordinate bounds. Every change to size, bounds or scale mode ends in drawImageImpl,
 * either directly from the constructors or through redrawImage, which first unregisters the old
 * thumbnail. When restrictKutchScales is set, the drawing transform is adjusted so the computed
 * scale lands on a value from the configured standard scales list. Otherwise the raw scale is kept
 * in calculatedScale. Mutators other than the constructors then call setModified.
 */
package com.obtevel.gui.print.printshot;

import com.obtevel.business.Project;
import com.obtevel.file.Config;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.print.Printable;
import com.tscommon.DivisibleImage;
import com.tscommon.GraphicalBounds;
import com.tscommon.Resource;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.text.DateFormat;

/**
 * <p>
 * Cet objet correspond à l'image associée à un objet Printable.
 * <p>
 * Il stocke une image dont les dimensions et les bornes graphiques sont
 * configurables, éventuellement restreinte aux échelles standard.
 */
public class GraphicsPrintShot extends PrintShot {

    /**
     * Image stockée permettant de réaliser les prints.
     */
    private DivisibleImage image;

    /**
     * Largeur et hauteur de l'image.
     */
    private int width, height;

    /**
     * Bornes de l'image.
     */
    private double xMinBound, xMaxBound, yMinBound, yMaxBound;

    /**
     * Indique si la présente image doit être restreinte aux seules valeurs des
     * échelles données par la métode Config.getKutches().
     */
    private boolean restrictKutchScales;

    /**
     * Echelle calculée par l'objet à partir des éléments graphiques (bornes,
     * etc.).
     */
    private double calculatedScale;

    /**
     * Dimensions standard (2000 x 1280).
     */
    public static final Dimension DEFAULT_GRAPHICS_DIMENSIONS = new Dimension(
            2000, 1280);

    /**
     * Construit l'objet en lui attribuant la référence donnée et en construisant
     * l'image stockée.
     * 
     * Ce constructeur spécifique pour les éléments en mode GRAPHICS construit
     * une instance de printshot qui est automatiquement restreinte aux échelles
     * standard.
     * 
     * @param printable
     *            Printable associé.
     */
    public GraphicsPrintShot(Printable<?> printable) {
        // Constructeur super de PrintShot.
        super(printable, true);

        // Cette instance de printshot est restreint aux échelles standard.
        restrictKutchScales = true;

        // Redéfinit les bornes de l'image par défaut en fonction du printable.
        GraphicalBounds gb = printable.getGraphicalBounds(null);
        // GraphicalBounds gives an origin plus an extent, so each maximum bound is origin plus
        // extent; for example x = -5 and width = 20 give xMin -5 and xMax 15.
        xMinBound = gb.x;
        xMaxBound = gb.x + gb.width;
        yMinBound = gb.y;
        yMaxBound = gb.y + gb.height;

        // Fixe les dimensions par défaut.
        width = DEFAULT_GRAPHICS_DIMENSIONS.width;
        // The pixel size must be set before drawImageImpl, which reads width and height both for
        // the BufferedImage and for the scale computation.
        height = DEFAULT_GRAPHICS_DIMENSIONS.height;

        // Redessine l'image en fonction des bornes choisies.
        drawImageImpl();
    }

    /**
     * Construit un printshot en mode graphics basé sur les bornes données.
     * 
     * @param printable
     *            Printable associé.
     * @param gb
     *            GraphicalBounds définissant les bornes.
     */
    public GraphicsPrintShot(Printable<?> printable, GraphicalBounds gb) {
        // Constructeur super de PrintShot.
        super(printable, false);

        // Cette instance de printshot n'est pas restreint aux échelles
        // standards.
        restrictKutchScales = false;

        // Redéfinit les bornes de l'image en fonction des bornes données.
        xMinBound = gb.x;
        // This is the same origin-plus-extent conversion as the first constructor, but it uses the
        // caller's bounds instead of the printable's own.
        xMaxBound = gb.x + gb.width;
        yMinBound = gb.y;
        yMaxBound = gb.y + gb.height;

        // Fixe les dimensions par défaut.
        width = DEFAULT_GRAPHICS_DIMENSIONS.width;
        height = DEFAULT_GRAPHICS_DIMENSIONS.height;

        // Redessine l'image en fonction des bornes choisies.
        drawImageImpl();
    }

    /**
     * Retourne une nouvelle instance de GraphicsPrintShot identique à celle-ci.
     * 
     * @return GraphicsPrintShot.
     */
    public GraphicsPrintShot duplicate() {
        // The copy is built through the bounds constructor, which already draws once at the
        // default 2000 x 1280 size with no scale restriction.
        GraphicsPrintShot newGps = new GraphicsPrintShot(printable,
                new GraphicalBounds(xMinBound, xMaxBound, yMinBound, yMaxBound));
        // Scale mode and pixel size are copied after construction, so the image must be drawn
        // again; without the redrawImage call the copy would keep the default-size, unrestricted
        // image from its constructor.
        newGps.restrictKutchScales = this.restrictKutchScales;
        newGps.width = this.width;
        newGps.height = this.height;
        newGps.redrawImage();

        return newGps;
    }

    /**
     * Retourne la largeur de l'image (en pixels).
     * 
     * @return Largeur de l'image.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Modifie la largeur de l'image (en pixels) si la valeur spécifiée est >0.
     * Redessine l'image produite.
     * 
     * @param width
     *            Nouvelle largeur de l'image.
     */
    public void setWidth(int width) {
        // on traite qu'une demande de changement de largeur positive.
        if (width <= 0)
            return;
        // si aucun changement ne se produit, on ne notifie rien non plus
        if (this.width == width)
            return;

        // modifie la valeur de la largeur, redessine l'image produite et
        // notifie.
        this.width = width;
        // The redraw comes before setModified, so the stored image already matches the new width
        // when the change is signalled.
        redrawImage();
        setModified();
    }

    /**
     * Retourne la hauteur en pixels de l'image produite.
     * 
     * @return Hauteur de l'image.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Modifie la hauteur dei l'image (en pixels) si la valeur spécifiée est >0.
     * Redessine l'image produite.
     * 
     * @param height
     *            Nouvelle hauteur de l'image.
     */
    public void setHeight(int height) {
        // on traite qu'une demande de changement de hauteur positive.
        if (height <= 0)
            return;
        // si aucun changement ne se produit, on ne notifie rien non plus
        if (this.height == height)
            return;

        // modifie la valeur de la hauteur, redessine l'image produite et
        // notifie.
        this.height = height;
        redrawImage();
        setModified();
    }

    /**
     * Détermine si l'image est restreinte aux échelles standard.
     * 
     * @return true: image restreinte.
     */
    public boolean isRestrictKutchScales() {
        return restrictKutchScales;
    }

    /**
     * Retourne l'échelle calculée de cette instance.
     * 
     * @return Echelle calculée sur la base des bornes de l'image.
     */
    public double getCalculatedScale() {
        return calculatedScale;
    }

    /**
     * Retourne l'image stockée.
     * 
     * @return Image stockée.
     */
    public DivisibleImage getImage() {
        return image;
    }

    /**
     * Retourne l'image de preview.
     * 
     * @return Image stockée.
     */
    @Override
    public DivisibleImage getPreviewImage() {
        return getImage();
    }

    /**
     * Retourne la borne minimum de l'image en X.
     * 
     * @return Abscisse minimale de l'image.
     */
    public double getXMinBound() {
        return xMinBound;
    }

    /**
     * Retourne la borne maximum de l'image en X.
     * 
     * @return Abscisse maximale de l'image.
     */
    public double getXMaxBound() {
        return xMaxBound;
    }

    /**
     * Retourne la borne minimum de l'image en Y.
     * 
     * @return Ordonnée minimale de l'image.
     */
    public double getYMinBound() {
        return yMinBound;
    }

    /**
     * Retourne la borne maximum de l'image en Y.
     * 
     * @return Ordonnée maximale de l'image.
     */
    public double getYMaxBound() {
        return yMaxBound;
    }

    /**
     * Modifie toutes les valeurs de l'instance, redéfinit les nouveaux bounds,
     * redessine l'image et propage les modification.
     * 
     * @param width
     *            Largeur.
     * @param height
     *            Hauteur.
     * @param xMinBound
     *            Abscisse minimale.
     * @param xMaxBound
     *            Abscisse maximale.
     * @param yMinBound
     *            Ordonnée minimale.
     * @param yMaxBound
     *            Ordonnée maximale.
     * @param restrictKutchScales
     *            true: restreindre l'image au dessin aux échelles standard.
     */
    public void setAllValues(int width, int height, double xMinBound,
            double xMaxBound, double yMinBound, double yMaxBound,
            boolean restrictKutchScales) {
        // change les propriétés de l'image.
        this.width = width;
        // Unlike setWidth and setHeight, nothing is filtered here: equal values still trigger a
        // redraw and setModified, and a zero or negative width or height reaches the BufferedImage
        // constructor in drawImageImpl, which throws IllegalArgumentException.
        this.height = height;
        this.xMinBound = xMinBound;
        this.xMaxBound = xMaxBound;
        this.yMinBound = yMinBound;
        this.yMaxBound = yMaxBound;
        this.restrictKutchScales = restrictKutchScales;

        // redessine l'image et notifie les changements.
        redrawImage();
        setModified();
    }

    /**
     * Returns a size estimate in bytes: 4 per pixel of the stored image plus a fixed 118. The long
     * casts make the product 64-bit, so large images do not overflow int; the default 2000 x 1280
     * image gives 2,560,000 x 4 + 118 = 10,240,118.
     */
    @Override
    public long getMemoryAmount() {
        // 4 octets par pixel, calculé à partir de la taille de l'image entière.
        return 118 + (long) getPreviewImage().getWidth()
                * (long) getPreviewImage().getHeight() * 4;
    }

    @Override
    public boolean isValid() {
        // Reports true whatever the bounds, size or scale mode.
        return true;
    }

    @Override
    public String getTitle() {
        // The title is two simple class names joined by a space: this class's name followed by the
        // printable's class name.
        return getClass().getSimpleName() + " "
                + getPrintable().getClass().getSimpleName();
    }

    /**
     * Draws the thumbnail at (110, 4), converted to grayscale when the shot is disabled, with the
     * dialog passed as the image observer. The modification time is drawn at (10, 20) only when
     * the modification date differs from the creation date, so an untouched shot shows no label.
     */
    public void paint(Graphics2D g2d, boolean selected,
            GraphicsConfigurationDialog gcd) {
        // Aperçu dessiné
        g2d.drawImage(isEnabled() ? getThumbnail()
                : getGrayscaleImage(getThumbnail()), 110, 4, gcd);

        // La modification a-t-elle été effectuée après la création ?
        if (!getCreationDate().equals(getModificationDate())) { // oui -> ajoute
            // la date de
            // modification

            g2d.drawString(Resource.getLabel("modifie_a") + " "
                    + DateFormat.getTimeInstance().format(getModificationDate()),
                    10, 20);
        }
    }

    /**
     * Recalcule la prévisiualisation.
     */
    @Override
    public void updatePreviewImage() {
        // The preview and the print image are the same object, so refreshing the preview means a
        // full redraw at the current size.
        redrawImage();
    }

    /**
     * Redessine l'image en fonction des bounds et de l'échelle choisis.
     */
    private synchronized void redrawImage() {
        // The old thumbnail is removed while the image field still references the previous image;
        // drawImageImpl then replaces that field. Reversing these two calls would remove the new
        // image's thumbnail and leave the old entry registered.
        PrintShot.ThumbnailManager.removeThumbnail(image);
        drawImageImpl();
    }

    /**
     * Dessine l'image générée par le Printable et la stocke.
     */
    private void drawImageImpl() {
        // Initialisation du dessin.
        BufferedImage bi = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB_PRE);
        // TYPE_INT_ARGB_PRE stores one 32-bit int per pixel, which matches the 4 bytes per pixel
        // counted in getMemoryAmount.
        Graphics2D g2d = bi.createGraphics();

        // Initialise le dessin en fonction des bornes graphiques.
        GraphicalBounds gb = new GraphicalBounds(xMinBound, xMaxBound,
                yMinBound, yMaxBound);
        // The base transform fits the bounds into width x height; its X scale factor is what
        // calculateRealScale measures.
        AffineTransform at = GraphicalPanel.calculateAffineTransform(width,
                height, gb);

        // Si l'image est restreinte aux échelles standard, recalcule la nouvelle
        // échelle et corrige l'image en conséquence, puis modifie
        // l'échelle de cette instance.
        if (restrictKutchScales) {
            // Standard scales are read from the configuration at every redraw, so a changed list
            // takes effect at the next redraw.
            int[] kutches = Config.getConfig().getKutchesAsArray();
            // With an empty list no snapping is done, and calculatedScale keeps whatever it held
            // before, which is 0.0 on the first draw.
            if (kutches.length > 0) {
                double virtualScale = calculateRealScale(at);
                // Example: a raw scale of 437.5 with standard scales {100, 200, 500, 1000} selects
                // 500, and the four-argument calculateAffineTransform receives the ratio 500 /
                // 437.5 ≈ 1.143.
                int scale = getNearestScaleValue(virtualScale, kutches);
                at = GraphicalPanel.calculateAffineTransform(width, height, gb,
                        (double) scale / virtualScale);

                // In restricted mode calculatedScale holds the chosen standard value, not the raw
                // one.
                calculatedScale = scale;
            }
        } else {
            // Unrestricted mode stores the raw scale unchanged, which can be any double including
            // NaN.
            calculatedScale = calculateRealScale(at);
        }

        // dessine le résultat dans le contexte graphique de la nouvelle image.
        GraphicalPanel.render(g2d, width, height, at, Project.getProject(),
                null, null, null);

        // Ferme le dessin et définit cette image dans l'objet.
        g2d.dispose();
        // The field is replaced only after drawing is done and the graphics context is released.
        // The thumbnail is registered under this new reference, which redrawImage later uses to
        // remove it.
        image = new DivisibleImage(bi);

        // Génère le thumbnail associé à l'image.
        PrintShot.ThumbnailManager.addThumbnail(image,
                getHighQualityThumbnail(image));
    }

    /**
     * Retourne l'échelle du graphique en fonction de la transformation donnée.
     * 
     * @param at
     *            Transformation affine du dessin.
     * @return Echelle calculée.
     */
    private double calculateRealScale(AffineTransform at) {
        // récupère l'amplitude principale du projet
        double longestAmplitude = Project.getProject().getXMax()
                - Project.getProject().getXMin();
        // nombre de mètres dessinés sur 1000 pixels
        double scale = at.getScaleX();
        // Traced through, the project extent cancels out. drawnMeters = 1000 / s and pixelsNeeded
        // = s x extent, so realWidth = 0.0002677 x s x extent and realScale = 1 / (0.0002677 x s)
        // before the width factor. With s = 10 and width 2000 that gives 373.55 x 2 ≈ 747.1. A
        // zero extent produces 0 / 0, so the result is NaN.
        double drawnMeters = 1000.0 / scale;
        // nombre de pixels nécessaires pour dessiner toute l'amplitude
        double pixelsNeeded = 1000.0 / drawnMeters * longestAmplitude;
        // largeur réelle correspondante (0.0002677 m par pixel)
        double realWidth = 0.0002677 * pixelsNeeded;
        double realWidthForOneMeter = realWidth / longestAmplitude;
        double realScale = 1.0 / realWidthForOneMeter;

        // Formate à la taille de l'image donnée.
        realScale *= width / 1000.0;

        return realScale;
    }

    /**
     * Retourne la première valeur de la liste supérieure ou égale à la valeur
     * donnée, ou la dernière valeur de la liste à défaut.
     * 
     * @param calculatedScale
     *            Echelle calculée.
     * @param scales
     *            Echelles possibles
     * @return Valeur possible retenue.
     */
    private static int getNearestScaleValue(double calculatedScale, int[] scales) {
        // identifie l'échelle standard suivant l'échelle virtuelle actuelle
        int scaleIndex = 0;
        // scales must hold at least one entry, otherwise this read throws
        // ArrayIndexOutOfBoundsException; drawImageImpl calls this method only after checking the
        // length.
        int scale = scales[0];
        // Keeps the first entry in array order that is greater than or equal to the value; that
        // entry is the smallest qualifying standard only if the array is ascending. If no entry
        // qualifies, the loop ends on the last entry. With {100, 200, 500}, 150 gives 200 and 600
        // gives 500.
        for (; scaleIndex < scales.length; scaleIndex++) {
            scale = scales[scaleIndex];

            // Double.compare ranks NaN above every number, so a NaN scale never breaks the loop
            // and yields the last entry.
            if (Double.compare(calculatedScale, scales[scaleIndex]) <= 0) {
                break;
            }
        }

        return scale;
    }

}
