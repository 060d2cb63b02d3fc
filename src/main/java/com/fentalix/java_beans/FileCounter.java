/*
 * Keeps a JSON-backed tally of upload paths, giving each new path an id from one running total and
 * filing it in an online or an offline map. getFileCounterObject loads the tally from the app's
 * internal files directory, falls back to the copy under PathUtils's base directory, and otherwise
 * starts empty. Once the internal file has grown to 512 bytes, it renames both copies to a
 * numbered name and starts an empty counter. The counter methods are synchronized on the instance,
 * and saveCounter(Context) writes both copies. The static logFileNo ties together the rename, the
 * rollover constructor and the later deletion of the numbered file.
 */
package com.fentalix.java_beans;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import unnamed.ErrorLogger;
import unnamed.PathUtils;

public class FileCounter {
    private int totalFileCounter;
    private int offLineFileCounter;
    private int onLineFileCounter;
    private int previousOnlineFileCounter;
    private int previousOfflineFileCounter;
    /**
     * Gson skips static fields, so this value is never saved or restored. It starts at zero in
     * each process, and only the rollover constructor raises it.
     */
    private static int logFileNo;
    public static FileCounter getFileCounterObject(Context context){
        Gson gson = new Gson();
        File readFile = null;
        FileCounter fileCounter = null;
        try {
            readFile = new File(context.getFilesDir(),"fileCounter.json");
            if (readFile.exists()){
                fileCounter = readCounter(gson, readFile);
            }else {
                String readFilePath = PathUtils.getBaseDirectory() + "fileCounter.json";
                File externalFile = new File(readFilePath);
                if (externalFile.exists()){
                    fileCounter = readCounter(gson, externalFile);
                }else {
                    return new FileCounter();
                }
            }
        }catch (Exception e){
            // Any failure while reading the internal copy, including malformed JSON, retries with
            // the external copy alone. A second failure gives an empty counter.
            try{
                String readFilePath = PathUtils.getBaseDirectory() + "fileCounter.json";
                File externalFile = new File(readFilePath);
                if (externalFile.exists()){
                    fileCounter = readCounter(gson, externalFile);
                }else {
                    return new FileCounter();
                }
            }catch (Exception e1){
                return new FileCounter();
            }

        }

        // Once the internal counter file reaches 512 bytes, start a new numbered file
        if(readFile != null && Integer.parseInt(String.valueOf((readFile.length() / 512))) >= 1){
            // Rollover needs both renames to succeed; otherwise the loaded counter is kept. Only
            // the internal file's size is tested, and a missing internal file has length 0.
            // Example: a 600-byte file gives 600 / 512 = 1, so with logFileNo 0 both copies become
            // fileCounter1.json.
            if (renameFile(context)){
                fileCounter = new FileCounter("secondary", null);
            }
        }
        // Covers the case where Gson yields null for the file's content.
        return fileCounter ==null?new FileCounter():fileCounter;
    }

