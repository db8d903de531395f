/*
 * Base for the plan tests. Before each test it records every public non-final field of
 * Constraints, and after the test it writes them back, so a test can change the static limits
 * freely. writePlanXls builds an order sheet for ReadExcel from comma-separated rows.
 */
package heuristic;

import data.Constraints;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.After;
import org.junit.Before;

/**
 * Sets the static Constraints limits back after each test, and writes small order sheets.
 */
public abstract class PlanTestBase {

	private final Map<Field, Object> savedLimits = new HashMap<Field, Object>();

	@Before
	public void saveLimits() throws Exception {
		// Only non-final fields are saved, since restoreLimits sets each one with Field.set, and
		// get(null) reads the static value.
		for (Field field : Constraints.class.getFields()) {
			if (!Modifier.isFinal(field.getModifiers()))
				savedLimits.put(field, field.get(null));
		}
	}

	@After
	public void restoreLimits() throws Exception {
		for (Map.Entry<Field, Object> entry : savedLimits.entrySet())
			entry.getKey().set(null, entry.getValue());
	}

	/**
	 * One order a row: "code,en,boy,adet,donme"; an empty line leaves its row blank.
	 */
	public static File writePlanXls(File file, String... rows) throws Exception {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		WritableSheet sheet = workbook.createSheet("siparis", 0);
		for (int row = 0; row < rows.length; row++) {
			// An empty row is skipped without adding cells, which keeps the row index, so later
			// orders keep their position.
			if (rows[row].isEmpty())
				continue;
			String[] cells = rows[row].split(",");
			sheet.addCell(new Label(0, row, cells[0]));
			for (int column = 1; column < cells.length; column++)
				sheet.addCell(new jxl.write.Number(column, row, Double.parseDouble(cells[column])));
		}
		workbook.write();
		workbook.close();
		return file;
	}
}
