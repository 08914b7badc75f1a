/*
 * Checks the samplers on numbered text lines in a temporary folder. CommonSample and PoolSample
 * write one sample file, while RandomSample and ScalarRandomSampler fill a directory with
 * level-N.data files that checkLevels inspects. Every line is unique, so sets of lines reveal
 * repeats and subset checks show where a line came from.
 */
package algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SampleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File lines(int n) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (int i = 1; i <= n; i++) {
			lines.add("line" + i);
		}
		File file = tmp.newFile();
		Files.write(file.toPath(), lines);
		return file;
	}

	private List<String> read(File file) throws IOException {
		return Files.readAllLines(file.toPath());
	}

	private List<String> level(File dir, int level) throws IOException {
		return read(new File(dir, "level-" + level + ".data"));
	}

	@Test
	public void commonSampleKeepsEveryGapthLine() throws IOException {
		File src = lines(10);
		File dest = new File(tmp.getRoot(), "dest");
		new CommonSample(3).fileToFile(src.getPath(), dest.getPath());
		// With a gap of 3 the kept lines are 1, 4, 7 and 10: the first line, then every third,
		// including the last when it falls on the step.
		assertEquals(Arrays.asList("line1", "line4", "line7", "line10"), read(dest));
	}

	@Test
	public void poolSampleDrawsDistinctLinesOfSrc() throws IOException {
		File src = lines(100);
		File dest = new File(tmp.getRoot(), "dest");
		new PoolSample(10).fileToFile(src.getPath(), dest.getPath());
		List<String> sample = read(dest);
		assertEquals(10, sample.size());
		assertEquals(10, new HashSet<String>(sample).size());
		assertTrue(read(src).containsAll(sample));

		src = lines(3);
		new PoolSample(5).fileToFile(src.getPath(), dest.getPath());
		// Asking for more lines than src holds returns all of them in file order.
		assertEquals(read(src), read(dest));

		src = lines(2);
		Set<String> seen = new HashSet<String>();
		// Drawing one line repeatedly, at most 50 times, until both lines have appeared checks
		// that the pick is not fixed to one line.
		for (int i = 0; i < 50 && seen.size() < 2; i++) {
			new PoolSample(1).fileToFile(src.getPath(), dest.getPath());
			seen.addAll(read(dest));
		}
		assertEquals(2, seen.size());
	}

	private void checkLevels(ISample sampler) throws IOException {
		File src = lines(4096);
		File dir = tmp.newFolder();
		sampler.fileToFile(src.getPath(), dir.getPath());
		assertEquals(read(src), level(dir, 17));
		// Each level below 17 keeps one line in eight (4096, 512, 64, 8, 1), every line distinct
		// and taken from the level above.
		int[] sizes = { 512, 64, 8, 1 };
		for (int i = 0; i < sizes.length; i++) {
			List<String> level = level(dir, 16 - i);
			assertEquals(sizes[i], new HashSet<String>(level).size());
			assertEquals(sizes[i], level.size());
			assertTrue(level(dir, 17 - i).containsAll(level));
		}
		// Levels 0 to 12 repeat level 13's single line.
		for (int i = 0; i <= 12; i++) {
			assertEquals(level(dir, 13), level(dir, i));
		}
		// One line from eight: an index drawn past the last line would leave level 16 empty.
		src = lines(8);
		for (int i = 0; i < 100; i++) {
			sampler.fileToFile(src.getPath(), dir.getPath());
			assertEquals(1, level(dir, 16).size());
		}
	}

	@Test
	public void randomSampleBuildsLevels() throws IOException {
		checkLevels(new RandomSample());
	}

	@Test
	public void scalarRandomSamplerBuildsLevels() throws IOException {
		checkLevels(new ScalarRandomSampler());
	}
}
