/*
 * Loads whole tables into memory as arrays of raw lines and splits a line only when one of its
 * fields is asked for. Every query goes through value, which maps a field name to its column
 * index, so every field passed in must be one of the constructor's columns. findRows and
 * rowsInLanguages scan all rows table by table, and filterRows narrows a given list.
 * distinctValues and randomRow then pick from a result, whose null for no match must be checked
 * before calling randomRow.
 */
package app.talk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The reader of the phrase tables res/raw/dialog_*. A table is UTF-8 text: the first line is the
 * '#'-joined header, each further line one row of '#'-joined values in the column order given to
 * the constructor. A row is addressed by SizeInt(width = table index, height = row index). Queries
 * give null when no row matches.
 */
public final class PhraseTables {
    private final Context context;
    private final List<String> columns;
    private final ArrayList<String[]> tables = new ArrayList<>();
    /** The raw ids of the loaded tables. */
    public int[] rawIds = new int[0];
    /** The rows of the table chosen with selectTable. */
    public String[] selectedRows = new String[0];

    public PhraseTables(Context context, String columns) {
        this.context = context;
        // The column order fixes each field's index in every row, e.g. columns "language#text"
        // make text field 1.
        this.columns = Arrays.asList(columns.split("#"));
    }

    /** Loads the tables; null loads none. */
    public final void loadTables(int[] rawIds) {
        this.rawIds = rawIds == null ? new int[0] : rawIds;
        for (int id : this.rawIds) {
            ArrayList<String> rows = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(id), StandardCharsets.UTF_8))) {
                // The header line is read and dropped; only the constructor's columns define field
                // positions.
                reader.readLine();
                for (String line; (line = reader.readLine()) != null; ) {
                    // Blank lines are skipped, so row indices count only non-empty lines.
                    if (!line.isEmpty()) rows.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            tables.add(rows.toArray(new String[0]));
        }
    }

    public final void selectTable(int table) {
        selectedRows = tables.get(table);
    }

    /** The value of field in the row. */
    public final String value(String field, SizeInt row) {
        // The -1 limit keeps trailing empty fields, so "en#" yields two fields, the second one
        // empty. A field not among the columns gives index -1, and the array access throws.
        return tables.get(row.width)[row.height].split("#", -1)[columns.indexOf(field)];
    }

    private boolean matches(SizeInt row, String[] keys, String[] values) {
        for (int i = 0; i < keys.length; i++) {
            if (!value(keys[i], row).equals(values[i])) return false;
        }
        return true;
    }

    private ArrayList<SizeInt> all() {
        ArrayList<SizeInt> rows = new ArrayList<>();
        for (int i = 0; i < tables.size(); i++) {
            for (int j = 0; j < tables.get(i).length; j++) rows.add(new SizeInt(i, j));
        }
        return rows;
    }

    /** Rows whose '#'-joined keys hold the '#'-joined values. */
    public final ArrayList<SizeInt> findRows(String keys, String values) {
        return filterRows(keys, values, all());
    }

    /** Rows whose language is one of the '#'-joined codes. */
    public final ArrayList<SizeInt> rowsInLanguages(String languages) {
        List<String> codes = Arrays.asList(languages.split("#"));
        ArrayList<SizeInt> found = new ArrayList<>();
        for (SizeInt row : all()) {
            if (codes.contains(value("language", row))) found.add(row);
        }
        // Returns null, not an empty list, when nothing matches.
        return found.isEmpty() ? null : found;
    }

    /** The rows of the list whose keys hold the values. */
    public final ArrayList<SizeInt> filterRows(String keys, String values, ArrayList<SizeInt> rows) {
        String[] keyList = keys.split("#");
        // Keys drop trailing empty parts but values keep them. With keys "language#text", values
        // "en#" becomes "en" and "", so it matches rows whose text is empty.
        String[] valueList = values.split("#", -1);
        ArrayList<SizeInt> found = new ArrayList<>();
        for (SizeInt row : rows) {
            if (matches(row, keyList, valueList)) found.add(row);
        }
        return found.isEmpty() ? null : found;
    }

    /** The distinct values of field in the rows, in row order; none for null. */
    public final ArrayList<String> distinctValues(String field, ArrayList<SizeInt> rows) {
        ArrayList<String> values = new ArrayList<>();
        if (rows != null) {
            for (SizeInt row : rows) {
                String value = value(field, row);
                if (!values.contains(value)) values.add(value);
            }
        }
        return values;
    }

    /** A random row of the list. */
    public static SizeInt randomRow(ArrayList<SizeInt> rows) {
        // The list must be non-null and non-empty, because nextInt(0) throws; each call makes a
        // new Random.
        return rows.get(new Random().nextInt(rows.size()));
    }

    /**
     * Also drops the selection, so selectedRows no longer refers to a cleared table.
     */
    public final void clear() {
        tables.clear();
        rawIds = new int[0];
        selectedRows = new String[0];
    }
}
