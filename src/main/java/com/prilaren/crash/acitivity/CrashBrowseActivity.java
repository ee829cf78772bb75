/*
 * Shows crash logs from CrashLogManager in one RecyclerView, switched by four mutually exclusive
 * tabs that feed two adapters. The two first-type tabs share one adapter and pass false as the
 * first loadLogs flag; the two second-type tabs share the other adapter and pass true. The second
 * flag is true for the All tabs and false for the Recent tabs. Each load result is posted to the
 * UI thread and applied only if its tab is still selected. Tapping an item reloads the current tab
 * and refreshes the manager, and a long press opens a reusable detail dialog.
 */
package com.prilaren.crash.acitivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.crash.adapter.CrashLogAdapter;
import com.prilaren.crash.bean.CrashLog;
import com.prilaren.crashlog.CrashLogCallback;
import com.prilaren.crashlog.CrashLogManager;
import com.prilaren.resource.LayoutIds;
import com.prilaren.resource.ViewIds;

import java.util.List;

public class CrashBrowseActivity extends AppCompatActivity {

    /**
     * Created on the first long press and reused for later ones; cleared in onDestroy if it is
     * showing at that point.
     */
    protected CrashDetailDialog detailDialog;
    private RecyclerView logList;
    private TextView tabFirstTypeAll;
    private TextView tabFirstTypeRecent;
    private TextView tabSecondTypeAll;
    private TextView tabSecondTypeRecent;
    private CrashLogAdapter firstLogAdapter;
    private CrashLogAdapter secondLogAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.crashBrowse);

        // Views must be set up first. Adapter setup loads the first tab right away, and that
        // load's callback reads the tab selection and the list.
        setupViews();
        setupAdapters();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity goes away is dismissed, so its window does not
        // outlive the activity.
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
            detailDialog = null;
        }
        super.onDestroy();
    }

    private void setupViews() {

        logList = findViewById(ViewIds.recyclerView);
        // A vertical list. Change animations are switched off on the next line, so updated items
        // are redrawn without the change cross-fade.
        logList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((DefaultItemAnimator) logList.getItemAnimator()).setSupportsChangeAnimations(false);

        findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabFirstTypeAll = findViewById(ViewIds.tabFirstTypeAll);
        // The first-type All tab starts selected, which matches the list that setupAdapters loads
        // first.
        tabFirstTypeAll.setSelected(true);
        tabFirstTypeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing. Otherwise selection moves
                // to this tab alone, the colors update, and this tab's list is loaded. The other
                // three tabs follow the same steps.
                if (v.isSelected()) {
                    return;
                }
                deselectAllTabs();

                v.setSelected(true);
                updateTabColors();

                loadFirstTypeAll();
            }
        });

        tabSecondTypeAll = findViewById(ViewIds.tabSecondTypeAll);
        tabSecondTypeAll.setSelected(false);
        tabSecondTypeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    return;
                }
                deselectAllTabs();

                v.setSelected(true);
                updateTabColors();

                loadSecondTypeAll();
            }
        });

        tabFirstTypeRecent = findViewById(ViewIds.tabFirstTypeRecent);
        tabFirstTypeRecent.setSelected(false);
        tabFirstTypeRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    return;
                }
                deselectAllTabs();

                v.setSelected(true);
                updateTabColors();

                loadFirstTypeRecent();
            }
        });

        tabSecondTypeRecent = findViewById(ViewIds.tabSecondTypeRecent);
        tabSecondTypeRecent.setSelected(false);
        tabSecondTypeRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    return;
                }
                deselectAllTabs();

                v.setSelected(true);
                updateTabColors();

                loadSecondTypeRecent();
            }
        });

        // Applies the colors for the starting selection.
        updateTabColors();
    }

    private void deselectAllTabs() {
        tabFirstTypeAll.setSelected(false);
        tabSecondTypeAll.setSelected(false);
        tabFirstTypeRecent.setSelected(false);
        tabSecondTypeRecent.setSelected(false);
    }

    private void updateTabColors() {
        // The selected tab is drawn in #FF5722 and the others in black.
        tabSecondTypeAll.setTextColor(tabSecondTypeAll.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
        tabFirstTypeAll.setTextColor(tabFirstTypeAll.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));

        tabSecondTypeRecent.setTextColor(tabSecondTypeRecent.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
        tabFirstTypeRecent.setTextColor(tabFirstTypeRecent.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
    }

    private void setupAdapters() {
        firstLogAdapter = new CrashLogAdapter();
        // The adapter is created before the load because the result callback fills it.
        loadFirstTypeAll();
        firstLogAdapter.setOnItemListener(new CrashLogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CrashLog log) {
                // A tap reloads whichever first-type tab is selected. If a second-type tab is
                // selected, neither branch runs and only the manager refresh happens.
                if (tabFirstTypeAll.isSelected()) {
                    loadFirstTypeAll();
                } else if (tabFirstTypeRecent.isSelected()) {
                    loadFirstTypeRecent();
                }
                CrashLogManager.getInstance().refresh();
            }

            @Override
            public void onItemLongClick(int position, CrashLog log) {
                showDetailDialog(log);
            }
        });

        secondLogAdapter = new CrashLogAdapter();
        secondLogAdapter.setOnItemListener(new CrashLogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CrashLog log) {
                // Mirrors the first adapter's tap handling, for the second-type tabs.
                if (tabSecondTypeAll.isSelected()) {
                    loadSecondTypeAll();
                } else if (tabSecondTypeRecent.isSelected()) {
                    loadSecondTypeRecent();
                }
                CrashLogManager.getInstance().refresh();
            }

            @Override
            public void onItemLongClick(int position, CrashLog log) {
                showDetailDialog(log);
            }
        });
    }

    private void showDetailDialog(CrashLog log) {
        // One dialog instance is kept, and each call swaps in the new log before showing it.
        if (detailDialog == null) {
            detailDialog = new CrashDetailDialog(this);
        }
        detailDialog
                .setCrashLog(log)
                .show();
    }

    private void loadFirstTypeAll() {
        // runOnUiThread moves the result onto the main thread. The selection check drops a result
        // that arrives after the user has moved to another tab.
        CrashLogManager.getInstance().loadLogs(new CrashLogCallback<List<CrashLog>>() {
            @Override
            public void onResult(List<CrashLog> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the list as it was. On success the adapter is
                        // reattached, so the list shows this tab's data even if the other adapter
                        // was active.
                        if (tabFirstTypeAll.isSelected() && result != null) {
                            firstLogAdapter.setData(result);
                            logList.setAdapter(firstLogAdapter);
                        }
                    }
                });
            }
        }, false, true);
    }


    /**
     * Same flow as loadFirstTypeAll, but with the second flag false, for the first-type Recent
     * tab.
     */
    private void loadFirstTypeRecent() {
        CrashLogManager.getInstance().loadLogs(new CrashLogCallback<List<CrashLog>>() {
            @Override
            public void onResult(List<CrashLog> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tabFirstTypeRecent.isSelected() && result != null) {
                            firstLogAdapter.setData(result);
                            logList.setAdapter(firstLogAdapter);
                        }
                    }
                });
            }
        }, false, false);
    }


    /**
     * Second-type counterpart with both flags true; it fills and attaches the second adapter.
     */
    private void loadSecondTypeAll() {
        CrashLogManager.getInstance().loadLogs(new CrashLogCallback<List<CrashLog>>() {
            @Override
            public void onResult(List<CrashLog> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tabSecondTypeAll.isSelected() && result != null) {
                            secondLogAdapter.setData(result);
                            logList.setAdapter(secondLogAdapter);
                        }
                    }
                });
            }
        }, true, true);
    }


    /**
     * Second-type Recent load, with the first flag true and the second false.
     */
    private void loadSecondTypeRecent() {
        CrashLogManager.getInstance().loadLogs(new CrashLogCallback<List<CrashLog>>() {
            @Override
            public void onResult(List<CrashLog> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tabSecondTypeRecent.isSelected() && result != null) {
                            secondLogAdapter.setData(result);
                            logList.setAdapter(secondLogAdapter);
                        }
                    }
                });
            }
        }, true, false);
    }
}
