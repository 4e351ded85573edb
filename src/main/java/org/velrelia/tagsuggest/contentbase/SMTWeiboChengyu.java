/*
 * Scores how much one Weibo user uses idioms. The constructor loads an emoticon list, a ranked
 * word table and a segmenting automaton from Config.MODELPATH, and all three must be loaded before
 * any other method runs. suggestTwoScore reads one user's text file and cleans each line with
 * dealWithWeiboText and LangUtils. It then splits each line with segment, counts words of four or
 * more characters, writes the ranked ones to an OUT file, and returns a semicolon-separated string
 * with two scores. deleteImage and createOneByTwo work on images under /data/tmpimage/, and
 * isInsideFolder guards the names they and suggestTwoScore take.
 */
package org.velrelia.tagsuggest.contentbase;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import config.Config;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.velrelia.language.chinese.LangUtils;

public class SMTWeiboChengyu {
    private static Logger LOG = Logger.getAnonymousLogger();
    /*
     * segmenter parameters
     * 分词参数
     */
    private Hashtable<Character, Integer>[] automata;
    /**
     * True for states where a dictionary word ends, so segment can remember the last complete
     * match.
     */
    private boolean[] finalStates;
    
    //参数
    private ArrayList<String> emotions = new ArrayList<String>(); //表情文件
    private HashMap<String, Integer> sogouTf = new HashMap<String, Integer>(); //网络TF
    private HashMap<String, Integer> sogouDf = new HashMap<String, Integer>();  //网络DF
    private HashMap<String, Integer> baihuaTf = new HashMap<String, Integer>(); //百花园TF
    private HashMap<String, Integer> baihuaDf = new HashMap<String, Integer>();  //百花园DF
    /**
     * Maps a word to its rank position from loadTfDf; words with equal scores on consecutive lines
     * share a rank.
     */
    private HashMap<String, Integer> rankMap = new HashMap<String, Integer>();
    private Comparator c = null;
    private DecimalFormat    dFormat=new DecimalFormat("0.000");

