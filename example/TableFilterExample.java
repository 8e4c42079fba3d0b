/*
 * Builds a four-column table model with mixed cell types, picks a predicate factory from the
 * column name given on the command line, and applies that predicate through a TableRowSorter's row
 * filter. The rows that pass are then printed in view order. Exactly three arguments are read:
 * column, operator and value.
 */
import java.time.LocalDate;
import java.util.function.Predicate;

import javax.swing.RowFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import org.rentaza.swingbits.table.filter.PredicateFactory;

/**
 * Filters a small table on one column, as a Swing table's column filter does, and prints the rows
 * left in view. Opens no window. Run after the build:
 * java -cp target/classes example/TableFilterExample.java COLUMN OPERATOR VALUE
 */
public class TableFilterExample {

	public static void main(String[] args) {
		// The column names here are the same strings the switch matches and findColumn looks up,
		// so they must stay in step.
		DefaultTableModel model = new DefaultTableModel(new Object[] { "name", "amount", "date", "active" }, 0);
		model.addRow(new Object[] { "Anna", 12, LocalDate.of(2024, 1, 3), true });
		model.addRow(new Object[] { "Bob", 7.25, LocalDate.of(2024, 1, 5), false });
		model.addRow(new Object[] { "Daniel", 3.5, LocalDate.of(2024, 2, 1), false });
		// The amount column mixes Integer, Double and Long cells, so the number predicate receives
		// each cell in its own boxed type.
		model.addRow(new Object[] { "Eve", 100L, LocalDate.of(2024, 3, 10), true });

		// With fewer than three arguments these reads throw ArrayIndexOutOfBoundsException.
		String column = args[0];
		String operator = args[1];
		String value = args[2];
		// The raw type is why include suppresses unchecked warnings. Every switch branch assigns
		// it once and the default throws, so the anonymous filter can capture it.
		Predicate predicate;
		switch (column) {
			case "name":
				predicate = PredicateFactory.createStringPredicator(operator, value);
				break;
			case "amount":
				predicate = PredicateFactory.createNumberIshPredicator(operator, value);
				break;
			case "date":
				predicate = PredicateFactory.createDatePredicator(operator, value);
				break;
			case "active":
				predicate = PredicateFactory.createToStringPredicator(operator, value);
				break;
			default:
				throw new IllegalArgumentException("Unknown column: " + column);
		}

		// Unknown names have already thrown in the switch, so findColumn never returns -1 here.
		int index = model.findColumn(column);
		TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<>(model);
		sorter.setRowFilter(new RowFilter<DefaultTableModel, Integer>() {
			@Override
			@SuppressWarnings("unchecked")
			public boolean include(Entry<? extends DefaultTableModel, ? extends Integer> entry) {
				// The entry's value at index is the model cell for that row and column, passed
				// unconverted to the predicate.
				return predicate.test(entry.getValue(index));
			}
		});
		// The view count covers only rows the filter kept, and convertRowIndexToModel maps each
		// back to its model row. For name = anna this prints [Anna, 12, 2024-01-03, true].
		for (int row = 0; row < sorter.getViewRowCount(); row++) {
			System.out.println(model.getDataVector().get(sorter.convertRowIndexToModel(row)));
		}
	}
}
