/*
 * Drives the HistoryManager singleton through a StickerView bound to a 100x100 image layer with id
 * 42, recording opacity, rotate and adjust steps. A dynamic proxy stands in as the applier and
 * appends every operation it is handed to a list, so the assertions read what undo, redo, commit
 * and undoTo asked the editor to restore, and in which order. Opacity starts at 1, which is the
 * value a full undo returns to.
 */
package prilaren.com.pack.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.ImageLayer;
import prilaren.com.pack.view.StickerView;

/** Undo and redo of the editor's history (J43): what the editor is handed to put back, step by step. */
@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {
    /**
     * The singleton persists across tests, so setUp replaces its project and applier before each
     * one.
     */
    private final HistoryManager history = HistoryManager.INSTANCE;
    /** The operations the editor was asked to put into effect, in order. */
    private final List<UndoOperate> applied = new ArrayList<>();
    private StickerView sticker;
    private ImageLayer layer;

    @Before
    public void setUp() {
        // The tests expect no recorded steps at the start and rely on this fresh 600x400 project
        // to provide that.
        history.setProject(new Project(600, 400));
        // Any applier method call records its first argument as an UndoOperate and returns null.
        history.applier = (HistoryManager.HistoryApplier) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HistoryManager.HistoryApplier.class}, (proxy, method, args) -> {
                    applied.add((UndoOperate) args[0]);
                    return null;
                });
        layer = new ImageLayer();
        layer.id = 42;
        layer.width = layer.height = 100;
        sticker = new StickerView(Robolectric.setupActivity(Activity.class));
        // The bound size matches the project's 600x400.
        sticker.bindLayer(layer, 600, 400);
    }

    private void setOpacity(float opacity) {
        layer.opacityPercent = opacity;
        // The layer value is changed before recording, so each record captures the state after the
        // change.
        history.recordOpacity(sticker);
    }

    private float lastOpacity() {
        // This cast fails if the last applied step is not an opacity step.
        return ((OpacityOperate) applied.get(applied.size() - 1)).opacity;
    }

    @Test
    public void undoPutsBackTheEarlierStateAndRedoTheLaterOne() {
        setOpacity(0.8f);
        setOpacity(0.3f);

        // With states 1, 0.8 and 0.3, undo applies 0.8, redo applies 0.3 again, two undos reach 1,
        // and a third undo returns null.
        history.undo(false);
        assertEquals(0.8f, lastOpacity(), 0);
        history.redo();
        assertEquals(0.3f, lastOpacity(), 0);
        history.undo(false);
        history.undo(false);
        assertEquals(1f, lastOpacity(), 0);
        assertEquals(42, applied.get(applied.size() - 1).layerId);
        assertNull(history.undo(false));

        // Recording after an undo discards the redo branch, so redo returns null.
        setOpacity(0.5f);
        assertNull(history.redo());
    }

    @Test
    public void doneKeepsAToolsChangesUndoableAndCancelRollsThemBack() {
        setOpacity(0.8f);
        history.commit(true);
        // After commit(true), undo(true) returns null and hands nothing to the applier.
        assertNull(history.undo(true));
        assertTrue(applied.isEmpty());

        setOpacity(0.4f);
        setOpacity(0.2f);
        // commit(false) restores 0.8, the value committed last, in a single applied step instead
        // of undoing 0.2 and then 0.4. The committed 0.8 step itself still undoes back to 1.
        history.commit(false);
        assertEquals(1, applied.size());
        assertEquals(0.8f, lastOpacity(), 0);
        history.undo(false);
        assertEquals(1f, lastOpacity(), 0);
        assertNull(history.undo(false));
    }

    @Test
    public void undoToStepsBackThroughTheGivenOperation() {
        UndoOperate first = history.recordRotate(sticker);
        UndoOperate second = history.recordOpacity(sticker);
        history.recordAdjust(sticker);

        // undoTo undoes the adjust step and then the opacity step, so two operations are applied,
        // the second an opacity step, and the target is returned.
        assertEquals(second, history.undoTo(new UndoOperate[]{second}, true));
        assertEquals(2, applied.size());
        assertTrue(applied.get(1) instanceof OpacityOperate);
        // Undoing through the first step empties the history, so a further undo returns null.
        assertEquals(first, history.undoTo(new UndoOperate[]{first}, true));
        assertNull(history.undo(false));
    }
}
