package xcnf.core.context;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * One login to the XCNF database: its data source, user properties and per-context services.
 * <p>
 * Database work joins the transaction that {@link ViewContexts#applyInTransaction} runs on the
 * current thread: {@link #getJdbcTemplate()} (and {@code DataSourceUtils.getConnection(getDataSource())})
 * hand out the transaction's connection there, and an auto-commit connection outside of one.
 */
public class ViewContext {
    private final XCNFDataSource dataSource;
    private final Map<String, Object> userProperties;
    private final DataSourceTransactionManager transactionManager;
    private final JdbcTemplate jdbcTemplate;
    private final Map<Class<?>, Object> instances = new HashMap<>();

    public ViewContext(final XCNFDataSource dataSource, final Map<String, Object> userProperties) {
        this.dataSource = dataSource;
        this.userProperties = Map.copyOf(userProperties);
        this.transactionManager = new DataSourceTransactionManager(dataSource);
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    public XCNFDataSource getDataSource() {
        return dataSource;
    }

    /** The properties given at login, keys from {@link XCNFUserPropertyBuilder}. */
    public Map<String, Object> getUserProperties() {
        return userProperties;
    }

    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    DataSourceTransactionManager getTransactionManager() {
        return transactionManager;
    }

    /**
     * The context's single instance of the given service class, created on first request through
     * its constructor taking a ViewContext, else its no-argument constructor.
     */
    public synchronized <T> T getInstance(final Class<T> type) {
        Object instance = instances.get(type);
        if (instance == null) {
            instance = newInstance(type);
            instances.put(type, instance);
        }
        return type.cast(instance);
    }

    private Object newInstance(final Class<?> type) {
        try {
            for (final Constructor<?> constructor : type.getDeclaredConstructors()) {
                if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0] == ViewContext.class) {
                    constructor.setAccessible(true);
                    return constructor.newInstance(this);
                }
            }
            final Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (final ReflectiveOperationException exc) {
            throw new IllegalArgumentException("can't create " + type.getName() + " for the view context", exc);
        }
    }

    /** Drops the services and closes the database connections. */
    public synchronized void destroy() {
        instances.clear();
        dataSource.close();
    }
}
