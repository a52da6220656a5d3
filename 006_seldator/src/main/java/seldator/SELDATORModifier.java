/*
 * Reconfigures a fixed list of named views so that each shows one row for every selected master
 * record and is displayed in SELDATORViewPanel, with some views also getting a specific command
 * panel. The constructor passes a table of view-name and modifier pairs to the inherited init. The
 * modifier method builds each modifier as a lambda. When that lambda is applied to a view
 * description, it adds the property and writes the chosen panel class names into the description.
 */
package seldator;

import de.priletia.uis.gwdb.xcnfext.editor.GwDokCmdPanel;
import de.priletia.uis.gwdb.xcnfext.editor.GwEditorBaseViewCmdPanel;
import de.priletia.uis.gwdb.xcnfext.editor.GwProbenahmeCmdPanel;

import seldator.view.SELDATORViewPanel;

import xcnf.core.view.SystemModifier;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class SELDATORModifier extends SystemModifier
{
	public SELDATORModifier()
	{
		// Entries with a null command panel class leave the description's existing command panel
		// untouched. GW_PROBENAHME gets its own command panel, and the four GW_ZUORD_DOK_* views
		// share a document command panel.
		init(new ModDesc[] {
				new ModDesc("GW_MST_GESAMT",
						modifier(SELDATORViewPanel.class, GwEditorBaseViewCmdPanel.class)),
				new ModDesc("GW_MO_EWS",
						modifier(SELDATORViewPanel.class, GwEditorBaseViewCmdPanel.class)),
				new ModDesc("GW_MO",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_EWS",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_AU",
						modifier(SELDATORViewPanel.class, GwEditorBaseViewCmdPanel.class)),
				new ModDesc("GW_MP",
						modifier(SELDATORViewPanel.class, GwEditorBaseViewCmdPanel.class)),
				new ModDesc("GW_PN",
						modifier(SELDATORViewPanel.class, GwEditorBaseViewCmdPanel.class)),
				new ModDesc("GW_MST_MO",
						modifier(SELDATORViewPanel.class, GwEditorBaseViewCmdPanel.class)),
				new ModDesc("GW_MST_AU_PFLICHT",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_ZUORD_MP_HOEHE",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_ZUORD_AU_VERFUELLUNG",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_ZUORD_AU_HYDRO",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_ZUORD_AU_HYDRO_LGRB",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_ZUORD_MO_FILTERSTRECKE",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_ZUORD_MO_AQUIFER",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_ZUORD_MO_GWLEITER",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_ZUORD_EWS_NUTZUNG",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_ZUORD_AU_NUTZUNG",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_PROBENAHME",
						modifier(SELDATORViewPanel.class, GwProbenahmeCmdPanel.class)),
				new ModDesc("GW_MESSREIHENKOPF",
						modifier(SELDATORViewPanel.class, GwEditorBaseViewCmdPanel.class)),
				new ModDesc("GW_MESSWERT_GUETE",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_MESSWERT_MENGE",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_ZUORD_DOK_MO",
						modifier(SELDATORViewPanel.class, GwDokCmdPanel.class)),
				new ModDesc("GW_ZUORD_DOK_AU",
						modifier(SELDATORViewPanel.class, GwDokCmdPanel.class)),
				new ModDesc("GW_ZUORD_DOK_MP",
						modifier(SELDATORViewPanel.class, GwDokCmdPanel.class)),
				new ModDesc("GW_ZUORD_DOK_PN",
						modifier(SELDATORViewPanel.class, GwDokCmdPanel.class)),
				new ModDesc("GW_PARAMLISTE_EDITOR",
						modifier(SELDATORViewPanel.class, GwEditorBaseViewCmdPanel.class)),
				new ModDesc("GW_PARAMETERLISTE",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_ZUORD_PL_PARAM_EDITOR",
						modifier(SELDATORViewPanel.class, null)),
				new ModDesc("GW_ZUORD_PL_PARAMETER",
						modifier(SELDATORViewPanel.class, null)),
		});
	}

	/**
	 * Both classes are captured by the returned lambda, so one call yields a reusable modifier; a
	 * null argument means that part of the view description is left as it was.
	 */
	private ViewDescModifier modifier(Class<? extends ViewPanel> panelType,
			Class<? extends AbstractCmdPanel> cmdPanelType)
	{
		return (viewContext, viewDesc) -> {
			// The property is added on every application, whatever panel classes were passed.
			ViewProperties.addProperty(viewDesc,
					ViewProperties.ViewPropertyKey.ONE_ROW_FOR_EACH_SELECTED_MASTER);

			if (panelType != null)
			{
				viewDesc.setPanelType(panelType.getName());
				// Clearing the parameters means none set for the replaced panel type are carried
				// over to the new one.
				viewDesc.setPanelParams(null);
			}
			if (cmdPanelType != null)
			{
				// Only the fully qualified class name is stored in the description, not the class
				// object.
				viewDesc.setCmdPanelType(cmdPanelType.getName());
				viewDesc.setCmdPanelParams(null);
			}
		};
	}

}
