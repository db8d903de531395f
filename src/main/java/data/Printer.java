/*
 * Formats plans as text, either to standard output or to a PrintWriter. Each sheet gets a summary
 * line with size, count, loss and length in metres, plus weight when kilo mode is on. Each
 * grouping is then drawn as a grid of carton sizes. The remaining-entries methods walk a Guava
 * multimap's values and list each order once by siparisNo. printThePlanToFile chains the sheets,
 * the total loss and the single cartons still left.
 */
package data;

import com.google.common.collect.ArrayListMultimap;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Printer {

	public static void printTabaka(PlanTabaka planTabaka) {
		System.out.println("--------------------------------------------");
		System.out.println("Tabaka icerigi: ");
		// Length is boy in cm divided by 100, times the sheet count. For example, a boy of 150 cm
		// and 200 sheets gives 1.5 * 200 = 300.0 metre.
		String ozetBilgi = "Olculer: " + planTabaka.planEn + " X " + planTabaka.planBoy
				+ " Adet: " + planTabaka.planAdet + "\tToplam Fire: "
				+ planTabaka.fire
				+ "\tUzunluk: " + (planTabaka.planBoy / 100.0)
				* planTabaka.planAdet + " metre";

		if (Constraints.KILO_MODU) {
			// Converts cm by cm to m2 and then to kg, the same formula as the kilo check in
			// Constraints. For example, 100 by 100 cm and 200 sheets gives 0.01 * 200 * 100 = 200
			// m2, times m2kg 0.5 = 100.0 kg.
			ozetBilgi += "\tKilo: "
					+ (planTabaka.planBoy / 10000.0) * planTabaka.planAdet
					* planTabaka.planEn * Constraints.m2kg + " kg";
		}

		System.out.println(ozetBilgi);
		System.out.println("--------------------------------------------");
		int i = 0;
		for (PlanKarton planKarton : planTabaka.tabakaIcerigi) {
			i++;
			System.out.println("Karton " + i + " - " + "Adet: "
					+ planKarton.adet + "\tFire*: " + planKarton.loss);
			printPlanKarton(planKarton);
		}
	}
	
	/**
	 * Same output as the console version, written to pwrt. The writer is neither flushed nor
	 * closed here.
	 */
	public static void printTabaka(PlanTabaka planTabaka, PrintWriter pwrt) {
		pwrt.println("--------------------------------------------");
		pwrt.println("Tabaka icerigi: ");
		String ozetBilgi = "Olculer: " + planTabaka.planEn + " X " + planTabaka.planBoy
				+ " Adet: " + planTabaka.planAdet + "\tToplam Fire: "
				+ planTabaka.fire
				+ "\tUzunluk: " + (planTabaka.planBoy / 100.0)
				* planTabaka.planAdet + " metre";
		
		if (Constraints.KILO_MODU) {
			ozetBilgi += "\tKilo: "
					+ (planTabaka.planBoy / 10000.0) * planTabaka.planAdet
					* planTabaka.planEn * Constraints.m2kg + " kg";
		}
		
		pwrt.println(ozetBilgi);
		pwrt.println("--------------------------------------------");
		int i = 0;
		for (PlanKarton planKarton : planTabaka.tabakaIcerigi) {
			i++;
			pwrt.println("Karton " + i + " - " + "Adet: "
					+ planKarton.adet + "\tFire*: " + planKarton.loss);
			printPlanKarton(planKarton, pwrt);
		}
	}
	
	
	public static void printTabakaOzet(PlanTabaka planTabaka) {
		System.out.println(planTabaka.planEn + " X " + planTabaka.planBoy + " olarak "
				+ planTabaka.planAdet + " adet.");
		System.out.println("Toplam Fire: " + planTabaka.fire);
		System.out.println("----------------------");
		int i = 0;
	
		for (PlanKarton planKarton : planTabaka.tabakaIcerigi) {
			i++;
			System.out.println("Siparis " + i + " - " + "Adet: "
					+ planKarton.adet + " Fire*: " + planKarton.loss);
		}
	
	
	}

	public static void printPlanKarton(PlanKarton planKarton) {
		System.out.println("Dizilim: " + planKarton.totalEn + " X "
				+ planKarton.totalBoy);
		
		// Rows follow the boy lanes and columns the en lanes. kartonlar is read column by column
		// using index j + k * kanalSayisiBoy. With 2 boy lanes and 3 en lanes, row 0 prints
		// indexes 0, 2, 4 and row 1 prints 1, 3, 5.
		for (int j=0; j< planKarton.kanalSayisiBoy ; j++) {
			for (int k=0; k< planKarton.kanalSayisiEn; k++) {
				int index = j + k * planKarton.kanalSayisiBoy;
				// Skips grid cells past the end of the list. A one-carton list in a 3 by 1 grid
				// prints only index 0.
				if (index < planKarton.kartonlar.size()) {
					Karton2d karton = planKarton.kartonlar.get(index);
					System.out.print("|" + karton.en + " X " + karton.boy + "|");
				}
			}
			System.out.println();
		}
		System.out.println("--------------------------------------------");
	}
	
	public static void printPlanKarton(PlanKarton planKarton, PrintWriter pwrt) {
		pwrt.println("Dizilim: " + planKarton.totalEn + " X "
				+ planKarton.totalBoy);
		
		for (int j=0; j< planKarton.kanalSayisiBoy ; j++) {
			for (int k=0; k< planKarton.kanalSayisiEn; k++) {
				int index = j + k * planKarton.kanalSayisiBoy;
				if (index < planKarton.kartonlar.size()) {
					Karton2d karton = planKarton.kartonlar.get(index);
					pwrt.print("|" + karton.en + " X " + karton.boy + "|");
				}
			}
			pwrt.println();
		}
		pwrt.println("--------------------------------------------");
	}

	public static void printRemainingAfterSingles(ArrayListMultimap<Integer, Karton2d> hashList) {
		// The same order may sit under more than one key. The printed list, checked with contains,
		// keeps one line per siparisNo: the first one met.
		Iterator<Karton2d> remaining = hashList.values().iterator();
		List<Karton2d> printed = new ArrayList<Karton2d>();
		System.out.println("Remaining entries: ");
		while(remaining.hasNext()) {
			Karton2d karton = remaining.next();
			if (!printed.contains(karton)) {
				printed.add(karton);
				System.out.println("Siparis No: " + karton.siparisNo + " - " 
						+ "Adet: " + karton.adet + " Olcu: " + karton.en + " X " + karton.boy);
			}
		}
		// Counts distinct orders, not multimap entries.
		System.out.println("Total remaining: " + printed.size());
	}

	
	public static void printRemaining(ArrayListMultimap<Integer, PlanKarton> compList) {
		Iterator<PlanKarton> remaining = compList.values().iterator();
		List<Karton2d> printed = new ArrayList<Karton2d>();
		System.out.println("Remaining entries: ");
		while(remaining.hasNext()) {
			PlanKarton planKarton = remaining.next();
			// tekli kart mi?
			if ((planKarton.kanalSayisiBoy == 1) && (planKarton.kanalSayisiEn == 1)) {
				Karton2d karton = planKarton.kartonlar.get(0);
				if (!printed.contains(karton)) {
					printed.add(karton);
					System.out.println("Siparis No: " + karton.siparisNo + " - " 
							+ "Adet: " + karton.adet + " Olcu: " + karton.en + " X " + karton.boy);
				}
			}
		}
		System.out.println("Total remaining: " + printed.size());
	}
	
	public static void printRemaining(ArrayListMultimap<Integer, PlanKarton> compList, PrintWriter pwrt) {
		Iterator<PlanKarton> remaining = compList.values().iterator();
		List<Karton2d> printed = new ArrayList<Karton2d>();
		pwrt.println("Remaining entries: ");
		while(remaining.hasNext()) {
			PlanKarton planKarton = remaining.next();
			// tekli kart mi?
			if ((planKarton.kanalSayisiBoy == 1) && (planKarton.kanalSayisiEn == 1)) {
				Karton2d karton = planKarton.kartonlar.get(0);
				if (!printed.contains(karton)) {
					printed.add(karton);
					pwrt.println("Siparis No: " + karton.siparisNo + " - "
							+ "Adet: " + karton.adet + " Olcu: " + karton.en + " X " + karton.boy);
				}
			}
		}
		pwrt.println("Total remaining: " + printed.size());
	}

	public static void printThePlan(List<PlanTabaka> thePlan) {
		for (PlanTabaka pt : thePlan) {
			printTabaka(pt);
		}
	}
	
	/**
	 * The loss is printed as given by the caller. It is not computed from the sheets written
	 * above.
	 */
	public static void printThePlanToFile(List<PlanTabaka> thePlan, ArrayListMultimap<Integer, PlanKarton> compList, double loss, PrintWriter pwrt) {
		for (PlanTabaka pt : thePlan) {
			printTabaka(pt, pwrt);
		}
		pwrt.println("--------------------------------------------");
		pwrt.println("Toplam Fire(%): " + loss);
		printRemaining(compList, pwrt);
	}
}
