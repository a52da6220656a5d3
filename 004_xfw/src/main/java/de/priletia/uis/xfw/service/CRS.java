package de.priletia.uis.xfw.service;

/**
 * Koordinatenreferenzsysteme mit dem gültigen Wertebereich ihrer Achsen.
 */
public enum CRS {
	/** UTM Zone 32 (ETRS89) ohne Zonenkennung, Bereich Deutschland (erweiterte Zone). */
	UTM(250000, 950000, 5200000, 6150000);

	private final double minX, maxX, minY, maxY;

	CRS(double minX, double maxX, double minY, double maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	/** @return true iff x (Rechtswert) liegt im Gültigkeitsbereich */
	public boolean checkX(Number x) {
		return x != null && x.doubleValue() >= minX && x.doubleValue() <= maxX;
	}

	/** @return true iff y (Hochwert) liegt im Gültigkeitsbereich */
	public boolean checkY(Number y) {
		return y != null && y.doubleValue() >= minY && y.doubleValue() <= maxY;
	}
}
