/*
 * Builds a cutting plan that groups Karton2d orders into PlanTabaka tabakas, each with one shared
 * en by boy size and an adet count, while keeping the fire (waste) percentage low. initialize
 * buckets the orders by boy into hashList and plans groups of identical size first. run then seeds
 * new tabakas from single kartons, fits leftovers into existing tabakas, builds paired
 * combinations in combinationList and places those the same two ways. Last, it retries the
 * remaining combinations under a loss allowance that grows step by step. Every placement removes
 * its kartons or combinations from the working maps, so each later stage and each loop guard in
 * run sees only what is still unplanned.
 */
package heuristic;

import com.google.common.collect.ArrayListMultimap;

import data.Constraints;
import data.Karton2d;
import data.LossInfo;
import data.PlanKarton;
import data.PlanTabaka;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All state lives in instance fields that initialize re-creates on every run. equivalents is keyed
 * by ceil(en + boy), and hashList and combinationList by the boy bucket from hashBoy.
 * combinationHashIndexes maps a siparisNo to the combinationList keys that hold it, and
 * kartonRotationMap maps a siparisNo to its original and rotated Karton2d so both are dropped
 * together.
 */
public class CanH {

	/**
	 * used for rapid access to equivalents; like a hashlist
	 */
	ArrayListMultimap<Integer, PlanTabaka> equivalents;

	/**
	 * final output of batch planning --> equivalents
	 */
	public List<PlanTabaka> thePlanEquivalents;

	/**
	 * used for rapid access to the order list; like a hashlist
	 */
	ArrayListMultimap<Integer, Karton2d> hashList;

	/**
	 * everything that needs to be manipulated is in here
	 */
	List<PlanTabaka> thePlan;

	/**
	 * for calculation of interrelation possibilities
	 */
	List<PlanKarton> candidates;

	/**
	 * final output of combinations
	 */
	public ArrayListMultimap<Integer, PlanKarton> combinationList;

	/**
	 * for reaching the combination planKartons constructed from the indexed
	 * kartons, quickly and without going through the main combinationList
	 * ArrayListMultimap
	 */
	ArrayListMultimap<Integer, Integer> combinationHashIndexes;

	/**
	 * keeps the index between the Karton2d the original and the rotated,
	 * connected with one another
	 */
	ArrayListMultimap<Integer, Karton2d> kartonRotationMap;

	/**
	 * Area-weighted fire percentage over every tabaka in thePlanEquivalents, set near the end of
	 * run.
	 */
	public double grandLoss;

	/**
	 * The stages run in a fixed order, and each works only on what earlier stages left in hashList
	 * or combinationList, so reordering them changes the plan. morphOrDiscard may change the
	 * siparisler items themselves.
	 */
	public void run(List<Karton2d> siparisler) throws IOException {

		List<Karton2d> descendingOrderList = initialize(siparisler);

		// TEK KARTON BAZINDA PLANLAMA
		// en büyükten başlayarak her karton için bir tabaka oluşturulur,
		// min loss'lu adaylar tabakaya konur

		int i;

		for (i = 0; i < descendingOrderList.size(); i++) {
			Karton2d ilkPlanlanan = descendingOrderList.get(i);
			// The list is a snapshot, but plan removes placed kartons from hashList, so this check
			// skips kartons already taken by an earlier seed's tabaka.
			if (hashList.get(hashBoy(ilkPlanlanan)).contains(ilkPlanlanan))
				plan(ilkPlanlanan);
		}

		// mevcut tabakalara tek karton yerleştirme
		descendingOrderList = reverseOrderFromMultiMap();

		// descendingOrderList was rebuilt just above from what plan left, and each karton is
		// offered to the existing tabakas once.
		for (i = 0; i < descendingOrderList.size(); i++) {
			Karton2d planlanan = descendingOrderList.get(i);

			if (hashList.get(hashBoy(planlanan)).contains(planlanan))
				planSingleToExisting(planlanan);
		}

		// KOMBİNASYON AŞAMASI
		// yeni kombinasyon yapısı kurulacak --> candidates -> combinationList

		descendingOrderList = reverseOrderFromMultiMap();

		// kalan kartonların kombinasyonlarını çıkar

		// 1.adım kombinasyon oluştur
		// 2.adım kombinasyonları sırala
		// 3.adım kombinasyonlardan yeni tabakalar oluştur
		// 4.adım kalan kombinasyonları mevcut tabakalara yerleştir

		// 1.adım:
		// kartonlar kombinasyona dönüştürülerek combinationList'e eklenir

		if (descendingOrderList.size() > 0)
			formCombinations(descendingOrderList, 2, Constraints.MAX_BOY_KANAL);

		// 2.adım:
		List<PlanKarton> descendingCombinationList = reverseOrderFromCombinationMultiMap();

		// 3.adım:
		for (i = 0; i < descendingCombinationList.size(); i++) {
			PlanKarton ilkPlanKarton = descendingCombinationList.get(i);

			// Matching by identity skips a PlanKarton that an earlier planCombination already
			// removed from combinationList while it still sits in this snapshot.
			if (combinationList.get(hashBoy(ilkPlanKarton)).stream().anyMatch(pk -> pk == ilkPlanKarton))
				planCombination(ilkPlanKarton, Constraints.MAX_TOTAL_LOSS);
		}

		// 4.adım:
		// mevcut tabakalara kombinasyon yerleştirmek

		// not: listeyi yenileyelim
		descendingCombinationList = reverseOrderFromCombinationMultiMap();

		for (i = 0; i < descendingCombinationList.size(); i++) {
			PlanKarton kartonComp = descendingCombinationList.get(i);

			if (combinationList.get(hashBoy(kartonComp)).stream().anyMatch(pk -> pk == kartonComp))
				planCombinationToExisting(kartonComp, false, Constraints.MAX_TOTAL_LOSS);
		}

		// PLANLANAMAYAN KALAN KOMBİNASYONLARIN YENİ YA DA MEVCUT
		// TABAKALARA YERLEŞTİRİLMESİ AŞAMASI
		// önceden tanımlanan maksimum toleransların belli bir miktar kadar
		// aşılmasının izin verildiği bir döngü kurularak
		// planlamaya devam edilir

		List<Double> allowedMaxLossList = prepareLossAllowance();

		// Each pass raises the allowed loss and stops early once no combination is left.
		for (int j = 0; j < allowedMaxLossList.size(); j++) {
			double allowedMaxLoss = allowedMaxLossList.get(j);

			descendingCombinationList = reverseOrderFromCombinationMultiMap();

			if (descendingCombinationList.size() > 0) {

				for (i = 0; i < descendingCombinationList.size(); i++) {
					PlanKarton kartonRemaining = descendingCombinationList.get(i);

					// A remaining combination first tries to seed a new tabaka. If it is still
					// listed, it may then join an existing tabaka with the EK_EN width bonus
					// allowed.
					if (combinationList.get(hashBoy(kartonRemaining)).stream().anyMatch(pk -> pk == kartonRemaining))
						planCombination(kartonRemaining, allowedMaxLoss);
						
					if (combinationList.get(hashBoy(kartonRemaining)).stream().anyMatch(pk -> pk == kartonRemaining))
						planCombinationToExisting(kartonRemaining, true, allowedMaxLoss);
				}

			} else
				break;

		}

		// putting the plan into the equivalent batches
		thePlanEquivalents.addAll(thePlan);

		// Computed over thePlanEquivalents, which now holds both the equivalent groups and
		// thePlan, and before the working maps are cleared.
		grandLoss = calculateGrandLoss();

		nullifyUnnecessaries();

	}

