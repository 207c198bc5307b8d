// Stand-in for the maker's library com.calnolio.lisa.doc.editor: splits a phrase into the contents of a paragraph: plain text, and each part tagged <hyperlink>...</hyperlink> replaced by the next of the given links.
package com.calnolio.lisa.doc.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.MediaContent;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;

public class PhraseTokenizer {

	private static final Pattern LINK_TAG = Pattern.compile("<hyperlink>(.*?)</hyperlink>", Pattern.DOTALL);

	private final String text;
	private final List<HyperlinkContent> links;

	public PhraseTokenizer(ln.base_data.Data<?> text) {
		this(String.valueOf(text), new HyperlinkContent[0]);
	}

	public PhraseTokenizer(String text, HyperlinkContent[] links) {
		this.text = text == null ? "" : text;
		this.links = links == null ? List.of() : Arrays.asList(links);
	}

	/** A phrase whose tagged parts are filled by the links, in their order. */
	public PhraseTokenizer(ln.base_data.Data<?> text, HyperlinkContent... links) {
		this(String.valueOf(text), links);
	}

	/** The contents of the phrase: its text runs, and a link for each tagged part (its text as plain text when the links are used up). */
	public List<MediaContent> tokenize() {
		List<MediaContent> contents = new ArrayList<>();
		Matcher m = LINK_TAG.matcher(text);
		int from = 0;
		int link = 0;
		while (m.find()) {
			if (m.start() > from) {
				contents.add(new TextContent(text.substring(from, m.start())));
			}
			contents.add(link < links.size() ? links.get(link++) : new TextContent(m.group(1)));
			from = m.end();
		}
		if (from < text.length() || contents.isEmpty()) {
			contents.add(new TextContent(text.substring(from)));
		}
		return contents;
	}

	public ParagraphBlock createParagraphBlock() {
		ParagraphBlock paragraph = new ParagraphBlock();
		paragraph.fill(this);
		return paragraph;
	}

	/** The paragraph of the phrase in the paragraph style of that ID. */
	public com.calnolio.lisa.doc.html.MediaBlock createParagraphBlock(String paragraphStyleID) {
		ParagraphBlock paragraph = new ParagraphBlock(paragraphStyleID);
		paragraph.fill(this);
		return paragraph;
	}
}
