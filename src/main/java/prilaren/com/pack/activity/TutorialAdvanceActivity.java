package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.adapter.TutorialAdvanceListAdapter;
import prilaren.com.pack.bean.TutorialAdvance;
import prilaren.com.pack.manager.ConfigManager;

/**
 * Lists the advanced tutorials (ConfigManager.getTutorialAdvances) and opens GuideAdvanceActivity
 * for the one tapped. The static restore fields are written by GuideAdvanceActivity and
 * GuideMaterialActivity: a tutorial saved there is reopened when this list is created again.
 */
public class TutorialAdvanceActivity extends Activity {

    public static TutorialAdvance restoreTutorial;
    public static int restorePage;
    /** 1 = restoreTutorial is an advanced tutorial. */
    public static int restoreType;
    public static boolean restoreMaterialPage;
    public static boolean inGuideMaterial;

    private int fromTutorialType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_advance);
        fromTutorialType = getIntent().getIntExtra("fromTutorialType", 0);
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());

        RecyclerView rvList = findViewById(R.id.rvList);
        TutorialAdvanceListAdapter adapter = new TutorialAdvanceListAdapter(this);
        adapter.setItems(ConfigManager.getInstance().getTutorialAdvances());
        adapter.setOnItemClickListener(this::onTutorialClick);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);

        if (restoreType == 1 && restoreTutorial != null) {
            openGuide(restoreTutorial);
        }
    }

    private void onTutorialClick(TutorialAdvance item) {
        // A tutorial picked from the list starts at its first page.
        restorePage = 0;
        restoreMaterialPage = false;
        openGuide(item);
    }

    private void openGuide(TutorialAdvance item) {
        Intent intent = new Intent(this, GuideAdvanceActivity.class);
        intent.putExtra("tutorialAdvance", item);
        intent.putExtra("fromTutorialType", fromTutorialType);
        intent.putExtra("fromEdit", getIntent().getBooleanExtra("fromEdit", false));
        startActivityForResult(intent, 8002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The guide returns OK once a project was started from it: close and forward OK.
        if (requestCode == 8002 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
