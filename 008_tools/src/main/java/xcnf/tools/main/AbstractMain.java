package xcnf.tools.main;

import java.util.Map;

import xcnf.auth.Credentials;
import xcnf.core.DefaultUncaughtExceptionHandler;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplier;
import xcnf.core.context.ViewContextSupplierException;
import xcnf.core.context.XCNFProperties;
import xcnf.core.context.XCNFUserPropertyBuilder;

/**
 * Abstract Program Entry point
 */
public abstract class AbstractMain {
  // Default user and password:
  /**
   * Default XCNF user name.
   */
  static final String DEFAULT_USER = "xcnf_reader"; //$NON-NLS-1$
  /**
   * Default XCNF user password.
   */
  static final String DEFAULT_PASSWORD = "CHANGE_ME"; //$NON-NLS-1$

  /**
   * Default view context used from the class hierarchy. Created by
   * {@link #connect()}.
   */
  protected ViewContext viewContext;

  /**
   * Custom Initializations.
   */
  protected void init() {
    // Set a own default Exception Handler
    Thread.setDefaultUncaughtExceptionHandler(newUncaughtExceptionHandler());

    // Set the global behaviour for XCNF
    XCNFSettings.configureSafely();
  }

  /**
   * Constructs the {@link Thread.UncaughtExceptionHandler} for this {@link AbstractMain}.
   *
   * @return {@link DefaultUncaughtExceptionHandler}
   */
  protected Thread.UncaughtExceptionHandler newUncaughtExceptionHandler() {
    // Subclasses override this to install another handler; init() sets it as the default for all
    // threads.
    return new DefaultUncaughtExceptionHandler();
  }

  /**
   * Called before the program will exit.
   */
  protected void exit(final Global.ExitType code) {
    // System.exit sits in finally so the process ends even when destroy throws. Since System.exit
    // does not return, that exception never reaches the caller.
    try {
      /*
       * XXX Inconsistent: The default view context is closed always? But
       * non-default view contexts need to be closed yet from other (and
       * arbitrary) contexts. Here the default view context is closed, no matter
       * what. If there where other view contexts open, they must be closed
       * manually before this point.
       */
      if (viewContext != null) {
        viewContext.destroy();
      }
    }
    finally {
      System.exit(code.getStatusCode());
    }
  }

  /**
   * Connect to the database using the standard credentials.
   *
   * @throws ViewContextSupplierException configuration error
   */
  public void connect() throws ViewContextSupplierException {
    // Replaces viewContext, which is the context exit() destroys.
    viewContext = supplyDefaultViewContext();
  }

  /**
   * Returns the default view context for XCNF using the system properties for configuration:
   * <dl>
   * <dt>xcnf.user</dt>
   * <dd>Database Username (default: see {@value #DEFAULT_USER})</dd>
   * <dt>xcnf.password</dt>
   * <dd>Database Password (default: see {@value #DEFAULT_PASSWORD})</dd>
   * <dt>xcnf.application</dt>
   * <dd>Application ID (default: 0)</dd>
   * <dt>xcnf.dienststelle</dt>
   * <dd>Dienststelle ID (default: 999)</dd>
   * <dt>xcnf.access.profile</dt>
   * <dd>Access profile (default: 2)</dd>
   * </dl>
   */
  public static ViewContext supplyDefaultViewContext() throws ViewContextSupplierException {
    // These properties are set only on the returned context; a context from
    // supplyRawDefaultViewContext alone does not get them.
    final ViewContext viewContext = supplyRawDefaultViewContext();

    // The defaults 0, 999 and 2 repeat those in assembleUserProperties. Change both together so
    // the user properties and XCNFProperties agree.
    final String appId = System.getProperty("xcnf.application", Integer.toString(0)); //$NON-NLS-1$
    final XCNFProperties properties = viewContext.getInstance(XCNFProperties.class);
    properties.setProperty("app", appId); //$NON-NLS-1$
    properties.setProperty("dstid", System.getProperty("xcnf.dienststelle", "999")); //$NON-NLS-1$ //$NON-NLS-2$
    properties.setProperty("user.access.id", System.getProperty("xcnf.access.profile", "2")); //$NON-NLS-1$ //$NON-NLS-2$

    return viewContext;
  }

  /**
   * Returns the raw default view context for XCNF using the system properties for configuration:
   * <dl>
   * <dt>xcnf.user</dt>
   * <dd>Database Username (default: see {@value #DEFAULT_USER})</dd>
   * <dt>xcnf.password</dt>
   * <dd>Database Password (default: see {@value #DEFAULT_PASSWORD})</dd>
   * </dl>
   */
  protected static ViewContext supplyRawDefaultViewContext() throws ViewContextSupplierException {
    // Each unset system property falls back to its default constant.
    final Credentials userCredentials = Credentials.of(System.getProperty("xcnf.user", DEFAULT_USER), System.getProperty("xcnf.password", DEFAULT_PASSWORD)); //$NON-NLS-1$ //$NON-NLS-2$

    final Map<String, Object> userProperties = assembleUserProperties();

    final ViewContextSupplier dataSourceSupplier = ViewContextSupplier.on(userCredentials, userProperties);
    final ViewContext viewContext = dataSourceSupplier.get();

    // Every call replaces the global view context, so the last context supplied wins.
    Global.setViewContext(viewContext);

    return viewContext;
  }

  /**
   * Builds the user properties handed to ViewContextSupplier.on together with the credentials.
   */
  private static Map<String, Object> assembleUserProperties() {
    // User properties:
    final String application = System.getProperty("xcnf.application", Integer.toString(0)); //$NON-NLS-1$
    final String accessProfile = System.getProperty("xcnf.access.profile", "2"); //$NON-NLS-1$ //$NON-NLS-2$
    final String dienststelle = System.getProperty("xcnf.dienststelle", "999"); //$NON-NLS-1$ //$NON-NLS-2$
    return XCNFUserPropertyBuilder.builder() //
        .application(application) //
        .accessProfile(accessProfile) //
        .dienststelle(dienststelle) //
        .build();
  }
}
