/*
 * Builds a read-only HTML summary of a situation's critical failure surface and shows it in a
 * non-editable, scrollable text pane. The constructor assembles a single HTML string in one pass.
 * It starts with a style block and a title naming the surface kind. It then shows either a "no
 * critical surface" line, or the surface number followed by parameters chosen by the surface's
 * runtime type (circle, polyline or logarithmic spiral) and by the display table type, then the
 * global factor F min and an optional reinforcement table. Every number goes through a shared
 * formatter, and a value becomes "#" when formatting throws a ParseException. A closing line gives
 * the number of computed surfaces.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.result.AnchorStress;
import com.obtevel.business.result.FailureCircle;
import com.obtevel.business.result.FailurePolyline;
import com.obtevel.business.result.FailureSurface;
import com.obtevel.business.result.LogarithmicFailureSpiral;
import com.obtevel.business.result.NailStress;
import com.obtevel.business.result.ReinforcementStress;
import com.obtevel.business.result.SimpleFailureSurface;
import com.obtevel.business.result.StripStress;
import com.tscommon.Common;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.ParseException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Affichage du résumé de l'analyse.
 *
 */
@SuppressWarnings("serial")
public class ResultSummaryPanel extends JPanel {

    /** Contexte de stabilité. */
    private final Situation situation;

    /**
     * @return Contexte de stabilité courant
     */
    public Situation getSituation() {
        return situation;
    }