	/**
	 * Returns MAX_ALLOWED_SWEEP_STEPS + 1 evenly spaced limits with both ends included: a start of
	 * 5, an end of 8 and 3 steps give 5, 6, 7, 8.
	 */
	private List<Double> prepareLossAllowance() {
		double beginLimit = Constraints.MAX_TOTAL_LOSS;
		double endLimit = Constraints.MAX_ALLOWED_SWEEP_LOSS;
		double difference = endLimit - beginLimit;
		int numSteps = Constraints.MAX_ALLOWED_SWEEP_STEPS;
		double stepSize = difference / numSteps;

		List<Double> lossAllowanceList = new ArrayList<Double>();
		for (int i = 0; i <= numSteps; i++) {
			lossAllowanceList.add(beginLimit + (i * stepSize));

		}

		return lossAllowanceList;

	}

	/**
	 * Clears only the working maps, so thePlanEquivalents, combinationList and grandLoss stay
	 * readable after run.
	 */
	private void nullifyUnnecessaries() {
		equivalents = null;
		hashList = null;
		thePlan = null;
		candidates = null;
		combinationHashIndexes = null;
		kartonRotationMap = null;

	}

	/**
	 * Seeds a tabaka with one karton and scores candidates from its own boy bucket and from the
	 * buckets within the search range on each side. It then adds them in rising loss order while
	 * they stay under a limit that may tighten as the tabaka grows. If Constraints.riteOfPassage
	 * rejects the result, all its kartons stay in hashList for the later stages.
	 */
	private void plan(Karton2d first) {

		Integer bucket = hashBoy(first);
		int range = discoverSearchRange(bucket);

		PlanKarton firstPlanKarton = createSinglePlanKartonWithBoundControl(first);

		PlanTabaka planTabaka = new PlanTabaka(firstPlanKarton.totalEn, firstPlanKarton.totalBoy,
				firstPlanKarton.adet, 0, 0);
		planTabaka.tabakaIcerigi.add(firstPlanKarton);
		// candidates : sorted from lowest loss to highest
		candidates = new ArrayList<PlanKarton>();

		// The own bucket is scanned first, then the lower and upper neighbours. candidates was
		// reset just above, so no entries from an earlier seed remain.
		List<Karton2d> bucketContent = hashList.get(bucket);
		iterateAndCalculate(planTabaka, bucketContent, bucket);

		for (int i = (bucket - 1); i >= (bucket - range); i--) {
			bucketContent = hashList.get(i);
			iterateAndCalculate(planTabaka, bucketContent, i);
		}

		for (int i = (bucket + 1); i <= (bucket + range); i++) {
			bucketContent = hashList.get(i);
			iterateAndCalculate(planTabaka, bucketContent, i);
		}

		double lossLimit = Constraints.MAX_TOTAL_LOSS;

		// candidates is sorted by loss, so the first one over lossLimit ends the loop. Each stored
		// loss was measured against the seed alone.
		for (PlanKarton candidate : candidates) {
			if (candidate.loss > lossLimit)
				break;
			else if (candidate.lossContribution < Constraints.MAX_CONTRIBUTED_LOSS) {
				// A candidate whose own lossContribution is too high is skipped, but it does not
				// end the loop.
				planTabaka.tabakaIcerigi.add(candidate);
				planTabaka.planEn = candidate.totalEn > planTabaka.planEn ? candidate.totalEn : planTabaka.planEn;
				// The size is rounded up after every addition, the same rounding
				// calculateCandidate applied when scoring.
				planTabaka.planEn = Math.ceil(planTabaka.planEn);
				planTabaka.planBoy = candidate.totalBoy > planTabaka.planBoy ? candidate.totalBoy : planTabaka.planBoy;
				planTabaka.planBoy = Math.ceil(planTabaka.planBoy);
				// A single candidate holds one karton, so only the adet of the first karton is
				// added.
				planTabaka.planAdet += candidate.kartonlar.get(0).adet;

				lossLimit = determineLossLimit(lossLimit, planTabaka);

			}

		}

		// Sets fireCm2 and fire from the final contents before the accept check.
		determineBatchLoss(planTabaka);

		if (Constraints.riteOfPassage(planTabaka,1)) {
			insertToThePlan(planTabaka);
		}

	}

	/**
	 * Buckets from MIN_EN to HIGH_BOY search MIN_RANGE buckets on each side, and all others search
	 * MAX_RANGE.
	 */
	private int discoverSearchRange(Integer key) {
		if (key >= Constraints.MIN_EN && key <= Constraints.HIGH_BOY) {
			return Constraints.MIN_RANGE;
		} else {
			return Constraints.MAX_RANGE;
		}
	}

	/**
	 * Replaces the limit with IDEAL_LOSS above the upper threshold, or with MAX_TERCIH_LOSS above
	 * the lower one, checking the upper first. Below both, the caller's starting limit comes back
	 * unchanged.
	 */
	private double determineLossLimit(double lossLimit, PlanTabaka planTabaka) {
		// tabakanın adedi (ya da kilosu) arttıkça izin verilen loss değişir
		if (!Constraints.KILO_MODU) {
			if (planTabaka.planAdet > Constraints.MIN_ADET_TERCIH)
				lossLimit = Constraints.IDEAL_LOSS;
			else if (planTabaka.planAdet > Constraints.MIN_ADET)
				lossLimit = Constraints.MAX_TERCIH_LOSS;
		} else {
			// Area in cm² divided by 10000, then scaled by m2kg. For example, 100 × 50 with adet
			// 200 is 1,000,000 cm², which gives 100 before scaling.
			double kg = planTabaka.planBoy * planTabaka.planEn * planTabaka.planAdet * Constraints.m2kg / 10000;
			if (kg > Constraints.MIN_KILO_TERCIH)
				lossLimit = Constraints.IDEAL_LOSS;
			else if (kg > Constraints.MIN_KILO)
				lossLimit = Constraints.MAX_TERCIH_LOSS;
		}
		return lossLimit;
	}

	/**
	 * Raises en and boy to MIN_EN and MIN_BOY when they are smaller, and books the added area as
	 * includedLossCm2. For example, a 20 × 50 karton with adet 10 and a minimum en of 30 becomes
	 * 30 × 50, with (30 − 20) × 50 × 10 = 5000 cm² of included loss.
	 */
	private PlanKarton createSinglePlanKartonWithBoundControl(Karton2d karton) {
		double en = karton.en;
		double boy = karton.boy;

		double enFire = 0;
		double boyFire = 0;

		if (en < Constraints.MIN_EN)
			en = Constraints.MIN_EN;
		if (boy < Constraints.MIN_BOY)
			boy = Constraints.MIN_BOY;

		if (en != karton.en || boy != karton.boy) {
			enFire = (en - karton.en) * boy * karton.adet;
			boyFire = (boy - karton.boy) * en * karton.adet;
		}

		PlanKarton pk = new PlanKarton(1, 1, en, boy, 0, 0, karton, karton.adet);

		if (en != karton.en || boy != karton.boy) {
			// bound control kartonu -> firesi calculationa included edilecek
			pk.includedLossCm2 += enFire + boyFire;
		}

		return pk;
	}

