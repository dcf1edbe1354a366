package com.galverix.notification.stickers;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galverix.notification.stickers.activity.MainActivity;
import com.galverix.notification.stickers.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.originqiu.library.EditTag;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (`mvn -B test -Dtest=Start`): Android's part only. It creates and
 * binds the notification service as the system does, launches MainActivity, runs the main looper
 * and prints each card that the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Robolectric.buildService(NotificationService.class).create().bind();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.mainListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View cell = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) cell.findViewById(R.id.txt_card_name)).getText() + " | "
                    + ((TextView) cell.findViewById(R.id.txt_effect_style)).getText() + " | "
                    + ((EditTag) cell.findViewById(R.id.txt_sum_tag_view)).getTagList());
        }
    }
}
