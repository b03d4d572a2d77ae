/*
 * Loads the program's images from resources next to this class and keeps them in process-wide
 * caches, so every caller asking for the same names gets the same object. One name is read
 * straight from its resource. Several names make a layered image: each layer is loaded and cached
 * under its own name, then all are drawn from the top-left corner onto a transparent canvas as
 * large as the largest layer. Icons wrap these images and are cached apart under the same joined
 * key. The string constants only name resource files, and a missing or unreadable file yields
 * NULL_IMAGE instead of an error.
 */
package com.obtevel.gui.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Images du programme, lues dans les ressources placées à côté de cette classe et gardées en cache.
 * Plusieurs noms donnent une image en calques : chaque image est dessinée sur la précédente.
 */
public class Image {

	/** Image vide, rendue quand une image manque ou ne peut être lue. */
	public static final BufferedImage NULL_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

	/** Images des motifs de couche de sol, lues par réflexion avec le nom de la constante (SoilLayer.Pattern). */
	public static final String AGGREGAT_PATTERN = "aggregat_pattern.png",
		ALTERATION_PATTERN = "alteration_pattern.png",
		ALTERATION_2_PATTERN = "alteration_2_pattern.png",
		ARGILE_BLOC_CALCAIRE_PATTERN = "argile_bloc_calcaire_pattern.png",
		ARGILE_PATTERN = "argile_pattern.png",
		ARGILE_GRAVELEUSE_PATTERN = "argile_graveleuse_pattern.png",
		ARGILE_LIMONEUSE_PATTERN = "argile_limoneuse_pattern.png",
		ARGILE_MEULIERE_PATTERN = "argile_meuliere_pattern.png",
		ARGILE_PLASTIQUE_PATTERN = "argile_plastique_pattern.png",
		ARGILE_SABLEUSE_PATTERN = "argile_sableuse_pattern.png",
		BETON_PATTERN = "beton_pattern.png",
		BLOC_CALCAIRE_PATTERN = "bloc_calcaire_pattern.png",
		BLOC_CALCAIRE_ARGILE_PATTERN = "bloc_calcaire_argile_pattern.png",
		BLOC_CALCAIRE_MARNE_PATTERN = "bloc_calcaire_marne_pattern.png",
		BLOC_CALCAIRE_SABLE_PATTERN = "bloc_calcaire_sable_pattern.png",
		BOIS_PATTERN = "bois_pattern.png",
		BRECHE_PATTERN = "breche_pattern.png",
		BRECHE_2_PATTERN = "breche_2_pattern.png",
		CAILLOUX_1_PATTERN = "cailloux_1_pattern.png",
		CAILLOUX_2_PATTERN = "cailloux_2_pattern.png",
		CAILLOUX_3_PATTERN = "cailloux_3_pattern.png",
		CAILLOUX_4_PATTERN = "cailloux_4_pattern.png",
		CALCAIRE_ARGILEUX_PATTERN = "calcaire_argileux_pattern.png",
		CALCAIRE_ARGILEUX_BANC_PATTERN = "calcaire_argileux_banc_pattern.png",
		CALCAIRE_BIOCLASTIQUE_PATTERN = "calcaire_bioclastique_pattern.png",
		CALCAIRE_COQUILLER_PATTERN = "calcaire_coquiller_pattern.png",
		CALCAIRE_COQUILLER_2_PATTERN = "calcaire_coquiller_2_pattern.png",
		CALCAIRE_GLAUCONNIEUX_PATTERN = "calcaire_glauconnieux_pattern.png",
		CALCAIRE_2_PATTERN = "calcaire_2_pattern.png",
		CALCAIRE_NODULEUX_PATTERN = "calcaire_noduleux_pattern.png",
		CALCAIRE_OOLITHIQUE_PATTERN = "calcaire_oolithique_pattern.png",
		CALCAIRE_SABLEUX_PATTERN = "calcaire_sableux_pattern.png",
		CALCAIRE_SABLEUX_BANCS_PATTERN = "calcaire_sableux_bancs_pattern.png",
		CALCAIRE_SILEX_PATTERN = "calcaire_silex_pattern.png",
		CALCAIRE_SILEX_BANC_PATTERN = "calcaire_silex_banc_pattern.png",
		CARRES_PATTERN = "carres_pattern.png",
		CARRES_2_PATTERN = "carres_2_pattern.png",
		CERCLE_2_PATTERN = "cercle_2_pattern.png",
		CERCLES_PATTERN = "cercles_pattern.png",
		CRAIE_PATTERN = "craie_pattern.png",
		CRAIE_SILEX_PATTERN = "craie_silex_pattern.png",
		CROIX_PATTERN = "croix_pattern.png",
		DOLOMIE_PATTERN = "dolomie_pattern.png",
		ETOILES_1_PATTERN = "etoiles_1_pattern.png",
		ETOILES_2_PATTERN = "etoiles_2_pattern.png",
		FRACTURE_PATTERN = "fracture_pattern.png",
		GALETS_PATTERN = "galets_pattern.png",
		GALETS_2_PATTERN = "galets_2_pattern.png",
		GNEISS_PATTERN = "gneiss_pattern.png",
		GRANIT_PATTERN = "granit_pattern.png",
		GRAVES_PATTERN = "graves_pattern.png",
		GRAVES_ARGILEUSE_PATTERN = "graves_argileuse_pattern.png",
		GRAVES_SABLEUSE_PATTERN = "graves_sableuse_pattern.png",
		GRES_FIN_PATTERN = "gres_fin_pattern.png",
		GRES_GROSSIER_PATTERN = "gres_grossier_pattern.png",
		GRES_MOYEN_PATTERN = "gres_moyen_pattern.png",
		GYPSE_PATTERN = "gypse_pattern.png",
		GYPSE_2_PATTERN = "gypse_2_pattern.png",
		LIMONS_PATTERN = "limons_pattern.png",
		LIMONS_ARGILEUX_PATTERN = "limons_argileux_pattern.png",
		LIMONS_GRAVELEUX_PATTERN = "limons_graveleux_pattern.png",
		LIMONS_GRAVELEUX_2_PATTERN = "limons_graveleux_2_pattern.png",
		LIMONS_SABLEUX_PATTERN = "limons_sableux_pattern.png",
		MARNE_PATTERN = "marne_pattern.png",
		MARNE_ARGILEUSE_PATTERN = "marne_argileuse_pattern.png",
		MARNE_ET_CAILLASSE_PATTERN = "marne_et_caillasse_pattern.png",
		MARNE_GYPSE_PATTERN = "marne_gypse_pattern.png",
		MARNE_GYPSE_2_PATTERN = "marne_gypse_2_pattern.png",
		MARNE_SABLEUSE_PATTERN = "marne_sableuse_pattern.png",
		MARNO_CALCAIRE_BANC_PATTERN = "marno_calcaire_banc_pattern.png",
		MARNO_CALCAIRE_PATTERN = "marno_calcaire_pattern.png",
		MORAINES_PATTERN = "moraines_pattern.png",
		MORAINES_ET_ARGILE_PATTERN = "moraines_et_argile_pattern.png",
		MORAINES_ET_SABLE_PATTERN = "moraines_et_sable_pattern.png",
		NODULE_PATTERN = "nodule_pattern.png",
		NODULE_2_PATTERN = "nodule_2_pattern.png",
		PIEDS_PATTERN = "pieds_pattern.png",
		ROCHE_METAMORPHIQUE_PATTERN = "roche_metamorphique_pattern.png",
		SABLE_ET_CALCAIRE_PATTERN = "sable_et_calcaire_pattern.png",
		SABLE_ET_GALETS_PATTERN = "sable_et_galets_pattern.png",
		SABLE_ET_GRAVIERS_PATTERN = "sable_et_graviers_pattern.png",
		SABLE_FIN_PATTERN = "sable_fin_pattern.png",
		SABLE_GLAUCONIEUX_PATTERN = "sable_glauconieux_pattern.png",
		SABLE_GRESEUX_PATTERN = "sable_greseux_pattern.png",
		SABLE_GROSSIER_PATTERN = "sable_grossier_pattern.png",
		SABLE_MOYEN_PATTERN = "sable_moyen_pattern.png",
		SCHISTE_PATTERN = "schiste_pattern.png",
		SILTS_PATTERN = "silts_pattern.png",
		TOURBE_PATTERN = "tourbe_pattern.png";

