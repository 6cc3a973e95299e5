/*
 * Stores game settings in the game preferences: the selected locale, kept as Gson JSON, and a
 * sound-effects toggle. Selecting a locale also sends its ISO code to the current
 * ParseInstallation. On first run, setDefaultLocalizationSelected picks the locale from the device
 * language. isRussian dereferences the stored locale, so a locale must be saved before it is
 * called.
 */
package com.lanrevio.mathacademy.manager;

import com.google.gson.Gson;
import com.parse.ParseInstallation;
import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.model.Locale;

import java.util.List;

/**
 * Manager for general game settings
 */

public class SettingsManager {

    private static final String LOCALE_SELECTED_PREF = "locale_selected";
    private static final String SOUND_EFFECTS_STATE_PREF = "sound_effects_state";

    /**
     * Get the locale value that is currently selected
     */
    public static Locale getLocaleSelected() {
        Locale result = null;
        // Returns null until a locale has been stored; each call deserializes a new Locale object.
        if (AppController.prefsGame.getString(LOCALE_SELECTED_PREF, null) != null) {
            Gson gson = new Gson();
            result = gson.fromJson(AppController.prefsGame.getString(LOCALE_SELECTED_PREF, null), Locale.class);
        }
        return result;
    }

    /**
     * Set the locale value that is currently selected
     */
    public static boolean setLocalizationSelected(final Locale localeSelected) {
        Gson gson = new Gson();
        AppController.editorGame.putString(LOCALE_SELECTED_PREF, gson.toJson(localeSelected)).commit();

        ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
        parseInstallation.put("locale", localeSelected.getIso());
        // saveEventually queues the Parse save in the background, so the method returns true
        // without waiting for it.
        parseInstallation.saveEventually();
        return true;
    }

    /**
     * If no preferred location is selected (as in a first launch application),
     * then this function selects by intelligence the appropriate location (otherwise in English by default)
     */
    public static boolean setDefaultLocalizationSelected(final List<Locale> localeList) {
        boolean added = false;
        // Does nothing and returns false when a locale is already stored.
        if (getLocaleSelected() == null) {
            String defaultLanguage = java.util.Locale.getDefault().getLanguage();
            // The Norwegian Bokmål and Nynorsk device codes are mapped to the generic code no
            // before matching.
            if (defaultLanguage.equalsIgnoreCase("nb") || defaultLanguage.equalsIgnoreCase("nn")) {
                defaultLanguage = "no";
            }
            Locale toSetIfFound = null;
            Locale englishDefault = null;
            // If several entries share an ISO code, the last one in the list wins.
            for (Locale locale : localeList) {
                String iso = locale.getIso();
                if (iso.equalsIgnoreCase("en")) {
                    englishDefault = locale;
                }
                if (iso.equalsIgnoreCase(defaultLanguage)) {
                    toSetIfFound = locale;
                }
            }
            // Example: device language de with no de entry but an en entry selects English; with
            // neither, nothing is stored and false is returned.
            if (toSetIfFound != null) {
                setLocalizationSelected(toSetIfFound);
                added = true;
            } else if (englishDefault != null) {
                setLocalizationSelected(englishDefault);
                added = true;
            }
        }
        return added;
    }

    /**
     * Know if the Russian language is currently selected
     *
     * @return a boolean
     */
    public static boolean isRussian() {
        return getLocaleSelected().getIso().equalsIgnoreCase("ru");
    }

    public static boolean getSoundEffectsState() {
        return AppController.prefsGame.getBoolean(SOUND_EFFECTS_STATE_PREF, true);
    }

    public static boolean changeSoundEffectsState() {
        boolean current = getSoundEffectsState();
        // The default is on, so the first call turns sound off; the return re-reads the stored
        // value.
        AppController.editorGame.putBoolean(SOUND_EFFECTS_STATE_PREF, !current).commit();

        return getSoundEffectsState();
    }
}
