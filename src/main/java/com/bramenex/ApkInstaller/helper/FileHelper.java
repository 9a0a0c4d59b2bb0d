/*
 * Checks and prepares a directory at a plain file path, using status codes that double as actions.
 */
package com.bramenex.ApkInstaller.helper;

import android.content.Context;

import java.io.File;

public class FileHelper extends ContextBase {

    public FileHelper(Context context){
        this.context=context;
    }

    // 100: directory exists, 110: a plain file is in the way, 111: nothing there
    public int checkPathStatus(String path){
        File file = new File(path);
        boolean exist = file.exists();
        boolean folder = file.isDirectory();

        if(exist && !folder){
            return 110;
        } else if(exist){
            return 100;
        } else {
            return 111;
        }
    }

    /**
     * Takes a code from checkPathStatus: 110 deletes the blocking file, 111 creates the directory
     * with any missing parents, and 100 or any other value returns false.
     */
    public boolean applyPathAction(int action, String path){
        switch (action){
            case 100:
                break;
            case 110:
                return new File(path).delete();
            case 111:
                return new File(path).mkdirs();
        }
        return false;
    }

}
