/*
 * Stage carries a name and, as inner classes, alterers that hold stage-specific values for a nail,
 * an anchor, a distributed load or a linear load from the project. Each alterer is bound to its
 * enclosing Stage, takes its starting values either from the altered object or from explicit
 * arguments, and marks the project as modified whenever a setter really changes a value. For XML
 * export, an alterer writes a type tag, the altered object's index in the project's reinforcement
 * or load list, and its own values. The matching static importer rebuilds the alterer from that
 * index, using the "stage" and "project" references held by the ReferencesPackager. The file also
 * defines an enum of hydraulic condition types with localized labels, a descriptor of polygon
 * replacements, and the print type used by Printable.
 */
package com.obtevel.business;

import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.gui.print.Printable;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;
import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every alterer is an inner class, so it cannot exist without a Stage instance; inside an alterer,
 * Stage.this is the stage whose name ends the alterer's label.
 */
public class Stage implements Commentable, XMLExportable2<Stage, Stage.StageImporter>, Printable<Stage.StagePrintType> {

    /**
     * Read by Alterer.getName through Stage.this.getName(), so renaming the stage changes every
     * one of its alterers' labels.
     */
    private String name;

    /* ******************************** ALTERERS ***************************** */

    public abstract class Alterer<A extends Alterer<A, B>, B extends Alterable> implements Checkable, XMLExportablePrototype2 {

        /**
         * Holds the altered object itself, not a copy; export does not write this object but only
         * its position in a project list.
         */
        private final B alterable;

        private Alterer(B alterable) {
            this.alterable = alterable;
        }

        public B getAlterable() {
            return alterable;
        }
        
        /**
         * Implementations build a new alterer with the same values through newEnclosingStage.new,
         * so the copy belongs to the other stage but still points to the same altered object.
         */
        protected abstract A cloneAlterer(Stage newEnclosingStage);

        @Override
        public String getName() {
            // Joins four parts with single spaces: for a reinforcement named N1 in a stage named
            // S2, this gives the "alteration_de" label, N1, the "dans" label and S2, with each
            // label looked up through Resource.
            return Resource.getLabel("alteration_de") + " " + alterable.getName() + " " + Resource.getLabel("dans") + " " + Stage.this.getName();
        }
    }
    
    /**
     * Holds seven nail settings for this stage, of which one boolean flag and two calculation
     * modes control tensile and shear handling.
     */
    @Deprecated
    public class NailAlterer extends Alterer<NailAlterer, Nail> implements XMLExportable2<NailAlterer, NailAltererImporter> {
        
        private boolean trPrecalculated;
        private Reinforcement.QsOrigin qsOrigin;
        private boolean rscCalculatedWithQs;
        private Nail.CalculationRule calculationRule;
        private boolean variableShear;
        private Reinforcement.CalculationMode tensileCalculationMode;
        private Reinforcement.CalculationMode shearCalculationMode;

        /**
         * Takes a snapshot of the nail's current values, so a new alterer starts out equal to the
         * nail; later changes to the nail do not reach it.
         */
        private NailAlterer(Nail alteredNail) {
            super(alteredNail);
            this.trPrecalculated = alteredNail.isTrPrecalculated();
            this.qsOrigin = alteredNail.getQsOrigin();
            this.rscCalculatedWithQs = alteredNail.isRscCalculatedWithQs();
            this.calculationRule = alteredNail.getCalculationRule();
            this.variableShear = alteredNail.isVariableShear();
            this.tensileCalculationMode = alteredNail.getTensileCalculationMode();
            this.shearCalculationMode = alteredNail.getShearCalculationMode();
        }

