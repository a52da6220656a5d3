/*
 * Text editor dialog that loads a whole file into a text area, lets the user change it and writes
 * it back to the same file. The constructor reads the file, builds the layout with a save button
 * and a close button, and ends by making the dialog visible, so creating an instance shows it at
 * once. Reading and writing both use the platform default charset. A failed read is only logged,
 * while a failed save is also shown in a message box and leaves the dialog open.
 */
package de.priletia.uis.xfw.gui.dialog;

import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.fw.gui.DefaultDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileEditor extends DefaultDialog {

    private static final long serialVersionUID = 805667829371162276L;
    
    private final static Logger logger = LoggerFactory.getLogger(FileEditor.class);

    private final JTextArea editor;
    
    private final File selectedFile;
    
    public FileEditor(Window owner, File file) {
        this(owner, null, file);
    }

    /**
     * Static because it is evaluated inside the super(...) call, before the instance exists. For
     * example, title "Config" and file /tmp/a.txt give "Config-Datei /tmp/a.txt", and a null title
     * gives "Datei /tmp/a.txt".
     */
    private static String createTitle(String title, File file) {
        StringBuffer sb = new StringBuffer();
        if (title != null) {
            sb.append(title);
            sb.append("-");
        }
        sb.append("Datei ");
        sb.append(file.getAbsolutePath());
        return sb.toString();
    }
    
    public FileEditor(Window owner, String title, File file) {
        super(owner, createTitle(title, file), false, (byte) 0, true);
        selectedFile = file;
        StringBuilder sB = new StringBuilder();
        // The reader uses the platform default charset, the same one save() writes with.
        try (BufferedReader breader = new BufferedReader(new InputStreamReader(new FileInputStream(selectedFile)))) {
        while (true) {
            String s = breader.readLine();
            if (s == null) {
                break;
            }
            // Every line, the last one included, gets a "\n". A file without a trailing newline
            // therefore gains one when it is saved.
            sB.append(s + "\n");
        }
        } catch (Exception e) {
            // On a read error, the text collected up to that point, possibly empty, is still shown
            // in the editor.
            logger.error("", e);
        }
        // The 1×1 rows and columns are only a minimum. The visible size comes from the scroll
        // pane's preferred size of 650×200.
        editor = new JTextArea(sB.toString(), 1, 1);
        JScrollPane fileScrollPane = new JScrollPane(editor);
        fileScrollPane.setPreferredSize(new Dimension(650, 200));
        fileScrollPane.setViewportBorder(BorderFactory
            .createLineBorder(Color.black));
        ButtonPane bPanelInnen = new ButtonPane(0);
        JButton saveButton = new JButton("Datei speichern");
        bPanelInnen.addButton(saveButton);
        // Save always targets the file given at construction.
        saveButton.addActionListener(e -> save(selectedFile));
        JButton closeButton = new JButton("Schließen");
        bPanelInnen.addButton(closeButton);
        closeButton.addActionListener(e -> closeClicked());
        JPanel bPanel = new JPanel(new BorderLayout());
        bPanel.add(bPanelInnen, BorderLayout.EAST);
        JPanel rootPanel = new JPanel(new BorderLayout());
        rootPanel.add(fileScrollPane, BorderLayout.CENTER);
        rootPanel.add(bPanel, BorderLayout.SOUTH);
        setContent(rootPanel);
        setResizable(true);
        pack();
        setLocationRelativeTo(owner);
        // Showing happens last, after pack() and positioning, so the dialog appears with its final
        // size and place.
        setVisible(true);
    }
    
    public void save(File selectedFile) {
        if (editor == null) {
            return;
        }

        // The file is overwritten with the platform default charset. Each "\n" is written as the
        // system line separator from newLine().
        try (BufferedWriter bWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
            selectedFile)))) {

            String text = editor.getText();
            // With returnDelims set to true, newlines come back as tokens. "a\n\nb" yields "a",
            // "\n", "\n", "b", so blank lines survive and each "\n" becomes newLine().
            StringTokenizer sT = new StringTokenizer(text, "\n", true);
            while (sT.hasMoreTokens()) {
                String s = sT.nextToken();
                if (s == null) {
                    break;
                }
                if ("\n".equals(s)) {
                    bWriter.newLine();
                } else {
                    bWriter.write(s);
                }
            }
        } catch (Exception e1) {
            logger.error("", e1);
            JOptionPane.showMessageDialog(this, "Datei konnte nicht gespeichert werden: " + e1.getMessage(),
                "Fehler", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The dialog closes only after a successful save; on failure it stays open with the edits.
        closeClicked();
    }

    /**
     * Löse Aktion aus, wenn Schließen-Button gedrückt.
     */

    public void closeClicked() {
        // Hides the dialog and then releases its native resources. Both the close button and a
        // successful save end here.
        this.setVisible(false);
        this.dispose();
    }

}
