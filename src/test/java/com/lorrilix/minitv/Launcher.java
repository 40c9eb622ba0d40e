package com.lorrilix.minitv;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.minitv.activities.MainActivity;

import org.junit.Test;

/**
 * The app's start under Robolectric, its host here (README: start command): the stand-in backend,
 * then SplashActivity into MainActivity, and what the Home screen shows once loaded.
 */
public class Launcher extends AppTestBase {

    @Test
    public void start() {
        MainActivity main = startApp();
        System.out.println("Screen: " + title(main));
        ViewGroup tabs = main.findViewById(R.id.lin_tabs);
        waitFor(() -> tabs.getChildCount() > 0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("Menu tab: " + ((TextView) tabs.getChildAt(i).findViewById(R.id.tv_tab)).getText());
        }
        ListView list = homeList(main);
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            System.out.println("Row: " + ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText());
        }
    }
}
