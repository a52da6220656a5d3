package de.priletia.uis.xfw.xcnfext;

import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;

import xcnf.auth.Credentials;
import xcnf.core.Profile;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplier;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.context.XCNFUserPropertyBuilder;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;

/**
 * Opens XCNF views in the XFW application: one XCNF login with the application's user (JDBC URL from
 * {@code xcnf.jdbc.url}, else the application's database), the frames on its desktop.
 */
public final class XCNFProvider {
    private static final XCNFProvider INSTANCE = new XCNFProvider();

    private ViewContext context;

    private XCNFProvider() {
    }

    public static XCNFProvider get() {
        return INSTANCE;
    }

    /**
     * Shows the view's frame with the rows of the where-condition (null: all rows).
     *
     * @param makeIfExists make a new frame even if the view's frame is open
     * @param readOnly the rows can't be changed
     */
    public void showViewFrame(final String viewName, final String where, final boolean makeIfExists, final boolean readOnly)
            throws Exception {
        if (XcnfInternalFrame.getDesktop() == null) {
            XcnfInternalFrame.setDesktop(InternalFrameManager.getInstance().getDesktop());
        }
        final ViewFrame frame = ViewFrameGenerator.generator(getContext()).viewName(viewName).where(where)
                .viewModifier((ctx, desc) -> desc.setEditable(desc.isEditable() && !readOnly))
                .findMakeViewFrame(XCNFProvider.class, makeIfExists);
        frame.setVisible(true);
        frame.setSelected(true);
        frame.toFront();
    }

    private synchronized ViewContext getContext() throws Exception {
        if (context == null) {
            if (System.getProperty(XCNFDataSource.JDBC_URL_PROPERTY) == null) {
                System.setProperty(XCNFDataSource.JDBC_URL_PROPERTY, AppSettings.getInstance().getDatabaseURL());
            }
            final AppUserAuth auth = AppUserAuth.getInstance();
            context = ViewContextSupplier.on(Credentials.of(auth.getJdbcUser(), auth.getJdbcPassword()),
                    XCNFUserPropertyBuilder.builder().accessProfile(Integer.toString(Profile.defaultAccessProfile().id())).build())
                    .get();
        }
        return context;
    }
}