        /**
         * Used by cloneAlterer to carry values over unchanged; unlike the setters, it does no null
         * checks, so it keeps whatever values it is given.
         */
        private NailAlterer(Nail alteredNail, boolean trPrecalculated, Reinforcement.QsOrigin qsOrigin, boolean rscCalculatedWithQs,
                Nail.CalculationRule calculationRule, boolean variableShear, Reinforcement.CalculationMode tensileCalculationMode, Reinforcement.CalculationMode shearCalculationMode) {
            super(alteredNail);
            this.trPrecalculated = trPrecalculated;
            this.qsOrigin = qsOrigin;
            this.rscCalculatedWithQs = rscCalculatedWithQs;
            this.calculationRule = calculationRule;
            this.variableShear = variableShear;
            this.tensileCalculationMode = tensileCalculationMode;
            this.shearCalculationMode = shearCalculationMode;
        }

        public boolean isTrPrecalculated() {
            return trPrecalculated;
        }

        /**
         * Compares before assigning so the project is marked modified only on a real change;
         * setting the same value again leaves the modified state alone.
         */
        public void setTrPrecalculated(boolean trPrecalculated) {
            if (this.trPrecalculated != trPrecalculated) {
                Project.getProject().setAsModified(this);
            }
            this.trPrecalculated = trPrecalculated;
        }

        public Reinforcement.QsOrigin getQsOrigin() {
            return qsOrigin;
        }

        /**
         * Null is rejected before the comparison, so qsOrigin never becomes null through this
         * setter; enum values are compared by identity.
         */
        public void setQsOrigin(Reinforcement.QsOrigin qsOrigin) {
            if (qsOrigin == null) {
                throw new IllegalArgumentException("Qs origin must be not null");
            }
            if (this.qsOrigin != qsOrigin) {
                Project.getProject().setAsModified(this);
            }
            this.qsOrigin = qsOrigin;
        }

        public boolean isRscCalculatedWithQs() {
            return rscCalculatedWithQs;
        }

        /**
         * Same change-then-mark pattern as the other boolean setters; no validation is needed for
         * a primitive.
         */
        public void setRscCalculatedWithQs(boolean rscCalculatedWithQs) {
            if (this.rscCalculatedWithQs != rscCalculatedWithQs) {
                Project.getProject().setAsModified(this);
            }
            this.rscCalculatedWithQs = rscCalculatedWithQs;
        }

        public Nail.CalculationRule getCalculationRule() {
            return calculationRule;
        }

        /**
         * Rejects null first, then marks the project modified only when the rule differs from the
         * current one.
         */
        public void setCalculationRule(Nail.CalculationRule calculationRule) {
            if (calculationRule == null) {
                throw new IllegalArgumentException("Calculation rule must be not null");
            }

            if (this.calculationRule != calculationRule) {
                Project.getProject().setAsModified(this);
            }
            this.calculationRule = calculationRule;
        }

        public boolean isVariableShear() {
            return variableShear;
        }

        /**
         * Marks the project modified only when the flag flips.
         */
        public void setVariableShear(boolean variableShear) {
            if (this.variableShear != variableShear) {
                Project.getProject().setAsModified(this);
            }
            this.variableShear = variableShear;
        }

        public Reinforcement.CalculationMode getTensileCalculationMode() {
            return tensileCalculationMode;
        }

        /**
         * Rejects null, then marks modified only on a different mode; the shear mode setter below
         * follows the same rules independently.
         */
        public void setTensileCalculationMode(Reinforcement.CalculationMode tensileCalculationMode) {
            if (tensileCalculationMode == null) {
                throw new IllegalArgumentException("Tensile calculation mode must be not null");
            }

            if (this.tensileCalculationMode != tensileCalculationMode) {
                Project.getProject().setAsModified(this);
            }
            this.tensileCalculationMode = tensileCalculationMode;
        }

        public Reinforcement.CalculationMode getShearCalculationMode() {
            return shearCalculationMode;
        }

        /**
         * Independent of the tensile mode: the two modes may hold equal or different values.
         */
        public void setShearCalculationMode(Reinforcement.CalculationMode shearCalculationMode) {
            if (shearCalculationMode == null) {
                throw new IllegalArgumentException("Shear calculation mode must be not null");
            }

            if (this.shearCalculationMode != shearCalculationMode) {
                Project.getProject().setAsModified(this);
            }
            this.shearCalculationMode = shearCalculationMode;
        }

