/*
 * Groups one or more Karton2d pieces laid out in kanalSayisiEn by kanalSayisiBoy lanes, with a
 * combined totalEn by totalBoy size. It also holds the group's count and its loss figures.
 */
package data;

import java.util.ArrayList;
import java.util.List;

public class PlanKarton {
	public int kanalSayisiEn;
	public int kanalSayisiBoy;
	public double totalEn;
	public double totalBoy;
	public int adet;
	public double loss;
	public double lossContribution; // bu kombinasyon boyle bir yere geliyorsa, eklenmesi gereken fire (cm cinsinden)
	public List<Karton2d> kartonlar;
	public double includedLossCm2; // eger kombinasyon eklendi ise eklendiginden dolayi en ve boy eklenirken fire oldu mu?
	
	/**
	 * Wraps a single carton in a new one-element list. The fireKat argument is stored as
	 * lossContribution.
	 */
	public PlanKarton(int kanalSayisiEn,
			int kanalSayisiBoy,
			double totalEn,
			double totalBoy,
			double loss,
			double fireKat,
			Karton2d tekKarton,
			int adet) {
		this.kanalSayisiEn = kanalSayisiEn;
		this.kanalSayisiBoy = kanalSayisiBoy;
		this.totalEn = totalEn;
		this.totalBoy = totalBoy;
		this.loss = loss;
		this.lossContribution = fireKat;
		this.kartonlar = new ArrayList<Karton2d>();
		this.kartonlar.add(tekKarton);
		this.adet = adet;
	}
	/**
	 * Stores the caller's list itself rather than a copy, so later changes made through either
	 * reference show in both.
	 */
	public PlanKarton(int kanalSayisiEn,
			int kanalSayisiBoy,
			double totalEn,
			double totalBoy,
			double loss,
			double fireKat,
			List<Karton2d> kartonlar,
			int adet) {
		this.kanalSayisiEn = kanalSayisiEn;
		this.kanalSayisiBoy = kanalSayisiBoy;
		this.totalEn = totalEn;
		this.totalBoy = totalBoy;
		this.loss = loss;
		this.lossContribution = fireKat;
		this.kartonlar = kartonlar;
		this.adet = adet;
	}


	/**
	 * True when any carton of the argument has a siparisNo also found in this list, so groupings
	 * that share one order count as equal. An argument with an empty list always gives false.
	 */
	@Override
	public boolean equals(Object nesne) {
		PlanKarton pk = (PlanKarton) nesne;
		for (Karton2d k : pk.kartonlar) {
			if (this.kartonlar.contains(k)) {
				return true;
			}
		}
		return false;
	}
}
