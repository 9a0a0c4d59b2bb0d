package com.bramenex.ApkInstaller.helper;

import android.content.Context;
import android.net.Uri;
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
        a.b.d.c.a_2 df=a.b.d.c.a_2.a(context, Uri.parse(path));
        for(a.b.d.c.a_2 d: df.f()){
            if(TextUtils.isEmpty(d.c())){
                continue;
            }
            if(d.c().equals("APKInstaller")){
                boolean r=d.b();
                boolean w=d.e();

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
        a.b.d.c.a_2 df=a.b.d.c.a_2.a(context, Uri.parse(path));
        switch (action){
            case 100:
                break;
            case 110:
                return ModuleFinder.findInstallerModule(context, Uri.parse(path)).a();
            case 111:
                a.b.d.c.a_2 dic = df.a("APKInstaller");
                if(dic==null){
                    return false;
                }
                return dic.b();
        }
        return false;
    }

}