	/**
	 * Scores every karton in the bucket that the tabaka does not already hold. An empty bucket
	 * from the multimap yields no candidates.
	 */
	private void iterateAndCalculate(PlanTabaka planTabaka, List<Karton2d> bucketContent, Integer bucket) {
		for (Karton2d karton : bucketContent) {
			if (!isInBatch(karton, planTabaka)) {
				// calculate possible loss
				calculateCandidate(karton, planTabaka, bucket);
			}
		}
	}

	/**
	 * Compares by equals against every karton of every PlanKarton in the tabaka.
	 */
	private boolean isInBatch(Karton2d karton, PlanTabaka batch) {
		for (PlanKarton tabakaIcerigi : batch.tabakaIcerigi) {
			if (tabakaIcerigi.kartonlar.contains(karton))
				return true;
		}
		return false;
	}

	/**
	 * Scores adding one karton as a loss percentage of the combined area maxEn × maxBoy ×
	 * (candidate adet + tabaka adet). fireCm2 is the candidate's own gap per piece, and
	 * lossContributionCm2 is the growth the tabaka would need per piece. Example: a tabaka of 100
	 * × 50 with adet 10 and a candidate of 90 × 50 with adet 10 give fireCm2 = 10 × 50 = 500 and
	 * no contribution, so loss = 500 × 10 / (50 × 100 × 20) × 100 = 5.
	 */
	private void calculateCandidate(Karton2d karton, PlanTabaka batch, Integer bucket) {

		PlanKarton evaluatedCandidate = createSinglePlanKartonWithBoundControl(karton);
		double en = evaluatedCandidate.totalEn;
		double boy = evaluatedCandidate.totalBoy;

		double maxEn = en > batch.planEn ? en : batch.planEn;
		double maxBoy = boy > batch.planBoy ? boy : batch.planBoy;

		maxEn = Math.ceil(maxEn);
		maxBoy = Math.ceil(maxBoy);

		double enFire = maxEn - en;
		double boyFire = maxBoy - boy;

		double fireCm2 = enFire * maxBoy + boyFire * maxEn;

		// A 110 × 50 candidate on that same tabaka gives 10 × 50 = 500 here. lossContribution is
		// then 500 / 5500 × 100 ≈ 9.09, and loss is 5000 / 110000 × 100 ≈ 4.55.
		double lossContributionCm2 = (maxEn - batch.planEn) * maxBoy + (maxBoy - batch.planBoy) * maxEn;
		double lossContribution = (lossContributionCm2 / (maxBoy * maxEn)) * 100;

		double loss = ((fireCm2 * evaluatedCandidate.adet + evaluatedCandidate.includedLossCm2
				+ lossContributionCm2 * batch.planAdet) / (maxBoy * maxEn * (evaluatedCandidate.adet + batch.planAdet)))
				* 100;

		// tabakaya eklemede sınırlar içindeyse , candidate add yapılır

		if (loss < Constraints.MAX_TOTAL_LOSS) {
			evaluatedCandidate.loss = loss;
			evaluatedCandidate.lossContribution = lossContribution;
			// The false flag keeps out a PlanKarton equal to one already listed.
			insertCandidate(evaluatedCandidate, false);
		}
	}

	/**
	 * Keeps candidates sorted by ascending loss. The search stops at the first larger loss, so an
	 * equal loss goes after the existing ones: inserting 3 into 1, 3, 3, 5 ends with start = 3.
	 * When promoteDuplication is false, a PlanKarton already present by equals is not added again.
	 */
	private void insertCandidate(PlanKarton planKarton, boolean promoteDuplication) {

		// binary search for the insert position, keeping candidates sorted by loss
		int start = 0, end = candidates.size() - 1;
		while (start <= end) {
			int mid = (int) Math.ceil((start + end) / 2.0);

			if (planKarton.loss < candidates.get(mid).loss)
				end = mid - 1;
			else
				start = mid + 1;
			
		}
		
		if(!candidates.contains(planKarton) || promoteDuplication) {
			if (start < candidates.size())
				candidates.add(start, planKarton);
			else
				candidates.add(planKarton);
		}

	}

	/**
	 * Offers one leftover karton to every tabaka in thePlan and picks the one with the lowest
	 * additional loss. It adds the karton only if the new total loss is under that tabaka's limit
	 * and the additional loss is under MAX_TOTAL_LOSS. With an empty thePlan, minIndex stays -1
	 * and nothing changes.
	 */
	private void planSingleToExisting(Karton2d karton) {
		double additionalLoss = 0;
		double minLoss = -1;
		double totalLoss = 0, additionalLossCm2 = 0;
		int minIndex = -1;
		double minEn = 0;
		double minBoy = 0;
		LossInfo lossInfo = new LossInfo();
		PlanKarton candidateSingle = createSinglePlanKartonWithBoundControl(karton);
		for (int i = 0; i < thePlan.size(); i++) {

			PlanTabaka planTabaka = thePlan.get(i);
			additionalLoss = calculateAdditionalLoss(candidateSingle, planTabaka, lossInfo);

			// minLoss == -1 means no tabaka has been scored yet. The lossInfo values are copied
			// now because the next call overwrites them.
			if (additionalLoss < minLoss || minLoss == -1) {
				minLoss = additionalLoss;
				minIndex = i;
				minEn = lossInfo.maxEn;
				minBoy = lossInfo.maxBoy;
				totalLoss = lossInfo.totalLoss;
				additionalLossCm2 = lossInfo.additionalLossCm2;
			}
		}

		if (minIndex >= 0) {
			double lossLimit = Constraints.MAX_TOTAL_LOSS;
			PlanTabaka planTabaka = thePlan.get(minIndex);
			// The limit comes from the chosen tabaka's adet or weight before this karton is added.
			lossLimit = determineLossLimit(lossLimit, planTabaka);
			if (totalLoss < lossLimit && minLoss < Constraints.MAX_TOTAL_LOSS) {
				planTabaka.planEn = minEn;
				planTabaka.planBoy = minBoy;
				planTabaka.planAdet += karton.adet;
				planTabaka.fireCm2 += additionalLossCm2;
				// Recomputed after planAdet grows, so fire stays a percentage of the enlarged
				// total area.
				planTabaka.fire = (planTabaka.fireCm2 / (planTabaka.planAdet * planTabaka.planBoy * planTabaka.planEn))
						* 100;
				candidateSingle.loss = minLoss;
				planTabaka.tabakaIcerigi.add(candidateSingle);
				removeKarton(karton);
			}

		}

	}

