package net.veldanor.storybranch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import net.veldanor.storybranch.bean.EasyBean2;
import net.veldanor.storybranch.bean.SubjectBean;
import net.veldanor.storybranch.ui.main.MainActivity;
import net.veldanor.storybranch.ui.start.StartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part, kept out of the default test run (README: mvn -B test -Dtest=AppLauncher): starts the
 * backend stand-in, where a writer launches a few stories, then starts the app from its LAUNCHER activity,
 * prints the titles that the home list shows and saves the screen as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        EasyBean2.DataEntity writer = newUser("13900000000", "writer1");
        call("launchNewStory", "subject", "雾中灯塔", "content", "守塔人第一次看见海上有第二盏灯。", "userId", writer.getUserId());
        call("launchNewStory", "subject", "最后一班地铁", "content", "末班车在一个地图上没有的站停了下来。", "userId", writer.getUserId());
        call("launchNewStory", "subject", "会说话的猫", "content", "早上醒来，猫对我说：今天别出门。", "userId", writer.getUserId());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        StartActivity start = start(StartActivity.class, launch);
        idle(1600);
        MainActivity main = follow(start, MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.listview_default);
        waitFor(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
        idle(500);
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            System.out.println("HOME: " + ((SubjectBean.DataEntity) list.getAdapter().getItem(i)).getSubject());
        }

        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target", "home.png");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("SCREEN: " + out.getAbsolutePath());
    }
}
