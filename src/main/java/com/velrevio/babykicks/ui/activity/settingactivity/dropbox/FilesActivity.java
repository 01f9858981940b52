/*
 * Lets the user browse one Dropbox folder and pick a backup file, handing the choice back to
 * DropBoxUserActivity. Each instance lists the path in its "FilesActivity_Path" extra, or the root
 * when the extra is absent. Opening a folder starts another instance for request 3. A confirmed
 * file is stored in Constants and returned as result 2 with "down" = 1, and each parent instance
 * passes that result upward. A full-width progress dialog covers the screen from initAds until the
 * listing returns or fails.
 */
package com.velrevio.babykicks.ui.activity.settingactivity.dropbox;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.util.LogUtil;
import com.velrevio.babykicks.util.dropbox.DropboxClient;
import com.velrevio.babykicks.util.dropbox.DropboxSession;
import com.velrevio.babykicks.util.dropbox.FilesAdapter;
import com.velrevio.babykicks.util.dropbox.ListFolderTask;
import com.velrevio.babykicks.util.dropbox.sdk.model.files.FileMetadata;
import com.velrevio.babykicks.util.dropbox.sdk.model.files.FolderMetadata;
import com.velrevio.babykicks.util.dropbox.sdk.model.files.ListFolderResult;
import com.velrevio.babykicks.util.dropbox.sdk.model.files.FolderEntry;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.ui.activity.BaseActivity;

import java.util.Collections;
import java.util.List;

public class FilesActivity extends BaseActivity {
    private FilesAdapter filesAdapter;
    TextView cancelText, confirmText, chooseText, backText;
    AlertDialog downloadDialog, progressDialog;
    View downloadDialogView, progressView;
    /**
     * Set when a file row is tapped and read only when the confirm text is clicked; a later tap
     * replaces it.
     */
    private FileMetadata selectedFile;
    RecyclerView filesRecyclerView;
    LinearLayout statusLayout;

    private String path;
    FilesAdapter.FileSelectListener adapterListener;

    /**
     * Builds the intent for a subfolder; a null or empty path lists the root, as initSettings
     * shows.
     */
    public static Intent createIntent(Context context, String path) {
        Intent filesIntent = new Intent(context, FilesActivity.class);
        filesIntent.putExtra(FilesActivity_Path, path);
        return filesIntent;
    }

    private static final String FilesActivity_Path = "FilesActivity_Path";

    /**
     * The progress dialog is shown right away at full display width and stays until ListFolderTask
     * calls back. The download dialog is only built here and is shown on each file tap.
     */
    private void initProgressAndDownloadDialogs() {
        progressView = LayoutInflater.from(this).inflate(R.layout.filesprogresslayout, null, false);
        AlertDialog.Builder progressDialogBuilder = new
                AlertDialog.Builder(this, R.style.dialogNoBg);
        progressDialogBuilder.setView(progressView);
        progressDialogBuilder.setCancelable(false);
        progressDialog = progressDialogBuilder.create();
        progressDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        progressDialog.getWindow().setAttributes(lp);

        downloadDialogView = LayoutInflater.from(this).inflate(R.layout.filesdowndialoglayout, null, false);
        AlertDialog.Builder downloadDialogBuilder = new
                AlertDialog.Builder(this, R.style.dialog);
        downloadDialogBuilder.setView(downloadDialogView);
        downloadDialogBuilder.setCancelable(false);
        downloadDialog = downloadDialogBuilder.create();

        cancelText = downloadDialogView.findViewById(R.id.dialogCancel_tv);
        confirmText = downloadDialogView.findViewById(R.id.dialogConfirm_tv);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }


    @Override