	/**
	 * Fills lossInfo with the tabaka size after adding the piece, the extra waste in cm² and the
	 * new total loss, and returns the extra waste as a percentage of the piece's own area. A wider
	 * piece widens the whole tabaka, so its gap is charged to the tabaka's adet, while a narrower
	 * piece's gap is charged to its own adet. Example: a tabaka of 100 × 50 with adet 10 and
	 * fireCm2 0, plus a 90 × 50 piece with adet 10, give 10 × 50 × 10 = 5000 cm², an additional
	 * loss of 10 and a total loss of 5.
	 */
	private double calculateAdditionalLoss(PlanKarton planKarton, PlanTabaka planTabaka, LossInfo lossInfo) {
		double en = planKarton.totalEn;
		double boy = planKarton.totalBoy;

		lossInfo.maxEn = planTabaka.planEn;
		if (en > planTabaka.planEn) {
			lossInfo.maxEn = en;
		}

		lossInfo.maxBoy = planTabaka.planBoy;
		if (boy > planTabaka.planBoy) {
			lossInfo.maxBoy = boy;
		}

		double ekEnFireCm2;

		if (en > planTabaka.planEn) {
			ekEnFireCm2 = (en - planTabaka.planEn) * lossInfo.maxBoy * planTabaka.planAdet;
		} else
		{
			ekEnFireCm2 = (planTabaka.planEn - en) * lossInfo.maxBoy * planKarton.adet;
		}

		double ekBoyFireCm2;

		if (boy > planTabaka.planBoy) {
			ekBoyFireCm2 = (boy - planTabaka.planBoy) * lossInfo.maxEn * planTabaka.planAdet;
		} else
		{
			ekBoyFireCm2 = (planTabaka.planBoy - boy) * lossInfo.maxEn * planKarton.adet;
		}

		lossInfo.additionalLossCm2 = ekEnFireCm2 + ekBoyFireCm2 + planKarton.includedLossCm2;

		double additionalLoss = (lossInfo.additionalLossCm2 / (lossInfo.maxEn * lossInfo.maxBoy * planKarton.adet))
				* 100;
		lossInfo.totalLoss = ((lossInfo.additionalLossCm2 + planTabaka.fireCm2)
				/ (lossInfo.maxEn * lossInfo.maxBoy * (planKarton.adet + planTabaka.planAdet))) * 100;

		return additionalLoss;
	}

	///////////////////////////// combination methods ////////////////////

	private void formCombinations(List<Karton2d> descendingOrderList, int maxKanalEn, int maxKanalBoy) {
		// Pairs every karton with each later one, then adds its pairing with itself (boy
		// multiplier at most 2) and its single and doubled forms. The loop leaves i at the last
		// index, which the lines after it handle. A one-item list is handled there alone, and run
		// never calls this with an empty list.
		int i;
		for (i = 0; i < descendingOrderList.size() - 1; i++) {
			for (int j = i + 1; j < descendingOrderList.size(); j++) {

				Karton2d candidate1 = descendingOrderList.get(i); // 1st karton
				Karton2d candidate2 = descendingOrderList.get(j); // 2nd karton

				if (!candidate1.equals(candidate2)) {
					tryAndInsertCombinations(candidate1, candidate2, maxKanalBoy, false);
				}

			}
			// kartonun kendisiyle kombinasyonu ve tekli hali de eklenir
			tryAndInsertCombinations(descendingOrderList.get(i), descendingOrderList.get(i), 2, true);
			insertAsPlanKarton(descendingOrderList.get(i));

		}
		// son için
		tryAndInsertCombinations(descendingOrderList.get(i), descendingOrderList.get(i), 2, true);
		insertAsPlanKarton(descendingOrderList.get(i));
	}

	/**
	 * Places two kartons side by side so their en values add up, with boy repeated i times for i
	 * from 1 to maxKanalBoy, but only while the adets are close. When same is set, the karton is
	 * paired with itself and its adet is halved, rounding up. Otherwise, a two-to-one pairing is
	 * tried when half the larger adet is close to the other adet.
	 */
	private void tryAndInsertCombinations(Karton2d candidate1, Karton2d candidate2, int maxKanalBoy, boolean same) {
		int adet1 = candidate1.adet;
		int adet2 = candidate2.adet;
		if (same) {
			adet1 = (int) Math.ceil(adet1 / 2.0);
			adet2 = adet1;
		}
		double en1 = candidate1.en;
		double en2 = candidate2.en;

		// total fire için en
		double totalEn = en1 + en2;

		if (withinCloseProximity(adet1, adet2, Constraints.ADET_YAKINLIK_YUZDESI))
		{
			for (int i = 1; i <= (maxKanalBoy); i++) {
				double boy1 = candidate1.boy * i;
				double boy2 = candidate2.boy * i;

				double totalBoy = boy1 > boy2 ? boy1 : boy2;

				int adet = adet1 > adet2 ? adet1 : adet2;
				// Stacking i pieces along boy needs only ceil(adet / i) rows: adet 100 at i = 2
				// needs 50.
				adet = ((int) (Math.ceil((double) adet / i)));

				// Waste is the boy gap beside the shorter piece across all rows, plus the pieces
				// made beyond each order. Example: 40 × 60 with adet 100 and 50 × 55 with adet 95
				// at i = 1 give 100 × 5 × 50 = 25000 plus 5 × 55 × 50 = 13750, so 38750 cm².
				double lossOfCombination = (adet * ((totalBoy - boy2) * en2 + (totalBoy - boy1) * en1));
				lossOfCombination += (adet - adet1 / (double) i) * (boy1 * en1) + (adet - adet2 / (double) i) * (boy2 * en2);

				boolean insertSuccessful = insertCombination(candidate1, candidate2, i, i, boy1, boy2, totalEn, totalBoy,
						adet, lossOfCombination);
				// The first rejected multiplier ends the loop, so larger multipliers are not
				// tried.
				if (!insertSuccessful)
					return;

			}
			
		}
		else
		{
			// adetler yakın değilse 2'ye 1 kombinasyon denenir
			if (adet1 > adet2 && withinCloseProximity(adet1/2, adet2, Constraints.ADET_YAKINLIK_YUZDESI)) {
				insertTwoToOneCombination(candidate1,candidate2);
			}
			else if (adet1 < adet2 && withinCloseProximity(adet1, adet2/2, Constraints.ADET_YAKINLIK_YUZDESI)) {
				insertTwoToOneCombination(candidate2,candidate1);
			}
			
		}
		
		
    }

    /**
     * Puts candidate1 twice along boy beside one candidate2, so candidate1 needs half as many
     * rows. The surplus terms charge the half piece left when candidate1's adet is odd and the
     * rows beyond candidate2's adet.
     */
    private void insertTwoToOneCombination(Karton2d candidate1, Karton2d candidate2) {
        double en1 = candidate1.en;
        double en2 = candidate2.en;

        // total fire için en
        double totalEn = en1 + en2;

        double boy1 = candidate1.boy * 2;
        double boy2 = candidate2.boy;

        double totalBoy = boy1 > boy2 ? boy1 : boy2;

        int adet1 = (int) Math.ceil(candidate1.adet / 2.0);
        int adet = adet1 > candidate2.adet ? adet1 : candidate2.adet;

        double lossOfCombination = (adet * ((totalBoy - boy2) * en2 + (totalBoy - boy1) * en1));
        lossOfCombination += (adet - candidate1.adet / (double) 2) * (boy1 * en1) + (adet - candidate2.adet) * (boy2 * en2);
        
        insertCombination(candidate1, candidate2, 2, 1, boy1, boy2, totalEn, totalBoy, adet, lossOfCombination);
    }

