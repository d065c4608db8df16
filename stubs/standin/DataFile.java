// Shared by the stand-ins in stubs/; not the vendor's code.
package standin;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 替身的初始状态文件(JSON, 相对工作目录); 文件不存在时为 null
 */
public final class DataFile {

    private DataFile() {
    }

    public static <T> T read(String path, Class<T> type) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return new Gson().fromJson(reader, type);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file.getAbsolutePath(), e);
        }
    }
}
