/*
 * Downloads one image in the background: the first execute argument is its URL, and the bytes are
 * streamed into a file under a folder on external storage, named from the current time in
 * yyyyMMdd_HHmmss form plus ".jpg". The task returns nothing, and its pre and post hooks add no
 * work, so callers get no result back.
 */
package com.ellevio.common;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MraidImageDownload extends AsyncTask<String, Void, Void> {

    private final String SAVE_FOLDER = "/mezzo_dowload";
    private String fileName;

    @Override
    protected Void doInBackground(String... params) {

        // Sd카드 경로로 SAVE_FOLDER라는 상수명을 가지는 문자열을 붙인다.
        String strFolderPath = Environment.getExternalStorageDirectory().toString() + SAVE_FOLDER;

        // 해당 경로에 폴더가 존재하지 않으면 폴더를 만든다.
        File fileCacheItem = new File(strFolderPath);
        // mkdirs also creates missing parent folders; its result is not checked, so a failure
        // shows up later when the output stream cannot be opened.
        if (!fileCacheItem.exists()) {
            fileCacheItem.mkdirs();
        }

        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
        fileName = sdf.format(today);

        fileCacheItem = new File(strFolderPath + "/" + fileName);
        if (fileCacheItem.exists()) {
        }

        // Only the first argument is read, so execute must be given at least one.
        String picUrl = params[0];

        // 파일명에 확장자를 붙인다.
        strFolderPath += ("/" + fileName + ".jpg");


        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File file = new File(strFolderPath);
        try {
            conn = (HttpURLConnection) new URL(picUrl).openConnection();

            byte[] buffer = new byte[8192];
            is = conn.getInputStream();
            fos = new FileOutputStream(file);

            // Copies in chunks of at most 8192 bytes until read returns -1 at end of stream; a
            // 20000-byte image needs at least three reads, for example 8192, 8192 and 3616.
            while (true) {
                int readCount = is.read(buffer);
                if (readCount <= 0) {
                    break;
                }
                fos.write(buffer, 0, readCount);
            }
            is.close();
            fos.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // A download that fails partway leaves no partial image behind.
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
            if (conn != null) conn.disconnect();
            file.delete();
        }


        return null;
    }

    //작업 시작 전
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //작업 종료
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
