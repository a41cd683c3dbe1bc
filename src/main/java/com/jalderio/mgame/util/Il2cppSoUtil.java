/*
 * Copies Unity native libraries and global-metadata.dat from the APK assets into the app's private
 * files directory and, if the needed libraries are present there, points the activity's class
 * loader at that directory. CheckUpdateSo is the entry point. It fills the static path fields that
 * every other helper reads, copies the files chosen by getCurrentAbi and the AbiType enum, checks
 * for libil2cpp, libunity and libmain, and on success rewrites the first native library directory
 * through reflection. The copy helpers log failures and return false rather than throwing.
 */
package com.jalderio.mgame.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class Il2cppSoUtil {

    /**
     * Set by CheckUpdateSo from the package name, each ending in a slash so a file name can be
     * appended directly; null until then, so the other helpers must run after it.
     */
    static String files_path;
    static String lib_path;

    private static final String IL2CPPSO = "libil2cpp.so";
    private static final String UNITYSO = "libunity.so";
    private static final String MAINSO = "libmain.so";
    private static final String SQLSO = "libsqlite3.so";
    private static final String GLOBAlMETADATA = "global-metadata.dat";

    /**
     * Asset folder prefixes with a trailing slash, joined with a file name to form an asset path
     * such as "arm64-v8a/libmain.so".
     */
    private static final String ARM64 = "arm64-v8a/";
    private static final String ARM32 = "armeabi-v7a/";

    /**
     * Android lib 中标准ABI类型
     */
    public enum AbiType {
        /**
         * 支持如下ABI类型
         */
        ARM64_V8A(
                "arm64-v8a"),
        ARMEABI_V7A(
                "armeabi-v7a"),
        ARMEABI(
                "armeabi"),
        X86(
                "x86"),
        X86_64(
                "x86_64"),
        MIPS(
                "mips"),
        MIPS64(
                "mips64");
        /**
         * Lower-case ABI string that getAbi compares against device ABI strings; setAbiName
         * changes it on the shared enum constant, which affects every later match.
         */
        private String abiName;
        AbiType(
                String abi){
            this.abiName = abi;
        }

        public String getAbiName() {
            return abiName;
        }

        public void setAbiName(
                String abiName) {
            this.abiName = abiName;
        }

        /**
         * Walks sources in order and tries every constant for each, so the first source that
         * matches wins and array order sets priority. For {"arm64-v8a","armeabi-v7a"} it returns
         * ARM64_V8A. It returns null for a null array or when nothing matches, e.g. {"riscv64"}.
         */
        public static AbiType getAbi(
                String[] sources){
            if (sources == null){
                return null;
            }
            for (String source :sources) {
                for (AbiType value :values()) {

                    if (value.getAbiName().equals(source.toLowerCase())){
                        return value;
                    }
                }
            }

            return null;
        }
    }

    /**
     * get current abi name of lib and convert to AbiType
     * @return 当前的AbiType，无匹配时为null
     */
    @SuppressLint("NewApi")
    public static AbiType getCurrentAbi() {
        // From Lollipop on, the device's ordered SUPPORTED_ABIS list is used; older devices try
        // CPU_ABI and then fall back to CPU_ABI2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return AbiType.getAbi(Build.SUPPORTED_ABIS);
        } else {
            AbiType used = AbiType.getAbi(new String[]{Build.CPU_ABI});
            if (used != null){
                return used;
            } else {
                return AbiType.getAbi(new String[]{Build.CPU_ABI2});
            }
        }
    }

    /**
     * Entry point; the steps must run in this order because the copy and the check both read
     * files_path, and the redirect only happens after the check passes.
     */
    public static void CheckUpdateSo(Activity activity){
        String package_name = activity.getPackageName();
        // Paths are built by hand under /data/data from the package name, not taken from a Context
        // directory API.
        files_path = "/data/data/" + package_name + "/files/";
        lib_path = "/data/data/" + package_name + "/lib/";
        Logger.d("package name "+ package_name);

        // Copying comes before the existence check so that freshly copied files count; CopySo
        // never writes libil2cpp.so, so the check passes only if that file is already in
        // files_path.
        CopySo(activity);

        if (soFileIsExists()){
            Logger.d("执行热更逻辑");
            setLibraryPath(activity,files_path);
        }else{
            Logger.d("无热更So");
        }

    }

    /**
     * Reads BaseDexClassLoader.pathList from the activity's class loader, then
     * DexPathList.nativeLibraryDirectories, which is a File[] or an ArrayList depending on the
     * Android version. It replaces entry 0 with filepath in place, writes the same object back and
     * reads it again for logging. Any other type is left untouched without a log. An empty list or
     * a reflection failure throws into the catch, which logs and returns, so the caller continues
     * with the directories unchanged.
     */
    private static void setLibraryPath(Activity activity,String filepath) {
        try {
            //找到目标类
            Class<?> baseDexClass = Class.forName("dalvik.system.BaseDexClassLoader");
            Class<?> pathListClass = Class.forName("dalvik.system.DexPathList");

            Field pathListField = baseDexClass.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Field nativeLibraryDirectoriesFieldPL = pathListClass.getDeclaredField("nativeLibraryDirectories");
            nativeLibraryDirectoriesFieldPL.setAccessible(true);
            Object target = nativeLibraryDirectoriesFieldPL.get(pathListField.get(activity.getClassLoader()));

            //兼容修改
            if (target instanceof File[]){
                File[] nativeLibraryDirectoriesOld = (File[]) target;
                for (int i = 0; i < nativeLibraryDirectoriesOld.length; i++) {
                    Logger.d("修改前lib路径：" + i + "  path:  " + nativeLibraryDirectoriesOld[i].getAbsolutePath());
                }
                // Only the first directory is swapped; the remaining entries keep their order.
                nativeLibraryDirectoriesOld[0] = new File(filepath);   //这里就是修改后的路径
                nativeLibraryDirectoriesFieldPL.set(pathListField.get(activity.getClassLoader()),nativeLibraryDirectoriesOld);
                File[] nativeLibraryDirectoriesnew = (File[]) nativeLibraryDirectoriesFieldPL.get(pathListField.get(activity.getClassLoader()));
                for (int i = 0; i < nativeLibraryDirectoriesnew.length; i++) {
                    Logger.d("修改后lib路径：" + i + "  path:  " + nativeLibraryDirectoriesnew[i].getAbsolutePath());
                }
                Logger.d("修改成功");
            }else if(target instanceof ArrayList){
                ArrayList<File> nativeLibraryDirectoriesOld = (ArrayList<File>) target;
                for (int i = 0; i < nativeLibraryDirectoriesOld.size(); i++) {
                    Logger.d("修改前lib路径：" + i + "  path:  " + nativeLibraryDirectoriesOld.get(i).toString());
                }
                nativeLibraryDirectoriesOld.set(0, new File(filepath));
                nativeLibraryDirectoriesFieldPL.set(pathListField.get(activity.getClassLoader()),nativeLibraryDirectoriesOld);
                ArrayList<File> nativeLibraryDirectoriesnew = (ArrayList<File>) nativeLibraryDirectoriesFieldPL.get(pathListField.get(activity.getClassLoader()));
                for (int i = 0; i < nativeLibraryDirectoriesnew.size(); i++) {
                    Logger.d("修改后lib路径：" + i + "  path:  " + nativeLibraryDirectoriesnew.get(i).toString());
                }
                Logger.d("修改成功");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(e.getMessage());
            Logger.d(filepath);
        }
    }

    /**
     * All three libraries must exist; libsqlite3.so and global-metadata.dat are not checked.
     */
    private static boolean soFileIsExists(){
        String Il2cpp = files_path+IL2CPPSO;
        String unity = files_path+UNITYSO;
        String main = files_path+MAINSO;
        boolean I = new File(Il2cpp).exists();
        boolean U = new File(unity).exists();
        boolean M = new File(main).exists();
        return I && U && M;
    }

    private static void CopySo(Activity activity){
        final String copy_abi;
        AbiType abi = getCurrentAbi();
        Logger.d(abi.toString());
        // Every 64-bit ABI reads from the arm64-v8a asset folder and every other ABI from
        // armeabi-v7a, so X86_64 gets "arm64-v8a/" and X86 gets "armeabi-v7a/".
        if (abi == AbiType.ARM64_V8A || abi == AbiType.MIPS64 || abi == AbiType.X86_64){
            copy_abi = ARM64;
        }else{
            copy_abi = ARM32;
        }

        // A library copied from an older install is older than the APK and is copied again
        long installed = new File(activity.getApplicationInfo().sourceDir).lastModified();
        String mainso = files_path + "libmain.so";
        // A missing file or one modified before the APK file is copied; otherwise the existing
        // copy is kept.
        if (!new File(mainso).exists() || new File(mainso).lastModified() < installed){
            AssetToFiles(activity, copy_abi, "libmain.so", files_path);
        }

        String unityso = files_path + "libunity.so";
        if (!new File(unityso).exists() || new File(unityso).lastModified() < installed){
            AssetToFiles(activity, copy_abi, "libunity.so", files_path);
        }

         // libsqlite3.so is copied only for these three ABIs and always from the 32-bit folder;
         // MIPS also uses the 32-bit folder but gets no libsqlite3.so.
         if (abi == AbiType.ARMEABI_V7A || abi == AbiType.ARMEABI || abi == AbiType.X86){
            String sqlite3so = files_path + "libsqlite3.so";
            if (!new File(sqlite3so).exists() || new File(sqlite3so).lastModified() < installed){
                AssetToFiles(activity, ARM32, "libsqlite3.so", files_path);
            }
        }

        String metaData = files_path + "global-metadata.dat";
        // The metadata is copied only when it is missing, with no date check, so an existing copy
        // is kept even if it is older than the APK. The empty prefix opens it from the asset root.
        if (!new File(metaData).exists()){
            AssetToFiles(activity, "", "global-metadata.dat", files_path);
        }

    }

    /**
     * Copies every file unconditionally, including libil2cpp.so. It returns true only if
     * libil2cpp, libmain, libunity and the metadata all copied; the result for libsqlite3.so is
     * ignored.
     */
    private static boolean onAndroidWrite(Activity activity){
        Logger.d("onAndroidWrite");
        final boolean isSuccess;
        final String copy_abi;
        AbiType abi = getCurrentAbi();
        Logger.d(abi.toString());
        if (abi == AbiType.ARM64_V8A || abi == AbiType.MIPS64 || abi == AbiType.X86_64){
            copy_abi = ARM64;
            boolean il2cppso = AssetToFiles(activity, copy_abi, "libil2cpp.so",files_path);
            boolean mainso = AssetToFiles(activity, copy_abi, "libmain.so",files_path);
            boolean ustso = AssetToFiles(activity,copy_abi,"libunity.so",files_path);
            isSuccess = il2cppso&&mainso&&ustso;
        }else{
            copy_abi = ARM32;
            boolean il2cppso = AssetToFiles(activity, copy_abi, "libil2cpp.so",files_path);
            boolean mainso = AssetToFiles(activity, copy_abi, "libmain.so",files_path);
            boolean unitso = AssetToFiles(activity, copy_abi, "libunity.so",files_path);
            AssetToFiles(activity, copy_abi,"libsqlite3.so",files_path);
            isSuccess = il2cppso&&mainso&&unitso;
        }


        boolean metaData = AssetToFiles(activity, "", "global-metadata.dat",files_path);

        return isSuccess&&metaData;
    }

    /**
     * Both paths are directories ending in a slash, with filename appended to each. A source that
     * is missing, not a regular file or unreadable returns false without throwing. The destination
     * directory is created if needed and any existing target file is overwritten.
     */
    private static boolean copyFile(String oldPath, String newPath,String filename) {
        try {
            Logger.d("start copyFile");
            oldPath = oldPath + filename;
            Logger.d(oldPath);

            File oldFile = new File(oldPath);

            if (!oldFile.exists()) {
                Logger.d("copyFile:  oldFile not exist.");
                return false;
            } else if (!oldFile.isFile()) {
                Logger.d("copyFile:  oldFile is not file.");
                return false;
            } else if (!oldFile.canRead()) {
                Logger.d("copyFile:  oldFile cannot read.");
                return false;
            }



            String newDir = newPath;
            newPath = newPath + filename;
            File fileParent = new File(newDir);
            Logger.d(newPath);
            if (!fileParent.exists())
            {
                Logger.d("create dir " + newDir);
                fileParent.mkdirs();
            }

            FileInputStream fileInputStream = new FileInputStream(oldPath);    //读入原文件
            FileOutputStream fileOutputStream = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int byteRead;
            // read returns -1 only at end of stream, so every chunk, including a short final one,
            // is written with its actual length.
            while ((byteRead = fileInputStream.read(buffer)) > -1) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            Logger.d("copyFile success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("copyFile fail");
            return false;
        }
    }

    /**
     * Reads the whole asset into memory and then writes it in one call, which is why
     * OutOfMemoryError is caught and reported as false along with IOException. The files_path
     * parameter shadows the static field of the same name, and an existing target file is
     * overwritten.
     */
    private static boolean AssetToFiles(Activity activity,String assets_path,String filename, String files_path) {
        AssetManager assetManager = activity.getAssets();
        try {

            String fullPath = assets_path+filename;
            Logger.d("start update path:" + fullPath);

            File fileParent = new File(files_path);
            if (!fileParent.exists())
            {
                Logger.d("create dir " + files_path);
                fileParent.mkdirs();
            }

            // An asset that does not exist at this path throws an IOException here, so the method
            // returns false and no target file is created.
            InputStream is = assetManager.open(fullPath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) > -1) {
                baos.write(buffer, 0, len);
            }
            byte[] aaa = baos.toByteArray();
            baos.close();
            is.close();
            String file_name = files_path+filename;

            DataOutputStream dos = new DataOutputStream(new FileOutputStream(file_name));
            dos.write(aaa);
            dos.flush();
            dos.close();
            Logger.d("AssetToFiles success");
            return true;
        } catch (IOException e) {
            Logger.d("AssetToFiles io fail");
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError e){
            Logger.d("AssetToFiles memory fail");
            e.printStackTrace();
            return false;
        }
    }

}
