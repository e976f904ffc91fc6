/*
 * Drives ToolbarSearchManager on a titled Toolbar added to the example activity's content.
 * Starting search mode puts the search view into a visible parent. The back key closes search once
 * and is then reported as unhandled. The state listener records open, then closed. While search is
 * open, a SearchViewSuggestionsAdapter is filled with two suggestions and its count, strings and
 * row views are checked.
 */
package amazon.fluid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.R;
import amazon.fluid.activity.FluidExampleActivity;
import amazon.fluid.widget.SearchViewSuggestionsAdapter;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolbarSearchManagerTest {

    @Test
    public void searchOpensClosesOnBackAndOffersSuggestions() {
        Activity activity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setTitle("Devices");
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(toolbar);
        ToolbarSearchManager search = new ToolbarSearchManager(toolbar);
        final List<ToolbarSearchManager.SearchState> states = new ArrayList<>();
        search.setOnSearchStateChangedListener(new ToolbarSearchManager.OnSearchStateChangedListener() {
            @Override
            public void onSearchStateChanged(ToolbarSearchManager.SearchState searchState) {
                states.add(searchState);
            }
        });

        search.startSearchMode();
        // A second of looper time lets the opening's posted and animated work finish before the
        // view tree is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(search.isSearchModeActivated());
        View searchView = search.getSearchView();
        assertNotNull(searchView.getParent());
        // The search view must be attached to a parent that is visible, not just created.
        assertEquals(View.VISIBLE, ((View) searchView.getParent()).getVisibility());

        SearchViewSuggestionsAdapter suggestions = new SearchViewSuggestionsAdapter(activity);
        List<CharSequence> words = new ArrayList<>();
        words.add("kitchen light");
        words.add("kitchen plug");
        suggestions.setSearchSuggestions(words);
        search.getSearchView().setSuggestionsAdapter(suggestions);
        // The adapter's count equals the number of suggestions given.
        assertEquals(2, suggestions.getCount());
        assertEquals("kitchen plug", suggestions.getSuggestionString(1));
        // The FrameLayout serves only as the parent passed for inflating the row.
        View row = suggestions.getView(0, null, new FrameLayout(activity));
        assertEquals("kitchen light", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // Back while search is open is consumed and returns true.
        assertTrue(search.onBackPressed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(search.isSearchModeActivated());
        // With search closed, back is not consumed and returns false, leaving it to the caller.
        assertFalse(search.onBackPressed());
        // The listener heard exactly two changes, in this order.
        assertEquals(List.of(ToolbarSearchManager.SearchState.OPEN, ToolbarSearchManager.SearchState.CLOSED), states);
    }
}
