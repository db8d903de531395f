/*
 * Holds one order's carton: order number and code, rotation flag, en and boy sizes and count.
 * Besides the plain and copy constructors, one constructor builds the swapped-size twin.
 */
package data;

public class Karton2d {
	public int siparisNo;
	public String siparisKodu;
	public int donme;
	public double en;
	public double boy;
	public int adet;

	public int donmusHash; // debug mode onlu

	public Karton2d() {
		donmusHash = -1;
	}

	public Karton2d(int siparisNo, String siparisKodu, double en, double boy,
			int adet, int donme) {
		this.siparisNo = siparisNo;
		this.siparisKodu = siparisKodu;
		this.en = en;
		this.boy = boy;
		this.adet = adet;
		this.donme = donme;
		donmusHash = -1;
	}

	/**
	 * Builds the turned twin. en and boy are swapped, donme is copied unchanged, and the given
	 * donmusHash tag is stored.
	 */
	public Karton2d(Karton2d k, int donmusHash) {
		this.siparisNo = k.siparisNo;
		this.siparisKodu = k.siparisKodu;
		this.donme = k.donme;
		this.en = k.boy;
		this.boy = k.en;
		this.adet = k.adet;
		this.donmusHash = donmusHash;
	}

	// copy constructor
	public Karton2d(Karton2d k) {
		this.siparisNo = k.siparisNo;
		this.siparisKodu = k.siparisKodu;
		this.donme = k.donme;
		this.en = k.en;
		this.boy = k.boy;
		this.adet = k.adet;
		this.donmusHash = k.donmusHash;
	}

	@Override
	public boolean equals(Object object) {
		boolean sameSame = false;

		// Equality rests only on siparisNo, so a turned twin equals its source. Printer and
		// PlanKarton use this rule through List.contains.
		Karton2d k = (Karton2d) object;
		if (this.siparisNo == k.siparisNo) {
			sameSame = true;
		}
		return sameSame;
	}
}