	/** Images du curseur d'attente animé, lues par réflexion (MainFrame). */
	public static final String WAIT1_CURSOR = "wait1_cursor.png",
		WAIT2_CURSOR = "wait2_cursor.png",
		WAIT3_CURSOR = "wait3_cursor.png",
		WAIT4_CURSOR = "wait4_cursor.png",
		WAIT5_CURSOR = "wait5_cursor.png",
		WAIT6_CURSOR = "wait6_cursor.png",
		WAIT7_CURSOR = "wait7_cursor.png",
		WAIT8_CURSOR = "wait8_cursor.png",
		WAIT9_CURSOR = "wait9_cursor.png",
		WAIT10_CURSOR = "wait10_cursor.png",
		WAIT11_CURSOR = "wait11_cursor.png",
		WAIT12_CURSOR = "wait12_cursor.png",
		WAIT13_CURSOR = "wait13_cursor.png",
		WAIT14_CURSOR = "wait14_cursor.png",
		WAIT15_CURSOR = "wait15_cursor.png",
		WAIT16_CURSOR = "wait16_cursor.png",
		WAIT17_CURSOR = "wait17_cursor.png",
		WAIT18_CURSOR = "wait18_cursor.png",
		WAIT19_CURSOR = "wait19_cursor.png",
		WAIT20_CURSOR = "wait20_cursor.png",
		WAIT21_CURSOR = "wait21_cursor.png";

