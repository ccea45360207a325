package com.obmemex.sdklibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obmemex.sdklibrary.param.SDKParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class BitmapUtil {

    /**
     * Draws the view into a PNG under SDKParams.SDK_SAVE_PATH, or under the app's files folder
     * when that path cannot be written. Failures are only logged.
     */
    public static void savePhoto(Context context, View view) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = new File(SDKParams.SDK_SAVE_PATH);
            if (!(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
                dir = context.getFilesDir();
            }
            File file = new File(dir, "account_" + System.currentTimeMillis() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            HTLog.i("截图已保存 " + file.getAbsolutePath());
        } catch (Exception e) {
            HTLog.e("截图保存失败 " + e);
        }
    }
}
