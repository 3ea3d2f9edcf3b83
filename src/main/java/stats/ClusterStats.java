/*
 * Holds one double value and returns it boxed as a Double.
 */
package stats;

public final class ClusterStats {
	private double value;

	public final Double getValue() {
		return value;
	}
}
