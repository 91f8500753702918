/*
 * Checks the screen shown right after launch. Fragment index 0 must be current, the storage roots
 * must include at least one internal root that is not an SD card, and an "Add Storage" row must be
 * listed. Opening the test folder must then list the files created in it.
 */
package com.garrovo.utils.renamerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrovo.utils.renamerpro.browser.FileUtils;
import com.garrovo.utils.renamerpro.browser.StorageFile;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsStorageRootsAndOpensAFolder() throws Exception {
        makeFile(folder, "a.txt", 10);
        makeFile(folder, "b.txt", 20);
        start();

        assertEquals(0, activity.getCurrentFragment());
        boolean internal = false;
        for (StorageFile root : FileUtils.getStorageRoots()) {
            // The |= keeps internal true once any root qualifies, so the order of the roots does
            // not matter.
            internal |= root.getType() == StorageFile.FILE_TYPE_FILE_ROOT && !root.isSdCard();
        }
        assertTrue(internal);
        assertNotNull(row(fileList(), "Add Storage"));

        openFolder(folder);
        // The listing can fill in after openFolder returns, so the test waits for b.txt and only
        // then checks a.txt directly.
        waitUntil(() -> row(fileList(), "b.txt") != null);
        assertNotNull(row(fileList(), "a.txt"));
    }
}
