/*
 * Writes small .xls sheets with jxl and checks that ReadExcel.read turns each filled row into one
 * Karton2d, taking code, en, boy, adet and donme from columns 0 to 4.
 */
package excelreader;

import static org.junit.Assert.assertEquals;

import data.Karton2d;
import heuristic.PlanTestBase;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadExcelTest extends PlanTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsOneOrderARowAndKeepsTheRowIndex() throws Exception {
		ReadExcel reader = new ReadExcel();
		// The empty middle string leaves row 1 blank, so read skips it and B keeps its sheet row
		// index 2 as siparisNo.
		reader.setInputFile(writePlanXls(folder.newFile("plan.xls"),
				"A,100,150,120,0", "", "B,80,120,150,1").getPath());

		List<Karton2d> siparisler = reader.read();

		assertEquals(2, siparisler.size());
		Karton2d b = siparisler.get(1);
		assertEquals(2, b.siparisNo);
		assertEquals("B", b.siparisKodu);
		assertEquals(80.0, b.en, 0);
		assertEquals(120.0, b.boy, 0);
		assertEquals(150, b.adet);
		assertEquals(1, b.donme);
	}

	@Test
	public void readsEachCellOfItsOwnRowByValue() throws Exception {
		File file = folder.newFile("plan.xls");
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		WritableSheet sheet = workbook.createSheet("siparis", 0);
		sheet.addCell(new Label(0, 0, "A"));
		sheet.addCell(new Number(1, 0, 100));
		sheet.addCell(new Number(2, 0, 150));
		// Shown as "1,200".
		sheet.addCell(new Number(3, 0, 1200, new WritableCellFormat(new NumberFormat("#,##0"))));
		sheet.addCell(new Number(4, 0, 0));
		// Row 1 has no cell in column 2, and that must read as a boy of 0 rather than carry over
		// row 0's value.
		sheet.addCell(new Label(0, 1, "B"));
		sheet.addCell(new Number(1, 1, 80));
		sheet.addCell(new Number(3, 1, 150));
		sheet.addCell(new Number(4, 1, 1));
		workbook.write();
		workbook.close();
		ReadExcel reader = new ReadExcel();
		reader.setInputFile(file.getPath());

		List<Karton2d> siparisler = reader.read();

		assertEquals(1200, siparisler.get(0).adet);
		// B's blank boy is not A's.
		assertEquals(0.0, siparisler.get(1).boy, 0);
	}
}
