package storage;

/**
 * A Hilbert code held in two longs. low holds the base-8 digits of weight 8^0 .. 8^20, that is
 * the code modulo 2^63, and high the rest, with the level from bit 32.
 */
public class Code implements Comparable<Code> {

	private long high;
	private long low;

	public Code() {
	}

	public Code(long high, long low) {
		this.high = high;
		this.low = low;
	}

	public long getHigh() {
		return high;
	}

	public long getLow() {
		return low;
	}

	public void setHigh(long high) {
		this.high = high;
	}

	/**
	 * Adds other into this code.
	 */
	public void add(Code other) {
		long sum = low + other.low;
		high += other.high + (sum >>> 63);
		low = sum & Long.MAX_VALUE;
	}

	/**
	 * Returns the code n steps on; this code stays as it is.
	 */
	public Code add(long n) {
		Code code = new Code(high, low);
		code.add(new Code(0, n));
		return code;
	}

	public Code mul(int n) {
		long carry = Math.multiplyHigh(low, n) << 1 | (low * n) >>> 63;
		return new Code(high * n + carry, low * n & Long.MAX_VALUE);
	}

	/**
	 * A partition index in 0 .. n-1.
	 */
	public int mod(int n) {
		return Math.floorMod(low, n);
	}

	@Override
	public int compareTo(Code other) {
		int c = Long.compare(high, other.high);
		return c != 0 ? c : Long.compare(low, other.low);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Code)) {
			return false;
		}
		Code other = (Code) obj;
		return high == other.high && low == other.low;
	}

	@Override
	public int hashCode() {
		return 31 * Long.hashCode(high) + Long.hashCode(low);
	}

	@Override
	public String toString() {
		return high + ":" + low;
	}

	public static Code valueOf(String s) {
		String[] split = s.split(":");
		return new Code(Long.parseLong(split[0]), Long.parseLong(split[1]));
	}
}
