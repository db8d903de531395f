package excelreader;

import static org.junit.Assert.assertEquals;

import data.Karton2d;
import heuristic.PlanTestBase;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadExcelTest extends PlanTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsOneOrderARowAndKeepsTheRowIndex() throws Exception {
		ReadExcel reader = new ReadExcel();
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
}
