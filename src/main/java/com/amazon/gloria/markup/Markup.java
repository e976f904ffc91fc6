/*
 * Turns an HTML-like markup string into an Android Spanned, and wires the clickable and image
 * spans in the result to a listener. The text is wrapped in an html root and parsed by the TagSoup
 * SAX parser, with MarkupImpl as the content handler. Opening tags drop zero-length marker spans
 * at the current end of the builder. Closing tags look up the newest marker of the same type,
 * remove it and lay a real span over the text appended since. Paragraph and line breaks are only
 * recorded as Tag markers, and become newlines in one pass after parsing; paragraph spans and
 * trailing whitespace are then trimmed.
 */
package com.amazon.gloria.markup;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ParagraphStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amazon.gloria.ViewEvent;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.Evaluate;
import com.amazon.gloria.proto.ProtoTextView;
import com.amazon.gloria.util.GLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Static-only helper; the private constructor below keeps it from being instantiated.
 */
public class Markup {
    private static final boolean DEBUG = false;
    /**
     * Log tag used by the dump helper.
     */
    private static final String TAG = GLog.applyPrefix(Markup.class.getSimpleName());

    /**
     * Event name that OnActionSpanClickChangeListener sends when an action span is clicked.
     */
    public static final String EVENT_ACTION_SPAN = "ActionSpan";

    /**
     * Parser class, looked up by name on the first process call and reused by every later call.
     */
    private static Class<?> sTagSoupClass;

    /**
     * Both stay null when the enum has no constant of that name, and Div.toAlignment then falls
     * back to ALIGN_NORMAL for "left" and "right".
     */
    private static Layout.Alignment sAlignLeft;
    private static Layout.Alignment sAlignRight;
    static {
        // Look up Alignment.ALIGN_LEFT and Alignment.ALIGN_RIGHT by name, since they are not
        // available on every platform version.
        for (Layout.Alignment alignment: Layout.Alignment.class.getEnumConstants()) {
            if (alignment.name().equals("ALIGN_LEFT"))
                sAlignLeft = alignment;
            else if(alignment.name().equals("ALIGN_RIGHT"))
                sAlignRight = alignment;
        }
    }

    /**
     * Converts simple markup to a Spanned by iterating over the markup, adding
     * appropriate spans along the way.
     *
     * @param text markup in same format as Html.fromHtml()
     * @param style the style to apply to the spanned string
     * @return a new Spanned
     */
    public static Spanned fromMarkup(final String text, MarkupStyle style, IAttributes iAttributes) {
        Spanned result = null;

        // Null or empty input returns an empty SpannedString without loading or running the
        // parser.
        if (text == null || text.length() == 0) {
            result = new SpannedString("");
        } else {
            // A fresh MarkupImpl is needed for each call, because it owns the builder and the list
            // and font state that parsing fills in.
            MarkupImpl impl = new MarkupImpl(style, iAttributes);
            result = impl.process(text);
        }

        return result;
    }

