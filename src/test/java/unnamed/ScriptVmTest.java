package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class ScriptVmTest {

    /** Ticks every VM as GameCanvas.run does, until none is left; false if they outlive the bound. */
    static boolean tickUntilDone(int maxTicks) {
        for (int i = 0; i < maxTicks; i++) {
            if (ScriptVm.tickAll()) {
                return true;
            }
        }
        return false;
    }

    @Test(timeout = 20000)
    public void scriptRunsFunctionsArraysRecordsAndAThreadToTheEnd() {
        ScriptVm vm = ScriptVm.create(new ScriptRunner(null), 16, 32, 64);
        vm.load("/engine.cs", true);

        assertTrue(tickUntilDone(20));
        assertEquals(5, Prefs.getInt("Total"));
        assertEquals(3, Prefs.getInt("Length"));
        assertEquals(42, Prefs.getInt("PointY"));
        assertEquals(14, Prefs.getInt("Worker"));
        assertTrue(Prefs.getBoolean("Done"));
    }
}
