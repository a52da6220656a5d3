package alriren.widgets;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Window;

/** An undecorated window showing an image, centred on the screen, while a program starts. */
public final class SplashWindow extends Window {
    private static final long serialVersionUID = 1L;

    private final transient Image image;

    private SplashWindow(Frame owner, Image image) {
        super(owner);
        this.image = image;
        final MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException exc) {
            Thread.currentThread().interrupt();
        }
        setSize(Math.max(1, image.getWidth(this)), Math.max(1, image.getHeight(this)));
        setLocationRelativeTo(null);
    }

    @Override
    public void paint(Graphics g) {
        g.drawImage(image, 0, 0, this);
    }

    /** Show the image in a splash window; disposing the returned frame closes it. */
    public static Frame splash(Image image) {
        final Frame frame = new Frame();
        new SplashWindow(frame, image).setVisible(true);
        return frame;
    }
}
