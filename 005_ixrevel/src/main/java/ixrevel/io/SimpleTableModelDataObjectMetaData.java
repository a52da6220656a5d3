/*
 * Presents a Swing table model's columns as record meta data. The attribute count, names and
 * classes are read from the model on each call, so later column changes show through. Labels equal
 * the names, no attribute is mandatory, and the type is null.
 */
package ixrevel.io;

import javax.swing.table.TableModel;

/**
 * The columns of a table model as attributes: names and labels are the column names.
 */
public class SimpleTableModelDataObjectMetaData
implements DataObjectMetaData
{

    private static final long serialVersionUID = 1L;

    private final TableModel tableModel;

    public SimpleTableModelDataObjectMetaData(TableModel tableModel)
    {
        this.tableModel = tableModel;
    }

    @Override
    public Object getType()
    {
        return null;
    }

    @Override
    public int getAttributeCount()
    {
        return tableModel.getColumnCount();
    }

    @Override
    public String getAttributeName(int attributeIndex)
    {
        // The index is passed straight to the model, so its bounds are the model's column bounds.
        return tableModel.getColumnName(attributeIndex);
    }

    @Override
    public String getAttributeLabel(int attributeIndex)
    {
        return tableModel.getColumnName(attributeIndex);
    }

    @Override
    public Class<?> getAttributeClass(int attributeIndex)
    {
        // Whatever class the model reports for the column.
        return tableModel.getColumnClass(attributeIndex);
    }

    @Override
    public boolean isMandatory(int attributeIndex)
    {
        return false;
    }

}
