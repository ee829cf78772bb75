/*
 * Shows the materials of one TutorialAdvance, passed in the intent, as a two-column grid, and
 * hands on the file of the one picked. onCreate reads the fromEdit flag, the tutorial type and the
 * tutorial from the intent. setupViews then fills the title and the list, whose click listener
 * leads to importMaterial. A picked file either goes back to an open editor as an EventBus
 * ChoseGuideMaterialEvent or opens EditActivity on a newly created image project. In both cases
 * the screen closes with RESULT_OK, while leaving by back or the back icon clears
 * TutorialAdvanceActivity.inGuideMaterial.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.io.File;

import prilaren.com.pack.adapter.TutorialAdvanceMaterialAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TutorialAdvance;
import prilaren.com.pack.event.ChoseGuideMaterialEvent;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class GuideMaterialActivity extends Activity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rvMaterials)
    RecyclerView rvMaterials;

    /**
     * True when opened from the editor, and false when the extra is absent; importMaterial uses it
     * to choose between posting an event and creating a new project.
     */
    private boolean fromEdit;
    private int tutorialType;
    private TutorialAdvance tutorialAdvance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_material);
        ButterKnife.bind(this);

        fromEdit = getIntent().getBooleanExtra("fromEdit", false);
        // Forwarded unchanged to EditActivity as fromTutorialType; 0 when the extra is absent.
        tutorialType = getIntent().getIntExtra("fromTutorialType", 0);

        tutorialAdvance = (TutorialAdvance) getIntent().getSerializableExtra("tutorialAdvance");
        // Without the tutorial the bound views stay unfilled and no adapter or click listener is
        // set, so importMaterial can never be reached.
        if (tutorialAdvance == null) {
            return;
        }

        setupViews();
    }

    private void setupViews() {
        tvTitle.setText(tutorialAdvance.getLocalizedName());

        initMaterialList();
        initEmpty();
    }

    private void initMaterialList() {
        TutorialAdvanceMaterialAdapter adapter = new TutorialAdvanceMaterialAdapter(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

        rvMaterials.setLayoutManager(gridLayoutManager);
        rvMaterials.setHasFixedSize(true);
        rvMaterials.setAdapter(adapter);

        adapter.setOnMaterialClickListener(this::onMaterialSelected);

        adapter.setTutorial(tutorialAdvance);
    }

    private void initEmpty(){

    }

    private void onMaterialSelected(TutorialAdvance.Material material) {
        importMaterial(material.getFilePath());
    }


    @OnClick(R.id.ivBack)
    void clickBack() {
        finish();
        // finish only schedules the close, so this line still runs and the flag is cleared on both
        // the back icon and the system back press.
        TutorialAdvanceActivity.inGuideMaterial = false;
    }

    protected void importMaterial(String filePath) {
        // An empty path, or a file no longer on disk, shows a toast and keeps the screen open for
        // another pick.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            // Opened from the editor: hand the material back instead of starting a new project
            if(fromEdit){
                EventBus.getDefault().post(new ChoseGuideMaterialEvent(filePath));
            }else {
                Intent intent = new Intent(this, EditActivity.class);
                Project project = DataManager2.getInstance().createImageProject(filePath);
                intent.putExtra("fromTutorialType", tutorialType);
                intent.putExtra("projectId", project.id);
                startActivity(intent);
            }
            // Reached from both branches, so the caller gets RESULT_OK whether the material went
            // back to the editor or into a new project.
            setResult(RESULT_OK);
            finish();

            // Each successful import logs two analytics events: one tagged with this tutorial's
            // name and one counted across all tutorials.
            EventTracker.logTaggedEvent("进阶教程", tutorialAdvance.name, "Import成功");
            EventTracker.logTaggedEvent("进阶教程", "Import成功", "总");
        } else {
            ToastUtil.show(R.string.photo_been_deleted);
        }
    }


    @Override
    public void onBackPressed() {
        clickBack();
    }
}
