/*
 * Checks FileHelper's file operations inside a TemporaryFolder that JUnit creates fresh for each
 * test and removes afterwards. The first test chains its steps: a copy, a failed move, a real
 * move, a rename over an existing file, and finally a delete by extension filter, each step using
 * files left by the earlier ones. The second test checks MD5 validation and MIME lookup through
 * Robolectric's MimeTypeMap shadow.
 */
package com.zenvivel.hgame.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.MimeTypeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copyRenameAndFilteredDelete() throws Exception {
        File src = write("a.apk", "apk");
        File copy = new File(tmp.getRoot(), "b.apk");
        // A plain copy returns true, keeps the source, and the two files hold the same bytes.
        assertTrue(FileHelper.copyFile(src.getPath(), copy.getPath()));
        assertTrue(src.exists());
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(copy.toPath()));

        // A failed copy keeps the source even when asked to delete it.
        assertFalse(FileHelper.copyFile(src.getPath(), new File(tmp.getRoot(), "none/c.apk").getPath(), true));
        assertTrue(src.exists());

        File moved = new File(tmp.getRoot(), "c.apk");
        // With delete set and a writable target, the copy acts as a move.
        assertTrue(FileHelper.copyFile(src.getPath(), moved.getPath(), true));
        assertFalse(src.exists());
        assertTrue(moved.exists());

        File target = write("d.apk", "old");
        // The rename replaces d.apk, so its text changes from "old" to the moved "apk".
        FileHelper.renameFile(moved.getPath(), target.getPath());
        assertFalse(moved.exists());
        assertEquals("apk", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        File kept = write("keep.txt", "t");
        // By this point only b.apk, d.apk and keep.txt are left, so the ".apk" filter removes the
        // first two and keeps the text file.
        assertTrue(FileHelper.deleteFolderFilesWithFilters(tmp.getRoot().getPath(), new String[] {".apk"}));
        assertTrue(kept.exists());
        assertFalse(copy.exists());
        assertFalse(target.exists());
    }

    @Test
    public void md5CheckAndMimeType() throws Exception {
        File file = write("x.bin", "hello");
        // The expected value is the MD5 of "hello" in lowercase hex.
        assertTrue(FileHelper.fileValid(file.getPath(), "5d41402abc4b2a76b9719d911017c592"));
        assertFalse(FileHelper.fileValid(file.getPath(), "00000000000000000000000000000000"));
        // An empty path gives false rather than an exception.
        assertFalse(FileHelper.fileValid("", "5d41402abc4b2a76b9719d911017c592"));

        // The shadow map starts empty, so the png mapping must be added before the lookup.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // The upper-case .PNG still maps, so the extension is matched without regard to case; a
        // name with no extension gives null.
        assertEquals("image/png", FileHelper.getMimeTypeForExtension("/sd/Logo.PNG"));
        assertNull(FileHelper.getMimeTypeForExtension("/sd/noext"));
    }

    private File write(String name, String text) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