    public SMTWeiboChengyu() throws IOException {
    	//增加表情文件
    	this.loadEmotion();
    	//加载网络和百花园的TF-DF 百花园TF-DF不用，是筛选出来的词
    	this.loadTfDf();
    	//加载自动机用于分词
    	InputStream automataStream = new FileInputStream(Config.MODELPATH + "chengyu.model");
    	this.loadAutomata(automataStream);
        c = new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                 double d1 = (double) ( (Map.Entry)o1 ).getValue();
                 double d2 = (double) ( (Map.Entry)o2 ).getValue();
                 if (d1 < d2)
                     return 1;
                 else if (d1 == d2)
                     return 0;
                 else
                     return -1;
            }
        };
    }
    /*
     * 加载网络百科-Tf  百度百科名片-Tf
     */
    public void loadTfDf() throws IOException, FileNotFoundException {
    	System.out.println("loadTfdf");
    	// Each line must hold six tab-separated fields: the word, two TF/DF pairs and a score.
    	// Other lines are printed and skipped.
    	String tfDfFile = Config.MODELPATH + "allReliableRank.txt";
    	BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(tfDfFile), "UTF-8"));
    	String line = "";
    	int index = 0;
    	double score = 0;
    	double prescore = 0;
    	while ((line = in.readLine()) != null) {
    		String[] datas = line.split("\t");
    		if(datas.length != 6) {
    			System.out.println(line);	
    			continue;
    		}else {
    			String word = datas[0];
    			score = Double.parseDouble(datas[5]);
    			// The rank grows by one whenever the score differs from the previous line, so a
    			// file sorted by score gives ties the same rank; a first score of 0 keeps rank 0.
    			if (score != prescore) {
    				index++;
        			prescore = score;
    			}
    			// A word with full-width commas is stored twice, once with the commas turned into
    			// spaces and once with them removed, so both forms can be looked up later.
    			if (word.contains("，")) {
    				word = word.replaceAll("，", " ");
    				this.sogouTf.put(word, Integer.parseInt(datas[1]));
    				this.sogouDf.put(word, Integer.parseInt(datas[2]));
    				this.baihuaTf.put(word, Integer.parseInt(datas[3]));
    				this.baihuaDf.put(word, Integer.parseInt(datas[4]));
    				this.rankMap.put(word, index);
    				
    				word = word.replaceAll(" ", "");
    				this.sogouTf.put(word, Integer.parseInt(datas[1]));
    				this.sogouDf.put(word, Integer.parseInt(datas[2]));
    				this.baihuaTf.put(word, Integer.parseInt(datas[3]));
    				this.baihuaDf.put(word, Integer.parseInt(datas[4]));
    				this.rankMap.put(word, index);
    			}else {
    				this.sogouTf.put(word, Integer.parseInt(datas[1]));
    				this.sogouDf.put(word, Integer.parseInt(datas[2]));
    				this.baihuaTf.put(word, Integer.parseInt(datas[3]));
    				this.baihuaDf.put(word, Integer.parseInt(datas[4]));
    				this.rankMap.put(word, index);
    			}
    		}
    	}
    	in.close();
    	System.out.println("index:"+index);
    }
    
    /*
     * 表情文件
     */
    private void loadEmotion() throws IOException, FileNotFoundException {
    	System.out.println("loadEmotion");
    	String emotionFile = Config.MODELPATH + "emotions.txt";
    	BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(emotionFile), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            this.emotions.add(line);
        }
        reader.close();
    }
    
    
    /**
     * Reads a binary model: a state count, then for each state a final flag, a jump count and that
     * many (char, target int) pairs. Targets must be valid state indexes. The stream is closed
     * when reading ends.
     */
    public void loadAutomata(InputStream automataStream) throws IOException {
        DataInputStream input =
            new DataInputStream(new BufferedInputStream(automataStream));
        int numStates = input.readInt();
        this.automata = new Hashtable[numStates];
        this.finalStates = new boolean[numStates];
        LOG.info("loading " + numStates + " states");
        for (int i = 0; i < numStates; i++) {
          automata[i] = new Hashtable<Character, Integer>();
          finalStates[i] = input.readBoolean();
          int numJumps = input.readInt();
          for (int j = 0; j < numJumps; j++) {
            char key = input.readChar();
            int value = input.readInt();
            automata[i].put(key, value);
          }
        }
        input.close();
    }
    
    /**
     * Greedy longest match against the automaton: characters are fed from state 0, and end_pos
     * tracks the end of the last final state reached. When a character has no jump, the text from
     * start_pos to end_pos is emitted and scanning restarts at the new start_pos. Runs of letters
     * and digits without jumps become single segments, and spaces are dropped.
     */
    public String[] segment(String text) {
        Vector<String> segments = new Vector<String>();
        int current_state = 0;
        int match_length = 0;
        int start_pos = 0;
        int end_pos = 0;
        for (int i = 0; i < text.length(); ++i) {
          Hashtable<Character, Integer> jump_table = automata[current_state];
          assert(jump_table != null);
          Integer jump = jump_table.get(text.charAt(i));
          if (jump != null) {
            current_state = jump;
            match_length++;
            if (finalStates[current_state])
              end_pos = i + 1;
          } else if (match_length == 0 && Character.isSpaceChar(text.charAt(i))) {
            start_pos = i + 1;
            end_pos = start_pos;
            continue;
          } else {
            // Suppose the model holds 一心一意 and the text is 一心一意好. After four jumps end_pos is 4.
            // At 好 there is no jump, so 一心一意 is emitted, start_pos becomes 4, and i is set back to
            // 3 so the next pass tries 好 from state 0.
            if (match_length > 0 || (!isLetterOrDigit(text.charAt(i)) && match_length == 0)) {
              // No final state was reached, so a single character is emitted to keep the scan
              // moving.
              if (end_pos <= start_pos)
                end_pos = start_pos + 1;
              segments.add(text.substring(start_pos, end_pos));
              start_pos = end_pos;
            }
            current_state = 0;
            match_length = 0;

            //the match is now reset, handle blank and english word
            if (isLetterOrDigit(text.charAt(i))) {
              //english word
              while (i < text.length() && isLetterOrDigit(text.charAt(i))) {
                i++;
                end_pos = i;
              }
              segments.add(text.substring(start_pos, end_pos));
              start_pos = end_pos;
            }
            while (i < text.length() && Character.isSpaceChar(text.charAt(i))) {
              i++;
              start_pos = i;
            }
            //the outermost loop will do ++, so we need to do --
            i = start_pos - 1;
          }
        }
        // Emits whatever follows the last cut, including an unfinished match.
        if (text.length() - start_pos > 0) {
          segments.add(text.substring(start_pos));
        }
        return segments.toArray(new String[segments.size()]);
    }
    /**
     * Accepts ASCII letters and digits plus the full-width digits ０ to ９.
     */
    private boolean isLetterOrDigit(char c) {
        if ( (c >= 'a' && c <= 'z') ||
           (c >= 'A' && c <= 'Z') ||
           (c >= '0' && c <= '9') ||
           (c >= '０' && c <= '９')
           ) {
          return true;
        }
        return false;
    }
    
    /*
     *   结合标签云切词和上文微博处理 
     */
    public String dealWithWeiboText(String text) {
    	//删除转发微博
    	int index = 0;
        // Everything from the first //@ onward is a forwarded chain and is cut off.
        if ((index = text.indexOf("//@")) != -1){
        	text = text.substring(0, index);
        }
        //删除@的人名
        text = text.replaceAll("@.*?\\s", "");
        // A mention at the very end has no trailing whitespace, so this second pattern removes it.
        text = text.replaceAll("@.*?$", "");
        //删除地址
        text = text.replaceAll("http[a-zA-Z_0-9/:.]*", "");
        //表情匹配
        for (String emotion : this.emotions) {
            // Each emoticon line loses its first and last character, and escaped brackets are put
            // around the rest to form the regex.
            String e = "\\[" + emotion.substring(1, emotion.length() - 1) + "\\]";
            text = text.replaceAll(e, "");
        }
        // Anything left under two characters counts as empty.
        if (text.length() < 2) {
            return "";
        }
        return text;
    }
    private static boolean isInsideFolder(String base, String name) {
        // Appending x and taking the parent gives the normalized base folder even when base ends
        // with a slash. The target must lie strictly below that folder, so ../ escapes and the
        // folder itself are refused.
        Path basePath = Paths.get(base + "x").toAbsolutePath().normalize().getParent();
        Path target = Paths.get(base + name).toAbsolutePath().normalize();
        return basePath != null && target.startsWith(basePath) && !target.equals(basePath);
    }

    public void deleteImage(String imageName) {
    	// Names that resolve outside the folder are refused without touching the file.
    	if (!isInsideFolder("/data/tmpimage/", imageName)) {
    		System.out.println("删除失败");
    		return;
    	}
    	File file = new File("/data/tmpimage/"+imageName);
		if (file.isFile() && file.exists()) {
			file.delete();
			System.out.println("删除成功");
		}else {
			System.out.println("删除失败");
		}
    }
    
    public String createOneByTwo(String file1, String file2) throws Exception {
    	System.out.println(file1);
    	System.out.println(file2);
    	if (!isInsideFolder("/data/tmpimage/", file1) || !isInsideFolder("/data/tmpimage/", file2)) {
    		throw new IOException("Invalid image name");
    	}
    	BufferedImage bi1 = null;
    	BufferedImage bi2 = null;
    	try {
            bi1 = ImageIO.read(new File("/data/tmpimage/"+file1));
            bi2 = ImageIO.read(new File("/data/tmpimage/"+file2));
        } catch (IOException e) {
            e.printStackTrace();
        }
    	// ImageIO.read gives null for a format it cannot read
    	if (bi1 == null || bi2 == null) {
    		throw new IOException("Unreadable image");
    	}
    	int width = bi2.getWidth();
        int height = bi2.getHeight();
        int alpha = 0;
        for (int i = bi2.getMinY(); i < bi2.getHeight(); i++) {    
            for (int j = bi2.getMinX(); j < bi2.getWidth(); j++) {             
                int rgb = bi2.getRGB(j, i);      
                int R = (rgb & 0xff0000) >> 16;
                int G = (rgb & 0xff00) >> 8;
                int B = (rgb & 0xff);
                // A pixel with every channel above 245 is treated as white background and gets
                // alpha 1; all other pixels keep their colour bits.
                if(255 - R < 10 && 255 - G < 10 && 255 - B < 10){
                	rgb = ((alpha + 1) << 24) | (rgb & 0x00ffffff);
                }
                bi2.setRGB(j, i, rgb);
            }    
        }    
       
        
    	// The first image is stretched over a 400 by 400 canvas. The second is scaled to 150
    	// pixels wide, keeping its aspect ratio, and placed at (125, 110); for example, a 300 by
    	// 200 image becomes 150 by 100.
    	BufferedImage outImage = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
    	// The last four characters of file2 are dropped, so a.png gives a name like acloth
    	// followed by the milliseconds and .jpg.
    	String outFile = file2.substring(0, file2.length()-4)+"cloth"+System.currentTimeMillis()+".jpg";
    	if (!isInsideFolder("/data/tmpimage/", outFile)) {
    		throw new IOException("Invalid image name");
    	}
        Graphics2D g2d = outImage.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.fillRect(0, 0, 400, 400);
        g2d.setClip(0, 0, 400, 400);
        g2d.drawImage(bi1, 0, 0, 400, 400, null);
        g2d.drawImage(bi2.getScaledInstance(150, (150*height)/width, Image.SCALE_SMOOTH), 125, 110, null);
        g2d.dispose();
        try (FileOutputStream out = new FileOutputStream("/data/tmpimage/"+outFile)) {
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
            encoder.encode(outImage);
        }
		return outFile;
    }
    
    public String suggestTwoScore(String input, String name, int type) throws IOException {
    	// error1 and error2 map straight to fixed error images without reading any file.
    	if(input.equals("error1")) {
    		return "chengyuerror1.png";
    	}else if (input.equals("error2")) {
			return "chengyuerror2.png";
		}else {
			HashMap<String, Integer> tfMap = new HashMap<String, Integer>();
			if (!isInsideFolder(Config.TEXTPATH, input + ".txt")
					|| !isInsideFolder(Config.TEXTPATH, "OUT" + input + ".txt")) {
				throw new IOException("Invalid input name");
			}
	    	BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(Config.TEXTPATH + input + ".txt"), "UTF-8"));
	    	int totalLength = 0;
	    	String line = "";
	    	while ((line = in.readLine()) != null) {
	    		line = this.dealWithWeiboText(line);
	    		line = LangUtils.removePunctuationMarks(line);
	    		line = LangUtils.removeLineEnds(line);
	    		line = LangUtils.removeExtraSpaces(line);
	    		line = line.toLowerCase();
	    		// Latin letters, full-width letters and digits are removed, so only the remaining
	    		// characters count toward totalLength.
	    		line = line.replaceAll("[a-zA-Zａ-ｚＡ-Ｚ0-9]", "");
	    		if(line.length() < 2) {
	    			continue;
	    		}
	    		totalLength += line.length();
	    		String[] words = this.segment(line);
	    		
				for (String word : words) {
					// Segments shorter than four characters are not counted.
					if(word.length() < 4) {
						continue;
					}
					if(!tfMap.containsKey(word)) {
	    				tfMap.put(word, 0);
	    			}
	    			tfMap.put(word, tfMap.get(word)+1);
				}
	    	}
	    	in.close();
	    
	    	Comparator cInt = new Comparator()
	        {
	            @Override
	            public int compare(Object o1, Object o2)
	            {
	                 int d1 = (int) ( (Map.Entry)o1 ).getValue();
	                 int d2 = (int) ( (Map.Entry)o2 ).getValue();
	                 if (d1 < d2)
	                     return 1;
	                 else if (d1 == d2)
	                     return 0;
	                 else
	                     return -1;
	            }
	        };
	    	Object[] ans = tfMap.entrySet().toArray();
	    	// Sorted by count, highest first, so ans[0] holds the largest count.
	    	Arrays.sort(ans, cInt);
	    	
	    	String outFile = Config.TEXTPATH +"OUT" +input + ".txt";
	    	BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8"));
	    	int counter = 0;
	    	// An empty map gives 1 here; the loop below then has nothing to score.
	    	int maxTf = ans.length!=0?(int)((Map.Entry)ans[0]).getValue() : 1;
	    	double score1 = 0;
	    	double score2 = 0;
	    	for (Object s : ans) {
	    		String word = (String)((Map.Entry)s).getKey();
	    		int tf = (int)((Map.Entry)s).getValue();
	    		int rank = 0;
	    		// Only words that have a rank in the table are scored, written and counted.
	    		if(this.rankMap.containsKey(word)) {
	    			rank = this.rankMap.get(word);
	    			if(word.contains(" ")) {
	    				word = word.replaceAll(" ", "，");
	    			}
	    			// For rank 1, rankInt is floor(log5 5) - 1 = 0 and rankScore is log4 4 = 1;
	    			// both grow slowly as the rank rises.
	    			int rankInt = (int)(Math.floor((Math.log(rank+4))/Math.log(5))-1);
	    			double rankScore = (Math.log(rank+3))/Math.log(4);
	    			score1 += rankScore;
	    			score2 += tf;
	    			// The count is scaled to 0..1000 against the top count: with maxTf 3, a count
	    			// of 1 gives 333. Once this reaches 0, every later entry is lower, so the loop
	    			// stops; that entry has already been added to both sums.
	    			int scoreInt = (int)(((double)tf/(double)maxTf)*1000);
	    			if(scoreInt == 0) {
	    				break;
	    			}
	    			System.out.println(word+" "+tf+" "+ scoreInt + " "+ rankInt+ " "+rankScore);
	    			// Each line holds the word, the scaled count and the rank bucket, separated by
	    			// spaces; spaces inside words were turned back into full-width commas above.
	    			out.write(word +" " +scoreInt+ " "+ rankInt);
	            	out.newLine();
	            	out.flush();
	            	counter++;
	    		}
			}
	    	out.close();
	    	double score1Norm = 250;
	    	int score1Int = 0;
	    	// score1 is divided by 250 and capped at 100, so a sum of 125 gives 50.
	    	if(score1/score1Norm > 1) {
	    		score1Int = 100;
	    	}else {
	    		score1Int = (int)((score1/score1Norm)*100);
	    	}
	    	System.out.println("score1:"+score1Int);
	    	System.out.println("score2:"+score2);
	    	// Uses per 100 cleaned characters: 6 uses in 400 characters gives 1.5. A totalLength
	    	// of 0 (so no uses either) gives 0.
	    	score2 = totalLength == 0 ? 0 : (score2/totalLength)*100;
	    	System.out.println("score2:"+score2);
	    	// Result format: image name; score1Int; score2 with three decimals; share text.
	    	String hint = "";
	    	if(type == 1) {
	    		hint = input + ".png;" + score1Int + ";" + dFormat.format(score2) + ";我的成语控水平指数为" + score1Int + "，原创微博中每100字使用成语"+dFormat.format(score2)+"个。赶紧来测试你的吧~";
	    	}else {
	    		hint = input + ".png;" + score1Int + ";" + dFormat.format(score2) + ";@"+name+" 的成语控水平指数为" + score1Int +"，原创微博中每100字使用成语"+dFormat.format(score2) + "个。赶紧来测试你的吧~";
	    	}
	    	// Fewer than two ranked words returns the error image. Otherwise the OUT file is
	    	// passed to TagCloudChengyu, and the hint names input.png.
	    	if(counter < 2) {
	    		if(type == 1) {
	    			return "chengyuerror1.png;"+ score1Int + ";" + dFormat.format(score2) +";我还不是一个成语控。赶紧来测试你的吧~";
	    		}else {
	    			return "chengyuerror1.png;"+ score1Int + ";" + dFormat.format(score2) +";@" +name+ " 还不是一个成语控。赶紧来测试你的吧~";
	    		}
	    	}else {
	    		TagCloudChengyu tCloud = new TagCloudChengyu("OUT"+input+".txt", input+".png", 0, true);
				tCloud.createTagCloud();
	    		return hint;
	    	}
		}
    }
    public static void main(String args[]) throws IOException {
    	SMTWeiboChengyu smt = new SMTWeiboChengyu();
    	smt.suggestTwoScore("1957568034_%E5%AD%99%E8%8C%82%E6%9D%BE", "test", 1);
    }
}
