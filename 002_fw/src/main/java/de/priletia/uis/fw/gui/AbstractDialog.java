package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWErrorHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Base dialog for simple dialogs. Included standard buttons.
 */
public abstract class AbstractDialog extends JDialog implements DialogButtonEventListener {
    private static final long serialVersionUID = -5486543632511680380L;
    
    /**
     * Bit flags combined with |. Example: OK_CANCEL_BUTTON = 0x01 | 0x02 = 0x03. A button is
     * created only when its bit is set.
     */
    public static final byte OK_BUTTON = 0x01;
    public static final byte CANCEL_BUTTON = 0x02;
    public static final byte CLOSE_BUTTON = 0x04;
    public static final byte HELP_BUTTON = 0x08;
    public static final byte ACCEPT_BUTTON = 0x10;
    public static final byte CLOSE_HELP_BUTTON = CLOSE_BUTTON | HELP_BUTTON;
    public static final byte OK_CANCEL_BUTTON = OK_BUTTON | CANCEL_BUTTON;
    public static final byte OK_CANCEL_ACCEPT_BUTTON = OK_BUTTON | CANCEL_BUTTON | ACCEPT_BUTTON;
    public static final byte OK_CANCEL_CLOSE_BUTTON = OK_BUTTON | CANCEL_BUTTON | CLOSE_BUTTON;
    public static final byte OK_CANCEL_HELP_BUTTON = OK_BUTTON | CANCEL_BUTTON | HELP_BUTTON;
    
    private static final String OK_COMMAND = "ok";
    private static final String CANCEL_COMMAND = "cancel";
    private static final String CLOSE_COMMAND = "close";
    private static final String HELP_COMMAND = "help";
    private static final String ACCEPT_COMMAND = "accept";
    
    private JPanel myContentPane;
    private ButtonPane buttonPane;
    private JButton okButton;
    private JButton cancelButton;
    private JButton closeButton;
    private JButton helpButton;
    private JButton acceptButton;
    private ActionEvent mCurrentEvent;

    protected ActionListener buttonActionListener = this::buttonClicked;

    /**
     * If defaultOrder is false, the buttons are created but not added. The subclass must place
     * them itself with addButton.
     */
    public AbstractDialog(Frame owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
        super(owner, title, modal);

        internalInit(requiredButtons, defaultOrder);
    }
    
    public AbstractDialog(Dialog owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
        super(owner, title, modal);

        internalInit(requiredButtons, defaultOrder);
    }    
    	
	public AbstractDialog(Window owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
		// true maps to DEFAULT_MODALITY_TYPE and false to MODELESS.
		super(owner, title, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);

		internalInit(requiredButtons, defaultOrder);
	}
	
