/*
 * Runs the CanH heuristic on small order lists built in memory and checks what it leaves:
 * thePlanEquivalents holds the planned tabakas and combinationList the remaining orders. The cases
 * check that no order lands in two tabakas or in both a tabaka and the remainder, that an
 * over-limit combination stays out, and that Printer reports both lists.
 */
package heuristic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.Constraints;
import data.Karton2d;
import data.PlanKarton;
import data.PlanTabaka;
import data.Printer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class CanHTest extends PlanTestBase {

	@Before
	public void setSweepLimits() {
		Constraints.MAX_TOTAL_LOSS = 5;
		Constraints.MAX_CONTRIBUTED_LOSS = 5;
		Constraints.MAX_TERCIH_LOSS = 3;
	}

	/**
	 * Each row is "code,en,boy,adet,donme", and its index in the array becomes siparisNo, as
	 * ReadExcel does with sheet rows.
	 */
	private static List<Karton2d> siparisler(String... rows) {
		List<Karton2d> siparisler = new ArrayList<Karton2d>();
		for (int row = 0; row < rows.length; row++) {
			String[] cells = rows[row].split(",");
			siparisler.add(new Karton2d(row, cells[0], Double.parseDouble(cells[1]), Double.parseDouble(cells[2]),
					Integer.parseInt(cells[3]), Integer.parseInt(cells[4])));
		}
		return siparisler;
	}

	private static CanH run(List<Karton2d> siparisler) throws Exception {
		CanH heur = new CanH();
		heur.run(siparisler);
		return heur;
	}

	private static void assertEachOrderPlannedOnce(CanH heur) {
		Set<Integer> planned = new HashSet<Integer>();
		for (PlanTabaka tabaka : heur.thePlanEquivalents) {
			// Orders are collected per tabaka first, so one order spread over several PlanKartons
			// of the same tabaka counts once. A second tabaka holding it makes planned.add fail.
			Set<Integer> inTabaka = new HashSet<Integer>();
			for (PlanKarton pk : tabaka.tabakaIcerigi)
				for (Karton2d karton : pk.kartonlar)
					inTabaka.add(karton.siparisNo);
			for (Integer siparisNo : inTabaka)
				assertTrue("planned twice: " + siparisNo, planned.add(siparisNo));
		}
		for (PlanKarton pk : heur.combinationList.values())
			for (Karton2d karton : pk.kartonlar)
				assertFalse("planned and remaining: " + karton.siparisNo, planned.contains(karton.siparisNo));
	}

	@Test
	public void anOrderIsPlannedOnceAndLeavesTheRemainingList() throws Exception {
		assertEachOrderPlannedOnce(run(siparisler(
				"S004,143,133,44,1",
				"S009,48,146,50,1",
				"S021,90,97,132,1",
				"S027,84,70,82,0",
				"S036,42,149,51,1")));
		assertEachOrderPlannedOnce(run(siparisler(
				"S0,93,96,59,1",
				"S1,91,78,60,1",
				"S2,75,126,98,0")));
	}

	@Test
	public void aCombinationPastTheContributionLimitDoesNotJoinTheTabaka() throws Exception {
		// Either order's sheets would have to grow by far more than MAX_CONTRIBUTED_LOSS to take
		// the other, and neither reaches the minimum count alone, so nothing is planned.
		CanH heur = run(siparisler(
				"S0,54,136,30,0",
				"S1,132,98,71,0"));
		assertTrue(heur.thePlanEquivalents.isEmpty());
	}

	@Test
	public void printerPrintsTheTabakasAndTheRemainingOrders() throws Exception {
		CanH heur = run(siparisler(
				"S0,93,96,59,1",
				"S1,91,78,60,1",
				"S2,75,126,98,0"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out));
		try {
			Printer.printThePlan(heur.thePlanEquivalents);
			Printer.printRemaining(heur.combinationList);
		} finally {
			System.setOut(console);
		}
		String printed = out.toString();

		// Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// is how often "Olculer: " appears: one header per tabaka.
		assertEquals(heur.thePlanEquivalents.size(), printed.split("Olculer: ", -1).length - 1);
		// Expected here: S1 turned to 78 x 91 shares a 78 x 126 tabaka with S2 for 60 + 98 = 158
		// sheets, and S0 stays as the one remaining order.
		assertTrue(printed.contains("Olculer: 78.0 X 126.0 Adet: 158"));
		assertTrue(printed.contains("|78.0 X 91.0|"));
		assertTrue(printed.contains("Siparis No: 0 - Adet: 59"));
		assertTrue(printed.contains("Total remaining: 1"));
	}
}