    public void initSettings() {
        super.initSettings();
        // A missing extra becomes "", and ListFolderTask receives that as the path. This is the
        // case when DropBoxUserActivity opens this screen, since it adds no extra.
        String path = getIntent().getStringExtra(FilesActivity_Path);
        if (path == null) {
            path = "";
        }

        this.path = path;

        // The callbacks use progressDialog, filesAdapter and chooseText, which initAds creates, so
        // the listing must not report back before initAds has run.
        new ListFolderTask(DropboxClient.getClient(), new ListFolderTask.Callback() {
            @Override
            public void onError(Exception e) {
                progressDialog.dismiss();
                LogUtil.log(getClass().getName(), "Failed to list folder." + e);
                Toast.makeText(FilesActivity.this, "An error has occurred", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onListed(ListFolderResult result) {
                progressDialog.dismiss();
                List<FolderEntry> entries = result.getEntries();
                // The list is reversed in place before it reaches the adapter, so entries appear
                // in the opposite order to the listing.
                Collections.reverse(entries);
                filesAdapter.setEntries(entries);
                int zipCount = 0;
                for (int i = 0; i < entries.size(); i++) {
                    // Counts entries whose name after the first dot is exactly "zip". "backup.zip"
                    // counts, while "data.2.zip" yields "2.zip" and does not. A name with no dot
                    // is compared whole because indexOf returns -1, so an entry named "zip"
                    // counts. Folders are judged by the same rule.
                    if (entries.get(i).getName().substring(entries.get(i).getName().indexOf(".") + 1).equals("zip")) {
                        zipCount++;
                    }
                }
                // With no matching names the header says there is no data, though every entry
                // stays listed.
                if (zipCount == 0) {
                    chooseText.setText(getString(R.string.Nodata));
                } else {
                    chooseText.setText(getString(R.string.Choosethedatatorestore));
                }
            }

        }).execute(path);

    }

    @Override
    public void initAds() {
        super.initAds();
        statusLayout = findViewById(R.id.filesstatus_layout);
        applyStatusBarPadding(statusLayout);
        filesRecyclerView = findViewById(R.id.files_recyclerview);
        chooseText = findViewById(R.id.choose_tv);
        backText = findViewById(R.id.filesback_tv);

        backText.setOnClickListener(this);

        initProgressAndDownloadDialogs();

        setupFileList();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.filesback_tv:
                finish();
                break;
            case R.id.dialogCancel_tv:
                downloadDialog.dismiss();
                break;
            // Result code 2 and "down" = 1 are what DropBoxUserActivity checks for request 3. A
            // subfolder's instance answers the list above it, which hands the result on.
            case R.id.dialogConfirm_tv:
                downloadDialog.dismiss();
                if (selectedFile != null) {
                    Constants.setFileMetadata(selectedFile);
                    // The intent only travels back as result data; its target class is never
                    // started.
                    Intent intent = new Intent(getBaseContext(), DropBoxUserActivity.class);
                    intent.putExtra("down", 1);
                    setResult(2, intent);
                    finish();
                } else {
                    LogUtil.log(getClass().getName(), "No file selected to download.");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A file confirmed in a subfolder goes on up to DropBoxUserActivity.
        if (requestCode == 3 && resultCode == 2) {
            setResult(2, data);
            finish();
        }
    }

    private void setupFileList() {
        // Attaches with this activity as the context, whereas DropBoxUserActivity attaches with
        // the application context.
        DropboxSession.attach(this, DropboxClient.getClient());
        adapterListener = new FilesAdapter.FileSelectListener() {
            @Override
            public void onFolderSelected(FolderMetadata folder) {
                // Each subfolder opens a new instance stacked on this one rather than reloading
                // this list.
                startActivityForResult(FilesActivity.createIntent(FilesActivity.this, folder.getPath()), 3);
            }

            @Override
            public void onFileSelected(FileMetadata fileMetadata) {
                selectedFile = fileMetadata;
                downloadDialog.show();
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = downloadDialog.getWindow().getAttributes();
                lp.width = (int) (display.getWidth() * 0.7);
                // The confirm dialog is 70% of the display width and 25% of its height.
                lp.height = (int) (display.getHeight() * 0.25);
                downloadDialog.getWindow().setAttributes(lp);
            }
        };
        filesAdapter = new FilesAdapter(DropboxSession.getClient(), adapterListener, getBaseContext());

        filesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        filesRecyclerView.setAdapter(filesAdapter);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_files;
    }
}
