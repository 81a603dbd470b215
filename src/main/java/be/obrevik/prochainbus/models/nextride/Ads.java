/*
 * Holds an ad's title, content, link URL and link text.
 */
package be.obrevik.prochainbus.models.nextride;

public class Ads {
	private int id;
	public String title;
	public String content;
	public String url;
	public String url_text;
}