    /**
     * Accepts only when boy1 and boy2 are within BOY_YAKINLIK_YUZDESI of each other and the total
     * fits within MAX_EN by MAX_BOY. It lists each karton by its amount, pads the result to the
     * minimum size with the padding added to its loss, and files it under its boy bucket.
     * Returning false lets tryAndInsertCombinations stop.
     */
    private boolean insertCombination(Karton2d candidate1, Karton2d candidate2, int cand1Amount, int cand2Amount, double boy1, double boy2, double totalEn, double totalBoy,
            int adet, double lossOfCombination) {
        if (withinCloseProximity(boy1, boy2, Constraints.BOY_YAKINLIK_YUZDESI)) {

			if (totalBoy <= Constraints.MAX_BOY && totalEn <= Constraints.MAX_EN) {

				List<Karton2d> kartonlar = new ArrayList<Karton2d>();
				int j;
				for (j = cand1Amount; j > 0; j--) {
					kartonlar.add(candidate1);
				}
				for (j = cand2Amount; j > 0; j--) {
					kartonlar.add(candidate2);
				}

				if (totalEn < Constraints.MIN_EN || totalBoy < Constraints.MIN_BOY) {
					LossInfo boundaryCheckInfo = new LossInfo();
					fillPlanKartonInfoWithBoundControl(totalEn, totalBoy, adet, boundaryCheckInfo);
					totalEn = boundaryCheckInfo.maxEn;
					totalBoy = boundaryCheckInfo.maxBoy;
					lossOfCombination += boundaryCheckInfo.additionalLossCm2;
				}

				PlanKarton planKarton = new PlanKarton(2, cand1Amount, totalEn, totalBoy, 0, 0, kartonlar, adet);
				planKarton.includedLossCm2 = lossOfCombination;
				Integer hashValue = hashBoy(planKarton);
				combinationList.put(hashValue, planKarton);

				// Records the bucket under each siparisNo so removePlanKartonFromCombinationList
				// can find this entry without scanning the whole map.
				combinationHashIndexes.put(candidate1.siparisNo, hashValue);
				// aynı ise tekrar etmeye gerek yok
				if (!candidate2.equals(candidate1))
					combinationHashIndexes.put(candidate2.siparisNo, hashValue);
				return true;
			} else
				return false;
		}
        return false;
    }

    /**
     * Measures the difference relative to the larger value, so 100 and 90 differ by 0.1. If both
     * values are 0, the result is NaN, the comparison is false and they count as not close.
     */
    private boolean withinCloseProximity(double num1, double num2, double epsilon) {
        double diff;
        if (num1 > num2)
	        diff = ((num1 - num2) / num1);
        else
	        diff = ((num2 - num1) / num2);

        if (diff <= epsilon)
            return true;
        return false;
    }

    /**
     * Adds the karton's single form. When twice its boy stays under MAX_BOY, it also adds a form
     * with two copies along boy and half the adet, rounded up.
     */
    private void insertAsPlanKarton(Karton2d karton) {
		PlanKarton planKarton = createSinglePlanKartonWithBoundControl(karton);
		Integer hashValue = hashBoy(planKarton);
		combinationList.put(hashValue, planKarton);
		combinationHashIndexes.put(karton.siparisNo, hashValue);

		// boy x2 mümkünse kartonun boyca ikili hali de eklenir

		if (karton.boy * 2 < Constraints.MAX_BOY) {
			// Uses a new object, so halving adet leaves the karton held in hashList unchanged.
			Karton2d karton2 = new Karton2d(karton);
			int adet = (int) Math.ceil(karton2.adet / 2.0);
			// Charges the rounding surplus: for adet 7, 4 rows hold 8 pieces, and (4 − 3.5) × area
			// × 2 equals one piece's area.
			double lossOfCombination = ((adet - karton2.adet / 2.0) * (karton2.boy * karton2.en)) * 2;
			
			double totalBoy = karton2.boy * 2; // combination boyu bu
	        double totalEn = karton2.en; // combination eni bu
	        
	        karton2.adet = adet;

			List<Karton2d> kartonlar = new ArrayList<Karton2d>();
			int j;
			for (j = 2; j > 0; j--) {
				kartonlar.add(karton2);
			}

			if (totalEn < Constraints.MIN_EN || totalBoy < Constraints.MIN_BOY) {
				LossInfo boundaryCheckInfo = new LossInfo();
				fillPlanKartonInfoWithBoundControl(totalEn, totalBoy, adet, boundaryCheckInfo);
				totalEn = boundaryCheckInfo.maxEn;
				totalBoy = boundaryCheckInfo.maxBoy;
				lossOfCombination += boundaryCheckInfo.additionalLossCm2;
			}

			PlanKarton planKarton2 = new PlanKarton(1, 2, totalEn, totalBoy, 0, 0, kartonlar, adet);
			planKarton2.includedLossCm2 = lossOfCombination;
			hashValue = hashBoy(planKarton2);
			combinationList.put(hashValue, planKarton2);

			combinationHashIndexes.put(karton2.siparisNo, hashValue);
		}
    }

    /**
     * Applies the same padding as createSinglePlanKartonWithBoundControl but to a raw size. The
     * padded size goes into maxEn and maxBoy, and the padding area is added to additionalLossCm2.
     */
    private void fillPlanKartonInfoWithBoundControl(double en, double boy, int adet, LossInfo lossInfo) {
        double kartonEn = en;
        double kartonBoy = boy;

        double enFire = 0;
        double boyFire = 0;

        if (en < Constraints.MIN_EN)
            en = Constraints.MIN_EN;
        if (boy < Constraints.MIN_BOY)
            boy = Constraints.MIN_BOY;

        if (en != kartonEn || boy != kartonBoy) {
            enFire = (en - kartonEn) * boy * adet;
            boyFire = (boy - kartonBoy) * en * adet;
        }
        
        lossInfo.maxEn = en;
        lossInfo.maxBoy = boy;
        if (en != kartonEn || boy != kartonBoy) {
            // bound control kartonu -> firesi calculationa included edilecek
            lossInfo.additionalLossCm2 += enFire + boyFire;
        }
	}

	/**
	 * Seeds a tabaka with a combination of at least MIN_ADET_KOMBINASYON_BASLANGICI adet and
	 * scores the other combinations in nearby boy buckets. It builds several alternative tabakas:
	 * a candidate joins every alternative whose own limit allows it, and opens a new one when none
	 * does. The alternative with the lowest fire that riteOfPassage accepts goes to thePlan; if
	 * none passes, nothing is removed.
	 */
	private void planCombination(PlanKarton first, double allowedMaxLoss) {

		if(first.adet < Constraints.MIN_ADET_KOMBINASYON_BASLANGICI)
			return;
		
		Integer bucket = hashBoy(first);
		int range = discoverSearchRange(bucket);

		double en = first.totalEn;
		double boy = first.totalBoy;

		PlanTabaka planTabaka = new PlanTabaka(en, boy, first.adet, 0, 0);
		planTabaka.tabakaIcerigi.add(first);
		
		candidates = new ArrayList<PlanKarton>();


		List<PlanKarton> bucketContent = combinationList.get(bucket);
		iterateInCombinationBucketAndCalculate(planTabaka, bucketContent, first, allowedMaxLoss);

		for (int i = (bucket - 1); i >= (bucket - range); i--) {
			bucketContent = combinationList.get(i);
			iterateInCombinationBucketAndCalculate(planTabaka, bucketContent, first, allowedMaxLoss);
		}

		for (int i = (bucket + 1); i <= (bucket + range); i++) {
			bucketContent = combinationList.get(i);
			iterateInCombinationBucketAndCalculate(planTabaka, bucketContent, first, allowedMaxLoss);
		}

		double lossLimit = allowedMaxLoss;

		List<Double> lossLimitList = new ArrayList<Double>();
		// lossLimitList holds one limit per alternative, at the same index as
		// allPossibleCombinations.
		lossLimitList.add(lossLimit);
		
		List<PlanTabaka> allPossibleCombinations = new ArrayList<PlanTabaka>();
		// Every alternative, this one and those opened later, is built from planTabaka, which
		// holds only the seed.
		allPossibleCombinations.add(new PlanTabaka(planTabaka));

		int compId = -1;
		for (PlanKarton candidate : candidates) {
			if (candidate.loss > allowedMaxLoss)
				break;
			else
			{
			    // kombinasyon için en limiti
			    if (candidate.totalEn > Constraints.MAX_EN_KOMBINASYON) continue;
			    				    
			    // A candidate within some alternative's limit counts as fitted even when its
			    // lossContribution keeps it out of that alternative.
			    boolean candidateFitInOneCombination = false;
			    compId = -1;
			    for (PlanTabaka aCombination : allPossibleCombinations) {
			        compId++;
			        if(!(candidate.loss > lossLimitList.get(compId))
			                && !aCombination.tabakaIcerigi.contains(candidate))
		            {
		                candidateFitInOneCombination = true;
		                if (candidate.lossContribution < Constraints.MAX_CONTRIBUTED_LOSS) {
		    	            lossLimitList.set(compId, insertCandidateIntoTabaka(aCombination, candidate, lossLimitList.get(compId)));
		                }
		            }
			    }
			    
                if(!candidateFitInOneCombination) {
                    // hiçbir tabakaya sığmadıysa yeni bir olası tabaka açılır
                    PlanTabaka newCombination = new PlanTabaka(planTabaka);
                    lossLimitList.add(insertCandidateIntoTabaka(newCombination, candidate, lossLimit));
                    allPossibleCombinations.add(newCombination);
                }

			}
		}
		
		double minLoss = -1;
		int minCompId = -1;
		compId = -1;
		for (PlanTabaka aCombination : allPossibleCombinations) {
            compId++;
            
            determineBatchLoss(aCombination);
            // riteOfPassage is checked only for alternatives that would beat the current minimum.
            if(aCombination.fire < minLoss || minLoss == -1)
            {
                if(Constraints.riteOfPassage(aCombination, 0)) {
                    minLoss = aCombination.fire;
                    minCompId = compId;
                }
            }
        }
		
		if(minCompId != -1)
		{
			PlanTabaka minPlanTabaka = allPossibleCombinations.get(minCompId);
			insertCombinationTabakaToThePlan(minPlanTabaka);
		}
	}

