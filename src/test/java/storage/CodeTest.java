/*
 * Checks Code's text round trip, the carry between its two longs, its order and the range of mod.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CodeTest {

	@Test
	public void codeArithmeticOrderAndText() {
		Code code = new Code(3L << 32, 12345);
		assertFalse(code.toString().contains(" "));
		assertEquals(code, Code.valueOf(code.toString()));

		Code next = code.add(1L);
		assertEquals(new Code(3L << 32, 12346), next);
		assertEquals(new Code(3L << 32, 12345), code);
		assertTrue(code.compareTo(next) < 0 && next.compareTo(code) > 0);
		// high decides the order before low, and adding 1 to a low of Long.MAX_VALUE carries into
		// high, giving (1, 0).
		assertTrue(new Code(1, 0).compareTo(new Code(0, Long.MAX_VALUE)) > 0);
		assertEquals(new Code(1, 0), new Code(0, Long.MAX_VALUE).add(1L));
		// 7 * 2^60 stays below 2^63, so mul leaves high at 0.
		assertEquals(new Code(0, 7L << 60), new Code(0, 1L << 60).mul(7));

		for (long low = 0; low < 20; low++) {
			int mod = new Code(3L << 32, low).mod(7);
			assertTrue(mod >= 0 && mod < 7);
		}
	}
}
