/*
 * Fills column 0 of a view model with the sorted names of the classes that
 * Reflections.findPublishedImplementorClasses returns for a designated class, filtered by a Scope.
 * The designated class comes either from the configured designatedClassType string, in the
 * four-argument configure, or from the first token of parseParams. One of those must run before
 * the no-argument configure or refreshHook, because both run the search with designatedClass and
 * scope.
 */
package xcnf.tools.view.model;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorEnum;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.util.Iterator;
import java.util.Objects;
import java.util.function.Predicate;

import xcnf.core.context.ViewContext;
import xcnf.core.util.Reflections;
import xcnf.core.view.model.SimpleViewModel;

public final class ImplementorSearchModel extends SimpleViewModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant carries the class filter passed to the implementor search. ANY_NON_INTERNAL is
	 * the default both in the field and in the editor options.
	 */
	enum Scope {
		ANY_NON_INTERNAL(Reflections.anyNonInternalClass()),
		ANY_PUBLISHED( Reflections.anyPublishedClass());

		private final Predicate<? super Class<?>> classFilter;

		private Scope(final Predicate<? super Class<?>> classFilter) {
			this.classFilter = classFilter;
		}//constructor

		public final Predicate<? super Class<?>> getClassFilter() {
			return classFilter;
		}//getClassFilter
	}//Scope


	@ConfigurableField(
			editor = EditorString.class,
			label = "designatedClassType",
			description = "The designated class type to search for implementors.")
	@EditorString.EdOptsString()
	private String designatedClassType;

	private Class<?> designatedClass;

	@ConfigurableField(
			editor = EditorEnum.class,
			label = "scope", description = "The scope to search for implementors.")
	@EditorEnum.EdOptsEnum(sourceType = Scope.class, dflt = "ANY_NON_INTERNAL")
	private Scope scope = Scope.ANY_NON_INTERNAL;


	@ConfigurableConstructor
	public ImplementorSearchModel(
			@ConfigurableParameter(type=ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT )
			final ViewContext viewContext ) {
		super( viewContext );
	}//constructor


	@Override
	public void configure(final JsonElement config, final ViewContext context, final ConfigurableFactory edtCtx, final ConfigEditor<?> configEditor) throws ConfigurationException {
		super.configure(config, context, edtCtx, configEditor);

		try {
			// An unknown class name becomes a ConfigurationException, so configuration fails
			// instead of leaving designatedClass unset.
			designatedClass = Class.forName( designatedClassType );
		}
		catch( final ClassNotFoundException classNotFound ) {
			throw new ConfigurationException(classNotFound);
		}
		return;
	}//configure()


	/**
	 * Tokens are split on runs of whitespace, e.g. "java.lang.Runnable ANY_PUBLISHED". The first
	 * token is the class name and the optional second must be an exact Scope constant name, or
	 * valueOf throws IllegalArgumentException. Any further tokens are ignored. An empty or blank
	 * string yields no tokens, so next() throws NoSuchElementException.
	 */
	public void parseParams(String params) {
		final Iterator<String> splittedParams =
			Splitter.on( CharMatcher.whitespace() ).omitEmptyStrings().split( Objects.requireNonNull(params) ).iterator();
		try {
			String className  = splittedParams.next();
			designatedClass = Class.forName( className );
		}
		catch( final ClassNotFoundException configuredClassNotFound ) {
			throw new IllegalArgumentException(configuredClassNotFound);
		}

		if( splittedParams.hasNext() ) {
			String classFilterOption  = splittedParams.next();
			scope = Scope.valueOf( classFilterOption );
		}
	}//parseParams()


	@Override
	public void configure() {
		super.configure();

		findAndAddImplementors();

		return;
	}//configure()


	/**
	 * changedRows is not used; every refresh runs the full search again and adds its rows through
	 * insertRow.
	 */
	protected void refreshHook(final int... changedRows) {
		findAndAddImplementors();
	}//refreshHook()


	private void findAndAddImplementors() {
		// Names are sorted in natural String order, and each gets its own newly inserted row.
		// confirm() runs once, after all rows are set.
		Reflections.findPublishedImplementorClasses( designatedClass, scope.getClassFilter() )
			.map( Class::getName )
			.sorted()
			.forEach( implementor -> setValueAt( implementor,  insertRow(), 0 ) );
		confirm();
	}//findAndAddImplementors()

}//ImplementorSearchModel
