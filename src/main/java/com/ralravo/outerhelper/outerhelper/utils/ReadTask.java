/*
 * Runs the background part of DocumentTreeHelper.readFileAsync: it reads one file from the fixed
 * tree into memory, using the helper's activity and findChildSafe, and then posts the bytes, or
 * null on failure, to the UI thread through CallbackPoster. Its steps match readAllBytes,
 * including not creating missing directories, so a missing segment or name ends in the catch. The
 * callback is posted even when the read fails.
 */
package com.ralravo.outerhelper.outerhelper.utils;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class ReadTask implements Runnable {
    final DocumentTreeHelper helper;
    final String path;
    final String fileName;
    final DocumentTreeHelper.ReadCallback callback;
    final int requestCode;

    ReadTask(DocumentTreeHelper helper, String path, String fileName, DocumentTreeHelper.ReadCallback callback, int requestCode) {
        this.helper = helper;
        this.path = path;
        this.fileName = fileName;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        InputStream is = null;
        byte[] buffer = null;
        ByteArrayOutputStream out= new ByteArrayOutputStream();

        try {
            Uri treeUri = Uri
                    .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
            DocumentFile top = DocumentFile.fromTreeUri(helper.activity, treeUri);
            String[] pathItem = path.split("/");
            //当前位置
            DocumentFile current = top;
            for (int i = 0; i < pathItem.length; i++) {
                if (!pathItem[i].equals("")) {
                    // A missing segment sets current to null, and findFile below then throws, so
                    // nothing is created.
                    current = helper.findChildSafe(current, pathItem[i]);

                }

            }
            DocumentFile file = current.findFile(fileName);
            is = helper.activity.getContentResolver().openInputStream(file.getUri());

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
            // This null is how the callback learns that the read failed.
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
        // 回调在UI线程中执行
        helper.activity.runOnUiThread(new CallbackPoster(this, buffer));
    }
}