	/**
	 * Skips only the seed, compared by equals. Other combinations sharing its kartons are still
	 * scored.
	 */
	private void iterateInCombinationBucketAndCalculate(PlanTabaka planTabaka, List<PlanKarton> bucketContent, PlanKarton origin, double allowedMaxLoss) {
		for (PlanKarton planKarton : bucketContent) {
			if (!origin.equals(planKarton)) {
				calculateCombinationCandidate(planKarton, planTabaka, allowedMaxLoss);
			}
		}
	}

	/**
	 * Scores the same way as calculateCandidate, but against allowedMaxLoss. It writes the result
	 * onto the stored PlanKarton itself and lets duplicates into candidates.
	 */
	private void calculateCombinationCandidate(PlanKarton planKarton, PlanTabaka batch, double allowedMaxLoss) {

		double en = planKarton.totalEn;
		double boy = planKarton.totalBoy;

		double maxEn = en > batch.planEn ? en : batch.planEn;
		double maxBoy = boy > batch.planBoy ? boy : batch.planBoy;

		maxEn = Math.ceil(maxEn);
		maxBoy = Math.ceil(maxBoy);

		double enFire = maxEn - en;
		double boyFire = maxBoy - boy;

		double fireCm2 = enFire * maxBoy + boyFire * maxEn;

		double lossContributionCm2 = (maxEn - batch.planEn) * maxBoy + (maxBoy - batch.planBoy) * maxEn;
		double lossContribution = (lossContributionCm2 / (maxBoy * maxEn)) * 100;

		double loss = ((fireCm2 * planKarton.adet + planKarton.includedLossCm2 + lossContributionCm2 * batch.planAdet)
				/ (maxBoy * maxEn * (planKarton.adet + batch.planAdet)))
				* 100;

		// tabakaya eklemede sınırlar içindeyse , candidate add yapılır

		if (loss < allowedMaxLoss) {
			planKarton.loss = loss;
			planKarton.lossContribution = lossContribution;
			insertCandidate(planKarton, true);
		}

	}

	/**
	 * Adds the candidate, grows and rounds up the size, adds its adet, and returns this tabaka's
	 * possibly tightened limit.
	 */
	private double insertCandidateIntoTabaka(PlanTabaka planTabaka, PlanKarton candidate, double lossLimit) {
		planTabaka.tabakaIcerigi.add(candidate);
		planTabaka.planEn = candidate.totalEn > planTabaka.planEn ? candidate.totalEn : planTabaka.planEn;
		planTabaka.planEn = Math.ceil(planTabaka.planEn);
		planTabaka.planBoy = candidate.totalBoy > planTabaka.planBoy ? candidate.totalBoy : planTabaka.planBoy;
		planTabaka.planBoy = Math.ceil(planTabaka.planBoy);
		planTabaka.planAdet += candidate.adet;

		lossLimit = determineLossLimit(lossLimit, planTabaka);
		
		return lossLimit;
	}

	/**
	 * Works like planSingleToExisting for a combination, but checks the additional loss against
	 * allowedMaxLossLimit. When the widened fit won, totalEn grows by EK_EN before the loss
	 * against the tabaka is recomputed and the combination leaves combinationList.
	 */
	private void planCombinationToExisting(PlanKarton planKarton, boolean fitWithBonus, double allowedMaxLossLimit) {
		double additionalLoss = 0;
		double minLoss = -1;
		double totalLoss = 0, additionalLossCm2 = 0;
		boolean isFitWithBonus = false; 
		int minIndex = -1;
		double minEn = 0;
		double minBoy = 0;
		LossInfo lossInfo = new LossInfo();
		for (int i = 0; i < thePlan.size(); i++) {
			PlanTabaka planTabaka = thePlan.get(i);
			additionalLoss = calculateAdditionalLossForCombination(planKarton, planTabaka, lossInfo, fitWithBonus);

			if (additionalLoss < minLoss || minLoss == -1) {
				minLoss = additionalLoss;
				minIndex = i;
				minEn = lossInfo.maxEn;
				minBoy = lossInfo.maxBoy;
				totalLoss = lossInfo.totalLoss;
				additionalLossCm2 = lossInfo.additionalLossCm2;
				isFitWithBonus = lossInfo.isFitWithBonus;
			}
		}

		if (minIndex >= 0) {
			double lossLimit = Constraints.MAX_TOTAL_LOSS;
			PlanTabaka planTabaka = thePlan.get(minIndex);
			lossLimit = determineLossLimit(lossLimit, planTabaka);
			if (totalLoss < lossLimit) {
				if (minLoss < allowedMaxLossLimit) {
					planTabaka.planEn = minEn;
					planTabaka.planBoy = minBoy;
					planTabaka.planAdet += planKarton.adet;
					planTabaka.fireCm2 += additionalLossCm2;
					planTabaka.fire = (planTabaka.fireCm2 / (planTabaka.planAdet * planTabaka.planBoy * planTabaka.planEn)) * 100;
					if (isFitWithBonus) {
						planKarton.totalEn += Constraints.EK_EN;
					}
					planKarton.loss = calculateCombinationToBatchLoss(planKarton, planTabaka);
					planTabaka.tabakaIcerigi.add(planKarton);
					removePlanKarton(planKarton);
				}
			}
		}
	}

