/*
 * A dialog that shows one crash log's stack trace as selectable text. setCrashLog returns the
 * dialog so it can be chained with show().
 */
package com.prilaren.crash.acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prilaren.crash.bean.CrashLog;
import com.prilaren.resource.LayoutIds;
import com.prilaren.resource.StyleIds;
import com.prilaren.resource.ViewIds;

public class CrashDetailDialog extends Dialog {

    private TextView stackTraceView;
    private CrashLog crashLog;

    public CrashDetailDialog(@NonNull Context context) {
        this(context, 0);
    }

    public CrashDetailDialog(@NonNull Context context, int themeResId) {
        // The theme is always crashDialogTheme, whatever themeResId is passed in.
        super(context, StyleIds.crashDialogTheme);
    }

    public CrashDetailDialog setCrashLog(CrashLog crashLog) {
        this.crashLog = crashLog;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.crashDetail);

        stackTraceView = findViewById(ViewIds.stackTraceText);
        stackTraceView.setTextIsSelectable(true);

        findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding happens here because onCreate runs only on the first show, while onStart runs on
        // every show. This way a reused dialog displays the latest log.
        bindStackTrace();
    }

    private void bindStackTrace() {
        // With no log set, the text view keeps whatever it showed before.
        if (crashLog != null) {
            stackTraceView.setText(crashLog.getStackTraceContent());
        }
    }
}
