/*
 * Keeps the logged-in user, the editor drafts and two first-time flags in one private
 * SharedPreferences file named "storybranch". prefs() looks that file up again on every call,
 * through AppContext, so AppContext.onCreate must have run before any method here is used. Every
 * write goes through apply(), so later reads see the new value at once while the disk write
 * finishes in the background.
 */
package net.veldanor.storybranch;

import android.content.Context;
import android.content.SharedPreferences;

import net.veldanor.storybranch.bean.EasyBean2;

/**
 * The stored account, the drafts and the first-time flags, kept in SharedPreferences.
 */
public class AppConfig {
    private static AppConfig instance;

    private AppConfig() {
    }

    /**
     * Made on first call; the object holds no fields of its own, so every caller shares the same
     * stored values.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("storybranch", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "", so an absent value and an empty string look the same;
     * getUserExist is the way to ask whether a user is stored.
     */
    private String get(String key) {
        return prefs().getString(key, "");
    }

    private void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * All seven keys go in one editor and one apply, so a reader never sees half of a user; the
     * portrait is stored under "iconUrl".
     */
    public void saveUser(EasyBean2.DataEntity user, String password) {
        prefs().edit()
                .putString("userId", user.getUserId())
                .putString("phone", user.getPhone())
                .putString("password", password)
                .putString("nickname", user.getNickname())
                .putString("description", user.getDescription())
                .putString("level", user.getLevel())
                .putString("iconUrl", user.getPortrait())
                .apply();
    }

    /**
     * Removes the same seven keys that saveUser writes, so getUserExist turns false; the drafts
     * and the first-time flags stay.
     */
    public void cleanUser() {
        prefs().edit().remove("userId").remove("phone").remove("password").remove("nickname")
                .remove("description").remove("level").remove("iconUrl").apply();
    }

    public boolean getUserExist() {
        return prefs().contains("userId");
    }

    public String getUserId() {
        return get("userId");
    }

    public String getUserPhone() {
        return get("phone");
    }

    public String getUserPassword() {
        return get("password");
    }

    public String getUserNickname() {
        return get("nickname");
    }

    public String getUserDescription() {
        return get("description");
    }

    public String getUserLevel() {
        return get("level");
    }

    /**
     * null when the user has no icon.
     */
    public String getUserIconUrl() {
        return prefs().getString("iconUrl", null);
    }

    public String getHoldEditSubject() {
        return get("holdEditSubject");
    }

    public void saveHoldEditSubject(String subject) {
        put("holdEditSubject", subject);
    }

    public String getHoldEditStory() {
        return get("holdEditStory");
    }

    public void saveHoldEditStory(String story) {
        put("holdEditStory", story);
    }

    public String getHoldAddNode() {
        return get("holdAddNode");
    }

    public void saveHoldAddNode(String node) {
        put("holdAddNode", node);
    }

    /**
     * Reads true until setEditNotFirst runs, and nothing here sets it back; getFirstJielong works
     * the same way with its own key.
     */
    public boolean getFirstEdit() {
        return prefs().getBoolean("firstEdit", true);
    }

    public void setEditNotFirst() {
        prefs().edit().putBoolean("firstEdit", false).apply();
    }

    public boolean getFirstJielong() {
        return prefs().getBoolean("firstJielong", true);
    }

    public void setJielongNotFirst() {
        prefs().edit().putBoolean("firstJielong", false).apply();
    }
}
