/*
 * Checks and prepares an "APKInstaller" directory inside a storage-access tree URI, using
 * 100/110/111 codes that serve both as status and as action.
 */
package com.bramenex.ApkInstaller.helper;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.bramenex.ApkInstaller.provider.ModuleFinder;

public class DocumentHelper extends ContextBase {

    public DocumentHelper(Context context){
        this.context=context;
    }

    /**
     * Scans only the tree's direct children: 100 when the APKInstaller child is a directory, 110
     * when it exists as something else, 111 when it is absent.
     */
    public int checkDocumentStatus(String path){
        DocumentFile tree=DocumentFile.fromTreeUri(context, Uri.parse(path));
        for(DocumentFile child: tree.listFiles()){
            if(TextUtils.isEmpty(child.getName())){
                continue;
            }
            if(child.getName().equals("APKInstaller")){
                boolean exists=child.exists();
                boolean isDirectory=child.isDirectory();

                if(exists && isDirectory){
                    return 100;
                } else if(exists){
                    return 110;
                } else {
                    return 111;
                }
            }
        }
        return 111;
    }

    /**
     * The action is a code from checkDocumentStatus: 110 deletes the entry ModuleFinder locates,
     * 111 creates the directory and reports whether it exists, and 100 returns false.
     */
    public boolean applyDocumentAction(int action, String path){
        DocumentFile tree=DocumentFile.fromTreeUri(context, Uri.parse(path));
        switch (action){
            case 100:
                break;
            case 110:
                return ModuleFinder.findInstallerModule(context, Uri.parse(path)).delete();
            case 111:
                DocumentFile directory = tree.createDirectory("APKInstaller");
                if(directory==null){
                    return false;
                }
                return directory.exists();
        }
        return false;
    }

}