        @Override
        protected NailAlterer cloneAlterer(Stage newEnclosingStage) {
            // Copies all seven fields into an alterer bound to newEnclosingStage; the nail itself
            // is shared, so both alterers refer to the same reinforcement.
            return newEnclosingStage.new NailAlterer((Nail) getAlterable(), trPrecalculated, qsOrigin, rscCalculatedWithQs, calculationRule, variableShear, tensileCalculationMode, shearCalculationMode);
        }

        @Override
        public boolean isValid() {
            // Always reports valid, since there are no checks for this alterer.
            return true;
        }

        @Override
        public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
            // Returns a new empty set on each call, so callers get nothing to check and may change
            // the returned set without affecting this alterer.
            return new LinkedHashSet<>();
        }

        /**
         * The "alterable" attribute is the nail's index in the project's reinforcement list at
         * export time, so that list must be in the same order when the importer resolves the
         * index. Enum values are passed straight to setAttribute2.
         */
        public SmartElement getXMLForm(String xmlElementName) {
            SmartElement xmlNailAlterer = new SmartElement(xmlElementName);
            xmlNailAlterer.setAttribute2("alterableType", "Nail");
            xmlNailAlterer.setAttribute2("alterable", Tools.indexOf(Project.getProject().getReinforcements(), getAlterable()));
            xmlNailAlterer.setAttribute2("trPrecalculated", trPrecalculated);
            xmlNailAlterer.setAttribute2("qsOrigin", qsOrigin);
            xmlNailAlterer.setAttribute2("rscCalculatedWithQs", rscCalculatedWithQs);
            xmlNailAlterer.setAttribute2("calculationRule", calculationRule);
            xmlNailAlterer.setAttribute2("variableShear", variableShear);
            xmlNailAlterer.setAttribute2("tensileCalculationMode", tensileCalculationMode);
            xmlNailAlterer.setAttribute2("shearCalculationMode", shearCalculationMode);
            return xmlNailAlterer;
        }
    }

    @Deprecated
    public static class NailAltererImporter implements XMLExportable2.XMLImporter2<NailAlterer> {

        @Override
        public NailAlterer readObjectFrom(SmartElement xmlNailAlterer, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
            Stage stage = (Stage) referencesPackager.getReference("stage");
            Project project = (Project) referencesPackager.getReference("project");

            // Resolves the saved index against the project's reinforcement list; the element found
            // there is cast to Nail, so a different reinforcement type at that index makes the
            // cast fail.
            NailAlterer nailAlterer = stage.new NailAlterer((Nail) project.getReinforcement((Integer) xmlNailAlterer.getAttributeValue2(XMLExportablePrototype2.INTEGER, "alterable")));
            // The Boolean results are unboxed into primitive fields, so an attribute that yields
            // null would throw here.
            nailAlterer.trPrecalculated = (Boolean) xmlNailAlterer.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "trPrecalculated");
            nailAlterer.qsOrigin = (Reinforcement.QsOrigin) xmlNailAlterer.getAttributeValue2(Reinforcement.QsOrigin.class, "qsOrigin");
            nailAlterer.rscCalculatedWithQs = (Boolean) xmlNailAlterer.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "rscCalculatedWithQs");
            nailAlterer.calculationRule = (Nail.CalculationRule) xmlNailAlterer.getAttributeValue2(Nail.CalculationRule.class, "calculationRule");
            nailAlterer.variableShear = (Boolean) xmlNailAlterer.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "variableShear");
            nailAlterer.tensileCalculationMode = (Reinforcement.CalculationMode) xmlNailAlterer.getAttributeValue2(Reinforcement.CalculationMode.class, "tensileCalculationMode");
            nailAlterer.shearCalculationMode = (Reinforcement.CalculationMode) xmlNailAlterer.getAttributeValue2(Reinforcement.CalculationMode.class, "shearCalculationMode");

            return nailAlterer;
        }
    }
    
    /**
     * Holds two anchor settings for this stage, a calculation rule and a Qs origin, with the same
     * snapshot, clone and export pattern as the nail alterer.
     */
    @Deprecated
    public class AnchorAlterer extends Alterer<AnchorAlterer, Anchor> implements XMLExportable2<AnchorAlterer, AnchorAltererImporter> {

        private Anchor.CalculationRule calculationRule;
        private Reinforcement.QsOrigin qsOrigin;

        /**
         * Copies the anchor's current rule and origin, so the alterer starts equal to the anchor.
         */
        private AnchorAlterer(Anchor alteredAnchor) {
            super(alteredAnchor);
            this.calculationRule = alteredAnchor.getCalculationRule();
            this.qsOrigin = alteredAnchor.getQsOrigin();
        }

        /**
         * Clone constructor; it takes the values as given, without the null checks the setters
         * apply.
         */
        private AnchorAlterer(Anchor alteredAnchor, Anchor.CalculationRule calculationRule, Reinforcement.QsOrigin qsOrigin) {
            super(alteredAnchor);
            this.calculationRule = calculationRule;
            this.qsOrigin = qsOrigin;
        }

        public Anchor.CalculationRule getCalculationRule() {
            return calculationRule;
        }

        /**
         * Null is rejected, and the project is marked modified only when the rule really changes.
         */
        public void setCalculationRule(Anchor.CalculationRule calculationRule) {
            if (calculationRule == null) {
                throw new IllegalArgumentException("Calculation rule must be not null");
            }

            if (this.calculationRule != calculationRule) {
                Project.getProject().setAsModified(this);
            }
            this.calculationRule = calculationRule;
        }

        public Reinforcement.QsOrigin getQsOrigin() {
            return qsOrigin;
        }

        /**
         * Same null and change rules as the nail alterer's setter, but stored in this alterer's
         * own field.
         */
        public void setQsOrigin(Reinforcement.QsOrigin qsOrigin) {
            if (qsOrigin == null) {
                throw new IllegalArgumentException("Qs origin must be not null");
            }
            if (this.qsOrigin != qsOrigin) {
                Project.getProject().setAsModified(this);
            }
            this.qsOrigin = qsOrigin;
        }

        @Override
        protected AnchorAlterer cloneAlterer(Stage newEnclosingStage) {
            // Shares the anchor with the new alterer and copies only the two settings.
            return newEnclosingStage.new AnchorAlterer((Anchor) getAlterable(), calculationRule, qsOrigin);
        }

        @Override
        public boolean isValid() {
            // Always valid, and the check set below is always a new empty set.
            return true;
        }

        @Override
        public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
            return new LinkedHashSet<>();
        }

        /**
         * The index comes from the same reinforcement list as for nails, and the "alterableType"
         * attribute records which kind of reinforcement it is.
         */
        public SmartElement getXMLForm(String xmlElementName) {
            SmartElement xmlAnchorAlterer = new SmartElement(xmlElementName);
            xmlAnchorAlterer.setAttribute2("alterableType", "Anchor");
            xmlAnchorAlterer.setAttribute2("alterable", Tools.indexOf(Project.getProject().getReinforcements(), getAlterable()));
            xmlAnchorAlterer.setAttribute2("calculationRule", calculationRule);
            xmlAnchorAlterer.setAttribute2("qsOrigin", qsOrigin);
            return xmlAnchorAlterer;
        }
    }
    
    @Deprecated
    public static class AnchorAltererImporter implements XMLExportable2.XMLImporter2<Stage.AnchorAlterer> {

        @Override
        public Stage.AnchorAlterer readObjectFrom(SmartElement xmlAnchorAlterer, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
            Stage stage = (Stage) referencesPackager.getReference("stage");
            Project project = (Project) referencesPackager.getReference("project");

            Stage.AnchorAlterer anchorAlterer = stage.new AnchorAlterer((Anchor) project.getReinforcement((Integer) xmlAnchorAlterer.getAttributeValue2(XMLExportablePrototype2.INTEGER, "alterable")));
            anchorAlterer.calculationRule = (Anchor.CalculationRule) xmlAnchorAlterer.getAttributeValue2(Anchor.CalculationRule.class, "calculationRule");
            anchorAlterer.qsOrigin = (Reinforcement.QsOrigin) xmlAnchorAlterer.getAttributeValue2(Reinforcement.QsOrigin.class, "qsOrigin");

            return anchorAlterer;
        }
    }
    
    /**
     * Holds the two load values q1 and q2 for this stage; this class and its importer are not
     * marked deprecated, unlike the reinforcement alterers.
     */
    public class DistributedLoadAlterer extends Alterer<DistributedLoadAlterer, DistributedLoad> implements XMLExportable2<DistributedLoadAlterer, DistributedLoadAltererImporter> {
        
        private double q1;
        private double q2;

        /**
         * Copies q1 and q2 from the load, so the alterer starts out equal to it.
         */
        private DistributedLoadAlterer(DistributedLoad alteredDistributedLoad) {
            super(alteredDistributedLoad);
            this.q1 = alteredDistributedLoad.getQ1();
            this.q2 = alteredDistributedLoad.getQ2();
        }

        /**
         * Clone constructor that takes both values as given.
         */
        private DistributedLoadAlterer(DistributedLoad alteredDistributedLoad, double q1, double q2) {
            super(alteredDistributedLoad);
            this.q1 = q1;
            this.q2 = q2;
        }

        public double getQ1() {
            return q1;
        }

        /**
         * Uses primitive != on doubles: -0.0 and 0.0 count as equal, so neither replaces the other
         * and no modification is marked, while NaN never equals itself, so setting NaN marks the
         * project modified on every call.
         */
        public void setQ1(double q1) {
            if(this.q1 != q1) {
                Project.getProject().setAsModified(this);
            }
            this.q1 = q1;
        }

        public double getQ2() {
            return q2;
        }

        /**
         * Same comparison rules as setQ1, applied to q2.
         */
        public void setQ2(double q2) {
            if(this.q2 != q2) {
                Project.getProject().setAsModified(this);
            }
            this.q2 = q2;
        }

        @Override
        protected DistributedLoadAlterer cloneAlterer(Stage newEnclosingStage) {
            // Copies both doubles into an alterer bound to the new stage, which shares the same
            // load object.
            return newEnclosingStage.new DistributedLoadAlterer((DistributedLoad) getAlterable(), q1, q2);
        }

        @Override
        public boolean isValid() {
            // Always valid, and the check set below is a new empty set on each call.
            return true;
        }

        @Override
        public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
            return new LinkedHashSet<>();
        }

        /**
         * Unlike the reinforcement alterers, the index written here is taken from the project's
         * load list, so loads and reinforcements are counted separately.
         */
        public SmartElement getXMLForm(String xmlElementName) {
            SmartElement xmlDistributedLoadAlterer = new SmartElement(xmlElementName);
            xmlDistributedLoadAlterer.setAttribute2("alterableType", "DistributedLoad");
            xmlDistributedLoadAlterer.setAttribute2("alterable", Tools.indexOf(Project.getProject().getLoads(), getAlterable()));
            xmlDistributedLoadAlterer.setAttribute2("q1", q1);
            xmlDistributedLoadAlterer.setAttribute2("q2", q2);
            return xmlDistributedLoadAlterer;
        }
    }

    public static class DistributedLoadAltererImporter implements XMLExportable2.XMLImporter2<Stage.DistributedLoadAlterer> {

        @Override
        public Stage.DistributedLoadAlterer readObjectFrom(SmartElement xmlDistributedLoadAlterer, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
            Stage stage = (Stage) referencesPackager.getReference("stage");
            Project project = (Project) referencesPackager.getReference("project");

            Stage.DistributedLoadAlterer distributedLoadAlterer = stage.new DistributedLoadAlterer((DistributedLoad) project.getLoad((Integer) xmlDistributedLoadAlterer.getAttributeValue2(XMLExportablePrototype2.INTEGER, "alterable")));
            // Each Double is auto-unboxed into the primitive field, bypassing setQ1 and setQ2.
            distributedLoadAlterer.q1 = (java.lang.Double) xmlDistributedLoadAlterer.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "q1");
            distributedLoadAlterer.q2 = (java.lang.Double) xmlDistributedLoadAlterer.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "q2");

            return distributedLoadAlterer;
        }
    }

    /**
     * Holds the two load values q and m for this stage; its constructors are public, so code
     * outside Stage can create one with someStage.new LinearLoadAlterer(load).
     */
    public class LinearLoadAlterer extends Alterer<LinearLoadAlterer, LinearLoad> implements XMLExportable2<LinearLoadAlterer, LinearLoadAltererImporter> {

        private double q;
        private double m;
        
        /**
         * Copies q and m from the linear load at construction time.
         */
        public LinearLoadAlterer(LinearLoad alteredLinearLoad) {
            super(alteredLinearLoad);
            this.q = alteredLinearLoad.getQ();
            this.m = alteredLinearLoad.getM();
        }

        /**
         * Takes q and m as given; used by cloneAlterer, and callable from outside because it is
         * public.
         */
        public LinearLoadAlterer(LinearLoad alteredLinearLoad, double q, double m) {
            super(alteredLinearLoad);
            this.q = q;
            this.m = m;
        }

        public double getQ() {
            return q;
        }

        /**
         * The project is marked modified only when q changes under primitive double comparison,
         * with the same -0.0 and NaN behaviour as the distributed load setters.
         */
        public void setQ(double q) {
            if(this.q != q) {
                Project.getProject().setAsModified(this);
            }
            this.q = q;
        }

        public double getM() {
            return m;
        }

        /**
         * Same change test as setQ, applied to m.
         */
        public void setM(double m) {
            if(this.m != m) {
                Project.getProject().setAsModified(this);
            }
            this.m = m;
        }

        @Override
        protected LinearLoadAlterer cloneAlterer(Stage newEnclosingStage) {
            // Binds a copy with the same q and m to the new stage, sharing the linear load.
            return newEnclosingStage.new LinearLoadAlterer((LinearLoad) getAlterable(), q, m);
        }

        @Override
        public boolean isValid() {
            // Always valid, and the check set below is always empty.
            return true;
        }

        @Override
        public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
            return new LinkedHashSet<>();
        }

        /**
         * Writes the "LinearLoad" tag and the index in the project's load list, the same list used
         * for distributed loads.
         */
        public SmartElement getXMLForm(String xmlElementName) {
            SmartElement xmlLinearLoadAlterer = new SmartElement(xmlElementName);
            xmlLinearLoadAlterer.setAttribute2("alterableType", "LinearLoad");
            xmlLinearLoadAlterer.setAttribute2("alterable", Tools.indexOf(Project.getProject().getLoads(), getAlterable()));
            xmlLinearLoadAlterer.setAttribute2("q", q);
            xmlLinearLoadAlterer.setAttribute2("m", m);
            return xmlLinearLoadAlterer;
        }
        
    }

    public static class LinearLoadAltererImporter implements XMLExportable2.XMLImporter2<LinearLoadAlterer> {

        @Override
        public LinearLoadAlterer readObjectFrom(SmartElement xmlLinearLoadAlterer, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
            Stage stage = (Stage) referencesPackager.getReference("stage");
            Project project = (Project) referencesPackager.getReference("project");

            Stage.LinearLoadAlterer linearLoadAlterer = stage.new LinearLoadAlterer((LinearLoad) project.getLoad((Integer) xmlLinearLoadAlterer.getAttributeValue2(XMLExportablePrototype2.INTEGER, "alterable")));
            linearLoadAlterer.q = (java.lang.Double) xmlLinearLoadAlterer.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "q");
            linearLoadAlterer.m = (java.lang.Double) xmlLinearLoadAlterer.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "m");

            return linearLoadAlterer;
        }
    }
    
    /**
     * Each constant overrides toString to look up a localized label by key on every call, so the
     * displayed text depends on the loaded resources and differs from name().
     */
    public static enum HydraulicConditionType implements XMLEnumExportable<HydraulicConditionType> {
        
        NOTHING {
            @Override
            public String toString() {
                return Resource.getLabel("hydrau_cond_type_nothing");
            }
        },GROUNDWATER {
            @Override
            public String toString() {
                return Resource.getLabel("hydrau_cond_type_nappe");
            }
        },GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE {
            @Override
            public String toString() {
                return Resource.getLabel("hydrau_cond_type_given_data");
            }
        },INTERSTITIAL_PRESSURES_MESH {
            @Override
            public String toString() {
                return Resource.getLabel("hydrau_cond_type_interstitial_mesh");
            }
        }
    }

    /**
     * A descriptor of replacements of polygons by other polygons.
     */
    
    public static class PolygonReplacementDescriptor {

        /**
         * Replacements of polygons.
         * A replaced polygon may be null. It indicates new added polygon(s).
         */
        private final SmartList<AbstractMap.SimpleImmutableEntry<Polygon, SmartList<Polygon>>> polygonReplacements = new SmartList<>();

        /**
         * Appends an entry, keeping insertion order and allowing duplicates. A null polygon marks
         * added polygons, and an empty substitute list marks a removal. The list is stored by
         * reference, so later changes to it show through the entry.
         */
        void addPolygonReplacement(Polygon polygon, SmartList<Polygon> substitutes) {
            polygonReplacements.add(new AbstractMap.SimpleImmutableEntry<>(polygon, substitutes));
        }

        public AbstractMap.SimpleImmutableEntry<Polygon, SmartList<Polygon>>[] getPolygonReplacements() {
            // Returns a new array on each call, but the entries and their substitute lists are
            // shared with this descriptor.
            return polygonReplacements.toArray(new AbstractMap.SimpleImmutableEntry[polygonReplacements.size()]);
        }
        
        public Polygon[] getAddedPolygons() {
            // Scans in insertion order and returns only the substitutes of the first entry whose
            // key is null; any later null-key entries are ignored. For example, the entries (A,
            // [B]), (null, [C, D]) and (null, [E]) give [C, D], and with no null-key entry the
            // result is an empty array.
            for (AbstractMap.SimpleImmutableEntry<Polygon, SmartList<Polygon>> polygonReplacement : polygonReplacements) {
                if (polygonReplacement.getKey() == null) {
                    return polygonReplacement.getValue().toArray(new Polygon[polygonReplacement.getValue().size()]);
                }
            }
            return new Polygon[0];
        }
        
        public Polygon[] getRemovedPolygons() {
            // Collects the key of every entry whose substitute list is empty, in insertion order;
            // a null-key entry with an empty list would add null to the result.
            SmartList<Polygon> removedPolygons = new SmartList<>();
            for (AbstractMap.SimpleImmutableEntry<Polygon, SmartList<Polygon>> polygonReplacement : polygonReplacements) {
                if (polygonReplacement.getValue().isEmpty()) {
                    removedPolygons.add(polygonReplacement.getKey());
                }
            }
            return removedPolygons.toArray(new Polygon[removedPolygons.size()]);
        }

        @Override
        public String toString() {
            // For the entries (A, [B, C]) and (null, [D]), this builds "replacements=\n{\n
            // A=>[B,C]\n    null=>[D]\n}". Only a null key gets the text "null"; every substitute
            // must be non-null because getName is called on it.
            String s = "replacements=\n{\n";
            for (Map.Entry<Polygon, SmartList<Polygon>> replacement : polygonReplacements) {
                Polygon replacedPolygon = replacement.getKey();
                s += "    " + (replacedPolygon == null ? "null" : replacedPolygon.getName()) + "=>[";
                for (int i = 0; i < replacement.getValue().size(); i++) {
                    s += replacement.getValue().get(i).getName();
                    if (i < replacement.getValue().size() - 1) {
                        s += ",";
                    }
                }
                s += "]\n";
            }
            s += "}";
            return s;
        }
    }
    /**
     * Type argument for Printable, naming the kinds of printout a stage offers; DATA is its only
     * constant.
     */
    public static enum StagePrintType {

        DATA;

    }
}
