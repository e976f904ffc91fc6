/*
 * Wraps one action to perform on Android: an INTENT that starts an Activity from an action string
 * and a Uri, a COMMAND that can close the current Activity, or a LIST that performs several child
 * intents in order. The convenience constructors all delegate to the five-argument constructor,
 * which fixes the type and leaves unused fields null. fire() switches on that type to run the
 * action, and equals/hashCode compare every field, so two lists are equal only when their children
 * match element by element.
 */
package com.amazon.gloria.property;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.Locale;

public class AndroidIntent {
    /**
     * Selects which fields fire() and toString() read: INTENT uses action and uri, COMMAND uses
     * action, LIST uses only childIntents.
     */
    public enum ActionType {
        INTENT, COMMAND, LIST
    }

    public final String action;
    public final String command;
    public final Uri uri;
    public final ActionType type;
    /**
     * Only set for LIST; for LIST it must be non-null, because both fire() and toString() read it
     * without a null check.
     */
    public final AndroidIntent[] childIntents;

    /**
     * A bare string becomes a VIEW intent on the parsed Uri.
     */
    public AndroidIntent(String uri) {
        this("android.intent.action.VIEW", Uri.parse(uri));
    }

    public AndroidIntent(String action, Uri uri) {
        this(ActionType.INTENT, action, null, uri, null);
    }

    public AndroidIntent(String action, String command) {
        this(ActionType.COMMAND, action, command, null, null);
    }

    public AndroidIntent(AndroidIntent[] intents) {
        this(ActionType.LIST, null, null, null, intents);
    }

    public AndroidIntent(ActionType type, String action, String command, Uri uri, AndroidIntent[] intents) {
        this.action = action;
        this.command = command;
        this.uri = uri;
        this.type = type;
        this.childIntents = intents;
    }

    /**
     * Starts the intent given in the defined context
     * @param context where to start the intent
     */
    public void fire(Context context) {
        // A null type would throw here when the switch unboxes the enum, so every instance needs
        // one of the three types.
        switch (type) {
            case INTENT:
                Intent intent = new Intent(action, uri);
                context.startActivity(intent);
                break;

            case COMMAND:
                // Only the action is checked here, never the command field; anything other than
                // "back", or a context that is not an Activity, does nothing.
                if (context instanceof Activity && "back".equals(action)) {
                    ((Activity) context).finish();
                }
                break;

            case LIST:
                // Children fire in array order against the same context, and a child may itself be
                // a LIST, so nesting recurses.
                for (AndroidIntent i : childIntents) {
                    i.fire(context);
                }
                break;
        }
    }

    @Override
    public String toString() {
        switch (type) {
            case INTENT:
                return String.format(Locale.getDefault(), "AndroidIntent<INTENT action=%s uri=%s>", action != null ? action : "<null>", uri != null ? uri : "<null>");

            case COMMAND:
                return String.format(Locale.getDefault(), "AndroidIntent<COMMAND action=%s cmd=%s>", action != null ? action : "<null>", command != null ? command : "<null>");

            case LIST:
                // Shows only the child count, not the children, so nested lists print as one short
                // line.
                return String.format(Locale.getDefault(), "AndroidIntent<LIST count=%d>", childIntents.length);

            default:
                throw new RuntimeException("Unable to convert AndroidIntent to string type=" + type);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AndroidIntent that = (AndroidIntent) o;

        // Each nullable field matches when both sides are null or both are equal.
        if (action != null ? !action.equals(that.action) : that.action != null) return false;
        if (command != null ? !command.equals(that.command) : that.command != null) return false;
        if (uri != null ? !uri.equals(that.uri) : that.uri != null) return false;
        if (type != that.type) return false;
        // Arrays.equals calls equals on each child, so nested lists are compared deeply.
        return Arrays.equals(childIntents, that.childIntents);

    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier fold over the same fields equals compares, so equal intents
        // get equal hashes.
        int result = action != null ? action.hashCode() : 0;
        result = 31 * result + (command != null ? command.hashCode() : 0);
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(childIntents);
        return result;
    }
}
