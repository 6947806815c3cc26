/*
 * Tests TalkRequest, which builds talk phrases, and PhraseTables, which holds the phrase tables it
 * reads. A request supplies table ids (getDialogIds, or dialogBable for babel) that
 * PhraseTables.loadTables loads. Rows are then found by '#'-joined column names and values,
 * narrowed with filterRows, read with value, or reduced with distinctValues. Every phrase returned
 * is a one-letter bubble type followed by unpacked text. queryPhrase retries with looser
 * conditions when no row matches exactly.
 */
package app.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evrivio.talking.photos.R;
import app.talk.PhraseTables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalkRequestTest {
    /**
     * PhraseTables uses these '#'-joined names to find a column by name, for example value("mode",
     * row).
     */
    private static final String COLUMNS = "number_of_person#language#person_1_phrase#person_1_type#person_2_phrase#person_2_type#person_3_phrase#person_3_type#person_4_phrase#person_4_type#talk_about#language_style#mode";
    // mode, topic and style of each topic button (TalkScreenClickListener)
    private static final String[][] BUTTONS = {{"CM", "0", "NO"}, {"CM", "0", "SN"}, {"WI", "39", "GE"}, {"WI", "37", "GE"},
            {"CM", "3", "NO"}, {"CM", "4", "NO"}, {"CM", "1", "NO"}, {"CO", "11", "BP"}, {"CM", "2", "NO"}, {"CO", "15", "FP"}, {"SP", "81", "GE"}};
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The arguments run persons, language, topic, style, mode, while BUTTONS rows run mode, topic,
     * style.
     */
    private static TalkRequest request(Context c, int persons, String lang, int topic, String style, String mode) {
        return new TalkRequest(c, persons, lang, topic, style, mode);
    }

    // n phrases, each a bubble type followed by unpacked (not hex) text
    private static void assertPhrases(int n, List<?> phrases) {
        assertEquals(n, phrases.size());
        for (Object o : phrases) {
            String p = (String) o;
            // The first character must be S, T or C, and the rest must be non-empty. It must also
            // not consist only of 0-9 and A-F, which shows the text was unpacked.
            assertTrue(p, "STC".contains(p.substring(0, 1)) && p.length() > 1 && !p.substring(1).matches("[0-9A-F]*"));
        }
    }

    private PhraseTables talkTables(String lang) {
        PhraseTables helper = new PhraseTables(ctx, COLUMNS);
        // A request built from the language alone supplies the ids of that language's talk tables.
        helper.loadTables(request(ctx, 0, lang, 0, null, null).getDialogIds());
        return helper;
    }

    @Test
    public void topicTalkGivesAPhrasePerPersonForEveryLanguageAndButton() {
        // Covers every language value, every button and every group size from 1 to 4.
        for (String lang : ctx.getResources().getStringArray(R.array.listLanguageValues)) {
            for (String[] b : BUTTONS) {
                for (int n = 1; n <= 4; n++) {
                    TalkRequest talk = request(ctx, n, lang, Integer.parseInt(b[1]), b[2], b[0]);
                    List<?> first = talk.buildTalkPhrases();
                    assertPhrases(n, first);
                    // asked again, as Re-talk does, the same settings give a talk with another first phrase
                    boolean other = false;
                    // Rebuilds up to 30 times and stops at the first different first phrase.
                    // Passing therefore needs more than one possible first phrase for every
                    // language, button and size.
                    for (int i = 0; i < 30 && !other; i++) other = !first.get(0).equals(talk.buildTalkPhrases().get(0));
                    assertTrue(lang + " " + Arrays.toString(b) + " " + n, other);
                }
            }
        }
    }

    @Test
    public void topicTalkSplitsLargerGroups() {
        // These are group sizes beyond the 1..4 tested above, including mode IN. Each must still
        // give one typed, unpacked phrase per person.
        assertPhrases(9, request(ctx, 9, "EN", 0, "NO", "CM").buildTalkPhrases());
        assertPhrases(6, request(ctx, 6, "DE", 11, "BP", "CO").buildTalkPhrases());
        assertPhrases(3, request(ctx, 3, "EN", 61, "GE", "IN").buildTalkPhrases());
        assertPhrases(5, request(ctx, 5, "SL", 3, "NO", "CM").buildTalkPhrases());
    }

    @Test
    public void crazyMixesTalkAndBabelPhrases() {
        // Crazy talk goes through buildRandomPhrases. The count and form rules are the same as for
        // a topic talk.
        assertPhrases(8, request(ctx, 8, "RU", 11, "BP", "CO").buildRandomPhrases());
        assertPhrases(3, request(ctx, 3, "ZH", 11, "BP", "CO").buildRandomPhrases());
    }

    @Test
    public void babelUsesTheCheckedLanguages() {
        PhraseTables bable = new PhraseTables(ctx, "language#phrase#type");
        // dialogBable gives the babel table ids; the request needs no language for them.
        bable.loadTables(request(ctx, 0, null, 0, null, null).dialogBable);
        Set<String> german = new HashSet<>();
        for (Object row : bable.rowsInLanguages("DE")) {
            // Each German row is stored as type plus unpacked text, the same form loadPrefPhrases
            // returns, so containsAll can match phrases directly.
            german.add(bable.value("type", (SizeInt) row) + PhotoUtils.unpackLocalizedText(bable.value("phrase", (SizeInt) row), "DE"));
        }
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL", true)
                .putBoolean("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_DE", true)
                .putBoolean("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_FR", false).commit();
        // The request's language is EN, yet every phrase must come from the German rows, so babel
        // phrases follow the checked languages rather than the request's language.
        ArrayList phrases = request(ctx, 4, "EN", 0, "NO", "CM").loadPrefPhrases();
        assertPhrases(4, phrases);
        assertTrue(german.containsAll(phrases));
        // nothing checked: every language
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_DE", false).commit();
        assertPhrases(5, request(ctx, 5, "EN", 0, "NO", "CM").loadPrefPhrases());
    }

    @Test
    public void customDialogListsModesTopicsAndStyles() {
        PhraseTables helper = talkTables("EN");
        // Equality with a fixed list requires distinctValues to return each value once and in
        // exactly this order.
        assertEquals(Arrays.asList("CM", "WI", "CO", "SP", "IN"), helper.distinctValues("mode", helper.findRows("language", "EN")));
        assertEquals(Arrays.asList("39", "37"), helper.distinctValues("talk_about", helper.findRows("language#mode", "EN#WI")));
        assertEquals(Arrays.asList("NO", "SN"), helper.distinctValues("language_style", helper.findRows("language#mode#talk_about", "EN#CM#0")));
    }

    @Test
    public void queryPhraseFallsBack() {
        PhraseTables helper = talkTables("EN");
        // exact
        SizeInt row = request(ctx, 0, "EN", 3, "NO", "CM").queryPhrase(2, helper);
        // All four fields of the returned row match the request and the person count of 2.
        assertEquals("2#3#NO#CM", helper.value("number_of_person", row) + "#" + helper.value("talk_about", row) + "#" + helper.value("language_style", row) + "#" + helper.value("mode", row));
        // CM: topic 0 in the same style
        row = request(ctx, 0, "EN", 45, "SN", "CM").queryPhrase(1, helper);
        assertEquals("0#SN", helper.value("talk_about", row) + "#" + helper.value("language_style", row));
        // other modes: style GE for the same topic
        row = request(ctx, 0, "EN", 37, "LO", "WI").queryPhrase(3, helper);
        assertEquals("37#GE", helper.value("talk_about", row) + "#" + helper.value("language_style", row));
        // last: language and mode only
        row = request(ctx, 0, "EN", 13, "NW", "CO").queryPhrase(4, helper);
        // Only the person count of 4 and the mode CO are kept from the request; topic and style
        // are left free.
        assertEquals("4#CO", helper.value("number_of_person", row) + "#" + helper.value("mode", row));
        // An unknown mode returns null even after every fallback, so the last fallback still
        // matches on the mode.
        assertNull(request(ctx, 0, "EN", 0, "NO", "XX").queryPhrase(1, helper));
    }

    @Test
    public void tableReaderQueriesAndErrors() {
        PhraseTables helper = talkTables("SL");
        // Two tables are loaded for SL, and selecting the second one exposes 32 rows.
        assertEquals(2, helper.rawIds.length);
        helper.selectTable(1);
        assertEquals(32, helper.selectedRows.length);
        ArrayList rows = helper.findRows("language#mode", "SL#CM");
        // findRows returns 48 rows, more than the selected table's 32, so its search is not
        // limited to the selected table.
        assertEquals(48, rows.size());
        assertEquals(12, helper.filterRows("number_of_person", "2", rows).size());
        // filterRows returns null rather than an empty list when no row matches. findRows does the
        // same for a language with no rows.
        assertNull(helper.filterRows("number_of_person", "5", rows));
        assertNull(helper.findRows("language", "EN"));
        // A null row list gives an empty list of distinct values.
        assertTrue(helper.distinctValues("mode", null).isEmpty());
        // After clear, no rows remain, so even SL finds nothing.
        helper.clear();
        assertNull(helper.findRows("language", "SL"));
        // a language without tables (AR) loads none and talks give nothing
        TalkRequest arabic = request(ctx, 2, "AR", 11, "BP", "CO");
        // AR has no talk tables, so loadTables receives null and loads nothing. buildTalkPhrases
        // then returns an empty list, not null.
        assertNull(arabic.getDialogIds());
        helper = talkTables("AR");
        assertNull(helper.findRows("language", "AR"));
        assertTrue(arabic.buildTalkPhrases().isEmpty());
        // h takes a '#'-list of languages
        PhraseTables bable = new PhraseTables(ctx, "language#phrase#type");
        bable.loadTables(arabic.dialogBable);
        // The '#'-list "EN#ZH" matches 8 babel rows together; AR matches none and returns null.
        assertEquals(8, bable.rowsInLanguages("EN#ZH").size());
        assertNull(bable.rowsInLanguages("AR"));
    }
}
