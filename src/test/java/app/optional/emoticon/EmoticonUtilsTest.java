/*
 * Checks EmoticonUtils.unZip against a zip with one normal entry and one that climbs out of the
 * target folder. The normal entry must be extracted and the climbing entry dropped. unZip must
 * still report success and delete the zip it read. A host is installed before each test so that
 * the module can find its services.
 */
package app.optional.emoticon;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.EmoticonHost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmoticonUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void installHost() {
        // Installs a host with app id 1234, player-1 and language en; the last flag is false here,
        // while EmoticonExample.startHost passes true.
        new EmoticonHost(RuntimeEnvironment.getApplication(), "1234", "player-1", "en", false).install();
    }

    @Test
    public void unZipSkipsEntriesOutsideTheTargetAndDeletesTheOrigin() throws IOException {
        File zip = folder.newFile("album.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each entry holds its own name as its bytes, so any extracted file would show which
            // entry produced it.
            for (String name : new String[]{"inside", "../outside"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        // Resolved against this target, "../outside" would land in the folder root, beside album/
        // rather than inside it.
        String target = folder.getRoot() + "/album/";

        assertTrue(EmoticonUtils.unZip(zip.getPath(), target));
        assertTrue(new File(target, "inside").isFile());
        // This is the root/outside path that the climbing entry would reach if unZip did not skip
        // it.
        assertFalse(new File(folder.getRoot(), "outside").exists());
        assertFalse(zip.exists());
    }
}
