/*
 * Turns one chapter's HTML into an ordered list of blocks in a single regex pass. run() walks the
 * tag matches, routes the text between them to appendText, and dispatches each tag to startTag or
 * endTag. These keep mutable state for the paragraph being built, any open table, row, cell or
 * exercise, and a depth counter for skipped content. flushText turns the collected text into a
 * TextElement. parse() creates a fresh parser per call and numbers the blocks afterwards.
 */
package com.obdera.chinalawedu.ebook.read.element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把章节HTML解析为内容块：p/div/li/h1-h6为文字段落，img为图片，table为表格，exercise为练习。
 * 段落内的&lt;a paper="…"&gt;或&lt;a question="…"&gt;使整段成为试卷/试题链接。块编号为"章节pid.序号"
 */
public class HtmlParser {

	/**
	 * Group 1 is '/' for a closing tag, group 2 the name, group 3 the raw attributes, and group 4
	 * '/' for a self-closing tag. Comments, <!...> and <?...?> match without a group 2, so they
	 * are dropped.
	 */
	private static final Pattern TAG = Pattern.compile(
			"<!--.*?-->|<![^>]*>|<\\?.*?\\?>|<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*?)(/?)>", Pattern.DOTALL);
	/**
	 * The value may be double-quoted, single-quoted or bare. Attributes without '=' are not
	 * captured.
	 */
	private static final Pattern ATTR = Pattern.compile(
			"([a-zA-Z][\\w-]*)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

	private final List<ContentBlock> blocks = new ArrayList<ContentBlock>();
	private final String bookDir;
	private final String serverUrl;

	/**
	 * text, bold, paperId and questionId describe the paragraph in progress, and every flushText
	 * resets them.
	 */
	private StringBuilder text = new StringBuilder();
	private boolean bold;
	private String paperId = "";
	private String questionId = "";

	/**
	 * A row only opens inside a table, and a cell only inside a row.
	 */
	private TableElement table;
	private List<String> row;
	private StringBuilder cell;

	private String exerciseId;
	private StringBuilder exercise;

	/**
	 * While this is above zero, text is ignored. Stray end tags cannot push it below zero.
	 */
	private int skipDepth;

	private HtmlParser(String bookDir, String serverUrl) {
		this.bookDir = bookDir;
		this.serverUrl = serverUrl;
	}

	/**
	 * @param bookDir   图书目录（list.xml所在目录），章节文件在其htm子目录
	 * @param serverUrl 图书在服务器上的地址，用于下载图片
	 */
	public static List<ContentBlock> parse(String html, String chapterPid, String bookDir, String serverUrl) {
		HtmlParser parser = new HtmlParser(bookDir, serverUrl);
		parser.run(html == null ? "" : html);
		for (int i = 0; i < parser.blocks.size(); i++) {
			// Numbering is 1-based and in document order, so chapter "3" yields "3.1", "3.2" and
			// so on. Image, table and exercise blocks are numbered too.
			parser.blocks.get(i).pid = chapterPid + "." + (i + 1);
		}
		return parser.blocks;
	}

	private void run(String html) {
		Matcher m = TAG.matcher(html);
		int last = 0;
		while (m.find()) {
			// Text before a tag is routed before the tag changes the state.
			appendText(html.substring(last, m.start()));
			last = m.end();
			if (m.group(2) != null) {
				String name = m.group(2).toLowerCase();
				if (m.group(1).length() > 0) {
					endTag(name);
				} else {
					startTag(name, attributes(m.group(3)));
					// A self-closing tag such as <br/> runs both handlers.
					if (m.group(4).length() > 0) {
						endTag(name);
					}
				}
			}
		}
		appendText(html.substring(last));
		flushText();
	}

	private void startTag(String name, Map<String, String> attrs) {
		if (name.equals("head") || name.equals("script") || name.equals("style") || name.equals("title")) {
			skipDepth++;
		} else if (isParagraph(name)) {
			// A new paragraph ends the previous one. bold is set after flushText because flushText
			// clears it; only h1 to h6 set it.
			flushText();
			bold = name.length() == 2 && name.charAt(0) == 'h' && Character.isDigit(name.charAt(1));
		} else if (name.equals("br")) {
			flushText();
		} else if (name.equals("a")) {
			// A link only tags the current paragraph, and paper wins when both attributes exist.
			if (attrs.containsKey("paper")) {
				paperId = attrs.get("paper");
			} else if (attrs.containsKey("question")) {
				questionId = attrs.get("question");
			}
		} else if (name.equals("img")) {
			// An image becomes a separate block between text blocks. Inside a table, it lands
			// before the table, which is added only at its end tag. An img without src is dropped.
			flushText();
			String src = attrs.get("src");
			if (src != null && src.length() > 0) {
				blocks.add(image(src));
			}
		} else if (name.equals("table")) {
			flushText();
			table = new TableElement();
		} else if (name.equals("tr") && table != null) {
			row = new ArrayList<String>();
		} else if ((name.equals("td") || name.equals("th")) && row != null) {
			cell = new StringBuilder();
		} else if (name.equals("exercise")) {
			flushText();
			exerciseId = attrs.containsKey("question") ? attrs.get("question") : "";
			exercise = new StringBuilder();
		}
	}

	private void endTag(String name) {
		if (name.equals("head") || name.equals("script") || name.equals("style") || name.equals("title")) {
			skipDepth = Math.max(0, skipDepth - 1);
		} else if (isParagraph(name) || name.equals("body")) {
			flushText();
		} else if ((name.equals("td") || name.equals("th")) && cell != null) {
			// Cell text is trimmed. An empty row or a table with no rows yields nothing.
			row.add(cell.toString().trim());
			cell = null;
		} else if (name.equals("tr") && row != null) {
			if (!row.isEmpty()) {
				table.rows.add(row.toArray(new String[row.size()]));
			}
			row = null;
		} else if (name.equals("table") && table != null) {
			if (!table.rows.isEmpty()) {
				blocks.add(table);
			}
			table = null;
		} else if (name.equals("exercise") && exercise != null) {
			blocks.add(new ExerciseElement(exerciseId, exercise.toString().trim()));
			exercise = null;
		}
	}

	private static boolean isParagraph(String name) {
		return name.equals("p") || name.equals("div") || name.equals("li")
				|| (name.length() == 2 && name.charAt(0) == 'h' && name.charAt(1) >= '1' && name.charAt(1) <= '6');
	}

	private void appendText(String raw) {
		if (skipDepth > 0 || raw.length() == 0) {
			return;
		}
		// Whitespace is collapsed before entities are decoded, so "a \n b" becomes "a b", while
		// "&nbsp;&nbsp;" still gives two spaces.
		String s = decode(raw.replaceAll("\\s+", " "));
		// Text goes to the cell first, then the exercise, then the paragraph. Text inside a table
		// but outside a cell is dropped.
		if (cell != null) {
			cell.append(s);
		} else if (exercise != null) {
			exercise.append(s);
		} else if (table == null) {
			text.append(s);
		}
	}

	private void flushText() {
		// Only non-blank text becomes a block, but the state is reset in every case.
		String s = text.toString().trim();
		if (s.length() > 0) {
			TextElement element = new TextElement(s);
			element.bold = bold;
			element.paperId = paperId;
			element.questionId = questionId;
			blocks.add(element);
		}
		text = new StringBuilder();
		bold = false;
		paperId = "";
		questionId = "";
	}

	private ImageElement image(String src) {
		ImageElement image = new ImageElement(src);
		image.serverUrl = serverUrl;
		// For bookDir "/b", "../img/x.png" resolves to "/b/img/x.png", while "./x.png" and "x.png"
		// both resolve to "/b/htm/x.png".
		if (src.startsWith("../")) {
			image.localPath = bookDir + "/" + src.substring(3);
		} else if (src.startsWith("./")) {
			image.localPath = bookDir + "/htm/" + src.substring(2);
		} else {
			image.localPath = bookDir + "/htm/" + src;
		}
		// Reflects whether the file exists at parse time.
		image.downloaded = new java.io.File(image.localPath).isFile();
		return image;
	}

	private static Map<String, String> attributes(String s) {
		Map<String, String> map = new HashMap<String, String>();
		Matcher m = ATTR.matcher(s);
		while (m.find()) {
			// Names are lower-cased and values decoded; a repeated name keeps its last value.
			String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			map.put(m.group(1).toLowerCase(), decode(v));
		}
		return map;
	}

	static String decode(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuffer sb = new StringBuffer();
		Matcher m = ENTITY.matcher(s);
		while (m.find()) {
			String e = m.group(1);
			String r;
			// "&#65;" and "&#x41;" both give "A".
			if (e.startsWith("#x") || e.startsWith("#X")) {
				r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
			} else if (e.startsWith("#")) {
				r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
			} else if (e.equals("amp")) {
				r = "&";
			} else if (e.equals("lt")) {
				r = "<";
			} else if (e.equals("gt")) {
				r = ">";
			} else if (e.equals("quot")) {
				r = "\"";
			} else if (e.equals("apos")) {
				r = "'";
			} else if (e.equals("nbsp")) {
				r = " ";
			} else {
				// Unknown named entities are left as written.
				r = m.group();
			}
			// quoteReplacement keeps '$' or a backslash in the replacement from being read as a
			// group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
