package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.app.XApplicationModel;

/**
 * Repräsentiert den GW-Editor und dessen environment global für
 * globale Operationen.
 *
 */
public final class GwEditorEnvironment {
	public static GwEditorEnvironment getInstance() {
		return INSTANCE;
	}

	/**
	 * Created eagerly when the class loads; this is the only instance.
	 */
	private static GwEditorEnvironment INSTANCE = new GwEditorEnvironment(); // Singleton

	private GwEditorEnvironment() {
		// no-op
	}

	/**
	 * Meldet einen GW-Editor an.
	 *
	 * @param application die application
	 */
	public void registerGwEditorApplication(XApplicationModel application) {
		// A later call replaces the earlier application. Passing null makes
		// haveGwEditorApplication return false again.
		mApplication = application;
	}

	/**
	 * Antwortet, ob ein GW-Editor da ist; ggf. für environment-spezifische
	 * features.
	 *
	 * @return true iff eine Application registriert wurde
	 */
	public boolean haveGwEditorApplication() {
		return mApplication != null;
	}

	//------------------------------------------------------------------------
	private XApplicationModel mApplication;
}
