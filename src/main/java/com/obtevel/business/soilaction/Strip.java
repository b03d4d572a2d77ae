/*
 * Models one reinforcing strip of a soil structure. It adds its length, width, backfill unit
 * weight, weighting type, calculation mode and two pull-out friction coefficients to the head
 * point, angle, spacing and spread values it inherits. The constructor copies the shared
 * parameters from the project's first strip, so strips stay consistent. The head point and the
 * angle in degrees give the tail point: paint draws it with y flipped for the screen, and
 * getSelectionBounds uses model coordinates. Setters mark the project modified only on a real
 * change, checks are split into hard errors and warnings, and getXMLForm and StripImporter give an
 * XML round trip.
 */
package com.obtevel.business.soilaction;

import com.obtevel.business.Checkable;
import com.obtevel.business.Comment;
import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.tscommon.Common;
import com.tscommon.Resource;
import com.tscommon.SecureArea;
import com.tscommon.Tools;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;
import com.tscommon.xml2.XMLUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Bande
 */
public class Strip extends Reinforcement implements XMLExportable2<Strip,Strip.StripImporter> {

	// Attributs
	private double length=0;	// Longueur, Lr, en m
	/**
	 * Strip width, which getCheckPointsToCheck only warns about when it is zero; isValid does not
	 * look at it.
	 */
	private double width=0;	// Largeur, Wr, en m
	private double backfillVolumicWeight;	// Poids volumique du remblai, γc, en kN/m^3
	private WeightingType weightingType;	// Type de majoration
	/**
	 * Starts as EXTERNAL and, unlike the parameters below, is not taken from the project's first
	 * strip by the constructor.
	 */
	private CalculationMode calculationMode=CalculationMode.EXTERNAL;	// Mode de calcul
	/**
	 * The constructor copies mu0 and mu1 from the project's first strip; only on that strip are
	 * they checked for zero and for mu0 < mu1.
	 */
	private double mu0;	// Coefficient de frottement à l'arrachement à la base
	private double mu1;	// Coefficient de frottement à l'arrachement au sommet
	

	// Couleurs
	private static final Color ENABLED_STRIP_COLOR=new Color(233,167,14);
	/**
	 * The disabled colour is the inherited one, so disabled strips look like other disabled
	 * reinforcements.
	 */
	private static final Color DISABLED_STRIP_COLOR=Strip.DISABLED_COLOR;
	

	/**
	 * Constructeur
	 * 
	 * @param name Nom
	 */
	public Strip(String name) {
		// The superclass stores the name; the rest of the constructor only fills in the shared
		// parameters.
		super(name);
		
		// Si au moins une autre bande existe
		if(Project.getProject().getReinforcementCount(Strip.class)>0) {
			// Index 0 of the project's strip list holds the project-wide values, which is also the
			// only strip whose global parameters getCheckPointsToCheck inspects.
			Strip firstReinforcement=Project.getProject().getReinforcements(Strip.class)[0];
			
			// On prend certaines valeurs de la première bande
			mu0=firstReinforcement.getMu0();
			mu1=firstReinforcement.getMu1();
			backfillVolumicWeight=firstReinforcement.getBackfillVolumicWeight();
			weightingType=firstReinforcement.getWeightingType();
		}
		else {
			// With no strip in the project yet, the friction coefficients and unit weight start at
			// zero, which later raises warnings until they are entered.
			mu0=0;
			mu1=0;
			backfillVolumicWeight=0;
			weightingType=WeightingType.MAJORATING;
		}
	}
	

	/**
	 * Donne le point de queue de la bande
	 * 
	 * @return Point de queue de la bande
	 */
	@Override
	public Point2D getTailPoint() {
		// The angle is in degrees and the tail lies behind the head along it, in model coordinates
		// (y up). Example: head (10, 5), length 4, angle 0 gives tail (6, 5); angle 90 gives tail
		// (10, 1).
		return new Point2D.Double(point.getX()-length*Math.cos(angle/180.0*Math.PI),point.getY()-length*Math.sin(angle/180.0*Math.PI));
	}
	
