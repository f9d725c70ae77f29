/*
 * Helper functions for the emoticon module. They convert downloaded AlbumInfo and EmoticonInfo
 * models into the API's Album and Emoticon types, hash ids into folder names, unpack album zips,
 * and read, write and delete files. JSON goes through one shared Gson instance, and the typed map
 * getters return a default instead of throwing. Most helpers catch every Throwable, log it through
 * EmoticonLogger and return "", false or null, so callers check return values rather than catching
 * exceptions.
 */
package app.optional.emoticon;

import android.text.TextUtils;

import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.bytedance.ttgame.module.emoticon.model.AlbumInfo;
import com.bytedance.ttgame.module.emoticon.model.EmoticonInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EmoticonUtils {
    /**
     * Turns on Logcat output for EmoticonLogger.debug and info; monitoring reports are sent either
     * way.
     */
    public static boolean debugLog = false;

    private static Gson gson = new Gson();

    /**
     * Copies fields one to one and converts the emoticon list with the same manager, so each
     * emoticon gets its localPath; returns null for null input.
     */
    public static Album toAlbum(EmoticonManager manager, AlbumInfo albumInfo) {
        if (albumInfo == null) {
            return null;
        }

        Album album = new Album();
        album.albumId = albumInfo.albumId;
        album.albumVersion = albumInfo.albumVersion;
        album.albumCreateTime = albumInfo.albumCreateTime;
        album.albumUpdateTime = albumInfo.albumUpdateTime;
        album.albumType = albumInfo.albumType;
        album.albumNames = albumInfo.albumNames;
        album.albumDescs = albumInfo.albumDescs;
        album.albumCoverId = albumInfo.albumCoverId;
        album.albumExt = albumInfo.albumExt;
        album.albumOrder = albumInfo.albumOrder;
        album.albumEmoticons = toEmoticons(manager, albumInfo.albumEmoticons);
        return album;
    }

    /**
     * Never returns null: a null input gives an empty list, and null entries are dropped.
     */
    private static List<Emoticon> toEmoticons(EmoticonManager manager, List<EmoticonInfo> emoticonInfos) {
        List<Emoticon> emoticons = new ArrayList<>();
        if (emoticonInfos != null) {
            for (EmoticonInfo e : emoticonInfos) {
                Emoticon emoticon = toEmoticon(manager, e);
                if (emoticon != null) {
                    emoticons.add(emoticon);
                }
            }
        }
        return emoticons;
    }

    public static Emoticon toEmoticon(EmoticonManager manager, EmoticonInfo emoticonInfo) {
        if (emoticonInfo == null) {
            return null;
        }

        Emoticon emoticon = new Emoticon();
        emoticon.emoticonId = emoticonInfo.emoticonId;
        emoticon.emoticonOrder = emoticonInfo.emoticonOrder;
        emoticon.emoticonWidth = emoticonInfo.emoticonWidth;
        emoticon.emoticonHeight = emoticonInfo.emoticonHeight;
        emoticon.emoticonFormat = emoticonInfo.emoticonFormat;
        emoticon.emoticonExt = emoticonInfo.emoticonExt;
        emoticon.emoticonNames = emoticonInfo.emoticonNames;
        emoticon.emoticonDescs = emoticonInfo.emoticonDescs;
        emoticon.emoticonKey = emoticonInfo.emoticonKey;
        emoticon.emoticonType = emoticonInfo.emoticonType;
        emoticon.albumId = emoticonInfo.albumId;
        // localPath is "" without a manager; otherwise it is the manager's
        // <base><albumId>/<emoticonId> path.
        emoticon.localPath = manager == null ? "" : manager.getEmoticonPath(
                emoticonInfo.albumId,
                emoticonInfo.emoticonId,
                emoticonInfo.emoticonFormat);
        return emoticon;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset. Returns "" for null or empty input, or if the digest throws.
     */
    public static String md5(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            String hexString = "";
            for (byte b : messageDigest) {
                // Masking with 0xFF maps a negative byte into 0-255, and the padding keeps two
                // digits: byte -1 gives "ff", and byte 10 gives "a", padded to "0a".
                String h = Integer.toHexString(0xFF & b);
                if (h.length() == 1) {
                    h = "0" + h;
                }
                hexString += h;
            }
            return hexString;
        } catch (Throwable t) {
            t.printStackTrace();
            EmoticonLogger.error("Util "+t);
        }
        return "";
    }

    /**
     * Deletes the zip after unpacking.
     */
    public static boolean unZip(String srcPath, String dstPath) {
        return unZip(srcPath, dstPath, true);
    }

    /**
     * Extracts each file entry of srcPath into dstPath, which must end with a separator because
     * entry names are appended to it directly. Synchronized on the class, so one extraction runs
     * at a time. Entries that fail to copy or lie outside dstPath are logged and skipped, and the
     * call still returns true. It returns false when opening or walking the zip throws.
     */
    public synchronized static boolean unZip(String srcPath, String dstPath, boolean deleteOrigin) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(srcPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            if (entries == null) {
                return false;
            }
            File file = new File(dstPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                // The canonical form of dstPath plus the entry name; an entry like "../x" resolves
                // above dstPath and is skipped by the check below.
                File outFile = new File(dstPath + zipEntry.getName());
                // 跳过解压目标目录之外的条目
                if (!outFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                    EmoticonLogger.error("Util skip zipEntry outside target: " + zipEntry.getName());
                    continue;
                }
                File fileParentDir = outFile.getParentFile();
                if (!fileParentDir.exists()) {
                    fileParentDir.mkdirs();
                }
                // An existing file is removed first, so it is always rewritten from the entry.
                if (outFile.exists()) {
                    outFile.delete();
                }
                //是目录的话，不需要进行flush
                if (zipEntry.isDirectory()) {
                    continue;
                }

                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;

                try {
                    inputStream = zipFile.getInputStream(zipEntry);
                    fileOutputStream = new FileOutputStream(outFile);
                    byte[] buffer = new byte[2048];
                    int nRead;
                    while ((nRead = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, nRead);
                    }
                } catch (Throwable e) {
                    // Removes a partly written file, so a failed entry leaves no truncated copy
                    // behind.
                    outFile.delete();
                    EmoticonLogger.error("Util copy zipEntry file error :" + e);
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (Throwable ex) {
                        EmoticonLogger.error("Util "+ex);
                    }
                }
            }
            zipFile.close();
            if (deleteOrigin) {
                new File(srcPath).delete();
            }
            return true;

        } catch (Throwable t) {
            EmoticonLogger.error("Util "+"unZip Exception:" + t);
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Throwable ex) {
                    EmoticonLogger.error("Util "+ex);
                }
            }
        }
    }

    /**
     * Depth-first: children are deleted before their folder, because a folder can only be deleted
     * once it is empty. A null or missing file is ignored.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
            file.delete();
        }
    }

    /**
     * Joins the lines with their line breaks removed, e.g. "{\n}" reads back as "{}", which leaves
     * JSON meaning unchanged. Returns "" for a missing file or on any error.
     */
    public static String readFile(String filePath) {
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            inputStream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String temp = null;
            while ((temp = reader.readLine()) != null) {
                sb.append(temp);
            }
            return sb.toString();
        } catch (Throwable t) {
            t.printStackTrace();
            EmoticonLogger.error("Util "+t);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                    EmoticonLogger.error("Util "+t);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                    EmoticonLogger.error("Util "+t);
                }
            }
        }

        return "";
    }

    /**
     * Writes the text to filePath + ".tmp", then renames it onto filePath. Returns true once the
     * write and flush complete, and false if they throw.
     */
    public static boolean writeFile(String filePath, String text) {
        OutputStream outputStream = null;
        BufferedWriter writer = null;
        try {
            File toFile = new File(filePath + ".tmp");
            if (toFile.exists()) {
                toFile.delete();
            }

            outputStream = new FileOutputStream(toFile);
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            writer.write(text);
            writer.flush();
            toFile.renameTo(new File(filePath));
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            EmoticonLogger.error("Util "+t);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                    EmoticonLogger.error("Util "+t);
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                    EmoticonLogger.error("Util "+t);
                }
            }
        }
        return false;
    }


    /**
     * Returns null when Gson throws on malformed JSON.
     */
    public static <T> T fromJson(String configData, Class<T> clazz) {
        try {
            return gson.fromJson(configData, clazz);
        } catch (Throwable t) {
            EmoticonLogger.error("Util "+t);
            return null;
        }
    }

    public static String toJson(Object data) {
        try {
            return gson.toJson(data);
        } catch (Throwable t) {
            EmoticonLogger.error("Util "+t);
            return null;
        }
    }

    public static String getString(Map map, String key) {
        return getString(map, key, "");
    }

    /**
     * A key present with a null value returns null rather than defValue; a non-String value makes
     * the cast throw, and defValue is returned.
     */
    public static String getString(Map map, String key, String defValue) {
        try {
            if (!map.containsKey(key)) {
                return defValue;
            }
            return (String) map.get(key);
        } catch (Throwable t) {
            EmoticonLogger.error("Util "+t);
            return defValue;
        }
    }

    public static int getInt(Map map, String key) {
        return getInt(map, key, 0);
    }

    /**
     * Accepts any Number and truncates, e.g. 3.9 gives 3; a missing key, a null value or a
     * non-number gives defValue.
     */
    public static int getInt(Map map, String key, int defValue) {
        try {
            if (!map.containsKey(key)) {
                return defValue;
            }
            return ((Number) map.get(key)).intValue();
        } catch (Throwable t) {
            EmoticonLogger.error("Util "+t);
            return defValue;
        }
    }

    public static double getDouble(Map map, String key) {
        return getDouble(map, key, 0);
    }

    /**
     * Same rules as getInt: any Number is widened, and a missing key, null or non-number gives
     * defValue.
     */
    public static double getDouble(Map map, String key, double defValue) {
        try {
            if (!map.containsKey(key)) {
                return defValue;
            }
            return ((Number) map.get(key)).doubleValue();
        } catch (Throwable t) {
            EmoticonLogger.error("Util "+t);
            return defValue;
        }
    }

    /**
     * Accepts either a JSON string or an already parsed map; a map is serialized with Gson and
     * parsed back as Map<String, String>. Returns null when the key is missing or parsing fails.
     */
    public static Map<String, String> getStringMap(Map map, String key) {
        try {
            if (!map.containsKey(key)) {
                return null;
            }
            Object object = map.get(key);
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            if (object instanceof String) {
                return gson.fromJson((String) object, type);
            }
            return gson.fromJson(gson.toJson(object), type);
        } catch (Throwable t) {
            EmoticonLogger.error("Util "+t);
            return null;
        }
    }
}
