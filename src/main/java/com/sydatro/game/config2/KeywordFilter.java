/*
 * Decides whether a text contains any keyword from the keywords table. A keyword counts as found
 * when its characters appear in the text in order, with anything between them. The single instance
 * is built when the class loads, and its constructor reads the keywords into the list once;
 * nothing reloads them afterwards. containsKeyword passes one StringBuffer to every matchesKeyword
 * call, and matchesKeyword empties it after building each pattern.
 */
package com.sydatro.game.config2;

import android.database.Cursor;

import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class KeywordFilter {
    private static KeywordFilter instance = new KeywordFilter();

    private List keywords;

    private KeywordFilter() {
        keywords = new ArrayList();

        this.loadKeywords();
    }

    public static KeywordFilter getInstance() {
        return instance;
    }

    // Matches when all characters of the keyword occur in the text in order, with anything in between.
    private boolean matchesKeyword(String keyword, String text, StringBuffer buffer) {
        boolean result = false;

        // Only keywords made of CJK ideographs, ASCII letters, digits or underscores are tried, so
        // no regex metacharacter reaches the built pattern. An empty keyword fails the + and is
        // skipped.
        String pattern = "^[\u4e00-\u9fa5a-zA-Z0-9_]+$";

        if (Pattern.matches(pattern, keyword)) {
            int size = keyword.length();

            for (int i = 0; i < size; i++) {
                Character c = keyword.charAt(i);

                // For the keyword "ab" the pattern becomes .*?a.*?b.*?, which matches "xaYb"
                // because the leading and trailing .*? let Pattern.matches fit the whole text.
                buffer.append(".*?").append(c.toString());
            }

            buffer.append(".*?");

            pattern = buffer.toString();

            buffer.setLength(0);

            result = Pattern.matches(pattern, text);
        }

        return result;
    }

    private void loadKeywords() {
        String keyword = null;
        Cursor cursor = null;
        SqlExecutor sql = SqlExecutor.getInstance();

        try {
            cursor = sql.query("select keywords.[keyWord] from keywords;");

            while (cursor.moveToNext()) {
                keyword = sql.getString(cursor, "keyWord");

                keywords.add(keyword);
            }
        } catch (Exception e) {
            // After a failed load the list is empty, so containsKeyword returns false for any
            // text.
            keywords.clear();
            LogUtil.logException(e);
        } finally {
            SqlExecutor.getInstance().closeCursor(cursor);
        }
    }

    public boolean containsKeyword(String text) {
        boolean result = false;

        StringBuffer buffer = new StringBuffer();

        for (String keyword : (List<String>) keywords) {
            if (this.matchesKeyword(keyword, text, buffer)) {
                result = true;

                break;
            }
        }

        return result;
    }
}
