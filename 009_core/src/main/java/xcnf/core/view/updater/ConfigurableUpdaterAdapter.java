package xcnf.core.view.updater;

/**
 * Base of updaters configured by JSON UPDATER_PARAMS (constructor jsonFields, configurable fields).
 */
public class ConfigurableUpdaterAdapter extends UpdaterAdapter {
}
