package config;

/**
 * Names of the synced settings the screens read.
 */
public final class Constants {
    /** The server's messages for the suggestions tab, one "title|message|action" a line. */
    public static final String ALARM_MESSAGES = "sida_assistant_settings_alarm_messages";
}
