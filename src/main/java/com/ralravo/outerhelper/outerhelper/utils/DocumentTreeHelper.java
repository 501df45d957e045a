/*
 * Reads, writes, copies, renames and deletes files inside one fixed storage-access tree,
 * addressing each entry by a slash-separated path of directory names below the tree root. Most
 * public methods rebuild the root with DocumentFile.fromTreeUri, walk the path one segment at a
 * time through findChildSafe, and then act on the directory they reach. Most walkers create any
 * missing directory as they go, exists and createDirectory stop with false, and readAllBytes and
 * ReadTask let a missing segment fail the whole call. Inside the walkers, exceptions are caught,
 * printed and returned as false or null. Access is gained by calling requestTreeAccess and then
 * forwarding the activity's onActivityResult here, which persists the granted permission.
 * readFileAsync runs the same read as readAllBytes on a new thread through ReadTask and delivers
 * the bytes on the UI thread through CallbackPoster.
 */
package com.ralravo.outerhelper.outerhelper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DocumentTreeHelper {

    /**
     * Receives the outcome of readFileAsync. data is null when the read failed, and requestCode is
     * the value given to readFileAsync, not the helper's own field.
     */
    public interface ReadCallback {
        void onBytesRead(byte[] data, int requestCode);
    }

    /**
     * Used for fromTreeUri, for the content resolver and for starting the picker; ReadTask also
     * reads it directly from its background thread.
     */
    Activity activity;
    /**
     * The request code that onActivityResult matches against; the only constructor always replaces
     * this initial value.
     */
    int requestCode = 11;
    public DocumentTreeHelper(Activity aActivity, int aRequestCode1) {
        activity = aActivity;
        requestCode = aRequestCode1;
    }

    /**
     * Returns true only when both the write and the first close succeed. On an IOException from
     * either one, close is tried once more and false is returned, so the caller never closes the
     * stream itself.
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

    /**
     * Skips null so that finally blocks can call it whether or not the stream was ever opened;
     * after a successful copy the streams were already closed explicitly, so this closes them a
     * second time.
     */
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
     * findFile returns null when no child has the name, so the call on that null throws, the
     * exception is caught and false is returned; true therefore means a child with that name
     * exists.
     */
    private boolean hasFile(DocumentFile dir, String aName1) {
        try {
            return dir.findFile(aName1).exists();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the first child whose getName() equals aName and that isDirectory(), or null,
     * including when dir is null.
     */
    private DocumentFile findChild(DocumentFile dir, String aName) {
        if (dir == null)
            return null;

        DocumentFile[] fileList = dir.listFiles();

        for (int i = 0; i < dir.length(); i++) {
            if (fileList[i].getName().equals(aName)) {
                if (fileList[i].isDirectory())
                    return fileList[i];
            }
        }
        return null;
    }

    /**
     * 查找同名的子目录，发生异常时返回null
     */
    final DocumentFile findChildSafe(DocumentFile dir, String aName) {
        // Returning null for a null dir lets a walk that has already lost its place keep yielding
        // null for every later segment.
        if (dir == null)
            return null;

        // Any exception, from listing or from a child whose getName() is null, ends the search
        // with null, which the creating walkers treat as missing and answer with createDirectory.
        try {
            DocumentFile[] fileList = dir.listFiles();
            for (int i = 0; i < dir.length(); i++) {
                if (fileList[i].getName().equals(aName)) {
                    if (fileList[i].isDirectory())
                        return fileList[i];
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Starts one new thread per call and returns at once; the callback later runs on the UI thread
     * with aRequestCode, so several concurrent reads can be told apart by their codes.
     */
    public void readFileAsync(String aPath, String aFileName1,int aRequestCode, ReadCallback aCallback1) {
        (new Thread(new  ReadTask(this,aPath, aFileName1, aCallback1,aRequestCode))).start();

    }

    /**
     * 将本地文件复制到目录树中，目标目录为targetPath去掉fileName后的部分
     */
    public  boolean copyFileToTree(String srcPath, String targetPath,String fileName,String mimeType) {
        // Strips fileName from the end of targetPath. For example, "games/save/slot1.dat" with
        // "slot1.dat" gives "games/save/", which the split below turns into ["games", "save"]
        // because split drops trailing empty strings; a targetPath not ending in fileName is kept
        // as it is.
        String cleaned = replaceQuoted(targetPath, fileName, "");

        // Returns before the tree is touched, so a missing source never reaches createDirectory()
        // for any path segment.
        if(!new File(srcPath).exists()){
            return false;
        }

        InputStream in = null;
        OutputStream output = null;
        try {
            in = new FileInputStream(srcPath);

            // The root is rebuilt from the same fixed URI on every call; no DocumentFile is kept
            // between calls.
            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            DocumentFile top = DocumentFile.fromTreeUri(activity, treeUri);
            // A leading "/" or a "//" gap produces empty segments, which the loop skips; an empty
            // cleaned path leaves current at the root.
            String[] pathItem = cleaned.split("/");
            //当前位置
            DocumentFile current = top;
            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    DocumentFile file = findChildSafe(current, pathItem[i]);
                    // With no matching child, createDirectory() is called with the segment and its
                    // result becomes the next position.
                    if (file == null) {
                        // If createDirectory returns null, a later call on that null directory
                        // throws, so the method ends in the catch and returns false.
                        current = current.createDirectory(pathItem[i]);
                    } else {
                        current = file;
                    }
                }
            }

            // If hasFile reports the name, findFile() supplies the target; otherwise createFile()
            // is called with mimeType and fileName.
            DocumentFile file =hasFile(current,fileName)?current.findFile(fileName): current.createFile(mimeType, fileName);
            output = activity.getContentResolver().openOutputStream(file.getUri());
            // Copies in 1024-byte chunks; the last read may fill only part of the buffer, which is
            // why exactly size bytes are written each time.
            byte[] buffer = new byte[1024];
            int size;
            while ((size = in.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            // The explicit closes happen before true is returned, so a failure while closing still
            // ends in the catch with false.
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
     * Takes the same steps as copyFileToTree with the same arguments: it strips the path, checks
     * the source, creates missing directories and reuses or creates the target. Only the way the
     * target is chosen is written differently.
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
            DocumentFile top = DocumentFile.fromTreeUri(activity, treeUri);
            String[] pathItem = cleaned.split("/");
            //当前位置
            DocumentFile current = top;
            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    DocumentFile file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        current = current.createDirectory(pathItem[i]);
                    } else {
                        current = file;
                    }
                }
            }
            DocumentFile file;
            if(hasFile(current,fileName))
             file=current.findFile(fileName);
            else
            file= current.createFile(mimeType, fileName);
            output = activity.getContentResolver().openOutputStream(file.getUri());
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
    public  boolean copyFileToDocument(DocumentFile aRoot,String srcPath, String targetPath,String fileName,String mimeType) {
        // The same trailing-name stripping as copyFileToTree, so targetPath may either include or
        // omit fileName.
        String cleaned = replaceQuoted(targetPath, fileName, "");

        if(!new File(srcPath).exists()){
            return false;
        }

        InputStream in = null;
        OutputStream output = null;
        try {
            in = new FileInputStream(srcPath);

             // Walks from aRoot instead of the fixed tree URI, so any tree the caller already
             // holds can be used. With a null aRoot, the first call on the null directory throws
             // and the method returns false.
             DocumentFile top=aRoot;
            String[] pathItem = cleaned.split("/");
            //当前位置
            DocumentFile current = top;

            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    DocumentFile file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        current = current.createDirectory(pathItem[i]);
                    } else {
                        current = file;
                    }
                }
            }

            DocumentFile file =hasFile(current,fileName)?current.findFile(fileName): current.createFile(mimeType, fileName);
            output = activity.getContentResolver().openOutputStream(file.getUri());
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
     * Copies the named entry out of the tree to the local file at aPath1. Unlike the copies into
     * the tree, aPath is not stripped of the file name, and missing directories are still created
     * on the way.
     */
    public boolean copyFromTree(String aPath, String aFileName1, String aPath1) {
        InputStream in = null;
        FileOutputStream output = null;
        try {
            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            DocumentFile top = DocumentFile.fromTreeUri(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            DocumentFile current = top;
            for (int i = 0; i < pathItem.length; i++){
                if (!pathItem[i].equals("")) {
                    DocumentFile file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        current = current.createDirectory(pathItem[i]);
                    }else {
                        current = file;
                    }
                }
            }

            // A missing name gives null here, so getUri() throws and false is returned; any
            // directories created during the walk remain.
            DocumentFile file = current.findFile(aFileName1);
            in = activity.getContentResolver().openInputStream(file.getUri());
            // This FileOutputStream constructor truncates any existing file at aPath1 before the
            // copy starts.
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

    /**
     * Walks aPath, creating missing directories, then deletes the named child. The result is the
     * answer from delete(), or false when the name is absent, because findFile returned null and
     * the call on it threw.
     */
    public boolean deleteFile(String aPath, String aName1) {
        try {
            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            DocumentFile top = DocumentFile.fromTreeUri(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            DocumentFile current = top;
            for (int i = 0; i < pathItem.length; i++)
                if (!pathItem[i].equals("")) {
                    DocumentFile file = findChildSafe(current,pathItem[i]);
                    if (file == null)
                        current = current.createDirectory(pathItem[i]);
                    else
                        current = file;
                }

            return current.findFile(aName1).delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike the other walkers, a missing segment returns false at once instead of calling
     * createDirectory(). The final answer comes from exists() on the last directory reached.
     */
    public boolean exists(String aPath) {
        try {
            Uri treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            DocumentFile top = DocumentFile.fromTreeUri(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            DocumentFile current = top;
            for (int i = 0; i < pathItem.length; i++){
                if (!pathItem[i].equals("")) {
                    DocumentFile file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        return false;
                    }
                    else {
                        current = file;
                    }
                }
            }
            // With an empty or slash-only path no segment is visited, so the answer is whether the
            // tree root itself exists.
            return current.exists();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Walks aPath, creating missing segments, and returns the directory it reaches; an empty path
     * returns the tree root. A non-null result is therefore always a directory, never a file.
     */
    public DocumentFile getDocumentFile(String aPath) {
        {
            try {
                Uri treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
                DocumentFile top = DocumentFile.fromTreeUri(activity, treeUri);
                String[] pathItem = aPath.split("/");
                //当前位置
                DocumentFile current = top;
                for (int i = 0; i < pathItem.length; i++) {
                    if (!pathItem[i].equals("")) {
                        DocumentFile file = findChildSafe(current, pathItem[i]);
                        if (file == null) {
                            current = current.createDirectory(pathItem[i]);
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
     * The caller owns the returned stream and must close it. null means that the walk failed, that
     * the name is absent, or that opening threw.
     */
    public InputStream openInputStream(String aPath, String aFileName1) {
        // Because a trailing file name is trimmed, "dir/a.txt" with "a.txt" and "dir" with "a.txt"
        // both reach the directory "dir".
        String cleaned = replaceQuoted(aPath, aFileName1, "");
        try {
            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            DocumentFile top = DocumentFile.fromTreeUri(activity, treeUri);
            String[] pathItem = cleaned.split("/");
            //当前位置
            DocumentFile current = top;

            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    DocumentFile file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        //不存在就创建
                        current = current.createDirectory(pathItem[i]);
                    } else {
                        current = file;
                    }
                }
            }
            // Checked first so that an absent name returns null without calling findFile().
            if (!hasFile(current, aFileName1)) {
                return null;
            }
            DocumentFile file = current.findFile(aFileName1);
            return  activity.getContentResolver().openInputStream(file.getUri());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Names keep the order of the array from listFiles(). Null is returned on any exception.
     */
    public String[] listNames(String aPath) {
        try {

            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            DocumentFile top = DocumentFile.fromTreeUri(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            DocumentFile current = top;
            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    DocumentFile file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        // Missing directories are created before listing, so asking for a path
                        // that did not exist leaves it created.
                        current = current.createDirectory(pathItem[i]);
                    } else {
                        current = file;
                    }
                }
            }

            DocumentFile[] fileList = current.listFiles();
            // The array has one slot per child, so an empty directory gives a zero-length array,
            // not null.
            String[] names = new String[fileList.length];
            for (int i = 0; i < fileList.length; i++) {
                names[i] = fileList[i].getName();
            }
            return names;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * False when fromTreeUri yields null; otherwise the result of canWrite() on the root.
     */
    public boolean isRootAccessible() {
        Uri treeUri = Uri
                .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        // Only the fixed root is checked; no directory below it is examined.
        DocumentFile dir = DocumentFile.fromTreeUri(activity, treeUri);
        if (dir == null)
            return false;
        else
            return dir.canWrite();

    }

    /**
     * A missing segment returns false without calling createDirectory(). The result tells whether
     * createDirectory(aName1) on the last directory reached returned a directory.
     */
    public boolean createDirectory(String aPath, String aName1) {
        try {
            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            DocumentFile top = DocumentFile.fromTreeUri(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            DocumentFile current = top;
            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    DocumentFile file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        return false;
                    } else {
                        current = file;
                    }
                }
            }
            // Existing children are not checked first, so an aName1 that is already present goes
            // straight to the provider's createDirectory.
            return current.createDirectory(aName1) != null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 读取文件的全部内容，无法打开文件时返回null
     */
    public byte[] readAllBytes(String aPath, String aFileName1) {
        InputStream is = null;
        byte[] buffer = null;
        // The whole file is gathered in memory before anything is returned.
        ByteArrayOutputStream out= new ByteArrayOutputStream();

        try {
            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            DocumentFile top = DocumentFile.fromTreeUri(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            DocumentFile current = top;
            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                     // A missing segment is not created here: current becomes null, stays null
                     // through findChildSafe for every later segment, and findFile below throws,
                     // so the method returns null. For example, the path "a/b" with no "a" returns
                     // null without creating anything.
                     current = findChildSafe(current, pathItem[i]);

                }

            }
            DocumentFile file = current.findFile(aFileName1);
             is = activity.getContentResolver().openInputStream(file.getUri());

            // The read buffer reuses the variable that later holds the result, which is why the
            // catch resets it to null; otherwise a partly filled chunk would be returned.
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
            // The input stream is closed only if it was opened; closing the ByteArrayOutputStream
            // has no effect.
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
        if ("".equals(s2) || "".equals(s1)) {
            return "";
        }
        // \Q and \E quote s2, so regex characters in a name such as "a+b.txt" match literally, and
        // the $ limits the match to the end of s1. For example, ("dir/a.txt/a.txt", "a.txt", "")
        // gives "dir/a.txt/". s3 is a regex replacement, where '$' and '\' are special; every
        // caller here passes "".
        return s1.replaceAll("\\Q" + s2 + "\\E$", s3);
    }

    /**
     * The target is picked like copyFileToTree: the existing entry if hasFile reports it,
     * otherwise createFile(). writeAndClose closes the output in every outcome.
     */
    public boolean writeBytes(String aPath, String aName1, String mimeType, byte[] data) {

        try {
            Uri treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            DocumentFile top = DocumentFile.fromTreeUri(activity, treeUri);
            // Unlike copyFileToTree, aPath is not stripped of aName1, so it must name only the
            // directory; missing directories are created along it.
            String[] pathItem = aPath.split("/");
            //当前位置
            DocumentFile current = top;
            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    DocumentFile file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        //不存在就创建
                        current = current.createDirectory(pathItem[i]);
                    } else {
                        current = file;
                    }
                }
            }

            DocumentFile file =hasFile(current,aName1)?current.findFile(aName1): current.createFile(mimeType, aName1);
            OutputStream output = activity.getContentResolver().openOutputStream(file.getUri());
            return writeAndClose(data, output);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * Walks aPath, creating missing directories, then renames the named child in place. An absent
     * aName1 makes findFile return null, so the call ends in the catch with false.
     */
    public boolean renameFile(String aPath, String aName1, String aName2) {
        try {
            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            DocumentFile top = DocumentFile.fromTreeUri(activity, treeUri);
            String[] pathItem = aPath.split("/");
            //当前位置
            DocumentFile current = top;
            for (int i = 0; i < pathItem.length; i++){
                if (!pathItem[i].equals("")) {
                    DocumentFile file = findChildSafe(current, pathItem[i]);
                    if (file == null) {
                        current = current.createDirectory(pathItem[i]);
                    } else {
                        current = file;
                    }
                }
            }
            DocumentFile file = current.findFile(aName1);
            return file.renameTo(aName2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 弹出系统目录选择界面，请求对aUri所指目录树的持久读写权限
     */
    public void requestTreeAccess(Uri aUri) {
        // The tree URI is passed through fromTreeUri and getUri() before it is used as the
        // picker's starting location.
        Uri uri = DocumentFile.fromTreeUri(activity, aUri).getUri();

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // EXTRA_INITIAL_URI only suggests where the picker opens; the user may choose another
        // tree, and onActivityResult persists whichever tree comes back.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        // The helper's own requestCode is used so that onActivityResult can recognise the reply.
        // The activity must forward its results to this helper, or the grant is never persisted.
        activity.startActivityForResult(intent, requestCode);


    }

    /**
     * 在activity中使用这个方法保存Uri权限
     */
    @SuppressLint("WrongConstant")
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Results for other requests are ignored, so the activity can forward every result here
        // without filtering.
        if (this.requestCode != requestCode) {
            return;
        }

        // takePersistableUriPermission exists only from KitKat on, so older versions skip the
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // A null resultData makes this call throw, and the catch below absorbs it like any
                // other failure.
                Uri uri = resultData.getData();
                if (uri == null) {
                    return;
                }
                // The read bit comes from what the result granted, while the write bit is always
                // requested. For example, result flags with read set give read|write, and flags
                // without read give write alone.
                int takeFlags = (resultData.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                activity.
                        getContentResolver().takePersistableUriPermission(uri, takeFlags);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
