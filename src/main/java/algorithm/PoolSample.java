package algorithm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

@SuppressWarnings("all")
/**
 * 存储池抽样法
 *
 */

public class PoolSample implements ISample {

	private int sampleSize;
	
	public PoolSample(int sampleSize)
	{
		this.sampleSize = sampleSize;
	}
	@Override
	public void fileToFile(String src, String dest) {

		
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(src));
			String line = null;
			// The pool has sampleSize slots. If there are fewer lines than that, only the filled
			// slots are written out.
			String []samplePool = new String[sampleSize];
			int i = 0;
			int k = sampleSize;
			while ((line = reader.readLine()) != null) {
				
				if(i < k)
				{
					samplePool[i] = line;
				}
				else
				{
					// Reservoir step: line i replaces a random slot only when p < k. For
					// example, with k 10 and i 99, p falls in 0..99, so the chance is 10%.
					int p = (int) (Math.random() * (i + 1));
					if(p < k)
						samplePool[p] = line;
				}
				i++;
			}
			reader.close();
			BufferedWriter writer = new BufferedWriter(new FileWriter(dest));
			for(i = 0; i < samplePool.length && samplePool[i] != null; i++)
			{		
				writer.write(samplePool[i] + "\n");
			}
			
			writer.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