	protected void internalInit(byte requiredButtons, boolean defaultOrder) {
        setResizable(false);
        // Closing the window does not dispose it. The dialog closes only if closeClicked does so.
        // This path calls closeClicked directly, without invokeLater or the error dialog.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                closeClicked(createActionEvent(event.getComponent(), CLOSE_COMMAND));
            }
        });

        myContentPane = new JPanel();
        myContentPane.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        myContentPane.setLayout(new BorderLayout());

        // The pane order is OK, Cancel, Close, Accept, Help. This follows the order of the checks
        // below, not the bit values: Accept is 0x10 but comes before Help at 0x08.
        List<JButton> buttons = new LinkedList<>();

        // Buttons erzeugen
        if ((requiredButtons & OK_BUTTON) == OK_BUTTON) {
            okButton = new JButton("OK");
            okButton.setMnemonic('O');
            okButton.setActionCommand(OK_COMMAND);
            okButton.addActionListener(buttonActionListener);
            buttons.add(okButton);
        }
        if ((requiredButtons & CANCEL_BUTTON) == CANCEL_BUTTON) {
            cancelButton = new JButton("Abbrechen");
            cancelButton.setMnemonic('A');
            cancelButton.setActionCommand(CANCEL_COMMAND);
            cancelButton.addActionListener(buttonActionListener);
            buttons.add(cancelButton);
        }
        if ((requiredButtons & CLOSE_BUTTON) == CLOSE_BUTTON) {
            closeButton = new JButton("Schließen");
            closeButton.setMnemonic('S');
            closeButton.setActionCommand(CLOSE_COMMAND);
            closeButton.addActionListener(buttonActionListener);
            buttons.add(closeButton);
        }
        if ((requiredButtons & ACCEPT_BUTTON) == ACCEPT_BUTTON) {
            acceptButton = new JButton("Übernehmen");
            acceptButton.setMnemonic('b');
            acceptButton.setActionCommand(ACCEPT_COMMAND);
            acceptButton.addActionListener(buttonActionListener);
            buttons.add(acceptButton);
        }
        if ((requiredButtons & HELP_BUTTON) == HELP_BUTTON) {
            helpButton = new JButton("Hilfe");
            helpButton.setMnemonic('H');
            helpButton.setActionCommand(HELP_COMMAND);
            helpButton.addActionListener(buttonActionListener);
            buttons.add(helpButton);
        }
        
        buttonPane = new ButtonPane(0);
        if (defaultOrder) {
            for (JButton button : buttons) {
                buttonPane.addButton(button);
            }
        }

        // The bordered content panel goes in the centre and the buttons go at the bottom.
        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add(myContentPane, "Center");
        c.add(buttonPane, "South");

        if (DeveloperAction.isEnabled()) {
            addDeveloperActions();
        }
    }
    
    protected void addDeveloperActions() {
        new DeveloperAction(this::getDeveloperInfo).addTo(getContentPane());
    }    
    
    protected String getDeveloperInfo() {
        return getClass().getName();
    }

    protected void addButton(JButton button) {
        buttonPane.addButton(button);
    }

    protected ButtonPane getButtonPane() {
        return buttonPane;
    }

    protected JButton getOkButton() {
        return okButton;
    }

    protected JButton getCancelButton() {
        return cancelButton;
    }

    protected JButton getCloseButton() {
        return closeButton;
    }

    protected JButton getHelpButton() {
        return helpButton;
    }

    protected JButton getAcceptButton() {
        return acceptButton;
    }

    /**
     * Activate/deactivate ok button
     * 
     * @param b if <code>true</code> enable ok otherwise disable 
     */
    protected void setOkEnabled(boolean b) {
        // Valid only if OK_BUTTON was requested, because otherwise okButton is null. The same
        // applies to the close and cancel setters below.
        okButton.setEnabled(b);
    }

    /**
     * Activate/deactivate close button
     * 
     * @param b if <code>true</code> enable close otherwise disable 
     */
    protected void setCloseEnabled(boolean b) {
        closeButton.setEnabled(b);
    }

    /**
     * Activate/deactivate cancel button
     * 
     * @param b if <code>true</code> enable cancel otherwise disable 
     */
    protected void setCancelEnabled(boolean b) {
        cancelButton.setEnabled(b);
    }

    /**
     * Legt den Inhalt des Dialogs fest. Der Standard-Inhalt besteht aus einem Panel, das mit einem leeren Rand umgeben ist.
     * 
     * @param component Inhalt des Dialogs
     */
    public void setContent(JComponent component) {
        // BorderLayout keeps one component per position, so a later call takes over the centre.
        myContentPane.add(component, "Center");
    }

    /**
     * Cursor auf Warten setzen
     */
    public void mouseWait() {
    	Functions.setWaitCursor(this);
    }

    /**
     * Cursor auf Normal setzen
     */
    public void mouseDefault() {
    	Functions.setDefaultCursor(this);
    }
    
    /**
     * Continue work when an action event is been triggered.
     * 
     * @param event Action event information 
     * @deprecated do not overwrite this method but {@link #performAction(ActionEvent)} instead.
     */
    @Deprecated
	public void actionPerformed(ActionEvent event) {
		// mCurrentEvent is set only while the event is dispatched, so createActionEvent can copy
		// its modifiers. finally clears it, even on error.
		mCurrentEvent = event;
		try {
			performAction(event);
		} catch (Throwable error) {
			// Any Throwable from a handler is shown in an error dialog over the event's window and
			// is not passed on.
			final Component comp = Functions.getComponent(event);
			new FWErrorHandler().doShowError(null, error, Functions.getWindow(comp));
			return;
		} finally {
			mCurrentEvent = null;
		}
	}

    /**
     * Continue work when an action event is been triggered. The method dispatches the execution to the corresponding
     * event methods for the button.
     * 
     * @param event Action event information
     */
    protected void performAction(ActionEvent event) {
        // Commands other than the five button commands are ignored.
        String command = event.getActionCommand();
        if (OK_COMMAND.equals(command)) { 
			okClicked(event);
        } else if (CANCEL_COMMAND.equals(command)) {
            cancelClicked(event);
        } else if (CLOSE_COMMAND.equals(command)) {
            closeClicked(event);
        } else if (HELP_COMMAND.equals(command)) {
            helpClicked(event);
        } else if (ACCEPT_COMMAND.equals(command)) {
            acceptClicked(event);
        }
	}
    
    protected ActionEvent getOkEvent() {
    	return createActionEvent(getOkButton(), OK_COMMAND);
    }
    
    protected ActionEvent getCancelEvent() {
    	return createActionEvent(getCancelButton(), CANCEL_COMMAND);
    }
    
    protected ActionEvent getCloseEvent() {
    	return createActionEvent(getCloseButton(), CLOSE_COMMAND);
    }
    
    protected ActionEvent getHelpEvent() {
    	return createActionEvent(getHelpButton(), HELP_COMMAND);
    }
    
    protected ActionEvent getAcceptEvent() {
    	return createActionEvent(getAcceptButton(), ACCEPT_COMMAND);
    }
    
    protected ActionEvent createActionEvent(final Component source, final String command) {
    	Component eventSource = source;
    	// The event source falls back from the button to the button pane and then to the dialog
    	// itself, so a missing button still gives a source.
    	if (eventSource == null) {
    		eventSource = getButtonPane();
    		if (eventSource == null) {
    			eventSource = this;
    		}
    	}
    	// Modifiers are copied from the event being dispatched, or are 0 outside a dispatch.
    	final ActionEvent current = mCurrentEvent;
    	return new ActionEvent(eventSource, ActionEvent.ACTION_PERFORMED, command, 
    			current == null? 0 : current.getModifiers());
    }
    
    private void buttonClicked(final ActionEvent event) {
    	// The handler runs in a later event-queue pass, after the button's own click processing
    	// has finished.
    	SwingUtilities.invokeLater(() -> actionPerformed(event));
    }

	/**
	 * Subclasses implement the no-argument handlers. The deprecated ActionEvent variants only
	 * delegate to them.
	 */
	public abstract void okClicked();
	
    /**
     * Handle ok button click. Finished work in this dialog successfully. This can be done by
     * setting certain variables or working with member variables. The dialog needs to finish
     * some how. In maximum cases this can be done by <i>dispose()</i>.  
     * 
     * @see java.awt.Window#dispose()
     * @param event Action event information
     * @deprecated do not overwrite this method but {@link #okClicked()} instead.
     */
	@Deprecated
    public void okClicked(ActionEvent event) {
        okClicked();
    }
	
	public abstract void cancelClicked();

    /**
     * Handle cancel button click. Finished work in this dialog without success. This can be
     * done by setting certain variables or working with member variables. The dialog needs to
     * finish some how. In maximum cases this can be done by <i>dispose()</i>.
     * 
     * @see java.awt.Window#dispose()
     * @param event Action event information
     * @deprecated do not overwrite this method but {@link #cancelClicked()} instead.
     */
	@Deprecated
    public void cancelClicked(ActionEvent event) {
        cancelClicked();
    }
    
	public abstract void helpClicked();
	
    /**
     * Handle help button click. Provide help for that dialog. Field of responsibility is all
     * kind of help.
     * 
     * @param event Action event information
     * @deprecated do not overwrite this method but {@link #helpClicked()} instead.
     */
	@Deprecated
    public void helpClicked(ActionEvent event) {
    	helpClicked();
    }
	
	public abstract void closeClicked();

    /**
     * Handle close button click. Finished work in this dialog successfully without any result. This
     * can be done by setting certain variables or working with member variables. The dialog needs
     * to finish some how. In maximum cases this can be done by <i>dispose()</i>.  
     * 
     * @see java.awt.Window#dispose()
     * @param event Action event information
     * @deprecated do not overwrite this method but {@link #closeClicked()} instead.
     */
	@Deprecated
    public void closeClicked(ActionEvent event) {
        closeClicked();
    }

	public abstract void acceptClicked();
	
    /**
     * Handle accept button click. The complete dialog is be finished, as well as the
     * data is accepted as viewed on the dialog. In contrast to {@link #okClicked(ActionEvent)}
     * and {@link #closeClicked(ActionEvent)}, the dialog is still be viewable after accepting
     * the data and you are still be able to do your work.
     * 
     * @param event Action event information
     * @deprecated do not overwrite this method but {@link #acceptClicked()} instead.
     */
	@Deprecated
    public void acceptClicked(ActionEvent event) {
    	acceptClicked();
    }
}
