/*
 * Builds a hierarchy of level files in the destination directory, each holding a random subset of
 * the lines of the level above. fileToFile first counts the source lines, then level DEPTH-1 gets
 * a random eighth of the source lines, and each lower level gets a random eighth of the level just
 * written. It keeps the chosen lines in their original order. Once the sample size reaches zero,
 * the smallest sampled level is copied into every level below it. The whole source file is then
 * copied as level DEPTH.
 */
package algorithm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Scalar based random sampling
 *
 */
public class ScalarRandomSampler implements ISample {

	protected static final int MIN_BATCH_SIZE = 1000000;

	/**
	 *  同时可以计算所有的hierachical levels
	 */
	@Override
	public void fileToFile(String srcFile, String destDirectory) {
		// Counting needs a full first pass because the sample sizes and the level count come from
		// the line count.
		int lineCount = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(srcFile));
			while (true) {
				if (reader.readLine() != null) {
					lineCount++;
				} else {
					break;
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("line count " + lineCount);
		// Equals floor(log8(lineCount)); for 1000 lines, log8(1000) is about 3.32, giving 3.
		int TOTAL_LEVEL_BASE_8 = (int)(Math.log(lineCount) / Math.log(8));
		int TOTAL_LEVEL = Hilbert.DEPTH;
		int currentLevel = TOTAL_LEVEL - 1;
		int sampleSize = lineCount;
		int lastSampleSize = lineCount;
		System.out.println("level " + TOTAL_LEVEL + "  sample size " + sampleSize);
		// For 1000 lines the levels get 125, then 15, then 1 line, and the loop ends when 1/8
		// becomes 0.
		sampleSize /= 8;
		while (sampleSize > 0) {
			//generate a list of distinct random line numbers
			//lastSampleSize is really the data size for current level
			Set<Integer> numberSet = new HashSet<Integer>();
			int[] randomNo = new int[sampleSize];
			for (int i = 0; i < sampleSize; i++) {
				// Draws an index in [0, lastSampleSize) and retries on repeats, so the indexes are
				// distinct; each sample is at most an eighth of the range, so retries stay rare.
				int random = (int) (Math.random() * lastSampleSize);
				while (numberSet.contains(random)) {
					random = (int) (Math.random() * lastSampleSize);
				}
				numberSet.add(random);
				randomNo[i] = random;
			}
			// The next level samples from the file written in this pass, so its index range is
			// this pass's size.
			lastSampleSize = sampleSize;
			//randomNo is sorted ascendingly. 
			Arrays.sort(randomNo);
			if (currentLevel == 15) {
				for (int i = 0; i < randomNo.length; i++) {
					System.out.println(currentLevel + " " + randomNo[i]);
				}
			}
			
			try {
				// Only the first sampled level reads the source; each later level reads the
				// level-(currentLevel+1) file just written.
				if (currentLevel == TOTAL_LEVEL - 1) {
					reader = new BufferedReader(new FileReader(srcFile));
				} else {
					reader = new BufferedReader(new FileReader(destDirectory + "/level-" + (currentLevel + 1) + ".data"));
				}
				BufferedWriter writer = new BufferedWriter(new FileWriter(destDirectory + "/level-" + currentLevel + ".data"));
				String line = null;
				int pos = 0;
				int lineIndex = 0;
				if (currentLevel == 13) {
					System.out.println("pos " + randomNo[pos]);
				}
				// A single pass works only because randomNo is sorted and distinct. lineIndex is the
				// index of the current line.
				while ((line = reader.readLine()) != null) {
					// Stops reading once every chosen index has been written.
					if (pos >= randomNo.length) {
						break;
					}
					if (lineIndex == randomNo[pos]) {
						writer.write(line + "\n");
						pos++;
					}
					lineIndex++;
				}
				writer.close();
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("level " + currentLevel + "  sample size " + sampleSize);
			currentLevel--;
			sampleSize /= 8;
		}
		//copy the last step to the remaining lower levels
		for (int i=0; i<=TOTAL_LEVEL - TOTAL_LEVEL_BASE_8 - 1; i++) {
			System.out.println("totalLevel: " + TOTAL_LEVEL + " actualLevel: " + TOTAL_LEVEL_BASE_8 + " i: " + i);
			File source = new File(destDirectory + "/level-" + (TOTAL_LEVEL - TOTAL_LEVEL_BASE_8) + ".data");
			System.out.println(source.toString());
			File dest = new File(destDirectory + "/level-" + (TOTAL_LEVEL - TOTAL_LEVEL_BASE_8 - i - 1) + ".data");
			FileInputStream sis = null;
			FileOutputStream sos = null;
			FileChannel channel = null;
			FileChannel dchannel = null;
			try {
				sis = new FileInputStream(source);
				sos = new FileOutputStream(dest);
				channel = sis.getChannel();
				dchannel = sos.getChannel();
				// The copy runs through file channels, so the bytes are not split into lines.
				dchannel.transferFrom(channel, 0, channel.size());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (dchannel != null) dchannel.close();
					if (sos != null) sos.close();
					if (channel != null) channel.close();
					if (sis != null) sis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		//the full source data becomes the top level
		File source = new File(srcFile);
		// The top level holds every source line, unsampled.
		File dest = new File(destDirectory + "/level-" + TOTAL_LEVEL + ".data");
		FileInputStream sis = null;
		FileOutputStream sos = null;
		FileChannel channel = null;
		FileChannel dchannel = null;
		try {
			sis = new FileInputStream(source);
			sos = new FileOutputStream(dest);
			channel = sis.getChannel();
			dchannel = sos.getChannel();
			dchannel.transferFrom(channel, 0, channel.size());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (dchannel != null) dchannel.close();
				if (sos != null) sos.close();
				if (channel != null) channel.close();
				if (sis != null) sis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
