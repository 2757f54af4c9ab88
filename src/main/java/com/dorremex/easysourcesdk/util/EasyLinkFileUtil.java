/*
 * Picks free file names in the download directory and copies files there from a temporary download
 * directory, through one shared instance. Both directory paths come from NBCachePath with the
 * application context. The constructor caches them for createTempFile and copyTemp2EasyLink, while
 * the other methods ask again on each call.
 */
package com.dorremex.easysourcesdk.util;

import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.global.NBCachePath;

import java.io.File;

public class EasyLinkFileUtil extends FileUtil{
	private String fileDownloadTempPath ;
	private String easyLinkFilePath;
	private static  EasyLinkFileUtil manager;
	
	private EasyLinkFileUtil(){
		this.fileDownloadTempPath = this.getFileDownloadTempPath();
		easyLinkFilePath = this.getEasyLinkFilePath(); 
	
	}
	
	public static EasyLinkFileUtil singleton() {
		if(manager==null){
			manager = new EasyLinkFileUtil();
		}
		return manager;
	}
	public  String getFileDownloadTempPath(){ 
		return NBCachePath.getDownloadFileTempPath(BaseApplication.getAppContext().get());
	}
	public String getEasyLinkFilePath(){
		return NBCachePath.getDownloadFilePath(BaseApplication.getAppContext().get());
	}
	

	/**
	 * The name is split at its last dot, so "a.tar.gz" gives the base "a.tar" and the suffix "gz".
	 * A name with no dot keeps an empty suffix and gets no dot back. The method only checks for
	 * existing files and does not create the chosen one.
	 */
	public synchronized String getRename(String name)  throws Exception{
		int index = name.lastIndexOf(".");
		String simpleName = "";
		String extName = "";
		if(index==-1){//找不到，无后缀
			simpleName = name;
		}else{
			simpleName = name.substring(0,index);
			extName = name.substring(index+1);
		}
		return this.getEasyLinkRename(simpleName, extName, 0);
		
	}



	/**
	 * p is the counter: 0 tries the name unchanged, then "report-1.pdf", "report-2.pdf" and so on.
	 * Each taken name costs one recursive call, until isDownloadFileExists reports false.
	 */
	private String getEasyLinkRename(String simpleName,String extName, int p)  throws Exception{
		if(p==0){
			String name = simpleName+(extName.isEmpty()?"":"."+extName);
			if(isDownloadFileExists(name)){
				return getEasyLinkRename(simpleName,extName,1);//文件已存在，序号从1开始
			}else{
				return name;//文件不存在，返回此名
			}
		}else{
			String name = simpleName+"-"+p+(extName.isEmpty()?"":"."+extName);//xxsname-1.xx
			if(isDownloadFileExists(name)){
				return getEasyLinkRename(simpleName,extName,p+1);//文件重名，序号递增，重新判断
			}else{
				return name;
			}
		}
	}
	
	public  boolean isDownloadFileExists(String fileName){
		String path = this.getEasyLinkFilePath();
		// Without a download directory, every name counts as free.
		if(path==null){
			return false;
		}
		return this.isFileExists(path, fileName);
		
	}
	
	public File createTempFile(String name) throws Exception{
		if(fileDownloadTempPath==null){
			throw new Exception("无法找到easyLinking/temp路径");
		}
		
		return createFile(fileDownloadTempPath, name);
		
	}
	
	public void copyTemp2EasyLink(String tempFileName,String newLinkFileName) throws Exception{
		this.copyFile(
				fileDownloadTempPath+"/"+tempFileName, 
				easyLinkFilePath+"/"+newLinkFileName, true);
	}
	
	public void deleteTemp(){
		delete(new File(this.getFileDownloadTempPath()));
	}
	
	public void deleteDownloadFile(String fileName){
		delete(new File(this.getEasyLinkFilePath()+"/"+fileName));
	}
	
}
