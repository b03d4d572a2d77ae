/*
 * Imports a .plx geometry file as a new Project with one Stage, one Situation and one
 * SafetyFactorSet. PLXReader adds the points and segments while it reads the objects; when the
 * file also holds clusters and their properties, the clusters' polygons get their soil layers.
 * The project file is the input path with its extension replaced by t5p.
 */
package com.obtevel.file;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Project;
import com.obtevel.business.SafetyFactorSet;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;
import com.tscommon.SmartList;

import java.io.File;
import java.io.IOException;

public class PLXDecoder {

    private final Project project;
    private final SmartList<MainFrame.OpeningMessage> openingMessages = new SmartList<>();

    public PLXDecoder(File plxFile) throws DecoderException {
        try {
            String path = plxFile.getAbsolutePath();
            project = new Project(new File(path.substring(0, path.length() - 3) + "t5p"));
            Stage stage = new Stage(Resource.getLabel("phase"), project.generateNextSerial(), project);
            Situation situation = new Situation(Resource.getLabel("situation"), project.generateNextSerial(), stage, CalculationMethod.BISHOP);
            SafetyFactorSet factorSet = new SafetyFactorSet(Resource.getLabel("coefficient_tal"));
            situation.setSafetyFactorSet(factorSet);
            stage.addSituation(situation, 0);
            project.addStage(stage, 0);
            project.addSafetyFactorSet(factorSet);
            project.setDefaultSafetyFactorSet(factorSet);

            PLXReader reader = new PLXReader(project);
            reader.read(plxFile);
            if (project.getPointCount() == 0) {
                throw new DecoderException("No point found in " + plxFile.getName());
            }
            // Soil layers are assigned only when both cluster objects were read.
            if (reader.getClusters() != null && reader.getClusters().length > 0 && reader.clusterPropsBytes != null) {
                reader.computeClusterProp();
            }
        } catch (IOException e) {
            if (e instanceof DecoderException) {
                throw (DecoderException) e;
            }
            throw new DecoderException(e.getMessage());
        }
    }

    public Project getProject() {
        return project;
    }

    public MainFrame.OpeningMessage[] getOpeningMessages() {
        return openingMessages.toArray(new MainFrame.OpeningMessage[openingMessages.size()]);
    }
}
