package ixrevel.functors;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.function.UnaryOperator;

import org.apache.commons.collections4.FunctorException;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.CompilationCustomizer;
import org.codehaus.groovy.control.customizers.ImportCustomizer;
import org.codehaus.groovy.control.customizers.SecureASTCustomizer;

/**
 * Groovy-script-based Transformer.
 */
public final class GroovyScriptTransformer implements UnaryOperator<Object> {

    /** Name of the variable that holds the input inside the script. */
    private static final String VARIABLE_X = "x";

    /**
     * One compiler configuration and shell serve every later reset. Scripts are limited to the
     * imports, tokens, constant types and receiver classes set here, with closures and method
     * definitions refused.
     */
    public GroovyScriptTransformer() {
        final var designatedClassLoader = this.getClass().getClassLoader();
        // The caller's context classloader is saved so the finally block can restore it even when
        // configuration or shell creation throws.
        final var recentTcclClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            config = new CompilerConfiguration();
            // Timestamp, Date and static RoundingMode members are imported automatically, so
            // scripts need not import them. Only these, BigDecimal and static Math members pass
            // the import checks.
            final var imports = new ImportCustomizer().addImports(Timestamp.class.getName(), Date.class.getName())
                    .addStaticStars(RoundingMode.class.getName());
            final var secureASTCustomizer = new SecureASTCustomizer();
            secureASTCustomizer.setClosuresAllowed(false);
            secureASTCustomizer.setMethodDefinitionAllowed(false);
            secureASTCustomizer.setAllowedStaticStarImports(List.of(Math.class.getName(), RoundingMode.class.getName()));
            secureASTCustomizer.setAllowedImports(List.of(BigDecimal.class.getName(), Timestamp.class.getName(), Date.class.getName()));
            // The token, constant type and receiver lists are static fields. They are set when the
            // class loads, so they are ready here although declared further down.
            secureASTCustomizer.setAllowedTokens(TOKENS_WHITE_LIST);
            secureASTCustomizer.setAllowedConstantTypesClasses(CONSTANT_TYPES_WHITE_LIST);
            secureASTCustomizer.setAllowedReceiversClasses(RECEIVERS_CLASSES_WHITE_LIST);

            config.addCompilationCustomizers(imports, secureASTCustomizer);

            // - the shell is created with this class's classloader set as the thread context classloader
            Thread.currentThread().setContextClassLoader(designatedClassLoader);
            groovyShell = new GroovyShell(designatedClassLoader, new Binding(), config);
        } finally {
            // restore recent tccl classloader immediately
            Thread.currentThread().setContextClassLoader(recentTcclClassLoader);
        }
    }

    /** See SecureASTCustomizer.setAllowedTokens(List). {@link #reset(String)} will complain the text is in-secure if it contains
     * any token other than ones listed herein. */
    private static final List<Integer> TOKENS_WHITE_LIST = //
            List.of(200, 201, 202, 203, 205, 206, 250, 260, 123, 120, 124, 125, 126, 127, 160, 162, 164, 280,
                            281, 282, 310, 330, 340, 341, 342, 400, 440, 450, 451);

    /** See SecureASTCustomizer.setAllowedConstantTypesClasses(List<? extends Class>). {@link #reset(String)} will complain the text
     * is in-secure if it contains any unsuitable constants other than ones listed here. */
    private static final List<Class> CONSTANT_TYPES_WHITE_LIST = List.of(Object.class, Integer.class, Float.class, Long.class, Double.class,
            BigDecimal.class, int.class, long.class, float.class, double.class,
            String.class,
            Date.class, Timestamp.class);

    /** See SecureASTCustomizer.setAllowedReceiversClasses(List<? extends Class>). {@link #reset(String)} will complain the text is
     * in-secure if it contains any method call to other objects other than ones listed here. Object is left out, as an untyped
     * value such as x counts as one and would let any call through. */
    private static final List<Class> RECEIVERS_CLASSES_WHITE_LIST = List.of(Number.class, Integer.class, Float.class,
            Long.class, Double.class, BigDecimal.class, RoundingMode.class,
            String.class, Date.class, Timestamp.class, Math.class);
    private final GroovyShell groovyShell;
    private final CompilerConfiguration config;
    /**
     * Null until a reset succeeds; while null, apply passes input through unchanged.
     */
    private Script script;

    /**
     * Resets the transformer to the given expression, which is compiled with the imports and white lists stated above. On a
     * compilation failure the script is cleared and the failure is rethrown.
     *
     * @param expression Groovy script.
     */
    public void reset(final String expression) {
        try {
            // White list violations surface here as compilation failures, so a disallowed
            // expression fails in reset rather than in apply.
            this.script = groovyShell.parse(expression);
        } catch (final CompilationFailedException compilationFailed) {
            // A failed reset clears the script, so the previous expression no longer runs.
            script = null;
            throw compilationFailed;
        }
    }

    @Override
    public Object apply(final Object input) {
        if (script == null) {
            return input;
        } else {
            try {
                // A fresh binding per call exposes the input as x and keeps variables from one run
                // out of the next.
                final var binding = new Binding();
                binding.setVariable(VARIABLE_X, input);
                script.setBinding(binding);
                return script.run();
            } catch (final RuntimeException runtimeException) {
                // Runtime failures of the script are wrapped in FunctorException.
                throw new FunctorException(runtimeException);
            }
        }
    }
}
