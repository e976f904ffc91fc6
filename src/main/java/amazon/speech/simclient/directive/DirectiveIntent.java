package amazon.speech.simclient.directive;

import android.content.Intent;

/**
 * Reads the directive that the speech service put in an intent it sent to the app.
 */
public final class DirectiveIntent {
    /** The extra holding the Directive parcelable. */
    public static final String EXTRA_DIRECTIVE = "amazon.speech.simclient.directive.DIRECTIVE";

    private DirectiveIntent() {
    }

    /**
     * @return the intent's directive, or null when it carries none
     */
    public static Directive fromIntent(Intent intent) {
        return intent == null ? null : (Directive) intent.getParcelableExtra(EXTRA_DIRECTIVE);
    }
}
