/*
 * Builds a property panel whose tabs let the user browse the reinforcements of the open project
 * and those of the reinforcement database, switch between the two sources, and move items from one
 * to the other. Each tab is generic on the reinforcement type. Subclasses supply the project and
 * database lists, the name checks and the type-specific field panels. Mouse presses on the two
 * source panels record the selected source through setCurrentState. Two configure methods then
 * show that reinforcement's field card, which is built on first use and keyed by its hashCode, and
 * adjust which buttons are visible and enabled for that source.
 */
package com.obtevel.gui.propertypanel;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.file.Config;
import com.obtevel.file.ReinforcementDatabase;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.Selector;
import com.tscommon.SmartCardLayout;
import com.tscommon.Tools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class ReinforcementPropertyPanel extends PropertyPanel {
    /**
     * Aliases of the shared PropertyPanel colours. They serve three purposes: highlighting the
     * selected source panel, drawing the matte border of each field card, and, through an equality
     * test in the ReinforcementFields constructor, telling project cards from database cards.
     */
    private static final Color REINFORCEMENT_PROJECT_COLOR = OBJECT_PROJECT_COLOR;
    private static final Color REINFORCEMENT_DATABASE_COLOR = OBJECT_DATABASE_COLOR;
    /**
     * The two sources a tab can show. The configure methods below switch the whole tab between
     * these two modes.
     */
    private enum State { REINFORCEMENT_PROJECT_SELECTED, REINFORCEMENT_DATABASE_SELECTED }

    /**
     * Generic tab for one kind of reinforcement. The project combo box and the database combo box
     * share one card area, and only one side is active at a time. A concrete subclass binds R and
     * implements the abstract data-access methods. The layout code relies on those methods to
     * decide the empty case and to decide which transfers are allowed.
     */
    private abstract class ReinforcementTab<R extends Reinforcement> extends JPanel {
        ///////////////////////////
        // GROUPES DE COMPOSANTS //
        ///////////////////////////

        /**
         * Combo-box contenant les armatures du projet de la tab.
         */
        private GUIFactory.PJComboBox<R> reinforcementsFromProjectComboBox;
        /**
         * Combo-box contenant les armatures de la base de données de la tab.
         */
        private GUIFactory.PJComboBox<R> reinforcementsFromDatabaseComboBox;

        /**
         * Bouton permettant d'ajouter une armature au projet.
         */
        private final JButton addReinforcementButton;
        /**
         * Bouton permettant de dupliquer l'armature sélectionnée du projet.
         */
        private final JButton duplicateReinforcementButton;
        /**
         * Bouton permettant d'effacer l'armature sélectionnée du projet.
         */
        private final JButton deleteReinforcementButton;
        /**
         * Bouton permettant d'effacer toutes les armatures du projet.
         */
        private final JButton deleteAllReinforcementButton;
        /**
         * Bouton permettant d'effacer l'armature de la base de données sélectionnée.
         */
        private final JButton deleteReinforcementDatabaseButton;

        /**
         * Bouton permettant d'importer l'armature de la base de données sélectionnée dans le projet.
         */
        private final JButton import2ProjectButton;
        /**
         * Bouton permettant d'exporter l'armature du projet vers la base de données.
         */
        private final JButton export2DatabaseButton;
        ///////////////////////////////////
        // ELEMENTS INTERACTIFS DE LA TAB //
        ///////////////////////////////////
        /**
         * Bouton des armatures du projet, affiché quand une armature de la base de données est sélectionnée.
         */
        private final JButton projectReinforcementButton;
        /**
         * Titre affiché à la place du bouton projectReinforcementButton quand une armature du projet
         * est sélectionnée.
         */
        private final JLabel projectReinforcementLabel;

        /**
         * Bouton des armatures de la base de données, affiché quand une armature du projet est sélectionnée.
         */
        private final JButton databaseReinforcementButton;
        /**
         * Titre affiché à la place du bouton databaseReinforcementButton quand une armature de la base
         * de données est sélectionnée.
         */
        private final JLabel databaseReinforcementLabel;

        //////////////////////
        // VARIABLES D'ETAT //
        //////////////////////
        /**
         * Permet de déterminer si dans la tab, l'on a sélectionné une armature du projet
         * ou de la base de données.
         */
        private State currentState;

        //////////////////////
        // CASE SMARTLAYOUT //
        //////////////////////
        /**
         * Gestionnaire de cartes des champs d'armature. Chaque carte est identifiée par le hashCode
         * de l'armature qu'elle affiche.
         */
        private final SmartCardLayout smartCardLayout;

        /**
         * Panel contenant les cartes des champs d'armature.
         */
        private final JPanel reinforcementFieldsCardLayout;

        /////////////////////////////
        // ELEMENTS DES PANNEAUX   //
        /////////////////////////////
        /**
         * Panel des éléments de connexion avec le projet.
         */
        private final JPanel connectProjectPanel;

        /**
         * Panel des éléments de connexion avec la base de données.
         */
        private final JPanel connectDatabasePanel;

        /**
         * Champs vide d'affichage des données d'une armature du projet affichée si le projet
         * ne comporte pas d'armatures.
         */
        private final ReinforcementTab<R>.ReinforcementFields emptyProjectReinforcementFields;

        /**
         * Champs vide d'affichage des données d'une armature de la base de données affichée si la database
         * ne comporte pas d'armatures.
         */
        private final ReinforcementTab<R>.ReinforcementFields emptyDatabaseReinforcementFields;

        /**
         * Panel contenant la liste déroulante des armatures de la database.
         */
        private final JPanel reinforcementsFromDatabaseComboBoxPanel;
        /**
         * Panel contenant la liste déroulante des armatures du projet.
         */
        private final JPanel reinforcementsFromProjectComboBoxPanel;
        /**
         * Panel contenant le panel de la liste déroulante des armatures de la database.
         */
        private final JPanel reinforcementsFromDataBasePanel;
        /**
         * Panel contenant le panel de la liste déroulante des armatures du projet.
         */
        private final JPanel reinforcementsFromProjectPanel;

        /**
         * Listener for the database side. A press selects the database source. Hovering previews
         * the database highlight colour. Leaving restores the colour that matches the current
         * state.
         */
        private class ReinforcementsFromDatabaseComboBoxMouseListener extends MouseAdapter {

            /**
             * Only records the state. The source panel's layout is changed elsewhere, not here.
             */
            @Override
            public void mousePressed(MouseEvent e) {
                // on selectionne une armature de la database.
                setCurrentState(State.REINFORCEMENT_DATABASE_SELECTED);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // FEED BACK UTILISATEUR au survol.
                reinforcementsFromDataBasePanel.setBackground(REINFORCEMENT_DATABASE_COLOR);
            }

            /**
             * Without this switch, hovering would leave a highlight that no longer matches the
             * selection. The database colour stays only while the database side is the selected
             * one.
             */
            @Override
            public void mouseExited(MouseEvent e) {
                // FEED BACK UTILISATEUR : couleur selon l'état courant.
                switch (currentState) {
                    case REINFORCEMENT_PROJECT_SELECTED:
                        // The MouseAdapter has no background of its own, so getBackground()
                        // resolves to the enclosing tab's background. This restores the
                        // unhighlighted look.
                        reinforcementsFromDataBasePanel.setBackground(getBackground());
                        break;
                    case REINFORCEMENT_DATABASE_SELECTED:
                        reinforcementsFromDataBasePanel.setBackground(REINFORCEMENT_DATABASE_COLOR);
                        break;
                }
            }

        }

        /**
         * Mirror of the database listener for the project side. A press selects the project
         * source, and the hover highlight uses the project colour.
         */
        private class ReinforcementsFromProjectComboBoxMouseListener extends MouseAdapter {

            @Override
            public void mousePressed(MouseEvent e) {
                // une armature du projet est sélectionnée.
                setCurrentState(State.REINFORCEMENT_PROJECT_SELECTED);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // FEED BACK UTILISATEUR au survol.
                reinforcementsFromProjectPanel.setBackground(REINFORCEMENT_PROJECT_COLOR);
            }

            /**
             * Restores the project colour only when the project side is selected. Otherwise it
             * falls back to the enclosing tab's background.
             */
            @Override
            public void mouseExited(MouseEvent e) {
                // FEED BACK UTILISATEUR : couleur selon l'état courant.
                switch (currentState) {
                    case REINFORCEMENT_PROJECT_SELECTED:
                        reinforcementsFromProjectPanel.setBackground(REINFORCEMENT_PROJECT_COLOR);
                        break;
                    case REINFORCEMENT_DATABASE_SELECTED:
                        reinforcementsFromProjectPanel.setBackground(getBackground());
                        break;
                }
            }

        }

        ////////////////////////
        // METHODES ABSTRAITES //
        ////////////////////////
        /**
         * Crée les champs d'affichage de l'armature donnée, propres au type de la tab.
         * @return       une instance de ReinforcementFields correspondant au type d'objet en cours.
         */
        protected abstract ReinforcementFields createFields(R reinforcement, boolean isProjectReinforcement, Color color);

        /**
         * Retourne toutes les armatures du projets de la classe en cours (type(s) dépendants de
         * la tab concernée par la méthode).
         * @return       les armatures du projets concernées par la tab.
         */
        protected abstract R[] getReinforcementsFromProject();

        /**
         * Retourne toutes les armatures de la database de la classe en cours (type(s) dépendants de
         * la tab concernée par la méthode).
         * @return       les armatures de la database concernées par la tab.
         */
        protected abstract R[] getReinforcementsFromDatabase();

        /**
         * Retourne vrai si une armature possedant le nom donné en paramètre
         * a déjà été enregistrée dans la base de données des armatures.
         *
         * @param name nom donné en paramètre.
         * @return retourne true si une armature possedant le nom donné en paramètre
         * a déjà été enregistrée dans la base de données des armatures.
         */
        protected abstract boolean databaseReinforcementAlreadyExisted(String name);

        /**
         * Retourne vrai si une armature possedant le nom donné en paramètre
         * a déjà été enregistrée dans le projet.
         *
         * @param name nom donné en paramètre.
         * @return retourne true si une armature possedant le nom donné en paramètre
         * a déjà été enregistrée dans le projet.
         */
        protected abstract boolean projectReinforcementAlreadyExisted(String name);

        /**
         * Retourne le nombre d'armature stockées dans la base de données pour la tab en cours (type(s) dépendants de
         * la tab concernée par la méthode).
         * @return       le nombre d'armature stockées dans la base de données pour la tab en cours (type(s) dépendants de
         * la tab concernée par la méthode).
         */
        protected abstract int getDatabaseReinforcementsCount();
        /**
         * Genere et retourne un nouvel objet concret armature du même nom que celui donné en
         * paramètre de type dépendant de la tab en cours
         * (type(s) dépendants de la tab concernée par la méthode).
         * @param name   nom que l'instance de l'objet doit comporter.
         * @return       un objet armature tout juste instancié du nom donné en paramètre du type de la tab.
         */
        protected abstract R getNewReinforcementInstance(String name);
        /**
         * Supprime une armature de la base de données stockée à l'index donné en paramètre de type
         * dépendant de la tab en cours
         * (type(s) dépendants de la tab concernée par la méthode).
         * @param i      index de l'armature à supprimer de la base de données
         * des objets concrets de type identique que celui concerné par la tab en cours.
         */
        protected abstract void removeDatabaseReinforcement(int i);
        /**
         * Supprime l'armature passée en paramètre de la base de données.
         */
        protected abstract void removeDatabaseReinforcement(R reinforcement);
        /**
         * Ajoute l'armature passée en paramètre à la base de données.
         * @param reinforcement   armature à ajouter à la database en cours.
         */
        protected abstract void addDatabaseReinforcement(R reinforcement);
        /**
         * Clone l'armature donnée en paramètre.
         *
         * @param reinforcementToClone   Objet armature (existant) à cloner.
         * @param replicateName     indique comment le nom de l'armature est repris pour la copie.
         * @return une copie de l'armature donnée en paramètre.
         */
        protected abstract R cloneReinforcement(R reinforcementToClone, boolean replicateName);

        /**
         * crée le tableau des chaines de caractères contenant les titre (label) propres à chaque
         * armatures.
         * @return       le tableau des chaines de caractères contenant les titre (label) propres à chaque
         *               armatures.
         */
        protected abstract String[] createReinforcementLabels();
        /**
         * Met à jour la tab.
         */
        protected abstract void update();

        ///////////////////////////
        // renderer personnalisé //
        ///////////////////////////
        /**
         * Renderer personnalisé affichant le nom de l'armature dans une liste déroulante
         * des armatures, ainsi qu'en tool tip.
         */
        protected class ReinforcementComboBoxRenderer implements ListCellRenderer {

            /**
             * Delegate that does the normal cell rendering. Only the text and tooltip of its
             * result are replaced.
             */
            private final ListCellRenderer renderer;

            public ReinforcementComboBoxRenderer(ListCellRenderer renderer) {
                this.renderer = renderer;
            }

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The cast requires the wrapped renderer to return a JLabel. A different component
                // type would throw a ClassCastException on every cell.
                JLabel label = (JLabel) renderer.getListCellRendererComponent(list, value,
                        index, isSelected, cellHasFocus);
                // Values that are not reinforcements, such as a null entry in an empty combo box,
                // are shown exactly as the delegate rendered them.
                if (!(value instanceof Reinforcement)) {
                    return label;
                }
                Reinforcement r = (Reinforcement) value;
                // The name is shown both as text and as tooltip, so a name too long for the combo
                // box width can still be read on hover.
                label.setText(r.getName());
                label.setToolTipText(r.getName());
                return label;
            }

        }

        /**
         * Configure le layout en fonction de la présence ou non d'une selection
         * d'une armature du projet.
         *
         * @param reinforcement armature ou tirant en fonction de la tab. Peut être null s'il n'y a pas d'armatures
         *                sélectionnée.
         */
        protected void configureLayoutForProjectReinforcement(R reinforcement) {
            // The empty-project layout is used only when no reinforcement is passed and the
            // project holds none of this tab's type. Any other call goes on to use the given
            // reinforcement's hashCode and name.
            if (reinforcement == null && getReinforcementsFromProject().length <= 0) {
                // carte des champs vides, identifiée par leur hashCode.
                ((CardLayout) reinforcementFieldsCardLayout.getLayout()).show(reinforcementFieldsCardLayout, "" + emptyProjectReinforcementFields.hashCode());
                // With nothing to act on, adding is the only project action left enabled. Export
                // is also hidden, not just disabled.
                addReinforcementButton.setEnabled(true);
                duplicateReinforcementButton.setEnabled(false);
                deleteReinforcementButton.setEnabled(false);
                deleteAllReinforcementButton.setEnabled(false);
                export2DatabaseButton.setEnabled(false);
                export2DatabaseButton.setVisible(false);
                deleteReinforcementDatabaseButton.setEnabled(false);
                reinforcementsFromProjectComboBox.setToolTipText(null);
                reinforcementsFromProjectComboBox.setEnabled(false);
            } else {
                // Cards are created lazily and reused, keyed by the reinforcement's hashCode as a
                // string. For example, hashCode 12345 gives the key "12345". A reinforcement whose
                // hash is already registered shows the existing card instead of a new one.
                if (!smartCardLayout.containsCard("" + reinforcement.hashCode())) {
                    // Passes true and the project colour. The project colour makes the card take
                    // the project border and message branch in the ReinforcementFields
                    // constructor.
                    reinforcementFieldsCardLayout.add(createFields(reinforcement, true,
                            REINFORCEMENT_PROJECT_COLOR), "" + reinforcement.hashCode());
                }
                ((CardLayout) reinforcementFieldsCardLayout.getLayout()).show(reinforcementFieldsCardLayout, "" + reinforcement.hashCode());
                // Export is refused when the database already holds a reinforcement of the same
                // name. The check uses exact, case-sensitive equality. For example, a project nail
                // "N1" while the database has "N1" leaves the export button visible but disabled.
                if (databaseReinforcementAlreadyExisted(reinforcement.getName())) {
                    export2DatabaseButton.setEnabled(false);
                } else {
                    export2DatabaseButton.setEnabled(true);
                }
                export2DatabaseButton.setVisible(true);
                addReinforcementButton.setEnabled(true);
                duplicateReinforcementButton.setEnabled(true);
                deleteReinforcementButton.setEnabled(true);
                deleteAllReinforcementButton.setEnabled(true);
                deleteReinforcementDatabaseButton.setEnabled(false);
                reinforcementsFromProjectComboBox.setToolTipText(reinforcement.getName());
                reinforcementsFromProjectComboBox.setEnabled(true);
            }
            // Steps shared by both branches: show the project connection panel and highlight the
            // project side.
            connectProjectPanel.setVisible(true);
            reinforcementsFromProjectPanel.setBackground(REINFORCEMENT_PROJECT_COLOR);
            // The selected side gets a left inset of 5 and the other side 1, giving the active
            // combo box a slight indent.
            reinforcementsFromProjectComboBoxPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 1));
            reinforcementsFromDatabaseComboBoxPanel.setBorder(BorderFactory.createEmptyBorder(0, 1, 5, 1));
            // On the selected side the title label replaces the switch button. On the database
            // side the button stays visible so the user can switch over.
            projectReinforcementButton.setVisible(false);
            projectReinforcementLabel.setVisible(true);

            reinforcementsFromDataBasePanel.setBackground(getBackground());
            databaseReinforcementButton.setVisible(true);
            databaseReinforcementLabel.setVisible(false);

            import2ProjectButton.setVisible(false);

            // The database combo box is disabled as well as hidden, so it cannot change selection
            // while the project side is active.
            connectDatabasePanel.setVisible(false);
            reinforcementsFromDatabaseComboBox.setEnabled(false);

            // Project editing buttons are shown in project mode. The database delete button is
            // hidden because it applies only to the database side.
            addReinforcementButton.setVisible(true);
            duplicateReinforcementButton.setVisible(true);
            deleteReinforcementButton.setVisible(true);
            deleteAllReinforcementButton.setVisible(true);
            deleteReinforcementDatabaseButton.setVisible(false);
            reinforcementsFromProjectComboBox.setVisible(true);
            reinforcementsFromDatabaseComboBox.setVisible(false);
        }

        /**
         * Pendant de configureLayoutForProjectReinforcement pour une armature de la base de données.
         */
        private void configureLayoutForDatabaseReinforcement(R reinforcement) {
            // Same empty test as the project counterpart, but against the database list. Import
            // and delete are turned off, and the database combo box is disabled.
            if (reinforcement == null && getReinforcementsFromDatabase().length <= 0) {
                // carte des champs vides, identifiée par leur hashCode.
                ((CardLayout) reinforcementFieldsCardLayout.getLayout()).show(reinforcementFieldsCardLayout, "" + emptyDatabaseReinforcementFields.hashCode());
                import2ProjectButton.setVisible(false);
                import2ProjectButton.setEnabled(false);
                deleteReinforcementDatabaseButton.setEnabled(false);
                reinforcementsFromDatabaseComboBox.setToolTipText(null);
                reinforcementsFromDatabaseComboBox.setEnabled(false);
            } else {
                // Database cards share the same card panel and key scheme as project cards. They
                // are built with editable set to false and the database colour.
                if (!smartCardLayout.containsCard("" + reinforcement.hashCode())) {
                    reinforcementFieldsCardLayout.add(createFields(reinforcement, false,
                            REINFORCEMENT_DATABASE_COLOR), "" + reinforcement.hashCode());
                }
                ((CardLayout) reinforcementFieldsCardLayout.getLayout()).show(reinforcementFieldsCardLayout, "" + reinforcement.hashCode());
                // Import is refused when the project already has a reinforcement with the name of
                // the combo box's current selection. Note that this uses the selection, not the
                // reinforcement argument.
                if (projectReinforcementAlreadyExisted(((Reinforcement) reinforcementsFromDatabaseComboBox.getSelectedItem2()).getName())) {
                    import2ProjectButton.setEnabled(false);
                } else {
                    import2ProjectButton.setEnabled(true);
                }
                // Deleting from the database needs an actual selected item in the database combo
                // box.
                if (reinforcementsFromDatabaseComboBox.getSelectedItem2() != null) {
                    deleteReinforcementDatabaseButton.setEnabled(true);
                } else {
                    deleteReinforcementDatabaseButton.setEnabled(false);
                    reinforcementsFromDatabaseComboBox.setToolTipText(null);
                }
                // Import is made visible here, but it stays disabled whenever the name check above
                // found a clash.
                import2ProjectButton.setVisible(true);
                reinforcementsFromDatabaseComboBox.setEnabled(true);
                reinforcementsFromDatabaseComboBox.setToolTipText(reinforcement.getName());
            }
            // In database mode every project editing action is disabled. Below, these buttons are
            // also hidden, so only import and database delete can be used.
            addReinforcementButton.setEnabled(false);
            duplicateReinforcementButton.setEnabled(false);
            deleteReinforcementButton.setEnabled(false);
            deleteAllReinforcementButton.setEnabled(false);
            connectDatabasePanel.setVisible(true);

            // The project side loses its highlight, and its switch button becomes visible again in
            // place of its title label.
            reinforcementsFromProjectPanel.setBackground(getBackground());
            projectReinforcementButton.setVisible(true);
            projectReinforcementLabel.setVisible(false);

            reinforcementsFromDataBasePanel.setBackground(REINFORCEMENT_DATABASE_COLOR);
            // The border insets are swapped relative to project mode, so the database combo box
            // now gets the left inset of 5.
            reinforcementsFromDatabaseComboBoxPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 1));
            reinforcementsFromProjectComboBoxPanel.setBorder(BorderFactory.createEmptyBorder(0, 1, 5, 1));
            databaseReinforcementButton.setVisible(false);
            databaseReinforcementLabel.setVisible(true);
            // Export is meaningful only when a project reinforcement is selected, so it is hidden
            // along with the project connection panel.
            export2DatabaseButton.setVisible(false);
            connectProjectPanel.setVisible(false);
            reinforcementsFromProjectComboBox.setEnabled(false);

            // Inverse of the visibility block in the project method: project buttons and combo box
            // hidden, database delete and combo box shown.
            addReinforcementButton.setVisible(false);
            duplicateReinforcementButton.setVisible(false);
            deleteReinforcementButton.setVisible(false);
            deleteAllReinforcementButton.setVisible(false);
            deleteReinforcementDatabaseButton.setVisible(true);
            reinforcementsFromProjectComboBox.setVisible(false);
            reinforcementsFromDatabaseComboBox.setVisible(true);
        }

        /////////////////////////////////////
        // CLASSES CONTENEUR Reinforcement //
        /////////////////////////////////////

        /**
         * Classe de champs de donnees affichée comme une carte dans le "cardLayout".
         */
        protected abstract class ReinforcementFields extends JPanel {
            /**
             * Layout où seront ajoutées les différentes informations en fonction du type
             * d'armatures.
             */
            protected final JPanel meshLayout;
            /**
             * The reinforcement this card displays. It is null for the two empty placeholder
             * cards, which then show a prompt message instead.
             */
            protected final R reinforcement;

            /**
             * Bouton permettant d'afficher l'image d'aide sur l'angle de diffusion.
             */
            protected final JButton helpButton_spread;

            /**
             * Panel de la ligne de l'angle de diffusion.
             */
            protected final JPanel spreadLabel;

            /**
             * panel contenant les boutons d'image d'aide.
             * le gestionnaire est un flowLayout.
             */
            protected final JPanel helpButtonsPanel;

            /**
             * Stored as given. The configure methods pass true for project cards and false for
             * database cards.
             */
            protected final boolean editable;

            public R getReinforcement() {
                return reinforcement;
            }

            /**
             * The card's content is placed in a scroll pane. The one-by-one GridLayout makes that
             * scroll pane fill the whole card.
             */
            public ReinforcementFields(R reinforcement, boolean editable, Color backgroundLine) {
                // Conteneur
                super(new GridLayout(1, 1));
                this.editable = editable;
                // Panel for the spread-angle row, using left alignment with gaps of 5 pixels
                // horizontally and 0 vertically. Subclasses can fill it.
                spreadLabel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

                helpButton_spread = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_la_diffusion"));
                // The help image is chosen once, when the card is built. French gets its own image
                // and every other language gets the alternate one. Cards built earlier keep their
                // image if the configured language changes later.
                helpButton_spread.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_la_diffusion", false, ((Config.getConfig().getLanguage() == Config.Language.FRENCH) ? Image.getImage("butons_angle_diffusion.jpg") : Image.getImage("butons_angle_diffusion_en.jpg"))));
                helpButton_spread.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

                JPanel mainPanel = new JPanel(new BorderLayout());

                // Left empty here. Subclasses add their type-specific fields to this panel, which
                // sits at the top of the scrolled content.
                meshLayout = new JPanel();
                mainPanel.add(meshLayout, BorderLayout.NORTH);

                JPanel bottomPanel = new JPanel(new BorderLayout());

                // panel des boutons d'aide
                helpButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The help buttons panel uses a FlowLayout, so subclasses can append further help
                // buttons after this one.
                helpButtonsPanel.add(helpButton_spread);

                // ATTACHE DU SEPARATEUR
                bottomPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);

                // ATTACHE DES BOUTONS
                bottomPanel.add(helpButtonsPanel, BorderLayout.CENTER);

                // The 9-pixel top gap separates the help row from the fields above it.
                bottomPanel.setBorder(BorderFactory.createEmptyBorder(9, 0, 0, 0));

                mainPanel.add(bottomPanel, BorderLayout.CENTER);

                // ENVELOPPE SCROLLABLE
                JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(mainPanel);
                // Removing the scroll pane's border leaves only the card's own titled border
                // visible.
                scrollPane.setBorder(null);
                add(scrollPane);

                // Assigned before the branch below, because the branch reads reinforcement to
                // decide whether to add the prompt message.
                this.reinforcement = reinforcement;

                // bordure et message selon l'origine de l'armature (projet ou base de données).
                if (backgroundLine.equals(REINFORCEMENT_PROJECT_COLOR)) {
                    // The card's origin is decided by comparing its colour with the project
                    // colour. Project cards keep the help row and get a thicker top border (5 top,
                    // 4 elsewhere). Any other colour counts as database.
                    bottomPanel.setVisible(true);
                    setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(5, 4, 4, 4, backgroundLine), BorderFactory.createRaisedBevelBorder())));
                    // The empty project card prompts the user to create one.
                    // getReinforcementString is called from this constructor, so implementations
                    // must not rely on their own subclass fields being initialised yet.
                    if (reinforcement == null) {
                        JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                        messagePanel.add(new JLabel(Resource.getLabel("veuillez_creer", new String[]{"%s", getReinforcementString()})));
                        mainPanel.add(messagePanel, BorderLayout.CENTER);
                    }
                } else {
                    // Database cards hide the help row and get the thicker edge on the bottom
                    // instead (4, 4, 5, 4).
                    bottomPanel.setVisible(false);
                    setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(4, 4, 5, 4, backgroundLine), BorderFactory.createRaisedBevelBorder())));
                    // The empty database card prompts the user to import from the project into the
                    // database.
                    if (reinforcement == null) {
                        JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                        messagePanel.add(new JLabel(Resource.getLabel("veuillez_importer_depuis_projet_vers_base_donne", new String[]{"%s", getReinforcementString()})));
                        mainPanel.add(messagePanel, BorderLayout.CENTER);
                    }
                }
            }

            /**
             * Met à jour les champs à partir de l'armature.
             */
            protected abstract void update();

            /**
             * Retourne l'intitulé de l'armature.
             * @return       retourne l'intitulé de l'armature.
             */
            public abstract String getReinforcementString();

        }
    }

    /**
     * Tab des tirants.
     */
    private class NailTab extends ReinforcementTab<Nail> {
        /**
         * Nail implementation of the tab. Both the project and the database are reached through
         * their global accessors on each call, so every call sees the current data.
         */
        private NailTab() {
            super();
        }

        @Override
        protected Nail[] getReinforcementsFromProject() {
            // Filters the project's reinforcements with a selector that accepts only Nail
            // instances. The accepted elements come back as Object[].
            Object[] objects = Tools.arrayAmong(Project.getProject().getReinforcements(), new Selector<Object>() {
                @Override
                public boolean shouldSelect(Object t) {
                    return t instanceof Nail;
                }
            });
            // Copies into a typed Nail[] because the filter returns Object[]. Each cast holds
            // because the selector passed only Nail instances.
            Nail[] nails = new Nail[objects.length];
            for (int i = 0; i < nails.length; i++) {
                nails[i] = (Nail) objects[i];
            }
            return nails;
        }

        /**
         * Tous les tirants de la base de données.
         *
         * @return un tableau contenant tous les tirants de la base de données.
         */
        @Override
        protected Nail[] getReinforcementsFromDatabase() {
            // Returns the database's nail array as is.
            return ReinforcementDatabase.getDatabase().getNails();
        }

        /**
         * Retourne vrai si un tirant possedant le nom donné en paramètre
         * a déjà été enregistré dans la base de données des armatures.
         *
         * @param name nom donné en paramètre.
         * @return retourne true si un tirant possedant le nom donné en paramètre
         * a déjà été enregistré dans la base de données des armatures.
         */
        @Override
        protected boolean databaseReinforcementAlreadyExisted(String name) {
            // Linear scan with exact, case-sensitive name equality that stops at the first match.
            // An empty database gives false, and so does a null name.
            boolean result = false;
            for (Nail reinforcement : ReinforcementDatabase.getDatabase().getNails()) {
                if (reinforcement.getName().equals(name)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        /**
         * Retourne vrai si un tirant possedant le nom donné en paramètre
         * a déjà été enregistré dans le projet.
         *
         * @param name nom donné en paramètre.
         * @return retourne true si un tirant possedant le nom donné en paramètre
         * a déjà été enregistré dans le projet.
         */
        @Override
        protected boolean projectReinforcementAlreadyExisted(String name) {
            boolean result = false;
            // Uses the typed overload of getReinforcements, so no filtering or casting is needed,
            // unlike getReinforcementsFromProject.
            for (Nail reinforcement : Project.getProject().getReinforcements(Nail.class)) {
                if ((reinforcement).getName().equals(name)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        @Override
        protected int getDatabaseReinforcementsCount() {
            // Asks the database for its count directly rather than measuring the array from
            // getNails.
            return ReinforcementDatabase.getDatabase().getNailsCount();
        }

        @Override
        protected Nail getNewReinforcementInstance(String name) {
            // A new nail gets only the given name plus the panel's placement point. All other
            // properties are left to the Nail constructor.
            Nail nail = new Nail(name);
            nail.setPoint(PropertyPanel.getSmartPointForNewObjects());
            return nail;
        }

        @Override
        protected void removeDatabaseReinforcement(int i) {
            // The index is interpreted by the database's removeNail, so it must index the
            // database's nail list, not the project list.
            ReinforcementDatabase.getDatabase().removeNail(i);
        }
    }
}
