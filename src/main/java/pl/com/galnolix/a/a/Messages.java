/*
 * Loads a localized message bundle for the default language on demand and looks up texts by key.
 */
package pl.com.galnolix.a.a;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {

    private static ResourceBundle bundle = null;
    private static Messages instance = null;
    private static  Locale locale = null;
   
    private Messages() {
    }

    static Messages getInstance() {

        Locale lcl = Locale.getDefault();
        // Reloads when none is loaded or the default language changed; while bundle is null the
        // locale is not read.
        if (bundle == null || !lcl.getLanguage().equalsIgnoreCase(locale.getLanguage())) {
            locale  = lcl;
            
            try {
                bundle = ResourceBundle.getBundle("pl_com_galnolix_stela_tools_messages", locale);
            } catch (Throwable e) {
                // Second bundle name; if both fail, bundle stays null and the next call retries.
                try {
                    bundle = ResourceBundle.getBundle("pl.com.galnolix.stela.tools.messages", locale);
                } catch (Throwable e1) {
                }
            }            
        }

        if (instance == null) {
            instance = new Messages();
        }

        return instance;
    }

    public String getMessage(String key) {
        String message;
        try {
            // No bundle, or an unknown key "Foo", gives "!Foo!".
            message = bundle != null ? bundle.getString(key) : ('!' + key + '!');
        } catch (MissingResourceException e) {
            message = '!' + key + '!';
        }

        return message;
    }
}