    private static FileCounter readCounter(Gson gson, File file) throws IOException {
        // The reader is closed in finally, so a parse exception still releases the file.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            return gson.fromJson(reader, FileCounter.class);
        } finally {
            reader.close();
        }
    }

    private static boolean renameFile(Context context){
        boolean isRenamed = false;
        String readFilePath = PathUtils.getBaseDirectory() + "fileCounter.json";
        File readFile = new File(context.getFilesDir(),"fileCounter.json");
        File readFileBsdCard = new File(readFilePath);
        // The target name is one past logFileNo. If that file already exists, nothing is renamed
        // and the method returns false.
        File renameFile = new File(context.getFilesDir(),"fileCounter" + (logFileNo +1) +".json");
        if (!renameFile.exists()){
            isRenamed = readFile.renameTo(renameFile);
            if (isRenamed){
                // The result is true only when the external rename also succeeds.
                isRenamed = readFileBsdCard.renameTo(new File(PathUtils.getBaseDirectory() + "fileCounter" + (logFileNo +1) +".json"));
            }
        }
        return isRenamed;
    }

    /**
     * Used for a missing or unreadable file. Gson can also call it when reading, so fields absent
     * from the JSON keep these defaults.
     */
    private FileCounter(){
        totalFileCounter = 0;
        onLineFileCounter = 0;
        offLineFileCounter = 0;
        onLineUploadMap = new HashMap<>();
        offLineUploadMap = new HashMap<>();
    }

    public int getOffLineFileCounter() {
        return offLineFileCounter;
    }

    public HashMap<Integer,String> getOffLineUploadMap() {
        return offLineUploadMap;
    }

    public int getOnLineFileCounter() {
        return onLineFileCounter;
    }

    public HashMap<Integer,String> getOnLineUploadMap() {
        return onLineUploadMap;
    }

    public int getTotalFileCounter(){
        return totalFileCounter;
    }

    private final HashMap<Integer,String> onLineUploadMap;
    private final HashMap<Integer,String> offLineUploadMap;

    /**
     * Example: with a total of 3, a new path raises the total to 4 and the offline count by one,
     * and the path is stored under id 4. A path that is already recorded changes nothing.
     */
    public synchronized String offlineCounterAndId(String path){
       if (!offLineUploadMap.containsValue(path)){
           totalFileCounter = totalFileCounter + 1;
           offLineFileCounter = offLineFileCounter + 1;
           // HashMap.put returns the value previously held under this id. That is null unless the
           // key was already taken, so a newly recorded path yields null while a repeated path
           // returns itself.
           return offLineUploadMap.put(totalFileCounter,path);
       }
        return path;
    }
    /**
     * Shares totalFileCounter with the offline method, so ids run in one sequence across both
     * maps. For example, calls in the order offline, online, offline get ids 1, 2, 3.
     */
    public synchronized String onlineCounterAndId(String path){
        if (!onLineUploadMap.containsValue(path)){
            totalFileCounter = totalFileCounter + 1;
            onLineFileCounter = onLineFileCounter + 1;
            return onLineUploadMap.put(totalFileCounter,path);
        }
        return path;
    }

    /**
     * Writes only the external copy, without synchronization. Returns its absolute path, or an
     * empty string when writing throws; the error is logged.
     */
    public String saveCounter(){
        Gson gson = new Gson();
        String path = PathUtils.getBaseDirectory() + "fileCounter.json";
        File writeFile;
        String filePath = "";
        try {
            writeFile = new File(path);
            String fileSave = gson.toJson(this);
            if (fileSave != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(writeFile);
                byte[] buff = fileSave.getBytes(Charset.forName("UTF-8"));
                try {
                    fileOutputStream.write(buff);
                } finally {
                    fileOutputStream.close();
                }
                filePath = writeFile.getAbsolutePath();
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        return filePath;
    }

    /**
     * Creates an empty counter for the next numbered counter file.
     * @param nothing unused
     * @param context unused
     */
    private FileCounter(String nothing, Context context){
        previousOnlineFileCounter = previousOnlineFileCounter + onLineFileCounter;
        previousOfflineFileCounter = previousOfflineFileCounter + offLineFileCounter;
        totalFileCounter = 0;
        onLineFileCounter = 0;
        offLineFileCounter = 0;
        // Raising logFileNo moves the next rename target up by one. It also tells
        // saveCounter(Context) which numbered file to delete.
        logFileNo = logFileNo + 1;
        onLineUploadMap = new HashMap<>();
        offLineUploadMap = new HashMap<>();
    }
    public synchronized String saveCounter(Context context){
        Gson gson = new Gson();
        String externalPath = PathUtils.getBaseDirectory() + "fileCounter.json";
        File readFile = new File(context.getFilesDir(),"fileCounter.json");
        String returnPath = "";
        File writeFile;
        try {
            writeFile = new File(externalPath);
            String fileSave = gson.toJson(this);
            if (fileSave != null) {
                byte[] buff = fileSave.getBytes(Charset.forName("UTF-8"));
                // The external copy is written first. If that write throws, the internal copy is
                // not written and the empty path is returned.
                FileOutputStream fileOutputStream = new FileOutputStream(writeFile);
                try {
                    fileOutputStream.write(buff);
                } finally {
                    fileOutputStream.close();
                }
                FileOutputStream internalOutputStream = new FileOutputStream(readFile);
                try {
                    internalOutputStream.write(buff);
                } finally {
                    internalOutputStream.close();
                }
                // The result has the form externalPath#internalPath, so callers split it on '#'.
                returnPath = writeFile.getAbsolutePath() + "#" + readFile.getAbsolutePath();
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        // Example: renameFile ran with logFileNo 0, producing fileCounter1.json, and the rollover
        // constructor then set logFileNo to 1. This save therefore deletes the internal
        // fileCounter1.json. The external numbered copy stays in place.
        if (logFileNo > 0){
            File deleteFile = new File(context.getFilesDir(),"fileCounter" + logFileNo +".json");
            if (deleteFile.exists()){
               deleteFile.delete();
            }
        }
        return returnPath;
    }

}
