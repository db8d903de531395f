/*
 * Mutable holder for maximum sizes, extra cm2 loss and total loss.
 */
package data;

public class LossInfo {
	public double maxEn;
	public double maxBoy;
	public double additionalLossCm2;
	public double totalLoss;

	public boolean isFitWithBonus = false;

	public LossInfo() {
	}
}
