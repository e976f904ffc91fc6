/*
 * Inserts U+2010 hyphen characters into text so that long words break across lines of the layout's
 * width. hyphenate loads the native dictionary and walks the space-separated words, while a shared
 * Data object tracks the width left on the simulated current line; it frees the dictionary at the
 * end. For a word that does not fit, hyphenateWord asks the native wrapper for the word with '='
 * at each allowed break. It then takes, searching from the right, the first break whose prefix
 * plus a hyphen fits on the line.
 */
package com.amazon.hyphen;

import android.graphics.Paint;
import android.text.Layout;
import android.util.Log;

class Hyphenator {

    private static final String TAG = Hyphenator.class.getName();

    private final HyphenNativeWrapper mHyphenNativeWrapper;
    private final DictionaryLoader mDictionaryLoader;

    Hyphenator(final HyphenNativeWrapper nativeWrapper, final DictionaryLoader dictionaryLoader) {
        mHyphenNativeWrapper = nativeWrapper;
        mDictionaryLoader = dictionaryLoader;
    }

    /**
     * @param text   The entire input text in original form.
     * @param layout The layout object giving information about line breaks, locations, size etc.
     */
    String hyphenate(final String text, final Layout layout) {
        String result = text;
        // If loading fails, the text is returned unchanged and nothing is freed.
        if (!mDictionaryLoader.loadDictionary()) {
            Log.e(TAG, "Unable to load hyphen dictionary, doing nothing");
        } else {
            Paint paint = layout.getPaint();
            Data data = new Data(layout.getWidth(),
                    getTextSize(paint, '\u2010'), getTextSize(paint, ' '));
            // Splitting on single spaces turns a run of spaces into empty words, and rejoining
            // with one space between words restores them exactly.
            String[] words = text.split(" ");
            StringBuilder hyphenatedTextBuilder = new StringBuilder();
            for (int i = 0; i < words.length; ++i) {
                String hyphenatedWord = hyphenateWord(words[i], paint, data);
                hyphenatedTextBuilder.append(hyphenatedWord);
                if (i != words.length - 1) {
                    hyphenatedTextBuilder.append(" ");
                }
            }
            mDictionaryLoader.freeDictionary();
            result = hyphenatedTextBuilder.toString();
        }
        return result;
    }

