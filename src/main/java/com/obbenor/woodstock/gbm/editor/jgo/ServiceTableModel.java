package com.obbenor.woodstock.gbm.editor.jgo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.JLabel;

/**
 * ServiceTableModel defines a table model that renders the values for each node's service
 * interface.
 *
 */
public class ServiceTableModel extends EditorTableModel {

  /**
   * Column indices
   */
  static final int NAME_COLUMN = 0;
  static final int VALUE_COLUMN = 1;
  static final int USE_XPATH = 2;
  static final int APPEND_FLAG_COLUMN = 3;
  static final int EDITABLE_FLAG_COLUMN = 4;
  /**
   * Only the first four columns are described in columnNames, so getColumnCount hides the
   * editable-flag and type columns. They are still read and written by index through getValueAt
   * and setValueAt.
   */
  static final int TYPE_COLUMN = 5;


  /**
   * Resource bundle for internationalization
   */
  protected static transient ResourceBundle rb = FlowBuilderMain.getResourceBundle();

  /**
   * Array list of rows. Each row is a ServiceTableData object.
   */
  private ArrayList rowData;

  /**
   * Flag to show whether or not this table is showing the input or output
   * variables.
   */
  private boolean mOutputMsg;

  /**
   * Array that defines the column names and widths
   */
  protected static final ColumnData[] columnNames = {
    new ColumnData(
        rb.getString("table_column_name"),
        100,
        JLabel.LEFT
    ),
    new ColumnData(
        rb.getString("table_column_value"),
        150,
        JLabel.LEFT
    ),
    new ColumnData(
        rb.getString("use_xpath"),
        150,
        JLabel.LEFT
    ),
    new ColumnData(
        rb.getString("append"),
        150,
        JLabel.LEFT
    )
  };

  /**
   * Default constructor
   */
  public ServiceTableModel() {
    mOutputMsg = false;
    rowData = new ArrayList();
  }

  /**
   * Use this constructor when you want the passed in data to be sorted.
   *
   * @param tableData
   * @param output
   */
  public ServiceTableModel(ArrayList tableData, boolean output) {
    mOutputMsg = output;
    // The table adopts tableData itself and sorts it in place.
    setRowData(tableData, true);
  }

  /**
   * Use this constructor when you want to choose whether the passed in data is sorted.
   *
   * @param tableData
   * @param output
   * @param sort  if true, then sort the row data
   */
  public ServiceTableModel(ArrayList tableData, boolean output, boolean sort) {
    mOutputMsg = output;
    setRowData(tableData, sort);
  }

  /**
   * Sets the output message flag.
   *
   * @param value
   */
  public void setIsOutputMessage(boolean value) {
    mOutputMsg = value;
  }

  /**
   * Returns true if its output message is set.
   *
   * @return mOutputMsg
   */
  public boolean isOutputMessage() {
    return mOutputMsg;
  }

  /**
   *  Sets the row data for the table.
   *
   *  @param dataArray    array list of data to be added
   *  @param sort         if true then its sorted
   */
  public void setRowData(ArrayList dataArray, boolean sort) {
    // point to it
    rowData = dataArray;

    // sort it
    if (sort) {
      // This sorts the caller's list in place and keeps a reference to it, so later changes to
      // that list show up in the table. The elements must be mutually Comparable.
      Collections.sort(rowData);
    }

  }

  /**
   * Returns the row data for the table.
   *
   * @return ArrayList
   */
  public ArrayList getRowData() {
    return rowData;
  }

  /**
   * Removes all the data in the row.
   *
   * @param rowNum
   */
  public void removeRow(int rowNum) {
    // Only the upper bound is checked. The row stays in the list with its data cleared, and no
    // table event fires.
    if (rowNum < rowData.size()) {
      ServiceTableData stData = (ServiceTableData) rowData.get(rowNum);
      stData.clear();
    } else {
      Logger.getInstance().errorMessage("ServiceTableModel.removeRow: Row number is out of range " + rowNum + ".");
    }
  }

  /**
   * Returns the number of columns.
   *
   * @return int
   */
  public int getColumnCount() {
    return columnNames.length;
  }

  /**
   * Returns the column name.
   *
   * @param col
   */
  public String getColumnName(int col) {
    return columnNames[col].getTitle();
  }

  /**
   * Returns the column width.
   *
   * @param col
   */
  public int getColumnWidth(int col) {
    return columnNames[col].getWidth();
  }

  /**
   * Returns the alignment.
   *
   * @param col
   */
  public int getAlignment(int col) {
    return columnNames[col].getAlignment();
  }

  /**
   * Returns the number of rows.
   */
  public int getRowCount() {
    return rowData.size();
  }

  /**
   * Returns the value at the specific row/column.
   *
   * @param row
   * @param column
   */
  public Object getValueAt(int row, int column) {
    // Only the upper bound is checked, so a negative row reaches ArrayList.get and throws
    // IndexOutOfBoundsException.
    if (row < getRowCount()) {
      ServiceTableData stData = (ServiceTableData) rowData.get(row);

      switch (column) {
        case NAME_COLUMN:
          return stData.getName();
        case VALUE_COLUMN:
          return stData.getUsedValue();
        case USE_XPATH:
          return new Boolean(stData.useXPath());
        case APPEND_FLAG_COLUMN:
          return new Boolean(stData.getAppend());
        case EDITABLE_FLAG_COLUMN:
          return new Boolean(stData.isEditable());
        case TYPE_COLUMN:
          return stData.getType();
        default:
          Logger.getInstance().errorMessage("ServiceTableModel.getValueAt(): Unexpected column index " + column + ".");
          break;
      }
    } else {
      Logger.getInstance().errorMessage("ServiceTableModel.getValueAt(): Unexpected row index " + row + ".");
    }

    return null;
  }