	/**
	 * Donne la longueur, Lr, en m
	 * 
	 * @return Longueur
	 */
	public double getLength() {
		return length;
	}
	
	/**
	 * Détermine la longueur, Lr, en m
	 * 
	 * @param length Longueur
	 */
	public void setLength(double length) {
		// Exact double comparison: setting the same value again does not mark the project as
		// modified, but any tiny difference does.
		if(this.length!=length)	Project.getProject().setAsModified(this);
		this.length=length;
	}
	
	/**
	 * Donne la largeur, Wr, en m
	 * 
	 * @return Largeur
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * Détermine la largeur, Wr, en m
	 * 
	 * @param width Largeur
	 */
	public void setWidth(double width) {
		if(this.width!=width)	Project.getProject().setAsModified(this);
		this.width=width;
	}
	
	/**
	 * Donne le poids volumique du remblai, γc, en kN/m^3
	 * 
	 * @return Poids volumique du remblai
	 */
	public double getBackfillVolumicWeight() {
		return backfillVolumicWeight;
	}

	/**
	 * Détermine le poids volumique du remblai, γc, en kN/m^3
	 * 
	 * @param backfillVolumicWeight Poids volumique du remblai
	 */
	public void setBackfillVolumicWeight(double backfillVolumicWeight) {
		if(this.backfillVolumicWeight!=backfillVolumicWeight)	Project.getProject().setAsModified(this);
		this.backfillVolumicWeight=backfillVolumicWeight;
	}

	/**
	 * Donne le type de majoration
	 * 
	 * @return Type de majoration
	 */
	public WeightingType getWeightingType() {
		return weightingType;
	}
	
	/**
	 * Détermine le type de majoration
	 * 
	 * @param weightingType Type de majoration
	 */
	public void setWeightingType(WeightingType weightingType) {
		// Null is rejected because paint-independent code such as getXMLForm writes this enum as
		// an attribute.
		if(weightingType==null)	throw new IllegalArgumentException("Weighting type must be not null");
		
		if(this.weightingType!=weightingType)	Project.getProject().setAsModified(this);
		this.weightingType=weightingType;
	}

	/**
	 * Donne le mode de calcul
	 * 
	 * @return Mode de calcul
	 */
	public CalculationMode getCalculationMode() {
		return calculationMode;
	}

	/**
	 * Détermine le mode de calcul
	 * 
	 * @param calculationMode Mode de calcul
	 */
	public void setCalculationMode(CalculationMode calculationMode) {
		// Null is rejected here just as it is for the weighting type.
		if(calculationMode==null)	throw new IllegalArgumentException("Calculation mode must be not null");
		
		if(this.calculationMode!=calculationMode)	Project.getProject().setAsModified(this);
		this.calculationMode=calculationMode;
	}

	/**
	 * Donne le coefficient de frottement à l'arrachement à la base, μ0
	 * 
	 * @return Coefficient de frottement à l'arrachement à la base
	 */
	public double getMu0() {
		return mu0;
	}
	
	/**
	 * Détermine le coefficient de frottement à l'arrachement à la base, μ0
	 * 
	 * @param mu0 Coefficient de frottement à l'arrachement à la base
	 */
	public void setMu0(double mu0) {
		if(this.mu0!=mu0)	Project.getProject().setAsModified(this);
		this.mu0=mu0;
	}
	
	/**
	 * Donne le coefficient de frottement à l'arrachement au sommet, μ1
	 * 
	 * @return Coefficient de frottement à l'arrachement au sommet
	 */
	public double getMu1() {
		return mu1;
	}

	/**
	 * Détermine le coefficient de frottement à l'arrachement au sommet, μ1
	 * 
	 * @param mu1 Coefficient de frottement à l'arrachement au sommet
	 */
	public void setMu1(double mu1) {
		if(this.mu1!=mu1)	Project.getProject().setAsModified(this);
		this.mu1=mu1;
	}
	
