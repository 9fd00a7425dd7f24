/*
 * The rules the FTP jobs rest on: reading reply lines, judging a reply's success, receiving a data
 * transfer, and keeping only nine-field rows of a LIST reply.
 */
package cid.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

public class FtpReplyTest {

	@Test
	public void multiLineReplyLinesAreMarkedAndTheirTextKept() {
		// A dash right after the three-digit code opens a multi-line reply and a space after it
		// ends one. A line with neither continues the reply, and its text is kept whole, leading
		// space included.
		FtpCommand first = new FtpCommand("230-Welcome");
		FtpCommand middle = new FtpCommand(" more text");
		FtpCommand last = new FtpCommand("230 Logged in");
		assertEquals(230, first.getCommand());
		assertTrue(first.isBegin() && !first.isEnd());
		assertEquals("Welcome", first.getMessage());
		assertFalse(middle.isBegin() || middle.isEnd());
		assertEquals(" more text", middle.getMessage());
		assertTrue(last.isEnd());
		assertEquals("Logged in", last.getMessage());

		// An empty line and a line that starts with no code mark neither a beginning nor an end,
		// so a reply being read goes on past them.
		FtpCommand empty = new FtpCommand("");
		FtpCommand text = new FtpCommand("abc def");
		assertFalse("short and plain text lines go on the reply", empty.isBegin() || empty.isEnd() || text.isEnd());
	}

	@Test
	public void passiveReplyGivesAddressAndPort() {
		// The six numbers are four address bytes and then the port split high and low, so 156,147
		// gives 156*256+147 = 40083; a trailing period after the parenthesis must not change this.
		FtpCommand reply = new FtpCommand("227 Entering Passive Mode (127,0,0,1,156,147)");
		assertEquals("127.0.0.1", reply.getInet());
		assertEquals(156 * 256 + 147, reply.getPort());
		assertEquals(4 * 256 + 1, new FtpCommand("227 Entering Passive Mode (10,0,0,2,4,1).").getPort());
		assertEquals("/pub", new FtpCommand("257 \"/pub\" created").getDirectory());
	}

	/**
	 * Builds a reply that expects the given code and holds the lines in order. An expected code of
	 * 0 leaves only the 2xx rule to decide success.
	 */
	private static FtpCommandList reply(int expect, String... lines) {
		FtpCommandList reply = new FtpCommandList();
		reply.SuccessCode = expect;
		for (String line : lines) {
			reply.add(new FtpCommand(line));
		}
		return reply;
	}

	@Test
	public void successIsTheExpectedCodeOrAny2xxAndErrorIsA4xxOr5xx() {
		// Success is the expected code, even a 350, or any 2xx. In a reply of several lines, a 150
		// followed by 226 succeeds, while a 150 alone does not.
		assertTrue(reply(350, "350 Ready for RNTO").isSuccess());
		assertTrue(reply(0, "226 Transfer complete").isSuccess());
		assertTrue(reply(0, "150 Opening", "226 Done").isSuccess());

		// A 3xx that was not the expected code is neither a success nor an error. 4xx and 5xx
		// codes are errors whatever code was expected.
		FtpCommandList pending = reply(230, "331 Password required");
		assertFalse(pending.isSuccess() || pending.isError());
		assertFalse(reply(0, "150 Opening").isSuccess());
		assertTrue(reply(250, "450 Busy").isError());
		assertTrue(reply(230, "530 Not logged in").isError());
	}

	@Test
	public void dataIsReceivedUntilTheServerClosesTheConnection() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread sender = new Thread(() -> {
				try (Socket socket = server.accept()) {
					socket.getOutputStream().write("first".getBytes());
					// The pause splits the data into two writes far apart. receiveStream must keep
					// reading through the quiet spell and stop only when the sender's socket
					// closes at the end of its try block.
					Thread.sleep(1300);
					socket.getOutputStream().write(" second".getBytes());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			sender.start();
			DataSocket data = new DataSocket(InetAddress.getLoopbackAddress(), server.getLocalPort());
			data.init();
			File file = File.createTempFile("kolinsky-data", null);
			file.deleteOnExit();
			assertTrue(data.receiveStream(file));
			assertEquals("first second", Files.readString(file.toPath()));
		}
	}

	@Test
	public void listingKeepsOnlyNineFieldRows() throws Exception {
		File listing = File.createTempFile("kolinsky-list", ".txt");
		listing.deleteOnExit();
		// The listing holds a total line, a directory, a file, a link whose arrow adds fields and
		// a name with a space. Only the two rows with exactly nine fields survive.
		Files.writeString(listing.toPath(), String.join("\n",
				"total 12",
				"drwxr-xr-x   2 ftp  users     4096 Dec 24 10:00 pub",
				"-rw-r--r--   1 ftp  users       12 Aug  6  2002 readme.txt",
				"lrwxrwxrwx   1 root root        33 Aug  6  2002 kmail -> ../../bin/kmail",
				"-rw-r--r--   1 ftp  users        1 Dec 24 10:00 two words.txt",
				""));
		Vector entries = FtpListParsor.parse(listing);
		assertEquals(2, entries.size());
		FtpFileStatus pub = (FtpFileStatus) entries.get(0);
		FtpFileStatus readme = (FtpFileStatus) entries.get(1);
		assertTrue(pub.isDirectory());
		assertFalse(readme.isDirectory());
		assertEquals("readme.txt", readme.name);
		assertEquals("ftp", readme.owner);
		assertEquals("users", readme.group);
		// The length stays the text of the size field. The date is its three fields rejoined with
		// single spaces, so the listing's padding is dropped.
		assertEquals("12", readme.length);
		assertEquals("Aug 6 2002", readme.date);
	}
}
