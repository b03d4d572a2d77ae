/*
 * Models one soil layer of a slope stability project. It holds display attributes (name, color,
 * fill pattern), strength parameters (a friction angle and cohesion, or a list of sigma/tau curve
 * points, plus anisotropy points), nail parameters and gamma factors. Setters report a real change
 * to the current project through Project.getProject().setAsModified, so they rely on that shared
 * project. Validation has two forms: isValid gives one answer, while getCheckPointsToCheck lists
 * errors and warnings and walks every stage's polygons and nails through
 * analyzeNailsPassingThrough. Saving goes through getXMLForm and the nested importers. The layer
 * importer registers the layer under "soilLayer" before reading its values, because the value
 * importers need that layer to build inner instances.
 */
package com.obtevel.business;

import com.obtevel.business.soilaction.Nail;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Common;
import com.tscommon.Resource;
import com.tscommon.SecureArea;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;
import com.tscommon.xml2.XMLUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Represents a soil layer composing of the slope stability model.
 */
public class SoilLayer implements Checkable, Alterable, XMLExportable2<SoilLayer, SoilLayer.SoilLayerImporter> {

	/**
	 * Must never be null; the constructor and setName enforce this. An empty name is still
	 * accepted and is reported later by isValid and by the error check. soilLayerAlreadyExists
	 * compares it with exact, case-sensitive equals.
	 */
	private String name;
	/**
	 * Starts as a random color so that new layers differ on screen; setColor compares with equals,
	 * so an equal but distinct Color object does not mark the project modified.
	 */
	private Color color;
	/**
	 * Never null: setPattern rejects null and the importer falls back to BLANK_PATTERN when the
	 * attribute yields null.
	 */
	private Pattern pattern;
	/**
	 * A zero value is only a warning in getCheckPointsToCheck and does not affect isValid.
	 */
	private double volumicWeight;

	/**
	 * In the code shown, this flag is only stored, cloned and written to and read from XML.
	 */
	private boolean favorableAction;

	// intrinsic curve
	private double frictionAngle;
	/**
	 * Never null. LINEAR makes the checks look at frictionAngle and cohesion; NONLINEAR makes them
	 * look at the sigma values of intrinsicCurveValues.
	 */
	private IntrinsicCurveType intrinsicCurveType;
	/**
	 * The list object is final and never replaced; cloneSoilLayer and the importer clear it and
	 * refill it. It holds inner IntrinsicCurveValue instances, each bound to the layer that
	 * created it.
	 */
	private final SmartList<IntrinsicCurveValue> intrinsicCurveValues;

	// cohesion
	private double cohesion;
	/**
	 * Only stored, cloned and persisted in the code shown; no check reads it.
	 */
	private double cohesionVariation;
	/**
	 * Never null; setCohesionType rejects null.
	 */
	private CohesionType cohesionType;

	// anisotropy
	private boolean anisotropy;
	/**
	 * Ordered anisotropy points. The range check skips the first and last entries, so those two
	 * may sit exactly on -90 and 90.
	 */
	private final SmartList<AnisotropyValue> anisotropyValues;

	/**
	 * qs, limitPressure and horizontalModule are only checked when nails cross this layer or
	 * nailParametersForced is true; a zero then gives a warning, never an error.
	 */
	private double qs;
	private double limitPressure;
	private double horizontalModule;

	// specific weights
	private boolean specificWeights;
	/**
	 * gammaGamma, gammaC and gammaTanPhi default to 1. Any of them at exactly zero is an error,
	 * but only while specificWeights is true.
	 */
	private double gammaGamma;
	private double gammaC;
	private double gammaTanPhi;

	// nails
	private boolean nailParametersForced;

	/**
	 * Constructs a soil layer with the given <code>name</code> pre-set.
	 * 
	 * <p/>
	 * Note: the pre-set attributes are (by default, if not otherwise specified):
	 * <ul>
	 * <li>{@link #getColor() color} = random color</li>
	 * <li>{@link #getPattern() pattern} = {@link Pattern#BLANK_PATTERN BLANK_PATTERN}</li>
	 * <li>{@link #getVolumicWeight() volumic weight} = <code>0</code></li>
	 * <li>{@link #isFavorableAction() favorable action} = <code>false</code></li>
	 * <li>{@link #getFrictionAngle() friction angle} = <code>0</code></li>
	 * <li>{@link #getIntrinsicCurveType() intrinsic curve type} = {@link IntrinsicCurveType#LINEAR LINEAR}</li>
	 * <li>{@link #getIntrinsicCurveValues() intrinsic curve values} = ( <code>-80, 0</code> ), ( <code>1, 0</code> )</li>
	 * <li>{@link #getCohesion() cohesion} = <code>0</code></li>
	 * <li>{@link #getCohesionVariation() cohesion variation} = <code>0</code></li>
	 * <li>{@link #getCohesionType() cohesion type} = {@link CohesionType#EFFECTIVE EFFECTIVE}</li>
	 * <li>{@link #isAnisotropy() anisotropy} = <code>false</code></li>
	 * <li>{@link #getAnisotropyValues() anisotropy values} = ( <code>-90, 0</code> ), ( <code>-65, 0</code> ), ( <code>-39, 0</code> ), ( <code>-13, 0</code> ), (<code> 12, 0</code> ), ( <code>38,
	 * 0</code> ), ( <code>64, 0</code> ), ( <code>90, 0</code> )</li>
	 * <li>{@link #getQs() q<sub>s</sub>} = <code>0</code></li>
	 * <li>{@link #getLimitPressure() limit pressure} = <code>0</code></li>
	 * <li>{@link #getHorizontalModule() horizontal module} = <code>0</code></li>
	 * <li>{@link #isSpecificWeights() specific weights} = <code>false</code></li>
	 * <li>gamma<sub>&gamma;</sub> = <code>1</code></li>
	 * <li>gamma<sub>c</sub> = <code>1</code></li>
	 * <li>gamma<sub>tan&phi;</sub> = <code>1</code></li>
	 * <li>{@link #isNailParametersForced() nail parameters forced} = <code>false</code></li>
	 * </ul>
	 * 
	 * @param name
	 *            the name of the soil layer to construct (not null)
	 * @throws IllegalArgumentException
	 *             if the given <code>name</code> is <code>null</code>
	 */
	public SoilLayer(String name) {
		// Only null is rejected here; an empty string passes and is caught later by isValid.
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		this.name = name;
		// The color comes from Tools.getRandomizedColor, so two layers built with the same name
		// usually still differ in color.
		this.color = Tools.getRandomizedColor();
		this.pattern = Pattern.BLANK_PATTERN;
		this.volumicWeight = 0;
		this.favorableAction = false;
		this.frictionAngle = 0;
		this.intrinsicCurveType = IntrinsicCurveType.LINEAR;
		// These are inner instances bound to this layer. With sigma -80 and 1, the first point is
		// negative and one of the two points is not. Switching to NONLINEAR therefore passes both
		// sigma tests in isValid without any edit.
		this.intrinsicCurveValues = new SmartList<IntrinsicCurveValue>(new IntrinsicCurveValue(-80, 0), new IntrinsicCurveValue(1, 0));
		this.cohesion = 0;
		this.cohesionVariation = 0;
		this.cohesionType = CohesionType.EFFECTIVE;
		this.anisotropy = false;
		// There are eight points from -90 to 90. The two end points lie on the bounds, which are
		// not checked, and the six inner angles lie strictly inside, so pointsWithAngleOutOfRange
		// returns an empty list for these defaults.
		this.anisotropyValues = new SmartList<AnisotropyValue>(
				new AnisotropyValue(-90, 0),
				new AnisotropyValue(-65, 0),
				new AnisotropyValue(-39, 0),
				new AnisotropyValue(-13, 0),
				new AnisotropyValue(12, 0),
				new AnisotropyValue(38, 0),
				new AnisotropyValue(64, 0),
				new AnisotropyValue(90, 0)
				);
		this.qs = 0;
		this.limitPressure = 0;
		this.horizontalModule = 0;
		this.specificWeights = false;
		// The factors start at 1, not 0, so turning specificWeights on does not immediately make
		// the layer invalid.
		this.gammaGamma = 1;
		this.gammaC = 1;
		this.gammaTanPhi = 1;
		this.nailParametersForced = false;
	}