  /**
   * Sets the value at the specific row/column.
   *
   * @param obj
   * @param row
   * @param col
   */
  public void setValueAt(Object obj, int row, int col) {
    boolean changed = false;
    if (row < rowData.size()) {
      // get the row data
      ServiceTableData stData = (ServiceTableData) rowData.get(row);

      // decide what gets set
      switch (col) {
        // The caller must pass a String for the name, value and type columns and a Boolean for the
        // flag columns, or the cast throws ClassCastException.
        case NAME_COLUMN:
          // Names of output message rows are never changed; the value is dropped without an event.
          if (!mOutputMsg) {
            String value = (String) obj;
            if (EditorPanel.hasValueChanged(value, stData.getName())) {
              changed = true;
              stData.setName(value);
            }
          }
          break;

        case VALUE_COLUMN:
          String valuev = (String) obj;
          // The new value is compared against getValue, not the getUsedValue shown in this column.
          if (EditorPanel.hasValueChanged(valuev, stData.getValue())) {
            stData.setValue(valuev);
            changed = true;
          }
          break;

        case USE_XPATH:
          Boolean b = (Boolean) obj;
          if (EditorPanel.hasValueChanged(b, new Boolean(stData.useXPath()))) {
            stData.setUseXPath(b);
            changed = true;
          }
          break;

        case APPEND_FLAG_COLUMN:
          Boolean append = (Boolean) obj;
          if (EditorPanel.hasValueChanged(append, new Boolean(stData.getAppend()))) {
            stData.setAppend(append);
            changed = true;
          }
          break;

        case TYPE_COLUMN:
          String svalue = (String) obj;
          if (EditorPanel.hasValueChanged(svalue, stData.getType())) {
            changed = true;
            stData.setType(svalue);
          }
          break;
        // There is no case for the editable-flag column, so setting it only logs an error.
        default:
          Logger.getInstance().errorMessage("ServiceTableModel.setValueAt: Unexpected column index " + col + ".");
          break;
      }

      // fire change
      if (changed) {
        // Listeners are notified only when hasValueChanged reported a difference.
        this.fireTableCellUpdated(row, col);
      }
    } else {
      Logger.getInstance().errorMessage("ServiceTableModel.setValueAt: Unexpected row index " + row);
    }
  }

  /**
   * Returns true when the cell is editable.  The name column of an output
   * message is never editable.
   *
   * @param row
   * @param col
   */
  public boolean isCellEditable(int row, int col) {
    if (mOutputMsg && col == NAME_COLUMN) {
      return false;
    } else {
      // The row must be in range, because getValueAt returns null past the end and unboxing that
      // null throws NullPointerException.
      Boolean obj = (Boolean) getValueAt(row, EDITABLE_FLAG_COLUMN);
      return obj.booleanValue();
    }
  }
  

  /**
   * Delete all rows
   */
  public void deleteAllRows() {
    // Output message tables keep a fixed row set, so delete and insert calls return without any
    // change.
    if (mOutputMsg) {
      return;
    }
    if (rowData != null) {
      int size = getRowCount();
      rowData.clear();
      if (size > 0) {
        fireTableRowsDeleted(0, size - 1);
      }
    }
  }

  /**
   * Deletes the specified row.
   *
   * @param row
   */
  public void deleteRowAt(int row) {
    if (mOutputMsg) {
      return;
    }
    if (row < rowData.size()) {
      rowData.remove(row);
      fireTableRowsDeleted(row, row);
    } else {
      Logger.getInstance().errorMessage("ServiceTableModel.deleteRowAt(): Row index is out of range, row = " + row + ".");
    }
  }

  /**
   * Appends a new row and reports it as inserted at the specified row.
   *
   * @param row
   */
  public void insertRowAt(int row) {
    if (mOutputMsg) {
      return;
    }

    // create a new object at the end of the rowData
    ServiceTableData stData = new ServiceTableData();
    rowData.add(stData);

    // now fire update
    fireTableRowsInserted(row, row);
  }

  /**
   * Returns the row object at the specified index.
   *
   * @param    row          the row offset to the row object
   * @return   Object       row data object
   */
  public Object getObjectAt(int row) {
    if (row < rowData.size()) {
      return rowData.get(row);
    } else {
      Logger.getInstance().errorMessage("ServiceTableModel.getObjectAt(): Row index out of range " + row + ".");
      return null;
    }
  }

  /**
   * Appends the row object if it is a ServiceTableData.
   */
  public void setObjectAt(int row, Object data) {
    if (data instanceof ServiceTableData) {
      // The row argument is ignored. Matching objects are always appended and anything else is
      // dropped silently.
      rowData.add(data);
    }
  }
}
