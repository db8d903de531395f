package data;

public class Constraints {
	/**
	 * All limits are non-final statics, so a change here affects every later check in the program.
	 */
	public static int MIN_EN = 40; //cm
	public static int MIN_BOY = 60; //cm
	public static int EK_EN = 60; //cm
	
	public static int MAX_EN = 270; // cm, en makine sinirlamasi
	public static int MAX_EN_KOMBINASYON = 240;
	public static int MAX_BOY = 300; // cm, boyu depodan olculecek metre sinirlamasindan
	public static int MAX_EN_KANAL = 3;
	public static int MAX_BOY_KANAL = 2;

	public static int MIN_ADET = 100;
	public static int MIN_ADET_TERCIH = 150; // gerekli gorulurse artirilabilir
	public static int MIN_ADET_KOMBINASYON_BASLANGICI = 20; // gerekirse artirilabilir
	public static int MIN_ADET_KOMBINASYON = 80; // gerekirse artirilabilir
	public static int MIN_METRE = 130; //metre, depodan alinacak min metre sinirini belirlemek icin
	
	
	public static boolean KILO_MODU = false;
	public static double m2kg = 0.5; //m2basina kg
	public static int MIN_KILO = 230; // millere gore degismekte
	public static int MIN_KILO_TERCIH = 250; // tercihler icin (orta tabaka)
	public static int HIGH_BOY = 270;
	

	public static int MIN_RANGE = 2;
	public static int MAX_RANGE = 5;

	public static double MAX_TOTAL_LOSS = 10.0; // % 
	public static double MAX_CONTRIBUTED_LOSS = 10.0; // % cm2'ye cevrilip ona gore tabakaya yardimci olan karton kendi kenarindan fire vermeli
	public static double MAX_TERCIH_LOSS = 6.0; //%
	public static double IDEAL_LOSS = 3.0; //%

	public static double MAX_ALLOWED_SWEEP_LOSS = 40.0; // used for small plates
	public static int MAX_ALLOWED_SWEEP_STEPS = 15;
	
	public static double ADET_YAKINLIK_YUZDESI = 0.05;
	public static double BOY_YAKINLIK_YUZDESI = 0.1;
	
	public static int EXCEL_COLUMNS = 5;
	
	// debug
	public static final int SIM_LOSS_MIN = 5;
	public static final int SIM_LOSS_MAX = 24;
	public static final int SIM_LOSS_CONTRIBUTION_ORIGIN = 5;
	public static final int SIM_LOSS_TERCIH_MIN = 3;
	public static final int SIM_LOSS_TERCIH_MAX = 8;
	public static final int SIM_LOSS_IDEAL = 3;
	
	
	/**
	 * Decides whether a sheet plan meets the minimums; both modes also require planEn >= MIN_EN
	 * and planBoy >= MIN_BOY. In kilo mode, mod 0 and 1 share MIN_KILO and any other mod uses the
	 * preference limit.
	 */
	public static boolean riteOfPassage(PlanTabaka planTabaka, int mod) {
		double kiloLimit;

		if (Constraints.KILO_MODU) {

			if (mod == 0 || mod == 1) {
				kiloLimit = MIN_KILO;
			} else {
				kiloLimit = MIN_KILO_TERCIH;
			}

			// cm x cm / 10000 gives m2, e.g. 100 x 200 cm, 50 sheets, 0.5 kg/m2 gives 50 kg.
			double kg = (planTabaka.planBoy * planTabaka.planEn
					* planTabaka.planAdet * m2kg) / 10000.0;
			if ((kg >= kiloLimit)	
					&&(planTabaka.planEn >= MIN_EN)
					&&(planTabaka.planBoy >= MIN_BOY)) {
				return true;
			} else {
				return false;
			}

		} else {
			double adetLimit;

			if (mod == 0) {
				adetLimit = MIN_ADET_KOMBINASYON;
			} else if (mod == 1) {
				adetLimit = MIN_ADET;
			} else {
				adetLimit = MIN_ADET_TERCIH;
			}

			// adet x boy is in cm, so MIN_METRE is scaled by 100; 130 m means 13000 cm, e.g. 100
			// sheets of 130 cm.
			if ((planTabaka.planAdet >= adetLimit)
					&& (planTabaka.planAdet * planTabaka.planBoy >= MIN_METRE * 100)
					&&(planTabaka.planEn >= MIN_EN)
					&&(planTabaka.planBoy >= MIN_BOY)) {
				return true;
			} else {
				return false;
			}
		}
	}
}
