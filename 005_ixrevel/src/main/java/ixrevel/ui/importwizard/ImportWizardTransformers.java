/*
 * Turns per-column settings in a Properties map into Function transformers for the preview tables.
 * The "typeN" key selects a date parser ("D"), a number parser ("N", optionally reduced to an
 * integer string) or TypeWizardPanel.PASS_THROUGH_TRANSFORMER. The "transformN" key selects a
 * Groovy expression ("E"), a dictionary lookup ("D") or
 * TransformWizardPanel.PASS_THROUGH_TRANSFORMER. A missing key gives null. The nested classes wrap
 * library transformers, and their toString returns a short label such as the date pattern,
 * "Numerisch", the expression or the dictionary title.
 */
package ixrevel.ui.importwizard;

import com.google.common.base.Strings;

import ixrevel.functors.DateTransformer;
import ixrevel.functors.GroovyScriptTransformer;
import ixrevel.functors.NumberTransformer;
import ixrevel.functors.TransformerDecorator;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Function;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.functors.MapTransformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ImportWizardTransformers {

	private final static Logger logger = LoggerFactory.getLogger(ImportWizardTransformers.class);

	private ImportWizardTransformers() {
	}

	static Function<Object, ?> makeColumnTypeTransformer(final Properties props, final int columnIndex) {
		// The first column reads "type0".
		final String type = props.getProperty("type" + columnIndex);
		if (type == null) {
			return null;
		}
		if ("D".equals(type)) {
			final String datePattern = TypeWizardPanel.readDatePattern(props, columnIndex);
			return ToDateTransformer.newToDateTransformer(datePattern);
		} else if ("N".equals(type)) {
			final String groupingSeparator = TypeWizardPanel.readGroupingSeparator(props, columnIndex);
			final String decimalSeparator = TypeWizardPanel.readDecimalSeparator(props, columnIndex);
			final boolean integerType = TypeWizardPanel.readIntegerType(props, columnIndex);
			final ToNumberTransformer toNumberTransformer = ToNumberTransformer.newToNumberTransformer(groupingSeparator, decimalSeparator);
			// For integer columns the parsed number is rendered as a string of its long value, so
			// a parsed 1234.56 becomes "1234".
			return integerType ? new ToIntegerstringTransformer(toNumberTransformer) : toNumberTransformer;
		} else {
			return TypeWizardPanel.PASS_THROUGH_TRANSFORMER;
		}
	}

	private static final class ToDateTransformer extends DateTransformer {

		private ToDateTransformer(final String datePattern) {
			// The pattern is captured in a ThreadLocal, so each thread gets its own
			// SimpleDateFormat.
			super(makeDateFormatter(datePattern));
		}

		static ToDateTransformer newToDateTransformer(final String datePattern) {
			return new ToDateTransformer(datePattern);
		}

		@Override
		public String toString() {
			final DateFormat dateFormat = this.getDateFormat();
			// Gives the pattern, for example "dd.MM.yyyy", or "Datum" when the format is not a
			// SimpleDateFormat.
			return (dateFormat instanceof SimpleDateFormat) ? ((SimpleDateFormat) dateFormat).toPattern() : "Datum";
		}

		private static ThreadLocal<DateFormat> makeDateFormatter(final String datePattern) {
			return ThreadLocal.withInitial(() -> new SimpleDateFormat(datePattern));
		}

	}

	private static final class ToNumberTransformer extends NumberTransformer {

		private static final Logger logger = LoggerFactory.getLogger(ToNumberTransformer.class);

		/**
		 * True when the decimal separator is null or empty; apply then narrows its results.
		 */
		private final boolean nonFractional;

		private ToNumberTransformer(final String groupingSeparator, final String decimalSeparator, final DecimalFormatSymbols decimalFormatSymbols) {
			super(makeDecimalFormatter(groupingSeparator, decimalSeparator, decimalFormatSymbols));
			this.nonFractional = Strings.isNullOrEmpty(decimalSeparator);
		}

		/**
		 * Both strings must be non-null, because length() is called on them. A grouping separator
		 * is applied only when it is exactly one character; otherwise the default-locale symbol
		 * stays. A decimal separator that is not exactly one character falls back to the first
		 * character of DEFAULT_DECIMAL_SEPARATOR.
		 */
		static ToNumberTransformer newToNumberTransformer(final String groupingSeparator, final String decimalSeparator) {
			final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
			if (groupingSeparator.length() == 1) {
				decimalFormatSymbols.setGroupingSeparator(groupingSeparator.charAt(0));
			}
			decimalFormatSymbols.setDecimalSeparator((decimalSeparator.length() == 1) ? decimalSeparator.charAt(0) : TypeWizardPanel.DEFAULT_DECIMAL_SEPARATOR.charAt(0));
			return new ToNumberTransformer(groupingSeparator, decimalSeparator, decimalFormatSymbols);
		}

		@Override
		public Number apply(final Object input) {
			try {
				// A FunctorException from the parent's apply is logged at debug level and turned
				// into null, so a value that cannot be parsed gives null instead of an exception.
				final Number transformedInput = super.apply(input);
				return this.nonFractional ? ToNumberTransformer.toNonFractionalNumber(transformedInput) : transformedInput;
			} catch (FunctorException e) {
				ToNumberTransformer.logger.debug("ignored exception by intention", e);
				return null;
			}
		}

		private static Number toNonFractionalNumber(final Number transformedInput) {
			// Integer and Long pass through unchanged, and null stays null; any other Number is
			// truncated by intValue, so a Double 7.9 becomes Integer 7.
			return switch (transformedInput) {
        case null       ->  null;
				case Integer n  ->  n;
				case Long n     ->  n;
				default         ->  transformedInput.intValue();
			};
		}

		@Override
		public String toString() {
			return "Numerisch";
		}

		private static ThreadLocal<NumberFormat> makeDecimalFormatter(final String groupingSeparator, final String decimalSeparator, final DecimalFormatSymbols decimalFormatSymbols) {
			return ThreadLocal.withInitial(() -> {
				final DecimalFormat decimalFormat = new DecimalFormat();
				if (Strings.isNullOrEmpty(decimalSeparator)) {
					/* kann nur noch Ganzzahlen entgegennehmen */
					decimalFormat.setParseIntegerOnly(true);
				}
				decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
				// Grouping is used only for a one-character separator. With a one-character
				// decimal separator, formatting always shows it with at least one fraction digit,
				// so 5 renders as "5,0" when ',' is the separator.
				decimalFormat.setGroupingUsed(groupingSeparator.length() == 1);
				decimalFormat.setDecimalSeparatorAlwaysShown(decimalSeparator.length() == 1);
				decimalFormat.setMinimumFractionDigits(decimalSeparator.length() == 1 ? 1 : 0);
				return decimalFormat;
			});
		}

	}

	private static final class ToIntegerstringTransformer implements Function<Object, String> {

		private final ToNumberTransformer toNumbersTransformer;

		private ToIntegerstringTransformer(final ToNumberTransformer toNumbersTransformer) {
			this.toNumbersTransformer = toNumbersTransformer;
		}

		@Override
		public String apply(final Object value) {
			final Number nur = this.toNumbersTransformer.apply(value);
			// A null result from the parser gives an empty string. Otherwise longValue truncates
			// toward zero, so 12.9 gives "12" and -12.9 gives "-12".
			return (nur == null ? "" : String.valueOf(nur.longValue()));
		}

		@Override
		public String toString() {
			return this.toNumbersTransformer.toString();
		}

	}

	static Function<Object, Object> makeColumnValueTransformer(final Properties props, final int columnIndex,
					final DictionaryLoader<?, ?> dictionaryLoader) {
		// The first column reads "transform0".
		final String transformation = props.getProperty("transform" + columnIndex);
		if (transformation == null) {
			return null;
		}
		if ("E".equals(transformation)) {
			final String expression = TransformWizardPanel.readExpression(props, columnIndex);
			// Any exception while building or resetting the script is logged. The column then
			// falls back to the pass-through transformer labelled "(Formelfehler)", so the
			// exception does not propagate to the caller.
			try {
				final GroovyScriptTransformer groovyScriptTransformer = new GroovyScriptTransformer();
				groovyScriptTransformer.reset(expression);
				return ToStringTransformerDecorator.of(groovyScriptTransformer, expression);
			} catch (final Exception e) {
				ImportWizardTransformers.logger.debug("Formelfehler", e);
				return ToStringTransformerDecorator.of(TransformWizardPanel.PASS_THROUGH_TRANSFORMER, "(Formelfehler)");
			}
		} else if ("D".equals(transformation)) {
			// A null dictionary fails with a NullPointerException. MapTransformer looks each input
			// up in dictionary.getMap(), so inputs that are not keys give null.
			final Dictionary<?, ?> dictionary = Objects.requireNonNull(TransformWizardPanel.readDictionary(props, columnIndex, dictionaryLoader));
			final Function<?, ?> dictionaryTransformer = MapTransformer.mapTransformer(dictionary.getMap());
			final String dictionaryTitle = TransformWizardPanel.maskDictionaryTitle(dictionary.getTitle());
			return ToStringTransformerDecorator.of(dictionaryTransformer, dictionaryTitle);
		} else {
			return TransformWizardPanel.PASS_THROUGH_TRANSFORMER;
		}
	}

	/**
	 * The transformation is left to TransformerDecorator; only toString is replaced, by the given
	 * label.
	 */
	private static final class ToStringTransformerDecorator extends TransformerDecorator {

		private final String toStringValue;

		private ToStringTransformerDecorator(final Function<Object, ?> transformerToDecorate, final String toStringValue) {
			super(transformerToDecorate);
			this.toStringValue = toStringValue;
		}

		/**
		 * Takes a raw Function, so transformers with wildcard types can be passed without a cast.
		 */
		static ToStringTransformerDecorator of(final Function transformerToDecorate, final String toStringValue) {
			return new ToStringTransformerDecorator(transformerToDecorate, toStringValue);
		}

		@Override
		public String toString() {
			return this.toStringValue;
		}

	}

}
