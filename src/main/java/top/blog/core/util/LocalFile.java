/*
 * Stores and loads key/value settings as a .properties file named by the caller, inside a
 * .configFile folder under the run directory. Values are staged with chained setProperty calls on
 * one instance and saved by write. read loads a file into that same Properties object and returns
 * it. Failures in either direction are printed and not rethrown, so callers never receive an
 * exception.
 */
package top.blog.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * @Description 本地存储接入文件
 */
public class LocalFile {
    /**
     * Resolved once, when the class is initialised, and shared by every instance.
     */
    private static final String PATH = RunUtil.runDirectory() + File.separator + ".configFile";


    private Properties properties = new Properties();

    private LocalFile() {

    }

    public static LocalFile newInstance() {
        return new LocalFile();
    }

    public LocalFile setProperty(String key, String value) {
        properties.setProperty(key, value);
        return this;
    }

    public void write(String name) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(PATH);
            // 数据目录已存在或创建成功后写入
            if (file.exists() || file.mkdirs()) {
                fileOutputStream = new FileOutputStream(PATH + File.separator + name + ".properties");
                properties.store(fileOutputStream, "localFile");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {

                }
            }
        }
    }

    public Properties read(String name) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(PATH + File.separator + name + ".properties");
            // Loading adds to what the instance already holds, so staged or previously read keys
            // remain unless the file overrides them; if the file is missing, the current contents
            // are returned unchanged.
            properties.load(fileInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {

                }
            }
        }

        return properties;
    }

}