	/**
	 * Retourne une copie du renforcement non identique mais égale (mêmes valeurs)
	 * 
	 * @param withComments True si on copie les commentaires, false sinon
	 * @return Copie de la bande
	 */
	public Strip cloneStrip(boolean withComments) {
		// The new strip first picks up the first strip's shared values in its constructor; every
		// one of them is overwritten below.
		Strip clone=new Strip(this.name);
		
		// Copie des attributs
		clone.point.setLocation(this.point);
		clone.pointXEntered=this.pointXEntered;
		clone.pointYEntered=this.pointYEntered;
		clone.horizontalSpacing=this.horizontalSpacing;
		clone.angle=this.angle;
		clone.spreadBaseWidth=this.spreadBaseWidth;
		clone.spreadAngle=this.spreadAngle;
		clone.tr=this.tr;
		// Each comment is cloned with the clone as its new owner, so comments do not point back at
		// the source strip.
		if(withComments) for(Comment comment : this.comments) {
			clone.comments.add(comment.cloneComment(clone));
		}
		clone.length=this.length;
		clone.width=this.width;
		clone.backfillVolumicWeight=this.backfillVolumicWeight;
		clone.weightingType=this.weightingType;	// Enum immutable
		clone.calculationMode=this.calculationMode;	// Enum immutable
		clone.mu0=this.mu0;
		clone.mu1=this.mu1;
		
		// Fin
		return clone;
	}
	
	/**
	 * Dessine la bande
	 * 
	 * @param g2d Moteur graphique
	 * @param graphicalRules Régles graphique
	 */
	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
		// Stays true outside any stage. Inside a stage, a strip not enabled there is either
		// skipped (during a special situation) or drawn in the disabled colour.
		boolean enabled=true;
		
		// Traitement phase par phase
		if(Project.getProject().getCurrentStage()!=null) {
			
			// Si le renforcement n'est pas actif dans la phase en cours
			if(!Project.getProject().getCurrentStage().isReinforcementEnabled(this))	{
				
				// En cas de situation spéciale, on ne dessine pas les bandes inactives
				if(Project.getProject().getCurrentStage().getCurrentSituation()!=null)	return;
				
				// Sinon on dessinera le renforcement en désactivé
				else	enabled=false;
			}
		}
			
		// Facteur de zoom
		double zoomFactor=graphicalRules.getZoomFactor();
		
