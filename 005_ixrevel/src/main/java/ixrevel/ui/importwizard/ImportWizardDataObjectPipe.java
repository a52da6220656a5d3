package ixrevel.ui.importwizard;

import ixrevel.io.DataObject;
import ixrevel.io.DataObjectFactory;
import ixrevel.io.DataObjectMetaData;
import ixrevel.io.SimpleDataObjectFactory;
import ixrevel.io.TransformDataObjectDecorator;
import ixrevel.io.TransposeDataObjectDecorator;
import ixrevel.io.TransposeMetaDataDataObjectDecorator;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;

/**
 * Turns an input record into target records as the wizard's preview does: the "expand" values are
 * appended at the expand offset, the column types and value transformations applied, the columns
 * assigned (one redirection mapping at a time) and the target transformers applied. A failing value
 * makes output() throw, so the record is not passed on.
 */
final class ImportWizardDataObjectPipe {

	private final Properties props;
	private final ImportWizardDialog wizard;
	private final DataObjectMetaData targetMetaData;
	private final List<String> expandValues = new ArrayList<>();
	private final DataObjectFactory inputFactory = new SimpleDataObjectFactory();
	private final DataObjectFactory outputFactory;
	private int expandOffset = -1;
	private TransformDataObjectDecorator transformed;
	private TransposeDataObjectDecorator transposed;
	private TransposeMetaDataDataObjectDecorator target;

	private ImportWizardDataObjectPipe(final Properties props, final ImportWizardDialog wizard, final DataObjectMetaData targetMetaData) {
		this.props = props;
		this.wizard = wizard;
		this.targetMetaData = targetMetaData;
		this.outputFactory = new SimpleDataObjectFactory(targetMetaData);
		for (int n = 1; props.getProperty("expand" + n + ".name") != null; n++) {
			expandValues.add(wizard.resolveProperties(props.getProperty("expand" + n + ".value")));
		}
	}

	static ImportWizardDataObjectPipe newImportwizardDataObjectPipe(final Properties props, final ImportWizardDialog wizard,
			final DataObjectMetaData targetMetaData) {
		return new ImportWizardDataObjectPipe(props, wizard, targetMetaData);
	}

	/** The number of input columns; the expand values follow them. -1 while unset. */
	void setExpandOffset(final int expandOffset) {
		this.expandOffset = expandOffset;
	}

	int getExpandOffset() {
		return expandOffset;
	}

	void input(final DataObject dob) throws InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		final DataObject expanded = inputFactory.makeDataObject();
		for (int i = 0; i < expandOffset; i++) {
			expanded.add(dob.containsObject(i) ? dob.getObject(i) : null);
		}
		expandValues.forEach(expanded::add);
		if (transformed == null) {
			transformed = new TransformDataObjectDecorator(expanded, makeColumnTransformers(expanded.size()));
			transposed = new TransposeDataObjectDecorator(transformed, new int[0]);
			target = new TransposeMetaDataDataObjectDecorator(transposed, targetMetaData);
		} else {
			transformed.reset(expanded);
		}
	}

	@SuppressWarnings("unchecked")
	private Function<Object, ?>[] makeColumnTransformers(final int columnCount) {
		final Function<Object, ?>[] transformers = new Function[columnCount];
		for (int i = 0; i < columnCount; i++) {
			final Function<Object, ?> type = ImportWizardTransformers.makeColumnTypeTransformer(props, i);
			final Function<Object, Object> value = ImportWizardTransformers.makeColumnValueTransformer(props, i, wizard);
			transformers[i] = x -> {
				final Object typed = type == null ? x : type.apply(x);
				return value == null ? typed : value.apply(typed);
			};
		}
		return transformers;
	}

	void setRedirectionMapping(final int[] mapping) {
		transposed.setMappings(mapping);
	}

	/** A new record with the target's meta data; every value is computed here. */
	DataObject output() {
		final DataObject dob = outputFactory.makeDataObject();
		target.forEach(dob::add);
		return dob;
	}
}
