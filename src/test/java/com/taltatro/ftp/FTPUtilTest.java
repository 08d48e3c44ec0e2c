/*
 * Runs FTPUtil against an embedded Apache FtpServer on the loopback address, started fresh for
 * each test with its home directory in a temporary folder. Two accounts share that home: "user"
 * may write and "reader" has no write permission. Uploads and downloads are checked by comparing
 * relative-path-to-content maps of local and remote trees. Failure cases must raise
 * FileNotFoundException or FtpException, not report success.
 */
package com.taltatro.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.exception.FtpException;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FTPUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FtpServer server;

	private File home;

	private FTPUtil ftpUtil;

	private int port;

	@Before
	public void startServer() throws Exception {
		home = folder.newFolder("home");
		BaseUser user = new BaseUser();
		user.setName("user");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// Only this account gets WritePermission; the "reader" account saved below has no
		// authorities, so the server refuses its uploads.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
		userManager.save(user);
		BaseUser reader = new BaseUser();
		reader.setName("reader");
		reader.setPassword("secret");
		reader.setHomeDirectory(home.getPath());
		userManager.save(reader);
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port. The real number is only known once the server
		// has started, below.
		listenerFactory.setPort(0);
		FtpServerFactory serverFactory = new FtpServerFactory();
		serverFactory.setUserManager(userManager);
		Listener listener = listenerFactory.createListener();
		serverFactory.addListener("default", listener);
		server = serverFactory.createServer();
		server.start();
		port = listener.getPort();
		ftpUtil = new FTPUtil(new FTP("127.0.0.1", port, "user", "secret"));
	}

	@After
	public void stopServer() throws Exception {
		// The client connection is closed before the server stops.
		ftpUtil.closeFtp();
		server.stop();
	}

	/** 在 parent 下建立 up/a.txt、up/inner/b.txt、up/inner/deep/c.txt、up/z.txt */
	private static File makeTree(File parent) throws Exception {
		// Each file holds its own relative path as text, so a file placed in the wrong folder
		// changes the compared maps.
		File up = new File(parent, "up");
		for (String path : Arrays.asList("a.txt", "inner/b.txt", "inner/deep/c.txt", "z.txt")) {
			File file = new File(up, path);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), path.getBytes("UTF-8"));
		}
		return up;
	}

	/** 相对路径到文件内容 */
	private static Map<String, String> tree(File root) throws Exception {
		Map<String, String> tree = new TreeMap<String, String>();
		for (Path path : (Iterable<Path>) Files.walk(root.toPath())::iterator) {
			if (Files.isRegularFile(path)) {
				tree.put(root.toPath().relativize(path).toString(), new String(Files.readAllBytes(path), "UTF-8"));
			}
		}
		return tree;
	}

	@Test
	public void uploadsAFileAndFolderTrees() throws Exception {
		File local = folder.newFolder("local");
		File up = makeTree(local);
		File second = folder.newFolder("local", "second");
		Files.write(new File(second, "d.txt").toPath(), "d".getBytes("UTF-8"));
		// A single file lands in the remote home under its own name. A folder is recreated under
		// its own name with its whole subtree.
		ftpUtil.uploadFile(new File(up, "a.txt"));
		ftpUtil.uploadFile(up);
		ftpUtil.uploadFile(second);
		assertEquals(tree(up), tree(new File(home, "up")));
		assertEquals(Arrays.asList("a.txt", "second/d.txt", "up/a.txt", "up/inner/b.txt", "up/inner/deep/c.txt", "up/z.txt"),
				new ArrayList<String>(tree(home).keySet()));
	}

	@Test
	public void downloadsAFileByPathAndRefusesAMissingOne() throws Exception {
		makeTree(home);
		File local = folder.newFolder("local");
		// The remote file is stored by its base name directly in the local folder, with no inner/
		// prefix.
		assertTrue(ftpUtil.downloadFile(local.getPath(), "/up/inner/b.txt"));
		assertEquals("inner/b.txt", new String(Files.readAllBytes(new File(local, "b.txt").toPath()), "UTF-8"));
		try {
			ftpUtil.downloadFile(local.getPath(), "/up/missing.txt");
			fail("missing file downloaded");
		} catch (FileNotFoundException e) {
		}
	}

	@Test
	public void refusesAWrongLoginAndAFailedTransfer() throws Exception {
		File local = folder.newFolder("local");
		try {
			new FTPUtil(new FTP("127.0.0.1", port, "user", "wrong")).downloadFile(local.getPath(), "/a.txt");
			fail("wrong password logged in");
		} catch (FtpException e) {
		}
		try {
			// The login succeeds, but the server refuses the store for "reader". The client must
			// turn that refusal into FtpException.
			new FTPUtil(new FTP("127.0.0.1", port, "reader", "secret")).uploadFile(folder.newFile("a.txt"));
			fail("refused upload reported as done");
		} catch (FtpException e) {
		}
		// The link appears on the server but points to nothing, so the transfer itself fails after
		// the file was found.
		Files.createSymbolicLink(new File(home, "gone.txt").toPath(), new File(home, "nothing.txt").toPath());
		try {
			ftpUtil.downloadFile(local.getPath(), "/gone.txt");
			fail("failed transfer reported as done");
		} catch (FtpException e) {
		}
		// None of the three failed attempts may leave a file behind locally.
		assertEquals(0, local.list().length);
	}

	@Test
	public void downloadsAFolderTree() throws Exception {
		File up = makeTree(home);
		// tree lists only regular files, so the empty folder adds nothing to either map. The count
		// of 4 matches the four files.
		new File(up, "empty").mkdir();
		File local = folder.newFolder("local");
		assertEquals(4, ftpUtil.download(local.getPath(), "up"));
		assertEquals(tree(up), tree(local));
	}
}
