/*
 * Exercises FileOperator against files in a JUnit temporary folder. It covers instance reuse per
 * file, 1-based line reads with range checks, text and byte writes in replace or append mode, and
 * copy, move and delete. Each test builds its own four-line file through the shared helper, so no
 * test depends on another's output.
 */
package com.taltatro.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.exception.FileException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileOperatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The first write has append off, which replaces any earlier content with "alpha". The three
	 * following writes append with the newline flag set, giving four lines.
	 */
	private FileOperator fourLines() throws Exception {
		FileOperator operator = FileOperator.getInstance(folder.getRoot().getPath(), "lines.txt");
		operator.writeFile("alpha", false, false);
		for (String line : Arrays.asList("beta", "gamma", "delta")) {
			operator.writeFile(line, true, true);
		}
		return operator;
	}

	@Test
	public void opensOrCreatesOneOperatorPerFile() throws Exception {
		File file = new File(folder.getRoot(), "a.txt");
		FileOperator operator = FileOperator.getInstance(file.getPath());
		assertTrue(file.exists());
		// The same instance comes back whether the file is named by one path, by folder plus name,
		// or by a File, so operators are shared per file.
		assertSame(operator, FileOperator.getInstance(folder.getRoot().getPath(), "a.txt"));
		assertSame(operator, FileOperator.getInstance(file));
	}

	@Test
	public void readsLinesAndRefusesRangesPastTheEndOrReversed() throws Exception {
		FileOperator operator = fourLines();
		assertEquals("beta", operator.readFileLine(2));
		assertEquals(Arrays.asList("alpha", "beta"), operator.readFileLine(1, 2));
		assertEquals(Arrays.asList("beta", "gamma", "delta"), operator.readFileLine(2, 4));
		assertEquals(Arrays.asList("gamma", "delta"), operator.readFileLineToLast(3));
		// {3, 5} runs past the fourth and last line, and {3, 2} has its end before its start; both
		// must throw FileException rather than return a shorter list.
		for (int[] range : new int[][] { { 3, 5 }, { 3, 2 } }) {
			try {
				operator.readFileLine(range[0], range[1]);
				fail("range " + Arrays.toString(range) + " read");
			} catch (FileException e) {
			}
		}
		try {
			operator.readFileLineToLast(5);
			fail("line past the end read");
		} catch (FileException e) {
		}
	}

	@Test
	public void writesTextAndBytes() throws Exception {
		FileOperator operator = fourLines();
		// No trailing newline appears, so the newline flag puts the separator before each appended
		// line, not after it.
		assertEquals("alpha\nbeta\ngamma\ndelta", new String(Files.readAllBytes(operator.getTargetFile().toPath()), "UTF-8"));
		operator.writeFile("omega", false, false);
		// The file now holds only "omega", because the write above replaced it. Writing these
		// chunks once in replace mode and once in append mode should therefore give the text
		// twice.
		List<byte[]> bytes = operator.fileGetBytes();
		FileOperator copy = FileOperator.getInstance(new File(folder.getRoot(), "bytes.txt"));
		copy.writeFile(bytes, false);
		copy.writeFile(bytes, true);
		assertEquals("omegaomega", new String(Files.readAllBytes(copy.getTargetFile().toPath()), "UTF-8"));
	}

	@Test
	public void copiesMovesAndDeletes() throws Exception {
		FileOperator operator = fourLines();
		byte[] content = Files.readAllBytes(operator.getTargetFile().toPath());
		File copies = folder.newFolder("copies");
		File moved = folder.newFolder("moved");
		// A null second argument keeps the original name, so the copy lands as copies/lines.txt.
		assertTrue(operator.copyFile(copies.getPath(), null));
		assertArrayEquals(content, Files.readAllBytes(new File(copies, "lines.txt").toPath()));
		assertTrue(operator.moveFile(moved.getPath()));
		// After the move the operator still refers to the old path, which no longer exists.
		assertFalse(operator.getTargetFile().exists());
		assertArrayEquals(content, Files.readAllBytes(new File(moved, "lines.txt").toPath()));
		FileOperator copy = FileOperator.getInstance(new File(copies, "lines.txt"));
		assertTrue(copy.deleteFile());
		assertFalse(new File(copies, "lines.txt").exists());
	}
}
