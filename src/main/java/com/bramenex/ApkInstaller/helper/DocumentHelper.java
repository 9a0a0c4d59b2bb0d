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
     * Same codes as FileHelper for the first child named "APKInstaller": 100 if both flags hold,
     * 110 if only the first, 111 otherwise or when absent.
     */
    public int checkDocumentStatus(String path){
        DocumentFile df=DocumentFile.fromTreeUri(context, Uri.parse(path));
        for(DocumentFile d: df.listFiles()){
            if(TextUtils.isEmpty(d.getName())){
                continue;
            }
            if(d.getName().equals("APKInstaller")){
                boolean r=d.exists();
                boolean w=d.isDirectory();

                if(r && w){
                    return 100;
                } else if(r){
                    return 110;
                } else {
                    return 111;
                }
            }
        }
        return 111;
    }

    /**
     * 100 and unknown codes return false; for 111 a null result also gives false.
     */
    public boolean applyDocumentAction(int action, String path){
        DocumentFile df=DocumentFile.fromTreeUri(context, Uri.parse(path));
        switch (action){
            case 100:
                break;
            case 110:
                return ModuleFinder.findInstallerModule(context, Uri.parse(path)).delete();
            case 111:
                DocumentFile dic = df.createDirectory("APKInstaller");
                if(dic==null){
                    return false;
                }
                return dic.exists();
        }
        return false;
    }

}
