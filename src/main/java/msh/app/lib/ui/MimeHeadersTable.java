/*
 * Shows a list of MIME headers as a two-column, single-selection table and changes that list
 * through its own add, set and remove methods. The anonymous model reads the headers field on
 * every call, so whichever collection was last passed to setHeaders is what appears. getHeaders
 * returns that same instance with the table's changes in it. Each mutating method fires a model
 * event afterwards so the view repaints and re-reads the row count.
 */
package msh.app.lib.ui;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;

/**
 * Two columns, name and value. The table edits the collection given to setHeaders in place.
 */
public class MimeHeadersTable extends JTable
{
    private static final long serialVersionUID = -6420958327165209731L;
    /**
     * Starts empty so the model can answer before setHeaders is called.
     */
    private MimeHeaderCollection headers = new MimeHeaderCollection();
    private final AbstractTableModel model = new AbstractTableModel()
    {
        private static final long serialVersionUID = 2418859631772071493L;

        @Override
        public int getRowCount()
        {
            return headers.size();
        }

        @Override
        public int getColumnCount()
        {
            return 2;
        }

        @Override
        public String getColumnName(int column)
        {
            return column == 0 ? "Name" : "Value";
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            MimeHeader header = headers.get(row);
            // Column 0 is the name; any other index, in practice 1, is the value.
            return column == 0 ? header.getName() : header.getValue();
        }
    };

    // --------------------------------------------------------------------------

    public MimeHeadersTable()
    {
        setModel(model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setFillsViewportHeight(true);
        // A fixed column order keeps view column 0 matching model column 0, the name.
        getTableHeader().setReorderingAllowed(false);
    }

    // --------------------------------------------------------------------------

    public void setHeaders(MimeHeaderCollection headers)
    {
        this.headers = headers;
        // The whole list changed identity, so every row is redrawn and the row count re-read.
        model.fireTableDataChanged();
    }

    // --------------------------------------------------------------------------

    public MimeHeaderCollection getHeaders()
    {
        return headers;
    }

    // --------------------------------------------------------------------------

    public MimeHeader getHeaderAt(int index)
    {
        return headers.get(index);
    }

    // --------------------------------------------------------------------------

    public void addHeader(MimeHeader header)
    {
        headers.add(header);
        // The row count grew, so a full data change is fired rather than a single-row update.
        model.fireTableDataChanged();
    }

    // --------------------------------------------------------------------------

    public void setHeaderAt(int index, MimeHeader header)
    {
        headers.set(index, header);
        // The row count is unchanged, so only that one row is repainted.
        model.fireTableRowsUpdated(index, index);
    }

    // --------------------------------------------------------------------------

    public void removeHeaderAt(int index)
    {
        headers.remove(index);
        model.fireTableDataChanged();
    }
}
