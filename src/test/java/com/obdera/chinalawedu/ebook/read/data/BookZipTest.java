/*
 * unpack builds a book zip with BookZip.build from BookZip.seed() and extracts it to external
 * storage under the given folder and book id; ReadScreensTest reuses it. The two tests load the
 * unpacked catalog with BookDataManager. They check chapters, sections, free chapters, blocks,
 * pages and images for a trial copy and a bought copy.
 */
package com.obdera.chinalawedu.ebook.read.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.read.core.ReadStyle;
import com.obdera.chinalawedu.ebook.read.element.ContentBlock;
import com.obdera.chinalawedu.ebook.read.element.ExerciseElement;
import com.obdera.chinalawedu.ebook.read.element.ImageElement;
import com.obdera.standin.BookZip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class BookZipTest {

	/**
	 * bought chooses the bought or the trial contents, and the url is passed as the server base
	 * that images record. Marks storage mounted first, then writes each entry after creating its
	 * parent folders, and returns the book folder.
	 */
	public static File unpack(String folder, String bookId, boolean bought) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), folder + "/" + bookId);
		byte[] zip = BookZip.build(BookZip.seed(), bookId, "民法", "民法", bought,
				"http://127.0.0.1:18080/books/" + bookId + "/");
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			File f = new File(dir, e.getName());
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			byte[] b = new byte[4096];
			// Copies until read reports no more bytes.
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			out.close();
		}
		return dir;
	}

	@Test
	public void trialZipLoadsFreeChaptersOnly() throws IOException {
		File dir = unpack(AppConfig.getTrialPath(), "1001", false);
		Context context = RuntimeEnvironment.getApplication();
		// Page size is set before any pages are built.
		ReadStyle.screenWidth = 480;
		ReadStyle.screenHeight = 800;
		ReadStyle.density = 1.5f;
		BookDataManager book = BookDataManager.getInstance();
		book.load(new File(dir, AppConfig.getCatalogFileName()).getPath(), "1001");

		List<BookChapter> chapters = book.getChapters();
		// Three chapters in two sections; freeCount 2 makes chapters 0 and 1 free and chapter 2
		// not.
		assertEquals(3, chapters.size());
		assertEquals(2, book.sections.size());
		assertEquals("第二编 物权", book.sections.get(1).name);
		assertEquals("2", book.freeCount);
		assertTrue(chapters.get(1).isFree);
		assertFalse(chapters.get(2).isFree);
		assertEquals("c1001", chapters.get(0).chapterId);
		assertTrue(book.sections.get(0).chapters.get(0).exam);

		List<ContentBlock> blocks = chapters.get(0).getBlocks(context);
		assertFalse(chapters.get(0).getPages(context).isEmpty());
		assertEquals("q1001", ((ExerciseElement) blocks.get(blocks.size() - 1)).questionId);
		// A chapter outside the trial has no pages.
		assertTrue(chapters.get(2).getPages(context).isEmpty());
	}

	@Test
	public void boughtZipHoldsEveryChapterAndItsImage() throws IOException {
		File dir = unpack(AppConfig.getPurchasedPath(), "1001", true);
		BookDataManager book = BookDataManager.getInstance();
		book.load(new File(dir, "list.xml").getPath(), "1001");
		ImageElement image = null;
		// Keeps the last image found in chapter 2.
		for (ContentBlock b : book.getChapters().get(2).getBlocks(RuntimeEnvironment.getApplication())) {
			if (b instanceof ImageElement) {
				image = (ImageElement) b;
			}
		}
		// The bought zip marks the image downloaded, and its serverUrl is the base given to
		// unpack.
		assertTrue(image.downloaded);
		assertEquals("http://127.0.0.1:18080/books/1001/", image.serverUrl);
	}
}
