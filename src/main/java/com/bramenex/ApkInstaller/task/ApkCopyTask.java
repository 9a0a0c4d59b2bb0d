/*
 * Copies every item from App.getItems() into one target folder and records in each item's state
 * whether its copy worked. By default the target is an "APKInstaller" directory on primary
 * storage, written with file channels. When the "si" preference is false on Lollipop or later, the
 * target is a document tree on secondary storage, reached through DocumentFile and written in
 * buffered chunks. Setup problems end the run early with a negative code; otherwise it returns 0,
 * and each item's outcome is only in its state. The caller builds the task, sets the listener,
 * then executes it; onProgress is called on the worker thread.
 */
package com.bramenex.ApkInstaller.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bramenex.ApkInstaller.App;
import com.bramenex.ApkInstaller.helper.DocumentHelper;
import com.bramenex.ApkInstaller.helper.FileHelper;
import com.bramenex.ApkInstaller.model.AppItem;
import com.bramenex.ApkInstaller.provider.ModuleFinder;
import com.bramenex.ApkInstaller.common.InstallerUtils;

import android.support.v4.provider.DocumentFile;
import apk.util.ApkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class ApkCopyTask extends AsyncTask<Void, Object, Integer> {
    private Context mContext;
    private ApkCopyListener listener;

    @Override
    protected Integer doInBackground(Void... params) {
        List<AppItem> items = App.getItems();
        if (items.size() == 0) {
            return 1;
        }

        // Defaults to true, so primary storage is used unless the preference was explicitly stored
        // as false.
        boolean shouldInternalStorage = ApkUtils.getPrefBoolean(mContext, "si", true);
        // Secondary storage also needs Lollipop or later; before that the primary-storage branch
        // runs even when "si" is false.
        boolean saveToSecondaryStoragePath = !shouldInternalStorage && ApkUtils.isAtLeastLollipop();
        String directoryPath = null;
        String secondaryStoragePath = null;
        DocumentFile secondaryRoot = null;

        if (saveToSecondaryStoragePath) {
            secondaryStoragePath = ApkUtils.getSecondaryStoragePath(mContext);
            if (!ApkUtils.isStorageMounted(secondaryStoragePath)) {
                return -3;
            }

            DocumentHelper documentHelper = new DocumentHelper(mContext);
            String secondaryStorageUri = ApkUtils.getSecondaryStorageUri(mContext);
            if (TextUtils.isEmpty(secondaryStorageUri)) {
                return -4;
            }

            int documentPermissionStatus = documentHelper.checkDocumentStatus(secondaryStorageUri);
            // A status other than 100 is passed to applyDocumentAction, and the task stops with -2
            // if that cannot resolve it; the primary branch below follows the same pattern with
            // applyPathAction.
            if (documentPermissionStatus != 100 && !documentHelper.applyDocumentAction(documentPermissionStatus, secondaryStorageUri)) {
                return -2;
            }
            // Every later createFile and listFiles call on secondary storage goes through this
            // root, so a null result ends the run with -5.
            secondaryRoot = ModuleFinder.findInstallerModule(mContext, Uri.parse(secondaryStorageUri));
            if (secondaryRoot == null) {
                return -5;
            }
        } else {
            FileHelper fileHelper = new FileHelper(mContext);
            String storagePath = InstallerUtils.getStoragePath(mContext, false);
            if (TextUtils.isEmpty(storagePath)) {
                return -3;
            }

            String path = storagePath + File.separator + "APKInstaller";
            int status = fileHelper.checkPathStatus(path);
            if (status != 100 && !fileHelper.applyPathAction(status, path)) {
                return -2;
            }

            // The trailing separator lets savedName be appended directly, e.g. ".../APKInstaller/"
            // + "com.example.app.apk".
            directoryPath = new StringBuilder(path).append(File.separator).toString();
        }

        int itemSize = items.size();
        long bytesCopied;

        // 8 KiB buffer, used only by the secondary-storage stream copy.
        final int bufferSize = 1024 * 8;
        byte[] buffer;
        int size;

        // 251 names the copy after the item's file name, 252 after its label
        int storedNamePref = ApkUtils.getPrefInt(mContext, "st", 251);

        // Cancellation is checked before each item, so items not yet reached keep the state they
        // had.
        for (int i = 0; i < itemSize && !isCancelled(); i++) {
            bytesCopied = 0;

            AppItem item = items.get(i);

            if (listener != null) {
                // The index is 1-based, so three items report 1/3, 2/3, 3/3; the call happens on
                // the background thread, not through publishProgress.
                listener.onProgress(i + 1, itemSize, item.label, item.packageName);
            }

            StringBuilder nameBuilder = new StringBuilder();
            String name;
            switch (storedNamePref) {
                case 251:
                    name = item.packageName;
                    nameBuilder.append(name);
                    break;

                case 252:
                    // Removes : \ / " * ? | < > from the label, so "A/B: C" becomes "AB C"; a
                    // label made only of such characters falls back to the current time in
                    // milliseconds.
                    name = item.label.replaceAll("[:\\\\/\"*?|<>]", "");
                    if (name.length() <= 0) {
                        name = String.valueOf(System.currentTimeMillis());
                    }
                    nameBuilder.append(name);
                    break;
            }

            // Resource archives keep their kind in the name, e.g. "com.example.app-res.zip", while
            // APKs become "com.example.app.apk".
            if (item.sourcePath.endsWith("res.zip")) {
                nameBuilder.append("-").append("res.zip");
            } else {
                nameBuilder.append(".apk");
            }

            String savedName = nameBuilder.toString();
            // True exactly when saveToSecondaryStoragePath is false, which is the case in which
            // directoryPath was set.
            if (shouldInternalStorage || !ApkUtils.isAtLeastLollipop()) {
                StringBuffer pathBuilder = new StringBuffer(directoryPath);
                pathBuilder.append(savedName);

                String targetPath = pathBuilder.toString();

                FileInputStream input = null;
                FileOutputStream output = null;

                try {
                    input = new FileInputStream(item.sourcePath);
                    // Opening the output truncates any earlier copy with the same name, so a
                    // repeated run overwrites it.
                    output = new FileOutputStream(targetPath);
                    // The byte count transferred. A zero-length source leaves it at 0, so
                    // that item counts as failed.
                    bytesCopied = output.getChannel().transferFrom(input.getChannel(), 0, input.getChannel().size());
                } catch (Exception ignored) {
                } finally {
                    try {
                        input.close();
                    } catch (Exception ignored2) {
                    }

                    try {
                        output.close();
                    } catch (Exception ignored3) {
                    }
                }

                // Only a copy that moved at least one byte is handed to the media scanner.
                if (bytesCopied > 0) {
                    InstallerUtils.scanFile(mContext, pathBuilder.toString());
                }
            } else {
                if (secondaryRoot != null) {
                    DocumentFile documentFileOld = null;
                    // Any existing document with the same name is deleted first, so the new copy
                    // takes its place rather than appearing next to it.
                    DocumentFile[] files = secondaryRoot.listFiles();

                    int len = files.length;
                    for (int p = 0; p < len; p++) {
                        DocumentFile file = files[p];
                        if (savedName.equals(file.getName())) {
                            documentFileOld = file;
                            break;
                        }
                    }

                    if (documentFileOld != null && documentFileOld.exists()) {
                        documentFileOld.delete();
                    }
                }

                String sourcePath = item.sourcePath;
                DocumentFile documentFileNew = secondaryRoot.createFile("application/octet-stream", savedName);
                if (documentFileNew == null) {
                    // A negative count makes the item fail the bytesCopied > 0 test below, so its
                    // state becomes -1.
                    bytesCopied = -5;
                } else {
                    FileInputStream input = null;
                    OutputStream output = null;

                    try {
                        input = new FileInputStream(sourcePath);
                        output = mContext.getContentResolver().openOutputStream(documentFileNew.getUri());

                        buffer = new byte[bufferSize];
                        while ((size = input.read(buffer)) != -1) {
                            output.write(buffer, 0, size);
                            bytesCopied += size;
                        }
                    } catch (IOException e) {
                        // A copy cut off partway, e.g. by a removed card, counts as failed.
                        bytesCopied = 0;
                        e.printStackTrace();
                    } finally {
                        try {
                            if (input != null) {
                                input.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (bytesCopied > 0 && secondaryStoragePath != null) {
                    // DocumentFile only gives a Uri, so the media scan uses a filesystem path
                    // rebuilt from the secondary storage root and the file name.
                    String secondaryStorageFullPath = InstallerUtils.getAppDirectory(secondaryStoragePath) + savedName;
                    InstallerUtils.scanFile(mContext, secondaryStorageFullPath);
                }
            }

            // A successful resource archive gets state -2 and a successful APK gets 1; any failure
            // gives -1.
            if (item.sourcePath.endsWith("res.zip")) {
                item = items.get(i);
                item.state = bytesCopied > 0 ? -2 : -1;
            } else {
                item = items.get(i);
                item.state = bytesCopied > 0 ? 1 : -1;
            }
        }

        // 0 is returned even when some items failed; callers read the per-item states instead.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onComplete();
        }
    }

    public ApkCopyTask(Context context) {
        mContext = context;
    }

    public void setListener(ApkCopyListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    protected void onPreExecute() {
    }

    public interface ApkCopyListener {
        void onCancel();

        void onProgress(int current, int total, String label, String packageName);

        void onComplete();
    }
}
