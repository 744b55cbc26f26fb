/*
 * Splits entry text into classifier features. Markup tags are stripped, and Lucene's StopAnalyzer
 * lower-cases the text and drops English stop words. Each kept word is then emitted, along with a
 * pair joining it to the previous kept word. For "<b>Big</b> red dog" the result is big, red, "big
 * red", dog, "red dog".
 */
package org.galsalor.caterpillar.core.bayesian;

import java.io.StringReader;
import java.util.Vector;

import net.sf.classifier4J.ITokenizer;

import org.apache.lucene.analysis.StopAnalyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.galsalor.tools.logging.Logs;

public class EntryTokenizer implements ITokenizer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.sf.classifier4J.ITokenizer#tokenize(java.lang.String)
	 */
	public String[] tokenize(String input) {
		if (input != null) {
			input = input.replaceAll("<.*?>", "");
			Vector finalWords = new Vector();
			StopAnalyzer sa = new StopAnalyzer();
			TokenStream ts = sa.tokenStream("foo", new StringReader(input));
			Token t;
			String lastWord = null;
			try {
				while ((t = ts.next()) != null) {
					String currentWord = t.termText();
					if (currentWord.length() > 1) { // throw out one character
													// stuff
						if (!currentWord.matches("^\\d+$|^we$|^re$|nbsp")) {
							finalWords.add(currentWord);
							if (lastWord != null) {
								finalWords.add(lastWord + " " + currentWord);
							}
							lastWord = currentWord;
						}
					}
				}
			} catch (Exception e) {
				Logs.error(e);
			}
			String[] finalStringArray = new String[finalWords.size()];
			for (int i = 0; i < finalWords.size(); i++) {
				finalStringArray[i] = (String) finalWords.get(i);
			}
			return finalStringArray;
		} else
			return new String[] {};
	}

}