	/**
	 * Images by the names joined with "|", so a layered image and each of its single layers are
	 * distinct entries; guarded by the class lock of the synchronized methods.
	 */
	private static final Map<String, BufferedImage> IMAGES = new HashMap<String, BufferedImage>();

	/**
	 * Icons under the same keys as IMAGES, kept apart so an icon is built once per layer
	 * combination.
	 */
	private static final Map<String, ImageIcon> ICONS = new HashMap<String, ImageIcon>();

	/**
	 * Renvoie l'image faite des calques nommés, le premier dessous.
	 */
	public static synchronized BufferedImage getImage(String... names) {
		// The order of names is part of the key, so ("a", "b") and ("b", "a") are two images with
		// opposite stacking.
		String key = String.join("|", names);
		BufferedImage image = IMAGES.get(key);
		if (image == null) {
			if (names.length == 1) {
				try {
					// getResource looks the name up relative to this class's package; when it
					// finds nothing the read throws, which the catch below turns into the blank
					// image.
					image = ImageIO.read(Image.class.getResource(names[0]));
				} catch (Exception e) {
					// Any failure, missing resource or unreadable data alike, is cached too, so a
					// bad name is not retried on later calls.
					image = NULL_IMAGE;
				}
			} else {
				// Starting at 1 keeps the canvas valid even if every layer is the 1×1 blank image;
				// for layers of 32×16 and 24×24 the canvas is 32×24.
				int width = 1, height = 1;
				for (String name : names) {
					// These recursive calls re-enter the same class lock, which Java allows, and
					// load and cache each layer on the first pass; the drawing loop then finds
					// them in the cache.
					width = Math.max(width, getImage(name).getWidth());
					height = Math.max(height, getImage(name).getHeight());
				}
				// A fresh ARGB canvas starts fully transparent, so only the layers' own pixels
				// show and smaller layers leave the rest clear.
				image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = image.createGraphics();
				for (String name : names) {
					// Drawn in argument order, so the first name ends up at the bottom and later
					// ones cover it where they are opaque.
					g2d.drawImage(getImage(name), 0, 0, null);
				}
				// The graphics is released before caching, since the image is shared and drawn
				// only once.
				g2d.dispose();
			}
			// The cached image itself is handed out, so every caller gets the very same
			// BufferedImage.
			IMAGES.put(key, image);
		}
		return image;
	}

	/**
	 * Renvoie l'icône faite des calques nommés, le premier dessous.
	 */
	public static synchronized ImageIcon getIcon(String... names) {
		String key = String.join("|", names);
		ImageIcon icon = ICONS.get(key);
		if (icon == null) {
			// Goes through getImage, so the layers are loaded and cached as images as well.
			icon = new ImageIcon(getImage(names));
			ICONS.put(key, icon);
		}
		return icon;
	}

	/**
	 * Renvoie le nom pris dans la liste selon l'indice, en recommençant au début après le dernier.
	 */
	public static String getCyclicImageName(int index, String... names) {
		// Takes the remainder of the index, e.g. index 23 over the 21 wait cursor names gives 2,
		// the third name; a negative index gives a negative remainder and no names gives a
		// division by zero, so the index must be non-negative and the list non-empty.
		return names[index % names.length];
	}
}
