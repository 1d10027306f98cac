/*
 * Runs FileDeleteTask on a file and on a directory. get() blocks until the background work ends,
 * so each check sees its result.
 */
package com.tencent.ugc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileDeleteTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deletesTheGivenFileInTheBackground() throws Exception {
        File file = tmp.newFile("clip.mp4");
        new FileDeleteTask(new TXUGCRecord(), file.getPath()).execute().get();
        assertFalse(file.exists());
    }

    @Test
    public void leavesADirectory() throws Exception {
        File dir = tmp.newFolder("clips");
        // A directory, even an empty one, must be left in place.
        new FileDeleteTask(new TXUGCRecord(), dir.getPath()).execute().get();
        assertTrue(dir.isDirectory());
    }
}
