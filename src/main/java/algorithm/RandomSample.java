/*
 * Builds a level-based pyramid of line samples in the dest directory. Each round draws an eighth
 * of the previous level's lines at random, starting from the full source. It then fills the lower
 * level files with copies of one small sample level. Finally, it copies the source unchanged to
 * the top level, Hilbert.DEPTH. The rounds must run in order, because each round reads the file
 * that the previous round wrote.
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

@SuppressWarnings("all")
public class RandomSample implements ISample {

	@Override
	public void fileToFile(String src, String dest){
		BufferedReader reader = null;
		int lineCount = 0;
		try {
			reader = new BufferedReader(new FileReader(src));
			while(reader.readLine() != null) {
				lineCount++;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("line count " + lineCount);
		// Floor of log base 8 of the line count: 1000 lines gives 3.32, so actualLevel is 3.
		int actualLevel = (int)(Math.log(lineCount)/Math.log(8));
		int totalLevel = Hilbert.DEPTH;
		int currentLevel = totalLevel - 1;
		int lastSampleSize = lineCount;
		
			System.out.println("level " + totalLevel + "  " + "sample size " + lineCount);
		// With 1000 lines the rounds draw 125, 15 and 1 lines into levels 16, 15 and 14, then stop
		// when the size reaches 0.
		for(int sampleSize = lineCount/8; sampleSize > 0; sampleSize = sampleSize/8) {
			Set<Integer> numberSet = new HashSet<Integer>();
			int[] randomNo = new int[sampleSize];
			int random;
			for(int i = 0; i < sampleSize; i++) {
				// Indices are drawn from the previous level's size, so they address lines of the
				// file being read, and the set rejects repeats.
				random = (int) (Math.random() * lastSampleSize);
				while(numberSet.contains(random)) {
					random = (int) (Math.random() * lastSampleSize);
				}
				numberSet.add(random);
				randomNo[i] = random;
			}
			lastSampleSize = sampleSize;
			Arrays.sort(randomNo);
			if(currentLevel == 15) {
			for(int i = 0; i < randomNo.length; i++)
				System.out.println(currentLevel + " "+ randomNo[i]);
			}
			try {
				// The first round has no earlier level file, so it reads the source itself.
				if(currentLevel == totalLevel - 1) {
					reader = new BufferedReader(new FileReader(src));
				}
				else {
					reader = new BufferedReader(new FileReader(dest + "/level-" + (currentLevel + 1) + ".data"));
				}
				
				BufferedWriter writer = new BufferedWriter(new FileWriter(dest + "/level-" + currentLevel + ".data"));
				String line = null;
				if(currentLevel == 13) System.out.println("pos " + randomNo[0]);
			
				// Because randomNo is sorted and distinct, a single pass writes each chosen line
				// once, and it stops after the last chosen index.
				for(int pos = 0, count = 0; ((line = reader.readLine()) != null) && pos < randomNo.length; count++){		
					
					if(count == randomNo[pos]) {
						writer.write(line + "\n");
						if(currentLevel == 13) System.out.println("pos          " + randomNo[pos] + line);
						pos++;
					}
				}		
				writer.close();			
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("level " + currentLevel + "  " + "sample size " + sampleSize);
			currentLevel--;
		}
		// With 1000 lines, totalLevel - actualLevel is 14, so level-14 is copied into level-13
		// down to level-0.
		for(int i = 0; i <= totalLevel - actualLevel - 1; i++) {
			File s = new File(dest + "/level-" + (totalLevel - actualLevel) + ".data");
			System.out.println(s.toString());
			File t = new File(dest + "/level-" + (totalLevel - actualLevel -i -1) + ".data");
			FileInputStream fi = null;
			FileOutputStream fo = null;
			FileChannel in = null;
			FileChannel out = null;
			try {
				fi = new FileInputStream(s);	
				fo = new FileOutputStream(t);
				in = fi.getChannel();
				out = fo.getChannel();
				out.transferFrom(in, 0, in.size());
				
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				try {
				if(out != null) out.close();
				if(fo != null) fo.close();
				if(in != null) in.close();
				if(fi != null) fi.close();
				}catch (IOException e1) {
					e1.printStackTrace();
				}			
			}
		}
		// The top level always holds the complete source.
		File s = new File(src);
		File t = new File(dest + "/level-" + totalLevel + ".data");
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fi = new FileInputStream(s);	
			fo = new FileOutputStream(t);
			in = fi.getChannel();
			out = fo.getChannel();
			out.transferFrom(in, 0, in.size());
			
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
			if(out != null) out.close();
			if(fo != null) fo.close();
			if(in != null) in.close();
			if(fi != null) fi.close();
			}catch (IOException e1) {
				e1.printStackTrace();
			}			
		}

	}
}
