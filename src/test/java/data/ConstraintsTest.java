/*
 * Checks Constraints.riteOfPassage on single PlanTabaka sheets, in count mode and in kilo mode,
 * with cases on each side of every limit.
 */
package data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import heuristic.PlanTestBase;

import org.junit.Test;

public class ConstraintsTest extends PlanTestBase {

	private static boolean passes(double en, double boy, int adet, int mod) {
		return Constraints.riteOfPassage(new PlanTabaka(en, boy, adet, 0, 0), mod);
	}

	@Test
	public void countModeTakesTheAdetLimitOfTheMod() {
		assertTrue(passes(100, 200, 80, 0));
		assertFalse(passes(100, 200, 79, 0));
		assertFalse(passes(100, 200, 99, 1));
		assertTrue(passes(100, 200, 100, 1));
		assertFalse(passes(100, 200, 149, 2));
		assertTrue(passes(100, 200, 150, 2));
	}

	@Test
	public void countModeNeedsTheMetreAndSizeMinimums() {
		assertTrue(passes(100, 130, 100, 1));
		assertFalse(passes(100, 129, 100, 1));
		assertFalse(passes(39, 200, 200, 1));
		assertFalse(passes(100, 59, 300, 1));
	}

	@Test
	public void kiloModeTakesTheKiloLimitAndSizeMinimums() {
		// The flag is static and set only for this test, and PlanTestBase puts it back afterwards.
		// Each 200 x 400 sheet is 8 m², so a sheet adds 4 kg. Mod 1 fails at 57 sheets (228 kg)
		// and passes at 60, and mod 2 needs 63 sheets (252 kg).
		Constraints.KILO_MODU = true;
		// 200 x 400 cm, 60 sheets, 0.5 kg/m2: 240 kg, though 60 sheets are under every adet limit.
		assertTrue(passes(200, 400, 60, 0));
		assertTrue(passes(200, 400, 60, 1));
		assertFalse(passes(200, 400, 60, 2));
		assertTrue(passes(200, 400, 63, 2));
		assertFalse(passes(200, 400, 57, 1));
		assertFalse(passes(39, 3000, 60, 1));
		assertFalse(passes(3000, 59, 60, 1));
	}
}
