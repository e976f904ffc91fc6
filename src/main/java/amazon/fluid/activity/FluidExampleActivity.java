/*
 * Builds the example screen from its layout, fills the tab bar and list from string arrays, and
 * drives two scroll indicators from the list's scroll changes. It then checks the launching
 * intent's action and opens at most one extra job on top of the screen. If the action matches none
 * of the four constants, only the screen shows.
 */
package amazon.fluid.activity;

import amazon.fluid.alexa.R;
import amazon.fluid.app.AlexaAlertDialog;
import amazon.fluid.util.SmartDialogFactory;
import amazon.fluid.util.ThemeManager;
import amazon.fluid.widget.CircleOnLineIndicator;
import amazon.fluid.widget.CoverStateContainer;
import amazon.fluid.widget.EyeIndicator;
import amazon.fluid.widget.FluidToast;
import amazon.fluid.widget.TabBar;
import amazon.fluid.widget.VerticalScrollingListView;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Toast;

/**
 * The UI library's example: a screen with its widgets (tab bar, rings, floating action button,
 * cover, shadow frame, a list with its scrolling indicators). Started with one of the ACTION_
 * actions it also opens that job: an alert dialog, the connection dialog, keyboard entry or a
 * banner.
 */
public class FluidExampleActivity extends Activity {
    /**
     * Callers start this activity with one of these as the intent action to open that job along
     * with the screen.
     */
    public static final String ACTION_ALERT = "amazon.fluid.example.ALERT";
    public static final String ACTION_CONNECTION = "amazon.fluid.example.CONNECTION";
    public static final String ACTION_KEYBOARD = "amazon.fluid.example.KEYBOARD";
    public static final String ACTION_BANNER = "amazon.fluid.example.BANNER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before setContentView so the inflated widgets take the theme's attributes.
        setTheme(new ThemeManager(this).getRecommendedTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_example);

        TabBar tabs = findViewById(R.id.f_example_tabs);
        // One tab per entry of the string array, in array order.
        for (String tab : getResources().getStringArray(R.array.f_example_tabs)) {
            tabs.addTab(tab);
        }
        CoverStateContainer cover = findViewById(R.id.f_example_cover);
        cover.setCover(R.drawable.f_ic_smart_home);

        final VerticalScrollingListView list = findViewById(R.id.f_example_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.f_example_rows)));
        final EyeIndicator eye = findViewById(R.id.eye_indicator);
        final CircleOnLineIndicator circle = findViewById(R.id.circle_on_line_indicator);
        // Fires on every scroll change of the view tree, so both indicators follow the list as it
        // moves.
        list.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Offset, extent and range are read fresh on each change, so both indicators get
                // one consistent set for the same frame.
                int offset = list.computeVerticalScrollOffset();
                int extent = list.computeVerticalScrollExtent();
                int range = list.computeVerticalScrollRange();
                eye.setExtents(offset, extent, range);
                // Each call restarts the circle's hide timer, so it stays visible while scrolling
                // and fades once scrolling has stopped for its shown time.
                circle.show();
                circle.setExtents(offset, extent, range);
            }
        });
        // Shows the circle once on opening, so the user sees it before any scroll; it fades by
        // itself if nothing scrolls.
        circle.show();

        // A null action matches none of the constants, because each equals call is made on the
        // constant.
        String action = getIntent().getAction();
        if (ACTION_ALERT.equals(action)) {
            new AlexaAlertDialog.Builder(this)
                    .setTitle(R.string.f_no_wifi_title)
                    .setMessage(R.string.f_no_wifi_message)
                    .setPositiveButton(R.string.f_wifi_settings, null)
                    .setNegativeButton(R.string.f_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the dialog; the positive button gets no listener here.
                            dialog.cancel();
                        }
                    })
                    .show();
        } else if (ACTION_CONNECTION.equals(action)) {
            SmartDialogFactory.getSmartConnectionDialog(this).show();
        } else if (ACTION_KEYBOARD.equals(action)) {
            new KeyboardProxyActivity.Builder(this).setHint(getString(R.string.f_refine)).startActivityForResult();
        } else if (ACTION_BANNER.equals(action)) {
            FluidToast.Banner.makeText(this, getString(R.string.f_no_network_message), Toast.LENGTH_LONG).show();
        }
    }
}
