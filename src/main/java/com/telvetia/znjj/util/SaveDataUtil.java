/*
 * A lazily created shared helper for SharedPreferences files: it checks whether a named file
 * exists, deletes it, or returns an editor for it. The first Context passed to newInstance is kept
 * for every later call.
 */
package com.telvetia.znjj.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * SharedPreferences 保存数据
 */
public class SaveDataUtil {
	
	private Context context;
	SaveDataUtil(Context context){
		this.context = context;
	}
	private static SaveDataUtil saveDataUtil;
	/**
	 * This method is not synchronized, and once the instance exists any later context is ignored.
	 */
	public static SaveDataUtil newInstance(Context context){
		if(saveDataUtil==null){
			saveDataUtil = new SaveDataUtil(context);
		}
		return saveDataUtil;
	}
	
	/**
	 * Builds the path dataDir/shared_prefs/<name>.xml; for example, name "user" checks
	 * shared_prefs/user.xml. If the package info cannot be found, it returns false.
	 */
	public boolean isExist(String name){
		boolean flag = false;
		
		PackageManager pm = context.getPackageManager();  
	    try {  
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
	        String packageName = pi.packageName;  
	        File sharedPref = new File(pi.applicationInfo.dataDir + "/shared_prefs/" +name+".xml");  
	        flag = sharedPref.exists();
	    }catch (PackageManager.NameNotFoundException e){  
	        e.printStackTrace();  
	    }
	    return flag;
	}
	
	/**删除**/
	public boolean del(String name){
		boolean flag = false;
		
		PackageManager pm = context.getPackageManager();  
	    try {  
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
	        String packageName = pi.packageName;  
	        File sharedPref = new File(pi.applicationInfo.dataDir + "/shared_prefs/" +name+".xml");  
	        if(sharedPref.exists()){  
	        	sharedPref.delete();  
	        	flag = true;
	        }  
	    }catch (PackageManager.NameNotFoundException e){  
	        e.printStackTrace();  
	    }
	    return flag;
	}
	
	/**获取数据编辑**/
	public SharedPreferences.Editor getEditor(String name){
		// Opens the file in MODE_PRIVATE. Changes are stored only after the caller commits or
		// applies the editor.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).edit(); 
	}
}