    /**
     * Instancie un nouveau panneau résumé avec les paramètres de la surface de rupture
     * critique.
     *
     * @param displayTableType
     * @param situation
     * @param criticalSurfaceIndex
     */
    public ResultSummaryPanel(ResultPropertyPanel.DisplayTableType displayTableType, Situation situation,
            int criticalSurfaceIndex) {
        // Kept only so getSituation can return it; the summary text is built once here and is not
        // rebuilt later.
        this.situation = situation;
        // BorderLayout lets the information panel, added at CENTER at the end, fill the whole
        // panel.
        setLayout(new BorderLayout());
        // information panel (top) ////////////////////////////////////////////
        final JPanel informationPanel = new JPanel(new BorderLayout());

        // construction de la chaine d'information
        StringBuilder criticalSurfaceStringTitle = new StringBuilder(
                Resource.getLabel("surface_critique"));
        criticalSurfaceStringTitle.append(":");

        StringBuilder buffer = new StringBuilder("<html>");
        // The panel's own Swing font name is written into the CSS and font tags so the HTML text
        // matches the surrounding interface.
        final String font = getFont().getName();
        // The "sample" class applies only to the reinforcement table emitted further down. It
        // gives header and data cells 1px solid gray borders and 3px padding.
        buffer.append("<style type=\"text/css\">"//
                + "table.sample {" //
                + "font-family:" + font + ";" //
                + "font-size:12pt;}"//
                + "table.sample th {border-width: 1px;padding: 3px;border-style: solid;border-color: gray;}"//
                + "table.sample td {border-width: 1px;padding: 3px;border-style: solid;border-color: gray;border-collapse: collapse;}"+//
                "</style>");

        buffer.append("<font size = 3 face = \"" + font + "\"> <b><u>");
        buffer.append(Resource.getLabel("surface_critique"));
        buffer.append(" :");
        buffer.append("</u></b> ");
        // Called whether or not a critical surface exists. A null or unrecognised surface fails
        // every instanceof test and yields just a single space after the label.
        buffer.append(getCriticalSurfaceTitle(situation.getCriticalFailureSurface()));
        buffer.append("<p style=\"margin-left:10px;\">");
        // Every item line starts with this dash prefix, and indentItem breaks the line and pads
        // the value with non-breaking spaces so the value sits indented below its label.
        final String tab = "-&nbsp;";
        final String indentItem = "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

        // An index below 1 means there is no critical surface, so 0 or any negative value shows
        // only the message. Otherwise the index is shown as is, so 3 appears as "N° = 3".
        if (criticalSurfaceIndex < 1) { // pas de surface critique
            buffer.append(tab);
            buffer.append(Resource.getLabel("pas_de_surface_critique"));
        } else { // affichage des paramètres de la surface de rupture critique
            // affichage du numéro de la surface de rupture
            buffer.append(tab);
            buffer.append(Resource.getLabel("numero_surface") + " :");
            buffer.append(indentItem);
            buffer.append("N\u00b0 = ");
            buffer.append(criticalSurfaceIndex);

            // Récupération de la surface critique
            FailureSurface criticalFailureSurface = situation.getCriticalFailureSurface();

            // The branches are chosen by runtime type. A surface that matches none of the three
            // types still gets the number, F min and the reinforcement table, with no geometry
            // lines.
            if (criticalFailureSurface instanceof FailureCircle) { // surface de rupture circulaire.
                FailureCircle failureCircle = (FailureCircle) criticalFailureSurface;

                String x0, y0, r;
                // Each value has its own try block, so a failure on one coordinate turns only that
                // field into "#" and leaves the others intact.
                try {
                    x0 = GUIFactory.DECIMAL_FORMATTER_00.valueToString(failureCircle.getCenter().getX());
                } catch (ParseException e) {
                    x0 = "#";
                }
                try {
                    y0 = GUIFactory.DECIMAL_FORMATTER_00.valueToString(failureCircle.getCenter().getY());
                } catch (ParseException e) {
                    y0 = "#";
                }
                try {
                    r = GUIFactory.DECIMAL_FORMATTER_00.valueToString(failureCircle.getRadius());
                } catch (ParseException e) {
                    r = "#";
                }

                String mmot;
                try {
                    // The circle's driving moment uses the integer formatter, whereas the spiral
                    // branch below formats its driving moment with DECIMAL_FORMATTER_000.
                    mmot = GUIFactory.INTEGER_FORMATTER.valueToString(failureCircle.getDrivingMoment());
                } catch (ParseException e) {
                    mmot = "#";
                }

                // Lambda
                String lambda;
                // Lambda and mu are formatted on every pass through this branch, but they are
                // appended only in perturbation mode.
                try {
                    lambda = ProjectPropertyPanel.SAFETY_FACTOR_DECIMAL_FORMATTER.valueToString(failureCircle.getLambda());
                } catch (ParseException ex) {
                    lambda = "#";
                }

                // Mu
                String mu;
                try {
                    mu = ProjectPropertyPanel.SAFETY_FACTOR_DECIMAL_FORMATTER.valueToString(failureCircle.getMu());
                } catch (ParseException ex) {
                    mu = "#";
                }

                buffer.append("<br>");
                buffer.append(tab);
                buffer.append(Resource.getLabel("abscisse_du_centre_du_cercle"));
                buffer.append(indentItem);
                buffer.append("X0 = ");
                buffer.append(x0);
                buffer.append(" ");
                // The unit suffix is read from the project's unit system at the moment the string
                // is built.
                buffer.append(Project.getProject().getUnitSystem().getLengthUnitString());

                buffer.append("<br>");
                buffer.append(tab);
                buffer.append(Resource.getLabel("cote_du_centre_du_cercle"));
                buffer.append(indentItem);
                buffer.append("Y0 = ");
                buffer.append(y0);
                buffer.append(" ");
                buffer.append(Project.getProject().getUnitSystem().getLengthUnitString());

                buffer.append("<br>");
                buffer.append(tab);
                buffer.append(Resource.getLabel("rayon_du_cercle"));
                buffer.append(indentItem);
                buffer.append(Resource.getLabel("rayon_sans_unite"));
                buffer.append(" = ");
                buffer.append(r);
                buffer.append(" ");
                buffer.append(Project.getProject().getUnitSystem().getLengthUnitString());


                // The display table type picks the extras. NON_PERTURBATIONS_CIRCULAR_SURFACE adds
                // the driving moment, PERTURBATIONS_CIRCULAR_SURFACE adds λ and μ, and any other
                // type leaves only the centre and the radius.
                if (displayTableType.equals(ResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE)) {
                    buffer.append("<br>");
                    buffer.append(tab);
                    buffer.append(Resource.getLabel("moment_moteur"));
                    buffer.append(indentItem);
                    buffer.append(Resource.getLabel("mmot_sans_unite"));
                    buffer.append(" = ");
                    buffer.append(mmot);
                    buffer.append(" ");
                    buffer.append(Project.getProject().getUnitSystem().getForceUnitString());
                } else if (displayTableType.equals(ResultPropertyPanel.DisplayTableType.PERTURBATIONS_CIRCULAR_SURFACE)) {
                    buffer.append("<br>");
                    buffer.append(tab);
                    buffer.append(Resource.getLabel("lambda_resume_de_resultat"));
                    buffer.append(indentItem);
                    // HTML character entities, which the text pane's HTML renderer draws as Greek
                    // letters.
                    buffer.append("&lambda; = ");
                    buffer.append(lambda);

                    buffer.append("<br>");
                    buffer.append(tab);
                    buffer.append(Resource.getLabel("mu_resume_de_resultat"));
                    buffer.append(indentItem);
                    buffer.append("&mu; = ");
                    buffer.append(mu);

                    // The relevance percentage is only sent to the logger, not to the summary. It
                    // is converted to double before formatting, and if formatting fails a "#%"
                    // line is logged instead.
                    try {
                        Common.getLogger().info("Pourcentage de pertinence : " +
                                GUIFactory.DECIMAL_FORMATTER_0.valueToString((double)((SimpleFailureSurface) criticalFailureSurface).getRelevancePercentage()) + "%");
                    } catch (ParseException ex) {
                        Common.getLogger().info("Pourcentage de pertinence : #%");
                    }
                }

            } else if (criticalFailureSurface instanceof FailurePolyline) { // surface de rupture quelconque
                FailurePolyline failurePolyline = (FailurePolyline) criticalFailureSurface;

                // Lambda
                String lambda;
                try {
                    lambda = ProjectPropertyPanel.SAFETY_FACTOR_DECIMAL_FORMATTER.valueToString(failurePolyline.getLambda());
                } catch (ParseException ex) {
                    lambda = "#";
                }

                // Mu
                String mu;
                try {
                    mu = ProjectPropertyPanel.SAFETY_FACTOR_DECIMAL_FORMATTER.valueToString(failurePolyline.getMu());
                } catch (ParseException ex) {
                    mu = "#";
                }
                // For a polyline, nothing beyond the surface number is added unless the display
                // type is PERTURBATIONS_POLYGONAL_SURFACE.
                if (displayTableType.equals(ResultPropertyPanel.DisplayTableType.PERTURBATIONS_POLYGONAL_SURFACE)) {
                    buffer.append("<br>");
                    buffer.append(tab);
                    buffer.append(Resource.getLabel("lambda_resume_de_resultat"));
                    buffer.append(indentItem);
                    buffer.append("&lambda; = ");
                    buffer.append(lambda);

                    buffer.append("<br>");
                    buffer.append(tab);
                    buffer.append(Resource.getLabel("mu_resume_de_resultat"));
                    buffer.append(indentItem);
                    buffer.append("&mu; = ");
                    buffer.append(mu);

                    try {
                        Common.getLogger().info("Pourcentage de pertinence : " +
                                GUIFactory.DECIMAL_FORMATTER_0.valueToString((double) ((SimpleFailureSurface) criticalFailureSurface).getRelevancePercentage()) + "%");
                    } catch (ParseException ex) {
                        Common.getLogger().info("Pourcentage de pertinence : #%");
                    }
                }
            } else if (criticalFailureSurface instanceof LogarithmicFailureSpiral) { // spirale logarithmique
                LogarithmicFailureSpiral failureSpiral = (LogarithmicFailureSpiral) criticalFailureSurface;

                String x, y, mmot, xf;
                try {
                    x = GUIFactory.DECIMAL_FORMATTER_00.valueToString(failureSpiral.getPole().getX());
                } catch (ParseException e) {
                    x = "#";
                }
                try {
                    y = GUIFactory.DECIMAL_FORMATTER_00.valueToString(failureSpiral.getPole().getY());
                } catch (ParseException e) {
                    y = "#";
                }
                try {
                    mmot = GUIFactory.DECIMAL_FORMATTER_000.valueToString(failureSpiral.getDrivingMoment());
                } catch (ParseException e) {
                    mmot = "#";
                }
                try {
                    // XF is read from the situation attached to the spiral itself, not from the
                    // constructor's situation argument.
                    xf = GUIFactory.DECIMAL_FORMATTER_000.valueToString(failureSpiral.getSituation().getXf());
                } catch (ParseException e) {
                    xf = "#";
                }

                buffer.append("<br>");
                buffer.append(tab);
                buffer.append(Resource.getLabel("abscisse_de_pole"));
                buffer.append(indentItem);
                buffer.append("X = ");
                buffer.append(x);
                buffer.append(" ");
                buffer.append(Project.getProject().getUnitSystem().getLengthUnitString());

                buffer.append("<br>");
                buffer.append(tab);
                buffer.append(Resource.getLabel("cote_de_pole"));
                buffer.append(indentItem);
                buffer.append("Y = ");
                buffer.append(y);
                buffer.append(" ");
                buffer.append(Project.getProject().getUnitSystem().getLengthUnitString());

                buffer.append("<br>");
                buffer.append(tab);
                buffer.append(Resource.getLabel("moment_moteur"));
                buffer.append(indentItem);
                buffer.append(Resource.getLabel("mmot_sans_unite"));
                buffer.append(" = ");
                buffer.append(mmot);
                buffer.append(" ");
                buffer.append(Project.getProject().getUnitSystem().getForceUnitString());

                buffer.append("<br>");
                buffer.append(tab);
                buffer.append(Resource.getLabel("coefficient_xf"));
                buffer.append(indentItem);
                buffer.append("XF = ");
                // XF is a coefficient, so unlike the coordinates and the moment no unit is
                // appended after it.
                buffer.append(xf);
            }

            // Global failure coef. (F/lambda/mu)
            String fminString;
            try {
                // Read again from the situation and shown in bold for every surface type,
                // including types not matched above.
                fminString = GUIFactory.DECIMAL_FORMATTER_000.valueToString(situation.getCriticalFailureSurface().getTotalF());
            } catch (ParseException e) {
                fminString = "#";
            }
            buffer.append("<br>");
            buffer.append(tab);
            buffer.append(Resource.getLabel("coefficient_global_obtenu"));
            buffer.append(indentItem);
            buffer.append("<b>F<sub>min</sub> = ");
            buffer.append(fminString);
            buffer.append("</b>");

            // Le nombre de renforcement est supérieur à 0
            if (criticalFailureSurface.getReinforcementStressCount() > 0) {
                buffer.append("<br>");
                buffer.append(tab);
                buffer.append(Resource.getLabel("effort_dans_les_renforcements"));
                buffer.append(" :");

                // dessins du tableau des efforts dans les renforcements
                buffer.append("<table class=sample style=\"margin-left:55px;\">");
                buffer.append("<tr><th>");
                buffer.append(Resource.getLabel("nom"));
                buffer.append("</th><th>");
                buffer.append(Resource.getLabel("longueur_utile_sans_unite"));
                buffer.append("</th><th>");
                buffer.append(Resource.getLabel("resistance_maximale"));
                buffer.append("</th></tr>");

                // Parcourt TOUS les renforcements gérés.
                for (ReinforcementStress<?> reinforcementStress : criticalFailureSurface.getReinforcementStresses()) {
                    buffer.append("<tr ALIGN=\"CENTER\"><td>");
                    buffer.append(reinforcementStress.getReinforcement().getName());

                    String lu;

                    // Le renforcement est un clou
                    if (reinforcementStress instanceof NailStress) {
                        try {
                            lu = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(((NailStress) reinforcementStress).getLu());
                        } catch (ParseException ex) {
                            lu = "#";
                        }
                    } else if (reinforcementStress instanceof AnchorStress) { // Le
                        // renforcement
                        // est un
                        // ancrage
                        try {
                            lu = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(((AnchorStress) reinforcementStress).getLu());
                        } catch (ParseException ex) {
                            lu = "#";
                        }
                    } else if (reinforcementStress instanceof StripStress) { // Le
                        // renforcement
                        // est un
                        // géosynthétique
                        try {
                            lu = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(((StripStress) reinforcementStress).getLu());
                        } catch (ParseException ex) {
                            lu = "#";
                        }
                    } else { // par sécurité
                        lu = "-";
                    }
                    buffer.append("</td><td>");
                    buffer.append(lu);

                    String tr;
                    try {
                        tr = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(reinforcementStress.getTr());
                    } catch (ParseException ex) {
                        tr = "#";
                    }
                    buffer.append("</td><td>");
                    buffer.append(tr);
                    buffer.append("</tr>");
                }
                buffer.append("</table>");
            }
        }

        // construction du JTextPane contenant le résumé
        final JTextPane textPane = new JTextPane();
        // The content type must be set before setText so that the string is parsed as HTML rather
        // than shown as plain text.
        textPane.setContentType("text/html");
        textPane.setEditable(false);
        textPane.setBackground(Color.LIGHT_GRAY);
        // Closes the paragraph and font tags opened before the branch, so both the empty and the
        // populated cases end in the same structure.
        buffer.append("</p></font>");
        // Le nombre de surfaces calculées :
        buffer.append("<font size = 3 face = \"" + font + "\">");
        buffer.append("<p color:darkgrey><i>");
        buffer.append(Resource.getLabel("nombre_surfaces_calcules"));
        buffer.append(" : ");
        // The total count of failure surfaces in the situation, shown even when there is no
        // critical surface.
        buffer.append(situation.getFailureSurfacesCount());
        buffer.append("</i></p></font>");
        buffer.append("</html>");

        // mise à jour et ajout dans le panel
        textPane.setText(buffer.toString());
        // Long summaries and wide tables scroll instead of stretching the property panel.
        final JScrollPane textPaneScrollPane = new JScrollPane(textPane);
        informationPanel.add(textPaneScrollPane, BorderLayout.CENTER);
        add(informationPanel, BorderLayout.CENTER);
    }

    /**
     * Renvoie le titre de la surface critique.
     *
     * @param criticalFailureSurface La surface critique.
     * @return the title of critical surface
     */
    private String getCriticalSurfaceTitle(FailureSurface criticalFailureSurface) {
        // The leading space separates the kind from the "surface critique :" label it follows. For
        // an unmatched type, the returned value is just this space.
        final StringBuilder toDisplay = new StringBuilder(" ");
        if (criticalFailureSurface instanceof FailureCircle) {
            toDisplay.append(Resource.getLabel("surface_critique_souligne_circulaire"));
        } else if (criticalFailureSurface instanceof FailurePolyline) {
            toDisplay.append(Resource.getLabel("surface_critique_souligne_quelconque"));
        } else if (criticalFailureSurface instanceof LogarithmicFailureSpiral) {
            toDisplay.append(Resource.getLabel("surface_critique_souligne_logarithmique"));
        }
        return toDisplay.toString();
    }

}
