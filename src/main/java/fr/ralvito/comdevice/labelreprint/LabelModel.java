/*
 * Backs a read-only Swing table of labels, one row per added Label, with a date column followed by
 * three text columns. Column headers are localized messages looked up by key. The model keeps the
 * JTable it serves so that add can scroll the new row into view.
 */
package fr.ralvito.comdevice.labelreprint;

import fr.ralvito.comdevice.i18n.Msg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Modèle de la table des étiquettes : date, numéro de suivi, imprimante, port (lecture seule).
 */
public class LabelModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private static final Msg MSG = Msg.getInstance();
	private static final String[] COLUMN_KEYS = { "reprint.col.date", "reprint.col.lt", "reprint.col.printer", "reprint.col.port" };

	/**
	 * Row order is insertion order, so a row's model index is its list index; add relies on this
	 * when it takes the size before adding as the new row.
	 */
	private final transient List<Label> labels = new ArrayList<Label>();
	private final JTable table;

	public LabelModel(JTable table) {
		this.table = table;
	}

	/**
	 * Ajoute une étiquette en fin de table et l'affiche ; une ligne non reconnue (null) est ignorée.
	 */
	public void add(Label label) {
		if (label != null) {
			int row = labels.size();
			labels.add(label);
			fireTableRowsInserted(row, row);
			// The model row is converted to a view row because a sorter can reorder rows;
			// scrolling to the model index would show the wrong row.
			table.scrollRectToVisible(table.getCellRect(table.convertRowIndexToView(row), 0, true));
		}
	}

	public Label get(int index) {
		return labels.get(index);
	}

	public List<Label> getLabels() {
		return labels;
	}

	@Override
	public int getRowCount() {
		return labels.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_KEYS.length;
	}

	@Override
	public String getColumnName(int column) {
		return MSG.getString(COLUMN_KEYS[column]);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Declaring Date for column 0 lets the table render and sort that column as dates instead
		// of text.
		return column == 0 ? Date.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		Label label = labels.get(row);
		switch (column) {
		case 0:
			return label.getDate();
		case 1:
			return label.getLt();
		case 2:
			return label.getImprimante();
		default:
			return label.getPort();
		}
	}
}
