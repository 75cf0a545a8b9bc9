/*
 * Routes command URLs from ad content to a listener. parser takes the part after "://", uses the
 * text before any "?" as the command name and passes the "url" query parameter to the matching
 * listener method. Commands run only while a listener is set. Unknown commands, URLs without "://"
 * and createCalendarEvent lead to no action.
 */
package com.ellevio.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Mraid {

    /**
     * Callbacks the host implements, one per command; open, storePicture and playVideo receive the
     * decoded url parameter, which is null when the URL has none.
     */
    public interface MraidListener {
        public void open(String url);
        public void close();
        public void storePicture(String url);
        public void playVideo(String url);
        public void unload();
        public void createCalendarEvent();
    }

    private Context ctx;
    public MraidListener getMraidListener() {
        return mraidListener;
    }

    public void setMraidListener(MraidListener mraidListener) {
        this.mraidListener = mraidListener;
    }

    private MraidListener mraidListener;

    public Mraid(Context ctx) {
        this.ctx = ctx;
    }

    public void parser(final String url) {

        String[] dotSplitArr = url.split("://");

        if (dotSplitArr.length > 1) {

            String str = dotSplitArr[1];

            if (str != null && !"".equals(str)) {

                String[] splitArr = str.split("\\?");

                if (splitArr.length > 0) {
                    String key = splitArr[0];
                    if (key != null && !"".equals(key)) {

                        if ("open".equals(key)) {

                            String resultUrl = Uri.parse(url).getQueryParameter("url");

                            MzLog.d("resultUrl ::::: "+resultUrl);

                            if (getMraidListener() != null) {
                                getMraidListener().open(resultUrl);
                            }

                        } else if ("close".equals(key)) {

                            if (getMraidListener() != null) {
                                getMraidListener().close();
                            }

                        } else if ("storePicture".equals(key)) {

                            if (getMraidListener() != null) {
                                String storePictureUrl = Uri.parse(url).getQueryParameter("url");
                                getMraidListener().storePicture(storePictureUrl);
                            }

                        } else if ("playVideo".equals(key)) {

                            if (getMraidListener() != null) {
                                String play_Url = Uri.parse(url).getQueryParameter("url");
                                // Starts a viewer activity for the video itself and then also
                                // notifies the listener; with no url parameter only the listener
                                // is called, with null.
                                if (play_Url != null) playVideo(play_Url);
                                getMraidListener().playVideo(play_Url);
                            }

                        } else if ("createCalendarEvent".equals(key)) {

                            if (getMraidListener() != null) {
                                // 캘린더 일정 등록은 처리하지 않는다
                            }

                        } else if ("unload".equals(key)) {

                            if (getMraidListener() != null) {
                                getMraidListener().unload();
                            }

                        }

                    }
                }

            }

        }

    }


    private void playVideo(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        ctx.startActivity(intent);
    }

}
