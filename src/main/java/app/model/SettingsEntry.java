/*
 * Pairs an AppSettings object with an int priority; the only constructor always replaces the -1
 * initializer and stores the settings reference as given, even null.
 */
package app.model;

public class SettingsEntry {

    int priority = -1;

    AppSettings settings;

    public SettingsEntry(int priority, AppSettings settings){
        this.priority = priority;
        this.settings = settings;
    }

    public AppSettings getSettings() {
        return settings;
    }

    public int getPriority() {
        return priority;
    }

    public void setSettings(AppSettings settings) {
        this.settings = settings;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