    private String hyphenateWord(final String word, final Paint paint, final Data data) {
        float wordSize = getTextSize(paint, word, 0, word.length());
        if (!fitsOnLine(wordSize, data.widthRemaining)) {
            // Building the edit text will save inserting the hyphens at various indices of a string.
            StringBuilder editedWord = new StringBuilder(word);

            String hyphenatedStringWithEquals = mHyphenNativeWrapper.hyphenateWord(word);
            // Index of the last equals-sign in the hyphenated string.
            int lastIndexOfEquals
                    = hyphenatedStringWithEquals.lastIndexOf('=', hyphenatedStringWithEquals.length() - 1);
            // Total number of equals-signs in the hyphenated string.
            int totalHyphens = countHyphens(hyphenatedStringWithEquals.toCharArray());
            // When an equals-sign is replaced by a hyphen, this count is to be increased by one for
            // the length of the hyphen.
            int hyphenLength = 0;
            // This is the ending index of each word chunk between two hyphen breaks.
            int wordEndingIndex = 0;
            while (!fitsOnLine(wordSize, data.widthRemaining)) {
                int equalsSignIndex = lastIndexOfEquals;
                // Number of equals-signs preceding the current one.
                int currentHyphenPosition = totalHyphens - 1;
                boolean wordEndIndexFound = false;
                // Only breaks after the end of the previous chunk are candidates: an earlier one
                // would break the same place again, or measure backwards.
                while (equalsSignIndex - currentHyphenPosition > wordEndingIndex && !wordEndIndexFound) {
                    // Adding hyphenLength to the end index to account for the length of the space occupied
                    // by the hyphen(s) since the "editedWord" string would be modified everytime a hyphen
                    // position in the original hyphenated string is reached.
                    int wordUptoNow = equalsSignIndex - currentHyphenPosition + hyphenLength;
                    // Measures from the end of the previous chunk to the candidate break, plus one
                    // hyphen, against the width left on the line.
                    float textSizeUptoNow = getTextSize(paint, word, wordEndingIndex,
                            equalsSignIndex - currentHyphenPosition) + data.hyphenWidth;
                    if (fitsOnLine(textSizeUptoNow, data.widthRemaining)) {
                        // Continuing the example, inserting at 6 gives "hyphen‐ation".
                        // hyphenLength becomes 1 and wordEndingIndex becomes 6, the rest goes on a
                        // fresh full line, and wordSize shrinks to the width of "ation".
                        editedWord.insert(wordUptoNow, '\u2010');
                        ++hyphenLength;
                        // Taking off the length of the hyphen.
                        wordEndingIndex = wordUptoNow - hyphenLength + 1;

                        data.widthRemaining = data.maxWidth;
                        wordEndIndexFound = true;
                        wordSize = getTextSize(paint, word, wordEndingIndex, word.length());
                    } else {
                        // When the chunk is too wide, this steps left to the previous '=' with one
                        // fewer preceding sign; lastIndexOf returns -1 when none remain, which
                        // ends the loop, as does reaching the previous chunk's end.
                        equalsSignIndex = hyphenatedStringWithEquals.lastIndexOf('=', equalsSignIndex - 1);
                        --currentHyphenPosition;
                    }
                }
                // If none of the hyphen breaks worked, give up when already on a fresh line,
                // otherwise move on to a fresh line and try again.
                if (!wordEndIndexFound) {
                    // Comparing within 0.1 treats a float width equal to maxWidth as a fresh line.
                    // No break fits even there, so the word is returned with whatever hyphens it
                    // already has, and that ends the outer loop.
                    if (Math.abs(data.widthRemaining - data.maxWidth) < 0.1f) {
                        return editedWord.toString();
                    } else {
                        data.widthRemaining = data.maxWidth;
                    }
                }
            }
            updateDataWithWordEnd(wordSize, data);
            return editedWord.toString();
        } else {
            updateDataWithWordEnd(wordSize, data);
            return word;
        }
    }

    private float getTextSize(final Paint paint, final String text, final int start, final int end) {
        return paint.measureText(text, start, end);
    }

    private float getTextSize(final Paint paint, final char c) {
        return paint.measureText(new char[]{c}, 0, 1);
    }

    private void updateDataWithWordEnd(final float wordSize, final Data data) {
        // Example: with maxWidth 100 and 30 left, a word of 20 and a space of 5 leave 5; a next
        // word 10 wide then fails fitsOnLine and goes through hyphenation.
        data.widthRemaining = data.widthRemaining - wordSize - data.whiteSpaceWidth;
        if (data.widthRemaining < 0) {
            // A negative remainder means the word overflowed the line, so the next word is
            // measured against a full line.
            data.widthRemaining = data.maxWidth;
        }
    }

    private int countHyphens(final char[] hyphenatedStringAsCharArray) {
        int count = 0;
        for (char nextChar : hyphenatedStringAsCharArray) {
            if (nextChar == '=') {
                ++count;
            }
        }
        return count;
    }

    private boolean fitsOnLine(final float wordSize, final float lineWidthRemaining) {
        // The test is strictly less than, so a word exactly as wide as the remaining space counts
        // as not fitting.
        return wordSize < lineWidthRemaining;
    }

    private static class Data {
        /**
         * Width left on the current simulated line; it starts at maxWidth and is shared across
         * every word of one hyphenate call.
         */
        float widthRemaining;
        final int maxWidth;
        final float hyphenWidth;
        final float whiteSpaceWidth;

        Data(final int maxWidth, final float hyphenWidth, final float whiteSpaceWidth) {
            this.maxWidth = maxWidth;
            this.hyphenWidth = hyphenWidth;
            this.whiteSpaceWidth = whiteSpaceWidth;
            this.widthRemaining = maxWidth;
        }
    }
}
