// Stands in for the book download server: a book's download zip built from the [chapters] seed data.
package com.obdera.standin;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A book's zip, to be unpacked into &lt;storage&gt;/&lt;book or trial folder&gt;/&lt;bookId&gt;/:
 * list.xml (sections and chapters in reading order), htm/&lt;n&gt;.htm (one chapter each; a trial zip holds
 * only the free ones), img/&lt;name&gt;.png (the images the chapters name, drawn here).
 */
public class BookZip {

	private static final Pattern IMG = Pattern.compile("src=\"\\.\\./img/([^\"]+)\"");

	private BookZip() {
	}

	/** The seed data alone, for building a zip without the server running. */
	public static Data seed() throws IOException {
		return Data.load();
	}

	/** The [chapters] rows of one book: bookId, chapterId, section, name, free (1/0), HTML body. */
	static List<String[]> chapters(Data data, String bookId) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] r : data.rows("chapters")) {
			if (r[0].equals(bookId)) {
				rows.add(r);
			}
		}
		return rows;
	}

	/** Null when the book has no chapters. A book not bought gets only its free chapter files. */
	public static byte[] build(Data data, String bookId, String bookName, String subject, boolean bought,
			String serverUrl) throws IOException {
		List<String[]> rows = chapters(data, bookId);
		if (rows.isEmpty()) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		put(zip, "list.xml", listXml(rows, bookId, bookName, subject, serverUrl).getBytes(StandardCharsets.UTF_8));
		Set<String> images = new LinkedHashSet<String>();
		for (int i = 0; i < rows.size(); i++) {
			String[] r = rows.get(i);
			if (!bought && !"1".equals(r[4])) {
				continue;
			}
			String html = "<html><head><meta charset=\"utf-8\"/><title>" + xml(r[3]) + "</title></head><body>"
					+ r[5] + "</body></html>";
			put(zip, "htm/" + (i + 1) + ".htm", html.getBytes(StandardCharsets.UTF_8));
			Matcher m = IMG.matcher(r[5]);
			while (m.find()) {
				images.add(m.group(1));
			}
		}
		for (String name : images) {
			put(zip, "img/" + name, png(name));
		}
		zip.close();
		return bytes.toByteArray();
	}

	/** Chapters grouped by their section in file order; each chapter is one reading unit. */
	static String listXml(List<String[]> rows, String bookId, String bookName, String subject, String serverUrl) {
		int free = 0;
		for (String[] r : rows) {
			if ("1".equals(r[4])) {
				free++;
			}
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<book id=\"").append(xml(bookId)).append("\" name=\"").append(xml(bookName))
				.append("\" subject=\"").append(xml(subject)).append("\" readableCount=\"").append(free)
				.append("\" freeCount=\"").append(free).append("\" serverUrl=\"").append(xml(serverUrl)).append("\">\n");
		String section = null;
		for (int i = 0; i < rows.size(); i++) {
			String[] r = rows.get(i);
			if (!r[2].equals(section)) {
				if (section != null) {
					sb.append("  </section>\n");
				}
				section = r[2];
				sb.append("  <section id=\"").append(xml(bookId + "-s" + (i + 1))).append("\" name=\"")
						.append(xml(section)).append("\" pageId=\"\">\n");
			}
			sb.append("    <chapter id=\"").append(xml(r[1])).append("\" pid=\"").append(i + 1)
					.append("\" name=\"").append(xml(r[3])).append("\" pageId=\"").append(i)
					.append("\" exam=\"").append(r[5].contains("<exercise")).append("\" free=\"")
					.append("1".equals(r[4])).append("\" path=\"htm/").append(i + 1).append(".htm\"/>\n");
		}
		if (section != null) {
			sb.append("  </section>\n");
		}
		return sb.append("</book>\n").toString();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** A small figure: a frame with four boxes. */
	private static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 120);
		g.setColor(new Color(0x2a6fb0));
		g.drawRect(2, 2, 195, 115);
		for (int i = 0; i < 4; i++) {
			g.fillRect(14 + i * 46, 40, 34, 40);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
