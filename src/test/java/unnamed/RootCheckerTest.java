package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootCheckerTest {
    @Test
    public void refusesWhereSuIsPresent() throws Exception {
        File xbin = Files.createTempDirectory("xbin").toFile();
        String[] dirs = {xbin.getPath()};
        assertFalse(new RootChecker(RuntimeEnvironment.getApplication(), dirs).isRooted());
        assertTrue(new File(xbin, "su").createNewFile());
        assertTrue(new RootChecker(RuntimeEnvironment.getApplication(), dirs).isRooted());
    }
}
