/*
 * Opens a screen that loads the current user's stored icon URL into a Fresco SimpleDraweeView.
 */
package net.veldanor.storybranch.ui.user.imageshow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.drawee.view.SimpleDraweeView;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.ui.BaseActivity;

/**
 * The user's icon, shown large.
 */
public class ImageShower extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_shower);
        setTitle("头像");
        String url = AppConfig.getInstance().getUserIconUrl();
        // With no stored URL, the view is left as its layout defines it and Uri.parse is never
        // given null.
        if (url != null) {
            ((SimpleDraweeView) findViewById(R.id.image_shower)).setImageURI(Uri.parse(url));
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ImageShower.class);
        context.startActivity(intent);
    }
}
