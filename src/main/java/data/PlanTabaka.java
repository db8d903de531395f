/*
 * Describes one sheet plan: its en and boy, the number of sheets, waste in cm2 and in percent, and
 * the PlanKarton groupings placed on it.
 */
package data;

import java.util.ArrayList;
import java.util.List;

public class PlanTabaka {
	public double planEn;
	public double planBoy;
	public int planAdet;
	public double fireCm2; // in cm2
	public double fire; // in %
	public List<PlanKarton> tabakaIcerigi;
	public String status; // debug only

	public PlanTabaka() {
		this.tabakaIcerigi = new ArrayList<PlanKarton>();
	}

	public PlanTabaka(double planEn, double planBoy, int planAdet, double fireCm2, double fire) {
		this.planEn = planEn;
		this.planBoy = planBoy;
		this.planAdet = planAdet;
		this.fireCm2 = fireCm2;
		this.fire = fire;
		this.tabakaIcerigi = new ArrayList<PlanKarton>();
	}

	/**
	 * Keeps the caller's list reference, so groupings added later through either side are shared.
	 */
	public PlanTabaka(double planEn, double planBoy, 
			int planAdet, double fireCm2, double fire, 
			List<PlanKarton> tabakaIcerigi) {
		this.planEn = planEn;
		this.planBoy = planBoy;
		this.planAdet = planAdet;
		this.fireCm2 = fireCm2;
		this.fire = fire;
		this.tabakaIcerigi = tabakaIcerigi;
	}
	
	// copy
	public PlanTabaka(PlanTabaka pt) {
		this.planEn = pt.planEn;
		this.planBoy = pt.planBoy;
		this.planAdet = pt.planAdet;
		this.fireCm2 = pt.fireCm2;
		this.fire = pt.fire;
		// Shallow copy. The new list lets the copy add or drop groupings on its own, but the
		// PlanKarton objects inside stay shared with the source.
		this.tabakaIcerigi = new ArrayList<PlanKarton>();
		for (PlanKarton pk : pt.tabakaIcerigi) {
			tabakaIcerigi.add(pk);
		}
	}
}
