/*
 * Holds one captured file's name, size, hash and time, and turns such records, or a file on disk,
 * into JSON for reporting.
 */
package app.recorder;

import com.zenvatro.util.HashUtil;

import hash.Sha256Util;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileInfo {
    public String filePath;
    public String fileName;
    public long fileSize;
    public String md5;
    public long time;

    /**
     * Each entry carries fileSize as a number and time, but not filePath; an entry whose put fails
     * is left out of the array.
     */
    public static JSONArray toJsonArray(List<FileInfo> shots) {
        JSONArray array = new JSONArray();
        for (FileInfo it : shots) {
            JSONObject json = new JSONObject();
            try {
                json.put("fileSize", it.fileSize);
                json.put("fileName", it.fileName);
                json.put("md5", it.md5);
                json.put("time", it.time);
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * The md5 key holds a SHA-256 digest when reportInfo is exactly SHA-256, otherwise MD5;
     * fileSize is written as a string here.
     */
    public static JSONObject toJsonObject(File file, String reportInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("fileName", file.getName());
            if ("SHA-256".equals(reportInfo)) {
                json.put("md5", Sha256Util.hash(file));
            } else {
                json.put("md5", HashUtil.Md5.getFileMd5(file));
            }
            json.put("fileSize", String.valueOf(file.length()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