	private double calculateAdditionalLossForCombination(PlanKarton planKarton, PlanTabaka planTabaka, LossInfo lossInfo, boolean fitWithBonus) {
		double boy = planKarton.totalBoy;

		lossInfo.maxBoy = planTabaka.planBoy;
		if (boy > planTabaka.planBoy) {
			lossInfo.maxBoy = boy;
		}

		// Must run after maxBoy is set, because the width waste is multiplied by it. It also sets
		// the lossInfo.maxEn that the boy term below uses.
		double ekEnFireCm2 = calculateAdditionalWidthCausedLoss(planKarton, planTabaka, lossInfo, fitWithBonus);

		double ekBoyFireCm2;

		if (boy > planTabaka.planBoy) {
			ekBoyFireCm2 = (boy - planTabaka.planBoy) * lossInfo.maxEn * planTabaka.planAdet;
		} else
		{
			ekBoyFireCm2 = (planTabaka.planBoy - boy) * lossInfo.maxEn * planKarton.adet;
		}

		lossInfo.additionalLossCm2 = ekEnFireCm2 + ekBoyFireCm2 + planKarton.includedLossCm2;
		double additionalLoss = (lossInfo.additionalLossCm2 / (lossInfo.maxEn * lossInfo.maxBoy * planKarton.adet)) * 100;
		lossInfo.totalLoss = ((lossInfo.additionalLossCm2) / (lossInfo.maxEn * lossInfo.maxBoy * (planKarton.adet + planTabaka.planAdet))) * 100;

		return additionalLoss;
	}

	/**
	 * Tries the plain width and, when fitWithBonus is set and the widened en stays under MAX_EN,
	 * also en + EK_EN. It keeps whichever wastes less and sets isFitWithBonus when the bonus wins.
	 */
	private double calculateAdditionalWidthCausedLoss(PlanKarton planKarton, PlanTabaka planTabaka, LossInfo lossInfo, boolean fitWithBonus) {
		lossInfo.isFitWithBonus = false;
		double en = planKarton.totalEn;
				
		double normalEkEnFireCm2 = calculateAdditionalWidthCausedLoss(en, planKarton, planTabaka, lossInfo);

		double eskiMaxEn = lossInfo.maxEn;
		
		// ek en payı ile daha az fire oluşuyorsa o tercih edilir
		if (fitWithBonus) {
			en = planKarton.totalEn + Constraints.EK_EN;
			
			if (en < Constraints.MAX_EN) {
				double ekliEnFireCm2 = calculateAdditionalWidthCausedLoss(en, planKarton, planTabaka, lossInfo);
				
				if (ekliEnFireCm2 < normalEkEnFireCm2) {
					normalEkEnFireCm2 = ekliEnFireCm2;
					lossInfo.isFitWithBonus = true;
				}
				else {
					// The second call overwrote maxEn, so the plain value is restored.
					lossInfo.maxEn = eskiMaxEn;
				}
			}				
		}
		
		return normalEkEnFireCm2;
	}

	/**
	 * Sets maxEn to the wider of the piece and the tabaka and returns the width gap in cm². A
	 * wider piece charges the tabaka's adet, and a narrower one charges its own.
	 */
	private double calculateAdditionalWidthCausedLoss(double en, PlanKarton planKarton, PlanTabaka planTabaka, LossInfo lossInfo) {
		lossInfo.maxEn = planTabaka.planEn;
		if (en > planTabaka.planEn) {
			lossInfo.maxEn = en;
		}
		
		double ekEnFireCm2;
		if (en > planTabaka.planEn) {
			ekEnFireCm2 = (en - planTabaka.planEn) * lossInfo.maxBoy * planTabaka.planAdet;
		} else
		{
			ekEnFireCm2 = (planTabaka.planEn - en) * lossInfo.maxBoy * planKarton.adet;
		}
		return ekEnFireCm2;
	}

	/**
	 * Marks the group with status X and removes the first karton of each entry from hashList.
	 */
	private void insertToThePlanEquivalents(PlanTabaka planTabaka) {
		for (PlanKarton pk : planTabaka.tabakaIcerigi)
			removeKarton(pk.kartonlar.get(0));
		planTabaka.status = "X";
		thePlanEquivalents.add(planTabaka);

	}

	private void insertToThePlan(PlanTabaka planTabaka) {
		for (PlanKarton pk : planTabaka.tabakaIcerigi)
			removeKarton(pk.kartonlar.get(0));
		thePlan.add(planTabaka);
	}

	private void insertCombinationTabakaToThePlan(PlanTabaka planTabaka) {
		for (PlanKarton pk : planTabaka.tabakaIcerigi) {
			// Each combination's loss is stored against the final tabaka size before it leaves
			// combinationList.
			pk.loss = calculateCombinationToBatchLoss(pk, planTabaka);
			removePlanKarton(pk);
		}
		thePlan.add(planTabaka);
	}

	/**
	 * Returns one entry's waste as a percentage of its share of the tabaka. Example: a 90 × 50
	 * entry with adet 10 and no included loss in a 100 × 50 tabaka gives 5000 / 50000 × 100 = 10.
	 */
	private double calculateCombinationToBatchLoss(PlanKarton pk, PlanTabaka planTabaka) {
		double lossCm2 = pk.includedLossCm2 + ((planTabaka.planEn - pk.totalEn) * planTabaka.planBoy * pk.adet)
				+ ((planTabaka.planBoy - pk.totalBoy) * planTabaka.planEn * pk.adet);
		return (lossCm2 / (planTabaka.planBoy * planTabaka.planEn * pk.adet)) * 100;
	}

	/**
	 * Sums each entry's width and boy gaps times its adet, plus its included loss, and expresses
	 * the total as a percentage of planEn × planBoy × planAdet.
	 */
	private void determineBatchLoss(PlanTabaka planTabaka) {
		double fireCm2 = 0;
		for (PlanKarton pk : planTabaka.tabakaIcerigi) {
			double enFire = (planTabaka.planEn - pk.totalEn) * planTabaka.planBoy;
			double boyFire = (planTabaka.planBoy - pk.totalBoy) * planTabaka.planEn;
			fireCm2 += (enFire + boyFire) * pk.adet + pk.includedLossCm2;
		}

		planTabaka.fireCm2 = fireCm2;
		planTabaka.fire = (planTabaka.fireCm2 / (planTabaka.planAdet * planTabaka.planBoy * planTabaka.planEn)) * 100;

	}

	/**
	 * Divides total waste by total area rather than averaging percentages, so large tabakas weigh
	 * more. With no tabakas, the result is 0 / 0, which is NaN.
	 */
	private double calculateGrandLoss() {
		double fireCm2 = 0;
		double totalCm2 = 0;
		for (PlanTabaka planTabaka : thePlanEquivalents) {
			fireCm2 += planTabaka.fireCm2;
			totalCm2 += planTabaka.planEn * planTabaka.planBoy * planTabaka.planAdet;
		}
		return (fireCm2 / totalCm2) * 100;
	}

