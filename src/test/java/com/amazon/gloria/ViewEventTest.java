/*
 * Checks that views built from a JSON template by ViewFactory turn user and widget actions into
 * ViewEvent objects for the listener given to create. A listener gets them through onBind only
 * when it also implements ViewFactory.EventListener. Each event carries a name, the AndroidIntent
 * parsed from the template attribute as data, and for some events an extra such as the new checked
 * state, text or rating. Values set by bind raise no events, and a plain Listener only sees the
 * intents handed to it while views are created.
 */
package com.amazon.gloria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Switch;

import com.amazon.gloria.property.AndroidIntent;
import com.amazon.gloria.proto.ProtoEditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewEventTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Single quotes are swapped for double quotes by json(). Each handler string becomes an
     * AndroidIntent: onClick is checked as a URI, the others as commands.
     */
    private static final String SCREEN = "{'type':'LinearLayout','children':["
            + "{'type':'Button','text':'Go','onClick':'http://127.0.0.1/go','onFocusChange':'focus(x)'},"
            + "{'type':'Switch','checked':'@{on}','onCheckedChanged':'toggle(x)'},"
            + "{'type':'EditText','onTextChanged':'typed(x)','onDoneKey':'done(x)','onBackKey':'back(x)'},"
            + "{'type':'RatingBar','numStars':5,'onRatingChanged':'rate(x)'},"
            + "{'type':'ScrollView','layout_width':100,'layout_height':100,'onScroll':'scrolled(x)',"
            + "  'children':[{'type':'View','minHeight':1000}]},"
            + "{'type':'RecyclerView','layoutManager':'LinearLayoutManager','onScroll':'listed(x)'}]}";

    /** A host listener: events reach it through onBind. */
    static class Events implements ViewFactory.Listener, ViewFactory.EventListener {
        /**
         * Events in arrival order; last() checks the newest one.
         */
        final List<ViewEvent> events = new ArrayList<>();

        @Override
        public void onBind(View view, String name, Object value) {
            // With an EventListener, create and bind make no onBind calls (events stays empty in
            // the first test), so the values that arrive here are ViewEvents.
            events.add((ViewEvent) value);
        }

        ViewEvent last(String name) {
            // Throws IndexOutOfBoundsException when nothing has arrived, which fails the test.
            ViewEvent event = events.get(events.size() - 1);
            assertEquals(name, event.getName());
            return event;
        }
    }

    private static JSONObject json(String text) throws Exception {
        // Every single quote becomes a double quote, so a template cannot hold a literal single
        // quote in its text.
        return new JSONObject(text.replace('\'', '"'));
    }

    private static String command(ViewEvent event) {
        return ((AndroidIntent) event.getData()).command;
    }

    @Test
    public void viewEventsReachTheListenerTheViewWasCreatedWith() throws Exception {
        ViewTemplate template = new ViewFactory(mApp).template(json(SCREEN));
        Events listener = new Events();
        LinearLayout root = (LinearLayout) template.create(mApp, listener);
        Switch toggle = (Switch) root.getChildAt(1);
        // bind sets the switch from 'on', which is true, without raising an event.
        template.bind(root, json("{'on':true}"), listener);
        // values set by bind raise no events
        assertTrue(toggle.isChecked());
        assertTrue(listener.events.isEmpty());

        root.getChildAt(0).performClick();
        assertEquals("http://127.0.0.1/go",
                ((AndroidIntent) listener.last("Click").getData()).uri.toString());
        root.getChildAt(0).getOnFocusChangeListener().onFocusChange(root.getChildAt(0), true);
        // The extra of a focus event is the new focus state.
        assertEquals(Boolean.TRUE, listener.last("FocusChange").getExtra());

        toggle.performClick();
        assertEquals("toggle(x)", command(listener.last("CheckedChanged")));
        // The click flipped the switch from checked to unchecked, so the extra is false.
        assertEquals(Boolean.FALSE, listener.last("CheckedChanged").getExtra());

        EditText edit = (EditText) root.getChildAt(2);
        edit.setText("lamp");
        assertEquals("lamp", listener.last("TextChanged").getExtra());
        // Calling onEditorAction simulates the IME key: IME_ACTION_DONE reaches onDoneKey and
        // ProtoEditText.IME_ACTION_BACK_BUTTON reaches onBackKey.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("done(x)", command(listener.last("DoneKey")));
        edit.onEditorAction(ProtoEditText.IME_ACTION_BACK_BUTTON);
        assertEquals("back(x)", command(listener.last("BackKey")));

        ((RatingBar) root.getChildAt(3)).setRating(4);
        ViewEvent rating = listener.last("RatingChanged");
        assertEquals(4f, rating.getExtra());
        // The rating was set from code, not by touch, so the event is not marked as
        // user-generated.
        assertFalse(rating.isUserGenerated());

        ScrollView scroll = (ScrollView) root.getChildAt(4);
        // The 100×100 measure and layout let the 1000-high child scroll. scrollTo moves it, but
        // the event only comes when the tree observer dispatches.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 100);
        scroll.scrollTo(0, 50);
        // what the view root does on its next frame
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(scroll.getViewTreeObserver());
        assertEquals("scrolled(x)", command(listener.last("ScrollChanged")));

        RecyclerView list = (RecyclerView) root.getChildAt(5);
        // Three plain items give the list content; the layout pass below raises a scroll event
        // without any user action.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);
        ViewEvent listed = listener.last("ScrollChanged");
        assertEquals("listed(x)", command(listed));
        // A scroll caused by layout alone is marked internal only.
        assertTrue(listed.isInternalOnly());
    }

    @Test
    public void withAPlainListenerTheHostWiresTheIntents() throws Exception {
        ViewTemplate template = new ViewFactory(mApp).template(json(SCREEN));
        List<String> wired = new ArrayList<>();
        // A lambda is only a plain Listener. While views are created, onBind receives each handler
        // attribute name with its AndroidIntent value.
        View root = template.create(mApp, (view, name, value) -> wired.add(name + "=" + value.getClass().getSimpleName()));
        assertTrue(wired.toString(), wired.contains("onClick=AndroidIntent"));
        assertTrue(wired.toString(), wired.contains("onDoneKey=AndroidIntent"));
        assertTrue(wired.toString(), wired.contains("onRatingChanged=AndroidIntent"));
        // no view event is sent to a listener that is not an EventListener
        wired.clear();
        ((ViewGroup) root).getChildAt(0).performClick();
        // A click after creation reaches no listener, because this one is not an EventListener.
        assertTrue(wired.isEmpty());
    }
}
