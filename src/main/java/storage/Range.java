package storage;

/**
 * A run of consecutive Hilbert codes, begin and end included.
 */
public class Range {

	private Code begin;
	private Code end;

	public Range(Code begin, Code end) {
		this.begin = begin;
		this.end = end;
	}

	public Code getBegin() {
		return begin;
	}

	public Code getEnd() {
		return end;
	}
}
