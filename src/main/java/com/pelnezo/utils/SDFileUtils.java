/*
 * Writes files under a base path that defaults to the external storage root plus "/", and
 * setSDPATH can replace it. Every path is built by plain string concatenation of SDPATH with
 * caller-supplied names, so a directory argument must carry its own trailing separator.
 * write2SDFileFromInput creates one directory level and a file, then copies a stream into it.
 * writeString2SDFile appends text to a given File. Failures are printed or logged rather than
 * thrown, and the caller learns the outcome only from the returned File or boolean.
 */
package com.pelnezo.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import zhy.petrel.hikvision.com.lib_common.utils.Logger;

/** 
* @Description: 关于读取和写文件
*/

class SDFileUtils {

    private static final String TAG = SDFileUtils.class.getName();

    // SD卡的路径
    private String SDPATH = Environment.getExternalStorageDirectory() + "/";

    public String getSDPATH() {
        return SDPATH;
    }

    public void setSDPATH(String sDPATH) {
        this.SDPATH = sDPATH;
    }

    /**
     * 构造函数
     *
     * */
    public SDFileUtils() {
    }

    /**
     * 在sd卡上创建文件
     *
     * @param fileName 文件名
     * @return file
     * @throws IOException 文件创建失败
     * */
    private File createSDFile(String fileName) throws IOException {
        // createNewFile returns false when the file already exists, and that result is ignored, so
        // an existing file is reused. It throws IOException if the parent directory is missing.
        File file = new File(SDPATH + fileName);
        file.createNewFile();
        return file;
    }

    /**
     * 在sd卡上面创建目录
     *
     * @param dirName 目录名
     * @return file 创建好的文件夹
     * */
    private File createSDDir(String dirName) {
        // mkdir creates only the last path segment, so missing intermediate directories are not
        // created. Its result is only printed.
        File dir = new File(SDPATH + dirName);
        System.out.println("storage device's state :" + Environment.getExternalStorageState());
        // The directory is created only while storage is mounted; otherwise the File is still
        // returned, and the later file creation will likely fail.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            System.out.println("this directory real path is:" + dir.getAbsolutePath());
            System.out.println("the result of making directory:" + dir.mkdir());
        }

        return dir;
    }

    /**
     * 检测文件是否存在
     *
     * @param fileName 文件名
     * @return boolean exist or not
     * */
    public boolean isFileExist(String fileName) {
        // exists() is also true when the name refers to a directory.
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    /**
     * 将一个inputstream里面的数据写入到SD卡中
     *
     * @param path 文件路径
     * @param fileName 文件名
     * @param input 输入流
     * @return file 写好的文件
     * */
    public File write2SDFileFromInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            File dir = createSDDir(path);
            System.out.println("directory in the sd card:" + dir.exists());
            // The path is joined without a separator, for example "logs/" + "a.txt" gives SDPATH +
            // "logs/a.txt", so createSDDir and this call point at the same directory only if path
            // ends with "/".
            file = createSDFile(path + fileName);
            System.out.println("file in the sd card:" + file.exists());
            // A FileOutputStream opened without append truncates any earlier content of the file.
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];
            int temp;
            // read returns -1 at end of stream, and only the temp bytes actually read are written.
            // A final 1000-byte read writes 1000 bytes, not the whole 4096-byte buffer.
            while ((temp = input.read(buffer)) != -1) {
                output.write(buffer, 0, temp);
            }
            output.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If createSDFile threw, file is null. If the copy failed later, a non-null File is
        // returned that may hold only part of the data.
        return file;
    }

    /**
     * 写入字符串到sd卡中
     *
     * @param file 文件
     * @param strContent 需要写入的内容
     * @return boolean 是否写入成功
     * */
    public boolean writeString2SDFile(File file, String strContent) {
        boolean bResult = false;
        if (file != null) {
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the file cannot be created, the method returns false before any write is
                    // attempted.
                    return bResult;
                }
            }
            BufferedWriter bufferWrite = null;
            try {
                // The FileWriter opens in append mode, so repeated calls accumulate text at the
                // end of the file.
                bufferWrite = new BufferedWriter(new FileWriter(file, true));
                bufferWrite.write(strContent);
                bufferWrite.flush();
                Logger.i(TAG, "write success:" + strContent);
                bResult = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufferWrite != null) {
                        bufferWrite.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        // The result stays false for a null file or any write failure, and is true only after
        // write and flush succeed.
        return bResult;

    }
}
