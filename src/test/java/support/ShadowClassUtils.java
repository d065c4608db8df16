/*
 * Robolectric shadow for ARouter's ClassUtils.getFileNameByPackageName. It lists the compiled
 * .class files directly under target/classes in the package's folder and returns their fully
 * qualified names, which lets ARouter find its generated route classes without a dex.
 */
package support;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 手机上 ARouter 扫描 APK 的 dex 找路由类; Robolectric 没有 dex, 这里列出编译生成的路由类。
 */
@Implements(ClassUtils.class)
public class ShadowClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) {
        Set<String> names = new HashSet<>();
        // The path is relative to the working directory, and only one directory level is read, so
        // subpackages are ignored. Nested classes such as Foo$1.class are returned under their
        // file names.
        File dir = new File("target/classes/" + packageName.replace('.', '/'));
        File[] files = dir.listFiles();
        // listFiles returns null when the folder does not exist, so the result is then an empty
        // set.
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".class")) {
                    names.add(packageName + "." + name.substring(0, name.length() - ".class".length()));
                }
            }
        }
        return names;
    }
}
