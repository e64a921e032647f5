package sy.sawaisp.sawapp.model.items;

import androidx.fragment.app.Fragment;

/**
 * A drawer entry with a title, an icon, an optional counter and the fragment it opens. The
 * activity handler is never set by the constructor, so it stays null.
 */
public class NavDrawerItem {
    private String title;
    private int icon;
    private String count = "0";
    private boolean isCounterVisible = false;
    private Fragment handler;
    private Class<?> activityHandler = null;

    public NavDrawerItem(String title, int icon, Fragment handler) {
        this.title = title;
        this.icon = icon;
        this.handler = handler;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean getCounterVisibility() {
        return isCounterVisible;
    }

    public void setCounterVisibility(boolean isCounterVisible) {
        this.isCounterVisible = isCounterVisible;
    }

    public Fragment getHandler() {
        return handler;
    }

    public Class<?> getActivityHandler() {
        return activityHandler;
    }
}