	/**
	 * Drops orders that fit neither way and files each remaining karton, plus a rotated copy when
	 * donme is 1, into hashList and kartonRotationMap. It then groups equal sizes, plans those
	 * groups, and returns what is left in hashList.
	 */
	private List<Karton2d> initialize(List<Karton2d> siparisler) {
		thePlan = new ArrayList<PlanTabaka>();
		thePlanEquivalents = new ArrayList<PlanTabaka>();
		hashList = ArrayListMultimap.create();
		equivalents = ArrayListMultimap.create();
		combinationList = ArrayListMultimap.create();
		combinationHashIndexes = ArrayListMultimap.create();
		kartonRotationMap = ArrayListMultimap.create();

		
		for (Karton2d kalem : siparisler) {
			kalem = morphOrDiscard(kalem);

			if (kalem == null)
				continue;

			hashList.put(hashBoy(kalem), kalem);
			kartonRotationMap.put(kalem.siparisNo, kalem);
			
			if (kalem.donme == 1)
			{
				// The rotated copy is filed under its donmusHash; hashEn of the original is passed
				// to its constructor.
				Karton2d donmusKalem = new Karton2d(kalem, hashEn(kalem));
				hashList.put(donmusKalem.donmusHash, donmusKalem);
				kartonRotationMap.put(donmusKalem.siparisNo, donmusKalem);
			}

			// Only the original orientation is grouped.
			insertToEquivalents(kalem);
		}

		planEquivalents();

		return reverseOrderFromMultiMap();

	}

	/**
	 * Swaps en and boy in place when en exceeds MAX_EN but the swapped karton fits, and sets donme
	 * to 0 so no rotated copy is added. Any other karton over MAX_EN or MAX_BOY gives null and is
	 * skipped.
	 */
	private Karton2d morphOrDiscard(Karton2d kalem) {
		if (kalem.en > Constraints.MAX_EN && kalem.en <= Constraints.MAX_BOY && kalem.boy <= Constraints.MAX_EN) {
			double swap = kalem.en;
			kalem.en = kalem.boy;
			kalem.boy = swap;
			kalem.donme = 0;
		} else if (kalem.en > Constraints.MAX_EN || kalem.boy > Constraints.MAX_BOY) {
			return null;
		}
		return kalem;
	}

	/**
	 * Lists the kartons still in hashList in the reverse of the multimap's entry order. Removing
	 * from the end of temp avoids shifting elements.
	 */
	private List<Karton2d> reverseOrderFromMultiMap() {
		Iterator<Map.Entry<Integer, Karton2d>> iter = hashList.entries().iterator();
		List<Karton2d> temp = new ArrayList<Karton2d>();
		while (iter.hasNext())
			temp.add(iter.next().getValue());
		List<Karton2d> reverseOrderingMapEntities = new ArrayList<Karton2d>();
		for (int i = temp.size() - 1; i >= 0; i--) {
			reverseOrderingMapEntities.add(temp.remove(i));
		}

		return reverseOrderingMapEntities;
	}

	/**
	 * Builds the same reversed snapshot for combinationList, so run re-reads it after each stage
	 * that removes combinations.
	 */
	private List<PlanKarton> reverseOrderFromCombinationMultiMap() {
		List<PlanKarton> temp = new ArrayList<PlanKarton>();
		for (PlanKarton pk : combinationList.values())
			temp.add(pk);

		List<PlanKarton> reverseOrderingMapEntities = new ArrayList<PlanKarton>();
		for (int i = temp.size() - 1; i >= 0; i--) {
			reverseOrderingMapEntities.add(temp.remove(i));
		}

		return reverseOrderingMapEntities;
	}

	/**
	 * Groups kartons of exactly the same en and boy under ceil(en + boy), for example 30.2 × 40
	 * under 71, and adds their adet together. Kartons with the same sum but different sizes get
	 * separate groups under that key.
	 */
	private void insertToEquivalents(Karton2d kalem) {
		int totalDimension = (int) Math.ceil(kalem.en + kalem.boy);
		List<PlanTabaka> candidateList = equivalents.get(totalDimension);

		List<PlanKarton> dummyPlanList = new ArrayList<PlanKarton>();
		PlanKarton dummyPlan = new PlanKarton(1, 1, kalem.en, kalem.boy, 0, 0, kalem, kalem.adet);
		dummyPlanList.add(dummyPlan);

		if (candidateList == null) {

			equivalents.put(totalDimension,
					new PlanTabaka(kalem.en, kalem.boy, kalem.adet, 0, 0, dummyPlanList));
		} else {

			if (candidateList.size() > 0) {
				boolean flag = false;
				for (PlanTabaka candidate : candidateList) {
					if (candidate.planBoy == kalem.boy && candidate.planEn == kalem.en) {
						candidate.planAdet += kalem.adet;
						candidate.tabakaIcerigi.add(dummyPlan);
						flag = true;
						break;
					}
				}
				if (!flag) {
					equivalents.put(totalDimension,
							new PlanTabaka(kalem.en, kalem.boy, kalem.adet, 0, 0, dummyPlanList));
				}

			} else {
				equivalents.put(totalDimension,
						new PlanTabaka(kalem.en, kalem.boy, kalem.adet, 0, 0, dummyPlanList));
			}
		}
	}

	/**
	 * Every group, whatever its size, goes to thePlanEquivalents when riteOfPassage accepts it,
	 * which also removes its kartons from hashList.
	 */
	private void planEquivalents() {
		Iterator<Map.Entry<Integer, PlanTabaka>> eqIterator = equivalents.entries().iterator();
		while (eqIterator.hasNext()) {
			PlanTabaka planTabaka = eqIterator.next().getValue();

			if (planTabaka.tabakaIcerigi.size() >= 2) {
				if(Constraints.riteOfPassage(planTabaka, 1)) {
					insertToThePlanEquivalents(planTabaka);
				}
			} else {
				if(Constraints.riteOfPassage(planTabaka, 1)) {
					insertToThePlanEquivalents(planTabaka);
				}
			}
		}
	}

	
	/**
	 * Rounds boy to the nearest ten and divides by ten: boy 34 gives 3, and boy 35 gives 4.
	 */
	private Integer hashBoy(Karton2d kalem) {
		return new Integer((int) ((kalem.boy + 5) / 10));
	}

	private Integer hashEn(Karton2d kalem) {
		return new Integer((int) ((kalem.en + 5) / 10));
	}

	private Integer hashBoy(PlanKarton pk) {
		return new Integer((int) ((pk.totalBoy + 5) / 10));
	}

	/**
	 * Removes every Karton2d recorded under the siparisNo, so placing one orientation also drops
	 * the other.
	 */
	private void removeKarton(Karton2d kalem) {
		List<Karton2d> kalemler = kartonRotationMap.get(kalem.siparisNo);
		if (kalemler != null) {
		    for (Karton2d k: kalemler) {
		        hashList.remove(hashBoy(k), k);
		    }
		}
		else
	        hashList.remove(hashBoy(kalem), kalem);
	}

	private void removePlanKarton(PlanKarton planKarton) {
		removePlanKartonFromCombinationList(planKarton);
	}

	/**
	 * For each karton, scans the buckets recorded for its siparisNo and removes entries equal to
	 * this PlanKarton. The list from get is a live view, so the multimap shrinks, and i-- keeps
	 * the index on the next element. Other combinations that contain the same karton stay.
	 */
	private void removePlanKartonFromCombinationList(PlanKarton planKarton) {
		for(Karton2d karton: planKarton.kartonlar) {
			List<Integer> keys = combinationHashIndexes.get(karton.siparisNo);
			for(Integer key: keys) {
				List<PlanKarton> planKartonList = combinationList.get(key);
				for (int i = 0; i < planKartonList.size(); i++) {
					PlanKarton pk = planKartonList.get(i);
					if (pk.equals(planKarton)) {
						planKartonList.remove(i);
						i--;
					}
				}					
			}
		}
	}
}