    /**
     * Each ActionSpan in value either gets an internal click listener that sends a ViewEvent, when
     * listener is a ViewFactory.EventListener, or is handed to listener.onBind. Every
     * InlineImageSpan is handed to listener.onBind whatever the listener type.
     */
    public static void bind(TextView view, String key, Spanned value, ViewFactory.Listener listener) {
        ActionSpan[] actionSpans = value.getSpans(0, value.length(), ActionSpan.class);
        if (actionSpans != null && actionSpans.length > 0) {
            for (ActionSpan span : actionSpans) {
                if (listener instanceof ViewFactory.EventListener) {
                    span.setListener(new OnActionSpanClickChangeListener());
                } else {
                    listener.onBind(view, key, span);
                }
            }
            // Set only when there is at least one ActionSpan; LinkMovementMethod is what routes
            // taps on the text to clickable spans.
            if (view != null) {
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        // Image spans go to onBind so the listener can load and attach their images.
        InlineImageSpan[] imageSpans = value.getSpans(0, value.length(), InlineImageSpan.class);
        if (imageSpans != null) {
            for (InlineImageSpan inlineImageSpan : imageSpans) {
                listener.onBind(view, key, inlineImageSpan);
            }
        }
    }

    /**
     * To prevent this class from being instantiated.
     */
    private Markup() {
    }

    /**
     * Returns def when val is null or not a valid integer, since Integer.valueOf throws on both.
     * For example "12" gives 12 and "abc" gives def.
     */
    private static int intWithDefault(String val, int def) {
        int result = def;
        try {
            result = Integer.valueOf(val);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Same fallback rule for floats: "1.5" gives 1.5, while null or "x" gives def.
     */
    private static float floatWithDefault(String val, float def) {
        float result = def;
        try {
            result = Float.valueOf(val);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Marker for an open font element, holding its raw attribute strings; fontToSpan interprets
     * them only when the element is closed or suspended.
     */
    private static class Font {
        public final String size;
        public final String color;
        public final String alpha;
        public final String family;
        public final String style;
        public Font(String size, String color, String alpha, String family, String style) {
            this.size = size;
            this.color = color;
            this.alpha = alpha;
            this.family = family;
            this.style = style;
        }
    }

    /**
     * Marker for an open h1 to h3; level is zero-based, so h1 is 0 and h3 is 2.
     */
    private static class Header {
        public final int level;
        public Header(int level) {
            this.level = level;
        }
    }

    /**
     * Marker for an open a element; href may be null, in which case endLink adds no URLSpan.
     */
    private static class Href {
        public final String href;
        public Href(String href) {
            this.href = href;
        }
    }

    /**
     * Marker for an open div, with its align attribute already resolved to a Layout.Alignment.
     */
    private static class Div {
        public final Layout.Alignment alignment;
        public Div(String alignment) {
            this.alignment = toAlignment(alignment);
        }
        /**
         * Case-insensitive mapping. For example "Center" gives ALIGN_CENTER, and "opposite" gives
         * ALIGN_OPPOSITE. "right" and "left" only map when the static lookup found those
         * constants; null and any other value give ALIGN_NORMAL.
         */
        private static Layout.Alignment toAlignment(String alignment) {
            return (alignment == null) ? Layout.Alignment.ALIGN_NORMAL :
                    "center".equalsIgnoreCase(alignment) ? Layout.Alignment.ALIGN_CENTER :
                    "opposite".equalsIgnoreCase(alignment) ? Layout.Alignment.ALIGN_OPPOSITE :
                            (sAlignRight != null && "right".equalsIgnoreCase(alignment)) ? sAlignRight :
                                    (sAlignLeft != null && "left".equalsIgnoreCase(alignment)) ? sAlignLeft :
                                            Layout.Alignment.ALIGN_NORMAL;
        }
    }

    /**
     * Base for zero-length break markers. Each records where newline text might go, and
     * processTags later decides, from the neighbouring markers, whether to insert it.
     */
    abstract static class Tag {
        /**
         * By default a marker is dropped when it sits at offset 0 and is the first marker, so the
         * text never starts with a blank line.
         */
        boolean shouldOmit(SpannableStringBuilder builder, Tag prev, Tag nxt) {
            return builder.getSpanStart(this) == 0 && prev == null;
        }

        /**
         * Text to insert at this marker's position; prev is the marker just before it, or null.
         */
        abstract CharSequence content(SpannableStringBuilder builder, Tag prev);
    }

    /**
     * Placed when a paragraph or header with content closes, and adds a blank line after it. It is
     * dropped when the next marker is a block start or end at the same offset, so back-to-back
     * blocks get one separator instead of two.
     */
    private static class TextBlockEndTag extends Tag {
        @Override
        boolean shouldOmit(SpannableStringBuilder builder, Tag prev, Tag nxt) {
            if (nxt instanceof TextBlockStartTag || nxt instanceof TextBlockEndTag) {
                return builder.getSpanStart(this) == builder.getSpanStart(nxt);
            } else {
                return super.shouldOmit(builder, prev, nxt);
            }
        }
        @Override
        public CharSequence content(SpannableStringBuilder builder, Tag prev) {
            return "\n\n";
        }
    }

    /**
     * Placed when a paragraph or header opens, and adds a blank line before it. A run of starts at
     * one offset keeps only the last one. At offset 0 it is dropped when first, or when only an
     * empty block precedes it.
     */
    private static class TextBlockStartTag extends Tag {
        @Override
        boolean shouldOmit(SpannableStringBuilder builder, Tag prev, Tag nxt) {
            if (nxt instanceof TextBlockStartTag) {
                return builder.getSpanStart(this) == builder.getSpanStart(nxt);
            } else {
                return builder.getSpanStart(this) == 0 && (prev == null || prev instanceof EmptyTextBlockTag);
            }
        }
        @Override
        public CharSequence content(SpannableStringBuilder builder, Tag prev) {
            return "\n\n";
        }
    }

    /**
     * Placed for a paragraph or header with no content. It is dropped when another empty block or
     * a block start follows at the same offset, or when a block end sits at the same offset before
     * it.
     */
    private static class EmptyTextBlockTag extends Tag {
        @Override
        boolean shouldOmit(SpannableStringBuilder builder, Tag prev, Tag nxt) {
            // The first two conditions test nxt against this tag's position; the last tests prev
            // and compares this tag's position with prev.
            if ((nxt instanceof EmptyTextBlockTag || nxt instanceof TextBlockStartTag)
                    && builder.getSpanStart(this) == builder.getSpanStart(nxt)) {
                return true;
            } else if (prev instanceof TextBlockEndTag) {
                return builder.getSpanStart(this) == builder.getSpanStart(prev);
            } else {
                return false;
            }
        }
        @Override
        public CharSequence content(SpannableStringBuilder builder, Tag prev) {
            // For example, with no previous marker it gives "\n" at offset 0 and "\n\n" elsewhere.
            // With a previous marker at the same offset it gives "\n"; with one at an earlier
            // offset it gives "\n\n".
            String content;
            int pos = builder.getSpanStart(this);
            if (prev == null) {
                content = (pos == 0) ? "\n" : "\n\n";
            } else if (pos == 0) {
                content = "\n";
            } else {
                int spos = builder.getSpanStart(prev);
                content = (spos < pos) ? "\n\n" : "\n";
            }
            return content;
        }
    }

    /**
     * Recorded for br; it is dropped right before a block end at the same offset, because that end
     * already adds a blank line.
     */
    private static class BrTag extends Tag {
        @Override
        boolean shouldOmit(SpannableStringBuilder builder, Tag prev, Tag nxt) {
            if (nxt instanceof TextBlockEndTag) {
                return builder.getSpanStart(this) == builder.getSpanStart(nxt);
            } else {
                return false;
            }
        }
        @Override
        public CharSequence content(SpannableStringBuilder builder, Tag prev) {
            return "\n";
        }
    }

    /**
     * These empty classes only serve as distinct marker types, so that getLastObjectOfType can
     * find the open marker of each element kind.
     */
    private static class ListItem {
    }

    private static class Subscript {
    }

    private static class Superscript {
    }

    private static class Underline {
    }

    private static class Monospace {
    }

    private static class Strike {
    }

    private static class Small {
    }

    private static class Big {
    }

    private static class Italic {
    }

    private static class Bold {
    }

    /**
     * SAX content handler that builds the Spanned. It is used once, through process, and is not
     * reused.
     */
    private static final class MarkupImpl implements ContentHandler {
        private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
        /**
         * Stack of open lists; an entry's index is its nesting depth.
         */
        private final ArrayList<ListData> mListData = new ArrayList<ListData>();
        /**
         * Outer fonts that are suspended while a nested font element is open. At most one Font
         * marker is in the builder at any time.
         */
        private final Deque<Font> mFontStack = new ArrayDeque<Font>();
        private final MarkupStyle mStyle;
        private final IAttributes mIAttributes;

        public MarkupImpl(MarkupStyle style, IAttributes iAttributes) {
            mStyle = style;
            mIAttributes = iAttributes;
        }

        public Spanned process(String text) {
            try {
                // The parser is loaded by reflection, and a new instance is created for each
                // parse.
                if (sTagSoupClass == null) {
                    sTagSoupClass = Class.forName("org.ccil.cowan.tagsoup.Parser");
                }

                final XMLReader reader = (XMLReader) sTagSoupClass.newInstance();

                reader.setContentHandler(this);

                // disable resolution of external entities
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                // parse
                String withTag = String.format("<html>%s</html>", text);
                reader.parse(new InputSource(new StringReader(withTag)));

            } catch (SAXException e) {
                // Every checked parse or reflection failure is rethrown unchecked, so fromMarkup
                // callers see a RuntimeException.
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch(ClassNotFoundException e) {
                throw new RuntimeException(e);
            } catch(InstantiationException e) {
                throw new RuntimeException(e);
            } catch(IllegalAccessException e) {
                throw new RuntimeException(e);
            }

            // now travese all tags to figure out which tag should be removed
            processTags();

            // Paragraph styles, such as the alignment and list item spans, are reset after the
            // newlines are inserted. One of two trailing newlines is cut from each span: for
            // example, a span over "Title\n\n" at 0 to 7 becomes 0 to 6, ending just after the
            // first newline.
            ParagraphStyle[] pstyles = mBuilder.getSpans(0, mBuilder.length(), ParagraphStyle.class);

            for (ParagraphStyle style : pstyles) {
                int start = mBuilder.getSpanStart(style);
                int end = mBuilder.getSpanEnd(style);

                if (end >= 2) {
                    // remove additional blank lines at the end
                    if ((mBuilder.charAt(end - 1) == '\n') && (mBuilder.charAt(end - 2) == '\n')) {
                        end--;
                    }
                }

                // A span left empty after trimming is removed rather than set.
                if (start >= end) {
                    mBuilder.removeSpan(style);
                } else {
                    // SPAN_PARAGRAPH requires the span to start and end on paragraph boundaries,
                    // which the inserted newlines provide.
                    mBuilder.setSpan(style, start, end, Spanned.SPAN_PARAGRAPH);
                }
            }

            // Trailing whitespace, such as "\n\n" from a final block, is deleted, so "Hi\n\n"
            // becomes "Hi".
            final int len = mBuilder.length();
            int i = len;
            while (i > 0 && Character.isWhitespace(mBuilder.charAt(i - 1))) {
                i--;
            }

            if (i != len) {
                mBuilder.delete(i, len);
            }

            return mBuilder;
        }

        /**
         * Debug helper that logs each line of the text with its offsets, and then every span with
         * its range, flags and, for size and style spans, its settings.
         */
        private void dump(String title) {
            Log.v(TAG, "============= " + title + " ===============");
            String s = mBuilder.toString();
            int idx = 0;
            for (String line : s.split("\n")) {
                int start = idx;
                // end counts the newline, so "ab\ncd" logs [0,3] and [3,6].
                int end = idx + 1 + line.length();
                Log.v(TAG, String.format("[%d,%d]: '%s'", start, end, line));
                idx = end;
            }

            Object[] spans = mBuilder.getSpans(0, mBuilder.length(), Object.class);
            for (Object span : spans) {
                String content;
                if (span instanceof AbsoluteSizeSpan) {
                    AbsoluteSizeSpan aspan = (AbsoluteSizeSpan) span;
                    content = String.format("AbsoluteSizeSpan<size=%d dip=%b>", aspan.getSize(), aspan.getDip());
                } else if (span instanceof StyleSpan) {
                    StyleSpan sspan = (StyleSpan) span;
                    content = String.format("StyleSpan<style=%d>", sspan.getStyle());
                } else {
                    content = span.toString();
                }
                Log.v(TAG, "Span " + mBuilder.getSpanStart(span) + "-" + mBuilder.getSpanEnd(span) + " flags=" + mBuilder.getSpanFlags(span) + " :" + content);
            }
        }

        /**
         * Only element and character callbacks do any work; the other ContentHandler callbacks are
         * empty.
         */
        public void setDocumentLocator(Locator locator) {
            // nothing
        }

        public void startDocument() throws SAXException {
            // nothing
        }

        public void endDocument() throws SAXException {
            // nothing
        }

        public void startPrefixMapping(String prefix, String uri) throws SAXException {
            // nothing
        }

        public void endPrefixMapping(String prefix) throws SAXException {
            // nothing
        }

        /**
         * Tag names are matched case-insensitively. Unknown tags, and br at its start, are ignored
         * here, but their text still arrives through characters.
         */
        public void startElement(String namespace, String name, String qname, Attributes atts) throws SAXException {
            final String lname = name.toLowerCase();

            if (lname.equals("p")) {
                startTextBlock();

            } else if (lname.equals("strong") || lname.equals("b")) {
                startTag(new Bold());

            } else if (lname.equals("em") || lname.equals("i")) {
                startTag(new Italic());

            } else if (lname.equals("big")) {
                startTag(new Big());

            } else if (lname.equals("small")) {
                startTag(new Small());

            } else if (lname.equals("strike")) {
                startTag(new Strike());

            } else if (lname.equals("tt") || lname.equals("code")) {
                startTag(new Monospace());

            } else if (lname.equals("u")) {
                startTag(new Underline());

            } else if (lname.equals("sup")) {
                startTag(new Superscript());

            } else if (lname.equals("sub")) {
                startTag(new Subscript());

            } else if (lname.equals("div")) {
                startDiv(atts);

            } else if (lname.equals("a")) {
                startLink(atts);

            } else if (lname.equals("action")) {
                startAction(atts);

            } else if (lname.equals("h1") ||
                       lname.equals("h2") ||
                       lname.equals("h3")) {
                // Turns the digit into a zero-based level: "h1" gives 0 and "h3" gives 2.
                startHeader(lname.charAt(1) - '1');

            } else if (lname.equals("ol") || lname.equals("ul")) {
                startList(lname, atts);

            } else if (lname.equals("li")) {
                startListItem();

            } else if (lname.equals("img")) {
                startImage(atts);

            } else if (lname.equals("font")) {
                startFont(atts);
            }
        }

        /**
         * Each closing tag turns its open marker into a real span over the text in between; the
         * open tags and the span each one produces must match in kind.
         */
        public void endElement(String namespace, String name, String qname) throws SAXException {
            final String lname = name.toLowerCase();

            if (lname.equals("p")) {
                endTextBlock();

            } else if (lname.equals("br")) {
                endBreak();

            } else if (lname.equals("strong") || lname.equals("b")) {
                // Bold uses a HeaderSpan with the style's strong family and style, not a plain
                // bold StyleSpan.
                endTag(Bold.class, new HeaderSpan(mStyle.getStrongFamily(), mStyle.getStrongStyle()));

            } else if (lname.equals("em") || lname.equals("i")) {
                endTag(Italic.class, new StyleSpan(Typeface.ITALIC));

            } else if (lname.equals("big")) {
                // big scales text by 1.25 and small by 0.8, relative to the surrounding size.
                endTag(Big.class, new RelativeSizeSpan(1.25f));

            } else if (lname.equals("small")) {
                endTag(Small.class, new RelativeSizeSpan(0.8f));

            } else if (lname.equals("strike")) {
                endTag(Strike.class, new StrikethroughSpan());

            } else if (lname.equals("tt") || lname.equals("code")) {
                endTag(Monospace.class, new TypefaceSpan("monospace"));

            } else if (lname.equals("u")) {
                endTag(Underline.class, new UnderlineSpan());

            } else if (lname.equals("sup")) {
                endTag(Superscript.class, new SuperscriptSpan());

            } else if (lname.equals("sub")) {
                endTag(Subscript.class, new SubscriptSpan());

            } else if (lname.equals("div")) {
                endDiv();

            } else if (lname.equals("a")) {
                endLink();

            } else if (lname.equals("action")) {
                endAction();

            } else if (lname.equals("h1") ||
                       lname.equals("h2") ||
                       lname.equals("h3")) {
                endHeader();

            } else if (lname.equals("ol") || lname.equals("ul")) {
                endList();

            } else if (lname.equals("li")) {
                endListItem();

            } else if (lname.equals("font")) {
                endFont();
            }
        }

        /**
         * Whitespace is collapsed across calls as well, because the starting state comes from the
         * builder's end. A chunk "a \n b" becomes "a b", and whitespace at the very start, or
         * right after a pending break marker, is dropped.
         */
        public void characters(char[] text, int start, int len) throws SAXException {
            boolean lastWasWhitespace = endsWithWhitespace();

            for (int i = 0; i < len; i++) {
                char c = text[i + start];

                if (Character.isWhitespace(c)) {
                    // collapse runs of whitespace into a single space
                    if (!lastWasWhitespace) {
                        mBuilder.append(' ');
                        lastWasWhitespace = true;
                    }
                } else {
                    mBuilder.append(c);
                    lastWasWhitespace = false;
                }
            }
        }

        public void ignorableWhitespace(char[] text, int start, int len) throws SAXException {
            // nothing
        }

        public void processingInstruction(String target, String data) throws SAXException {
            // nothing
        }

        public void skippedEntity(String name) throws SAXException {
            // nothing
        }

        /**
         * The zero-length SPAN_MARK_MARK marker only records a start offset; appended text goes
         * after it, so it stays at that offset until endTag reads it.
         */
        private void startTag(Object obj) {
            int len = mBuilder.length();
            mBuilder.setSpan(obj, len, len, Spanned.SPAN_MARK_MARK);
        }

        /**
         * For example, "<b>hi</b>" marks offset 0, and on close puts the replacement span on 0 to
         * 2. An element with no text gets no span.
         */
        private void endTag(Class kind, Object repl) {
            int len = mBuilder.length();
            Object obj = getLastObjectOfType(kind);
            int where = mBuilder.getSpanStart(obj);

            mBuilder.removeSpan(obj);
            if (where != len) {
                mBuilder.setSpan(repl, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * The name and value attributes are kept in an Action; on click,
         * OnActionSpanClickChangeListener sends the name as event data and the value as the extra.
         */
        private void startAction(Attributes atts) {
            String name = atts.getValue("", "name");
            String value = atts.getValue("", "value");

            int len = mBuilder.length();
            mBuilder.setSpan(new Action(name, value), len, len, Spanned.SPAN_MARK_MARK);
        }

        private void endAction() {
            int len = mBuilder.length();
            Action data = getLastObjectOfType(Action.class);
            int where = mBuilder.getSpanStart(data);

            mBuilder.removeSpan(data);
            if (where != len) {
                mBuilder.setSpan(new ActionSpan(data), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * The marker is set even without an href, so the matching endLink still finds and removes
         * it.
         */
        private void startLink(Attributes atts) {
            String href = atts.getValue("", "href");

            int len = mBuilder.length();
            mBuilder.setSpan(new Href(href), len, len, Spanned.SPAN_MARK_MARK);
        }

        private void endLink() {
            int len = mBuilder.length();
            Href data = getLastObjectOfType(Href.class);
            int where = mBuilder.getSpanStart(data);

            mBuilder.removeSpan(data);

            if (where != len && data.href != null) {
                mBuilder.setSpan(new URLSpan(data.href), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * Breaking first makes the alignment span start at the beginning of a line.
         */
        private void startDiv(Attributes atts) {
            ensureBreak();

            String alignment = atts.getValue("", "align");

            int len = mBuilder.length();
            mBuilder.setSpan(new Div(alignment), len, len, Spanned.SPAN_MARK_MARK);
        }

        private void endDiv() {
            // Breaking before reading the length puts the closing newline inside the span, so it
            // ends on a paragraph boundary.
            ensureBreak();

            int len = mBuilder.length();
            Div data = getLastObjectOfType(Div.class);
            int where = mBuilder.getSpanStart(data);

            mBuilder.removeSpan(data);

            if (where != len) {
                mBuilder.setSpan(new AlignmentSpan.Standard(data.alignment), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * The text block start comes before the Header marker, so the header gets the same
         * blank-line handling as a paragraph.
         */
        private void startHeader(int level) {
            startTextBlock();

            int len = mBuilder.length();
            mBuilder.setSpan(new Header(level), len, len, Spanned.SPAN_MARK_MARK);
        }

        private void endHeader() {
            endTextBlock();

            int len = mBuilder.length();
            Header header = getLastObjectOfType(Header.class);
            int where = mBuilder.getSpanStart(header);

            mBuilder.removeSpan(header);

            if (where != len) {
                // Size, style and family are all looked up by the zero-based header level.
                int size = mStyle.getHeaderSize(header.level);
                int style = mStyle.getHeaderStyle(header.level);
                String family = mStyle.getHeaderFamily(header.level);
                // Like the other element spans, this uses SPAN_EXCLUSIVE_EXCLUSIVE.
                mBuilder.setSpan(new HeaderSpan(family, style, size), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * nest is the depth before adding the list, and totalWidth adds this list's indent to the
         * parent's total. For example, if the style returns indents of 20 at depth 0 and 30 at
         * depth 1, the outer list has total 20 and the inner list 50.
         */
        private void startList(String lname, Attributes atts) {
            ensureBreak();

            int nest = mListData.size();
            int last = nest == 0 ? 0 : mListData.get(nest - 1).totalWidth;
            int indent = mStyle.getListIndent(nest);
            int gap = mStyle.getListGap();

            ListData data = new ListData(lname, atts, indent, last + indent, gap);

            mListData.add(data);
        }

        private void endList() {
            ensureBreak();

            int nest = mListData.size();
            // A closing list tag with no open list is ignored.
            if (nest > 0) mListData.remove(nest - 1);
        }

        private void startListItem() {
            int nest = mListData.size();
            // li outside any list gets no marker and so no ListItemSpan.
            if (nest > 0) {
                ensureBreak();

                int len = mBuilder.length();
                mBuilder.setSpan(new ListItem(), len, len, Spanned.SPAN_MARK_MARK);
            }
        }

        private void endListItem() {
            ensureBreak();

            int len = mBuilder.length();
            ListItem item = getLastObjectOfType(ListItem.class);
            int where = mBuilder.getSpanStart(item);

            mBuilder.removeSpan(item);
            if (where != len) {
                int nest = mListData.size();
                ListData data = mListData.get(nest - 1);

                // count is raised before the marker text is taken, so the first item with content
                // is numbered 1; empty items do not advance the count.
                data.count++;

                mBuilder.setSpan(new ListItemSpan(data.marker.get(data.count), data.width, data.totalWidth, data.gapWidth),
                                 where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        private void startImage(Attributes atts) {
            InlineImageSpan span = new InlineImageSpan(atts.getValue("", "src"),
                                                       intWithDefault(atts.getValue("", "width"), 0),
                                                       intWithDefault(atts.getValue("", "height"), 0),
                                                       floatWithDefault(atts.getValue("", "lines"), 0.0f),
                                                       atts.getValue("", "alt"),
                                                       atts.getValue("", "position"),
                                                       atts.getValue("", "align"));

            int len = mBuilder.length();
            // U+FFFC is the object replacement character; the image span covers exactly that one
            // character. Missing or unparseable width, height or lines become 0.
            mBuilder.append('\uFFFC');
            mBuilder.setSpan(span, len, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * Before a nested font opens, the open outer font is turned into spans for the text so far
         * and pushed. The inner font therefore does not inherit the outer one's styling.
         */
        private void startFont(Attributes atts) {
            Font font = getLastObjectOfType(Font.class);
            if (font != null) {
                fontToSpan(font);

                // store the current span and then continue with the new Font object below
                mFontStack.push(font);
            }

            String size = atts.getValue("", "size");
            String color = atts.getValue("", "color");
            String alpha = atts.getValue("", "alpha");
            String style = atts.getValue("", "style");
            String family = atts.getValue("", "family");

            int position = mBuilder.length();
            mBuilder.setSpan(new Font(size, color, alpha, family, style), position, position, Spanned.SPAN_MARK_MARK);
        }

        /**
         * After the innermost font is closed, the outer one is re-marked at the current end, so it
         * goes on styling the text after the nested element.
         */
        private void endFont() {
            Font font = getLastObjectOfType(Font.class);
            fontToSpan(font);

            if (mFontStack.size() > 0) {
                int position = mBuilder.length();
                font = mFontStack.pop();
                mBuilder.setSpan(font, position, position, Spanned.SPAN_MARK_MARK);
            }
        }

        private void fontToSpan(Font font) {
            int position = mBuilder.length();
            int begin = mBuilder.getSpanStart(font);
            mBuilder.removeSpan(font);

            if (begin == position) {
                return;
            }

            // Only a single-character size is used, and its digit picks a style size: "3" uses
            // getFontSize(2), while "12" is ignored.
            boolean hasSize = font.size != null && font.size.length() == 1;
            boolean hasStyle = !TextUtils.isEmpty(font.style);
            // One HeaderSpan carries family, style and size; any value that was not given stays 0.
            boolean hasFamily = hasSize || hasStyle || !TextUtils.isEmpty(font.family);
            if (hasFamily) {
                int textSize = 0;
                if (hasSize) {
                    int index = font.size.charAt(0) - '1';
                    textSize = mStyle.getFontSize(index);
                }

                int textStyle = 0;
                if (hasStyle) {
                    textStyle = Evaluate.asIntegerUnion(font.style, mIAttributes, ProtoTextView.sTextStyleMap);
                }

                mBuilder.setSpan(new HeaderSpan(font.family, textStyle, textSize), begin, position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Alpha defaults to 1 and is clamped into 0 to 1, so "1.5" acts as 1 and "-2" as 0.
            float alpha = 1.0f;
            if (!TextUtils.isEmpty(font.alpha)) {
                alpha = Evaluate.asFloat(font.alpha, mIAttributes, 1.0f);
                if (alpha < 0) alpha = 0;
                if (alpha > 1) alpha = 1;
            }

            // With a color, alpha is folded into it and Color.BLACK is passed as the fallback.
            // Without a color, an alpha below 1 becomes a RelativeAlphaSpan.
            if (!TextUtils.isEmpty(font.color)) {
                int color = Evaluate.asColor(font.color, mIAttributes, Color.BLACK);
                color = Evaluate.adjustAlpha(color, alpha);
                mBuilder.setSpan(new ForegroundColorSpan(color), begin, position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (alpha < 1.0f) {
                mBuilder.setSpan(new RelativeAlphaSpan(alpha), begin, position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * An empty builder counts as ending in whitespace. So does a builder with a break marker
         * at its end, since a newline will be inserted there.
         */
        private boolean endsWithWhitespace() {
            boolean result = true;

            int len = mBuilder.length();
            if (len > 0) {
                Tag[] tags = mBuilder.getSpans(len, len, Tag.class);
                if (tags.length <= 0) {
                    char c = mBuilder.charAt(len-1);
                    result = Character.isWhitespace(c);
                }
            }

            return result;
        }

        /**
         * Return the last object of the provided type that is still being marked
         * for inclusion, which should be a "nest" around any text being nested.
         */
        private <T> T getLastObjectOfType(Class <T> kind) {
            T[] objs = mBuilder.getSpans(0, mBuilder.length(), kind);

            // Returns null when no span of that type is present.
            return (objs.length == 0) ? null : objs[objs.length - 1];
        }

        private void ensureParagraph() {
            int len = mBuilder.length();
            if (len != 0) {
                if (mBuilder.charAt(len - 1) == '\n') {
                    if (len > 1 && mBuilder.charAt(len - 2) != '\n') {
                        mBuilder.append('\n');
                    }
                } else {
                    mBuilder.append("\n\n");
                }
            }
        }

        /**
         * Adds a newline unless the builder is empty or already ends with one.
         */
        private void ensureBreak() {
            int len = mBuilder.length();
            if (len > 0 && mBuilder.charAt(len - 1) != '\n') {
                mBuilder.append('\n');
            }
        }

        /**
         * br is handled on its closing event, and only records a marker, so processTags can drop
         * it before a block end.
         */
        private void endBreak() {
            int len = mBuilder.length();
            BrTag b = new BrTag();
            mBuilder.setSpan(b, len, len, Spannable.SPAN_MARK_MARK);
        }

        private void startTextBlock() {
            int len = mBuilder.length();
            TextBlockStartTag b = new TextBlockStartTag();
            mBuilder.setSpan(b, len, len, Spannable.SPAN_MARK_MARK);
        }

        private void endTextBlock() {
            int len = mBuilder.length();
            TextBlockStartTag b = getLastObjectOfType(TextBlockStartTag.class);
            int where = mBuilder.getSpanStart(b);
            Tag newtag = null;
            // Nothing was added since the block opened, so its start marker is removed. An
            // EmptyTextBlockTag is added only if none already sits here, so a run of empty blocks
            // at one offset leaves one marker.
            if (where == len) {
                mBuilder.removeSpan(b);

                // mark an empty text block unless one is already at this position
                EmptyTextBlockTag e = getLastObjectOfType(EmptyTextBlockTag.class);
                int where2 = mBuilder.getSpanStart(e);
                if (where2 != len) {
                    newtag = new EmptyTextBlockTag();
                }
            } else {
                newtag = new TextBlockEndTag();
            }
            
            if (newtag != null) {
                mBuilder.setSpan(newtag, len, len, Spannable.SPAN_MARK_MARK);
            }
        }

        /**
         * Walks the break markers in the order getSpans returns them, giving each its neighbours.
         * prev is removed only after the current marker is done, because shouldOmit and content
         * still read prev's offset; the last marker is removed after the loop, so no Tag spans
         * remain.
         */
        private void processTags() {
            Tag[] tags = mBuilder.getSpans(0, mBuilder.length(), Tag.class);
            int len = tags.length;
            if (len > 0) {
                Tag tag = null;
                for (int i = 0; i < len; i++) {
                    tag = tags[i];
                    Tag prev = (i == 0) ? null : tags[i - 1];
                    Tag next = (i == len - 1) ? null : tags[i + 1];

                    processTag(prev, tag, next);

                    if (prev != null) {
                        mBuilder.removeSpan(prev);
                    }
                }

                if (tag != null) {
                    mBuilder.removeSpan(tag);
                }
            }
        }

        /**
         * The decision and the inserted text both depend on the neighbouring markers, which are
         * still in the builder at this point.
         */
        private void processTag(Tag prev, Tag tag, Tag next) {
            int pos = mBuilder.getSpanStart(tag);
            boolean omitted = tag.shouldOmit(mBuilder, prev, next);

            if (!omitted) {
                CharSequence content = tag.content(mBuilder, prev);
                mBuilder.insert(pos, content);
            }
        }
    }

    /**
     * Per-list state: width is this list's own indent, totalWidth includes all enclosing lists,
     * and count numbers its items.
     */
    private static final class ListData {
        public final int width;
        public final int totalWidth;
        public final int gapWidth;
        public final ListMarker marker;
        public int count;

        public ListData(String lname, Attributes atts, int width, int total, int gap) {
            String str = atts.getValue("", "style");
            // The style attribute selects the marker, and ul asks for a dotted marker.
            boolean dotted = "ul".equals(lname);

            marker = ListMarker.toMarker(str, dotted);

            this.width = width;
            this.totalWidth = total;
            this.gapWidth = gap;
        }
    }

    /**
     * Sends an ActionSpan event from the clicked view, carrying the action's name as data and its
     * value as the extra.
     */
    private static class OnActionSpanClickChangeListener implements ActionSpan.OnActionSpanClickListener {
        @Override
        public void onClick(View view, Action data) {
            ViewEvent.obtain(view, EVENT_ACTION_SPAN)
                    .setData(data.name)
                    .setExtra(data.value)
                    .send();
        }
    }
}
