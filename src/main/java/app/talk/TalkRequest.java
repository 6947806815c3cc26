/*
 * Builds the lines that speakers say from raw-resource phrase tables; each line is a speaker type
 * string followed by a phrase unpacked for a language. A request holds the context and the talk
 * settings: speaker count, language, topic number, style and mode. getDialogIds picks the
 * per-language dialog tables, queryPhrase picks one random dialog row for a group size, falling
 * back to looser matches, and buildPhrases turns that row into one line per speaker.
 * buildTalkPhrases splits the speakers into groups and joins their dialogs, while loadPrefPhrases
 * and buildRandomPhrases draw loose phrases, the latter mixing both table kinds. The three
 * top-level builders each create, load and clear their own PhraseTables; queryPhrase and
 * buildPhrases only read from the one passed in.
 */
package app.talk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evrivio.talking.photos.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class TalkRequest {
    /**
     * Supplies resources and preferences to every method that loads tables or strings, and it is
     * the only field that can change after construction.
     */
    public Context context = null;
    public final int personCount;
    public final String language;
    public final int talkAbout;
    public final String languageStyle;
    public final String mode;

    /**
     * Raw resource ids of the dialog tables for each language; getDialogIds returns one of these
     * arrays, so all tables of a language are loaded together.
     */
    public final int[] dialogEn = {R.raw.dialog_en1, R.raw.dialog_en2, R.raw.dialog_en3, R.raw.dialog_en4,
            R.raw.dialog_en5, R.raw.dialog_en6, R.raw.dialog_en7, R.raw.dialog_en8};
    public final int[] dialogDe = {R.raw.dialog_de1, R.raw.dialog_de2};
    public final int[] dialogSl = {R.raw.dialog_sl1, R.raw.dialog_sl2};
    public final int[] dialogEs = {R.raw.dialog_es1};
    public final int[] dialogMy = {R.raw.dialog_my1};
    public final int[] dialogFr = {R.raw.dialog_fr1};
    public final int[] dialogIt = {R.raw.dialog_it1};
    public final int[] dialogPt = {R.raw.dialog_pt1};
    public final int[] dialogIn = {R.raw.dialog_in1};
    public final int[] dialogRu = {R.raw.dialog_ru1};
    public final int[] dialogZh = {R.raw.dialog_zh1};
    /**
     * These tables are read with the language#phrase#type column layout instead of the dialog
     * layout; getDialogIds never returns them, and only loadPrefPhrases and buildRandomPhrases
     * load them.
     */
    public final int[] dialogBable = {R.raw.dialog_bable1, R.raw.dialog_bable2};

    public TalkRequest(Context context, int personCount, String language,
                       int talkAbout, String languageStyle, String mode) {
        this.context = context;
        this.personCount = personCount;
        this.language = language;
        this.talkAbout = talkAbout;
        this.languageStyle = languageStyle;
        this.mode = mode;
    }

    /** The languages that the talk settings offer, by name in alphabetical order. */
    public final List<String> getLanguages() {
        // Arrays.asList gives a fixed-size list over the freshly fetched array, which
        // Collections.sort can reorder in place; callers cannot add to or remove from the returned
        // list.
        List<String> languages = Arrays.asList(context.getResources().getStringArray(R.array.listLanguage));
        Collections.sort(languages);
        return languages;
    }

    /**
     * Returns one random dialog row for a group of personCount1 speakers, or null when even the
     * loosest query matches nothing. Keys and values are '#'-joined and matched column by column,
     * so 2 speakers, EN, style NO, mode CM and topic 4 give the value "2#EN#NO#CM#4". Language,
     * style, mode and topic come from this object; the group size comes from the argument, so
     * callers can ask for groups smaller than personCount.
     */
    public final SizeInt queryPhrase(int personCount1, PhraseTables helper_external) {

        SizeInt dialogEntry = null;
        final String language_1 = this.language;
        final String languageStyle_1 = this.languageStyle;
        final String mode_1 = this.mode;
        final int talkAbout_1 = this.talkAbout;
        ArrayList dialogEntries;
        dialogEntries = helper_external.findRows("number_of_person#language#language_style#mode#talk_about",
                String.valueOf(personCount1) + "#" + language_1 + "#"
                        + languageStyle_1 + "#" + mode_1 + "#" + talkAbout_1);
        // Fall back to less specific queries when nothing matches exactly
        if (null == dialogEntries) {
            // The second try relaxes one column depending on mode: mode CM retries with topic 0,
            // and any other mode retries with style GE while keeping the requested topic.
            if (mode_1.equals("CM")) {
                dialogEntries = helper_external.findRows("number_of_person#language#language_style#mode#talk_about",
                        String.valueOf(personCount1) + "#" + language_1 + "#"
                                + languageStyle_1 + "#" + mode_1 + "#0");
            } else {
                dialogEntries = helper_external.findRows("number_of_person#language#language_style#mode#talk_about",
                        String.valueOf(personCount1) + "#" + language_1 + "#"
                                + "GE" + "#" + mode_1 + "#" + talkAbout_1);
            }
            if (null == dialogEntries) {
                // The last try drops style and topic altogether and matches only group size,
                // language and mode.
                dialogEntries = helper_external.findRows("number_of_person#language#mode",
                        String.valueOf(personCount1) + "#" + language_1 + "#" + mode_1);
            }
        }

        if (null != dialogEntries) {
            // The candidate list is emptied once a row is picked; the returned SizeInt is a
            // position in the helper's tables, so it must be read back through the same helper.
            dialogEntry = PhraseTables.randomRow(dialogEntries);
            dialogEntries.clear();
        }

        return dialogEntry;
    }

    /**
     * Turns one dialog row into the lines of its first personCount1 speakers, each made of that
     * speaker's type column followed by its phrase unpacked for this request's language. A null
     * row gives an empty list, a count of 0 or less gives none, and a count above 4 still gives
     * only four lines.
     */
    public final ArrayList buildPhrases(int personCount1, PhraseTables helper_external, SizeInt dialogEntry) {
        ArrayList result = new ArrayList();

        if (null != dialogEntry) {
            final String language_1 = this.language;
            // Any exception while reading a speaker is logged and stops the remaining speakers, so
            // the list keeps the lines already added; for example, a failure on speaker 3 returns
            // two lines.
            try {
                if (personCount1 >= 1) {
                    String personTypeString_1;
                    personTypeString_1 = helper_external.value("person_1_type", dialogEntry);
                    String personPhraseString_1;
                    personPhraseString_1 = helper_external.value("person_1_phrase", dialogEntry);
                    result.add(personTypeString_1 + PhotoUtils.unpackLocalizedText(personPhraseString_1, language_1));
                }
                if (personCount1 >= 2) {
                    String personTypeString_2;
                    personTypeString_2 = helper_external.value("person_2_type", dialogEntry);
                    String personPhraseString_2;
                    personPhraseString_2 = helper_external.value("person_2_phrase", dialogEntry);
                    result.add(personTypeString_2 + PhotoUtils.unpackLocalizedText(personPhraseString_2, language_1));
                }
                if (personCount1 >= 3) {
                    String personTypeString_3;
                    personTypeString_3 = helper_external.value("person_3_type", dialogEntry);
                    String personPhraseString_3;
                    personPhraseString_3 = helper_external.value("person_3_phrase", dialogEntry);
                    result.add(personTypeString_3 + PhotoUtils.unpackLocalizedText(personPhraseString_3, language_1));
                }
                if (personCount1 >= 4) {
                    String personTypeString_4;
                    personTypeString_4 = helper_external.value("person_4_type", dialogEntry);
                    String personPhraseString_4;
                    personPhraseString_4 = helper_external.value("person_4_phrase", dialogEntry);
                    result.add(personTypeString_4 + PhotoUtils.unpackLocalizedText(personPhraseString_4, language_1));
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Maps this.language, compared case-sensitively as a two-letter code, to its dialog table ids.
     * A null language, or any code without an entry here (lowercase included), gives null. The
     * array returned is the field itself.
     */
    public final int[] getDialogIds() {

        int[] result = null;
        final String language_1 = this.language;
        if (null != language_1) {
            if (language_1.equals("EN")) {
                result = dialogEn;
            } else if (language_1.equals("DE")) {
                result = dialogDe;
            }
            else if (language_1.equals("SL")) {
                result = dialogSl;
            }

            else if (language_1.equals("ES")) {
                result = dialogEs;
            }
            else if (language_1.equals("MY")) {
                result = dialogMy;
            }

            else if (language_1.equals("FR")) {
                result = dialogFr;
            }
            else if (language_1.equals("IT")) {
                result = dialogIt;
            }

            else if (language_1.equals("PT")) {
                result = dialogPt;
            }

            else if (language_1.equals("IN")) {
                result = dialogIn;
            }
            else if (language_1.equals("RU")) {
                result = dialogRu;
            }

            else if (language_1.equals("ZH")) {
                result = dialogZh;
            }
        }
        return result;
    }

    /**
     * Draws personCount loose phrases from the dialogBable tables. The pool is limited to the
     * languages checked in the default shared preferences, or holds every row of every table when
     * none is checked. Each line is the row's type followed by its phrase unpacked for the row's
     * own language, so a mixed pool gives lines in mixed languages.
     */
    public final ArrayList loadPrefPhrases() {
        ArrayList result;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> keysPref = prefs.getAll();
        String languageGroup = null;

        // Join the two-letter codes of all checked Babylon talk languages
        for (final Map.Entry<String, ?> entry : keysPref.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_")) {
                // The uncheck-all key shares the prefix but is skipped even when true. Keys ending
                // in _EN and _DE that are set to true give "EN#DE", in whatever order the map
                // iterates.
                if (!key.equals("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_UN_CHECK_ALL")) {
                    // Every other key with this prefix must hold a Boolean, since the value is
                    // cast directly.
                    if ((Boolean)entry.getValue()) {
                        String lang = key.substring(key.length() - 2);
                        if (null == languageGroup) {
                            languageGroup = lang;
                        }
                        else {
                            languageGroup += ("#" + lang);
                        }
                    }
                }
            }
        }


        ArrayList allLais = new ArrayList();

        PhraseTables helper = new PhraseTables(context,"language#phrase#type");
        helper.loadTables(dialogBable);

        if (null != languageGroup) {
            // rowsInLanguages takes the '#'-joined codes as a single group.
            allLais = helper.rowsInLanguages(languageGroup);
        }
        else {
            SizeInt po;
            // With no language checked, every row is listed as SizeInt(table index, row index);
            // selectTable(i) runs first so that selectedRows refers to table i.
            for (int i = 0; i < helper.rawIds.length; i++) {
                helper.selectTable(i);
                for (int j = 0; j < helper.selectedRows.length; j++) {
                    po = new SizeInt(i, j);
                    allLais.add(po);
                }
            }
            // An empty pool becomes null, the same result as when nothing matches.
            if (0 == allLais.size()) {
                allLais = null;
            }
        }

        result = new ArrayList();
        int countCurrent = 1;
        try {
            String typeL;
            // Each speaker draws once from the same pool, which this loop never shrinks, so a row
            // can be picked more than once. An exception in any draw is logged, and the lines
            // drawn so far are returned.
            while (countCurrent <= this.personCount) {
                final SizeInt po = PhraseTables.randomRow(allLais);
                typeL = helper.value("type", po);
                typeL += PhotoUtils.unpackLocalizedText(helper.value("phrase", po), helper.value("language", po));
                result.add(typeL);
                countCurrent++;
            }

        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        // The pool and tables are released on every path, including after a caught exception.
        if (null != allLais) {
            allLais.clear();
        }
        helper.clear();

        return result;
    }

    /**
     * Collects a pool of candidate lines in two parts, then returns up to personCount of them
     * picked at random, never returning the same pool entry twice. The first part runs only when
     * the language has dialog tables and adds up to personCount lines, each taken from one speaker
     * of a random dialog row. The second part adds personCount loose phrases from the dialogBable
     * tables in the same language.
     */
    public final ArrayList buildRandomPhrases() {
        ArrayList phrase = new ArrayList();
        final Random randGen = new Random();

        PhraseTables helper;
        int[] dialogIds = getDialogIds();
        ArrayList clues = null;

        String allFamilyCondition;
        ArrayList matchedClues = null;
        int countCurrent = 1;
        final String language_1 = this.language;
        int sideNo = 0;
        final String lr1 = "1", lr2 = "2", lr3 = "3", lr4 = "4";


        if (null != dialogIds) {
            helper = new PhraseTables(context,"number_of_person#language#person_1_phrase#person_1_type#person_2_phrase#person_2_type#person_3_phrase#person_3_type#person_4_phrase#person_4_type#talk_about#language_style#mode");
            helper.loadTables(dialogIds);
            allFamilyCondition = "language";
            clues = helper.findRows(allFamilyCondition, language_1);
            if (null != clues) {
                while (countCurrent <= this.personCount) {
                    // Pick a random group size and one speaker of that group
                    sideNo = randGen.nextInt(10);
                    String personInfo = "person_";
                    String personTypeKey, personPhraseKey, personTypeString, personPhraseString;
                    personTypeString = null;
                    personPhraseString = null;
                    personTypeKey = null;
                    personPhraseKey = null;
                    // The ten cases cover each (group size, speaker) pair once: 0 is (1,1); 1 and
                    // 2 are (2,1) and (2,2); 3 to 5 are (3,1) to (3,3); 6 to 9 are (4,1) to (4,4).
                    // Each pair is therefore equally likely, and four-speaker rows are used 4
                    // times in 10; for example, sideNo 7 reads person_2 from a row whose
                    // number_of_person is 4.
                    switch(sideNo)
                    {
                        case 0:
                        {
                            personInfo += ("1");
                            personTypeKey = personInfo;
                            personTypeKey += ("_type");
                            personPhraseKey = personInfo;
                            personPhraseKey += ("_phrase");
                            matchedClues = helper.filterRows("number_of_person", lr1, clues);
                        }
                        break;

                        case 1:
                        {
                            personInfo += ("1");
                            personTypeKey = personInfo;
                            personTypeKey += ("_type");
                            personPhraseKey = personInfo;
                            personPhraseKey += ("_phrase");
                            matchedClues = helper.filterRows("number_of_person", lr2, clues);

                        }
                        break;

                        case 2:
                        {
                            personInfo += ("2");
                            personTypeKey = personInfo;
                            personTypeKey += ("_type");
                            personPhraseKey = personInfo;
                            personPhraseKey += ("_phrase");
                            matchedClues = helper.filterRows("number_of_person", lr2, clues);

                        }
                        break;
                        case 3:
                        {
                            personInfo += ("1");
                            personTypeKey = personInfo;
                            personTypeKey += ("_type");
                            personPhraseKey = personInfo;
                            personPhraseKey += ("_phrase");
                            matchedClues = helper.filterRows("number_of_person", lr3, clues);

                        }
                        break;

                        case 4:
                        {
                            personInfo += ("2");
                            personTypeKey = personInfo;
                            personTypeKey += ("_type");
                            personPhraseKey = personInfo;
                            personPhraseKey += ("_phrase");
                            matchedClues = helper.filterRows("number_of_person", lr3, clues);
                        }
                        break;

                        case 5:
                        {
                            personInfo += ("3");
                            personTypeKey = personInfo;
                            personTypeKey += ("_type");
                            personPhraseKey = personInfo;
                            personPhraseKey += ("_phrase");
                            matchedClues = helper.filterRows("number_of_person", lr3, clues);
                        }
                        break;

                        case 6:
                        {
                            personInfo += ("1");
                            personTypeKey = personInfo;
                            personTypeKey += ("_type");
                            personPhraseKey = personInfo;
                            personPhraseKey += ("_phrase");
                            matchedClues = helper.filterRows("number_of_person", lr4, clues);
                        }
                        break;

                        case 7:
                        {
                            personInfo += ("2");
                            personTypeKey = personInfo;
                            personTypeKey += ("_type");
                            personPhraseKey = personInfo;
                            personPhraseKey += ("_phrase");
                            matchedClues = helper.filterRows("number_of_person", lr4, clues);

                        }
                        break;

                        case 8:
                        {
                            personInfo += ("3");
                            personTypeKey = personInfo;
                            personTypeKey += ("_type");
                            personPhraseKey = personInfo;
                            personPhraseKey += ("_phrase");
                            matchedClues = helper.filterRows("number_of_person", lr4, clues);

                        }
                        break;

                        case 9:
                        {
                            personInfo += ("4");
                            personTypeKey = personInfo;
                            personTypeKey += ("_type");
                            personPhraseKey = personInfo;
                            personPhraseKey += ("_phrase");
                            matchedClues = helper.filterRows("number_of_person", lr4, clues);

                        }
                        break;
                    }

                    // matchedClues is reassigned on every pass, so a null result skips only this
                    // speaker while the loop still counts it. The pool can therefore hold fewer
                    // than personCount dialog lines.
                    if (null != matchedClues) {
                        final SizeInt thisClue = PhraseTables.randomRow(matchedClues);
                        personTypeString = helper.value(personTypeKey, thisClue);
                        personPhraseString = helper.value(personPhraseKey, thisClue);
                        // The phrase is unpacked for this request's language, because clues was
                        // filtered to that language above.
                        personPhraseString = PhotoUtils.unpackLocalizedText(personPhraseString, language_1);
                        phrase.add(personTypeString + personPhraseString);
                    }

                    countCurrent++;
                }
            }

            helper.clear();

            if (null != clues) {
                clues.clear();
            }
            if (null != matchedClues) {
                matchedClues.clear();
            }
        }


        // This part runs whether or not the language had dialog tables, so a language missing from
        // getDialogIds still gets phrases here. The single language code is passed as the whole
        // group.
        helper = new PhraseTables(context,"language#phrase#type");
        helper.loadTables(dialogBable);
        allFamilyCondition = language_1;
        clues = helper.rowsInLanguages(allFamilyCondition);
        if (null != clues) {
            countCurrent = 1;
            String typeL;
            while (countCurrent <= this.personCount) {
                try {
                    final SizeInt po = PhraseTables.randomRow(clues);
                    typeL = helper.value("type", po);
                    typeL += PhotoUtils.unpackLocalizedText(helper.value("phrase", po), helper.value("language", po));
                    phrase.add(typeL);


                    countCurrent++;
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            }
        }

        if (null != clues) {
            clues.clear();
        }
        helper.clear();

        // Draw the requested number of phrases at random from the collected pool
        final ArrayList result = new ArrayList();
        if (phrase.size() > 0) {
            countCurrent = 1;
            // A pool smaller than personCount gives as many phrases as it holds.
            while (countCurrent <= this.personCount && phrase.size() > 0) {
                // Removing each picked entry keeps it from being returned twice; for example,
                // personCount 3 with a pool of 6 returns 3 of the 6 in random order.
                int poO = randGen.nextInt(phrase.size());
                final String strNow = (String)phrase.get(poO);
                result.add(strNow);
                phrase.remove(poO);
                countCurrent++;
            }
        }

        phrase.clear();
        return result;

    }

    /**
     * Builds the full talk for personCount speakers. It splits them into groups whose sizes depend
     * on the topic number and style, queries one dialog per group with queryPhrase, and joins the
     * lines in group order. All groups share one loaded set of dialog tables for this language.
     */
    public final ArrayList buildTalkPhrases() {
        ArrayList result;

        final PhraseTables helper;
        helper = new PhraseTables(context,"number_of_person#language#person_1_phrase#person_1_type#person_2_phrase#person_2_type#person_3_phrase#person_3_type#person_4_phrase#person_4_type#talk_about#language_style#mode");
        helper.loadTables(getDialogIds());

        final String languageStyle_1 = this.languageStyle;
        int maxCount;
        maxCount = this.personCount;
        int countCurrent = maxCount;

        // Split the speakers into groups, each of which gets its own dialog
        if (((talkAbout == 39) && languageStyle_1.equals("LO")) || ((talkAbout == 37) && languageStyle_1.equals("LO"))
                || (talkAbout == 61)) {

            if (1 == maxCount) {
                result = buildPhrases(1, helper, queryPhrase (1, helper));
            }
            else {
                result = new ArrayList();

                // In this branch every group has one speaker, so personCount 3 makes three
                // separate one-speaker queries; a count of 0 or less leaves the list empty.
                while (countCurrent >= 1) {

                    for (int x = 1; x >= 1; --x) {
                        int y = countCurrent - x;

                        if ((y >= 1) || (0 == y)) {

                            result.addAll(buildPhrases(x, helper, queryPhrase (x, helper)));
                            countCurrent -= x;
                            break;
                        }
                    }
                }
            }
        }


        else if ((talkAbout == 3) || ((talkAbout == 19) && languageStyle_1.equals("LO"))) {

            if ((1 == maxCount) || (2 == maxCount)) {
                result = buildPhrases(maxCount, helper, queryPhrase (maxCount, helper));
            }
            else {
                result = new ArrayList();

                // Pairs are taken while at least two speakers remain, then a single one:
                // personCount 5 gives 2, 2 and 1, because after two pairs x=2 would leave -1 and
                // x=1 takes the last speaker.
                while (countCurrent >= 1) {

                    for (int x = 2; x >= 1; --x) {
                        int y = countCurrent - x;

                        if ((y >= 1) || (0 == y)) {

                            result.addAll(buildPhrases(x, helper, queryPhrase (x, helper)));
                            countCurrent -= x;
                            break;
                        }
                    }
                }
            }
        }

        else {
            // Counts 1 to 4 fit in one dialog, 5 to 8 use the fixed splits in the cases below, and
            // any other count falls to default.
            switch (countCurrent) {
                case 1:
                case 2:
                case 3:
                case 4:
                    result = buildPhrases(countCurrent, helper, queryPhrase (countCurrent, helper));
                    break;
                default:
                    SizeInt dialogEntry;
                    result = null;
                    // Default repeatedly takes the largest group of 4, 3 or 2 that leaves either
                    // nobody or at least two speakers, so no one is left alone. For example, 9
                    // gives 4, 3, 2 (after the first 4, taking 4 from 5 would leave 1, so 3 is
                    // taken), and 11 gives 4, 4, 3. For personCount 0 or less the loop never runs
                    // and null is returned.
                    while (countCurrent >= 2) {
                        for (int x = 4; x >= 2; --x) {
                            int y = countCurrent - x;

                            if ((y >= 2) || (0 == y)) {
                                dialogEntry = queryPhrase(x, helper);
                                if (null == result) result = new ArrayList();
                                result.addAll(buildPhrases(x, helper, dialogEntry));
                                countCurrent = y;
                                break;
                            }
                        }
                    }
                    break;
                // The fixed splits are 5 = 3+2, 6 = 3+3, 7 = 3+2+2 and 8 = 4+4, and each group
                // queries its own dialog row.
                case 5:
                    maxCount = 3;
                    result = buildPhrases(maxCount, helper, queryPhrase (maxCount, helper));

                    maxCount = 2;
                    result.addAll(buildPhrases(maxCount, helper, queryPhrase (maxCount, helper)));
                    break;
                case 6:
                    maxCount = 3;
                    result = buildPhrases(maxCount, helper, queryPhrase (maxCount, helper));

                    maxCount = 3;
                    result.addAll(buildPhrases(maxCount, helper, queryPhrase (maxCount, helper)));
                    break;
                case 7:
                    maxCount = 3;
                    result = buildPhrases(maxCount, helper, queryPhrase (maxCount, helper));

                    maxCount = 2;
                    result.addAll(buildPhrases(maxCount, helper, queryPhrase (maxCount, helper)));
                    result.addAll(buildPhrases(maxCount, helper, queryPhrase (maxCount, helper)));
                    break;
                case 8:
                    maxCount = 4;
                    result = buildPhrases(maxCount, helper, queryPhrase (maxCount, helper));

                    maxCount = 4;
                    result.addAll(buildPhrases(maxCount, helper, queryPhrase (maxCount, helper)));
                    break;
            }
        }

        // Tables are cleared only after every group is built, because the row positions from
        // queryPhrase are read back through this helper.
        helper.clear();
        return result;


    }
}
