package com.welnolix.perfectme.activity.gledit;

public class GLManualSmoothActivity extends GLBaseEditActivity {

    @Override
    protected void onUndo() {
        throw new AbstractMethodError();
    }

    @Override
    protected void onRedo() {
        throw new AbstractMethodError();
    }

}
