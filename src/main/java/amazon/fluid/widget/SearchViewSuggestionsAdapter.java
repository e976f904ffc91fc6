/*
 * Feeds a list of suggestion strings to a list view through a CursorAdapter by wrapping them in an
 * in-memory cursor with an id column and a text column. The constructor creates that cursor once
 * and keeps it. setSearchSuggestions replaces the cursor's rows in place and then notifies
 * observers so the rows are bound again. newView inflates a row and caches its text view as a tag,
 * and bindView fills it from the text column. Every typed getter of the cursor goes through one
 * lookup that checks the current row and maps column 0 to the row position and column 1 to the
 * suggestion.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchViewSuggestionsAdapter extends CursorAdapter {
    /**
     * The COLUMN_INDEX constants index into this array; CursorAdapter looks up the "_id" column by
     * name.
     */
    private static final String[] CURSOR_COLUMNS = new String[] { "_id", "text" };
    private static final int COLUMN_INDEX_ID = 0;
    private static final int COLUMN_INDEX_TEXT = 1;

    private final SuggestionsCursor mCursor;

    public SearchViewSuggestionsAdapter(Context context) {
        super(context, new SuggestionsCursor(), 0);
        // The cast holds because the constructor passed a SuggestionsCursor to super, so this same
        // instance is reused and refilled rather than swapped.
        mCursor = (SuggestionsCursor)getCursor();
    }

    public void setSearchSuggestions(List<CharSequence> suggestions) {
        mCursor.setSearchSuggestions(suggestions);
        // The row count comes from the suggestion list's size, so observers must be told that it
        // may have changed.
        notifyDataSetChanged();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View listItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.f_search_view_suggestion_list_item, parent, false);
        // Keeping the text view as a keyed tag lets bindView skip a findViewById call on every
        // rebind.
        listItem.setTag(R.id.f_primary_text, listItem.findViewById(android.R.id.text1));
        return listItem;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView primaryText = (TextView)view.getTag(R.id.f_primary_text);
        // CursorAdapter moves the cursor to the row being bound before calling this, so get reads
        // the current mPos.
        primaryText.setText(cursor.getString(COLUMN_INDEX_TEXT));
    }

    public String getSuggestionString(int position) {
        // CursorAdapter's getItem moves the shared cursor to the position and returns it, or
        // returns null when the adapter holds no valid data.
        Cursor c = (Cursor)getItem(position);
        return (c != null) ? c.getString(COLUMN_INDEX_TEXT) : null;
    }

    /**
     * Implements a cursor over the list of search suggestions.
     */
    private static class SuggestionsCursor extends AbstractCursor {

        private final List<CharSequence> mSuggestions = new ArrayList<>();

        /**
         * The rows are copied into the owned list, so later changes to the caller's list don't
         * alter the rows; null leaves no rows.
         */
        void setSearchSuggestions(List<CharSequence> suggestions) {
            mSuggestions.clear();
            if (suggestions != null) {
                mSuggestions.addAll(suggestions);
            }
        }

        private Object get(int column) {
            int numColumns = CURSOR_COLUMNS.length;
            Object result;

            // mPos is -1 before the first move and equals getCount() after moving past the last
            // row.
            if (mPos < 0) {
                throw new CursorIndexOutOfBoundsException("Before first row.");
            }

            if (mPos >= mSuggestions.size()) {
                throw new CursorIndexOutOfBoundsException("After last row.");
            }

            // Only the id and text columns are backed by data; the id is the row position.
            switch (column) {
                case COLUMN_INDEX_ID:
                    // The id is the row position, so the third row gives id 2, which getLong reads
                    // by parsing "2".
                    result = mPos;
                    break;
                case COLUMN_INDEX_TEXT:
                    result = mSuggestions.get(mPos);
                    break;
                default:
                    throw new CursorIndexOutOfBoundsException("Requested column: " + column
                            + ", # of columns: " + numColumns);
            }
            return result;
        }

        @Override
        public int getCount() {
            return mSuggestions.size();
        }

        @Override
        public String[] getColumnNames() {
            return CURSOR_COLUMNS;
        }

        @Override
        public String getString(int column) {
            Object val = get(column);
            // The text column holds a CharSequence, so toString returns its plain characters.
            return (val != null) ? val.toString() : null;
        }

        @Override
        public short getShort(int column) {
            Object val = get(column);
            return (val != null) ? Short.parseShort(val.toString()) : 0;
        }

        @Override
        public int getInt(int column) {
            Object val = get(column);
            return (val != null) ? Integer.parseInt(val.toString()) : 0;
        }

        @Override
        public long getLong(int column) {
            Object val = get(column);
            return (val != null) ? Long.parseLong(val.toString()) : 0;
        }

        @Override
        public float getFloat(int column) {
            Object val = get(column);
            return (val != null) ? Float.parseFloat(val.toString()) : 0.0f;
        }

        @Override
        public double getDouble(int column) {
            Object val = get(column);
            return (val != null) ? Double.parseDouble(val.toString()) : 0.0;
        }

        @Override
        public byte[] getBlob(int column) {
            Object value = get(column);
            return (byte[])value;
        }

        @Override
        public int getType(int column) {
            // Column 0 holds a boxed Integer and reports INTEGER; column 1 holds a CharSequence,
            // matches none of the earlier checks and reports STRING.
            Object obj = get(column);
            if (obj == null) {
                return Cursor.FIELD_TYPE_NULL;
            } else if (obj instanceof byte[]) {
                return Cursor.FIELD_TYPE_BLOB;
            } else if ((obj instanceof Float) || (obj instanceof Double)) {
                return Cursor.FIELD_TYPE_FLOAT;
            } else if ((obj instanceof Long) || (obj instanceof Integer)
                    || (obj instanceof Short) || (obj instanceof Byte)) {
                return Cursor.FIELD_TYPE_INTEGER;
            } else {
                return Cursor.FIELD_TYPE_STRING;
            }
        }

        @Override
        public boolean isNull(int column) {
            // The id column is never null; the text column is null only when the given list held a
            // null entry.
            return get(column) == null;
        }
    };

}
