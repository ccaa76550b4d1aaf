package com.solrotra.sdk.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aRewrittenFileInANewFolderHoldsOnlyTheNewText() {
        String path = folder.getRoot().getPath() + "/pay/.app_google_iab_data";
        assertTrue(FileUtils.createFileByDeleteOldFile(path));
        assertTrue(FileUtils.writeFileFromString(path, "old text", false, "UTF-8"));

        assertTrue(FileUtils.createFileByDeleteOldFile(path));
        assertEquals("", FileUtils.readFile2String(path, "UTF-8"));
        assertTrue(FileUtils.writeFileFromString(path, "new", false, "UTF-8"));
        assertTrue(FileUtils.isFileExists(path));
        assertEquals("new", FileUtils.readFile2String(path, "UTF-8"));
    }

    @Test
    public void aMissingFileReadsAsNull() {
        assertNull(FileUtils.readFile2String(folder.getRoot().getPath() + "/user/none", "UTF-8"));
    }
}
