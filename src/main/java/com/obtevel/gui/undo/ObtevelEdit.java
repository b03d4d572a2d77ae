/*
 * Base for the application's undoable edits. It keeps the done and died flags that Swing's undo
 * protocol checks, so subclasses check canUndo or canRedo, flip done, and apply their change. do_
 * performs an edit for the first time through redo and returns it for chaining. The nested memory
 * classes snapshot per-stage or per-situation project settings: store clears and rebuilds a list
 * from the current project, and restore writes those values back. The deletion edits call store
 * before their change and restore after undoing it.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.SafetyFactorSet;
import com.obtevel.business.Situation;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.obtevel.business.soilaction.Load;
import com.obtevel.business.soilaction.Reinforcement;
import com.tscommon.Common;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.undo.UndoableEdit;

public abstract class ObtevelEdit implements UndoableEdit {

    /**
     * Set by die; once true neither undo nor redo is allowed again.
     */
    protected boolean died = false;
    /**
     * False until the first redo, so a new edit can be redone (performed) but not undone.
     */
    protected boolean done = false;

    /**
     * Captured once at construction and shown by toString as a time of day.
     */
    private final Date creationDate;

    protected ObtevelEdit() {
        creationDate = new Date();
    }

    /**
     * Undo and redo menus show the same name for both directions.
     */
    public String getRedoPresentationName() {
        return getPresentationName();
    }

    public String getUndoPresentationName() {
        return getPresentationName();
    }

    /**
     * Performs the edit for the first time by calling redo, which passes its check because a fresh
     * edit is neither done nor dead; returns this so creation, execution and registration can be
     * chained.
     */
    public ObtevelEdit do_() {
        redo();
        return this;
    }

    /**
     * True only between a redo and the next undo, and never after die.
     */
    public boolean canUndo() {
        return !died && done;
    }

    /**
     * True for a new or undone edit, and never after die.
     */
    public boolean canRedo() {
        return !died && !done;
    }

    /**
     * Swing's UndoManager calls this on edits it discards; afterwards canUndo and canRedo both
     * return false.
     */
    public void die() {
        died = true;
    }

    /**
     * Every edit counts as a step of its own for an undo manager.
     */
    public boolean isSignificant() {
        return true;
    }

    /**
     * Never absorbs a following edit, so each one stays a separate entry.
     */
    public boolean replaceEdit(UndoableEdit anEdit) {
        return false;
    }

    @Override
    public String toString() {
        // The locale's time format for the creation moment, a dash, then the presentation name
        // passed through Tools.convertToPretty.
        return SimpleDateFormat.getTimeInstance().format(creationDate) + " - "
                + Tools.convertToPretty(getPresentationName());
    }


    /* uncomplete undoable edit classes **/

    /**
     * Soil layer data memory for partial undoable actions.
     */
    protected static class SoilLayerMemory {

        /**
         * One element per stored value; rebuilt from scratch by each store.
         */
        private final SmartList<MemoryElement> memoryElements;

        protected SoilLayerMemory() {
            memoryElements = new SmartList<MemoryElement>();
        }

        /**
         * Records the ru value of every soil layer in every stage, one element per pair: 3 layers
         * and 2 stages give 6 elements.
         */
        protected void store() {
            memoryElements.clear();
            for (SoilLayer soilLayer : Project.getProject().getSoilLayers()) {
                for (Stage stage : Project.getProject().getStages()) {
                    memoryElements.add(new MemoryElement(soilLayer, stage, stage.getRuValueForLayer(soilLayer)));
                }
            }
        }

        /**
         * Writes the values back to the stage and layer objects held in the elements, without
         * looking them up again; layers or stages added since store are left unchanged, and
         * calling restore before any store does nothing.
         */
        protected void restore() {
            for (MemoryElement memoryElement : memoryElements) {
                memoryElement.stage.setRuValueForLayer(memoryElement.soilLayer, memoryElement.ruValue);
            }
        }


        /* Inner classes ---------------------------------------------------- */


        /**
         * Memory element.
         */
        private class MemoryElement {

            private final SoilLayer soilLayer;
            private final Stage stage;
            private final double ruValue;

            private MemoryElement(final SoilLayer soilLayer,
                                  final Stage stage,
                                  final double ruValue) {
                this.soilLayer = soilLayer;
                this.stage = stage;
                this.ruValue = ruValue;
            }
        }
    }

    /**
     * Safety factor set memory for partial undoable actions.
     */
    protected static class SafetyFactorSetMemory {

        private final SmartList<MemoryElement> memoryElements;

        protected SafetyFactorSetMemory() {
            memoryElements = new SmartList<MemoryElement>();
        }

        protected void store() {
            memoryElements.clear();
            // The project default goes first with no situation, which restore reads as the marker
            // for the default set.
            memoryElements.add(new MemoryElement(Project.getProject().getDefaultSafetyFactorSet()));
            // Then one element per situation of every stage, holding the set that situation refers
            // to at this moment.
            for (Stage stage : Project.getProject().getStages()) {
                for (Situation situation : stage.getSituations()) {
                    memoryElements.add(new MemoryElement(situation, situation.getSafetyFactorSet()));
                }
            }
        }

        protected void restore() {
            for (MemoryElement memoryElement : memoryElements) {
                // The null check chooses between the project-level setter and the situation's own
                // setter.
                if (memoryElement.situation == null) { // default safety factor set
                    Project.getProject().setDefaultSafetyFactorSet(memoryElement.safetyFactorSet);
                } else {
                    memoryElement.situation.setSafetyFactorSet(memoryElement.safetyFactorSet);
                }
            }
        }


        /* Inner classes ---------------------------------------------------- */


        /**
         * Memory element.
         */
        private class MemoryElement {

            private final Situation situation;
            private final SafetyFactorSet safetyFactorSet;

            /**
             * Builds the default-set entry with no situation.
             */
            private MemoryElement(final SafetyFactorSet safetyFactorSet) {
                this(null, safetyFactorSet);
            }

            private MemoryElement(final Situation situation,
                                  final SafetyFactorSet safetyFactorSet) {
                this.situation = situation;
                this.safetyFactorSet = safetyFactorSet;
            }
        }
    }

    /**
     * Polygon situation-dependant data memory for partial undoable actions.
     */
    protected static class PolygonMemory {

        private final SmartList<MemoryElement> memoryElements;

        protected PolygonMemory() {
            memoryElements = new SmartList<MemoryElement>();
        }

        /**
         * For each polygon, stores one project-level entry with its affected soil layer, then one
         * entry per stage with that stage's affected layer and enabled flag: 2 polygons and 3
         * stages give 2 × (1 + 3) = 8 elements.
         */
        protected void store() {
            memoryElements.clear();
            for (Polygon polygon : Project.getProject().getPolygons()) {
                memoryElements.add(new MemoryElement(polygon, Project.getProject().getAffectedSoilLayerForPolygon(polygon)));
                for (Stage stage : Project.getProject().getStages()) {
                    memoryElements.add(new MemoryElement(polygon, stage,
                            stage.getAffectedSoilLayerForPolygon(polygon),
                            stage.isPolygonEnabled(polygon)));
                }
            }
        }

        /**
         * Unlike the other memories, each entry is matched against the polygons now in the project
         * instead of being written to the stored polygon object, so polygons rebuilt since store
         * can still receive their values.
         */
        protected void restore() {
            for (MemoryElement memoryElement : memoryElements) {
                Polygon foundPolygon = null;
                // Matches by identity, equals or Polygon.areApproximatelyEqualForPolygonization;
                // the loop does not stop at the first hit, so when several polygons match, the
                // last one in project order is used.
                for (Polygon polygon : Project.getProject().getPolygons()) {
                    if (polygon == memoryElement.polygon ||
                            polygon.equals(memoryElement.polygon) ||
                            Polygon.areApproximatelyEqualForPolygonization(polygon, memoryElement.polygon)) {
                        foundPolygon = polygon;
                    }
                }

                // An entry with no matching polygon is logged and skipped, and the remaining
                // entries are still restored.
                if (foundPolygon == null) {
                    Common.getLogger().warn("An equivalent polygon cannot be found on the project");
                    continue;
                }

                // Stage-less entries restore only the project-level layer; their enabled flag is
                // not read.
                if (memoryElement.stage == null) { // without stage
                    Project.getProject().setAffectedSoilLayerForPolygon(foundPolygon, memoryElement.affectedSoilLayer);
                } else {
                    memoryElement.stage.setAffectedSoilLayerForPolygon(foundPolygon, memoryElement.affectedSoilLayer);
                    memoryElement.stage.setPolygonEnabled(foundPolygon, memoryElement.enabled);
                }
            }
        }


        /* Inner classes ---------------------------------------------------- */


        /**
         * Memory element.
         */
        private class MemoryElement {

            private final Polygon polygon;
            private final Stage stage;
            private final SoilLayer affectedSoilLayer;
            private final boolean enabled;

            /**
             * Project-level entry: no stage, and an enabled value of true that restore ignores.
             */
            private MemoryElement(final Polygon polygon,
                                  final SoilLayer affectedSoilLayer) {
                this(polygon, null, affectedSoilLayer, true);
            }

            private MemoryElement(final Polygon polygon,
                                  final Stage stage,
                                  final SoilLayer affectedSoilLayer,
                                  final boolean enabled) {
                this.polygon = polygon;
                this.stage = stage;
                this.affectedSoilLayer = affectedSoilLayer;
                this.enabled = enabled;
            }
        }
    }

    /**
     * Reinforcement situation-dependant data memory for partial undoable actions.
     */
    protected static class ReinforcementMemory {

        private final SmartList<MemoryElement> memoryElements;

        protected ReinforcementMemory() {
            memoryElements = new SmartList<MemoryElement>();
        }

        /**
         * Records, for every reinforcement and every stage, whether the reinforcement is enabled
         * in that stage.
         */
        protected void store() {
            memoryElements.clear();
            for (Reinforcement reinforcement : Project.getProject().getReinforcements()) {
                for (Stage stage : Project.getProject().getStages()) {
                    memoryElements.add(new MemoryElement(reinforcement, stage,
                            stage.isReinforcementEnabled(reinforcement)));
                }
            }
        }

        /**
         * Writes each flag back on the stored stage; the deletion edits re-add the removed
         * reinforcement before calling this, so its own flags land on a reinforcement that is back
         * in the project.
         */
        protected void restore() {
            for (MemoryElement memoryElement : memoryElements) {
                memoryElement.stage.setReinforcementEnabled(memoryElement.reinforcement, memoryElement.enabled);
            }
        }


        /* Inner classes ---------------------------------------------------- */


        /**
         * Memory element.
         */
        private class MemoryElement {

            private final Reinforcement reinforcement;
            private final Stage stage;
            private final boolean enabled;

            private MemoryElement(final Reinforcement reinforcement,
                                  final Stage stage,
                                  final boolean enabled) {
                this.reinforcement = reinforcement;
                this.stage = stage;
                this.enabled = enabled;
            }
        }
    }

    /**
     * Load situation-dependant data memory for partial undoable actions.
     */
    protected static class LoadMemory {

        private final SmartList<MemoryElement> memoryElements;

        protected LoadMemory() {
            memoryElements = new SmartList<MemoryElement>();
        }

        /**
         * Same layout as ReinforcementMemory: one enabled flag per load and stage pair, loads in
         * the outer loop.
         */
        protected void store() {
            memoryElements.clear();
            for (Load load : Project.getProject().getLoads()) {
                for (Stage stage : Project.getProject().getStages()) {
                    memoryElements.add(new MemoryElement(load, stage,
                            stage.isLoadEnabled(load)));
                }
            }
        }

        /**
         * Writes each flag back on the stage object held in the element.
         */
        protected void restore() {
            for (MemoryElement memoryElement : memoryElements) {
                memoryElement.stage.setLoadEnabled(memoryElement.load, memoryElement.enabled);
            }
        }


        /* Inner classes ---------------------------------------------------- */


        /**
         * Memory element.
         */
        private class MemoryElement {

            private final Load load;
            private final Stage stage;
            private final boolean enabled;

            private MemoryElement(final Load load,
                                  final Stage stage,
                                  final boolean enabled) {
                this.load = load;
                this.stage = stage;
                this.enabled = enabled;
            }
        }
    }
}
