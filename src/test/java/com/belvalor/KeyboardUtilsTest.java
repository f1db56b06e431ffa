/*
 * Tests KeyboardUtils, which moves the ResizeLayout up by KEYBOARD_MOVE_DY when an edit field sits
 * near the window bottom and the move is switched on, and moves it back down afterward.
 */
package com.belvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.cocos2dx.lib.ResizeLayout;
import org.cocos2dx.lua.AppHarness;
import org.junit.Test;

import java.time.Duration;

public class KeyboardUtilsTest extends AppHarness {

    /**
     * Adds a 200x40 EditText to the layout and places it at the given y by translation, with no
     * layout pass.
     */
    private EditText editAt(int top) {
        EditText edit = new EditText(activity);
        Imh5SDKNew.mParentView.addView(edit);
        edit.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        edit.setTranslationY(top);
        return edit;
    }

    @Test
    public void layoutMovesUpOverTheKeyboardAndBack() {
        ResizeLayout layout = (ResizeLayout) Imh5SDKNew.mParentView;
        int windowHeight = KeyboardUtils.getWindowHeight(activity);
        EditText low = editAt(windowHeight - 60);

        // With the switch off nothing moves, even for a field near the bottom.
        KeyboardUtils.setIsOpenKeyboardMove(false);
        KeyboardUtils.moveUpToKeyboard(low, activity, layout);
        assertFalse(KeyboardUtils.isNeedMove);

        KeyboardUtils.setIsOpenKeyboardMove(true);
        KeyboardUtils.moveUpToKeyboard(low, activity, layout);
        // Idling the main looper for 300 ms lets the posted move finish before the translation is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(KeyboardUtils.isNeedMove);
        assertEquals(-KeyboardUtils.KEYBOARD_MOVE_DY, layout.getTranslationY(), 0.5f);

        KeyboardUtils.moveDownToKeyboard(layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(KeyboardUtils.isNeedMove);
        assertEquals(0, layout.getTranslationY(), 0.5f);
        KeyboardUtils.setIsOpenKeyboardMove(false);
    }

    @Test
    public void moveIsNeededOnlyWhenTheEditSitsWithinTheMoveDistanceOfTheBottom() {
        int windowHeight = KeyboardUtils.getWindowHeight(activity);
        // A field 60 px above the bottom or 100 px below it needs a move; one 200 px above it or
        // at the top does not, so the threshold lies between 60 and 200 px above the window
        // bottom.
        assertTrue(KeyboardUtils.isNeedMove(editAt(windowHeight - 60), activity));
        assertTrue(KeyboardUtils.isNeedMove(editAt(windowHeight + 100), activity));
        assertFalse(KeyboardUtils.isNeedMove(editAt(windowHeight - 200), activity));
        assertFalse(KeyboardUtils.isNeedMove(editAt(0), activity));
    }
}
