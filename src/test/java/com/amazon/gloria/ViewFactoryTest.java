/*
 * Exercises ViewFactory both as a builder of view trees from JSON templates and as an evaluator of
 * "@{...}" expressions. A template from factory.template is turned into views by create, then
 * filled from a JSON data object by bind, which may be called again with other data. Ids written
 * as '@+id/...' map to resource or generated ids that the factory remembers and can save to and
 * restore from a Bundle. The expression tests cover arithmetic, logic, values put into the
 * factory, defaults for bad input, dimension units and resource maps added with putResourceMap.
 */
package com.amazon.gloria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amazon.hyphen.HyphenatedTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewFactoryTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * There are fourteen top-level children, and the test reads them by position, so adding or
     * moving one shifts every later getChildAt index. The RelativeLayout child refers to
     * '@+id/top' before that view is declared. The box's visibility expression holds escaped
     * double quotes.
     */
    private static final String SCREEN = "{'type':'LinearLayout','orientation':'vertical','children':["
            + "{'type':'TextView','id':'@+id/title','text':'@{title}','textColor':'@{color}'},"
            + "{'type':'RelativeLayout','children':["
            + "  {'type':'TextView','id':'@+id/below','text':'second','layout_below':'@+id/top'},"
            + "  {'type':'Button','id':'@+id/top','text':'first'}]},"
            + "{'type':'ImageView','url':'@{image}'},"
            + "{'type':'ScrollView','children':[{'type':'Space'}]},"
            + "{'type':'RecyclerView','layoutManager':'LinearLayoutManager','orientation':'horizontal',"
            + "  'snapHelper':'PagerSnapHelper'},"
            + "{'type':'ProgressBar','max':10,'progress':'@{done}'},"
            + "{'type':'SeekBar'},{'type':'RatingBar','numStars':5},{'type':'Switch','checked':true},"
            + "{'type':'EditText','hint':'name'},{'type':'TextClock'},"
            + "{'type':'FrameLayout','children':[{'type':'ImageButton'},{'type':'CheckBox'},"
            + "  {'type':'ToggleButton'},{'type':'HyphenatedTextView','text':'hyphenated'},"
            + "  {'type':'RecyclerView','layoutManager':'GridLayoutManager','spanCount':3,"
            + "   'snapHelper':'LinearSnapHelper'}]},"
            + "{'type':'View','id':'@+id/box','visibility':'@{shown ? \\\"visible\\\" : \\\"gone\\\"}',"
            + "  'padding':'@{pad}','backgroundColor':'#00ff00'},"
            + "{'type':'View','layout_width':'12px','layout_height':'match_parent','layout_weight':2,"
            + "  'backgroundShape':{'shape':'oval','color':'@{color}'}}]}";

    private static JSONObject json(String text) throws JSONException {
        // Every single quote becomes a double quote, so templates read easily inside Java strings.
        return new JSONObject(text.replace('\'', '"'));
    }

    @Test
    public void templateBuildsTheViewTreeAndBindsData() throws Exception {
        ViewFactory factory = new ViewFactory(mApp);
        // no "version": counts as 1
        ViewTemplate template = factory.template(json(SCREEN));
        // A null listener is accepted by create and by bind.
        LinearLayout root = (LinearLayout) template.create(mApp, null);

        assertEquals(LinearLayout.VERTICAL, root.getOrientation());
        assertEquals(14, root.getChildCount());
        TextView title = (TextView) root.getChildAt(0);
        // findNameOfView gives back the template name of a view, and findViewByName finds that
        // view again under root.
        assertEquals("@+id/title", ViewFactory.findNameOfView(title));
        assertEquals(title, factory.findViewByName("@+id/title", root));
        RelativeLayout relative = (RelativeLayout) root.getChildAt(1);
        RelativeLayout.LayoutParams below = (RelativeLayout.LayoutParams) relative.getChildAt(0).getLayoutParams();
        // The rule holds the id of a sibling declared after it, so forward references resolve, and
        // that id is not 0.
        assertEquals(relative.getChildAt(1).getId(), below.getRules()[RelativeLayout.BELOW]);
        assertNotEquals(0, relative.getChildAt(1).getId());
        assertTrue(root.getChildAt(2) instanceof ImageView);
        assertTrue(root.getChildAt(3) instanceof ScrollView);
        RecyclerView recycler = (RecyclerView) root.getChildAt(4);
        LinearLayoutManager manager = (LinearLayoutManager) recycler.getLayoutManager();
        assertEquals(LinearLayoutManager.HORIZONTAL, manager.getOrientation());
        // A snap helper attaches as the RecyclerView's fling listener, which is how its type is
        // checked.
        assertTrue(recycler.getOnFlingListener() instanceof PagerSnapHelper);
        ProgressBar progress = (ProgressBar) root.getChildAt(5);
        assertEquals(10, progress.getMax());
        assertTrue(root.getChildAt(6) instanceof SeekBar);
        assertEquals(5, ((RatingBar) root.getChildAt(7)).getNumStars());
        assertTrue(((Switch) root.getChildAt(8)).isChecked());
        assertEquals("name", ((EditText) root.getChildAt(9)).getHint().toString());
        assertTrue(root.getChildAt(10) instanceof TextClock);
        FrameLayout frame = (FrameLayout) root.getChildAt(11);
        assertTrue(frame.getChildAt(0) instanceof ImageButton);
        assertTrue(frame.getChildAt(1) instanceof CheckBox);
        assertTrue(frame.getChildAt(2) instanceof ToggleButton);
        assertEquals("hyphenated", ((HyphenatedTextView) frame.getChildAt(3)).getText().toString());
        RecyclerView grid = (RecyclerView) frame.getChildAt(4);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(grid.getOnFlingListener() instanceof LinearSnapHelper);
        View last = root.getChildAt(13);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) last.getLayoutParams();
        // '12px' is taken as raw pixels, and the layout weight as the float 2.
        assertEquals(12, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(2f, params.weight, 0f);

        // bind fills only the '@{...}' attributes: title text, red text color, progress 4 of max
        // 10, visibility false → "gone", and padding 3px.
        template.bind(root, json("{'title':'Kitchen','color':'#ff0000','done':4,'shown':false,'pad':'3px'}"), null);
        assertEquals("Kitchen", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(4, progress.getProgress());
        View box = root.getChildAt(12);
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(3, box.getPaddingTop());
        // The fixed backgroundColor from the template is still in place after bind.
        assertEquals(Color.GREEN, ((ColorDrawable) box.getBackground()).getColor());
        GradientDrawable shape = (GradientDrawable) last.getBackground();
        assertEquals(GradientDrawable.OVAL, shape.getShape());
        // The oval's color uses the same '@{color}' value, #ff0000, so it is red too.
        assertEquals(Color.RED, shape.getColor().getDefaultColor());

        // A second bind changes the keys it carries. '2dp' becomes round(2 × density) pixels, for
        // example 4 at density 2.0.
        template.bind(root, json("{'shown':true,'pad':'2dp'}"), null);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(Math.round(2 * mApp.getResources().getDisplayMetrics().density), box.getPaddingTop());

        List<String> urls = new ArrayList<>();
        // scanExtras reports the ImageView's url filled from the data as an attribute name and
        // value, without any views.
        template.scanExtras(json("{'image':'http://127.0.0.1/lamp.png'}"),
                (name, value) -> urls.add(name + "=" + value));
        assertEquals("[url=http://127.0.0.1/lamp.png]", urls.toString());
    }

    @Test(expected = JSONException.class)
    public void templateOfUnknownVersionIsRejected() throws Exception {
        // A template declaring version 2 is rejected with JSONException, while one with no version
        // is accepted above.
        new ViewFactory(mApp).template(json("{'version':2,'type':'View'}"));
    }

    @Test
    public void expressionsEvaluateToTypedValues() throws Exception {
        ViewFactory factory = new ViewFactory(mApp);
        factory.put("home", json("{'rooms':['hall','den'],'lights':3}"));
        // Multiplication comes first: 1 + 2 × 3 = 7. The second argument is the default.
        assertEquals(7, factory.evalInteger("@{1 + 2 * 3}", 0));
        // Division is done in floating point: 5 / 2 gives 2.5, not 2.
        assertEquals(2.5f, factory.evalFloat("@{5 / 2}"), 0f);
        assertTrue(factory.evalBoolean("@{2 >= 1 && !(3 == 4) || false}"));
        // '@home' reads the JSON put under "home", and rooms[1] is 'den'.
        assertEquals("den", factory.evalString("@{@home.rooms[1]}"));
        assertEquals(2, factory.evalInteger("@{@home.rooms.length}", 0));
        // '??' yields its right side when the left side is missing.
        assertEquals("none", factory.evalString("@{@home.missing ?? 'none'}"));
        assertEquals("many", factory.evalString("@{@home.lights > 2 ? 'many' : 'few'}"));
        // Text around '@{...}' is kept, giving "Lights: " followed by 3.
        assertEquals("Lights: 3", factory.evalString("Lights: @{@home.lights}"));
        // only '@' names resolve: plain text stays text
        factory.put("title", "Hall");
        assertEquals("Hall", factory.evalString("@title"));
        assertEquals("title", factory.evalString("title"));
        assertEquals(5, factory.evalInteger("@{max(2, 5)}", 0));
        // abs(-2.6) is 2.6, and round makes it 3.
        assertEquals(3, factory.evalInteger("@{round(abs(-2.6))}", 0));
        float density = mApp.getResources().getDisplayMetrics().density;
        // Each dp is multiplied by the display density, so 2dp + 3dp = 5 × density pixels.
        assertEquals(5 * density, factory.evalFloatDimension("@{2dp + 3dp}", 0), 0.01f);
        factory.setScalingFactor(2f);
        // setScalingFactor makes its value readable as '@scalingFactor'.
        assertEquals(2f, factory.evalFloat("@{@scalingFactor}"), 0f);
        // An unknown function and a cut-off expression both fall back to the default given, 0 and
        // -1.
        assertEquals(0, factory.evalInteger("@{nothing(1)}", 0));
        assertEquals(-1, factory.evalInteger("@{1 +}", -1));
    }

    @Test
    public void namesBeginningWithModAreVariables() throws Exception {
        ViewFactory factory = new ViewFactory(mApp);
        // 'mode' starts with the operator word 'mod' but is still read as a data variable, while
        // '7 mod 4' below gives the remainder 3.
        ViewTemplate template = factory.template(json("{'type':'TextView','text':'@{mode}'}"));
        TextView view = (TextView) template.create(mApp, null);
        template.bind(view, json("{'mode':'eco'}"), null);
        assertEquals("eco", view.getText().toString());
        assertEquals(3, factory.evalInteger("@{7 mod 4}", 0));
    }

    @Test
    public void resourcesResolveThroughTheResourceMap() throws Exception {
        // putResourceMap adds the app's R class under the prefix "R", so '@R.string.app_name'
        // reads that string resource.
        ViewFactory factory = new ViewFactory(mApp).putResourceMap("R", com.amazon.multimodal.smarthome.R.class);
        assertEquals("Smart Home", factory.evalString("@{@R.string.app_name}"));
        assertEquals(R.id.view_tag, factory.evalResourceId("@{@R.id.view_tag}", 0));
        // Each entry pairs state flags with a color; the entry with no states gives the default
        // color.
        ColorStateList states = factory.evalColorStateList(new JSONArray(
                "[{\"state_pressed\":true,\"color\":\"#ff0000\"},{\"color\":\"#0000ff\"}]"), 0);
        assertEquals(Color.RED, states.getColorForState(new int[] {android.R.attr.state_pressed}, 0));
        assertEquals(Color.BLUE, states.getDefaultColor());
        // a fixed id named in a template
        View view = factory.template(json("{'type':'View','id':'@+id/view_tag'}")).create(mApp, null);
        // A '@+id/' name matching an existing resource id takes that id instead of a generated
        // one.
        assertEquals(R.id.view_tag, view.getId());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aSizeFromTheThemeIsTakenInPixels() throws Exception {
        // android.R is added under "A", and '@attr/listPreferredItemHeight' in the template reads
        // that theme attribute.
        ViewFactory factory = new ViewFactory(mApp).putResourceMap("A", android.R.class);
        View root = factory.template(json("{'type':'FrameLayout','children':["
                + "{'type':'TextView','text':'x','textSize':'@attr/listPreferredItemHeight'}]}")).create(mApp, null);
        TypedArray theme = mApp.obtainStyledAttributes(new int[] {android.R.attr.listPreferredItemHeight});
        assertEquals(theme.getDimension(0, 0), ((TextView) ((FrameLayout) root).getChildAt(0)).getTextSize(), 0.5f);
    }

    @Test
    public void aMalformedColorFallsBackToTheDefault() {
        ViewFactory factory = new ViewFactory(mApp);
        // '#12345' has five hex digits and is not a valid color, so the given default, blue, is
        // used.
        assertEquals(Color.BLUE, factory.evalColorStateList("#12345", Color.BLUE).getDefaultColor());
    }

    @Test
    public void savedIdsAreRestored() throws Exception {
        ViewFactory factory = new ViewFactory(mApp);
        View first = factory.template(json("{'type':'View','id':'@+id/a'}")).create(mApp, null);
        Bundle state = new Bundle();
        // The saved state holds the id given to '@+id/a'. A new factory restoring it gives the
        // same name the same id, and a new name '@+id/b' a different one.
        factory.saveInstanceState(state);

        ViewFactory restored = new ViewFactory(mApp);
        restored.restoreInstanceState(state);
        View again = restored.template(json("{'type':'View','id':'@+id/a'}")).create(mApp, null);
        View other = restored.template(json("{'type':'View','id':'@+id/b'}")).create(mApp, null);
        assertEquals(first.getId(), again.getId());
        assertNotEquals(first.getId(), other.getId());
    }
}
