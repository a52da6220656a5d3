package de.priletia.uis.xfw.go.example;

import de.priletia.uis.xfw.go.GeschaeftsobjektModell;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;

import java.util.Date;

/**
 * Änderbares Modell eines Messorts mit seinem Detail-Set der Messturnusse.
 */
public interface BMessortModell extends BMessort, GeschaeftsobjektModell
{
	void setName(String wert);
	void setSSS(String wert);
	void setDDD(Date wert);
	void setNNN(Number wert);

	GeschaeftsobjektSet<BMessturnusModell> getBMessturnusSet();

	/** Änderbares Modell eines Messturnus. */
	interface BMessturnusModell extends BMessort.BMessturnus, GeschaeftsobjektModell
	{
		void setSSS(String wert);
		void setKKK(BSchluessel wert);
	}
}
