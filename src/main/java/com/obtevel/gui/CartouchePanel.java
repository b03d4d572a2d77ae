/*
 * Builds a one-row status bar. A left group shows today's date, the locale and a heap gauge. A
 * right group shows the company name, the licence kind and the latest history message. A
 * background thread, and update() when it is called, turn JVM heap usage into a four-step rating
 * that the gauge label shows as text, colour and drawn bars, with both paths running under
 * lockObject. Messages arrive through addHistoryLine, which stores them and previews the last one;
 * clicking the message label opens a popup above it that lists the whole history.
 */
package com.obtevel.gui;

import com.tscommon.Common;
import com.tscommon.DllLink;
import com.tscommon.LoggedThread;
import com.tscommon.LoggedWindow;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CartouchePanel extends JPanel {

	private final JLabel                  dateLabel;
	private final JLabel                  languageLabel;
	private final JLabel                  userExperienceLabel;
	/**
	 * Heap used divided by heap max. The refresher thread and update() write it, and the gauge
	 * reads it when it paints; it stays 0 until the first measurement.
	 */
	private       double                  heapUsedRatio;
	/**
	 * Same as heapUsedRatio but for committed heap. Committed heap is never below used heap, so
	 * this bar is drawn at least as long as the used one.
	 */
	private       double                  heapCommittedRatio;
	private final JLabel                  companyNameLabel;
	private final JLabel                  keyTypeLabel;
	private final JLabel                  infoLabel;
	/**
	 * Every non-null line passed to addHistoryLine, in arrival order; the popup lists all of them.
	 */
	private final SmartList<HistoryLine>  history;
	/**
	 * Popup opened by the last left click on infoLabel. It is kept only to hide it, or to decide
	 * whether the next left click must open a new one.
	 */
	private       HistoryWindow           lastHistoryWindow;
	/**
	 * Serialises the heap measurement and gauge update between the refresher thread and update().
	 * It is separate from the panel's own monitor, which addHistoryLine locks.
	 */
	private final        Object           lockObject = new Object();

	// ============================================================================================
	//										CONSTRUCTOR
	// ============================================================================================
	public CartouchePanel() {
		// BorderLayout places the two label groups at the WEST and EAST edges and leaves any spare
		// width between them.
		super(new BorderLayout());
		
		Font typo    = new Font("sansserif", Font.PLAIN, 10);
		
		// One shade darker than the panel background; every label border uses it.
		Color couleur = getBackground().darker();

		// Date
		dateLabel = new JLabel("" + (new SimpleDateFormat("dd/MM/yyyy")).format(new Date()));
		dateLabel.setBorder(BorderFactory.createLineBorder(couleur));
		dateLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		// Equal preferred, minimum and maximum sizes pin each label, so BoxLayout neither
		// stretches nor shrinks it. The west group is therefore 80 + 1 + 100 + 1 + 250 = 432 px
		// wide.
		dateLabel.setPreferredSize(new Dimension(80, 18));
		dateLabel.setMinimumSize(new Dimension(80,18));
		dateLabel.setMaximumSize(new Dimension(80,18));
		dateLabel.setFont(typo);

		// Language
		languageLabel = new JLabel(" " + Resource.getLocale());
		languageLabel.setBorder(BorderFactory.createLineBorder(couleur));
		languageLabel.setPreferredSize(new Dimension(100, 18));
		languageLabel.setMinimumSize(new Dimension(100,18));
		languageLabel.setMaximumSize(new Dimension(100,18));
		languageLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		languageLabel.setFont(typo);

		// Qualité de l'expérience utilisateur
		heapUsedRatio = 0.;
		heapCommittedRatio = 0.;
		// The label is subclassed so it can paint the heap bars behind its text. It starts on the
		// best rating until the first measurement replaces it.
		userExperienceLabel = new JLabel(Resource.getLabel("qualite_experience_utilisateur") + " : " + Resource.getLabel("excellente")) {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				try {
					Graphics2D g2d = (Graphics2D) g;
					g2d.setColor(new Color(0,0,255,20));
					// Committed is drawn first and used on top, in the same translucent blue, so
					// the used part looks denser. For a 250 px label at ratio 0.6, the bar is (250
					// - 4) * 0.6 = 147.6 px wide inside the 2 px inset.
					g2d.fill(new Rectangle2D.Double(2,2, (getWidth()-4)*heapCommittedRatio,getHeight()-4));
					g2d.fill(new Rectangle2D.Double(2,2, (getWidth()-4)*heapUsedRatio     ,getHeight()-4));
				} catch (Exception e) {}
			}
		};
		userExperienceLabel.setForeground(Color.GREEN);
		userExperienceLabel.setBorder(BorderFactory.createLineBorder(couleur));
		userExperienceLabel.setPreferredSize(new Dimension(250, 18));
		userExperienceLabel.setMinimumSize(new Dimension(250,18));
		userExperienceLabel.setMaximumSize(new Dimension(250,18));
		userExperienceLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		userExperienceLabel.setFont(typo);

		// Nom de la société
		companyNameLabel = new JLabel(" ");
		companyNameLabel.setBorder(BorderFactory.createLineBorder(couleur));
		companyNameLabel.setPreferredSize(new Dimension(300, 18));
		companyNameLabel.setMinimumSize(new Dimension(300,18));
		companyNameLabel.setMaximumSize(new Dimension(300,18));
		companyNameLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		companyNameLabel.setFont(typo);

		// Type de clé
		keyTypeLabel = new JLabel(" ");
		keyTypeLabel.setBorder(BorderFactory.createLineBorder(couleur));
		keyTypeLabel.setPreferredSize(new Dimension(140, 18));
		keyTypeLabel.setMinimumSize(new Dimension(140,18));
		keyTypeLabel.setMaximumSize(new Dimension(140,18));
		keyTypeLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		keyTypeLabel.setFont(typo);

		// Informations
		infoLabel = new JLabel(" ");
		infoLabel.setBorder(BorderFactory.createLineBorder(couleur));
		infoLabel.setPreferredSize(new Dimension(400, 18));
		infoLabel.setMinimumSize(new Dimension(400,18));
		infoLabel.setMaximumSize(new Dimension(400,18));
		infoLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		infoLabel.setFont(typo);
		// A left click toggles the history popup: it builds a new window from the current history
		// when none is visible, and otherwise hides the shown one. A right click only hides it.
		infoLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					// A hidden popup is not reused. Each opening builds a fresh window, so the
					// popup includes lines added since the last one.
					if (lastHistoryWindow == null || !lastHistoryWindow.isVisible()) {
						// Les traitements suivants rendent la curseur en mode wait
						MainFrame.getMainFrame().getCursorManager().setWaitMode(true);

						// Création
						lastHistoryWindow = new HistoryWindow();

						// Curseur en mode défaut
						MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
					} else {
						lastHistoryWindow.setVisible(false);
					}
				} else if (SwingUtilities.isRightMouseButton(e)) {
					if (lastHistoryWindow != null && lastHistoryWindow.isVisible())
						lastHistoryWindow.setVisible(false);
				}
			}
		});

		// History
		history = new SmartList<>();


		// Définition
		setPreferredSize(new Dimension(10000, 18));
		// The 18 px height matches the label row. The preferred width of 10000 asks the parent for
		// as much width as it can give, and 500 is the least it accepts.
		setMinimumSize(new Dimension(500, 18));

		JPanel jpSouthWest = new JPanel(null);
		jpSouthWest.setLayout(new BoxLayout(jpSouthWest, BoxLayout.X_AXIS));
		jpSouthWest.add(dateLabel);
		jpSouthWest.add(Box.createHorizontalStrut(1));
		jpSouthWest.add(languageLabel);
		jpSouthWest.add(Box.createHorizontalStrut(1));
		jpSouthWest.add(userExperienceLabel);

		// The right group is pinned the same way: 300 + 1 + 140 + 1 + 400 = 842 px.
		JPanel jpSouthEast = new JPanel(null);
		jpSouthEast.setLayout(new BoxLayout(jpSouthEast, BoxLayout.X_AXIS));
		jpSouthEast.add(companyNameLabel);
		jpSouthEast.add(Box.createHorizontalStrut(1));
		jpSouthEast.add(keyTypeLabel);
		jpSouthEast.add(Box.createHorizontalStrut(1));
		jpSouthEast.add(infoLabel);

		add(jpSouthWest, BorderLayout.WEST);
		add(jpSouthEast, BorderLayout.EAST);

		// Lancement du mini thread pour la measure de l'expérience utilisateur
		new LoggedThread("userExperienceRefresher") {
			@Override
			public void run2() {

				// The first sleep delays the first measurement. After that, each pass measures and
				// then sleeps 2314 ms, but only while the gauge label is visible.
				try {
					// Une première attente
					sleep(5175);

					// Une boucle qui tourne tout le temps
					for (;;) {

						// La gestion de l'expérience utilisateur
						if (userExperienceLabel.isVisible()) {
							try {
								synchronized (lockObject) {
									MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
									// The /1024/1024 appears on both sides and cancels out, so
									// each ratio is simply bytes over max bytes; for example, 600
									// MB used of 1000 MB max gives 0.6.
									heapUsedRatio      = memoryBean.getHeapMemoryUsage().getUsed()      / 1024. / 1024. / (memoryBean.getHeapMemoryUsage().getMax() / 1024. / 1024.) ;
									heapCommittedRatio = memoryBean.getHeapMemoryUsage().getCommitted() / 1024. / 1024. / (memoryBean.getHeapMemoryUsage().getMax() / 1024. / 1024.) ;
									String oldText = userExperienceLabel.getText();
									// Each threshold is an inclusive upper bound: up to 0.5 is
									// excellent/green, up to 0.8 good/yellow, up to 0.9
									// medium/orange, and anything above is bad/red. A ratio of 0.6
									// therefore lands on yellow.
									if (heapUsedRatio <= 0.5) {
										userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") + " : " + Resource.getLabel("excellente"));
										userExperienceLabel.setForeground(Color.GREEN);
									}
									else if (heapUsedRatio <= 0.8) {
										userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") + " : " + Resource.getLabel("bonne"));
										userExperienceLabel.setForeground(Color.YELLOW);
									}
									else if (heapUsedRatio <= 0.9) {
										userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") + " : " + Resource.getLabel("moyenne"));
										userExperienceLabel.setForeground(Color.ORANGE);
									}
									else {
										userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") + " : " + Resource.getLabel("mauvaise"));
										userExperienceLabel.setForeground(Color.RED);
									}
									// The log entry is written only when the rating text differs
									// from the text read before the update, so a steady rating
									// does not repeat in the log.
									if (!oldText.equals(userExperienceLabel.getText()))
										Common.getLogger().info("La qualité de l'expérience utilisateur passe à " + (heapUsedRatio <= 0.5 ? "excellente" : heapUsedRatio <= 0.8 ? "bonne" : heapUsedRatio <= 0.9 ? "moyenne" : "mauvaise"));
									// Repainting makes the bars follow the new ratios even when
									// the rating text stays the same.
									userExperienceLabel.repaint();
								}
								sleep(2314);
							} catch (InterruptedException e) {
								// Passe l'exception à la couche sup gérée par le catch du début
								throw e;
							} catch (Exception e) {
								// On évitera à tout pris que le thread s'arrête, donc on capte n'importe quelle exception
								// Rien à faire ici car le sleep à la fin du traitement n'est jamais atteint en cas d'erreur
							}
						}
					}
				} catch (InterruptedException e) {
					// Rien à faire, c'est voulu ici
				}
			}
		}.start();
	}


	/**
	 * Synchronized on the panel, so concurrent callers add lines and set the preview one at a
	 * time. A null array is ignored and null elements are skipped. With several lines, the preview
	 * ends on the last non-null one, and each line is logged at debug level through getText()
	 * rather than toString().
	 */
	public synchronized void addHistoryLine(HistoryLine... historyLines) {
		if (historyLines == null)
			return;

		for (HistoryLine historyLine : historyLines) {
			if (historyLine != null) {
				// Ajout à l'historique
				history.add(historyLine);

				// Aperçu de la ligne ajouté en bas
				infoLabel.setText(historyLine.toString());

				Common.getLogger().debug("[History] " + historyLine.getText());
			}
		}
	}

	/**
	 * A null message is ignored. Any other message goes through Tools.convertToPretty and becomes
	 * a single HistoryLine, which the varargs overload then handles.
	 */
	public void addHistoryLine(String message) {
		if (message != null)
			addHistoryLine(new HistoryLine(Tools.convertToPretty(message)));
	}


	/**
	 * Refreshes the licence and company labels from the Launcher's last good values. Any key mode
	 * other than the three tested shows the demonstration label, and an empty company name falls
	 * back to the single-space placeholder set in the constructor. The method then re-measures the
	 * heap at once, without waiting for the refresher thread's next pass.
	 */
	public void update() {
		// Type de clé
		if (Launcher.lastGoodKeyType == DllLink.Mode.MONOPOST_KEY)
			keyTypeLabel.setText(Resource.getLabel("licence_monoposte"));
		else if (Launcher.lastGoodKeyType == DllLink.Mode.NETWORK_KEY)
			keyTypeLabel.setText(Resource.getLabel("licence_reseau"));
		else if (Launcher.lastGoodKeyType == DllLink.Mode.EVALUATION)
			keyTypeLabel.setText(Resource.getLabel("evaluation"));
		else
			keyTypeLabel.setText(Resource.getLabel("demonstration"));

		// Nom de la société
		if (Launcher.lastGoodCompanyName.isEmpty())
			companyNameLabel.setText(" ");
		else
			companyNameLabel.setText(Launcher.lastGoodCompanyName);
		// Same measurement and rating steps as the refresher thread, taken under the same lock, so
		// the two cannot interleave.
		synchronized (lockObject) {
			MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
			heapUsedRatio      = memoryBean.getHeapMemoryUsage().getUsed()      / 1024. / 1024. / (memoryBean.getHeapMemoryUsage().getMax() / 1024. / 1024.) ;
			heapCommittedRatio = memoryBean.getHeapMemoryUsage().getCommitted() / 1024. / 1024. / (memoryBean.getHeapMemoryUsage().getMax() / 1024. / 1024.) ;
			String oldText = userExperienceLabel.getText();
			if (heapUsedRatio <= 0.5) {
				userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") + " : " + Resource.getLabel("excellente"));
				userExperienceLabel.setForeground(Color.GREEN);
			}
			else if (heapUsedRatio <= 0.8) {
				userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") + " : " + Resource.getLabel("bonne"));
				userExperienceLabel.setForeground(Color.YELLOW);
			}
			else if (heapUsedRatio <= 0.9) {
				userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") + " : " + Resource.getLabel("moyenne"));
				userExperienceLabel.setForeground(Color.ORANGE);
			}
			else {
				userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") + " : " + Resource.getLabel("mauvaise"));
				userExperienceLabel.setForeground(Color.RED);
			}
			if (!oldText.equals(userExperienceLabel.getText()))
				Common.getLogger().info("La qualité de l'expérience utilisateur passe à " + (heapUsedRatio <= 0.5 ? "excellente" : heapUsedRatio <= 0.8 ? "bonne" : heapUsedRatio <= 0.9 ? "moyenne" : "mauvaise"));
			userExperienceLabel.repaint();
		}
	}

	// ============================================================================================
	//									INTERNAL CLASS HistoryWindow
	// ============================================================================================
	private class HistoryWindow extends LoggedWindow {
		// ========================================================================================
		//								CONSTRUCTOR AND INITIALIZER
		// ========================================================================================
		private HistoryWindow() {
			// The popup is owned by the main frame. The wait cursor is switched on here as well;
			// the click handler that constructs this window switches it off after the constructor
			// returns.
			super(MainFrame.getMainFrame());

			MainFrame.getMainFrame().getCursorManager().setWaitMode(true);

			// Fermeture au simple clic à l'extérieur
			addWindowFocusListener(new WindowAdapter() {
				@Override
				public void windowLostFocus(WindowEvent e) {
					// Hiding on focus loss lets a click anywhere outside close the popup. The
					// hidden window stays in lastHistoryWindow, and the next left click replaces
					// it.
					setVisible(false);
				}
			});

			// Fenêtre sizable et positionnée par le layout
			JPanel mainPanel = new JPanel(new GridLayout(1, 1));
			// A one-cell GridLayout makes the scroll pane fill the whole window.
			setContentPane(mainPanel);

			// Constitution du texte
			String text = "";
			// The text is a snapshot taken now, with one line per entry, each ending in a newline.
			// Lines added later appear only in the next popup.
			for (HistoryLine historyLine : history)
				text += historyLine.toString() + "\n";

			JTextArea list = new JTextArea(text);
			list.setEditable(false);
			list.setFont(new Font("Lucida Console", Font.PLAIN, 11));
			JScrollPane listScrollPane = new JScrollPane(list);
			// Putting the caret at the end makes the scroll pane open on the newest entries.
			list.setCaretPosition(text.length());
			mainPanel.add(listScrollPane);
			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (SwingUtilities.isRightMouseButton(e))
						setVisible(false);
				}
			});


			// Taille fixe, puis position au-dessus de la zone d'informations, bornée à l'écran
			setSize(new Dimension(580, 250));

			// infoLabel must be showing on screen, because getLocationOnScreen requires it. The
			// window's top edge is then placed its own height, 250 px, above the label's top-left
			// corner.
			Point anchorLocation = infoLabel.getLocationOnScreen();
			anchorLocation.y -= getSize().height;
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Only the right edge is kept on screen. With the label at x = 1500 on a 1920 px wide
			// screen, 1500 + 580 = 2080 exceeds the width, so x becomes 1920 - 580 = 1340.
			if (anchorLocation.x + getSize().width > screenSize.width)
				anchorLocation.x = screenSize.width - getSize().width;
			
			setLocation(anchorLocation);

			setVisible(true);
			// Requesting focus means a later loss of focus triggers the listener that hides the
			// window.
			requestFocus();
		}
	}
	

}
