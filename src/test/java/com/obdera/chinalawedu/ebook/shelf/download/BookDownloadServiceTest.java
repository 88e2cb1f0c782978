/*
 * Runs BookDownloadService against StandIn.server(), checking the order of its downloadUpdate
 * broadcasts and the shelf record it leaves. start() saves a shelf record and queues an EbookInfo
 * in DownloadCommand's static queue, then creates the service. The receiver registered in setUp
 * appends every broadcast, in order, to updates, and cmds() maps them to their cmd codes for
 * assertions. row() reads the shelf record back for status and downloaded size. The tests cover a
 * full download, a pause, a failed reconnect, a resume from the kept bytes and a missing address.
 */
package com.obdera.chinalawedu.ebook.shelf.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.read.core.ReadStyle;
import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;
import com.obdera.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadServiceTest {

	private final List<Intent> updates = new ArrayList<Intent>();
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandIn.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The queue is static and survives from test to test, so it is emptied first.
		DownloadCommand.clear();
		// Registered on the application, the receiver sees both the service's broadcasts and the
		// test's own pause broadcast.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updates.add(intent);
			}
		}, new IntentFilter("com.obdera.frame.downloadUpdate"));
	}

	@Test
	public void downloadsBookAndUnzipsItWhereTheReaderFindsIt() throws Exception {
		start(AppConfig.getApiUrl() + "/download/book/1001.zip?bought=1");
		StandIn.waitFor(() -> cmds().contains(8));

		// progress: growing sizes below the zip's size, percent scaled to 90
		Intent first = updates.get(0);
		// The last cmd 5 broadcast is the final progress report.
		Intent last = updates.get(cmds().lastIndexOf(5));
		int size = first.getIntExtra("size", 0);
		assertEquals("1001", first.getStringExtra("bookid"));
		assertTrue(size > 2048);
		assertEquals(size, last.getIntExtra("size", 0));
		assertTrue(first.getIntExtra("downloadSize", 0) < last.getIntExtra("downloadSize", 0));
		assertTrue(last.getIntExtra("downloadSize", 0) < size);
		assertTrue(last.getIntExtra("percent", 0) > 0 && last.getIntExtra("percent", 0) < 90);
		// Expected code order: all the 5s, then 6, then 8.
		assertTrue(cmds().indexOf(6) > cmds().lastIndexOf(5));
		assertTrue(cmds().indexOf(8) > cmds().indexOf(6));
		assertEquals(1, row("status"));

		File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.getPurchasedPath() + "/1001");
		// Paging the unpacked chapters needs screen size and density set first.
		ReadStyle.screenWidth = 480;
		ReadStyle.screenHeight = 800;
		ReadStyle.density = 1.5f;
		BookDataManager book = BookDataManager.getInstance();
		book.load(new File(dir, AppConfig.getCatalogFileName()).getPath(), "1001");
		List<BookChapter> chapters = book.getChapters();
		assertEquals(3, chapters.size());
		assertFalse(chapters.get(2).isFree);
		assertFalse(chapters.get(2).getPages(app).isEmpty());
		// The zip was saved under the URL's last segment, query included, and is gone once
		// unpacked.
		assertFalse(new File(Environment.getExternalStorageDirectory(), AppConfig.getSubFolder() + "/1001.zip?bought=1").exists());
	}

	@Test
	public void pausedOrFailedDownloadKeepsItsSizeAndResumesFromThere() throws Exception {
		String url = AppConfig.getApiUrl() + "/download/book/1001.zip?bought=1";
		File partial = new File(Environment.getExternalStorageDirectory(), AppConfig.getSubFolder() + "/1001.zip?bought=1");
		StandInServer server = StandIn.server();
		// fileGate takes a one-permit semaphore, used here to hold the download partway so the
		// pause arrives before the file ends.
		Semaphore gate = new Semaphore(1);
		server.fileGate = gate;
		ServiceController<BookDownloadService> service;
		try {
			service = start(url);
			StandIn.waitFor(() -> cmds().contains(5));
			// the shelf's pause: cmd 4 for one book
			app.sendBroadcast(new Intent("com.obdera.frame.downloadUpdate").putExtra("cmd", 4).putExtra("bookid", "1001"));
			StandIn.waitFor(() -> cmds().contains(4));
		} finally {
			// Clearing the gate and releasing many permits lets any sender still waiting go on,
			// even when the test failed.
			server.fileGate = null;
			gate.release(1000);
		}
		StandIn.waitFor(() -> row("status") == 4);
		int kept = row("downloaded_size");
		int size = updates.get(0).getIntExtra("size", 0);
		assertTrue(kept > 0 && kept < size);
		// The partial file holds exactly the bytes the record counts.
		assertEquals(kept, partial.length());
		service.destroy();

		// the stand-in unreachable: cmd -1 with the kept size, nothing lost
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		updates.clear();
		service = start("http://127.0.0.1:" + closedPort + "/download/book/1001.zip?bought=1");
		StandIn.waitFor(() -> cmds().contains(-1));
		// Both the failure broadcast and the record keep the paused size, and status stays 4.
		assertEquals(kept, updates.get(cmds().indexOf(-1)).getIntExtra("downloadSize", 0));
		assertEquals(kept, row("downloaded_size"));
		assertEquals(4, row("status"));
		assertEquals(kept, partial.length());
		service.destroy();

		updates.clear();
		start(url);
		StandIn.waitFor(() -> cmds().contains(8));
		// The first update is already past the kept bytes, so the download went on from them
		// rather than starting over.
		assertTrue(updates.get(0).getIntExtra("downloadSize", 0) > kept);
		assertEquals(1, row("status"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), AppConfig.getPurchasedPath() + "/1001/htm/3.htm").exists());

		// a book the shop gives no address: cancelled, not downloaded
		DownloadCommand.clear();
		updates.clear();
		start(null);
		StandIn.waitFor(() -> cmds().contains(-1));
	}

	/** Queues the shelf's book as the download manager does and starts the service. */
	private ServiceController<BookDownloadService> start(String url) {
		EbookInfo info = new EbookInfo();
		info.setBookId("1001");
		info.setTitle("民法");
		info.setUrl(url);
		ShelfBook book = new ShelfBook();
		book.setBookId("1001");
		book.setEbookInfo(info);
		new ShelfBookChecker(app).saveBooks("1001", Collections.singletonList(book));
		DownloadCommand.getQueue().add(info);
		return Robolectric.buildService(BookDownloadService.class).create();
	}

	private List<Integer> cmds() {
		List<Integer> cmds = new ArrayList<Integer>();
		for (Intent i : updates) {
			// -100 marks a broadcast without a cmd extra, kept apart from -1.
			cmds.add(i.getIntExtra("cmd", -100));
		}
		return cmds;
	}

	/** The shelf's record of the book: its status or its downloaded size. */
	private int row(String column) {
		EbookInfo info = new ShelfBookChecker(app).getBookById("1001").getEbookInfo();
		// Any column other than "status" returns the downloaded size.
		return "status".equals(column) ? info.getStatus() : info.getDownloadedSize();
	}
}
