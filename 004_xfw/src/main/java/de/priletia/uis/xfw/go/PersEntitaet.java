/*
 * Base for persistent entities that gives empty defaults to the business object methods: no
 * container, no validity period, an ignored setter and a shared dummy administration info.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWEntitaetImpl;

public abstract class PersEntitaet extends FWEntitaetImpl implements Geschaeftsobjekt {

	public void afterInit(Object primaryKey) {
	}

	@Override
	public Geschaeftsobjekt getContainer() {
		return null;
	}

	public Zeitraum getGueltigkeit() {
		return null;
	}

	public void setGueltigkeit(Zeitraum t) {
	}

	public Verwaltungsinfo getVerwaltungsinfo() {
		return VerwaltungsinfoDummy.INSTANCE;
	}
}
