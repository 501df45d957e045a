package com.ralravo.outerhelper.outerhelper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import h.e.b.a;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Every tree-walking method here starts from the same fixed tree URI and splits its path on "/".
 * Empty segments from leading, doubled or trailing slashes are skipped, so "/a//b/" visits only
 * "a" and "b".
 */
public class DocumentTreeHelper {

    public interface ReadCallback {
        void onBytesRead(byte[] data, int requestCode);
    }

    Activity activity;
    /**
     * The only constructor always overwrites this initial value.
     */
    int requestCode = 11;
    public DocumentTreeHelper(Activity aActivity, int aRequestCode1) {
        activity = aActivity;
        requestCode = aRequestCode1;
    }

    /**
     * Returns true only when both the write and the first close succeed. The second close runs
     * only after one of them has thrown, and a failure there is only logged.
     */
    private boolean writeAndClose(byte[] aBytes, OutputStream aStream) {
        try {
            aStream.write(aBytes, 0, aBytes.length);
            aStream.close();
            return true;
        } catch (IOException e) {

            e.printStackTrace();
        }

        try {
            aStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void closeQuietly(Closeable aStream) {
        if (aStream == null)
            return;
        try {
            aStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Any exception from the lookup is logged and reported as false, so callers treat it like an
     * absent name.
     */
    private boolean hasFile(a dir, String aName1) {
        try {
            return dir.g(aName1).f();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the first child whose k() equals aName and for which o() holds, or null, including
     * when dir is null.
     */
    private a findChild(a dir, String aName) {
        if (dir == null)
            return null;

        a[] fileList = dir.u();

        for (int i = 0; i < dir.t(); i++) {
            if (fileList[i].k().equals(aName)) {
                if (fileList[i].o())
                    return fileList[i];
            }
        }
        return null;
    }

    /**
     * 查找同名的子目录，发生异常时返回null
     */
    final a findChildSafe(a dir, String aName) {
        if (dir == null)
            return null;

        try {
            a[] fileList = dir.u();
            for (int i = 0; i < dir.t(); i++) {
                if (fileList[i].k().equals(aName)) {
                    if (fileList[i].o())
                        return fileList[i];
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The read runs on a new thread, and aCallback1 is invoked later on the UI thread.
     * aRequestCode is passed back unchanged and is separate from this helper's requestCode.
     */
    public void readFileAsync(String aPath, String aFileName1,int aRequestCode, ReadCallback aCallback1) {
        (new Thread(new  ReadTask(this,aPath, aFileName1, aCallback1,aRequestCode))).start();

    }

    /**
     * 将本地文件复制到目录树中，目标目录为targetPath去掉fileName后的部分
     */
    public  boolean copyFileToTree(String srcPath, String targetPath,String fileName,String mimeType) {
        // Strips the file name out of targetPath to leave its directory part. For example,
        // "dir/sub/log.txt" with "log.txt" gives "dir/sub/", which walks "dir" then "sub". An
        // empty targetPath or fileName yields "", so the walk stays at the tree root.
        String cleaned = replaceQuoted(targetPath, fileName, "");

        // Returns before the tree is touched, so a missing source never leads to c() being called
        // for any path segment.
        if(!new File(srcPath).exists()){
            return false;
        }

        InputStream in = null;
        OutputStream output = null;
        try {
            in = new FileInputStream(srcPath);

            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            a top = a.j(activity, treeUri);
            String[] pathItem = cleaned.split("/");
            //当前位置
            a current = top;
            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    a file = findChildSafe(current, pathItem[i]);
                    // When no matching child is found, c() is called with the segment and its
                    // result becomes the next position.
                    if (file == null) {
                        current = current.c(pathItem[i]);
                    } else {
                        current = file;
                    }
                }
            }

            // If hasFile reports the name, g() supplies the target; otherwise d() is called with
            // mimeType and fileName.
            a file =hasFile(current,fileName)?current.g(fileName): current.d(mimeType, fileName);
            output = activity.getContentResolver().openOutputStream(file.n());
            byte[] buffer = new byte[1024];
            int size;
            while ((size = in.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            in.close();
            output.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(output);
        }
        return false;
    }


    /**
     * Follows exactly the same steps as copyFileToTree, with the target chosen by an if/else
     * instead of a ternary.
     */
    public  boolean copyFileToTreeFromPath(String srcPath, String targetPath, String fileName, String mimeType) {
        String cleaned = replaceQuoted(targetPath, fileName, "");

        if(!new File(srcPath).exists()){
            return false;
        }

        InputStream in = null;
        OutputStream output = null;
        try {
            in = new FileInputStream(srcPath);

            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            a top = a.j(activity, treeUri);
            String[] pathItem = cleaned.split("/");
            //当前位置
            a current = top;
            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    a file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        current = current.c(pathItem[i]);
                    } else {
                        current = file;
                    }
                }
            }
            a file;
            if(hasFile(current,fileName))
             file=current.g(fileName);
            else
            file= current.d(mimeType, fileName);
            output = activity.getContentResolver().openOutputStream(file.n());
            byte[] buffer = new byte[1024];
            int size;
            while ((size = in.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            in.close();
            output.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(output);
        }
        return false;
    }

    /**
     * 将本地文件复制到以aRoot为根的目录中
     */
    public  boolean copyFileToDocument(a aRoot,String srcPath, String targetPath,String fileName,String mimeType) {
        // Same steps as copyFileToTree, but the walk starts at aRoot instead of the fixed tree
        // URI.
        String cleaned = replaceQuoted(targetPath, fileName, "");

        if(!new File(srcPath).exists()){
            return false;
        }

        InputStream in = null;
        OutputStream output = null;
        try {
            in = new FileInputStream(srcPath);

             a top=aRoot;
            String[] pathItem = cleaned.split("/");
            //当前位置
            a current = top;

            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    a file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        current = current.c(pathItem[i]);
                    } else {
                        current = file;
                    }
                }
            }

            a file =hasFile(current,fileName)?current.g(fileName): current.d(mimeType, fileName);
            output = activity.getContentResolver().openOutputStream(file.n());
            byte[] buffer = new byte[1024];
            int size;
            while ((size = in.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            in.close();
            output.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(output);
        }
        return false;
    }

    /**
     * aPath is split as given, with no file name stripped. aPath1 is a local file path, and
     * FileOutputStream truncates any existing content there.
     */
    public boolean copyFromTree(String aPath, String aFileName1, String aPath1) {
        InputStream in = null;
        FileOutputStream output = null;
        try {
            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            a top = a.j(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            a current = top;
            for (int i = 0; i < pathItem.length; i++){
                if (!pathItem[i].equals("")) {
                    a file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        current = current.c(pathItem[i]);
                    }else {
                        current = file;
                    }
                }
            }

            // Any failure from here on, such as a missing name or a stream that cannot be opened,
            // is caught and reported as false.
            a file = current.g(aFileName1);
            in = activity.getContentResolver().openInputStream(file.n());
            output = new FileOutputStream(aPath1);
            byte[] buffer = new byte[1024];
            int size;
            while ((size = in.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            in.close();
            output.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(output);
        }
        return false;
    }

    public boolean isReadable(String aPath, String aName1) {
        try {
            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            a top = a.j(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            a current = top;
            for (int i = 0; i < pathItem.length; i++)
                if (!pathItem[i].equals("")) {
                    a file = findChildSafe(current,pathItem[i]);
                    if (file == null)
                        current = current.c(pathItem[i]);
                    else
                        current = file;
                }

            return current.g(aName1).e();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike the other walkers, a missing segment returns false at once instead of calling c().
     * The final answer comes from f() on the last directory reached.
     */
    public boolean exists2(String aPath) {
        try {
            Uri treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            a top = a.j(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            a current = top;
            for (int i = 0; i < pathItem.length; i++){
                if (!pathItem[i].equals("")) {
                    a file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        return false;
                    }
                    else {
                        current = file;
                    }
                }
            }
            return current.f();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the position reached after the walk, or null if any step throws.
     */
    public a getDocumentFile(String aPath) {
        {
            try {
                Uri treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
                a top = a.j(activity, treeUri);
                String[] pathItem = aPath.split("/");
                //当前位置
                a current = top;
                for (int i = 0; i < pathItem.length; i++) {
                    if (!pathItem[i].equals("")) {
                        a file = findChildSafe(current, pathItem[i]);
                        if (file == null) {
                            current = current.c(pathItem[i]);
                        } else {
                            current = file;
                        }
                    }
                }
                return current;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The caller owns the returned stream and must close it. Null means the name was not found or
     * opening the stream failed.
     */
    public InputStream openInputStream2(String aPath, String aFileName1) {
        String cleaned = replaceQuoted(aPath, aFileName1, "");
        try {
            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            a top = a.j(activity, treeUri);
            String[] pathItem = cleaned.split("/");
            //当前位置
            a current = top;

            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    a file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        //不存在就创建
                        current = current.c(pathItem[i]);
                    } else {
                        current = file;
                    }
                }
            }
            // Checked first so that an absent name returns null without calling g().
            if (!hasFile(current, aFileName1)) {
                return null;
            }
            a file = current.g(aFileName1);
            return  activity.getContentResolver().openInputStream(file.n());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Names keep the order of the array from u(). Null is returned on any exception.
     */
    public String[] listNames(String aPath) {
        try {

            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            a top = a.j(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            a current = top;
            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    a file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        current = current.c(pathItem[i]);
                    } else {
                        current = file;
                    }
                }
            }

            a[] fileList = current.u();
            String[] names = new String[fileList.length];
            for (int i = 0; i < fileList.length; i++) {
                names[i] = fileList[i].k();
            }
            return names;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * False when a.j yields null; otherwise the result of b() on the root.
     */
    public boolean isRootAccessible() {
        Uri treeUri = Uri
                .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        a dir = a.j(activity, treeUri);
        if (dir == null)
            return false;
        else
            return dir.b();

    }

    /**
     * A missing segment returns false without calling c(). The result tells whether c(aName1) on
     * the last directory reached returned a directory.
     */
    public boolean createDirectory(String aPath, String aName1) {
        try {
            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            a top = a.j(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            a current = top;
            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    a file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        return false;
                    } else {
                        current = file;
                    }
                }
            }
            return current.c(aName1) != null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 读取文件的全部内容，无法打开文件时返回null
     */
    public byte[] readAllBytes(String aPath, String aFileName1) {
        // The result stays null if the read fails before the stream is opened.
        InputStream is = null;
        byte[] buffer = null;
        ByteArrayOutputStream out= new ByteArrayOutputStream();

        try {
            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            a top = a.j(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            a current = top;
            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                     // No fallback here: a missing segment leaves current null, the next call
                     // throws, and the exception is caught.
                     current = findChildSafe(current, pathItem[i]);

                }

            }
            a file = current.g(aFileName1);
             is = activity.getContentResolver().openInputStream(file.n());

            buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {

                out.write(buffer, 0, len);
            }

            is.close();
            out.close();
            buffer = out.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer = null;
            if (is != null) {
                try {
                    is.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * 将s1末尾与s2字面相同的部分替换为s3，s1或s2为空时返回""
     */
    private static String replaceQuoted(String s1, String s2, String s3) {
        // Checked before quoting, so an empty pattern never reaches replaceAll.
        if ("".equals(s2) || "".equals(s1)) {
            return "";
        }
        // \Q and \E make s2 match literally, so dots or brackets in a file name are not read as
        // regex syntax.
        return s1.replaceAll("\\Q" + s2 + "\\E$", s3);
    }

    /**
     * The target is picked like copyFileToTree: the existing entry if hasFile reports it,
     * otherwise d(). writeAndClose closes the output in every outcome.
     */
    public boolean writeBytes(String aPath, String aName1, String mimeType, byte[] data) {

        try {
            Uri treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            a top = a.j(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            a current = top;
            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    a file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        //不存在就创建
                        current = current.c(pathItem[i]);
                    } else {
                        current = file;
                    }
                }
            }

            a file =hasFile(current,aName1)?current.g(aName1): current.d(mimeType, aName1);
            OutputStream output = activity.getContentResolver().openOutputStream(file.n());
            return writeAndClose(data, output);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    public boolean renameFile(String aPath, String aName1, String aName2) {
        try {
            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            a top = a.j(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            a current = top;
            for (int i = 0; i < pathItem.length; i++){
                if (!pathItem[i].equals("")) {
                    a file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        current = current.c(pathItem[i]);
                    } else {
                        current = file;
                    }
                }
            }
            a file = current.g(aName1);
            return file.v(aName2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 弹出系统目录选择界面，请求对aUri所指目录树的持久读写权限
     */
    public void requestTreeAccess(Uri aUri) {
        // The tree URI is passed through a.j and n() before it is used as the picker's starting
        // location.
        Uri uri = a.j(activity, aUri).n();

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        // The result comes back to the activity under this helper's requestCode, and the activity
        // must forward it to onActivityResult below.
        activity.startActivityForResult(intent, requestCode);


    }

    /**
     * 在activity中使用这个方法保存Uri权限
     */
    @SuppressLint("WrongConstant")
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // The activity forwards every result, so anything with another request code is ignored.
        if (this.requestCode != requestCode) {
            return;
        }

        // takePersistableUriPermission exists only from KITKAT on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // A cancelled picker may deliver null resultData. The exception this causes is
                // caught and logged.
                Uri uri = resultData.getData();
                if (uri == null) {
                    return;
                }
                // Keeps only the read bit from the returned flags and always adds the write bit.
                int takeFlags = (resultData.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                activity.
                        getContentResolver().takePersistableUriPermission(uri, takeFlags);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
