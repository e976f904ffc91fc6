/*
 * Checks, under Robolectric, that markup strings turn into Spanned text carrying the expected
 * spans. Most tests call Markup.fromMarkup directly, with a MarkupStyle built from a TextView and
 * empty Attributes. The only helper pulls out the single span of a type over the whole text.
 * linksAndActionsFire takes the template route instead: a ViewFactory template binds the markup
 * into a TextView, and clicking its spans is checked against the listener's events and the
 * activity's next started intent. The last test sets markup through the static setter on
 * ProtoTextView's wrapper.
 */
package com.amazon.gloria.markup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.amazon.gloria.ViewEvent;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.ViewTemplate;
import com.amazon.gloria.proto.ProtoTextView;
import com.amazon.gloria.resources.Attributes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarkupTest {
    /**
     * Robolectric's application context, used for views built outside an activity.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * One string with every element the tests look for: bold, italic, a red font, a link, an
     * action with a name and a value, a list item, a heading and an image. Both
     * markupBecomesStyledText and linksAndActionsFire parse it.
     */
    private static final String HTML = "<p>Hello <b>bold</b> <i>it</i> <font color='#ff0000'>red</font> "
            + "<a href='http://127.0.0.1/help'>help</a> <action name='open' value='lamp'>open</action></p>"
            + "<ul><li>one</li></ul><h1>Head</h1><img src='http://127.0.0.1/i.png' alt='pic'/>";

    /**
     * Fails unless exactly one span of the type covers some part of the text. The assertion
     * message is the type's simple name, so a failure says which span was missing or repeated.
     */
    private static <T> T only(Spanned text, Class<T> type) {
        T[] spans = text.getSpans(0, text.length(), type);
        assertEquals(type.getSimpleName(), 1, spans.length);
        return spans[0];
    }

    @Test
    public void markupBecomesStyledText() {
        TextView view = new TextView(mApp);
        Spanned text = Markup.fromMarkup(HTML, new MarkupStyle.Builder(view).build(), new Attributes());

        assertTrue(text.toString(), text.toString().contains("Hello bold it red help open"));
        assertTrue(text.toString(), text.toString().contains("one"));
        assertTrue(text.toString(), text.toString().contains("Head"));
        // Only the <i> produces a StyleSpan, so exactly one exists and it is italic. Bold is
        // carried by a HeaderSpan instead, as the list below checks.
        assertEquals(Typeface.ITALIC, only(text, StyleSpan.class).getStyle());
        // bold and the header take the style's header spans
        List<String> headers = new ArrayList<>();
        for (HeaderSpan span : text.getSpans(0, text.length(), HeaderSpan.class)) {
            // Trimmed so spaces or newlines at a span's edges do not change the compared text.
            headers.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim());
        }
        // Bold comes before Head here, matching their order in the markup.
        assertEquals("[bold, Head]", headers.toString());
        ForegroundColorSpan red = only(text, ForegroundColorSpan.class);
        assertEquals(Color.RED, red.getForegroundColor());
        assertEquals("red", text.subSequence(text.getSpanStart(red), text.getSpanEnd(red)).toString());
        assertEquals("http://127.0.0.1/help", only(text, URLSpan.class).getURL());
        assertEquals("open", only(text, ActionSpan.class).getAction().name);
        // Called only for its assertion: the single <li> must give exactly one ListItemSpan.
        only(text, ListItemSpan.class);
        assertEquals("http://127.0.0.1/i.png", only(text, InlineImageSpan.class).getSource());
    }

    @Test
    public void blankLinesBeforeAHeadingAndEmptyParagraphsStayPlain() {
        MarkupStyle style = new MarkupStyle.Builder(new TextView(mApp)).build();
        Spanned text = Markup.fromMarkup("<p>a</p><h1>Head</h1>", style, new Attributes());
        HeaderSpan head = only(text, HeaderSpan.class);
        assertEquals("Head", text.subSequence(text.getSpanStart(head), text.getSpanEnd(head)).toString());
        // The empty paragraph adds nothing of its own: the output is a, one blank line, then b.
        assertEquals("a\n\nb", Markup.fromMarkup("<p>a</p><p></p>b", style, new Attributes()).toString());
    }

    @Test
    public void linksAndActionsFire() throws Exception {
        List<ViewEvent> events = new ArrayList<>();
        // Implements both listener interfaces but keeps only bound values that are ViewEvents,
        // which is how a clicked action span reports back.
        class Events implements ViewFactory.Listener, ViewFactory.EventListener {
            @Override
            public void onBind(View view, String name, Object value) {
                if (value instanceof ViewEvent) {
                    events.add((ViewEvent) value);
                }
            }
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The html attribute reads the data key text through the @{text} binding, so the bind call
        // below supplies the markup.
        JSONObject template = new JSONObject().put("type", "TextView").put("html", "@{text}");
        ViewTemplate viewTemplate = new ViewFactory(activity).template(template);
        Events listener = new Events();
        TextView view = (TextView) viewTemplate.create(activity, listener);
        viewTemplate.bind(view, new JSONObject().put("text", HTML), listener);

        Spanned text = (Spanned) view.getText();
        // One click must yield exactly one event named EVENT_ACTION_SPAN, whose data is the
        // action's name and whose extra is its value.
        only(text, ActionSpan.class).onClick(view);
        assertEquals(1, events.size());
        assertEquals(Markup.EVENT_ACTION_SPAN, events.get(0).getName());
        assertEquals("open", events.get(0).getData());
        assertEquals("lamp", events.get(0).getExtra());

        // A URL span opens its link as an ACTION_VIEW intent, read back from the activity's queue
        // of started activities.
        only(text, URLSpan.class).onClick(view);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1/help", started.getDataString());
    }

    @Test
    public void scriptsSetMarkupWithFonts() {
        TextView view = new TextView(mApp);
        // The static setter scripts use. The check below trims the text, so surrounding whitespace
        // does not count.
        ProtoTextView.TextViewWrapper.setMarkup(view, "<font color='#00ff00'>green</font>");
        Spanned text = (Spanned) view.getText();
        assertEquals("green", text.toString().trim());
        assertEquals(Color.GREEN, only(text, ForegroundColorSpan.class).getForegroundColor());
    }
}
