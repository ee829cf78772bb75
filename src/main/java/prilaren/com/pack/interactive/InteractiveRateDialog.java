/*
 * A dialog subclass whose only code is a constructor passing null and 0 to the base dialog.
 */
package prilaren.com.pack.interactive;

import prilaren.com.pack.dialog.BaseDialog;

public class InteractiveRateDialog extends BaseDialog {

    protected InteractiveRateDialog(){
        super(null, 0);
    }
}
