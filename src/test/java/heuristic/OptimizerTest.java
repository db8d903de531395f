/*
 * Runs the whole Optimizer on .xls order files written into a temporary folder and checks the
 * three outputs whose names it returns: a plan workbook, a tedarik workbook and a detay text.
 * Further cases cover kilo reporting, plans with high loss, a missing input file and the naming
 * rule of buildFileNames.
 */
package heuristic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OptimizerTest extends PlanTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A1 and A2 have the same 100 x 150 size and hold 120 + 60 = 180 sheets between them, the
	 * total the detay check below looks for.
	 */
	private File writeOrders() throws Exception {
		return writePlanXls(folder.newFile("plan.xls"),
				"A1,100,150,120,0",
				"A2,100,150,60,0",
				"B,80,120,150,1",
				"C,95,140,110,0",
				"D,60,90,200,1");
	}

	@Test
	public void optimizeWritesPlanTedarikAndDetay() throws Exception {
		File input = writeOrders();

		String[] files = new Optimizer().optimize(new String[] { input.getAbsolutePath() });

		// The returned names must equal what buildFileNames gives with the flag set, and each of
		// those files must exist.
		assertArrayEquals(Optimizer.buildFileNames(input.getAbsolutePath(), true), files);
		for (String file : files)
			assertTrue(file, new File(file).isFile());

		Workbook plan = Workbook.getWorkbook(new File(files[0]));
		Sheet sheet = plan.getSheet(0);
		// A1 and A2 share a size, so they are planned together as one "X" tabaka.
		assertEquals(String.format("%.1fX%.1f", 100.0, 150.0), sheet.getCell(5, 0).getContents());
		assertEquals("120", sheet.getCell(6, 0).getContents());
		assertEquals("Fire(%)", sheet.getCell(0, 5).getContents());
		plan.close();

		Workbook tedarik = Workbook.getWorkbook(new File(files[1]));
		assertEquals("tedarik", tedarik.getSheet(0).getName());
		tedarik.close();

		assertTrue(new String(Files.readAllBytes(Paths.get(files[2]))).contains("Olculer: 100.0 X 150.0 Adet: 180"));
	}

	@Test
	public void kiloModeReportsKilo() throws Exception {
		File input = writeOrders();
		Optimizer optimizer = new Optimizer();
		// With these parameters the detay text is expected to carry "Kilo: " figures.
		optimizer.setParameters(80, 100, 150, 130, true, 100, 120, 0.5);

		String[] files = optimizer.optimize(new String[] { input.getAbsolutePath() });

		assertTrue(new String(Files.readAllBytes(Paths.get(files[2]))).contains("Kilo: "));
	}

	@Test
	public void completePlansAtFortyPercentLossAreStillWritten() throws Exception {
		// Raised to the minimum sheet, these small cartons waste 40% or more in every plan of the sweep.
		File input = writePlanXls(folder.newFile("plan.xls"), "K1,35,25,5000,1", "K2,28,20,3000,0");

		// Still written means optimize returns the usual three names, each file exists, and detay
		// lists at least one tabaka.
		String[] files = new Optimizer().optimize(new String[] { input.getAbsolutePath() });

		assertArrayEquals(Optimizer.buildFileNames(input.getAbsolutePath(), true), files);
		for (String file : files)
			assertTrue(file, new File(file).isFile());
		assertTrue(new String(Files.readAllBytes(Paths.get(files[2]))).contains("Olculer:"));
	}

	@Test
	public void missingInputIsReported() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out));
		String[] files;
		try {
			// No file exists at this path under the temporary root, so optimize prints its message
			// and returns null. System.out is captured for the check and put back in finally.
			files = new Optimizer().optimize(new String[] { new File(folder.getRoot(), "plan.xls").getPath() });
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().contains("Check plan.xls is in folder!"));
		assertNull(files);
	}

	@Test
	public void buildFileNamesFollowsTheFlag() {
		String dir = folder.getRoot().getPath();
		String report = dir + File.separator + "report" + File.separator;
		String input = dir + File.separator + "plan1.xls";

		// With true, the input's base name (here plan1) prefixes each output name; with false the
		// names are fixed. Both sets sit in a report folder next to the input.
		assertArrayEquals(new String[] { report + "plan1_plan.xls", report + "plan1_tedarik.xls", report + "plan1_detay.txt" },
				Optimizer.buildFileNames(input, true));
		assertArrayEquals(new String[] { report + "plan.xls", report + "tedarik.xls", report + "detay.txt" },
				Optimizer.buildFileNames(input, false));
	}
}