		// Est-ce la bande sélectionnée ?
		boolean selected=graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE, null)==this;
		
		// Points de tête et de queue, en symétrique (à cause de y inversé en passant de l'IG aux mathématiques)
		Point2D headPoint=new Point2D.Double(point.getX(),-point.getY());
		// Both points have y negated because screen y grows downward. Example: head (10, 5),
		// length 4, angle 90 gives head (10, -5) and tail (10, -1), so the tail appears below the
		// head as in getTailPoint.
		Point2D tailPoint=new Point2D.Double(point.getX()-length*Math.cos(angle/180.0*Math.PI),-point.getY()+length*Math.sin(angle/180.0*Math.PI));
		
		// Trait de la bande
		g2d.setColor(enabled?ENABLED_STRIP_COLOR:DISABLED_STRIP_COLOR);
		// The stroke width is given to AdaptiveStroke along with the graphical rules, so it is
		// presumably scaled to the zoom rather than taken as raw model units.
		g2d.setStroke(new AdaptiveStroke(1.8f,graphicalRules));
		// The same Line2D is drawn twice when selected: solid first, then dashed on top.
		Line2D.Double line=new Line2D.Double(headPoint,tailPoint);	// =Bande
		g2d.draw(line);
		
		// Si sélectionné
		if(selected) {
			// While selected, the enabled state still chooses between two highlight colours.
			g2d.setPaint(enabled?SELECTED_ENABLED_REINFORCEMENT_COLOR:SELECTED_DISABLED_REINFORCEMENT_COLOR);
			// The dash pattern 50 on, 2.4 off gives an almost continuous line for the arcs.
			g2d.setStroke(new AdaptiveStroke(1.8f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,20f,new float[] {50f,2.4f},0f,true,graphicalRules));	// Ligne légèrement interrompue
			// Sizes are divided by zoomFactor so the arcs keep the same on-screen size. At zoom 2
			// this arc's radius is 3.5 model units. It starts at angle-120 and spans 240 degrees
			// around the head.
			g2d.draw(new Arc2D.Double(headPoint.getX()-7/zoomFactor,headPoint.getY()-7/zoomFactor,14/zoomFactor,14/zoomFactor,angle-120,240,Arc2D.OPEN));	// 1er arc bas
			g2d.draw(new Arc2D.Double(headPoint.getX()-11/zoomFactor,headPoint.getY()-11/zoomFactor,22/zoomFactor,22/zoomFactor,angle-90,180,Arc2D.OPEN));	// 2ème arc bas
			// The tail arcs are smaller than the head arcs (radius 5 and 9 against 7 and 11) and
			// face the other way (angle+60 and angle+90).
			g2d.draw(new Arc2D.Double(tailPoint.getX()-5/zoomFactor,tailPoint.getY()-5/zoomFactor,10/zoomFactor,10/zoomFactor,angle+60,240,Arc2D.OPEN));	// 1er arc haut
			g2d.draw(new Arc2D.Double(tailPoint.getX()-9/zoomFactor,tailPoint.getY()-9/zoomFactor,18/zoomFactor,18/zoomFactor,angle+90,180,Arc2D.OPEN));	// 2ème arc haut
			// The 9 on, 7 off dash over the solid strip line marks the selected strip.
			g2d.setStroke(new AdaptiveStroke(1.8f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,20f,new float[] {9f,7f},0f,true,graphicalRules));	// Ligne à pointillée
			g2d.draw(line);	// Bande
		}
		
		// Cercle noir du pivot de la bande
		double blackPivotSize=selected?3.5:2.5;
		g2d.setPaint(Color.BLACK);
		// The black disc is drawn first and a smaller coloured disc goes on top, leaving a black
		// ring. Selected: radius 3.5 then 2.5; otherwise 2.5 then 1.5, in pixels once divided by
		// zoomFactor.
		g2d.fill(new Ellipse2D.Double(headPoint.getX()-blackPivotSize/zoomFactor,headPoint.getY()-blackPivotSize/zoomFactor,blackPivotSize*2/zoomFactor,blackPivotSize*2/zoomFactor));
		
		// Cercle vert ou rouge du pivot de la bande
		double pivotSize=selected?2.5:1.5;
		// Red marks the pivot of the selected strip; green marks the pivot of any other strip.
		g2d.setPaint(selected?Color.RED:Color.GREEN);
		g2d.fill(new Ellipse2D.Double(headPoint.getX()-pivotSize/zoomFactor,headPoint.getY()-pivotSize/zoomFactor,pivotSize*2/zoomFactor,pivotSize*2/zoomFactor));
		
		// Dessiner le nom du renforcement est requis ?
		if(Project.getProject().isShowReinforcementNames()) {
			
			// Police
			Point2D center=new Point2D.Double((headPoint.getX()+tailPoint.getX())/2,(headPoint.getY()+tailPoint.getY())/2+4/zoomFactor);
			// The label sits at the strip's midpoint, shifted 4 pixels down. The anchor depends on
			// the sign of cos(angle), so the text lies on the side toward the screen.
			AdaptiveFontShape fontShape=new AdaptiveFontShape(this.name,center.getX(),center.getY(),7,
					Math.cos(angle*Math.PI/180)>0?AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED:
					AbstractFontShape.AnchorLocation.TOP_RIGHT_CENTERED,g2d,graphicalRules);
			
			// Contours
			g2d.setPaint(GLOW_COLOR);
			// The name's outline is stroked in the glow colour with a wider stroke before it is
			// filled, so the text stays readable over the drawing.
			g2d.setStroke(new AdaptiveStroke(3,graphicalRules));
			g2d.draw(fontShape);
			
			// Paroi
			g2d.setPaint(Tools.darkenOrLightenColor(ENABLED_STRIP_COLOR,-0.30f));
			// The text is filled with the enabled strip colour darkened by 30%, whether or not the
			// strip is enabled.
			g2d.fill(fontShape);
		}
	}

	/**
	 * Renvoie la zone correspondant à toute la bande (fausse aire !)
	 * 
	 * @param graphicalRules Règles graphiques
	 * @return Zone de la bande
	 */
	@Override
	public Shape getSelectionBounds(GraphicalRules graphicalRules) {
		// Selecting the whole strip is the default, used when callers do not ask for the head or
		// the tail alone.
		return getSelectionBounds(graphicalRules,SelectionType.ALL_THE_STRIP);
	}
	
	/**
	 * Renvoie la zone correspondant à toute la bande, à sa tête (fausse aire..) ou à sa queue (fausse aire..)
	 * 
	 * @param graphicalRules Règles graphiques
	 * @param selectionType Type de sélection (toute la bande, point de tête, point de queue)
	 * @return Zone
	 */
	public Shape getSelectionBounds(GraphicalRules graphicalRules, SelectionType selectionType) {
		// Comportement phase par phase
		if(Project.getProject().getCurrentStage()!=null &&
				Project.getProject().getCurrentStage().getCurrentSituation()!=null &&
				!Project.getProject().getCurrentStage().isReinforcementEnabled(this))	return new SecureArea();
		
		// Points de tête et de queue
		Point2D headPoint=this.point;
		// Unlike paint, these points are not flipped, so the returned area is in model
		// coordinates.
		Point2D tailPoint=getTailPoint();
		double zoomFactor=graphicalRules.getZoomFactor();
		
		// Zone de la tête
		double headSize=Project.getProject().getSnapToGeometryStep()/zoomFactor;
		// The head disc's radius is one snap-to-geometry step converted to model units by the
		// zoom. It is built unless only the tail is wanted.
		SecureArea insectionSelectionBoundsHead=null;
		if(selectionType!=SelectionType.JUST_THE_TAIL)	insectionSelectionBoundsHead=new SecureArea(new Ellipse2D.Double(headPoint.getX()-headSize,headPoint.getY()-headSize,2*headSize,2*headSize));
		
		// Zone de la queue
		double tailSize=Project.getProject().getSnapToGeometryStep()/zoomFactor;
		// Built the same way around the tail point, unless only the head is wanted.
		SecureArea intersectionSelectionBoundsTail=null;
		if(selectionType!=SelectionType.JUST_THE_HEAD)	intersectionSelectionBoundsTail=new SecureArea(new Ellipse2D.Double(tailPoint.getX()-tailSize,tailPoint.getY()-tailSize,2*tailSize,2*tailSize));
		
		// Renvoie selon le type de sélection
		if(selectionType==SelectionType.JUST_THE_HEAD) return insectionSelectionBoundsHead;
		else if(selectionType==SelectionType.JUST_THE_TAIL) return intersectionSelectionBoundsTail;
		else {	// Toute la bande
			// Unification pour obtenir la zone cliquable de la bande
			SecureArea intersectionSelectionBounds=new SecureArea(new AdaptiveStroke(Project.getProject().getSnapToGeometryStep()*2f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,graphicalRules).createStrokedShape(new Line2D.Double(headPoint,tailPoint)));
			// A failed union is only logged, so the strip band itself is still returned even if a
			// pivot disc cannot be added.
			try {	intersectionSelectionBounds.add(insectionSelectionBoundsHead);	}
			catch(Exception e) {	Common.getLogger().warn("Error when adding Area to another Area ("+e.toString()+")");	}
			try {	intersectionSelectionBounds.add(intersectionSelectionBoundsTail);	}
			catch(Exception e) {	Common.getLogger().warn("Error when adding Area to another Area ("+e.toString()+")");	}
			
			// Fin
			return intersectionSelectionBounds;
		}
	}
	/**
	 * Chooses which part of the strip getSelectionBounds returns, such as a handle for moving the
	 * head or the tail on its own.
	 */
	public static enum SelectionType {	// Types de sélection de la bande
		ALL_THE_STRIP,	// Toute bande
		JUST_THE_HEAD,	// Point de tête
		JUST_THE_TAIL	// Point de queue
	}
	
	/**
	 * Renvoie le nom de la bande
	 * 
	 * @return Nom de la bande
	 */
	@Override
	public String getPrettyString() {
		// The strip is shown in lists by its plain name.
		return name;
	}

	/**
	 * Dit si la bande est valide
	 * 
	 * @return True si la bande est valide, false sinon
	 */
	@Override
	public boolean isValid() {
		// Le nom ne peut être vide
		if(name.isEmpty())	return false;
		
		// Vérification des coordonnées :
		
		// Abscisse fixe
		if(!pointXEntered)	return false;
		
		// Altitude fixe
		if(!pointYEntered)	return false;
		
		// Abscisse cohérente
		if(point.getX()<Project.getProject().getXMin())	return false;
		// The head's abscissa must lie within the project's XMin to XMax range, bounds included.
		if(point.getX()>Project.getProject().getXMax())	return false;
		
		// Longueur non nulle
		if(length==0.0)	return false;
		
		// Fin
		return true;
	}

	/**
	 * Donne un ensemble d'éléments à vérifier sur la bande
	 * 
	 * @return Ensemble des éléments à vérifier
	 */
	@Override
	public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
		// The LinkedHashSet keeps the messages in the order the checks run below.
		LinkedHashSet<Checkable.CheckPoint> checkPoints=new LinkedHashSet<Checkable.CheckPoint>();
		
		// Vérification du nom de la bande
		if(name.isEmpty()) checkPoints.add(new Checkable.CheckPoint(this,Checkable.CheckPointGravity.ERROR,Resource.getLabel("nom_bande_vide_erreur")));	// Nom vide
		
		// Vérification des coordonnées :
		if(!pointXEntered) checkPoints.add(new Checkable.CheckPoint(this,Checkable.CheckPointGravity.ERROR,Resource.getLabel("x_renforcement_doit_etre_saisi_erreur")));	// Abscisse fixe
		// These error checks repeat the rules of isValid, so a strip is valid exactly when no
		// ERROR checkpoint comes up.
		if(!pointYEntered) checkPoints.add(new Checkable.CheckPoint(this,Checkable.CheckPointGravity.ERROR,Resource.getLabel("y_renforcement_doit_etre_saisi_erreur")));	// Altitude fixe
		if(point.getX()<Project.getProject().getXMin()) checkPoints.add(new Checkable.CheckPoint(this,Checkable.CheckPointGravity.ERROR,Resource.getLabel("x_bande_inferieur_xmin_erreur")));	// Abscisse cohérente
		if(point.getX()>Project.getProject().getXMax()) checkPoints.add(new Checkable.CheckPoint(this,Checkable.CheckPointGravity.ERROR,Resource.getLabel("x_bande_superieur_xmax_erreur")));	// Abscisse cohérente
		
		// Vérification des paramètres
		if(length==0.0) checkPoints.add(new Checkable.CheckPoint(this,Checkable.CheckPointGravity.ERROR,Resource.getLabel("longueur_bande_zero_erreur")));	// Longueur non nulle
		// The warnings below do not affect isValid; they only flag suspicious values.
		if(angle<0.0) checkPoints.add(new Checkable.CheckPoint(this,Checkable.CheckPointGravity.WARNING,Resource.getLabel("angle_bande_inferieur_zero_avertissement")));	// Angle >=0
		if(horizontalSpacing==0.0) checkPoints.add(new Checkable.CheckPoint(this,Checkable.CheckPointGravity.WARNING,Resource.getLabel("espacement_bande_zero_avertissement")));	// Espacement non nul
		if(width==0.0) checkPoints.add(new Checkable.CheckPoint(this,Checkable.CheckPointGravity.WARNING,Resource.getLabel("largeur_bande_zero_avertissement")));	// Largeur non nulle
		if(tr==0.0) checkPoints.add(new Checkable.CheckPoint(this,Checkable.CheckPointGravity.WARNING,Resource.getLabel("tr_bande_zero_avertissement")));	// TR non nulle
		
		// Vérification des paramètres globaux (premier renforcement seulement)
		if(Tools.indexOf(Project.getProject().getReinforcements(Strip.class),this)==0) {
			// These global parameters are checked only on the first strip in the project's list,
			// the one the constructor copies them from.
			if(mu0==0.0) checkPoints.add(new Checkable.CheckPoint(this,Checkable.CheckPointGravity.WARNING,Resource.getLabel("mu0_bande_zero_avertissement")));
			if(mu1==0.0) checkPoints.add(new Checkable.CheckPoint(this,Checkable.CheckPointGravity.WARNING,Resource.getLabel("mu1_bande_zero_avertissement")));
			// Warns when the friction coefficient at the base is lower than the one at the top.
			if(mu0<mu1)	checkPoints.add(new Checkable.CheckPoint(this,Checkable.CheckPointGravity.WARNING,Resource.getLabel("mu0_plus_petit_mu1_avertissement")));	// Mu0>=Mu1
			if(backfillVolumicWeight==0.0) checkPoints.add(new Checkable.CheckPoint(this,Checkable.CheckPointGravity.WARNING,Resource.getLabel("poids_remblai_bande_zero_avertissement")));	// Poids remblai non nul
		}

		// Fin
		return checkPoints;
	}

	/**
	 * Renvoie les phases modifiant la bande
	 * 
	 * @return Tableau vide
	 */
	@Override
	public Stage[] getAlteringStages() {
		// Strips are not changed by any stage, so the list is always empty.
		return new Stage[]{};
	}

	/**
	 * Renvoie la forme XML de la Bande
	 * 
	 * @param tagName Etiquette
	 * @return Forme XML de la bande
	 */
	public SmartElement getXMLForm(String tagName) {
		// Every field is written here, including the inherited ones, and StripImporter reads them
		// back under the same attribute names.
		SmartElement xmlForm=new SmartElement(tagName);
		
		// Attributs
		xmlForm.setAttribute2("type","Strip");
		// The type attribute and the name identify the reinforcement kind and its label in the
		// XML.
		xmlForm.setAttribute2("name",this.name);
		
		// Data
		xmlForm.addContent2(XMLUtils.getXMLForm(point,"point"));	// <Point/>
		// The entered flags are saved so that isValid and its checks behave the same after
		// reloading.
		xmlForm.setAttribute2("pointXEntered",pointXEntered);
		xmlForm.setAttribute2("pointYEntered",pointYEntered);
		xmlForm.setAttribute2("horizontalSpacing",horizontalSpacing);
		xmlForm.setAttribute2("angle",angle);
		xmlForm.setAttribute2("spreadBaseWidth",spreadBaseWidth);
		xmlForm.setAttribute2("spreadAngle",spreadAngle);
		xmlForm.setAttribute2("tr",tr);
		// There is one comment child per comment, and there may be none.
		for(Comment comment : comments)	xmlForm.addContent2(comment,"comment");	// <Comment/> zéro ou plusieurs
		xmlForm.setAttribute2("length",length);
		xmlForm.setAttribute2("width",width);
		xmlForm.setAttribute2("backfillVolumicWeight",backfillVolumicWeight);
		// The enums are stored as attributes and read back by enum class in StripImporter.
		xmlForm.setAttribute2("weightingType",weightingType);
		xmlForm.setAttribute2("calculationMode",calculationMode);
		xmlForm.setAttribute2("mu0",mu0);
		xmlForm.setAttribute2("mu1",mu1);
		
		// Fin
		return xmlForm;
	}

	/**
	 * Donne le prochain nom disponible pour une nouvelle bande
	 * 
	 * @return Prochain nom disponible
	 */
	public static String generateNextStripName() {
		// Uses the current project.
		return generateNextStripName(Project.getProject());
	}
	/**
	 * Donne le prochain nom disponible pour une nouvelle bande
	 * 
	 * @param project Projet de référence
	 * @return Prochain nom disponible pour une bande du projet donné
	 */
	public static String generateNextStripName(Project project) {
		// Le numéro de la nouvelle bande part du nombre de bandes + 1
		Strip[] strips=project.getReinforcements(Strip.class);
		// Numbering starts after the current strip count. Example: with 3 strips it tries number
		// 4, and if "4" is taken (after deletions and renames) it tries 5, and so on.
		int nameNumber=strips.length+1;
		// The localized label has its %n placeholder replaced by the number.
		String name=Resource.getLabel("nouvelle_bande",new String[] {"%n",""+nameNumber});
		
		// Tant que la bande "[nameNumber]" existe, on change "[nameNumber]" en "[nameNumber]+1"
		while(stripAlreadyExists(name,project))	name=Resource.getLabel("nouvelle_bande",new String[] {"%n",""+(++nameNumber)});
		
		// Fin
		return name;
	}

	/**
	 * Dit si la bande existe déjà
	 * 
	 * @param name Nom de la bande à comparer
	 * @return True si une bande appelée [name] existe déjà, false sinon
	 */
	public static boolean stripAlreadyExists(String name) {
		return stripAlreadyExists(name, Project.getProject());
	}
	/**
	 * Dit si la bande existe déjà
	 * 
	 * @param name Nom de la bande à comparer
	 * @param project Projet de recherche
	 * @return True si une bande appelée [name] existe déjà dans le projet donné, false sinon
	 */
	public static boolean stripAlreadyExists(String name, Project project) {
		Strip[] strips=project.getReinforcements(Strip.class);
		// The match is exact and case-sensitive, on every strip of the given project.
		for(Strip reinforcement : strips)	if(reinforcement.getName().equals(name))	return true;
		return false;	// Bande disponible
	}
	
	/**
	 * Importateur XML de bande
	 */
	public static class StripImporter implements XMLImporter2<Strip> {

		/**
		 * Importe les données d'un élément XML dans la bande
		 * 
		 * @param xmlForm Elément XML contenant les données de la bande
		 * @param referencesPackager Conteneur de références en cours d'importation
		 * @return Bande créée et initialisée avec données de l'élément XML
		 */
		@Override
		public Strip readObjectFrom(SmartElement xmlForm, ReferencesPackager referencesPackager)
				throws ReferenceNotFoundException,Exception {
			
			// Création de l'instance
			Strip strip=new Strip(xmlForm.getAttributeValue2("name"));
			
			// Rapatriement des attributs
			strip.point.setLocation(XMLUtils.readPointFrom(xmlForm.getChild2("point")));
			// If the attribute is missing, the coordinate counts as entered (default true).
			strip.pointXEntered=xmlForm.getAttributeValue2(XMLExportablePrototype2.BOOLEAN,"pointXEntered",true);
			strip.pointYEntered=xmlForm.getAttributeValue2(XMLExportablePrototype2.BOOLEAN,"pointYEntered",true);
			// The doubles below have no default, unlike the entered flags.
			strip.horizontalSpacing=xmlForm.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"horizontalSpacing");
			strip.angle=xmlForm.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"angle");
			strip.spreadBaseWidth=xmlForm.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"spreadBaseWidth");
			strip.spreadAngle=xmlForm.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"spreadAngle");
			strip.tr=xmlForm.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"tr");
			// The strip is registered under "commentable" before its comments are read, so each
			// comment can resolve the strip it belongs to.
			referencesPackager.addReference("commentable",strip);	// Les commentaires peuvent commenter ce renforcement
			// Comments are rebuilt through the same reference packager, in document order.
			for(SmartElement child : xmlForm.getChildren2("comment")) strip.comments.add(XMLUtils.readObjectFrom(Comment.class,child,referencesPackager));
			// The strip's own fields are read after the constructor ran, so any values copied from
			// the project's first strip are overwritten.
			strip.length=xmlForm.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"length");
			strip.width=xmlForm.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"width");
			strip.backfillVolumicWeight=xmlForm.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"backfillVolumicWeight");
			strip.weightingType=xmlForm.getAttributeValue2(WeightingType.class,"weightingType");
			strip.calculationMode=xmlForm.getAttributeValue2(CalculationMode.class,"calculationMode");
			strip.mu0=xmlForm.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"mu0");
			strip.mu1=xmlForm.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"mu1");
			
			// Fin
			return strip;
		}
	}
	
	/**
	 * Enumération des types de majoration
	 */
	public enum WeightingType implements XMLEnumExportable<WeightingType> {
		/**
		 * toString returns a localized label, so lists show translated text instead of the
		 * constant name.
		 */
		MAJORATING {	@Override
			public String toString() {	return Resource.getLabel("majorating");	}},
		MINORATING {	@Override
			public String toString() {	return Resource.getLabel("minorating");	}};
	}

}
