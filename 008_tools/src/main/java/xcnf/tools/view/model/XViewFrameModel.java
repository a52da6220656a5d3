/*
 * Maps virtual columns onto physical ones in a view-definition model. QUERY is stored as
 * 4000-character chunks in VQ2 to VQ5 and VQ1 and is joined back on read. PROPERTIES and OPTIONS
 * are each a bit mask inside the one integer PROPS column. Each mask is the sum of the keys of a
 * keylist and is computed lazily once. configure() must run before getValueAt or setValueAt,
 * because it resolves the column indexes they use.
 */
package xcnf.tools.view.model;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class XViewFrameModel extends SimpleViewModel {
	private static final long serialVersionUID = 1L;

	private int propsIndex;
	/**
	 * -1 means not yet computed. calculateSum fills each sum on first use and keeps it for the
	 * life of the model.
	 */
	private int propertiesSum = -1;
	private int optionsSum = -1;
	private int vq1Index;
	private int[] vqIndexes;
	private int[] allButLastVqIndexes;

	@ConfigurableConstructor
	public XViewFrameModel(
			@ConfigurableParameter(type=ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT )
			final ViewContext viewContext ) {
		super( viewContext );
	}//constructor

	@Override
	public void configure() {
		super.configure();
		propsIndex = findColumn("PROPS");
		vq1Index = findColumn("VQ1");
		vqIndexes = new int[] { findColumn("VQ2"), findColumn("VQ3"), findColumn("VQ4"), findColumn("VQ5"), vq1Index };
		//VQ1 holds the last part of the query, so it comes last
		allButLastVqIndexes = Arrays.copyOfRange( vqIndexes,  0,  vqIndexes.length - 1 );
		return;
	}//configure()


	@Override
	public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
		if( ViewModels.isColumnIndexAnyOf(this, columnIndex, "QUERY") ) {
			setViewQuery((String) value, rowIndex);
		}
		else if( ViewModels.isColumnIndexAnyOf(this, columnIndex, "PROPERTIES", "OPTIONS") && propsIndex != -1 ) {
			final int mask = value == null ? 0 : (Integer) value;
			final Integer propsValue = ViewModels.getValueAt(this, rowIndex, propsIndex, Integer.class);
			int props = propsValue == null ? 0 : propsValue;
			// Only this column's bits are cleared before OR-ing in the new value. Example: PROPS
			// 11 with a PROPERTIES mask of 3 gives 8; setting 1 stores 9, and the OPTIONS bits
			// stay unchanged.
			props &= ~ calculateSum(columnIndex);
			super.setValueAt( mask | props, rowIndex,  propsIndex);
		}
		else {
			super.setValueAt(value, rowIndex, columnIndex);
		}
		return;
	}//setValueAt()


	private void setViewQuery(final String value, final int rowIndex) {
		// A null or empty query clears all five chunk columns.
		if( Strings.isNullOrEmpty(value) ) {
			for( int vqIndex: vqIndexes ) {
				setValue(null, rowIndex, vqIndex);
			}
		}
		else {
			// Example: a 9000-character query gives chunks of 4000, 4000 and 1000. The 1000 goes
			// to VQ1, the first two go to VQ2 and VQ3, and VQ4 and VQ5 are set to null.
			final List<String> splittedQuery = Lists.newArrayList( Splitter.fixedLength(4000).split(value) );
			final String lastPart = splittedQuery.remove( splittedQuery.size() - 1 );
			setValue(lastPart, rowIndex, vq1Index);
			final Iterator<String> firstParts = splittedQuery.iterator();
			for( int vqIndex: allButLastVqIndexes ) {
				setValue( firstParts.hasNext() ? firstParts.next() : null, rowIndex, vqIndex );
			}
			// More than five chunks, i.e. over 20000 characters, end here. The five columns have
			// already been written by this point.
			if( firstParts.hasNext() ) {
				throw new IllegalArgumentException("remaining part:\n" + firstParts.next() + "\nfrom:\n" + value);
			}
		}
		return;
	}//setViewQuery()


	/**
	 * The keylist sum acts as the column's mask; for example, keys 1, 2 and 4 give 7. Columns
	 * other than PROPERTIES and OPTIONS get 0, which clears nothing.
	 */
	private int calculateSum(final int columnIndex) {
		if( ViewModels.isColumnIndexAnyOf(this, columnIndex, "PROPERTIES") ) {
			if( propertiesSum == -1 ) {
				propertiesSum = getKeySum("XCNF_SL_PROPERTY");
			}
			return propertiesSum;
		}

		if( ViewModels.isColumnIndexAnyOf(this, columnIndex, "OPTIONS") ) {
			if( optionsSum == -1 ) {
				optionsSum = getKeySum("XCNF_SL_OPTION");
			}
			return optionsSum;
		}

		return 0;
	}//calculateSum()


	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		if( ViewModels.isColumnIndexAnyOf(this, columnIndex, "QUERY") ) {
			return getViewQuery(rowIndex);
		}
		else if( ViewModels.isColumnIndexAnyOf(this, columnIndex, "PROPERTIES", "OPTIONS") && propsIndex != -1 )  {
			final Integer keys = ViewModels.getValueAt(this, rowIndex, propsIndex, Integer.class);
			// Example: PROPS 9 with mask 3 reads as 1. A null PROPS counts as 0.
			return (keys == null ? 0 : keys) & calculateSum(columnIndex);
		}
		else {
			return super.getValueAt(rowIndex, columnIndex);
		}
	}//getValueAt()


	/**
	 * Chunks are read in the order VQ2 to VQ5 and then VQ1, matching how setViewQuery stored them.
	 * Null chunks are skipped, so an empty row gives "".
	 */
	private String getViewQuery(final int rowIndex) {
		final StringBuilder viewQuery = new StringBuilder(4000);
		for( final int vqIndex: vqIndexes ) {
			final String part = (String) getValue(rowIndex, vqIndex);
			if( part != null ) {
				viewQuery.append(part);
			}
		}
		return viewQuery.toString();
	}//getViewQuery()


	/**
	 * Adds up the non-null integer key values across every row of the keylist's base model.
	 */
	private int getKeySum(final String keylistName) {
		final Keylist<Integer, ?> keylist = ViewContexts.getKeylist( getViewContext(), keylistName );
		final ViewModel baseModel = keylist.getBaseModel();
		final int keyIndex = keylist.getKeyIndex();
		return IntStream.range( 0, baseModel.getRowCount() )
			.mapToObj( row -> ViewModels.getValueAt( baseModel, row, keyIndex, Integer.class ) )
			.filter( Objects::nonNull )
			.mapToInt( Integer::intValue )
			.sum();
	}//getKeySum()

}//XViewFrameModel
