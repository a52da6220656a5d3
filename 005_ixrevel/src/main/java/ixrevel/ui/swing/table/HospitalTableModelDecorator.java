package ixrevel.ui.swing.table;

import javax.swing.table.TableModel;

/**
 * Hands a cell whose value fails to processPatient, which supplies what is shown instead.
 */
public abstract class HospitalTableModelDecorator<T extends TableModel> extends TableModelDecorator<T> {

    private static final long serialVersionUID = 1L;

    protected HospitalTableModelDecorator() {
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        try {
            return super.getValueAt(rowIndex, columnIndex);
        } catch (final Exception failure) {
            return processPatient(rowIndex, columnIndex, failure);
        }
    }

    public abstract Object processPatient(int rowIndex, int columnIndex, Exception failure);
}
