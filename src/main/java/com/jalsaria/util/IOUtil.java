/*
 * Static helpers that move data between memory and files: plain strings go into a folder under
 * external storage or under the app's files directory, objects go into app-private files either
 * through Java serialization or as JSON text from one shared Gson instance, and byte arrays are
 * read back whole. The key-based private-file helpers share one naming rule: a non-empty key gets
 * a leading underscore unless it already starts with one, so saving, loading and deleting with the
 * same key reach the same file. Failures mostly come back as null or a status string instead of an
 * exception.
 */
package com.jalsaria.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Purpose: 仅仅只放和IO相关的方法
 */
public class IOUtil {

    /**
     * Shared by every JSON method below and built once by the static block.
     */
    private static Gson gson;
    static {
        GsonBuilder builder = new GsonBuilder();
        // With complex map key serialization, maps whose keys are objects are written as arrays of
        // key/value pairs instead of using the keys' toString, so such maps can be read back.
        builder.enableComplexMapKeySerialization();
        gson = builder.create();
    }
	/**
	 * 保存的文件名为fileName加上.txt
	 * @param path 相对路径
	 * @param fileName
	 * @param fileData
	 * @param append 是否接着写
	 * @return
	 */
	public static String saveDataToSdCard(final String path, final String fileName, final String fileData, final boolean append){
		final String isState = Environment.getExternalStorageState();
		if (isState != null) {
			FileOutputStream fos = null;
			try {
				final String rootPath = getSdCardRoot();
	            // getSdCardRoot ends with a slash, so path is appended directly; e.g. root
	            // /sdcard/ and path jalsaria give the folder /sdcard/jalsaria and the file
	            // /sdcard/jalsaria/last_crash.txt.
	            File file = new File(rootPath+path);
		        final File sdFile = new File(rootPath+path+"/"+fileName+".txt");
		        if(!file.exists()){
		            // mkdir creates only the last level, so path must be a single folder name or
		            // its parents must already exist.
		            file.mkdir();
		        }
		        if(!sdFile.exists()){
		        	sdFile.createNewFile();
		        }
		        // With append false the file is truncated first; with true the new bytes go after
		        // the old ones.
		        fos = new FileOutputStream(sdFile,append);
				fos.write(fileData.getBytes());
				return "保存成功";
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
				return "保存失败";
			} catch (final IOException e) {
				e.printStackTrace();
				return "保存失败";
			} finally {
				// The close runs after the return value is chosen, so a failed close is only
				// logged and the earlier status string is still returned.
				if (fos != null) {
					try {
						fos.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
	
	private static String getSdCardRoot(){
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The trailing slash lets callers concatenate a relative path without adding a separator.
		return path.endsWith("/") ? path : path+"/";
	}

	/**
	 * @param ctx   上下文
	 * @param fileName  文件名
	 * @return
	 */
	public static byte[] loadData(
			final Context ctx, final String fileName) {
		byte[] data = null;
		FileInputStream is = null;

		// The name goes to openFileInput unchanged, with no underscore prefix; a null context or
		// name, or a missing file, yields null.
		if(ctx != null && fileName != null){
			try {
				is = ctx.openFileInput(fileName);
				data = loadBytes(is);
			} catch (final FileNotFoundException e) {
				return null;
			}
		}

		return data;
	}

	/**
	 * Allocates available() bytes and fills them with one read call. Any throwable yields null.
	 * The stream is closed here in every case, so the caller hands over ownership.
	 */
	private static byte[] loadBytes(final FileInputStream is){
		byte[] data = null;
		if(is != null){
			try {
				data = new byte[is.available()];
				is.read(data);

			} catch (final Throwable e) {
				data = null;
			} finally {
				if (is != null) {
					try{
						is.close();
					}catch(final Throwable t){}
				}
			}
		}
		return data;
	}

	public static byte[] loadData(final String path){
		byte[] data = null;

		if(path != null){
			final File file = new File(path);
			// Missing paths and directories yield null without opening anything.
			if(file.exists() && !file.isDirectory()){
				try {
					final FileInputStream fis = new FileInputStream(file);
					data = loadBytes(fis);
				} catch (final FileNotFoundException e) {
				}
			}
		}

		return data;
	}

    /**
     * Synchronized on the class like the serializable save and load, so a delete cannot interleave
     * with them. Returns true whenever deleteFile does not throw, including when no file existed,
     * because its boolean result is ignored.
     */
    public synchronized static boolean clearSerializableLocate(Context ctx,String key) {
        // For example "user" becomes "_user", "_user" stays as is, and null or empty keys are left
        // unchanged.
        if(key!=null&&!key.equals("")&&key.charAt(0) != '_')
            key = "_"+key;

        boolean flag = false;
        try {
            ctx.deleteFile(key);
        	flag = true;
        } catch (final Exception e) {
        	flag = false;
            e.printStackTrace();
        }
		return flag;
    }

	public synchronized static String saveSerializableLocate(Context ctx,String key, Object data) {
		if(key!=null&&!key.equals("")&&key.charAt(0) != '_')
			key = "_"+key;

		String ret = "保存失败";
		FileOutputStream fos = null;
		try {
            // Deleting first means a failed write does not leave the previous object readable
            // under this key.
            ctx.deleteFile(key);
			fos = ctx.openFileOutput(key, Context.MODE_PRIVATE);
			// data must be Serializable, otherwise writeObject throws and the failure string is
			// returned.
			final ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(data);
			// Closing the object stream flushes it and also closes fos.
			oos.close();
			fos.close();
			ret = "保存成功";
		} catch (final Exception e) {
			ret = "保存失败";
			e.printStackTrace();
		}
		return ret;
	}

	public static String saveDataToFile(Context context, String relativeDir, String fileName, String fileData){
		return saveDataToFile(context, relativeDir, fileName, fileData, false);
	}		

	/**
	 * 存入应用的文件目录，如果dir不存在，就去创建
	 * @param relativeDir
	 * @param fileName 
	 * @param fileData
	 * @return 存入文件路径
	 */
	public static String saveDataToFile(Context context, String relativeDir, String fileName, String fileData, boolean append){
		// Null or empty data, a null name or a null context return null before anything touches
		// the disk.
		if(fileName == null || fileData == null || fileData.getBytes() == null || fileData.getBytes().length == 0 || context == null){
			return null;
		}
		
		String absolutePath = context.getFilesDir().getAbsolutePath();
		if(relativeDir != null){
			// With a files dir of <files>, both "logs" and "/logs" give <files>/logs.
			if(relativeDir.startsWith(File.separator)){
				absolutePath += relativeDir;
			}else{
				absolutePath += File.separator + relativeDir;
			}
	
			File targetDir = new File(absolutePath);
			// mkdirs creates all missing parents; the exists check covers both a folder that was
			// already there and one just made.
			targetDir.mkdirs();
			if(!targetDir.exists()){
				return null;
			}
		}
		
		String filePath = null;
		// A relativeDir with a trailing separator, e.g. "logs/", would otherwise produce a doubled
		// separator.
		if(absolutePath.endsWith(File.separator)){
			filePath = absolutePath + fileName;
		}else{
			filePath = absolutePath + File.separator + fileName;
		}
		
		FileOutputStream fos = null;
		try{
			File targetfile = new File(filePath);
			fos = new FileOutputStream(targetfile, append);
			fos.write(fileData.getBytes());
			fos.flush();
			fos.close();
		}catch (Throwable e) {
			if(fos != null){
				try{
					fos.flush();
					fos.close();
				}catch(Throwable t){}
			}
			return null;
		}
		// Reached only after a successful write; closing an already closed stream again is
		// harmless and any error here is ignored.
		try{
			fos.flush();
			fos.close();
		}catch(Throwable e){}		

		return filePath;
	}

	/**
	 * Builds the path the same way as saveDataToFile, but relativeDir is always applied, and the
	 * file is always overwritten.
	 */
	public static String saveSerializableToPath(Context context,String relativeDir, String fileName, Serializable o){
		if(fileName == null || o == null || context == null){
			return null;
		}

		String absolutePath = context.getFilesDir().getAbsolutePath();
		String targetPath = absolutePath;
		if(relativeDir.startsWith(File.separator)){
			targetPath += relativeDir;
		}else{
			targetPath += File.separator + relativeDir;
		}

		File targetDir = new File(targetPath);
		targetDir.mkdirs();
		if(!targetDir.exists()){
			return null;
		}

		String filePath = null;
		if(targetPath.endsWith(File.separator)){
			filePath = targetPath + fileName;
		}else{
			filePath = targetPath + File.separator + fileName;
		}

		ObjectOutputStream oos = null;
		try{
			File targetfile = new File(filePath);
			oos = new ObjectOutputStream(new FileOutputStream(targetfile));
			oos.writeObject(o);
			oos.flush();
			oos.close();
		}catch (Throwable e) {
			if(oos != null){
				try{
					oos.flush();
					oos.close();
				}catch(Throwable t){}
			}
			return null;
		}
		try{
			oos.flush();
			oos.close();
		}catch(Throwable e){}

		return filePath;
	}

	/**
	 * fileName is taken as a full path; the result of delete is ignored.
	 */
	public static void clearFile(String fileName){
		File file = new File(fileName);
		file.delete();
	}

	/**
	 * Unlike clearSerializableLocate, this is not synchronized and does not catch exceptions.
	 */
	public static void deleteDataFromLocate(Context ctx,String key) {
		if(key!=null&&!key.equals("")&&key.charAt(0) != '_'){
			key = "_"+key;
		}

		ctx.deleteFile(key);
	}

	public static String saveDataToLocate(Context ctx,String key, Object data) {
		if(key!=null&&!key.equals("")&&key.charAt(0) != '_')
            key = "_"+key;

		String ret = "保存失败";

		// Saving null removes the file and reports success, so null clears the key.
		if(data == null){
			ctx.deleteFile(key);
			ret = "保存成功";
		}else{
	        FileOutputStream fos = null;
	        try {
	        	// The JSON is built before the file is opened. Only FileNotFoundException,
	        	// IOException and NullPointerException become status strings; any other exception
	        	// propagates.
	        	String preStr = gson.toJson(data);
				fos = ctx.openFileOutput(key, Context.MODE_PRIVATE);
				// getBytes uses the platform default charset, which loadDataFromLocate also uses
				// through InputStreamReader.
				fos.write(preStr.getBytes());
				ret = "保存成功";
			} catch (FileNotFoundException e) {
				ret = "没有找到文件";
				e.printStackTrace();
			} catch (IOException e) {
				ret = "没有数据";
				e.printStackTrace();
			} catch (NullPointerException e) {
				ret = "null pointer";
				e.printStackTrace();
			} finally{
				try {
					if(fos!=null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

        return ret;
	}
	
	 /**
	  * Returns null if Gson throws.
	  */
	 public static String obj2Json(Object obj){
		 try {
			 return gson.toJson(obj);
		 }catch (Exception e){
			 e.printStackTrace();
		 }
		 return null;
	 }
	 
	 public static <T> T json2Obj(String json, Class<T> classOfT){
		  T result = null;
		  try {
			   // Null or empty text yields null without calling Gson.
			   if(!TextUtils.isEmpty(json)){
				    result = gson.fromJson(json, classOfT);
			   }  
		  }catch (Exception e){
			   e.printStackTrace();  
		  }
		  return result;
	 }
	 
	 public static <T> T json2Obj(String json, TypeToken<T> typeToken ){
		  T result = null;
		  try {
			   if(!TextUtils.isEmpty(json)){
				    // The TypeToken keeps generic arguments, e.g. List<String>, which a plain
				    // Class cannot carry.
				    result = gson.fromJson(json, typeToken.getType());
			   }  
		  }catch (Exception e){
			   e.printStackTrace();  
		  }
		  return result;
	 }

	public static Object loadDataFromLocate(Context ctx,String key, Class<?> classOfT) {
		if(key!=null&&!key.equals("")&&key.charAt(0) != '_')
			key = "_"+key;

	    FileInputStream fis = null;
	    try {
	        fis = ctx.openFileInput(key);
	        InputStreamReader input = new InputStreamReader(fis);
	        BufferedReader reader = new BufferedReader(input);
	        String line = null;
	        StringBuilder objInfo = new StringBuilder();
	        // readLine drops line breaks, so lines are joined with nothing between; single-line
	        // JSON from saveDataToLocate is read back unchanged.
	        while((line = reader.readLine()) != null){
	        	objInfo.append(line);
	        }
	        // Any failure, including missing files and JSON that does not match classOfT, yields
	        // null.
	        return gson.fromJson(objInfo.toString(), classOfT);

	    } catch (FileNotFoundException e) {
	         return null;
	    }catch(IOException e){
	    	return null;
	    }catch(Throwable e){
	    	return null;
	    }finally{
	    	// a failed close discards the loaded result
	    	try{if(fis!=null)fis.close();}catch(Exception e){e.printStackTrace();return null;}
	    }
	}

	/**
	 * Reads the object written by saveSerializableLocate; the caller must cast it, and any
	 * exception yields null.
	 */
	public synchronized static Object loadSerializableLocate(Context ctx, String key) {
		if(key!=null&&!key.equals("")&&key.charAt(0) != '_')
			key = "_"+key;
		Object data = null;
		FileInputStream fis = null;
		try {
            fis = ctx.openFileInput(key);

            final ObjectInputStream ois = new ObjectInputStream(fis);
			data = ois.readObject();
			ois.close();
			fis.close();
		} catch (final Exception e) {
			data = null;
		} finally {
			try{if(fis!=null)fis.close();}catch(Exception e){e.printStackTrace();}
		}
		return data;
	}
	
}
