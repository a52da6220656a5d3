/*
 * Each tick of a Swing timer, firing every DELAY milliseconds on the event thread, advances two
 * angles and repaints, and paintComponent draws the span between them as a filled arc; stop()
 * halts the timer and clears the arc.
 */
package alriren.swing.widgets;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Blip.
 * Spinner drawing an arc that grows to a full circle and then shrinks.
 */
public final class Blip extends JComponent implements ActionListener {
    private static final long serialVersionUID = 1L;
    public static final int DELAY = 50;
    public static final int ANGLE = 36;

    private final Timer timer = new Timer(DELAY, this);

    private int startAngle, endAngle;

    public Blip() {
        super();
    }

    public void start() {
        timer.start();
    }

    public void stop() {
        timer.stop();
        // Resetting both angles means the repaint draws an empty arc and the next start() begins
        // from nothing.
        startAngle = endAngle = 0;
        repaint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(final ActionEvent av) {
        // The end grows 36 degrees a tick until it would pass 360; then start advances instead.
        // After tick 20 both reach 360, and tick 21 resets both to 0.
        endAngle += ANGLE;
        if (endAngle > 360) {
            endAngle = 360;
            startAngle += ANGLE;
            if (startAngle > 360) {
                endAngle = startAngle = 0;
            }
        }

        repaint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paintComponent(final Graphics g) {
        int  w = getWidth();
        int  h = getHeight();

        if (isOpaque()) {
          g.setColor(getBackground());
          g.fillRect(0, 0, w, h);
          g.setColor(getForeground());
        }

        final Insets ins = getInsets();

        w -= ins.left + ins.right;
        h -= ins.top + ins.bottom;


        // Angles start at 12 o'clock (90) and the negative extent runs clockwise: start 36, end
        // 360 gives fillArc(…, 54, -324).
        g.fillArc(ins.left, ins.top, w, h, 90 - startAngle, startAngle - endAngle);
    }
}