	/**
	 * Returns the name of this soil layer (informative).
	 * 
	 * @return the name of this soil layer (informative)
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the name of this soil layer (informative).
	 * 
	 * @param name
	 *            the name to set to this soil layer (informative) (not null)
	 * @throws IllegalArgumentException
	 *             if the given <code>name</code> is <code>null</code>
	 */
	public void setName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		// The old value is compared before it is assigned, so the project is only marked modified
		// on a real change; setting the same name again leaves the modified state alone. Most
		// setters below follow this compare-then-assign order.
		if (!this.name.equals(name)) {
			Project.getProject().setAsModified(this);
		}
		this.name = name;
	}

	/**
	 * Returns the color of this soil layer.
	 * 
	 * @return the color of this soil layer
	 */
	public Color getColor() {
		return this.color;
	}

	/**
	 * Sets the color of this soil layer.
	 * 
	 * @param color
	 *            the color to set to this soil layer (not null)
	 * @throws IllegalArgumentException
	 *             if the given <code>color</code> is <code>null</code>
	 */
	public void setColor(Color color) {
		if (color == null) {
			throw new IllegalArgumentException("Color must be not null");
		}
		if (!this.color.equals(color)) {
			Project.getProject().setAsModified(this);
		}
		this.color = color;
	}

	/**
	 * Returns the pattern of this soil layer.
	 * 
	 * @return the pattern of this soil layer
	 */
	public Pattern getPattern() {
		return this.pattern;
	}

	/**
	 * Sets the pattern of this soil layer.
	 * 
	 * @param pattern
	 *            the pattern to set to this soil layer (not null)
	 * @throws IllegalArgumentException
	 *             if the given <code>pattern</code> is <code>null</code>
	 */
	public void setPattern(Pattern pattern) {
		if (pattern == null) {
			throw new IllegalArgumentException("Pattern must be not null");
		}
		// Identity comparison is enough here because enum constants are singletons.
		if (this.pattern != pattern) {
			Project.getProject().setAsModified(this);
		}
		this.pattern = pattern;
	}

	/**
	 * Returns the volumic weight of this soil layer (&gamma;).
	 * 
	 * @return the volumic weight of this soil layer (&gamma;)
	 */
	public double getVolumicWeight() {
		return this.volumicWeight;
	}

	/**
	 * Sets the volumic weight of this soil layer (&gamma;).
	 * 
	 * @param volumicWeight
	 *            the volumic weight to set to this soil layer (&gamma;)
	 */
	public void setVolumicWeight(double volumicWeight) {
		// Doubles are compared with !=, so 0.0 and -0.0 count as equal and do not mark the
		// project. A NaN argument always marks it, because NaN != NaN is true.
		if (this.volumicWeight != volumicWeight) {
			Project.getProject().setAsModified(this);
		}
		this.volumicWeight = volumicWeight;
	}

	/**
	 * Returns if the action is favorable to this soil layer.
	 * 
	 * @return if the action is favorable to this soil layer
	 */
	public boolean isFavorableAction() {
		return this.favorableAction;
	}

	/**
	 * Changes if the action is favorable to this soil layer.
	 * 
	 * @param favorableAction
	 *            <code>true</code> if the action is favorable to this soil layer, else <code>false</code>
	 */
	public void setFavorableAction(boolean favorableAction) {
		if (this.favorableAction != favorableAction) {
			Project.getProject().setAsModified(this);
		}
		this.favorableAction = favorableAction;
	}

	/**
	 * Returns the friction angle of this soil layer.
	 * <p/>
	 * This value is used only when the intrinsic curve type of this soil layer is {@link IntrinsicCurveType#LINEAR LINEAR}.
	 * 
	 * @return the friction angle of this soil layer
	 */
	public double getFrictionAngle() {
		return this.frictionAngle;
	}

	/**
	 * Sets the friction angle of this soil layer.
	 * 
	 * @param frictionAngle
	 *            the friction angle to set to this soil layer
	 */
	public void setFrictionAngle(double frictionAngle) {
		if (this.frictionAngle != frictionAngle) {
			Project.getProject().setAsModified(this);
		}
		this.frictionAngle = frictionAngle;
	}

	/**
	 * Returns the intrinsic curve type of this soil layer.
	 * 
	 * @return the intrinsic curve type of this soil layer
	 */
	public IntrinsicCurveType getIntrinsicCurveType() {
		return this.intrinsicCurveType;
	}

	/**
	 * Sets the intrinsic curve type of this soil layer.
	 * 
	 * @param intrinsicCurveType
	 *            the intrinsic curve type to set to this soil layer (not null)
	 * @throws IllegalArgumentException
	 *             if the given <code>intrinsicCurveType</code> is <code>null</code>
	 */
	public void setIntrinsicCurveType(IntrinsicCurveType intrinsicCurveType) {
		if (intrinsicCurveType == null) {
			throw new IllegalArgumentException("Intrinsic curve type must be not null");
		}
		if (this.intrinsicCurveType != intrinsicCurveType) {
			Project.getProject().setAsModified(this);
		}
		this.intrinsicCurveType = intrinsicCurveType;
	}

	/**
	 * Return the intrinsic curve values contained in this soil layer.
	 * <p/>
	 * These values are used only when the intrinsic curve type of this soil layer is {@link IntrinsicCurveType#NONLINEAR NONLINEAR}.
	 * 
	 * @return the intrinsic curve values contained in this soil layer
	 */
	public SoilLayer.IntrinsicCurveValue[] getIntrinsicCurveValues() {
		// Each call returns a new array, so reordering the array does not affect the layer. The
		// elements are the live values, though: calling setSigma on one of them changes this
		// layer.
		return this.intrinsicCurveValues.toArray(new SoilLayer.IntrinsicCurveValue[this.intrinsicCurveValues.size()]);
	}

	/**
	 * Returns the intrinsic curve value at the given <code>index</code>.
	 * 
	 * @param index
	 *            the index of the searched intrinsic curve value
	 * @return the intrinsic curve value at the given <code>index</code>
	 * @throws IndexOutOfBoundsException
	 *             if the given <code>index</code> is out of range ( <code>index < 0 || index >= getIntrinsicCurveValuesCount()</code> )
	 */
	public SoilLayer.IntrinsicCurveValue getIntrinsicCurveValue(int index) {
		return this.intrinsicCurveValues.get(index);
	}

	/**
	 * Returns the count of intrinsic curve values contained in this soil layer.
	 * 
	 * @return the count of intrinsic curve values contained in this soil layer
	 */
	public int getIntrinsicCurveValuesCount() {
		return this.intrinsicCurveValues.size();
	}

	/**
	 * Adds a new default intrinsic curve value to this soil layer (inserted in last position).
	 */
	public void addIntrinsicCurveValue() {
		// The project is only marked modified when the list reports that the add succeeded.
		if (this.intrinsicCurveValues.add(new IntrinsicCurveValue())) {
			Project.getProject().setAsModified(this);
		}
	}

	/**
	 * Adds the given intrinsic curve value to this soil layer (inserted in last position).
	 * 
	 * @param intrinsicCurveValue
	 *            the intrinsic curve value to add to this soil layer (not null)
	 * @throws IllegalArgumentException
	 *             if the given <code>intrinsicCurveValue</code> is <code>null</code>
	 */
	public void addIntrinsicCurveValue(IntrinsicCurveValue intrinsicCurveValue) {
		if (intrinsicCurveValue == null) {
			throw new IllegalArgumentException("Intrinsic curve value must be not null");
		}
		// An inner value keeps the layer it was created with, so if it was built by another layer,
		// its getName still reports that other layer's name after being added here.
		if (this.intrinsicCurveValues.add(intrinsicCurveValue)) {
			Project.getProject().setAsModified(this);
		}
	}

	/**
	 * Switches two intrinsic curve values in this soil layer.
	 * <p/>
	 * <b>Note:</b> The two given values must be <b>contiguous</b>.
	 * 
	 * @param intrinsicCurveValue1
	 *            the intrinsic curve value 1 to exchange (not null)
	 * @param intrinsicCurveValue2
	 *            the intrinsic curve value 2 to exchange (not null)
	 * @throws IllegalArgumentException
	 *             if one of the given values is <code>null</code><br/>
	 *             or if one of the given values is <b>not</b> contained by this soil layer<br/>
	 *             or if the two given values are <b>not</b> <b>contiguous</b> (ex: index of value 1 + 1 != index of value 2)
	 */
	public void switchIntrinsicCurveValues(IntrinsicCurveValue intrinsicCurveValue1, IntrinsicCurveValue intrinsicCurveValue2) {
		if (intrinsicCurveValue1 == null) {
			throw new IllegalArgumentException("Intrinsic curve value 1 must be not null");
		}
		if (intrinsicCurveValue2 == null) {
			throw new IllegalArgumentException("Intrinsic curve value 2 must be not null");
		}
		// IntrinsicCurveValue does not override equals, so contains and indexOf look for this
		// exact instance, not an equal sigma/tau pair.
		if (!this.intrinsicCurveValues.contains(intrinsicCurveValue1)) {
			throw new IllegalArgumentException("Intrinsic curve value 1 is not contained by this soil layer");
		}
		if (!this.intrinsicCurveValues.contains(intrinsicCurveValue2)) {
			throw new IllegalArgumentException("Intrinsic curve value 2 is not contained by this soil layer");
		}
		int intrinsicCurveValue1Index = this.intrinsicCurveValues.indexOf(intrinsicCurveValue1);
		int intrinsicCurveValue2Index = this.intrinsicCurveValues.indexOf(intrinsicCurveValue2);
		// Either order is accepted: value 2 may sit right after or right before value 1. Any
		// larger gap throws.
		if (intrinsicCurveValue1Index + 1 != intrinsicCurveValue2Index && intrinsicCurveValue1Index != intrinsicCurveValue2Index + 1) {
			throw new IllegalArgumentException("Intrinsic curve value 1 and intrinsic curve value 2 are not contiguous");
		}
		// The entry at index 2 is removed and reinserted at index 1, which swaps both orders. With
		// [A,B,C] and (A,B): remove(1) gives B, leaving [A,C], then add(0,B) gives [B,A,C]. With
		// (B,A): remove(0) gives A, leaving [B,C], then add(1,A) gives [B,A,C].
		this.intrinsicCurveValues.add(intrinsicCurveValue1Index, this.intrinsicCurveValues.remove(intrinsicCurveValue2Index));
		Project.getProject().setAsModified(this);
	}

	/**
	 * Removes the intrinsic curve value at the given <code>index</code> in this soil layer.
	 * 
	 * @param index
	 *            the index of the intrinsic curve value to remove
	 * @throws IndexOutOfBoundsException
	 *             if the given <code>index</code> is out of range ( <code>index < 0 || index >= getIntrinsicCurveValuesCount()</code> )
	 */
	public void removeIntrinsicCurveValue(int index) {
		// If the index is invalid, remove throws before the project is marked, so the mark only
		// follows an actual removal.
		this.intrinsicCurveValues.remove(index);
		Project.getProject().setAsModified(this);
	}

	/**
	 * Removes all the intrinsic curve values contained in this soil layer.
	 */
	@Deprecated
	public void removeIntrinsicCurveValues() {
		// Emptiness is tested before clearing, because afterwards the list would always be empty
		// and the change would go unreported.
		if (!this.intrinsicCurveValues.isEmpty()) {
			Project.getProject().setAsModified(this);
		}
		this.intrinsicCurveValues.clear();
	}

	/**
	 * Returns the cohesion of this soil layer.
	 * <p/>
	 * This value is used only when the intrinsic curve type of this soil layer is {@link IntrinsicCurveType#LINEAR LINEAR}.
	 * 
	 * @return the cohesion of this soil layer
	 */
	public double getCohesion() {
		return this.cohesion;
	}

	/**
	 * Sets the cohesion of this soil layer.
	 * 
	 * @param cohesion
	 *            the cohesion to set to this soil layer
	 */
	public void setCohesion(double cohesion) {
		if (this.cohesion != cohesion) {
			Project.getProject().setAsModified(this);
		}
		this.cohesion = cohesion;
	}

	/**
	 * Returns the cohesion variation of this soil layer (informative).
	 * <p/>
	 * This value is used only when the intrinsic curve type of this soil layer is {@link IntrinsicCurveType#LINEAR LINEAR}.
	 * 
	 * @return the cohesion variation of this soil layer (informative)
	 */
	public double getCohesionVariation() {
		return this.cohesionVariation;
	}

	/**
	 * Sets the cohesion variation of this soil layer (informative).
	 * <p/>
	 * This value is used only when the intrinsic curve type of this soil layer is {@link IntrinsicCurveType#LINEAR LINEAR}.
	 * 
	 * @param cohesionVariation
	 *            the cohesion variation to set to this soil layer (informative)
	 */
	public void setCohesionVariation(double cohesionVariation) {
		if (this.cohesionVariation != cohesionVariation) {
			Project.getProject().setAsModified(this);
		}
		this.cohesionVariation = cohesionVariation;
	}

	/**
	 * Returns the cohesion type of this soil layer.
	 * <p/>
	 * This value is used only when the intrinsic curve type of this soil layer is {@link IntrinsicCurveType#LINEAR LINEAR}.
	 * 
	 * @return the cohesion type of this soil layer
	 */
	public CohesionType getCohesionType() {
		return this.cohesionType;
	}

	/**
	 * Sets the cohesion type of this soil layer.
	 * 
	 * @param cohesionType
	 *            the cohesion type to set to this soil layer (not null)
	 * @throws IllegalArgumentException
	 *             if the given <code>cohesionType</code> is <code>null</code>
	 */
	public void setCohesionType(CohesionType cohesionType) {
		if (cohesionType == null) {
			throw new IllegalArgumentException("Cohesion type must be not null");
		}
		if (this.cohesionType != cohesionType) {
			Project.getProject().setAsModified(this);
		}
		this.cohesionType = cohesionType;
	}

	/**
	 * Returns if anisotropy is activated for this soil layer.
	 * 
	 * @return <code>true</code> if anisotropy is activated for this soil layer, else <code>false</code>
	 */
	public boolean isAnisotropy() {
		return this.anisotropy;
	}

	/**
	 * Changes if anisotropy is activated for this soil layer.
	 * 
	 * @param anisotropy
	 *            <code>true</code> if anisotropy is activated for this soil layer, else <code>false</code>
	 */
	public void setAnisotropy(boolean anisotropy) {
		if (this.anisotropy != anisotropy) {
			Project.getProject().setAsModified(this);
		}
		this.anisotropy = anisotropy;
	}

	/**
	 * Return the anisotropy values contained in this soil layer.
	 * <p/>
	 * These values are used only when the anisotropy of this soil layer is <code>true</code>.
	 * 
	 * @return the anisotropy values contained in this soil layer
	 */
	public SoilLayer.AnisotropyValue[] getAnisotropyValues() {
		// This is a new array with the live AnisotropyValue elements; editing an element changes
		// this layer.
		return this.anisotropyValues.toArray(new SoilLayer.AnisotropyValue[this.anisotropyValues.size()]);
	}

	/**
	 * Returns the anisotropy value at the given <code>index</code>.
	 * 
	 * @param index
	 *            the index of the searched anisotropy value
	 * @return the anisotropy value at the given <code>index</code>
	 * @throws IndexOutOfBoundsException
	 *             if the given <code>index</code> is out of range ( <code>index < 0 || index >= getAnisotropyValuesCount()</code> )
	 */
	public SoilLayer.AnisotropyValue getAnisotropyValue(int index) {
		return this.anisotropyValues.get(index);
	}

	/**
	 * Returns the count of anisotropy values contained in this soil layer.
	 * 
	 * @return the count of anisotropy values contained in this soil layer
	 */
	public int getAnisotropyValuesCount() {
		return this.anisotropyValues.size();
	}

	/**
	 * Adds a new default anisotropy value to this soil layer (inserted in last position).
	 */
	@Deprecated
	public void addAnisotropyValue() {
		// As with curve values, the mark depends on the list's add result.
		if (this.anisotropyValues.add(new AnisotropyValue())) {
			Project.getProject().setAsModified(this);
		}
	}

	/**
	 * Adds the given anisotropy value to this soil layer (inserted in last position).
	 * 
	 * @param anisotropyValue
	 *            the anisotropy value to add to this soil layer (not null)
	 * @throws IllegalArgumentException
	 *             if the given <code>anisotropyValue</code> is <code>null</code>
	 */
	@Deprecated
	public void addAnisotropyValue(AnisotropyValue anisotropyValue) {
		if (anisotropyValue == null) {
			throw new IllegalArgumentException("Anisotropy value must be not null");
		}
		if (this.anisotropyValues.add(anisotropyValue)) {
			Project.getProject().setAsModified(this);
		}
	}

	/**
	 * Switches two anisotropy values in this soil layer.
	 * <p/>
	 * <b>Note:</b> The two given values must be <b>contiguous</b>.
	 * 
	 * @param anisotropyValue1
	 *            the anisotropy value 1 to switch (not null)
	 * @param anisotropyValue2
	 *            the anisotropy value 2 to switch (not null)
	 * @throws IllegalArgumentException
	 *             if one of the given values is <code>null</code><br/>
	 *             or if one of the given values is <b>not</b> contained by this soil layer<br/>
	 *             or if the two given values are <b>not</b> <b>contiguous</b> (ex: index of value 1 + 1 != index of value 2)
	 */
	@Deprecated
	public void switchAnisotropyValues(AnisotropyValue anisotropyValue1, AnisotropyValue anisotropyValue2) {
		if (anisotropyValue1 == null) {
			throw new IllegalArgumentException("Anisotropy value 1 must be not null");
		}
		if (anisotropyValue2 == null) {
			throw new IllegalArgumentException("Anisotropy value 2 must be not null");
		}
		if (!this.anisotropyValues.contains(anisotropyValue1)) {
			throw new IllegalArgumentException("Anisotropy value 1 is not contained by this soil layer");
		}
		if (!this.anisotropyValues.contains(anisotropyValue2)) {
			throw new IllegalArgumentException("Anisotropy value 2 is not contained by this soil layer");
		}
		// AnisotropyValue does not override equals, so these indexes locate the exact instances
		// passed in.
		int anisotropyValue1Index = this.anisotropyValues.indexOf(anisotropyValue1);
		int anisotropyValue2Index = this.anisotropyValues.indexOf(anisotropyValue2);
		if (anisotropyValue1Index + 1 != anisotropyValue2Index && anisotropyValue1Index != anisotropyValue2Index + 1) {
			throw new IllegalArgumentException("Anisotropy value 1 and anisotropy value 2 are not contiguous");
		}
		// This is the same remove-then-reinsert swap as switchIntrinsicCurveValues, valid for
		// either adjacent order.
		this.anisotropyValues.add(anisotropyValue1Index, this.anisotropyValues.remove(anisotropyValue2Index));
		Project.getProject().setAsModified(this);
	}

	/**
	 * Removes the anisotropy value at the given <code>index</code> in this soil layer.
	 * 
	 * @param index
	 *            the index of the anisotropy value to remove
	 * @throws IndexOutOfBoundsException
	 *             if the given <code>index</code> is out of range ( <code>index < 0 || index >= getAnisotropyValuesCount()</code> )
	 */
	@Deprecated
	public void removeAnisotropyValue(int index) {
		// A bad index throws from remove before the project is marked modified.
		this.anisotropyValues.remove(index);
		Project.getProject().setAsModified(this);
	}

	/**
	 * Removes all the anisotropy values contained in this soil layer.
	 */
	@Deprecated
	public void removeAnisotropyValues() {
		// Emptiness is checked before clear so that a real change is still seen.
		if (!this.anisotropyValues.isEmpty()) {
			Project.getProject().setAsModified(this);
		}
		this.anisotropyValues.clear();
	}

	/**
	 * Returns q<sub>s</sub> parameter of this soil layer.
	 * 
	 * @return q<sub>s</sub> parameter of this soil layer
	 */
	public double getQs() {
		return this.qs;
	}

	/**
	 * Sets q<sub>s</sub> parameter of this soil layer.
	 * 
	 * @param qs
	 *            the q<sub>s</sub> parameter to set to this soil layer
	 */
	public void setQs(double qs) {
		if (this.qs != qs) {
			Project.getProject().setAsModified(this);
		}
		this.qs = qs;
	}

	/**
	 * Returns the limit pressure of this soil layer.
	 * 
	 * @return the limit pressure of this soil layer
	 */
	public double getLimitPressure() {
		return this.limitPressure;
	}

	/**
	 * Sets the limit pressure of this soil layer.
	 * 
	 * @param limitPressure
	 *            the limit pressure to set to this soil layer
	 */
	public void setLimitPressure(double limitPressure) {
		if (this.limitPressure != limitPressure) {
			Project.getProject().setAsModified(this);
		}
		this.limitPressure = limitPressure;
	}

	/**
	 * Returns the horizontal module of this soil layer.
	 * 
	 * @return the horizontal module of this soil layer
	 */
	public double getHorizontalModule() {
		return this.horizontalModule;
	}

	/**
	 * Sets the horizontal module of this soil layer.
	 * 
	 * @param horizontalModule
	 *            the horizontal module to set to this soil layer
	 */
	public void setHorizontalModule(double horizontalModule) {
		if (this.horizontalModule != horizontalModule) {
			Project.getProject().setAsModified(this);
		}
		this.horizontalModule = horizontalModule;
	}

	/**
	 * Returns if specific weights are activated for this soil layer.
	 * 
	 * @return <code>true</code> if specific weights are activated for this soil layer, else <code>false</code>
	 */
	public boolean isSpecificWeights() {
		return this.specificWeights;
	}

	/**
	 * Changes if specific weights are activated for this soil layer.
	 * 
	 * @param specificWeights
	 *            <code>true</code> if specific weights are activated for this soil layer, else <code>false</code>
	 */
	public void setSpecificWeights(boolean specificWeights) {
		if (this.specificWeights != specificWeights) {
			Project.getProject().setAsModified(this);
		}
		this.specificWeights = specificWeights;
	}

	/**
	 * Returns gamma<sub>&gamma;</sub> parameter of this soil layer.
	 * 
	 * @return gamma<sub>&gamma;</sub> parameter of this soil layer
	 */
	public double getGammaGamma() {
		return this.gammaGamma;
	}

	/**
	 * Sets gamma<sub>&gamma;</sub> parameter of this soil layer.
	 * 
	 * @param gammaGamma
	 *            the gamma<sub>&gamma;</sub> parameter to set to this soil layer
	 */
	public void setGammaGamma(double gammaGamma) {
		if (this.gammaGamma != gammaGamma) {
			Project.getProject().setAsModified(this);
		}
		this.gammaGamma = gammaGamma;
	}

	/**
	 * Returns gamma<sub>c</sub> parameter of this soil layer.
	 * 
	 * @return gamma<sub>c</sub> parameter of this soil layer
	 */
	public double getGammaC() {
		return this.gammaC;
	}

	/**
	 * Sets gamma<sub>c</sub> parameter of this soil layer.
	 * 
	 * @param gammaC
	 *            the gamma<sub>c</sub> parameter to set to this soil layer
	 */
	public void setGammaC(double gammaC) {
		if (this.gammaC != gammaC) {
			Project.getProject().setAsModified(this);
		}
		this.gammaC = gammaC;
	}

	/**
	 * Returns gamma<sub>tan&phi;</sub> parameter of this soil layer.
	 * 
	 * @return gamma<sub>tan&phi;</sub> parameter of this soil layer
	 */
	public double getGammaTanPhi() {
		return this.gammaTanPhi;
	}

	/**
	 * Sets gamma<sub>tan&phi;</sub> parameter of this soil layer.
	 * 
	 * @param gammaTanPhi
	 *            the gamma<sub>tan&phi;</sub> parameter to set to this soil layer
	 */
	public void setGammaTanPhi(double gammaTanPhi) {
		if (this.gammaTanPhi != gammaTanPhi) {
			Project.getProject().setAsModified(this);
		}
		this.gammaTanPhi = gammaTanPhi;
	}

	/**
	 * Returns whether the nail parameters (q<sub>s</sub>, limit pressure and horizontal module) are forced.
	 * <p/>
	 * When <code>true</code>, the limit pressure and horizontal module are checked even if no nail passes through this soil layer.
	 * <p/>
	 * When <code>false</code>, they are checked only for the nails passing through this soil layer.
	 * 
	 * @return <code>true</code> if the nail parameters are forced for this soil layer, else <code>false</code>
	 */
	public boolean isNailParametersForced() {
		return this.nailParametersForced;
	}

	/**
	 * Changes whether the nail parameters (q<sub>s</sub>, limit pressure and horizontal module) are forced. (See {@link #isNailParametersForced()} for more information)
	 * 
	 * @param nailParametersForced
	 *            <code>true</code> if the nail parameters are forced for this soil layer, else <code>false</code>
	 */
	public void setNailParametersForced(boolean nailParametersForced) {
		if (this.nailParametersForced != nailParametersForced) {
			Project.getProject().setAsModified(null);
		}
		this.nailParametersForced = nailParametersForced;
	}

	/**
	 * Analyzes the nails of the current project and returns a result report corresponding to each stage (and no stage) to indicate which of these nails are / can be passing through this soil layer.
	 * <p/>
	 * <b>Note:</b> this method may be <u>very costly in time</u>.
	 * 
	 * @return a result report corresponding to each stage (and no stage) to indicate which of the nails of the current project are / can be passing through this soil layer
	 */
	public SoilLayer.NailsPassingThroughResult analyzeNailsPassingThrough() {
		// Each value is keyed by nail; for each nail, the result records the stages in which it
		// crosses this layer.
		SoilLayer.NailsPassingThroughResult result = new SoilLayer.NailsPassingThroughResult();
		// The array has one slot more than the project's stage count. With two stages it becomes
		// [null, stage0, stage1], where null stands for the configuration outside any stage.
		Stage[] stages = new Stage[Project.getProject().getStageCount() + 1];
		stages[0] = null;
		for (int i=0; i<Project.getProject().getStageCount(); i++) {
			stages[i+1] = Project.getProject().getStage(i);
		}
		// Each stage runs the full polygon and segment test for every nail, which is why this
		// method is costly; getCheckPointsToCheck calls it on every check.
		for (Stage stage : stages) {
			for (Nail nail : this.analyzeNailsPassingThrough(stage)) {
				result.put(nail, stage);
			}
		}
		return result;
	}

	/*
	 * Analyzes the nails of this project and returns the list of nails which are / can be passing through this soil layer at the given stage (null for no stage).
	 */
	private Nail[] analyzeNailsPassingThrough(Stage stage) {
		// Without nails there is nothing to test, so the polygon scan is skipped.
		Nail[] allNails = Project.getProject().getReinforcements(Nail.class);
		if (allNails.length == 0) {
			return new Nail[] {};
		}
		SmartList<Polygon> affectedPolygons = new SmartList<Polygon>();
		for (Polygon polygon : Project.getProject().getPolygons()) {
			// With no stage, the project-level assignment of polygons to layers is used. With a
			// stage, a polygon only counts if that stage enables it and assigns it to this layer.
			if (stage == null) {
				if (Project.getProject().getAffectedSoilLayerForPolygon(polygon) == this) {
					affectedPolygons.add(polygon);
				}
			} else {
				if (stage.isPolygonEnabled(polygon) && stage.getAffectedSoilLayerForPolygon(polygon) == this) {
					affectedPolygons.add(polygon);
				}
			}
		}
		// If no polygon in this configuration belongs to this layer, no nail can cross it.
		if (affectedPolygons.isEmpty()) {
			return new Nail[] {};
		}
		SmartList<Nail> nailsPassingThrough = new SmartList<Nail>();
		for (Nail nail : allNails) {
			// The nail is a segment from its head point going back by its length along its angle,
			// which is in degrees. For head (5,2), length 10 and angle 0, the other end is (-5,2);
			// for angle 90 it is (5,-8).
			Line2D line = new Line2D.Double(
					nail.getPoint(), 
					new Point2D.Double(
						nail.getPoint().getX() - nail.getLength() * Math.cos(nail.getAngle() / 180 * Math.PI),
						nail.getPoint().getY() - nail.getLength() * Math.sin(nail.getAngle() / 180 * Math.PI)
					)
			);
			for (Polygon affectedPolygon : affectedPolygons) {
				boolean intersects = false;
				// First test: the nail crosses an outer edge of the polygon.
				for (Segment segment : affectedPolygon.getSegments()) {
					if (segment.intersects(line)) {
						intersects = true;
						break;
					}
				}
				if (!intersects) {
					// Second test: the nail crosses the edge of an inner hole. The labeled break
					// leaves both loops at the first hit.
					holes:for (Segment[] hole: affectedPolygon.getInnerSegments()) {
						for (Segment segment : hole) {
							if (segment.intersects(line)) {
								intersects = true;
								break holes;
							}
						}
					}
				}
				if (!intersects) {
					// Third test: the nail crosses no edge, but one of its end points lies inside
					// the polygon area. This covers a nail lying wholly inside the layer.
					final SecureArea affectedPolygonArea = affectedPolygon.getPolygonArea();
					if (affectedPolygonArea.contains(line.getP1()) || affectedPolygonArea.contains(line.getP2())) {
						intersects = true;
					}
				}
				// The first matching polygon is enough; the break stops scanning other polygons,
				// so a nail is listed at most once per configuration.
				if (intersects) {
					nailsPassingThrough.add(nail);
					break;
				}
			}
		}
		return nailsPassingThrough.toArray(new Nail[nailsPassingThrough.size()]);
	}

	/**
	 * This type is a result report corresponding to each stage (and no stage) to indicate which of the nails are / can be passing through a soil layer.
	 */
	public static class NailsPassingThroughResult {

		/**
		 * Maps each crossing nail to the stages where it crosses. A null entry in a list means the
		 * configuration outside any stage.
		 */
		private final HashMap<Nail, SmartList<Stage>> nails;

		/**
		 * It is private, so only SoilLayer creates and fills these reports.
		 */
		private NailsPassingThroughResult() {
			this.nails = new HashMap<Nail, SmartList<Stage>>();
		}

		/*
		 * Puts the given stage where the given nail is / can be passing through a soil layer.
		 */
		private void put(Nail nail, Stage stage) {
			if (nail == null) {
				throw new IllegalArgumentException("Nail must be not null");
			}
			SmartList<Stage> stagesPassedThrough;
			// The list is created the first time a nail is seen and reused for later stages.
			if (!this.nails.containsKey(nail)) {
				stagesPassedThrough = new SmartList<Stage>();
				this.nails.put(nail, stagesPassedThrough);
			} else {
				stagesPassedThrough = this.nails.get(nail);
			}
			// The no-stage marker is appended directly. analyzeNailsPassingThrough visits the null
			// configuration only once, so a nail gets at most one null entry.
			if (stage == null) {
				stagesPassedThrough.add(null);
			} else {
				// Real stages are kept only once per nail, in the order they were first reported.
				if (!stagesPassedThrough.contains(stage)) {
					stagesPassedThrough.add(stage);
				}
			}
		}

		/**
		 * Returns whether some nails are / can be passing through a soil layer.
		 *
		 * @return <code>true</code> if some nails are / can be passing through a soil layer, else <code>false</code>
		 */
		public boolean hasNailsPassingThrough() {
			// The report is empty exactly when no nail crossed the layer in any configuration.
			return !this.nails.isEmpty();
		}

		/**
		 * Returns the nails that are / can be passing through a soil layer.
		 * 
		 * @return the nails that are / can be passing through a soil layer (never <code>null</code>)
		 */
		public Nail[] getNailsPassingThrough() {
			// The keys come from a HashMap, so the order of the returned nails is not defined and
			// may differ between runs.
			final Set<Nail> set = this.nails.keySet();
			return set.toArray(new Nail[set.size()]);
		}

		/**
		 * Returns the stages corresponding to a state when the given nail is / can be passing through a soil layer.
		 * <p/>
		 * <b>Note:</b> if a nail is passing through a soil layer outside of any stage, then the returned array contains a <code>null</code> element to indicate this configuration.
		 * 
		 * @param nail
		 *            a nail passing through a soil layer
		 * @return the stages where the given nail is / can be passing through a soil layer, or <code>null</code> if the given nail is not passing through
		 */
		public Stage[] getStagesPassedThroughBy(Nail nail) {
			// A nail that never crossed gives null, not an empty array, so callers must test for
			// null.
			if (!this.nails.containsKey(nail)) {
				return null;
			}
			final SmartList<Stage> stagesPassedThrough = this.nails.get(nail);
			return stagesPassedThrough.toArray(new Stage[stagesPassedThrough.size()]);
		}

	}

	/**
	 * Clones this soil layer (with the same name, pattern, color and physical components, but new intrinsic curve and anisotropy values).
	 * 
	 * @param keepComments
	 *            <code>true</code> if must keep comments for the soil layer, else <code>false</code>
	 * @return the cloned soil layer
	 */
	public SoilLayer cloneSoilLayer(boolean keepComments) {
		// The new layer starts from the constructor defaults, including a fresh random color that
		// is overwritten just below. The fields are then assigned directly instead of through
		// setters, so cloning does not mark the project modified.
		SoilLayer soilLayer = new SoilLayer(this.name);
		soilLayer.color = this.color;
		soilLayer.pattern = this.pattern;
		soilLayer.volumicWeight = this.volumicWeight;
		soilLayer.favorableAction = this.favorableAction;
		soilLayer.frictionAngle = this.frictionAngle;
		soilLayer.intrinsicCurveType = this.intrinsicCurveType;
		// The clone's default lists are cleared first so that the copied points replace the
		// defaults instead of being added after them.
		soilLayer.intrinsicCurveValues.clear();
		for (IntrinsicCurveValue intrinsicCurveValue : this.intrinsicCurveValues) {
			// soilLayer.new binds each copy to the clone, so getName on a copied value reports the
			// clone's name. The source values are not shared.
			soilLayer.intrinsicCurveValues.add(soilLayer.new IntrinsicCurveValue(intrinsicCurveValue.sigma, intrinsicCurveValue.tau));
		}
		soilLayer.cohesion = this.cohesion;
		soilLayer.cohesionVariation = this.cohesionVariation;
		soilLayer.cohesionType = this.cohesionType;
		soilLayer.anisotropy = this.anisotropy;
		soilLayer.anisotropyValues.clear();
		for (AnisotropyValue anisotropyValue : this.anisotropyValues) {
			// The anisotropy points are copied the same way, as new inner instances owned by the
			// clone.
			soilLayer.anisotropyValues.add(soilLayer.new AnisotropyValue(anisotropyValue.angle, anisotropyValue.cohesion));
		}
		soilLayer.qs = this.qs;
		soilLayer.limitPressure = this.limitPressure;
		soilLayer.horizontalModule = this.horizontalModule;
		soilLayer.specificWeights = this.specificWeights;
		soilLayer.gammaGamma = this.gammaGamma;
		soilLayer.gammaC = this.gammaC;
		soilLayer.gammaTanPhi = this.gammaTanPhi;
		soilLayer.nailParametersForced = this.nailParametersForced;
		return soilLayer;
	}

	@Override
	public boolean isValid() {
		// Only an empty name is possible here, because null is rejected on every path that sets
		// the name.
		if (this.name.isEmpty()) {
			return false;
		}
		// For NONLINEAR curves, the list is expected to hold at least one point, because the first
		// point is read directly.
		if (this.intrinsicCurveType.equals(IntrinsicCurveType.NONLINEAR)) {
			// The first point's sigma must be negative.
			if (intrinsicCurveValues.get(0).sigma >= 0) {
				return false;
			}
			// This counts the negative sigmas; if all of them are negative, the curve is invalid.
			// With (-80,0),(1,0) the count is 1 of 2, so the layer stays valid; with
			// (-80,0),(-5,0) it is 2 of 2, so it is invalid.
			int valueNegative = 0;
			for (IntrinsicCurveValue curveValue : intrinsicCurveValues) {
				if (curveValue.sigma < 0) {
					valueNegative ++;
				}
			}
			if (valueNegative == intrinsicCurveValues.size()) {
				return false;
			}
		}
		if (isAnisotropy()) {
			// Only inner points are checked: with n points, indexes 1 to n-2. Lists of two points
			// or fewer are never rejected here.
			for (int i = 1; i < anisotropyValues.size() - 1; i++) {
				// Inner angles must lie strictly between -90 and 90. Double.compare puts NaN above
				// every number, so a NaN angle is also rejected.
				if (Double.compare(anisotropyValues.get(i).angle, -90) <= 0 || Double.compare(anisotropyValues.get(i).angle, 90) >= 0) {
					return false;
				}
			}
		}
		if (isSpecificWeights()) {
			// Exact zero is the only value rejected; negative or tiny factors pass.
			if (gammaGamma == 0) {
				return false;
			}
			if (gammaC == 0) {
				return false;
			}
			if (gammaTanPhi == 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Set<CheckPoint> getCheckPointsToCheck() {
		// A LinkedHashSet keeps the checkpoints in the order they are found below.
		LinkedHashSet<CheckPoint> checkPoints = new LinkedHashSet<CheckPoint>();
		if (this.name.isEmpty()) {
			// This is the same empty-name condition as isValid, reported as an error.
			checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("nom_couche_sol_vide_erreur")));
		}
		if (this.volumicWeight == 0) {
			checkPoints.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("poids_volumique_zero_avertissement")));
		}
		// The zero friction-angle warning only applies to LINEAR curves. If cohesion is also zero
		// and anisotropy is off, an error is added on top of the warning.
		if (this.frictionAngle == 0 && this.intrinsicCurveType.equals(IntrinsicCurveType.LINEAR)) {
			checkPoints.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("angle_frottement_zero_avertissement")));
			if (this.cohesion == 0 && !isAnisotropy()) {
				checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("angle_frottement_et_cohesion_zero_erreur")));
			}
		}
		// This runs the full nail analysis on every check, over all stages including the no-stage
		// configuration.
		final SoilLayer.NailsPassingThroughResult nailsPassingThroughResult = this.analyzeNailsPassingThrough();
		// The nail checks apply if some nail crosses this layer in any configuration, or if
		// nailParametersForced is true.
		if (nailsPassingThroughResult.hasNailsPassingThrough() || this.nailParametersForced) {
			if (this.qs == 0) {
				checkPoints.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("qs_zero_avertissement")));
			}
			
			// When forced, limit pressure and horizontal module are checked unconditionally,
			// whatever nails exist.
			if (this.nailParametersForced) {
				if (this.limitPressure == 0) {
					checkPoints.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("pression_limite_zero_avertissement")));
				}
				if (this.horizontalModule == 0) {
					checkPoints.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("module_horizontal_zero_avertissement")));
				}
			} else {
				// Otherwise, only crossing nails with rule TNUL_CCAL or TCAL_CCAL require these
				// values. The two flags keep each warning to at most one, however many such nails
				// there are.
				boolean limitPressureChecked = false;
				boolean horizontalModuleChecked = false;
				for (Nail nail : nailsPassingThroughResult.getNailsPassingThrough()) {
					if (nail.getCalculationRule().equals(Nail.CalculationRule.TNUL_CCAL) || nail.getCalculationRule().equals(Nail.CalculationRule.TCAL_CCAL)) {
						if (this.limitPressure == 0) {
							if (!limitPressureChecked) {
								checkPoints.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("pression_limite_zero_avertissement")));
								limitPressureChecked = true;
							}
						}
						if (this.horizontalModule == 0) {
							if (!horizontalModuleChecked) {
								checkPoints.add(new CheckPoint(this, CheckPointGravity.WARNING, Resource.getLabel("module_horizontal_zero_avertissement")));
								horizontalModuleChecked = true;
							}
						}
					}
				}
			}
		}
		// This is the error form of the sigma conditions in isValid, one checkpoint for each
		// failed condition.
		if (this.intrinsicCurveType.equals(IntrinsicCurveType.NONLINEAR)) {
			if (intrinsicCurveValues.get(0).sigma >= 0) {
				checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("sigma_superieur_zero_erreur")));
			}
			if (this.allSigmaNegative()) {
				checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("sigma_tous_negatives_erreur")));
			}
		}
		// One error is added per out-of-range inner angle. The label gets i+1, so the point at
		// list index 2 is reported as point 3.
		for (int i : this.pointsWithAngleOutOfRange()) {
			checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("angle_hors_limite_erreur", "%u", ""+(i+1))));
		}
		// Each zero factor gets its own error, matching the three zero tests in isValid.
		if (this.isSpecificWeights()) {
			if (this.gammaGamma == 0) {
				checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("gamma_gamma_zero_erreur")));
			}
			if (this.gammaC == 0) {
				checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("gamma_c_zero_erreur")));
			}
			if (this.gammaTanPhi == 0) {
				checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("gamma_tanphi_zero_erreur")));
			}
		}
		return checkPoints;
	}
	
	/**
	 * Returns true when all sigma constraints are negatives.
	 * @return true when all sigma constraints of this {@code SoilLayer} are negatives, false else
	 */
	public boolean allSigmaNegative() {
		// On an empty list the count and the size are both 0, so this returns true.
		int valueNegative = 0;
		for (IntrinsicCurveValue curveValue : intrinsicCurveValues) {
			if (curveValue.sigma < 0) {
				valueNegative ++;
			}
		}
		return valueNegative == intrinsicCurveValues.size();
	}
	
	/**
	 * Returns the index of each anisotropy angle out of range (the first and last values are not checked).
	 * @return the index of each anisotropy angle out of range
	 */
	public SmartList<Integer> pointsWithAngleOutOfRange() {
		// The list is empty when anisotropy is off or when there are fewer than three points. It
		// uses the same strict range and NaN handling as isValid.
		SmartList<Integer> list = new SmartList<>();
		if (isAnisotropy()) {
			for (int i = 1; i < anisotropyValues.size() - 1; i++) {
				if (Double.compare(anisotropyValues.get(i).angle, -90) <= 0 || Double.compare(anisotropyValues.get(i).angle, 90) >= 0) {
					list.add(i);
				}
			}
		}
		return list;
	}

	@Override
	public Stage[] getAlteringStages() {
		// Returns an empty array, so no stage is reported as altering this layer.
		return new Stage[] {};
	}

	/**
	 * Returns the XML form of this soil layer.
	 * 
	 * @param name
	 *            the name of the XML element to create
	 * @return the XML form of this soil layer
	 */
	public SmartElement getXMLForm(String name) {
		// Scalars become attributes on the element. Color, curve points and anisotropy points
		// become child elements, written in list order so the importer can read them back in the
		// same order.
		SmartElement smartElement = new SmartElement(name);
		smartElement.setAttribute2("name", this.name);
		smartElement.addContent2(XMLUtils.getXMLForm(this.color, "color"));
		smartElement.setAttribute2("pattern", this.pattern);
		smartElement.setAttribute2("volumicWeight", this.volumicWeight);
		smartElement.setAttribute2("favorableAction", this.favorableAction);
		smartElement.setAttribute2("frictionAngle", this.frictionAngle);
		smartElement.setAttribute2("intrinsicCurveType", this.intrinsicCurveType);
		for (IntrinsicCurveValue intrinsicCurveValue : this.intrinsicCurveValues) {
			smartElement.addContent2(intrinsicCurveValue, "intrinsicCurveValue");
		}
		smartElement.setAttribute2("cohesion", this.cohesion);
		smartElement.setAttribute2("cohesionVariation", this.cohesionVariation);
		smartElement.setAttribute2("cohesionType", this.cohesionType);
		smartElement.setAttribute2("anisotropy", this.anisotropy);
		for (AnisotropyValue anisotropyValue : this.anisotropyValues) {
			smartElement.addContent2(anisotropyValue, "anisotropyValue");
		}
		smartElement.setAttribute2("qs", this.qs);
		smartElement.setAttribute2("limitPressure", this.limitPressure);
		smartElement.setAttribute2("horizontalModule", this.horizontalModule);
		smartElement.setAttribute2("specificWeights", this.specificWeights);
		smartElement.setAttribute2("gammaGamma", this.gammaGamma);
		smartElement.setAttribute2("gammaC", this.gammaC);
		smartElement.setAttribute2("gammaTanPhi", this.gammaTanPhi);
		smartElement.setAttribute2("nailParametersForced", this.nailParametersForced);
		return smartElement;
	}

	/**
	 * This type is the exported type version of the {@link SoilLayer} type.
	 */
	public static class SoilLayerImporter implements XMLExportable2.XMLImporter2<SoilLayer> {

		@Override
		public SoilLayer readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
			// The name is read first because the constructor needs it; a null name would make the
			// constructor throw.
			SoilLayer soilLayer = new SoilLayer(smartElement.getAttributeValue2("name"));
			soilLayer.color = XMLUtils.readColorFrom(smartElement.getChild2("color"));
			// A null pattern, for example when the attribute is absent, becomes BLANK_PATTERN, so
			// the pattern is never null.
			soilLayer.pattern = smartElement.getAttributeValue2(Pattern.class, "pattern");
			if (soilLayer.pattern == null) {
				soilLayer.pattern = Pattern.BLANK_PATTERN;
			}
			soilLayer.volumicWeight = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "volumicWeight");
			soilLayer.favorableAction = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "favorableAction");
			soilLayer.frictionAngle = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "frictionAngle");
			soilLayer.intrinsicCurveType = smartElement.getAttributeValue2(IntrinsicCurveType.class, "intrinsicCurveType");
			// the value importers look up their enclosing soil layer under this key
			referencesPackager.addReference("soilLayer", soilLayer);
			// The constructor's default points are cleared so the file's points replace them. A
			// file with no intrinsicCurveValue children leaves the list empty.
			soilLayer.intrinsicCurveValues.clear();
			for (SmartElement intrinsicCurveValueSmartElement : smartElement.getChildren2("intrinsicCurveValue")) {
				soilLayer.intrinsicCurveValues.add(XMLUtils.<IntrinsicCurveValue>readObjectFrom(IntrinsicCurveValue.class, intrinsicCurveValueSmartElement, referencesPackager));
			}
			soilLayer.cohesion = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "cohesion");
			soilLayer.cohesionVariation = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "cohesionVariation");
			soilLayer.cohesionType = smartElement.getAttributeValue2(CohesionType.class, "cohesionType");
			soilLayer.anisotropy =  smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "anisotropy");
			// As above, the eight default anisotropy points are dropped and only the stored points
			// are kept.
			soilLayer.anisotropyValues.clear();
			for (SmartElement anisotropyValueSmartElement : smartElement.getChildren2("anisotropyValue")) {
				soilLayer.anisotropyValues.add(XMLUtils.<AnisotropyValue>readObjectFrom(AnisotropyValue.class, anisotropyValueSmartElement, referencesPackager));
			}
			soilLayer.qs = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "qs");
			soilLayer.limitPressure = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "limitPressure");
			soilLayer.horizontalModule = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "horizontalModule");
			soilLayer.specificWeights = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "specificWeights");
			soilLayer.gammaGamma = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaGamma");
			soilLayer.gammaC = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaC");
			soilLayer.gammaTanPhi = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaTanPhi");
			// Unlike the other reads, this one passes false as a default, so the value is false
			// when the attribute cannot be read.
			soilLayer.nailParametersForced = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "nailParametersForced", false);
			return soilLayer;
		}

	}

	/**
	 * This enum type represents the list of available patterns for a soil layer.
	 */
	public enum Pattern implements XMLEnumExportable<Pattern> {
		BLANK_PATTERN,
		AGGREGAT_PATTERN,
		ALTERATION_PATTERN,
		ALTERATION_2_PATTERN,
		ARGILE_BLOC_CALCAIRE_PATTERN,
		ARGILE_PATTERN,
		ARGILE_GRAVELEUSE_PATTERN,
		ARGILE_LIMONEUSE_PATTERN,
		ARGILE_MEULIERE_PATTERN,
		ARGILE_PLASTIQUE_PATTERN,
		ARGILE_SABLEUSE_PATTERN,
		BETON_PATTERN,
		BLOC_CALCAIRE_PATTERN,
		BLOC_CALCAIRE_ARGILE_PATTERN,
		BLOC_CALCAIRE_MARNE_PATTERN,
		BLOC_CALCAIRE_SABLE_PATTERN,
		BOIS_PATTERN,
		BRECHE_PATTERN,
		BRECHE_2_PATTERN,
		CAILLOUX_1_PATTERN,
		CAILLOUX_2_PATTERN,
		CAILLOUX_3_PATTERN,
		CAILLOUX_4_PATTERN,
		CALCAIRE_ARGILEUX_PATTERN,
		CALCAIRE_ARGILEUX_BANC_PATTERN,
		CALCAIRE_BIOCLASTIQUE_PATTERN,
		CALCAIRE_COQUILLER_PATTERN,
		CALCAIRE_COQUILLER_2_PATTERN,
		CALCAIRE_GLAUCONNIEUX_PATTERN,
		CALCAIRE_2_PATTERN,
		CALCAIRE_NODULEUX_PATTERN,
		CALCAIRE_OOLITHIQUE_PATTERN,
		CALCAIRE_SABLEUX_PATTERN,
		CALCAIRE_SABLEUX_BANCS_PATTERN,
		CALCAIRE_SILEX_PATTERN,
		CALCAIRE_SILEX_BANC_PATTERN,
		CARRES_PATTERN,
		CARRES_2_PATTERN,
		CERCLE_2_PATTERN,
		CERCLES_PATTERN,
		CRAIE_PATTERN,
		CRAIE_SILEX_PATTERN,
		CROIX_PATTERN,
		DOLOMIE_PATTERN,
		ETOILES_1_PATTERN,
		ETOILES_2_PATTERN,
		FRACTURE_PATTERN,
		GALETS_PATTERN,
		GALETS_2_PATTERN,
		GNEISS_PATTERN,
		GRANIT_PATTERN,
		GRAVES_PATTERN,
		GRAVES_ARGILEUSE_PATTERN,
		GRAVES_SABLEUSE_PATTERN,
		GRES_FIN_PATTERN,
		GRES_GROSSIER_PATTERN,
		GRES_MOYEN_PATTERN,
		GYPSE_PATTERN,
		GYPSE_2_PATTERN,
		LIMONS_PATTERN,
		LIMONS_ARGILEUX_PATTERN,
		LIMONS_GRAVELEUX_PATTERN,
		LIMONS_GRAVELEUX_2_PATTERN,
		LIMONS_SABLEUX_PATTERN,
		MARNE_PATTERN,
		MARNE_ARGILEUSE_PATTERN,
		MARNE_ET_CAILLASSE_PATTERN,
		MARNE_GYPSE_PATTERN,
		MARNE_GYPSE_2_PATTERN,
		MARNE_SABLEUSE_PATTERN,
		MARNO_CALCAIRE_BANC_PATTERN,
		MARNO_CALCAIRE_PATTERN,
		MORAINES_PATTERN,
		MORAINES_ET_ARGILE_PATTERN,
		MORAINES_ET_SABLE_PATTERN,
		NODULE_PATTERN,
		NODULE_2_PATTERN,
		PIEDS_PATTERN,
		ROCHE_METAMORPHIQUE_PATTERN,
		SABLE_ET_CALCAIRE_PATTERN,
		SABLE_ET_GALETS_PATTERN,
		SABLE_ET_GRAVIERS_PATTERN,
		SABLE_FIN_PATTERN,
		SABLE_GLAUCONIEUX_PATTERN,
		SABLE_GRESEUX_PATTERN,
		SABLE_GROSSIER_PATTERN,
		SABLE_MOYEN_PATTERN,
		SCHISTE_PATTERN,
		SILTS_PATTERN,
		TOURBE_PATTERN;

		/**
		 * Returns the name of the pattern (informative).
		 * 
		 * @return the name of the pattern
		 */
		public String getName() {
			// The display name is derived from the constant. CAILLOUX_1_PATTERN becomes
			// "cailloux_1_pattern", then loses its last 8 characters ("_pattern") to give
			// "cailloux_1", then "cailloux 1", then "Cailloux 1".
			String name = name().toLowerCase();
			if (name.endsWith("_pattern")) {
				name = name.substring(0, name.length() - 8);
			}
			// This guard protects the capitalising substring below from an empty string.
			if (name.length() < 1) {
				return name;
			}
			name = name.replace("_", " ");
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
			return name;
		}

		/**
		 * Returns the associated image of the pattern, looked up by the constant name in {@link Image}.
		 * 
		 * @return the image of the searched pattern
		 */
		public BufferedImage getImage() {
			// The blank pattern maps directly to Image.NULL_IMAGE, without any lookup.
			if (this == BLANK_PATTERN) {
				return Image.NULL_IMAGE;
			}
			try {
				// Reflection reads a static String field of Image whose name is exactly this
				// constant's name. A renamed constant therefore needs a field with the same name
				// in Image.
				return Image.getImage((String) Image.class.getField(this.name()).get(null));
			} catch (Exception e) {
				// Any failure, such as a missing field or an unreadable image, is logged and falls
				// back to Image.NULL_IMAGE, so this method never returns after throwing.
				Common.getLogger().warn("The pattern " + this.name() + " can't find its associated image or can't open it (" + e.toString() + ")");
			}
			return Image.NULL_IMAGE;
		}

	}

	/**
	 * This class simply implements an user space's Paint from a pattern of the {@link Pattern soil layer pattern type}.
	 */
	public static class PatternPaint implements Paint {

		/**
		 * The image that supplies all color data for painting; it is set once in a constructor.
		 */
		private final BufferedImage image;

		/**
		 * Constructs a pattern paint from the given <code>pattern</code>.
		 * 
		 * @param pattern
		 *            the pattern to make paint
		 */
		public PatternPaint(Pattern pattern) {
			// The lookup is the same reflection lookup as Pattern.getImage. Any exception leaves
			// Image.NULL_IMAGE in place, and here nothing is logged.
			BufferedImage tempImage = Image.NULL_IMAGE;
			try {
				tempImage = Image.getImage((String) Image.class.getField(pattern.name()).get(null));
			} catch (Exception e) {
			}
			this.image = tempImage;
		}

		/**
		 * Constructs a pattern paint from the given <code>image</code>.
		 * 
		 * @param image
		 *            the image to make paint
		 */
		public PatternPaint(java.awt.Image image) {
			// The source must already be loaded: java.awt.Image.getWidth(null) returns -1 while
			// the size is unknown, and BufferedImage rejects such sizes.
			this.image = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB_PRE);
			// Drawing onto a premultiplied ARGB copy gives the paint a BufferedImage whatever type
			// of image was passed in.
			Graphics2D g2d = this.image.createGraphics();
			g2d.drawImage(image, 0, 0, null);
			g2d.dispose();
		}

		@Override
		public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
			// A new context is made for each call, sharing this paint's image. None of the
			// arguments are used.
			return new PatternPaintContext(this);
		}

		@Override
		public int getTransparency() {
			// The paint reports itself as translucent, so callers must expect alpha in its pixels.
			return Transparency.TRANSLUCENT;
		}

	}

	private static class PatternPaintContext implements PaintContext {

		private final PatternPaint patternPaint;

		private PatternPaintContext(PatternPaint patternPaint) {
			this.patternPaint = patternPaint;
		}

		/**
		 * The context holds only a reference to the paint, so there is nothing to release here.
		 */
		@Override
		public void dispose() {
		}

		@Override
		public ColorModel getColorModel() {
			// The color model is the image's, which matches the raster returned below.
			return this.patternPaint.image.getColorModel();
		}

		@Override
		public Raster getRaster(int x, int y, int w, int h) {
			return this.patternPaint.image.getRaster();
		}

	}

	/**
	 * This class represents an anisotropy value of a soil layer, composed of an angle and a cohesion value.
	 */
	public class AnisotropyValue implements Checkable, XMLExportable2<AnisotropyValue, AnisotropyValueImporter> {

		/**
		 * Angle of the point; only inner points of the layer's list are range-checked.
		 */
		private double angle;
		private double cohesion;

		/**
		 * Constructs an anisotropy value with a pre-set angle and a pre-set cohesion.
		 * <p/>
		 * Note: the pre-set attributes are (by default, if not otherwise specified):
		 * <ul>
		 * <li>{@link #getAngle() angle} = <code>0</code></li>
		 * <li>{@link #getCohesion() cohesion} = <code>0</code></li>
		 * </ul>
		 */
		public AnisotropyValue() {
			// The default point (0, 0) lies inside the allowed range when used as an inner point.
			this.angle = 0;
			this.cohesion = 0;
		}

		/**
		 * Constructs an anisotropy value with the given pre-set <code>angle</code> and the given pre-set <code>cohesion</code>.
		 * 
		 * @param angle
		 *            the angle to pre-set
		 * @param cohesion
		 *            the cohesion to pre-set
		 */
		public AnisotropyValue(double angle, double cohesion) {
			this.angle = angle;
			this.cohesion = cohesion;
		}

		/**
		 * Returns the angle (theta) for this anisotropy value, that is the angle where the cohesion will be the one defined by this anisotropy value.
		 * 
		 * @return the angle for this anisotropy value (theta)
		 */
		public double getAngle() {
			return this.angle;
		}

		/**
		 * Sets the angle (theta) for this anisotropy value, that is the angle where the cohesion will be the one defined by this anisotropy value.
		 * 
		 * @param angle
		 *            the angle to define
		 */
		public void setAngle(double angle) {
			// Like the layer setters, only a real change marks the project; it passes the value,
			// not the layer.
			if (this.angle != angle) {
				Project.getProject().setAsModified(this);
			}
			this.angle = angle;
		}

		/**
		 * Returns the cohesion (c) for this anisotropy value, that is the cohesion defined when the angle (theta) is the one defined by this anisotropy value.
		 * 
		 * @return the cohesion for this anisotropy value
		 */
		public double getCohesion() {
			return this.cohesion;
		}

		/**
		 * Sets the cohesion (c) for this anisotropy value, that is the cohesion defined when the angle (theta) is the one defined by this anisotropy value.
		 * 
		 * @param cohesion
		 *            the cohesion to define
		 */
		public void setCohesion(double cohesion) {
			if (this.cohesion != cohesion) {
				Project.getProject().setAsModified(this);
			}
			this.cohesion = cohesion;
		}

		@Override
		public String getName() {
			String value;
			try {
				// The angle is formatted with the property panel's number formatter. If formatting
				// throws ParseException, "#" is used instead, so the name is always built.
				value = PropertyPanel.getDynamicNumberFormatter().valueToString(this.angle);
			} catch (ParseException e) {
				value = "#";
			}
			// The result is the angle label, the value, the "de" label and the enclosing layer's
			// current name, each separated by a space.
			return Resource.getLabel("angle") + " " + value + " " + Resource.getLabel("de") + " " + SoilLayer.this.getName();
		}

		@Override
		public boolean isValid() {
			// Always true: angle ranges are checked at the layer level by isValid and
			// pointsWithAngleOutOfRange, not per value.
			return true;
		}

		@Override
		public Set<CheckPoint> getCheckPointsToCheck() {
			// Returns an empty set; the layer reports angle problems on its own behalf.
			return new LinkedHashSet<CheckPoint>();
		}

		/**
		 * Only the angle and cohesion are written; the owning layer is implied by the enclosing
		 * element.
		 */
		public SmartElement getXMLForm(String name) {
			SmartElement smartElement = new SmartElement(name);
			smartElement.setAttribute2("angle", this.angle);
			smartElement.setAttribute2("cohesion", this.cohesion);
			return smartElement;
		}

	}

	/**
	 * This type is the exported version of the {@link AnisotropyValue} type.
	 */
	public static class AnisotropyValueImporter implements XMLExportable2.XMLImporter2<AnisotropyValue> {

		@Override
		public AnisotropyValue readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
			// This needs a SoilLayer already registered under "soilLayer". SoilLayerImporter
			// registers it before reading the values; without it, the lookup or the cast fails.
			AnisotropyValue anisotropyValue = ((SoilLayer) referencesPackager.getReference("soilLayer")).new AnisotropyValue();
			anisotropyValue.angle = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "angle");
			anisotropyValue.cohesion = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "cohesion");
			return anisotropyValue;
		}

	}

	/**
	 * This class represents an intrinsic curve value of a soil layer, composed of a sigma value and a tau value.
	 */
	public class IntrinsicCurveValue implements Checkable, XMLExportable2<IntrinsicCurveValue, IntrinsicCurveValueImporter> {

		/**
		 * Sigma of the point. The layer checks require the first point's sigma to be negative and
		 * at least one sigma to be non-negative.
		 */
		private double sigma;
		private double tau;

		/**
		 * Constructs an intrinsic curve value with a pre-set sigma and a pre-set tau.
		 * <p/>
		 * Note: the pre-set attributes are (by default, if not otherwise specified):
		 * <ul>
		 * <li>{@link #getSigma() sigma} = <code>0</code></li>
		 * <li>{@link #getTau() tau} = <code>0</code></li>
		 * </ul>
		 */
		public IntrinsicCurveValue() {
			// The default sigma 0 counts as non-negative in allSigmaNegative.
			this.sigma = 0;
			this.tau = 0;
		}

		/**
		 * Constructs an intrinsic curve value with the given pre-set <code>sigma</code> and the given pre-set <code>tau</code>.
		 * 
		 * @param sigma
		 *            the sigma to pre-set
		 * @param tau
		 *            the tau to pre-set
		 */
		public IntrinsicCurveValue(double sigma, double tau) {
			this.sigma = sigma;
			this.tau = tau;
		}

		/**
		 * Returns the sigma for this intrinsic curve value.
		 * 
		 * @return the sigma for this intrinsic curve value
		 */
		public double getSigma() {
			return this.sigma;
		}

		/**
		 * Sets the sigma for this intrinsic curve value.
		 * 
		 * @param sigma
		 *            the sigma to define
		 */
		public void setSigma(double sigma) {
			// Only a real change marks the project modified.
			if (this.sigma != sigma) {
				Project.getProject().setAsModified(this);
			}
			this.sigma = sigma;
		}

		/**
		 * Returns the tau for this intrinsic curve value.
		 * 
		 * @return the tau for this intrinsic curve value
		 */
		public double getTau() {
			return this.tau;
		}

		/**
		 * Sets the tau for this intrinsic curve value.
		 * 
		 * @param tau
		 *            the tau to define
		 */
		public void setTau(double tau) {
			if (this.tau != tau) {
				Project.getProject().setAsModified(this);
			}
			this.tau = tau;
		}

		@Override
		public String getName() {
			String value;
			try {
				// This uses the same formatting and "#" fallback as AnisotropyValue.getName, keyed
				// on sigma instead of the angle.
				value = PropertyPanel.getDynamicNumberFormatter().valueToString(this.sigma);
			} catch (ParseException e) {
				value = "#";
			}
			return Resource.getLabel("sigma") + " " + value + " " + Resource.getLabel("de") + " " + SoilLayer.this.getName();
		}

		@Override
		public boolean isValid() {
			// Always true; sigma rules are checked on the whole list by the layer.
			return true;
		}

		@Override
		public Set<CheckPoint> getCheckPointsToCheck() {
			return new LinkedHashSet<CheckPoint>();
		}

		/**
		 * Writes sigma and tau as attributes; IntrinsicCurveValueImporter reads back the same two
		 * names.
		 */
		public SmartElement getXMLForm(String name) {
			SmartElement smartElement = new SmartElement(name);
			smartElement.setAttribute2("sigma", this.sigma);
			smartElement.setAttribute2("tau", this.tau);
			return smartElement;
		}

	}

	/**
	 * This type is the exported version of the {@link IntrinsicCurveValue} type.
	 */
	public static class IntrinsicCurveValueImporter implements XMLExportable2.XMLImporter2<IntrinsicCurveValue> {

		@Override
		public IntrinsicCurveValue readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
			// Like AnisotropyValueImporter, this depends on the "soilLayer" reference so the value
			// is built as an inner instance of the layer being read.
			IntrinsicCurveValue intrinsicCurveValue = ((SoilLayer) referencesPackager.getReference("soilLayer")).new IntrinsicCurveValue();
			intrinsicCurveValue.sigma = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "sigma");
			intrinsicCurveValue.tau = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "tau");
			return intrinsicCurveValue;
		}

	}

	/**
	 * This enum type represents the list of available intrinsic curve types for a soil layer.
	 */
	public static enum IntrinsicCurveType implements XMLEnumExportable<IntrinsicCurveType> {

		LINEAR {
			@Override
			public String toString() {
				// The display text comes from a Resource label, so it follows the current language
				// and should not be used as a stored key.
				return Resource.getLabel("lineaire");
			}
		},
		NONLINEAR {
			@Override
			public String toString() {
				return Resource.getLabel("non_lineaire");
			}
		};

	}
	
	/**
	 * This enum type represents the list of available cohesion types for a soil layer.
	 */
	public static enum CohesionType implements XMLEnumExportable<CohesionType> {

		EFFECTIVE {
			@Override
			public String toString() {
				// This is also a Resource label, so the display text depends on the active
				// language.
				return Resource.getLabel("effective");
			}
		},
		UNDRAINED {
			@Override
			public String toString() {
				return Resource.getLabel("undrained");
			}
		};

	}

	/**
	 * Returns the name of this soil layer (informative).
	 * 
	 * @see Object#toString()
	 * @return the name of this soil layer (informative)
	 */
	@Override
	public String toString() {
		// Delegates to getName, so lists and combo boxes that call toString show the layer name.
		return this.getName();
	}
	
	/**
	 * Generates the next available name for a new soil layer (that is a name that does not collide with the other soil layer names already created on the project).
	 * 
	 * <p/>
	 * Note: this method is completely equivalent to <code>generateNextSoilLayerName( {@link Project#getProject()} )</code>.
	 * 
	 * @return the next available name for a new soil layer
	 * @see Resource#getLabel(java.lang.String) 
	 */
	public static String generateNextSoilLayerName() {
		// Uses the current project; see the overload for the search rule.
		return generateNextSoilLayerName(Project.getProject());
	}

	/**
	 * Generates the next available name for a new soil layer (that is a name that does not collide with the other soil layer names already created on the given <code>project</code>).
	 * 
	 * @param project
	 *            (not null)
	 * @return the next available name for a new soil layer
	 * @see Resource#getLabel(java.lang.String) 
	 */
	public static String generateNextSoilLayerName(Project project) {
		// The search starts at the layer count plus one and moves up until a free name is found.
		// With 3 layers it tries number 4; if a layer already has that name, it tries 5, and so
		// on.
		int nameNumber = project.getSoilLayers().length + 1;
		String name = Resource.getLabel("nouvelle_couche", "%n", ""+nameNumber);
		while (SoilLayer.soilLayerAlreadyExists(name, project)) {
			// The pre-increment means each retry uses the next number, so the loop moves forward
			// and never retries the same name.
			name = Resource.getLabel("nouvelle_couche", "%n", ""+(++nameNumber));
		}
		return name;
	}

	/**
	 * Returns whether a soil layer exists with the given <code>name</code> in the current project.
	 * 
	 * <p/>
	 * Note: this method is completely equivalent to <code>soilLayerAlreadyExists( <i>name</i>, {@link Project#getProject()} )</code>.
	 * 
	 * @param name
	 *            the name to search in the entire project
	 * @return <code>true</code> if a soil layer of the current project is already named with the given <code>name</code>, else <code>false</code>
	 * @see #soilLayerAlreadyExists(java.lang.String, com.obtevel.business.Project) 
	 */
	public static boolean soilLayerAlreadyExists(String name) {
		return soilLayerAlreadyExists(name, Project.getProject());
	}

	/**
	 * Returns whether a soil layer exists with the given <code>name</code> in the given <code>project</code>.
	 * 
	 * @param name
	 *            the name to search in the entire project
	 * @param project
	 *            the project in which search the <code>name</code>
	 * @return <code>true</code> if a soil layer of the given <code>project</code> is already named with the given <code>name</code>, else <code>false</code>
	 */
	public static boolean soilLayerAlreadyExists(String name, Project project) {
		// This is a linear scan of the given project's layers, returning at the first exact match.
		for (SoilLayer soilLayer : project.getSoilLayers()) {
			// equals is case-sensitive and does not trim, so names that differ only in case or
			// spacing count as distinct.
			if (soilLayer.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

}
