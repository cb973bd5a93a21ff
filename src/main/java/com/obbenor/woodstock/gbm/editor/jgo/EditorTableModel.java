package com.obbenor.woodstock.gbm.editor.jgo;

import javax.swing.table.AbstractTableModel;

/**
 * Base of the table models of the editor's property panels.
 */
public abstract class EditorTableModel extends AbstractTableModel {
}
