/*
 * Modal dialog centred over its parent, with a background image, an HTML label listing user, host,
 * operating system and Java details, and a close button. A click on the background opens a web
 * page in the default browser. Everything is built and shown inside the constructor.
 */
package com.obtevel.gui;

import com.obtevel.gui.image.Image;
import com.tscommon.DllLink;
import com.tscommon.LoggedDialog;
import com.tscommon.PanelImage;
import com.tscommon.Resource;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.URI;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Boîte de dialogue permettant de connaître la version du programme.
 *
 */
public class AboutDialog extends LoggedDialog {

    /**
     * Créé une boîte de dialogue.
     */
    public AboutDialog(final Frame parent) {
        super(parent, Resource.getLabel("a_propos_de") + " Obtevel v" + "5.0.5", true);
        
        JPanel jpFond = new PanelImage(Image.getImage("obtevel_about.png"));
        // With a null layout, each child is placed by the absolute bounds set below, inside the
        // 400 by 400 panel.
        jpFond.setLayout(null);
        jpFond.setPreferredSize(new Dimension(400, 400));
               
        // informations générales à propos du logiciel
        Properties systemProperties = System.getProperties();
        String systemName;
        try {
            // Any failure in the host name lookup shows "?" instead.
            systemName = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            systemName = "?";
        }
        
        // The label text is HTML, so the br tags make the line breaks inside the JLabel.
        String text = "<html>" + Resource.getLabel("contenu_a_propos") + "<br/><br/>";
        text += Resource.getLabel("nom_utilisateur") + " : " + systemProperties.getProperty("user.name") + "<br/>";
        text += Resource.getLabel("nom_machine") + " : " + systemName + "<br/>";
        // Shows 64 or 32 according to DllLink.is64BitOS.
        text += Resource.getLabel("version_systeme") + " : " + systemProperties.getProperty("os.name") + " " +
                (DllLink.is64BitOS() ? "64" : "32") + " bits<br/>";
        text += Resource.getLabel("version_java") + " : " + systemProperties.getProperty("java.version") + "<br/>";
        text += Resource.getLabel("version_obtevel") + " : " + "5.0.5" + "<br/>";
        text += Resource.getLabel("version_tscommon") + " : " + "1.2.27" + "<br/><br/>";
        text += Resource.getLabel("contenu_iddn") + "<br/>";
        
        text += "</html>";
        JLabel jlTexte = new JLabel(text);
        jlTexte.setBounds(10, 60, 380, 250);
        jpFond.add(jlTexte);
         
        // bouton fermer
        JButton closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ev) {
                dispose();
            }
        });
        closeButton.setBounds(160, 360, 70, 20);
        // Keeps the default cursor on the button, because the panel behind it switches to a hand
        // cursor.
        closeButton.setCursor(Cursor.getDefaultCursor());
        jpFond.add(closeButton);
        
        jpFond.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jpFond.setToolTipText(Resource.getLabel("naviguer_site"));
        jpFond.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                try {
                    // If browsing fails, the exception is only printed to standard error and the
                    // dialog stays open.
                    Desktop.getDesktop().browse(new URI("http://www.software-vendor.example"));
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
                
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jpFond, BorderLayout.CENTER);
        
        setSize(400, 420);
        setResizable(false);
        // Centres the dialog on the parent using the size set just above, so setSize must come
        // before this call.
        setLocation(parent.getX() + (parent.getWidth() / 2) - (this.getWidth() / 2), parent.getY() +
                    (parent.getHeight() / 2) - (this.getHeight() / 2));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Because the dialog is modal, this call returns only after the dialog is closed.
        setVisible(true);
    }

}
