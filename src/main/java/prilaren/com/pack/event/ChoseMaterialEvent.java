package prilaren.com.pack.event;

import java.util.List;

import prilaren.com.pack.bean.TutorialAdvance;

/** The materials of an advanced tutorial, handed back to the open editor. */
public class ChoseMaterialEvent {
    public final List<TutorialAdvance.Material> materials;
    public final String tutorialName;

    public ChoseMaterialEvent(List<TutorialAdvance.Material> materials, String tutorialName) {
        this.materials = materials;
        this.tutorialName = tutorialName;
    }
}
