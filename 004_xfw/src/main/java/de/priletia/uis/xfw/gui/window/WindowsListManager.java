/*
 * Keeps a window menu in step with the internal frames of a desktop pane, and lays out the shown
 * frames in one of four arrangements. init() puts a listener on the desktop, and that listener
 * gives each newly added JInternalFrame a checkbox menu entry plus property, component and
 * internal-frame listeners. Those listeners keep two pieces of shared state current: windows, the
 * set of tracked frames, and recent, the shown, non-iconified frames in activation order.
 * doArrange() asks the user for a layout through a dialog and then sizes the frames in recent.
 * init() must run before frames are added, because frames added earlier are never tracked.
 */
package de.priletia.uis.xfw.gui.window;

import de.priletia.uis.fw.gui.AlignedLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsListManager {

	private static final Logger logger = LoggerFactory.getLogger(WindowsListManager.class);
	
	/**
	 * Step in pixels between frames cascaded by overlaped().
	 */
	private static final int X_OFFSET = 20;

	private static final int Y_OFFSET = 20;
		
	/**
	 * Arrangement codes shared by showDialog() and arrange(); the cancel result -1 matches none of
	 * them.
	 */
	private static final int SUBDEVIDED = 1;
	
	private static final int HORIZONTAL = 2;
	
	private static final int VERTICAL = 3;
	
	private static final int OVERLAPED = 4;
	
	/**
	 * Holds every frame registered by the container listener until it is closed; it stops a
	 * re-added frame from getting a second menu entry and a second set of listeners.
	 */
	private Set<JInternalFrame> windows;

	/**
	 * Frames currently shown and not iconified, with the most recently activated one last; this
	 * order is the order in which frames are laid out.
	 */
	private List<JInternalFrame> recent;

	private final JDesktopPane desktop;

	private final JMenu menu;

	/**
	 * New entries are inserted at this index, so they sit after the items the menu held at
	 * construction, with the newest entry first.
	 */
	private final int offset;
	
	/**
	 * Last confirmed choice, preselected the next time the dialog opens.
	 */
	private int arrangement = SUBDEVIDED;

	public WindowsListManager(JDesktopPane desktop, JMenu menu) {
		this.windows = new HashSet<JInternalFrame>(23);
		this.recent = new ArrayList<JInternalFrame>();
		this.desktop = desktop;
		this.menu = menu;
		this.offset = this.menu.getMenuComponentCount();
	}

	/**
	 * Returns this so that it can be chained after the constructor.
	 */
	public WindowsListManager init() {
		desktop.addContainerListener(new ContainerListener() {
			@Override
			public void componentAdded(ContainerEvent e) {
				Component component = e.getChild();
				if (component instanceof JInternalFrame) {
					final JInternalFrame iframe = (JInternalFrame) component;
					if (!windows.contains(iframe)) {
						windows.add(iframe);
						final JCheckBoxMenuItem listEntry = new JCheckBoxMenuItem();
						final String name = iframe.getTitle();
						final Icon icon = iframe.getFrameIcon();
						logger.trace("componentAdded {}", name);
						listEntry.setAction(new AbstractAction(name, icon) {
							private static final long serialVersionUID = 239412101347246929L;

							@Override
							public void actionPerformed(ActionEvent e) {
								// A veto from setIcon or setSelected skips the remaining steps
								// inside the try, but toFront() still runs.
								try {
									iframe.setIcon(false);
									iframe.setSelected(true);
									iframe.setVisible(true);
									listEntry.setState(true);
								} catch (PropertyVetoException e1) {}
								iframe.toFront();
							}
						});
						
						final PropertyChangeListener propListener = new PropertyChangeListener() {
							
							@Override
							public void propertyChange(PropertyChangeEvent evt) {
								String prop = evt.getPropertyName();
								// A null property name can mean that several properties changed,
								// so both the name and the icon are refreshed.
								if (prop == null || prop.equals("title")) {
									String title = iframe.getTitle();
									listEntry.getAction().putValue(Action.NAME, title);
								}
								if (prop == null || prop.equals("frameIcon")) {
									Icon icon = iframe.getFrameIcon();
									listEntry.getAction().putValue(Action.SMALL_ICON, icon);
								}								
							}
						}; 
						
						// Hiding a frame takes it out of the menu and out of arrangement; showing
						// it puts it back, and the isMenuComponent check prevents a duplicate
						// entry.
						final ComponentListener compListener = new ComponentAdapter() {
							@Override
							public void componentHidden(ComponentEvent e) {								
								JInternalFrame frame = (JInternalFrame) e.getComponent();
								menu.remove(listEntry);
								recent.remove(frame);
							}
							@Override
							public void componentShown(ComponentEvent e) {
								JInternalFrame frame = (JInternalFrame) e.getComponent();
								if (!recent.contains(frame)) {
									recent.add(frame);
								}
								if (!menu.isMenuComponent(listEntry)) {
									menu.add(listEntry, offset);
								}
							}							
						};
						
						iframe.addPropertyChangeListener(propListener);
						iframe.addComponentListener(compListener);						
						iframe.addInternalFrameListener(new InternalFrameListener() {
							@Override
							public void internalFrameOpened(InternalFrameEvent e) {
								JInternalFrame frame = e.getInternalFrame();
								if (!recent.contains(frame)) {
									recent.add(frame);
								}
							}
							
							@Override
							public void internalFrameClosing(InternalFrameEvent e) {
							}
							
							// Undoes all registration, including removal from windows, so that a
							// frame added again later is registered afresh.
							@Override
							public void internalFrameClosed(InternalFrameEvent e) {
								JInternalFrame frame = e.getInternalFrame();
								menu.remove(listEntry);
								windows.remove(frame);
								recent.remove(e.getInternalFrame());
								frame.removeInternalFrameListener(this);
								frame.removeComponentListener(compListener);
								frame.removePropertyChangeListener(propListener);
							}
							
							@Override
							public void internalFrameActivated(InternalFrameEvent e) {
								listEntry.setState(true);
								JInternalFrame iframe = e.getInternalFrame();
								recent.remove(iframe);
								if (!iframe.isIcon()) {
									recent.add(iframe);
								}
							}
							
							@Override
							public void internalFrameDeactivated(InternalFrameEvent e) {
								listEntry.setState(false);
							}

							@Override
							public void internalFrameIconified(InternalFrameEvent e) {
								recent.remove(e.getInternalFrame());
							}

							@Override
							public void internalFrameDeiconified(InternalFrameEvent e) {
								JInternalFrame frame = e.getInternalFrame();
								if (!recent.contains(frame)) {
									recent.add(frame);
								}
							}
						});		
						menu.add(listEntry, offset);
					}
				}
			}
			
			@Override
			public void componentRemoved(ContainerEvent e) {
			}
		});
		return this;
	}

	
	public void doArrange() {
		int oriantation = showDialog();
		// When the dialog is cancelled the code is -1, no case matches and the frames keep their
		// bounds; validate() still runs.
		arrange(recent, oriantation);
		desktop.validate();
	}
	
	private void arrange(List<JInternalFrame> frames, int oriantation) {
		if (frames.isEmpty()) {
			return;
		}
		int width = desktop.getWidth();		
		// leave room at the bottom for iconified frames
		int iconSpace = hasIcon(frames)? 30 : 0;
		int height = desktop.getHeight() - iconSpace;
		
		switch (oriantation) {
		case SUBDEVIDED:
			subdevided(frames, width, height);
			break;
		case HORIZONTAL:
			horizontal(frames, width, height);
			break;
		case VERTICAL:
			vertical(frames, width, height);
			break;
		case OVERLAPED:
			overlaped(frames, width, height);
			break;
		}
		
	}
    
	/**
	 * Equal columns, left to right: dw=1000 with 3 frames gives width 333 at x 0, 333 and 666,
	 * leaving one pixel unused. arrange() ensures that the list is not empty.
	 */
	private static void vertical(List<JInternalFrame> frames, int dw, int dh) {
    	int tmpWidth = 0; 
    	int xpos = 0;
     	tmpWidth = dw / frames.size(); 
     	for (JInternalFrame iframe : frames) {    		
    		iframe.setBounds(xpos, 0, tmpWidth, dh);
    		xpos += tmpWidth;
    	} 		
	}
	
	/**
	 * Equal rows stacked from the top; the integer remainder of the height stays unused.
	 */
	private static void horizontal (List<JInternalFrame> frames, int dw, int dh) {
		int ypos = 0;
		int tmpHeight = dh / frames.size();
    	for (JInternalFrame iframe : frames) { 
    		iframe.setBounds(0, ypos, dw, tmpHeight);
    		ypos += tmpHeight;
    	}
	}
	
	/**
	 * Each frame gets 3/4 of the desktop and the cascade advances only while the next frame still
	 * fits; with 800x600 the frames are 600x450, y stops at 140 (140+20 is not below 150), and any
	 * later frames stack at (140,140).
	 */
	private static void overlaped(List<JInternalFrame> frames, int dw, int dh) {
		int xpos = 0;
		int ypos = 0;
		
		int width = (dw / 4) * 3;
	    int height = (dh / 4) * 3;
	     
	    for (JInternalFrame iframe : frames) {
	      iframe.setBounds(xpos, ypos, width, height);
	      
	      if ((xpos + X_OFFSET < dw - width) && (ypos + Y_OFFSET < dh - height)) {
	        xpos += X_OFFSET;
	        ypos += Y_OFFSET;
	      }	      
	    }
	}
	
	/**
	 * Uses hs columns; the first lessSplits columns hold framecount/hs frames and the rest hold
	 * one more. For 5 frames: hs=3, lessSplits=1, maxsubs=1, so column 1 holds one full-height
	 * frame and columns 2 and 3 hold two half-height frames each.
	 */
	private static void subdevided(List<JInternalFrame> frames, int dw, int dh) {
	    int framecount = frames.size();
	    int hs = getHightSplits(framecount);
	    
	    int lessSplits = framecount % hs == 0? 0 : (hs - framecount % hs);
	    int maxsubs = framecount / hs;
	    
	    int hsc = 1;
	    int subc = 1;
	    
	    int width = dw / hs;
	    int tmpHeight = 0;
		int xpos = 0;
		int ypos = 0;
	    for (JInternalFrame iframe : frames) {
	    	// Raises the row count once the shorter columns are done; the hsc != 1 test keeps
	    	// lessSplits=0 from raising it in the first column.
	    	if (hsc == lessSplits + 1 && hsc != 1) {
	    		maxsubs = (framecount / hs) + 1;
	    	}	    	
	    		    	
	    	tmpHeight = dh / maxsubs;
	    	iframe.setBounds(xpos, ypos, width, tmpHeight);
	    	
	    	subc++;	    	
	    	ypos += tmpHeight;
	    	
	    	if (subc > maxsubs) {
	    		ypos = 0;
	    		subc = 1;
	    		xpos += width;
	    		hsc++;
	    	}	    		   	
    	}	    	    	    	    	    
	}
	
	/**
	 * floor(sqrt(n-1))+1 gives 1 column for 1 frame, 2 columns for 2 to 4 frames and 3 columns for
	 * 5 to 9 frames.
	 */
	private static int getHightSplits(int frames) {
	    return (int)Math.sqrt(frames - 1) + 1;    
    }	
    
    /**
     * Returns the code of the selected button, or -1 if the dialog is cancelled or closed; only OK
     * stores the choice in arrangement.
     */
    private int showDialog() {        
                
        ButtonGroup group = new ButtonGroup();
        JRadioButton button1 = new JRadioButton("Unterteilt");        
        JRadioButton button2 = new JRadioButton("Horizontal");
        JRadioButton button3 = new JRadioButton("Vertikal");
        JRadioButton button4 = new JRadioButton("\u00dcberlappend");
        group.add(button1); group.add(button2); group.add(button3); group.add(button4);
        
        switch (arrangement) {
		case SUBDEVIDED:
			button1.setSelected(true);
			break;
		case HORIZONTAL:
			button2.setSelected(true);
			break;
		case VERTICAL:
			button3.setSelected(true);
			break;
		case OVERLAPED:
			button4.setSelected(true);
			break;
		}
        
    	JPanel dialogPane = new JPanel(new AlignedLayout());
    	dialogPane.add(button1);
        dialogPane.add(button2);
        dialogPane.add(button3);
        dialogPane.add(button4);        
        
    	int result = -1;
    	if (JOptionPane.showConfirmDialog(desktop, dialogPane, "Fenster anordnen", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {  
    		if (button1.isSelected()) {
    			result = SUBDEVIDED;
    		} else if (button2.isSelected()) {
    			result = HORIZONTAL;
    		} else if (button3.isSelected()) {
    			result = VERTICAL;
    		} else if (button4.isSelected()) {
    			result = OVERLAPED;
    		}
    		this.arrangement = result;
    	}  
    	return result;
    } 
    
    /**
     * Hidden frames are also missing from recent, so they too trigger the reserved space.
     */
    private boolean hasIcon(List<JInternalFrame> frames) {
    	// true if some windows are missing from the list, e.g. because they are iconified
    	return this.windows.size() > frames.size();
    }
}
