package ixrevel.ui.importwizard;

import java.util.Properties;

/**
 * A named set of wizard settings. The name is null for settings not yet saved.
 */
public class Profile {

	/** Defaults of settings a profile may leave out; toString gives the property value. */
	public enum Parameter {
		HEADER_ROW_DEFAULT(false),
		TARGET_FORMAT_DEFAULT(true);

		private final boolean value;

		Parameter(final boolean value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return Boolean.toString(value);
		}
	}

	private final String name;
	private final Properties properties;

	public Profile(final String name, final Properties properties) {
		this.name = name;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public Properties getProperties() {
		return properties;
	}
}
