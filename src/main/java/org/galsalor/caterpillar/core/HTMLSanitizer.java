package org.galsalor.caterpillar.core;

public class HTMLSanitizer {
	
	/**
	 * Getting tired of discovering new instances of brokenness.
	 * things like putting <br></br> in the content and turning links 
	 * to something like <img src=\"...\"/> Lots of bustedness!
	 * @param html
	 * @return a HTML string with some of the brokenness removed.
	 */
	public static String sanitizeHtml(String html) {
		// "<br/>" becomes "<br>", and a backslash-quote becomes a plain quote: src=\"x\" becomes
		// src="x".
		String newHtml = html.replaceAll("/>", ">");
		newHtml = newHtml.replaceAll("\\\\\"", "\"");
		return newHtml;
	}

}
