/*
 * Checks InputHandler's static key state: a key counts as pressed only on its first update, it
 * stays held while its bit is set, and device codes map to fixed masks. reset runs before each
 * test, so no bits carry over.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class InputHandlerTest {

    @Before
    public void clear() {
        InputHandler.reset();
    }

    @Test
    public void pressHoldAndRelease() {
        // Code 5 maps to the 0x40000 mask; the first update marks it pressed and held, the second
        // only held.
        InputHandler.keyFlags |= InputHandler.keyToFlag(5);
        InputHandler.update();
        assertTrue(InputHandler.isPressed(0x40000));
        assertTrue(InputHandler.isHeld(0x40000));
        InputHandler.update();
        assertFalse("a held key is pressed once", InputHandler.isPressed(0x40000));
        assertTrue(InputHandler.isHeld(0x40000));
        InputHandler.keyFlags &= ~InputHandler.keyToFlag(5);
        InputHandler.update();
        assertFalse(InputHandler.isHeld(0x40000));
        assertFalse(InputHandler.anyPressed());
    }

    @Test
    public void deviceCodesMapToMasks() {
        assertEquals(1, InputHandler.keyToFlag(1));
        assertEquals(4, InputHandler.keyToFlag(3));
        assertEquals(8, InputHandler.keyToFlag(4));
        assertEquals(0x10000, InputHandler.keyToFlag(6));
        assertEquals(0x20000, InputHandler.keyToFlag(7));
        assertEquals(0x4000, InputHandler.keyToFlag('*'));
        assertEquals(0x8000, InputHandler.keyToFlag('#'));
    }
}
